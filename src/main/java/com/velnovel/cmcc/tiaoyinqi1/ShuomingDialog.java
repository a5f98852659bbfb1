/*
 * Title-less help dialog that shows image pages in a ViewPager, with a separate indicator image
 * and a close button. onCreateView builds one ImageView per page drawable. It then attaches a
 * ShuomingPagerAdapter, a ShuomingPageChangeListener and a ShuomingClickListener, each built with
 * this fragment. The host is held as MyCallbacks between onAttach and onDetach, and
 * MainActivity.closeDialog(0) dismisses this dialog.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ShuomingDialog extends DialogFragment {
    private ViewPager pager;
    /**
     * Package-visible like pageViews and indicatorView; all three are filled in onCreateView
     * before the helper objects built from this fragment are attached.
     */
    int[] indicatorDrawableIds;
    private int[] pageDrawableIds;
    ImageView[] pageViews;
    ImageView indicatorView;
    MyCallbacks callbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException for a host that does not implement MyCallbacks.
        callbacks = (MyCallbacks) activity;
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
        View dialogView = inflater.inflate(R.layout.dialog_shuoming, container, false);
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        indicatorDrawableIds = new int[]{R.drawable.pic_left, R.drawable.pic_right};
        pageDrawableIds = new int[]{R.drawable.pic_one, R.drawable.pic_two};
        // One view per page drawable, made before setAdapter so the array is complete when the
        // adapter is set; the views are rebuilt on every onCreateView.
        pageViews = new ImageView[pageDrawableIds.length];
        for (int i = 0; i < pageViews.length; i++) {
            ImageView imageView = new ImageView(getContext());
            pageViews[i] = imageView;
            imageView.setBackgroundResource(pageDrawableIds[i]);
        }
        pager = dialogView.findViewById(R.id.viewpager);
        indicatorView = dialogView.findViewById(R.id.image_indicator);
        // 设置按钮退出监听
        ImageButton closeButton = dialogView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new ShuomingClickListener(this));
        pager.setAdapter(new ShuomingPagerAdapter(this));
        pager.addOnPageChangeListener(new ShuomingPageChangeListener(this));
        return dialogView;
    }
}
