/*
 * Wraps the single spotify link string found in an API object's external_urls. It moves that
 * string between components as a Parcelable, or into stored JSON under the key spotify. With one
 * field, the parcel carries one string and the JSON object holds at most one key.
 */
package name.welnetro.android.spoticon.data.spotify;

import android.os.Parcel;
import android.os.Parcelable;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalURL implements Parcelable, JSONable {

    public String spotify;

    public ExternalURL() {
    }

    protected ExternalURL(Parcel in) {
        spotify = in.readString();
    }

    public static final Creator<ExternalURL> CREATOR = new Creator<ExternalURL>() {
        @Override
        public ExternalURL createFromParcel(Parcel in) {
            return new ExternalURL(in);
        }

        @Override
        public ExternalURL[] newArray(int size) {
            return new ExternalURL[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(spotify);
    }

    @Override
    public JSONObject toJson() {

        JSONObject jobject = new JSONObject();

        try {

            jobject.putOpt("spotify", this.spotify);
        } catch (JSONException e) {
            Log.e("Could not convert ExternalURL to JSON", e);
            jobject = null;
        }

        return jobject;
    }

    @Override
    public boolean fromJson(JSONObject jsonObject) {
        boolean ret = false;

        // A missing key leaves spotify null, and a later toJson then writes an empty object
        // because putOpt skips null values.
        this.spotify = jsonObject.optString("spotify", null);

        ret = true;

        return ret;
    }
}
