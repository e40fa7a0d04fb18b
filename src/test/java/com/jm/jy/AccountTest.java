/*
 * Robolectric end-to-end tests of the signed-in account screens. Each starts from signIn(NUMBER)
 * and walks the UI: tapping grid or list items, taking the started intent from waitForStarted,
 * building that activity, and waiting for text or toasts driven by the server. Balance and VIP
 * state carry across screens within one test, so later steps depend on earlier ones.
 */
package com.jm.jy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.CardPayActivity;
import com.jm.jy.actvity.FeedBackActivity;
import com.jm.jy.actvity.LotteryActivity;
import com.jm.jy.actvity.MessageActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.actvity.OpenVipActivity;
import com.jm.jy.actvity.QRCodeActivity;
import com.jm.jy.actvity.RecommendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume, so its views exist and its
        // first requests have been sent before the test reads them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int adapterViewId, int position) {
        AdapterView<?> v = a.findViewById(adapterViewId);
        // Builds the row view from the adapter and passes the position as the id. The home grid
        // slots used below are 1 balance, 2 lottery, 6 recommend and 7 more settings.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
    }

    private static void waitText(Activity a, int id, String expected) {
        waitFor(() -> text(a, id).equals(expected));
    }

    private static void waitToast(String expected) {
        // Only the latest toast is compared, so a toast with the same text already showing would
        // satisfy the wait at once. Consecutive waits therefore expect different texts.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirmDialog() {
        // Clicks R.id.confirm in the most recent dialog. It fails when no dialog has been shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    private static void payCard(CardPayActivity pay, String no, String pwd) {
        setText(pay, R.id.card_number, no);
        setText(pay, R.id.card_password, pwd);
        // The phone field is left as the screen filled it, which is the signed-in number.
        pay.findViewById(R.id.bt_card_pay).performClick();
    }

    /**
     * Reaches card pay through more settings (grid slot 7, then setting grid slot 2) instead of
     * through the balance screen.
     */
    private CardPayActivity cardPayFromMore(NtsMainActivity main) {
        tap(main, R.id.gridview_main, 7);
        MoreSetttingsActivity more = open(MoreSetttingsActivity.class, waitForStarted(main));
        tap(more, R.id.setting_gv, 2);
        return open(CardPayActivity.class, waitForStarted(more));
    }

    /** Home grid balance → card pay: the recharge raises the balance the balance screen shows. */
    @Test
    public void rechargeRaisesBalanceShown() {
        NtsMainActivity main = signIn(NUMBER);
        tap(main, R.id.gridview_main, 1);
        // Kept as a controller so the balance screen can later be paused and resumed, after which
        // it shows the new balance.
        ActivityController<BanlanceActivity> c = Robolectric.buildActivity(BanlanceActivity.class, waitForStarted(main)).setup();
        BanlanceActivity balance = c.get();
        // A new account starts at 0.00 and without VIP.
        waitText(balance, R.id.tv_balance, "余额：0.00元");
        assertEquals("VIP：未开通", text(balance, R.id.tv_dengji));
        balance.findViewById(R.id.quick_recharge).performClick();
        CardPayActivity pay = open(CardPayActivity.class, waitForStarted(balance));
        assertEquals(NUMBER, text(pay, R.id.card_phone));
        // Card 10001 with its password adds 50.00. Success shows as the result line and an emptied
        // card number field.
        payCard(pay, "10001", "111111");
        waitText(pay, R.id.tv_balance, "充值50.00元成功，当前余额：50.00元");
        assertEquals("", text(pay, R.id.card_number));
        c.pause().resume();
        waitText(balance, R.id.tv_balance, "余额：50.00元");
    }

    /** Card pay refuses empty fields, a wrong password and a card used before. */
    @Test
    public void cardPayRefusals() {
        CardPayActivity pay = cardPayFromMore(signIn(NUMBER));
        // An empty password is refused locally, so the toast is already there without waitToast.
        payCard(pay, "10003", "");
        assertEquals("请输入卡号和密码", ShadowToast.getTextOfLatestToast());
        payCard(pay, "10003", "000000");
        waitToast("卡号或密码错误");
        // Card 10003 succeeds once; using the same card again is refused as already used.
        payCard(pay, "10003", "333333");
        waitToast("充值成功");
        payCard(pay, "10003", "333333");
        waitToast("该卡已被使用");
        // A phone made only of a space is refused like an empty one, so the number is checked
        // after trimming.
        setText(pay, R.id.card_phone, " ");
        payCard(pay, "10001", "111111");
        assertEquals("请输入充值的手机号", ShadowToast.getTextOfLatestToast());
    }

    /** VIP is paid from the balance and unlocks the home lottery, whose draw spends one point. */
    @Test
    public void vipLowersBalanceAndUnlocksLottery() {
        NtsMainActivity main = signIn(NUMBER);
        CardPayActivity pay = cardPayFromMore(main);
        // Card 10002 adds 100.00, enough for VIP at 30.00, which leaves 70.00.
        payCard(pay, "10002", "222222");
        waitToast("充值成功");
        tap(main, R.id.gridview_main, 1);
        ActivityController<BanlanceActivity> c = Robolectric.buildActivity(BanlanceActivity.class, waitForStarted(main)).setup();
        BanlanceActivity balance = c.get();
        balance.findViewById(R.id.tx_open_vip).performClick();
        OpenVipActivity vip = open(OpenVipActivity.class, waitForStarted(balance));
        waitText(vip, R.id.tv_balance, "余额：100.00元");
        assertEquals("VIP未开通", text(vip, R.id.tv_expdate));
        vip.findViewById(R.id.tx_open_vip).performClick();
        confirmDialog();
        waitText(vip, R.id.tv_balance, "余额：70.00元");
        assertTrue(text(vip, R.id.tv_expdate).matches("VIP已开通，到期时间：\\d{4}-\\d\\d-\\d\\d"));
        c.pause().resume();
        waitText(balance, R.id.tv_balance, "余额：70.00元");
        assertEquals("VIP：已开通", text(balance, R.id.tv_dengji));
        // Both screens show the same expiry: the balance screen's text, minus its first 5
        // characters, must end the VIP screen's text.
        assertTrue(text(vip, R.id.tv_expdate).endsWith(text(balance, R.id.tv_expdate).substring(5)));
        tap(main, R.id.gridview_main, 2);
        Intent i = waitForStarted(main);
        assertEquals(LotteryActivity.class.getName(), i.getComponent().getClassName());
        LotteryActivity lottery = open(LotteryActivity.class, i);
        // A new VIP starts with 4 points. One draw costs one point and gives one of three results.
        assertEquals("剩余积分：4", text(lottery, R.id.point));
        lottery.findViewById(R.id.bt_sure).performClick();
        confirmDialog();
        waitText(lottery, R.id.point, "剩余积分：3");
        assertTrue(Arrays.asList("5元话费", "1元话费", "谢谢参与").contains(text(lottery, R.id.tv_msg)));
    }

    /** Without VIP the lottery offers VIP, and VIP is refused while the balance is short. */
    @Test
    public void lotteryNeedsVipAndVipNeedsBalance() {
        NtsMainActivity main = signIn(NUMBER);
        // Without VIP, grid slot 2 shows a dialog instead of the lottery, and confirming it opens
        // the VIP screen.
        tap(main, R.id.gridview_main, 2);
        confirmDialog();
        OpenVipActivity vip = open(OpenVipActivity.class, waitForStarted(main));
        waitText(vip, R.id.tv_balance, "余额：0.00元");
        vip.findViewById(R.id.tx_open_vip).performClick();
        confirmDialog();
        // With 0.00 the purchase is refused with the 30.00 price in the message, and the expiry
        // stays unset.
        waitToast("余额不足，开通VIP需要30.00元");
        assertEquals("VIP未开通", text(vip, R.id.tv_expdate));
    }

    /** Find drawer → messages: the account's messages, newest first. */
    @Test
    public void messagesNewestFirst() {
        NtsMainActivity main = signIn(NUMBER);
        // The recharge adds a message, so the list holds it and the welcome message: two rows, the
        // recharge first.
        payCard(cardPayFromMore(main), "10001", "111111");
        waitToast("充值成功");
        main.findViewById(R.id.id_tab_bottom_find).performClick();
        main.findViewById(R.id.find_message).performClick();
        MessageActivity messages = open(MessageActivity.class, waitForStarted(main));
        ListView list = messages.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        Map<?, ?> newest = (Map<?, ?>) list.getAdapter().getItem(0);
        assertTrue(newest.get("text").toString().startsWith("充值成功\n充值卡10001充值50.00元"));
        // The time field begins with today's date in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), newest.get("time").toString().substring(0, 10));
        assertTrue(list.getAdapter().getItem(1).toString().contains("欢迎"));
    }

    /** More settings → feedback: empty text refused, text reaches the server under its title. */
    @Test
    public void feedbackReachesServer() {
        NtsMainActivity main = signIn(NUMBER);
        tap(main, R.id.gridview_main, 7);
        MoreSetttingsActivity more = open(MoreSetttingsActivity.class, waitForStarted(main));
        tap(more, R.id.setting_listview, 2);
        FeedBackActivity feed = open(FeedBackActivity.class, waitForStarted(more));
        feed.findViewById(R.id.bt_feed_submit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer so the backend's log line can be checked. It is
        // restored in finally even when the wait fails.
        System.setOut(new PrintStream(console, true));
        try {
            setText(feed, R.id.et_feedmsg, "回拨太慢");
            feed.findViewById(R.id.bt_feed_submit).performClick();
            waitToast("提交成功");
        } finally {
            System.setOut(out);
        }
        // A successful submit closes the screen.
        assertTrue(feed.isFinishing());
        // The backend received the number, the title 意见反馈 and the text.
        assertTrue(console.toString().contains("feedback from " + NUMBER + ": 意见反馈 / 回拨太慢"));
    }

    /** More settings → my QR code: the image reads back as the signed-in number. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeHoldsNumber() throws Exception {
        NtsMainActivity main = signIn(NUMBER);
        tap(main, R.id.gridview_main, 7);
        MoreSetttingsActivity more = open(MoreSetttingsActivity.class, waitForStarted(main));
        tap(more, R.id.setting_listview, 1);
        QRCodeActivity qr = open(QRCodeActivity.class, waitForStarted(more));
        assertEquals(NUMBER, text(qr, R.id.tv_username));
        // Reads the pixels of the generated bitmap and decodes them as a QR code. Native graphics
        // mode is what gives the bitmap real pixels.
        Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_create_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals(NUMBER, new QRCodeReader().decode(bin).getText());
    }

    /** Home grid recommend: the login's recommendation text, shared as plain text. */
    @Test
    public void recommendSharesMessage() {
        NtsMainActivity main = signIn(NUMBER);
        tap(main, R.id.gridview_main, 6);
        RecommendActivity rec = open(RecommendActivity.class, waitForStarted(main));
        assertEquals("推荐好友", text(rec, R.id.base_title));
        String msg = text(rec, R.id.tv_text);
        assertTrue(msg.contains("下载地址"));
        rec.findViewById(R.id.share_friend).performClick();
        // The share button starts a chooser. The real ACTION_SEND intent is its EXTRA_INTENT,
        // which carries the screen's text.
        Intent chooser = shadowOf(rec).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(msg, share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(msg.isEmpty());
    }
}
