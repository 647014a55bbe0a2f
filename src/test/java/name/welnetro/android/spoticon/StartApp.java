package name.welnetro.android.spoticon;

import static name.welnetro.android.spoticon.TestData.idleUntil;

import android.support.v7.widget.RecyclerView;

import java.util.concurrent.Callable;

import name.welnetro.android.spoticon.stubs.SpotifySongKickServer;
import name.welnetro.android.spoticon.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric with the stubs/ server and its sample data, signs the sample
 * user in, gives a location in Lisbon and prints what the screen shows (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h4000dp")
public class StartApp {

    /**
     * The very tall screen lets the lists lay out more rows, so Host.screen prints them.
     */
    @Test
    public void start() throws Exception {
        SpotifySongKickServer server = Host.startServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() has already run the activity to the point where it asks for the sign-in, which
        // answerSignIn needs.
        Host.answerSignIn(activity, Host.SAMPLE_TOKEN);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) activity.findViewById(R.id.categories)).getAdapter().getItemCount() > 0;
            }
        });
        // The location comes only once categories show. The concerts are then awaited on their
        // own.
        Host.giveLocation(38.72, -9.14);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) activity.findViewById(R.id.concerts)).getAdapter().getItemCount() > 0;
            }
        });
        for (String line : Host.screen(activity.getWindow().getDecorView())) {
            System.out.println(line);
        }
        server.stop();
    }
}
