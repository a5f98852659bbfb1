/*
 * Closes the activity behind the result dialog however the dialog is dismissed, not only through
 * its button, by finishing the listener's activity.
 */
package com.renrera.cmcc.umclib;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    final LoginTokenListener listener;

    FinishOnDismissListener(LoginTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        listener.activity.finish();
    }
}
