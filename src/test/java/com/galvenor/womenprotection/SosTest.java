/*
 * Drives SendLocationService, Home's SOS button and SosActivity end to end, checking the texts
 * caught by RecordingSmsManager. setUp gives each test a signed-in key, a message, a group choice,
 * one emergency contact, two group contacts, location permission, a ready SIM and a GPS fix.
 * Services are built from the intent the app started and run until a condition holds, since their
 * work finishes asynchronously. Most tests expect four texts, sent in a fixed order. The SOS
 * screen tests also check recording to video.mp4, the start of SosService and the call to the
 * first police number.
 */
package com.galvenor.womenprotection;

import static com.galvenor.womenprotection.TestSupport.RecordingSmsManager.sent;
import static com.galvenor.womenprotection.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SosTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // sent is static and shared by every test, so it is emptied first.
        sent.clear();
        TestSupport.signIn("KEY12345");
        // keyPos 1 picks wpGroup2 here, so of the two group contacts only Friend's number is
        // expected to get the alert.
        app.getSharedPreferences("sosPref", Context.MODE_PRIVATE).edit().putString("keyMsg", "Need Help ASAP").putInt("keyPos", 1).commit();
        TestSupport.addContact("emContacts", "Mother", "9000000001");
        TestSupport.addContact("wpGroup2", "Friend", "9000000005");
        TestSupport.addContact("wpGroup1", "Cousin", "9000000006");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        simState(TelephonyManager.SIM_STATE_READY);
        fix(20.25, 85.5);
    }

    private void fix(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix is stamped with the current time so it counts as the newest fix a provider has.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private void simState(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    /** Runs the service for the intent the app started, as the system would, until done holds. */
    private void runService(Intent intent, Callable<Boolean> done) throws Exception {
        // Fails early if the app started some other service.
        assertEquals(SendLocationService.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ServiceController<SendLocationService> service =
                Robolectric.buildService(SendLocationService.class, intent).create().startCommand(0, 1);
        waitUntil(done);
        service.destroy();
    }

    @Test
    public void alertGoesToPoliceContactsAndChosenGroup() throws Exception {
        Intent intent = new Intent(app, SendLocationService.class).putExtra("EXTRA_STRING_VALUE", "SOS");
        runService(intent, () -> sent.size() == 4);
        // The two police numbers come first, then the emergency contact, then the chosen group's
        // contact; Cousin in wpGroup1 gets nothing.
        String[] to = {"+910000000001", "+910000000002", "9000000001", "9000000005"};
        for (int i = 0; i < 4; i++) {
            assertEquals(to[i], sent.get(i)[0]);
        }
        // The group contact's text must start with the key line and hold the message and a maps
        // link built from the fix 20.25, 85.5.
        String text = sent.get(3)[1];
        assertTrue(text, text.startsWith("Unique Id: KEY12345\n"));
        assertTrue(text, text.contains("Need Help ASAP\nMy Location is : http://maps.google.com/?q=20.25,85.5"));
        // The stop timer fires after the service has ended and let its client go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
    }

    @Test
    public void longAlertArrivesWhole() throws Exception {
        // A 32-character key and long coordinates push the text past one SMS. RecordingSmsManager
        // drops oversized single-part sends, so arriving whole proves the app split the text into
        // parts.
        String key = "5F0E2A7C9B3D4E6F8A1B2C3D4E5F6A7B";
        TestSupport.signIn(key);
        fix(20.296058712345678, 85.824539812345678);
        Intent intent = new Intent(app, SendLocationService.class).putExtra("EXTRA_STRING_VALUE", "SOS");
        runService(intent, () -> sent.size() == 4);
        String text = sent.get(3)[1];
        // The coordinates appear as Double.toString gives them, so 20.296058712345678 reads
        // 20.29605871234568.
        assertTrue(text, text.startsWith("Unique Id: " + key + "\n") && text.endsWith("=20.29605871234568,85.82453981234568"));
    }

    @Test
    public void repeatedIntentsShareOneConnection() throws Exception {
        SendLocationService service = Robolectric.buildService(SendLocationService.class).create().get();
        Intent intent = new Intent(app, SendLocationService.class).putExtra("EXTRA_STRING_VALUE", "SOS");
        // Handling the intent twice before the looper runs must still get the alert to all four
        // numbers.
        service.onHandleIntent(intent);
        service.onHandleIntent(intent);
        waitUntil(() -> sent.size() == 4);
    }

    @Test
    public void alertGoesOutWithoutLocationServices() throws Exception {
        SendLocationService service = Robolectric.buildService(SendLocationService.class).create().get();
        // After five connection failures, the alert must still reach all four numbers; with no
        // location, its text ends at the message itself.
        for (int tap = 0; tap < 5; tap++) {
            service.onConnectionFailed(new ConnectionResult());
        }
        waitUntil(() -> sent.size() == 4);
        assertTrue(sent.get(0)[1].endsWith("Need Help ASAP"));
    }

    @Test
    public void noSimMeansNoMessage() throws Exception {
        simState(TelephonyManager.SIM_STATE_ABSENT);
        Intent intent = new Intent(app, SendLocationService.class).putExtra("EXTRA_STRING_VALUE", "SOS");
        // With no SIM the service only shows this toast; the test waits for it, then checks that
        // nothing was sent.
        runService(intent, () -> "Message can not be sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void homeSosButtonSendsOnFifthQuickTap() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View sos = home.findViewById(R.id.btnSos);
        SharedPreferences counter = app.getSharedPreferences("counter", Context.MODE_PRIVATE);
        // Taps count while less than a second apart; a longer pause starts the count again.
        int[] counts = {0, 1, 2, -1, 0, 1, 2, 3};
        for (int count : counts) {
            if (count < 0) {
                // Sleeps past the one-second window in real time, so the next tap starts a new
                // count.
                Thread.sleep(1100);
                continue;
            }
            // Each tap saves a new time. Waiting for that time to grow, not only for the count,
            // tells this tap's run from the previous one, since the count can repeat 0.
            long before = counter.getLong("time", 0);
            sos.performClick();
            // Every tap starts SendLocationService, which keeps the count, so each started service
            // must be run for the tap to register.
            runService(shadowOf(app).getNextStartedService(),
                    () -> counter.getLong("time", 0) > before && counter.getInt("keyCount", -1) == count);
        }
        assertTrue(sent.isEmpty());
        sos.performClick();
        runService(shadowOf(app).getNextStartedService(), () -> sent.size() == 4);
        assertEquals(0, counter.getInt("keyCount", -1));
    }

    private SosActivity recordingSosScreen(ActivityController<SosActivity> controller) throws Exception {
        SosActivity sos = controller.setup().get();
        // Setting up the screen starts an alert, which is run to its four texts before recording
        // is checked.
        runService(shadowOf(app).getNextStartedService(), () -> sent.size() == 4);
        SurfaceView preview = (SurfaceView) sos.findViewById(R.id.surfaceSos);
        // Robolectric never creates the fake surface itself, so its callbacks are called by hand
        // to start recording.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        ShadowMediaRecorder recorder = shadowOf(sos.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "video.mp4").getPath(), recorder.getOutputPath());
        // stat is set to 1 so the later check proves the hand-over resets it to 0.
        app.getSharedPreferences("videoStat", Context.MODE_PRIVATE).edit().putInt("stat", 1).commit();
        return sos;
    }

    private void assertHandedOnAndCalled(SosActivity sos) {
        // The recorder is cleared, stat is reset, SosService is started, and one ACTION_CALL goes
        // to the first police number before the screen finishes.
        assertNull(sos.recorder);
        assertEquals(0, app.getSharedPreferences("videoStat", Context.MODE_PRIVATE).getInt("stat", -1));
        assertEquals(SosService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent call = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+910000000001", call.getDataString());
        // A second started activity, such as a repeated call, fails the test.
        assertNull(shadowOf(sos).getNextStartedActivity());
        assertTrue(sos.isFinishing());
    }

    @Test
    public void sosScreenSendsRecordsAndStopHandsOn() throws Exception {
        ActivityController<SosActivity> controller = Robolectric.buildActivity(SosActivity.class);
        SosActivity sos = recordingSosScreen(controller);
        // Stop is followed by pause, and both still must produce only one call.
        sos.findViewById(R.id.btnStopSos).performClick();
        controller.pause();
        assertHandedOnAndCalled(sos);
    }

    @Test
    public void leavingSosScreenEndsRecordingToo() throws Exception {
        ActivityController<SosActivity> controller = Robolectric.buildActivity(SosActivity.class);
        SosActivity sos = recordingSosScreen(controller);
        // Pausing without Stop must end recording and hand over the same way.
        controller.pause();
        assertHandedOnAndCalled(sos);
    }
}
