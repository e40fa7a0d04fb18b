package com.jm.jy;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;

import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.CardPayActivity;
import com.jm.jy.actvity.FeedBackActivity;
import com.jm.jy.actvity.LoginActivity;
import com.jm.jy.actvity.ManagerLoginActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.actvity.OpenVipActivity;
import com.jm.jy.actvity.PersonEditActivity;
import com.jm.jy.actvity.PersonSettingActivity;
import com.jm.jy.actvity.QRCodeActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.module.CallSettingActivity;
import com.jm.jy.myview.MyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent i = waitForStarted(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private PersonSettingActivity personSettings() {
        NtsMainActivity main = signIn(NUMBER);
        main.findViewById(R.id.id_tab_bottom_person).performClick();
        waitFor(() -> main.findViewById(R.id.person_setting) != null);
        main.findViewById(R.id.person_setting).performClick();
        return open(main, PersonSettingActivity.class);
    }

    private static Dialog myDialog(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_content)).setText(text != null ? text : BackendServer.lastCode(NUMBER));
        d.findViewById(R.id.ok).performClick();
        return d;
    }

    static void item(Activity a, int id, int position) {
        ((AdapterView<?>) a.findViewById(id)).performItemClick(null, position, position);
    }

    private static String url(Activity from) {
        return open(from, AllWebViewActivity.class).getIntent().getStringExtra("url_key");
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void settingsScreenRows() {
        PersonSettingActivity s = personSettings();
        s.findViewById(R.id.personSetting_login).performClick();
        assertEquals("管家助手", open(s, ManagerLoginActivity.class).getIntent().getStringExtra("managerLogin_title"));
        s.findViewById(R.id.personSetting_myqrcode).performClick();
        assertNotNull(open(s, QRCodeActivity.class).getIntent().getParcelableExtra("bitmap"));
        s.findViewById(R.id.personSetting_technical).performClick();
        assertEquals("技术服务", open(s, FeedBackActivity.class).getIntent().getStringExtra("FeedBack_title"));
        s.findViewById(R.id.personSetting_version).performClick();
        assertEquals("你当前版本为最新版本", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.personSetting_verifyCall).performClick();
        Dialog d = myDialog(null);
        waitFor(() -> !d.isShowing());
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.personSetting_verifyCall).performClick();
        waitFor(() -> "主叫号码已验证".equals(ShadowToast.getTextOfLatestToast()));
        s.findViewById(R.id.personSetting_loginout).performClick();
        waitFor(s::isFinishing);
        open(s, LoginActivity.class);
        assertEquals("", NtsApplication.getInstance().getSpUtil().getString("username"));
    }

    // A newer server_version offers the update: server_url is downloaded, then installed.
    @Test
    public void versionUpdateDownloadsAndInstalls() throws IOException {
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        System.setProperty("server.version", "2");
        System.setProperty("server.apk", apk.getPath());
        PersonSettingActivity s;
        try {
            server.stop();
            server = BackendServer.start(BackendServer.DEFAULT_PORT, BackendServer.DEFAULT_AGENT, BackendServer.DEFAULT_CARDS);
            s = personSettings();
        } finally {
            System.clearProperty("server.version");
            System.clearProperty("server.apk");
        }
        s.findViewById(R.id.personSetting_version).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) s.getSystemService(Activity.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest sr = Shadow.extract(dm.getRequest(dm.getRequestCount() - 1));
        assertEquals("http://127.0.0.1:8765/files/update.apk", sr.getUri().toString());
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                new OkHttpClient().newCall(new Request.Builder().url(sr.getUri().toString()).build()).execute().body().bytes());
        sr.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent install = waitForStarted(s);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void moreSettingsListAndGrid() throws Exception {
        NtsMainActivity main = signIn(NUMBER);
        waitFor(() -> main.findViewById(R.id.gridview_main) != null);
        item(main, R.id.gridview_main, 7);
        MoreSetttingsActivity m = open(main, MoreSetttingsActivity.class);
        item(m, R.id.setting_listview, 0);
        open(m, CallSettingActivity.class);
        item(m, R.id.setting_listview, 1);
        open(m, QRCodeActivity.class);
        item(m, R.id.setting_listview, 2);
        assertEquals("意见反馈", open(m, FeedBackActivity.class).getIntent().getStringExtra("FeedBack_title"));
        item(m, R.id.setting_listview, 3);
        assertEquals("你当前版本为最新版本", ShadowToast.getTextOfLatestToast());
        item(m, R.id.setting_gv, 0);
        assertEquals("管理员登录", open(m, ManagerLoginActivity.class).getIntent().getStringExtra("managerLogin_title"));
        item(m, R.id.setting_gv, 1);
        assertEquals("http://127.0.0.1:8765/sync/cdr/k/1001/username/" + NUMBER + "/aid/1001/sign/"
                + md5(NUMBER + ",1001,managerkey1001"), url(m));
        item(m, R.id.setting_gv, 2);
        open(m, CardPayActivity.class);
        item(m, R.id.setting_gv, 3);
        open(m, OpenVipActivity.class);
        item(m, R.id.setting_gv, 4);
        Intent share = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("wap/download"));
        item(m, R.id.setting_gv, 5);
        assertEquals("http://127.0.0.1:8765/sm/index/u/" + NUMBER + "/aid/1001", url(m));
        item(m, R.id.setting_gv, 6);
        myDialog("");
        assertEquals("请先设置区号", ShadowToast.getTextOfLatestToast());
        item(m, R.id.setting_gv, 6);
        myDialog("025");
        assertEquals("025", NtsApplication.getInstance().getSpUtil().getString("area_code"));
        item(m, R.id.setting_gv, 7);
        Dialog d = myDialog("x");
        waitFor(() -> "验证号错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        myDialog(null);
        waitFor(() -> !d.isShowing());
        assertEquals("1", NtsApplication.getInstance().getLoginStep1Code0().authMobile);
        m.findViewById(R.id.setting_person).performClick();
        open(m, PersonEditActivity.class);
        m.findViewById(R.id.bt_loginout).performClick();
        waitFor(m::isFinishing);
        open(m, LoginActivity.class);
        assertEquals("", NtsApplication.getInstance().getSpUtil().getString("area_code"));
    }
}
