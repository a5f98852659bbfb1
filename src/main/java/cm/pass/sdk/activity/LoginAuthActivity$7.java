package cm.pass.sdk.activity;

import cm.pass.sdk.auth.AuthApi;
import cm.pass.sdk.interfaces.AuthCallback;
import cm.pass.sdk.utils.PrefsUtil;
import cm.pass.sdk.utils.AuthUtil;

class LoginAuthActivity$7 implements AuthCallback {
  final LoginAuthActivity activity;

  LoginAuthActivity$7(LoginAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onAuthResult(boolean success, String resultCode, String msg, String securityphone, String token, String openID, String originCallBack, String sourceid, String faultCode, String traceid, String faultType, String mobileKey, String syncID_Pipe) {
    // Cleared even when the attempt is already finished, so a later layout rebuild does not show
    // loading again.
    this.activity.requesting = false;
    if (!this.activity.finished) {
      this.activity.finished = true;

      // View work goes through handler messages. The handler was created in onCreate, so it runs
      // on the main thread.
      if (true == success) {
        this.activity.result = AuthApi.buildResult(resultCode, token, securityphone, openID, "登录成功", sourceid, this.activity.authType);
        this.activity.handler.sendEmptyMessage(2);
      } else {
        // Code 232 clears the cached mobile key and phone and replaces the message shown after
        // switching.
        if (resultCode.equals("232")) {
          msg = "您的账号缓存异常，请使用短信验证码登录";
          PrefsUtil.getInstance().putString(this.activity.context, "KEY_MOBILEKEY", "");
          PrefsUtil.getInstance().putString(this.activity.context, "key_securityphone", "");
        }

        // Codes starting with "70" never switch; they deliver the failure result. Message 1 resets
        // the UI, and message 5, queued after switchLogin, closes the screen.
        if ((AuthUtil.canSwitchLogin(this.activity.context)) && (!resultCode.startsWith("70"))) {
          this.activity.handler.sendEmptyMessage(1);
          AuthUtil.switchLogin(this.activity.context, this.activity.appId, this.activity.appKey, msg, this.activity.loginType);
          this.activity.handler.sendEmptyMessage(5);
        } else {
          this.activity.result = AuthApi.buildResult(resultCode, token, securityphone, openID, "登录失败",sourceid, this.activity.authType);
          this.activity.handler.sendEmptyMessage(4);
        }
      }
    }
  }
}
