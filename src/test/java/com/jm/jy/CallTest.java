/*
 * Places calls from the dialer after sign-in and checks where each one goes: a direct call through
 * the module manager's dial call, whose last number carries the app's prefix; a call-back screen,
 * whose state text comes from the backend; or a refusal. The call type is stored by clicking a
 * radio button in a freshly built CallSettingActivity, and the dialer routes by it. network() sets
 * the active connection that the smart type and the offline check depend on. Each test signs in
 * and opens the dialer, then changes the network or the call type before dialling.
 */
package com.jm.jy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralevo.lib.module.ModuleManager;
import com.bralevo.lib.module.linphone.LinphoneDialCall;
import com.jm.jy.actvity.CallBackActivity;
import com.jm.jy.actvity.CardPayActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.module.CallSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallTest extends AppTestBase {
    private NtsMainActivity main;
    /**
     * A direct call puts this in front of the dialled number: the packageid string resource
     * followed by an underscore.
     */
    private final String direct = RuntimeEnvironment.getApplication().getString(R.string.packageid) + "_";

    @Before
    public void phone() {
        // Registers the contacts and call-log providers before any screen queries them.
        DialerTest.installPhone();
    }

    private static LinphoneDialCall sip() {
        return (LinphoneDialCall) ModuleManager.getInstance().getDialCall();
    }

    private static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type clears the active network entirely, which is how the offline case is
        // produced.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void call(String number) throws InterruptedException {
        DialerTest.dial(main, number);
        // dial only fills the pad; this click places the call.
        main.findViewById(R.id.bt_call).performClick();
    }

    private static void callType(int index) {
        // Building the screen and clicking the child at this position stores the call type; index
        // is the radio group's child position.
        CallSettingActivity setting = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
        ((RadioGroup) setting.findViewById(R.id.rg_calltype)).getChildAt(index).performClick();
    }

    private String callBackState() {
        Intent intent = waitForStarted(main);
        assertEquals(CallBackActivity.class.getName(), intent.getComponent().getClassName());
        CallBackActivity screen = Robolectric.buildActivity(CallBackActivity.class, intent).setup().get();
        TextView state = screen.findViewById(R.id.tv_call_state);
        // Waits until the state text has changed from the text it starts with, meaning the
        // backend's answer has replaced it.
        waitFor(() -> !state.getText().toString().startsWith("正在呼叫"));
        // Joined as "number state" so that one assertion checks both the callnumber extra and the
        // shown text.
        return intent.getStringExtra("callnumber") + " " + state.getText();
    }

    @Test
    public void smartCallDirectOnWifiElseCallBack() throws Exception {
        main = DialerTest.openDialer(signIn(NUMBER));
        // Tops up the account with a card and waits for the success toast before any call is made.
        CardPayActivity pay = Robolectric.buildActivity(CardPayActivity.class).setup().get();
        setText(pay, R.id.card_number, "10003");
        setText(pay, R.id.card_password, "333333");
        pay.findViewById(R.id.bt_card_pay).performClick();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));

        network(ConnectivityManager.TYPE_WIFI);
        call("13800138000");
        // On Wi-Fi the default type places a direct call, and the call is also written to the call
        // log as outgoing, appearing first under the default sort order.
        assertEquals(direct + "13800138000", sip().getLastNumber());
        Cursor log = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        assertTrue(log.moveToFirst());
        assertEquals("13800138000", log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)));
        assertEquals(CallLog.Calls.OUTGOING_TYPE, log.getInt(log.getColumnIndex(CallLog.Calls.TYPE)));

        // On mobile data the same type goes to call-back instead of a direct call.
        network(ConnectivityManager.TYPE_MOBILE);
        call("13900001111");
        assertEquals("13900001111 回拨已发起：请接听02566668765的来电，接通后为您转接13900001111", callBackState());
    }

    @Test
    public void routesByCallTypeAndOfflineRefused() throws Exception {
        main = DialerTest.openDialer(signIn(NUMBER));
        // Type 1 asks for confirmation first; the call goes out only after the positive button is
        // clicked, so the test waits for the number.
        callType(1);
        call("13800138001");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> (direct + "13800138001").equals(sip().getLastNumber()));

        network(ConnectivityManager.TYPE_WIFI);
        callType(2);
        call("13800138002");
        // Type 2 calls back even on Wi-Fi; this test never topped up, so the backend's answer
        // differs from the first test.
        assertEquals("13800138002 余额不足，请先充值", callBackState());

        callType(3);
        call("13800138003");
        // Type 3 shows a route menu for each call; the four calls below choose the p2p, direct,
        // call-back and cancel items in turn.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.p2pcall).performClick();
        assertEquals("138001380037", sip().getLastNumber());
        // Choosing an item closes the menu.
        assertFalse(menu.isShowing());
        call("13800138004");
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.direct_call).performClick();
        assertEquals(direct + "13800138004", sip().getLastNumber());
        call("13800138005");
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.callback).performClick();
        assertTrue(callBackState().startsWith("13800138005 "));
        call("13800138006");
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.cancel).performClick();
        // Cancel closes the menu without placing a call.
        assertFalse(menu.isShowing());

        network(null);
        // Remembers the last number placed so the test can show that the refused call places
        // nothing.
        String placed = sip().getLastNumber();
        callType(1);
        call("13800138007");
        assertEquals("网络不给力啊，去看看网络设置吧。", ShadowToast.getTextOfLatestToast());
        // Offline, only a toast appears: the last number is unchanged and no screen is started.
        assertEquals(placed, sip().getLastNumber());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void areaCodeRules() throws Exception {
        main = DialerTest.openDialer(signIn(NUMBER));
        network(ConnectivityManager.TYPE_WIFI);
        // With no area code stored, an 8-digit number opens a dialog that offers the settings
        // screen instead of calling.
        call("12345678");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("你还未设置区号，是否进入设置界面设置区号？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.confirm).performClick();
        assertEquals(MoreSetttingsActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

        // With area code 010 stored, 8-digit and 7-digit numbers get it in front: 12345678 becomes
        // 01012345678 and 1234567 becomes 0101234567.
        NtsApplication.getInstance().getSpUtil().setCache("area_code", "010");
        call("12345678");
        assertEquals(direct + "01012345678", sip().getLastNumber());
        call("1234567");
        assertEquals(direct + "0101234567", sip().getLastNumber());
        // A number that already starts with 0 keeps its own code and gets nothing added.
        call("075512345678");
        assertEquals(direct + "075512345678", sip().getLastNumber());
        // Five digits are refused: the last number is still the previous call's, and a dialog
        // explains why.
        call("12345");
        assertEquals(direct + "075512345678", sip().getLastNumber());
        assertEquals("打固话，请加区号；打短号，请用本机打",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void callSettingSavesTheFourTypes() {
        // The call setting is reached through the person tab here, and its intent is reused to
        // rebuild the screen.
        NtsMainActivity main = signIn(NUMBER);
        main.findViewById(R.id.id_tab_bottom_person).performClick();
        waitFor(() -> main.findViewById(R.id.person_callSetting) != null);
        main.findViewById(R.id.person_callSetting).performClick();
        Intent open = waitForStarted(main);
        RadioGroup types = Robolectric.buildActivity(CallSettingActivity.class, open).setup().get()
                .findViewById(R.id.rg_calltype);
        // Smart dial is checked when nothing has been chosen yet.
        assertEquals(R.id.radio_smart_dial, types.getCheckedRadioButtonId());
        // Each click must persist, so a screen rebuilt from the same intent shows that button
        // checked; ending on 0 leaves the first button chosen.
        for (int i : new int[] {3, 1, 2, 0}) {
            types.getChildAt(i).performClick();
            RadioGroup again = Robolectric.buildActivity(CallSettingActivity.class, open).setup().get()
                    .findViewById(R.id.rg_calltype);
            assertEquals(types.getChildAt(i).getId(), again.getCheckedRadioButtonId());
        }
    }
}
