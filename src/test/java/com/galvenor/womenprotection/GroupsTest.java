/*
 * Robolectric tests of the group screens: GroupTab's pages, the ShowContact picker and
 * GroupDataBase storage. setUp registers PhoneContacts under the contacts authority with three
 * phone contacts and stores one emergency contact, so the picker and the pages have known data.
 * The first test adds a phone contact to a group through the picker and then deletes it, checking
 * the list and the table. The second checks that a number already in a group is refused and that a
 * group of ten accepts no more.
 */
package com.galvenor.womenprotection;

import static com.galvenor.womenprotection.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvenor.database.GroupDataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** The phone's contacts, as the contacts provider serves their numbers. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * create(null) gives an in-memory database with no file, so its rows last only as long as
         * this provider.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns take the Phone constants as their names, so queries by DISPLAY_NAME and
            // NUMBER find them.
            db.execSQL("CREATE TABLE phones (" + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The URI is ignored: every query reads the one table, whatever contacts URI is asked
            // for.
            return db.query("phones", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The given URI is returned unchanged rather than a URI for the new row.
            db.insert("phones", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registering under ContactsContract.AUTHORITY routes resolver calls for Phone.CONTENT_URI
        // to PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // Of these names only Rani starts with "Ran", which the search in the first test relies
        // on.
        String[][] phone = {{"Ravi", "9000000011"}, {"Rani", "9000000012"}, {"Sunil", "9000000013"}};
        for (String[] contact : phone) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, contact[0]);
            values.put(Phone.NUMBER, contact[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
        }
        // This emergency contact is the number that GroupTab's page 1 must show in listEmContacts.
        TestSupport.addContact("emContacts", "Mother", "9000000001");
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a page's
     * fragment can be fetched once the pager has made it.
     */
    private static GroupFragment page(GroupTab tab, int position) {
        return (GroupFragment) tab.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewHome + ":" + position);
    }

    private static ListAdapter list(GroupFragment page, int id) {
        return ((ListView) page.getView().findViewById(id)).getAdapter();
    }

    /**
     * Starts ShowContact with the given intent and waits until its list holds all three phone
     * contacts, because the list is filled after the screen opens.
     */
    private static ShowContact showContacts(Intent intent) throws Exception {
        ShowContact show = Robolectric.buildActivity(ShowContact.class, intent).setup().get();
        ListView list = (ListView) show.findViewById(R.id.listCont);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return show;
    }

    @Test
    public void groupPageAddsPhoneContactAndDeletesIt() throws Exception {
        ActivityController<GroupTab> controller = Robolectric.buildActivity(GroupTab.class).setup();
        GroupTab tab = controller.get();
        ActionBar bar = tab.getSupportActionBar();
        // Tab titles follow MessageSettings.items, and position 2 must read Relative.
        assertEquals("Relative", bar.getTabAt(2).getText());
        // Selecting the tab moves the pager, and idling lets it create page 1's fragment.
        bar.selectTab(bar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        GroupFragment friends = page(tab, 1);
        assertEquals("9000000001", ((Contact) list(friends, R.id.listEmContacts).getItem(0)).getNumber());

        friends.getView().findViewById(R.id.btnAddContact).performClick();
        Intent pick = shadowOf(tab).getNextStartedActivity();
        // Page 1 edits table wpGroup2 (and page 0 edits wpGroup1 below), so position n maps to
        // wpGroup n+1.
        assertEquals("wpGroup2", pick.getStringExtra("table"));
        ShowContact show = showContacts(pick);
        ((EditText) show.findViewById(R.id.etSearch)).setText("Ran");
        // Typing "Ran" filters Ravi, Rani and Sunil down to the single match Rani.
        ListView found = (ListView) show.findViewById(R.id.listCont);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        assertTrue(show.isFinishing());
        // Robolectric does not pass the result back by itself, so the picker's result intent is
        // handed to GroupTab here.
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, shadowOf(show).getResultIntent());
        // The pause and resume cycle is what makes the page show the member just added.
        controller.pause().resume();

        ListAdapter members = list(friends, R.id.listContact);
        assertEquals("Rani", ((Contact) members.getItem(0)).getName());
        // The row view is built only to reach its delete button; deleting must empty both the list
        // and table wpGroup2.
        members.getView(0, null, null).findViewById(R.id.ibtn_con_delete).performClick();
        assertEquals(0, members.getCount());
        GroupDataBase db = new GroupDataBase(tab);
        db.open();
        // readContacts returns null, not an empty list, for a table with no rows.
        assertNull(db.readContacts("wpGroup2"));
    }

    @Test
    public void duplicateIsRefusedAndGroupHoldsTen() throws Exception {
        // i from 0 to 9 gives 9000000010 to 9000000019, which covers all three phone numbers, so
        // whichever contact sits at row 0 is a duplicate.
        for (int i = 0; i < 10; i++) {
            TestSupport.addContact("wpGroup1", "Member", "900000001" + i);
        }
        ShowContact show = showContacts(new Intent().putExtra("table", "wpGroup1"));
        shadowOf((ListView) show.findViewById(R.id.listCont)).performItemClick(0);
        // A duplicate only raises a toast and leaves the picker open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Contact Number is already add to the group."));
        assertFalse(show.isFinishing());

        // With ten members the add button refuses before any picker is started.
        GroupTab tab = Robolectric.setupActivity(GroupTab.class);
        page(tab, 0).getView().findViewById(R.id.btnAddContact).performClick();
        assertEquals("Group can contain only 10 contacts.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab).getNextStartedActivity());
    }
}
