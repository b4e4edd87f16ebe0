/*
 * Runs the path from the launch screen to the main screen end to end and saves what the main
 * screen draws as a PNG. The one method points a system property and the three cached search URLs
 * at the local server, then builds LaunchActivity. It takes the intent the launch screen started
 * and builds MainActivity from it, waits up to 20 seconds for a visible grid that has children,
 * and draws the decor view into an ARGB bitmap. Native graphics mode lets that draw produce real
 * pixels.
 */
package cn.velratix.live.video.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.velratix.live.video.wallpapers.ui.LaunchActivity;
import searchapi.SearchApiServer;

/**
 * Starts the app as its users do (README, "Start the app"): not part of the test suite (its name
 * doesn't end in Test) and asserts nothing. The stand-ins' local server serves the media and the
 * search APIs; LaunchActivity signs in and opens the main screen, which is drawn to
 * target/screenshots/main.png once its home grid shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String base = SearchApiServer.start();
        // The appended "pexels/"-style paths show the base ends with a slash; the property gets it
        // with that last character removed.
        System.setProperty("stubs.media.base", base.substring(0, base.length() - 1));
        MyApplication.cache.putString("pexelsUrl", base + "pexels/");
        MyApplication.cache.putString("pixabayUrl", base + "pixabay/");
        MyApplication.cache.putString("unsplashUrl", base + "unsplash/");

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launch).getNextStartedActivity();
        // If the launch activity's shadow recorded nothing, the application's record is checked
        // instead.
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        View root = main.getWindow().getDecorView();
        // Each round advances the main looper by 200 ms and sleeps 50 ms so background loads can
        // post results. The loop ends once a shown grid has children or 20 seconds pass; on
        // timeout the screen is drawn as it is.
        long until = System.currentTimeMillis() + 20_000;
        RecyclerView grid;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
            grid = findGrid(root);
        } while ((grid == null || grid.getChildCount() == 0) && System.currentTimeMillis() < until);

        File file = new File("target/screenshots/main.png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        // Sized from the decor view as laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the main screen: " + file);
    }

    /**
     * Depth-first search that returns the first RecyclerView that is shown, or null when none is.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findGrid(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
