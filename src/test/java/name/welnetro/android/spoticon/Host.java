/*
 * Drives the Robolectric side of the app tests. It starts the stub server over the sample data and
 * grants coarse location. It finds and answers the sign-in activity the app starts for a result,
 * and pushes a simulated network location to the location manager. It also flattens the visible
 * view tree into text lines. StartApp calls these in that order: server, sign-in answer, location,
 * then screen.
 */
package name.welnetro.android.spoticon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.spotify.sdk.android.authentication.AuthenticationClient;

import java.util.ArrayList;
import java.util.List;

import name.welnetro.android.spoticon.stubs.SpotifySongKickServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part, which Robolectric plays here: the stubs/ server, the answer to the sign-in, the
 * location permission and the device location, and reading the screen.
 */
public class Host {

    public static final String SAMPLE_TOKEN = "sample-token-ana";

    public static SpotifySongKickServer startServer() throws Exception {
        SpotifySongKickServer server = new SpotifySongKickServer("stubs/sample-data.json");
        server.pointSettingsHere();
        // Granted on the shadow application, so the app's permission check for coarse location
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return server;
    }

    /**
     * The sign-in the activity asked for, or null.
     */
    public static ShadowActivity.IntentForResult signInAsked(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Any other started activity, or none, gives null, so a caller can check that the sign-in
        // was requested.
        return request != null && AuthenticationClient.ACTION_LOGIN.equals(request.intent.getAction()) ? request : null;
    }

    /**
     * Answers the sign-in the activity asked for, and gives back what it asked.
     */
    public static Intent answerSignIn(Activity activity, int resultCode, Intent result) {
        // Throws NullPointerException when no sign-in was asked. Clearing afterwards means a later
        // signInAsked only sees requests started after this answer.
        Intent asked = signInAsked(activity).intent;
        shadowOf(activity).clearNextStartedActivities();
        // receiveResult delivers the result to onActivityResult with the request code the activity
        // used for that intent.
        shadowOf(activity).receiveResult(asked, resultCode, result);
        return asked;
    }

    public static void answerSignIn(Activity activity, String token) {
        answerSignIn(activity, Activity.RESULT_OK, new Intent().putExtra(AuthenticationClient.EXTRA_ACCESS_TOKEN, token));
    }

    public static void giveLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Goes through the shadow of the application's location manager, so the app's location
        // listeners receive it.
        shadowOf(locationManager).simulateLocation(location);
    }

    /**
     * The text of every shown TextView, and a line for a shown progress bar, in screen order,
     * indented by depth.
     */
    public static List<String> screen(View view) {
        List<String> lines = new ArrayList<>();
        collect(view, "", lines);
        return lines;
    }

    private static void collect(View view, String indent, List<String> lines) {
        // Skips invisible and gone views together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ProgressBar) {
            lines.add(indent + "(progress bar running)");
        }
        // Text views with empty text add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent grows by two spaces only under a RecyclerView, and other layouts add
                // nothing. So text in a row of a list nested inside another list gets four spaces.
                collect(((ViewGroup) view).getChildAt(i), indent + (view instanceof android.support.v7.widget.RecyclerView ? "  " : ""), lines);
            }
        }
    }
}
