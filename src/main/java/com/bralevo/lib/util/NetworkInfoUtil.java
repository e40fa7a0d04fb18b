/*
 * Reads and changes the device's network state through system services obtained from
 * BaseApplication.appContext, which must be set before any method runs. The static queries fetch
 * the active NetworkInfo or WifiInfo afresh on every call and keep no state. The toggles write a
 * system setting and broadcast it, or call ConnectivityManager and its service object by
 * reflection. The airplane, GPRS and Wi-Fi methods are instance methods, so they need an object of
 * this class.
 */
package com.bralevo.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.bralevo.lib.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 网络状态相关工具类
 */
public class NetworkInfoUtil {

    /**
     * 检查网络连接状态
     *
     * @return 是否已连接网络
     */
    public static boolean checkNetWorkStatus() {
        ConnectivityManager conn = (ConnectivityManager) BaseApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and the null check
        // below turns that into false.
        NetworkInfo net = conn.getActiveNetworkInfo();
        // A network that is present but not connected, such as one still connecting, gives false.
        return (net != null && net.isConnected()) ? true : false;
    }

    /**
     * 获取mac地址
     *
     * @return mac地址，获取不到时为null
     */
    public static String getMacAddress() {
        WifiManager wm = (WifiManager) BaseApplication.appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo.getMacAddress() != null) {
            return wifiInfo.getMacAddress();
        } else {
            return null;
        }
    }

    /**
     * @return 是否使用3G网络
     */
    public static boolean is3G() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // True for any active mobile-type network, whatever its radio generation, and unlike
        // checkNetWorkStatus it does not require the network to be connected.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    public static boolean isAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // Stricter than checkNetWorkStatus: the active network must also report isAvailable.
        if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * @return 是否使用wifi上网
     */
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // Matches on network type only, so an active Wi-Fi network that is not yet connected still
        // gives true.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static boolean toggleMobileData(boolean enabled) {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class<?> connectivityManagerClass = null;
        try {
            // Reads the private mService field of ConnectivityManager and calls
            // setMobileDataEnabled on that object by reflection. Any failure, including a missing
            // field or method, is printed and reported as false.
            connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
            // getDeclaredField looks only at fields declared on the runtime class itself, not its
            // superclasses, so if the field sits elsewhere the lookup throws and ends in the catch
            // below.
            Field iConnectivityManagerField = connectivityManagerClass
                    .getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField
                    .get(connectivityManager);
            Class<?> iConnectivityManagerClass = Class
                    .forName(iConnectivityManager.getClass().getName());
            // Boolean.TYPE is the primitive boolean, so this finds setMobileDataEnabled(boolean),
            // and again only if the service object's own class declares it.
            Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
            // True only means the invoke returned without throwing, not that mobile data changed
            // state.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 飞行模式状态判断
     *
     * @return ture 或 false
     */
    public boolean isAirplaneModeOn() {
        // A missing setting reads as the default 0, and only exactly 1 counts as on.
        int isAirplaneMode = Settings.System.getInt(BaseApplication.appContext.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0);
        return isAirplaneMode == 1 ? true : false;
    }

    /**
     * 飞行模式<br>
     * 需要权限<br>
     * <uses-permission
     * android:name="android.permission.WRITE_SETTINGS"></uses-permission>
     *
     * @param enabled 打开或关闭
     */
    public void toggleAirplaneMode(boolean enabled) {

        // Toggle airplane mode.
        Settings.System.putInt(BaseApplication.appContext.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);

        // Post an intent to reload.
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The boolean extra "state" carries the new mode to receivers, sent after the setting is
        // written.
        intent.putExtra("state", enabled);
        BaseApplication.appContext.sendBroadcast(intent);

    }

    /**
     * GPRS模式<br>
     *
     * @param enabled 打开或关闭
     */
    public void toggleGprs(boolean enabled) throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Unlike toggleMobileData, getMethod finds only public methods, inherited ones included,
        // and calls them on the ConnectivityManager itself; lookup and invoke failures are not
        // caught but thrown to the caller.
        Method setMobileDataEnabledMethod = connectivityManager.getClass().getMethod("setMobileDataEnabled",
                new Class[]{boolean.class});
        setMobileDataEnabledMethod.invoke(connectivityManager, enabled);
    }

    /**
     * wifi<br>
     * 需要权限<br>
     * <uses-permission
     * android:name="android.permission.CHANGE_WIFI_STATE"></uses-permission>
     *
     * @param enabled 打开或关闭
     * @return true 或 false 未知
     */
    public boolean toggleWiFi(boolean enabled) {

        WifiManager wifiManager = (WifiManager) BaseApplication.appContext
                .getSystemService(Context.WIFI_SERVICE);

        // Returns what setWifiEnabled reports for the request, not a check of the final Wi-Fi
        // state.
        return wifiManager.setWifiEnabled(enabled);
    }
}
