/*
 * Gson target that maps a response's items array to a list of playlists.
 */
package name.welnetro.android.spoticon.data.spotify;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaylistsResponse {
    @SerializedName("items")
    public List<Playlist> playlists;
}
