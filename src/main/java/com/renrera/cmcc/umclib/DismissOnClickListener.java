package com.renrera.cmcc.umclib;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {

    final LoginTokenListener l;

    DismissOnClickListener(LoginTokenListener l) {
        this.l = l;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closing the dialog here also triggers the dismiss listener set on it.
        dialog.dismiss();
        l.activity.finish();
    }
}
