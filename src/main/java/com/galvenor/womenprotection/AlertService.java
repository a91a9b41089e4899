/*
 * Background service that, once started, listens for the screen turning on and off through a
 * MyReceiver registered at runtime. It returns START_STICKY so the system may restart it after
 * killing it. On destroy it unregisters that receiver and resets the keyCount value in the counter
 * preferences to 0.
 */
package com.galvenor.womenprotection;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class AlertService extends Service {

    BroadcastReceiver mReceiver;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // A repeated start keeps the one receiver already registered.
        if (mReceiver == null) {
            mReceiver = new MyReceiver();
            this.registerReceiver(mReceiver, receiverFilter);
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        Log.i("onDestroy Reciever", "Called");

        // Resetting the count here keeps the stored value from carrying over into the next run of
        // the service.
        SharedPreferences cntPref=getSharedPreferences("counter",MODE_PRIVATE);
        SharedPreferences.Editor cntEditor=cntPref.edit();
        cntEditor.putInt("keyCount",0);
        cntEditor.commit();
        super.onDestroy();

    }
}
