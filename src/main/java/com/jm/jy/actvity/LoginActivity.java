/*
 * Signs the user in: when both a stored username and stored login data exist it goes straight to
 * the main screen, otherwise it shows LoginFragment. Fragments report through selectLoginFragment,
 * where index -1 keeps the username and posts it with the package id and version code to the
 * step-one endpoint. errcode 0 saves the answer and opens the main screen, errcode 2 stores the
 * step mode and switches to ValidateFragment, and any other code toasts errmsg.
 */
package com.jm.jy.actvity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.AppUtils;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.NtsMainActivity;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.backinterface.SelectFragmentCallBack;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.fragment.LoginFragment;
import com.jm.jy.fragment.ValidateFragment;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面: hosts LoginFragment (number) and ValidateFragment (voice code).
 * selectLoginFragment: -1 signs in with the name, 0 and 2 show LoginFragment.
 */
public class LoginActivity extends NtsBaseActivity implements SelectFragmentCallBack {

    /** Keys of the sign-in payload that other screens read from the preferences. */
    private static final String[] PAYLOAD_KEYS = new String[] { "companyurl", "officenew", "compenyenew",
            "im_birthday", "server_version", "server_msg", "server_url" };

    /**
     * Starts empty and changes only for index -1, just before loginParams sends it and saveLogin
     * stores it.
     */
    private String username = "";
    private CustomProgress customProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharePreferceTool sp = NtsApplication.getInstance().getSpUtil();
        // 已登录: 直接进入主界面
        if (!TextUtils.isEmpty(sp.getString("username")) && !TextUtils.isEmpty(sp.getString("LoginData"))) {
            openActivity(NtsMainActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.activity_nts_login);
        showFragment(new LoginFragment());
    }

    public String getUsername() {
        return username;
    }

    @Override
    public void selectLoginFragment(String username, int index) {
        switch (index) {
            case -1:
                this.username = username;
                loginStep1();
                break;
            case 2:
                MyToast.showShort(this, "输入手机号码登录即可注册");
                showFragment(new LoginFragment());
                break;
            default:
                showFragment(new LoginFragment());
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap run when a server answer arrives after the state
        // was saved, at the price of losing it if the activity is restored.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    private Map<String, String> loginParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("packageid", getString(R.string.packageid));
        params.put("version", String.valueOf(AppUtils.getVerCode(this)));
        return params;
    }

    private void loginStep1() {
        customProgress = new CustomProgress(this, "正在登录");
        // Back cannot dismiss it, so it stays until onBack or onDestroy does.
        customProgress.setCancelable(false);
        customProgress.show();
        NtsHttpRequest.getInstance().post(AppConfig.LOGIN_URL_STEP1, loginParams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                customProgress.dismiss();
                // The dialog is dismissed first; an answer for a finishing screen then does
                // nothing more.
                if (isFinishing()) {
                    return;
                }
                if (httpResult.errcode == 0) {
                    // errmsg is stored as the raw login data, while data holds the parsed
                    // LoginStep1Code0.
                    saveLogin((LoginStep1Code0) httpResult.data, httpResult.errmsg);
                    openActivity(NtsMainActivity.class);
                    finish();
                } else if (httpResult.errcode == 2) {
                    // 需要语音验证码
                    NtsApplication.getInstance().getSpUtil().setCache("stepmode", readStepmode(httpResult));
                    // A non-empty errmsg is toasted unless it starts with {, so a JSON body is not
                    // shown as text.
                    if (!TextUtils.isEmpty(httpResult.errmsg) && !httpResult.errmsg.trim().startsWith("{")) {
                        MyToast.showShort(LoginActivity.this, httpResult.errmsg);
                    }
                    showFragment(new ValidateFragment());
                } else {
                    MyToast.showShort(LoginActivity.this, httpResult.errmsg);
                }
            }
        }, LoginStep1Code0.class);
    }

    private void saveLogin(LoginStep1Code0 loginStep1Code0, String loginData) {
        NtsApplication ntsApplication = NtsApplication.getInstance();
        SharePreferceTool sp = ntsApplication.getSpUtil();
        sp.setCache("username", username);
        sp.setCache("LoginData", loginData);
        sp.setCache("phoneWidth", getResources().getDisplayMetrics().widthPixels);
        JSONObject json = null;
        try {
            // Unparsable data leaves json null, so every payload key is saved as "" and no object
            // is rebuilt.
            json = JSON.parseObject(loginData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (String key : PAYLOAD_KEYS) {
            String value = json == null ? null : json.getString(key);
            // A missing key is written as "" rather than skipped, overwriting any value from an
            // earlier sign-in.
            sp.setCache(key, value == null ? "" : value);
        }
        if (loginStep1Code0 == null && json != null) {
            // Rebuilt from the same JSON when the answer had no typed data.
            loginStep1Code0 = JSON.toJavaObject(json, LoginStep1Code0.class);
        }
        ntsApplication.setLoginStep1Code0(loginStep1Code0);
    }

    /** stepmode comes in the answer's data, which stays parsed JSON when errcode is not 0. */
    private String readStepmode(HttpResult httpResult) {
        // Any Map in data works; null or non-Map data, or a missing key, gives "", and a number
        // becomes its text.
        Object mode = httpResult.data instanceof Map ? ((Map) httpResult.data).get("stepmode") : null;
        return mode == null ? "" : String.valueOf(mode);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate went straight to the main screen, since no login ran.
        if (customProgress != null) {
            customProgress.dismiss();
        }
        super.onDestroy();
    }
}
