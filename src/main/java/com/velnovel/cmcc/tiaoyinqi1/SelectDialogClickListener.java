/*
 * Forwards a click to the dialog's callbacks as an instrument choice, passing the clicked view
 * along.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.view.View;

class SelectDialogClickListener implements View.OnClickListener {

    final SelectDialog dialog;
    SelectDialogClickListener(SelectDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.callbacks.onYueqiSelect(v);
    }
}
