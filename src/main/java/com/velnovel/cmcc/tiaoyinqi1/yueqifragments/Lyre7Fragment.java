/*
 * Gives HengxianYueqiFragment a seven-string layout with its own left and end-top margins, keeping
 * the inherited default for qinzhen margins.
 */
package com.velnovel.cmcc.tiaoyinqi1.yueqifragments;

import com.velnovel.cmcc.tiaoyinqi1.R;

public class Lyre7Fragment extends HengxianYueqiFragment {
    @Override
    int getLayoutId() {
        return R.layout.fragment_lyre7;
    }

    @Override
    public int[] getLeftMargins() {
        // The left offsets dip to 69 at the middle strings and rise again toward the last.
        return new int[]{173,119,83,69,74,101,142};
    }

    @Override
    public int[] getLeftTopMargins() {
        return new int[]{946,863,774,684,591,499,403};
    }

    @Override
    public int[] getRightTopMargins() {
        return new int[]{924,845,775,704,639,558,488};
    }
}
