/*
 * Names a metro area by display name and numeric id, and converts it to a Parcel and to the JSON
 * that Db stores alongside saved concerts.
 */
package name.welnetro.android.spoticon.data.songkick;

import android.os.Parcel;
import android.os.Parcelable;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MetroArea implements Parcelable, JSONable {

    public String displayName;
    public long id;

    public MetroArea() {
    }

    /**
     * Field order here matches writeToParcel: displayName first, then id.
     */
    protected MetroArea(Parcel in) {
        displayName = in.readString();
        id = in.readLong();
    }

    public static final Creator<MetroArea> CREATOR = new Creator<MetroArea>() {
        @Override
        public MetroArea createFromParcel(Parcel in) {
            return new MetroArea(in);
        }

        @Override
        public MetroArea[] newArray(int size) {
            return new MetroArea[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeLong(id);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null displayName is left out by putOpt and read back as null.
            json.putOpt("displayName", displayName);
            json.putOpt("id", id);
        } catch (JSONException e) {
            Log.e("Could not convert metroArea to JSON", e);
            json = null;
        }
        return json;
    }

    @Override
    public boolean fromJson(JSONObject json) {
        displayName = json.optString("displayName", null);
        // A missing id comes back as 0, the same value a new MetroArea holds.
        id = json.optLong("id", 0);
        return true;
    }

    /**
     * Db log lines include this text, for example MetroArea{displayName='X', id=5}.
     */
    @Override
    public String toString() {
        return "MetroArea{" +
                "displayName='" + displayName + '\'' +
                ", id=" + id +
                '}';
    }
}
