/*
 * Runs the app's Local screen against a fake MediaStore provider registered with Robolectric's
 * content resolver. The first test checks that the videos tab lists two rows and the images tab
 * three, and that tapping a row stores its file path in MyApplication.wallpaperBean and starts the
 * live wallpaper change action. The second test makes every query throw a SecurityException and
 * checks that LocalMediaFragment shows its empty view and invokes the callback given to
 * setCallback. The helpers pump the main looper so that pager pages, adapters and click handlers
 * settle before each assertion.
 */
package app.localmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.velratix.live.video.wallpapers.MainActivity;
import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;
import cn.velratix.live.video.wallpapers.ui.LaunchActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** The Local screen: the device's videos and images from MediaStore, a tap sets one. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

    /** MediaStore with two videos and three images; one row by id gives its file path. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Video URIs are told apart by their prefix against the external video content URI;
            // any other URI is answered as images.
            boolean video = uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
            MatrixCursor cursor = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            // Ids count down from 2 for videos or 3 for images, so rows come out highest id first:
            // videos 2, 1 and images 3, 2, 1. A URI whose path lacks "/media" gets an empty
            // cursor.
            for (long id = video ? 2 : 3; id > 0 && uri.getPath().contains("/media"); id--) {
                // A collection URI ending in "media" returns every id, while a URI ending in one
                // id returns only that row; for example, .../media/1 yields only id 1.
                if (last.equals("media") || last.equals(String.valueOf(id))) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String c = projection[i];
                        // Each requested column gets a value derived from the id: the id itself, a
                        // path like /sdcard/1.mp4, a name like n1, 7000 for the duration, and 100
                        // times the id for any other column.
                        row[i] = c.equals(MediaStore.MediaColumns._ID) ? id
                                : c.equals(MediaStore.MediaColumns.DATA) ? "/sdcard/" + id + (video ? ".mp4" : ".jpg")
                                : c.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? "n" + id
                                : c.equals(MediaStore.Video.VideoColumns.DURATION) ? 7000 : 100 * id;
                    }
                    cursor.addRow(row);
                }
            }
            // The cursor is built from the caller's projection, so it holds exactly the columns
            // asked for.
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of idling plus a 10 ms sleep, about three seconds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView tab(Fragment local, int position) throws InterruptedException {
        ((ViewPager2) local.requireView().findViewById(R.id.pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = local.getChildFragmentManager().findFragmentByTag("f" + position)
                .requireView().findViewById(R.id.RecyclerView);
        // The adapter may not be attached yet when the page first appears, so the helper waits for
        // it.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        // The click goes to the imageView inside the row, not the row itself; the holder must
        // already be laid out, or findViewHolderForAdapterPosition returns null.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
    }

    @Test
    public void tabsListVideosAndImagesAndATapSetsTheWallpaper() throws Exception {
        // Registering under the MediaStore authority routes the app's MediaStore queries to Media.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting action_loc opens the Local screen, whose fragment is then the primary
        // navigation fragment of the nav host's child manager.
        shadowOf(activity).clickMenuItem(R.id.action_loc);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment local = activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();

        RecyclerView videos = tab(local, 0);
        assertEquals(2, videos.getAdapter().getItemCount());
        // Position 1 of the videos holds id 1, since ids run 2, 1, which gives the path
        // /sdcard/1.mp4.
        tap(videos, 1);
        assertEquals("/sdcard/1.mp4", MyApplication.wallpaperBean.backVideoPath);
        assertEquals(0, MyApplication.wallpaperBean.wallpaperType);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(activity).getNextStartedActivity().getAction());

        RecyclerView images = tab(local, 1);
        assertEquals(3, images.getAdapter().getItemCount());
        // Position 0 of the images holds id 3, which gives /sdcard/3.jpg.
        tap(images, 0);
        assertEquals("/sdcard/3.jpg", MyApplication.wallpaperBean.imagePath);
        assertEquals(1, MyApplication.wallpaperBean.wallpaperType);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedMediaShowsTheEmptyViewAndAsksForThePermission() throws Exception {
        // Every MediaStore query now throws, as it would when storage access is refused.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                throw new SecurityException("no media permission");
            }
        });
        // A one-element array lets the lambda set a flag that the test then reads.
        boolean[] asked = {false};
        // setCallback is static, so it is set before the fragment is created and added.
        LocalMediaFragment.setCallback(() -> asked[0] = true);
        LocalMediaFragment fragment = new LocalMediaFragment();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> asked[0]);
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.viewEmpty).getVisibility());
    }
}
