/*
 * Writes an artist and an event into a Parcel and reads them back through their CREATOR. It then
 * compares the copies field by field, down to images, start time, venue and performers.
 */
package name.welnetro.android.spoticon.data;

import static name.welnetro.android.spoticon.TestData.artist;
import static name.welnetro.android.spoticon.TestData.event;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.spotify.Artist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The round trips the adapters rely on when they hand an artist and its event to
 * ArtistDetailsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading; otherwise the creator would read from
        // the end of the written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Recycled only after the copy is built, since the copy is read from this parcel.
        parcel.recycle();
        return copy;
    }

    @Test
    public void artistKeepsImagesAndExternalUrl() {
        Artist artist = artist("a1", "Björk");
        artist.isFollowing = true;

        Artist copy = roundTrip(artist, Artist.CREATOR);

        assertEquals("Björk", copy.name);
        assertEquals(true, copy.isFollowing);
        // isTopArtist was never set, so its false default must survive the trip too.
        assertEquals(false, copy.isTopArtist);
        assertEquals("http://localhost/a1.png", copy.images.get(0).url);
        assertEquals("https://open.spotify.com/artist/a1", copy.externalURLs.spotify);
    }

    @Test
    public void eventKeepsStartVenueLocationAndPerformances() {
        Event event = event("e1", "2030-05-01", "2030-05-01T21:00:00+0100", "Björk", "Mogwai");
        event.userArtist = 1;

        Event copy = roundTrip(event, Event.CREATOR);

        assertEquals(event, copy);
        // userArtist is set just before writing and is checked apart from the equals check.
        assertEquals(1, copy.userArtist);
        assertEquals("2030-05-01T21:00:00+0100", copy.start.stringDateTime);
        assertEquals("Lisbon", copy.venue.metroArea.displayName);
        assertEquals("Lisbon, Portugal", copy.location.city);
        assertEquals("Mogwai", copy.performance.get(1).artist.displayName);
    }
}
