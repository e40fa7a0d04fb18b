/*
 * Draws a vertical A-Z plus # index and turns touches on it into letters: the touch position picks
 * a letter slot, the listener hears each new letter, the given TextView shows it, and the chosen
 * letter is drawn highlighted. choose carries the highlighted index from touch handling to
 * drawing, with -1 for none.
 */
package com.jm.jy.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jm.jy.R;

/**
 * The letter index at the side of the contact list: touching or sliding over a letter reports it
 * and shows it in the given TextView.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 显示当前字母的 TextView */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0) {
            return;
        }
        // Each of the 27 letters gets an equal slot: a 540px view gives 20px each, with leftover
        // pixels at the bottom from integer division.
        int singleHeight = height / letters.length;
        // The text takes 80% of a slot but at most 14dp, so a tall bar does not draw oversized
        // letters.
        float textSize = Math.min(singleHeight * 0.8f, getResources().getDisplayMetrics().density * 14);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#555555"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
            // The baseline sits at the slot's bottom, so letter 0 is drawn at y 20 in a 20px slot.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Reset after each letter, so every setting above is applied again for the next one.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // The touch's share of the height times 27: y 100 in a 540px view gives 5, which is F.
        final int letterIndex = getHeight() == 0 ? -1 : (int) (y / getHeight() * letters.length);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundResource(R.drawable.sidebar_background);
            // Sliding within one letter reports it once; a point below the last slot gives 27 or
            // more and is ignored.
            if (oldChoose != letterIndex && letterIndex >= 0 && letterIndex < letters.length) {
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(letters[letterIndex]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(letters[letterIndex]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = letterIndex;
                invalidate();
            }
        }
        // Always consumed, so the bar keeps getting the rest of the gesture.
        return true;
    }
}
