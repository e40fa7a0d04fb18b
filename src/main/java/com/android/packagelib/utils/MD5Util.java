/*
 * Hashes text to a fixed 32-character upper-case hex string, which is used to name cached
 * downloads. Each digest byte becomes two digits, high nibble first, so byte 0x3F gives "3F".
 */
package com.android.packagelib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** MD5 of the text's UTF-8 bytes, as 32 upper-case hex digits. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The & 0xf drops the sign bits that >> copies into a negative byte.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
