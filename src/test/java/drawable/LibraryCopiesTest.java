/*
 * Robolectric tests, run on a bare Application, that check the app's helpers by their results:
 * colour lists and drawables loaded through a theme, the shared no-op listener, a drawable
 * wrapper's constant state, the search facade against a local server, the URL and bitmap helpers,
 * and a result launcher's callbacks. The search and image tests write static fields of
 * MyApplication and leave them set for later tests in the same run.
 */
package drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;

import com.bumptech.glide.load.DataSource;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;

import app.search.SearchFacade;
import app.wallpaper.ImageUtils;
import app.wallpaper.ResultLauncher;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.models.SearchEntity;
import cn.velratix.live.video.wallpapers.models.Status;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.resources.ThemedResourceLoader;
import app.transition.NoOpListener;
import app.transition.RequestListener;
import cn.velratix.live.video.wallpapers.R;
import searchapi.SearchApiServer;
import storage.Prefs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryCopiesTest {

    @Test
    public void themedLoaderGivesColorListsAndDrawables() {
        // Wraps the application in the app theme, so the loader has a theme to resolve the
        // resources against.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The appcompat tint resource is a list with state entries, so it comes back stateful.
        assertTrue(ThemedResourceLoader.loadColorStateList(context,
                androidx.appcompat.R.color.abc_tint_default).isStateful());
        // A plain colour resource loads as a one-colour list whose default is that colour, here
        // opaque 0xFF3949AB.
        assertEquals(0xFF3949AB, ThemedResourceLoader.loadColorStateList(context, R.color.primary).getDefaultColor());
        Drawable play = ThemedResourceLoader.loadDrawable(context, R.drawable.ic_play);
        // A positive intrinsic width shows that a sized drawable was inflated, not an empty one.
        assertTrue(play.getIntrinsicWidth() > 0);
    }

    @Test
    public void noOpFactorySharesOneListenerThatLeavesTheTargetAlone() {
        RequestListener<String> a = NoOpListener.<String>getNoOpFactory().build(DataSource.REMOTE, true);
        RequestListener<Integer> b = NoOpListener.<Integer>getNoOpFactory().build(DataSource.LOCAL, false);
        // Different type arguments and different build arguments still give the same object, so
        // the listener keeps nothing per request.
        assertSame(a, b);
        // A null second argument is accepted, and the call answers false.
        assertFalse(a.onResourceReady("x", null));
    }

    @Test
    public void stateCopiesShareTintUntilMutated() {
        WrappedDrawableState state = new WrappedDrawableState(null);
        // The state gets a red ColorDrawable's constant state to wrap before any drawable is made
        // from it.
        state.wrappedState = new ColorDrawable(Color.RED).getConstantState();
        WrappedDrawable first = (WrappedDrawable) state.newDrawable();
        assertTrue(first instanceof WrappedDrawableApi21);
        // Each drawable made from the state reports that same state object, which is how its
        // copies share the tint.
        assertSame(state, first.getConstantState());
        assertEquals(Color.RED, ((ColorDrawable) first.wrapped).getColor());

        // Two entries: pressed gives green, and the empty state set, which matches any state,
        // gives blue.
        ColorStateList pressed = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{Color.GREEN, Color.BLUE});
        // The tint goes into the shared state, as the last assertion shows with state.tintList.
        first.setTintList(pressed);
        WrappedDrawable second = (WrappedDrawable) state.newDrawable();
        // Each newDrawable call wraps its own drawable, while the tint list is shared.
        assertNotSame(first.wrapped, second.wrapped);
        // The second copy takes the stateful pressed list from the state, so its wrapped
        // ColorDrawable becomes stateful too.
        assertTrue(second.wrapped.isStateful());

        // Mutating gives this drawable a state of its own, so clearing its tint leaves the shared
        // list in place.
        Drawable mutated = state.newDrawable().mutate();
        mutated.setTintList(null);
        assertNotSame(state, mutated.getConstantState());
        assertSame(pressed, state.tintList);
    }

    @Test
    public void searchFacadePairsTheProvidersOfEachSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned base URL is the prefix for the three provider settings below.
        String base = SearchApiServer.start();
        MyApplication.appContext = app;
        MyApplication.cache = new Prefs(app);
        MyApplication.cache.putString("pexelsUrl", base + "pexels/");
        MyApplication.cache.putString("pixabayUrl", base + "pixabay/");
        MyApplication.cache.putString("unsplashUrl", base + "unsplash/");
        MyApplication.status = new Status();
        MyApplication.status.pexels.add("p");
        MyApplication.status.pixabay.add("x");
        MyApplication.status.unsplash.add("u");
        SearchFacade facade = new SearchFacade();
        // -1 and 6 lie just outside the sources 0 to 5, and each gives null rather than a stream.
        assertNull(facade.search("city", -1, 1, "high"));
        assertNull(facade.search("city", 6, 1, "high"));
        // Categories: 1 Pexels video, 2 Pixabay video, 1001 Pexels photo, 1002 Unsplash photo.
        List<Set<Integer>> expected = Arrays.asList(Set.of(1, 2), Set.of(1001, 1002), Set.of(1001, 1),
                Set.of(1001, 1), Set.of(2, 1002), Set.of(2, 1002));
        // The expected set at each index is that source's pair, for example source 2 expects 1001
        // and 1, a Pexels photo and a Pexels video.
        for (int source = 0; source < 6; source++) {
            List<SearchEntity> got = new ArrayList<>();
            facade.search("city", source, 1, "high").subscribe(got::add);
            // Results come back asynchronously, so this polls up to 500 times 10 ms, about five
            // seconds, and idles the main looper each round so callbacks posted there run.
            for (int i = 0; i < 500 && got.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Set<Integer> cats = new HashSet<>();
            // Only the first entity is checked; if nothing arrived in time, get(0) throws and the
            // test fails.
            for (VideoAndImage item : got.get(0).items) cats.add(item.cat);
            assertEquals("source " + source, expected.get(source), cats);
        }
    }

    @Test
    public void imageUtilsBuildsUrlsAndCropsBitmaps() {
        // Category 1000 leaves the URL as it was, while 1001 starts a query with ? and 1002
        // extends one with &.
        assertEquals("t", ImageUtils.buildResizedUrl(1000, 2, "t", 4000, 2000));
        // For a 4000x2000 source at ratio 2 the size asked for is 2880x1440, which keeps 2:1 below
        // the source size.
        assertEquals("t?auto=compress&cs=srgb&fit=max&fm=jpg&w=2880&h=1440",
                ImageUtils.buildResizedUrl(1001, 2, "t", 4000, 2000));
        assertEquals("t&auto=compress&cs=srgb&fit=max&fm=jpg&w=1280&h=2560",
                ImageUtils.buildResizedUrl(1002, 0.5, "t", 1500, 3000));
        // For 101 the originals segment of the path is replaced by a width segment: 474x at ratio
        // 2, 236x at 0.5.
        assertEquals("a/474x/b", ImageUtils.buildCropUrl(101, 2, "a/originals/b"));
        assertEquals("a/236x/b", ImageUtils.buildCropUrl(101, 0.5, "a/originals/b"));
        // At ratio 0.5625 the 1001 crop asks for 299x533; the 1002 crop at ratio 2 asks for
        // 600x300.
        assertEquals("t?auto=entropy&cs=tinysrgb&fit=max&fm=jpg&w=299&h=533",
                ImageUtils.buildCropUrl(1001, 0.5625, "t"));
        assertEquals("t&crop=entropy&cs=tinysrgb&fit=max&fm=jpg&w=600&h=300",
                ImageUtils.buildCropUrl(1002, 2, "t"));
        assertEquals("t", ImageUtils.buildCropUrl(1, 2, "t"));

        MyApplication.displayMetrics = new DisplayMetrics();
        // A 100x50 screen is 2:1, so the 40x40 square keeps its width and is cut to 40x20.
        MyApplication.displayMetrics.widthPixels = 100;
        MyApplication.displayMetrics.heightPixels = 50;
        Bitmap square = ImageUtils.createBitmap(40, 40);
        Bitmap cropped = ImageUtils.centerCropBitmap(square, 40, 40);
        assertEquals(40, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        MyApplication.displayMetrics.widthPixels = 50;
        // At 50x50 the square already matches the screen's ratio, and the same bitmap object comes
        // back.
        assertSame(square, ImageUtils.centerCropBitmap(square, 40, 40));
        Application app = RuntimeEnvironment.getApplication();
        // A null bitmap and a null path give null instead of a path.
        assertNull(ImageUtils.saveBitmap(app, null, null));
        java.io.File saved = new java.io.File(app.getCacheDir(), "saved.jpg");
        assertEquals(saved.getPath(), ImageUtils.saveBitmap(app, square, saved.getPath()));
        assertTrue(saved.length() > 0);

        // The result takes the first bitmap's 40x30 size, though the second is wider at 60.
        Bitmap both = ImageUtils.overlayBitmap(ImageUtils.createBitmap(40, 30), ImageUtils.createBitmap(60, 10));
        assertEquals(40, both.getWidth());
        assertEquals(30, both.getHeight());
    }

    @Test
    public void resultLauncherReportsToTheLastCallback() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
        // The launcher is created after create() but before start(), as androidx requires:
        // registering for activity results once the activity is started throws.
        ResultLauncher<Intent, ActivityResult> launcher = ResultLauncher.create(controller.get());
        controller.start().resume();
        List<Integer> codes = new ArrayList<>();
        Intent pick = new Intent("pick");
        launcher.launch(pick, result -> codes.add(result.getResultCode()));
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, null);
        // A launch without a callback still reports to the one given before.
        launcher.launch(pick, null);
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // Both results reach the first callback, in order.
        assertEquals(Arrays.asList(Activity.RESULT_OK, Activity.RESULT_CANCELED), codes);
    }
}
