package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.wallpaper.WallpaperBroadcast;
import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.ui.LaunchActivity;

import com.hjq.xtoast.XToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.util.Capabilities;
import org.rajawali3d.view.SurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import searchapi.SearchApiServer;

/** Search from the toolbar through the three APIs (the local stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The banner is kept for the process's life; a test's process starts without one. */
    @Before
    public void noBannerYet() {
        cn.velratix.live.video.wallpapers.MainActivity.bannerAd = null;
    }

    @After
    public void restorePageSize() {
        // Static: a smaller page size would carry into later tests, so 80 is restored.
        WallpaperBroadcast.pageSize = 80;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of running the main looper and sleeping 10 ms, about 5 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void search(ActivityController<MainActivity> controller, String keyword) {
        // Delivered to the running activity the way a search from the toolbar arrives.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, keyword));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result tab at position (0 videos, 1 images) of the search shown. */
    private static Fragment page(MainActivity activity, int position) {
        Fragment tabs = activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
        ((ViewPager2) tabs.requireView().findViewById(R.id.pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = tabs.getChildFragmentManager().findFragmentByTag("f" + position);
        // Each tab's arguments say which kind of result it holds.
        assertEquals(position, page.requireArguments().getInt("searchType"));
        return page;
    }

    private static RecyclerView list(Fragment page) {
        return page.requireView().findViewById(R.id.RecyclerView);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Scrolled first, so the holder for that position exists.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Scrolled to its end until no more come, the list holds every page. */
    private static int scrollToEnd(RecyclerView list) throws Exception {
        // Scrolling to the last row asks for the next page. About 0.5 s is then given for it to
        // arrive. The loop stops once a round adds nothing, or past 50 rows.
        int count;
        do {
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } while (list.getAdapter().getItemCount() > count && count < 50);
        return count;
    }

    @Test
    public void keywordShowsVideosAndImagesOrNothingPreviewsDownloadsAndApplies() throws Exception {
        String base = SearchApiServer.start();
        // The cached base URLs point every search API at the local server.
        MyApplication.cache.putString("pexelsUrl", base + "pexels/");
        MyApplication.cache.putString("pixabayUrl", base + "pixabay/");
        MyApplication.cache.putString("unsplashUrl", base + "unsplash/");
        // Downloads are saved to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.homeImages = null; // as in a fresh process: the launch signs in and loads
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The API keys come with the Status document; search is offered once they are in.
        waitFor(() -> !MyApplication.status.unsplash.isEmpty());
        MyApplication.status.Tab0 = 0;

        // No source matches this keyword: the empty view shows and the list is hidden.
        search(controller, "qwerty");
        RecyclerView none = list(page(activity, 0));
        View empty = ((View) none.getParent()).findViewById(R.id.viewEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.getVisibility());

        // Page size 2: "nature" matches 3 Pexels and 3 Pixabay videos, 0 Pexels and 3 Unsplash photos.
        WallpaperBroadcast.pageSize = 2;
        search(controller, "nature");
        RecyclerView first = list(page(activity, 0));
        // The first page takes 2 from each video source: 4 rows.
        waitFor(() -> first.getAdapter().getItemCount() >= 4);
        // 3 + 3 videos over pages of 2 give 6 rows.
        assertEquals(6, scrollToEnd(first));
        RecyclerView images = list(page(activity, 1));
        // Only one image source has matches, so the first page holds 2.
        waitFor(() -> images.getAdapter().getItemCount() >= 2);
        assertEquals(3, scrollToEnd(images));

        // A tap offers the download; confirmed, the video is saved and set as the wallpaper.
        Fragment page = page(activity, 0);
        RecyclerView videos = list(page);
        row(videos, 0, R.id.imageView).performClick();
        // The download prompt is a private field of the page. Its yes button confirms.
        Field toast = page.getClass().getDeclaredField("toast");
        toast.setAccessible(true);
        ((XToast<?>) toast.get(page)).getView().findViewById(R.id.ld_btn_yes).performClick();
        // The path is set and the file has content before the wallpaper is applied.
        waitFor(() -> MyApplication.wallpaperBean.backVideoPath != null
                && new File(MyApplication.wallpaperBean.backVideoPath).length() > 0);
        String saved = MyApplication.wallpaperBean.backVideoPath;
        assertEquals(0, MyApplication.wallpaperBean.wallpaperType);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Once saved, the row is marked and a tap applies it at once.
        MyApplication.wallpaperBean.backVideoPath = null;
        // The saved mark shows only once the file is known.
        waitFor(() -> row(videos, 0, R.id.rl_imageFavorite).getVisibility() == View.VISIBLE);
        row(videos, 0, R.id.imageView).performClick();
        assertEquals(saved, MyApplication.wallpaperBean.backVideoPath);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(activity).getNextStartedActivity().getAction());

        // An image is downloaded and set at once.
        row(list(page(activity, 1)), 0, R.id.imageView).performClick();
        waitFor(() -> MyApplication.wallpaperBean.wallpaperType == 1
                && new File(MyApplication.wallpaperBean.imagePath).length() > 0);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Left while a download runs: the page goes with its fetch threads, and the download lands.
        Fragment left = page(activity, 0);
        // The page's executor is read before the page goes, so its state can be checked after.
        Field executor = app.wallpapers.browse.WallpaperViewModel.class.getDeclaredField("executor");
        executor.setAccessible(true);
        java.util.concurrent.ExecutorService threads = (java.util.concurrent.ExecutorService) executor.get(
                new androidx.lifecycle.ViewModelProvider(left).get(app.wallpapers.browse.WallpaperViewModel.class));
        MyApplication.user.coins = 5; // as many as a new user has
        MyApplication.wallpaperBean.backVideoPath = null; // before the download, which may end at once
        row(list(left), 1, R.id.imageView).performClick();
        ((XToast<?>) toast.get(left)).getView().findViewById(R.id.ld_btn_yes).performClick();
        // Only sleeps: the main looper does not run, so what the download posts stays queued until
        // after the page has gone.
        for (int i = 0; i < 1000 && MyApplication.wallpaperBean.backVideoPath == null; i++) Thread.sleep(10);
        // Navigating up and running the pending transactions removes the page and clears its view
        // model.
        activity.onSupportNavigateUp();
        activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .executePendingTransactions();
        assertTrue(threads.isShutdown());
        shadowOf(Looper.getMainLooper()).idle(); // the download's posts, queued before the page went
        assertTrue(new File(MyApplication.wallpaperBean.backVideoPath).length() > 0);
        // Brings a result list back for the next step.
        search(controller, "nature");

        // The menu button plays the video inline (no EGL here: the GLES version is given).
        Field checked = Capabilities.class.getDeclaredField("sGLChecked"),
                version = Capabilities.class.getDeclaredField("mGLESMajorVersion");
        checked.setAccessible(true);
        version.setAccessible(true);
        // Static fields: the GL check counts as done with major version 2, so Capabilities does
        // not query EGL.
        checked.set(null, true);
        version.set(null, 2);
        RecyclerView shown = list(page(activity, 0));
        waitFor(() -> shown.getAdapter().getItemCount() > 0);
        row(shown, 0, R.id.imageMenu).performClick();
        ViewGroup layout = (ViewGroup) row(shown, 0, R.id.rl_imageView);
        // Inline playback adds a SurfaceView as the last child of the row's image layout.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof SurfaceView);
    }
}
