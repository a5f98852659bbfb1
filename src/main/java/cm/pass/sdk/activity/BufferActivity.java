/*
 * Runs a waiting screen that picks a login path and then either hands off to another login screen
 * or sends a result back to the caller. onCreate builds the view, and initData then reads appId,
 * appKey and loginType from the intent extras and makes sure the phone-state permissions are
 * granted. startLogin then chooses one of three paths: stored accounts, a cached mobile key saved
 * less than a day ago, or a fresh auth check followed by a token request over data or SMS. Every
 * path ends in one of two ways: AuthUtil starts another login and finishAndClose runs, or a
 * JSONObject is stored in result and message 4 makes MessageHandler call finishWithCallback. The
 * requestId set in startLogin is shared by the auth check, the token requests, the reports and the
 * cancellations.
 */
package cm.pass.sdk.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.auth.AuthApi;
import cm.pass.sdk.init.SdkInitializer;
import cm.pass.sdk.report.LoginReporter;
import cm.pass.sdk.interfaces.AuthCallback2;
import cm.pass.sdk.interfaces.LoginCallback;
import cm.pass.sdk.net.NetClient;
import cm.pass.sdk.utils.AuthRequest;
import cm.pass.sdk.utils.AuthUtil;
import cm.pass.sdk.utils.LogUtils;
import cm.pass.sdk.utils.NetworkUtils;
import cm.pass.sdk.utils.PermissionUtils;
import cm.pass.sdk.utils.PrefsUtil;
import cm.pass.sdk.utils.RequestBusiness;
import cm.pass.sdk.utils.ResourceUtils;
import cm.pass.sdk.utils.SimUtils;
import cm.pass.sdk.widget.LoadingDialog;
import cm.pass.sdk.widget.LoginBufferImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BufferActivity
extends BaseActivity {
 protected static final String TAG = BufferActivity.class.getSimpleName();
 Context context;
 String appId;
 String appKey;
 int loginType;
 private TextView titleNameText;
 private TextView switchButton;
 private Button returnButton;
 MessageHandler handler;
 private TextView exceptionText;
 private String errorMessage;
 private LinearLayout exceptionLayout;
 private LoadingDialog progressDialog;
 private LoginBufferImageView loadAnimation;
 /**
  * Result handed to the RequestBusiness listener by finishWithCallback; every path that sends
  * message 4 or calls finishWithCallback sets it first, otherwise the constructor's null would be
  * delivered.
  */
 JSONObject result;
 /**
  * Seeded in initData from AuthUtil.getAuthType, replaced in the cached-key path by the stored
  * key_auth_type, and passed as the last argument of buildResult on failure and timeout.
  */
 String authType;
 /**
  * Read in startLogin and saved as KEY_IMSI_MOBILEKEY when a token arrives, so a later launch with
  * a different IMSI drops the cached key.
  */
 String imsi;
 String requestId;
 /**
  * Millisecond timestamp as a string, set just before each token request and sent with its report
  * and with the timeout report.
  */
 String startTime;

 /**
  * Text fields start empty, so onDestroy, which can run while permissions are still being
  * requested, passes "" rather than null to cancelRequest.
  */
 public BufferActivity() {
  this.errorMessage = "";
  this.result = null;
  this.authType = "";
  this.imsi = "";
  this.requestId = "";
  this.startTime = "";
 }

 @Override
 protected void onCreate(Bundle bundle) {
  super.onCreate(bundle);
  // initView must run first: it sets context, which initData and every later login step read.
  initView();
  initData();
 }

 private void initView() {
  this.context = this.getApplicationContext();
  this.setContentView(ResourceUtils.getLayoutId(this, "umcsdk_login_buffer"));
  this.initTitleBar();
  this.exceptionText = this.findViewById(ResourceUtils.getId(this, "umcsdk_exception_text"));
  this.exceptionLayout = this.findViewById(ResourceUtils.getId(this, "umcsdk_exception_layout"));
  this.loadAnimation = this.findViewById(ResourceUtils.getId(this, "umcsdk_load_animation"));
  this.loadAnimation.startAnimation();
 }

 private void initTitleBar() {
  this.titleNameText = this.findViewById(ResourceUtils.getId(this, "umcsdk_title_name_text"));
  this.switchButton = this.findViewById(ResourceUtils.getId(this, "umcsdk_title_switch_button"));
  // INVISIBLE, so the switch button keeps its space in the title bar.
  this.switchButton.setVisibility(View.INVISIBLE);
  this.returnButton = this.findViewById(ResourceUtils.getId(this, "umcsdk_title_return_button"));
  try {
   // The title is the login string followed by the app label; if the package lookup throws,
   // setText is never reached and the layout's own title stays.
   this.titleNameText.setText(this.getString(ResourceUtils.getStringId(this, "umcsdk_login")) + this.getPackageManager().getApplicationLabel(this.getPackageManager().getApplicationInfo(this.getPackageName(), 0)));
  }
  catch (PackageManager.NameNotFoundException nameNotFoundException) {
   nameNotFoundException.printStackTrace();
  }
  this.returnButton.setOnClickListener(new View.OnClickListener(){

   @Override
   public void onClick(View view) {
    // Gives the same cancel result as the Back key and ends through finishWithCallback, so the
    // caller is told before the screen closes.
    BufferActivity.this.result = AuthApi.buildResult("102121", "", "", "", "\u7528\u6237\u53d6\u6d88\u4e00\u952e\u767b\u5f55", "", "");
    BufferActivity.this.finishWithCallback();
   }
  });
 }

 private void initData() {
  // Created before any login step, because startLogin and all callbacks post message 4 through it;
  // it is built in onCreate, so it uses the main thread's looper.
  this.handler = new MessageHandler(this);
  this.authType = AuthUtil.getAuthType(this.context);
  Bundle bundle = this.getIntent().getExtras();
  if (bundle != null) {
   this.appId = bundle.getString("KEY_APPID");
   this.appKey = bundle.getString("KEY_APPKEY");
   this.loginType = bundle.getInt("key_logintype");
  }
  // Where runtime permissions apply, login waits for the user's answer, handled under request code
  // 1000 in onRequestPermissionsResult; otherwise it starts at once.
  if (PermissionUtils.isRuntimePermissionRequired()) {
   this.checkPermissions();
  } else {
   this.startLogin();
  }
 }

 /**
  * Shows the text in the error row and queues message 3, which hides it after 5000 ms; an empty
  * message is ignored, so the row is never shown blank.
  */
 public void showError(String message) {
  if (!TextUtils.isEmpty(message)) {
   this.errorMessage = message;
   this.exceptionText.setText(message);
   this.exceptionLayout.setVisibility(View.VISIBLE);
   this.handler.sendEmptyMessageDelayed(3, 5000);
  }
 }

 private void clearError() {
  this.errorMessage = "";
  this.exceptionText.setText(this.errorMessage);
  // GONE, so the error row takes no space.
  this.exceptionLayout.setVisibility(View.GONE);
 }

 private void checkPermissions() {
  boolean readPhoneState = PermissionUtils.hasPermission(this, "android.permission.READ_PHONE_STATE");
  boolean readExternalStorage = PermissionUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
  LogUtils.debug(TAG, "readPhoneState is " + readPhoneState + "\nreadExternalStorage is " + readExternalStorage);
  // Login starts right away only when both checks pass; otherwise the permission prompt opens and
  // its answer comes back under code 1000.
  if (readPhoneState && readExternalStorage) {
   this.startLogin();
  } else {
   PermissionUtils.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1000);
  }
 }

 /**
  * Called from the SMS branches. When SEND_SMS is missing, message 2 shows the SMS hint at once
  * (delay 0) next to the system prompt, whose answer returns under code 1001; when it is granted,
  * the SMS login starts directly.
  */
 final void requestSmsPermission() {
  boolean sendSmsGranted = PermissionUtils.hasPermission(this, "android.permission.SEND_SMS");
  LogUtils.debug(TAG, "SEND_SMS is " + sendSmsGranted);
  if (!sendSmsGranted) {
   this.handler.sendEmptyMessageDelayed(2, 0);
   PermissionUtils.requestPermissions(this, new String[]{"android.permission.SEND_SMS"}, 1001);
  } else {
   this.loginBySms();
  }
 }

 private void startLogin() {
  SdkInitializer.getInstance().init(this.context);
  LogUtils.debug(TAG, "Logincheck");
  this.requestId = AuthUtil.generateRequestId();
  this.imsi = SimUtils.getInstance(this.context).getImsi();
  String imei = SimUtils.getInstance(this.context).getImei();
  // Without an IMSI, the cached key, the security phone and the stored accounts are all cleared so
  // nothing from an earlier SIM is reused; then either fallback login starts or the screen fails
  // with 102199.
  if (TextUtils.isEmpty(this.imsi)) {
   PrefsUtil.getInstance().putString(this.context, "KEY_MOBILEKEY", "");
   PrefsUtil.getInstance().putString(this.context, "key_securityphone", "");
   AccountStore.getInstance(this.context).clear();
   if (AuthUtil.isFallbackLoginEnabled(this.context)) {
    AuthUtil.startFallbackLogin(this.context, this.appId, this.appKey, "", this.loginType, this.requestId);
    this.finishAndClose();
   } else {
    this.result = AuthApi.buildResult("102199", "", "", "", "\u767b\u5f55\u5931\u8d25", "", this.authType);
    this.handler.sendEmptyMessage(4);
   }
  } else {
   // Stored accounts take priority: after a successful auth check the list goes to
   // AuthUtil.startAccountLogin and this screen closes.
   ArrayList<UserInfo> accounts = (ArrayList<UserInfo>) this.loadAccounts();
   if (accounts != null && accounts.size() > 0) {
    AuthCallback2 authCallback2 = new AuthCallback2(){
     @Override
     public void onCheckResult(boolean success, String resultCode, String resultDesc, String relayState, String capaIds, boolean isUnuseAuth) {
      if (BufferActivity.this.context != null) {
       // A successful check whose code begins with "70" still counts as a failure, and the failure
       // result carries the callback's own code.
       if (!resultCode.startsWith("70") && success) {
        AuthUtil.startAccountLogin(BufferActivity.this.context, BufferActivity.this.appId, BufferActivity.this.appKey, BufferActivity.this.loginType + "", BufferActivity.this.requestId, accounts);
        BufferActivity.this.finishAndClose();
       } else {
        BufferActivity.this.result = AuthApi.buildResult(resultCode, "", "", "", "\u767b\u5f55\u5931\u8d25", "", BufferActivity.this.authType);
        BufferActivity.this.handler.sendEmptyMessage(4);
       }
      }
     }
    };
    this.authenticate(this.appId, "", imei, this.imsi, authCallback2);
   } else {
    String keyImsi = PrefsUtil.getInstance().getString(this.context, "KEY_IMSI_MOBILEKEY");
    // The cached key and phone are dropped only when an IMSI was stored and differs from the
    // current one; an empty stored IMSI leaves them alone.
    if (!TextUtils.isEmpty(keyImsi) && !this.imsi.equals(keyImsi)) {
     PrefsUtil.getInstance().putString(this.context, "KEY_MOBILEKEY", "");
     PrefsUtil.getInstance().putString(this.context, "key_securityphone", "");
    }
    long keyTime = PrefsUtil.getInstance().getLong(this.context, "KEY_BUFFER_CURRENT_TIME");
    // a cached mobile key is used for one day
    boolean keyExpired = System.currentTimeMillis() - keyTime > DateUtils.DAY_IN_MILLIS;
    // Example: a key saved 23 hours ago gives 82,800,000 ms, which is not more than 86,400,000, so
    // the key is reused; at 25 hours (90,000,000 ms) it is expired and the first-login path runs.
    if (!TextUtils.isEmpty(PrefsUtil.getInstance().getString(this.context, "KEY_MOBILEKEY")) && !keyExpired) {
     LogUtils.debug(TAG, "\u7f13\u5b58mobilekey\u6d41\u7a0b");
     String mobileKey = PrefsUtil.getInstance().getString(this.context, "KEY_MOBILEKEY");
     String securityPhone = PrefsUtil.getInstance().getString(this.context, "key_securityphone");
     // The login reuses the auth type saved with the key, which the token callbacks write as "3"
     // for data or "4" for SMS.
     this.authType = PrefsUtil.getInstance().getString(this.context, "key_auth_type");
     AuthUtil.loginWithMobileKey(this.context, this.appId, this.appKey, "", mobileKey, securityPhone, this.requestId, this.loginType, this.authType);
     this.finishAndClose();
    } else {
     LogUtils.debug(TAG, "\u9996\u6b21\u767b\u5f55\u6d41\u7a0b");
     // The key and phone are cleared before the check, so a failed attempt leaves no stale key for
     // the next launch.
     PrefsUtil.getInstance().putString(this.context, "KEY_MOBILEKEY", "");
     PrefsUtil.getInstance().putString(this.context, "key_securityphone", "");
     // The network type is read once here; the callback acts on this snapshot, not on the network
     // at the moment the reply arrives.
     int networkType = NetworkUtils.getNetworkType(this.context);
     this.authType = AuthUtil.getAuthType(this.context);
     AuthCallback2 authCallback2 = new AuthCallback2(){

      @Override
      public void onCheckResult(boolean success, String resultCode, String resultDesc, String relayState, String capaIds, boolean isUnuseAuth) {
       if (BufferActivity.this.context != null) {
        if (!success) {
         BufferActivity.this.result = AuthApi.buildResult(resultCode, "", "", "", "\u767b\u5f55\u5931\u8d25", "", BufferActivity.this.authType);
         BufferActivity.this.handler.sendEmptyMessage(4);
        } else {
         // The relay state, capability ids and isUnuseAuth flag from the check are stored before a
         // login path is chosen.
         PrefsUtil.getInstance().putString(BufferActivity.this.context, "KEY_RELAY_STATE", relayState);
         PrefsUtil.getInstance().putString(BufferActivity.this.context, "KEY_CAPAIDS", capaIds);
         PrefsUtil.getInstance().putBoolean(BufferActivity.this.context, "KEY_ISUNUSEAUTH", isUnuseAuth);
         // Types 3 and 4 (logged as data network) request a token over data; type 2 (logged as
         // wifi) tries SMS only when canLoginBySms allows it; any other case goes to fallback or
         // fails with the check's code.
         if (networkType == 3 || networkType == 4) {
          LogUtils.info(TAG, "data network");
          BufferActivity.this.loginWithDataNetwork();
         } else if (networkType == 2 && AuthUtil.canLoginBySms(BufferActivity.this.context)) {
          LogUtils.info(TAG, "wifi_network");
          BufferActivity.this.requestSmsPermission();
         } else if (AuthUtil.isFallbackLoginEnabled(BufferActivity.this.context)) {
          AuthUtil.startFallbackLogin(BufferActivity.this.context, BufferActivity.this.appId, BufferActivity.this.appKey, resultDesc, BufferActivity.this.loginType, BufferActivity.this.requestId);
          BufferActivity.this.finishAndClose();
         } else {
          BufferActivity.this.result = AuthApi.buildResult(resultCode, "", "", "", "\u767b\u5f55\u5931\u8d25", "", BufferActivity.this.authType);
          BufferActivity.this.handler.sendEmptyMessage(4);
         }
        }
       }
      }
     };
     this.authenticate(this.appId, "", imei, this.imsi, authCallback2);
    }
   }
  }
 }

 /**
  * Requests a token in mode "1" and arms timeoutTask. The callback either saves the returned
  * mobile key and logs in with it, or moves on to SMS, fallback or a failure result, and it always
  * files a report.
  */
 final void loginWithDataNetwork() {
  LogUtils.debug(TAG, "wapLogin");
  String nonce = AuthUtil.createNonce();
  String currentImsi = SimUtils.getInstance(this.context).getImsi();
  this.startTime = System.currentTimeMillis() + "";
  int networkType = NetworkUtils.getNetworkType(this.context);
  LoginCallback loginCallback = new LoginCallback(){

   @Override
   public void onLoginResult(boolean success, String resultCode, String resultDesc, String relayState, String currentAppid, String appName, String orderNo, String macroid, String mobileKey, String securityPhone, String alias, String day, String capaids, String imsi) {
    if (BufferActivity.this.context != null) {
     String reportDesc = "";
     if (BufferActivity.this.timeoutTask != null) {
      // This clears every pending callback and message on the handler, so besides the timeout, any
      // queued message 2, 3 or 4 is dropped as well.
      BufferActivity.this.handler.removeCallbacksAndMessages(null);
     }
     if (success) {
      LogUtils.debug(TAG, "securityphone is " + securityPhone + ", mobilekey is " + (TextUtils.isEmpty(mobileKey) ? "empty" : "<hidden>"));
      // The key, save time, phone, IMSI and auth type "3" are stored together so that a startLogin
      // within a day takes the cached-key path.
      PrefsUtil.getInstance().putString(BufferActivity.this.context, "KEY_MOBILEKEY", mobileKey);
      PrefsUtil.getInstance().putLong(BufferActivity.this.context, "KEY_BUFFER_CURRENT_TIME", System.currentTimeMillis());
      PrefsUtil.getInstance().putString(BufferActivity.this.context, "key_securityphone", securityPhone);
      PrefsUtil.getInstance().putString(BufferActivity.this.context, "KEY_IMSI_MOBILEKEY", BufferActivity.this.imsi);
      PrefsUtil.getInstance().putString(BufferActivity.this.context, "key_auth_type", "3");
      // This login uses currentAppid from the reply, while the report below still sends
      // this.appId.
      AuthUtil.loginWithMobileKey(BufferActivity.this.context, currentAppid, BufferActivity.this.appKey, "", mobileKey, securityPhone, BufferActivity.this.requestId, BufferActivity.this.loginType, "3");
      BufferActivity.this.finishAndClose();
      reportDesc = resultDesc;
     } else {
      // A failure whose code does not begin with "70" tries SMS if it is allowed, then fallback,
      // then a failure result; a "70" code goes straight to failure. reportDesc keeps the server
      // text, except for the failure-result cases, which report the fixed failure string.
      if (!resultCode.startsWith("70")) {
       if (AuthUtil.canLoginBySms(BufferActivity.this.context)) {
        BufferActivity.this.requestSmsPermission();
        reportDesc = resultDesc;
       } else if (AuthUtil.isFallbackLoginEnabled(BufferActivity.this.context)) {
        AuthUtil.startFallbackLogin(BufferActivity.this.context, currentAppid, BufferActivity.this.appKey, "", BufferActivity.this.loginType, BufferActivity.this.requestId);
        BufferActivity.this.finishAndClose();
        reportDesc = resultDesc;
       } else {
        BufferActivity.this.result = AuthApi.buildResult(resultCode, "", "", "", "\u767b\u5f55\u5931\u8d25", "", "3");
        BufferActivity.this.handler.sendEmptyMessage(4);
        reportDesc = "\u767b\u5f55\u5931\u8d25";
       }
      } else {
       BufferActivity.this.result = AuthApi.buildResult(resultCode, "", "", "", "\u767b\u5f55\u5931\u8d25", "", "3");
       BufferActivity.this.handler.sendEmptyMessage(4);
       reportDesc = "\u767b\u5f55\u5931\u8d25";
      }
     }
     // Runs after every reply, whatever the outcome, with the auth type converted from "3" and the
     // network type read before the request.
     LoginReporter.report(BufferActivity.this.context, BufferActivity.this.requestId, "1", AuthUtil.convertAuthType("3"), "", BufferActivity.this.appId, BufferActivity.this.startTime, appName, orderNo, imsi, resultCode, reportDesc, "" + networkType);
    }
   }
  };
  new AuthRequest().requestToken(this.context, this.requestId, this.appId, "1", currentImsi, nonce, "", "", loginCallback);
  int timeoutSeconds = AuthUtil.getLoginTimeoutSeconds(this);
  // Armed after the request is sent: for example, a 10-second setting posts timeoutTask 10,000 ms
  // later unless the reply callback removes it first.
  this.handler.postDelayed(this.timeoutTask, timeoutSeconds * 1000);
 }

 /**
  * Triggers sendSms through RequestBusiness, then requests a token in mode "2". The callback
  * mirrors the data path with auth type "4", but a failure never retries by SMS; it goes only to
  * fallback or to a failure result.
  */
 private void loginBySms() {
  RequestBusiness.getInstance(this.context.getApplicationContext()).sendSms();
  String nonce = AuthUtil.createNonce();
  String currentImsi = SimUtils.getInstance(this.context).getImsi();
  this.startTime = System.currentTimeMillis() + "";
  int networkType = NetworkUtils.getNetworkType(this.context);
  LoginCallback loginCallback = new LoginCallback(){

   @Override
   public void onLoginResult(boolean success, String resultCode, String resultDesc, String relayState, String currentAppid, String appName, String orderNo, String macroid, String mobileKey, String securityPhone, String alias, String day, String capaids, String imsi) {
    if (BufferActivity.this.context != null) {
     String reportDesc = "";
     if (BufferActivity.this.timeoutTask != null) {
      // Only the timeout is removed here, unlike the data path, so a queued hint or hide message
      // still runs.
      BufferActivity.this.handler.removeCallbacks(BufferActivity.this.timeoutTask);
     }
     if (success) {
      LogUtils.debug(TAG, "securityphone is " + securityPhone + ", mobilekey is " + (TextUtils.isEmpty(mobileKey) ? "empty" : "<hidden>"));
      PrefsUtil.getInstance().putString(BufferActivity.this.context, "KEY_MOBILEKEY", mobileKey);
      PrefsUtil.getInstance().putLong(BufferActivity.this.context, "KEY_BUFFER_CURRENT_TIME", System.currentTimeMillis());
      PrefsUtil.getInstance().putString(BufferActivity.this.context, "key_securityphone", securityPhone);
      PrefsUtil.getInstance().putString(BufferActivity.this.context, "KEY_IMSI_MOBILEKEY", BufferActivity.this.imsi);
      PrefsUtil.getInstance().putString(BufferActivity.this.context, "key_auth_type", "4");
      AuthUtil.loginWithMobileKey(BufferActivity.this.context, BufferActivity.this.appId, BufferActivity.this.appKey, "", mobileKey, securityPhone, BufferActivity.this.requestId, BufferActivity.this.loginType, "4");
      BufferActivity.this.finishAndClose();
      reportDesc = resultDesc;
     } else {
      if (!resultCode.startsWith("70")) {
       if (AuthUtil.isFallbackLoginEnabled(BufferActivity.this.context)) {
        AuthUtil.startFallbackLogin(BufferActivity.this.context, BufferActivity.this.appId, BufferActivity.this.appKey, "", BufferActivity.this.loginType, BufferActivity.this.requestId);
        BufferActivity.this.finishAndClose();
        reportDesc = resultDesc;
       } else {
        BufferActivity.this.result = AuthApi.buildResult(resultCode, "", "", "", "\u767b\u5f55\u5931\u8d25", "", "4");
        BufferActivity.this.handler.sendEmptyMessage(4);
        reportDesc = "\u767b\u5f55\u5931\u8d25";
       }
      } else {
       BufferActivity.this.result = AuthApi.buildResult(resultCode, "", "", "", "\u767b\u5f55\u5931\u8d25", "", "4");
       BufferActivity.this.handler.sendEmptyMessage(4);
       reportDesc = "\u767b\u5f55\u5931\u8d25";
      }
     }
     LoginReporter.report(BufferActivity.this.context, BufferActivity.this.requestId, "1", AuthUtil.convertAuthType("4"), "", BufferActivity.this.appId, BufferActivity.this.startTime, appName, orderNo, imsi, resultCode, reportDesc, "" + networkType);
    }
   }
  };
  new AuthRequest().requestToken(this.context, this.requestId, this.appId, "2", currentImsi, nonce, "", "", loginCallback);
  int timeoutSeconds = AuthUtil.getLoginTimeoutSeconds(this);
  this.handler.postDelayed(this.timeoutTask, timeoutSeconds * 1000);
 }

 /**
  * Fires when no token reply came in time. It cancels the request under requestId, reports a
  * timeout with auth type "-1" and IMSI field "1", then starts fallback login or fails with
  * 102102.
  */
 Runnable timeoutTask = new Runnable(){
  @Override
  public void run() {
   NetClient.getInstance().cancelRequest(BufferActivity.this.requestId);
   LoginReporter.report(BufferActivity.this.context, BufferActivity.this.requestId, "1", "-1", "", BufferActivity.this.appId, BufferActivity.this.startTime, "", "", "1", "", "\u663e\u793a\u767b\u5f55\u8d85\u65f6", "" + NetworkUtils.getNetworkType(BufferActivity.this.context));
   if (AuthUtil.isFallbackLoginEnabled(BufferActivity.this.context)) {
    AuthUtil.startFallbackLogin(BufferActivity.this.context, BufferActivity.this.appId, BufferActivity.this.appKey, "", BufferActivity.this.loginType, BufferActivity.this.requestId);
    BufferActivity.this.finishAndClose();
   } else {
    BufferActivity.this.result = AuthApi.buildResult("102102", "", "", "", "", "", BufferActivity.this.authType);
    BufferActivity.this.handler.sendEmptyMessage(4);
   }
  }
 };

 private List<UserInfo> loadAccounts() {
  return RequestBusiness.getInstance(this.context).getAllAccounts();
 }

 /**
  * Checks locally first and answers synchronously through the callback: code "102" when the IMEI
  * is empty, or when both account and IMSI are empty. Both callers pass an empty account, so in
  * practice the IMSI decides. Only when a network is available is the remote check sent, under the
  * current requestId.
  */
 public void authenticate(String appId, String account, String imei, String imsi, AuthCallback2 authCallback2) {
  if (TextUtils.isEmpty(imei)) {
   authCallback2.onCheckResult(false, "102", "IMEI \u4e0d\u80fd\u4e3a\u7a7a", "", "", false);
  } else if (TextUtils.isEmpty(account) && TextUtils.isEmpty(imsi)) {
   authCallback2.onCheckResult(false, "102", "IMSI/ACCOUNT \u4e0d\u80fd\u4e3a\u7a7a", "", "", false);
  } else if (!NetworkUtils.isNetworkAvailable(this.context)) {
   // Without a network the activity closes in both branches: here once fallback login starts, or
   // through message 4, which the failure callback queues and which must not be cleared.
   if (AuthUtil.isFallbackLoginEnabled(this.context)) {
    AuthUtil.startFallbackLogin(this.context, this.appId, this.appKey, "", this.loginType, this.requestId);
    this.finishAndClose();
   } else {
    Toast.makeText(this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", Toast.LENGTH_SHORT).show();
    authCallback2.onCheckResult(false, "102202", "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", "", "", false);
   }
  } else {
   new AuthRequest().requestAuthCheck(this.requestId, appId, account, imei, imsi, authCallback2);
  }
 }

 @Override
 public void finish() {
  super.finish();
 }

 /**
  * Cancels the in-flight request and the pending timeout so neither outlives the screen, then
  * stops the loading animation.
  */
 @Override
 protected void onDestroy() {
  NetClient.getInstance().cancelRequest(this.requestId);
  if (this.timeoutTask != null) {
   this.handler.removeCallbacks(this.timeoutTask);
  }
  if (this.loadAnimation != null) {
   this.loadAnimation.stopAnimation();
  }
  super.onDestroy();
 }

 @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  switch (requestCode) {
      // Answer to the phone-state request sent by checkPermissions.
      case 1000: {
          LogUtils.debug(TAG, "two PermissionsResult is " + Arrays.toString(grantResults));
          // Every requested permission must be granted before login continues. An interrupted
          // request has empty results and counts as denied.
          if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
              this.startLogin();
              return;
          }
          if (AuthUtil.isFallbackLoginEnabled(this.context)) {
              AuthUtil.startFallbackLogin(this.context, this.appId, this.appKey, "", this.loginType, this.requestId);
              this.finishAndClose();
              return;
          }
          // A refusal with no fallback reports 102205 and closes through finishWithCallback
          // directly instead of through message 4.
          this.result = AuthApi.buildResult("102205", "", "", "", "用户未授权", "", "");
          this.finishWithCallback();
          return;
      }
      // Answer to the SEND_SMS request sent by requestSmsPermission; it follows the same grant,
      // fallback and refusal rules as code 1000.
      case 1001: {
          LogUtils.debug(TAG, "SEND_SMS PermissionsResult is " + Arrays.toString(grantResults));
          if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              this.loginBySms();
              return;
          }
          if (AuthUtil.isFallbackLoginEnabled(this.context)) {
              AuthUtil.startFallbackLogin(this.context, this.appId, this.appKey, "", this.loginType, this.requestId);
              this.finishAndClose();
              return;
          }
          this.result = AuthApi.buildResult("102205", "", "", "", "用户未授权", "", "");
          this.finishWithCallback();
          return;
      }
      default: {}
  }
 }

 /**
  * Delivers result together with loginType to the RequestBusiness listener before closing, then
  * asks RequestBusiness to finish the activities it tracks.
  */
 final void finishWithCallback() {
  RequestBusiness.getInstance(this.context).onCallbackTokenListener(this.result, this.loginType);
  this.finishAndClose();
  RequestBusiness.getInstance(this.context).finishActivitys();
 }

 /**
  * Dismisses the dialog if it is showing, removes this screen from RequestBusiness's list and
  * clears all handler traffic, so a queued message 4 cannot deliver a second result after closing.
  */
 final void finishAndClose() {
  if (this.progressDialog != null && this.progressDialog.isShowing()) {
   this.progressDialog.dismiss();
  }
  RequestBusiness.getInstance(this.context).removeActivity(this);
  this.handler.removeCallbacksAndMessages(null);
  this.finish();
 }

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  // Back cancels the login with 102121.
  if (keyCode == KeyEvent.KEYCODE_BACK) {
   this.result = AuthApi.buildResult("102121", "", "", "", "\u7528\u6237\u53d6\u6d88\u4e00\u952e\u767b\u5f55", "", "");
   this.finishWithCallback();
  }
  // Returns true for every key, so keys other than Back are consumed too and never reach the
  // default handling.
  return true;
 }

 /**
  * Holds the activity only weakly, so pending messages do not keep it alive; a message that
  * arrives after it is collected is ignored. Message 2 shows the SMS hint, 3 hides the error row
  * and 4 delivers the result.
  */
 static final class MessageHandler
 extends Handler {
  WeakReference<BufferActivity> activityRef;

  MessageHandler(BufferActivity bufferActivity) {
   this.activityRef = new WeakReference<>(bufferActivity);
  }

  @Override
  public void handleMessage(Message message) {
   BufferActivity bufferActivity = this.activityRef.get();
   if (bufferActivity != null) {
    switch (message.what) {
        case 2: {
            // The hint text depends on whether the operator type is "1".
            String hint = "1".equals(NetworkUtils.getOperatorType(bufferActivity)) ? "自动发送短信登录(短信免费)，请允许通过" : "自动发送短信登录，请允许通过";
            bufferActivity.showError(hint);
            break;
        }
        case 3: {
            bufferActivity.clearError();
            break;
        }
        case 4: {
            bufferActivity.finishWithCallback();
            break;
        }
    }
   }
  }
 }

}
