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

/**
 * Six string buttons, one highlighted; the index sent to callbacks is the button's position in
 * ids.
 */
public class GuitarFragment extends Fragment implements View.OnClickListener {

    private ImageButton[] buttons;
    // 当前选中的弦的下标
    private int selectedIndex;

    private MyCallbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MyCallbacks, or attaching throws ClassCastException.
        callbacks = (MyCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guitar,container,false);
        // Only the index is reset here; the first button's selected image is not set in this
        // method.
        selectedIndex = 0;
        // Order here defines the string index: guitarxian_1 is 0, guitarxian_6 is 5.
        int[] ids = {R.id.guitarxian_1,R.id.guitarxian_2,R.id.guitarxian_3,R.id.guitarxian_4,R.id.guitarxian_5,R.id.guitarxian_6};
        buttons = new ImageButton[ids.length];
        for (int i = 0;i < ids.length;++i){
            buttons[i] = view.findViewById(ids[i]);
            buttons[i].setOnClickListener(this);
        }

        return view;
    }


    @Override
    public void onClick(View v) {
    // View v 是 ImageButton。
        for (int i = 0;i < buttons.length;++i){
            if (buttons[i].getId() == v.getId()){
                /*
                first we judge the the newly clicking xian is not at this position.
                 */
                if (i != selectedIndex){
                    buttons[selectedIndex].setImageResource(R.drawable.shuxian_normal);
                    /*
                    then we update the xian to put it into the selected status.
                     */
                    buttons[i].setImageResource(R.drawable.shuxian_selected);
                    selectedIndex = i;
                }
                /*
                    then we notify the callbacks of the selected xian.
                 */
                callbacks.onPositionChanged(i);
                break;
                /*
                no matter the two above is true or false, we have done with finding the right xian in the buttons.
                    it's time to jump out!
                    * the xian's index is exactly i.
                 */
            }
        }
    }
}
