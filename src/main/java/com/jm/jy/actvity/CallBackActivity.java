/*
 * Starts a server-side callback for a number passed in the intent: onCreate shows the number,
 * posts it with the stored username to the callback endpoint, and writes the server's answer into
 * the state line. The request goes out as soon as the screen opens; the end button finishes the
 * activity and sends nothing to the server.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to call both ends back for the extra "callnumber" and shows the state it gives.
 */
public class CallBackActivity extends NtsBaseActivity {

    private TextView tv_call_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        Back_Finsh();
        SetMidTitle("回拨");
        String callnumber = getIntent().getStringExtra("callnumber");
        // A missing extra becomes empty so both the label and the request parameter stay non-null.
        if (callnumber == null) {
            callnumber = "";
        }
        ((TextView) findViewById(R.id.tv_call_phonenumber)).setText(callnumber);
        tv_call_state = (TextView) findViewById(R.id.tv_call_state);
        // This waiting text stays until the server answers.
        tv_call_state.setText("正在呼叫，请稍候...");
        findViewById(R.id.bt_call_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Map<String, String> map = new HashMap<>();
        map.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        map.put("callnumber", callnumber);
        NtsHttpRequest.getInstance().post(AppConfig.CALLBACK, map, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.errcode == 0) {
                    // Success carries JSON in errmsg whose state field replaces the waiting text;
                    // a failure shows errmsg itself.
                    tv_call_state.setText(JSON.parseObject(result.errmsg).getString("state"));
                } else {
                    tv_call_state.setText(result.errmsg);
                }
            }
        }, null);
    }
}
