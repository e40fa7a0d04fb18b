package com.jm.jy;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.MyFriendActivity;
import com.jm.jy.actvity.PersonEditActivity;
import com.jm.jy.actvity.PersonSettingActivity;
import com.jm.jy.actvity.SelectPicActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.module.CallSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonTest extends AppTestBase {

    /**
     * Posts the signed-in number to need/refreshuserinfo and returns data.iminfo, the profile as
     * the server stored it.
     */
    private static JSONObject iminfo() throws IOException {
        Request req = new Request.Builder().url("http://127.0.0.1:8765/need/refreshuserinfo")
                .post(new FormBody.Builder().add("username", NUMBER).build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return JSON.parseObject(r.body().string()).getJSONObject("data").getJSONObject("iminfo");
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks only which screen the tap starts; the screen itself is never built.
     */
    private static Intent opens(NtsMainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * month is 1-based here and converted to the picker's 0-based month; the helper returns only
     * once the dialog has closed, after its date has been applied.
     */
    private static void pickBirthday(PersonEditActivity edit, int year, int month, int day) {
        edit.findViewById(R.id.tv_birthday_edite).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    @Test // the person tab shows the account and each row opens its screen
    public void personTab() {
        NtsMainActivity main = signIn(NUMBER);
        main.findViewById(R.id.id_tab_bottom_person).performClick();
        waitFor(() -> main.findViewById(R.id.person_user_nickname) != null);
        assertEquals(NUMBER, text(main, R.id.person_user_nickname));
        assertEquals("账号：" + NUMBER, text(main, R.id.person_user_number));
        // a new account has no avatar yet: the placeholder stays
        assertEquals(R.drawable.empty_photo, shadowOf(((ImageView) main.findViewById(R.id.person_avator)).getDrawable()).getCreatedFromResId());

        opens(main, R.id.setting_person, PersonEditActivity.class);
        opens(main, R.id.person_callSetting, CallSettingActivity.class);
        Intent pay = opens(main, R.id.person_paycard, AllWebViewActivity.class);
        assertEquals("刮卡充值", pay.getStringExtra("url_title"));
        assertEquals("http://127.0.0.1:8765/wap/pay/u/" + NUMBER, pay.getStringExtra("url_key"));
        opens(main, R.id.person_balance, BanlanceActivity.class);
        opens(main, R.id.person_addFriend, MyFriendActivity.class);
        Intent setting = opens(main, R.id.person_setting, PersonSettingActivity.class);
        // The settings screen receives the avatar bitmap in a bundle.
        assertNotNull(setting.getBundleExtra("bundlePerson").getParcelable("bitmapPerson"));
    }

    @Test // nickname, sex, birthday with its constellation and avatar reach the server on submit
    public void editProfile() throws IOException {
        signIn(NUMBER);
        PersonEditActivity edit = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
        // no avatar yet: the placeholder stays
        assertEquals(R.drawable.ic_launcher, shadowOf(((ImageView) edit.findViewById(R.id.person_civ)).getDrawable()).getCreatedFromResId());
        setText(edit, R.id.et_name_edite, "小明");
        edit.findViewById(R.id.tv_sex_edite).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.choice_femail).performClick();
        sex.findViewById(R.id.ok).performClick();
        // The female choice is shown as its label here but reaches the server as "1".
        assertEquals("女", text(edit, R.id.tv_sex_edite));
        pickBirthday(edit, 1995, 3, 21);
        // The field shows month and day without leading zeros, while the server stores
        // "1995-03-21".
        assertEquals("1995-3-21", text(edit, R.id.tv_birthday_edite));
        assertEquals("白羊座", text(edit, R.id.tv_taurus_edite));

        edit.findViewById(R.id.relative_edit).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(edit.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));

        edit.findViewById(R.id.base_right).performClick();
        waitFor(edit::isFinishing);
        JSONObject info = iminfo();
        assertEquals("小明", info.getString("name"));
        assertEquals("1", info.getString("sex"));
        assertEquals("1995-03-21", info.getString("birthday"));
        assertEquals("白羊座", info.getString("constellation"));
        assertTrue(info.getString("head_ico").contains("/files/"));
        // After submit the app's in-memory login data must hold the same avatar path the server
        // returned.
        assertEquals(info.getString("head_ico"), NtsApplication.getInstance().getLoginStep1Code0().iminfo.head_ico);
    }

    @Test // the picker opens on the stored birthday; constellation at the edges of the signs (day shown with two digits)
    public void constellationAtSignEdges() {
        signIn(NUMBER);
        PersonEditActivity edit = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
        // The stored birthday is set after the screen is built but before the tap, so the dialog
        // reads it when it opens.
        NtsApplication.getInstance().getSpUtil().setCache("im_birthday", "1995-03-21"); // as signing in saves it
        edit.findViewById(R.id.tv_birthday_edite).performClick();
        DatePicker opened = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // DatePicker months are 0-based, so the stored March shows as 2.
        assertEquals("1995-2-21", opened.getYear() + "-" + opened.getMonth() + "-" + opened.getDayOfMonth());
        // Each value is MMDD: 305 gives month 3 and day 5 through /100 and %100. The pairs sit on
        // both sides of each sign boundary, for example 120 and 121 fall in different signs.
        int[] days = {120, 121, 219, 220, 305, 320, 420, 421, 1005, 1122, 1123, 1221, 1222};
        String[] signs = {"摩羯座", "水瓶座", "水瓶座", "双鱼座", "双鱼座", "双鱼座", "白羊座", "金牛座", "天秤座",
                "天蝎座", "射手座", "射手座", "摩羯座"};
        for (int i = 0; i < days.length; i++) {
            pickBirthday(edit, 2000, days[i] / 100, days[i] % 100);
            assertEquals(days[i] + "", signs[i], text(edit, R.id.tv_taurus_edite));
        }
        // The field keeps the last pick, 1222.
        assertEquals("2000-12-22", text(edit, R.id.tv_birthday_edite));
    }

    @Test // a profile without a birthday (a new account's) is still submitted
    public void submitWithoutBirthday() throws IOException {
        signIn(NUMBER);
        PersonEditActivity edit = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
        setText(edit, R.id.et_name_edite, "阿强");
        edit.findViewById(R.id.base_right).performClick();
        waitFor(edit::isFinishing);
        assertEquals("阿强", iminfo().getString("name"));
        // A profile that never had a birthday set is stored with an empty birthday rather than
        // being rejected.
        assertEquals("", iminfo().getString("birthday"));
    }
}
