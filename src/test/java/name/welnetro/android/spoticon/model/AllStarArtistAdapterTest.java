/*
 * Counts the items AllStarArtistAdapter gives for a category of n generated artists: one header
 * item plus rows of artists.
 */
package name.welnetro.android.spoticon.model;

import static name.welnetro.android.spoticon.TestData.artist;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;

import name.welnetro.android.spoticon.data.spoticon.CategorizedArtist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllStarArtistAdapterTest {

    /**
     * A plain activity after setup serves as the adapter's context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a category of n distinct artists named by index and returns the adapter's item count.
     */
    private int itemCount(int artists) {
        CategorizedArtist category = new CategorizedArtist();
        category.name = "Playlist";
        category.artists = new ArrayList<>();
        for (int i = 0; i < artists; i++) {
            category.artists.add(artist("a" + i, "Artist " + i));
        }
        return new AllStarArtistAdapter(activity, category).getItemCount();
    }

    @Test
    public void headerThenBalancedRowsOfArtists() {
        // a playlist whose artists all came in earlier categories
        assertEquals(1, itemCount(0));
        // 25 artists still fit in one row, giving the header and a single row.
        assertEquals(2, itemCount(25));
        // 26 artists make two rows of 13, not 25 and 1
        assertEquals(3, itemCount(26));
    }
}
