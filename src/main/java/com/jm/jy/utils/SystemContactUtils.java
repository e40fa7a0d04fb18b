/*
 * Keeps a set of address-book entries tagged with a per-app marker e-mail. addToSystemContact
 * inserts each contact as its own raw contact, with a name row, phone rows and the marker row.
 * deleteContactsByEmail later finds raw contact ids through that marker and deletes them. The
 * marker comes from the package name, so the two methods pair up only within the same app.
 */
package com.jm.jy.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.jm.jy.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the server-defined contacts into the phone's address book. Every contact written here
 * carries one marker e-mail address, by which deleteContactsByEmail finds and removes them again.
 */
public class SystemContactUtils {

    private Context context;
    private String markEmail;

    public SystemContactUtils(Context context) {
        // Holds the application context when there is one, so a long-lived instance does not keep
        // an activity alive. Otherwise it keeps the context it was given.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.markEmail = this.context.getPackageName() + "@contacts.local";
    }

    /**
     * Removes the contacts this class added before (those carrying the marker e-mail).
     *
     * @return how many were removed
     */
    public int deleteContactsByEmail() {
        ContentResolver resolver = context.getContentResolver();
        List<Long> rawIds = new ArrayList<Long>();
        // Looks for e-mail rows in the Data table whose address equals the marker. Each matching
        // row yields one raw contact id, so a raw contact holding the marker twice is listed
        // twice, and the second delete returns 0.
        Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID},
                Data.MIMETYPE + "=? AND " + Email.ADDRESS + "=?",
                new String[]{Email.CONTENT_ITEM_TYPE, markEmail}, null);
        // When the query returns null, nothing is collected and the method returns 0.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    rawIds.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        // The caller-is-sync-adapter flag makes the provider remove the rows outright instead of
        // only marking them deleted for a later sync.
        Uri uri = RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        int count = 0;
        // Deletes one raw contact at a time and adds up the row counts. An exception part-way
        // through leaves the earlier deletions in place.
        for (Long id : rawIds) {
            count += resolver.delete(uri, RawContacts._ID + "=?", new String[]{String.valueOf(id)});
        }
        return count;
    }

    /**
     * Writes each contact, its name with all its numbers (listPhone, or phone when the list is
     * empty), into the address book, marked as added by this app.
     */
    public void addToSystemContact(List<ContactInfo> list) throws Exception {
        // A null list does nothing. An empty list also writes nothing, since the loop never runs.
        if (list == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (ContactInfo info : list) {
            List<String> phones = new ArrayList<String>();
            // listPhone wins: phone is used only when the list is null or empty. A list holding
            // only blank strings therefore writes no number at all, because blanks are skipped
            // below.
            if (info.getListPhone() != null) {
                phones.addAll(info.getListPhone());
            }
            if (phones.isEmpty() && !TextUtils.isEmpty(info.getPhone())) {
                phones.add(info.getPhone());
            }
            // One batch per contact. If applyBatch throws, the loop stops and the contacts written
            // before it stay in the address book.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // Null account type and name create a raw contact that belongs to no account.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build());
            // Back reference 0 fills RAW_CONTACT_ID with the id produced by the first operation,
            // so this row and all the rows after it must stay behind that insert in the list.
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, info.getName())
                    .build());
            for (String phone : phones) {
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                // Every number is stored with the work type.
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, phone)
                        .withValue(Phone.TYPE, Phone.TYPE_WORK)
                        .build());
            }
            // This marker row is what deleteContactsByEmail searches for. A contact written
            // without it could not be removed by this class.
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, markEmail)
                    .withValue(Email.TYPE, Email.TYPE_OTHER)
                    .build());
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        }
    }
}
