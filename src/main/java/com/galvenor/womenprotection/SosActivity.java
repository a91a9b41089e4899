package com.galvenor.womenprotection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import java.io.IOException;

/**
 * Opened by MyReceiver: sends the alert at once and records the incident into video.mp4 on external
 * storage. Stop, or leaving the screen, ends the recording, hands the video to SosService and calls
 * the police control room.
 */
public class SosActivity extends ActionBarActivity implements SurfaceHolder.Callback {

	SurfaceView surfaceView;
	ImageButton btnStop;
	Camera camera;
	MediaRecorder recorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#002e46")));
		getSupportActionBar().setTitle("SOS");

		// With the extra, SendLocationService sends at once instead of counting triggers.
		Intent sendIntent = new Intent(this, SendLocationService.class);
		sendIntent.putExtra("EXTRA_STRING_VALUE", "SOS");
		startService(sendIntent);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceSos);
		surfaceView.getHolder().addCallback(this);

		btnStop = (ImageButton) findViewById(R.id.btnStopSos);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setOutputFile(Environment.getExternalStorageDirectory() + "/video.mp4");
		recorder.setPreviewDisplay(holder.getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop finishes the screen itself; any other way of leaving it ends the recording here.
		if (!isFinishing()) {
			stopRecording();
		}
	}

	private void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// Thrown when stop comes before any data was recorded.
				Log.i("SOS", "Recording too short");
			}
			recorder.release();
			recorder = null;
			camera.release();
		}
		SharedPreferences.Editor editor = getSharedPreferences("videoStat", MODE_PRIVATE).edit();
		editor.putInt("stat", 0);
		editor.commit();
		startService(new Intent(this, SosService.class));
		MoSaathiutil.callControlRoom(this);
		finish();
	}
}
