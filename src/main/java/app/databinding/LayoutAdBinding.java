/*
 * Binds R.layout.layout_ad to its single TemplateView: inflate builds the tree and bind returns a
 * binding when the ad_template child is found, otherwise throws a NullPointerException naming that
 * ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.views.ViewLookup;

import cn.velratix.live.video.wallpapers.R;

import com.google.android.ads.nativetemplates.TemplateView;

public final class LayoutAdBinding {
    private final RelativeLayout rootView;

    public final TemplateView adTemplate;

    private LayoutAdBinding(RelativeLayout rootView, TemplateView adTemplate) {
        this.rootView = rootView;
        this.adTemplate = adTemplate;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static LayoutAdBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                          boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return LayoutAdBinding.bind(root);
    }

    /**
     * With only one required view there is no labelled block: a non-null lookup returns at once
     * and a null one falls through to the error.
     */
    public static LayoutAdBinding bind(View rootView) {
        int viewId;

        viewId = R.id.ad_template;
        TemplateView adTemplate = (TemplateView) ViewLookup.findChild(rootView, viewId);
        if (adTemplate != null) {
            // The root must be a RelativeLayout or this cast throws ClassCastException.
            return new LayoutAdBinding((RelativeLayout) rootView, adTemplate);
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
