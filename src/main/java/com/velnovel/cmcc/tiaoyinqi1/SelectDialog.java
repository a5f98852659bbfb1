/*
 * Title-less dialog fragment offering the eight instrument buttons whose ids
 * MainActivity.onYueqiSelect switches on. The host activity is kept as MyCallbacks from onAttach
 * to onDetach, and each button gets its own SelectDialogClickListener built with this fragment.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class SelectDialog extends DialogFragment {
    MyCallbacks callbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement MyCallbacks;
        // onDetach clears the reference again.
        this.callbacks = (MyCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_select, container, false);
        //设置窗口背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 添加事件
        int[] ids = {R.id.btn_guitar, R.id.btn_shouboqin, R.id.btn_lyre7, R.id.btn_lyre15, R.id.btn_guzheng, R.id.btn_guqin, R.id.btn_pipa, R.id.btn_youkelili};
        // The id order matches instrument indices 0–7 in MainActivity, though the receiver tells
        // buttons apart by id, not by position.
        for (int id : ids) {
            ImageButton ib = dialogView.findViewById(id);
            ib.setOnClickListener(new SelectDialogClickListener(this));
        }
        return dialogView;
    }
}
