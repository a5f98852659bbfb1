package com.velnovel.cmcc.tiaoyinqi1;

/**
 * Restarts the pointer animation and picks its image from activity.switching.
 */
class PointerAnimRunnable implements Runnable {
    final MainActivity activity;
    PointerAnimRunnable(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.pointerView.startAnimation(activity.pointerAnimation);
        // switching is true only when the last frequency was inside the band around
        // centerFrequency set in FreqChangeListener.
        if (activity.switching != true) {
            activity.pointerView
                    .setBackgroundResource(R.drawable.pic_pointer2);
        } else {
            activity.pointerView
                    .setBackgroundResource(R.drawable.pic_pointer);
        }
    }
}
