/*
 * Base fragment for instruments whose strings are drawn by a single QinxianView. onCreateView
 * inflates the subclass layout and hands the view four margin arrays, one entry per string. It
 * also attaches a listener that forwards string indexes to the host's MyCallbacks. Subclasses must
 * supply getLayoutId and may override any margin getter; the defaults describe fifteen strings.
 */
package com.velnovel.cmcc.tiaoyinqi1.yueqifragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.cmcc.tiaoyinqi1.MyCallbacks;
import com.velnovel.cmcc.tiaoyinqi1.QinxianView;
import com.velnovel.cmcc.tiaoyinqi1.R;

public abstract class HengxianYueqiFragment extends Fragment{
    /*
    这个类并没有实现 OnClickListener 接口，而是在初始化 QinxianView 的时候，传递一个 QinxianView.onXianClickListener 进去。
        这样，其他的不一样的 YueqiFragment 也可以继承这个 类，当里面布局不一样的时候，只需要修改 布局的layoutId 就行了

     */

    MyCallbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement MyCallbacks, or this cast throws ClassCastException.
        callbacks = (MyCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * The layout must contain a QinxianView with id qinxianView, or findViewById returns null and
     * the next call fails.
     */
    abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(),container,false);
        QinxianView qinxianView = view.findViewById(R.id.qinxianView);
        qinxianView.setLeftMargin(getLeftMargins());
        qinxianView.setLeftTopMargin(getLeftTopMargins());
        qinxianView.setRightTopMargin(getRightTopMargins());
        qinxianView.setQinzhenLeftMargin(getQinzhenLeftMargins());
        qinxianView.setOnXianClickListener(new HengxianXianClickListener(this));
        return view;
    }
    /**
     * Each getter builds a fresh array on every call, so no array is shared between views.
     */
    public int[] getLeftMargins(){
        return new int[]{410,309,225,160,112,77,49,29,18,17,27,46,78,126,187};
    }
    public int[] getLeftTopMargins(){
        return new int[]{1663,1567,1472,1377,1283,1188,1092,998,902,806,713,617,522,427,333};
    }
    public int[] getRightTopMargins(){
        return new int[]{1627,1520,1413,1325,1231,1147,1070,1004,928,853,787,717,628,549,455};
    }
    public int[] getQinzhenLeftMargins(){
        return new int[15];
    }

}
