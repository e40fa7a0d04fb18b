/*
 * Lets the user pick how calls are placed and saves the choice under the call_type key, where
 * LinphoneHelper.call reads it back.
 */
package com.jm.jy.module;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;

public class CallSettingActivity extends NtsBaseActivity {

	private RadioGroup mRadioGroup;
	
	public static final String CALL_TYPE = "call_type";
	/**
	 * The values 0 to 3 are also used as child indexes in the radio group, so the layout must list
	 * its buttons in this same order.
	 */
	public static final int RADIO_SMART_DIAL = 0; //智能拨号
	public static final int RADIO_DEFAULT_DIRECT = 1;
	public static final int RADIO_DEFAULT_CALLBACK = 2;
	public static final int RADIO_YOURSELF_CHOICE = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_setting_layout);
		SetMidTitle("智能拨号设置");
		Back_Finsh();
		init();
	}

	private void init() {
		int type = NtsApplication.getInstance().getSpUtil().getInt(CALL_TYPE);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_calltype);
		// Restores the saved choice by index, so a stored 2 checks the third child; this runs
		// before the listener is attached, so it writes nothing back.
		mRadioGroup.check(mRadioGroup.getChildAt(type).getId());
		// Each change is saved at once; there is no separate save step.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radio_smart_dial:
						NtsApplication.getInstance().getSpUtil().setCache(CALL_TYPE, RADIO_SMART_DIAL);
						break;
					case R.id.radio_default_direct:
						NtsApplication.getInstance().getSpUtil().setCache(CALL_TYPE, RADIO_DEFAULT_DIRECT);
						break;
					case R.id.radio_default_callback:
						NtsApplication.getInstance().getSpUtil().setCache(CALL_TYPE, RADIO_DEFAULT_CALLBACK);
						break;
					case R.id.radio_yourself_choice:
						NtsApplication.getInstance().getSpUtil().setCache(CALL_TYPE, RADIO_YOURSELF_CHOICE);
						break;
					default:
						break;
				}
			}
		});
	}
	
}
