/*
 * Wraps android.util.Log in a static level filter, where a message goes out only when mLevel is at
 * or below that call's level. A call returns Android's result, or 0 when the message is dropped.
 */
package name.welnetro.android.spoticon.utils;

public class Log {

    // Levels: 0 = all, 1 = debug, 2 = info, 3 = warn, 4 = error, 5 = disabled
    private static String mTag = "Spoticon";
    /**
     * At 0 everything is logged until configureLogging is called.
     */
    private static int mLevel = 0;

    public static void configureLogging(String tag, boolean debug) {
        mTag = tag;
        // Only the levels 0 and 5 are set here, so logging ends up either fully on or fully off.
        mLevel = debug ? 0 : 5;
    }

    public static boolean isLoggingEnabled() {
        return mLevel != 5;
    }

    public static int d(String tag, String msg) {
        // The debug call takes the caller's tag, while the single-argument calls use the
        // configured mTag.
        return mLevel <= 1 ? android.util.Log.d(tag, msg) : 0;
    }

    public static int i(String msg) {
        return mLevel <= 2 ? android.util.Log.i(mTag, msg) : 0;
    }

    public static int i(String tag, String msg) {
        return mLevel <= 2 ? android.util.Log.i(tag, msg) : 0;
    }

    public static int w(String msg, Throwable tr) {
        return mLevel <= 3 ? android.util.Log.w(mTag, msg, tr) : 0;
    }

    public static int e(String msg) {
        return mLevel <= 4 ? android.util.Log.e(mTag, msg) : 0;
    }

    public static int e(String msg, Throwable tr) {
        return mLevel <= 4 ? android.util.Log.e(mTag, msg, tr) : 0;
    }
}
