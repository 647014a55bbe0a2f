/*
 * Describes one Spotify playlist as Gson parses it from the API, with the owner, track count and
 * link nested in it, and converts it to and from org.json for storage. Gson uses field names
 * directly as JSON keys here, which is why external_urls keeps the API's spelling. toJson stores
 * only id, name, href, uri, owner and external_urls.
 */
package name.welnetro.android.spoticon.data.spotify;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.JSONUtils;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist implements JSONable {

    public String href = null;
    public String name = null;
    public UserProfile owner;
    public PTracks tracks;
    public String id = null;
    public String uri = null;

    public ExternalURL external_urls;

    public class PTracks {
        /**
         * Only total is mapped from the API's tracks object.
         */
        public int total = 0;
    }

    @Override
    public JSONObject toJson() {

        JSONObject jobject = new JSONObject();

        try {

            jobject.putOpt("id", this.id);
            jobject.putOpt("name", this.name);
            jobject.putOpt("href", this.href);

            jobject.putOpt("uri", this.uri);

            // owner and external_urls are passed to JSONUtils under the same keys that fromJson
            // reads them back with.
            JSONUtils.putJSONable(jobject, "owner", this.owner);

            JSONUtils.putJSONable(jobject, "external_urls", this.external_urls);

        } catch (JSONException e) {
            Log.e("Could not convert Playlist to JSON", e);
            jobject = null;
        }

        return jobject;
    }

    @Override
    public boolean fromJson(JSONObject jsonObject) {
        boolean ret = false;

        this.id = jsonObject.optString("id", null);
        this.name = jsonObject.optString("name", null);
        this.href = jsonObject.optString("href", null);

        this.uri = jsonObject.optString("uri", null);

        // The owner is rebuilt through JSONUtils as a UserProfile, so it holds only what that
        // nested JSON object carried.
        this.owner = JSONUtils.getJSONable(jsonObject, "owner", UserProfile.class);

        this.external_urls = JSONUtils.getJSONable(jsonObject, "external_urls", ExternalURL.class);

        ret = true;

        return ret;
    }

    /**
     * numTracks is null when tracks is null, which is always the case after fromJson.
     */
    @Override
    public String toString() {
        return "Playlist{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", numTracks=" + (tracks != null ? tracks.total : null) +
                '}';
    }
}
