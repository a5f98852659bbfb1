package cm.pass.sdk.net.http;

/**
 * Settings of the sign-in service the SDK talks to.
 */
public class ApiConstants {
    /**
     * Address of the service's capability terms, shown with the terms box.
     */
    public static final String capabilityUrl = "https://passport.example.com/umcsdk/capability.html";
    /**
     * Number the login SMS is sent to.
     */
    public static final String SMS_NUMBER = "10658000";
    /**
     * Action of the service's SMS-code login page, an app of the service, not of this SDK.
     */
    public static final String SMS_LOGIN_ACTION = "cm.pass.sdk.action.SMS_CODE_LOGIN";
}
