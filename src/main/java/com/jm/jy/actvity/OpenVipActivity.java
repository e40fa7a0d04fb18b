/*
 * Shows the account's balance and VIP state, and opens VIP paid from the balance after the user
 * confirms a dialog. onCreate posts the username to AppConfig.BALANCE and hands the parsed JSON to
 * show. The dialog's confirm button calls openVip, which posts to AppConfig.OPENVIP and feeds its
 * reply to the same show, so both replies are read for the balance, vip and vip_expire fields.
 * After a successful open, the in-memory login record is also marked as VIP.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens VIP on the server, paid from the balance. Shows the balance and VIP state before and after.
 */
public class OpenVipActivity extends NtsBaseActivity {

    private TextView tv_balance, tv_expdate;

    /**
     * Builds a new map on every call, so the two requests never share one.
     */
    private Map<String, String> params() {
        Map<String, String> map = new HashMap<>();
        map.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        return map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openvip);
        Back_Finsh();
        SetMidTitle("开通VIP");
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_expdate = (TextView) findViewById(R.id.tv_expdate);
        findViewById(R.id.tx_open_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCustomDialog.showSelectDialog(OpenVipActivity.this, "开通VIP将从余额中扣费，是否继续？",
                        new MyCustomDialog.DialogClickListener() {
                            @Override
                            public void confirm() {
                                // Only confirm sends the request; cancel does nothing beyond the
                                // dialog closing.
                                openVip();
                            }

                            @Override
                            public void cancel() {
                            }
                        });
            }
        });

        NtsHttpRequest.getInstance().post(AppConfig.BALANCE, params(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.errcode == 0) {
                    show(JSON.parseObject(result.errmsg));
                } else {
                    MyToast.showShort(OpenVipActivity.this, result.errmsg);
                }
            }
        }, null);
    }

    private void show(JSONObject data) {
        tv_balance.setText("余额：" + data.getString("balance") + "元");
        // Putting the constant first means a missing vip field reads as not opened instead of
        // throwing.
        if ("1".equals(data.getString("vip"))) {
            tv_expdate.setText("VIP已开通，到期时间：" + data.getString("vip_expire"));
        } else {
            tv_expdate.setText("VIP未开通");
        }
    }

    private void openVip() {
        NtsHttpRequest.getInstance().post(AppConfig.OPENVIP, params(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.errcode == 0) {
                    show(JSON.parseObject(result.errmsg));
                    // The home screen's lottery checks this flag.
                    LoginStep1Code0 login = NtsApplication.getInstance().getLoginStep1Code0();
                    // When no login record is held, only the screen and the toast are updated.
                    if (login != null) {
                        login.vip1 = "1";
                    }
                    MyToast.showShort(OpenVipActivity.this, "开通成功");
                } else {
                    MyToast.showShort(OpenVipActivity.this, result.errmsg);
                }
            }
        }, null);
    }
}
