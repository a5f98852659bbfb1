package cm.pass.sdk.interfaces;

/**
 * Answer to a token request made with a mobile key or a saved account. The last string is the
 * service's sync pipe id, not the auth type: the screens know the auth type of their own login.
 */
public interface AuthCallback {
    void onAuthResult(boolean success, String resultCode, String msg, String securityphone, String token, String openID, String originCallBack, String sourceid, String faultCode, String traceid, String faultType, String mobileKey, String syncIdPipe);
}
