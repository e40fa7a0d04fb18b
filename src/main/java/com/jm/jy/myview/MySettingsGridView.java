/*
 * Adds nothing to MyGridView: it inherits the full-height measuring and the listener for touches
 * on no cell; only the three constructors are passed through.
 */
package com.jm.jy.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screen's GridView: a MyGridView, shown at its full height (for use inside a scroll
 * view).
 */
public class MySettingsGridView extends MyGridView {

    public MySettingsGridView(Context context) {
        super(context);
    }

    public MySettingsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySettingsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
