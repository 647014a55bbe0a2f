/*
 * Links one artist to a concert listing under its own display name. It converts to and from
 * Parcels and JSON, and hands the nested Artist to that class's own Parcelable and JSONable code.
 */
package name.welnetro.android.spoticon.data.songkick;

import android.os.Parcel;
import android.os.Parcelable;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.JSONUtils;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Performance implements Parcelable, JSONable {

    public Artist artist;
    public String displayName;

    public Performance() {
    }

    /**
     * Reads the artist before the name because writeToParcel writes them in that order.
     */
    protected Performance(Parcel in) {
        artist = in.readParcelable(Artist.class.getClassLoader());
        displayName = in.readString();
    }

    public static final Creator<Performance> CREATOR = new Creator<Performance>() {
        @Override
        public Performance createFromParcel(Parcel in) {
            return new Performance(in);
        }

        @Override
        public Performance[] newArray(int size) {
            return new Performance[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(artist, flags);
        dest.writeString(displayName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.putOpt("displayName", displayName);
            // The artist is stored as a nested object under the key artist, which fromJson reads
            // back through the same key.
            JSONUtils.putJSONable(json, "artist", artist);
        } catch (JSONException e) {
            Log.e("Could not convert Performance to JSON", e);
            json = null;
        }
        return json;
    }

    @Override
    public boolean fromJson(JSONObject json) {
        displayName = json.optString("displayName", null);
        // fromJson always returns true; any failure shows only in the fields it sets.
        artist = JSONUtils.getJSONable(json, "artist", Artist.class);
        return true;
    }
}
