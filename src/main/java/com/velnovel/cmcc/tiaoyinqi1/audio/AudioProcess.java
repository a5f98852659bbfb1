/*
 * Runs TarsosDSP pitch detection on the default microphone and passes each estimate to the
 * registered OnFreqChangedListener. The constructor wires the dispatcher to an FFT_YIN processor
 * whose adapter reads freqListener. setOnFreqChangedListener must therefore be called before
 * start().
 */
package com.velnovel.cmcc.tiaoyinqi1.audio;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchProcessor;

public class AudioProcess {
    private AudioDispatcher dispatcher;
    OnFreqChangedListener freqListener;

    public AudioProcess() {
        // Uses a 44100 Hz sample rate, 8192-sample buffers and no overlap; the pitch processor is
        // given the same two values.
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(44100, 8192, 0);
        dispatcher.addAudioProcessor(new PitchProcessor(
                PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 44100, 8192, new PitchDetectionAdapter(this)));

    }

    public void start() {
        // 开启调度
        try {
            new Thread(dispatcher, "Audio Dispatcher").start();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        dispatcher.stop();
    }

    public void setOnFreqChangedListener(OnFreqChangedListener listener) {
        freqListener = listener;
    }

    public static interface OnFreqChangedListener {
        void onFrequencyChanged(float freqChanged);
    }
}
