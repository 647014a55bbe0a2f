/*
 * Records every value of the progress indicator observable and, after each fetch, waits for the
 * latest one to be false. The fetches run against the stub server. Two use a token the test
 * expects to be refused, then comes a profile fetch with the sample token, then a playlist fetch
 * whose context throws on every file write.
 */
package name.welnetro.android.spoticon.data;

import static name.welnetro.android.spoticon.TestData.idleUntil;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import name.welnetro.android.spoticon.Host;
import name.welnetro.android.spoticon.stubs.SpotifySongKickServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.functions.Action1;

/**
 * A download step that fails hides the progress indicator instead of crashing the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerFailureTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataManager dataManager = new DataManager();
    /**
     * Synchronized because the subscriber may run on another thread while the test thread polls
     * the list.
     */
    private final List<Boolean> progress = Collections.synchronizedList(new ArrayList<Boolean>());
    private SpotifySongKickServer server;

    @Before
    public void start() throws Exception {
        server = Host.startServer();
        dataManager.progressIndicatorVisibilityObservable.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                progress.add(visible);
            }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    private void awaitProgressHidden() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the latest value, not any value: a list of true then false passes,
                // while true alone does not.
                return !progress.isEmpty() && !progress.get(progress.size() - 1);
            }
        });
        // Clearing makes the next wait need a fresh hide from the next fetch.
        progress.clear();
    }

    @Test
    public void aRefusedTokenOrAFailedSaveHidesTheProgress() throws Exception {
        dataManager.setSpotifyAccessToken("expired-token");
        dataManager.fetchFollowingArtists(context);
        awaitProgressHidden();
        dataManager.fetchTopArtists(context);
        awaitProgressHidden();

        dataManager.setSpotifyAccessToken(Host.SAMPLE_TOKEN);
        dataManager.fetchUserProfile(context);
        // The playlist step starts only once the profile is stored through Db.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Db.getInstance().loadUserProfile(context) != null;
            }
        });
        // the playlists and their tracks come, but the disk refuses the categories
        dataManager.fetchUserPlaylists(new ContextWrapper(context) {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                throw new FileNotFoundException(name);
            }
        });
        awaitProgressHidden();
    }
}
