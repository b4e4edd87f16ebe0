/*
 * Shows a two-page pager of local media with icon tabs, using the same layout binding and
 * lifecycle as the home screen. The binding is inflated once in onCreateView, LocalPagerAdapter
 * and a TabLayoutMediator are attached in onViewCreated, and both are detached and cleared in
 * onDestroyView. Both pages are LocalMediaFragment instances that differ only in their arguments.
 */
package cn.velratix.live.video.wallpapers.ui.local;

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

import app.localmedia.LocalMediaFragment;

public class LocalFragment extends Fragment {

    private HomeFragmentBinding binding;

    /**
     * Only positions 0 and 1 set an icon, which matches the adapter's two pages; any other
     * position would leave the tab without one.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only when no binding exists; onDestroyView clears it so the next view creation inflates
        // fresh.
        if (binding == null) binding = HomeFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (binding != null) {
            // The adapter is dropped before the binding, so the discarded pager does not keep
            // holding it.
            binding.pager.setAdapter(null);
            binding = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.pager.setAdapter(new LocalPagerAdapter(this));
        new TabLayoutMediator(binding.tabLayout, binding.pager, (tab, pos) -> setTabIcon(tab, pos)).attach();
    }

    public static class LocalPagerAdapter extends FragmentStateAdapter {

        public LocalPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            // Two pages: position 0 for videos and position 1 for images, matching setTabIcon.
            return 2;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // First tab lists videos, second tab lists images
            if (position == 0) {
                Bundle args = new Bundle();
                args.putBoolean("video", true);
                Fragment fragment = new LocalMediaFragment();
                fragment.setArguments(args);
                return fragment;
            }
            // The image page gets no arguments at all, so the child sees no "video" key rather
            // than a false value.
            return new LocalMediaFragment();
        }
    }
}
