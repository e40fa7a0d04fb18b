/*
 * Builds a centred loading dialog from the customprogressdialog layout and CustomProgressDialog
 * style. It starts the image's frame animation when window focus changes and lets callers set the
 * message. createDialog sets the content view that setMessage and onWindowFocusChanged look their
 * views up in, so dialogs should be made through it.
 */
package com.bralevo.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.lib.R;

/**
 * 加载进度对话框: a turning image (anim progress_round) and a message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The animation starts here rather than in createDialog because an AnimationDrawable runs
        // only once its view is attached to a window. The instanceof check skips backgrounds that
        // are not frame animations.
        ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
        Drawable background = imageView.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
    }

    /**
     * 设置提示内容
     */
    public CustomProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        // Returning this lets calls chain, as in createDialog(context).setMessage(text).show().
        return this;
    }
}
