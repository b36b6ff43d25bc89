/*
 * Runs the main action for a wallpaper not yet on disk. It shows the loading dialog and downloads
 * the wallpaper that is current at the call. On success it refreshes the action icon before
 * opening the crop dialog on the saved path. A failed download closes the dialog and shows a long
 * error toast.
 */
package listeners;

import android.widget.Toast;

import com.dalvodex.themes.R;
import com.dalvodex.themes.WallpaperListViewer;

import callbacks.Callback;
import callbacks.ConfirmCallback;
import models.Wallpaper;
import storage.WallpaperStore;

/**
 * The main action on an unsaved wallpaper: downloads it under the loading dialog, then updates the
 * icon and opens the apply dialog.
 */
public class DownloadThenCropCallback implements Callback {
    public final WallpaperListViewer viewer;

    public DownloadThenCropCallback(WallpaperListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onResult(Object data) {
        // The wallpaper is captured before the download, so the result belongs to it even if the
        // page changes meanwhile.
        final Wallpaper wallpaper = WallpaperListViewer.currentWallpaper;
        viewer.showLoadingDialog();
        WallpaperStore.download(wallpaper, new ConfirmCallback() {
            @Override
            public void onConfirm(Object file) {
                viewer.dismissLoadingDialog();
                viewer.updateMainActionIcon();
                viewer.showCropDialog(wallpaper.getPath(), true);
            }

            @Override
            public void onDecline(int negativeAction) {
                viewer.dismissLoadingDialog();
                Toast.makeText(viewer, R.string.setWlp_somethingwrong, Toast.LENGTH_LONG).show();
            }
        });
    }
}
