/*
 * Lets the user pick a default contact group and one of three preset SOS texts, and saves both to
 * the "sosPref" preferences. The spinners start at the saved positions, their listeners copy the
 * current choice into pos, sosPos and msg, and Save writes those three values and closes the
 * screen.
 */
package com.galvenor.womenprotection;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

public class MessageSettings extends ActionBarActivity{
	
	Spinner spnGroup;
	Spinner spnSos;
	
	ArrayAdapter<String> adapter;
	ArrayAdapter<String> sosAdapter;
	
	/**
	 * The saved "keyPos" is a position in this array, 0 for Family through 3 for Others, so the
	 * order matters.
	 */
	static String items[] = {"Family","Friends","Relative","Others"};
	String sosMsgs[] = {"Please Help Me!!","I'm in trouble.","Need Help ASAP"};
	
	String msg = "";
	
	int pos,sosPos;
	ImageButton btnSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_ettings);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#002e46")));
		getSupportActionBar().setTitle("Message Settings");
		
		spnGroup = (Spinner) findViewById(R.id.spnGroup);
		spnSos = (Spinner) findViewById(R.id.spnMsg);
		btnSave = (ImageButton) findViewById(R.id.btnSaveMsg);
		
		SharedPreferences shr = getSharedPreferences("sosPref", MODE_PRIVATE);
		
		adapter = new ArrayAdapter<String>(MessageSettings.this, android.R.layout.simple_spinner_dropdown_item,items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sosAdapter  = new ArrayAdapter<String>(MessageSettings.this, android.R.layout.simple_spinner_dropdown_item,sosMsgs);
		sosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnGroup.setAdapter(adapter);
		spnSos.setAdapter(sosAdapter);
		
		// Restores the saved positions, defaulting to the first entry. Spinner also reports the
		// restored selection to the listeners below once laid out, so pos, sosPos and msg hold it
		// even if the user changes nothing.
		spnGroup.setSelection(shr.getInt("keyPos", 0));
		spnSos.setSelection(shr.getInt("keySosPos", 0));
		
		spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				pos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				pos = 0;
			}
		});
		
		spnSos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				sosPos = position;
				msg = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				sosPos = 0;
				msg = "";
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences shr = getSharedPreferences("sosPref", MODE_PRIVATE);
				SharedPreferences.Editor editor = shr.edit();
				editor.putString("keyMsg", msg);
				editor.putInt("keySosPos", sosPos);
				editor.putInt("keyPos", pos);
				// commit writes synchronously, so the values are on disk before the screen
				// finishes.
				editor.commit();
				Toast.makeText(MessageSettings.this, "Settings Saved.", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
