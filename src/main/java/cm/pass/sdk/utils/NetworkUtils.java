package cm.pass.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

public class NetworkUtils {
    /**
     * MCC 460 with the MNCs of the operator the sign-in service belongs to.
     */
    private static final List<String> SERVICE_OPERATORS = Arrays.asList("46000", "46002", "46004", "46007", "46008");

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 0 with no connection, 2 on wifi, 3 on mobile data, 1 on any other connection.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 3;
        }
        return 1;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != 0;
    }

    /**
     * "1" for a SIM of the service's operator, "0" for any other SIM or none.
     */
    public static String getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return SERVICE_OPERATORS.contains(operator) ? "1" : "0";
    }
}
