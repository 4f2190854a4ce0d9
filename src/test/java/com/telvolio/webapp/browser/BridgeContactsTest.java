/*
 * Checks the contacts calls the page makes through the Bridge: picking one contact, reading all,
 * adding one, and the paths where permission is missing or the feature is turned off. Before each
 * test, Rows is registered under the contacts authority, so every contacts query returns the same
 * single row and each insert is recorded in order. Answers reach the page as a javascript: url,
 * which is read back with lastUrl and compared with the expected callback call.
 */
package com.telvolio.webapp.browser;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.lastUrl;
import static com.telvolio.webapp.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeContactsTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    /**
     * The phone's contacts and media store: one row whatever is asked (contact 7, 张三 13800000000;
     * a screenshot taken just now); inserts are kept.
     */
    public static class Rows extends ContentProvider {
        /**
         * Inserts are kept in the order the app made them, so index i is the i-th insert;
         * addedContactReachesTheProvider reads entries 1 and 2.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes exactly the caller's projection, so the row fits whatever columns
            // the app asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Object> row = new ArrayList<>();
            for (String column : projection) {
                // Each column is filled by name: _id gets 7, display_name the name, _data a
                // screenshot path, and date_added the current time in seconds so it reads as just
                // taken; every other column, including the phone number, gets the number string.
                row.add(column.equals("_id") ? "7" : column.equals("display_name") ? "张三"
                        : column.equals("_data") ? "/sdcard/Pictures/Screenshots/a.png"
                        : column.equals("date_added") ? System.currentTimeMillis() / 1000 : "13800000000");
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The id is the insert count after the add, so the first insert gets 1, the second 2,
            // and each uri returned is distinct.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Rows contacts;

    @Before
    public void setUp() {
        // setupContentProvider creates Rows and registers it under ContactsContract.AUTHORITY, so
        // this field is the very instance the app writes to.
        contacts = Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
    }

    private static void grant(String permission) {
        // The grant is made on the application shadow, so it holds for any activity started after
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void pickedContactAndAllContactsReachThePage() {
        grant(Manifest.permission.READ_CONTACTS);
        MainActivity main = startMain();
        // The expected JSON has its quotes backslash-escaped, as the page receives it inside a
        // single-quoted javascript string.
        String person = "{\\\"name\\\":\\\"张三\\\",\\\"phone\\\":\\\"13800000000\\\"}";

        bridge(main).getSingleContacts("onPick");
        // getSingleContacts starts a picker for a result; the replayed result names contact 7,
        // matching the _id that Rows returns.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        assertEquals("javascript:onPick('" + person + "')", lastUrl(main));

        // All contacts comes back as a JSON array holding the one row Rows gives.
        bridge(main).getAllContacts("onAll");
        assertEquals("javascript:onAll('[" + person + "]')", lastUrl(main));
    }

    @Test
    public void addedContactReachesTheProvider() {
        grant(Manifest.permission.WRITE_CONTACTS);
        MainActivity main = startMain();
        String page = lastUrl(main);

        bridge(main).addContact("李四", "13900000000");

        // Entry 0 is not checked; entries 1 and 2 are where the test expects the name row and the
        // phone row.
        assertEquals("李四", contacts.inserted.get(1).getAsString(
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("13900000000", contacts.inserted.get(2).getAsString(
                ContactsContract.CommonDataKinds.Phone.NUMBER));
        // addContact takes no callback, so the page gets no answer
        assertEquals(page, lastUrl(main));
    }

    @Test
    public void deniedOrSwitchedOffContactsGetNoAnswer() {
        MainActivity main = startMain();
        String page = lastUrl(main);

        // With an empty callback name no permission is requested at all.
        bridge(main).getAllContacts("");
        assertNull(shadowOf(main).getLastRequestedPermission());

        bridge(main).getSingleContacts("onPick");
        // Without READ_CONTACTS the single pick asks with request code 10121, and a denial is
        // expected to show the alert below.
        assertEquals(10121, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(10121, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要您开启读取联系人权限!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The flag is turned off directly on the config instance, after which addContact only
        // shows a toast.
        AppConfig.getInstance(main).contactsEnabled = false;
        bridge(main).addContact("李四", "13900000000");
        assertEquals("您没有开启此功能", ShadowToast.getTextOfLatestToast());
        // None of the calls in this test is expected to answer the page, so its last url is
        // unchanged.
        assertEquals(page, lastUrl(main));
    }
}
