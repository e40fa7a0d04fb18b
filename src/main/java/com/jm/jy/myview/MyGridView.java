/*
 * Lets a GridView sit inside a scrolling parent by measuring all its rows, and reports touches
 * that fall on no cell to an optional listener.
 */
package com.jm.jy.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView shown at its full height (for use inside a list or scroll view). A listener may be
 * told of touches that land on no cell, and decide whether they are consumed.
 */
public class MyGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /**
         * @param action the touch's action
         * @return whether the touch is consumed
         */
        boolean onTouchInvalidPosition(int action);
    }

    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps two bits for the mode, so MAX_VALUE >> 2 is the largest size it
        // holds; with AT_MOST the grid grows to show every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchInvalidPosListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // INVALID_POSITION means the point is on no cell, such as a gap or the space after the
        // last item.
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (position == INVALID_POSITION) {
            // The grid still handles the event to keep its own touch state, but the listener's
            // answer is returned instead.
            super.onTouchEvent(event);
            return mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
        }
        return super.onTouchEvent(event);
    }
}
