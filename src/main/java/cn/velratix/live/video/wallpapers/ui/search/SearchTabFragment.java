/*
 * Shows search results for one keyword as two wallpaper-list pages. onCreate reads the keyword
 * from the arguments, falling back to "nature" when there are none, and broadcasts playerControl
 * with the value 2. onViewCreated passes the keyword to SearchPagerAdapter, which gives each page
 * the keyword and a search type derived from its position. The binding is inflated once and is
 * cleared, together with the pager adapter, in onDestroyView.
 */
package cn.velratix.live.video.wallpapers.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.velratix.live.video.wallpapers.MyApplication;
import cn.velratix.live.video.wallpapers.R;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.databinding.HomeFragmentBinding;

import app.wallpapers.browse.WallpaperListFragment;

import app.wallpaper.WallpaperBroadcast;

public class SearchTabFragment extends Fragment {

    private HomeFragmentBinding binding;
    /**
     * This is resolved once in onCreate and reused by every later view creation, so a recreated
     * view searches for the same keyword.
     */
    private String searchKey;

    /**
     * Uses the same two icons as the local-media tabs; positions above 1 get no icon.
     */
    private static void setTabIcon(@NonNull TabLayout.Tab tab, int pos) {
        switch (pos) {
            case 0:
                tab.setIcon(R.drawable.ic_loc_movie);
                break;
            case 1:
                tab.setIcon(R.drawable.ic_loc_image);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "nature" default applies only when there is no arguments bundle at all; a bundle
        // that lacks the key gives null, because getString returns null for an absent key.
        searchKey = getArguments() != null ? getArguments().getString("searchKey") : "nature";

        // This broadcast is sent on every creation of the fragment, before any view exists.
        WallpaperBroadcast.broadcastInt("playerControl", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (binding == null) binding = HomeFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (binding != null) {
            binding.pager.setAdapter(null);
            binding = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // searchKey is set in onCreate, which runs before the view exists, so the adapter gets the
        // resolved keyword.
        binding.pager.setAdapter(new SearchPagerAdapter(this, searchKey));
        new TabLayoutMediator(binding.tabLayout, binding.pager, (tab, pos) -> setTabIcon(tab, pos)).attach();
    }

    public static class SearchPagerAdapter extends FragmentStateAdapter {

        /**
         * The keyword is fixed at construction, and every page created later receives this same
         * value.
         */
        private final String keyword;

        public SearchPagerAdapter(Fragment fragment, String keyword) {
            super(fragment);
            this.keyword = keyword;
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each call builds a new page with its own Bundle, so pages never share argument
            // objects.
            Fragment fragment = new WallpaperListFragment();
            Bundle bundle = new Bundle();
            // The search type is the page position offset by MyApplication.firstSearchType, so page
            // 1 is always one above page 0, e.g. 5 and 6 when the offset is 5.
            bundle.putInt("searchType", position + MyApplication.firstSearchType);
            bundle.putString("searchKey", keyword);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
