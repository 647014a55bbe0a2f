/*
 * Checks the concert list built from disk. There are two saved user artists and four saved events,
 * and only events from today onwards with a saved artist among their performers remain, each
 * paired with that saved artist. Categories and concerts are first written through Db. Then a
 * fresh DataManager loads both from disk while its two subjects are collected into lists. The
 * categories are awaited before the concerts are loaded.
 */
package name.welnetro.android.spoticon.data;

import static name.welnetro.android.spoticon.TestData.artist;
import static name.welnetro.android.spoticon.TestData.event;
import static name.welnetro.android.spoticon.TestData.idleUntil;
import static name.welnetro.android.spoticon.TestData.metroArea;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.spoticon.CategorizedArtist;
import name.welnetro.android.spoticon.data.spotify.Artist;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class DataManagerCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedConcertsKeepTodayAndUpcomingByTheUsersArtists() throws Exception {
        CategorizedArtist category = new CategorizedArtist();
        category.name = "Top";
        // The pairs report these saved names, while the performer names below differ from them in
        // case.
        category.artists = Arrays.asList(artist("a1", "Björk"), artist("a2", "Mogwai"));
        Db.getInstance().saveCategorizedArtists(context, Arrays.asList(category));

        DateTime now = DateTime.now();
        // past is yesterday and drops out even though its performer differs from Björk only in
        // case. others has no saved artist. today matches through mogwai and later through Björk.
        Db.getInstance().saveConcerts(context, Arrays.asList(
                event("past", now.minusDays(1).toString("yyyy-MM-dd"), null, "BJÖRK"),
                // a date alone counts from the start of that day
                event("today", now.toString("yyyy-MM-dd"), null, "Someone else", "mogwai"),
                event("later", null, now.plusDays(3).toString(), "Björk"),
                event("others", null, now.plusDays(3).toString(), "Someone else")), metroArea(1, "Lisbon"));

        final DataManager dataManager = new DataManager();
        final List<List<CategorizedArtist>> categories = new ArrayList<>();
        final List<List<Pair<Artist, Event>>> concerts = new ArrayList<>();
        // Subscribing before the fetches makes sure the emitted lists are captured.
        dataManager.playlistCategorizedArtistPublicSubject.subscribe(new Action1<List<CategorizedArtist>>() {
            @Override
            public void call(List<CategorizedArtist> list) {
                categories.add(list);
            }
        });
        dataManager.allArtistEventPublishSubject.subscribe(new Action1<List<Pair<Artist, Event>>>() {
            @Override
            public void call(List<Pair<Artist, Event>> list) {
                concerts.add(list);
            }
        });

        dataManager.fetchCategorizedArtistsDisk(context);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !categories.isEmpty();
            }
        });
        dataManager.fetchConcertsDisk(context);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !concerts.isEmpty();
            }
        });

        // Only the first emission is checked. today comes before later, and its pair carries the
        // saved Mogwai rather than the performer's lowercase spelling. userArtist is 1 for this
        // event, whose matching performer is the second one.
        List<Pair<Artist, Event>> pairs = concerts.get(0);
        assertEquals(2, pairs.size());
        assertEquals("today", pairs.get(0).second.id);
        assertEquals("Mogwai", pairs.get(0).first.name);
        assertEquals(1, pairs.get(0).second.userArtist);
        assertEquals("later", pairs.get(1).second.id);
        assertEquals("Björk", pairs.get(1).first.name);
    }
}
