/*
 * Runs SosService against a local PoliceServer with video.mp4 already on external storage. The
 * signed-in key decides the result. A known key gets the upload accepted, which sets videoStat's
 * stat to 1. An unknown key is refused, which leaves stat at 0 and schedules a retry alarm two
 * minutes later.
 */
package com.galvenor.womenprotection;

import static com.galvenor.womenprotection.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import police.PoliceServer;

@RunWith(RobolectricTestRunner.class)
public class SosServiceTest {
    PoliceServer server;
    byte[] video = "recorded frames".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        // startServer also points the app at the server's port through a system property; tearDown
        // stops it after each test.
        server = TestSupport.startServer();
        TestSupport.seed(server, "KEY12345");
        TestSupport.signIn("KEY12345");
        // These bytes are what the upload test expects the server to hold under the key.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "video.mp4"))) {
            out.write(video);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int stat() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("videoStat", Context.MODE_PRIVATE)
                .getInt("stat", 0);
    }

    @Test
    public void videoIsUploaded() throws Exception {
        Robolectric.buildService(SosService.class).create().startCommand(0, 1);
        // The upload finishes asynchronously, so the test polls until stat turns 1.
        waitUntil(() -> stat() == 1);
        assertArrayEquals(video, server.videos.get("KEY12345"));
    }

    @Test
    public void refusedUploadIsRetriedInTwoMinutes() throws Exception {
        // seed stored only KEY12345, so the server has no record for this key.
        TestSupport.signIn("UNKNOWN");
        Robolectric.buildService(SosService.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        waitUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Robolectric's elapsed-realtime clock does not move while the test waits, so now plus
        // 120000 ms matches exactly.
        assertEquals(SystemClock.elapsedRealtime() + 120000, alarm.getTriggerAtMs());
        assertEquals(SosService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(0, stat());
        assertTrue(server.videos.isEmpty());
    }
}
