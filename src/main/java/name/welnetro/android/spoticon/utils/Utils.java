package name.welnetro.android.spoticon.utils;

import java.util.ArrayList;
import java.util.List;

import name.welnetro.android.spoticon.data.spotify.Artist;

public class Utils {

    /**
     * With 10 items and partSize 4, the remainder of 2 is not below 4/2, so the parts stay 4,4,2.
     */
    public static <T> List<List<T>> splitIntoPartsBalanced(List<T> input, int partSize) {
        // An empty list gives no parts
        if (input.isEmpty()) {
            return new ArrayList<>();
        }
        int parts = input.size() / partSize;
        int mod = input.size() % partSize;
        if (mod > 0) {
            parts++;
        }
        // Spread a small remainder over the other parts instead of leaving a tiny last part
        if (mod < (partSize / 2)) {
            // Example: 9 items with partSize 4 gives 3 parts, and the new partSize is 9/3 rounded
            // up = 3, so the parts are 3,3,3 rather than 4,4,1.
            partSize = (input.size() + parts - 1) / parts;
        }
        return splitIntoParts(input, partSize);
    }

    public static <T> List<List<T>> splitIntoParts(List<T> input, int partSize) {
        List<List<T>> lsParts = new ArrayList<>();
        // A partSize of zero throws ArithmeticException.
        int parts = input.size() / partSize;
        int mod = input.size() % partSize;
        if (mod > 0) {
            parts++;
        }
        for (int i = 0, final_index = 0; i<parts; i++) {
            // The last part is cut at the list end. Copying each subList keeps parts independent
            // of later changes to input.
            lsParts.add(new ArrayList<>(input.subList(final_index, final_index + Math.min(partSize, input.size() - final_index))));
            final_index += partSize;
        }
        return lsParts;
    }

    public static String buildCommaSeparatedArtists(final List<Artist> artists) {
        String result;

        if (artists == null || artists.isEmpty()) {
            result = "";
        } else {
            final StringBuilder stringBuilder = new StringBuilder();
            for (Artist item: artists) {
                stringBuilder.append(item.id);
                stringBuilder.append(",");
            }
            // Drops the trailing comma; the loop always appends at least one, because the list is
            // known to be non-empty here.
            result = stringBuilder.substring(0, stringBuilder.length() - 1);
        }

        return result;
    }
}
