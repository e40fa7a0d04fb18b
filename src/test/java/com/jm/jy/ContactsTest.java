package com.jm.jy;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jm.jy.actvity.CallBackActivity;
import com.jm.jy.actvity.CardInfoActivity;
import com.jm.jy.actvity.MyFriendActivity;
import com.jm.jy.bean.ContactInfo;
import com.jm.jy.myview.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTestBase {
    private static final String MARK = "com.jm.jy@contacts.local";

    public static class Book extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();
        long raw;

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri u) {
            return null;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }

        public synchronized Uri insert(Uri u, ContentValues v) {
            if (u.getPath().startsWith("/raw_contacts")) return ContentUris.withAppendedId(u, ++raw);
            rows.add(new ContentValues(v));
            return ContentUris.withAppendedId(u, rows.size());
        }

        public synchronized int delete(Uri u, String s, String[] a) {
            return rows.removeIf(r -> r.getAsString("raw_contact_id").equals(a[0])) ? 1 : 0;
        }

        public synchronized Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (ContentValues r : rows) {
                if (!(a == null ? Phone.CONTENT_ITEM_TYPE : a[0]).equals(r.getAsString("mimetype"))
                        || a != null && !a[1].equals(r.getAsString("data1"))) continue;
                Object[] row = new Object[p.length];
                for (int i = 0; i < p.length; i++) {
                    row[i] = p[i].equals("raw_contact_id") || p[i].equals("data1") ? r.get(p[i]) : name(r.get("raw_contact_id"));
                }
                c.addRow(row);
            }
            return c;
        }

        synchronized String name(Object raw) {
            for (ContentValues r : rows) {
                if (r.get("raw_contact_id").equals(raw) && StructuredName.CONTENT_ITEM_TYPE.equals(r.get("mimetype"))) return r.getAsString("data1");
            }
            return null;
        }

        synchronized List<String> contacts() {
            List<String> out = new ArrayList<>();
            for (long id = 1; id <= raw; id++) {
                StringBuilder b = new StringBuilder();
                for (ContentValues r : rows) {
                    if (r.getAsLong("raw_contact_id") != id) continue;
                    if (Phone.CONTENT_ITEM_TYPE.equals(r.get("mimetype"))) b.append(r.get("data1")).append(',');
                    if (MARK.equals(r.get("data1"))) b.append('*');
                }
                if (name(id) != null) out.add(name(id) + ":" + b);
            }
            return out;
        }
    }

    private Book book;

    @Before
    public void addressBook() {
        book = Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
    }

    private void add(String name, String phone, String email) {
        Uri rawUri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = ContentUris.parseId(rawUri);
        String[][] data = {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, phone}, {Email.CONTENT_ITEM_TYPE, email}};
        for (String[] d : data) {
            if (d[1] == null) continue;
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", id);
            v.put("mimetype", d[0]);
            v.put("data1", d[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    private NtsMainActivity main;
    private ListView list;

    private void openContacts(int count) {
        main = signIn(NUMBER);
        main.findViewById(R.id.id_tab_bottom_contact).performClick();
        waitFor(() -> main.findViewById(R.id.country_lvcountry) != null);
        list = main.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getCount() == count);
    }

    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private String header(int i) {
        TextView letter = row(i).findViewById(R.id.catalog);
        return (letter.getVisibility() == View.VISIBLE ? letter.getText() : "") + "|" + ((ContactInfo) list.getAdapter().getItem(i)).getName();
    }

    private void filter(String text) {
        ((TextView) main.findViewById(R.id.filter_edit)).setText(text);
    }

    private void touchSideBar(String letter) {
        SideBar bar = main.findViewById(R.id.sidrbar);
        float y = (Arrays.asList(SideBar.b).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.b.length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final String[] NAMES = {"Alice", "阿明", "Bob", "陈一", "丁二", "方三", "高四", "黄五", "李四", "刘五",
            "马六", "彭七", "石八", "王七", "张三", "赵六"};

    // job 8: letter groups, side bar, sticky header, filter, contact card call, server contacts, my friends
    @Test
    public void contactsTabGroupsJumpsFiltersCallsAndWritesServerContacts() {
        add("旧回拨", null, MARK);
        for (int i = 0; i < NAMES.length; i++) add(NAMES[i], "139 0000-00" + (10 + i), null);
        openContacts(NAMES.length);
        assertEquals("A|Alice", header(0));
        assertEquals("|阿明", header(1));
        assertEquals("B|Bob", header(2));
        assertEquals("L|李四", header(8));
        assertEquals("|刘五", header(9));
        touchSideBar("L");
        assertEquals("L", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
        assertEquals(8, list.getFirstVisiblePosition());
        assertEquals("L", ((TextView) main.findViewById(R.id.title_layout_catalog)).getText().toString());
        touchSideBar("X");
        assertEquals(8, list.getFirstVisiblePosition());

        filter("zs");
        assertEquals(1, list.getCount());
        list.performItemClick(row(0), 0, 0);
        CardInfoActivity card = Robolectric.buildActivity(CardInfoActivity.class, waitForStarted(main)).setup().get();
        assertEquals("张三 13900000024", ((TextView) card.findViewById(R.id.contact_name)).getText() + " "
                + ((TextView) card.findViewById(R.id.contact_phone)).getText());
        card.findViewById(R.id.bt_call).performClick();
        android.content.Intent call = waitForStarted(card);
        assertEquals(CallBackActivity.class.getName() + " 13900000024", call.getComponent().getClassName() + " " + call.getStringExtra("callnumber"));

        waitFor(() -> book.contacts().contains("回拨电话回拨:02566668765,*"));
        assertFalse(book.contacts().toString().contains("旧回拨"));
        main.findViewById(R.id.right_title).performClick();
        assertEquals(MyFriendActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    // filter rule: name, pinyin, initials and digits match; the no-match text goes once something matches
    @Test
    public void filterMatchesNamePinyinInitialsAndDigits() {
        add("张三", "13900000001", null);
        add("李四", "13700000002", null);
        openContacts(2);
        for (String[] q : new String[][]{{"张", "张三"}, {"zhang", "张三"}, {"ls", "李四"}, {"0002", "李四"}}) {
            filter(q[0]);
            assertEquals(q[0], "1|" + q[1], list.getCount() + header(0).substring(1));
        }
        TextView none = main.findViewById(R.id.title_layout_no_friends);
        filter("xyz");
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, none.getVisibility());
        filter("zs");
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, none.getVisibility());
        filter("");
        assertEquals(2, list.getCount());
    }

    // section rule: names that start with no letter go under "#", after Z
    @Test
    public void namesWithoutALetterGoUnderHashAtTheEnd() {
        add("110", "110", null);
        add("@家", "13900000003", null);
        add("Zed", "13900000004", null);
        openContacts(3);
        assertEquals("Z|Zed", header(0));
        assertEquals("#|110", header(1));
        assertEquals("|@家", header(2));
    }
}
