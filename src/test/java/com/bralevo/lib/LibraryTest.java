/*
 * Robolectric tests, built on AppTestBase, for the helper library. They cover the HTTP client
 * against the backend used in tests and against a short-lived local server, the encryption and
 * signing helpers, pinyin lookup, date conversion, bitmap compression, preferences, the device
 * sign and app info. call turns asynchronous HTTP callbacks into plain return values by waiting
 * until the listener has fired.
 */
package com.bralevo.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.util.AppInfoUtil;
import com.bralevo.lib.util.BitmapUtil;
import com.bralevo.lib.util.DeviceUtil;
import com.bralevo.lib.util.TimeUtil;
import com.google.zxing.FileLoad;
import com.google.zxing.PrefersUtil;
import com.jm.jy.AppTestBase;
import com.jm.jy.bean.ManagerAdsInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import static com.bralevo.lib.util.EncryptionUtil.*;
import static com.bralevo.lib.util.PinyinLetterHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTestBase {
    /**
     * Manager credentials sent to the management endpoints. Changing mzpass below is what produces
     * errcode 1.
     */
    private static final Map<String, String> AGENT = Map.of("mzname", "agent", "mzpass", "secret");

    /**
     * The listener stores the result in a one-slot array, because a lambda cannot assign a local
     * variable, and waitFor blocks until that slot is filled. If the listener never fires, the
     * outcome is left to waitFor.
     */
    private static HttpResult<?> call(Consumer<HttpCallBackListener<Object>> request) {
        HttpResult<?>[] got = new HttpResult<?>[1];
        request.accept(r -> got[0] = r);
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** get, post and postFile reach the backend; the listener gets data parsed into the class; downloads, also of unknown length. */
    @Test
    public void httpRequestReachesBackend() throws Exception {
        HttpRequest http = HttpRequest.getSingle();
        // errcode 0 with data parsed into the requested class shows that get sends its query
        // parameters and decodes the data field.
        HttpResult<?> r = call(l -> http.get("need/managerlogin", Map.of("username", "agent", "password", "secret"), JSONObject.class, l));
        assertEquals(0, r.errcode);
        assertEquals("agent", ((JSONObject) r.data).getString("mzname"));
        r = call(l -> http.post("need/adsshow", AGENT, ManagerAdsInfo.class, l));
        assertEquals("回拨电话", ((ManagerAdsInfo) r.data).appname);
        // The same call with a wrong mzpass gives errcode 1, the server's message and no data.
        r = call(l -> http.post("need/adsshow", Map.of("mzname", "agent", "mzpass", "x"), ManagerAdsInfo.class, l));
        assertEquals(1, r.errcode);
        assertEquals("管理员账号或密码错误", r.errmsg);
        assertNull(r.data);
        // Port 1 on loopback is expected to refuse the connection. The client reports this as
        // errcode -1 with a message instead of throwing.
        r = call(l -> http.post("http://127.0.0.1:1/need/adsshow", AGENT, ManagerAdsInfo.class, l));
        assertEquals(-1, r.errcode);
        assertNotNull(r.errmsg);

        File dir = BaseApplication.appContext.getCacheDir(), sent = new File(dir, "wait.png"), got = new File(dir, "got.png");
        byte[] bytes = "image bytes".getBytes();
        Files.write(sent.toPath(), bytes);
        Map<String, String> params = new HashMap<>(AGENT);
        params.put("type", "7");
        // Uploads the file under the form name wait.png with type 7. The reply's shelterimg field
        // is the URL the file is then downloaded back from, and the downloaded bytes must match
        // what was sent.
        r = call(l -> http.postFile("/need/adsmanagement", params, Map.of("wait.png", sent), String.class, l));
        String url = JSON.parseObject((String) r.data).getString("shelterimg");
        assertTrue(new FileLoad().downFile(got, url));
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
        // A URL that does not exist makes downFile throw IOException rather than return false.
        assertThrows(IOException.class, () -> new FileLoad().downFile(got, url + "x"));
        // A local server on a free port (port 0). A response length of 0 makes HttpServer send a
        // chunked body with no Content-Length, so this checks that downFile copes with an unknown
        // size.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        chunked.start();
        try {
            assertTrue(new FileLoad().downFile(got, "http://127.0.0.1:" + chunked.getAddress().getPort() + "/"));
        } finally {
            chunked.stop(0);
        }
    }

    /** des3 round trip, digests, sign, bralevoEncode (throwing past its key), and verifyConfig refusing the placeholder. */
    @Test
    public void encryption() throws Exception {
        String plain = "回拨13800000001", key2 = "abcdefghijklmnopqrstuvwx";
        // des3Encode without a key uses the library's own key. Output made with another key cannot
        // be decoded with it, and an empty key throws.
        String enc = des3Encode(plain);
        assertNotEquals(plain, enc);
        assertEquals(plain, des3Decode(enc));
        assertEquals(plain, des3Decode(des3Encode(plain, key2, "hgfedcba"), key2, "hgfedcba"));
        assertThrows(RuntimeException.class, () -> des3Decode(enc, key2, "hgfedcba"));
        assertThrows(RuntimeException.class, () -> des3Encode(plain, "", "hgfedcba"));
        // Standard MD5 and SHA-256 test values for "abc", which also show the digests are
        // lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5Encode("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", sha256Encode("abc"));
        // The expected sign is the values ordered by key (aid, k, username gives 1001, 9, 138)
        // joined together, followed by "appkey1001", then hashed with MD5. An empty map gives
        // null.
        assertEquals(md5Encode("10019138appkey1001"), getSign(Map.of("username", "138", "k", "9", "aid", "1001")));
        assertNull(getSign(new HashMap<>()));

        // Rebuilds bralevoEncode by hand. The input is trimmed and URL-encoded ("138 00" becomes
        // "138+00"). Each character's code is added to the code of the key digest's character at
        // the same index, plus 100. The decimal sums are joined, Base64-encoded and URL-encoded to
        // form eKey. The result is a double MD5 split after 16 characters, with eKey placed in
        // between.
        String t = URLEncoder.encode("138 00", "UTF-8"), key = md5Encode("appkey1001");
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < t.length(); i++) digits.append(t.charAt(i) + key.charAt(i) + 100);
        String eKey = URLEncoder.encode(Base64.getEncoder().encodeToString(digits.toString().getBytes()), "UTF-8");
        String k = md5Encode(md5Encode(t + "|" + key) + eKey);
        assertEquals(k.substring(0, 16) + eKey + k.substring(16), bralevoEncode(" 138 00 "));
        assertEquals("", bralevoEncode(""));
        // 33 characters throw: the key is a 32-character hex digest, so there is no key character
        // to add at index 32.
        assertThrows(RuntimeException.class, () -> bralevoEncode("123456789012345678901234567890123"));

        assertThrows(RuntimeException.class, com.bralevo.lib.util.EncryptionUtil::verifyConfig);
    }

    /** Initials, full pinyin, and the name part a search by initials or pinyin matches. */
    @Test
    public void pinyin() {
        assertEquals("ZSA", getFirstLeterAll("张三a"));
        assertEquals("zhangsana", getPinyinAllLetter("张三a"));
        // The array holds each syllable in upper case, keeps the Latin letter as a syllable, and
        // ends with the initials.
        assertEquals(Arrays.asList("ZHANG", "SAN", "A", "ZSA"), getPinyinAllLetterArray("张三a"));
        assertEquals("L", getPinyinFirstLetter("李四"));
        // Empty text gives "!" as its first letter.
        assertEquals("!", getPinyinFirstLetter(""));
        // getIntelligentIdentity returns the run of name characters that the query covers as
        // initials or pinyin. ZS covers 张三, and SANF starts at 三 and covers 三丰. A query that goes
        // wrong part-way or runs past the end of the name gives "", as ZHANGX and BEIJINGB show.
        assertEquals("张三", getIntelligentIdentity("张三丰", "ZS"));
        assertEquals("三丰", getIntelligentIdentity("张三丰", "SANF"));
        assertEquals("张三丰", getIntelligentIdentity("张三丰", "ZHANGSANFENG"));
        assertEquals("", getIntelligentIdentity("张三丰", "ZHANGX"));
        assertEquals("", getIntelligentIdentity("北京", "BEIJINGB"));
    }

    /** Dates parsed strictly at local midnight and formatted back. */
    @Test
    public void timeUtil() {
        // 2016 is a leap year, so the day plus 24 hours is 02/29. "2016-02-30" does not exist, and
        // strict parsing gives null instead of rolling over into March.
        Long day = TimeUtil.stringToLong("2016-02-28");
        assertEquals("2016-02-28 00:00:00", TimeUtil.getTime(day));
        assertEquals("2016-02-28", TimeUtil.longToString(day));
        assertEquals("02/29 00:00", TimeUtil.longToString(day + 86400000L, "MM/dd HH:mm"));
        assertNull(TimeUtil.stringToLong("2016-02-30"));
        assertNull(TimeUtil.stringToLong(null));
        assertEquals("", TimeUtil.longToString(null));
    }

    /** A picture shrunk to the bounds by sampling (a square one too) and saved beside the original; quality stops at 0. */
    @Test
    public void bitmapCompress() throws Exception {
        File src = new File(BaseApplication.appContext.getCacheDir(), "big.jpg");
        Bitmap big = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(src)) {
            big.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // 1600x1200 into 800x600 bounds: sampling halves both sides exactly. The result is written
        // to the source path with ".temp" appended.
        String saved = BitmapUtil.getSingle().compressPicFile(src.getPath(), 800, 600, 200);
        assertEquals(src.getPath() + ".temp", saved);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, o);
        assertEquals(800, o.outWidth);
        assertEquals(600, o.outHeight);
        // 600x1500 into 800x600: the height shrinks by a factor of 2 to 750, still over the 600
        // bound. Sampling uses a whole factor instead of fitting the bounds exactly.
        Bitmap tall = BitmapUtil.getSingle().compressWidthAndHeight(Bitmap.createBitmap(600, 1500, Bitmap.Config.ARGB_8888), 800, 600);
        assertEquals(750, tall.getHeight());
        Bitmap square = BitmapUtil.getSingle().compressWidthAndHeight(Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888), 800, 600);
        assertEquals(800, square.getWidth());
        // Random noise hardly compresses as JPEG, so a target of 1 cannot be reached. The call
        // still returns a bitmap once the quality has fallen to 0.
        Bitmap noise = Bitmap.createBitmap(new Random(1).ints(200 * 200).toArray(), 200, 200, Bitmap.Config.ARGB_8888);
        assertNotNull(BitmapUtil.getSingle().compressSize(noise, 1));
    }

    /** Preferences kept and removed; the device sign stored there, also without phone permission; the app's package info. */
    @Test
    public void prefersDeviceAndAppInfo() {
        PrefersUtil prefs = PrefersUtil.getSingle();
        prefs.setValue("s", "v");
        prefs.setValue("i", 3);
        prefs.setValue("l", 5L);
        assertEquals("v", prefs.getStrValue("s"));
        assertEquals(3, prefs.getIntValue("i", 0));
        assertEquals(5L, prefs.getLongValue("l", 0));
        // A missing int key returns the given default. A removed string comes back as "".
        assertEquals(7, prefs.getIntValue("none", 7));
        prefs.remove("s");
        assertEquals("", prefs.getStrValue("s"));
        // getUniqueSign stores its value under deviceId. After that key is removed and phone-state
        // permission is denied, a new DeviceUtil still produces a non-empty sign.
        String id = DeviceUtil.getInstance().getUniqueSign();
        assertFalse(id.isEmpty());
        assertEquals(id, prefs.getStrValue("deviceId"));
        shadowOf((TelephonyManager) BaseApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        prefs.remove("deviceId");
        assertFalse(new DeviceUtil().getUniqueSign().isEmpty());
        assertEquals("1.0", AppInfoUtil.getInstance().getVersionName());
        assertEquals("http://127.0.0.1:8765/", AppInfoUtil.getInstance().getHostUrl());
    }
}
