/*
 * Gives every screen shared behavior: it registers with AppManager from creation to destruction,
 * wires the common title bar, and starts other screens with optional extras.
 */
package com.jm.jy.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.packagelib.base.AppManager;
import com.bralevo.lib.BaseActivity;
import com.jm.jy.R;

/**
 * Base of the app's screens. Each one registers with AppManager while it lives. The title-bar
 * helpers work on the views of activity_nts_basetitle (base_backfinsh, base_title, base_right
 * holding right_title), which the screen's layout holds.
 */
public class NtsBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate and removed before super.onDestroy, so AppManager holds the
        // screen only while it is alive.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** 标题栏中间的标题 */
    public void SetMidTitle(String title) {
        // Call after setContentView; before that, or when the layout has no title bar, the view is
        // not found and nothing happens.
        TextView tv = (TextView) findViewById(R.id.base_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    /** 标题栏右边的文字(并显示右边按钮区域) */
    public void SetRightTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.right_title);
        if (tv != null) {
            tv.setText(title);
        }
        View right = findViewById(R.id.base_right);
        if (right != null) {
            right.setVisibility(View.VISIBLE);
        }
    }

    /** 标题栏左边的返回:关闭当前界面 */
    public void Back_Finsh() {
        // Same rule: with no back view in the layout, no listener is set and the call does
        // nothing.
        View back = findViewById(R.id.base_backfinsh);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
