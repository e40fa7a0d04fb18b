/*
 * Collects free text and posts it with the stored username and a title to the feedback endpoint.
 * The title comes from the intent, falling back to a default when absent or empty, and is kept in
 * a field so the header and the request use the same text. A success toasts and closes the screen;
 * a failure shows errmsg and keeps the typed text for another try.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the typed text to the server under the title given as the extra "FeedBack_title".
 */
public class FeedBackActivity extends NtsBaseActivity {

    private EditText et_feedmsg;
    /**
     * Set once in onCreate and never null afterwards because of the fallback.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Back_Finsh();
        title = getIntent().getStringExtra("FeedBack_title");
        if (TextUtils.isEmpty(title)) {
            title = "意见反馈";
        }
        SetMidTitle(title);
        et_feedmsg = (EditText) findViewById(R.id.et_feedmsg);
        findViewById(R.id.bt_feed_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed before the check, so whitespace-only input is refused with a toast and nothing
        // is sent.
        String content = et_feedmsg.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MyToast.showShort(this, "请输入内容");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        map.put("title", title);
        map.put("content", content);
        NtsHttpRequest.getInstance().post(AppConfig.FEEDBACK, map, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.errcode == 0) {
                    MyToast.showShort(FeedBackActivity.this, "提交成功");
                    finish();
                } else {
                    MyToast.showShort(FeedBackActivity.this, result.errmsg);
                }
            }
        }, null);
    }
}
