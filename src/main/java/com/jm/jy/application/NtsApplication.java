/*
 * Holds process-wide state for the screens: on start it sets up the image loader and the QR tool,
 * and it lazily loads the signed-in account data and the manager's ads info from shared
 * preferences, caching them in fields. It also reads the phone's address book once into contacts
 * grouped by pinyin initial. Other code reaches all of this through getInstance().
 */
package com.jm.jy.application;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.packagelib.application.LibsApplication;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.ImageLoaderManager;
import com.bralevo.lib.util.PinyinLetterHelper;
import com.google.zxing.Qr;
import com.jm.jy.R;
import com.jm.jy.bean.Contact;
import com.jm.jy.bean.ContactInfo;
import com.jm.jy.bean.HxImInFo;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.bean.ManagerAdsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application (named in the manifest). It holds what the screens share while the process
 * lives: the signed-in account's data, the manager's ads info, the contacts read from the phone.
 */
public class NtsApplication extends LibsApplication {

    /** 列表里的网络图片:加载中/失败时显示默认图,缓存到内存和磁盘 */
    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.empty_photo)
            .showImageForEmptyUri(R.drawable.empty_photo)
            .showImageOnFail(R.drawable.empty_photo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private LoginStep1Code0 loginStep1Code0;
    private ManagerAdsInfo managerAdsInfo;
    private List<Contact> contacts;
    private List<ContactInfo> defineContact = new ArrayList<ContactInfo>();
    /**
     * Shared mutable map: callers fill and read it through the getter, and it lives only in
     * memory.
     */
    private Map<String, HxImInFo> phone_hximinfo = new HashMap<String, HxImInFo>();

    public static NtsApplication getInstance() {
        // Casts the instance kept by LibsApplication; the cast holds only while this class is the
        // running application.
        return (NtsApplication) instance;
    }

    @Override
    public void onCreate() {
        // Runs the base application's setup before the image loader and QR tool are set up.
        super.onCreate();
        // 图片加载器
        new ImageLoaderManager(this);
        // 二维码工具用的 context
        Qr.init(this);
    }

    public SharePreferceTool getSpUtil() {
        return SharePreferceTool.getInstance(this);
    }

    /**
     * The signed-in account's data. When not yet held, it is parsed from the saved "LoginData".
     */
    public LoginStep1Code0 getLoginStep1Code0() {
        if (loginStep1Code0 == null) {
            String data = getSpUtil().getString("LoginData");
            // When nothing is saved the field stays null, so each later call reads preferences
            // again until data is saved or set.
            if (!TextUtils.isEmpty(data)) {
                loginStep1Code0 = JSON.parseObject(data, LoginStep1Code0.class);
            }
        }
        return loginStep1Code0;
    }

    public void setLoginStep1Code0(LoginStep1Code0 loginStep1Code0) {
        // Changes only the in-memory copy; the saved LoginData stays as it was. Setting null makes
        // the next get parse the saved data again.
        this.loginStep1Code0 = loginStep1Code0;
    }

    /**
     * The manager's ads info. When not held in memory, it is parsed from the saved
     * "manager_adsInfo"; null when nothing was saved.
     */
    public ManagerAdsInfo getManagerAdsInfo() {
        if (managerAdsInfo == null) {
            String json = getSpUtil().getString("manager_adsInfo");
            if (!TextUtils.isEmpty(json)) {
                managerAdsInfo = JSON.parseObject(json, ManagerAdsInfo.class);
            }
        }
        return managerAdsInfo;
    }

    /**
     * Keeps the ads info and saves its JSON text as "manager_adsInfo".
     */
    public void setManagerAdsInfo(ManagerAdsInfo managerAdsInfo, String json) {
        this.managerAdsInfo = managerAdsInfo;
        // A null json is saved as an empty string, so after the process restarts getManagerAdsInfo
        // returns null.
        getSpUtil().setCache("manager_adsInfo", json == null ? "" : json);
    }

    public List<ContactInfo> getDefineContact() {
        return defineContact;
    }

    public void setDefineContact(List<ContactInfo> defineContact) {
        // Null is replaced by an empty list, so getDefineContact never returns null.
        this.defineContact = defineContact == null ? new ArrayList<ContactInfo>() : defineContact;
    }

    /** 号码 → 头像信息 */
    public Map<String, HxImInFo> getPhone_hximinfo() {
        return phone_hximinfo;
    }

    /**
     * The phone's contacts (one entry per number), read once from the address book and then
     * kept. Never null: empty when the address book gives nothing or cannot be read.
     */
    public synchronized List<Contact> getContacts() {
        // Synchronized, so two threads making the first call read the address book once. Any
        // result, an empty one included, is kept, so contacts added or a permission granted later
        // are not seen until the process restarts.
        if (contacts == null) {
            contacts = readContacts();
        }
        return contacts;
    }

    private List<Contact> readContacts() {
        List<Contact> list = new ArrayList<Contact>();
        // The column order here fixes the indexes used below: 0 name, 1 number, 2 sort key.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // Spaces and dashes are stripped, so "12 34-5" is stored as "12345"; a number made
                // only of them is skipped.
                number = number.replace(" ", "").replace("-", "");
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                String name = cursor.getString(0);
                if (TextUtils.isEmpty(name)) {
                    name = number;
                }
                String sortKey = cursor.getString(2);
                // A missing sort key falls back to the name, which itself fell back to the number.
                list.add(new Contact(name, number, sortLetter(TextUtils.isEmpty(sortKey) ? name : sortKey)));
            }
        } catch (Exception e) {
            // 没有读取通讯录的权限等
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // After an exception the rows read so far are still returned, so a failure midway gives a
        // partial list.
        return list;
    }

    /** 分组字母:拼音首字母 A-Z,其它为 # */
    private static String sortLetter(String key) {
        String letter = PinyinLetterHelper.getPinyinFirstLetter(key);
        // Anything other than one capital A-Z, such as "a" or "AB", goes to the "#" group.
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
