/*
 * A RelativeLayout with no behaviour of its own; its two-argument constructor is the one layout
 * inflation calls when the class is named in XML.
 */
package com.mellavio.familyphotoframes.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The composition in activity_main: the photo, the frame and every added layer. Save, share and
 * set-as capture it through its drawing cache.
 */
public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
