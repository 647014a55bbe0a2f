/*
 * Holds one artist from a concert listing and converts it both to an Android Parcel and to a
 * JSONObject for storage. The Parcel constructor must read fields in the same order that
 * writeToParcel writes them: id, onTourUntil, displayName, uri.
 */
package name.welnetro.android.spoticon.data.songkick;

import android.os.Parcel;
import android.os.Parcelable;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Artist implements Parcelable, JSONable {
    public long id;
    public String onTourUntil;
    public String displayName;
    public String uri;

    public Artist() {
    }

    protected Artist(Parcel in) {
        id = in.readLong();
        onTourUntil = in.readString();
        displayName = in.readString();
        uri = in.readString();
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(onTourUntil);
        dest.writeString(displayName);
        dest.writeString(uri);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so an absent string is left out and fromJson reads it back
            // as null; id is always written.
            json.putOpt("id", id);
            json.putOpt("onTourUntil", onTourUntil);
            json.putOpt("displayName", displayName);
            json.putOpt("uri", uri);
        } catch (JSONException e) {
            Log.e("Could not convert Song Kick Artist to JSON", e);
            // A null result tells callers the conversion failed.
            json = null;
        }
        return json;
    }

    @Override
    public boolean fromJson(JSONObject json) {
        // Missing keys fall back to 0 or null; the method always returns true.
        id = json.optLong("id", 0);
        onTourUntil = json.optString("onTourUntil", null);
        displayName = json.optString("displayName", null);
        uri = json.optString("uri", null);
        return true;
    }
}
