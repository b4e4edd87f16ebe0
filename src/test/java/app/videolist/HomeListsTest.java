package app.videolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home grid, the video list with its ads and the saved list, hosted as the app hosts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    private static VideoAndImage item(String iid, int cat, String... tags) {
        VideoAndImage v = new VideoAndImage();
        v.id = v.iid = iid;
        v.cat = cat;
        v.aspect = 0.5625;
        v.duration = "9";
        v.thumbUrl = v.videoUrl = "/nonexistent/" + iid;
        v.avgColor = "#202020";
        v.tags_array = new ArrayList<>(Arrays.asList(tags));
        return v;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.requireView().findViewById(R.id.RecyclerView);
    }

    private static View row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String dialogMessage(Fragment fragment) throws Exception {
        java.lang.reflect.Field f = fragment.getClass().getDeclaredField("toast");
        f.setAccessible(true);
        View dialog = ((XToast<?>) f.get(fragment)).getView();
        return ((TextView) dialog.findViewById(R.id.ld_message)).getText().toString();
    }

    @Test
    public void homeGridShowsWallpapersFiltersByTagAndPricesDownloads() throws Exception {
        MyApplication.screenHeight = 0;
        MyApplication.homeImages = new ArrayList<>(Arrays.asList(item("h1", 0, "sea"),
                item("h2", 11, "sea", "night"), item("h3", 25, "city")));
        VideoGridFragment grid = new VideoGridFragment();
        RecyclerView list = host(grid);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, MyApplication.homeVideos.size());

        // The tag button of a one-tag row filters by that tag; a second tap clears the filter.
        row(list, 0, R.id.imageMenu).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0, R.id.imageMenu).performClick();
        assertEquals(3, list.getAdapter().getItemCount());

        // A video below cat 10 costs 2 coins; others cost_coins plus one per 12 downloads past 10.
        row(list, 0, R.id.imageView).performClick();
        assertTrue(dialogMessage(grid), dialogMessage(grid).contains("costs 2 coins"));
        MyApplication.user.download = 46;
        row(list, 1, R.id.imageView).performClick();
        assertTrue(dialogMessage(grid).contains("costs " + (MyApplication.status.cost_coins + 3) + " coins"));
    }

    @Test
    public void videoListPutsANativeAdEvery14Rows() {
        MyApplication.screenHeight = 5;
        List<VideoAndImage> videos = new ArrayList<>();
        for (int i = 0; i < 30; i++) videos.add(item("v" + i, 0, "sea"));
        MyApplication.homeVideos = videos;
        RecyclerView list = host(new VideoListFragment());
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == 0) ads.add(i);
        assertEquals(Arrays.asList(4, 18), ads);
        assertEquals(View.VISIBLE, row(list, 4, R.id.ad_template).getVisibility());

        MyApplication.status.showAd = false;
        assertEquals(2, adapter.getItemViewType(4));
    }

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
        kept.favoriteAt = 2;
        gone.favoriteAt = 1;
        model.toggleFavorite(kept).subscribe();
        model.toggleFavorite(gone).subscribe();
        waitFor(() -> list.getAdapter() != null && iids().containsAll(Arrays.asList("s1", "s2")));
        int count = list.getAdapter().getItemCount();
        File file = new File(ImageUtils.getLocalPath(saved.requireContext(), gone));
        assertTrue(file.createNewFile());

        row(list, iids().indexOf("s2"), R.id.imageMenu).performClick();
        assertTrue(dialogMessage(saved).contains("Delete this wallpaper"));
        java.lang.reflect.Field f = WallpaperListFragment.class.getDeclaredField("toast");
        f.setAccessible(true);
        ((XToast<?>) f.get(saved)).getView().findViewById(R.id.ld_btn_yes).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == count - 1);
        assertFalse(file.exists());
        assertTrue(iids().contains("s1") && !iids().contains("s2"));
    }
}
