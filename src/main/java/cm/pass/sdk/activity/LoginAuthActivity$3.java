package cm.pass.sdk.activity;

import android.view.View;

import cm.pass.sdk.utils.AuthUtil;

class LoginAuthActivity$3 implements View.OnClickListener {
  final LoginAuthActivity activity;

  LoginAuthActivity$3(LoginAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // Stops the timeout and marks the attempt finished so neither it nor a late callback reports a
    // result after switching.
    this.activity.handler.removeCallbacks(this.activity.timeoutTask);
    this.activity.finished = true;
    AuthUtil.switchLogin(this.activity.context, this.activity.appId, this.activity.appKey, "", this.activity.loginType);
    this.activity.closeLogin();
  }
}
