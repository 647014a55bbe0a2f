package name.welnetro.android.spoticon.ui;

import static name.welnetro.android.spoticon.TestData.artist;
import static name.welnetro.android.spoticon.TestData.event;
import static name.welnetro.android.spoticon.TestData.idleUntil;
import static name.welnetro.android.spoticon.TestData.metroArea;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.spotify.sdk.android.authentication.AuthenticationClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import name.welnetro.android.spoticon.Host;
import name.welnetro.android.spoticon.R;
import name.welnetro.android.spoticon.data.Db;
import name.welnetro.android.spoticon.data.spoticon.CategorizedArtist;
import name.welnetro.android.spoticon.data.spotify.UserProfile;
import name.welnetro.android.spoticon.model.CategorizedArtistsAdapter;
import name.welnetro.android.spoticon.stubs.SpotifySongKickServer;
import name.welnetro.android.spoticon.utils.ServiceConstants;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the app does, started from the launcher against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h4000dp")
public class MainActivityTest {

    /**
     * A new server for each test, so no test sees another's state; a test may stop it early, as
     * the cache test does, and stop() then runs a second time.
     */
    private SpotifySongKickServer server;
    /**
     * Set only by launch(); each helper below reads it and would throw on null if called first.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // helpers look them up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private int count(final int recyclerViewId) {
        // Throws if the view is not a RecyclerView or has no adapter yet, so it is called only
        // after launch.
        return ((RecyclerView) activity.findViewById(recyclerViewId)).getAdapter().getItemCount();
    }

    private void awaitItems(final int recyclerViewId, final int count) throws Exception {
        // The condition is exact equality, so a list that grows past count never satisfies the
        // wait.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(recyclerViewId) == count;
            }
        });
    }

    private void signInAndDownload() throws Exception {
        Host.answerSignIn(launch(), Host.SAMPLE_TOKEN);
        // Five categories with the sample data: followed artists, top artists, and one for each of
        // the user's playlists.
        awaitItems(R.id.categories, 5);
    }

    private List<CategorizedArtist> categories() {
        // Returns the adapter's own list object, not a copy, so the refresh test can tell a
        // reloaded list by identity.
        return ((CategorizedArtistsAdapter) ((RecyclerView) activity.findViewById(R.id.categories)).getAdapter()).list;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertNothingLoading() {
        // Runs any posted main-thread work first, so a loading indicator still waiting to be
        // hidden does not fail the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_text).getVisibility());
        assertEquals("", text(R.id.concert_text));
    }

    private View viewWithText(final String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws when no view carries the text, so a missing label fails here rather than
        // at an assertNotNull.
        return views.get(0);
    }

    @Test
    public void firstStartSignsInThenShowsTheProfileAndTheCategories() throws Exception {
        // The stub sign-in client puts the request's scopes into the intent under "scopes", which
        // the next line reads back.
        Intent signIn = Host.answerSignIn(launch(), Activity.RESULT_OK,
                new Intent().putExtra(AuthenticationClient.EXTRA_ACCESS_TOKEN, Host.SAMPLE_TOKEN));
        assertArrayEquals(ServiceConstants.SPOTIFY_AUTH_SCOPES, signIn.getStringArrayExtra("scopes"));
        awaitItems(R.id.categories, 5);

        assertEquals("Ana Lima", text(R.id.user_name));
        List<CategorizedArtist> categories = categories();
        // following, then top, then each playlist; no artist stands in two
        assertEquals(Arrays.asList(artist("s1", ""), artist("s2", ""), artist("s3", ""), artist("s4", "")), categories.get(0).artists);
        assertEquals(Arrays.asList(artist("s5", ""), artist("s6", "")), categories.get(1).artists);
        // the playlist's tracks come in two pages
        assertEquals(Arrays.asList(artist("s7", ""), artist("s8", ""), artist("s9", ""), artist("s10", ""), artist("s11", ""), artist("s12", "")),
                categories.get(2).artists);
        assertTrue(categories.get(3).artists.isEmpty());
        assertTrue(categories.get(4).artists.isEmpty());
        assertNotNull(viewWithText("Old favourites"));
        assertNothingLoading();

        // The token is stored with the profile; a later start reads it back, as in the cache test,
        // and skips the sign-in.
        assertEquals(Host.SAMPLE_TOKEN, Db.getInstance().loadUserProfile(activity).authToken);
        assertEquals(5, Db.getInstance().loadCategorizedArtists(activity).size());
    }

    @Test
    public void aCancelledSignInOrARefusedTokenAsksAgain() throws Exception {
        launch();
        // With RESULT_CANCELED and no data, the stub client's getResponse gives an EMPTY response
        // with no token and no error.
        Host.answerSignIn(activity, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // No user in the server's data has this token, so every Spotify call answers 401, and the
        // test waits for the app to ask for a sign-in again.
        Host.answerSignIn(activity, "expired-token");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.signInAsked(activity) != null;
            }
        });
        // The failed attempt leaves no profile on screen and no loading text behind.
        assertEquals("", text(R.id.user_name));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_text).getVisibility());
    }

    @Test
    public void concertsByTheUsersArtistsAppearAfterTheLocation() throws Exception {
        signInAndDownload();
        // Lisbon's coordinates; the stub server sorts metro areas by their distance from this
        // point, so the nearest one comes first.
        Host.giveLocation(38.72, -9.14);
        awaitItems(R.id.concerts, 4);

        assertEquals("Lisbon", text(R.id.metro_area));
        assertNotNull(viewWithText("Festival"));
        assertNothingLoading();
        // The stored pair's first element holds the concerts.
        assertEquals(5, Db.getInstance().loadConcerts(activity).first.size());
    }

    @Test
    public void aSecondStartShowsTheCacheWithNoSignInAndNoNetwork() throws Exception {
        // Stopping the server first means any request the app made would fail, so everything shown
        // must come from the database.
        server.stop();
        UserProfile profile = new UserProfile();
        profile.display_name = "Ana Lima";
        profile.authToken = Host.SAMPLE_TOKEN;
        Db.getInstance().saveUserProfile(RuntimeEnvironment.getApplication(), profile);
        CategorizedArtist category = new CategorizedArtist();
        category.name = "Your top artists";
        category.artists = Arrays.asList(artist("s1", "Björk"), artist("s2", "Mogwai"));
        Db.getInstance().saveCategorizedArtists(RuntimeEnvironment.getApplication(), Arrays.asList(category));
        // Two cached concerts: one two days past with only a date, one two days ahead with a full
        // datetime; the wait for a single item below shows the past one is left out.
        Db.getInstance().saveConcerts(RuntimeEnvironment.getApplication(), Arrays.asList(
                event("old", DateTime.now().minusDays(2).toString("yyyy-MM-dd"), null, "Mogwai"),
                event("soon", null, DateTime.now().plusDays(2).toString(), "Björk")), metroArea(1, "Lisbon"));

        launch();
        awaitItems(R.id.concerts, 1);

        // Null means no sign-in intent was started, because the saved token was enough.
        assertNull(Host.signInAsked(activity));
        assertEquals("Ana Lima", text(R.id.user_name));
        assertEquals(1, count(R.id.categories));
        assertEquals("Lisbon", text(R.id.metro_area));
        assertNotNull(viewWithText("Coliseu"));
        assertNothingLoading();
    }

    @Test
    public void anArtistOpensItsSongKickCalendar() throws Exception {
        signInAndDownload();
        // findViewById returns the first match, the image of the first artist in the first
        // category.
        activity.findViewById(R.id.artist_image).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailsActivity.class.getName(), details.getComponent().getClassName());

        final ArtistDetailsActivity bjork = Robolectric.buildActivity(ArtistDetailsActivity.class, details).setup().get();
        assertEquals("Björk", ((TextView) bjork.findViewById(R.id.artist_name)).getText().toString());
        // The stub server's artist calendar lists every upcoming event in which this artist
        // performs; with the sample data that gives two.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) bjork.findViewById(R.id.events)).getAdapter().getItemCount() == 2;
            }
        });
        bjork.findViewById(R.id.concert_cardview).performClick();
        Intent eventPage = shadowOf(bjork).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eventPage.getAction());
        assertEquals("https://www.songkick.com/concerts/2", eventPage.getDataString());

        // An artist passed straight in the intent, bypassing the list, whose name the Songkick
        // search in the sample data does not find.
        Intent unknown = new Intent(activity, ArtistDetailsActivity.class).putExtra("EXTRA_ARTIST", artist("s4", "Sigur Rós"));
        final ArtistDetailsActivity sigurRos = Robolectric.buildActivity(ArtistDetailsActivity.class, unknown).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sigurRos.getString(R.string.artist_unknown_songkick)
                        .equals(((TextView) sigurRos.findViewById(R.id.status)).getText().toString());
            }
        });
    }

    @Test
    public void aPlaylistHeaderOpensThePlaylist() throws Exception {
        signInAndDownload();
        // The followed-artists header stands for no playlist, so clicking it starts nothing.
        viewWithText("Artists you follow").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        viewWithText("Late night").performClick();
        Intent playlist = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, playlist.getAction());
        assertEquals("https://open.spotify.com/playlist/p1", playlist.getDataString());
    }

    @Test
    public void refreshDownloadsTheArtistsAgain() throws Exception {
        signInAndDownload();
        List<CategorizedArtist> before = categories();

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The != check compares references: it waits until the adapter holds a new list
                // rather than the one read before the refresh, and that list again has five
                // categories.
                return categories() != before && categories().size() == 5;
            }
        });
        // The reload gives the same four followed artists as the first download.
        assertEquals(4, categories().get(0).artists.size());
    }

    @Test
    public void aboutShowsTheDialog() throws Exception {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        shadowOf(Looper.getMainLooper()).idle();

        // The about dialog is looked up by its fragment tag; the idle above lets the fragment
        // transaction commit first.
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("about")).getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.about)).getText().toString().startsWith("Spoticon shows upcoming concerts"));
    }
}
