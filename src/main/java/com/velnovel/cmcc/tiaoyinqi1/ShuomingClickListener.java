/*
 * Handles any click by asking the dialog's callbacks to close dialog 0, whichever view was
 * clicked.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.view.View;

class ShuomingClickListener implements View.OnClickListener {


    final ShuomingDialog dialog;
    ShuomingClickListener(ShuomingDialog dialog){
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        dialog.callbacks.closeDialog(0);
    }
}
