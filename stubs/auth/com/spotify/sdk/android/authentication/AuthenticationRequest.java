package com.spotify.sdk.android.authentication;

/**
 * Stand-in for the request of Spotify's Android auth library, which no registry here serves: what
 * the sign-in is asked for.
 */
public class AuthenticationRequest {

    final String clientId;
    final AuthenticationResponse.Type responseType;
    final String redirectUri;
    String[] scopes;

    private AuthenticationRequest(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
        this.clientId = clientId;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
    }

    public static class Builder {

        private final AuthenticationRequest request;

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            request = new AuthenticationRequest(clientId, responseType, redirectUri);
        }

        public Builder setScopes(String[] scopes) {
            request.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return request;
        }
    }
}
