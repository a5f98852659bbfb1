/*
 * Button handler for the result dialog that dismisses the dialog and finishes the activity held by
 * the given LoginTokenListener.
 */
package com.renrera.cmcc.umclib;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {

    final LoginTokenListener listener;

    DismissOnClickListener(LoginTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.activity.finish();
    }
}
