package com.bralevo.lib.util;

import android.widget.Toast;

import com.bralevo.lib.BaseApplication;

/**
 * 描述 通用Toast
 * <p/>
 * 在任何想展示toast的地方 都可以调用
 */
public class ToastUtil {

    /**
     * 显示一个R.string.xxx int类型的值为要要显示的字符串,默认时间Toast.LENGTH_SHORT
     *
     * @param resId 字符串资源id
     */
    public static void show(int resId) {
        // getText keeps any styling in the resource, while the formatting overloads use getString,
        // which drops it.
        show(BaseApplication.appContext.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 显示一个R.string.xxx int类型的值为要要显示的字符串
     *
     * @param resId    字符串资源id
     * @param duration 显示时间
     */
    public static void show(int resId, int duration) {
        // A lone int after resId binds to this overload as a duration, not as a format argument.
        show(BaseApplication.appContext.getResources().getText(resId), duration);
    }

    /**
     * 显示一个R.string.xxx int类型的值为要要显示的字符串
     *
     * @param resId      字符串资源id
     * @param duration   显示时间
     * @param formatArgs :字符串转码的参数
     */
    public static void show(int resId, int duration, Object... formatArgs) {
        String res = BaseApplication.appContext.getResources().getString(resId);
        String text = String.format(res, formatArgs);
        show(text, duration);
    }

    /**
     * 显示一个R.string.xxx int类型的值为要要显示的字符串,默认时间Toast.LENGTH_SHORT
     *
     * @param resId      字符串资源id
     * @param formatArgs :字符串转码的参数
     */
    public static void show(int resId, Object... formatArgs) {
        String res = BaseApplication.appContext.getResources().getString(resId);
        String text = String.format(res, formatArgs);
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示一个CharSequence类型的值为要要显示的字符串,默认时间Toast.LENGTH_SHORT
     *
     * @param text 显示内容
     */
    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示一个CharSequence类型的值为要要显示的字符串
     *
     * @param text     显示内容
     * @param duration 显示时间
     */
    public static void show(CharSequence text, int duration) {
        // This uses the application context, so no Activity is needed. It must run on a thread
        // with a Looper, normally the main thread.
        Toast.makeText(BaseApplication.appContext, text, duration).show();
    }

    /**
     * 显示一个String类型的值为要要显示的字符串，将format和args格式化后显示（若需要）
     *
     * @param format     格式字符串
     * @param duration   显示时间
     * @param formatArgs 格式化参数
     */
    public static void show(String format, int duration, Object... formatArgs) {
        // Missing or mismatched arguments make String.format throw.
        String text = String.format(format, formatArgs);
        show(text, duration);
    }

    /**
     * 显示一个String类型的值为要要显示的字符串，将format和args格式化后显示（若需要）
     *
     * @param format     格式字符串
     * @param formatArgs 格式化参数
     */
    public static void show(String format, Object... formatArgs) {
        // A call like show("50%") with no arguments resolves to show(CharSequence), so that text
        // is shown unformatted.
        String text = String.format(format, formatArgs);
        show(text, Toast.LENGTH_SHORT);
    }
}
