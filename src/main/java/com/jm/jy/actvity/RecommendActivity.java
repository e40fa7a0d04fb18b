/*
 * Shows the recommendation text from the login record and shares it as plain text through the
 * system chooser. The title comes from the url_title extra, with a default when that extra is
 * missing or empty.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.LoginStep1Code0;

/**
 * The app's recommendation text (app.recommend_msg) with a button that shares it. The title is
 * the extra "url_title".
 */
public class RecommendActivity extends NtsBaseActivity {

    /**
     * Defaults to empty, so the share intent never gets null text when the login record, its app
     * object or the message is missing.
     */
    private String recommendMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        Back_Finsh();
        String title = getIntent().getStringExtra("url_title");
        SetMidTitle(TextUtils.isEmpty(title) ? "推荐好友" : title);
        LoginStep1Code0 login = NtsApplication.getInstance().getLoginStep1Code0();
        if (login != null && login.app != null && login.app.recommend_msg != null) {
            recommendMsg = login.app.recommend_msg;
        }
        ((TextView) findViewById(R.id.tv_text)).setText(recommendMsg);
        findViewById(R.id.share_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
                intentShare.putExtra(Intent.EXTRA_TEXT, recommendMsg);
                // The chooser lists every app that accepts a plain-text send and lets the user
                // pick one.
                startActivity(Intent.createChooser(intentShare, "推荐好友"));
            }
        });
    }
}
