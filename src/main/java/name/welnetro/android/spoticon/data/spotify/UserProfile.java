/*
 * Holds the signed-in user's profile as Gson parses it, with product mapped to subscriptionLevel,
 * plus an authToken field. It can be passed between components as a Parcelable, which carries
 * every field, or stored as org.json, which keeps only id, display_name, email, authToken and
 * images. A profile restored through fromJson therefore has null country, href, type, uri,
 * subscriptionLevel, external links and followers.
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

public class UserProfile implements Parcelable, JSONable {

    public String id;
    public String country;
    public String display_name;
    public String email;
    public String href;
    public String type;
    public String uri;
    public String authToken;

    @SerializedName("product")
    public String subscriptionLevel;

    @SerializedName("external_urls")
    public ExternalURL externalURLs;

    public Followers followers;

    @SerializedName("images")
    public List<Image> images;

    public UserProfile() {
    }


    /**
     * Reads the twelve fields in the order writeToParcel writes them. externalURLs and followers
     * are nested Parcelables, and the images list is rebuilt through Image.CREATOR. Adding a field
     * means adding it at the same position in both methods.
     */
    protected UserProfile(Parcel in) {
        id = in.readString();
        country = in.readString();
        display_name = in.readString();
        email = in.readString();
        href = in.readString();
        externalURLs = in.readParcelable(ExternalURL.class.getClassLoader());
        followers = in.readParcelable(Followers.class.getClassLoader());
        subscriptionLevel = in.readString();
        type = in.readString();
        uri = in.readString();
        authToken = in.readString();
        images = in.createTypedArrayList(Image.CREATOR);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(country);
        parcel.writeString(display_name);
        parcel.writeString(email);
        parcel.writeString(href);
        parcel.writeParcelable(externalURLs, i);
        parcel.writeParcelable(followers, i);
        parcel.writeString(subscriptionLevel);
        parcel.writeString(type);
        parcel.writeString(uri);
        parcel.writeString(authToken);
        parcel.writeTypedList(images);
    }

    /**
     * putOpt skips null fields, so a profile without an email is written without the email key.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jobject = new JSONObject();

        try {
            jobject.putOpt("id", this.id);
            jobject.putOpt("display_name", this.display_name);
            jobject.putOpt("email", this.email);
            jobject.putOpt("authToken", this.authToken);
            JSONUtils.putJSONableList(jobject, "images", this.images);
        } catch (JSONException e) {
            Log.e("Could not convert UserProfile to JSON", e);
            jobject = null;
        }

        return jobject;
    }

    @Override
    public boolean fromJson(JSONObject jsonObject) {

        boolean ret = false;

        // Missing keys become null.
        this.id = jsonObject.optString("id", null);
        this.display_name = jsonObject.optString("display_name", null);
        this.email = jsonObject.optString("email", null);
        this.authToken = jsonObject.optString("authToken", null);

        // Images are rebuilt through JSONUtils with Image as the element type, under the same key
        // that toJson writes.
        this.images = JSONUtils.getJSONableList(jsonObject, "images", Image.class);

        ret = true;

        return ret;
    }
}
