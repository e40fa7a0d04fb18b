/*
 * Looks up resource ids by name in the app's own package through one lazily created instance bound
 * to BaseApplication.appContext; each getter returns 0 when no resource of that type and name
 * exists.
 */
package com.bralevo.lib.util;

import android.content.Context;

import com.bralevo.lib.BaseApplication;

/**
 * <h3>描述</h3>
 * 通过名字获取 资源 id 的工具类
 */

public class ResUtil {

    private static ResUtil instance;

    private Context context;

    private ResUtil(Context context) {
        this.context = context;
    }

    public static ResUtil getInstance() {
        // The context is captured on the first call, so appContext must already be set by then.
        if (null == instance) {
            instance = new ResUtil(BaseApplication.appContext);
        }
        return instance;
    }

    public int getDrawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public int getId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public int getLayout(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public int getString(String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
