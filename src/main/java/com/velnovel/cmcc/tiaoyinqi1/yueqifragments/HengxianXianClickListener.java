/*
 * Relays a QinxianView string selection to the host's MyCallbacks with the index unchanged,
 * reading fragment.callbacks afresh on each call.
 */
package com.velnovel.cmcc.tiaoyinqi1.yueqifragments;

import com.velnovel.cmcc.tiaoyinqi1.QinxianView;

class HengxianXianClickListener implements QinxianView.onXianClickListener {

    final HengxianYueqiFragment fragment;
    HengxianXianClickListener(HengxianYueqiFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onXianSelected(int index) {
        fragment.callbacks.onPositionChanged(index);
    }

}
