/*
 * Chains a confirm answer to a download and a share. On confirm, the wallpaper current at that
 * moment is saved. Only after the save finishes is the dialog closed, the icon refreshed and the
 * file shared by its path. A decline or a failed download only closes the dialog.
 */
package com.dalvodex.themes;

import callbacks.ConfirmCallback;
import models.Wallpaper;
import storage.WallpaperStore;

/**
 * Answers the download question before a share: a confirm downloads the current wallpaper and shares
 * the file, a decline only closes the loading dialog.
 */
public final class ShareAfterConfirmCallback implements ConfirmCallback {
    public final WallpaperListViewer viewer;

    public ShareAfterConfirmCallback(WallpaperListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onConfirm(Object data) {
        // The wallpaper is read once and kept, so a page change during the download still shares
        // the file that was fetched.
        final Wallpaper wallpaper = WallpaperListViewer.currentWallpaper;
        WallpaperStore.download(wallpaper, new ConfirmCallback() {
            @Override
            public void onConfirm(Object file) {
                viewer.dismissLoadingDialog();
                viewer.updateMainActionIcon();
                viewer.shareImage(wallpaper.getPath());
            }

            @Override
            public void onDecline(int negativeAction) {
                viewer.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onDecline(int negativeAction) {
        viewer.dismissLoadingDialog();
    }
}
