/*
 * Builds the main screen's tab pages. Each position in the tabs list becomes a GridPage fragment
 * that holds only its index. When that fragment makes its view, it looks up the category's
 * wallpapers from the hosting activity. The grid shows the thumbnails three per row through Glide.
 * A tap stores the category's list and the tapped item in WallpaperListViewer's static fields,
 * then starts that activity.
 */
package adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.dalvodex.themes.MainActivity;
import com.dalvodex.themes.WallpaperListViewer;

import java.util.List;

import data.PageItem;
import models.Wallpaper;

/**
 * One page per feed category: a grid of its thumbnails. A tap opens the viewer on that category.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    public List<PageItem> tabs;

    public TabsPagerAdapter(FragmentManager fm, List<PageItem> tabs) {
        // Only the visible page is resumed; the other pages are held at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = new GridPage();
        Bundle args = new Bundle();
        // Only the index goes into the arguments, so a page the fragment manager recreates can
        // find its data again through the activity.
        args.putInt("page", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    public static class GridPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The page must be hosted by MainActivity. It reads the activity's tabs rather than
            // this adapter's list, so the two must agree index for index.
            List<Wallpaper> wallpapers = ((MainActivity) requireActivity()).tabs.get(requireArguments().getInt("page")).wallpapers;
            GridView grid = new GridView(getContext());
            grid.setNumColumns(3);
            grid.setAdapter(new ArrayAdapter<Wallpaper>(requireContext(), 0, wallpapers) {
                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    ImageView image = view != null ? (ImageView) view : new ImageView(getContext());
                    // -1 is MATCH_PARENT, so each cell fills its column width and is 400 pixels
                    // tall.
                    image.setLayoutParams(new AbsListView.LayoutParams(-1, 400));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Glide is bound to the view, so a recycled cell drops its earlier load and
                    // shows the new item's thumbnail.
                    Glide.with(image).load(getItem(position).thumbnail).into(image);
                    return image;
                }
            });
            grid.setOnItemClickListener((parent, view, position, id) -> {
                // Both static fields are set before startActivity because the viewer's pages index
                // WallpaperListViewer.wallpapers by position instead of reading intent extras.
                WallpaperListViewer.wallpapers = wallpapers;
                WallpaperListViewer.currentWallpaper = wallpapers.get(position);
                startActivity(new Intent(getContext(), WallpaperListViewer.class));
            });
            return grid;
        }
    }
}
