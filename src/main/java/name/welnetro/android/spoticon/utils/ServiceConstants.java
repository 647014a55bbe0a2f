package name.welnetro.android.spoticon.utils;

public class ServiceConstants {

    /**
     * The app's registration with Spotify, which the sign-in sends along; the client id is a
     * setting.
     */
    public static final String SPOTIFY_CLIENT_ID = System.getProperty("spoticon.spotify.clientid", "");
    public static final String SPOTIFY_REDIRECT_URI = "spoticon://callback";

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
