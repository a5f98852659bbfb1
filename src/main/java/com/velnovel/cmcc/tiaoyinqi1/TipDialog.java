/*
 * Shows the dialog_tip layout as a fragment dialog with no title on a transparent window. Its
 * close button reports back through the host activity's MyCallbacks.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class TipDialog extends DialogFragment {

    MyCallbacks callbacks;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MyCallbacks, or this cast throws ClassCastException.
        this.callbacks = (MyCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the dialog holds no reference to the old activity.
        this.callbacks = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,android.R.style.Theme_Black_NoTitleBar);  //设置无标题
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tip, container, false);
        // The transparent window background lets the layout's own shape show instead of the black
        // theme background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  //设置背景透明
        Button button = view.findViewById(R.id.close_tip);
        button.setOnClickListener(new TipDialogClickListener(this));
        return view;
    }
}
