/*
 * Robolectric tests of Home: the login dialog shown when no key is saved, the sync between tabs
 * and pager, the about screen, the control-room call, and the checks and outcomes of signing in.
 * setUp starts a PoliceServer and builds Home without seeding or signing in, so every test begins
 * with the login dialog up; tests that need a record seed it before submitting a key. savedKey
 * reads appKey from the profileKey preferences with "na" as the default, so "na" means no key was
 * stored.
 */
package com.galvenor.womenprotection;

import static com.galvenor.womenprotection.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.widget.EditText;

import com.galvenor.database.GroupDataBase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import police.PoliceServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    PoliceServer server;
    Home home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        home = Robolectric.buildActivity(Home.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills the latest dialog's key field and presses submit, returning that dialog so callers can
     * check whether it closed.
     */
    private Dialog submitKey(String key) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etKey)).setText(key);
        dialog.findViewById(R.id.btnSubmit).performClick();
        return dialog;
    }

    private String savedKey() {
        return home.getSharedPreferences("profileKey", Context.MODE_PRIVATE).getString("appKey", "na");
    }

    @Test
    public void launchWithoutKeyShowsLoginDialog() {
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(login.findViewById(R.id.etKey) instanceof EditText);
    }

    @Test
    public void tabsAndPagerKeepInStepAndMoreOpensAbout() throws Exception {
        ActionBar bar = home.getSupportActionBar();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewHome);
        // Four tabs, one for each TabsPagerAdapter page.
        assertEquals(4, bar.getTabCount());
        // Tab to pager and then pager to tab, so both directions of the sync are checked.
        bar.selectTab(bar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());

        shadowOf(home).clickMenuItem(R.id.action_more);
        TestSupport.nextStarted(home, More.class.getName());
    }

    @Test
    public void aboutPageLoadsItsAsset() throws Exception {
        More more = Robolectric.setupActivity(More.class);
        WebView page = (WebView) more.findViewById(R.id.webData);
        // The about content is a bundled asset loaded by file URL; reading a first byte shows the
        // asset exists and is not empty.
        assertEquals("file:///android_asset/moredata.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(more.getAssets().open("moredata.html").read() > 0);
    }

    @Test
    public void contactPageCallsControlRoom() throws Exception {
        ((ViewPager) home.findViewById(R.id.viewHome)).setCurrentItem(3);
        // Idling creates page 3's fragment before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btnCallPolice).performClick();
        Intent call = TestSupport.nextStarted(home, Intent.ACTION_CALL);
        // ACTION_CALL places the call directly instead of opening the dialer first.
        assertEquals("tel:+910000000001", call.getDataString());
    }

    @Test
    public void signInWithKeyFillsEmergencyContacts() throws Exception {
        // The key is seeded before submitting so the server knows it.
        TestSupport.seed(server, "KEY12345");
        Dialog login = submitKey("KEY12345");
        // A well-formed key with a network closes the dialog at once, while the server lookup
        // finishes later.
        assertFalse(login.isShowing());
        // The key is stored only after the server answers, so the test polls for it.
        waitUntil(() -> savedKey().equals("KEY12345"));

        GroupDataBase db = new GroupDataBase(home);
        db.open();
        ArrayList<Contact> contacts = db.readContacts("emContacts");
        // The seeded record yields two emergency contacts, stored in emContacts in order.
        assertEquals(2, contacts.size());
        assertEquals("Mother", contacts.get(0).getName());
        assertEquals("9000000002", contacts.get(1).getNumber());
    }

    @Test
    public void keyIsCheckedBeforeAsking() {
        // An empty key and a one-letter key give different field errors.
        Dialog login = submitKey("");
        EditText etKey = (EditText) login.findViewById(R.id.etKey);
        assertEquals("Enter Your Key", etKey.getError().toString());
        submitKey("K");
        assertEquals("Enter Correct Key", etKey.getError().toString());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the connection check fails, so submitting only toasts and
        // leaves the dialog open.
        shadowOf(cm).setActiveNetworkInfo(null);
        submitKey("KEY12345");
        assertEquals("Please Connect to internet and try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
    }

    @Test
    public void unknownKeyShowsLoginAgain() throws Exception {
        Dialog login = submitKey("NOSUCHKEY");
        // A refused key closes the first dialog and opens a fresh login dialog, so the wait looks
        // for a showing one that differs from the first.
        waitUntil(() -> ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.etKey) != null);
        assertEquals("Please Enter The Correct Key", ShadowToast.getTextOfLatestToast());
        assertEquals("na", savedKey());
    }

    @Test
    public void noAnswerSaysCouldNotConnect() throws Exception {
        // With the server stopped the request fails, which must toast and still leave a login
        // dialog showing with no key saved.
        server.stop();
        submitKey("KEY12345");
        waitUntil(() -> "Couldn't connect to server.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("na", savedKey());
    }
}
