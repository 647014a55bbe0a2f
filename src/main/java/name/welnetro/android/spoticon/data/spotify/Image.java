package name.welnetro.android.spoticon.data.spotify;

import android.os.Parcel;
import android.os.Parcelable;

import name.welnetro.android.spoticon.data.json.JSONable;
import name.welnetro.android.spoticon.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture of an artist or a user; only its url is kept.
 */
public class Image implements Parcelable, JSONable {

    public String url;

    public Image() {
    }

    protected Image(Parcel in) {
        url = in.readString();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jobject = new JSONObject();
        try {
            jobject.putOpt("url", this.url);
        } catch (JSONException e) {
            Log.e("Could not convert Image to JSON", e);
            jobject = null;
        }
        return jobject;
    }

    @Override
    public boolean fromJson(JSONObject jsonObject) {
        this.url = jsonObject.optString("url", null);
        return true;
    }
}
