/*
 * Closes a dialog as an acceptance: a click first calls the callback's onConfirm with null, then
 * dismisses the dialog it was built with.
 */
package com.dalvodex.themes;

import android.app.Dialog;
import android.view.View;

import callbacks.ConfirmCallback;

public final class DownloadClickListener implements View.OnClickListener {
    public final ConfirmCallback callback;
    public final Dialog dialog;

    public DownloadClickListener(ConfirmCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.callback.onConfirm(null);
        this.dialog.dismiss();
    }
}
