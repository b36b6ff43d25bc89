/*
 * Closes a dialog as a refusal: a click first calls the callback's onDecline with the code 1, then
 * dismisses the dialog it was built with.
 */
package com.dalvodex.themes;

import android.app.Dialog;
import android.view.View;

import callbacks.ConfirmCallback;

public final class CancelClickListener implements View.OnClickListener {
    public final ConfirmCallback callback;
    public final Dialog dialog;

    public CancelClickListener(ConfirmCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.callback.onDecline(1);
        this.dialog.dismiss();
    }
}
