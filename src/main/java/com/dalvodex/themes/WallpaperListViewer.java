/*
 * Shows a swipeable full-screen pager over the static wallpapers list and lets the user download,
 * crop, share and apply the wallpaper on screen, and set up a wallpaper-changing timer. The caller
 * fills the static wallpapers and currentWallpaper before starting the activity. onCreate copies
 * the list and inserts ad placeholder pages, and each page selection moves currentWallpaper, which
 * every action method then reads. Actions that need the image on disk go through confirmDownload
 * and WallpaperStore first. Applying runs from showCropDialog through an interstitial ad and
 * applyWallpaper into WallpaperSetTask, which fits the bitmap to the screen on a background
 * thread; onDestroy clears the static list again.
 */
package com.dalvodex.themes;

import Views.MyViewPager;

import adapters.WallpaperPagerAdapter;
import adapters.TimerOptionAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import callbacks.Callback;
import callbacks.ConfirmCallback;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.yalantis.ucrop.UCropActivity;

import models.TimerOption;
import models.Wallpaper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import listeners.AdLoadListener;
import listeners.BlurBackgroundListener;
import listeners.DownloadThenCropCallback;

import storage.ImageCache;
import storage.Preferences;
import storage.WallpaperStore;

import utils.DisplayUtils;

public class WallpaperListViewer extends BaseActivity{
    public static List<Wallpaper> wallpapers;

    public ImageView blurredBackground;
    public MyViewPager viewPager;
    public static Wallpaper currentWallpaper;

    public ImageView mainActionButton;
    public ImageCache imageCache;
    public TextView titleView;
    public Dialog loadingDialog;
    public View header, loadingView;
    public AdView adView;
    public ImageView timerButton;

    public static void showTimerDialog(final Activity activity){

        // The timer cycles through downloaded wallpapers, so with none stored only a toast is
        // shown and no dialog opens.
        if(WallpaperStore.getAll().size()==0){
            Toast.makeText(activity, "Download some Wallpaper first!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown before its views are wired, so findViewById on it below runs against
        // the inflated layout.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.timer_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setCancelable(true);

        final RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Each option holds its interval in minutes plus a label; the last two are 24 * 60 = 1440
        // and 2 * 24 * 60 = 2880 minutes. The position of an option in this list is what gets
        // stored under "time".
        final List<TimerOption> timerOptionList = new ArrayList<>();
        timerOptionList.add(new TimerOption(1, "1 min"));
        timerOptionList.add(new TimerOption(2, "2 min"));
        timerOptionList.add(new TimerOption(5, "5 min"));
        timerOptionList.add(new TimerOption(10, "10 min"));
        timerOptionList.add(new TimerOption(15, "15 min"));
        timerOptionList.add(new TimerOption(20, "20 min"));
        timerOptionList.add(new TimerOption(30, "30 min"));
        timerOptionList.add(new TimerOption(45, "45 min"));
        timerOptionList.add(new TimerOption(60, "1 hour"));
        timerOptionList.add(new TimerOption(120, "2 hour"));
        timerOptionList.add(new TimerOption(24 * 60, "1 day"));
        timerOptionList.add(new TimerOption(2 * 24 * 60, "2 day"));

        // The position in this list is the screen choice stored under "screen" and later read back
        // with getInt, so the order of these three entries is part of the stored value.
        List<String> list = new ArrayList<String>();
        list.add("Home screen");
        list.add("Lock screen");
        list.add("Home & lock screen");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = dialog.findViewById(R.id.spinner);
        spinner.setAdapter(dataAdapter);

        spinner.setSelection(Preferences.getInt("screen"));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public  void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every spinner change is saved at once, even if no interval is then picked.
                Preferences.setString("screen", ""+position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        View bg = dialog.findViewById(R.id.bg);
        ViewGroup.LayoutParams params = bg.getLayoutParams();
        // The dialog background is sized to 84% of the screen width, for example 1080 * 0.84 = 907
        // pixels after the int cast.
        params.width = (int) (DisplayUtils.width * 0.84);

        final Switch enableSwitch = dialog.findViewById(R.id.switch1);

        // A non-null myTimerService.running is taken as an active timer; without one, the list and
        // spinner start disabled and dimmed to 60% alpha.
        if(myTimerService.running!=null)
            enableSwitch.setChecked(true);
        else {
            enableSwitch.setChecked(false);
            recyclerView.setEnabled(false);
            spinner.setEnabled(false);
            recyclerView.setAlpha(0.6f);
        }
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off stops a running timer at once, while turning it on only
                // enables the controls; no timer starts until an interval is tapped.
                if(!isChecked){
                    if(myTimerService.running!=null)
                        myTimerService.running.stop();
                    recyclerView.setEnabled(false);
                    spinner.setEnabled(false);
                    recyclerView.setAlpha(0.6f);
                }else{
                    recyclerView.setEnabled(true);
                    spinner.setEnabled(true);
                    recyclerView.setAlpha(1);
                }
            }
        });

        // -1 marks no row as selected; with a running timer, the stored "time" index highlights
        // the interval in use.
        int selectedIndex = -1;
        if(myTimerService.running!=null)
            selectedIndex = Preferences.getInt("time");

        TimerOptionAdapter adapter = new TimerOptionAdapter(timerOptionList, new Callback() {
            @Override
            public void onResult(Object data) {
                // Taps on the list are ignored while the switch is off, because setEnabled on the
                // RecyclerView alone does not block its item clicks.
                if(!enableSwitch.isChecked())
                    return;

                Preferences.setString("screen", ""+spinner.getSelectedItemPosition());

                TimerOption option = (TimerOption) data;

                // indexOf matches the option object from timerOptionList itself, so the stored
                // value is its position from 0 to 11.
                Preferences.setString("time", ""+timerOptionList.indexOf(option));

                // Without a running timer, the interval is handed over through the "timer"
                // preference before the service starts; with one, the running instance is
                // rescheduled directly.
                if (myTimerService.running == null) {
                    Preferences.setString("timer", "" + option.minutes);
                    App.appContext.startService(new Intent(App.appContext, myTimerService.class));
                } else {
                    myTimerService.running.schedule(option.minutes);
                }
                dialog.dismiss();
            }
        }, activity, selectedIndex);

        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("tag1", "res code "+requestCode+"/"+resultCode);

        // Request code 1 comes back with an int extra "result"; a value of 2 reopens the options
        // menu for the current wallpaper, anchored on the more button.
        if(requestCode==1){

            if(resultCode==RESULT_OK){
                Log.e("tag1", "res ok");

                int res = data.getIntExtra("result", 0);
                Log.e("tag1", "res res "+res);

                if(res==2){
                    showOptionsMenu(currentWallpaper, findViewById(R.id.more));
                    Toast.makeText(this, "showing options", Toast.LENGTH_SHORT).show();
                }

            }
            if(resultCode==RESULT_CANCELED){
                Log.e("tag1", "res code "+requestCode);
            }
            return;

        }

        // 69: uCrop request code, 96: uCrop error result
        if (resultCode == RESULT_OK && requestCode == 69) {
            // A finished crop is shown in the apply dialog with FromDownload set to true, so the
            // adjust button is hidden for the cropped file.
            final Uri resultUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            showCropDialog(resultUri.getPath(), true);

        } else if (resultCode == 96) {
            // Result code 96 carries the crop error as a serializable extra, and only its message
            // is shown.
            final Throwable cropError = (Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error");
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pager has nothing to show without a list, so the activity closes before any layout
        // is set.
        if(wallpapers==null || wallpapers.size()==0){
            finish();
            return;
        }

        setContentView(R.layout.activity_wallpaper_list_viewer);

        ///banner ad
        adView = findViewById(R.id.adView);
        // The banner stays hidden while loading; AdLoadListener receives the load events.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdLoadListener(this));
        adView.loadAd(adRequest);

        titleView = findViewById(R.id.title);
        loadingView = findViewById(R.id.loading);
        header = findViewById(R.id.header);

        timerButton = findViewById(R.id.timer);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimerDialog(WallpaperListViewer.this);
            }
        });

        mainActionButton = findViewById(R.id.main_action);

        viewPager = findViewById(R.id.viewPager);
        blurredBackground = findViewById(R.id.blured);

        // Working on a copy keeps the removals and inserts below out of the list the caller handed
        // over.
        wallpapers = new ArrayList<>(wallpapers);

        // Stale placeholder pages from an earlier run are dropped; i is stepped back because
        // remove shifts the next item into the same index.
        for(int i=0;i<wallpapers.size(); i++){
            if(wallpapers.get(i).placeholder) {
                wallpapers.remove(i);
                i--;
            }
        }

        // insert an ad placeholder page after every 8 wallpapers
        if(AppConfig.showAds) {
            // The list grows while the loop runs, so inserts land at indices 8, 16, 24 of the
            // growing list; with 20 wallpapers, placeholders end up at 8 and 16 and the list has
            // 22 entries.
            for(int i=0;i<wallpapers.size(); i++) {
                if(i % 8 == 0 && i!=0) {
                    Wallpaper wallpaper = new Wallpaper("", "", "");
                    wallpaper.placeholder = true;
                    wallpapers.add(i, wallpaper);
                }
            }
        }

        loadingView.setVisibility(View.GONE);

        viewPager.setAdapter(new WallpaperPagerAdapter(getSupportFragmentManager(), wallpapers));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {});

        mainActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMainAction(WallpaperListViewer.this);
            }
        });

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(wallpapers==null || wallpapers.size()<=0)
                    return;
                // A placeholder page hides every action and locks swiping, so the user stays on
                // the ad page for at least 1300 ms before paging works again.
                if(wallpapers.get(position).placeholder){
                    loadingView.setVisibility(View.VISIBLE);
                    mainActionButton.setVisibility(View.INVISIBLE);
                    findViewById(R.id.crop).setVisibility(View.INVISIBLE);
                    findViewById(R.id.share).setVisibility(View.INVISIBLE);
                    viewPager.setPagingEnabled(false);
                    if(adView!=null)
                        adView.setVisibility(View.INVISIBLE);

                    // Only onFinish matters here; the 1000 ms tick interval does nothing, and the
                    // loading view hides when the 1300 ms run out.
                    new CountDownTimer(1300, 1000) {
                        public void onTick(long millisUntilFinished) {}
                        public void onFinish() {
                            loadingView.setVisibility(View.GONE);
                            viewPager.setPagingEnabled(true);
                        }
                    }.start();
                }else{
                    if(adView!=null)
                        adView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    mainActionButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.crop).setVisibility(View.VISIBLE);
                    findViewById(R.id.share).setVisibility(View.VISIBLE);
                }

                // The current wallpaper is updated for placeholder pages too, so the title and
                // background follow whatever page is on screen.
                changeCurrent(WallpaperListViewer.this, wallpapers.get(position));
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int position) {}
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        if(wallpapers==null)
            return;

        // indexOf finds the page of the wallpaper the caller opened, so the pager starts there
        // instead of on page 0.
        if(currentWallpaper!=null) {
            int position = wallpapers.indexOf(currentWallpaper);
            // Selecting the page that is already current fires no event, so it is set up here.
            if(position==viewPager.getCurrentItem())
                pageChangeListener.onPageSelected(position);
            // For any other position, setCurrentItem fires onPageSelected through the listener
            // added above.
            viewPager.setCurrentItem(position);
            titleView.setText(currentWallpaper.title);
        }
        titleView.setText(currentWallpaper.title);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsMenu(currentWallpaper, v);
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing runs only after the interstitial callback returns, so the ad comes
                // before the share sheet.
                MainActivity.instance.showInterstitialAd(new Callback() {
                    @Override
                    public void onResult(Object data) {
                        shareCurrent(WallpaperListViewer.this);
                    }
                });
            }
        });
        findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropCurrent();
            }
        });
    }

    /**
     * A wallpaper on disk goes straight to the crop dialog with the adjust button visible;
     * otherwise the user confirms, the file is downloaded, the main button icon is refreshed, and
     * only then does the dialog open.
     */
    public void cropCurrent(){
        if(WallpaperStore.isSaved(currentWallpaper)){
            showCropDialog(currentWallpaper.getPath(), false);
        }else{
            // Declining either the prompt or the download leaves everything unchanged.
            confirmDownload(new ConfirmCallback() {
                @Override
                public void onConfirm(Object data) {
                    WallpaperStore.download(currentWallpaper, new ConfirmCallback() {
                        @Override
                        public void onConfirm(Object data) {
                            updateMainActionIcon();
                            showCropDialog(currentWallpaper.getPath(), false);
                        }

                        @Override
                        public void onDecline(int negativeAction) {

                        }
                    });
                }

                @Override
                public void onDecline(int negativeAction) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static list makes a later onCreate finish at once unless a caller sets the
        // list again.
        wallpapers = null;
    }


    /**
     * Any exception from dismiss is ignored, and the field is cleared in every case, so a second
     * call finds null and does nothing.
     */
    public void dismissLoadingDialog(){
        try{
            if(loadingDialog!=null)
                loadingDialog.dismiss();
        }catch (Exception e){

        }
        loadingDialog = null;
    }

    public void shareImage(String path){
        File mediaFile = new File(path);
        // The FileProvider authority is the package name, which must match the provider declared
        // for the app.
        Uri uri = FileProvider.getUriForFile(App.appContext, getPackageName(), mediaFile);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_more_here) + "https://play.google.com/store/apps/details?id=" + getPackageName());
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI; NEW_TASK is
        // needed because the chooser is started from the application context, not from this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, "Share Image using");
            // setFlags replaces the chooser's flags with NEW_TASK alone, which the
            // application-context start needs.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.appContext.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(App.appContext, "No application found to open this file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * FromDownload hides the adjust (crop) button; each of the other three buttons shows an
     * interstitial and then applies the file at path to the home screen (0), lock screen (1) or
     * both (2).
     */
    public void showCropDialog(final String path, boolean FromDownload) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.crop_dialog);

        dialog.findViewById(R.id.adjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                int viewedWidth = DisplayUtils.width;
                int viewedHeight = DisplayUtils.height;

                // reduce the screen size to its aspect ratio
                int divisor = gcd(viewedWidth, viewedHeight);
                String ratioString = "";
                if(viewedWidth>viewedHeight){
                    ratioString = viewedWidth/divisor+":"+viewedHeight/divisor;
                }else{
                    ratioString = viewedHeight/divisor+":"+viewedWidth/divisor;
                }

                // The ratio string always puts the larger number first, so X gets the smaller part
                // in both branches: for a 1080x2340 screen, gcd is 180, the string is "13:6", and
                // the crop ratio becomes X 6, Y 13.
                String [] ratioStrings = ratioString.split(":");
                int cropWRatio = Integer.parseInt(ratioStrings[1]);
                int cropHRatio = Integer.parseInt(ratioStrings[0]);


                Uri sourceUri = Uri.fromFile(new File(path));
                // The cropped copy is written next to the downloads as the title plus
                // "_croped.jpg", so cropping the same wallpaper again targets the same file name.
                File wallpaperFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Wallpaper.getFolderName());
                Uri destinationUri = Uri.fromFile(new File(wallpaperFolder.getPath() + "/" + currentWallpaper.title + "_croped.jpg"));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.yalantis.ucrop.InputUri", sourceUri);
                bundle.putParcelable("com.yalantis.ucrop.OutputUri", destinationUri);
                bundle.putFloat("com.yalantis.ucrop.AspectRatioX", cropWRatio);
                bundle.putFloat("com.yalantis.ucrop.AspectRatioY", cropHRatio);
                intent.setClass(WallpaperListViewer.this, UCropActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 69);
            }
        });

        // The adjust button stays hidden only when FromDownload is true; the other three buttons
        // are always shown.
        if(FromDownload) {
            dialog.findViewById(R.id.adjust).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MainActivity.instance.showInterstitialAd(new Callback() {
                    @Override
                    public void onResult(Object data) {
                        applyWallpaper(WallpaperListViewer.this, path, 0);
                    }
                });
            }
        });
        dialog.findViewById(R.id.lockscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.instance.showInterstitialAd(new Callback() {
                    @Override
                    public void onResult(Object data) {
                        applyWallpaper(WallpaperListViewer.this, path, 1);
                    }
                });
            }
        });
        dialog.findViewById(R.id.booth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.instance.showInterstitialAd(new Callback() {
                    @Override
                    public void onResult(Object data) {
                        applyWallpaper(WallpaperListViewer.this, path, 2);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Euclid's algorithm by recursion: gcd(1080, 2340) steps to gcd(2340, 1080), gcd(1080, 180),
     * gcd(180, 0) and returns 180.
     */
    public int gcd(int p, int q) {
        if (q == 0) return p;
        return gcd(q, p % q);
    }

    /**
     * currentWallpaper is static, so this page choice is what the static handleMainAction and
     * shareCurrent act on.
     */
    private void changeCurrent(WallpaperListViewer viewer, Wallpaper wallpaper){
        currentWallpaper = wallpaper;
        updateMainActionIcon();
        titleView.setText(wallpaper.title);

        // load the wallpaper as a bitmap for the blurred background
        Glide.with(viewer).asBitmap().load(wallpaper.url).listener(new BlurBackgroundListener(viewer)).submit();
    }

    /**
     * Saved and unsaved wallpapers get different menu resources; download and share go through an
     * interstitial first, while crop runs at once.
     */
    public void showOptionsMenu(Wallpaper wallpaper, View anchorView){
        PopupMenu menu = new PopupMenu(anchorView.getContext(), anchorView);
        MenuInflater menuInflater = menu.getMenuInflater();

        if(WallpaperStore.isSaved(wallpaper))
            menuInflater.inflate(R.menu.wallpaper_options_menu2, menu.getMenu());
        else
            menuInflater.inflate(R.menu.wallpaper_options_menu, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Returning true marks the item as handled; any other item id returns false.
                switch (item.getItemId()){
                    case R.id.download:
                        MainActivity.instance.showInterstitialAd(new Callback() {
                            @Override
                            public void onResult(Object data) {
                                handleMainAction(WallpaperListViewer.this);
                            }
                        });
                        return true;
                    case R.id.share:
                        MainActivity.instance.showInterstitialAd(new Callback() {
                            @Override
                            public void onResult(Object data) {
                                shareCurrent(WallpaperListViewer.this);
                            }
                        });
                        return true;
                    case R.id.crop:
                        cropCurrent();
                        return true;

                    default: return false;
                }
            }
        });
        menu.show();
    }

    /**
     * The timer button shows only for a wallpaper already on disk.
     */
    public void updateMainActionIcon(){
        if(WallpaperStore.isSaved(currentWallpaper)) {
            mainActionButton.setImageResource(R.drawable.ic_done);
            timerButton.setVisibility(View.VISIBLE);
        }
        else {
            mainActionButton.setImageResource(R.drawable.ic_download);
            timerButton.setVisibility(View.GONE);
        }
    }

    /**
     * A saved wallpaper opens the apply dialog without the adjust button; an unsaved one shows an
     * interstitial, and DownloadThenCropCallback receives its result.
     */
    public static void handleMainAction(WallpaperListViewer viewer){
        if(WallpaperStore.isSaved(currentWallpaper)){
            viewer.showCropDialog(currentWallpaper.getPath(), true);
        }else{
            MainActivity.instance.showInterstitialAd(new DownloadThenCropCallback(viewer));
        }
    }

    /**
     * Returns false only when WallpaperManager throws IOException, and true otherwise.
     */
    public static boolean setWallpaperBitmap(WallpaperListViewer viewer, Bitmap bitmap, boolean lock){
        WallpaperManager wm = WallpaperManager.getInstance(viewer);
        try {
            if(lock){
                // On API 24+ FLAG_LOCK targets only the lock screen, and FLAG_SYSTEM below only the
                // home screen. Older versions have no separate lock wallpaper, so both branches fall
                // back to the single-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    wm.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                else
                    wm.setBitmap(bitmap);
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    wm.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                else
                    wm.setBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The loading dialog opened here is dismissed in WallpaperSetTask.onPostExecute whether
     * setting succeeds or fails.
     */
    public static void applyWallpaper(WallpaperListViewer viewer, String path, int type){
        DisplayUtils.hideSystemBars(viewer);
        viewer.showLoadingDialog();
        // WallpaperSetTask is an inner class, so it is created through the viewer instance it
        // reports back to.
        viewer.new WallpaperSetTask(path, type).execute();
    }

    /**
     * Decodes the file off the main thread, cuts out the part matching the screen's shape, scales
     * it to the exact screen size, sets it on the chosen screens, and returns the bitmap on
     * success or null on any failure.
     */
    public final class WallpaperSetTask extends AsyncTask{
        public String filePath;
        public int destination;
        public WallpaperSetTask(String filePath, int destination){
            this.filePath = filePath;
            this.destination = destination;
        }



        @Override
        public Object doInBackground(Object[] objects) {

            File file = new File(filePath);
            // A missing file or one BitmapFactory cannot decode ends with null, which
            // onPostExecute reports as a failure.
            if(file.exists()){
                Bitmap cropedBitmap = null;
                Bitmap decodedBitmap = BitmapFactory.decodeFile(filePath);
                if(decodedBitmap==null)
                    return null;

                int left = 0;
                int top = 0;
                int width = decodedBitmap.getWidth();
                int height = decodedBitmap.getHeight();

                // Both ratios are height over width, so a larger value means a taller shape.
                float BitmapRatio = (float) height / (float) width;
                float ScreenRatio = (float) DisplayUtils.height / (float) DisplayUtils.width;

                // center-crop the bitmap to the screen's aspect ratio
                if (BitmapRatio > ScreenRatio) {
                    // A taller image keeps its full width and trims top and bottom: 1000x3000 on a
                    // 1080x2340 screen gives ratio 3.0 above 2.1667, height (int)(1000 * 2.1667) =
                    // 2166, and top (3000 - 2166) / 2 = 417.
                    height = (int) ((float) width * ScreenRatio);
                    top = Math.abs(decodedBitmap.getHeight() - height) / 2;

                } else {
                    // A wider or equal image keeps its full height and trims the sides: 1000x1000
                    // on a 1080x2340 screen gives width (int)(1000 / 2.1667) = 461 and left (1000
                    // - 461) / 2 = 269.
                    width = (int) ((float) height / ScreenRatio);
                    left = Math.abs(decodedBitmap.getWidth() - width) / 2;
                }
                cropedBitmap = Bitmap.createBitmap(decodedBitmap, left, top,width,height);

                // After the crop the shape already matches the screen, so scaling to
                // DisplayUtils.width by DisplayUtils.height keeps the image from being stretched.
                cropedBitmap = Bitmap.createScaledBitmap(cropedBitmap, DisplayUtils.width, DisplayUtils.height, true);

                // 0: home screen, 1: lock screen, 2: both
                if(destination==1) {
                    if(setWallpaperBitmap(WallpaperListViewer.this, cropedBitmap, true))
                        return  cropedBitmap;
                }else if(destination==0) {
                    if(setWallpaperBitmap(WallpaperListViewer.this, cropedBitmap, false))
                        return cropedBitmap;
                }else if(destination==2) {
                    // The home screen is set first; because of &&, a failure there skips the lock
                    // screen and the task returns null.
                    if(setWallpaperBitmap(WallpaperListViewer.this, cropedBitmap, false) && setWallpaperBitmap(WallpaperListViewer.this, cropedBitmap, true))
                        return cropedBitmap;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // On success the bitmap has served its purpose once set, so its pixel memory is freed
            // before the toast.
            if(result!=null){
                ((Bitmap) result).recycle();
                Toast.makeText(WallpaperListViewer.this, getString(R.string.wallpaperSet), Toast.LENGTH_LONG).show();
                dismissLoadingDialog();
            }else{
                dismissLoadingDialog();
                Toast.makeText(WallpaperListViewer.this, getString(R.string.setWlp_somethingwrong), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The field keeps only the latest dialog, so calling this twice before a dismiss leaves the
     * first dialog unreachable by dismissLoadingDialog.
     */
    public void showLoadingDialog(){
        loadingDialog = new Dialog(this);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(R.layout.loading_dialog);
        loadingDialog.show();
        View bg = loadingDialog.findViewById(R.id.bg);
        ViewGroup.LayoutParams params = bg.getLayoutParams();
        // The dialog background is sized to 80% of the screen width, for example 1080 * 0.8 = 864
        // pixels.
        params.width = (int) (DisplayUtils.width * 0.8);
    }

    /**
     * A saved wallpaper is shared at once; otherwise the loading dialog opens, and the download
     * confirmation hands its answer to ShareAfterConfirmCallback.
     */
    public static void shareCurrent(WallpaperListViewer viewer){
        if(WallpaperStore.isSaved(currentWallpaper)) {
            viewer.shareImage(currentWallpaper.getPath());
        }else {
            viewer.showLoadingDialog();

            viewer.confirmDownload(new ShareAfterConfirmCallback(viewer));
        }
    }

    public void confirmDownload(final ConfirmCallback callback){
        // Once NeverAskClickListener has stored "1", every later call confirms at once and no
        // dialog is shown.
        if(Preferences.getInt("NeverAskToDownload")==1) {
            callback.onConfirm(null);
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_download_first);
        // With cancel disabled, the dialog closes only through its three buttons, so the callback
        // always gets exactly one answer.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        View bg = dialog.findViewById(R.id.bg);
        ViewGroup.LayoutParams params = bg.getLayoutParams();
        params.width = (int) (DisplayUtils.width * 0.85);

        // The checkbox confirms the download and also turns off future prompts, the download
        // button confirms only, and cancel declines with code 1.
        dialog.findViewById(R.id.checkBox).setOnClickListener(
                new NeverAskClickListener(callback, dialog));

        dialog.findViewById(R.id.download).setOnClickListener(new DownloadClickListener(callback, dialog));

        dialog.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(callback, dialog));
    }
}
