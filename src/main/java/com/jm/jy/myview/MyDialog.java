/*
 * Builds a dialog with no window title whose body is a title line, the caller's view and an OK
 * button; the constructor only stores these, and the views are built in onCreate, on first show.
 */
package com.jm.jy.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jm.jy.R;

/**
 * A dialog with a title, the caller's view and an OK button that runs the caller's listener (the
 * listener decides when to dismiss).
 */
public class MyDialog extends Dialog {

    private String title;
    private View contentView;
    private View.OnClickListener okListener;

    public MyDialog(Context context, String title, View contentView, View.OnClickListener okListener) {
        super(context);
        this.title = title;
        this.contentView = contentView;
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_dialog);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.relayout_addview);
        if (contentView != null) {
            // A view can have only one parent, so it is detached from any earlier one first, which
            // lets the same view be shown again.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            container.addView(contentView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Button ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(okListener);
    }
}
