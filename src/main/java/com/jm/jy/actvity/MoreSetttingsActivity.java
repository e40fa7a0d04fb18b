/*
 * Builds the "more settings" screen: a four-entry list and an eight-entry grid, each filled from
 * parallel label and icon arrays, plus a profile header and a logout button. A tap's position
 * chooses the action: open another screen, build a signed web URL, share text, edit a stored area
 * code, or run a two-request caller verification over NtsHttpRequest. onCreate loads the shared
 * application object and the stored username before initview runs, because the header, the request
 * maps and the URLs all read them. Logout shuts down the Linphone account first, then the chat
 * session, and always ends on the login screen.
 */
package com.jm.jy.actvity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.base.AppManager;
import com.android.packagelib.customview.CircleImageView;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.AppUtils;
import com.android.packagelib.utils.MD5Util;
import com.android.packagelib.utils.MyToast;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;
import com.jm.jy.R;
import com.jm.jy.adapter.MoreSettingGridViewAdapter;
import com.jm.jy.adapter.MoreSettingListViewAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.module.CallSettingActivity;
import com.jm.jy.module.LinphoneHelper;
import com.jm.jy.myview.MyDialog;
import com.jm.jy.myview.MyListView;
import com.jm.jy.myview.MySettingsGridView;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.UpdateManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MoreSetttingsActivity extends NtsBaseActivity implements View.OnClickListener {
    private MyListView myListView;
    private MySettingsGridView gridView;
    private MoreSettingListViewAdapter moreSettingListViewAdapter;
    private MoreSettingGridViewAdapter moreSettingGridViewAdapter;
    private NtsApplication ntsApplication;
    private RelativeLayout rl_Setting;
    private CircleImageView circleImageView;
    private TextView more_user_nickname;
    private TextView more_user_number;
    private Button button;
    /**
     * string_lv and lv_icons are parallel: label i goes with icon i, and the list listener's cases
     * 0 to 3 assume this order, so all three must be reordered together.
     */
    private String[] string_lv = {"智能拨号设置", "我的二维码", "意见反馈", "软件升级"};
    /**
     * Parallel to gv_icons, and to cases 0 to 7 of the grid listener; the grid adapter receives
     * both arrays and pairs them by index.
     */
    private String[] string_gv = {"管理员登陆", "话单查询", "充值卡充值", "开通会员", "推荐好友", "资费说明", "设置归属地", "主叫认证"};
    private int[] lv_icons = {R.drawable.more_dialing_smart, R.drawable.more_hidden_number, R.drawable.more_idea_feedback, R.drawable.more_soft_update};
    private int[] gv_icons = {R.drawable.more_manager_login, R.drawable.more_callcast_query, R.drawable.more_card_pay, R.drawable.more_open_vip,
            R.drawable.more_to_friend, R.drawable.more_rates_desc, R.drawable.more_set_code, R.drawable.verify_call};
    /**
     * Stays empty until onCreate reads it from preferences. The param builders and URL code read
     * the field at click time, so they see the loaded value.
     */
    private String username = "";
    /**
     * Holds the latest avatar copy sent to the QR code screen; each tap on list entry 1 replaces
     * it.
     */
    private Bitmap bitmap = null;

    /**
     * Builds a new body for the first caller-verification request (AUTHMOBILE) on each call, so no
     * map is shared between requests.
     */
    private Map<String, String> authParams() {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("mode", "0");
        return params;
    }

    /**
     * Body for the second verification request; code is the non-empty text typed into the
     * verification dialog.
     */
    private Map<String, String> callerVoiceParams(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("captcha", code);
        return params;
    }

    /**
     * Shared by the area-code and caller-verification dialogs; each opening assigns it again, and
     * their click handlers dismiss whatever dialog the field holds when they run.
     */
    private MyDialog myDialog;

    /**
     * Binds the views, attaches the adapters and listeners, then fills the profile header. It
     * needs setContentView, ntsApplication and username to be set first.
     */
    private void initview() {
        rl_Setting = (RelativeLayout) findViewById(R.id.setting_person);
        circleImageView = (CircleImageView) findViewById(R.id.more_settings_avator);
        more_user_nickname = (TextView) findViewById(R.id.more_user_nickname);
        more_user_number = (TextView) findViewById(R.id.more_user_number);
        button = (Button) findViewById(R.id.bt_loginout);
        myListView = (MyListView) findViewById(R.id.setting_listview);
        gridView = (MySettingsGridView) findViewById(R.id.setting_gv);
        moreSettingGridViewAdapter = new MoreSettingGridViewAdapter(this, string_gv, gv_icons);
        moreSettingListViewAdapter = new MoreSettingListViewAdapter(this, string_lv, lv_icons);
        myListView.setAdapter(moreSettingListViewAdapter);
        gridView.setAdapter(moreSettingGridViewAdapter);
        button.setOnClickListener(this);
        rl_Setting.setOnClickListener(this);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position is the index into string_lv.
                switch (position) {
                    case 0:
                        openActivity(CallSettingActivity.class);
                        break;
                    case 1:
                        // 将头像拷贝为位图，传给二维码页面
                        circleImageView.setDrawingCacheEnabled(true);
                        // A separate bitmap is created because the drawing cache belongs to the
                        // view and is let go when caching is switched off on the next line; the
                        // copy outlives it and can be put in the Bundle.
                        bitmap = Bitmap.createBitmap(circleImageView.getDrawingCache());
                        circleImageView.setDrawingCacheEnabled(false);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bitmap", bitmap);
                        openActivity(QRCodeActivity.class, bundle);
                        break;
                    case 2:
                        Intent intent = new Intent(MoreSetttingsActivity.this, FeedBackActivity.class);
                        intent.putExtra("FeedBack_title", "意见反馈");
                        startActivity(intent);
                        break;
                    case 3:
                        // Compares the installed version code with the "server_version" stored in
                        // preferences. For example, installed 5 against stored 6 shows the update
                        // prompt; stored 5 or lower shows the up-to-date toast.
                        if (AppUtils.getVerCode(MoreSetttingsActivity.this) < ntsApplication.getSpUtil().getInt("server_version")) {
                            MyCustomDialog.showSelectDialog(MoreSetttingsActivity.this, "版本更新",
                                    ntsApplication.getSpUtil().getString("server_msg"), new MyCustomDialog.DialogClickListener() {
                                        @Override
                                        public void confirm() {
                                            // The stored message and download URL go to
                                            // UpdateManager, which checks and then shows its
                                            // download dialog; cancel does nothing.
                                            UpdateManager updateManager = new UpdateManager(MoreSetttingsActivity.this, ntsApplication.getSpUtil().getString("server_msg"),
                                                    ntsApplication.getSpUtil().getString("server_url"));
                                            updateManager.checkUpdateInfo();
                                            updateManager.showDownloadDialog();
                                        }

                                        @Override
                                        public void cancel() {
                                        }
                                    });
                        } else {
                            MyToast.showShort(MoreSetttingsActivity.this, "你当前版本为最新版本");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the index into string_gv.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(MoreSetttingsActivity.this, ManagerLoginActivity.class);
                        intent.putExtra("managerLogin_title", "管理员登录");
                        startActivity(intent);
                        break;
                    case 1:
                        Intent billingIntent = new Intent();
                        // The signature is the lower-case MD5 of username, agent and the resource
                        // key joined by commas. For username "1001" and agent "7" that is MD5 of
                        // "1001,7,<key>". The username and agent also go into the URL path next to
                        // the app id.
                        String sign = MD5Util.MD5(username + "," + ntsApplication.usePostAgent() + "," + ntsApplication.getString(R.string.main_manager_key)).toLowerCase();
                        billingIntent.putExtra("url_title", "话单查询");
                        billingIntent.putExtra("url_key", AppConfig.HOME_URL + "sync/cdr/k/" + ntsApplication.usePostAgent()
                                + "/username/" + username + "/aid/" + ntsApplication.getString(R.string.appid) + "/sign/" + sign);
                        billingIntent.setClass(MoreSetttingsActivity.this, AllWebViewActivity.class);
                        startActivity(billingIntent);
                        break;
                    case 2:
                        openActivity(CardPayActivity.class);
                        break;
                    case 3:
                        openActivity(OpenVipActivity.class);
                        break;
                    case 4:
                        // Plain-text share whose body is the recommendation message taken from the
                        // login data; the system chooser lets the user pick the target app.
                        Intent intentShare = new Intent(Intent.ACTION_SEND);
                        intentShare.setType("text/plain");
                        intentShare.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");//邮件或信息主题
                        intentShare.putExtra(Intent.EXTRA_TEXT, ntsApplication.getLoginStep1Code0().app.recommend_msg);
                        intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intentShare, "推荐好友"));
                        break;
                    case 5:
                        Intent intentRate = new Intent();
                        // The tariff page URL carries the username and the packageid resource as
                        // path segments and opens in the same web view screen as the call-record
                        // query.
                        intentRate.putExtra("url_key", AppConfig.HOME_URL + "sm/index/u/" + username + "/aid/" + ntsApplication.getString(R.string.packageid));
                        intentRate.putExtra("url_title", "资费说明");
                        intentRate.setClass(MoreSetttingsActivity.this, AllWebViewActivity.class);
                        startActivity(intentRate);
                        break;
                    case 6:
                        // The dialog reuses the one-field edittext layout and is pre-filled only
                        // when a non-empty area code is already stored.
                        View areaCodeView = LayoutInflater.from(MoreSetttingsActivity.this).inflate(R.layout.edittext, null);
                        final EditText etMsg = (EditText) areaCodeView.findViewById(R.id.edit_content);
                        etMsg.setHint("请输入区号");
                        if (!ntsApplication.getSpUtil().getString("area_code").equals("")) {
                            etMsg.setText(ntsApplication.getSpUtil().getString("area_code"));
                        }
                        myDialog = new MyDialog(MoreSetttingsActivity.this, "设置区号", areaCodeView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty input shows a toast and keeps the old stored code. The
                                // dialog is dismissed whether or not anything was saved.
                                if (TextUtils.isEmpty(etMsg.getText().toString())) {
                                    MyToast.showShort(MoreSetttingsActivity.this, "请先设置区号");
                                } else {
                                    ntsApplication.getSpUtil().setCache("area_code", etMsg.getText().toString());
                                }
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                        break;
                    case 7:
                        // Step one of caller verification: post username with mode "0". The dialog
                        // is built inside runOnUiThread because the callback may not run on the
                        // main thread, and views must be created there.
                        NtsHttpRequest.getInstance().post(AppConfig.AUTHMOBILE, authParams(), new HttpCallBackListener() {
                            @Override
                            public void onBack(HttpResult result) {
                                if (result.errcode == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            View customView = LayoutInflater.from(MoreSetttingsActivity.this).inflate(R.layout.edittext, null);
                                            final EditText text = (EditText) customView.findViewById(R.id.edit_content);
                                            text.setHint("请输入验证号");
                                            myDialog = new MyDialog(MoreSetttingsActivity.this, "主叫验证", customView, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (TextUtils.isEmpty(text.getText().toString())) {
                                                        MyToast.showShort(MoreSetttingsActivity.this, "请先输入验证号");
                                                    } else {
                                                        // Step two posts the typed code. On errcode 0 the
                                                        // in-memory login data is marked authMobile "1" and
                                                        // the dialog closes. Otherwise the server's errmsg
                                                        // is shown and the dialog stays open for another
                                                        // try.
                                                        NtsHttpRequest.getInstance().post(AppConfig.CALLERVOICEVERIFY, callerVoiceParams(text.getText().toString()), new HttpCallBackListener() {
                                                            @Override
                                                            public void onBack(HttpResult result) {
                                                                if (result.errcode == 0) {
                                                                    ntsApplication.getLoginStep1Code0().authMobile = "1";
                                                                    MyToast.showShort(ntsApplication, "验证成功");
                                                                    myDialog.dismiss();
                                                                } else {
                                                                    MyToast.showShort(ntsApplication, result.errmsg);
                                                                }
                                                            }
                                                        }, null);
                                                    }
                                                }
                                            });
                                            myDialog.show();
                                        }
                                    });
                                } else {
                                    // Step one failed, so no input dialog is shown; only the
                                    // server's message appears.
                                    MyToast.showShort(ntsApplication, result.errmsg);
                                }
                            }
                        }, null);
                        break;
                    default:
                        break;
                }
            }
        });
        // Any exception here, for example missing login data or iminfo, is only printed. The
        // header then stays unfilled, but the listeners above are already attached, so the screen
        // still works.
        try {
            more_user_nickname.setText(ntsApplication.getLoginStep1Code0().iminfo.name);
            // The account line shows the stored username, not the one in the login data.
            more_user_number.setText("账号:" + ntsApplication.getSpUtil().getString("username"));
            ImageLoader.getInstance().displayImage(ntsApplication.getLoginStep1Code0().iminfo.head_ico, circleImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog that an outside touch cannot close, then logs out of the chat
     * service. Success and error are handled the same way, so the user always returns to login
     * even when the chat logout fails.
     */
    private void logout() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.Are_logged_out));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        DemoApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                // The chat callback may run off the main thread, so the dialog and the activity
                // calls are moved to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        // 重新显示登陆页面
                        NtsApplication.getInstance().getSpUtil().clearCache();
                        // Every tracked activity, this one included, is finished; the login screen
                        // is then started from this activity's context to become the only screen.
                        AppManager.getInstance().killAllActivity();
                        startActivity(new Intent(MoreSetttingsActivity.this, LoginActivity.class));
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        // 重新显示登陆页面
                        NtsApplication.getInstance().getSpUtil().clearCache();
                        AppManager.getInstance().killAllActivity();
                        startActivity(new Intent(MoreSetttingsActivity.this, LoginActivity.class));
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the header row and the logout button register this listener
        // in initview.
        switch (v.getId()) {
            case R.id.setting_person:
                openActivity(PersonEditActivity.class);
                break;
            case R.id.bt_loginout:
                // The Linphone account is exited and shut down before the chat logout starts, so
                // calling stops even while the chat logout is still pending.
                LinphoneHelper.exitAccount(ntsApplication);
                LinphoneHelper.exit();
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moresettings);
        // ntsApplication and username must be set before initview, whose header code and click
        // handlers read both.
        ntsApplication = NtsApplication.getInstance();
        Back_Finsh();
        SetMidTitle("更多设置");
        username = ntsApplication.getSpUtil().getString("username");
        initview();
    }
}
