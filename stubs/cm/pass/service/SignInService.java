package cm.pass.service;

/*
 * Stands in for the remote sign-in service the login SDK talks to. It answers in-process, posted
 * on the main looper after the call returns, from what each request carries; no network is used.
 * The number of a SIM is the line number the device reports, standing in for the carrier telling
 * the service the number. It remembers the mobile keys it issued and the numbers they belong to.
 */

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cm.pass.sdk.net.NetClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SignInService {
    private static final String TAG = "SignInService";
    private static Context appContext;
    /** Issued mobile key -> number. */
    private static final Map<String, String> issuedKeys = new HashMap<String, String>();

    public static synchronized void attach(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void handle(String api, JSONObject request, final NetClient.Callback reply) {
        final JSONObject answer;
        try {
            answer = answer(api, request);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (reply != null && answer != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reply.onResponse(answer);
                }
            });
        }
    }

    private static synchronized JSONObject answer(String api, JSONObject q) throws JSONException {
        String appId = q.optString("appid");
        if ("report".equals(api)) {
            Log.i(TAG, "login report " + q);
            return null;
        }
        if ("authCheck".equals(api)) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(q.optString("imei"))
                    || (TextUtils.isEmpty(q.optString("imsi")) && TextUtils.isEmpty(q.optString("account")))) {
                return result("102", "appid, imei and imsi or account are required");
            }
            return result("000", "ok").put("relayState", newId()).put("capaids", "").put("isUnuseAuth", false);
        }
        if ("token".equals(api)) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(q.optString("imsi")) || TextUtils.isEmpty(q.optString("nonce"))) {
                return result("102", "appid, imsi and nonce are required");
            }
            String number = lineNumber();
            if (TextUtils.isEmpty(number)) {
                return result("105", "number of this SIM is unknown (channel " + q.optString("channel") + ")");
            }
            String key = newId();
            issuedKeys.put(key, number);
            return result("000", "ok").put("mobileKey", key).put("securityPhone", number)
                    .put("appid", appId).put("imsi", q.optString("imsi"));
        }
        if ("loginAuth".equals(api)) {
            String number = issuedKeys.get(q.optString("mobileKey"));
            return number == null ? result("232", "mobile key unknown") : issued(appId, number, q.optString("mobileKey"));
        }
        if ("userInfo".equals(api)) {
            for (Map.Entry<String, String> e : issuedKeys.entrySet()) {
                if (e.getValue().equals(q.optString("account"))) {
                    return issued(appId, e.getValue(), e.getKey());
                }
            }
            return result("106", "no key was issued for this account");
        }
        return result("404", "unknown request " + api);
    }

    /** A new token for the number, with an open id that stays the same for one app and number. */
    private static JSONObject issued(String appId, String number, String key) throws JSONException {
        String openId = UUID.nameUUIDFromBytes((appId + ":" + number).getBytes()).toString();
        return result("000", "ok").put("token", newId()).put("securityPhone", number).put("openId", openId).put("mobileKey", key);
    }

    private static String lineNumber() {
        if (appContext == null) {
            return null;
        }
        try {
            return ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static JSONObject result(String code, String desc) throws JSONException {
        return new JSONObject().put("resultCode", code).put("resultDesc", desc);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
