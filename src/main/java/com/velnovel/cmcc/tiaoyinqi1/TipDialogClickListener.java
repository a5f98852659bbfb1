/*
 * Closes through the dialog's callbacks with code 1 on any click; ShuomingClickListener passes 0.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.view.View;

class TipDialogClickListener implements View.OnClickListener {


    final TipDialog dialog;
    TipDialogClickListener(TipDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.callbacks.closeDialog(1);
    }
}
