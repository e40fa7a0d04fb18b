/*
 * Wraps android.util.Log with one static on/off switch. Every d, e, i and w overload funnels into
 * log. log returns at once when logging is disabled, appends the stack trace of any throwable to
 * the message, and uses this class's name when no tag is given. The flag is volatile, so
 * disableLogging and enableLogging called on one thread take effect for logging calls on others.
 */
package com.bralevo.lib.util;

/**
 * 打印日志的工具类
 */
public final class Log {

    // Static

    private static final String TAG;

    /**
     * The message, then a newline, then the stack trace.
     */
    private static final String LOG_FORMAT = "%1$s\n%2$s";

    private static volatile boolean DISABLED = false;

    static {
        // The fully qualified class name, "com.bralevo.lib.util.Log", serves as the default tag.
        TAG = Log.class.getName();
    }
    // Static - public

    public static void disableLogging() {
        DISABLED = true;
    }

    public static void enableLogging() {
        DISABLED = false;
    }

    public static boolean isDisAbledLog() {
        return DISABLED;
    }

    public static void d(String tag, String message) {
        log(tag, android.util.Log.DEBUG, null, message);
    }

    public static void d(String message) {
        log(null, android.util.Log.DEBUG, null, message);
    }

    public static void e(String tag, Throwable e, String message) {
        log(tag, android.util.Log.ERROR, e, message);
    }

    public static void e(Throwable e, String message) {
        log(null, android.util.Log.ERROR, e, message);
    }

    public static void e(String tag, Throwable e) {
        log(tag, android.util.Log.ERROR, e, null);
    }

    public static void e(Throwable e) {
        log(null, android.util.Log.ERROR, e, null);
    }

    public static void e(String tag, String message) {
        log(tag, android.util.Log.ERROR, null, message);
    }

    public static void e(String message) {
        log(null, android.util.Log.ERROR, null, message);
    }

    public static void i(String tag, String message) {
        log(tag, android.util.Log.INFO, null, message);
    }

    public static void i(String message) {
        log(null, android.util.Log.INFO, null, message);
    }

    public static void w(String tag, String message) {
        log(tag, android.util.Log.WARN, null, message);
    }

    public static void w(String tag, String message, Throwable e) {
        log(tag, android.util.Log.WARN, e, message);
    }

    public static void w(String message) {
        log(null, android.util.Log.WARN, null, message);
    }

    /**
     * Same result as w(tag, message, e); only the argument order differs.
     */
    public static void w(String tag, Throwable e, String message) {
        log(tag, android.util.Log.WARN, e, message);
    }

    // Static - private

    private static void log(String tag, int priority, Throwable e, String message) {
        if (DISABLED) {
            return;
        }

        if (e != null) {
            // With a throwable and no message, the throwable's own message is used; if that is
            // null too, the format writes "null".
            if (message == null)
                message = e.getMessage();
            message = String.format(LOG_FORMAT, message, android.util.Log.getStackTraceString(e));
        }
        if (tag == null)
            tag = TAG;

        // println takes the priority directly, so one call serves every level.
        android.util.Log.println(priority, tag, message);
    }

    // Constructors

    private Log() {
    }
}
