/*
 * Supplies the guqin layout and seven-string margins that HengxianYueqiFragment passes to
 * QinxianView. Every left margin is 0, and the top offsets shrink from string 0 upward.
 */
package com.velnovel.cmcc.tiaoyinqi1.yueqifragments;

import com.velnovel.cmcc.tiaoyinqi1.R;

public class GuqinFragment extends HengxianYueqiFragment {

    @Override
    int getLayoutId() {
        return R.layout.fragment_guqin;
    }

    @Override
    public int[] getLeftMargins() {
        return new int[]{0,0,0,0,0,0,0};
    }

    @Override
    public int[] getLeftTopMargins() {
        return new int[]{863,778,697,629,554,475,392};
    }

    @Override
    public int[] getRightTopMargins() {
        return new int[]{915,821,725,629,532,437,340};
    }
}
