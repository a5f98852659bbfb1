/*
 * Robolectric tests that drive MainActivity through its screens: the instrument picker, the tip
 * and help dialogs, the string buttons, the lyre's touch view, sound-pool playback and recreation.
 * Every helper idles the main looper after acting, so posted fragment transactions and dialog
 * changes are done before the asserts. visible() and reading() turn the screen state into short
 * strings for comparison. Each started controller is kept, so the @After method can pause them all
 * and wait for the audio thread.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The tuner screen's jobs, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TunerScreensTest {
    /**
     * Index i here matches buttons, names and readings in
     * pickerShowsEachInstrumentAndRestoresItsString.
     */
    private static final String[] TAGS = {"guitar", "shouboqin", "lyre7", "lyre15", "guzheng", "guqin", "pipa", "youkelili"};
    /**
     * Holds every activity a test starts, including the second one in
     * firstStartShowsGuitarAndOpensTipAndHelpOnlyOnce.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @After
    public void pauseAll() throws InterruptedException {
        for (ActivityController<MainActivity> c : controllers) {
            c.pause();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits up to 5 s for each audio thread to end after its activity is paused.
            if (thread.getName().equals("Audio Dispatcher")) {
                thread.join(5000);
            }
        }
    }

    private MainActivity start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        // performClick returns true only when the view has a click listener, so a missing listener
        // fails here.
        assertTrue(v.performClick());
        idle();
    }

    private static DialogFragment dialog(MainActivity a, String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean showing(MainActivity a, String tag) {
        DialogFragment d = dialog(a, tag);
        // A fragment can still be registered after its dialog is closed, so the dialog itself must
        // exist and be showing.
        return d != null && d.getDialog() != null && d.getDialog().isShowing();
    }

    private static void pick(MainActivity a, int button) {
        click(a.findViewById(R.id.activity_btn_change));
        // The picker dialog, tagged "select", has to be opened before its instrument button can be
        // found.
        click(dialog(a, "select").getDialog().findViewById(button));
    }

    /** Tags of the visible instrument fragments, joined. */
    private static String visible(MainActivity a) {
        StringBuilder s = new StringBuilder();
        for (String tag : TAGS) {
            // Every tag must resolve to a fragment, or isVisible throws NullPointerException. Each
            // assertion then expects exactly one tag in the result.
            if (a.getSupportFragmentManager().findFragmentByTag(tag).isVisible()) {
                s.append(tag);
            }
        }
        return s.toString();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** String number, then note and octave: "1 E4". */
    private static String reading(MainActivity a) {
        return text(a, R.id.xian_num) + " " + text(a, R.id.activity_textView_big) + text(a, R.id.activity_textView_small);
    }

    private static int resOf(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static float playedRate(MainActivity a, int raw) {
        ShadowSoundPool pool = shadowOf(a.soundPool);
        // Reports the sample as loaded, which fires the pool's load-complete listener before its
        // playbacks are read.
        pool.notifyResourceLoaded(raw, true);
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(raw);
        assertFalse(played.isEmpty());
        // The most recent playback's rate is the speed factor applied to the sample.
        return played.get(played.size() - 1).rate;
    }

    private static void touch(View v, float x, float y) {
        // Only an ACTION_UP is sent, with no ACTION_DOWN, at the given view coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void firstStartShowsGuitarAndOpensTipAndHelpOnlyOnce() {
        MainActivity a = start();
        assertEquals("guitar", visible(a));
        assertEquals(a.getString(R.string.guitar), text(a, R.id.activity_textView));
        assertEquals("1 E4", reading(a));
        assertTrue(showing(a, "tip") && showing(a, "shuoming"));

        // A second activity shows neither dialog, so the "already shown" state outlives the first
        // activity instance.
        MainActivity second = start();
        assertFalse(showing(second, "tip") || showing(second, "shuoming"));
    }

    @Test
    public void tipClosesAndHelpPagesClosesAndReopens() {
        MainActivity a = start();
        click(dialog(a, "tip").getDialog().findViewById(R.id.close_tip));
        assertFalse(showing(a, "tip"));

        ShuomingDialog help = (ShuomingDialog) dialog(a, "shuoming");
        ViewPager pager = help.getDialog().findViewById(R.id.viewpager);
        // Page index 1 of the help pager uses the pic_two background.
        assertEquals(R.drawable.pic_two, resOf(help.pageViews[1].getBackground()));
        pager.setCurrentItem(1);
        assertEquals(help.pageViews[1], pager.getChildAt(1));
        // The indicator image follows the current page: pic_right on page 1, pic_left on page 0.
        assertEquals(R.drawable.pic_right, resOf(help.indicatorView.getDrawable()));
        pager.setCurrentItem(0);
        assertEquals(R.drawable.pic_left, resOf(help.indicatorView.getDrawable()));

        click(help.getDialog().findViewById(R.id.button_close));
        assertFalse(showing(a, "shuoming"));
        // The help button opens the help dialog again after it has been closed.
        click(a.findViewById(R.id.activity_btn_help));
        assertTrue(showing(a, "shuoming"));
    }

    @Test
    public void pickerShowsEachInstrumentAndRestoresItsString() {
        MainActivity a = start();
        int[] buttons = {R.id.btn_guitar, R.id.btn_shouboqin, R.id.btn_lyre7, R.id.btn_lyre15, R.id.btn_guzheng, R.id.btn_guqin, R.id.btn_pipa, R.id.btn_youkelili};
        int[] names = {R.string.guitar, R.string.shouboqin, R.string.lyre7, R.string.lyre15, R.string.guzheng, R.string.guqin, R.string.pipa, R.string.youkelili};
        // The first string of each instrument, in TAGS order, e.g. "1 D3" for guqin.
        String[] readings = {"1 E4", "1 G4", "1 E5", "1 G5", "1 D6", "1 D3", "1 A4", "1 A4"};
        for (int i = 0; i < TAGS.length; i++) {
            pick(a, buttons[i]);
            assertFalse(showing(a, "select"));
            assertEquals(TAGS[i], visible(a));
            assertEquals(a.getString(names[i]), text(a, R.id.activity_textView));
            assertEquals(readings[i], reading(a));
        }
        // String 3 is chosen on guitar, then pipa is shown; on return to guitar the chosen string
        // must still be "3 G3".
        pick(a, R.id.btn_guitar);
        click(a.findViewById(R.id.guitarxian_3));
        pick(a, R.id.btn_pipa);
        pick(a, R.id.btn_guitar);
        assertEquals("3 G3", reading(a));
    }

    /** Without RECORD_AUDIO a tap asks for it and plays nothing; with it the sample plays at the string's pitch. */
    @Test
    public void tappingAStringShowsItAndPlaysItsSampleOnlyWithPermission() {
        MainActivity a = start();
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(a.findViewById(R.id.guitarxian_3));
        assertEquals("3 G3", reading(a));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // While permission is denied, no sample is loaded, so soundId stays -1.
        assertEquals(-1, a.soundId);
        // The tapped string shows shuxian_selected, while string 1 goes back to shuxian_normal.
        assertEquals(R.drawable.shuxian_selected, resOf(((ImageButton) a.findViewById(R.id.guitarxian_3)).getDrawable()));
        assertEquals(R.drawable.shuxian_normal, resOf(((ImageButton) a.findViewById(R.id.guitarxian_1)).getDrawable()));

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(a.findViewById(R.id.guitarxian_2));
        assertEquals("2 B3", reading(a));
        // B3 is 246.94 Hz, so the A2 sample plays at a rate of about 246.94/110 ≈ 2.245.
        assertEquals(246.94f, a.centerFrequency, 0.01f);
        // The A2 (110 Hz) sample, sped up to the target pitch.
        assertEquals(a.centerFrequency, 110 * playedRate(a, R.raw.a2_110), 0.05f);
    }

    /** A touch picks the nearest line (outer and inner edges included); lyres tune to A4 = 442 Hz. */
    @Test
    public void qinxianTouchPicksNearestLineAndLyreTunesTo442() {
        MainActivity a = start();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pick(a, R.id.btn_lyre7);
        View view = a.getSupportFragmentManager().findFragmentByTag("lyre7").getView().findViewById(R.id.qinxianView);
        // Touches use the view's right edge, so only y decides the line.
        float x = view.getWidth();
        assertTrue(x > 0);
        // lineEndY holds the y position of each line, with index 0 for string 1.
        int[] y = ReflectionHelpers.getField(view, "lineEndY");

        // 60% of the way from line index 3 to line index 2 is nearer index 2, which gives string
        // 3. The 40% touch below is nearer index 3, which gives string 4.
        touch(view, x, y[3] + 0.6f * (y[2] - y[3]));
        assertEquals("3 B4", reading(a));
        touch(view, x, y[3] + 0.4f * (y[2] - y[3]));
        assertEquals("4 A4", reading(a));
        assertEquals(442f, a.centerFrequency, 0.01f);
        // The F4 (349.23 Hz) sample is raised to 442 Hz, not 440.
        assertEquals(442f, 349.23f * playedRate(a, R.raw.f4_349), 0.05f);
        // 500 px beyond the first line still picks string 1, and y = 0 picks string 7, so both
        // edges snap to the nearest line.
        touch(view, x, y[0] + 500);
        assertEquals("1 E5", reading(a));
        touch(view, x, 0);
        assertEquals("7 D4", reading(a));
    }

    /** Rotation keeps the shown instrument: its strings, name and note, and the open dialogs still close. */
    @Test
    public void recreateKeepsTheShownInstrument() {
        MainActivity a = start();
        pick(a, R.id.btn_lyre15);
        // Recreates the first controller's activity, as a rotation does, and continues with the
        // new instance.
        a = controllers.get(0).recreate().get();
        idle();
        assertEquals("lyre15", visible(a));
        assertEquals(a.getString(R.string.lyre15), text(a, R.id.activity_textView));
        assertEquals("1 G5", reading(a));
        // The tip dialog rebuilt for the new instance must still close from its own button.
        click(dialog(a, "tip").getDialog().findViewById(R.id.close_tip));
        assertFalse(showing(a, "tip"));
    }
}
