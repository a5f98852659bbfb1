/*
 * Once a sample has loaded, plays it at a rate set by the row and column captured at construction.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.media.SoundPool;

class SoundPlayListener implements SoundPool.OnLoadCompleteListener {

    final MainActivity activity;
    final int row;
    final int column;
    SoundPlayListener(MainActivity activity, int row,int column){
        this.activity = activity;
        this.row = row;
        this.column = column;
    }
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // The rate is 1.05946309436 raised to sampleOffsets plus fretSemitones, times
        // referencePitch/440; offsets summing to 0 with referencePitch 440 give rate 1.
        activity.playingStreamId = activity.soundPool.play(activity.soundId, 1, 1, 0, 0,(float)(Math.pow(1.05946309436,activity.sampleOffsets[activity.currentInstrument][row] + activity.fretSemitones[activity.currentInstrument][column]) * (activity.referencePitch / 440.0)));
    }
}
