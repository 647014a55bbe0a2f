/*
 * Keeps a concert's start as text, a time, a date and a combined date-time, and turns it into a
 * Joda DateTime on demand. It converts to Parcels and JSON in the same way as the other listing
 * types.
 */
package name.welnetro.android.spoticon.data.songkick;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.Log;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class StartTime implements Parcelable, JSONable {

    public String time;
    public String date;
    /**
     * Gson fills this from the key datetime, while toJson and fromJson use stringDateTime as the
     * key.
     */
    @SerializedName("datetime")
    public String stringDateTime;

    public StartTime() {
    }

    protected StartTime(Parcel in) {
        time = in.readString();
        date = in.readString();
        stringDateTime = in.readString();
    }

    public static final Creator<StartTime> CREATOR = new Creator<StartTime>() {
        @Override
        public StartTime createFromParcel(Parcel in) {
            return new StartTime(in);
        }

        @Override
        public StartTime[] newArray(int size) {
            return new StartTime[size];
        }
    };

    /**
     * Prefers the combined value and falls back to the date alone; a date-only text parses to the
     * start of that day in the default time zone.
     */
    public DateTime getDateTime() {
        return stringDateTime != null ? DateTime.parse(stringDateTime) : DateTime.parse(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(date);
        dest.writeString(stringDateTime);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("time", time);
            // Null strings are skipped by putOpt and come back as null through optString.
            json.putOpt("stringDateTime", stringDateTime);
            json.putOpt("date", date);
        } catch (JSONException e) {
            Log.e("Could not convert StartTime to JSON", e);
            json = null;
        }
        return json;
    }

    @Override
    public boolean fromJson(JSONObject json) {
        time = json.optString("time", null);
        stringDateTime = json.optString("stringDateTime", null);
        date = json.optString("date", null);
        return true;
    }
}
