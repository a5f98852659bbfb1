package cm.pass.sdk.activity;

import android.view.View;

class LoginAuthActivity$2 implements View.OnClickListener {
  final LoginAuthActivity activity;

  LoginAuthActivity$2(LoginAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // Reports the user-cancel code to the listener and closes.
    this.activity.cancelLogin();
  }
}
