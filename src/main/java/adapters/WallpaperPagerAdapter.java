/*
 * Backs the viewer's pager with one fragment per position. Each WallpaperPage gets only its index
 * and reads the wallpaper from WallpaperListViewer's static list when its view is made. That list
 * must therefore hold the same items, in the same order, as this adapter's list.
 */
package adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.dalvodex.themes.AdManager;
import com.dalvodex.themes.WallpaperListViewer;

import java.util.List;

import models.Wallpaper;

/**
 * One full-screen page per wallpaper; a placeholder page holds AdManager's ad instead.
 */
public class WallpaperPagerAdapter extends FragmentPagerAdapter {
    public List<Wallpaper> wallpapers;

    public WallpaperPagerAdapter(FragmentManager fm, List<Wallpaper> wallpapers) {
        // Only the page on screen is resumed; its neighbours stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.wallpapers = wallpapers;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = new WallpaperPage();
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }

    public static class WallpaperPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Wallpaper wallpaper = WallpaperListViewer.wallpapers.get(requireArguments().getInt("position"));
            if (wallpaper.placeholder) {
                FrameLayout page = new FrameLayout(requireContext());
                // The frame may receive the ad later. AdManager keeps it as pending until the ad
                // is ready, and moves its single ad view out of any page that showed it before.
                AdManager.show(page);
                return page;
            }
            ImageView image = new ImageView(requireContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide is bound to the fragment, so the load follows the page's lifecycle.
            Glide.with(this).load(wallpaper.url).into(image);
            return image;
        }
    }
}
