/*
 * Runs the app's main screen. It picks a left-to-right or right-to-left layout, wires the toolbar,
 * drawer and tabs, and asks DataLoader for a list of PageItem that TabsPagerAdapter turns into
 * pages, switching between a progress view, the pages and a noContent view as the load moves on.
 * Banner and interstitial ads are loaded here, and showInterstitialAd puts full-screen ads behind
 * a call counter before handing control back through a Callback. Going back from the page at index
 * 1 opens a rate dialog, which leads either to the store or to a feedback form sent by mail. The
 * static instance points at this activity from onCreate until onDestroy.
 */
package com.dalvodex.themes;

import adapters.TabsPagerAdapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import callbacks.Callback;
import callbacks.LoadCallback;

import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.koushikdutta.ion.Ion;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.mxn.soul.flowingdrawer_core.FlowingMenuLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import data.DataLoader;
import data.PageItem;

import java.util.List;
import java.util.Locale;

import listeners.AdLoadListener;
import listeners.MailFailCallback;
import listeners.MailSuccessCallback;
import listeners.MoreAppsListener;
import listeners.NavigationClickListener;
import listeners.RefreshClickListener;

import network.ResponseHandler;

import storage.Preferences;

import util.AppInit;
import utils.DisplayUtils;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Set to this activity in onCreate and reset to null in onDestroy.
     */
    public static MainActivity instance;

    public ViewPager viewPager;
    public FlowingDrawer drawer;
    public SmartTabLayout tabLayout;
    public RecyclerView recyclerView;
    public TabsPagerAdapter pagerAdapter;
    public AdView adView;

    /**
     * Holds the last non-empty page list from DataLoader; a later empty result leaves it in place,
     * so the pager keeps its pages.
     */
    public List<PageItem> tabs;

    public InterstitialAd interstitialAd;

    /**
     * Static, and true from the start of loadInterstitialAd until either load callback runs;
     * showInterstitialAd reads it so it does not show an ad while a load is in flight.
     */
    public static boolean adLoading;
    /**
     * Starts at 2 so the second call of showInterstitialAd reaches the threshold: the first call
     * makes it 3 (no ad), the second makes it 4 (ad). It is reset to 0 only when an ad is
     * dismissed, so after that every fourth call qualifies.
     */
    public int interstitialCount = 2;
    /**
     * Set on the low-rating path of the rate dialog; the dialog's dismiss listener reads it to
     * decide whether the activity finishes.
     */
    public boolean feedbackGiven = false;

    @Override
    public final void onBackPressed() {
        // Page index 1 acts as the home page, and loadData also lands there, so back from any
        // other page returns to it first.
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        } else {
            // On the home page, back shows the rate dialog. When stored preferences suppress the
            // dialog, normal back handling runs; otherwise the dialog's dismiss listener decides
            // whether the activity finishes.
            if (!showRateUsDialog(true, false))
                super.onBackPressed();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        instance = this;


        // Right-to-left locales get activity_main_rtl instead, so every id looked up below has to
        // exist in both layouts.
        boolean isLtr = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;
        if (isLtr) {
            setContentView(R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_main_rtl);
        }

        viewPager = findViewById(R.id.viewPager);
        FlowingMenuLayout menuLayout = findViewById(R.id.menulayout);
        tabLayout = findViewById(R.id.viewpagertab);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawerlayout);

        drawer.setTouchMode(1);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        NavigationView navigationView = findViewById(R.id.vNavigation);
        navigationView.setNavigationItemSelectedListener(this);

        this.recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Fetch the "more apps" list from the configured link
        MoreAppsListener moreAppsListener = new MoreAppsListener(this);
        Ion.with(App.instance).load(App.instance.getString(R.string.MoreAppsLink)).asString()
                .setCallback(new ResponseHandler(moreAppsListener));

        AppInit.start();
        // Request code 1 has to match the case in onRequestPermissionsResult, which reads the two
        // results in this order.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // Starts the first page load; the tryAgain button wired next repeats it after a failure.
        loadData();


        findViewById(R.id.tryAgain).setOnClickListener(view -> loadData());
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner starts hidden while its request loads; AdLoadListener gets this activity so
        // it can react to the load events.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdLoadListener(this));
        adView.loadAd(adRequest);


        // Starts the first interstitial load so that an ad may already be held when
        // showInterstitialAd first reaches the counter threshold.
        loadInterstitialAd();

        AdManager.init();


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves navigation items unmarked, and drawer item taps have no effect
        // here.
        return false;
    }

    /**
     * Shows the progress view, then asks the shared DataLoader for pages. onSuccess builds a new
     * adapter and the tabs, and onError shows only the noContent view. It can be called again;
     * each success rebuilds the adapter.
     */
    public final void loadData() {
        // If any of these lookups throws, the activity closes and no load starts.
        try {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.noContent).setVisibility(View.GONE);
        } catch (Exception e) {
            finish();
            return;
        }

        LoadCallback<List<PageItem>> callback = new LoadCallback<List<PageItem>>() {
            @Override
            public void onSuccess(List<PageItem> data) {

                Log.e("tag1", "data captured by callback");

                findViewById(R.id.progressBar).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                findViewById(R.id.noContent).setVisibility(View.GONE);

                // An empty or null result closes the activity when no tabs were loaded before,
                // and otherwise keeps the loaded tabs.
                if (data == null || data.size() == 0) {
                    if (tabs == null || tabs.size() == 0) {
                        finish();
                        return;
                    }
                    return;
                }
                tabs = data;

                pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabs);

                Log.e("tag1", "show data");
                // If setAdapter throws, the existing adapter is only told its data changed, and
                // any error there is swallowed, so tab setup below still runs.
                try {
                    viewPager.setAdapter(pagerAdapter);
                } catch (Exception e) {
                    if (viewPager != null && pagerAdapter != null) {
                        try{
                            pagerAdapter.notifyDataSetChanged();
                        }catch (Exception ex){}

                    }
                }

                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

                // The custom tab view is set before setViewPager so that the tabs it builds from
                // the pager use TabViewCreator.
                tabLayout.setCustomTabView(new TabViewCreator(MainActivity.this, inflater));
                tabLayout.setViewPager(viewPager);

                findViewById(R.id.refresh).setOnClickListener(new RefreshClickListener(MainActivity.this));
                // Opens page 1, the page that onBackPressed treats as home.
                viewPager.setCurrentItem(1);
            }

            @Override
            public void onError(int err) {
                // The progress view and the pages hide and only noContent shows, whatever the
                // error code is.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.GONE);
                findViewById(R.id.noContent).setVisibility(View.VISIBLE);
            }
        };

        // The loader is created lazily on first use
        App app = App.instance;
        DataLoader loader = app.dataLoader;
        if (loader != null) {
            loader.load(callback);
        } else {
            (app.dataLoader = new DataLoader()).load(callback);
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_options, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // The auto_changer item opens WallpaperListViewer's timer dialog; every item, handled or
        // not, then goes on to the superclass.
        switch (item.getItemId()) {


            case R.id.auto_changer:
                WallpaperListViewer.showTimerDialog(MainActivity.this);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        instance = null;

        // AdManager's ready, pending and handle are cleared, and the handle destroyed, only when a
        // handle exists; loading is reset either way.
        if (AdManager.handle != null) {
            AdManager.ready = false;
            AdManager.loading = false;
            AdManager.pending = null;
            AdManager.handle.destroy();
            AdManager.handle = null;
        }

        AdManager.loading = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 1:

                // Request code 1 covers two permissions. A toast appears if either is denied or
                // the request is cancelled.
                if (grantResults.length < 2 || !(grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MainActivity.this, "Please accept permisions to use this app", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Shows the rate dialog and returns true, or returns false without showing it when forceShow
     * is false and either stored flag reads 1. With showFeedbackIfNo set, closing the dialog
     * finishes the activity unless a low rating led to the feedback form.
     */
    public final boolean showRateUsDialog(boolean showFeedbackIfNo, boolean forceShow) {
        // Cleared on each call so that a low rating from an earlier dialog cannot stop this
        // dialog's dismiss from finishing the activity.
        feedbackGiven = false;
        if (!forceShow && (Preferences.getInt("rateUsNever") == 1 || Preferences.getInt("rated") == 1)) {
            return false;
        }

        Dialog rateDialog = new Dialog(this);
        rateDialog.setContentView(R.layout.rate_us_layout);
        rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rateDialog.show();

        DisplayUtils.init(this);
        RatingBar ratingBar = rateDialog.findViewById(R.id.ratingBar);
        ViewGroup.LayoutParams layoutParams = rateDialog.findViewById(R.id.bg).getLayoutParams();
        // The dialog is 80% of DisplayUtils.width, read after DisplayUtils.init(this); for
        // example, 1080 gives 864.
        layoutParams.width = (int) (DisplayUtils.width * 0.8);


        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                Log.e("tag1", "rating " + v);

                // Anything above 3.5 counts as high, so a rating of 4 opens the store, while 3.5
                // or less, for example 3, opens the feedback form.
                if (v > 3.5) {
                    Preferences.setString("rateUsNever", "1");
                    openPlayStore(MainActivity.this);
                    rateDialog.dismiss();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.feedback_apperciated), Toast.LENGTH_SHORT).show();
                    showFeedbackDialog(MainActivity.this);
                    // feedbackGiven is set before dismiss so that the dismiss listener sees it and
                    // keeps the activity open.
                    feedbackGiven = true;
                    rateDialog.dismiss();
                }
            }
        });
        // The rateUs button goes to the store whatever the rating is.
        rateDialog.findViewById(R.id.rateUs).setOnClickListener(view -> {
            Preferences.setString("rateUsNever", "1");
            openPlayStore(MainActivity.this);
            rateDialog.dismiss();
        });

        rateDialog.findViewById(R.id.later).setOnClickListener(new DismissClickListener(rateDialog));

        // Every way of closing the dialog passes through here, including later, rateUs, a high
        // rating and cancel. When opened from onBackPressed, this finishes the activity unless the
        // feedback path was taken.
        rateDialog.setOnDismissListener(dialogInterface -> {
            if (showFeedbackIfNo && !feedbackGiven) {
                finish();
            }
        });

        return true;

    }

    /**
     * Opens the store listing for this package through the market scheme, and falls back to the
     * web page when no app handles that scheme.
     */
    public static void openPlayStore(MainActivity activity) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /**
     * Shows a feedback form at 90% of DisplayUtils.width whose post button mails the typed text in
     * the background; the close and cancel buttons only dismiss it.
     */
    public static void showFeedbackDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature is removed before setContentView, because Android needs window
        // features requested before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.feedback_layout);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(dialog1 -> {

        });
        dialog.show();
        dialog.findViewById(R.id.close).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.cancel).setOnClickListener(view -> dialog.dismiss());

        DisplayUtils.init(context);
        ViewGroup.LayoutParams layoutParams = dialog.findViewById(R.id.bg).getLayoutParams();
        layoutParams.width = (int) (DisplayUtils.width * 0.9);

        TextView textView = dialog.findViewById(R.id.text);
        textView.setFocusable(true);

        dialog.findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text shows a toast and keeps the form open. Any other text is sent and the
                // dialog closes at once, while the mail result goes to MailSuccessCallback or
                // MailFailCallback.
                if (textView.getText().length() > 0) {


                    BackgroundMail.newBuilder(context)
                            .withUsername("feedback.sender@mail.example")
                            .withPassword("YOUR_GMAIL_PASSWORD")
                            .withMailto("feedback@mail.example")
                            .withType("text/plain")
                            .withSubject("Feedback from app :" + context.getString(R.string.app_name))
                            .withBody(textView.getText().toString())
                            .withOnSuccessCallback(new MailSuccessCallback())
                            .withOnFailCallback(new MailFailCallback())
                            .send();

                    dialog.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Starts an interstitial load with the admob id resource. On success the new ad replaces
     * interstitialAd, on failure interstitialAd keeps its old value, and adLoading clears either
     * way.
     */
    public final void loadInterstitialAd() {


        AdRequest adRequest = new AdRequest.Builder().build();

        adLoading = true;
        InterstitialAd.load(App.instance, App.instance.getString(R.string.admob_interstitial_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public final void onAdLoaded(InterstitialAd ad) {
                        adLoading = false;
                        interstitialAd = ad;
                        Log.e("AdsLoader", "onAdLoaded");
                    }

                    @Override
                    public final void onAdFailedToLoad(LoadAdError adError) {
                        adLoading = false;
                        Log.e("AdsLoader", "onAdFailedToLoad " + adError.getMessage());
                    }
                });
    }

    // Shows an interstitial only once every few calls; the callback always runs
    public final void showInterstitialAd(Callback callback) {
        Log.e("tag77", "show inter called");
        // The counter resets only when an ad is dismissed, so once it reaches 4 without an ad
        // shown, each later call (5, 6 and so on) tries again until one is shown.
        if (++interstitialCount >= 4) {
            // A loaded ad is shown once no new load is in flight.
            if (interstitialAd != null && !adLoading) {
                // In this branch the caller's callback waits until the ad is closed; then the
                // counter resets and the next ad starts loading.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public final void onAdDismissedFullScreenContent() {

                        interstitialCount = 0;
                        if (callback != null)
                            callback.onResult(null);

                        loadInterstitialAd();
                    }
                });
                interstitialAd.show(this);
            } else if (interstitialAd == null || !adLoading) {
                callback.onResult(null);
                loadInterstitialAd();
            } else {
                // An ad is held but a load is still running, so the caller proceeds without an ad
                // and no second load starts.
                callback.onResult(null);
            }
        } else {
            // Below the threshold, the caller proceeds at once with no ad.
            callback.onResult(null);
        }
    }


}
