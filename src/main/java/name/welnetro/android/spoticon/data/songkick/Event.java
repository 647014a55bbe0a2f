/*
 * Represents one concert and carries it across Android Parcels and the JSON files written by Db.
 * The nested start time, venue, location and performances are themselves Parcelable and JSONable,
 * so both formats recurse into them: Parcels through writeParcelable and typed lists, JSON through
 * the JSONUtils helpers. The Gson annotations name keys for Gson mapping only; toJson and fromJson
 * use their own literal keys.
 */
package name.welnetro.android.spoticon.data.songkick;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.JSONUtils;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable, JSONable {
    public String id;
    public String displayName;
    public String type;
    public String uri;
    /**
     * Sent through Parcels but not written to JSON, so an Event filled by fromJson keeps the value
     * it had before, which is 0 for a new instance.
     */
    public int userArtist;
    @SerializedName("start")
    public StartTime start;
    @SerializedName("venue")
    public Venue venue;
    @SerializedName("location")
    public Location location;
    @SerializedName("performance")
    public List<Performance> performance;

    public Event() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    protected Event(Parcel in) {
        id = in.readString();
        displayName = in.readString();
        type = in.readString();
        uri = in.readString();
        userArtist = in.readInt();
        start = in.readParcelable(StartTime.class.getClassLoader());
        venue = in.readParcelable(Venue.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        // Pairs with writeTypedList and uses Performance.CREATOR to rebuild each element.
        performance = in.createTypedArrayList(Performance.CREATOR);
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(type);
        dest.writeString(uri);
        dest.writeInt(userArtist);
        dest.writeParcelable(start, flags);
        dest.writeParcelable(venue, flags);
        dest.writeParcelable(location, flags);
        dest.writeTypedList(performance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", id);
            json.putOpt("displayName", displayName);
            json.putOpt("type", type);
            json.putOpt("uri", uri);
            // Nested values are stored as JSON objects and arrays under keys equal to the field
            // names, and fromJson reads them back under the same keys.
            JSONUtils.putJSONableList(json, "performance", performance);
            JSONUtils.putJSONable(json, "start", start);
            JSONUtils.putJSONable(json, "venue", venue);
            JSONUtils.putJSONable(json, "location", location);
        } catch (JSONException e) {
            Log.e("Could not convert Song Kick Event to JSON", e);
            json = null;
        }
        return json;
    }

    @Override
    public boolean fromJson(JSONObject json) {
        id = json.optString("id", null);
        displayName = json.optString("displayName", null);
        type = json.optString("type", null);
        uri = json.optString("uri", null);
        start = JSONUtils.getJSONable(json, "start", StartTime.class);
        venue = JSONUtils.getJSONable(json, "venue", Venue.class);
        location = JSONUtils.getJSONable(json, "location", Location.class);
        performance = JSONUtils.getJSONableList(json, "performance", Performance.class);
        return true;
    }

    /**
     * Two events are equal when their ids match and their display names match, with both names
     * null counting as a match; all other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;
        return id.equals(event.id)
                && !(displayName != null ? !displayName.equals(event.displayName) : event.displayName != null);
    }

    /**
     * Uses the same two fields as equals, so equal events hash alike.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "displayName='" + displayName + '\'' +
                '}';
    }
}
