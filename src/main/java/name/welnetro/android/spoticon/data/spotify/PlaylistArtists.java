/*
 * Pairs a playlist with the artists found in it and stores the pair as org.json. The playlist is
 * nested as its own JSON object built by Playlist.toJson and read back through JSONUtils as a
 * Playlist. It therefore round-trips with the same gaps as Playlist itself.
 */
package name.welnetro.android.spoticon.data.spotify;

import java.util.List;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.JSONUtils;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistArtists implements JSONable {

    public Playlist playlist;
    public List<Artist> artists;

    @Override
    public String toString() {
        return "PlaylistArtists{" +
                "artists size =" + artists.size() +
                ", playlist=" + playlist +
                '}';
    }

    @Override
    public JSONObject toJson() {

        JSONObject jobject = new JSONObject();

        try {

            // If playlist is null, or its toJson fails and returns null, putOpt leaves the
            // playlist key out.
            jobject.putOpt("playlist", this.playlist != null ? this.playlist.toJson() : null);

            JSONUtils.putJSONableList(jobject, "artists", artists);
        } catch (JSONException e) {
            Log.e("Could not convert PlaylistArtists to JSON", e);
            jobject = null;
        }

        return jobject;
    }

    @Override
    public boolean fromJson(JSONObject jsonObject) {
        boolean ret = false;

        this.playlist = JSONUtils.getJSONable(jsonObject, "playlist", Playlist.class);

        this.artists = JSONUtils.getJSONableList(jsonObject, "artists", Artist.class);

        ret = true;

        return ret;
    }
}
