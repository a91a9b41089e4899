/*
 * Sends an alert SMS with the device's location when started with an intent. Each intent builds
 * and connects a location client. onConnected then requests location updates, reads the last known
 * location and passes it to sendMsg, while onConnectionFailed sends without a location. sendMsg
 * builds the text from stored preferences and hands it to SendMessgae with the contact group table
 * chosen in preferences. Intents without the string extra are counted instead, and an alert goes
 * out only after a burst of quick triggers.
 */
package com.galvenor.womenprotection;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class SendLocationService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener,LocationListener
{
	/**
	 * Set from each intent; null selects the counting path in sendMsg instead of an immediate
	 * send.
	 */
	private String EXTRA_STRING_VALUE;
		Location myLocation;
	String msg;
	private LocationRequest mLocationRequest;
	int pos;
	public SendLocationService()
	{
		super("SendLocationService");
	}
	
	/**
	 * Static, so it can be read without an instance; set on the first intent and cleared in
	 * onDestroy.
	 */
	public static boolean isIntentServiceRunning = false;
	TelephonyManager telephonyManager;
	boolean isTimerStarted;
	String tableName = null;
	/**
	 * Created when the service is constructed, so its delayed tasks run on that thread's looper
	 * rather than on the worker thread that runs onHandleIntent.
	 */
	Handler handler = new Handler();
	
	private GoogleApiClient mGoogleApiClient;
	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		
		
		// A new client is built and connected for every intent, replacing the last one. The alert is
		// sent from onConnected once the connection succeeds, not from here.
		buildGoogleApiClient();
		if (!isIntentServiceRunning)
		{
			isIntentServiceRunning = true;
		}
		EXTRA_STRING_VALUE = intent.getStringExtra("EXTRA_STRING_VALUE");
		if (!isTimerStarted)
		{
			// Stop listening for locations and end the service after 35 seconds
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mGoogleApiClient.isConnected())
						LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, SendLocationService.this);
					stopSelf();
				}
			}, 35000);
		}
		
	}
	
	/**
	 * Synchronized because it replaces the shared client; any previous client is disconnected
	 * before the new one is built and connected.
	 */
	protected synchronized void buildGoogleApiClient()
	{
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
		mGoogleApiClient.connect();
	}
	@Override
	public void onDestroy() {
		// Ending the service drops the location client and clears the static running flag.
		if(mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
		isIntentServiceRunning = false;
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		if(mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
		super.onLowMemory();
	}

	private void sendMsg(Location myLocations) {

		// A non-null extra sends at once; the else branch below needs several rapid triggers
		// first.
		if (EXTRA_STRING_VALUE != null) {

			SharedPreferences shrKey = getSharedPreferences("profileKey", MODE_PRIVATE);
			msg = "Unique Id: "
							+ shrKey.getString("appKey", "n/a") + "\n";
			SharedPreferences shr = getSharedPreferences("sosPref", MODE_PRIVATE);
						
			msg += "Alert message from 'Mo Saathi'.\n";
			String savedMsg = shr.getString("keyMsg", "Please Help Me!!");
				msg += savedMsg;
			// Positions 0 to 3 pick tables wpGroup1 to wpGroup4; any other value leaves tableName
			// as it was, null if never set.
			pos = shr.getInt("keyPos", 0);
			
			switch (pos) {
			case 0:
				tableName = "wpGroup1";
				break;
			case 1:
				tableName = "wpGroup2";
				break;
			case 2:
				tableName = "wpGroup3";
				break;
			case 3:
				tableName = "wpGroup4";
				break;

			}
				myLocation = myLocations;
				if (myLocation != null)
				{
					double latitude = myLocation.getLatitude();
					double longitude = myLocation.getLongitude();
						msg += "\nMy Location is : "
							+ "http://maps.google.com/?q=" + latitude + ","
							+ longitude;
				}
			
					Log.i("MESSAGE", msg);
						telephonyManager = (TelephonyManager) this
								.getSystemService(TELEPHONY_SERVICE);
				// With no SIM or an unknown SIM state nothing is sent and a toast tells the user;
				// the counting branch below skips silently instead.
				if ((telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
						|| (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN))
				{
					Toast.makeText(SendLocationService.this,
							"Message can not be sent.", Toast.LENGTH_LONG)
							.show();
				} else
				{
				SendMessgae sendMessgae = new SendMessgae(this);
					sendMessgae.sendLocation(msg, tableName);

				}
			}
			 else
			{
				// Send only after several triggers less than a second apart
				SharedPreferences shr = getSharedPreferences("counter", MODE_PRIVATE);
				SharedPreferences.Editor editor = shr.edit();
				// Counts calls less than 1000 ms after the previous one, and a longer gap resets
				// the count to 0. Calls at 0, 400, 800, 1200 and 1600 ms give counts 0, 1, 2, 3
				// and 4, so the fifth call sends the alert and restarts the count.
				int count = shr.getInt("keyCount", 0);
				long currentTime = System.currentTimeMillis();
				long diff = currentTime - shr.getLong("time", 0);
				Log.i("Diff", String.valueOf(diff));
				if (diff < 1000)
				{
					count++;
				} else
				{
					count = 0;
				}
				if (count >= 4) {
					count = 0;
					editor.putLong("time", 0);

					SharedPreferences shrKey = getSharedPreferences("profileKey", MODE_PRIVATE);
					msg = "Unique Id: "
							+ shrKey.getString("appKey", "n/a") + "\n";
				SharedPreferences shr2 = getSharedPreferences("sosPref", MODE_PRIVATE);
					  msg += "Alert message from 'Mo Saathi'.\n";
						String savedMsg = shr2.getString("keyMsg", "Please Help Me!!");
				msg += savedMsg;
					pos = shr2.getInt("keyPos", 0);

					switch (pos) {
					case 0:
						tableName = "wpGroup1";
						break;
					case 1:
						tableName = "wpGroup2";
						break;
					case 2:
						tableName = "wpGroup3";
						break;
					case 3:
						tableName = "wpGroup4";
						break;

					}
					if (myLocations != null) {
						double latitude = myLocations.getLatitude();
						double longitude = myLocations.getLongitude();
						msg += "\nMy Location is : "
								+ "http://maps.google.com/?q=" + latitude + ","
								+ longitude;
					}

					Log.i("MESSAGE>>", msg);
					
						telephonyManager = (TelephonyManager) this
								.getSystemService(TELEPHONY_SERVICE);
						if ((telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
								&& (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN))
					{
						SendMessgae sendMessgae = new SendMessgae(this);
						sendMessgae.sendLocation(msg, tableName);
					}

				}
				// Every call stores its time, whether or not it sent, so the next call measures
				// its gap from this one.
				editor.putLong("time", currentTime);
				Log.i("Count", String.valueOf(count));
				editor.putInt("keyCount", count);
				editor.apply();
			}
		}
	
	
	/**
	 * Requests updates, then reads the last known fix, requesting updates again when there is
	 * none. It sends at once with whatever it has, so a null fix gives a message without a
	 * location line.
	 */
	private Location getlocation()
	{
		startLocationUpdates();
		myLocation=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if(myLocation==null){
			startLocationUpdates();
		}
		sendMsg(myLocation);
		return myLocation;
	}
	
	
	@Override
	public void onConnected(Bundle bundle) {
		
		// On M and above, the location is read only when fine location permission is held; without
		// it nothing is sent.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	        if(MoSaathiutil.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,this)){
	        	myLocation=getlocation();
	        }
	    }else{
	    	myLocation=getlocation();
	    }
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
		Log.v("SendLocationService", "Connection suspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.v("SendLocationService", "Connection failed");
		// Without location services the alert still goes out, without the location line.
		sendMsg(null);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Keeps the newest non-null fix in myLocation; null updates are ignored.
		if(location!=null){
			myLocation=location;
		}
	}
	
	protected void startLocationUpdates() {
	    mLocationRequest = LocationRequest.create()
	        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
	        .setInterval(10 * 1000)        // 10 seconds, in milliseconds
	        .setFastestInterval(5 * 1000); // 5 seconds, in milliseconds
	    // Either fine or coarse permission is enough; with neither, no updates are requested.
	    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
	            || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	    Log.d("SendLocationService", "Location updates requested");
	    }
	}
	
	}
