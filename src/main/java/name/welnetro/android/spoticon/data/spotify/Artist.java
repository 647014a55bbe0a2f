/*
 * Holds one Spotify artist as Gson fills it from the API, with images and external_urls mapped by
 * annotation, plus two local flags for followed and top artists. The same object can be passed
 * between Android components as a Parcelable, and saved or restored as org.json through toJson and
 * fromJson. Equality and hashing depend only on id, so two artists with the same id count as one
 * in sets and list lookups even if their other fields differ.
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

public class Artist implements Parcelable, JSONable {

    public String name = null;
    public String uri = null;
    public String id = null;
    public boolean isFollowing = false;
    public boolean isTopArtist = false;

    @SerializedName("images")
    public List<Image> images;

    @SerializedName("external_urls")
    public ExternalURL externalURLs;

    public Artist() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The two flags travel as single
     * bytes, and any non-zero byte reads as true, so adding or reordering a field means changing
     * both methods together.
     */
    protected Artist(Parcel in) {
        name = in.readString();
        uri = in.readString();
        id = in.readString();
        isFollowing = in.readByte() != 0;
        isTopArtist = in.readByte() != 0;
        images = in.createTypedArrayList(Image.CREATOR);
        externalURLs = in.readParcelable(ExternalURL.class.getClassLoader());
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
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(uri);
        parcel.writeString(id);
        parcel.writeByte((byte) (isFollowing ? 1 : 0));
        parcel.writeByte((byte) (isTopArtist ? 1 : 0));
        parcel.writeTypedList(images);
        parcel.writeParcelable(externalURLs, i);
    }


    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so an artist restored from JSON equals one returned by the API
        // with the same id. The other artist's id is expected to be set.
        boolean ret = o instanceof Artist && ((Artist) o).id.equals(this.id);
        return ret;

    }

    @Override
    public JSONObject toJson() {

        JSONObject jobject = new JSONObject();

        try {

            jobject.putOpt("name", this.name);
            jobject.putOpt("uri", this.uri);
            jobject.putOpt("id", this.id);
            jobject.putOpt("isFollowing", this.isFollowing);
            jobject.putOpt("isTopArtist", this.isTopArtist);
            JSONUtils.putJSONableList(jobject, "images", this.images);
            // The stored key is externalURLs, not the external_urls name Gson maps from the API,
            // so stored JSON is read back through fromJson, which uses the same key.
            JSONUtils.putJSONable(jobject, "externalURLs", this.externalURLs);
        } catch (JSONException e) {
            Log.e("Could not convert Artist to JSON", e);
            jobject = null;
        }

        return jobject;
    }

    @Override
    public boolean fromJson(JSONObject jsonObject) {

        boolean ret = false;

        this.name = jsonObject.optString("name", null);
        this.uri = jsonObject.optString("uri", null);
        this.id = jsonObject.optString("id", null);
        // Missing flags default to false.
        this.isFollowing = jsonObject.optBoolean("isFollowing");
        this.isTopArtist = jsonObject.optBoolean("isTopArtist");

        this.externalURLs = JSONUtils.getJSONable(jsonObject, "externalURLs", ExternalURL.class);

        this.images = JSONUtils.getJSONableList(jsonObject, "images", Image.class);

        ret = true;

        return ret;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals, so equal artists land in the same hash bucket. The
        // id must be non-null here.
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return "Artist{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
