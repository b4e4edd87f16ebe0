/*
 * Wraps one drawable built from a shared constant state and forwards drawing, bounds, state,
 * level, alpha, padding and size queries to it. Tinting is added on top as a PorterDuff color
 * filter, chosen from the tint list for the current state set. Tint list and mode live in the
 * shared WrappedDrawableState, so tinting one copy reaches every copy built from that state until
 * mutate() gives a copy its own. The wrapper sets itself as the wrapped drawable's callback, so
 * invalidation and scheduling requests pass up through its own callback.
 */
package drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a copy of the drawable held by its {@link WrappedDrawableState}, tinted with the state's
 * tint list and mode through a color filter.
 */
class WrappedDrawable extends Drawable implements Drawable.Callback {
    /**
     * SRC_IN keeps the drawable's alpha and replaces its colors with the tint color.
     */
    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    /**
     * Shared with every wrapper made from the same constant state until mutate() replaces it.
     */
    WrappedDrawableState state;
    /**
     * Null when no state or no wrapped state was given; every forwarding method checks for null
     * first.
     */
    Drawable wrapped;
    private boolean mutated;

    WrappedDrawable(WrappedDrawableState state, Resources res) {
        this.state = state;
        if (state != null && state.wrappedState != null) {
            // newDrawable gives each wrapper its own drawable, and the callback lets its
            // invalidations reach this wrapper; applyTint runs last because it needs the drawable.
            wrapped = state.wrappedState.newDrawable(res);
            wrapped.setCallback(this);
            applyTint();
        }
    }

    /** Hands the state's tint to the wrapped drawable. */
    void applyTint() {
        updateTint(getState());
    }

    /**
     * Needs both a tint list and a tint mode; with either one null, the filter is cleared.
     * Example: a list with red for pressed and blue as default gives red for a pressed state set
     * and blue for any other. True means a new filter was set.
     */
    private boolean updateTint(int[] stateSet) {
        if (wrapped == null) {
            return false;
        }
        if (state.tintList != null && state.tintMode != null) {
            int color = state.tintList.getColorForState(stateSet, state.tintList.getDefaultColor());
            // This filter replaces any set through setColorFilter, and the clear below removes
            // such a filter too.
            wrapped.setColorFilter(new PorterDuffColorFilter(color, state.tintMode));
            return true;
        }
        wrapped.clearColorFilter();
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped != null) {
            wrapped.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (wrapped != null) {
            wrapped.setBounds(bounds);
        }
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = wrapped != null && wrapped.setState(stateSet);
        // updateTint comes first in the "or" so it runs even when setState already reported a
        // change.
        return updateTint(stateSet) || changed;
    }

    @Override
    protected boolean onLevelChange(int level) {
        return wrapped != null && wrapped.setLevel(level);
    }

    @Override
    public boolean isStateful() {
        // When true, the framework calls onStateChange, which both forwards the state and re-picks
        // the tint.
        return (state.tintList != null && state.tintList.isStateful())
                || (wrapped != null && wrapped.isStateful());
    }

    @Override
    public void setTintList(ColorStateList tint) {
        state.tintList = tint;
        applyTint();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        state.tintMode = tintMode;
        applyTint();
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrapped != null) {
            wrapped.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrapped != null) {
            wrapped.setColorFilter(colorFilter);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        // With nothing wrapped, nothing is drawn, so it reports transparent.
        return wrapped != null ? wrapped.getOpacity() : android.graphics.PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is Drawable's value for having no intrinsic size.
        return wrapped != null ? wrapped.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped != null ? wrapped.getIntrinsicHeight() : -1;
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrapped != null && wrapped.getPadding(padding);
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.changingConfigs
                | (wrapped != null ? wrapped.getChangingConfigurations() : 0);
    }

    @Override
    public ConstantState getConstantState() {
        if (state.hasWrappedState()) {
            // The changing configurations are written into the shared state before it is handed
            // out, so drawables built from it report them too.
            state.changingConfigs = getChangingConfigurations();
            return state;
        }
        return null;
    }

    /** A mutated copy gets state of its own, so its tint no longer reaches the other copies. */
    @Override
    public Drawable mutate() {
        // Runs only once, and only when Drawable.mutate() returns this wrapper.
        if (!mutated && super.mutate() == this) {
            state = new WrappedDrawableState(state);
            if (wrapped != null) {
                wrapped = wrapped.mutate();
                // The state now holds the mutated drawable's constant state, so new copies start
                // from it and not from the shared original.
                state.wrappedState = wrapped.getConstantState();
            }
            mutated = true;
        }
        return this;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Requests from the wrapped drawable are passed on as this wrapper's own; the source
        // drawable is not needed.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
