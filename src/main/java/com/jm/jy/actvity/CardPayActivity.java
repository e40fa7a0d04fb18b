/*
 * Recharges an account with a prepaid card: the tap handler reads the three fields, checks them in
 * order, and posts number, card number and password to the card-pay endpoint. A success shows the
 * credited amount and new balance parsed from errmsg and empties the card fields but keeps the
 * phone number, so another card can go to the same account; a failure shows errmsg as a toast.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
 * Recharge with a card number and password. The number to credit starts as the signed-in account
 * and can be typed, since the login screen opens this before anyone signs in.
 */
public class CardPayActivity extends NtsBaseActivity implements View.OnClickListener {

    private EditText card_phone, card_number, card_password;
    private TextView tv_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardpay);
        Back_Finsh();
        SetMidTitle("充值卡充值");
        card_phone = (EditText) findViewById(R.id.card_phone);
        card_number = (EditText) findViewById(R.id.card_number);
        card_password = (EditText) findViewById(R.id.card_password);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        // Prefilled from the stored username but editable, so the account credited is whatever the
        // field holds at tap time.
        card_phone.setText(NtsApplication.getInstance().getSpUtil().getString("username"));
        findViewById(R.id.bt_card_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three values are trimmed, so input of only spaces counts as empty.
        String phone = card_phone.getText().toString().trim();
        String cardno = card_number.getText().toString().trim();
        String cardpwd = card_password.getText().toString().trim();
        // The phone is checked first; with the phone and the card both empty only the phone prompt
        // shows.
        if (TextUtils.isEmpty(phone)) {
            MyToast.showShort(this, "请输入充值的手机号");
            return;
        }
        if (TextUtils.isEmpty(cardno) || TextUtils.isEmpty(cardpwd)) {
            MyToast.showShort(this, "请输入卡号和密码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The typed number, not the stored username, is sent as the account.
        map.put("username", phone);
        map.put("cardno", cardno);
        map.put("cardpwd", cardpwd);
        NtsHttpRequest.getInstance().post(AppConfig.CARDPAY, map, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.errcode == 0) {
                    JSONObject data = JSON.parseObject(result.errmsg);
                    tv_balance.setText("充值" + data.getString("amount") + "元成功，当前余额："
                            + data.getString("balance") + "元");
                    card_number.setText("");
                    card_password.setText("");
                    MyToast.showShort(CardPayActivity.this, "充值成功");
                } else {
                    MyToast.showShort(CardPayActivity.this, result.errmsg);
                }
            }
        }, null);
    }
}
