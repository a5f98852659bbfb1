package cm.pass.sdk.interfaces;

/**
 * Answer to a token request by data network or SMS; on success it carries a new mobile key and
 * the number it belongs to.
 */
public interface LoginCallback {
    void onLoginResult(boolean success, String resultCode, String resultDesc, String relayState, String currentAppid, String appName, String orderNo, String macroid, String mobileKey, String securityPhone, String alias, String day, String capaids, String imsi);
}
