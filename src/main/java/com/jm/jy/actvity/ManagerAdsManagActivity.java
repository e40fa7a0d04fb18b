/*
 * Lists the editable ad items and opens the matching editor for each. Text items go to
 * ManagerAdsContentActivity with a numeric code, and images go to ManagerAdsPictureActivity. Each
 * time the screen resumes, it fetches the current ad settings from need/adsshow with the stored
 * agent credentials. On success it keeps them on NtsApplication for the editors to read.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.ManagerAdsInfo;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/***
 * 广告功能管理
 *
 */
public class ManagerAdsManagActivity extends NtsBaseActivity implements View.OnClickListener {

    /**
     * Reused for each launch; only the latest intent is kept.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managerads_manag);
        SetMidTitle("广告管理");
        Back_Finsh();

        findViewById(R.id.managerAds_appName).setOnClickListener(this);          //顶部APP名称
        findViewById(R.id.managerAds_scrollTxt).setOnClickListener(this);       //滚动字幕
        findViewById(R.id.managerAds_callBackTxt).setOnClickListener(this);    //回铃名称
        findViewById(R.id.managerAds_managerDetial).setOnClickListener(this); //企业详情链接
        findViewById(R.id.managerAds_scrollImg).setOnClickListener(this);             //滚动图片
        findViewById(R.id.managerAds_callbackImg).setOnClickListener(this);          //呼叫待接图片
        findViewById(R.id.managerAds_callbackVoice).setOnClickListener(this);       //回铃语音
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume means returning from an editor fetches the settings again, so
        // the picture editor reads fresh data next time.
        requstAdsInfo();
    }

    private void requstAdsInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("mzname", NtsApplication.getInstance().getSpUtil().getString("gent_name"));
        params.put("mzpass", NtsApplication.getInstance().getSpUtil().getString("agent_password"));
        // The response body is parsed as ManagerAdsInfo, so result.data is cast to that type
        // below.
        NtsHttpRequest.getInstance().post(AppConfig.HOME_URL + "need/adsshow", params, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.errcode == 0) {
                    // On failure nothing is stored and no message is shown; the previously stored
                    // settings stay.
                    NtsApplication.getInstance().setManagerAdsInfo((ManagerAdsInfo) result.data, result.errmsg);
                }
            }
        }, ManagerAdsInfo.class);
    }

    @Override
    public void onClick(View v) {
        // Text codes "1", "3", "4", "5" and "6" open the content editor. "scrollImg" and "7" open
        // the picture editor. The codes must match the type checks in those two activities.
        switch (v.getId()) {

            case R.id.managerAds_appName:
                toEdtIntent("1");            //顶部APP名称
                break;
            case R.id.managerAds_scrollImg:
                toPicIntent("scrollImg");        //滚动图片
                break;
            case R.id.managerAds_scrollTxt:
                toEdtIntent("3");            //滚动字幕
                break;
            case R.id.managerAds_managerDetial:
                toEdtIntent("4");        //企业详情链接
                break;
            case R.id.managerAds_callBackTxt:
                toEdtIntent("5");            //回铃名称
                break;
            case R.id.managerAds_callbackImg:
                toPicIntent("7");        //呼叫待接图片
                break;
            case R.id.managerAds_callbackVoice:
                // The voice shares the text editor; type "6" there shows the audio picker and
                // turns confirm into delete.
                toEdtIntent("6");       //回铃语音
                break;
        }
    }

    private void toEdtIntent(String type) {
        mIntent = new Intent(this, ManagerAdsContentActivity.class);
        mIntent.putExtra("adsContent_type", type);
        startActivity(mIntent);
    }

    private void toPicIntent(String type) {
        mIntent = new Intent(this, ManagerAdsPictureActivity.class);
        mIntent.putExtra("adsPic_type", type);
        startActivity(mIntent);
    }

}
