/*
 * Turns server timestamps in seconds into local date-time text, and hands back text that does not
 * parse unchanged.
 */
package com.jm.jy.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * A time given in seconds since 1970 (as the server sends it) as "yyyy-MM-dd HH:mm". Text
     * that is not a number is returned as it is; null gives "".
     */
    public static String getTime(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            // trim lets " 60 " parse. Seconds are multiplied by 1000 for Date's milliseconds, so
            // 60 becomes 60000 ms, one minute past the epoch, shown in the device's time zone.
            long time = Long.parseLong(seconds.trim());
            // A new formatter on each call, so no SimpleDateFormat instance is shared between
            // threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            return format.format(new Date(time * 1000L));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
