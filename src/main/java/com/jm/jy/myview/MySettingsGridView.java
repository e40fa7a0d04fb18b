package com.jm.jy.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView shown at its full height (for use inside a scroll view).
 */
public class MySettingsGridView extends GridView {

    public MySettingsGridView(Context context) {
        super(context);
    }

    public MySettingsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySettingsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
