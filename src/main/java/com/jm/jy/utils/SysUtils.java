/*
 * Screen-size helpers that read the context's display metrics.
 */
package com.jm.jy.utils;

import android.content.Context;

public class SysUtils {

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp 转 px */
    public static int Dp2Px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5 px.
        return (int) (dp * density + 0.5f);
    }
}
