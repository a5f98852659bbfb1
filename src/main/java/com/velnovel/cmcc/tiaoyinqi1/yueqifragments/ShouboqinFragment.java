/*
 * Gives HengxianYueqiFragment fifteen strings with generated margins. Left margins grow by 9 per
 * string, and both end tops fall by 90 per string. The right end's top margin is 18 larger than
 * the left end's.
 */
package com.velnovel.cmcc.tiaoyinqi1.yueqifragments;

import com.velnovel.cmcc.tiaoyinqi1.R;

public class ShouboqinFragment extends HengxianYueqiFragment {

    @Override
    int getLayoutId() {
        return R.layout.fragment_shouboqin;
    }

    @Override
    public int[] getLeftMargins() {
        int[] margins = new int[15];
        for (int i = 0;i < 15;++i){
            // Index 0 gives 21 and index 14 gives 147.
            margins[i] = 21 + 9 * i;
        }
        return margins;
    }

    @Override
    public int[] getRightTopMargins() {
        int[] margins = new int[15];
        for (int i = 0;i < 15;++i){
            // Index 0 gives 1611 and index 14 gives 351; the left-top series runs from 1593 to
            // 333.
            margins[i] = 1611 - 90 * i;
        }
        return margins;
    }

    @Override
    public int[] getLeftTopMargins() {
        int[] margins = new int[15];
        for (int i = 0;i < 15;++i){
            margins[i] = 1593 - 90 * i;
        }
        return margins;
    }

    @Override
    public int[] getQinzhenLeftMargins() {
        return new int[15];
    }
}
