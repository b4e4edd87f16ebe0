/*
 * Holds the shareable state of a wrapping drawable: the tint list, the tint mode, the
 * configuration flags and the constant state of the inner drawable. The copy constructor carries
 * these over from another state, and newDrawable builds a fresh wrapper around this state,
 * choosing the API 21 wrapper on Lollipop and later.
 */
package drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

final class WrappedDrawableState extends Drawable.ConstantState {

    ColorStateList tintList = null;

    PorterDuff.Mode tintMode = WrappedDrawable.DEFAULT_TINT_MODE;

    int changingConfigs;
    Drawable.ConstantState wrappedState;

    /**
     * A null orig leaves the defaults: no tint list, the default tint mode, zero flags and no
     * wrapped state. The wrapped state and tint list are shared by reference with orig.
     */
    WrappedDrawableState(WrappedDrawableState orig) {
        if (orig != null) {
            changingConfigs = orig.changingConfigs;
            wrappedState = orig.wrappedState;
            tintList = orig.tintList;
            tintMode = orig.tintMode;
        }
    }

    boolean hasWrappedState() {
        return wrappedState != null;
    }

    @Override
    public int getChangingConfigurations() {
        // Merges this state's own flags with those of the wrapped state, so a config change that
        // affects either one is reported. For example, 0x1 here and 0x4 from the wrapped state
        // give 0x5.
        return changingConfigs | (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new WrappedDrawableApi21(this, res);
        } else {
            return new WrappedDrawable(this, res);
        }
    }
}
