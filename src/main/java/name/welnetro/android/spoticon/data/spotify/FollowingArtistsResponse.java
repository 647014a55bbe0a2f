/*
 * Gson maps the response's artists object onto following, and that object's items array onto the
 * artist list.
 */
package name.welnetro.android.spoticon.data.spotify;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowingArtistsResponse {
    @SerializedName("artists")
    public Artists following;

    public class Artists {
        @SerializedName("items")
        public List<Artist> artists;
    }
}
