package com.renrera.cmcc.umclib;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    final LoginTokenListener l;

    FinishOnDismissListener(LoginTokenListener l) {
        this.l = l;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal of the dialog, including the back key, ends the activity.
        dialog.dismiss();
        l.activity.finish();
    }
}
