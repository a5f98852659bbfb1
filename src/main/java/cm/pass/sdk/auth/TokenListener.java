package cm.pass.sdk.auth;

import org.json.JSONObject;

/**
 * Receives the outcome of a login started by AuthnHelper: a result built by AuthApi.buildResult.
 */
public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
