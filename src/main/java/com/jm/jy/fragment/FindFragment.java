/*
 * Drives the discovery tab: handled tile clicks open an activity, a web view or the dialer. Two
 * unread badges follow the preference flags officenew and compenyenew, where only the value 1
 * shows a badge. Opening the matching page hides the badge, writes 0 and calls
 * NtsMainActivity.setUnreadfind. setUnread reapplies both flags and needs onCreateView to have
 * run, since it uses the badge views found there.
 */
package com.jm.jy.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.packagelib.application.LibsApplication;
import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.utils.MD5Util;
import com.jm.jy.NtsMainActivity;
import com.jm.jy.R;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.ManagerDynamicActivity;
import com.jm.jy.actvity.MessageActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.utils.AppConfig;

public class FindFragment extends MyBaseFragment implements View.OnClickListener {

    /**
     * Shared by the cases in onClick; each case builds a fresh intent before starting it.
     */
    private Intent mIntent; // 意图对象
    private NtsApplication ntsApplication;

    private ImageView unreadOfficial;
    private ImageView unreadEnterprise;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied.
        rootView = inflater.inflate(R.layout.fragment_find, null);
        initview(rootView);

        // Assigned after initview; the listeners use it only when clicked, and by then it is set.
        ntsApplication = NtsApplication.getInstance();

        return rootView;
    }

    private void initview(View rootView) {
        rootView.findViewById(R.id.find_official).setOnClickListener(this);
        rootView.findViewById(R.id.find_enterprise).setOnClickListener(this);
        rootView.findViewById(R.id.find_enterpriseDetail).setOnClickListener(this);
        rootView.findViewById(R.id.find_nearlyEnterprise).setOnClickListener(this);
        rootView.findViewById(R.id.find_shangji).setOnClickListener(this);
        rootView.findViewById(R.id.find_adsCard).setOnClickListener(this);
        rootView.findViewById(R.id.find_publicCard).setOnClickListener(this);
        rootView.findViewById(R.id.find_handleCity).setOnClickListener(this);
        rootView.findViewById(R.id.find_cyCity).setOnClickListener(this);
        rootView.findViewById(R.id.find_hotline).setOnClickListener(this);
        rootView.findViewById(R.id.find_message).setOnClickListener(this);
        rootView.findViewById(R.id.find_common).setOnClickListener(this);

        unreadOfficial = (ImageView) rootView.findViewById(R.id.unread_official_img);
        unreadEnterprise = (ImageView) rootView.findViewById(R.id.unread_enterprise_img);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_official: // 官方动态
                mIntent = new Intent(getActivity(), ManagerDynamicActivity.class);
                mIntent.putExtra("managerDynamic_title", "0");
                startActivity(mIntent);
                unreadOfficial.setVisibility(View.GONE);
                // Writing 0 keeps setUnread from showing this badge again until the flag becomes
                // 1.
                ntsApplication.getSpUtil().setCache("officenew", "0");
                NtsMainActivity.setUnreadfind();
                break;
            case R.id.find_enterprise: // 企业动态
                mIntent = new Intent(getActivity(), ManagerDynamicActivity.class);
                mIntent.putExtra("managerDynamic_title", "1");
                startActivity(mIntent);
                unreadEnterprise.setVisibility(View.GONE);
                ntsApplication.getSpUtil().setCache("compenyenew", "0");
                NtsMainActivity.setUnreadfind();
                break;
            case R.id.find_enterpriseDetail: // 企业详情
                String url = NtsApplication.getInstance().getSpUtil().getString("companyurl");
                // TextUtils.isEmpty is also true for null, so a missing preference becomes an
                // empty url.
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                Intent intent = new Intent(getActivity(), AllWebViewActivity.class);
                intent.putExtra("url_title", "企业详情");
                intent.putExtra("url_key", url);
                startActivity(intent);
                break;
            case R.id.find_nearlyEnterprise: // 附近企业
                // The sign is the MD5 of username, agent value, location, app key and package id
                // joined by commas, then lower-cased. The URL carries all of these except the app
                // key, which appears only inside the hash.
                String key = MD5Util.MD5(ntsApplication.getSpUtil().getString("username") + ","
                        + LibsApplication.getInstance().usePostAgent() + ","
                        + ntsApplication.getSpUtil().getString("locationStr") + ","
                        + ntsApplication.getString(R.string.app_key) + ","
                        + ntsApplication.getString(R.string.packageid));
                String sign = key.toLowerCase();
                String url_key = AppConfig.HOME_URL + "sync/shop?username=" + ntsApplication.getSpUtil().getString(
                        "username") + "&k=" + LibsApplication.getInstance().usePostAgent()
                        + "&location=" + ntsApplication.getSpUtil().getString("locationStr")
                        + "&package_id=" + ntsApplication.getString(R.string.packageid) + "&sign=" + sign;
                mIntent = new Intent(getActivity(), AllWebViewActivity.class);
                mIntent.putExtra("url_title", "附近企业");
                mIntent.putExtra("url_key", url_key);
                startActivity(mIntent);
                break;
            case R.id.find_hotline: // 热线
                // ACTION_DIAL opens the dialer with the hotline number filled in; it does not
                // place the call.
                mIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + ntsApplication.getLoginStep1Code0().app.hotcall));
                startActivity(mIntent);
                break;
            case R.id.find_message: // 消息
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
        }
    }

    public void setUnread() {
        String isOfficeNew = ntsApplication.getSpUtil().getString("officenew");
        String isCompanyNew = ntsApplication.getSpUtil().getString("compenyenew");
        // Only the exact string 1 shows a badge; null or any other value hides it.
        if ("1".equals(isOfficeNew)) {
            unreadOfficial.setVisibility(View.VISIBLE);
        } else {
            unreadOfficial.setVisibility(View.GONE);
        }
        if ("1".equals(isCompanyNew)) {
            unreadEnterprise.setVisibility(View.VISIBLE);
        } else {
            unreadEnterprise.setVisibility(View.GONE);
        }
    }
}
