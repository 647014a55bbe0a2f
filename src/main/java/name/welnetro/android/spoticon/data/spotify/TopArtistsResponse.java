/*
 * Holds one page of the user's top artists as returned by the API, with the paging values total,
 * limit and next, and the items array mapped into artists. The page can be sent between components
 * as a Parcelable or stored as org.json. Both formats carry the same four values.
 */
package name.welnetro.android.spoticon.data.spotify;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.JSONUtils;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TopArtistsResponse implements Parcelable, JSONable {

    public String next;
    public int total, limit;

    @SerializedName("items")
    public List<Artist> artists;

    /**
     * Reads total, limit, next and the artist list in the order writeToParcel writes them. Each
     * artist is rebuilt through Artist.CREATOR.
     */
    public TopArtistsResponse(Parcel in) {
        total = in.readInt();
        limit = in.readInt();
        next = in.readString();
        artists = in.createTypedArrayList(Artist.CREATOR);
    }

    public static final Creator<TopArtistsResponse> CREATOR = new Creator<TopArtistsResponse>() {
        @Override
        public TopArtistsResponse createFromParcel(Parcel in) {
            return new TopArtistsResponse(in);
        }

        @Override
        public TopArtistsResponse[] newArray(int size) {
            return new TopArtistsResponse[size];
        }
    };

    public TopArtistsResponse() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(limit);
        dest.writeString(next);
        dest.writeTypedList(artists);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject toJson() {

        JSONObject jobject = new JSONObject();

        try {

            jobject.putOpt("total", this.total);
            jobject.putOpt("limit", this.limit);
            jobject.putOpt("next", this.next);

            // In stored JSON the list sits under artists, not the API's items key, so it
            // round-trips only through fromJson.
            JSONUtils.putJSONableList(jobject, "artists", this.artists);
        } catch (JSONException e) {
            Log.e("Could not convert TopArtistsResponse to JSON", e);
            jobject = null;
        }

        return jobject;
    }

    @Override
    public boolean fromJson(JSONObject jsonObject) {

        boolean ret = false;

        // Missing numbers default to 0, and a missing next defaults to an empty string instead of
        // null. A page restored without next therefore writes "next":"" on its next toJson rather
        // than omitting the key.
        this.total = jsonObject.optInt("total", 0);
        this.limit = jsonObject.optInt("limit", 0);
        this.next = jsonObject.optString("next", "");

        this.artists = JSONUtils.getJSONableList(jsonObject, "artists", Artist.class);

        ret = true;

        // Returns true whatever the input holds.
        return ret;
    }
}
