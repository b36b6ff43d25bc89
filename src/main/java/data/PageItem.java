/*
 * A plain holder that pairs a tab title with its wallpaper list. The list is stored as given.
 */
package data;

import java.util.List;

import models.Wallpaper;

/**
 * One category of the feed, shown as one tab.
 */
public class PageItem {
    public String title;
    public List<Wallpaper> wallpapers;

    public PageItem(String title, List<Wallpaper> wallpapers) {
        this.title = title;
        this.wallpapers = wallpapers;
    }
}
