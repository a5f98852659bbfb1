package cm.pass.sdk.interfaces;

/**
 * Answer to the auth check that comes before every login.
 */
public interface AuthCallback2 {
    void onCheckResult(boolean success, String resultCode, String resultDesc, String relayState, String capaIds, boolean isUnuseAuth);
}
