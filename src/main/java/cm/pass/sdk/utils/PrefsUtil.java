/*
 * Reads and writes single values in a private preferences file, opening it by name on each call
 * through whatever context the caller passes.
 */
package cm.pass.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one SharedPreferences file. Reads give "" or 0 for an absent value.
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "umcsdk_prefs";
    private static final PrefsUtil instance = new PrefsUtil();

    public static PrefsUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        // apply changes the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
