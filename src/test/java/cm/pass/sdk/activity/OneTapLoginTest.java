/*
 * Robolectric tests of the one-tap screen LoginAuthActivity, opened from the Intent that
 * BufferActivity starts. They cover the login button's loading, complete and failure states,
 * cancelling with the return button or the back key, a passed error text, a rotation and a
 * timeout. oneTapIntent runs the entry chain and keeps the BufferActivity, so a test can check
 * that it finishes. open builds the screen from the Intent, so extras can be added first.
 * Cancelling the session's request drops the service's answer, which models a request still in
 * flight or lost.
 */
package cm.pass.sdk.activity;

import static cm.pass.sdk.LoginEntryTest.NUMBER;
import static cm.pass.sdk.LoginEntryTest.assertResult;
import static cm.pass.sdk.LoginEntryTest.build;
import static cm.pass.sdk.LoginEntryTest.idle;
import static cm.pass.sdk.LoginEntryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cm.pass.sdk.LoginEntryTest;
import cm.pass.sdk.net.NetClient;
import cm.pass.sdk.utils.PrefsUtil;
import cm.pass.sdk.utils.RequestBusiness;
import cm.pass.sdk.utils.ResourceUtils;
import com.renrera.cmcc.umclib.JumpUmcActivity;
import com.velnovel.cmcc.tiaoyinqi1.MainActivity;
import com.velnovel.cmcc.tiaoyinqi1.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The one-tap screen, reached from MainActivity's back button. */
@RunWith(RobolectricTestRunner.class)
public class OneTapLoginTest {
    private Application app;
    private ActivityController<MainActivity> main;
    private BufferActivity buffer;

    @Before
    public void operatorSimOnMobileData() {
        app = RuntimeEnvironment.getApplication();
        LoginEntryTest.operatorSim(app);
    }

    @After
    public void stop() {
        RequestBusiness.getInstance(app).finishActivitys();
        // main is always set here, because every test calls oneTapIntent.
        main.pause();
    }

    /** Back button, JumpUmcActivity, BufferActivity: the Intent it starts the one-tap screen with. */
    private Intent oneTapIntent() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.activity_btn_back).performClick();
        buffer = build(BufferActivity.class, build(JumpUmcActivity.class, main.get()));
        idle();
        // The Intent is returned unbuilt, so a test can add extras before the screen is created.
        Intent intent = shadowOf(buffer).getNextStartedActivity();
        assertEquals(LoginAuthActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ActivityController<LoginAuthActivity> open(Intent intent) {
        return Robolectric.buildActivity(LoginAuthActivity.class, intent).setup();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View view(Activity a, String id) {
        return a.findViewById(ResourceUtils.getId(a, id));
    }

    private static void assertLoading(LoginAuthActivity auth) {
        assertEquals("登录中", text(auth, "umcsdk_login_text"));
        assertEquals(View.VISIBLE, view(auth, "umcsdk_waitbar").getVisibility());
        // While loading, the button can't be clicked, which blocks a second request.
        assertFalse(view(auth, "umcsdk_login_btn").isClickable());
    }

    @Test
    public void loginShowsLoadingThenCompleteAndDelivers000() {
        LoginAuthActivity auth = open(oneTapIntent()).get();
        assertEquals(NUMBER, text(auth, "mobile_number"));
        view(auth, "umcsdk_login_btn").performClick();
        assertLoading(auth);
        // The idle delivers the answer, so the button shows the success text and the complete
        // image.
        idle();
        assertEquals("登录成功", text(auth, "umcsdk_login_text"));
        ImageView waitbar = (ImageView) view(auth, "umcsdk_waitbar");
        assertEquals(R.drawable.umcsdk_load_complete_w, shadowOf(waitbar.getDrawable()).getCreatedFromResId());
        // Nothing is logged yet: the result waits behind the complete state.
        assertTrue(ShadowLog.getLogsForTag("JumpUmcActivity").isEmpty());
        // Half a second later the result is delivered.
        idleFor(500);
        assertResult("000", "登录成功", "登录成功");
        assertEquals("3", auth.result.optString("authtype"));
        assertTrue(auth.isFinishing() && buffer.isFinishing());
    }

    @Test
    public void refusedCachedKeyIsClearedAndFailureReachesDialog() {
        PrefsUtil prefs = PrefsUtil.getInstance();
        prefs.putString(app, "KEY_MOBILEKEY", "key-the-service-never-issued");
        prefs.putString(app, "key_securityphone", NUMBER);
        prefs.putLong(app, "KEY_BUFFER_CURRENT_TIME", System.currentTimeMillis());
        LoginAuthActivity auth = open(oneTapIntent()).get();
        view(auth, "umcsdk_login_btn").performClick();
        // No explicit idle is needed, because assertResult idles before it reads the dialog.
        assertResult("232", "登录失败", "登录失败");
        // A refusal empties both the cached key and the cached number.
        assertEquals("", prefs.getString(app, "KEY_MOBILEKEY"));
        assertEquals("", prefs.getString(app, "key_securityphone"));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void returnButtonCancelsWith102121() {
        LoginAuthActivity auth = open(oneTapIntent()).get();
        view(auth, "umcsdk_title_return_button").performClick();
        assertResult("102121", "登录失败", "用户取消一键登录");
        assertTrue(auth.isFinishing());
    }

    @Test
    public void backKeyDuringRequestCancelsAndTheLateAnswerIsDropped() {
        LoginAuthActivity auth = open(oneTapIntent()).get();
        view(auth, "umcsdk_login_btn").performClick();
        auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Six seconds is past the five-second timeout, yet the cancel stays the only result.
        idleFor(6000);
        assertResult("102121", "登录失败", "用户取消一键登录");
        assertEquals("102121", auth.result.optString("resultcode"));
    }

    @Test
    public void backKeyWhileSuccessShowsReachesNoLaterLogin() {
        LoginAuthActivity auth = open(oneTapIntent()).get();
        view(auth, "umcsdk_login_btn").performClick();
        // After the idle, the success state is showing and its delayed result is still pending.
        idle();
        auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A new login started at once must not get the first one's result.
        main.get().findViewById(R.id.activity_btn_back).performClick();
        build(JumpUmcActivity.class, main.get());
        idleFor(1000);
        // The one logged line is the cancel. The first login's pending success never reaches the
        // new JumpUmcActivity.
        assertEquals(1, ShadowLog.getLogsForTag("JumpUmcActivity").size());
        assertEquals("onGetTokenComplete: 102121", ShadowLog.getLogsForTag("JumpUmcActivity").get(0).msg);
    }

    @Test
    public void passedErrorTextShowsForFiveSeconds() {
        LoginAuthActivity auth = open(oneTapIntent().putExtra("KEY_DESC", "短信验证失败")).get();
        assertEquals("短信验证失败", text(auth, "umcsdk_exception_text"));
        assertEquals(View.VISIBLE, view(auth, "umcsdk_exception_layout").getVisibility());
        // After five seconds the error row is hidden.
        idleFor(5000);
        assertEquals(View.GONE, view(auth, "umcsdk_exception_layout").getVisibility());
    }

    @Test
    public void rotationRebuildsScreenKeepingNumberErrorAndLoading() {
        ActivityController<LoginAuthActivity> screen = open(oneTapIntent().putExtra("KEY_DESC", "短信验证失败"));
        LoginAuthActivity auth = screen.get();
        View button = view(auth, "umcsdk_login_btn");
        button.performClick();
        // The answer is held back, so the request is still in flight when the screen turns.
        NetClient.getInstance().cancelRequest(auth.sessionId);
        // The landscape qualifier makes configurationChange rebuild the screen's views.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        // The same activity now holds a new button, which shows its views were inflated again.
        assertNotSame(button, view(auth, "umcsdk_login_btn"));
        assertEquals(NUMBER, text(auth, "mobile_number"));
        assertEquals("短信验证失败", text(auth, "umcsdk_exception_text"));
        // The loading state survives the rebuild, because the request is still in flight.
        assertLoading(auth);
    }

    @Test
    public void noAnswerInFiveSecondsDelivers102102() {
        LoginAuthActivity auth = open(oneTapIntent()).get();
        view(auth, "umcsdk_login_btn").performClick();
        // The answer is dropped, as when the service never replies.
        NetClient.getInstance().cancelRequest(auth.sessionId);
        // With no answer within five seconds, the screen reports 102102 with an empty description.
        idleFor(5000);
        assertResult("102102", "登录失败", "");
        // The button returns to its idle text, ready for another try.
        assertEquals("登录", text(auth, "umcsdk_login_text"));
    }
}
