/*
 * Builds an on-screen keyboard in code: a nine-column letter grid that ends in a delete key, and a
 * three-by-three digit pad with a tall zero key beside it. Every key is a FocusToFrontButton
 * placed by margins inside a RelativeLayout from fragment_keyboard. All keys share one click
 * listener, which passes the key's text to the hosting activity through KeyBoardListener.
 */
package com.teltafen.tv.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.teltafen.tv.R;
import com.teltafen.tv.util.CommonUtil;

public class KeyboardFragment extends Fragment {

    /**
     * The hosting activity must implement this. The click handler casts getActivity() to it
     * without a check, so a host that lacks it throws ClassCastException on the first key press.
     */
    public interface KeyBoardListener {
        void myKeyPress(String input);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.fragment_keyboard, container, false);
        // One listener serves every key, so the only thing that identifies a key is its button
        // text.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((KeyBoardListener)getActivity()).myKeyPress(((Button)v).getText().toString());
            }
        };
        // The 27 entries fill three rows of nine. DEL comes last and lands at column 8, row 2.
        String[] charsLeft = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z", "DEL" };
        RelativeLayout leftContainerLayout = (RelativeLayout) containerView
                .findViewById(R.id.keyboard_left_container);
        final int width = (int) getResources().getDimension(R.dimen.px100);
        for(int i=0; i<charsLeft.length; i+=1) {
            // Index to grid cell: for example, i = 10 gives col 1, row 1, which is key K.
            int col = i % 9;
            int row = i / 9;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                    width);
            // Each step is the key width minus the px4 dimension, so neighbouring keys overlap by
            // that amount both across and down.
            params.leftMargin = (width - (int) getResources().getDimension(R.dimen.px4)) * col;
            params.topMargin = (width - (int) getResources().getDimension(R.dimen.px4)) * row;
            FocusToFrontButton btn = new FocusToFrontButton(getActivity());
            // DEL shows only its drawable and gets no text, unlike the letter keys.
            if(charsLeft[i].equals("DEL")) {
                btn.setBackgroundResource(R.drawable.key_del);
            }
            else {
                btn.setText(charsLeft[i]);
                btn.setBackgroundResource(R.drawable.key);
            }
            btn.setLayoutParams(params);
            btn.setTextColor(getResources().getColor(R.color.white));
            btn.setTextSize(CommonUtil.Px2Dp(getActivity(),
                    getResources().getDimension(R.dimen.px26)));
            leftContainerLayout.addView(btn);
            btn.setOnClickListener(onClickListener);
        }

        RelativeLayout rightContainerLayout = (RelativeLayout) containerView
                .findViewById(R.id.keyboard_right_container);
        for (int i = 0; i < 9; i++) {

            // The digit pad is three columns wide. For example, i = 5 gives col 2, row 1 and the
            // text "6".
            int col = i % 3;
            int row = i / 3;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                    width);
            params.leftMargin = (width - (int) getResources().getDimension(R.dimen.px4)) * col;
            params.topMargin = (width - (int) getResources().getDimension(R.dimen.px4)) * row;
            FocusToFrontButton btn = new FocusToFrontButton(getActivity());
            btn.setText((i + 1) + "");
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.key);
            btn.setTextColor(getResources().getColor(R.color.white));
            btn.setTextSize(CommonUtil.Px2Dp(getActivity(),
                    getResources().getDimension(R.dimen.px26)));
            rightContainerLayout.addView(btn);
            btn.setOnClickListener(onClickListener);
        }
        // 0
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                (int) getResources().getDimension(R.dimen.px292));
        // Zero sits in a fourth column to the right of the pad, starting at the top. It is px292
        // tall instead of px100, so it runs down beside the digit rows.
        params.leftMargin = (width - (int) getResources().getDimension(R.dimen.px4)) * 3;
        params.topMargin = 0;
        FocusToFrontButton btn = new FocusToFrontButton(getActivity());
        btn.setText("0");
        btn.setLayoutParams(params);
        btn.setBackgroundResource(R.drawable.key_zero);
        btn.setTextColor(getResources().getColor(R.color.white));
        btn.setTextSize(CommonUtil.Px2Dp(getActivity(),
                getResources().getDimension(R.dimen.px26)));
        rightContainerLayout.addView(btn);
        btn.setOnClickListener(onClickListener);

        return containerView;
    }
}
