/*
 * Robolectric tests of WallpaperListViewer and the timer service, each run against the file server
 * that the Before and After pair starts and stops around every test. Most tests reach the viewer
 * as a user would, through TestHost.startMain and openViewer, then drive it with clicks and wait
 * on the main looper for background downloads. The viewer's static wallpapers and currentWallpaper
 * are shared state: the first test sets them directly, and the others leave them to the tap that
 * opens the viewer. Dialogs, toasts and applied wallpapers are read back through Robolectric's
 * shadows.
 */
package com.dalvodex.themes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import models.Wallpaper;
import storage.WallpaperStore;
import utils.DisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListViewerTest {
    /**
     * Each test gets a fresh server, and the After method frees port 8080 for the next test.
     */
    @Before
    public void serve() throws Exception {
        TestHost.serve();
    }

    @After
    public void stop() {
        TestHost.stop();
    }

    /** Clicks a button of the showing dialog and returns the toast that the app answers with. */
    private static String click(int button) {
        // Cleared first so the wait below sees only a toast shown after this click; a toast left
        // over from an earlier step would end the wait at once.
        ShadowToast.reset();
        // The button is looked up only in the latest dialog, so that dialog must hold a view with
        // this id.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pagesPlaceholdersAndHeaderFollowTheSelection() {
        WallpaperListViewer.wallpapers = new ArrayList<>();
        // An empty list makes the viewer finish during setup.
        assertTrue(Robolectric.buildActivity(WallpaperListViewer.class).setup().get().isFinishing());

        List<Wallpaper> list = new ArrayList<>();
        // All twenty entries point at the same served image; the titles w0 to w19 make positions
        // traceable.
        for (int i = 0; i < 20; i++)
            list.add(new Wallpaper("w" + i, "http://localhost:8080/img/red.png", ""));
        WallpaperListViewer.wallpapers = list;
        WallpaperListViewer.currentWallpaper = list.get(0);
        WallpaperListViewer viewer = Robolectric.buildActivity(WallpaperListViewer.class).setup().get();
        // The blurred background appears only after the image arrives from the local server, so
        // the checks below wait for it.
        TestHost.waitFor(() -> viewer.blurredBackground.getDrawable() != null);
        Drawable first = viewer.blurredBackground.getDrawable();
        // The test expects the 20 wallpapers plus two placeholders, at entries 8 and 16 of the
        // viewer's list, giving 20 + 2 = 22 pages. Page 9 then shows w8, one past the first
        // placeholder.
        assertEquals(22, viewer.viewPager.getAdapter().getCount());
        assertTrue(WallpaperListViewer.wallpapers.get(8).placeholder && WallpaperListViewer.wallpapers.get(16).placeholder);

        // On a placeholder page, the main action and share are hidden.
        viewer.viewPager.setCurrentItem(8);
        assertEquals(View.INVISIBLE, viewer.mainActionButton.getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.share).getVisibility());
        // The same ACTION_DOWN event is used for both checks, so only the looper time between them
        // differs: the pager refuses the touch at first and takes it after 1300 ms.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(viewer.viewPager.onTouchEvent(down));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(viewer.viewPager.onTouchEvent(down));

        viewer.viewPager.setCurrentItem(9);
        // Leaving the placeholder sets the shared currentWallpaper to the original object from
        // list, and the title and crop button follow it.
        assertSame(list.get(8), WallpaperListViewer.currentWallpaper);
        assertEquals("w8", viewer.titleView.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.crop).getVisibility());
        // The background must be replaced by a new drawable, even though every entry points at the
        // same image.
        TestHost.waitFor(() -> viewer.blurredBackground.getDrawable() != first);
    }

    @Test
    public void mainActionDownloadsThenAppliesToEachScreen() {
        // The first wallpaper of tab 0, opened through the grid, starts unsaved. The main button
        // downloads it under a loading dialog, and loadingDialog returns to null when the download
        // is done.
        WallpaperListViewer viewer = TestHost.openViewer(TestHost.startMain(), 0);
        assertFalse(WallpaperStore.isSaved(WallpaperListViewer.currentWallpaper));
        viewer.mainActionButton.performClick();
        TestHost.waitFor(() -> viewer.loadingDialog == null);
        assertTrue(WallpaperStore.isSaved(WallpaperListViewer.currentWallpaper));
        // Once the file is saved, the button shows ic_done, the timer button appears, and the
        // dialog shown next hides its adjust button on this path.
        assertEquals(R.drawable.ic_done, shadowOf(viewer.mainActionButton.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, viewer.timerButton.getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.adjust).getVisibility());

        String set = viewer.getString(R.string.wallpaperSet);
        ShadowWallpaperManager wm = shadowOf(WallpaperManager.getInstance(viewer));
        // Each apply is answered by the wallpaperSet toast. The wallpaper choice sets only the
        // home screen, at the DisplayUtils size.
        assertEquals(set, click(R.id.wallpaper));
        Bitmap home = wm.getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(DisplayUtils.width, home.getWidth());
        assertEquals(DisplayUtils.height, home.getHeight());
        assertNull(wm.getBitmap(WallpaperManager.FLAG_LOCK));

        // Now that the file is saved, the main button reopens the choice dialog.
        viewer.mainActionButton.performClick();
        assertEquals(set, click(R.id.lockscreen));
        Bitmap lock = wm.getBitmap(WallpaperManager.FLAG_LOCK);
        assertNotNull(lock);
        // Setting the lock screen leaves the home bitmap as the very same object.
        assertSame(home, wm.getBitmap(WallpaperManager.FLAG_SYSTEM));

        viewer.mainActionButton.performClick();
        // booth replaces both screens, each with a new bitmap object.
        assertEquals(set, click(R.id.booth));
        assertNotSame(home, wm.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotSame(lock, wm.getBitmap(WallpaperManager.FLAG_LOCK));

        // A path that does not exist makes the apply end in the setWlp_somethingwrong toast rather
        // than an exception.
        viewer.showCropDialog(new File("missing.jpg").getPath(), true);
        assertEquals(viewer.getString(R.string.setWlp_somethingwrong), click(R.id.wallpaper));
    }

    @Test
    public void cropAsksBeforeDownloadingUnlessToldNeverAgain() {
        WallpaperListViewer viewer = TestHost.openViewer(TestHost.startMain(), 0);
        Wallpaper red = WallpaperListViewer.currentWallpaper;
        // Crop asks first. Cancel closes that dialog, and a second of looper time then shows that
        // nothing was downloaded.
        viewer.findViewById(R.id.crop).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(WallpaperStore.isSaved(red));

        viewer.findViewById(R.id.crop).performClick();
        // Ticking checkBox starts the download. As the later tap shows, it also stops the question
        // for other wallpapers.
        ShadowDialog.getLatestDialog().findViewById(R.id.checkBox).performClick();
        // The wait ends only when the file is saved and the dialog that follows it, the one with
        // adjust, is showing.
        TestHost.waitFor(() -> WallpaperStore.isSaved(red) && ShadowDialog.getLatestDialog().findViewById(R.id.adjust) != null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.adjust).getVisibility());

        // On page 1 the remembered choice holds: crop downloads straight away, and the latest
        // dialog has no checkBox.
        viewer.viewPager.setCurrentItem(1);
        Wallpaper yellow = WallpaperListViewer.currentWallpaper;
        viewer.findViewById(R.id.crop).performClick();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.checkBox));
        TestHost.waitFor(() -> WallpaperStore.isSaved(yellow));
    }

    @Test
    public void adjustCropsToTheScreenRatioThenOffersApplyOnly() {
        WallpaperListViewer viewer = TestHost.openViewer(TestHost.startMain(), 0);
        viewer.findViewById(R.id.crop).performClick();
        // download in the ask dialog fetches the file; the dialog shown after it offers adjust.
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.adjust) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.adjust).performClick();

        // adjust starts uCrop for a result. The aspect extras are checked only through their
        // ratio, so X and Y may be the raw display size or any multiple of it.
        Intent crop = shadowOf(viewer).getNextStartedActivityForResult().intent;
        float ratio = (float) DisplayUtils.width / DisplayUtils.height;
        assertEquals(ratio, crop.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0)
                / crop.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 0), 0.001);
        // UCropActivity crops inside onCreate and finishes, so its result is ready right after
        // setup. The 0.02 tolerance covers rounding the crop to whole pixels.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        Uri output = result.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        assertEquals(ratio, (float) cropped.getWidth() / cropped.getHeight(), 0.02);

        // Handing the crop result back hides adjust, leaving only the apply choices.
        shadowOf(viewer).receiveResult(crop, Activity.RESULT_OK, result);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.adjust).getVisibility());
    }

    @Test
    public void shareDownloadsFirstThenSharesAContentUri() {
        // As on a device, Pictures lies in the external storage root that FileProvider's external-path names.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Sharing an unsaved wallpaper needs a download first, and loadingDialog is set as soon as
        // share is tapped.
        WallpaperListViewer viewer = TestHost.openViewer(TestHost.startMain(), 0);
        viewer.findViewById(R.id.share).performClick();
        assertNotNull(viewer.loadingDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        TestHost.waitFor(() -> viewer.loadingDialog == null);
        // The first pass reads the chooser started after the download, and the second reads the
        // one from tapping share on the saved file. The chooser from the last tap is not read.
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(viewer.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.dalvodex.themes/", uri.toString().substring(0, 30));
            viewer.findViewById(R.id.share).performClick();
        }
    }

    @Test
    public void timerAppliesSavedWallpapersInTurn() throws Exception {
        MainActivity main = TestHost.startMain();
        // With no saved files, the timer menu answers with a toast and opens no dialog.
        shadowOf(main).clickMenuItem(R.id.auto_changer);
        assertEquals("Download some Wallpaper first!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Two files copied into Pictures/Themes count as saved wallpapers; their .jpg names hold
        // PNG bytes.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Themes");
        folder.mkdirs();
        Files.copy(new File("stubs/feed/img/red.png").toPath(), new File(folder, "A.jpg").toPath());
        Files.copy(new File("stubs/feed/img/blue.png").toPath(), new File(folder, "B.jpg").toPath());
        Dialog dialog = pickTimer(main, true, 0);
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
        // The service start is checked only after both the option and the spinner entry are
        // chosen, and by then the dialog has closed.
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(myTimerService.class.getName(), started.getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // Robolectric records the start without running it, so the service is built from the
        // recorded intent, and running must then point at it.
        myTimerService service = Robolectric.buildService(myTimerService.class, started).create().startCommand(0, 1).get();
        assertSame(service, myTimerService.running);
        ShadowWallpaperManager wm = shadowOf(WallpaperManager.getInstance(main));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        Bitmap first = wm.getBitmap(WallpaperManager.FLAG_LOCK);
        assertNotNull(first);
        // After one minute of looper time, these choices have set only the lock screen.
        assertNull(wm.getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Picking option 1 while the service runs starts no new service. The lock bitmap is
        // unchanged one minute later and different after two.
        dialog = pickTimer(main, true, 1);
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertSame(first, wm.getBitmap(WallpaperManager.FLAG_LOCK));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotSame(first, wm.getBitmap(WallpaperManager.FLAG_LOCK));

        shadowOf(main).clickMenuItem(R.id.auto_changer);
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.switch1)).setChecked(false);
        assertNull(myTimerService.running);
    }

    /** Opens the timer dialog from the main menu, checks the switch as found, then taps option `index`. */
    private static Dialog pickTimer(MainActivity main, boolean running, int index) {
        shadowOf(main).clickMenuItem(R.id.auto_changer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Switch enable = dialog.findViewById(R.id.switch1);
        // The switch must show, as the dialog opens, whether the service is running.
        assertEquals(myTimerService.running != null, enable.isChecked());
        enable.setChecked(running);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // The RecyclerView is measured and laid out by hand at 400 by 600 so that rows exist.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);
        CheckedTextView row = (CheckedTextView) list.findViewHolderForAdapterPosition(index).itemView;
        row.performClick();
        return dialog;
    }
}
