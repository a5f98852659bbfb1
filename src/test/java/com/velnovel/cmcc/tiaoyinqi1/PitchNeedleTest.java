/*
 * Robolectric tests of MainActivity's tuning needle. A synthetic Tone feeds ShadowAudioRecord, and
 * a thread named "Audio Dispatcher" reads it. After a sleep and an idle main looper, the tests
 * read the needle's rotation target and picture. The last two tests stop the audio and call
 * frequencyToAngle and FreqChangeListener directly, so no live reading overwrites the fields they
 * check. The @After method pauses the activity and waits for the audio thread, so no test inherits
 * the previous test's recorder.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.animation.RotateAnimation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PitchNeedleTest {

    /** A tone at the microphone: 16-bit little-endian samples at 44100 Hz; 0 Hz is silence. */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Volatile because the test thread writes it while the audio thread reads it inside
         * readInByteArray.
         */
        volatile double frequency;
        /**
         * Carried across calls, so the sine wave continues smoothly from one buffer into the next.
         */
        private double phase;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            // Writes whole 16-bit samples only; if size is odd, the last byte is left as it was.
            for (int i = offset; i + 1 < offset + size; i += 2) {
                // An amplitude of 12000 stays inside the short range of ±32767.
                short sample = (short) (frequency == 0 ? 0 : 12000 * Math.sin(phase));
                // The phase step per sample: at 329.63 Hz it is 2π·329.63/44100 ≈ 0.04697 rad.
                phase += 2 * Math.PI * frequency / 44100;
                // The low byte goes first, then the high byte, which is little-endian order.
                buffer[i] = (byte) sample;
                buffer[i + 1] = (byte) (sample >> 8);
            }
            try {
                // Paces each buffer at about 20 ms, so the reading thread does not loop without
                // pause.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Reports the whole requested size as read.
            return size;
        }
    }

    private final Tone tone = new Tone();
    private ActivityController<MainActivity> controller;

    @After
    public void stopAudio() throws InterruptedException {
        if (controller != null) {
            // Pausing the activity lets the dispatcher stop. The join below then waits up to 5 s
            // for that thread to end.
            controller.pause();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Audio Dispatcher")) {
                thread.join(5000);
            }
        }
        // Without this, the next test's recorder would still read this test's Tone.
        ShadowAudioRecord.clearSource();
    }

    private MainActivity startWithTone(double frequency) {
        // Set before setup, so the first buffers the activity reads already carry this pitch.
        tone.frequency = frequency;
        ShadowAudioRecord.setSource(tone);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static float needleAngle(MainActivity activity) {
        // mToDegrees is the private end angle of the most recent needle animation.
        return ReflectionHelpers.getField((RotateAnimation) activity.pointerAnimation, "mToDegrees");
    }

    private static int needlePicture(MainActivity activity) {
        return shadowOf(activity.pointerView.getBackground()).getCreatedFromResId();
    }

    private void listen(double frequency) throws InterruptedException {
        tone.frequency = frequency;
        // The 1.5 s lets the audio thread process many buffers at the new pitch. The idle then
        // runs the UI updates it posted to the main looper.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void microphonePitchTurnsTheNeedle() throws InterruptedException {
        MainActivity activity = startWithTone(329.63);
        listen(329.63);
        // 329.63 Hz, played exactly, falls in the in-tune band: the angle is 0 and the normal
        // pointer picture is shown.
        assertEquals(0f, needleAngle(activity), 0f);
        assertEquals(R.drawable.pic_pointer, needlePicture(activity));

        // 3% sharp, about 339.52 Hz, must swing past 36.5° and switch to pic_pointer2.
        listen(329.63 * 1.03);
        assertTrue(needleAngle(activity) > 36.5f);
        assertEquals(R.drawable.pic_pointer2, needlePicture(activity));

        // 3% flat, about 320.03 Hz, must swing past -36.5° the other way.
        listen(329.63 / 1.03);
        assertTrue(needleAngle(activity) < -36.5f);
        assertEquals(R.drawable.pic_pointer2, needlePicture(activity));

        listen(329.63);
        // Silence holds the last reading. That reading was in tune, so the angle is back at 0 and
        // lastFrequency is -1.
        listen(0);
        assertEquals(0f, needleAngle(activity), 0f);
        assertEquals(-1f, activity.lastFrequency, 0f);
    }

    @Test
    public void pauseStopsTheDispatcherAndResumeStartsANewOne() {
        startWithTone(0);
        Object first = ReflectionHelpers.getField(controller.get(), "audioProcess");
        assertNotNull(first);
        controller.pause();
        assertNull(ReflectionHelpers.getField(controller.get(), "audioProcess"));
        controller.resume();
        Object second = ReflectionHelpers.getField(controller.get(), "audioProcess");
        assertNotNull(second);
        // Resume must build a new dispatcher, not reuse the one pause cleared.
        assertNotSame(first, second);
    }

    /** The four bands of frequencyToAngle, around a 440 Hz centre. */
    @Test
    public void frequencyToAngleBands() throws InterruptedException {
        MainActivity activity = startWithTone(0);
        // Stops the live audio, so dispatcher callbacks cannot change centerFrequency or the
        // needle during the direct calls.
        stopAudio();
        activity.centerFrequency = 440f;
        // 20 Hz is far below the centre and clamps to the low end, -56.5°.
        assertEquals(-56.5f, activity.frequencyToAngle(20f), 0.01f);
        // 441 Hz is within 1 Hz of the centre, so the angle is exactly 0.
        assertEquals(0f, activity.frequencyToAngle(441f), 0f);
        // 445 Hz is 5 Hz above the centre: 36.5·5/10.17 ≈ 17.95°.
        assertEquals(36.5f * 5 / 10.17f, activity.frequencyToAngle(445f), 0.05f);
        // 460 Hz is past 440·1.02337391 ≈ 450.28 Hz: 36.5 + 20·9.72/429.72 ≈ 36.95°.
        assertEquals(36.5f + 20 * (460 - 440 * 1.02337391f) / (440 * 0.97662609f), activity.frequencyToAngle(460f), 0.01f);
    }

    /** In-tune band sets the in-tune picture flag; silence replays the held reading only once. */
    @Test
    public void listenerInTuneBandAndHoldOnSilence() throws InterruptedException {
        MainActivity activity = startWithTone(0);
        stopAudio();
        activity.centerFrequency = 440f;
        FreqChangeListener listener = new FreqChangeListener(activity);
        // 446 Hz is outside the in-tune band, while 444 Hz below is inside it.
        listener.onFrequencyChanged(446f);
        assertFalse(activity.inTune);
        listener.onFrequencyChanged(444f);
        assertTrue(activity.inTune);
        // A reading only 0.5 Hz from the previous one leaves lastFrequency at 444.
        listener.onFrequencyChanged(444.5f);
        assertEquals(444f, activity.lastFrequency, 0f);

        // The first silence sets lastFrequency to -1 and replays the held 444 Hz angle.
        listener.onFrequencyChanged(-1f);
        assertEquals(-1f, activity.lastFrequency, 0f);
        assertEquals(activity.frequencyToAngle(444f), needleAngle(activity), 0.001f);
        RotateAnimation held = activity.pointerAnimation;
        // A second silence creates no new animation, so the same object stays in place.
        listener.onFrequencyChanged(-1f);
        assertSame(held, activity.pointerAnimation);
    }
}
