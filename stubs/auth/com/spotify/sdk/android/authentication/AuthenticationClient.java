package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the client of Spotify's Android auth library, which no registry here serves. It
 * does not sign anyone in: opening the sign-in starts, for a result, an activity for ACTION_LOGIN
 * that whoever hosts the app answers, with EXTRA_ACCESS_TOKEN or EXTRA_ERROR in the result.
 */
public class AuthenticationClient {

    public static final String ACTION_LOGIN = "com.spotify.sdk.android.authentication.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        // Sends an implicit ACTION_LOGIN intent, unlike the real client, which starts its own
        // login activity.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", request.clientId);
        intent.putExtra("response_type", request.responseType.name());
        intent.putExtra("redirect_uri", request.redirectUri);
        intent.putExtra("scopes", request.scopes);
        activity.startActivityForResult(intent, requestCode);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ACCESS_TOKEN)) {
            return new AuthenticationResponse(AuthenticationResponse.Type.TOKEN, data.getStringExtra(EXTRA_ACCESS_TOKEN), null);
        }
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null, data.getStringExtra(EXTRA_ERROR));
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null, null);
    }
}
