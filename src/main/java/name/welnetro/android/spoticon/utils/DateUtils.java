/*
 * Static helpers that turn a Joda DateTime into upper-cased labels for the abbreviated month, the
 * day of month, or both.
 */
package name.welnetro.android.spoticon.utils;

import org.joda.time.DateTime;

public class DateUtils {

    public static String dateTimeToMMM(DateTime input) {
        return input.toString("MMM").toUpperCase();
    }

    public static String getDayOfTheMonth(DateTime input) {
        final int dayOfMonth = input.getDayOfMonth();
        // The day is not padded, so the 5th gives "5", while the "dd" pattern below gives "05".
        return String.valueOf(dayOfMonth);
    }

    public static String dateTimetoMMMdd(DateTime input) {
        return input.toString("MMM dd").toUpperCase();
    }

}
