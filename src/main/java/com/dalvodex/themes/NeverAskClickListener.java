/*
 * Accepts a dialog and also stops future prompts: a click stores "1" under NeverAskToDownload,
 * calls onConfirm with null, then dismisses the dialog.
 */
package com.dalvodex.themes;

import android.app.Dialog;
import android.view.View;

import callbacks.ConfirmCallback;
import storage.Preferences;

public final class NeverAskClickListener implements View.OnClickListener {
    public final ConfirmCallback callback;
    public final Dialog dialog;

    public NeverAskClickListener(ConfirmCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        Preferences.setString("NeverAskToDownload", "1");
        this.callback.onConfirm(null);
        this.dialog.dismiss();
    }
}
