package name.welnetro.android.spoticon.data.spotify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The follower count of a user profile; parcelled only.
 */
public class Followers implements Parcelable {

    public int total;

    protected Followers(Parcel in) {
        total = in.readInt();
    }

    public static final Creator<Followers> CREATOR = new Creator<Followers>() {
        @Override
        public Followers createFromParcel(Parcel in) {
            return new Followers(in);
        }

        @Override
        public Followers[] newArray(int size) {
            return new Followers[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(total);
    }
}
