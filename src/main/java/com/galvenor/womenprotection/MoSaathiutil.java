/*
 * Shared constants and small static helpers for run-time permissions, the server address and
 * calling the control room.
 */
package com.galvenor.womenprotection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class MoSaathiutil {
	/**
	 * Key names for intents and preferences; MyReceiver uses EXTRA_PREEF as a preferences file
	 * name and EXTRA_POWER_COUNT as the stored screen-event count.
	 */
	public static final String EXTRA_ACTION_SEND_LOCATION ="EXTRA_ACTION_SEND_LOCATION";
	public static final String EXTRA_PREEF ="EXTRA_PREEF";
	public static final String EXTRA_POWER_COUNT ="EXTRA_POWER_COUNT";
	public static final String EXTRA_LATTITUDE ="EXTRA_LATTITUDE";
	public static final String EXTRA_LONGITUDE ="EXTRA_LONGITUDE";
	public static final String EXTRA_LOCATION ="EXTRA_LOCATION";
	/** The police control room: the first number every SOS message goes to. */
	public static final String CONTROL_ROOM_NUMBER ="+910000000001";
	
	
	
	
	
	public static boolean checkPermission(String permissin, Context context) {
		int statusCode = ContextCompat.checkSelfPermission(context, permissin);
		if (statusCode == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	public static void requestPermission(AppCompatActivity mContext, String[] permissions, int code ) {
		// Shows the toast only when the system says a rationale is due for the first permission in
		// the array, then always requests the whole array; the answer comes back to the activity
		// under the given code.
		if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, permissions[0])) {
			Toast.makeText(mContext, "MoSaathi need permission", Toast.LENGTH_SHORT).show();
		}
		ActivityCompat.requestPermissions(mContext, permissions, code);
	}

	/** The police server: the system property mosaathi.server, else the police's own address. */
	public static String server() {
		// Callers append a path that starts with "/", so a value given through the property should
		// end without a slash.
		return System.getProperty("mosaathi.server", "http://203.0.113.10");
	}

	public static void callControlRoom(Context context) {
		// ACTION_CALL dials at once without a confirm step and needs CALL_PHONE granted; Home
		// requests it among its PERMISSIONS.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CONTROL_ROOM_NUMBER)));
	}

	
}
