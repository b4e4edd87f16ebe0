/*
 * Typed access to the views of R.layout.recycle_item: inflate builds one item's view tree and bind
 * looks up seven required children, an image, a duration text, favorite and menu buttons and three
 * RelativeLayout wrappers, before handing them to the private constructor. A missing child stops
 * bind at once with a NullPointerException naming its ID, and the root must be a FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.views.ViewLookup;

import cn.velratix.live.video.wallpapers.R;

public final class RecycleItemBinding {
    private final FrameLayout rootView;

    /**
     * From R.id.duration.
     */
    public final TextView durationText;

    /**
     * From R.id.favorite; its wrapper favoriteLayout comes from R.id.rl_imageFavorite.
     */
    public final ImageView favoriteButton;

    /**
     * From R.id.imageMenu, with menuLayout from R.id.rl_imageMenu.
     */
    public final ImageView menuButton;

    public final ImageView imageView;

    public final RelativeLayout favoriteLayout;

    public final RelativeLayout menuLayout;

    /**
     * From R.id.rl_imageView, paired by name with imageView from R.id.imageView.
     */
    public final RelativeLayout imageLayout;

    private RecycleItemBinding(FrameLayout rootView, TextView durationText,
                               ImageView favoriteButton, ImageView menuButton,
                               ImageView imageView, RelativeLayout favoriteLayout,
                               RelativeLayout menuLayout,
                               RelativeLayout imageLayout) {
        this.rootView = rootView;
        this.durationText = durationText;
        this.favoriteButton = favoriteButton;
        this.menuButton = menuButton;
        this.imageView = imageView;
        this.favoriteLayout = favoriteLayout;
        this.menuLayout = menuLayout;
        this.imageLayout = imageLayout;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * No parent-less overload exists; a parent with attachToParent false gives the root that
     * parent's layout params without adding it, while true adds it through addView.
     */
    public static RecycleItemBinding inflate(LayoutInflater inflater,
                                             ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.recycle_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return RecycleItemBinding.bind(root);
    }

    public static RecycleItemBinding bind(View rootView) {
        int viewId;

        missingId: {
            // Lookups follow duration, favorite, imageMenu, imageView, rl_imageFavorite,
            // rl_imageMenu, rl_imageView. The first null leaves the block with viewId naming that
            // view, so only the earliest missing one appears in the message.
            viewId = R.id.duration;
            TextView durationText = (TextView) ViewLookup.findChild(rootView, viewId);
            if (durationText == null) {
                break missingId;
            }

            viewId = R.id.favorite;
            ImageView favoriteButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (favoriteButton == null) {
                break missingId;
            }

            viewId = R.id.imageMenu;
            ImageView menuButton = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (menuButton == null) {
                break missingId;
            }

            viewId = R.id.imageView;
            ImageView imageView = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (imageView == null) {
                break missingId;
            }

            viewId = R.id.rl_imageFavorite;
            RelativeLayout favoriteLayout = (RelativeLayout) ViewLookup.findChild(rootView, viewId);
            if (favoriteLayout == null) {
                break missingId;
            }

            viewId = R.id.rl_imageMenu;
            RelativeLayout menuLayout = (RelativeLayout) ViewLookup.findChild(rootView, viewId);
            if (menuLayout == null) {
                break missingId;
            }

            viewId = R.id.rl_imageView;
            RelativeLayout imageLayout = (RelativeLayout) ViewLookup.findChild(rootView, viewId);
            if (imageLayout == null) {
                break missingId;
            }

            return new RecycleItemBinding((FrameLayout) rootView, durationText, favoriteButton,
                    menuButton, imageView, favoriteLayout, menuLayout, imageLayout);
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
