/*
 * Lets the user pick a phone contact for a contact group table and returns it to the calling
 * activity. All phone numbers are loaded in the background behind a progress dialog, then shown in
 * a list. Typing in the search box refills the same list with the names that start with the typed
 * text. A tapped contact already in the table is refused with a toast; otherwise its name and
 * number are returned as the result and the screen closes.
 */
package com.galvenor.womenprotection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galvenor.adapters.ShowAdapter;
import com.galvenor.database.GroupDataBase;

import java.util.ArrayList;

public class ShowContact extends ActionBarActivity {


	String table;
	ArrayList<Contact> contacts;
	ShowAdapter adapter;
	ListView list_show;
	EditText et_search;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#002e46")));
		getSupportActionBar().setTitle("Select Contact");
		setContentView(R.layout.activity_show_contact);
		Bundle bundle = getIntent().getExtras();
		// Group table named by the caller, used to check tapped contacts for duplicates.
		table = bundle.getString("table");
		list_show = (ListView) findViewById(R.id.listCont);
		et_search = (EditText) findViewById(R.id.etSearch);	
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Clears and refills the same list object the adapter shows, so
				// notifyDataSetChanged displays only the matching rows; typing "Ra" keeps every
				// name beginning with "Ra".
				contacts.clear();
		Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						"display_name like ?", new String[] { s + "%" }, null);
				while (phones.moveToNext()) {
					Contact contact = new Contact();
					String name = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String phoneNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					contact.setName(name);
					contact.setNumber(phoneNumber);
					contacts.add(contact);
				}
				phones.close();
				adapter.notifyDataSetChanged();
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		new FetchData().execute();
	}

	private boolean checkData(Contact c, String table)
	{
		GroupDataBase db = new GroupDataBase(this);
		db.open();
		// True when GroupDataBase.checkContact finds the contact already stored in the given
		// table.
		return db.checkContact(c, table);
	}
	
	private class FetchData extends AsyncTask<Void, Void, ArrayList<Contact>> {


		ProgressDialog dialog;

		@Override
		protected ArrayList<Contact> doInBackground(Void... params) {

			// Stores the new list in the activity field and returns that same object, so the list
			// given to onPostExecute is the one the search box later clears and refills.
			contacts=new ArrayList<>();
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					null, null, null);
			// The phone URI gives one row per phone number, so a person with two numbers appears
			// twice.
			while (phones.moveToNext()) {
				Contact contact = new Contact();
				String name = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String phoneNumber = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				contact.setName(name);
				contact.setNumber(phoneNumber);
				contacts.add(contact);
			}
			phones.close();
				return contacts;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(ShowContact.this,
					"Loading Contacts", "Please Wait");

		}

		@Override
		protected void onPostExecute(final ArrayList<Contact> contacts) {

			super.onPostExecute(contacts);
			dialog.dismiss();
			adapter=new ShowAdapter(ShowContact.this,contacts);
			list_show.setAdapter(adapter);
			list_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Indexes into the list currently shown, which after a search holds only the
					// matching contacts.
					Contact c=contacts.get(position);
					
					if(checkData(c, table))
					{
						Toast
						.makeText(
								ShowContact.this,
								"Contact Number is already add to the group. Please select another contact",
								Toast.LENGTH_LONG).show();
					}
					else
					{
					
					Intent i = new Intent();
					Bundle b2 = new Bundle();
					b2.putString("name", c.getName());
					b2.putString("num", c.getNumber());
					i.putExtras(b2);
					setResult(RESULT_OK, i);
					finish();
					}
				}
			});

		}

		
	}
}
