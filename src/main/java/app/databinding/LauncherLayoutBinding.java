/*
 * Wraps R.layout.layout_launcher: inflate builds the view tree, bind checks that both the version
 * TextView and the progress bar exist, and the constructor keeps the root and version text as
 * fields for callers.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.views.ViewLookup;

import cn.velratix.live.video.wallpapers.R;

public final class LauncherLayoutBinding {
    private final RelativeLayout rootView;

    public final TextView versionText;

    private LauncherLayoutBinding(RelativeLayout rootView, TextView versionText,
                                  ProgressBar progressBar) {
        this.rootView = rootView;
        this.versionText = versionText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * No-parent overload: delegates with null and false, so the root gets no container layout
     * params and is not attached.
     */
    public static LauncherLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LauncherLayoutBinding inflate(LayoutInflater inflater,
                                                ViewGroup parent, boolean attachToParent) {
        // false keeps inflate returning the layout's root instead of parent; attaching happens on
        // the next lines.
        View root = inflater.inflate(R.layout.layout_launcher, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return LauncherLayoutBinding.bind(root);
    }

    public static LauncherLayoutBinding bind(View rootView) {
        int viewId;

        missingId: {
            viewId = R.id.ld_version;
            TextView versionText = (TextView) ViewLookup.findChild(rootView, viewId);
            if (versionText == null) {
                break missingId;
            }

            // A missing R.id.progressBar fails bind the same way as a missing version text, with
            // its own resource name in the message.
            viewId = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewLookup.findChild(rootView, viewId);
            if (progressBar == null) {
                break missingId;
            }

            return new LauncherLayoutBinding((RelativeLayout) rootView, versionText, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
