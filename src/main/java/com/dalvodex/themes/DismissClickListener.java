/*
 * Click listener that closes the Dialog given to its constructor; MainActivity attaches it to the
 * rate dialog's later button.
 */
package com.dalvodex.themes;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements android.view.View.OnClickListener {

    public final Dialog dialog;

    public DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
