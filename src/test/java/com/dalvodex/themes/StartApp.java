/*
 * Drives the whole app once against the local feed. TestHost.serve must come first, because the
 * activity's feed and image URLs point at port 8080. startMain returns only once tabs is set, so
 * both loops read loaded data.
 */
package com.dalvodex.themes;

import data.PageItem;
import models.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, left out of the default test run: `mvn -B test -Dtest=StartApp` serves stubs/feed,
 * launches MainActivity in Robolectric and prints the tabs and the selected page's wallpapers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.serve();
        MainActivity activity = TestHost.startMain();
        for (PageItem page : activity.tabs)
            System.out.println("tab: " + page.title);
        // The pager's current index picks the entry in tabs, which ties pager positions to indexes
        // in that list.
        for (Wallpaper wallpaper : activity.tabs.get(activity.viewPager.getCurrentItem()).wallpapers)
            System.out.println("wallpaper: " + wallpaper.title);
        TestHost.stop();
    }
}
