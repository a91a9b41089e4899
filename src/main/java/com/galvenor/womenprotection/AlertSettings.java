/*
 * Screen showing help text and a single image button that toggles the power-button alert. The
 * on/off state is stored as 0 or 1 under "switch" in the powerAlert preferences, and the field
 * light mirrors it so each click can flip it. Turning it on saves 1, shows the disable image and
 * starts AlertService; turning it off saves 0, shows the enable image and stops the service.
 */
package com.galvenor.womenprotection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class AlertSettings extends ActionBarActivity {
    ImageButton btnAlert;
    int light;
    TextView tvDoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        tvDoc = (TextView) findViewById(R.id.tvAlertHelp);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#002e46")));
        getSupportActionBar().setTitle("Alert Settings");
        tvDoc.setText("Press power button of your phone 5-6 times, automatically SOS alert will activate. your location will be tracked and configured number will be alerted with SOS SMS followed by automatic video recording of the incident followed by call to police control room.");

        btnAlert = (ImageButton) findViewById(R.id.btnAlertSwitch);

        // CheckPwrAlert reads this same file and key.
        SharedPreferences pwrAlertPref = getSharedPreferences("powerAlert", MODE_PRIVATE);
        // A missing value defaults to 0, so the alert is off on first launch.
        light = pwrAlertPref.getInt("switch", 0);

        // The image shows the action the button will take: enable when the alert is off, disable
        // when it is on.
        if (light == 0) {
            btnAlert.setImageResource(R.drawable.enable_power);
        } else {
            btnAlert.setImageResource(R.drawable.disable_power);
        }

        btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pwrAlertPref = getSharedPreferences("powerAlert", MODE_PRIVATE);
                SharedPreferences.Editor editor = pwrAlertPref.edit();
                Intent serviceIntent=new Intent(AlertSettings.this,AlertService.class);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (light == 0) {
                    light =1;
                    editor.putInt("switch", 1);
                    btnAlert.setImageResource(R.drawable.disable_power);
                    startService(serviceIntent);
                } else {
                    light = 0;
                    editor.putInt("switch", 0);
                    btnAlert.setImageResource(R.drawable.enable_power);
                    stopService(serviceIntent);
                }
                // commit writes synchronously, so the stored state matches the button by the time
                // the click handler returns.
                editor.commit();
            }
        });

    }


}
