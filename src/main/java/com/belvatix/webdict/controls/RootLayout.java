/*
 * LinearLayout subclass that declares tab, footer, TabHost and height fields, with only the code
 * and layout-inflation constructors as behavior.
 */
package com.belvatix.webdict.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class RootLayout extends LinearLayout {

    private View tabDic, footer;
    TabHost tabHost;
    int height;

    public RootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootLayout(Context context) {
        super(context);
    }
}
