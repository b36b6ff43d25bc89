/*
 * Keeps one AdView for the whole app, built on the application context. init requests it only
 * once. show moves that view into the given page, or parks the page until the load listener can
 * fill it. Only the last page that asked is remembered.
 */
package com.dalvodex.themes;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Preloads the ad shown on the viewer's placeholder pages. A page that asks before the ad is ready
 * is kept as pending and gets the ad once it loads.
 */
public class AdManager {
    public static AdView handle;
    public static boolean ready, loading;
    public static ViewGroup pending;

    public static void init() {
        // Later calls return here, so no second request is made, even after a failed load.
        if (handle != null)
            return;
        handle = new AdView(App.appContext);
        loading = true;
        handle.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                ready = true;
                if (pending != null)
                    show(pending);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
            }
        });
        handle.loadAd(new AdRequest.Builder().build());
    }

    public static void show(ViewGroup page) {
        if (!ready) {
            pending = page;
            return;
        }
        pending = null;
        // A view can have only one parent, so the ad is first taken from the page that showed it
        // before.
        if (handle.getParent() != null)
            ((ViewGroup) handle.getParent()).removeView(handle);
        page.addView(handle);
    }
}
