/*
 * Host callbacks: MainActivity closes dialogs, switches instruments and retunes on fret changes.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.view.View;

// 回调接口
public interface MyCallbacks {
     void closeDialog(int which);
     void onYueqiSelect(View v);
     void onPositionChanged(int positionFret);
}
