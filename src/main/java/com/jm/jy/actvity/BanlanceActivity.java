/*
 * Shows the signed-in account's balance and VIP state by posting the stored username to the
 * balance endpoint on every onResume, so figures refresh after coming back from the recharge or
 * VIP screens its two buttons open. A successful answer carries its JSON in errmsg, which fastjson
 * parses into the three text views; a failure shows errmsg as a toast.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
 * The account's balance and VIP state, read from the server each time the screen shows.
 */
public class BanlanceActivity extends NtsBaseActivity implements View.OnClickListener {

    private TextView tv_balance, tv_dengji, tv_expdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_balance);
        Back_Finsh();
        SetMidTitle("余额查询");
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_dengji = (TextView) findViewById(R.id.tv_dengji);
        tv_expdate = (TextView) findViewById(R.id.tv_expdate);
        findViewById(R.id.quick_recharge).setOnClickListener(this);
        findViewById(R.id.tx_open_vip).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs here rather than in onCreate so a recharge made on another screen shows on return.
        requestBalance();
    }

    private void requestBalance() {
        Map<String, String> map = new HashMap<>();
        map.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        NtsHttpRequest.getInstance().post(AppConfig.BALANCE, map, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.errcode == 0) {
                    // On success errmsg holds the payload JSON, not a message.
                    JSONObject data = JSON.parseObject(result.errmsg);
                    tv_balance.setText("余额：" + data.getString("balance") + "元");
                    // Only the exact string "1" counts as VIP; a missing or other value reads as
                    // not opened.
                    boolean vip = "1".equals(data.getString("vip"));
                    tv_dengji.setText(vip ? "VIP：已开通" : "VIP：未开通");
                    String expire = data.getString("vip_expire");
                    // The expiry line is cleared unless the account is VIP and the date is
                    // non-empty, e.g. vip "1" with vip_expire "" shows nothing.
                    tv_expdate.setText(vip && expire != null && expire.length() > 0 ? "到期时间：" + expire : "");
                } else {
                    MyToast.showShort(BanlanceActivity.this, result.errmsg);
                }
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quick_recharge:
                openActivity(CardPayActivity.class);
                break;
            case R.id.tx_open_vip:
                openActivity(OpenVipActivity.class);
                break;
        }
    }
}
