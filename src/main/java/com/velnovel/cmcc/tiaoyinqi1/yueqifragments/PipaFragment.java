/*
 * Shows four string buttons and keeps one of them marked as selected. A click moves the highlight
 * drawable from the previous button to the clicked one and reports the clicked index to the host's
 * MyCallbacks. selectedIndex starts at 0 on each onCreateView, so the first string counts as
 * selected without any drawable being set here.
 */
package com.velnovel.cmcc.tiaoyinqi1.yueqifragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.velnovel.cmcc.tiaoyinqi1.MyCallbacks;
import com.velnovel.cmcc.tiaoyinqi1.R;

public class PipaFragment extends Fragment implements View.OnClickListener {

    private ImageButton[] buttons;
    private int selectedIndex;

    private MyCallbacks callbacks;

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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pipa,container,false);
        selectedIndex = 0 ;// 一开始让第一个弦选中。
        int[] ids = new int[]{R.id.pipaXian_1,R.id.pipaXian_2,R.id.pipaXian_3,R.id.pipaXian_4};
        buttons = new ImageButton[ids.length];
        for (int i = 0;i < buttons.length;++i){
            buttons[i] = view.findViewById(ids[i]);
            buttons[i].setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Matches buttons by view id to find which string was clicked; the break ends the search
        // at the first match.
        for (int i = 0;i < buttons.length;++i){
            if (buttons[i].getId() == v.getId()){
                if (i != selectedIndex){
                    if (selectedIndex != -1){
                        buttons[selectedIndex].setImageResource(R.drawable.shuxian_normal);
                    }
                    buttons[i].setImageResource(R.drawable.shuxian_selected);
                    selectedIndex = i;
                }
                // Called on every matching click, including a repeat click on the string already
                // selected.
                callbacks.onPositionChanged(i);
                break;
            }
        }
    }
}
