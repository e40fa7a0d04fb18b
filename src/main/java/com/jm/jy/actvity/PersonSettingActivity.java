/*
 * Settings screen that sends each row's click to its action: the feedback, manager login or QR
 * code screens, a two-step caller verification, a version check, or logout. The QR code bitmap
 * arrives in the launching intent and is passed on as it is, and the username comes from
 * preferences in onCreate. Logout calls LinphoneHelper's exit methods, logs out of chat, clears
 * preferences, closes every activity and opens the login screen.
 */
package com.jm.jy.actvity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.packagelib.base.AppManager;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.AppUtils;
import com.android.packagelib.utils.MyToast;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.module.LinphoneHelper;
import com.jm.jy.myview.MyDialog;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.UpdateManager;

import java.util.HashMap;
import java.util.Map;

public class PersonSettingActivity extends NtsBaseActivity implements View.OnClickListener{
	
	private Intent mIntent;
	private Bitmap bitmap;
	private String username="";
	private MyDialog myDialog;
	

	/**
	 * 控件初始化
	 */
	private void initview() {
		findViewById(R.id.personSetting_login).setOnClickListener(this);
		findViewById(R.id.personSetting_myqrcode).setOnClickListener(this);
		findViewById(R.id.personSetting_technical).setOnClickListener(this);
		findViewById(R.id.personSetting_verifyCall).setOnClickListener(this);
		findViewById(R.id.personSetting_version).setOnClickListener(this);
		findViewById(R.id.personSetting_common).setOnClickListener(this);
		findViewById(R.id.personSetting_about).setOnClickListener(this);
		findViewById(R.id.personSetting_loginout).setOnClickListener(this);
	}
	
	/**
	 * 退出登录
	 */
	private void logout(){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.Are_logged_out));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Both the success and the error callback clear the preference cache, close all activities
		// and open LoginActivity, so the user is signed out locally even if the remote logout
		// fails; the work runs through runOnUiThread because it touches the dialog and starts an
		// activity.
		DemoApplication.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// 重新显示登陆页面
						//清空share
						NtsApplication.getInstance().getSpUtil().clearCache();
						AppManager.getInstance().killAllActivity();
						startActivity(new Intent(PersonSettingActivity.this, LoginActivity.class));
						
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
						//清空share
						NtsApplication.getInstance().getSpUtil().clearCache();
						AppManager.getInstance().killAllActivity();
						startActivity(new Intent(PersonSettingActivity.this, LoginActivity.class));
						
					}
				});
			}
		});
	}
	
	/**
	 * 主叫验证
	 */
	private void verifyCall(){
		// The first request asks the server, with mode "0", to start caller verification for the
		// stored username; only when it succeeds is the code dialog shown.
		Map map=new HashMap<String, String>();
		map.put("username", username);
		map.put("mode", "0");
		NtsHttpRequest.getInstance().post(AppConfig.AUTHMOBILE, map, new HttpCallBackListener() {
			
			@Override
			public void onBack(HttpResult result) {
				if (result.errcode==0) {
					// Builds the dialog on the UI thread, whatever thread the callback arrives on.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							final View view = LayoutInflater.from(PersonSettingActivity.this).inflate(R.layout.edittext, null);
							final EditText editText=(EditText) view.findViewById(R.id.edit_content);
							editText.setHint("请输入验证号");
							myDialog=new MyDialog(PersonSettingActivity.this, "主叫验证", view, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String code = editText.getText().toString().trim();
									// An empty code only shows a toast, sends nothing and leaves
									// the dialog open.
									if (TextUtils.isEmpty(code)) {
										MyToast.showShort(PersonSettingActivity.this, "请先输入验证号");
									}else {
										Map map=new HashMap<String, String>();
										map.put("username", username);
										map.put("captcha", code);
										NtsHttpRequest.getInstance().post(AppConfig.CALLERVOICEVERIFY,
												map,new HttpCallBackListener() {
													
													@Override
													public void onBack(HttpResult result) {
														// A confirmed code marks the cached login record's
														// authMobile as "1" and closes the dialog; a
														// rejected one keeps the dialog open and shows the
														// server message.
														if (result.errcode==0) {
															NtsApplication.getInstance()
															.getLoginStep1Code0().authMobile = "1";
															MyToast.showShort(PersonSettingActivity.this, "验证成功");
															myDialog.dismiss();
														}else {
															MyToast.showShort(PersonSettingActivity.this, result.errmsg);
														}
													}
												}, null);
									}
									
								}
							});
							myDialog.show();
							myDialog.setCancelable(false);
							
						}
					});
					
				}else {
					MyToast.showShort(PersonSettingActivity.this, result.errmsg);
				}
			}
		}, null);
	}
	
	/**
	 * 版本更新
	 */
	private void versionUpdate(){
		// Compares the installed version code with "server_version" cached in preferences, e.g.
		// installed 5 and cached 6 opens the update dialog, while 6 and 6 only shows the
		// up-to-date toast; the message and download URL also come from preferences.
		if (AppUtils.getVerCode(this) < 
				NtsApplication.getInstance().getSpUtil().getInt("server_version")) {
			MyCustomDialog.showSelectDialog(this, "版本更新",
					NtsApplication.getInstance().getSpUtil().
					getString("server_msg"),
					new MyCustomDialog.DialogClickListener() {

						@Override
						public void confirm() {
							// Confirm builds an UpdateManager from the cached message and URL and
							// opens its download dialog.
							UpdateManager manager = new UpdateManager(
									PersonSettingActivity.this,
									NtsApplication.getInstance()
											.getSpUtil().getString("server_msg"),
									NtsApplication.getInstance()
											.getSpUtil().getString("server_url"));
							manager.checkUpdateInfo();
							manager.showDownloadDialog();
						}

						@Override
						public void cancel() {
						}
					});
		} else {
			MyToast.showShort(this, "你当前版本为最新版本");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personSetting_common:
			
			break;
		case R.id.personSetting_technical: //技术服务
			mIntent = new Intent(this, FeedBackActivity.class);
			mIntent.putExtra("FeedBack_title", "技术服务");
			startActivity(mIntent);
			break;
		case R.id.personSetting_about:
			
			break;
		case R.id.personSetting_login://管家登录
			mIntent = new Intent(this, ManagerLoginActivity.class);
			mIntent.putExtra("managerLogin_title", "管家助手");
			startActivity(mIntent);
			break;
		case R.id.personSetting_myqrcode://我的二维码
			// Passes on the bitmap read in onCreate under the "bitmap" key.
			Bundle bundle=new Bundle();
			bundle.putParcelable("bitmap", bitmap);
			openActivity(QRCodeActivity.class, bundle);
			break;
		case R.id.personSetting_verifyCall: //主叫验证
			verifyCall();
			break;
		case R.id.personSetting_version: //版本更新
			versionUpdate();
			break;
		case R.id.personSetting_loginout: //退出登录
			// LinphoneHelper is shut down before logout(), so this happens before every activity
			// is killed.
			LinphoneHelper.exitAccount(NtsApplication.getInstance());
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
		setContentView(R.layout.activity_personsetting);
		SetMidTitle("设置");
		Back_Finsh();
		
		initview();
		// The launcher must supply a "bundlePerson" bundle extra, since it is read without a null
		// check; its "bitmapPerson" parcelable is kept for the QR code screen.
		Intent intent=getIntent();
		Bundle bundle=intent.getBundleExtra("bundlePerson");
		bitmap = bundle.getParcelable("bitmapPerson");
		
		// Username sent by both verification requests.
		username=NtsApplication.getInstance().getSpUtil().getString("username");
	}
}
