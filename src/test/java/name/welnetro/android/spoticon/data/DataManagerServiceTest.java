package name.welnetro.android.spoticon.data;

import static name.welnetro.android.spoticon.TestData.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.songkick.MetroArea;
import name.welnetro.android.spoticon.data.spoticon.CategorizedArtist;
import name.welnetro.android.spoticon.data.spotify.Artist;
import name.welnetro.android.spoticon.data.spotify.UserProfile;
import name.welnetro.android.spoticon.stubs.SpotifySongKickServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.functions.Action1;

/**
 * The network jobs, through DataManager as the app calls it, against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataManager dataManager = new DataManager();
    private SpotifySongKickServer server;

    @Before
    public void startServer() throws Exception {
        server = new SpotifySongKickServer("stubs/sample-data.json");
        server.pointSettingsHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T> List<T> record(Observable<T> observable) {
        final List<T> values = new ArrayList<>();
        observable.subscribe(new Action1<T>() {
            @Override
            public void call(T value) {
                values.add(value);
            }
        });
        return values;
    }

    private static void awaitValue(final List<?> values) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !values.isEmpty();
            }
        });
    }

    private static List<String> names(List<Artist> artists) {
        List<String> names = new ArrayList<>();
        for (Artist artist : artists) {
            names.add(artist.name);
        }
        return names;
    }

    private void signIn() throws Exception {
        List<UserProfile> profiles = record(dataManager.userProfileObservable);
        dataManager.setSpotifyAccessToken("sample-token-ana");
        dataManager.fetchUserProfile(context);
        awaitValue(profiles);
    }

    @Test
    public void tokenFetchesAndSavesTheProfileAndARefusedTokenFails() throws Exception {
        signIn();
        UserProfile saved = Db.getInstance().loadUserProfile(context);
        assertEquals("Ana Lima", saved.display_name);
        assertEquals("sample-token-ana", saved.authToken);

        List<Void> errors = record(dataManager.userProfileErrorObservable);
        dataManager.setSpotifyAccessToken("expired");
        dataManager.fetchUserProfile(context);
        awaitValue(errors);
    }

    @Test
    public void followingThenTopThenPlaylistsGiveEachArtistOnce() throws Exception {
        signIn();
        List<CategorizedArtist> following = record(dataManager.followingCategorizedArtistPublishSubject);
        List<CategorizedArtist> top = record(dataManager.topCategorizedArtistPublishSubject);
        List<List<CategorizedArtist>> all = record(dataManager.playlistCategorizedArtistPublicSubject);

        dataManager.fetchFollowingArtists(context);
        awaitValue(following);
        dataManager.fetchTopArtists(context);
        awaitValue(top);
        dataManager.fetchUserPlaylists(context);
        awaitValue(all);

        List<CategorizedArtist> categories = all.get(0);
        assertEquals(5, categories.size());
        assertEquals("[Björk, Mogwai, Radiohead, Sigur Rós]", names(categories.get(0).artists).toString());
        assertEquals("[Portishead, Massive Attack]", names(categories.get(1).artists).toString());
        // the playlist's tracks come in two pages; artists of earlier categories are left out
        assertEquals("Late night", categories.get(2).name);
        assertEquals("https://open.spotify.com/playlist/p1", categories.get(2).externalURL);
        assertEquals("[Beach House, Low, Slowdive, The National, Caribou, Four Tet]", names(categories.get(2).artists).toString());
        assertTrue(categories.get(3).artists.isEmpty());
        assertTrue(categories.get(4).artists.isEmpty());

        assertEquals(5, Db.getInstance().loadCategorizedArtists(context).size());
    }

    @Test
    public void locationFindsTheMetroAreaAndItsConcertsByTheUsersArtists() throws Exception {
        CategorizedArtist category = new CategorizedArtist();
        category.name = "Top";
        category.artists = new ArrayList<>();
        for (String name : new String[]{"Björk", "Mogwai", "Slowdive", "Caribou"}) {
            Artist artist = new Artist();
            artist.id = name;
            artist.name = name;
            category.artists.add(artist);
        }
        List<List<CategorizedArtist>> restored = record(dataManager.playlistCategorizedArtistPublicSubject);
        Db.getInstance().saveCategorizedArtists(context, Arrays.asList(category));
        dataManager.fetchCategorizedArtistsDisk(context);
        awaitValue(restored);

        List<MetroArea> metroAreas = record(dataManager.currentMetroAreaPublishSubject);
        List<List<Pair<Artist, Event>>> concerts = record(dataManager.allArtistEventPublishSubject);
        Location lisbon = new Location("gps");
        lisbon.setLatitude(38.72);
        lisbon.setLongitude(-9.14);
        dataManager.fetchMetroArea(context, lisbon);
        awaitValue(concerts);

        assertEquals("Lisbon", metroAreas.get(0).displayName);
        List<Pair<Artist, Event>> pairs = concerts.get(0);
        assertEquals(4, pairs.size());
        assertEquals("Björk", pairs.get(0).first.name);
        assertEquals(1, pairs.get(0).second.userArtist);
        assertEquals("Unknown venue", pairs.get(0).second.venue.displayName);
        assertEquals("Mogwai", pairs.get(1).first.name);
        assertEquals("Slowdive", pairs.get(2).first.name);
        assertEquals(1, pairs.get(2).second.userArtist);
        assertEquals("Caribou", pairs.get(3).first.name);

        // the metro area's whole calendar is saved, over two pages, the concert by others too
        Pair<List<Event>, MetroArea> saved = Db.getInstance().loadConcerts(context);
        assertEquals(5, saved.first.size());
        assertEquals(28714, saved.second.id);
    }

    @Test
    public void songKickCalendarOfAKnownArtistAndNullForAnUnknownOne() throws Exception {
        List<name.welnetro.android.spoticon.data.songkick.Artist> songKickArtists = record(dataManager.songkickArtistEventPublishSubject);
        List<List<Event>> calendars = record(dataManager.songkickArtistCalendarEventPublishSubject);
        Artist bjork = new Artist();
        bjork.name = "björk";
        dataManager.fetchSongKickArtistCalendar(context, bjork);
        awaitValue(calendars);

        assertEquals(101, songKickArtists.get(0).id);
        assertEquals(2, calendars.get(0).size());
        assertEquals("Lisbon", calendars.get(0).get(0).venue.metroArea.displayName);
        assertEquals("Barbican", calendars.get(0).get(1).venue.displayName);

        Artist unknown = new Artist();
        unknown.name = "Sigur Rós";
        dataManager.fetchSongKickArtistCalendar(context, unknown);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return songKickArtists.size() == 2;
            }
        });
        assertNull(songKickArtists.get(1));
    }
}
