/*
 * Checks that the main screen's button opens the contact list and that the list holds whatever the
 * phone's contacts provider returns. One test registers PhoneContacts under the contacts authority
 * and expects its two rows; the other registers nothing and expects an empty list.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.fenrora.ou.fenrora_moke.activity.ContactActivity;
import com.fenrora.ou.fenrora_moke.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactTest extends ServerTest {

    /** The phone's contacts: two people with numbers. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets the same two rows, whatever the uri or selection; MatrixCursor
            // rejects rows of another length, so the query must ask for exactly two columns, read
            // as name then number.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"李四", "13800000002"});
            cursor.addRow(new Object[] {"王五", "13800000003"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations change nothing and report no type, uri or affected rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /**
     * Signs in, then follows the main button and expects ContactActivity to be the activity
     * started next.
     */
    private ContactActivity openContacts() throws Exception {
        TestHelper.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_button).performClick();
        return TestHelper.next(main, ContactActivity.class);
    }

    private static int rows(ContactActivity contacts) {
        // Counts through the list's adapter, so no layout or scrolling is needed.
        return ((ListView) contacts.findViewById(R.id.list_normal)).getAdapter().getCount();
    }

    @Test
    public void mainButtonListsThePhonesContacts() throws Exception {
        // Registered before any screen opens so that the contacts query finds it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ContactActivity contacts = openContacts();
        assertEquals(2, rows(contacts));
        assertEquals("李四", TestHelper.text(contacts, R.id.list_normal_name));
        assertEquals("13800000002", TestHelper.text(contacts, R.id.list_normal_number));
    }

    @Test
    public void noContactsGiveAnEmptyList() throws Exception {
        // With no provider registered, the list ends up with no rows.
        assertEquals(0, rows(openContacts()));
    }
}
