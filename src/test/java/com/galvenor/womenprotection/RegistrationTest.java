/*
 * Robolectric tests of the two-step registration. Registration validates personal details and
 * hands them as extras to NextForm, which needs a cropped photo and an emergency contact before it
 * sends everything to the PoliceServer. openNextForm builds NextForm straight from extras so the
 * second step can be tested alone, and pickPhoto plays both the gallery and the crop screen by
 * writing JPEG files and returning their results. The tests cover field errors, the date picker, a
 * successful registration and a refused repeat of a mobile number.
 */
package com.galvenor.womenprotection;

import static com.galvenor.womenprotection.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import police.PoliceServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    PoliceServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the text and returns the field so callers can read its error afterwards.
     */
    private static EditText type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
        return field;
    }

    @Test
    public void formIsValidatedAndHandedToNextForm() {
        Registration form = Robolectric.setupActivity(Registration.class);
        // Five digits is refused as a mobile number.
        EditText mobile = type(form, R.id.etMobNo, "98765");
        form.findViewById(R.id.btNext).performClick();
        assertEquals("Enter Correct Mobile Number", mobile.getError().toString());

        type(form, R.id.etMobNo, "9876543210");
        type(form, R.id.etFirstName, "Asha");
        type(form, R.id.etLastName, "Rao");
        // An email with no dot after the at sign is refused.
        EditText email = type(form, R.id.etEmail, "asha@mail");
        form.findViewById(R.id.btNext).performClick();
        assertEquals("Provide valid email id.", email.getError().toString());

        type(form, R.id.etEmail, "asha@mail.test");
        // A birth date far in the future is refused.
        EditText dob = type(form, R.id.etDob, "01-01-2999");
        form.findViewById(R.id.btNext).performClick();
        assertEquals("Enter A valid date.", dob.getError().toString());

        dob.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December; the field then reads 31-12-2001
        // with a trailing space.
        picker.updateDate(2001, 11, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31-12-2001 ", dob.getText().toString());

        type(form, R.id.etBloodgrp, "O+");
        type(form, R.id.etPadrdess, "12 Lake Road");
        form.findViewById(R.id.btNext).performClick();
        // With every check passed, Registration starts NextForm with the entered values as extras
        // and finishes.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(NextForm.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobile"));
        assertEquals("31-12-2001 ", next.getStringExtra("dob"));
        assertTrue(form.isFinishing());
    }

    private NextForm openNextForm() {
        // The extras use the first form's keys; dob ends with a space, as the date picker writes
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextForm.class)
                .putExtra("mobile", "9876543210").putExtra("fName", "Asha").putExtra("mName", "")
                .putExtra("lName", "Rao").putExtra("eMail", "asha@mail.test")
                .putExtra("dob", "5-3-2001 ").putExtra("bGroup", "O+").putExtra("pAddress", "12 Lake Road");
        return Robolectric.buildActivity(NextForm.class, intent).setup().get();
    }

    /**
     * Writes TestSupport's JPEG bytes so the file decodes as an image.
     */
    private static void writeJpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TestSupport.jpeg());
        }
    }

    /** Picks a photo and answers the crop screen as android-crop would. */
    private static void pickPhoto(NextForm form) throws IOException {
        ShadowActivity shadow = shadowOf(form);
        // Tapping the photo starts a picker for a result, and the picked file's URI comes back as
        // its data.
        form.findViewById(R.id.imgPic).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File picked = new File(form.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // NextForm then starts CropImageActivity with an EXTRA_OUTPUT URI; the test writes that
        // file itself and returns the same URI.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(cropped.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
    }

    @Test
    public void nextFormRegistersWithThePolice() throws Exception {
        NextForm form = openNextForm();
        // Submitting without a photo is refused before any other check.
        form.findViewById(R.id.btSub).performClick();
        assertEquals("Please Provide your photo.", ShadowToast.getTextOfLatestToast());

        pickPhoto(form);
        type(form, R.id.etName, "Mother");
        // Six digits is refused as a contact number.
        EditText number = type(form, R.id.etNum, "900000");
        form.findViewById(R.id.btSub).performClick();
        assertEquals("Enter Correct Number.", number.getError().toString());

        type(form, R.id.etNum, "9000000001");
        form.findViewById(R.id.btSub).performClick();
        // The success alert appears only after the server answers, so the test polls its title.
        waitUntil(() -> "Registration Under Precess.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();

        // The server holds just this one record, so the first value is the new registration.
        Map<String, String> record = server.records.values().iterator().next();
        assertEquals("9876543210", record.get("mobileNo"));
        assertEquals("Mother", record.get("emName1"));
        // The photo bytes must reach the server as well.
        assertTrue(server.photos.values().iterator().next().length > 0);
        // OK on the success alert finishes NextForm.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(form::isFinishing);
    }

    @Test
    public void repeatedMobileNumberIsRefused() throws Exception {
        // The seeded record already holds mobile 9876543210, the same number the form sends, so
        // this registration must be refused.
        TestSupport.seed(server, "KEY12345");
        NextForm form = openNextForm();
        pickPhoto(form);
        type(form, R.id.etName, "Mother");
        type(form, R.id.etNum, "9000000001");
        form.findViewById(R.id.btSub).performClick();
        waitUntil(form::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This mobile number already exists"));
        // Still one record, so the refused registration stored nothing.
        assertEquals(1, server.records.size());
    }
}
