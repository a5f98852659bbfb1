package cm.pass.sdk.activity;

import cm.pass.sdk.auth.AuthApi;
import cm.pass.sdk.report.LoginReporter;
import cm.pass.sdk.net.NetClient;
import cm.pass.sdk.utils.ResourceUtils;
import cm.pass.sdk.utils.NetworkUtils;
import cm.pass.sdk.utils.AuthUtil;

class LoginAuthActivity$6 implements Runnable {
  final LoginAuthActivity activity;

  LoginAuthActivity$6(LoginAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    // Does nothing if the callback, cancel or switch already ended the attempt.
    if (!this.activity.finished) {
      this.activity.finished = true;
      // Cancels the pending request so its callback cannot arrive as a second outcome. The report
      // records the timeout with the network type.
      NetClient.getInstance().cancelRequest(this.activity.sessionId);
      LoginReporter.report(this.activity.context, this.activity.sessionId, "1", "-1", "", this.activity.appId, this.activity.startTime, "", "", "1", "", "显示登录超时","" + NetworkUtils.getNetworkType(this.activity.context));
      this.activity.showLoginState();

      // Either falls back to the switch flow with a failure message and closes, or delivers code
      // 102102 through message 4.
      if (AuthUtil.canSwitchLogin(this.activity.context)) {
        AuthUtil.switchLogin(this.activity.context, this.activity.appId, this.activity.appKey, this.activity.getString(ResourceUtils.getStringId(this.activity.context, "umcsdk_login_failure")), this.activity.loginType);
        this.activity.closeLogin();
      } else {
        this.activity.result = AuthApi.buildResult("102102", "", "", "", "", "", this.activity.authType);
        this.activity.handler.sendEmptyMessage(4);
      }
    }
  }
}
