/*
 * Tests for null or zero-length text; whitespace-only strings are not empty.
 */
package com.bralevo.lib.util;

public class StringUtil {

    /**
     * null or "" is empty
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
