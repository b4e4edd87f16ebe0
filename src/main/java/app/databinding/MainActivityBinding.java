/*
 * Binds R.layout.activity_main, whose root is a DrawerLayout: inflate builds the tree and bind
 * requires both the app bar and the toolbar to be present before returning a binding that exposes
 * the toolbar and root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.views.ViewLookup;

import cn.velratix.live.video.wallpapers.R;

import com.google.android.material.appbar.AppBarLayout;

public final class MainActivityBinding {
    private final DrawerLayout rootView;

    public final Toolbar toolbar;

    private MainActivityBinding(DrawerLayout rootView,
                                AppBarLayout appbar, Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience overload with no parent and no attaching.
     */
    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout's own root, which bind casts to
        // DrawerLayout.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return MainActivityBinding.bind(root);
    }

    public static MainActivityBinding bind(View rootView) {
        int viewId;

        missingId: {
            // appbar is checked first, so a layout missing both views reports appbar in the
            // exception message.
            viewId = R.id.appbar;
            AppBarLayout appbar = (AppBarLayout) ViewLookup.findChild(rootView, viewId);
            if (appbar == null) {
                break missingId;
            }

            viewId = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewLookup.findChild(rootView, viewId);
            if (toolbar == null) {
                break missingId;
            }

            return new MainActivityBinding((DrawerLayout) rootView, appbar, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        // The message joins a fixed prefix with the resource name of whichever ID the break left
        // in viewId.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
