/*
 * Keeps the saved account numbers as one JSON string under a single preferences key. Every public
 * change reads the whole list with readNames, edits it in memory and writes it all back with
 * writeNames, so the stored order is the order getAccounts returns. The singleton holds only the
 * application context, and each getInstance call refreshes it.
 */
package cm.pass.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import cm.pass.sdk.utils.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts, newest first, kept as a JSON array of numbers in the SDK's preferences so
 * they outlive the process.
 */
public class AccountStore {
    private static final String KEY_ACCOUNTS = "KEY_ACCOUNTS";
    private static AccountStore instance;
    private Context context;

    private AccountStore() {
    }

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public List<UserInfo> getAccounts() {
        List<UserInfo> accounts = new ArrayList<UserInfo>();
        for (String name : readNames()) {
            accounts.add(new UserInfo(name));
        }
        return accounts;
    }

    /**
     * Puts the number first; a number already saved is moved, not repeated.
     */
    public void addAccount(String userName) {
        List<String> names = readNames();
        // List.remove drops the first equal entry, so with ["a","b"] stored, adding "b" gives
        // ["b","a"] and adding a new "c" gives ["c","a","b"].
        names.remove(userName);
        names.add(0, userName);
        writeNames(names);
    }

    public void removeAccount(String userName) {
        List<String> names = readNames();
        names.remove(userName);
        writeNames(names);
    }

    public void clear() {
        // An empty string reads back as an empty list, the same as a key that was never written.
        PrefsUtil.getInstance().putString(context, KEY_ACCOUNTS, "");
    }

    private List<String> readNames() {
        List<String> names = new ArrayList<String>();
        String saved = PrefsUtil.getInstance().getString(context, KEY_ACCOUNTS);
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.getString(i));
                }
            } catch (JSONException e) {
                // A parse error is only logged. The names gathered so far are returned, and none
                // are returned if the string itself is not a JSON array.
                e.printStackTrace();
            }
        }
        return names;
    }

    private void writeNames(List<String> names) {
        PrefsUtil.getInstance().putString(context, KEY_ACCOUNTS, new JSONArray(names).toString());
    }
}
