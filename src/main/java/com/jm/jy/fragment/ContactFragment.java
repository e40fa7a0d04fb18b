/*
 * Shows the phone's contacts as a letter-grouped list with a side letter bar, a sticky section
 * header and a search box. The list first shows the application's cached contacts. A worker thread
 * then reads the system phone book and posts message 0, so the handler sorts the result and swaps
 * in a new adapter on the UI thread. SourceDateList is the list that the handler, the scroll
 * header, the section lookups and the filter all read. Alongside this, defineContact fetches the
 * account's hotline contacts from the server, stores them in the application and writes them into
 * the system contacts on another thread.
 */
package com.jm.jy.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.bralevo.lib.util.PinyinLetterHelper;
import com.android.packagelib.utils.StringUtils;
import com.jm.jy.R;
import com.jm.jy.actvity.CardInfoActivity;
import com.jm.jy.actvity.MyFriendActivity;
import com.jm.jy.adapter.MyContactAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.Contact;
import com.jm.jy.bean.ContactInfo;
import com.jm.jy.myview.ClearEditText;
import com.jm.jy.myview.SideBar;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.PinyinComparator;
import com.jm.jy.utils.SystemContactUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFragment extends MyBaseFragment {

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * 显示字母索引的边栏
     */
    private SideBar sideBar;

    /**
     * 显示字母的TextView
     */
    private TextView dialog;

    /**
     * 联系人列表
     */
    private ListView sortListView;

    /**
     * 联系人列表适配器
     */
    private MyContactAdapter adapter;

    private TextView title;

    private LinearLayout titleLayout;

    private TextView tvNofriends;

    /**
     * 联系人数据
     */
    private List<ContactInfo> SourceDateList;

    private ClearEditText mClearEditText; // 过滤编辑框

    private SystemContactUtils mContactRequest;

    private NtsApplication ntsApplication;

    private List<Contact> contacts = new ArrayList<Contact>(); // 读取联系人信息

    int size = 0;

    private CustomProgress customProgress;

    /**
     * Starts at -1 so the first onScroll call always differs from it and sets the header text.
     */
    private int lastFirstVisibleItem = -1;

    /**
     * Created with the no-argument constructor while the fragment is built, so it binds to that
     * thread's looper and handleMessage runs on the UI thread, where views may be touched. Message
     * 0 means the worker has replaced SourceDateList.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (SourceDateList != null && SourceDateList.size() > 0) {
                        tvNofriends.setVisibility(View.GONE);
                        customProgress.dismiss();
                        // Sorting happens here, after the worker swapped the reference. A new
                        // adapter is built because the one from initViews still holds the cached
                        // list it was given.
                        Collections.sort(SourceDateList, pinyinComparator);
                        adapter = new MyContactAdapter(activity, SourceDateList);
                        sortListView.setAdapter(adapter);
                    } else {
                        // An empty phone book still dismisses the non-cancelable dialog and shows
                        // the no-friends text instead of a list.
                        customProgress.dismiss();
                        tvNofriends.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class yields a view, the kept rootView is returned; otherwise
        // fragment_contact is inflated without attaching it to container.
        if (view != null)
            return rootView;
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ntsApplication = NtsApplication.getInstance();
        mContactRequest = new SystemContactUtils(activity);

        // initViews must come first: it finds views through getView(), which exists only after
        // onCreateView, and it creates the comparator, list view and text view that the handler
        // uses when message 0 arrives.
        initViews();

        getContactData();
        // The server request runs alongside the phone-book read; neither waits for the other.
        defineContact();
    }

    /**
     * 处理显示系统通讯录数据
     */
    private void getContactData() {
        customProgress = new CustomProgress(activity, "联系人正在刷新中");
        customProgress.show();
        // Not cancelable, so the dialog stays up until the handler dismisses it on message 0.
        customProgress.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The shared field is assigned on the worker thread; the handler reads it only
                // after the message below, so sorting and adapter setup see the finished list.
                SourceDateList = readContact();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void initViews() {
        titleLayout = (LinearLayout) getView().findViewById(R.id.title_layout);
        title = (TextView) getView().findViewById(R.id.title_layout_catalog);
        tvNofriends = (TextView) getView().findViewById(R.id.title_layout_no_friends);

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) getView().findViewById(R.id.sidrbar);
        dialog = (TextView) getView().findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A -1 from the adapter means no row starts with the touched letter, so the list
                // stays where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = (ListView) getView().findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, CardInfoActivity.class);
                // Reads the row through the adapter rather than SourceDateList, because filterData
                // hands the filtered list to the adapter. Name and phone travel to
                // CardInfoActivity as phone_name and phone_number.
                ContactInfo mContent = (ContactInfo) adapter.getItem(position);
                Bundle b = new Bundle();
                b.putString("phone_number", mContent.getPhone());
                b.putString("phone_name", mContent.getName());
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        // Fills the list from the application's cached contacts so something shows while the
        // system read runs; message 0 later replaces it.
        SourceDateList = setContatcData();

        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new MyContactAdapter(activity, SourceDateList);
        sortListView.setAdapter(adapter);

        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (SourceDateList != null && SourceDateList.size() > 0) {
                    // Section values are first characters as ints. For the last row,
                    // firstVisibleItem + 1 is past the end, so getSectionForPosition returns 0 and
                    // the push-up test below does not match a normal letter.
                    int section = getSectionForPosition(firstVisibleItem);
                    int nextSection = getSectionForPosition(firstVisibleItem + 1);
                    int nextSecPosition = getPositionForSection(nextSection);
                    // Only when the top row changes: put the header back at margin 0 and show the
                    // letter of the first row in the top row's section.
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        params.topMargin = 0;
                        titleLayout.setLayoutParams(params);
                        title.setText(SourceDateList
                                .get(getPositionForSection(section))
                                .getSortLetters());
                    }
                    // The next row starts a new section, so the header is pushed up by the top
                    // row's bottom edge. Example: a header 60 px high and a top row ending at 25
                    // px give topMargin 25 - 60 = -35, sliding the header 35 px up. Once the
                    // bottom reaches 60 px, the margin goes back to 0.
                    if (nextSecPosition == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = titleLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                    .getLayoutParams();
                            if (bottom < titleHeight) {
                                float pushedDistance = bottom - titleHeight;
                                params.topMargin = (int) pushedDistance;
                                titleLayout.setLayoutParams(params);
                            } else {
                                // Skips a layout request when the margin is already 0.
                                if (params.topMargin != 0) {
                                    params.topMargin = 0;
                                    titleLayout.setLayoutParams(params);
                                }
                            }
                        }
                    }
                    // Recorded so the header text is set once per new top row, not on every scroll
                    // callback.
                    lastFirstVisibleItem = firstVisibleItem;
                }
            }
        });

        mClearEditText = (ClearEditText) getView().findViewById(R.id.filter_edit);

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表,否则为过滤数据列表
                // The sticky header shows only over the whole list: its scroll logic indexes
                // SourceDateList, not the filtered list.
                titleLayout.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        getView().findViewById(R.id.right_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right_title view opens the friend list.
                startActivity(new Intent(getActivity(), MyFriendActivity.class));
            }
        });
    }

    /**
     * 读取本地系统通讯录
     */
    private List<ContactInfo> readContact() {
        // Runs on the worker thread. It returns an empty list when the query gives no cursor, and
        // rows are ordered by sort_key. Any exception here (for example an empty sort key in
        // getSortKey) ends the thread before message 0 is sent, so the progress dialog stays up.
        List<ContactInfo> SourceList = new ArrayList<ContactInfo>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // The column order here fixes the cursor indexes used below: 0 is the display name, 1 the
        // sort key, 2 the number.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        // 按照sort_key升序查詢
        Cursor contactCursor = activity.getContentResolver().query(uri, projection, null, null,
                "sort_key");

        if (contactCursor != null) {
            if (contactCursor.moveToFirst()) {
                do {
                    String name = contactCursor.getString(0);
                    String phoneNumber = StringUtils.replace(contactCursor.getString(2));
                    String sortKey = contactCursor.getString(1);
                    sortKey = getSortKey(sortKey);

                    ContactInfo contact = new ContactInfo();
                    contact.setName(name);
                    contact.setPhone(phoneNumber);
                    contact.setSortLetters(sortKey);

                    // The phone table has one row per number, so a contact with two numbers
                    // becomes two entries. Rows whose normalized number is empty are dropped.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        SourceList.add(contact);
                    }
                } while (contactCursor.moveToNext());
            }
            contactCursor.close();
        }
        return SourceList;
    }

    /**
     * Reduces a sort key to a single upper-case letter, for example "zhang" becomes "Z". A first
     * character outside A-Z goes through its pinyin; one that still gives no letter (a digit, a
     * sign) becomes "#". A null or empty key throws.
     */
    private String getSortKey(String sortKey) {
        // 前端界面只显示一个首字母
        sortKey = sortKey.substring(0, 1).toUpperCase();

        // 判断首字母是否是英文字母
        if (!sortKey.matches("[A-Z]")) {
            // Appending # before taking the first character keeps substring(0, 1) in range when
            // the pinyin helper returns an empty string, and makes # the fallback.
            sortKey = (PinyinLetterHelper.getPinyinAllLetter(sortKey) + "#").substring(0, 1).toUpperCase();
            if (!sortKey.matches("[A-Z]")) {
                sortKey = "#";
            }
        }
        return sortKey;
    }

    /**
     * 设置联系人数据
     */
    private List<ContactInfo> setContatcData() {
        List<ContactInfo> SourceList = new ArrayList<ContactInfo>();
        // getContacts() is called on every access. The sort key is copied as stored, without the
        // single-letter reduction that getSortKey applies to phone-book rows.
        for (int i = 0; i < ntsApplication.getContacts().size(); i++) {
            ContactInfo contact = new ContactInfo();
            contact.setName(ntsApplication.getContacts().get(i).getName());
            contact.setPhone(ntsApplication.getContacts().get(i).phone);
            contact.setSortLetters(ntsApplication.getContacts().get(i).getSortKey());
            SourceList.add(contact);
        }
        return SourceList;
    }

    /**
     * Runs on a new thread: first deleteContactsByEmail, then adding the list that defineContact
     * just stored. An exception from either step is printed and ends the thread.
     */
    private void addContact() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mContactRequest.deleteContactsByEmail();
                    mContactRequest.addToSystemContact(ntsApplication.getDefineContact());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses SourceDateList itself, so the sort below reorders the shared
            // list in place.
            filterDateList = SourceDateList;
            tvNofriends.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            for (ContactInfo sortModel : SourceDateList) {
                String name = sortModel.getName();
                // Spaces are removed, so a number stored as "138 0000" is found by typing 1380000.
                String phone = sortModel.getPhone().replace(" ", "");
                String sortLetter = sortModel.getSortLetters();
                String pinYinHeadChars = PinyinLetterHelper.getFirstLeterAll(sortModel.getName()).toLowerCase();

                // Matching is case sensitive: the initials are lower-cased and the sort letter is
                // upper-case. A row matches when the input occurs anywhere in this joined string,
                // or when the pinyin of the whole string starts with it.
                String matchStr = name + phone + sortLetter + pinYinHeadChars;
                if (matchStr.indexOf(filterStr) != -1
                        || PinyinLetterHelper.getPinyinAllLetter(matchStr).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
        // The no-match text shows exactly while nothing matches.
        tvNofriends.setVisibility(filterDateList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 根据ListView的当前位置获取该项首字母的char值
     */
    public int getSectionForPosition(int sectionIndex) {
        // Returns the row's first sort character as an int. A bad index or an empty sort letter
        // throws inside the try, which is caught and gives 0.
        char firstChar = 0;
        try {
            firstChar = SourceDateList.get(sectionIndex).getSortLetters().charAt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstChar;
    }

    /**
     * 根据首字母的char值获取第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, so the result is the first row whose upper-cased sort letter
        // equals section, or -1 when none does.
        for (int i = 0; i < SourceDateList.size(); i++) {
            String sortStr = SourceDateList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public Object[] getSections() {
        return null;
    }

    public void refresh() {
        // Redraws whatever list the adapter holds; it does not reread contacts.
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings({"unchecked"})
    public void defineContact() {
        Map paramsMap = GetMapList();
        // Posts the username to /need/getacctcalls. The callback acts only on errcode 0; any other
        // code leaves the stored contacts unchanged.
        NtsHttpRequest.getInstance().post(AppConfig.HOME_URL + "/need/getacctcalls", paramsMap,
                new HttpCallBackListener() {
                    @Override
                    public void onBack(HttpResult result) {
                        try {
                            if (result.errcode == 0) {
                                // Each entry needs a name and a hotcall array of numbers. A
                                // missing name becomes the text "null" through String.valueOf. A
                                // missing hotcall or a wrong type throws and is caught below, so
                                // nothing is stored.
                                ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result.data;
                                List<ContactInfo> lists = new ArrayList<ContactInfo>();
                                for (HashMap<String, Object> map : list) {
                                    String name = String.valueOf(map.get("name"));
                                    JSONArray jsonArray = (JSONArray) map.get("hotcall");
                                    List<String> phones = new ArrayList<String>();
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        phones.add(jsonArray.getString(i));
                                    }
                                    ContactInfo contact = new ContactInfo();
                                    contact.setName(name);
                                    contact.setListPhone(phones);
                                    lists.add(contact);
                                }
                                // Stored before addContact runs, because that thread reads the
                                // list back from the application.
                                NtsApplication.getInstance().setDefineContact(lists);
                                addContact();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, HashMap.class);
    }

    private Map GetMapList() {
        Map params = new HashMap();
        // The only parameter is the username from the application's preferences.
        params.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        return params;
    }
}
