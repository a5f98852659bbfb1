package cm.pass.sdk.activity;

import android.view.View;

class LoginAuthActivity$5 implements View.OnClickListener {
  final LoginAuthActivity activity;

  LoginAuthActivity$5(LoginAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // Shows the dialog only if it is not already on screen.
    if ((null != this.activity.loadingDialog) && (!this.activity.loadingDialog.isShowing())) {
      this.activity.loadingDialog.show();
    }
  }
}
