package name.welnetro.android.spoticon.utils;

public class ServiceConstants {

    /**
     * OAuth scopes requested when the user authorizes with Spotify.
     */
    public static final String[] SPOTIFY_AUTH_SCOPES = { "user-read-private",
            "user-follow-read",
            "user-top-read",
            "user-read-birthdate",
            "user-read-email"
    };
}
