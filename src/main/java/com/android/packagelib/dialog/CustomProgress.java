/*
 * Waiting dialog that cannot be closed by a tap outside; show starts the spinner turning, dismiss
 * stops it, and a null or empty message hides the text line.
 */
package com.android.packagelib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.packagelib.R;

/**
 * A small waiting dialog: a turning spinner with a message under it.
 */
public class CustomProgress extends Dialog {

    private final ImageView spinner;

    public CustomProgress(Context context, String message) {
        super(context, R.style.Custom_Progress);
        setContentView(R.layout.progress_custom);
        setCanceledOnTouchOutside(false);
        spinner = (ImageView) findViewById(R.id.spinnerImageView);
        TextView messageView = (TextView) findViewById(R.id.message);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        super.show();
        // One turn a second about the image's own centre, at even speed, repeating until dismiss
        // clears it.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(turn);
    }

    @Override
    public void dismiss() {
        // Cleared before closing, so a later show starts a fresh turn.
        spinner.clearAnimation();
        super.dismiss();
    }
}
