/*
 * Encodes bytes as Base64 text using Android's DEFAULT flags, which pad the output and break its
 * lines.
 */
package com.android.packagelib.utils;

import android.util.Base64;

public class Base64Coder {

    /** Base64 text of the bytes, in lines of 76 characters each ended by a line break. */
    public static String encodeLines(byte[] in) {
        return Base64.encodeToString(in, Base64.DEFAULT);
    }
}
