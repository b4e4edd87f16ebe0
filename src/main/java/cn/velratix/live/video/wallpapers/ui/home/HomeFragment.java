/*
 * Shows a three-page pager with icon-only tabs. onCreateView inflates the pager layout,
 * onViewCreated installs HomePagerAdapter and a TabLayoutMediator that calls setTabIcon for each
 * tab, and onDestroyView detaches the adapter and drops the binding. Both switches map positions
 * the same way: 0 is the grid page with the whatshot icon, 1 is the video list with the movie
 * icon, and 2 is the wallpaper list with the archive icon.
 */
package cn.velratix.live.video.wallpapers.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.velratix.live.video.wallpapers.R;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.databinding.HomeFragmentBinding;

import app.videolist.VideoGridFragment;

import app.videolist.VideoListFragment;

import app.wallpaper.ui.WallpaperListFragment;

public class HomeFragment extends Fragment {

    private HomeFragmentBinding binding;

    /**
     * Any position other than 1 or 2 falls to the default, so position 0 gets the whatshot icon;
     * this numbering must stay aligned with createFragment.
     */
    private static void setTabIcon(TabLayout.Tab tab, int pos) {
        int drawableId;
        switch (pos) {
            case 1:
                drawableId = R.drawable.ic_movie;
                break;
            case 2:
                drawableId = R.drawable.ic_archive;
                break;
            default:
                drawableId = R.drawable.ic_whatshot;
        }
        tab.setIcon(drawableId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing binding instead of inflating again, so the view is only rebuilt after
        // onDestroyView has cleared it.
        if (binding == null) binding = HomeFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (binding != null) {
            // The adapter is detached before the binding is dropped, so the discarded pager no
            // longer holds an adapter tied to this fragment.
            binding.pager.setAdapter(null);
            binding = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Passing the fragment ties the pages to this fragment's child FragmentManager and
        // lifecycle rather than to the activity's.
        binding.pager.setAdapter(new HomePagerAdapter(this));
        new TabLayoutMediator(binding.tabLayout, binding.pager, (tab, pos) -> setTabIcon(tab, pos)).attach();
    }

    public static class HomePagerAdapter extends FragmentStateAdapter {

        public HomePagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            // Fixed at three pages, matching the cases in createFragment and setTabIcon.
            return 3;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each call returns a new instance, because FragmentStateAdapter keeps and restores
            // page state itself.
            switch (position) {
                case 1:
                    return new VideoListFragment();
                case 2:
                    return new WallpaperListFragment();
                default:
                    return new VideoGridFragment();
            }
        }
    }
}
