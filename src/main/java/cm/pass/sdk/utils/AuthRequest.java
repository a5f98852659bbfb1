/*
 * Turns BufferActivity's auth check and token request into JSON requests sent through NetClient
 * under the caller's request id. Each answer is turned back into the flat callback arguments.
 * Because answers are keyed by that id, NetClient.cancelRequest with the same id drops any answer
 * still due, and the callback then never runs.
 */
package cm.pass.sdk.utils;

import android.content.Context;

import cm.pass.sdk.interfaces.AuthCallback2;
import cm.pass.sdk.interfaces.LoginCallback;
import cm.pass.sdk.net.NetClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The auth check and token requests of BufferActivity. Result code "000" is success.
 */
public class AuthRequest {

    public void requestAuthCheck(String requestId, String appId, String account, String imei, String imsi, final AuthCallback2 callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", appId);
            request.put("account", account);
            request.put("imei", imei);
            request.put("imsi", imsi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.getInstance().send(requestId, "authCheck", request, new NetClient.Callback() {
            @Override
            public void onResponse(JSONObject r) {
                // optString gives "" for a missing key, so an answer without resultCode counts as
                // a failure with an empty code; optBoolean likewise gives false.
                String code = r.optString("resultCode");
                callback.onCheckResult("000".equals(code), code, r.optString("resultDesc"), r.optString("relayState"), r.optString("capaids"), r.optBoolean("isUnuseAuth"));
            }
        });
    }

    /**
     * channel "1" is the data network, "2" the SMS just sent. account and smsCode are empty for a
     * one-tap login: the service finds the number itself.
     */
    public void requestToken(Context context, String requestId, String appId, String channel, String imsi, String nonce, String account, String smsCode, final LoginCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", appId);
            request.put("channel", channel);
            request.put("imsi", imsi);
            request.put("nonce", nonce);
            request.put("account", account);
            request.put("smsCode", smsCode);
            // Unlike the auth check, the token request carries the nonce and the host's package
            // name.
            request.put("packageName", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.getInstance().send(requestId, "token", request, new NetClient.Callback() {
            @Override
            public void onResponse(JSONObject r) {
                String code = r.optString("resultCode");
                // The response's appid arrives as currentAppid, and every absent field as "", so a
                // failed answer still fills all fourteen arguments.
                callback.onLoginResult("000".equals(code), code, r.optString("resultDesc"), r.optString("relayState"), r.optString("appid"), r.optString("appName"), r.optString("orderNo"), r.optString("macroid"), r.optString("mobileKey"), r.optString("securityPhone"), r.optString("alias"), r.optString("day"), r.optString("capaids"), r.optString("imsi"));
            }
        });
    }
}
