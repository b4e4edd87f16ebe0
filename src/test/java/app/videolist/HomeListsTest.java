package app.videolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import app.favorite.FavoriteRepository;
import app.video.list.AdInterleavedAdapter;
import cn.velratix.live.video.wallpapers.desktop.DesktopService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSettings;
import searchapi.SearchApiServer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.ImageUtils;
import app.wallpaper.ui.WallpaperListFragment;
import app.wallpaper.ui.WallpaperViewModel;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import com.hjq.xtoast.XToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home grid, the video list with its ads and the saved list, hosted as the app hosts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /** Kept as a screen's lifecycle owner keeps them: Room tells only a LiveData that is held. */
    private final List<LiveData<?>> observed = new ArrayList<>();

    /** The banner, the user's record and the database outlive a test; a test's process starts without them. */
    @Before
    public void freshProcessState() {
        cn.velratix.live.video.wallpapers.MainActivity.bannerAd = null;
        MyApplication.user = new cn.velratix.live.video.wallpapers.models.User();
        // Cleared so this test does not reuse a database handle that an earlier test's application
        // opened.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                cn.velratix.live.video.wallpapers.database.DownloadDatabase.class, "instance", null);
    }

    /**
     * Ids, tags and cat are all the caller sets; the rest is fixed. Aspect 0.5625 is 9/16. The
     * media paths point nowhere, so nothing loads from them.
     */
    private static VideoAndImage item(String iid, int cat, String... tags) {
        VideoAndImage v = new VideoAndImage();
        v.id = v.iid = iid;
        v.cat = cat;
        v.aspect = 0.5625;
        v.duration = "9";
        v.thumbUrl = v.videoUrl = "/nonexistent/" + iid;
        v.avgColor = "#202020";
        // Copied into an ArrayList because tests later add "transparent", and a list from
        // Arrays.asList would throw on add.
        v.tags_array = new ArrayList<>(Arrays.asList(tags));
        return v;
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds in all. The main looper is
     * idled each round so LiveData and UI callbacks posted by background work get to run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so a condition still false after the last round fails the test instead
        // of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView host(Fragment fragment) {
        // setup() takes the activity to resumed, and commitNow() attaches the fragment at once, so
        // its view exists when this returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idled so posted adapter work has run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.requireView().findViewById(R.id.RecyclerView);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Scrolled there first: findViewHolderForAdapterPosition returns null for a row that is
        // not laid out, which would throw here.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The fragment's open dialog (its one XToast field). */
    private static View dialog(Fragment fragment) throws Exception {
        // Takes the first declared field whose type is exactly XToast. If that field is still
        // null, no dialog has been opened, and this throws.
        for (java.lang.reflect.Field f : fragment.getClass().getDeclaredFields()) {
            if (f.getType() == XToast.class) {
                f.setAccessible(true);
                return ((XToast<?>) f.get(fragment)).getView();
            }
        }
        throw new AssertionError("no dialog");
    }

    private static String dialogMessage(Fragment fragment) throws Exception {
        return ((TextView) dialog(fragment).findViewById(R.id.ld_message)).getText().toString();
    }

    /** Waits until an activity with this action has been started. */
    private static void waitForStart(String action) throws InterruptedException {
        // A one-slot array because the lambda cannot assign a local. Every started activity is
        // drained each poll, so ones with other actions are used up too.
        boolean[] seen = new boolean[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                seen[0] |= action.equals(i.getAction());
            }
            return seen[0];
        });
    }

    /** An item whose media the stand-ins' local server serves. */
    private static VideoAndImage served(String base, String iid, int cat, String ext) {
        // The base is joined without a separator, so it has to end in "/".
        VideoAndImage v = item(iid, cat, "sea");
        v.thumbUrl = base + "media/" + iid + ".jpg";
        v.videoUrl = base + "media/" + iid + ext;
        return v;
    }

    @Test
    public void homeGridShowsWallpapersFiltersByTagAndPricesDownloads() throws Exception {
        // With adSlot 0 the tests treat each row's position as the item's index, with no ad rows
        // between.
        MyApplication.adSlot = 0;
        MyApplication.homeImages = new ArrayList<>(Arrays.asList(item("h1", 0, "sea"),
                item("h2", 11, "sea", "night"), item("h3", 25, "city")));
        VideoGridFragment grid = new VideoGridFragment();
        RecyclerView list = host(grid);
        // All three items show in the grid; the grid also fills homeVideos, and two of them land
        // there.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, MyApplication.homeVideos.size());

        // The tag button of a one-tag row filters by that tag; a second tap clears the filter.
        row(list, 0, R.id.imageMenu).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0, R.id.imageMenu).performClick();
        assertEquals(3, list.getAdapter().getItemCount());

        // A video below cat 10 costs 2 coins; others cost_coins plus one per 12 downloads past 10.
        row(list, 0, R.id.imageView).performClick();
        // Row 0 is h1, cat 0, which costs 2 coins.
        assertTrue(dialogMessage(grid), dialogMessage(grid).contains("costs 2 coins"));
        // (46 - 10) / 12 = 3 in integer division, so h2 (cat 11) costs cost_coins + 3.
        MyApplication.user.download = 46;
        row(list, 1, R.id.imageView).performClick();
        assertTrue(dialogMessage(grid).contains("costs " + (MyApplication.status.cost_coins + 3) + " coins"));

        // Once the grid is gone, a change to the categories no longer reaches it.
        Object categories = org.robolectric.util.ReflectionHelpers.getField(grid, "categoryList");
        grid.getParentFragmentManager().beginTransaction().remove(grid).commitNow();
        MyApplication.firestoreRef.get().collection("category").document("nature")
                .set(java.util.Collections.singletonMap("id", "nature"), com.google.firebase.firestore.SetOptions.merge());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(categories == org.robolectric.util.ReflectionHelpers.getField(grid, "categoryList"));
    }

    @Test
    public void videoListPutsANativeAdEvery14Rows() {
        // With adSlot 5 the ads fall at rows 4 and 18, 14 apart. The next would be row 32, which
        // is past the last row (31).
        MyApplication.adSlot = 5;
        List<VideoAndImage> videos = new ArrayList<>();
        for (int i = 0; i < 30; i++) videos.add(item("v" + i, 0, "sea"));
        // The duration text then shows which video a row holds.
        for (VideoAndImage v : videos) v.duration = v.iid;
        MyApplication.homeVideos = videos;
        RecyclerView list = host(new VideoListFragment());
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        List<Integer> ads = new ArrayList<>();
        // View type 0 marks an ad row.
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == 0) ads.add(i);
        assertEquals(Arrays.asList(4, 18), ads);
        assertEquals(View.VISIBLE, row(list, 4, R.id.ad_template).getVisibility());
        // Every video still has its row: the ones after an ad move down by one.
        assertEquals(32, adapter.getItemCount());
        assertEquals("v3", ((TextView) row(list, 3, R.id.duration)).getText().toString());
        // Row 5 holds v4, not v5, because the ad at row 4 pushes it down.
        assertEquals("v4", ((TextView) row(list, 5, R.id.duration)).getText().toString());
        assertEquals("v29", ((TextView) row(list, 31, R.id.duration)).getText().toString());

        MyApplication.status.showAd = false;
        // The type is read when asked for: with showAd turned off, the same row 4 reports 2
        // without a rebuilt adapter.
        assertEquals(2, adapter.getItemViewType(4));
    }

    /**
     * The tests use a position in this list as the saved list's adapter position.
     */
    private static List<String> iids() {
        List<String> out = new ArrayList<>();
        for (VideoAndImage v : MyApplication.videoList) out.add(v.iid);
        return out;
    }

    @Test
    public void savedListShowsFavoritesAndDeletesOneWithItsFile() throws Exception {
        WallpaperListFragment saved = new WallpaperListFragment();
        RecyclerView list = host(saved);
        WallpaperViewModel model = new androidx.lifecycle.ViewModelProvider(saved.requireActivity()).get(WallpaperViewModel.class);
        VideoAndImage kept = item("s1", 25), gone = item("s2", 25);
        // The two favoriteAt values only give the rows different orders.
        kept.favoriteAt = 2;
        gone.favoriteAt = 1;
        model.saveFavorite(kept).subscribe();
        model.saveFavorite(gone).subscribe();
        waitFor(() -> list.getAdapter() != null && iids().containsAll(Arrays.asList("s1", "s2")));
        int count = list.getAdapter().getItemCount();
        File file = new File(ImageUtils.getLocalPath(saved.requireContext(), gone));
        // Made by hand so the test can check that deleting the row also removes the file.
        assertTrue(file.createNewFile());

        row(list, iids().indexOf("s2"), R.id.imageMenu).performClick();
        assertTrue(dialogMessage(saved).contains("Delete this wallpaper"));
        dialog(saved).findViewById(R.id.ld_btn_yes).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == count - 1);
        assertFalse(file.exists());
        assertTrue(iids().contains("s1") && !iids().contains("s2"));
    }

    @Test
    public void gridDownloadsThroughTheDialogSavesAndAppliesEachKind() throws Exception {
        String base = SearchApiServer.start();
        MyApplication.adSlot = 0;
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the download does not stop to ask for storage permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoAndImage video = served(base, "d1", 0, ".mp4"), front = served(base, "d2", 11, ".mp4"),
                image = served(base, "d3", 25, ".jpg");
        // Makes d2 the transparent kind: it costs 5 coins and goes to the desktop overlay instead
        // of the live wallpaper.
        front.tags_array.add("transparent");
        MyApplication.homeImages = new ArrayList<>(Arrays.asList(video, front, image));
        MyApplication.user.coins = 7; // a video (2) and a transparent one (5)
        VideoGridFragment grid = new VideoGridFragment();
        RecyclerView list = host(grid);
        Activity activity = grid.requireActivity();

        // A video: the dialog, the download, then the live wallpaper with it as back video.
        row(list, 0, R.id.imageView).performClick();
        dialog(grid).findViewById(R.id.ld_btn_yes).performClick();
        String videoPath = ImageUtils.getLocalPath(app, video);
        waitForStart(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        assertEquals(videoPath, MyApplication.wallpaperBean.backVideoPath);
        // Type 0 is the video wallpaper and type 1, below, is the image wallpaper.
        assertEquals(0, MyApplication.wallpaperBean.wallpaperType);
        assertTrue(new File(videoPath).length() > 0);

        // An image: downloaded at once and set as the image wallpaper.
        row(list, 2, R.id.imageView).performClick();
        String imagePath = ImageUtils.getLocalPath(app, image);
        waitFor(() -> imagePath.equals(MyApplication.wallpaperBean.imagePath) && MyApplication.wallpaperBean.wallpaperType == 1);
        assertTrue(new File(imagePath).length() > 0);

        // A transparent video: the overlay permission is asked first, then the desktop overlay starts.
        row(list, 1, R.id.imageView).performClick();
        dialog(grid).findViewById(R.id.ld_btn_yes).performClick();
        String frontPath = ImageUtils.getLocalPath(app, front);
        waitFor(() -> frontPath.equals(MyApplication.cache.getString("videoFrontUrl", null)));
        // Idled so the overlay permission request posted after the save has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // Set before the result is delivered, so the result handler finds the permission granted
        // and starts DesktopService.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(DesktopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, list.getAdapter().getItemCount()); // the grid moved to the "transparent" tag

        // All three are saved.
        waitForSaved("d1", "d2", "d3");
    }

    /** Waits until the saved list holds these items, so that no save is still writing when the test ends. */
    private void waitForSaved(String... iids) throws InterruptedException {
        List<String> saved = new ArrayList<>();
        LiveData<List<VideoAndImage>> all = new FavoriteRepository(RuntimeEnvironment.getApplication()).getAll();
        // Held in a field, since an unheld LiveData stops hearing from Room.
        observed.add(all);
        // Each emission replaces the whole list, so the set shows the table's latest state.
        all.observeForever(vs -> { saved.clear(); for (VideoAndImage v : vs) saved.add(v.iid); });
        waitFor(() -> saved.containsAll(Arrays.asList(iids)));
    }

    @Test
    public void videoListPricesDownloadsAndStartsOnlyWithEnoughCoins() throws Exception {
        String base = SearchApiServer.start();
        MyApplication.adSlot = 0;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoAndImage cheap = served(base, "c1", 0, ".mp4"), paid = served(base, "c2", 11, ".mp4");
        paid.tags_array.add("transparent");
        MyApplication.homeVideos = new ArrayList<>(Arrays.asList(cheap, paid));
        VideoListFragment videos = new VideoListFragment();
        RecyclerView list = host(videos);

        row(list, 0, R.id.imageView).performClick();
        assertTrue(dialogMessage(videos), dialogMessage(videos).contains("costs 2 coins"));
        MyApplication.user.download = 1000;
        row(list, 1, R.id.imageView).performClick();
        // 5 + (1000 - 10) / 12 = 87 would be the price, but the dialog shows 50, so the price
        // stops there.
        assertTrue(dialogMessage(videos).contains("costs 50 coins"));

        // The 5 coins a user starts with do not buy 5 + (46 - 10) / 12 = 8 coins' worth, but buy the base price of 5.
        File file = new File(ImageUtils.getLocalPath(app, paid));
        MyApplication.user.download = 46;
        row(list, 1, R.id.imageView).performClick();
        assertTrue(dialogMessage(videos).contains("costs 8 coins"));
        // Confirmed with 5 coins against a price of 8, nothing is downloaded.
        dialog(videos).findViewById(R.id.ld_btn_yes).performClick();
        assertFalse(file.exists());
        // Below 10 downloads nothing is added, so the price falls to the base 5, which the user
        // can pay.
        MyApplication.user.download = 3;
        row(list, 1, R.id.imageView).performClick();
        assertTrue(dialogMessage(videos).contains("costs 5 coins"));
        dialog(videos).findViewById(R.id.ld_btn_yes).performClick();
        // The file exists by the time the click returns.
        assertTrue(file.exists());
        // Once downloaded, the transparent video goes over the desktop and the list moves to that tag.
        waitFor(() -> file.getPath().equals(MyApplication.cache.getString("videoFrontUrl", null)));
        assertEquals(1, list.getAdapter().getItemCount());
        waitForSaved("c2");
    }

    /** Taps the first row and confirms its dialog with the preview box checked. */
    private static void preview(Fragment videos, RecyclerView list) throws Exception {
        row(list, 0, R.id.imageView).performClick();
        ((CheckBox) dialog(videos).findViewById(R.id.previewBox)).setChecked(true);
        dialog(videos).findViewById(R.id.ld_btn_yes).performClick();
    }

    @Test
    public void videoListPreviewStartsFromTheDialogAndStopsWhenScrolledAway() throws Exception {
        MyApplication.adSlot = 0;
        List<VideoAndImage> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) items.add(item("p" + i, 0, "sea"));
        MyApplication.homeVideos = items;
        // No GL under Robolectric: the renderer's view is told the GLES version instead of probing EGL.
        ReflectionHelpers.setStaticField(org.rajawali3d.util.Capabilities.class, "mGLESMajorVersion", 2);
        ReflectionHelpers.setStaticField(org.rajawali3d.util.Capabilities.class, "sGLChecked", true);
        VideoListFragment videos = new VideoListFragment();
        RecyclerView list = host(videos);

        // Started and then scrolled far away before it shows, the preview is stopped once the
        // list settles, and the row comes back without it.
        preview(videos, list);
        // Scrolled to the last row before the preview has shown.
        row(list, 29, R.id.imageView);
        list.smoothScrollBy(0, -1);
        // Stopping the scroll lets the list settle, and that is when the preview is stopped.
        list.stopScroll();
        assertFalse(AdInterleavedAdapter.autoPlay);
        ViewGroup layout = (ViewGroup) row(list, 0, R.id.rl_imageView);
        assertEquals(-1, AdInterleavedAdapter.playingPosition);
        // The last child of the row's layout is where a preview's renderer view would be.
        assertFalse(layout.getChildAt(layout.getChildCount() - 1) instanceof org.rajawali3d.view.SurfaceView);

        // Started in view, the row plays the preview in its own renderer view.
        preview(videos, list);
        layout = (ViewGroup) row(list, 0, R.id.rl_imageView);
        assertEquals(0, AdInterleavedAdapter.playingPosition);
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof org.rajawali3d.view.SurfaceView);

        // The renderer's view cannot be detached without GL, so the shared playing row is cleared here.
        AdInterleavedAdapter.playingPosition = -1;
    }

    /** The renderer that the row's view drives: paused while its video prepares, it starts once resumed. */
    @Test
    @org.robolectric.annotation.Config(shadows = {cn.velratix.live.video.wallpapers.desktop.DesktopServiceTest.Gl.class,
            live.wallpaper.video.VideoWallpaperEngineTest.GifMovie.class})
    public void previewPausedWhilePreparingStartsOnlyWhenResumed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = new File(app.getCacheDir(), "preview.mp4").getPath();
        // MediaInfo(1000, 100) gives a 1000 ms video that takes 100 ms to prepare, well within the
        // one-second idle below.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app,
                android.net.Uri.parse(path)), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 100));
        cn.velratix.live.video.wallpapers.desktop.DesktopServiceTest.noEgl();
        live.wallpaper.video.ListUtils preview = new live.wallpaper.video.ListUtils(app, path, false, 0.5, 0, 0xff000000);
        preview.onRenderSurfaceCreated(null, null, 500, 900);
        preview.onRenderSurfaceSizeChanged(null, 500, 900);
        // Paused before preparation ends, so once prepared the player must stay PREPARED and not
        // start.
        preview.onPause();
        android.media.MediaPlayer player = ReflectionHelpers.getField(preview, "mediaPlayer");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
        preview.onResume();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void savedListSetsTogglesAndRemovesWallpapers() throws Exception {
        WallpaperListFragment saved = new WallpaperListFragment();
        RecyclerView list = host(saved);
        WallpaperViewModel model = new androidx.lifecycle.ViewModelProvider(saved.requireActivity()).get(WallpaperViewModel.class);
        VideoAndImage a = item("t1", 25), b = item("t2", 25);
        // t1 starts as a favorite and t2 does not.
        a.isFavorite = true;
        a.favoriteAt = 2;
        b.favoriteAt = 1;
        model.saveFavorite(a).subscribe();
        model.saveFavorite(b).subscribe();
        waitFor(() -> list.getAdapter() != null && iids().containsAll(Arrays.asList("t1", "t2")));

        // A tap sets the wallpaper: an image becomes the live wallpaper's image.
        row(list, iids().indexOf("t1"), R.id.imageView).performClick();
        assertEquals(ImageUtils.getLocalPath(saved.requireContext(), a), MyApplication.wallpaperBean.imagePath);
        assertEquals(1, MyApplication.wallpaperBean.wallpaperType);
        // A tap on a saved image also opens the live-wallpaper chooser.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(saved.requireActivity()).getNextStartedActivity().getAction());

        // The star toggles the favorite in the database: t2 on, then t1 off.
        java.util.Set<String> favorites = new java.util.HashSet<>();
        LiveData<List<VideoAndImage>> favoriteRows = model.getFavorites();
        observed.add(favoriteRows);
        favoriteRows.observeForever(vs -> { favorites.clear(); for (VideoAndImage v : vs) favorites.add(v.iid); });
        row(list, iids().indexOf("t2"), R.id.favorite).performClick();
        waitFor(() -> favorites.equals(new java.util.HashSet<>(Arrays.asList("t1", "t2"))));
        row(list, iids().indexOf("t1"), R.id.favorite).performClick();
        waitFor(() -> favorites.equals(java.util.Collections.singleton("t2")));
        // Unstarring the last one leaves auto-change nothing to pick.
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(saved, "favoriteBusy"));
        row(list, iids().indexOf("t2"), R.id.favorite).performClick();
        waitFor(() -> favorites.isEmpty() && MyApplication.favoriteList.isEmpty());
        // The cached favorite list is cleared along with the table.
        assertTrue(app.wallpaper.WallpaperJson.parseVideoList(MyApplication.cache.getString("favorite_list", null)).isEmpty());

        // A long press removes a row: with its file after a confirmation (the file stays), without one at once.
        File file = new File(ImageUtils.getLocalPath(saved.requireContext(), a));
        assertTrue(file.createNewFile());
        row(list, iids().indexOf("t1"), R.id.imageView).performLongClick();
        assertTrue(dialogMessage(saved).contains("Remove this wallpaper"));
        dialog(saved).findViewById(R.id.ld_btn_yes).performClick();
        waitFor(() -> !iids().contains("t1"));
        assertTrue(file.exists());
        row(list, iids().indexOf("t2"), R.id.imageView).performLongClick();
        waitFor(() -> !iids().contains("t2"));
    }
}
