package name.welnetro.android.spoticon.data.spotify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The album a track belongs to; parcelled only, like Track.
 */
public class Album implements Parcelable {

    public String name;

    protected Album(Parcel in) {
        name = in.readString();
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
