package name.welnetro.android.spoticon.data.songkick;

import java.util.List;

/**
 * Shape of an artist search response; artist is null when nothing matched.
 */
public class ArtistSearchResponse {

    public ResultsPage resultsPage;

    public class ResultsPage {
        public Results results;
    }

    public class Results {
        public List<Artist> artist;
    }
}
