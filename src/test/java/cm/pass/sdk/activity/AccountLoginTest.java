/*
 * Robolectric tests of login with a saved account on ChooseAccountActivity. A successful one-tap
 * login saves its number, and seeding AccountStore with UNKNOWN covers refusal, cancellation and
 * loss of network. login reuses one MainActivity, so a test can log in more than once.
 * idle(Duration) moves the paused main looper's clock forward to run delayed steps. Unlike the
 * shared assertResult, the one here requires exactly one logged result and then clears the log, so
 * each check sees only what happened since the one before.
 */
package cm.pass.sdk.activity;

import static cm.pass.sdk.LoginEntryTest.NUMBER;
import static cm.pass.sdk.LoginEntryTest.build;
import static cm.pass.sdk.LoginEntryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cm.pass.sdk.LoginEntryTest;
import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.utils.RequestBusiness;
import cm.pass.sdk.utils.ResourceUtils;
import com.renrera.cmcc.umclib.JumpUmcActivity;
import com.velnovel.cmcc.tiaoyinqi1.MainActivity;
import com.velnovel.cmcc.tiaoyinqi1.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Login with a saved account through ChooseAccountActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /** A number the sign-in service issued no key for. */
    private static final String UNKNOWN = "13912345678";
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void operatorSimOnMobileData() {
        app = RuntimeEnvironment.getApplication();
        LoginEntryTest.operatorSim(app);
    }

    @After
    public void stop() {
        RequestBusiness.getInstance(app).finishActivitys();
        if (main != null) {
            main.pause();
        }
    }

    /** Taps MainActivity's back button and builds each screen up to the one BufferActivity opens. */
    private <T extends Activity> T login(Class<T> cls) {
        // The same MainActivity is kept for a second login within a test.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
        }
        main.get().findViewById(R.id.activity_btn_back).performClick();
        BufferActivity buffer = build(BufferActivity.class, build(JumpUmcActivity.class, main.get()));
        // Duration.ZERO runs only tasks that are already due, such as the service's answer,
        // without reaching the delayed ones.
        idle(Duration.ZERO);
        // BufferActivity picks the next screen: ChooseAccountActivity when an account is saved,
        // LoginAuthActivity otherwise.
        return build(cls, buffer);
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtils.getId(activity, id));
    }

    private static View row(ChooseAccountActivity choose) {
        // This is the first row of the list; the tests here save at most one account.
        return ((ListView) view(choose, "umcsdk_account_listview")).getChildAt(0);
    }

    /** The dialog JumpUmcActivity shows, and the one result code its listener logged since the last check. */
    private static void assertResult(String code, String title) {
        idle(Duration.ZERO);
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JumpUmcActivity");
        assertEquals(1, logs.size());
        assertEquals("onGetTokenComplete: " + code, logs.get(0).msg);
        // Clearing the log lets a second assertResult in the same test require exactly one new
        // line.
        ShadowLog.clear();
    }

    /** The error row shows umcsdk_network_error and no row is chosen. */
    private static void assertNetworkError(ChooseAccountActivity choose) {
        assertEquals(choose.getString(ResourceUtils.getStringId(choose, "umcsdk_network_error")), text(choose, "umcsdk_exception_text"));
        assertEquals(View.VISIBLE, view(choose, "umcsdk_exception_layout").getVisibility());
        // An index of -1 means no row is chosen.
        assertEquals(-1, choose.selectedIndex);
    }

    private static List<UserInfo> saved() {
        return AccountStore.getInstance(RuntimeEnvironment.getApplication()).getAccounts();
    }

    @Test
    public void numberOfASuccessfulLoginIsOfferedAndLogsIn() {
        LoginAuthActivity auth = login(LoginAuthActivity.class);
        view(auth, "umcsdk_login_btn").performClick();
        // One second is enough for the complete state to pass and the result to be delivered.
        idle(Duration.ofSeconds(1));
        assertResult("000", "登录成功");

        // This second pass through the same entry now reaches the account list, because the first
        // login saved the number.
        ChooseAccountActivity choose = login(ChooseAccountActivity.class);
        assertEquals(1, choose.adapter.getCount());
        assertEquals(NUMBER, ((TextView) row(choose).findViewById(ResourceUtils.getId(choose, "umcsdk_account_name"))).getText().toString());
        // The only saved account is already chosen, so no row tap is needed before the login
        // button.
        assertTrue(((RadioButton) row(choose).findViewById(ResourceUtils.getId(choose, "umcsdk_account_mark"))).isChecked());
        view(choose, "umcsdk_login_btn").performClick();
        idle(Duration.ofSeconds(1));
        assertResult("000", "登录成功");
        // A saved-account login reports authtype 5, where a one-tap login reports 3.
        assertEquals("5", choose.pendingResult.optString("authtype"));
    }

    @Test
    public void refusedAccountIsRemovedAfterTwoSecondsAndReports888() {
        AccountStore.getInstance(app).addAccount(UNKNOWN);
        ChooseAccountActivity choose = login(ChooseAccountActivity.class);
        view(choose, "umcsdk_login_btn").performClick();
        // At 1.9 seconds the refused account is still stored.
        idle(Duration.ofMillis(1900));
        assertEquals(1, saved().size());
        // At 2.1 seconds in total it has gone from both the store and the list, so the removal
        // falls between these two times.
        idle(Duration.ofMillis(200));
        assertTrue(saved().isEmpty());
        assertEquals(0, choose.adapter.getCount());
        assertResult("888", "登录失败");
    }

    @Test
    public void withoutNetworkLoginShowsErrorAndNeedsANewChoice() {
        AccountStore.getInstance(app).addAccount(UNKNOWN);
        ChooseAccountActivity choose = login(ChooseAccountActivity.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is saved so the test can put it back later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        view(choose, "umcsdk_login_btn").performClick();
        // The error shows without an idle, so the network check happens on the tap itself.
        assertNetworkError(choose);

        shadowOf(cm).setActiveNetworkInfo(network);
        view(choose, "umcsdk_login_btn").performClick();
        // With the network back, the tap does nothing, because the error cleared the choice.
        assertEquals("登录", text(choose, "umcsdk_login_text"));
        row(choose).performClick();
        view(choose, "umcsdk_login_btn").performClick();
        // Choosing the row again lets the next tap start the login.
        assertEquals("登录中", text(choose, "umcsdk_login_text"));
    }

    @Test
    public void returnButtonAndBackKeyCancelWith102121() {
        AccountStore.getInstance(app).addAccount(UNKNOWN);
        view(login(ChooseAccountActivity.class), "umcsdk_title_return_button").performClick();
        assertResult("102121", "登录失败");
        // This reuses the same MainActivity for a second entry.
        login(ChooseAccountActivity.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResult("102121", "登录失败");
    }

    @Test
    public void backKeyDuringRequestKeepsTheAccountAndReportsOnlyTheCancel() {
        AccountStore.getInstance(app).addAccount(UNKNOWN);
        ChooseAccountActivity choose = login(ChooseAccountActivity.class);
        view(choose, "umcsdk_login_btn").performClick();
        choose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Three seconds is past the two-second refusal, yet only the cancel is logged and the
        // account stays saved.
        idle(Duration.ofSeconds(3));
        assertResult("102121", "登录失败");
        assertEquals(1, saved().size());
    }

    @Test
    public void refusalWhileOfflineKeepsTheAccountAndShowsNetworkError() {
        AccountStore.getInstance(app).addAccount(UNKNOWN);
        ChooseAccountActivity choose = login(ChooseAccountActivity.class);
        view(choose, "umcsdk_login_btn").performClick();
        idle(Duration.ofSeconds(1));
        // The network drops after one second, before the refusal lands near the two-second mark.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        idle(Duration.ofMillis(1100));
        assertNetworkError(choose);
        assertEquals("登录", text(choose, "umcsdk_login_text"));
        assertTrue(view(choose, "umcsdk_login_btn").isClickable());
        assertEquals(1, saved().size());
        assertEquals(1, choose.adapter.getCount());
        // No result reaches JumpUmcActivity: the screen stays open so another account can be
        // chosen.
        assertTrue(ShadowLog.getLogsForTag("JumpUmcActivity").isEmpty());
    }
}
