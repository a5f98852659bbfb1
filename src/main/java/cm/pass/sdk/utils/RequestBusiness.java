/*
 * Singleton that carries one login from start to end. AuthnHelper stores the host's TokenListener
 * here, BaseActivity registers each SDK screen, and the login screens send their token requests
 * through send, which maps the service's answer onto AuthCallback. When the login finishes,
 * onCallbackTokenListener saves a successful number in AccountStore and hands the result over
 * once, and finishActivitys closes every registered screen. The terms box state set by setcheckBox
 * decides whether saved capability ids go with an account login.
 */
package cm.pass.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.text.TextUtils;

import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.auth.TokenListener;
import cm.pass.sdk.interfaces.AuthCallback;
import cm.pass.sdk.net.NetClient;
import cm.pass.sdk.net.http.ApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the login in progress: the host's TokenListener, the open SDK screens and the terms
 * box; and the token requests of the login screens.
 */
public class RequestBusiness {
    private static final String TAG = RequestBusiness.class.getSimpleName();
    private static RequestBusiness instance;
    private Context context;
    private TokenListener tokenListener;
    private final List<Activity> activities = new ArrayList<Activity>();
    private boolean checkBox;

    private RequestBusiness() {
    }

    public static synchronized RequestBusiness getInstance(Context context) {
        if (instance == null) {
            instance = new RequestBusiness();
        }
        // Refreshed on every call; only the application context is kept, so no screen is held.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }

    /**
     * Hands the login's one result to the listener and lets it go. A successful result with a
     * number saves that number as an account, so the next login offers it.
     */
    public void onCallbackTokenListener(JSONObject result, int loginType) {
        LogUtils.info(TAG, "loginType " + loginType + " result " + (result == null ? null : result.optString("resultcode")));
        // The number is saved only for result code "000" with a non-empty number, and before the
        // listener runs, so the account is stored even if the listener throws.
        if (result != null && "000".equals(result.optString("resultcode")) && !TextUtils.isEmpty(result.optString("securityphone"))) {
            AccountStore.getInstance(context).addAccount(result.optString("securityphone"));
        }
        TokenListener listener = tokenListener;
        // Cleared before the call, so a second result for the same login reaches nobody, and a
        // listener set during the callback for a new login is kept.
        tokenListener = null;
        if (listener != null) {
            listener.onGetTokenComplete(result);
        }
    }

    public void addActivity(Activity activity) {
        // A screen registered twice is listed once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivitys() {
        // Walks a copy and empties the list first, so the removeActivity calls from each screen's
        // onDestroy find nothing left to remove.
        List<Activity> open = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity activity : open) {
            activity.finish();
        }
    }

    public List<UserInfo> getAllAccounts() {
        return new ArrayList<UserInfo>(AccountStore.getInstance(context).getAccounts());
    }

    public void setcheckBox(boolean checked) {
        checkBox = checked;
    }

    /**
     * The login SMS carries the IMSI, so the service can match it with the token request that
     * follows on channel "2".
     */
    public void sendSms() {
        String text = "LOGIN " + SimUtils.getInstance(context).getImsi();
        SmsManager.getDefault().sendTextMessage(ApiConstants.SMS_NUMBER, null, text, null, null);
    }

    public void getAccessTokenByLoginAuth(String appId, String appKey, String authType, String relayState, String capaids, String sessionId, String mobileKey, AuthCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", appId);
            request.put("authType", authType);
            request.put("relayState", relayState);
            request.put("capaids", capaids);
            request.put("mobileKey", mobileKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The session id is NetClient's request id, so cancelRequest with it drops this answer.
        send(sessionId, "loginAuth", request, callback);
    }

    /**
     * Capability ids are sent only when the terms box is checked.
     */
    public void getAccessTokenByUserInfo(String appId, String appKey, String loginType, String sessionId, UserInfo userInfo, AuthCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", appId);
            request.put("loginType", loginType);
            request.put("account", userInfo.getUserName());
            // Stored ids such as "a|b c" go out as "a,b,c". With the box unchecked, which is the
            // default, the field is empty.
            request.put("capaids", checkBox ? AuthUtil.formatCapaids(PrefsUtil.getInstance().getString(context, "KEY_CAPAIDS")) : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(sessionId, "userInfo", request, callback);
    }

    private void send(final String sessionId, String api, JSONObject request, final AuthCallback callback) {
        NetClient.getInstance().send(sessionId, api, request, new NetClient.Callback() {
            @Override
            public void onResponse(JSONObject r) {
                String code = r.optString("resultCode");
                // Absent fields arrive as "". originCallBack, faultCode, faultType and syncIdPipe
                // are always "", and traceid carries the session id.
                callback.onAuthResult("000".equals(code), code, r.optString("resultDesc"), r.optString("securityPhone"), r.optString("token"), r.optString("openId"), "", r.optString("sourceid"), "", sessionId, "", r.optString("mobileKey"), "");
            }
        });
    }
}
