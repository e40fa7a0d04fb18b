/*
 * Runs one lottery draw per button tap for the id passed in the intent, asking for confirmation
 * first when a tip text is given. Each draw posts the stored username and the id to the lottery
 * endpoint; a success shows the prize and the remaining points from the JSON in errmsg, and a
 * failure toasts errmsg. The points line starts from the lottery_sum extra and is replaced after
 * every successful draw.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * One draw of the lottery "lottery_id" on the server. "lottery_sum" is the points left and
 * "lottery_tip" the text the user confirms before each draw.
 */
public class LotteryActivity extends NtsBaseActivity {

    private TextView point, tv_msg;
    private String lottery_id, lottery_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        Back_Finsh();
        SetMidTitle("在线抽奖");
        lottery_id = getIntent().getStringExtra("lottery_id");
        // A missing id becomes empty so the request parameter is never null.
        if (lottery_id == null) {
            lottery_id = "";
        }
        lottery_tip = getIntent().getStringExtra("lottery_tip");
        point = (TextView) findViewById(R.id.point);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        setPoints(getIntent().getStringExtra("lottery_sum"));
        findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tip, e.g. null or "", the tap draws at once with no dialog.
                if (TextUtils.isEmpty(lottery_tip)) {
                    draw();
                    // This return keeps the dialog from also opening.
                    return;
                }
                MyCustomDialog.showSelectDialog(LotteryActivity.this, lottery_tip,
                        new MyCustomDialog.DialogClickListener() {
                            @Override
                            public void confirm() {
                                draw();
                            }

                            @Override
                            public void cancel() {
                            }
                        });
            }
        });
    }

    private void setPoints(String points) {
        // Null shows the label with no number after it.
        point.setText("剩余积分：" + (points == null ? "" : points));
    }

    private void draw() {
        Map<String, String> map = new HashMap<>();
        map.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        map.put("lottery_id", lottery_id);
        NtsHttpRequest.getInstance().post(AppConfig.LOTTERY, map, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.errcode == 0) {
                    JSONObject data = JSON.parseObject(result.errmsg);
                    tv_msg.setText(data.getString("prize"));
                    // The points come from the lastpoin field, so each draw's answer replaces the
                    // count taken from the intent.
                    setPoints(data.getString("lastpoin"));
                } else {
                    MyToast.showShort(LotteryActivity.this, result.errmsg);
                }
            }
        }, null);
    }
}
