package cm.pass.sdk.interfaces;

/**
 * Answer to a token request made with a mobile key or a saved account. The 12th string is the
 * auth type of the login.
 */
public interface AuthCallback {
    void onAuthResult(boolean success, String resultCode, String msg, String securityphone, String token, String openID, String originCallBack, String sourceid, String faultCode, String traceid, String faultType, String mobileKey, String authType);
}
