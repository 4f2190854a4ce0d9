/*
 * Reads and writes the device address book through the ContactsContract provider, using the
 * Context given at construction. readContacts lists every phone row, readPickedContact resolves
 * the Uri returned by a contact picker with two queries, and addContact inserts a new contact as
 * one batch. Each query closes its cursor in a finally block, and contact read or write permission
 * must be granted before a call.
 */
package com.telvolio.webapp.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录读取与添加
 */
public class ContactHelper {

    /**
     * Used only for its ContentResolver and kept for the helper's lifetime.
     */
    private final Context mContext;

    public ContactHelper(Context context) {
        this.mContext = context;
    }

    /**
     * 读取全部联系人 (每个号码一条)
     */
    public List<ContactModel> readContacts() {
        List<ContactModel> contacts = new ArrayList<>();
        // Queries the phone data table, so a contact with two numbers yields two entries with the
        // same name, and a contact with no number does not appear.
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // A null cursor gives an empty list, not null.
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                ContactModel contact = new ContactModel();
                // Column indexes follow the projection order: 0 is the name, 1 the number.
                contact.setName(cursor.getString(0));
                contact.setPhone(cursor.getString(1));
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * 读取通讯录选择页返回的联系人 (姓名和第一个号码)
     */
    public ContactModel readPickedContact(Intent data) {
        Uri contactUri = data.getData();
        // Only a missing Uri gives null; once a Uri is present a model is always returned.
        if (contactUri == null) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        ContactModel contact = new ContactModel();
        String contactId = null;
        Cursor cursor = resolver.query(contactUri, new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(0);
                    contact.setName(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        // When the picked Uri yields no row, the model comes back without name or phone.
        if (contactId == null) {
            return contact;
        }
        // Second query: the phone rows of that contact id, of which only the first row's number is
        // used.
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (phones != null) {
            try {
                if (phones.moveToFirst()) {
                    contact.setPhone(phones.getString(0));
                }
            } finally {
                phones.close();
            }
        }
        return contact;
    }

    /**
     * 添加联系人 (姓名 + 手机号)
     */
    public boolean addContact(AddContact contact) {
        if (contact == null) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The first operation inserts a raw contact with null account type and name, which stores
        // it as a local contact not tied to any account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // withValueBackReference with index 0 fills RAW_CONTACT_ID with the id produced by the
        // first operation, so the name and phone rows attach to the raw contact created in the
        // same batch.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            // applyBatch runs the three inserts in order; any exception, such as a missing
            // permission, is logged and reported as false.
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
