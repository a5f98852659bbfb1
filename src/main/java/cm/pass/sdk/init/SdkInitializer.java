package cm.pass.sdk.init;

import android.content.Context;

import cm.pass.service.SignInService;

/**
 * The SDK's set-up, done once per application: the sign-in service gets the application context.
 */
public class SdkInitializer {
    private static final SdkInitializer instance = new SdkInitializer();
    private Context appContext;

    public static SdkInitializer getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == appContext) {
            return;
        }
        appContext = app;
        SignInService.attach(app);
    }
}
