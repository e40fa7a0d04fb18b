/*
 * Drives the contacts tab over contacts written into the phone provider. It covers grouping under
 * letter headers, the side bar jump, the filter box, the contact card's call, and the contacts the
 * app writes back to the phone. Each test adds its contacts first, then signs in and opens the
 * tab, waiting until the list holds the expected count. header() binds a row to read its letter
 * and name, and contacts() reads the provider back with raw SQL.
 */
package com.jm.jy;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jm.jy.actvity.CallBackActivity;
import com.jm.jy.actvity.CardInfoActivity;
import com.jm.jy.actvity.MyFriendActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.ContactInfo;
import com.jm.jy.myview.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jm.jy.DialerTest.addContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTestBase {
    /**
     * The e-mail the app puts on contacts it writes; it is used both to seed an older marked
     * contact and to spot the app's entries.
     */
    private static final String MARK = "com.jm.jy@contacts.local";

    @Before
    public void phone() {
        DialerTest.installPhone();
    }

    /** The phone's contacts as "name:number,...," with a "*" for the app's marker e-mail. */
    private static List<String> contacts() {
        // Selects one string per name row: the name, a colon, then each data row of the same raw
        // contact in insertion order, shown as its number plus a comma, or "*" for the marker. A
        // contact with number N and the marker therefore reads "name:N,*".
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"data1 || ':' || (SELECT group_concat(CASE WHEN d.mimetype = '" + Phone.CONTENT_ITEM_TYPE
                        + "' THEN d.data1 || ',' WHEN d.data1 = '" + MARK + "' THEN '*' ELSE '' END, '')"
                        + " FROM data d WHERE d.raw_contact_id = data.raw_contact_id)"},
                "mimetype = ?", new String[]{StructuredName.CONTENT_ITEM_TYPE}, null);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    private NtsMainActivity main;
    private ListView list;

    private void openContacts(int count) {
        main = signIn(NUMBER);
        main.findViewById(R.id.id_tab_bottom_contact).performClick();
        waitFor(() -> main.findViewById(R.id.country_lvcountry) != null);
        list = main.findViewById(R.id.country_lvcountry);
        // The list fills only after sign-in has loaded the contacts, so the test waits for the
        // count instead of reading it once.
        waitFor(() -> list.getCount() == count);
    }

    private View row(int i) {
        // Binds a fresh view each time, so its header visibility depends on position i alone.
        return list.getAdapter().getView(i, null, list);
    }

    private String header(int i) {
        TextView letter = row(i).findViewById(R.id.catalog);
        // An empty part before "|" means the row shares the previous row's section; only the first
        // row of a letter shows it.
        return (letter.getVisibility() == View.VISIBLE ? letter.getText() : "") + "|" + ((ContactInfo) list.getAdapter().getItem(i)).getName();
    }

    private void filter(String text) {
        ((TextView) main.findViewById(R.id.filter_edit)).setText(text);
    }

    private void touchSideBar(String letter) {
        SideBar bar = main.findViewById(R.id.sidrbar);
        // Aims at the middle of the letter's slot: letter index k of n letters on a bar of height
        // h gives y = (k + 0.5) * h / n.
        float y = (Arrays.asList(SideBar.letters).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.letters.length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Lets the jump and the sticky-title update run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final String[] NAMES = {"Alice", "阿明", "Bob", "陈一", "丁二", "方三", "高四", "黄五", "李四", "刘五",
            "马六", "彭七", "石八", "王七", "张三", "赵六"};

    // letter groups, side bar, sticky header, filter, contact card call, server contacts, my friends
    @Test
    public void contactsTabGroupsJumpsFiltersCallsAndWritesServerContacts() {
        // An older contact that carries the marker; once the app writes its own contact this one
        // must be gone.
        addContact("旧回拨", null, MARK);
        // Numbers are written with a space and a dash, for example "139 0000-0024" for i = 14; the
        // card later shows that number as 13900000024.
        for (int i = 0; i < NAMES.length; i++) addContact(NAMES[i], "139 0000-00" + (10 + i), null);
        openContacts(NAMES.length);
        // Rows follow the provider's insertion order, because the phones query ignores the
        // requested order; a letter header appears only on the first row of its group.
        assertEquals("A|Alice", header(0));
        assertEquals("|阿明", header(1));
        assertEquals("B|Bob", header(2));
        assertEquals("L|李四", header(8));
        assertEquals("|刘五", header(9));
        touchSideBar("L");
        assertEquals("L", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
        assertEquals(8, list.getFirstVisiblePosition());
        assertEquals("L", ((TextView) main.findViewById(R.id.title_layout_catalog)).getText().toString());
        // A letter with no contacts leaves the list where it was.
        touchSideBar("X");
        assertEquals(8, list.getFirstVisiblePosition());

        // The initials "zs" narrow the list to one contact, the one at index 14 of NAMES.
        filter("zs");
        assertEquals(1, list.getCount());
        list.performItemClick(row(0), 0, 0);
        CardInfoActivity card = Robolectric.buildActivity(CardInfoActivity.class, waitForStarted(main)).setup().get();
        assertEquals("张三 13900000024", ((TextView) card.findViewById(R.id.contact_name)).getText() + " "
                + ((TextView) card.findViewById(R.id.contact_phone)).getText());
        card.findViewById(R.id.bt_call).performClick();
        android.content.Intent call = waitForStarted(card);
        assertEquals(CallBackActivity.class.getName() + " 13900000024", call.getComponent().getClassName() + " " + call.getStringExtra("callnumber"));

        // After the call, the app writes a call-back contact that carries the marker and removes
        // the older marked one.
        waitFor(() -> contacts().contains("回拨电话回拨:02566668765,*"));
        assertFalse(contacts().toString().contains("旧回拨"));
        // The title's right button opens the friends screen.
        main.findViewById(R.id.right_title).performClick();
        assertEquals(MyFriendActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    // filter rule: name, pinyin, initials and digits match; the no-match text goes once something matches
    @Test
    public void filterMatchesNamePinyinInitialsAndDigits() {
        addContact("张三", "13900000001", null);
        addContact("李四", "13700000002", null);
        openContacts(2);
        // Each pair is a query and the one name it must match; the check joins the count with the
        // header minus its letter, and the query serves as the assertion message.
        for (String[] q : new String[][]{{"张", "张三"}, {"zhang", "张三"}, {"ls", "李四"}, {"0002", "李四"}}) {
            filter(q[0]);
            assertEquals(q[0], "1|" + q[1], list.getCount() + header(0).substring(1));
        }
        TextView none = main.findViewById(R.id.title_layout_no_friends);
        filter("xyz");
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, none.getVisibility());
        // Once something matches, the no-match text hides; the sticky title stays hidden while
        // filtering and returns when the box is cleared.
        filter("zs");
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.title_layout).getVisibility());
        filter("");
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_layout).getVisibility());

        // a recycled row drops the add icon of a matched contact, and an unmatched one's background
        NtsApplication.getInstance().getSpUtil().setCache("match_friend", "13900000001");
        // Binds row 1, rebinds the same view as row 0, then back to 1, so each binding must clear
        // what the previous one set on the reused view.
        View reused = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, reused, list);
        assertNull(((ImageView) reused.findViewById(R.id.ishx_or_isfriends)).getDrawable());
        list.getAdapter().getView(1, reused, list);
        assertNull(reused.findViewById(R.id.ishx_or_isfriends).getBackground());
    }

    // a phone whose contacts query gives no cursor: no contacts, and the filter box still works
    @Test
    public void noContactsCursorLeavesAnEmptyListToFilter() {
        // A null provider under the contacts authority makes the contacts query return no cursor.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, null);
        openContacts(0);
        TextView none = main.findViewById(R.id.title_layout_no_friends);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        filter("zs");
        assertEquals(0, list.getCount());
    }

    // section rule: names that start with no letter go under "#", after Z
    @Test
    public void namesWithoutALetterGoUnderHashAtTheEnd() {
        // Names that start with a digit or a symbol sort after the letters, and only the first of
        // them shows the "#" header.
        addContact("110", "110", null);
        addContact("@家", "13900000003", null);
        addContact("Zed", "13900000004", null);
        openContacts(3);
        assertEquals("Z|Zed", header(0));
        assertEquals("#|110", header(1));
        assertEquals("|@家", header(2));
    }
}
