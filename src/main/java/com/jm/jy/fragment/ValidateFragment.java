/*
 * Runs the verification-code step of login. A 60-second countdown locks the replay button, and a
 * replay tap asks the server to send the code again. A confirm tap posts the entered code and, on
 * success, hands control back to the login fragment through the host's callback. The host must be
 * a LoginActivity that also implements SelectFragmentCallBack, since onAttach and getData cast it
 * to each. The countdown state (endtime and the handler's pending runnable) is shared by the
 * runnable, the replay tap and restoreReplay.
 */
package com.jm.jy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.actvity.LoginActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.backinterface.SelectFragmentCallBack;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ValidateFragment extends MyBaseFragment implements View.OnClickListener {
	private EditText edit_validate;
	private RelativeLayout base_backfinsh;
	private Button button_replaylisten,button_sure;
	private String username = "";
	private Handler handler = new Handler();
	/**
	 * Seconds left in the countdown; the runnable decrements it before showing it, so the first
	 * label reads 59, and restoreReplay sets it back to 60.
	 */
	private int endtime = 60;
	private SelectFragmentCallBack selectFragmentCallBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		selectFragmentCallBack = (SelectFragmentCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_validate, null);
		initView(rootView);
		// The countdown starts as soon as the view is built, so the replay button is locked on
		// first display without any tap.
		handler.postDelayed(runnable, 1000);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the username on each resume so both requests use the value the activity holds
		// now; before the first resume it is the empty string.
		getData();
	}

	private void getData() {
		username = ((LoginActivity) getActivity()).getUsername();
	}

	/**
	 * Ticks once a second: each run re-locks the button and either reschedules itself or, when
	 * endtime reaches zero after 60 runs, unlocks it through restoreReplay.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			endtime--;
			button_replaylisten.setClickable(false);
			button_replaylisten
					.setBackgroundResource(R.drawable.validate_reget_active);
			if (endtime == 0) {
				restoreReplay();
			} else {
				button_replaylisten.setText(String.valueOf(endtime) + "秒后可以重听");
				handler.postDelayed(this, 1000);
			}
		}
	};

	private void initView(View v) {
		edit_validate = (EditText) v.findViewById(R.id.edit_validate);
		base_backfinsh = (RelativeLayout) v.findViewById(R.id.base_backfinsh);
		button_replaylisten = (Button) v.findViewById(R.id.button_replaylisten);
		button_sure = (Button) v.findViewById(R.id.button_sure);

		base_backfinsh.setOnClickListener(this);
		button_sure.setOnClickListener(this);
		button_replaylisten.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_backfinsh:
			// Stops any running countdown before leaving, so the button is unlocked and endtime
			// reset if this fragment is shown again.
			restoreReplay();
			selectFragmentCallBack.selectLoginFragment(username, 0);
			
			break;
		case R.id.button_sure:
			// An empty field is rejected locally and no request is sent.
			if(edit_validate.getText().toString().equals("")) {
				MyToast.showShort(activity, "请填写验证码");
			}else{
				NtsHttpRequest.getInstance().post(AppConfig.LOGIN_URL_STEP2, sureParams(), new HttpCallBackListener(){

					@Override
					public void onBack(HttpResult httpResult) {
						if (httpResult.errcode == 0) {
							MyToast.showShort(activity, "验证成功,请登录");
							selectFragmentCallBack.selectLoginFragment(username, -1);
						}else{
							MyToast.showShort(activity, httpResult.errmsg);
						}
					}
					
				}, null);
			}
			break;
		case R.id.button_replaylisten:
			// The request goes out at once and the button takes no second tap; the countdown starts
			// one second after the tap.
			button_replaylisten.setClickable(false);
			handler.removeCallbacks(runnable); // a tap before the lock must not run a second countdown
			handler.postDelayed(runnable, 1000);
			NtsHttpRequest.getInstance().post(AppConfig.REPLAY_LISTEN, replayParams(), new HttpCallBackListener(){

				@Override
				public void onBack(HttpResult httpResult) {
					if (httpResult.errcode == 0) {
						MyToast.showShort(activity, "验证码即将发送到你的手机");
					}else{
						MyToast.showShort(activity, httpResult.errmsg);
					}
				}
			
			}, null);
			break;
		}
	}
	
	/**
	 * Unlocks the replay button and cancels pending ticks; removing the callbacks is what stops
	 * the countdown when this is called from the back tap rather than from the runnable.
	 */
	private void restoreReplay() {
		button_replaylisten.setText("重听");
		button_replaylisten.setClickable(true);
		button_replaylisten.setBackgroundResource(R.drawable.validate_replay_selector);
		handler.removeCallbacks(runnable);
		endtime = 60;
	}

	private Map<String, String> replayParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("mode", "0");
		return map;
	}
	
	private Map<String, String> sureParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("captcha", edit_validate.getText().toString());
		// The mode comes from getSpUtil under the key stepmode, while the replay request always
		// sends 0.
		map.put("mode", NtsApplication.getInstance().getSpUtil().getString("stepmode"));
		return map;
	}
}
