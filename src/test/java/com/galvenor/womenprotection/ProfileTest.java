/*
 * Robolectric tests of the Profile screen, run against a PoliceServer that setUp seeds and signs
 * in with one key. One test checks that the profile is fetched into the form with the mobile field
 * locked, that a named contact needs a number, and that an update reaches the server and rewrites
 * emContacts locally. The other checks that with no network an alert holds the screen open until
 * OK closes it.
 */
package com.galvenor.womenprotection;

import static com.galvenor.womenprotection.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvenor.database.GroupDataBase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import police.PoliceServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    PoliceServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.seed(server, "KEY12345");
        TestSupport.signIn("KEY12345");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileIsFetchedAndUpdated() throws Exception {
        Profile profile = Robolectric.setupActivity(Profile.class);
        EditText mobile = (EditText) profile.findViewById(R.id.etProfMob);
        ImageView photo = (ImageView) profile.findViewById(R.id.imgProfPic);
        // The wait is for the photo bitmap; by then the fetched text fields must also be filled.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("9876543210", mobile.getText().toString());
        assertEquals("asha@mail.test", ((EditText) profile.findViewById(R.id.etPfrofMail)).getText().toString());
        // The mobile number is shown but can't be edited.
        assertFalse(mobile.isEnabled());

        ((EditText) profile.findViewById(R.id.etProfEmName3)).setText("Friend");
        // A third name without a number is refused with an error on the number field.
        profile.findViewById(R.id.btnUpdateProf).performClick();
        assertEquals("Enter Mobile Number",
                ((EditText) profile.findViewById(R.id.etProfNumber3)).getError().toString());

        ((EditText) profile.findViewById(R.id.etProfNumber3)).setText("9000000003");
        profile.findViewById(R.id.btnUpdateProf).performClick();
        // A successful update finishes Profile, so the toast and the server record are checked
        // after that.
        waitUntil(profile::isFinishing);
        assertEquals("Profile has been updated", ShadowToast.getTextOfLatestToast());
        // server.records maps each key to its field map; emName3 holds the third emergency name.
        assertEquals("Friend", server.records.get("KEY12345").get("emName3"));

        GroupDataBase db = new GroupDataBase(profile);
        db.open();
        ArrayList<Contact> contacts = db.readContacts("emContacts");
        // The two seeded contacts plus the new third one make three, in slot order.
        assertEquals(3, contacts.size());
        assertEquals("9000000003", contacts.get(2).getNumber());
    }

    @Test
    public void noNetworkClosesProfile() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before Profile starts, so its startup check fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        Profile profile = Robolectric.setupActivity(Profile.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The alert alone leaves the screen open; only OK finishes it.
        assertFalse(profile.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
    }
}
