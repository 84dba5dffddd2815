package com.belvatix.webdict.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The image button of the word views and rows.
 */
public class ImageButtonEx extends ImageButton {

    public ImageButtonEx(Context context) {
        super(context);
    }

    public ImageButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
