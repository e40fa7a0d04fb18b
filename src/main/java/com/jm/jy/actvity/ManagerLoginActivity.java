/*
 * Signs a merchant agent in with a user name and password and remembers them. init pre-fills the
 * fields from the saved gent_name and agent_password values. The login button checks the input and
 * the network before managerLogin posts to MANAGER_LOGIN_URL. A successful reply saves the
 * credentials and opens ManagerAdsMainActivity, and the other manager screens send those saved
 * values with their requests.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.MyToast;
import com.android.packagelib.utils.NetworkInfoManager;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ManagerLoginActivity extends NtsBaseActivity implements
		View.OnClickListener {

	private EditText etUsername, etPassword;

	private Button btForget, btLogin;
	private SharePreferceTool sharePreferceTool;

	private void init() {

		btLogin = (Button) findViewById(R.id.store_login);
		btForget = (Button) findViewById(R.id.store_forget);

		btLogin.setOnClickListener(this);
		btForget.setOnClickListener(this);

		etUsername = (EditText) findViewById(R.id.store_username);
		etPassword = (EditText) findViewById(R.id.store_password);

		// TextUtils.isEmpty treats null and empty alike, so a missing saved value leaves the field
		// blank.
		agentUsername = sharePreferceTool.getString("gent_name");
		agentPassword = sharePreferceTool.getString("agent_password");

		if (!TextUtils.isEmpty(agentUsername)) {

			etUsername.setText(agentUsername);

		} else {

			etUsername.setText("");
		}

		if (!TextUtils.isEmpty(agentPassword)) {

			etPassword.setText(agentPassword);

		} else {

			etPassword.setText("");
		}
	}

	/**
	 * The request uses the trimmed input, while on success the fields' text is saved untrimmed.
	 * The reply's errmsg is stored as agent_info.
	 */
	private void managerLogin(String name, String password) {

		Map<String, String> param = new HashMap<>();
		param.put("username", name);
		param.put("password", password);

		NtsHttpRequest.getInstance().post(AppConfig.MANAGER_LOGIN_URL, param,
				new HttpCallBackListener() {

					@Override
					public void onBack(HttpResult httpResult) {

						if (0 == httpResult.errcode) {

							sharePreferceTool.setCache("gent_name",
									etUsername.getText().toString());
							sharePreferceTool.setCache("agent_password",
									etPassword.getText().toString());
							sharePreferceTool.setCache("agent_info", httpResult.errmsg);
							openActivity(ManagerAdsMainActivity.class);
							// Finishing removes the login screen, so pressing back on the main
							// screen does not return here.
							finish();

						} else {
							MyToast.showShort(ManagerLoginActivity.this,
									httpResult.errmsg);
						}
					}
				}, null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.store_login:

			String username = etUsername.getText().toString().trim();
			String password = etPassword.getText().toString().trim();

			// If either field is empty after trimming, a prompt is shown and login stops;
			// otherwise the network check comes next, so no request is sent while offline.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {

				MyToast.showShort(ManagerLoginActivity.this, "请将账号密码补全...");

			} else {

				if (NetworkInfoManager.checkNetWorkStatus(this)) {

					managerLogin(username, password);

				} else {
					MyToast.showShort(ManagerLoginActivity.this, "请先检查网络在重试");

				}

			}

			break;

		case R.id.store_forget:

			String account = etUsername.getText().toString().trim();

			// The forgot button only checks the account field and the network state here.
			if (TextUtils.isEmpty(account)) {

				MyToast.showShort(ManagerLoginActivity.this, "请先填写账号在找回密码");

			} else {
				if (!NetworkInfoManager
						.checkNetWorkStatus(getApplicationContext())) {

					MyToast.showShort(ManagerLoginActivity.this, "请先检查网络在重试");
				}
			}

			break;

		default:
			break;

		}

	}

	/**
	 * Package-private defaults, overwritten by init with the saved values.
	 */
	String agentUsername = "", agentPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_login);

		SetMidTitle(getIntent().getStringExtra(
				"managerLogin_title"));
		Back_Finsh();

		// Must be assigned before init, which reads the saved credentials from it.
		sharePreferceTool = NtsApplication.getInstance().getSpUtil();
		init();

	}

}
