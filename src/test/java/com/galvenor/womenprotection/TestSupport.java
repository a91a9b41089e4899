package com.galvenor.womenprotection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.galvenor.database.GroupDataBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import police.PoliceServer;

final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the next activity started with this action or class, passing over others (Home's
     * permission request may come first).
     */
    static Intent nextStarted(Activity activity, String actionOrClass) throws Exception {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (actionOrClass.equals(i.getAction())
                        || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the police server stand-in on a free port and points the app at it. */
    static PoliceServer startServer() throws IOException {
        PoliceServer server = new PoliceServer(0);
        System.setProperty("mosaathi.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A registered user as the stand-in keeps one, under the given key. */
    static void seed(PoliceServer server, String key) {
        Map<String, String> r = new HashMap<>();
        String[] fields = {"mobileNo", "9876543210", "fName", "Asha", "mName", "", "lName", "Rao",
                "mailId", "asha@mail.test", "dob", "5-3-2001", "bGroup", "O+", "addr", "12 Lake Road",
                "emName1", "Mother", "emNum1", "9000000001", "emName2", "Sister", "emNum2", "9000000002",
                "emName3", "", "emNum3", ""};
        for (int i = 0; i < fields.length; i += 2) {
            r.put(fields[i], fields[i + 1]);
        }
        server.records.put(key, r);
        server.photos.put(key, jpeg());
    }

    /** Saves the key as Home does once the server accepts it. */
    static void signIn(String key) {
        RuntimeEnvironment.getApplication().getSharedPreferences("profileKey", Context.MODE_PRIVATE)
                .edit().putString("appKey", key).commit();
    }

    static void addContact(String table, String name, String number) {
        GroupDataBase db = new GroupDataBase(RuntimeEnvironment.getApplication());
        db.open();
        db.insert(name, number, table);
    }

    /**
     * Keeps every text sent, where Robolectric keeps only the last: {number, text} each. It is set
     * for all tests in robolectric.properties, as SmsManager's one instance gets its shadow once.
     */
    @Implements(SmsManager.class)
    public static class RecordingSmsManager extends ShadowSmsManager {
        static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

        /** A text longer than one SMS fails on the radio and, with no sent intent, goes unseen. */
        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent,
                PendingIntent deliveryIntent) {
            if (SmsMessage.calculateLength(text, false)[0] == 1) {
                sent.add(new String[] {to, text});
            }
        }

        /** Splits as the framework does, without the SIM lookup that Robolectric lacks. */
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            return SmsMessage.fragmentText(text);
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts,
                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            sent.add(new String[] {to, String.join("", parts)});
        }
    }
}
