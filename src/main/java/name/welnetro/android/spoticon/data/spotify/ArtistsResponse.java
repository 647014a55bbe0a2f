/*
 * Gson target for a response whose top-level artists array is read into a list.
 */
package name.welnetro.android.spoticon.data.spotify;

import java.util.List;

public class ArtistsResponse {
    public List<Artist> artists;
}
