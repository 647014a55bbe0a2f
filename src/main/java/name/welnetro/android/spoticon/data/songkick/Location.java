package name.welnetro.android.spoticon.data.songkick;

import android.os.Parcel;
import android.os.Parcelable;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The city an event takes place in.
 */
public class Location implements Parcelable, JSONable {

    public String city;

    public Location() {
    }

    protected Location(Parcel in) {
        city = in.readString();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("city", city);
        } catch (JSONException e) {
            Log.e("Could not convert Location to JSON", e);
            json = null;
        }
        return json;
    }

    @Override
    public boolean fromJson(JSONObject json) {
        city = json.optString("city", null);
        return true;
    }
}
