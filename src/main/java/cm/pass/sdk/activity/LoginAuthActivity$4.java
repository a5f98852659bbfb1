package cm.pass.sdk.activity;

import android.view.View;

class LoginAuthActivity$4 implements View.OnClickListener {
  final LoginAuthActivity activity;

  LoginAuthActivity$4(LoginAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // showLoading disables the button, so no second request starts while one is loading.
    this.activity.startLogin();
  }
}
