/*
 * Replaces the base class's color-filter tinting: the tint list and mode go to the wrapped
 * drawable's own setTintList and setTintMode, and outline, hotspot and dirty-bounds calls are
 * forwarded to it.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;

/**
 * The wrapper for API 21 and later: the wrapped drawable tints itself, and outline and hotspot
 * calls reach it.
 */
class WrappedDrawableApi21 extends WrappedDrawable {

    WrappedDrawableApi21(WrappedDrawableState state, Resources res) {
        super(state, res);
    }

    @Override
    void applyTint() {
        if (wrapped != null) {
            wrapped.setTintList(state.tintList);
            wrapped.setTintMode(state.tintMode);
        }
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // No tint is picked here because the wrapped drawable resolves its tint for each state
        // itself.
        return wrapped != null && wrapped.setState(stateSet);
    }

    @Override
    public void getOutline(Outline outline) {
        if (wrapped != null) {
            wrapped.getOutline(outline);
        }
    }

    @Override
    public void setHotspot(float x, float y) {
        if (wrapped != null) {
            wrapped.setHotspot(x, y);
        }
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        if (wrapped != null) {
            wrapped.setHotspotBounds(left, top, right, bottom);
        }
    }

    @Override
    public Rect getDirtyBounds() {
        // With nothing wrapped, the base dirty bounds are used instead.
        return wrapped != null ? wrapped.getDirtyBounds() : super.getDirtyBounds();
    }
}
