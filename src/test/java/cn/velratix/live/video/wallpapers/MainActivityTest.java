package cn.velratix.live.video.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import cn.velratix.live.video.wallpapers.models.User;
import cn.velratix.live.video.wallpapers.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        // As a user does: the launch screen signs in, then the main screen opens.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsWithToolbarOnTheHomePage() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(activity.getString(R.string.menu_home), toolbar.getTitle().toString());
        assertEquals(R.id.nav_home, Navigation.findNavController(activity,
                R.id.nav_host_fragment_content_main).getCurrentDestination().getId());
    }

    @Test
    public void rewardedAdAddsItsCoins() {
        MainActivity activity = start();
        int before = MyApplication.user.coins;
        activity.onAdRewarded();
        shadowOf(Looper.getMainLooper()).idle();

        int added = MyApplication.user.coins - before;
        assertTrue("added " + added, added >= 2 && added <= 7);
        assertEquals(MyApplication.user.coins, MyApplication.cache.getInt("coins", -1));
        int[] saved = {-1};
        MyApplication.firestoreRef.get().collection("users").document(MyApplication.androidId)
                .addSnapshotListener((snapshot, error) -> saved[0] = snapshot.toObject(User.class).coins);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyApplication.user.coins, saved[0]);
    }
}
