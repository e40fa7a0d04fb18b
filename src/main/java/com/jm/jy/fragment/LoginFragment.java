/*
 * Login screen: it takes an account name, requires the policy checkbox and a network connection,
 * then passes the name to the host activity through SelectFragmentCallBack. Login sends
 * selectLoginFragment(username, -1) and free registration sends ("", 2), while quick recharge
 * opens CardPayActivity directly. The policy text gets two clickable links built from the package
 * id.
 */
package com.jm.jy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.utils.MyToast;
import com.android.packagelib.utils.NetworkInfoManager;
import com.jm.jy.R;
import com.jm.jy.actvity.CardPayActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.backinterface.SelectFragmentCallBack;
import com.jm.jy.myview.URLSpanNoUnderline;
import com.jm.jy.utils.AppConfig;

/**
 * 登录
 */
public class LoginFragment extends MyBaseFragment implements View.OnClickListener {
    private SelectFragmentCallBack selectFragmentCallBack;

    private CheckBox image_check;
    private TextView text_policy;
    private EditText editname;
    private Button free_regist; // 免费注册
    private Button quick_recharge; // 快速充值
    private Button bt_login; // 登陆
    private CustomProgress customProgress;
    private NetworkInfoManager networkInfoManager;
    private SpannableString spannableString;

    private boolean isCheck = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, null);
        networkInfoManager = new NetworkInfoManager(getActivity());
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        image_check = (CheckBox) rootView.findViewById(R.id.image_check);
        text_policy = (TextView) rootView.findViewById(R.id.text_policy);
        editname = (EditText) rootView.findViewById(R.id.editname);
        free_regist = (Button) rootView.findViewById(R.id.free_regist);
        quick_recharge = (Button) rootView.findViewById(R.id.quick_recharge);
        bt_login = (Button) rootView.findViewById(R.id.bt_login);

        // The spans use fixed character offsets into the text_policy string, end exclusive, so 8
        // to 12 and 13 to 17 cover four characters each. If that text changes, the links land on
        // other words; if it is shorter than 17 characters, setSpan throws.
        spannableString = new SpannableString(text_policy.getText().toString());
        String url = AppConfig.HOME_URL + "wap/rule/aid/" + NtsApplication.getInstance().getString(R.string.packageid) + "/type/login";
        spannableString.setSpan(new URLSpanNoUnderline(url), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String url2 = AppConfig.HOME_URL + "wap/rule/aid/" + NtsApplication.getInstance().getString(R.string.packageid) + "/type/private";
        spannableString.setSpan(new URLSpanNoUnderline(url2), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_policy.setText(spannableString);
        // Without LinkMovementMethod the URL spans are drawn but do not respond to taps.
        text_policy.setMovementMethod(LinkMovementMethod.getInstance());

        free_regist.setOnClickListener(this);
        quick_recharge.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        image_check.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement SelectFragmentCallBack; otherwise the cast failure
            // is printed and the field stays null.
            selectFragmentCallBack = (SelectFragmentCallBack) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login: // 登陆按钮
                String username = editname.getText().toString();
                // Checks run in order: empty account, unchecked policy box, then no network, and
                // only when all pass does the host get the name. A name of only spaces is not
                // empty and passes.
                if (TextUtils.isEmpty(editname.getText().toString())) {
                    MyToast.showShort(activity, "请填写登陆账号");
                } else if (!image_check.isChecked()) {
                    MyToast.showShort(activity, "请确认意输入账号且同意下方条款");
                } else {
                    if (networkInfoManager.isNetworkConnected()) {
                        selectFragmentCallBack.selectLoginFragment(username, -1);
                    } else {
                        MyToast.showShort(activity, "请先检测网络在重试");
                    }
                }
                break;
            case R.id.free_regist: // 免费注册
                selectFragmentCallBack.selectLoginFragment("", 2);
                break;
            case R.id.quick_recharge: // 快速充值
                startActivity(new Intent(activity, CardPayActivity.class));
                break;
        }
    }
}
