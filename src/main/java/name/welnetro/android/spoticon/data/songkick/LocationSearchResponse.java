/*
 * Mirrors the nested shape of a location search reply: resultsPage, then results, then a location
 * list whose entries each hold a metroArea.
 */
package name.welnetro.android.spoticon.data.songkick;

import java.util.List;

public class LocationSearchResponse {

    public ResultsPage resultsPage;

    public class ResultsPage {
        public int totalEntries;
        public Results results;
    }

    public class Results {
        public List<Location> location;
    }

    public class Location {
        public MetroArea metroArea;
    }
}
