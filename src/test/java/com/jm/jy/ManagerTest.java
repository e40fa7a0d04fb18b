/*
 * Robolectric tests drive the manager screens end to end against the HTTP server at HOME, and
 * check each outcome both in the UI (toasts, grid cell counts, finishing screens) and by querying
 * the server directly through api. The helpers chain together: loginScreen reaches the manager
 * login through the main grid and the settings grid, adsMain signs in as agent/secret, and manag
 * and row open the screens beneath it. pick and voice hand back the picker results a device would
 * return. The screens read ad data from the app's preference cache, so manag waits on that cache
 * before any screen is read or asserted on.
 */
package com.jm.jy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.ManagerAdsContentActivity;
import com.jm.jy.actvity.ManagerAdsMainActivity;
import com.jm.jy.actvity.ManagerAdsManagActivity;
import com.jm.jy.actvity.ManagerAdsPictureActivity;
import com.jm.jy.actvity.ManagerAdsPublishActivity;
import com.jm.jy.actvity.ManagerLoginActivity;
import com.jm.jy.actvity.ManagerWriteDynamicActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.actvity.SelectPicActivity;
import com.jm.jy.adapter.ManagerAdsPhotoAdapter;
import com.jm.jy.application.NtsApplication;
import com.photoselector.model.PhotoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.jm.jy.SettingsTest.item;
import static com.jm.jy.SettingsTest.md5;
import static com.jm.jy.SettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerTest extends AppTestBase {
    /**
     * Base address of the server every request goes to; the app's own URLs are compared against it
     * in publishSignedPagesAndPosts.
     */
    private static final String HOME = "http://127.0.0.1:8765/";

    /**
     * Walks the same taps a user makes: it waits for the main grid to be laid out, taps grid
     * position 7 to reach the settings screen, then taps settings position 0 to reach the manager
     * login.
     */
    private ManagerLoginActivity loginScreen() {
        NtsMainActivity main = signIn(NUMBER);
        waitFor(() -> main.findViewById(R.id.gridview_main) != null);
        item(main, R.id.gridview_main, 7);
        MoreSetttingsActivity more = open(main, MoreSetttingsActivity.class);
        item(more, R.id.setting_gv, 0);
        return open(more, ManagerLoginActivity.class);
    }

    /**
     * Signs in with the credentials the server accepts; every test that needs the ads main screen
     * starts here, so a change to these values breaks them all.
     */
    private ManagerAdsMainActivity adsMain() {
        ManagerLoginActivity l = loginScreen();
        setText(l, R.id.store_username, "agent");
        setText(l, R.id.store_password, "secret");
        l.findViewById(R.id.store_login).performClick();
        return open(l, ManagerAdsMainActivity.class);
    }

    /**
     * Waits until the cached "manager_adsInfo" contains expect, so the screen is only read after
     * fresh data has arrived. Callers pass "appname" for any load, or a value they have just
     * written to confirm the reload carries it.
     */
    private static ManagerAdsManagActivity manag(ManagerAdsMainActivity a, String expect) {
        a.findViewById(R.id.enterprise_function).performClick();
        ManagerAdsManagActivity m = open(a, ManagerAdsManagActivity.class);
        waitFor(() -> NtsApplication.getInstance().getSpUtil().getString("manager_adsInfo").contains(expect));
        return m;
    }

    /**
     * Taps the row with the given id and returns the screen of type cls that the tap starts.
     */
    private static <T extends Activity> T row(Activity m, int id, Class<T> cls) {
        m.findViewById(id).performClick();
        return open(m, cls);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every call sends mzname=agent and mzpass=secret, then appends kv as name/value pairs, so kv
     * must have an even length: api("need/mzmovelist", "username", NUMBER, "type", "0") adds two
     * fields. Any I/O failure becomes an AssertionError, so the test fails instead of the
     * exception being handled.
     */
    private static String api(String path, String... kv) {
        FormBody.Builder f = new FormBody.Builder().add("mzname", "agent").add("mzpass", "secret");
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(HOME + path).post(f.build()).build())
                    .execute().body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the server's "data" object from need/adsshow, the source of truth the tests compare
     * against what the UI shows.
     */
    private static JSONObject ads() {
        return JSON.parseObject(api("need/adsshow")).getJSONObject("data");
    }

    /**
     * A name starting with "/" is taken as an absolute path, which voice needs for MediaStore
     * paths; any other name goes under the app cache directory. setLength creates a file of
     * exactly size bytes whose contents carry no meaning; only the size and the extension are
     * tested.
     */
    private static File file(String name, long size) throws Exception {
        File f = name.startsWith("/") ? new File(name) : new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    /**
     * Creates an empty file and then overwrites it with a real PNG of w by h pixels in one colour,
     * so the decoder accepts it; the path is returned for the picker result.
     */
    private static String png(String name, int w, int h, int color) throws Exception {
        File f = file(name, 0);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Taps a grid cell, checks that the tap launched SelectPicActivity, and answers it with a
     * "photo_path" extra, which is the reply that screen is expected to give.
     */
    private static void pick(ManagerAdsPictureActivity p, int cell, String path) {
        item(p, R.id.manager_adsPic_gridview, cell);
        Intent i = waitForStarted(p);
        assertEquals(SelectPicActivity.class.getName(), i.getComponent().getClassName());
        shadowOf(p).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("photo_path", path));
    }

    /**
     * The count includes the add cell, so an empty picture list counts as 1 and one image counts
     * as 2.
     */
    private static int cells(ManagerAdsPictureActivity p) {
        return ((GridView) p.findViewById(R.id.manager_adsPic_gridview)).getAdapter().getCount();
    }

    private static void voice(ManagerAdsContentActivity c, String name, int size) throws Exception {
        c.findViewById(R.id.manager_adsAudio).performClick();
        Intent pick = shadowOf(c).getNextStartedActivity();
        assertEquals("audio/*", pick.getType());
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = c.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        try (Cursor q = c.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            q.moveToFirst();
            file(q.getString(0), size);
        }
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void managerLoginBranches() {
        // An empty form and a forgotten-password tap each give their own toast before any request
        // is made.
        ManagerLoginActivity l = loginScreen();
        l.findViewById(R.id.store_login).performClick();
        assertEquals("请将账号密码补全...", toast());
        l.findViewById(R.id.store_forget).performClick();
        assertEquals("请先填写账号在找回密码", toast());
        setText(l, R.id.store_username, "agent");
        setText(l, R.id.store_password, "wrong");
        l.findViewById(R.id.store_login).performClick();
        // A wrong password is rejected by the server, so the toast arrives asynchronously and has
        // to be waited for.
        waitFor(() -> "管理员账号或密码错误".equals(toast()));
        setText(l, R.id.store_password, "secret");
        l.findViewById(R.id.store_login).performClick();
        open(l, ManagerAdsMainActivity.class);
        // A successful login finishes the login screen once the ads main screen has started.
        assertTrue(l.isFinishing());
        // A fresh login screen built from the same intent must prefill the credentials that were
        // just accepted.
        ManagerLoginActivity again = Robolectric.buildActivity(ManagerLoginActivity.class, l.getIntent()).setup().get();
        assertEquals("agent", text(again, R.id.store_username));
        assertEquals("secret", text(again, R.id.store_password));
    }

    @Test
    public void adsMainOpensManagementAndPublish() {
        ManagerAdsMainActivity a = adsMain();
        row(a, R.id.enterprise_function, ManagerAdsManagActivity.class);
        row(a, R.id.enterprise_publish, ManagerAdsPublishActivity.class);
    }

    @Test
    public void adsTextsEditedAndReadBack() {
        ManagerAdsMainActivity a = adsMain();
        // The four text rows share one content screen; each row is written in turn, and its
        // confirm tap must close the screen and toast success.
        ManagerAdsManagActivity m = manag(a, "appname");
        int[] rows = {R.id.managerAds_appName, R.id.managerAds_scrollTxt, R.id.managerAds_managerDetial,
                R.id.managerAds_callBackTxt};
        String[] values = {"新名称", "新的滚动字幕", "http://example.com/co", "客服回拨"};
        for (int i = 0; i < rows.length; i++) {
            ManagerAdsContentActivity c = row(m, rows[i], ManagerAdsContentActivity.class);
            // The first row starts out showing the value the server is seeded with, which shows
            // that the screen loads the current value.
            if (i == 0) assertEquals("回拨电话", text(c, R.id.manager_adsContent_edt));
            setText(c, R.id.manager_adsContent_edt, values[i]);
            c.findViewById(R.id.manager_adsContent_sure).performClick();
            waitFor(c::isFinishing);
            assertEquals("操作成功", toast());
        }
        // Waiting for the last written value ensures the reloaded cache holds all four writes
        // before each row is reopened and read back.
        m = manag(a, values[3]);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(values[i], text(row(m, rows[i], ManagerAdsContentActivity.class), R.id.manager_adsContent_edt));
        }
    }

    // Ringback voice: only .wav/.mp3 up to 2 MiB are uploaded; then it is deleted. A pick with no
    // path closes the screen; a refused upload is told.
    @Test
    public void ringbackVoiceUploadedAndDeleted() throws Exception {
        ManagerAdsMainActivity a = adsMain();
        ManagerAdsContentActivity c = row(manag(a, "appname"), R.id.managerAds_callbackVoice, ManagerAdsContentActivity.class);
        voice(c, "ring.amr", 1000);
        assertEquals("语音文件格式错误", toast());
        // 3 << 20 is 3,145,728 bytes, or 3 MiB, over the 2 MiB limit; a refusal of this kind
        // leaves the screen open.
        voice(c, "big.mp3", 3 << 20);
        assertEquals("语音文件不能超过2MB", toast());
        assertFalse(c.isFinishing());
        voice(c, "ring.mp3", 1000);
        assertTrue(c.isFinishing());
        // The accepted upload is checked on the server: callback_tones now names an .mp3 file.
        waitFor(() -> ads().getString("callback_tones").endsWith(".mp3"));
        c = row(manag(a, ".mp3"), R.id.managerAds_callbackVoice, ManagerAdsContentActivity.class);
        assertTrue(text(c, R.id.manager_adsContent_edt).endsWith(".mp3"));
        // With a voice already set, the confirm button deletes it, and the server field becomes
        // empty.
        c.findViewById(R.id.manager_adsContent_sure).performClick();
        waitFor(c::isFinishing);
        assertEquals("删除成功", toast());
        assertEquals("", ads().getString("callback_tones"));
        c = row(manag(a, "appname"), R.id.managerAds_callbackVoice, ManagerAdsContentActivity.class);
        c.findViewById(R.id.manager_adsAudio).performClick();
        // ID 999 has no MediaStore row, so no path resolves and the screen just closes.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 999)));
        assertTrue(c.isFinishing());
        // The cached password goes with the next upload, so the server refuses it and the
        // login-error toast appears.
        NtsApplication.getInstance().getSpUtil().setCache("agent_password", "wrong");
        voice(c, "ring2.mp3", 1000);
        waitFor(() -> "管理员账号或密码错误".equals(toast()));
    }

    @Test
    public void adsPicturesAddedDeletedAndReplaced() throws Exception {
        ManagerAdsMainActivity a = adsMain();
        ManagerAdsPictureActivity p = row(manag(a, "appname"), R.id.managerAds_scrollImg, ManagerAdsPictureActivity.class);
        // An empty picture list still shows the add cell.
        assertEquals(1, cells(p));
        // Weight and link are filled in before the pick because they are sent along with the
        // uploaded image.
        setText(p, R.id.manager_adsPic_edtWeight, "5");
        setText(p, R.id.manager_adsPic_edtUrl, "http://example.com/ad");
        pick(p, 0, png("a.png", 64, 64, 0xFF3366CC));
        assertEquals(2, cells(p));
        waitFor(() -> ads().getJSONArray("dialbanner").size() == 1);
        JSONObject banner = ads().getJSONArray("dialbanner").getJSONObject(0);
        assertEquals(5, banner.getIntValue("weight"));
        assertEquals("http://example.com/ad", banner.getString("url"));
        // Waiting for "weight":5 in the cache ensures the reopened grid lists the new banner,
        // giving 2 cells.
        p = row(manag(a, "\"weight\":5"), R.id.managerAds_scrollImg, ManagerAdsPictureActivity.class);
        assertEquals(2, cells(p));
        GridView grid = p.findViewById(R.id.manager_adsPic_gridview);
        // A long press on position 0 asks for confirmation; the positive button deletes the banner
        // on the server.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(1, cells(p));
        assertTrue(ads().getJSONArray("dialbanner").isEmpty());

        // The call-waiting picture goes into the single shelterimg field, so a second pick
        // replaces the first, which the changed URL confirms.
        p = row(manag(a, "dialbanner\":[]"), R.id.managerAds_callbackImg, ManagerAdsPictureActivity.class);
        pick(p, 0, png("b.png", 64, 64, 0xFFCC3333));
        waitFor(() -> !ads().getString("shelterimg").isEmpty());
        String first = ads().getString("shelterimg");
        p = row(manag(a, first), R.id.managerAds_callbackImg, ManagerAdsPictureActivity.class);
        pick(p, 0, png("c.png", 64, 64, 0xFF33CC33));
        waitFor(() -> !ads().getString("shelterimg").equals(first));

        // the add cell hidden beside a lone call-waiting image shows again when the grid is empty once
        // more (a first upload refused) and the hidden view is reused
        ManagerAdsPhotoAdapter<PhotoModel> cells = new ManagerAdsPhotoAdapter<>(p);
        // The adapter holds one image, so position 1 is the add cell; that view is then passed
        // back as the reused view for position 0 of an empty list.
        cells.add(new PhotoModel(first, "shelterimg"));
        View add = cells.getView(1, null, null);
        cells.getList().clear();
        assertEquals(View.VISIBLE, cells.getView(0, add, null).findViewById(R.id.item_managerads_imageview).getVisibility());
    }

    // A scroll image keeps the id the server gives (so it can be deleted at once); a refused upload
    // is told and the grid shows again what it showed before.
    @Test
    public void adsPictureUploadKeepsItsIdOrIsUndone() throws Exception {
        ManagerAdsManagActivity m = manag(adsMain(), "appname");
        ManagerAdsPictureActivity scroll = row(m, R.id.managerAds_scrollImg, ManagerAdsPictureActivity.class);
        ManagerAdsPictureActivity shelter = row(m, R.id.managerAds_callbackImg, ManagerAdsPictureActivity.class);
        GridView grid = scroll.findViewById(R.id.manager_adsPic_gridview);
        pick(scroll, 0, png("a.png", 64, 64, 0xFF3366CC));
        // The first item changes once the server replies, and only then can a long press delete it
        // straight away.
        waitFor(() -> ((PhotoModel) grid.getAdapter().getItem(0)).getMediaType() != null);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertTrue(ads().getJSONArray("dialbanner").isEmpty());
        String first = png("b.png", 64, 64, 0xFFCC3333);
        pick(shelter, 0, first);
        waitFor(() -> !ads().getString("shelterimg").isEmpty());

        NtsApplication.getInstance().getSpUtil().setCache("agent_password", "wrong");
        // Both uploads are refused with the wrong cached password, one toast each, so the wait is
        // for exactly two more toasts.
        int toasts = ShadowToast.shownToastCount();
        pick(scroll, 0, png("c.png", 64, 64, 0xFF33CC33));
        pick(shelter, 0, png("d.png", 64, 64, 0xFF333333));
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("管理员账号或密码错误", toast());
        // The scroll grid falls back to just the add cell, and the call-waiting grid still shows
        // the earlier image.
        assertEquals(1, cells(scroll));
        GridView shown = shelter.findViewById(R.id.manager_adsPic_gridview);
        assertEquals(first, ((PhotoModel) shown.getAdapter().getItem(0)).getOriginalPath());
    }

    // A non-image (refused by the decoder, as on a phone) is not uploaded nor kept in the grid; a big
    // picture goes as an 800x600 JPEG.
    @Test
    public void adsPictureSizeAndTypeRules() throws Exception {
        // Without this the shadow decoder accepts any bytes; with it a text file fails to decode,
        // as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ManagerAdsPictureActivity p = row(manag(adsMain(), "appname"), R.id.managerAds_scrollImg,
                ManagerAdsPictureActivity.class);
        // A 100-byte text file is dropped before upload, so the grid keeps only its add cell.
        pick(p, 0, file("note.txt", 100).getPath());
        assertEquals(1, cells(p));
        // 1600x1200 is scaled to 800x600, half in each dimension with the 4:3 shape kept.
        pick(p, 0, png("big.png", 1600, 1200, 0xFF808080));
        waitFor(() -> !ads().getJSONArray("dialbanner").isEmpty());
        assertEquals(1, ads().getJSONArray("dialbanner").size());
        String ico = ads().getJSONArray("dialbanner").getJSONObject(0).getString("ico");
        byte[] jpg = new OkHttpClient().newCall(new Request.Builder().url(ico).build()).execute().body().bytes();
        // 0xFF 0xD8 is the JPEG start-of-image marker, which shows the PNG was re-encoded.
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
        Bitmap b = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertEquals(800, b.getWidth());
        assertEquals(600, b.getHeight());
    }

    /**
     * Taps a publish row, chooses picture or video in the dialog, fills the write screen with text
     * and one picked file, and submits it. The write screen's result is then forwarded to the
     * publish screen by hand, because Robolectric does not deliver it. The step ends on the
     * upload-success toast.
     */
    private static void post(ManagerAdsPublishActivity pub, int row, int kind, String text, File f) {
        pub.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(kind).performClick();
        Intent wi = waitForStarted(pub);
        ManagerWriteDynamicActivity w = Robolectric.buildActivity(ManagerWriteDynamicActivity.class, wi).setup().get();
        setText(w, R.id.edit_content, text);
        w.findViewById(R.id.btn_picture).performClick();
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
        w.findViewById(R.id.base_right).performClick();
        assertTrue(w.isFinishing());
        shadowOf(pub).receiveResult(wi, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        waitFor(() -> "上传成功".equals(toast()));
    }

    /**
     * Returns the newest post of a type from the server: "0" is the picture feed and "1" the video
     * feed, matching the dynamic0 and dynamic1 rows.
     */
    private static JSONObject lastPost(String type) {
        return JSON.parseObject(api("need/mzmovelist", "username", NUMBER, "type", type)).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void publishSignedPagesAndPosts() throws Exception {
        ManagerAdsPublishActivity pub = row(adsMain(), R.id.enterprise_publish, ManagerAdsPublishActivity.class);
        int[] rows = {R.id.managerAds_publish_userManager, R.id.managerAds_publish_cardManager,
                R.id.managerAds_publish_msgGroup};
        String[] types = {"users", "cardlist", "sendmsg"}, titles = {"用户管理", "卡密管理", "消息群发"};
        for (int i = 0; i < rows.length; i++) {
            AllWebViewActivity web = row(pub, rows[i], AllWebViewActivity.class);
            String url = web.getIntent().getStringExtra("url_key");
            // The link carries the credentials in its path and is signed with the MD5 of
            // "agent,secret,managerkey1001," plus the page type.
            assertEquals(HOME + "/sync/mzagentgoto/username/agent/password/secret/type/" + types[i] + "/sign/"
                    + md5("agent,secret,managerkey1001," + types[i]), url);
            // The signed link must serve the page whose heading matches the row.
            assertTrue(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string()
                    .contains("<h1>" + titles[i] + "</h1>"));
            // Changing the last character of the signature must make the server refuse the page
            // with 403.
            assertEquals(403, new OkHttpClient().newCall(new Request.Builder().url(url.replaceAll(".$", "x")).build()).execute().code());
        }
        post(pub, R.id.managerAds_publish_dynamic0, R.id.dialog_publishPic, "官方图片", new File(png("p.png", 64, 64, 0xFF0000FF)));
        waitFor(() -> lastPost("0").getJSONArray("imgurl").size() == 1);
        assertEquals("官方图片", lastPost("0").getString("content"));
        post(pub, R.id.managerAds_publish_dynamic1, R.id.dialog_publishVideo, "企业视频", file("v.mp4", 2000));
        waitFor(() -> lastPost("1").getString("videourl").endsWith(".mp4"));
        assertEquals("企业视频", lastPost("1").getString("content"));
    }
}
