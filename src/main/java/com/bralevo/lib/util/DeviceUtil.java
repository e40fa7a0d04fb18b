/*
 * Reports OS and device identifiers and produces one identifier that stays the same across
 * launches. getUniqueSign tries its sources in this order: the in-memory field, the "deviceId"
 * preference, the telephony device id, NetworkInfoUtil's MAC address, the Android ID, and finally
 * a timestamp. It saves whichever source first gives a non-empty value, so later calls and later
 * launches return the same string.
 */
package com.bralevo.lib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bralevo.lib.BaseApplication;
import com.google.zxing.PrefersUtil;

public class DeviceUtil {
	// 设备唯一标识
	private String mDeviceId = null;

	private static DeviceUtil instance;

	public static DeviceUtil getInstance() {
		if (instance == null) {
			instance = new DeviceUtil();
		}
		return instance;
	}

	/**
	 * @Description: 系统版本号
	 */
	public String getOSversion() {
		// SDK_INT as a decimal string, for example "28".
		return Build.VERSION.SDK_INT + "";
	}

	/**
	 * @Description: 设备代号
	 */
	public String getOSDevice() {
		return Build.DEVICE;
	}

	/**
	 * 设备名称
	 */
	public String getDeviceName() {
		return Settings.System.getString(BaseApplication.appContext
				.getContentResolver(), "name");
	}

	/**
	 * 设备上的唯一标识（获取失败则使用时间戳）
	 */
	public String getUniqueSign() {
		if (!TextUtils.isEmpty(this.mDeviceId)) {
			return this.mDeviceId;
		}

		// 从缓存中获取
		mDeviceId = PrefersUtil.getSingle().getStrValue("deviceId");
		// A stored preference wins over every live source, so the value never changes once saved,
		// even if a better source becomes readable.
		if (!TextUtils.isEmpty(mDeviceId)) {
			return this.mDeviceId;
		}

		// 设备号
		mDeviceId = getDeviceId();
		if (!TextUtils.isEmpty(mDeviceId)) {
			PrefersUtil.getSingle().setValue("deviceId", mDeviceId);
			return this.mDeviceId;
		}

		// MAC地址
		mDeviceId = NetworkInfoUtil.getMacAddress();
		if (!TextUtils.isEmpty(mDeviceId)) {
			PrefersUtil.getSingle().setValue("deviceId", mDeviceId);
			return this.mDeviceId;
		}

		// Android ID
		mDeviceId = getAndroidId();
		if (!TextUtils.isEmpty(mDeviceId)) {
			PrefersUtil.getSingle().setValue("deviceId", mDeviceId);
			return this.mDeviceId;
		}

		// 时间戳
		mDeviceId = "5" + System.currentTimeMillis();
		PrefersUtil.getSingle().setValue("deviceId", mDeviceId);
		return this.mDeviceId;
	}

	private String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) BaseApplication.appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			// 无权限读取（新版本系统不再开放）时使用后面的方式
			return null;
		}
	}

	private String getAndroidId() {
		return Settings.System.getString(BaseApplication.appContext
				.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
