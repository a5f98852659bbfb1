/*
 * Configures HengxianYueqiFragment for 21 strings with generated margins. Both ends of a string
 * share one top offset, left margins are 0, and qinzhen margins step leftward.
 */
package com.velnovel.cmcc.tiaoyinqi1.yueqifragments;

import com.velnovel.cmcc.tiaoyinqi1.R;

public class GuzhengFragment extends HengxianYueqiFragment{

    /*
    古筝跟 HengxianYueqiFragment 之间具有一定的差异性。
     */
    @Override
    int getLayoutId() {
        return R.layout.fragment_guzheng;
    }

    @Override
    public int[] getLeftMargins() {
        return new int[21];
    }

    private int[] createTopMargins(){
        int[] topMargins = new int[21];
        for (int i = 0;i < 21;++i){
            // Strings are spaced 90 apart: index 0 sits at 2133 and index 20 at 333.
            topMargins[i] = 2133 - i * 90;
        }
        return topMargins;
    }

    @Override
    public int[] getLeftTopMargins() {
        return createTopMargins();
    }

    @Override
    public int[] getRightTopMargins() {
        return createTopMargins();
    }

    @Override
    public int[] getQinzhenLeftMargins() {
        int[] margins = new int[21];
        for (int i = 0;i < 21;++i){
            // Runs from 519 at index 0 down to 39 at index 20, dropping 24 per step.
            margins[i] = 519 - i * 24;
        }
        return margins;
    }
}
