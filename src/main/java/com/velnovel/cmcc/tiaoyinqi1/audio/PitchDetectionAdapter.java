/*
 * Bridges TarsosDSP to AudioProcess: each result's pitch goes to the current freqListener on the
 * dispatcher thread. TarsosDSP reports -1 when no pitch is found.
 */
package com.velnovel.cmcc.tiaoyinqi1.audio;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;

class PitchDetectionAdapter implements PitchDetectionHandler {

    final AudioProcess process;
    PitchDetectionAdapter(AudioProcess process){
        this.process = process;
    }

    @Override
    public void handlePitch(PitchDetectionResult result, AudioEvent audioEvent) {
        process.freqListener.onFrequencyChanged(result.getPitch());
    }
}
