/*
 * Robolectric tests of the settings screens and the power-alert path. The message screen's spinner
 * choices are saved to the sosPref preferences and restored when the screen reopens. The alert
 * switch toggles its icon, a powerAlert flag and AlertService. A boot broadcast restarts the
 * service only when that flag is 1, and six screen broadcasts to a running AlertService start
 * SendLocationService and the SOS screen.
 */
package com.galvenor.womenprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageSettingsSaveGroupAndMessage() {
        MessageSettings settings = Robolectric.setupActivity(MessageSettings.class);
        ((Spinner) settings.findViewById(R.id.spnGroup)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.spnMsg)).setSelection(1);
        // Spinner selections are delivered through the main looper, so it is drained before the
        // save click to make sure any selection listener has already run.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.btnSaveMsg).performClick();
        assertEquals("Settings Saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        SharedPreferences prefs = app.getSharedPreferences("sosPref", Context.MODE_PRIVATE);
        // The stored message is the text at message position 1, and keyPos keeps the group
        // position, 2.
        assertEquals("I'm in trouble.", prefs.getString("keyMsg", null));
        assertEquals(2, prefs.getInt("keyPos", -1));
        // A freshly set-up screen must restore group position 2 from keyPos.
        Spinner group = (Spinner) Robolectric.setupActivity(MessageSettings.class).findViewById(R.id.spnGroup);
        assertEquals(2, group.getSelectedItemPosition());
    }

    /**
     * Gives the resource id the button's current drawable was loaded from, so icons compare as
     * R.drawable ids.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void alertSwitchFlipsIconPrefAndService() {
        AlertSettings settings = Robolectric.setupActivity(AlertSettings.class);
        ImageButton button = (ImageButton) settings.findViewById(R.id.btnAlertSwitch);
        SharedPreferences prefs = app.getSharedPreferences("powerAlert", Context.MODE_PRIVATE);
        // With no saved switch value the screen shows enable_power, the off state.
        assertEquals(R.drawable.enable_power, icon(button));

        button.performClick();
        assertEquals(1, prefs.getInt("switch", 0));
        assertEquals(R.drawable.disable_power, icon(button));
        // getNextStartedService takes the entry off the queue, so the later stop check sees only
        // later starts.
        assertEquals(AlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        button.performClick();
        assertEquals(0, prefs.getInt("switch", 1));
        assertEquals(R.drawable.enable_power, icon(button));
        assertEquals(AlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootRestartsAlertServiceOnlyWhileSwitchIsOn() {
        // With no switch value saved, boot must start nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // commit writes synchronously, so the next boot broadcast sees switch 1.
        app.getSharedPreferences("powerAlert", Context.MODE_PRIVATE).edit().putInt("switch", 1).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void sixthScreenEventStartsAlertAndSosScreen() {
        // The static flag survives between tests, so it is reset here so that a value left by
        // another test cannot change the outcome.
        SendLocationService.isIntentServiceRunning = false;
        // Started twice, as CheckPwrAlert may start it again while it runs.
        ServiceController<AlertService> service =
                Robolectric.buildService(AlertService.class).create().startCommand(0, 1).startCommand(0, 2);
        // Events alternate off, on, off, on, off, on; the check at the top of each turn proves
        // none of the first five starts a service.
        for (int event = 1; event <= 6; event++) {
            assertNull(shadowOf(app).getNextStartedService());
            app.sendBroadcast(new Intent(event % 2 == 0 ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(SendLocationService.class.getName(), send.getComponent().getClassName());
        assertNull(send.getStringExtra("EXTRA_STRING_VALUE"));
        assertEquals(SosActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After the service is destroyed, one more screen-off must leave the power count at 0, so
        // the count was reset by the sixth event and nothing counts after destroy.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getSharedPreferences(MoSaathiutil.EXTRA_PREEF, Context.MODE_PRIVATE).getInt(MoSaathiutil.EXTRA_POWER_COUNT, -1));
    }
}
