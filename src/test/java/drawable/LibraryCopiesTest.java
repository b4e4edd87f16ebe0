package drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.bumptech.glide.load.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.ThemedResourceLoader;
import app.transition.NoOpListener;
import app.transition.RequestListener;
import cn.velratix.live.video.wallpapers.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryCopiesTest {

    @Test
    public void themedLoaderGivesColorListsAndDrawables() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        assertTrue(ThemedResourceLoader.loadColorStateList(context,
                androidx.appcompat.R.color.abc_tint_default).isStateful());
        assertEquals(0xFF3949AB, ThemedResourceLoader.loadColorStateList(context, R.color.primary).getDefaultColor());
        Drawable play = ThemedResourceLoader.loadDrawable(context, R.drawable.ic_play);
        assertTrue(play.getIntrinsicWidth() > 0);
    }

    @Test
    public void noOpFactorySharesOneListenerThatLeavesTheTargetAlone() {
        RequestListener<String> a = NoOpListener.<String>getNoOpFactory().build(DataSource.REMOTE, true);
        RequestListener<Integer> b = NoOpListener.<Integer>getNoOpFactory().build(DataSource.LOCAL, false);
        assertSame(a, b);
        assertFalse(a.onResourceReady("x", null));
    }

    @Test
    public void stateCopiesShareTintUntilMutated() {
        WrappedDrawableState state = new WrappedDrawableState(null);
        state.wrappedState = new ColorDrawable(Color.RED).getConstantState();
        WrappedDrawable first = (WrappedDrawable) state.newDrawable();
        assertTrue(first instanceof WrappedDrawableApi21);
        assertSame(state, first.getConstantState());
        assertEquals(Color.RED, ((ColorDrawable) first.wrapped).getColor());

        ColorStateList pressed = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{Color.GREEN, Color.BLUE});
        first.setTintList(pressed);
        WrappedDrawable second = (WrappedDrawable) state.newDrawable();
        assertNotSame(first.wrapped, second.wrapped);
        assertTrue(second.wrapped.isStateful());

        Drawable mutated = state.newDrawable().mutate();
        mutated.setTintList(null);
        assertNotSame(state, mutated.getConstantState());
        assertSame(pressed, state.tintList);
    }
}
