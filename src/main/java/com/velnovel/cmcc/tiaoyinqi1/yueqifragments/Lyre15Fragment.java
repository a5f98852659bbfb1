/*
 * Uses the fifteen-string default margins of HengxianYueqiFragment and changes only the layout.
 */
package com.velnovel.cmcc.tiaoyinqi1.yueqifragments;

import com.velnovel.cmcc.tiaoyinqi1.R;

public class Lyre15Fragment extends HengxianYueqiFragment {


    @Override
    int getLayoutId() {
        return R.layout.fragment_lyre15;
    }


}
