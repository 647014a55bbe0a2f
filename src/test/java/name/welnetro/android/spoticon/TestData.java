/*
 * Creates fully populated Spotify artists and Songkick events with fixed, predictable field values
 * for assertions. It also gives tests a polling wait that runs the main looper, so posted results
 * get delivered.
 */
package name.welnetro.android.spoticon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.songkick.Location;
import name.welnetro.android.spoticon.data.songkick.MetroArea;
import name.welnetro.android.spoticon.data.songkick.Performance;
import name.welnetro.android.spoticon.data.songkick.StartTime;
import name.welnetro.android.spoticon.data.songkick.Venue;
import name.welnetro.android.spoticon.data.spotify.Artist;
import name.welnetro.android.spoticon.data.spotify.ExternalURL;
import name.welnetro.android.spoticon.data.spotify.Image;

/**
 * Builds the models the tests share, and runs the main looper until a condition holds.
 */
public class TestData {

    /**
     * Gives the artist one image and a Spotify external URL, both built from the id, so tests can
     * assert them after a save or a parcel round trip.
     */
    public static Artist artist(String id, String name) {
        Artist artist = new Artist();
        artist.id = id;
        artist.name = name;
        Image image = new Image();
        image.url = "http://localhost/" + id + ".png";
        artist.images = new ArrayList<>(Arrays.asList(image));
        artist.externalURLs = new ExternalURL();
        artist.externalURLs.spotify = "https://open.spotify.com/artist/" + id;
        return artist;
    }

    public static MetroArea metroArea(long id, String name) {
        MetroArea metroArea = new MetroArea();
        metroArea.id = id;
        metroArea.displayName = name;
        return metroArea;
    }

    /**
     * An event at a venue in Lisbon; date is yyyy-MM-dd, dateTime is null or an ISO timestamp.
     */
    public static Event event(String id, String date, String dateTime, String... performers) {
        Event event = new Event();
        event.id = id;
        event.displayName = "Event " + id;
        event.type = "Concert";
        event.uri = "http://localhost/event/" + id;
        event.start = new StartTime();
        event.start.date = date;
        event.start.stringDateTime = dateTime;
        event.venue = new Venue();
        event.venue.displayName = "Coliseu";
        // Every event shares this venue, in metro area 1 named Lisbon.
        event.venue.metroArea = metroArea(1, "Lisbon");
        event.location = new Location();
        event.location.city = "Lisbon, Portugal";
        event.performance = new ArrayList<>();
        for (int i = 0; i < performers.length; i++) {
            Performance performance = new Performance();
            performance.displayName = performers[i];
            performance.artist = new name.welnetro.android.spoticon.data.songkick.Artist();
            // Performer ids follow argument order from 100, so performers Björk and Mogwai get 100
            // and 101.
            performance.artist.id = 100 + i;
            performance.artist.displayName = performers[i];
            event.performance.add(performance);
        }
        return event;
    }

    /**
     * Checks the condition first, so one that already holds returns without idling. Otherwise it
     * sleeps 10 ms to let background work run, then runs the main looper's queued tasks. It fails
     * with AssertionError once 10 seconds have passed.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
