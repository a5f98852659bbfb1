/*
 * Builds one flat JSON record of a finished login attempt from its arguments, the end time and the
 * host's package name, and passes it to NetClient with no callback.
 */
package cm.pass.sdk.report;

import android.content.Context;

import cm.pass.sdk.net.NetClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one record per login attempt to the sign-in service; no answer is awaited.
 */
public class LoginReporter {

    public static void report(Context context, String requestId, String reportType, String authType, String account, String appId, String startTime, String appName, String orderNo, String imsi, String resultCode, String resultDesc, String networkType) {
        JSONObject record = new JSONObject();
        try {
            record.put("requestId", requestId);
            record.put("reportType", reportType);
            record.put("authType", authType);
            record.put("account", account);
            record.put("appid", appId);
            record.put("startTime", startTime);
            // The end time is taken here, in milliseconds since the epoch, so the caller's
            // startTime and this value bound the attempt.
            record.put("endTime", String.valueOf(System.currentTimeMillis()));
            record.put("appName", appName);
            record.put("orderNo", orderNo);
            record.put("imsi", imsi);
            record.put("resultCode", resultCode);
            record.put("resultDesc", resultDesc);
            record.put("networkType", networkType);
            record.put("packageName", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With a null callback, NetClient hands the record straight to the service without
        // tracking it, so cancelRequest on this id does not stop it.
        NetClient.getInstance().send(requestId, "report", record, null);
    }
}
