/*
 * Collects a user's registration details in a form, checks them field by field when the next
 * button is pressed, and hands them on to NextForm. The email field is prefilled from the first
 * Google account on the device when its name looks like an address. The date of birth comes from a
 * date picker dialog, opened by tapping or focusing the date field. The picker's listener writes
 * the chosen date back into the field and into the year, month and day fields, which also seed the
 * dialog. Validation runs top to bottom and stops at the first field that fails.
 */
package com.galvenor.womenprotection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Registration extends ActionBarActivity {

	EditText et_mob, et_fName, et_mName, et_lName, et_eMailId, et_Date,
			et_bGroup, et_pAddress;
	ImageButton bt_Next;
	/**
	 * Date the picker dialog opens on; set to today in onCreate and replaced by each date the user
	 * picks.
	 */
	private int year,month,day;
	static final int DATE_PICKER_ID=1111;
	
	/**
	 * Keyboard service used to show the keyboard on a field that failed validation and to hide it
	 * when the date field gains focus.
	 */
	InputMethodManager imm;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registrationform);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#002e46")));
		getSupportActionBar().setTitle("Registration");

		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// Keeps the keyboard closed when the form opens; it is shown only for a field that fails
		// validation.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
		bt_Next = (ImageButton) findViewById(R.id.btNext);
		et_Date = (EditText) findViewById(R.id.etDob);
		et_bGroup = (EditText) findViewById(R.id.etBloodgrp);
		et_eMailId = (EditText) findViewById(R.id.etEmail);
		et_fName = (EditText) findViewById(R.id.etFirstName);
		et_lName = (EditText) findViewById(R.id.etLastName);
		et_mName = (EditText) findViewById(R.id.etMidName);
		et_mob = (EditText) findViewById(R.id.etMobNo);
		et_pAddress = (EditText) findViewById(R.id.etPadrdess);

		/*
		 * Getting Email Id From Android.
		 */
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// Only the first Google account is considered, and only if its name matches the platform
		// email pattern; otherwise the email field stays empty.
		Account[] accounts = AccountManager.get(Registration.this)
				.getAccountsByType("com.google");
		if (accounts.length > 0 && emailPattern.matcher(accounts[0].name).matches()) {
			String possibleEmail = accounts[0].name;
			et_eMailId.setText(possibleEmail);
		}

		bt_Next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in field order and the first failure ends the click; each failing
				// branch marks its own field, moves focus there, and clears errors left on some of
				// the fields checked before it.
				if (et_mob.getText().toString().equals("")) {
					et_mob.setError("This field can not empty.");
					et_mob.requestFocus();
					imm.showSoftInput(et_mob, InputMethodManager.SHOW_IMPLICIT);
				} else if (et_mob.getText().toString().length() < 10) {
					// Reached for text shorter than 10 characters; only length is checked, so 9
					// characters fail and any 10 or more pass.
					et_mob.setError("Enter Correct Mobile Number");
					et_mob.requestFocus();
					imm.showSoftInput(et_mob, InputMethodManager.SHOW_IMPLICIT);
				} else if (et_fName.getText().toString().equals("")) {
					et_mob.setError(null);
					et_fName.setError("This field can not be empty.");
					et_fName.requestFocus();
					imm.showSoftInput(et_fName,
							InputMethodManager.SHOW_IMPLICIT);
				}

				else if (et_lName.getText().toString().equals("")) {
					et_lName.setError("This field can not empty.");
					et_fName.setError(null);
					et_mob.setError(null);
					et_lName.requestFocus();
					imm.showSoftInput(et_lName,
							InputMethodManager.SHOW_IMPLICIT);
				}

				else if (et_eMailId.getText().toString().equals("")) {
					et_eMailId.setError("This field can not empty.");
					et_lName.setError(null);
					et_fName.setError(null);
					et_mob.setError(null);
					et_eMailId.requestFocus();
					imm.showSoftInput(et_eMailId,
							InputMethodManager.SHOW_IMPLICIT);
				}

				else if (!isEmailValid(et_eMailId.getText().toString())) {
					// Reached only for non-empty text that fails isEmailValid's pattern.
					et_eMailId.setError("Provide valid email id.");
					et_eMailId.requestFocus();
					imm.showSoftInput(et_eMailId,
							InputMethodManager.SHOW_IMPLICIT);
				}

				else if (et_Date.getText().toString().equals("")) {
					et_eMailId.setError(null);
					et_lName.setError(null);
					et_fName.setError(null);
					et_mob.setError(null);
					et_Date.setError("This field can not empty.");
					et_Date.requestFocus();
				}
				else if (!checkDate(et_Date.getText().toString())) {
					et_eMailId.setError(null);
					et_lName.setError(null);
					et_fName.setError(null);
					et_mob.setError(null);
					et_Date.setError("Enter A valid date.");
					et_Date.requestFocus();
					showDialog(DATE_PICKER_ID);			
				}


				else if (et_bGroup.getText().toString().equals("")) {
					et_bGroup.setError("This field can not empty");
					et_Date.setError(null);
					et_eMailId.setError(null);
					et_lName.setError(null);
					et_fName.setError(null);
					et_mob.setError(null);
					et_bGroup.requestFocus();
					imm.showSoftInput(et_bGroup,
							InputMethodManager.SHOW_IMPLICIT);

				} 
				else if (et_pAddress.getText().toString().equals("")) {
					et_pAddress.setError("This field can not empty.");
					et_bGroup.setError(null);
					et_Date.setError(null);
					et_eMailId.setError(null);
					et_lName.setError(null);
					et_fName.setError(null);
					et_mob.setError(null);
					et_pAddress.requestFocus();
					imm.showSoftInput(et_pAddress,
							InputMethodManager.SHOW_IMPLICIT);

				} 
				else {

					// Middle name is never checked, so it may be passed on empty.
					Intent i = new Intent(Registration.this, NextForm.class);
					i.putExtra("mobile", et_mob.getText().toString());
					i.putExtra("fName", et_fName.getText().toString());
					i.putExtra("lName", et_lName.getText().toString());
					i.putExtra("mName", et_mName.getText().toString());
					i.putExtra("eMail", et_eMailId.getText().toString());
					i.putExtra("dob", et_Date.getText().toString());
					i.putExtra("bGroup", et_bGroup.getText().toString());
					i.putExtra("pAddress", et_pAddress.getText().toString());
					startActivity(i);
					// Finishing removes the form, so going back from NextForm does not return to
					// it.
					finish();

				}
                
			}
		});
		
		final Calendar c=Calendar.getInstance();
		year=c.get(Calendar.YEAR);
		month=c.get(Calendar.MONTH);
		day=c.get(Calendar.DAY_OF_MONTH);
		
		et_Date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);
				
			}
		});
		
		
		// Gaining focus opens the picker too; the work is posted to the field's queue so it runs
		// after the focus change, and nothing happens when focus is lost.
		et_Date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				
				
				et_Date.post(new Runnable() {
					
					@Override
					public void run() {
						if(hasFocus)
						{
						imm.hideSoftInputFromWindow(et_Date.getWindowToken(),
								0);
						
						showDialog(DATE_PICKER_ID);
						}
						
					}
				});
				
				
			}
		});
		
	}

	/*
	 * Validation for Email-Id.
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		// The activity's managed-dialog support calls this the first time showDialog is given an
		// id, so the picker starts on the year, month and day held at that moment; any other id
		// gets no dialog.
		switch (id) {
		case DATE_PICKER_ID:
		return new DatePickerDialog(this, pickerListener, year, month, day);
			
		}
		return null;
	}
	
	private DatePickerDialog.OnDateSetListener pickerListener=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			year=selectedYear;
			month=selectedMonth;
			day=selectedDay;
			
			// Written day first, as checkDate reads it. DatePicker months are 0-based, hence the +1.
			// Choosing 5 March 2001 writes "5-3-2001 " with a trailing space.
			et_Date.setText(new StringBuilder().append(day).append("-").append(month+1).append("-").append(year).append(" "));
			
		}
	};
	
	private boolean checkDate(String date) {

		// Parsing reads only as far as it needs, so the trailing space the picker adds is ignored,
		// and single-digit days and months such as "5-3-2001" are accepted.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date strDate;
		try {
			strDate = sdf.parse(date);

			// Only a moment strictly before now passes; today's date parses to midnight, which
			// already lies in the past, so it passes too.
			if (System.currentTimeMillis() > strDate.getTime()) {
				
				return true;
			}
		} catch (ParseException e) {
			// Unparseable text, such as a typed "2001/03/05", falls through to false.
			e.printStackTrace();
		}

		return false;
	}


}
