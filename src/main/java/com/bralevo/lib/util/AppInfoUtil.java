/*
 * Gives one shared holder of app metadata. The constructor reads version code, version name,
 * package name and the JM_CHANNEL manifest meta-data once from the PackageManager. The ids, keys,
 * home URL and package id are read lazily from string resources on first request and kept in
 * fields. getInstance builds the shared copy from BaseApplication.appContext, so that context must
 * be set before the first call. EncryptionUtil reads the app key, app id and host URL through this
 * shared copy.
 */
package com.bralevo.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bralevo.lib.BaseApplication;
import com.bralevo.lib.R;

public class AppInfoUtil {
    /**
     * Stays 0, like the name and channel fields stay null, when the package lookup throws
     * NameNotFoundException, because the catch only prints the trace.
     */
    private int versionCode = 0;
    private String versionName = null;
    private String channel = null;
    private String packageId = null;
    private String appkey = null;
    private String main_manager_key = null;
    /**
     * 主页URL
     */
    private String host_url = null;
    private String packageName;//应用程序的包名
    private Context mContext;
    private String appId = null;
    private String desKey = null;
    private String desId = null;
    /**
     * Created on the first getInstance call and reused after that, so every caller sees the same
     * cached values.
     */
    private static AppInfoUtil instance;

    public static AppInfoUtil getInstance() {
        if (instance == null) {
            instance = new AppInfoUtil(BaseApplication.appContext);
        }
        return instance;
    }

    public AppInfoUtil(Context context) {
        mContext = context;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
            this.versionName = packageInfo.versionName;
            this.packageName = packageInfo.packageName;
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data is only filled in because the application info was requested with
            // GET_META_DATA.
            this.channel = appInfo.metaData.getString("JM_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getChannel() {
        return channel;
    }


    /**
     * 应用ID
     */
    public String getAppId() {

        // The cache test uses isEmpty rather than a null check, so a resource whose value is empty
        // is read again on every call instead of being cached.
        if (TextUtils.isEmpty(this.appId)) {
            this.appId = mContext.getResources().getString(R.string.appid);
        }
        return appId;
    }

    /**
     * 应用key
     */
    public String getAppKey() {
        // Same lazy read-then-cache pattern as getAppId; the first non-empty value is kept for the
        // life of the shared copy.
        if (TextUtils.isEmpty(this.appkey)) {
            this.appkey = mContext.getResources().getString(R.string.app_key);
        }
        return appkey;
    }

    /**
     * des3 key
     */
    public String getDesKey() {
        if (TextUtils.isEmpty(this.desKey)) {
            this.desKey = mContext.getResources().getString(R.string.des_key);
        }
        return this.desKey;
    }

    /**
     * des3 id
     */
    public String getDesId() {
        if (TextUtils.isEmpty(this.desId)) {
            this.desId = mContext.getResources().getString(R.string.des_id);
        }
        return this.desId;
    }

    public String getMain_manager_key() {
        if (TextUtils.isEmpty(this.main_manager_key)) {
            this.main_manager_key = mContext.getResources().getString(
                    R.string.main_manager_key);
        }
        return main_manager_key;
    }

    /**
     * 获取主页URL
     */
    public String getHostUrl() {
        if (TextUtils.isEmpty(this.host_url)) {
            // Returned as stored; EncryptionUtil.verifyConfig trims it and strips one trailing
            // slash before hashing.
            this.host_url = mContext.getResources().getString(R.string.home_url);
        }
        return host_url;
    }

    /**
     * 获取包ID
     */
    public String getPackageId() {
        if (TextUtils.isEmpty(this.packageId)) {
            this.packageId = mContext.getResources().getString(R.string.packageid);
        }
        return this.packageId;
    }
}
