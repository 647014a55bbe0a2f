/*
 * Groups a list of Spotify artists under a name, with an optional link, and converts the group to
 * and from org.json objects for storage. toJson and fromJson use the same three keys, so an object
 * written by one can be read back by the other. The artist list goes through JSONUtils with Artist
 * as the element type.
 */
package name.welnetro.android.spoticon.data.spoticon;

import java.util.List;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.data.spotify.Artist;
import name.welnetro.android.spoticon.utils.JSONUtils;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CategorizedArtist implements JSONable {

    public String name;
    public List<Artist> artists;
    /**
     * Starts as an empty string, but fromJson sets it to null when the key is absent, and putOpt
     * then leaves the key out.
     */
    public String externalURL = "";

    @Override
    public String toString() {
        return "CategorizedArtist{" +
                ", name='" + name + "'" +
                "artists=" + artists.size() +
                ", externalURL='" + externalURL + "'" +
                '}';
    }


    @Override
    public JSONObject toJson() {

        JSONObject jobject = new JSONObject();

        try {

            jobject.putOpt("name", this.name);
            jobject.putOpt("externalURL", this.externalURL);

            JSONUtils.putJSONableList(jobject, "artists", this.artists);
        } catch (JSONException e) {
            Log.e("Could not convert CategorizedArtist to JSON", e);
            jobject = null;
        }

        return jobject;
    }

    @Override
    public boolean fromJson(JSONObject jsonObject) {

        boolean ret = false;

        this.name = jsonObject.optString("name", null);
        this.externalURL = jsonObject.optString("externalURL", null);

        this.artists = JSONUtils.getJSONableList(jsonObject, "artists", Artist.class);

        ret = true;

        return ret;
    }
}
