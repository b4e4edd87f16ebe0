/*
 * Binds R.layout.fragment_home to a ViewPager2 and a TabLayout: inflate builds the view tree and
 * bind looks up both required children by ID, throwing a NullPointerException that names the first
 * one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import app.views.ViewLookup;

import cn.velratix.live.video.wallpapers.R;

import com.google.android.material.tabs.TabLayout;

public final class HomeFragmentBinding {
    /**
     * bind casts the root to LinearLayout, so any other root type throws ClassCastException.
     */
    private final LinearLayout rootView;

    public final ViewPager2 pager;

    public final TabLayout tabLayout;

    private HomeFragmentBinding(LinearLayout rootView, ViewPager2 pager,
                                TabLayout tabLayout) {
        this.rootView = rootView;
        this.pager = pager;
        this.tabLayout = tabLayout;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The only inflate form here, so callers always choose the parent and whether to attach; true
     * with a null parent throws at addView.
     */
    public static HomeFragmentBinding inflate(LayoutInflater inflater,
                                              ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return HomeFragmentBinding.bind(root);
    }

    public static HomeFragmentBinding bind(View rootView) {
        int viewId;

        // pager is looked up before tab_layout, so when both are absent the message names pager.
        missingId: {
            viewId = R.id.pager;
            ViewPager2 pager = (ViewPager2) ViewLookup.findChild(rootView, viewId);
            if (pager == null) {
                break missingId;
            }

            viewId = R.id.tab_layout;
            TabLayout tabLayout = (TabLayout) ViewLookup.findChild(rootView, viewId);
            if (tabLayout == null) {
                break missingId;
            }

            return new HomeFragmentBinding((LinearLayout) rootView, pager, tabLayout);
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
