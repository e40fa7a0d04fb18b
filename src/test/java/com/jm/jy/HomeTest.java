/*
 * Robolectric tests of the home tab: the banner, the bulletin marquee, the ringback download and
 * the eight grid cells. They include the VIP gate in front of the lottery and the refresh that
 * picks up the agent's edits. post and form seed the backend by sending a body to a path under
 * BASE and returning the reply text. tap clicks a grid cell and returns the activity it started,
 * or null when the cell only opened a dialog or the drawer. The lottery test stops the shared
 * server and puts a bare HttpServer on its port for its last step.
 */
package com.jm.jy;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.LotteryActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.actvity.OpenVipActivity;
import com.jm.jy.actvity.RecommendActivity;
import com.jm.jy.application.NtsApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    private static final String BASE = "http://127.0.0.1:8765/";

    /**
     * The response is closed by try-with-resources once its body has been read in full.
     */
    private static String post(String path, RequestBody body) throws IOException {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(BASE + path).post(body).build()).execute()) {
            return r.body().string();
        }
    }

    /**
     * kv is read as name, value pairs; an odd count throws at kv[i + 1].
     */
    private static String form(String path, String... kv) throws IOException {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        return post(path, b.build());
    }

    /**
     * Uses the grid child at the cell index, which equals the adapter position only while the grid
     * shows from its first item. getNextStartedActivity also removes the intent it returns, so
     * each call sees only what its own tap started.
     */
    private static Intent tap(NtsMainActivity main, int cell) {
        GridView grid = main.findViewById(R.id.gridview_main);
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static String bulletin(NtsMainActivity main) {
        return ((TextView) main.findViewById(R.id.text_maquree)).getText().toString();
    }

    @Test // banner, bulletin, ringback download and the eight grid cells
    public void homeTab() {
        NtsMainActivity main = signIn(NUMBER);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The ringback download is queued by the home tab's refresh after sign-in, so its request
        // is awaited before the cursor is read.
        waitFor(() -> shadowOf(dm).getRequestCount() > 0);
        Cursor ring = dm.query(new DownloadManager.Query());
        ring.moveToFirst();
        assertEquals(BASE + "files/tone.wav", ring.getString(ring.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("欢迎使用回拨电话，充值卡充值后即可回拨通话", bulletin(main));
        ViewPager banner = main.findViewById(R.id.adv_pager);
        banner.getChildAt(0).performClick();
        assertEquals(BASE + "wap/company", shadowOf(main).getNextStartedActivity().getStringExtra("url_key"));

        Intent pay = tap(main, 0);
        assertOpens(AllWebViewActivity.class, pay);
        assertEquals(BASE + "wap/pay/u/" + NUMBER, pay.getStringExtra("url_key"));
        assertOpens(BanlanceActivity.class, tap(main, 1));
        // While the user is not VIP, cell 2 starts nothing and shows the dialog checked next
        // instead.
        assertNull(tap(main, 2));
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("当前需要VIP特权才能使用,是否前往开通?", ((TextView) vip.findViewById(R.id.message)).getText().toString());
        vip.findViewById(R.id.cancel).performClick();
        // Cancelling the VIP dialog must not start anything either.
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent shop = tap(main, 3);
        assertEquals("在线商城", shop.getStringExtra("url_title"));
        assertEquals(BASE + "wap/shop/u/" + NUMBER, shop.getStringExtra("url_key"));
        assertNull(tap(main, 4));
        // Cell 4 opens the left drawer instead of a screen. The short idle and one draw of the
        // window let the drawer's opening move run before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(main.findViewById(R.id.left_drawer)));
        Intent dial = tap(main, 5);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008008765", dial.getDataString());
        Intent recommend = tap(main, 6);
        assertOpens(RecommendActivity.class, recommend);
        assertEquals("推荐好友", recommend.getStringExtra("url_title"));
        assertOpens(MoreSetttingsActivity.class, tap(main, 7));
    }

    @Test // lottery VIP rule: not VIP offers opening VIP; once open, the server's draw data opens the lottery
    public void lotteryNeedsVip() throws IOException {
        NtsMainActivity main = signIn(NUMBER);
        // the home tab's refresh (it queues the ringback) lands before VIP is opened
        waitFor(() -> shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() > 0);
        // Card 10001 is credited to the account over HTTP before VIP is opened through the UI.
        form("need/cardpay", "username", NUMBER, "cardno", "10001", "cardpwd", "111111");
        tap(main, 2);
        // Confirming the VIP dialog is what starts OpenVipActivity, and its intent is taken from
        // the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertOpens(OpenVipActivity.class, open);
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class, open).setup().get();
        vip.findViewById(R.id.tx_open_vip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));

        tap(main, 2);
        Intent lottery = waitForStarted(main);
        assertOpens(LotteryActivity.class, lottery);
        // Count and id come from the server's draw data and travel as strings in the extras.
        assertEquals("4", lottery.getStringExtra("lottery_sum"));
        assertEquals("1", lottery.getStringExtra("lottery_id"));
        assertEquals("每次抽奖消耗1次机会，确定抽奖吗？", lottery.getStringExtra("lottery_tip")); // no count to go stale

        // a server with no draw on offer answers an empty list: nothing opens
        server.stop();
        HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.DEFAULT_PORT), 0);
        AtomicBoolean asked = new AtomicBoolean();
        // The handler sends a JSON reply with errcode 0 and an empty data array. It sets asked
        // only after closing the exchange, so once asked is true the reply is complete.
        none.createContext("/", x -> {
            byte[] empty = "{\"errcode\":0,\"errmsg\":\"\",\"data\":[]}".getBytes();
            x.sendResponseHeaders(200, empty.length);
            x.getResponseBody().write(empty);
            x.close();
            asked.set(true);
        });
        none.start();
        try {
            tap(main, 2);
            waitFor(asked::get);
            // The extra 300 ms of idling lets the app handle that reply on the main looper before
            // the test checks that nothing started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        } finally {
            // stop(0) frees the port at once, and it runs even when a wait above fails.
            none.stop(0);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test // the agent's bulletin and call-waiting image reach the home tab on its next refresh
    public void agentEditShowsAfterRefresh() throws IOException {
        DownloadManager dm = (DownloadManager) signIn(NUMBER).getSystemService(Context.DOWNLOAD_SERVICE);
        // A second main screen is built so that its resume can be driven. Two ringback requests
        // mean both screens have finished their first home refresh.
        ActivityController<NtsMainActivity> home = Robolectric.buildActivity(NtsMainActivity.class).setup();
        waitFor(() -> shadowOf(dm).getRequestCount() == 2);
        // Type 3 sets the bulletin text. The multipart type 7 upload sets the call-waiting image,
        // whose URL the reply returns as shelterimg.
        form("need/adsmanagement", "mzname", "agent", "mzpass", "secret", "type", "3", "content", "今晚系统维护");
        String shelter = JSON.parseObject(post("need/adsmanagement", new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("mzname", "agent").addFormDataPart("mzpass", "secret")
                .addFormDataPart("type", "7").addFormDataPart("upfile[]", "wait.png",
                        RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3})).build()))
                .getJSONObject("data").getString("shelterimg");
        // The screen that has already loaded keeps the old bulletin until its next refresh.
        assertEquals("欢迎使用回拨电话，充值卡充值后即可回拨通话", bulletin(home.get()));

        // Pausing and resuming runs the refresh that shows the new bulletin and stores the image
        // URL in preferences.
        home.pause().resume();
        waitFor(() -> "今晚系统维护".equals(bulletin(home.get())));
        waitFor(() -> shelter.equals(NtsApplication.getInstance().getSpUtil().getString("adsimg_url")));
    }
}
