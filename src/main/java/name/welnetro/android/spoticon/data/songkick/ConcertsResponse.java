package name.welnetro.android.spoticon.data.songkick;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Shape of a calendar response, one page of events; totalEntries counts the events of every page.
 */
public class ConcertsResponse {

    public ResultsPage resultsPage;

    public class ResultsPage {
        public int totalEntries;
        public int perPage;
        public Results results;
    }

    public class Results {
        @SerializedName("event")
        public List<Event> events;
    }
}
