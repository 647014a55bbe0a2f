/*
 * Saves a user profile, one artist category and one concert list through the Db singleton, and
 * each save must report true. It then loads each back and compares fields, including nested
 * images, venue, metro area and performers. A last check restores a Playlist from its own JSON and
 * prints it.
 */
package name.welnetro.android.spoticon.data;

import static name.welnetro.android.spoticon.TestData.artist;
import static name.welnetro.android.spoticon.TestData.event;
import static name.welnetro.android.spoticon.TestData.metroArea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.Arrays;
import java.util.List;

import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.songkick.MetroArea;
import name.welnetro.android.spoticon.data.spoticon.CategorizedArtist;
import name.welnetro.android.spoticon.data.spotify.Playlist;
import name.welnetro.android.spoticon.data.spotify.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Db db = Db.getInstance();

    @Test
    public void profileCategoriesAndConcertsSurviveTheDisk() {
        UserProfile profile = new UserProfile();
        profile.id = "ana";
        profile.display_name = "Ana Lima";
        profile.authToken = "token-ana";
        // Borrows the one-image list of a sample artist, so the profile image URL matches the one
        // built for a1.
        profile.images = artist("a1", "Any").images;
        assertTrue(db.saveUserProfile(context, profile));

        CategorizedArtist category = new CategorizedArtist();
        category.name = "Road trip";
        category.externalURL = "https://open.spotify.com/playlist/p1";
        category.artists = Arrays.asList(artist("a1", "Björk"), artist("a2", "Mogwai"));
        assertTrue(db.saveCategorizedArtists(context, Arrays.asList(category)));

        assertTrue(db.saveConcerts(context, Arrays.asList(event("e1", "2030-05-01", "2030-05-01T21:00:00+0100", "Björk", "Mogwai")),
                metroArea(7, "Lisbon")));

        UserProfile loadedProfile = db.loadUserProfile(context);
        assertEquals("Ana Lima", loadedProfile.display_name);
        assertEquals("token-ana", loadedProfile.authToken);
        assertEquals("http://localhost/a1.png", loadedProfile.images.get(0).url);

        CategorizedArtist loadedCategory = db.loadCategorizedArtists(context).get(0);
        assertEquals("Road trip", loadedCategory.name);
        assertEquals("https://open.spotify.com/playlist/p1", loadedCategory.externalURL);
        // The expected artists have empty names, so this passes only when Artist equality ignores
        // the name. The next two lines check the external URL and image by hand.
        assertEquals(Arrays.asList(artist("a1", ""), artist("a2", "")), loadedCategory.artists);
        assertEquals("https://open.spotify.com/artist/a2", loadedCategory.artists.get(1).externalURLs.spotify);
        assertEquals("http://localhost/a2.png", loadedCategory.artists.get(1).images.get(0).url);

        Pair<List<Event>, MetroArea> concerts = db.loadConcerts(context);
        // The metro area saved beside the events comes back as the pair's second value, with id 7.
        assertEquals(7, concerts.second.id);
        Event loadedEvent = concerts.first.get(0);
        assertEquals("e1", loadedEvent.id);
        // The timestamp string comes back exactly as saved, offset included.
        assertEquals("2030-05-01T21:00:00+0100", loadedEvent.start.stringDateTime);
        assertEquals("Coliseu", loadedEvent.venue.displayName);
        assertEquals("Lisbon", loadedEvent.venue.metroArea.displayName);
        assertEquals("Lisbon, Portugal", loadedEvent.location.city);
        assertEquals("Mogwai", loadedEvent.performance.get(1).artist.displayName);

        // a playlist restored from JSON has no track count, and still prints
        Playlist playlist = new Playlist();
        playlist.name = "Late night";
        Playlist restored = new Playlist();
        restored.fromJson(playlist.toJson());
        // contains keeps the check independent of how toString lays out the other fields.
        assertTrue(restored.toString().contains("Late night"));
    }
}
