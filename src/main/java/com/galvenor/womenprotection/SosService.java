/*
 * Uploads a video file from external storage to a server as a multipart POST, retrying every two
 * minutes until the server replies with something other than "0". An int "stat" in the "videoStat"
 * preferences records success, so later starts stop at once. onStartCommand checks that flag and
 * connectivity, SendVideo reads the app key and then posts the file in the background, and
 * onPostExecute either sets the flag or schedules a retry before stopping the service.
 */
package com.galvenor.womenprotection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SosService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		//call async task for sending the video to server
		Log.i("Service", " Started");
		// 0 means not uploaded yet, which is also the default when the key was never written.
		int stat = getSharedPreferences("videoStat", MODE_PRIVATE).getInt("stat",0);
		if(stat==0) {
			ConnectionDetector check = new ConnectionDetector(this);
			if(!check.isConnectingToInternet())  {
				// The retry is scheduled before stopSelf, so the next attempt comes from the alarm
				// and the service does not have to stay running.
				callServiceAgain();
				stopSelf();
			} else {
				new SendVideo().execute();
			}
		} else {
			stopSelf();
		}
		return START_STICKY;
	}
	private class SendVideo extends AsyncTask<Void, Void, String> {
		String appkey;
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				// If the upload failed, s is null and the dereference throws NullPointerException,
				// which the catch below turns into a retry.
				Log.i("Result", s);
				if(s.equals("0")) {
					callServiceAgain();
					Log.i("Sos", "Pending Intent");
				} else {
					SharedPreferences shr = getSharedPreferences("videoStat", MODE_PRIVATE);
					SharedPreferences.Editor editor = shr.edit();
					// Writing 1 makes every later onStartCommand stop without uploading again.
					editor.putInt("stat", 1);
					editor.commit();
					Log.i("stat",String.valueOf(shr.getInt("stat",0)));
					Log.i("Sos", "Video uploaded");
				}
			} catch (NullPointerException e) {
				callServiceAgain();

			}
			stopSelf();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This runs before doInBackground, so the key is ready for the request; "na" is sent
			// if no key was stored.
			appkey = getSharedPreferences("profileKey",MODE_PRIVATE).getString("appKey","na");
			Log.i("PreEx", "started");
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MoSaathiutil.server() + "/fortest/policecommissionerate/getvideo.php");
			FileBody filebodyVideo = new FileBody(new File(Environment.getExternalStorageDirectory()+"/video.mp4"));

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			reqEntity.addPart("videoFile", filebodyVideo);

			try
			{
				reqEntity.addPart("appkey",new StringBody(appkey));

				httppost.setEntity(reqEntity);

				System.out.println("executing request " + httppost.getRequestLine());

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				return EntityUtils.toString(resEntity);
			}
			catch(UnsupportedEncodingException e)
			{
				Log.i("Unsup",e.getMessage());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A null result tells onPostExecute that the upload failed.
			return null;
		}
	}
	private void callServiceAgain() {
		Intent intentId = new Intent(this,SosService.class);
		// Request code 0 and the same intent give the same PendingIntent each time, so a new alarm
		// replaces a pending one instead of adding another.
		PendingIntent pintent = PendingIntent.getService(this,0,intentId,0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The delay is 120000 ms, which is two minutes on the boot-relative clock, and the alarm
		// wakes the device.
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 120000, pintent);
	}

}
