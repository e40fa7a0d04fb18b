/*
 * Routes an outgoing call to a direct call, a peer-to-peer call or a callback request, according
 * to the dial mode saved by CallSettingActivity. It also wraps init, login, logout and account
 * removal for the dial module obtained from ModuleManager. call checks the network, reads the mode
 * and dispatches. The call paths go through doLinphoneCall, which asks for confirmation off Wi-Fi,
 * and then doCall, which builds the dialed number. Every path that places a call also writes an
 * outgoing entry to the system call log.
 */
package com.jm.jy.module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.packagelib.application.LibsApplication;
import com.bralevo.lib.util.NetworkInfoUtil;
import com.bralevo.lib.module.ModuleManager;
import com.jm.jy.NtsMainActivity;
import com.jm.jy.R;
import com.jm.jy.actvity.CallBackActivity;
import com.jm.jy.application.NtsApplication;

public class LinphoneHelper {

	/**
	 * Same values as in CallSettingActivity; they must stay equal because call compares the stored
	 * setting against these.
	 */
	public static final int RADIO_SMART_DIAL = 0; //智能拨号
	public static final int RADIO_DEFAULT_DIRECT = 1;
	public static final int RADIO_DEFAULT_CALLBACK = 2;
	public static final int RADIO_YOURSELF_CHOICE = 3;
	
	/**
	 * Internal call kinds passed from the dispatch methods to doCall to choose how the number is
	 * rewritten.
	 */
	private static final int TYPE_DIRECT_CALLL = 4;
	private static final int TYPE_P2P_CALLL = 5;
	
	public static void init(Context context) {
		ModuleManager.getInstance().getDialCall().init(context,NtsMainActivity.class);
	}
	
	public static void exit() {
		ModuleManager.getInstance().getDialCall().exit();
		// Removes the account through the application instance, whereas exitAccount uses the
		// caller's context.
		ModuleManager.getInstance().getDialCall().removeAccount(LibsApplication.instance); //退出时移除帐号
	}
	
	public static void loginLinphone(Context context,String userName, String passwd, String domain, String port) {
		ModuleManager.getInstance().getDialCall().login(context, userName,passwd,domain,port);
	}
	
	public static void exitAccount(Context context) {
		ModuleManager.getInstance().getDialCall().exit();
		ModuleManager.getInstance().getDialCall().removeAccount(context); // 注销 移除账号
	}
	
	public static void call(View mainView,String callnumber, String displayName) {
		Context context = mainView.getContext();
		// With no network nothing else runs: no call, no dialog and no call-log entry.
		if (!NetworkInfoUtil.isAvailable()) {
			Toast.makeText(context, "网络不给力啊，去看看网络设置吧。", Toast.LENGTH_SHORT).show();
			return;
		}
		int type = NtsApplication.getInstance().getSpUtil().getInt(CallSettingActivity.CALL_TYPE);
		switch (type) {
		// Smart dial picks by connection: Wi-Fi places a direct call with no cost prompt, since
		// doLinphoneCall also sees Wi-Fi; mobile data falls back to a callback request.
		case RADIO_SMART_DIAL:
			if (NetworkInfoUtil.isWifi()) {
				doLinphoneCall(context,TYPE_DIRECT_CALLL, callnumber, displayName,null);
			} else {
				doBackCall(callnumber, context, displayName);
			}
			break;
		case RADIO_DEFAULT_DIRECT:
			doLinphoneCall(context,TYPE_DIRECT_CALLL, callnumber, displayName,null);
			break;
		case RADIO_DEFAULT_CALLBACK:
			doBackCall(callnumber, context, displayName);
			break;
		case RADIO_YOURSELF_CHOICE:
			doChoiceCall(mainView, callnumber, displayName, context);
			break;
		// Any stored value outside 0 to 3 does nothing.
		default:
			break;
		}
	}
	
	/**
	 * Shows a bottom popup with four buttons; each action button starts its call path and then
	 * dismisses, so the popup closes even if that path shows its own data-cost dialog.
	 */
	private static void doChoiceCall(View mainView, final String callnumber, final String displayName, final Context context) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.layout_call_menu, null);
		final PopupWindow menuWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		menuWindow.update();
		menuWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		menuWindow.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		menuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		menuView.findViewById(R.id.direct_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直拨电话
				doLinphoneCall(context,TYPE_DIRECT_CALLL, callnumber, displayName,null);
				menuWindow.dismiss();
			}
		});
		menuView.findViewById(R.id.callback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBackCall(callnumber, context, displayName);
				menuWindow.dismiss();
			}
		});
		menuView.findViewById(R.id.p2pcall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点对点电话
				doLinphoneCall(context,TYPE_P2P_CALLL, callnumber, displayName,null);
				menuWindow.dismiss();
			}
		});
	}
	
	/****
	 * 回拨调用
	 * 
	 * @param callnumber
	 * @param context
	 * @param name
	 */
	private static void doBackCall(String callnumber, Context context, String name) {
		// Spaces and hyphens are removed, so "138 0013-8000" becomes "13800138000", and this
		// cleaned number is both the callnumber extra for CallBackActivity and the call-log
		// number.
		if (callnumber.contains(" ") || callnumber.contains("-")) {
			callnumber = callnumber.replace(" ", "").replace("-", "");
		}
		Intent intent = new Intent(context, CallBackActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("callnumber", callnumber);
		intent.putExtras(bundle);
		context.startActivity(intent);
		
		instertCallLog(context, callnumber, name);
	}

	/**
	 * On Wi-Fi the call goes straight to doCall; otherwise a dialog warns about mobile data cost,
	 * only the positive button continues, and cancel drops the call with no log entry.
	 */
	private static void doLinphoneCall(final Context context,final int type, final String callnumber, final String displayName,final Uri contactUri) {
		if (NetworkInfoUtil.isWifi()) {
			doCall(context,type, callnumber, displayName,contactUri);
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle("提示");
			alertDialog.setMessage("你正在使用流量拨打电话，折合最新流量价格约消耗1分钱/分钟，确定继续拨打？");
			alertDialog.setPositiveButton("继续拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doCall(context,type, callnumber, displayName,contactUri);
				}
			});
			alertDialog.setNegativeButton("取消", null);
			alertDialog.create();
			alertDialog.show();
		}
	}

	private static void doCall(Context context,int type, String callnumber, String displayName,Uri contactUri) {
		String number = callnumber;
		if (callnumber.contains(" ") || callnumber.contains("-")) {
			number = callnumber.replace(" ", "").replace("-", "");
		}
		if (type == TYPE_DIRECT_CALLL) {//直拨
			// Direct calls are prefixed with the packageid string and an underscore, so "123-45"
			// is dialed as "<packageid>_12345"; P2P calls get a trailing 7, giving "123457".
			number = context.getString(R.string.packageid) + "_" + number;
		}else if(type == TYPE_P2P_CALLL) {
			number = number + "7";
		}
		ModuleManager.getInstance().getDialCall().doCall(context, number, displayName);
		// The log receives callnumber as passed in, with spaces and hyphens kept, not the
		// rewritten dial string.
		instertCallLog(context, callnumber, displayName);
	}

	/**
	 * 插入呼出记录
	 * @param callnumber
	 * @param name
	 */
	private static void instertCallLog(Context context, String callnumber, String name) {
		// Records an outgoing call stamped with the current time and a fixed duration of 1. Any
		// exception, such as a SecurityException when call-log permission is missing, is printed
		// and swallowed. This runs after the call was started, so the call itself is unaffected.
		try {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.CACHED_NAME, name);
			values.put(CallLog.Calls.NUMBER, callnumber);
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			values.put(CallLog.Calls.DATE, System.currentTimeMillis());
			values.put(CallLog.Calls.DURATION, 1);
			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
