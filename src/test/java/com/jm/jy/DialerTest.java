/*
 * Supplies in-memory contacts and call-log providers that the other tests share, and checks the
 * dialer tab: call records, the number pad, the balance and banner clicks, download receivers and
 * T9 search. PhoneProvider keeps raw contacts, their data rows and calls in SQLite, and
 * installPhone registers it for both authorities. addContact and addCall write through the content
 * resolver. Each test installs the providers before signing in, because the screens read them when
 * they open.
 */
package com.jm.jy;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.bean.ContractBean;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialerTest extends AppTestBase {

    /** The phone's contacts and call-log providers: raw contacts with data rows, calls. */
    public static class PhoneProvider extends ContentProvider {
        /**
         * Each registration builds its own provider instance and so its own database; the contacts
         * and the call log therefore never share rows.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, account_name, account_type)");
            db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id, mimetype, data1, data2, sort_key_alt)");
            // Deleting a raw contact also drops its data rows, so removing a contact leaves no
            // stray name, number or e-mail rows.
            db.execSQL("CREATE TRIGGER raw_contact_gone AFTER DELETE ON raw_contacts"
                    + " BEGIN DELETE FROM data WHERE raw_contact_id = old._id; END");
            db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number, name, type, date, duration, new)");
            // Joins each phone row to the name row of the same raw contact and exposes contact_id,
            // display_name, number, type and sort keys; a contact with no number has no phone row
            // and never appears here.
            db.execSQL("CREATE VIEW phones AS SELECT p._id, p.raw_contact_id contact_id, n.data1 display_name, p.data1, p.data2,"
                    + " n.sort_key_alt, n.sort_key_alt sort_key"
                    + " FROM data p JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = '"
                    + StructuredName.CONTENT_ITEM_TYPE + "' WHERE p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            return true;
        }

        /** The sort key a phone in a Chinese locale derives from a name: "ZHANG 张 SAN 三". */
        private static String sortKey(String name) {
            StringBuilder b = new StringBuilder();
            for (char c : name.toCharArray()) {
                // A character pinyin4j knows becomes " PINYIN char ", with the tone digit removed
                // and the letters upper-cased; any other character is appended as it is. For
                // example, "张三" builds " ZHANG 张  SAN 三 ", which is trimmed and collapsed to
                // single spaces.
                String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
                b.append(py == null ? "" + c : " " + py[0].replaceAll("[^a-z]", "").toUpperCase() + " " + c + " ");
            }
            return b.toString().trim().replaceAll(" +", " ");
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Only name rows get a sort key; it is stored on the row so the phones view can pass
            // it on.
            if (StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString(Data.MIMETYPE))) {
                v.put("sort_key_alt", sortKey(v.getAsString(StructuredName.DISPLAY_NAME)));
            }
            // The last path segment names the table, so the raw contacts, data and calls URIs land
            // in raw_contacts, data and calls, and the phones URI reads the view.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), "_id", v));
        }

        /** Phones come in the order added, whatever order is asked: the tests add each letter's names in list order. */
        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            String table = uri.getLastPathSegment();
            // The requested order is dropped only for the phones view, which leaves the join in
            // insertion order.
            return db.query(table, projection, sel, args, null, null, table.equals("phones") ? null : order);
        }

        @Override
        public int update(Uri uri, ContentValues v, String sel, String[] args) {
            return db.update(uri.getLastPathSegment(), v, sel, args);
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return db.delete(uri.getLastPathSegment(), sel, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    static void installPhone() {
        // Both authorities use the same class, each with its own instance.
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
    }

    /** Adds a raw contact with its name and, where not null, a number and an e-mail address. */
    static void addContact(String name, String number, String email) {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        // The raw contact row is empty; only its new id is needed to link the data rows.
        long id = ContentUris.parseId(r.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, number}, {Email.CONTENT_ITEM_TYPE, email}};
        for (String[] row : rows) {
            // A null value skips that row, so a contact can have no number or no e-mail.
            if (row[1] != null) {
                ContentValues v = new ContentValues();
                v.put(Data.RAW_CONTACT_ID, id);
                v.put(Data.MIMETYPE, row[0]);
                v.put(Data.DATA1, row[1]);
                r.insert(Data.CONTENT_URI, v);
            }
        }
    }

    static void addCall(String number, String name, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.TYPE, type);
        // The call is dated now and lasts 30 seconds; the number, name and type come from the
        // caller.
        v.put(CallLog.Calls.DATE, System.currentTimeMillis());
        v.put(CallLog.Calls.DURATION, 30);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** Opens the dialer tab. */
    static NtsMainActivity openDialer(NtsMainActivity main) {
        main.findViewById(R.id.id_tab_bottom_call).performClick();
        waitFor(() -> main.findViewById(R.id.gv_dia) != null);
        return main;
    }

    /** Clears the pad (long press on delete) and taps the keys; the last one after the search pause. */
    static void dial(Activity main, String keys) throws InterruptedException {
        // A long press on delete clears whatever an earlier dial left on the pad.
        main.findViewById(R.id.bt_delete).performLongClick();
        GridView pad = main.findViewById(R.id.gv_dia);
        for (int i = 0; i < keys.length(); i++) {
            if (i == keys.length() - 1) {
                // The last key waits 310 ms of real time so that the keys before it have passed
                // the search pause; the last key then starts its own search.
                Thread.sleep(310);
            }
            // Finds the key's position on the grid: digits 1 to 9 are positions 0 to 8, "*" is 9,
            // "0" is 10 and "#" is 11. A character not in the string gives -1.
            int key = "123456789*0#".indexOf(keys.charAt(i));
            pad.performItemClick(null, key, key);
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Before
    public void phone() {
        installPhone();
    }

    @Test
    public void dialPadRecordsBalanceAndBanner() throws Exception {
        addCall("13912345678", "王五", CallLog.Calls.INCOMING_TYPE);
        File tone = new File(Environment.getExternalStorageDirectory(), "NtsDownloads/tone.wav"); // fetched at an earlier start
        tone.getParentFile().mkdirs();
        tone.createNewFile();
        NtsMainActivity main = openDialer(signIn(NUMBER));
        ListView records = main.findViewById(R.id.lv_record);
        // The record list fills once its adapter has loaded the single call added above.
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("王五 13912345678 来电", text(row, R.id.callname) + " " + text(row, R.id.phone) + " " + text(row, R.id.calls));

        View tabs = main.findViewById(R.id.ly_main_tab_bottom);
        View pad = main.findViewById(R.id.lin_call_number);
        String appName = text(pad, R.id.tv_softname);
        // Typing shows the digits in place of the app name and hides the bottom tabs; one tap on
        // delete removes the last digit.
        dial(main, "1380");
        assertEquals("1380", text(pad, R.id.tv_softname));
        assertEquals(View.GONE, tabs.getVisibility());
        main.findViewById(R.id.bt_delete).performClick();
        assertEquals("138", text(pad, R.id.tv_softname));
        // The left image button hides the pad, and a second click shows it again.
        main.findViewById(R.id.bt_leftimage).performClick();
        assertEquals(View.GONE, pad.getVisibility());
        main.findViewById(R.id.bt_leftimage).performClick();
        assertEquals(View.VISIBLE, pad.getVisibility());
        // Clearing the pad brings back the app name and the tabs.
        main.findViewById(R.id.bt_delete).performLongClick();
        assertEquals(appName, text(pad, R.id.tv_softname));
        assertEquals(View.VISIBLE, tabs.getVisibility());

        main.findViewById(R.id.tv_balance).performClick();
        assertEquals(BanlanceActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        // The banner is looked up inside the call list and has children only after the backend has
        // answered.
        ViewGroup banner = main.findViewById(R.id.call_list).findViewById(R.id.adv_pager);
        waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        Intent web = waitForStarted(main);
        assertEquals(AllWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url_key").endsWith("wap/company"));

        // a closed screen's home and dialer tabs let go of their download receivers; the open one's stay
        ActivityController<NtsMainActivity> closed = Robolectric.buildActivity(NtsMainActivity.class).setup();
        openDialer(closed.get());
        closed.destroy();
        // Only the open screen's two tabs still hold receivers for finished downloads.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
        // a download that neither tab started (the ringback tone was there already) ends: both take it
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> found(Activity main) {
        ListView list = main.findViewById(R.id.lv_contacts);
        List<String> names = new ArrayList<>();
        // A list that has no adapter yet counts as no results.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((ContractBean) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void search(Activity main, String keys, String... names) throws InterruptedException {
        dial(main, keys);
        // Waits until the results are exactly these names, in this order.
        waitFor(() -> found(main).equals(Arrays.asList(names)));
    }

    @Test
    public void t9SearchByDigitsFullPinyinAndInitials() throws Exception {
        addContact("张三", "138-0013-8000", null);
        addContact("李四", "139 0000 1111", null);
        NtsMainActivity main = openDialer(signIn(NUMBER));
        // "0013" matches digits inside the number, ignoring its dashes.
        search(main, "0013", "张三");
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_contacts).getVisibility());
        // On the phone keys l is 5, i is 4 and s is 7, so "547" spells "lis", the start of the
        // second contact's full pinyin; "97" is z and s, the first contact's initials; "57" is l
        // and s.
        search(main, "547", "李四");
        search(main, "97", "张三");
        search(main, "57", "李四");
        // A single "9" matches both contacts, so the list must hold two names.
        dial(main, "9");
        waitFor(() -> found(main).size() == 2);
        ((GridView) main.findViewById(R.id.gv_dia)).performItemClick(null, 8, 8); // within the pause: searched after it
        // Position 8 is "9" again, pressed without the pause; after 300 ms of looper time the
        // search for "99" finds nobody.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> found(main).isEmpty());
        // "9426" is z, h, a, n, the start of "zhang".
        search(main, "9426", "张三");
        ((ListView) main.findViewById(R.id.lv_contacts)).performItemClick(null, 0, 0);
        // Clicking the first result calls its number with the dashes removed.
        assertEquals("13800138000", waitForStarted(main).getStringExtra("callnumber"));
    }
}
