/*
 * Holds one track from a playlist response as Gson parses it, with its album, artists and link,
 * and can be passed between components as a Parcelable. It has no JSON conversion of its own.
 */
package name.welnetro.android.spoticon.data.spotify;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Track implements Parcelable {
    public String name = null;
    public String uri = null;
    public String href = null;
    public Album album;

    @SerializedName("external_urls")
    public ExternalURL externalURLs;

    @SerializedName("artists")
    public List<Artist> artists;

    /**
     * Reads fields in the order writeToParcel writes them. album and externalURLs go through their
     * own Parcelable code, and the artists through Artist.CREATOR, so any change to the order must
     * be made in both methods.
     */
    protected Track(Parcel in) {
        name = in.readString();
        uri = in.readString();
        href = in.readString();
        album = in.readParcelable(Album.class.getClassLoader());
        artists = in.createTypedArrayList(Artist.CREATOR);
        externalURLs = in.readParcelable(ExternalURL.class.getClassLoader());
    }


    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uri);
        dest.writeString(href);
        dest.writeParcelable(album, flags);
        dest.writeTypedList(artists);
        dest.writeParcelable(externalURLs, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
