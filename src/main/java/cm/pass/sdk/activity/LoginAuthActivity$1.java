package cm.pass.sdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoginAuthActivity$1 implements DialogInterface.OnKeyListener {
  final LoginAuthActivity activity;

  LoginAuthActivity$1(LoginAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Key code 4 is the back key. Returning false lets the dialog still handle it.
    if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
      this.activity.loadingDialog.dismiss();
    }
    return false;
  }
}
