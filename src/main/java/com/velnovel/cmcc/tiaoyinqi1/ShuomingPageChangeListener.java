/*
 * Keeps the dialog's indicator in step with its ViewPager: each newly selected page shows the
 * drawable at the same index in indicatorView, and scroll events are ignored.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.support.v4.view.ViewPager;

class ShuomingPageChangeListener implements ViewPager.OnPageChangeListener {

    final ShuomingDialog dialog;
    ShuomingPageChangeListener(ShuomingDialog dialog){
        this.dialog = dialog;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        dialog.indicatorView.setImageResource(dialog.indicatorDrawableIds[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
