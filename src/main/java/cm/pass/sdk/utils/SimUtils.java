/*
 * Reads the subscriber id and device id through the system TelephonyManager, held in one
 * process-wide instance. Both getters return an empty string both when the value is null and when
 * the read throws SecurityException. On API 26 and later the device id comes from getImei, and on
 * earlier versions from getDeviceId.
 */
package cm.pass.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * SIM and device ids from TelephonyManager. Each gives "" when the value can't be read, also when
 * READ_PHONE_STATE is missing.
 */
public class SimUtils {
    private static SimUtils instance;
    private Context context;

    private SimUtils() {
    }

    public static synchronized SimUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SimUtils();
        }
        // This runs on every call, not just the first, so the shared instance always holds the
        // application context of the latest caller rather than an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getImsi() {
        try {
            return orEmpty(telephony().getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getImei() {
        try {
            TelephonyManager tm = telephony();
            return orEmpty(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
