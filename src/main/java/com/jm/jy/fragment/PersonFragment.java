/*
 * Runs the profile tab. On every resume it shows the nickname, the account and the avatar, taking
 * the iminfo part of NtsApplication's LoginStep1Code0 and the stored username. Six clickable views
 * all go to one onClick switch keyed by view id. Each case opens an activity: edit profile, call
 * settings, a card recharge web page, balance, friends, or settings. The settings case also passes
 * a snapshot of the avatar that is currently shown.
 */
package com.jm.jy.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.customview.CircleImageView;
import com.jm.jy.R;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.MyFriendActivity;
import com.jm.jy.actvity.PersonEditActivity;
import com.jm.jy.actvity.PersonSettingActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.module.CallSettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonFragment extends MyBaseFragment implements View.OnClickListener {
    private TextView txtNickname, txtNumber;
    private CircleImageView circleImageView;

    /**
     * When iminfo is null the views keep their previous text; any exception while reading the
     * shared data is caught and printed rather than closing the tab.
     */
    private void bindData() {
        try {
            LoginStep1Code0.iminfo iminfo = NtsApplication.getInstance().getLoginStep1Code0().iminfo;
            if (iminfo != null) {
                txtNickname.setText(iminfo.name);
                txtNumber.setText("账号：" + NtsApplication.getInstance().getSpUtil().getString("username"));
                // Appending "" turns head_ico into a String before it is passed to the image
                // loader.
                ImageLoader.getInstance().displayImage(iminfo.head_ico + "", circleImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every one of the six clickable views uses this fragment as its listener, so each new target
     * also needs a case in onClick.
     */
    private void initview(View view) {

        txtNickname = (TextView) view.findViewById(R.id.person_user_nickname);
        txtNumber = (TextView) view.findViewById(R.id.person_user_number);

        circleImageView = (CircleImageView) view.findViewById(R.id.person_avator);

        view.findViewById(R.id.setting_person).setOnClickListener(this);
        view.findViewById(R.id.person_callSetting).setOnClickListener(this);
        view.findViewById(R.id.person_paycard).setOnClickListener(this);
        view.findViewById(R.id.person_balance).setOnClickListener(this);
        view.findViewById(R.id.person_addFriend).setOnClickListener(this);
        view.findViewById(R.id.person_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cases match the ids registered in initview; an id without a case falls to default and
        // does nothing.
        switch (v.getId()) {
            case R.id.setting_person:
                startActivity(new Intent(getActivity(), PersonEditActivity.class));
                break;
            case R.id.person_callSetting:
                startActivity(new Intent(getActivity(), CallSettingActivity.class));
                break;
            case R.id.person_paycard:
                Intent intent = new Intent(getActivity(), AllWebViewActivity.class);
                intent.putExtra("url_title", "刮卡充值");
                // Uses the same client_pay_url as the home tab's recharge entry, but with its own
                // title.
                intent.putExtra("url_key", NtsApplication.getInstance().getLoginStep1Code0().app.client_pay_url);
                startActivity(intent);
                break;
            case R.id.person_balance:
                startActivity(new Intent(getActivity(), BanlanceActivity.class));
                break;
            case R.id.person_addFriend:
                startActivity(new Intent(getActivity(), MyFriendActivity.class));
                break;
            case R.id.person_setting:
                // 截取当前头像图片传给设置界面
                circleImageView.setDrawingCacheEnabled(true);//启用DrawingCahce  
                Bitmap bitmap = Bitmap.createBitmap(circleImageView.getDrawingCache());//根据DrawingCache创建bitmap  
                circleImageView.setDrawingCacheEnabled(false);//禁用DrawingCahce否则会影响性能 
                Intent settingIntent = new Intent(getActivity(),PersonSettingActivity.class);  
                Bundle bundle = new Bundle();  
                // The receiver must read the Bundle under "bundlePerson" and then the bitmap under
                // "bitmapPerson".
                bundle.putParcelable("bitmapPerson", bitmap);  
                settingIntent.putExtra("bundlePerson", bundle);  
                startActivity(settingIntent); 
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person, null);
        // The views are looked up before the first onResume, so bindData always has views to write
        // into.
        initview(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // Rebinding on every resume shows data refreshed elsewhere when the user comes back to
        // this tab.
        super.onResume();
        // 绑定数据
        bindData();
    }
}
