/*
 * Serves the owning dialog's pageViews array to a ViewPager. The page count is the array's length,
 * and each page's key object is the view itself: it is added to the container when instantiated
 * and removed when destroyed.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages over the help dialog's page views, one view per page.
 */
class ShuomingPagerAdapter extends PagerAdapter {

    final ShuomingDialog dialog;
    ShuomingPagerAdapter(ShuomingDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return dialog.pageViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough here because instantiateItem returns the same view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(dialog.pageViews[position]);
        return dialog.pageViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
