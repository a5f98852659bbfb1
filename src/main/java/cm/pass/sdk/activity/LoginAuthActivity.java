/*
 * Runs a one-tap login screen. It reads the app id and key, a phone number, a session id and the
 * login and auth types from the launching intent, shows them, and on a tap asks RequestBusiness
 * for an access token. The request races a five-second timeout, and whichever finishes first sets
 * the shared finished flag so the other does nothing. Outcomes become ActivityHandler messages 1
 * to 5 that run the UI steps. The flow ends by delivering a result JSON through RequestBusiness,
 * or by handing off to the alternate login through AuthUtil.switchLogin, and then calls
 * closeLogin.
 */
package cm.pass.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.pass.sdk.auth.AuthApi;
import cm.pass.sdk.interfaces.AuthCallback;
import cm.pass.sdk.net.NetClient;
import cm.pass.sdk.report.LoginReporter;
import cm.pass.sdk.utils.RequestBusiness;
import cm.pass.sdk.utils.LogUtils;
import cm.pass.sdk.utils.NetworkUtils;
import cm.pass.sdk.utils.ResourceUtils;
import cm.pass.sdk.utils.PrefsUtil;
import cm.pass.sdk.utils.AuthUtil;
import cm.pass.sdk.widget.LoadingImageView;
import cm.pass.sdk.widget.LoadingDialog2;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginAuthActivity extends BaseActivity {
    protected static final String TAG = LoginAuthActivity.class.getSimpleName();

    /**
     * Passed unchanged to RequestBusiness and AuthUtil.switchLogin with every result or hand-off,
     * so the caller can tell which login flow produced it.
     */
    int loginType;
    /**
     * The value "-1" makes onCreate show a network error; otherwise it is forwarded to the token
     * request and copied into each built result.
     */
    String authType = "";
    String appId = "";
    String appKey = "";
    private String capaids = "";
    private String relayState = "";
    private String mobileKey = "";
    private String errorDesc = "";
    private String securityPhone = "";
    String sessionId;
    /**
     * Result JSON built by the callback, timeout or cancel path; onLoginFinished delivers whatever
     * was stored here last.
     */
    JSONObject result = null;
    /**
     * Guard shared by the network callback, the timeout, cancel and switch: the first of them to
     * run sets it, and the callback and timeout return early once it is set.
     */
    boolean finished = false;
    /**
     * Set by startLogin and cleared only by the network callback; refreshLayout uses it to restore
     * the spinner after a rotation.
     */
    boolean requesting = false;
    /**
     * Request start time in milliseconds, kept as a decimal string because LoginReporter takes it
     * as text.
     */
    String startTime;
    Context context;
    ActivityHandler handler;
    private TextView mobileNumberView;
    private RelativeLayout loginButtonLayout;
    private TextView loginTextView;
    private TextView freeSmsText;
    private LoadingImageView loadingView;
    private CheckBox checkBox;
    private TextView titleNameText;
    private TextView titleSwitchButton;
    private Button titleReturnButton;
    private TextView exceptionText;
    private LinearLayout exceptionLayout;
    private LinearLayout capaidsLayout;
    private LinearLayout serverLayout;
    private RelativeLayout securityPhoneLayout;
    /**
     * One shared instance, so SwitchClickListener can remove exactly the runnable that startLogin
     * posted.
     */
    Runnable timeoutTask = new TimeoutTask(this);
    /**
     * Label of the login button while a request is running; loginText is the idle label.
     */
    private static String loadingText = "登录中";
    private static String loginText = "登录";
    LoadingDialog2 loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        initViews();

        // This check runs after initData, so an auth type of "-1" replaces any description that
        // came in the extras.
        if ("-1".equals(authType)) {
            errorDesc = "网络连接异常";
            LogUtils.info(TAG, "errordesc is " + errorDesc);
        }

        if (!TextUtils.isEmpty(errorDesc)) {
            LogUtils.info(TAG, "errordesc is " + errorDesc);
            showError(errorDesc);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations take the same path: the content view is rebuilt and the visible state
        // is carried over.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // land
            LogUtils.debug("", "onConfigurationChanged ORIENTATION_LANDSCAPE");
            refreshLayout();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // port
            LogUtils.debug("", "onConfigurationChanged ORIENTATION_PORTRAIT");
            refreshLayout();
        }
    }

    private void refreshLayout() {
        // The error is read back from the old view before initViews replaces every view reference.
        // For example, with "X" on screen, errorDesc becomes "X" and showError("X") shows it again
        // and schedules a fresh five-second clear.
        errorDesc = exceptionText.getText().toString().trim();
        initViews();
        if (!TextUtils.isEmpty(errorDesc)) {
            showError(errorDesc);
        }

        if (requesting) {
            showLoading();
        }
    }

    private void initData() {
        // Sets context first, because ResourceUtils and the dialog below look up resources through
        // it.
        context = this;
        // 隐藏窗体标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Created on the thread running onCreate, so its messages run on the main thread where
        // views may be touched.
        handler = new ActivityHandler(this);

        Bundle bundle = getIntent().getExtras();
        // With no extras, the string fields keep their empty defaults, while sessionId and
        // authType stay null.
        if (bundle != null) {
            //application开发者的appKey和appId
            appId = bundle.getString("KEY_APPID");
            appKey = bundle.getString("KEY_APPKEY");
            errorDesc = bundle.getString("KEY_DESC");
            LogUtils.info(TAG, "getIntent errordesc is " + errorDesc);
            securityPhone = bundle.getString("KEY_ACCOUNT");
            LogUtils.info(TAG, "securityphone value is " + securityPhone);
            mobileKey = bundle.getString("key_mobilekey");
            sessionId = bundle.getString("key_sessionid");
            loginType = bundle.getInt("key_logintype");
            authType = bundle.getString("key_authtype");
        }

        // The dialog is built once here and not in initViews, so a rotation keeps the same
        // instance and its key listener.
        loadingDialog = new LoadingDialog2(context, android.R.style.Theme_Translucent_NoTitleBar);

        loadingDialog.setOnKeyListener(new LoadingDialogKeyListener(this));
    }

    private void initTitleBar() {
        titleNameText = findViewById(ResourceUtils.getId(this, "umcsdk_title_name_text"));
        titleSwitchButton = findViewById(ResourceUtils.getId(this, "umcsdk_title_switch_button"));
        titleReturnButton = findViewById(ResourceUtils.getId(this, "umcsdk_title_return_button"));

        try {
            // Title is the SDK's login string followed by the host app's label; if the package
            // lookup fails, the title keeps the text from the layout.
            titleNameText.setText(getString(ResourceUtils.getStringId(this.context,
                    "umcsdk_login"))
                    + getPackageManager().getApplicationLabel(
                    getPackageManager().getApplicationInfo(getPackageName(),
                            0)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        titleReturnButton.setOnClickListener(new ReturnClickListener(this));

        titleSwitchButton.setOnClickListener(new SwitchClickListener(this));

        if (AuthUtil.canSwitchLogin(getApplicationContext())) {
            titleSwitchButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the title layout does not
            // shift.
            titleSwitchButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        // Inflates a fresh layout on every call, which is why all view fields below must be looked
        // up again after a rotation.
        setContentView(ResourceUtils.getLayoutId(this, "umcsdk_login_authority"));

        initTitleBar();

        mobileNumberView = findViewById(ResourceUtils.getId(context, "mobile_number"));
        mobileNumberView.setText(securityPhone);
        freeSmsText = findViewById(ResourceUtils.getId(context, "umcsdk_free_sms_text"));

        loginTextView = findViewById(ResourceUtils.getId(this, "umcsdk_login_text"));
        loadingView = findViewById(ResourceUtils.getId(this, "umcsdk_waitbar"));
        exceptionText = findViewById(ResourceUtils.getId(this, "umcsdk_exception_text"));
        loginButtonLayout = findViewById(ResourceUtils.getId(this, "umcsdk_login_btn"));
        exceptionLayout = findViewById(ResourceUtils.getId(this, "umcsdk_exception_layout"));
        capaidsLayout = findViewById(ResourceUtils.getId(this, "umcsdk_capaids_layout"));
        serverLayout = findViewById(ResourceUtils.getId(this, "umcsdk_server_layout"));
        checkBox = findViewById(ResourceUtils.getId(this, "umcsdk_capability_checkbox"));
        securityPhoneLayout = findViewById(ResourceUtils.getId(this, "umcsdk_securityPhone"));
        // 手机号为空时，隐藏
        if (TextUtils.isEmpty(securityPhone)) {
            securityPhoneLayout.setVisibility(View.INVISIBLE);
        }

        // Reads the stored capability ids on every rebuild and formats them; when the result is
        // empty, the consent row is removed from the layout.
        capaids = PrefsUtil.getInstance().getString(this, "KEY_CAPAIDS");
        capaids = AuthUtil.formatCapaids(capaids);
        relayState = PrefsUtil.getInstance().getString(context, "KEY_RELAY_STATE");
        if (TextUtils.isEmpty(capaids)) {
            capaidsLayout.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(capaids)) {
            capaidsLayout.setVisibility(View.VISIBLE);
            checkBox.setClickable(false);
            checkBox.setBackgroundResource(ResourceUtils.getIdentifier(context,
                    "umcsdk_checkbox_uncheck", "drawable"));
        }

        // 隐藏免费获取短信验证
        freeSmsText.setVisibility(View.GONE);

        loginButtonLayout.setOnClickListener(new LoginClickListener(this));

        serverLayout.setOnClickListener(new ServerClickListener(this));

        // Ends in the idle state, so a rebuilt screen looks idle until refreshLayout switches it
        // back to loading.
        showLoginState();
    }

    final void showLoginState() {
        loginTextView.setText(loginText);
        loadingView.stopLoading();
        loginButtonLayout.setClickable(true);
        checkBox.setClickable(true);
    }

    private void showLoading() {
        loginTextView.setText(loadingText);
        loadingView.startLoading();
        // Disables the button so that a second tap cannot start a parallel request and post a
        // second timeout.
        loginButtonLayout.setClickable(false);
        checkBox.setClickable(false);
    }

    final void cancelLogin() {
        finished = true;
        // Builds the cancel result with code "102121". Setting finished first makes a late network
        // callback or timeout do nothing.
        result = AuthApi.buildResult("102121", "", "", "", "用户取消一键登录", "", "");
        RequestBusiness.getInstance(context).onCallbackTokenListener(result, loginType);
        closeLogin();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key reaches the default handling. Only the first back
        // event (repeat count 0) cancels, so holding the key does not cancel twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelLogin();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight under this session, whichever path finished the
        // activity.
        NetClient.getInstance().cancelRequest(sessionId);
        super.onDestroy();
    }

    final void startLogin() {
        requesting = true;
        // Clears the guard left by an earlier attempt, so the new callback or timeout can act.
        finished = false;
        showLoading();
        AuthCallback callback = new LoginAuthCallback(this);
        // 链接授权取号验证接口请求
        RequestBusiness.getInstance(context).getAccessTokenByLoginAuth(appId,
                appKey, authType, relayState,
                checkBox.isChecked() ? capaids : "", sessionId, mobileKey, callback);
        startTime = System.currentTimeMillis() + "";
        // Posted after the request starts; if no callback arrives within 5000 ms, TimeoutTask
        // takes over.
        handler.postDelayed(timeoutTask, 5000L);
    }

    private void onLoginSuccess() {
        loadingView.showComplete(ResourceUtils.getDrawableId(context, "umcsdk_load_complete_w"));
        loginTextView.setText(getString(ResourceUtils.getStringId(context, "umcsdk_login_success")));
        // Message 4 after 500 ms leaves the completed icon visible briefly before onLoginFinished
        // delivers the result and closes.
        handler.sendEmptyMessageDelayed(4, 500);
    }

    private void onLoginFinished() {
        // Hands the stored result to the caller, closes this screen, then asks RequestBusiness to
        // finish its other tracked activities.
        RequestBusiness.getInstance(context).onCallbackTokenListener(result, loginType);
        closeLogin();
        RequestBusiness.getInstance(context).finishActivitys();
    }

    public void showError(String err) {
        LogUtils.info(TAG, "errordesc is " + errorDesc);
        // An empty message changes nothing, so an error already on screen stays.
        if (TextUtils.isEmpty(err)) {
            return;
        }

        errorDesc = err;
        exceptionText.setText(err);

        exceptionLayout.setVisibility(View.VISIBLE);

        // Message 3 clears the error after five seconds; a pending clear is not removed when a
        // newer error is shown.
        handler.sendEmptyMessageDelayed(3, 5000);
    }

    private void clearError() {
        errorDesc = "";
        exceptionText.setText(errorDesc);
        exceptionLayout.setVisibility(View.GONE);
    }

    /**
     * Stops the timeout and every pending message, such as a delayed result, dismisses the dialog
     * and unregisters from RequestBusiness before finishing.
     */
    final void closeLogin() {
        // The null token removes every callback and message, including timeoutTask and a delayed
        // message 4.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        RequestBusiness.getInstance(context).removeActivity(this);
        finish();
    }

    static final class ActivityHandler extends Handler {
        WeakReference<LoginAuthActivity> activityRef;

        ActivityHandler(LoginAuthActivity activity) {
            activityRef = new WeakReference<LoginAuthActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the activity be collected while messages are pending; a
            // message that arrives after that is dropped.
            LoginAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.showLoginState();
                    break;
                case 2:
                    activity.onLoginSuccess();
                    break;
                case 3:
                    activity.clearError();
                    break;
                case 4:
                    activity.onLoginFinished();
                    break;
                case 5:
                    activity.closeLogin();
                    break;
            }
        }
    }

    /**
     * Only dismisses the loading dialog; the login state and the activity are left as they are.
     */
    static final class LoadingDialogKeyListener implements DialogInterface.OnKeyListener {
        final LoginAuthActivity activity;

        LoadingDialogKeyListener(LoginAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning false lets the dialog still handle the back key.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                this.activity.loadingDialog.dismiss();
            }
            return false;
        }
    }

    static final class ReturnClickListener implements View.OnClickListener {
        final LoginAuthActivity activity;

        ReturnClickListener(LoginAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.cancelLogin();
        }
    }

    static final class SwitchClickListener implements View.OnClickListener {
        final LoginAuthActivity activity;

        SwitchClickListener(LoginAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The timeout is removed and finished is set before the hand-off, so neither a late
            // timeout nor the network callback acts on this screen afterwards.
            this.activity.handler.removeCallbacks(this.activity.timeoutTask);
            this.activity.finished = true;
            // The empty string passes no failure message to the alternate login, unlike the
            // timeout and failure paths.
            AuthUtil.switchLogin(this.activity.context, this.activity.appId, this.activity.appKey, "", this.activity.loginType);
            this.activity.closeLogin();
        }
    }

    static final class LoginClickListener implements View.OnClickListener {
        final LoginAuthActivity activity;

        LoginClickListener(LoginAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.startLogin();
        }
    }

    static final class ServerClickListener implements View.OnClickListener {
        final LoginAuthActivity activity;

        ServerClickListener(LoginAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Shows the loading dialog only when it is not already showing, so repeated taps do
            // not stack it.
            if ((null != this.activity.loadingDialog) && (!this.activity.loadingDialog.isShowing())) {
                this.activity.loadingDialog.show();
            }
        }
    }

    static final class TimeoutTask implements Runnable {
        final LoginAuthActivity activity;

        TimeoutTask(LoginAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Does nothing if the callback, cancel or switch already set finished.
            if (!this.activity.finished) {
                this.activity.finished = true;
                // The request is cancelled before reporting, so a response arriving later has no
                // in-flight request to complete.
                NetClient.getInstance().cancelRequest(this.activity.sessionId);
                // Reports the timeout with the session, app id and start time, plus the current
                // network type as text.
                LoginReporter.report(this.activity.context, this.activity.sessionId, "1", "-1", "", this.activity.appId, this.activity.startTime, "", "", "1", "", "显示登录超时","" + NetworkUtils.getNetworkType(this.activity.context));
                this.activity.showLoginState();

                // When the alternate login is allowed, control passes to it with the failure
                // string. Otherwise, result code "102102" goes back to the caller through message
                // 4.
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

    static final class LoginAuthCallback implements AuthCallback {
        final LoginAuthActivity activity;

        LoginAuthCallback(LoginAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAuthResult(boolean success, String resultCode, String msg, String securityphone, String token, String openID, String originCallBack, String sourceid, String faultCode, String traceid, String faultType, String mobileKey, String syncIdPipe) {
            // Cleared even when the guard below rejects this call, so a rotation after a timeout
            // does not bring the spinner back.
            this.activity.requesting = false;
            if (!this.activity.finished) {
                this.activity.finished = true;

                if (success) {
                    this.activity.result = AuthApi.buildResult(resultCode, token, securityphone, openID, "登录成功", sourceid, this.activity.authType);
                    // Success goes through message 2 and then message 4, so the result is
                    // delivered about 500 ms later.
                    this.activity.handler.sendEmptyMessage(2);
                } else {
                    // Code "232" replaces the message and clears the stored mobile key and
                    // security phone, so later logins do not reuse them.
                    if (resultCode.equals("232")) {
                        msg = "您的账号缓存异常，请使用短信验证码登录";
                        PrefsUtil.getInstance().putString(this.activity.context, "KEY_MOBILEKEY", "");
                        PrefsUtil.getInstance().putString(this.activity.context, "key_securityphone", "");
                    }

                    // Codes starting with "70" are never handed to the alternate login. For
                    // example, "701" goes to message 4 with a failure result, while "232" hands
                    // off when switching is allowed.
                    if ((AuthUtil.canSwitchLogin(this.activity.context)) && (!resultCode.startsWith("70"))) {
                        // Message 1 resets the button and message 5 closes the screen; both run in
                        // order on the handler, after switchLogin has returned.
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
}
