package com.velnovel.cmcc.tiaoyinqi1;

/**
 * Restarts the pointer animation and picks its image from activity.inTune.
 */
class PointerAnimRunnable implements Runnable {
    final MainActivity activity;
    PointerAnimRunnable(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.pointerView.startAnimation(activity.pointerAnimation);
        // inTune is true only when the last frequency was inside the band around
        // centerFrequency set in FreqChangeListener.
        if (!activity.inTune) {
            activity.pointerView
                    .setBackgroundResource(R.drawable.pic_pointer2);
        } else {
            activity.pointerView
                    .setBackgroundResource(R.drawable.pic_pointer);
        }
    }
}
