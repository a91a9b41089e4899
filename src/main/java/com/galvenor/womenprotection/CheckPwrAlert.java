/*
 * Starts AlertService on any broadcast it receives, but only when the user has switched the power
 * alert on, reading the powerAlert preference that AlertSettings writes. When the switch is off or
 * unset, it does nothing.
 */
package com.galvenor.womenprotection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class CheckPwrAlert extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pwrAlertPref = context.getSharedPreferences("powerAlert", Context.MODE_PRIVATE);
        int light = pwrAlertPref.getInt("switch", 0);

        if (light != 0) {
            Log.i("Power Alert", "On");
            Intent serviceIntent = new Intent(context, AlertService.class);
            context.startService(serviceIntent);
        }
    }
}
