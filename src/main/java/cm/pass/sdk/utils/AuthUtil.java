/*
 * Static helpers for a login: random ids and nonces, the mapping from network state to an auth
 * type and to the word used in reports, capability id formatting, and the intents that open the
 * SDK's login screens or the service's SMS-code page. Every screen is started through start, which
 * adds FLAG_ACTIVITY_NEW_TASK. The SMS-code page is reached by an implicit action, and
 * canSwitchLogin reports whether anything answers that action.
 */
package cm.pass.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.activity.ChooseAccountActivity;
import cm.pass.sdk.activity.LoginAuthActivity;
import cm.pass.sdk.net.http.ApiConstants;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;

public class AuthUtil {
    /**
     * How long BufferActivity waits for a token before it gives up with 102102.
     */
    private static final int LOGIN_TIMEOUT_SECONDS = 30;
    private static final SecureRandom random = new SecureRandom();

    public static String generateRequestId() {
        // A random UUID without its four dashes, which leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String createNonce() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter's %x prints a byte as unsigned, so -1 becomes ff, and 16 bytes always give
            // 32 hex digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * "3" on mobile data, "4" on wifi (the SMS way), "-1" with no usable network.
     */
    public static String getAuthType(Context context) {
        // NetworkUtils gives 3 for mobile data and 2 for wifi. Both 0 (no connection) and 1
        // (another kind) end in "-1".
        int type = NetworkUtils.getNetworkType(context);
        if (type == 3) {
            return "3";
        }
        return type == 2 ? "4" : "-1";
    }

    /**
     * The login report's word for an auth type; "-1" for an unknown one, as for a timeout.
     */
    public static String convertAuthType(String authType) {
        if ("3".equals(authType)) {
            return "wap";
        }
        if ("4".equals(authType)) {
            return "sms";
        }
        if ("5".equals(authType)) {
            return "account";
        }
        // Anything else, null included, maps to "-1".
        return "-1";
    }

    /**
     * Only the service's own operator takes the login SMS.
     */
    public static boolean canLoginBySms(Context context) {
        return "1".equals(NetworkUtils.getOperatorType(context));
    }

    public static int getLoginTimeoutSeconds(Context context) {
        // Returns the fixed 30 whatever context is passed.
        return LOGIN_TIMEOUT_SECONDS;
    }

    /**
     * Capability ids are stored separated by commas, "|" or spaces; they are sent comma-separated.
     */
    public static String formatCapaids(String capaids) {
        if (TextUtils.isEmpty(capaids)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // A run of commas, bars or whitespace splits as one, and empty pieces are skipped. For
        // example, "a| b,,c" gives "a,b,c", and ",a", whose first piece is empty, gives "a".
        for (String id : capaids.split("[,|\\s]+")) {
            if (id.length() > 0) {
                sb.append(sb.length() > 0 ? "," : "").append(id);
            }
        }
        return sb.toString();
    }

    public static void loginWithMobileKey(Context context, String appId, String appKey, String desc, String mobileKey, String securityPhone, String requestId, int loginType, String authType) {
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.putExtra("KEY_APPID", appId);
        intent.putExtra("KEY_APPKEY", appKey);
        intent.putExtra("KEY_DESC", desc);
        // The screen receives the number under KEY_ACCOUNT and the request id as its session id.
        intent.putExtra("KEY_ACCOUNT", securityPhone);
        intent.putExtra("key_mobilekey", mobileKey);
        intent.putExtra("key_sessionid", requestId);
        intent.putExtra("key_logintype", loginType);
        intent.putExtra("key_authtype", authType);
        start(context, intent);
    }

    public static void startAccountLogin(Context context, String appId, String appKey, String loginType, String requestId, ArrayList<UserInfo> accounts) {
        Intent intent = new Intent(context, ChooseAccountActivity.class);
        // UserInfo is Serializable, so the list travels in the intent as one serializable extra.
        intent.putExtra("key_accounts", accounts);
        intent.putExtra("KEY_APPID", appId);
        intent.putExtra("KEY_APPKEY", appKey);
        intent.putExtra("key_logintype", loginType);
        intent.putExtra("key_sessionid", requestId);
        start(context, intent);
    }

    /**
     * Whether the service's SMS-code login page is installed.
     */
    public static boolean canSwitchLogin(Context context) {
        // Builds the page's intent with empty extras only to ask the package manager whether any
        // activity handles the action.
        return context.getPackageManager().resolveActivity(smsLoginIntent("", "", "", 0, ""), 0) != null;
    }

    public static boolean isFallbackLoginEnabled(Context context) {
        // Gives the same answer as canSwitchLogin.
        return canSwitchLogin(context);
    }

    public static void switchLogin(Context context, String appId, String appKey, String desc, int loginType) {
        // Opens the page with an empty session id, while startFallbackLogin passes the login's
        // request id on.
        start(context, smsLoginIntent(appId, appKey, desc, loginType, ""));
    }

    public static void startFallbackLogin(Context context, String appId, String appKey, String desc, int loginType, String requestId) {
        start(context, smsLoginIntent(appId, appKey, desc, loginType, requestId));
    }

    private static Intent smsLoginIntent(String appId, String appKey, String desc, int loginType, String requestId) {
        Intent intent = new Intent(ApiConstants.SMS_LOGIN_ACTION);
        intent.putExtra("KEY_APPID", appId);
        intent.putExtra("KEY_APPKEY", appKey);
        intent.putExtra("KEY_DESC", desc);
        intent.putExtra("key_logintype", loginType);
        intent.putExtra("key_sessionid", requestId);
        return intent;
    }

    /**
     * Callers may pass the application context, which has no task of its own.
     */
    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
