/*
 * Robolectric tests of the sign-in flow: the login form's checks, the voice code step with its
 * sixty-second replay countdown, and the quick card recharge. They also cover the routes that go
 * straight to the main screen and the errors from a refused number or a stopped backend. Each test
 * builds LoginActivity fresh with open, drives it by clicks and setText, and reads the outcome
 * from toasts, the next started intent and the preferences behind sp. BackendServer.lastCode gives
 * the code the server issued, so tests can enter a right or a wrong one. idle advances the main
 * looper clock, which is what moves the countdown.
 */
package com.jm.jy;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.jm.jy.actvity.CardPayActivity;
import com.jm.jy.actvity.LoginActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * setup() runs create, start and resume, so a screen that routes away at once is already
     * finishing when this returns.
     */
    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Used for toasts that follow a server reply. Toasts raised before any request are asserted
     * directly, without waiting.
     */
    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Advancing the looper clock runs every message due within that span, which is how the replay
     * countdown's ticks are made to happen.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String classNameOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static SharePreferceTool sp() {
        return NtsApplication.getInstance().getSpUtil();
    }

    /**
     * Enters the number and taps login, then waits until the code field appears, which marks the
     * move to the voice code step.
     */
    private static LoginActivity toValidate(String number) {
        LoginActivity login = open();
        setText(login, R.id.editname, number);
        tap(login, R.id.bt_login);
        waitFor(() -> login.findViewById(R.id.edit_validate) != null);
        return login;
    }

    // Empty name, unticked agreement and no network send nothing; policy links open the rules.
    @Test
    public void signInRefusesThenAsksForVoiceCode() {
        LoginActivity login = open();
        tap(login, R.id.bt_login);
        assertEquals("请填写登陆账号", ShadowToast.getTextOfLatestToast());
        setText(login, R.id.editname, NUMBER);
        // Unticking the agreement while a name is entered gives the agreement toast. It is ticked
        // again before the next step.
        tap(login, R.id.image_check);
        tap(login, R.id.bt_login);
        assertEquals("请确认意输入账号且同意下方条款", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.image_check);
        ConnectivityManager cm = login.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network replaces the active one. The original is kept in net and
        // restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        tap(login, R.id.bt_login);
        assertEquals("请先检测网络在重试", ShadowToast.getTextOfLatestToast());
        // Idling drains queued work, so a null lastCode shows that no request reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BackendServer.lastCode(NUMBER));
        shadowOf(cm).setActiveNetworkInfo(net);
        tap(login, R.id.bt_login);
        waitFor(() -> login.findViewById(R.id.edit_validate) != null);
        assertEquals("验证码即将通过语音发送到你的手机", ShadowToast.getTextOfLatestToast());
        assertNotNull(BackendServer.lastCode(NUMBER));

        LoginActivity page = open();
        TextView policy = page.findViewById(R.id.text_policy);
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) policy.getText();
        String rule = AppConfig.HOME_URL + "wap/rule/aid/" + page.getString(R.string.packageid) + "/type/";
        String[][] links = {{"服务条款", "login"}, {"隐私政策", "private"}};
        // Exactly two link spans, in the order of the table. Each covers its label and opens the
        // rule page whose type suffix is login or private.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, spans.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(links[i][0], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(policy);
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(rule + links[i][1], view.getDataString());
        }
    }

    // Empty and wrong codes refused, replay after the countdown sends a new code that signs in.
    @Test
    public void voiceCodeRefusesReplaysAndSignsIn() {
        LoginActivity login = toValidate(NUMBER);
        tap(login, R.id.button_sure);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        // Appending a digit to the issued code makes it wrong while keeping the field non-empty.
        setText(login, R.id.edit_validate, BackendServer.lastCode(NUMBER) + "9");
        tap(login, R.id.button_sure);
        waitToast("验证码错误");
        // Sixty seconds lets the first countdown run out, so replay can be tapped again.
        idle(60);
        Button replay = login.findViewById(R.id.button_replaylisten);
        assertTrue(replay.isClickable());
        replay.performClick();
        waitToast("验证码即将发送到你的手机");
        idle(1);
        assertEquals("59秒后可以重听", replay.getText().toString());
        // lastCode now returns the code sent by the replay.
        setText(login, R.id.edit_validate, BackendServer.lastCode(NUMBER));
        tap(login, R.id.button_sure);
        assertEquals(NtsMainActivity.class.getName(), classNameOf(waitForStarted(login)));
        assertEquals("验证成功,请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(NUMBER, sp().getString("username"));
        assertTrue(login.isFinishing());
    }

    // free_regist keeps the login form; quick recharge credits a card to a registered number.
    @Test
    public void freeRegistAndQuickRecharge() {
        LoginActivity login = open();
        setText(login, R.id.editname, NUMBER);
        // Registering here only clears the name field and shows a hint; the screen stays on the
        // login form.
        tap(login, R.id.free_regist);
        waitToast("输入手机号码登录即可注册");
        assertEquals("", ((TextView) login.findViewById(R.id.editname)).getText().toString());
        tap(login, R.id.quick_recharge);
        Intent intent = shadowOf(login).getNextStartedActivity();
        CardPayActivity pay = Robolectric.buildActivity(CardPayActivity.class, intent).setup().get();
        setText(pay, R.id.card_phone, NUMBER);
        setText(pay, R.id.card_number, "10001");
        setText(pay, R.id.card_password, "111111");
        tap(pay, R.id.bt_card_pay);
        // The server does not know the number yet. signIn registers it, after which the same card
        // goes through.
        waitToast("用户不存在，请先登录");
        signIn(NUMBER);
        tap(pay, R.id.bt_card_pay);
        waitToast("充值成功");
        // Card 10001 is worth 50.00 and the account started at zero, so the balance equals the
        // card.
        assertEquals("充值50.00元成功，当前余额：50.00元", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
        setText(pay, R.id.card_number, "10001");
        setText(pay, R.id.card_password, "111111");
        // Reusing the spent card must be refused.
        tap(pay, R.id.bt_card_pay);
        waitToast("该卡已被使用");
    }

    // Countdown: replay locks for 60 ticks even when tapped before the first tick; back stops it.
    @Test
    public void replayCountdownLocksThenUnlocksAtZero() {
        LoginActivity login = toValidate(NUMBER);
        Button replay = login.findViewById(R.id.button_replaylisten);
        assertTrue(replay.isClickable());
        replay.performClick();
        waitToast("验证码即将发送到你的手机");
        idle(1);
        assertEquals("59秒后可以重听", replay.getText().toString());
        assertFalse(replay.isClickable());
        // The seconds add up as 1 + 58 + 1: the label counts 59 down to 1, and the sixtieth second
        // restores 重听 and makes the button clickable.
        idle(58);
        assertEquals("1秒后可以重听", replay.getText().toString());
        assertFalse(replay.isClickable());
        idle(1);
        assertEquals("重听", replay.getText().toString());
        assertTrue(replay.isClickable());
        // A tap at zero starts a new full countdown.
        replay.performClick();
        idle(1);
        assertEquals("59秒后可以重听", replay.getText().toString());
        tap(login, R.id.base_backfinsh);
        // Back returns to the name form. Five more idle seconds then find the label at 重听, not a
        // countdown figure.
        waitFor(() -> login.findViewById(R.id.edit_validate) == null && login.findViewById(R.id.editname) != null);
        idle(5);
        assertEquals("重听", replay.getText().toString());
    }

    // Routes: a verified number signs in at once and saves the payload; a cached account skips login.
    @Test
    public void verifiedAccountOpensMainAndCacheSkipsLogin() {
        signIn(NUMBER);
        // After clearCache the server still has the number as verified, so login below skips the
        // voice code step.
        sp().clearCache();
        LoginActivity login = open();
        setText(login, R.id.editname, NUMBER);
        tap(login, R.id.bt_login);
        assertEquals(NtsMainActivity.class.getName(), classNameOf(waitForStarted(login)));
        assertTrue(login.isFinishing());
        assertEquals(NUMBER, sp().getString("username"));
        // LoginData holds the whole sign-in payload as JSON, and its iminfo.name carries the
        // number.
        assertEquals(NUMBER, JSON.parseObject(sp().getString("LoginData")).getJSONObject("iminfo").getString("name"));
        assertEquals("0", sp().getString("officenew"));
        assertTrue(sp().getString("server_url").endsWith("files/update.apk"));
        assertTrue(sp().getInt("phoneWidth") > 0);
        // With username now saved, a new login screen finishes itself and starts the main screen
        // at once.
        LoginActivity again = open();
        assertTrue(again.isFinishing());
        assertEquals(NtsMainActivity.class.getName(), classNameOf(shadowOf(again).getNextStartedActivity()));
    }

    // NtsHttpRequest errors: the server's message and a failed connection are toasted, nothing saved.
    @Test
    public void refusedNumberAndStoppedBackendStayOnLogin() {
        LoginActivity login = open();
        // The server refuses a two-digit number, and its message is toasted as it stands.
        setText(login, R.id.editname, "12");
        tap(login, R.id.bt_login);
        waitToast("请输入正确的手机号码");
        server.stop();
        setText(login, R.id.editname, NUMBER);
        tap(login, R.id.bt_login);
        // Waits for a different toast, the connection failure, whose text names the loopback host.
        waitFor(() -> !"请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        // The latest dialog is no longer showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(login.findViewById(R.id.bt_login));
        assertEquals("", sp().getString("username"));
    }
}
