/*
 * Reads the display density once from BaseApplication.appContext, so that field must be set before
 * the first getInstance. dip2px adds 0.5 before truncating to round: 3 dp at density 1.5 gives 4.5
 * + 0.5, which is 5.
 */
package com.bralevo.lib.util;

import com.bralevo.lib.BaseApplication;

public class ScreenUtility {
    private static ScreenUtility instance;
    private float density;

    private ScreenUtility() {
        density = BaseApplication.appContext.getResources().getDisplayMetrics().density;
    }

    public static ScreenUtility getInstance() {
        if (instance == null) {
            instance = new ScreenUtility();
        }
        return instance;
    }

    /**
     * dp 转 px
     */
    public int dip2px(int dip) {
        return (int) (dip * density + 0.5f);
    }
}
