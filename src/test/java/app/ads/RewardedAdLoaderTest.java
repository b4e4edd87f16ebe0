/*
 * Loads two rewarded ads through RewardedAdLoader.load, one with a built AdRequest and one with
 * null. It checks that both results arrive only once the main looper runs, each with its own
 * response id that starts "rewarded-".
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on a plain Application, so the app's own application class is not started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardedAdLoaderTest {

    @Test
    public void loadReachesLoadCallbackWithResponseId() {
        List<String> ids = new ArrayList<>();
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onLoaded(RewardedAdLoader loader) {
                ids.add(loader.getResponseId());
            }

            @Override
            public void onFailure(String error) {
                ids.add("failed: " + error);
            }
        };
        RewardedAdLoader.load(RuntimeEnvironment.getApplication(), AdFormat.REWARDED, new AdRequest.Builder().build(), callback);
        // A request left out is passed on as no request data.
        RewardedAdLoader.load(RuntimeEnvironment.getApplication(), AdFormat.REWARDED, null, callback);
        // Both load calls return before any callback runs.
        assertTrue("reported on the main looper, not during load", ids.isEmpty());

        // Idling the main looper runs the posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        // Both calls reach onLoaded, since a failure entry would start with "failed: ".
        assertEquals(2, ids.size());
        assertTrue(ids.get(0), ids.get(0).startsWith("rewarded-"));
        assertTrue(ids.get(1), ids.get(1).startsWith("rewarded-"));
        // Each load gets its own response id.
        assertNotEquals(ids.get(0), ids.get(1));
    }
}
