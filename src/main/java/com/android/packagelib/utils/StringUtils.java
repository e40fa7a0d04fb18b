/*
 * Normalises typed phone numbers by dropping every plain space and dash, keeping all other
 * characters.
 */
package com.android.packagelib.utils;

public class StringUtils {

    /** A phone number without its spaces and dashes ("138-0013 8000" gives "13800138000"); null gives "". */
    public static String replace(String number) {
        if (number == null) {
            return "";
        }
        return number.replace(" ", "").replace("-", "");
    }
}
