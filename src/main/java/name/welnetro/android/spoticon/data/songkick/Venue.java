package name.welnetro.android.spoticon.data.songkick;

import android.os.Parcel;
import android.os.Parcelable;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.JSONUtils;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where an event takes place; an unknown venue still names its metro area.
 */
public class Venue implements Parcelable, JSONable {

    public String displayName;
    public MetroArea metroArea;

    public Venue() {
    }

    protected Venue(Parcel in) {
        displayName = in.readString();
        metroArea = in.readParcelable(MetroArea.class.getClassLoader());
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeParcelable(metroArea, flags);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("displayName", displayName);
            JSONUtils.putJSONable(json, "metroArea", metroArea);
        } catch (JSONException e) {
            Log.e("Could not convert Venue to JSON", e);
            json = null;
        }
        return json;
    }

    @Override
    public boolean fromJson(JSONObject json) {
        displayName = json.optString("displayName", null);
        metroArea = JSONUtils.getJSONable(json, "metroArea", MetroArea.class);
        return true;
    }
}
