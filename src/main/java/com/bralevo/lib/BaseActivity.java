/*
 * Provides a base Activity that subclasses extend to get a shared title bar and dialog helpers.
 * The title-bar methods look up fixed view ids (left_button, left_close_button, base_title,
 * right_title) in the current content view, so a subclass must call setContentView with a layout
 * that has those ids before using them. Each setter applies only the non-empty text, non-zero icon
 * and non-null listener it receives, then makes the view visible. The alert and progress dialogs
 * are kept in fields, so the show and cancel methods act on the most recently created one.
 */
package com.bralevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.lib.util.ScreenUtility;
import com.bralevo.lib.view.CustomProgressDialog;

public class BaseActivity extends Activity {
    /**
     * Assigned in onCreate, so it is null until the subclass calls super.onCreate.
     */
    protected Activity context;
    protected TextView middleTitle;
    private CustomProgressDialog progressDialog;
    /**
     * Overwritten by every showAlertDialog call, so cancelAlertDialog and the default cancel
     * listener only reach the latest dialog.
     */
    private AlertDialog alertDialog;


    /**
     * 设置返回按钮
     *
     * @return 返回按钮
     */
    protected TextView addBackListener() {
        // Passing an icon with no text sends this through the icon branch of setLeftButton, which
        // fixes the width to 28dp; a click is forwarded to onBackPressed, so subclasses can
        // override that to change back behaviour.
        TextView button = setLeftButton(R.drawable.back, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // setPadding takes raw pixels, so this 6 is not scaled by screen density.
        button.setPadding(6, 0, 0, 0);
        return button;
    }

    /**
     * 关闭对话框
     */
    protected void cancelAlertDialog() {
        // The null check covers calls made before any dialog was shown, and isShowing skips a
        // dialog that is already closed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * 关闭进度对话框
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    protected <V> V findView(Activity activity, int id) {
        // The cast is unchecked, so a wrong V is not caught here; it fails with ClassCastException
        // where the caller assigns the result.
        return (V) activity.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        super.onCreate(savedInstanceState);

    }

    /**
     * 设置左按钮
     */
    protected TextView setLeftButton(int resId, View.OnClickListener listener) {
        return setLeftButton(resId, null, listener);
    }

    /**
     * 设置左按钮
     */
    protected TextView setLeftButton(String hint, View.OnClickListener listener) {
        // Passing 0 as the resource id skips the icon and resizing branch, leaving the button's
        // layout size as it was.
        return setLeftButton(0, hint, listener);
    }

    /**
     * 设置左按钮
     *
     * @param resId
     * @param listener
     */
    private TextView setLeftButton(int resId, String text, View.OnClickListener listener) {
        // findViewById returns null when the content view has no left_button, and the calls below
        // would then throw.
        Button ivBackBtn = (Button) findViewById(R.id.left_button);
        if (!TextUtils.isEmpty(text)) {
            ivBackBtn.setText(text);
            // TextView.setTextSize(float) uses sp units, so this is 20sp.
            ivBackBtn.setTextSize(20);
        }
        if (resId != 0) {
            ivBackBtn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);//设置返回键的左边icon图标
            int px = ScreenUtility.getInstance().dip2px(28);
            // New params are built from the current ones, then aligned to the parent's left and
            // given a width of 28dp, converted to pixels by ScreenUtility; the height is left
            // unchanged.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ivBackBtn.getLayoutParams());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.width = px;
            ivBackBtn.setLayoutParams(layoutParams);
        }
        // A null listener leaves any listener set by an earlier call in place.
        if (listener != null) {
            ivBackBtn.setOnClickListener(listener);
        }
        ivBackBtn.setVisibility(View.VISIBLE);
        return ivBackBtn;
    }

    /**
     * Same steps as setLeftButton but with no icon branch and no return value.
     */
    protected void setLeftCloseButton(String text, View.OnClickListener listener) {
        Button ivCloseBtn = (Button) findViewById(R.id.left_close_button);
        if (!TextUtils.isEmpty(text)) {
            ivCloseBtn.setText(text);
            ivCloseBtn.setTextSize(20);
        }
        if (listener != null) {
            ivCloseBtn.setOnClickListener(listener);
        }
        ivCloseBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 设置title
     */
    protected void setMidTitle(String text) {
        // The title view is looked up on the first call only and then reused from the field.
        if (middleTitle == null) {
            middleTitle = (TextView) findViewById(R.id.base_title);
        }
        middleTitle.setText(text);

    }

    /**
     * 设置右边icon按钮
     *
     * @param listener
     */
    protected void setRightButton(int iconResId, View.OnClickListener listener) {
        setRightButton(iconResId, null, listener);
    }

    /**
     * 设置右边文字按钮
     *
     * @param text
     * @param listener
     */
    protected void setRightButton(String text, View.OnClickListener listener) {
        setRightButton(0, text, listener);
    }

    /**
     * 设置右边按钮
     */
    private void setRightButton(int iconResId, String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.right_title);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        // Unlike the left button, the icon becomes the background, and the button is made a square
        // of 28dp with 8dp margins, aligned to the parent's right and centred vertically.
        if (0 != iconResId) {
            button.setBackgroundResource(iconResId);
            int px = ScreenUtility.getInstance().dip2px(28);
            int margin = ScreenUtility.getInstance().dip2px(8);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(button.getLayoutParams());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.width = px;
            layoutParams.height = px;
            //设置margin
            layoutParams.setMargins(margin, margin, margin, margin);
            button.setLayoutParams(layoutParams);
        }

        if (listener != null) {
            button.setOnClickListener(listener);
        }
        button.setVisibility(View.VISIBLE);
    }

    /**
     * 带有取消按钮对话框
     *
     * @param title
     * @param msg
     * @param title1
     * @param listener1
     */
    protected void showAlertDialog(String title, String msg, String title1,
                                   DialogInterface.OnClickListener listener1) {
        // The default cancel listener dismisses the field rather than its dialog argument; this
        // works because the overload below stores the new dialog in alertDialog before showing it.
        showAlertDialog(title, msg, title1, listener1, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        }, true);
    }

    /**
     * 可选是否带取消按钮
     *
     * @param title
     * @param msg
     * @param title1
     * @param listener1
     */
    protected void showAlertDialog(String title, String msg, String title1,
                                   DialogInterface.OnClickListener listener1, String title2,
                                   DialogInterface.OnClickListener listener2, boolean isShowCancel) {
        // An empty title or message is left off the dialog, and the negative button is added only
        // when isShowCancel is true.
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        builder.setPositiveButton(title1, listener1);
        if (isShowCancel) {
            builder.setNegativeButton(title2, listener2);
        }
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 不带取消按钮
     *
     * @param title
     * @param msg
     * @param title1
     * @param listener1
     */
    protected void showAlertDialogNoCancel(String title, String msg, String title1,
                                           DialogInterface.OnClickListener listener1) {
        // The null label and listener are never used, because isShowCancel is false.
        showAlertDialog(title, msg, title1, listener1, null, null, false);
    }


    /**
     * 显示进度对话框
     *
     * @param msg
     */
    public void showProgressDialog(String msg) {
        // A new dialog is created only when none is showing; while one is visible the call does
        // nothing, so for example a second call with a new msg does not update the text shown.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = CustomProgressDialog.createDialog(BaseActivity.this);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }
}
