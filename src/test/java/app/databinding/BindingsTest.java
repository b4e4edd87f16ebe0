/*
 * Inflates each generated view binding against the app theme and checks that every view field it
 * exposes was found. It then checks that binding a view with none of the expected children fails
 * with a NullPointerException whose message ends with the missing id. One inflater, built per test
 * instance, serves every inflate call.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.velratix.live.video.wallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsTest {
    /**
     * Wrapping the application context in AppTheme lets the inflated layouts resolve attributes
     * from that theme.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void eachLayoutBindsAllItsViews() {
        HomeFragmentBinding home = HomeFragmentBinding.inflate(inflater, null, false);
        assertNotNull(home.pager);
        assertNotNull(home.tabLayout);

        LauncherLayoutBinding launcher = LauncherLayoutBinding.inflate(inflater);
        assertNotNull(launcher.versionText);

        RecycleFragmentBinding recycle = RecycleFragmentBinding.inflate(inflater, null, false);
        assertNotNull(recycle.recyclerView);
        assertNotNull(recycle.numberProgressBar);
        assertNotNull(recycle.emptyView);

        FrameLayout parent = new FrameLayout(inflater.getContext());
        // With attachToParent true, the inflated root must be added to the parent as its first
        // child, which the next assertion checks.
        RecycleItemBinding item = RecycleItemBinding.inflate(inflater, parent, true);
        assertEquals(item.getRoot(), parent.getChildAt(0));
        assertNotNull(item.imageView);

        WallpaperSettingBinding setting = WallpaperSettingBinding.inflate(inflater);
        assertNotNull(setting.wallpaperButton);
        assertNotNull(setting.spreadCheck);

        assertNotNull(LayoutAdBinding.inflate(inflater, null, false).adTemplate);
    }

    @Test
    public void missingViewIsReportedByName() {
        LinearLayout empty = new LinearLayout(inflater.getContext());
        try {
            // An empty LinearLayout has no child with the pager id, so bind must throw before it
            // returns; fail() catches the case where it does not.
            HomeFragmentBinding.bind(empty);
            fail();
        } catch (NullPointerException e) {
            // The message is also the assertion text, so a mismatch shows what was reported; only
            // its ending is checked.
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/pager"));
        }
    }
}
