/*
 * Gson target for one page of playlist tracks: the items array plus the total and limit counts.
 */
package name.welnetro.android.spoticon.data.spotify;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaylistTracksResponse {

    @SerializedName("items")
    public List<PlaylistTrack> playlistTracks;
    public int total, limit;

}
