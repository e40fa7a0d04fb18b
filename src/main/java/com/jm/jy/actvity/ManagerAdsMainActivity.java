/*
 * Menu screen whose two entries open ad function management (ManagerAdsManagActivity) and ad
 * publishing (ManagerAdsPublishActivity).
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;

import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;

/***
 * 企业广告管理主界面
 *
 */
public class ManagerAdsMainActivity extends NtsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managerads_main);
        SetMidTitle("功能选择");
        // Back_Finsh comes from NtsBaseActivity and is called on each of these screens right after
        // the layout is set.
        Back_Finsh();

        //广告功能管理
        findViewById(R.id.enterprise_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ManagerAdsManagActivity.class);
            }
        });
        //广告发布
        findViewById(R.id.enterprise_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ManagerAdsPublishActivity.class);
            }
        });

    }


}
