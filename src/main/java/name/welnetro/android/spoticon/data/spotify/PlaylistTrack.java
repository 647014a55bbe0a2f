/*
 * Gson target for one entry of a playlist's tracks, wrapping the track itself.
 */
package name.welnetro.android.spoticon.data.spotify;

public class PlaylistTrack {
    public Track track;
}
