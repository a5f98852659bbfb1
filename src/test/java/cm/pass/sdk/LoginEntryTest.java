/*
 * Robolectric tests of the operator login, started from MainActivity's back button and passing
 * through JumpUmcActivity and BufferActivity. Each test begins with operatorSim's fake SIM and
 * permissions, then changes one input: the SIM, the network, a permission, a cached key or the
 * number. It then checks either the screen that opens or the result. A result is read from the
 * dialog JumpUmcActivity shows and from the last line it logged under its tag. The other login
 * tests reuse the static helpers build, idle, text, assertResult and operatorSim.
 */
package cm.pass.sdk;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SEND_SMS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cm.pass.sdk.activity.BufferActivity;
import cm.pass.sdk.activity.LoginAuthActivity;
import cm.pass.sdk.net.http.ApiConstants;
import cm.pass.sdk.utils.PrefsUtil;
import cm.pass.sdk.utils.RequestBusiness;
import cm.pass.sdk.utils.ResourceUtils;
import com.renrera.cmcc.umclib.JumpUmcActivity;
import com.velnovel.cmcc.tiaoyinqi1.MainActivity;
import com.velnovel.cmcc.tiaoyinqi1.R;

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
import org.robolectric.shadows.ShadowNetworkInfo;

/** Login from MainActivity's back button through BufferActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginEntryTest {
    /**
     * This is public so the other tests can compare the number shown on screen with it.
     */
    public static final String NUMBER = "13800138000";
    private static final String IMSI = "460001234567890";
    private Application app;
    private TelephonyManager tm;
    private ActivityController<MainActivity> main;

    @Before
    public void operatorSimOnMobileData() {
        app = RuntimeEnvironment.getApplication();
        // The TelephonyManager is kept so a test can change the SIM's values after the setup.
        tm = operatorSim(app);
    }

    /** A SIM of the service's operator with a known number, and the phone-state permissions. */
    public static TelephonyManager operatorSim(Application app) {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setImei("860000000000001");
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setLine1Number(NUMBER);
        shadowOf(tm).setSimOperator("46000");
        // Tests that need a refusal call denyPermissions after this grant.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE);
        return tm;
    }

    @After
    public void stop() {
        RequestBusiness.getInstance(app).finishActivitys();
        // main is set only once startLogin has run.
        if (main != null) {
            main.pause();
        }
    }

    /** Taps the back button, then builds JumpUmcActivity and the BufferActivity it starts. */
    private BufferActivity startLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.activity_btn_back).performClick();
        // The inner build runs first: MainActivity's click starts JumpUmcActivity, and
        // JumpUmcActivity's setup starts BufferActivity.
        return build(BufferActivity.class, build(JumpUmcActivity.class, main.get()));
    }

    public static <T extends Activity> T build(Class<T> cls, Activity from) {
        // This takes the next Intent the activity started. The class check makes a wrong screen
        // fail here, with both class names in the message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs what is posted to the main looper: the sign-in service's answers, the screens' messages. */
    public static void idle() {
        // This runs the tasks that are due now without moving the clock, so delayed steps stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, String id) {
        // The id is looked up by name, the same way the SDK finds its views.
        return ((TextView) activity.findViewById(ResourceUtils.getId(activity, id))).getText().toString();
    }

    /** The dialog JumpUmcActivity shows, and the result code its listener logged. */
    public static void assertResult(String code, String title, String desc) {
        // The idle comes first, so that the posted result and its dialog exist before they are
        // read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(desc, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JumpUmcActivity");
        // Only the newest line under the tag is compared, so earlier lines don't affect the check.
        assertEquals("onGetTokenComplete: " + code, logs.get(logs.size() - 1).msg);
    }

    @Test
    public void mobileDataIssuesTokenAndOpensOneTapScreenWithNumber() {
        BufferActivity buffer = startLogin();
        idle();
        // After the idle, BufferActivity has received the token and started the one-tap screen,
        // and it finishes itself.
        LoginAuthActivity auth = build(LoginAuthActivity.class, buffer);
        assertEquals(NUMBER, text(auth, "mobile_number"));
        assertTrue(buffer.isFinishing());
    }

    @Test
    public void noSimFailsWith102199() {
        // A null subscriber id models a phone with no SIM.
        shadowOf(tm).setSubscriberId(null);
        startLogin();
        assertResult("102199", "登录失败", "登录失败");
    }

    @Test
    public void noNetworkFailsWith102202() {
        // A null active network models a phone with no connection at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startLogin();
        assertResult("102202", "登录失败", "登录失败");
    }

    @Test
    public void deniedPhoneStateReports102205() {
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        BufferActivity buffer = startLogin();
        String[] asked = shadowOf(buffer).getLastRequestedPermission().requestedPermissions;
        assertEquals(READ_PHONE_STATE, asked[0]);
        // The request is answered with denials for every permission, as if the user refused.
        buffer.onRequestPermissionsResult(1000, asked, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertResult("102205", "登录失败", "用户未授权");
    }

    @Test
    public void returnButtonCancelsWith102121() {
        // The screen waits for the phone-state answer, so no login step runs before the tap.
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        BufferActivity buffer = startLogin();
        // This tap comes while the permission request is still open, so only the cancel result can
        // be logged.
        buffer.findViewById(ResourceUtils.getId(buffer, "umcsdk_title_return_button")).performClick();
        assertResult("102121", "登录失败", "用户取消一键登录");
    }

    @Test
    public void wifiWithOperatorSimSendsSmsOnceAllowed() {
        // The active network is a connected Wi-Fi one, so the token can't come over mobile data,
        // and the SMS path is tested instead.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BufferActivity buffer = startLogin();
        idle();
        // The SMS permission is asked for only after the idle, once the mobile-data path has been
        // ruled out.
        assertEquals(SEND_SMS, shadowOf(buffer).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(SEND_SMS);
        buffer.onRequestPermissionsResult(1001, new String[] {SEND_SMS}, new int[] {PERMISSION_GRANTED});
        // The permission is granted before onRequestPermissionsResult, so the text is sent right
        // away, to the service's SMS number.
        assertEquals(ApiConstants.SMS_NUMBER, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        idle();
        assertEquals(NUMBER, text(build(LoginAuthActivity.class, buffer), "mobile_number"));
    }

    /**
     * This writes every preference a cached key is read from, with the save time set age
     * milliseconds in the past. The stored IMSI matches the fake SIM.
     */
    private void cacheKey(long age) {
        PrefsUtil prefs = PrefsUtil.getInstance();
        prefs.putString(app, "KEY_MOBILEKEY", "cached-key");
        prefs.putString(app, "key_securityphone", NUMBER);
        prefs.putString(app, "KEY_IMSI_MOBILEKEY", IMSI);
        prefs.putString(app, "key_auth_type", "3");
        prefs.putLong(app, "KEY_BUFFER_CURRENT_TIME", System.currentTimeMillis() - age);
    }

    @Test
    public void keyCachedUnderADayGoesStraightToOneTapScreen() {
        // 3,600,000 ms is one hour, well under a day.
        cacheKey(3600000L);
        // No idle: the cached key needs no request.
        LoginAuthActivity auth = build(LoginAuthActivity.class, startLogin());
        // The key passed to the one-tap screen is the cached one, which shows no request was made.
        assertEquals("cached-key", auth.getIntent().getStringExtra("key_mobilekey"));
        assertEquals(NUMBER, text(auth, "mobile_number"));
    }

    @Test
    public void keyCachedOverADayIsReplacedByANewOne() {
        // 86,400,000 + 60,000 ms is one day and one minute, just past the limit.
        cacheKey(86400000L + 60000L);
        BufferActivity buffer = startLogin();
        idle();
        LoginAuthActivity auth = build(LoginAuthActivity.class, buffer);
        assertNotEquals("cached-key", auth.getIntent().getStringExtra("key_mobilekey"));
        // The new key is also written over the cached one in the preferences.
        assertEquals(auth.getIntent().getStringExtra("key_mobilekey"), PrefsUtil.getInstance().getString(app, "KEY_MOBILEKEY"));
    }

    @Test
    public void unknownNumberWithoutSmsWayFails() {
        shadowOf(tm).setLine1Number(null);
        // With no readable number and a different operator code, no login path is left, and the
        // result is 105.
        shadowOf(tm).setSimOperator("46001");
        startLogin();
        assertResult("105", "登录失败", "登录失败");
    }
}
