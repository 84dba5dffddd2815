/*
 * Swaps the check box's button for a drawable built from two caller-given resources, one for
 * checked and one for every other state.
 */
package com.belvatix.webdict.controls;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box whose two states show the images given to setImage.
 */
public class CheckBoxEx extends CheckBox {

    public CheckBoxEx(Context context) {
        super(context);
    }

    public CheckBoxEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(int onRes, int offRes) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, getContext().getDrawable(onRes));
        // Added last, because StateListDrawable takes the first matching entry and an empty state
        // set matches any state.
        states.addState(new int[]{}, getContext().getDrawable(offRes));
        setButtonDrawable(states);
    }
}
