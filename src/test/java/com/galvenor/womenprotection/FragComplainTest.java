/*
 * Robolectric tests of the complaint page, Home's third tab. Each test starts a local
 * PoliceServer, seeds a record for one key and signs that key in before Home is built, then moves
 * the pager to page 2 and idles the main looper so that page's views exist. One test checks that
 * the form is prefilled with the record's phone and email and that a submitted complaint becomes a
 * mail chooser carrying the text and a camera photo. The other walks through the date, hour and
 * phone checks and then the cancel button.
 */
package com.galvenor.womenprotection;

import static com.galvenor.womenprotection.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Calendar;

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
public class FragComplainTest {
    PoliceServer server;
    Home home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Seeding and signing in must come before Home is built, so Home starts signed in instead
        // of showing its login dialog.
        TestSupport.seed(server, "KEY12345");
        TestSupport.signIn("KEY12345");
        home = Robolectric.buildActivity(Home.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewHome)).setCurrentItem(2);
        // Idling runs the pager's pending fragment work, so the complaint fields can be found
        // through home.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    /**
     * Looks fields up through the activity, which works because the pager's page is attached to
     * Home's view tree.
     */
    private EditText field(int id) {
        return (EditText) home.findViewById(id);
    }

    /**
     * Parameters follow day, month, year, hour, minute order: mm goes to etMMMM, the month, and
     * min goes to etMM, the minutes.
     */
    private void fillDate(String dd, String mm, String yy, String hh, String min) {
        field(R.id.etDD).setText(dd);
        field(R.id.etMMMM).setText(mm);
        field(R.id.etYY).setText(yy);
        field(R.id.etHH).setText(hh);
        field(R.id.etMM).setText(min);
    }

    @Test
    public void prefilledComplaintIsMailedWithCameraPhoto() throws Exception {
        // Phone and email arrive after the page opens, so the test waits for the phone before
        // checking both.
        waitUntil(() -> field(R.id.etComplainPhone).getText().length() > 0);
        assertEquals("9876543210", field(R.id.etComplainPhone).getText().toString());
        assertEquals("asha@mail.test", field(R.id.etComplainEmail).getText().toString());

        home.findViewById(R.id.btnAttchphoto).performClick();
        // The attach-photo dialog is a plain list; item 0 is the camera, which must start an
        // IMAGE_CAPTURE intent.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        Intent camera = TestSupport.nextStarted(home, "android.media.action.IMAGE_CAPTURE");
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera result comes back as a 40x30 bitmap in the data extra, the way a camera
        // returns a thumbnail.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));

        fillDate("05", "03", "2001", "10", "30");
        field(R.id.etLocation).setText("Market Road");
        field(R.id.etDetails).setText("harassment");
        home.findViewById(R.id.ibSubmit).performClick();
        // The mail intent is wrapped in a chooser, so EXTRA_INTENT is unwrapped to read its text
        // and attachment.
        Intent mail = TestSupport.nextStarted(home, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("(Mob:9876543210) want to state that I faced an incident of harassment."));
        // Hour 10 and minute 30 must be written as 10:30 AM in the complaint text.
        assertTrue(text, text.contains("took place on 05-03-2001 at 10:30 AM in Market Road."));
        Uri photo = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must be a non-empty file, so the bitmap has to be written out before the
        // mail is sent.
        assertTrue(new File(photo.getPath()).length() > 0);
    }

    @Test
    public void dateAndTimeAreCheckedAndCancelClears() {
        // With every date field empty, that message comes before any other check.
        home.findViewById(R.id.ibSubmit).performClick();
        assertEquals("Please Enter The Date And Time.", ShadowToast.getTextOfLatestToast());

        // 2001 is not a leap year, so 29 February is refused; 2000 further down is a leap year and
        // passes.
        fillDate("29", "02", "2001", "10", "30");
        home.findViewById(R.id.ibSubmit).performClick();
        assertEquals("Day Can not be greater Than 28.", ShadowToast.getTextOfLatestToast());

        // The year limit follows the current calendar year, so the test computes it instead of
        // fixing a number.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        fillDate("01", "01", String.valueOf(year + 1), "10", "30");
        home.findViewById(R.id.ibSubmit).performClick();
        assertEquals("Year can not be greater than " + year + " .", ShadowToast.getTextOfLatestToast());

        // Hour 13 is refused even though the date is valid, so the hour field takes values no
        // higher than 12.
        fillDate("29", "02", "2000", "13", "30");
        home.findViewById(R.id.ibSubmit).performClick();
        assertEquals("Please Enter The Correct Hour.", ShadowToast.getTextOfLatestToast());

        fillDate("29", "02", "2000", "10", "30");
        field(R.id.etLocation).setText("Market Road");
        field(R.id.etDetails).setText("harassment");
        // A five-digit phone fails as a field error on the phone box, not as a toast.
        field(R.id.etComplainPhone).setText("98765");
        home.findViewById(R.id.ibSubmit).performClick();
        assertEquals("Enter Correct Mobile No.", field(R.id.etComplainPhone).getError().toString());

        // Cancel empties the form, here both the details field and the day field.
        home.findViewById(R.id.ibCancel).performClick();
        assertEquals("", field(R.id.etDetails).getText().toString());
        assertEquals("", field(R.id.etDD).getText().toString());
    }
}
