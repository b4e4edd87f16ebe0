package app.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the views of the binding classes below their layout's root.
 */
public final class ViewLookup {
    private ViewLookup() {
    }

    /**
     * Searches each child of the root in turn, so the root itself never matches; null when the
     * root is no ViewGroup or no child holds the id.
     */
    public static View findChild(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            // findViewById also matches the child itself, so a direct child holding the id is
            // found. Children are searched in order, and the first match wins.
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
