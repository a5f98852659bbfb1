package cm.pass.sdk.auth;

import android.content.Context;
import android.content.Intent;

import cm.pass.sdk.activity.BufferActivity;
import cm.pass.sdk.utils.RequestBusiness;

/**
 * The SDK's entry point for the host app.
 */
public class AuthnHelper {
    private static AuthnHelper instance;
    private Context context;

    private AuthnHelper() {
    }

    /**
     * Keeps only the application context, so the helper never holds a screen.
     */
    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Keeps the listener with RequestBusiness, which hands it the result, and opens BufferActivity.
     * The fourth argument is taken for the caller's signature; no code here reads it.
     */
    public void umcLoginByType(String appId, String appKey, int loginType, boolean showUi, TokenListener listener) {
        RequestBusiness.getInstance(context).setTokenListener(listener);
        Intent intent = new Intent(context, BufferActivity.class);
        intent.putExtra("KEY_APPID", appId);
        intent.putExtra("KEY_APPKEY", appKey);
        intent.putExtra("key_logintype", loginType);
        // Started from the application context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
