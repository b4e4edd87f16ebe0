/*
 * Robolectric tests of the main screen: toolbar and navigation, search intents, the update prompt,
 * the jigsaw coin reward, a refused storage permission and the rewarded ad. start() follows the
 * real entry path, running LaunchActivity's sign-in before MainActivity is built, and the jigsaw
 * helpers drive PuzzleView through touch events while reading its private cell array by
 * reflection. Ad fields are static, so each test clears them first. Coin rewards are checked three
 * ways: against MyApplication.user, against the cached "coins" value and, for the rewarded ad,
 * against the Firestore user document.
 */
package cn.velratix.live.video.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.SetOptions;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.puzzle.PuzzleView;
import app.wallpaper.ImageUtils;
import searchapi.SearchApiServer;

import cn.velratix.live.video.wallpapers.models.User;
import cn.velratix.live.video.wallpapers.ui.LaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Loaded ads are kept for the process's life; a test's process starts without them. */
    @Before
    public void noAdsLoadedYet() {
        MainActivity.rewardedInterstitialAd = null;
        MainActivity.rewardedAd = null;
        MainActivity.interstitialAd = null;
    }

    /**
     * The looper is idled after each build so that sign-in and the main screen's start-up
     * callbacks have finished. The controller is returned so tests can send new intents or drive
     * the lifecycle.
     */
    private static ActivityController<MainActivity> start() {
        // As a user does: the launch screen signs in, then the main screen opens.
        MyApplication.homeImages = null;
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Drains every intent started so far and counts those that open this app's store page. A later
     * call therefore sees only intents started since the previous call; for example, one update
     * prompt plus one unrelated start returns 1.
     */
    private static int storePrompts(MainActivity activity) {
        int prompts = 0;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Uri.parse("market://details?id=" + activity.getPackageName()).equals(next.getData())) prompts++;
        }
        return prompts;
    }

    @Test
    public void startsWithToolbarOnTheHomePage() {
        MainActivity activity = start().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(activity.getString(R.string.menu_home), toolbar.getTitle().toString());
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment_content_main);
        assertEquals(R.id.nav_home, nav.getCurrentDestination().getId());
        // On start the main screen asks for storage write permission.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertNotNull("banner for the dialogs", MainActivity.bannerAd);

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_loc));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_local, nav.getCurrentDestination().getId());
        assertEquals(activity.getString(R.string.menu_local), toolbar.getTitle().toString());
    }

    @Test
    public void toolbarSearchOpensTheSearchPageFor3To29Characters() throws Exception {
        // The three provider base URLs are read from the cache, so pointing them at the local
        // search server keeps searches off the network.
        String base = SearchApiServer.start();
        MyApplication.cache.putString("pexelsUrl", base + "pexels/");
        MyApplication.cache.putString("pixabayUrl", base + "pixabay/");
        MyApplication.cache.putString("unsplashUrl", base + "unsplash/");
        ActivityController<MainActivity> controller = start();
        NavController nav = Navigation.findNavController(controller.get(), R.id.nav_host_fragment_content_main);
        // Lengths 2, 30, 3 and 29 sit on each side of the 3 to 29 rule. Each rejected query must
        // leave the home page current.
        for (String query : new String[]{"ab", "abcdefghijklmnopqrstuvwxyzabcd", "abc", "abcdefghijklmnopqrstuvwxyzabc"}) {
            controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
            shadowOf(Looper.getMainLooper()).idle();
            boolean opens = query.length() >= 3 && query.length() <= 29;
            assertEquals(query, opens ? R.id.nav_search : R.id.nav_home, nav.getCurrentDestination().getId());
            if (opens) {
                assertEquals(query, nav.getBackStackEntry(R.id.nav_search).getArguments().getString("searchKey"));
                // Popping returns to home, so the next query starts from the same page.
                nav.popBackStack();
            }
        }
        // The system's search can also start the screen; the same rule shows the results page.
        MainActivity started = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzocean")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        nav = Navigation.findNavController(started, R.id.nav_host_fragment_content_main);
        assertEquals(R.id.nav_search, nav.getCurrentDestination().getId());
        assertEquals("zzocean", nav.getBackStackEntry(R.id.nav_search).getArguments().getString("searchKey"));
    }

    @Test
    public void newerVersionInTheStatusDocumentPromptsAnUpdateOnce() {
        // A first start with the stored version prompts nothing; this also drains the intents the
        // start produced.
        assertEquals(0, storePrompts(start().get()));
        DocumentReference update = MyApplication.firestoreRef.get().collection("Status").document("update");
        try {
            // merge() changes only the version field, leaving the rest of the Status/update
            // document as it was.
            update.set(Collections.singletonMap("version", MyApplication.versionCode + 1), SetOptions.merge());
            shadowOf(Looper.getMainLooper()).idle();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Setup followed by pause and resume passes through onResume twice, yet only one store
            // prompt must appear.
            controller.pause().resume();
            assertEquals(1, storePrompts(controller.get()));
        } finally {
            // Restores 29, the versionCode checked at start-up, in finally so it runs even when an
            // assertion fails.
            update.set(Collections.singletonMap("version", 29), SetOptions.merge());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void jigsawSolvedWithinItsMoveLimitAddsCoins() throws Exception {
        MainActivity activity = start().get();
        // A blank 120x120 PNG saved under the same file name that openJigsaw passes to
        // openPreview.
        File picture = new File(ImageUtils.getExternalDir(activity, "image"), "jigsaw.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 120,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        int before = MyApplication.user.coins;
        PuzzleView puzzle = openJigsaw(activity);
        String tip = ((TextView) puzzle.getRootView().findViewById(R.id.earn)).getText().toString();
        // The tip names the move limit for this round, one of the six listed values.
        assertTrue(tip, tip.matches("Solve the jigsaw in (10|80|100|120|150|200) moves or fewer to earn coins"));
        solve(puzzle);
        int added = MyApplication.user.coins - before;
        assertTrue("added " + added, added >= 1 && added <= 7);
        // The cached coin count must follow the user's total.
        assertEquals(MyApplication.user.coins, MyApplication.cache.getInt("coins", -1));

        // Closed, and opened again: past the move limit (200 at most) a solved jigsaw earns nothing.
        puzzle.getRootView().findViewById(R.id.exit).performClick();
        before = MyApplication.user.coins;
        puzzle = openJigsaw(activity);
        // misplaced is the first cell that does not hold its own piece. The repeatedly swapped
        // pair never includes that cell, so the jigsaw cannot become solved during the swaps. 202
        // swaps of one pair is an even number, which leaves the pieces as they were while going
        // past the largest limit of 200.
        int[] cells = cells(puzzle);
        int n = cells.length, misplaced = 0;
        while (cells[misplaced] == misplaced) misplaced++;
        int a = misplaced < 2 ? n - 2 : 0;
        for (int i = 0; i < 202; i++) {
            tap(puzzle, a);
            tap(puzzle, a + 1);
        }
        solve(puzzle);
        assertEquals(before, MyApplication.user.coins);
    }

    /**
     * The jigsaw window appears only after background work, so this polls up to 500 times, 10 ms
     * apart, until the private puzzleLayout is attached. The PuzzleView is the layout's last
     * child. Laying it out at 300x300 gives the coordinates that tap() computes.
     */
    private static PuzzleView openJigsaw(MainActivity activity) throws Exception {
        activity.openPreview("http://unused.invalid/jigsaw.png", false, "jigsaw.png");
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("puzzleLayout");
        field.setAccessible(true);
        LinearLayout layout = null;
        for (int i = 0; i < 500 && (layout == null || !layout.isAttachedToWindow()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            layout = (LinearLayout) field.get(activity);
        }
        assertTrue("the jigsaw's window is shown", layout.isAttachedToWindow());
        PuzzleView puzzle = (PuzzleView) layout.getChildAt(layout.getChildCount() - 1);
        puzzle.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        puzzle.layout(0, 0, 300, 300);
        return puzzle;
    }

    /**
     * Returns the view's own array, not a copy, so reads after each tap see the swaps.
     */
    private static int[] cells(PuzzleView puzzle) throws Exception {
        java.lang.reflect.Field field = PuzzleView.class.getDeclaredField("cells");
        field.setAccessible(true);
        return (int[]) field.get(puzzle);
    }

    /**
     * Cells are numbered row by row on a size x size grid over the 300px square, and the touch
     * lands at the cell's centre. For example, with size 4 and cell 6: step = 75, x = (2 + 0.5) *
     * 75 = 187.5, y = (1 + 0.5) * 75 = 112.5. Only an ACTION_UP event is sent.
     */
    private static void tap(PuzzleView puzzle, int cell) throws Exception {
        int size = (int) Math.sqrt(cells(puzzle).length);
        float step = 300f / size, x = (cell % size + 0.5f) * step, y = (cell / size + 0.5f) * step;
        long t = SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Free swaps where the jigsaw allows them, else walks each piece home through its neighbours. */
    private static void solve(PuzzleView puzzle) throws Exception {
        int[] cells = cells(puzzle);
        int size = (int) Math.sqrt(cells.length);
        for (int c = 0; c < cells.length; c++) {
            int p = 0;
            while (cells[p] != c) p++;
            if (p == c) continue;
            // First try a direct swap; if the jigsaw allows it, piece c is home.
            tap(puzzle, p);
            tap(puzzle, c);
            if (cells[c] == c) continue;
            // Otherwise a third tap on c comes before the walk, which then swaps the piece one
            // neighbour at a time.
            tap(puzzle, c);
            while (p != c) {
                // Inside c's row the piece steps left, because earlier cells are already solved
                // and so p is greater than c. Elsewhere it moves sideways toward c's column, then
                // up one row. Example with size 3, c = 0, p = 5: 5 goes to 4, then 3, then 0.
                int next = p / size == c / size ? p - 1
                        : p % size != c % size ? p + Integer.signum(c % size - p % size) : p - size;
                tap(puzzle, p);
                tap(puzzle, next);
                p = next;
            }
        }
    }

    /** The texts of the hints shown over the activity. */
    private static List<String> messages(MainActivity activity) {
        List<String> out = new ArrayList<>();
        // The window manager shadow lists every view added as a window; a hint is any such window
        // that has a message text view.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            TextView message = view.findViewById(android.R.id.message);
            if (message != null) out.add(message.getText().toString());
        }
        return out;
    }

    @Test
    public void refusedStoragePermissionOpensTheAppSettingsDialog() {
        MainActivity activity = start().get();
        // With activity checking on, starting an activity that does not resolve throws, so the
        // settings dialog activity must be declared.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Request code 100 with the permission denied leads to the EasyPermissions settings dialog
        // holder, started for a result.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        // Building the holder activity is what shows its dialog.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardedAdAddsItsCoins() {
        MainActivity activity = start().get();
        int before = MyApplication.user.coins;
        // Called directly, as the ad's reward callback would be.
        activity.onAdRewarded();
        shadowOf(Looper.getMainLooper()).idle();

        int added = MyApplication.user.coins - before;
        assertTrue("added " + added, added >= 2 && added <= 7);
        assertEquals(MyApplication.user.coins, MyApplication.cache.getInt("coins", -1));
        // The hint reads the coins string, a space and "+" followed by the amount, for example
        // "+3".
        assertTrue(messages(activity).contains(activity.getString(R.string.coins) + " +" + added));
        int[] saved = {-1};
        // saved starts at -1 so a listener that never fires fails the check; the one-element array
        // lets the lambda write the value.
        MyApplication.firestoreRef.get().collection("users").document(MyApplication.androidId)
                .addSnapshotListener((snapshot, error) -> saved[0] = snapshot.toObject(User.class).coins);
        // Idling delivers the snapshot, which holds the coins written to the user's document.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyApplication.user.coins, saved[0]);
    }
}
