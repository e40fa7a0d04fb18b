/*
 * Scrolls one line of text across the view by drawing it itself: init measures the text and the
 * run width, startScroll sets scrolling, and each onDraw moves the text STEP pixels left and asks
 * for another frame 16 ms later.
 */
package com.android.packagelib.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line bulletin whose text runs from the right edge to the left and starts again.
 * Set the text, then call init and startScroll.
 */
public class MyText extends TextView {

    /** Pixels the text moves per frame. */
    private static final float STEP = 1.5f;
    /**
     * Delay between frames, about 62 frames a second.
     */
    private static final long FRAME_MS = 16;

    private Paint paint;
    private String text = "";
    private float textLength;
    private float viewWidth;
    private float offset;
    private boolean initialised;
    private boolean scrolling;

    public MyText(Context context) {
        super(context);
    }

    public MyText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures the current text; the run is as wide as this view, or as the window while the
     * view is not laid out yet.
     */
    public void init(WindowManager windowManager) {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // The text is read once here; a later setText is not drawn until init runs again.
        text = getText() == null ? "" : getText().toString();
        textLength = paint.measureText(text);
        viewWidth = getWidth();
        if (viewWidth == 0 && windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            viewWidth = metrics.widthPixels;
        }
        offset = 0;
        initialised = true;
        invalidate();
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (initialised && w > 0) {
            viewWidth = w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialised) {
            super.onDraw(canvas);
            return;
        }
        // Baseline placed so the top of the text's ascent sits at the top padding; ascent is
        // negative.
        float y = getPaddingTop() - paint.ascent();
        // x starts at the right edge and falls by STEP each frame.
        canvas.drawText(text, viewWidth - offset, y, paint);
        if (!scrolling) {
            return;
        }
        offset += STEP;
        // Restarts once the text's right end has passed the left edge: with a 300 px view and 200
        // px text that is after 500 / 1.5, about 334 frames, roughly 5.3 s.
        if (offset > viewWidth + textLength) {
            offset = 0;
        }
        postInvalidateDelayed(FRAME_MS);
    }
}
