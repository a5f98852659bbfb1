/*
 * Turns each pitch reading into tuner state kept on MainActivity. A reading above 20 and below
 * twice centerFrequency sets inTune and moves the pointer. When two successive readings agree
 * closely, the one nearer centerFrequency is kept in lastFrequency. A reading outside that range
 * replays the kept value once and then clears it.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import com.velnovel.cmcc.tiaoyinqi1.audio.AudioProcess;

class FreqChangeListener implements AudioProcess.OnFreqChangedListener {
    final MainActivity activity;
    FreqChangeListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFrequencyChanged(float freq) {
        // The in-tune band is a ratio, not a fixed width: with centerFrequency 440 it runs from
        // about 434.9 to 445.1.
        if (freq > 20 && freq < activity.centerFrequency * 2) {
            activity.inTune = freq > activity.centerFrequency
                    / 1.01161945
                    && freq < activity.centerFrequency
                    * 1.01161945;
            activity.animatePointer(activity.frequencyToAngle(freq));
            // 当频率很稳定的时候就显示
            activity.recentFrequencies[activity.sampleCount % 2] = freq;
            if (activity.recentFrequencies[0] < activity.recentFrequencies[1]
                    * 1.00579941
                    && activity.recentFrequencies[0] > activity.recentFrequencies[1]
                    / 1.00579941) {
                if (Math.abs(activity.recentFrequencies[0] - activity.centerFrequency) < Math
                        .abs(activity.recentFrequencies[1]
                                - activity.centerFrequency)) {
                    // 当有轻微的变化的时候记录下最接近中音的一个值
                    activity.lastFrequency = activity.recentFrequencies[0];
                } else {
                    activity.lastFrequency = activity.recentFrequencies[1];
                }
            }
            activity.sampleCount++;
            // Wrapping keeps the counter bounded; only its parity is used.
            if (activity.sampleCount > 100000) {
                activity.sampleCount = 0;
            }
        } else {
            // 如果没有声音或者很低,但是之前记录过稳定的频率就显示它
            if (activity.lastFrequency != -1) {
                activity.inTune = (activity.lastFrequency > activity.centerFrequency
                        / 1.01161945 && activity.lastFrequency < activity.centerFrequency
                        * 1.01161945);
                activity.animatePointer(activity
                        .frequencyToAngle(activity.lastFrequency));
                // -1 marks that no value is kept, so a silent stretch replays the value just once.
                activity.lastFrequency = -1;
                activity.sampleCount = 0;
            }
        }
    }
}
