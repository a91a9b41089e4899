/*
 * Counts screen on and off broadcasts and, once enough have built up, starts SendLocationService
 * and opens SosActivity. The count lives in the EXTRA_PREEF preferences so it carries over between
 * broadcasts. Events are ignored entirely while the service reports itself running.
 */
package com.galvenor.womenprotection;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {

	public  static double lattitude;
	public static double longitude;

	String tableName = null;
	private int countPowerONOFF;
	MycurrentLocation mycurrentLocation;

	Context myContext;
	String msg;

	TelephonyManager telephonyManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		myContext = context;
		// Screen on and screen off both count, so every screen toggle adds one.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// While a location run is going, events neither count nor trigger.
			if (SendLocationService.isIntentServiceRunning) {
				return;
			}
			SharedPreferences sharedPreferences = context.getSharedPreferences(MoSaathiutil.EXTRA_PREEF, Context.MODE_PRIVATE);
			countPowerONOFF = sharedPreferences.getInt(MoSaathiutil.EXTRA_POWER_COUNT, 0);

			// Fires on the event that finds 5 already stored: starting from 0, events one to five
			// raise the count to 5 and the sixth starts the alert and resets it to 0. The count
			// never decays, so the events need not be close together.
			if (countPowerONOFF==5) {
				countPowerONOFF =0;
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putInt(MoSaathiutil.EXTRA_POWER_COUNT, countPowerONOFF);
				// commit writes synchronously, so the next broadcast reads the updated count.
				edit.commit();

				Intent startServiceIntent = new Intent(context, SendLocationService.class);
				context.startService(startServiceIntent);

				Intent i = new Intent(myContext, SosActivity.class);
				// A receiver's context is not an activity, so the new-task flag is needed to start
				// one from here.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myContext.startActivity(i);
				
			}else {
				countPowerONOFF = countPowerONOFF + 1;
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putInt(MoSaathiutil.EXTRA_POWER_COUNT, countPowerONOFF);
				edit.commit();
				
			}
		}

	}
	/**
	 * Scans the running services for SendLocationService by class name; true on the first match,
	 * false when none match or the list is empty.
	 */
	private boolean isServiceRunning()
	{
		ActivityManager manager = (ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services.size()>0) {
			for (int i = 0; i < services.size(); i++) {
				ActivityManager.RunningServiceInfo serviceInfo = services.get(i);
				ComponentName name = serviceInfo.service;
				if (name.getClassName().equals(SendLocationService.class.getName())) {
					return true;
				}
			}
			return false;		
		}else {
			return false;
		}
	}

}
