/*
 * Binds R.layout.fragment_recycle, a FrameLayout holding a RecyclerView, a floating action button,
 * two progress bars and empty-state views. inflate builds the tree and bind looks up seven
 * required children in a fixed order, stopping at the first missing one with a
 * NullPointerException carrying its resource name; only when all seven are found is the binding
 * built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.views.ViewLookup;

import cn.velratix.live.video.wallpapers.R;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class RecycleFragmentBinding {
    private final FrameLayout rootView;

    public final RecyclerView recyclerView;

    public final FloatingActionButton fab;

    /**
     * From R.id.number_progress_bar via the daimajia NumberProgressBar library, separate from the
     * platform progressBar below.
     */
    public final NumberProgressBar numberProgressBar;

    public final ProgressBar progressBar;

    /**
     * From R.id.txtEmpty.
     */
    public final TextView emptyText;

    /**
     * From R.id.viewEmpty; the empty-state text and image are looked up separately from this
     * container.
     */
    public final RelativeLayout emptyView;

    private RecycleFragmentBinding(FrameLayout rootView,
                                   RecyclerView recyclerView,
                                   FloatingActionButton fab, ImageView imgEmpty,
                                   NumberProgressBar numberProgressBar,
                                   ProgressBar progressBar, TextView emptyText,
                                   RelativeLayout emptyView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.fab = fab;
        this.numberProgressBar = numberProgressBar;
        this.progressBar = progressBar;
        this.emptyText = emptyText;
        this.emptyView = emptyView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The only overload here; attachToParent true requires a non-null parent, since addView is
     * called on it directly.
     */
    public static RecycleFragmentBinding inflate(LayoutInflater inflater,
                                                 ViewGroup parent, boolean attachToParent) {
        // Told not to attach so it returns this layout's root, which bind casts to FrameLayout; a
        // parent, if given, only supplies layout params.
        View root = inflater.inflate(R.layout.fragment_recycle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return RecycleFragmentBinding.bind(root);
    }

    public static RecycleFragmentBinding bind(View rootView) {
        int viewId;

        missingId: {
            // IDs are checked as RecyclerView, fab, imgEmpty, number_progress_bar, progressBar,
            // txtEmpty, viewEmpty; the first null jumps past the return with viewId still set, so
            // a layout lacking fab and txtEmpty reports only fab.
            viewId = R.id.RecyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewLookup.findChild(rootView, viewId);
            if (recyclerView == null) {
                break missingId;
            }

            viewId = R.id.fab;
            FloatingActionButton fab = (FloatingActionButton) ViewLookup.findChild(rootView, viewId);
            if (fab == null) {
                break missingId;
            }

            viewId = R.id.imgEmpty;
            ImageView imgEmpty = (ImageView) ViewLookup.findChild(rootView, viewId);
            if (imgEmpty == null) {
                break missingId;
            }

            viewId = R.id.number_progress_bar;
            NumberProgressBar numberProgressBar = (NumberProgressBar) ViewLookup.findChild(rootView, viewId);
            if (numberProgressBar == null) {
                break missingId;
            }

            viewId = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewLookup.findChild(rootView, viewId);
            if (progressBar == null) {
                break missingId;
            }

            viewId = R.id.txtEmpty;
            TextView emptyText = (TextView) ViewLookup.findChild(rootView, viewId);
            if (emptyText == null) {
                break missingId;
            }

            viewId = R.id.viewEmpty;
            RelativeLayout emptyView = (RelativeLayout) ViewLookup.findChild(rootView, viewId);
            if (emptyView == null) {
                break missingId;
            }

            return new RecycleFragmentBinding((FrameLayout) rootView, recyclerView, fab, imgEmpty,
                    numberProgressBar, progressBar, emptyText, emptyView);
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
