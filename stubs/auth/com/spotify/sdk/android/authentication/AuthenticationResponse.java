package com.spotify.sdk.android.authentication;

/**
 * Stand-in for the response of Spotify's Android auth library, which no registry here serves: a
 * token, an error, or nothing when the sign-in was cancelled.
 */
public class AuthenticationResponse {

    /**
     * Lacks the real library's CODE and UNKNOWN types.
     */
    public enum Type {
        TOKEN, ERROR, EMPTY
    }

    private final Type type;
    private final String accessToken;
    private final String error;

    AuthenticationResponse(Type type, String accessToken, String error) {
        this.type = type;
        this.accessToken = accessToken;
        this.error = error;
    }

    public Type getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getError() {
        return error;
    }
}
