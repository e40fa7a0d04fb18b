/*
 * Groups hashing and encryption helpers. Triple DES runs in CBC mode with PKCS5 padding and Base64
 * text. Hex digests (MD5 and SHA family) are made from strings and files. getSign builds a request
 * signature from sorted map values plus the app key. bralevoEncode mixes a URL-encoded string with
 * the MD5 of the app key. verifyConfig compares a hash of host URL, app id and app key with a
 * string resource. Keys come from string resources directly or through AppInfoUtil, so
 * BaseApplication.appContext must be set first.
 */
package com.bralevo.lib.util;

import android.text.TextUtils;
import android.util.Base64;

import com.bralevo.lib.BaseApplication;
import com.bralevo.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密 解密的工具类
 */

public class EncryptionUtil {
    /**
     * Lowercase digits, so every hex digest this class returns is lowercase.
     */
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 对data 进行 des3加密
     *
     * @param data 需要加密的数据
     * @return 加密过的数据
     */
    public static String des3Encode(final String data) {
        String des_key = BaseApplication.appContext.getString(R.string.des_key);
        String des_id = BaseApplication.appContext.getString(R.string.des_id);
        return des3Encode(data, des_key, des_id);
    }

    /**
     * 对data 进行 des3加密
     *
     * @param data    需要加密的数据
     * @param des_key key
     * @param des_id  id
     * @return 加密过的数据
     */
    public static String des3Encode(final String data, final String des_key,
                                    final String des_id) {
        // An empty key or id throws before any cipher work.
        if (TextUtils.isEmpty(des_key) || TextUtils.isEmpty(des_id)) {
            throw new RuntimeException("des_key or des_id not is empty.");
        }

        try {
            // DESedeKeySpec needs at least 24 key bytes and DESede CBC needs an 8-byte IV from
            // des_id. Key and IV use the platform charset, while data uses UTF-8. Any failure
            // becomes a RuntimeException, and the cause is only printed.
            DESedeKeySpec spec = new DESedeKeySpec(des_key.getBytes());
            SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
            SecretKey secretKey = factory.generateSecret(spec);
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(des_id.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            byte[] encrypted_value = cipher.doFinal(data.getBytes("utf-8"));
            // Base64.DEFAULT inserts line breaks, which the decode path's DEFAULT flag accepts.
            return new String(Base64.encode(encrypted_value, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Des3 Encode Exception.");
        }
    }

    /**
     * 对data 进行 des3解密
     *
     * @param data 需要解密的数据
     * @return 解密后的数据
     */
    public static String des3Decode(final String data) {
        String des_key = BaseApplication.appContext.getString(R.string.des_key);
        String des_id = BaseApplication.appContext.getString(R.string.des_id);
        return des3Decode(data, des_key, des_id);
    }

    /**
     * * 对data 进行 des3解密
     *
     * @param data    需要解密的数据
     * @param des_key key
     * @param des_id  id
     * @return 解密后的数据
     */
    public static String des3Decode(final String data, final String des_key,
                                    final String des_id) {
        if (TextUtils.isEmpty(des_key) || TextUtils.isEmpty(des_id)) {
            throw new RuntimeException("des_key or des_id not is empty.");
        }

        try {
            DESedeKeySpec spec = new DESedeKeySpec(des_key.getBytes());
            SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
            SecretKey secretKey = factory.generateSecret(spec);
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(des_id.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            // The text is Base64-decoded first, then decrypted. A wrong key or altered text
            // usually fails the padding check and surfaces as the generic RuntimeException.
            byte[] encrypted_value = cipher.doFinal(Base64.decode(data,
                    Base64.DEFAULT));
            return new String(encrypted_value, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Des3 Decode Exception.");
        }
    }

    /**
     * SHA256加密方法
     */
    public static String sha256Encode(final String value) {
        return encode("SHA-256", value);
    }

    /**
     * SHA加密方法
     */
    public static String shaEncode(final String value) {
        return encode("SHA", value);
    }

    /**
     * SHA512加密方法
     */
    public static String sha512Encode(final String value) {
        return encode("SHA-512", value);
    }

    /**
     * Encode the string using the given digest algorithm
     */
    private static String encode(final String algorithm, final String value) {
        // Returns null when the algorithm is unknown; the input bytes use the platform default
        // charset.
        String result = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
            digest.update(value.getBytes());
            // MD5 gives 16 bytes and so 32 hex characters; SHA-256 gives 64 characters.
            result = byteArrayToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String byteArrayToHexString(final byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (byte bt : bytes) {
            appendHexPair(bt, buffer);
        }
        return buffer.toString();
    }

    /**
     * MD5加密方法
     */
    public static String md5Encode(final String plain) {
        return encode("MD5", plain);
    }

    public static String bralevoEncode(final String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        // key is the 32-character MD5 hex of the app key. charAt(i) is only valid for i below 32,
        // so a URL-encoded input longer than 32 characters throws, and the catch below rethrows it
        // as RuntimeException.
        int keysum = 1;
        StringBuffer eKeyBuf = new StringBuffer();
        String appKey = AppInfoUtil.getInstance().getAppKey();
        String key = md5Encode(appKey);
        try {
            String urlEncoded = URLEncoder.encode(plain.trim(), "UTF-8");
            int len = urlEncoded.length();
            for (int i = 0; i < len; ++i) {
                char pchar = urlEncoded.charAt(i);
                // Example: pchar '%' (37) and kchar 'e' (101) give 37+101+100 = 238, appended as
                // "238". URL-encoded and hex characters keep every sum between 185 and 328, so the
                // run is always three digits per character.
                char kchar = key.charAt(i);
                // appends the numeric value of the sum, not a character
                eKeyBuf.append(String.valueOf(pchar + (kchar + 100)));
                keysum += pchar;
            }
            // The digit run is Base64-encoded without wrapping and then URL-encoded, so '='
            // padding becomes %3D.
            String eKey = URLEncoder.encode(
                    new String(Base64.encode(eKeyBuf.toString().getBytes(),
                            Base64.NO_WRAP)), "UTF-8");
            // md5值插入法
            String digest = md5Encode(String.format("%s|%s", urlEncoded, key));
            digest = md5Encode(digest + eKey);
            // The result is the first 16 hex characters of the second digest, then eKey, then the
            // last 16 hex characters.
            key = String.format("%s%s%s", digest.substring(0, 16), eKey,
                    digest.substring(16, 32));
            return key;

        } catch (Exception e) {
            throw new RuntimeException(" 加密错误", e);
        }
    }


    /**
     * 对map 里的参数 按照 MapKeyComparator 排序 排序后 在链接上 appkey 再进行md5加密
     *
     * @param params 参数
     * @return 签名
     */
    public static String getSign(Map<String, String> params) {
        // A null or empty map gives null. Only the values are joined, in the comparator's key
        // order, and the keys themselves are not included. Keys the comparator treats as equal
        // collapse into one entry.
        if (params != null && !params.isEmpty()) {
            Map<String, String> sortParams = new TreeMap<String, String>(new MapKeyComparator());
            sortParams.putAll(params);
            StringBuffer sb = new StringBuffer();
            for (String key : sortParams.keySet()) {
                sb.append(sortParams.get(key));
            }
            sb.append(AppInfoUtil.getInstance().getAppKey());
            return md5Encode(sb.toString());
        }
        return null;
    }

    /**
     * 计算文件的MD5值
     *
     * @param file 需要转换的文件
     * @return 文件的MD5值
     */
    public static String md5FileEncode(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int readLength = 0;
            // read returns -1 at end of stream, which ends the loop. Any I/O or lookup failure
            // makes the method return null.
            while ((readLength = is.read(buffer)) > 0) {
                digest.update(buffer, 0, readLength);
            }
            is.close();
            return bufferToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 计算文件的MD5值的辅助方法
     */
    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    private static String bufferToHex(byte bytes[], int offset, int length) {
        StringBuffer stringbuffer = new StringBuffer(2 * length);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            appendHexPair(bytes[i], stringbuffer);
        }
        return stringbuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking before shifting drops sign extension; byte -89 (0xA7) yields 'a' then '7'.
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    /**
     * 系统配置验证
     */
    public static void verifyConfig() {
        String hostUrl = AppInfoUtil.getInstance().getHostUrl().trim();
        String appId = AppInfoUtil.getInstance().getAppId().trim();
        String appKey = AppInfoUtil.getInstance().getAppKey().trim();

        // getIdentifier returns 0 when no "diy3" string exists, and getString(0) then throws
        // Resources.NotFoundException.
        int align = BaseApplication.appContext.getResources().getIdentifier("diy3",
                "string", BaseApplication.appContext.getPackageName());
        String proof = BaseApplication.appContext.getResources().getString(align)
                .trim();
        // Only one trailing slash is removed, so "…/" and "…" hash the same.
        if (hostUrl.endsWith("/")) {
            hostUrl = hostUrl.substring(0, hostUrl.length() - 1);
        }
        hostUrl = String.format("%s^%s^%s", hostUrl, appId, appKey);
        hostUrl = md5Encode(hostUrl);
        StringBuffer flag1 = new StringBuffer();
        StringBuffer flag2 = new StringBuffer();
        // Of the 32 MD5 hex characters, even indices go to flag1 and odd ones to flag2, 16 each.
        // Joined with '*', they are hashed again and compared with the resource, and a mismatch
        // throws RuntimeException("1").
        for (int i = 0; i <= 31; i++) {
            if (i % 2 == 0) {
                flag1.append(hostUrl.charAt(i));
            } else {
                flag2.append(hostUrl.charAt(i));
            }
        }
        hostUrl = flag1 + "*" + flag2;
        if (!proof.equals(md5Encode(hostUrl))) {
            throw new RuntimeException("1");
        }
    }
}
