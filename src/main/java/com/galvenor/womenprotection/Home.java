/*
 * Main screen: a four-tab pager plus a one-time key check against the police server. On start it
 * asks for the run-time permissions, then either shows the key dialog when no key is stored or
 * checks that a location provider is on. The dialog runs CheckKey in the background, which sends
 * the key by HTTP GET, stores it when accepted and replaces the "emContacts" table with up to
 * three emergency contacts from the reply; failures reopen the dialog. Tab selection and pager
 * position are kept in step through onTabSelected and the page listener.
 */
package com.galvenor.womenprotection;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvenor.adapters.TabsPagerAdapter;
import com.galvenor.database.GroupDataBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity implements ActionBar.TabListener {

	// The dangerous permissions the app uses; targetSdk 23 asks for them at run time.
	static final String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS,
			Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CALL_PHONE };

	/**
	 * One tab is added per icon in this order, so the array length sets the tab count and tab i
	 * drives pager page i.
	 */
	private int[] tabIcon = { R.drawable.home, R.drawable.settings,
			R.drawable.complain, R.drawable.contact };

	TabsPagerAdapter adapter;
	private ActionBar actionBar;
	ViewPager pager;
	Dialog dialog;
	TextView tvRegister;
	ImageButton btnSubmit;
	EditText etKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Asks for the whole PERMISSIONS array under request code 1; the request is asynchronous,
		// so the setup below continues without waiting for the answer.
		MoSaathiutil.requestPermission(this, PERMISSIONS, 1);
		
		SharedPreferences sharedPreferences  = getSharedPreferences("profileKey", MODE_PRIVATE);
		// "na" marks that no key is saved; CheckKey writes the real key under "appKey" once the
		// server accepts it.
		String key = sharedPreferences.getString("appKey", "na");
		if(key.equals("na"))
		{
			createDialog();
		}else
		{
			statusCheck();
		}
		
		pager = (ViewPager) findViewById(R.id.viewHome);
		
		actionBar = getSupportActionBar();

		adapter = new TabsPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#002e46")));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#04405f")));
		
		
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Each tab gets a custom view holding only its icon.
		for (int tabI : tabIcon) {
			View actionBarLayout = getLayoutInflater().inflate(
					R.layout.app_tab, null);
			ImageView img = (ImageView) actionBarLayout
					.findViewById(R.id.imgTabIcon);
			img.setImageResource(tabI);
			ActionBar.Tab tab = actionBar.newTab().setCustomView(actionBarLayout).setTabListener(this);
			actionBar.addTab(tab);
		}
		
		
		// Together with onTabSelected this keeps both in step: a swipe selects the matching tab,
		// and a tab tap moves the pager.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
			@Override
			public void onPageScrolled(final int position, final float positionOffset,
					final int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});
		
	}
	public void statusCheck() {

	    LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
	    // The prompt appears only when both GPS and network location are off; either one on is
	    // enough to skip it.
	    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
	        buildAlertMessageNoGps();
	    }
	}

	private void buildAlertMessageNoGps() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // Not cancelable, so the user must answer: Yes opens the system location settings, No just
	    // closes the prompt.
	    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                   startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                        dialog.cancel();       
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void createDialog() 
	{
		// A new Dialog is built on each call and the view fields are rebound to it, so CheckKey
		// can call this again after a failure.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.login_dialog);
		
		tvRegister = (TextView) dialog.findViewById(R.id.tvRegister);
		btnSubmit = (ImageButton) dialog.findViewById(R.id.btnSubmit);
		etKey = (EditText) dialog.findViewById(R.id.etKey);
		
		
		btnSubmit.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				String key = etKey.getText().toString();
				// Rejects an empty key and a one-character key; two or more characters go on to
				// the connectivity check.
				if(key.equals(""))
				{
					etKey.setError("Enter Your Key");
				}else if(key.length()<2)
				{
					etKey.setError("Enter Correct Key");
				}else
				{
					ConnectionDetector dector = new ConnectionDetector(Home.this);
					if(!dector.isConnectingToInternet())
					{
						Toast.makeText(Home.this, "Please Connect to internet and try again.", Toast.LENGTH_LONG).show();
					}else
					{
						// The dialog closes before the request starts; the result handler opens a
						// fresh one if the key fails.
						dialog.dismiss();
						new CheckKey().execute(key);
					}
				}
					
			}
		});
		
		
		tvRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(Home.this , Registration.class);
				startActivity(i);
			}
		});
		
		// Back cannot close it, so the user must submit a key or go to Registration.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_more:
			Intent i = new Intent(Home.this , More.class);
			startActivity(i);
			break;
		}
		// Returns true for every item, including ones the switch does not handle.
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) 
	{
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) 
	{

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) 
	{

	}
	
	/**
	 * Sends the entered key to the server off the main thread and acts on the reply on the main
	 * thread. A reply of "0" means the key was rejected; any other text is read as a JSON array
	 * whose first object carries the emergency contacts.
	 */
	private class CheckKey extends AsyncTask<String, Void, String>
	{
		/**
		 * Shadows the outer login Dialog field; this one is the progress spinner shown while the
		 * request runs.
		 */
		ProgressDialog dialog;
		/**
		 * The key being checked, kept so onPostExecute can store it.
		 */
		String data;
		@Override
		protected String doInBackground(String... params) 
		{
			data = params[0];
			
			String url = MoSaathiutil.server() + "/fortest/policecommissionerate/response_protection.php";
			HttpClient client = new DefaultHttpClient();
			ArrayList<NameValuePair> nameValuePairs;
			
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("keyData", data));

			try 
			{
				// Form-encodes the key into a query string, e.g. key AB12 gives "keyData=AB12"
				// appended after "?".
				String paramsString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
				HttpGet request = new HttpGet(url + "?" + paramsString);
				HttpResponse httpResponse = client.execute(request);
				
				return EntityUtils.toString(httpResponse.getEntity());
				
			} catch(UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			} catch(ClientProtocolException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			// Any encoding, protocol or I/O failure ends here with null, which onPostExecute
			// treats as a connection failure.
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Home.this);
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			dialog.dismiss();
			try{
				// A null reply makes this block throw NullPointerException, which lands in the
				// catch at the end.
				Log.i("Result", s);
				if(s.equals("0"))
				{
					createDialog();
					Toast.makeText(getApplicationContext(), "Please Enter The Correct Key", Toast.LENGTH_SHORT).show();
				}else
				{
					// The key is stored before the reply is parsed, so it stays stored even when
					// parsing below fails, and the next launch skips the dialog.
					SharedPreferences shr = getSharedPreferences("profileKey", MODE_PRIVATE);
					SharedPreferences.Editor editor = shr.edit();
					editor.putString("appKey", data);
					editor.apply();
					
					try {
						// Only the first element is read; e.g.
						// [{"emName1":"A","emNum1":"1","emName2":"",...}] yields a single row.
						JSONArray jArr = new JSONArray(s); 
						JSONObject jsonObject = jArr.getJSONObject(0);
						String emName1 = jsonObject.getString("emName1");
						String emName2 = jsonObject.getString("emName2");
						String emName3 = jsonObject.getString("emName3");
						String emNumber1 = jsonObject.getString("emNum1");
						String emNumber2 = jsonObject.getString("emNum2");
						String emNumber3 = jsonObject.getString("emNum3");
						GroupDataBase handler = new GroupDataBase(Home.this);
						handler.open();
						// Clears the old emergency contacts first, so the table holds only this
						// reply's entries, at most three.
						handler.delete("emContacts");
						// A slot with an empty name is skipped together with its number.
						if(!emName1.equals(""))
						{
							handler.open();
							handler.insert(emName1, emNumber1, "emContacts");
						}
						if(!emName2.equals(""))
						{
							handler.open();
							handler.insert(emName2, emNumber2, "emContacts");
						}
						if(!emName3.equals(""))
						{
							handler.open();
							handler.insert(emName3, emNumber3, "emContacts");
						}
						// Runs the location-provider check here because onCreate skipped it while
						// no key was saved.
						statusCheck();
					} catch (JSONException e) 
					{
						e.printStackTrace();
						createDialog();
					}
					
				}
			}catch(NullPointerException e)
			{
				// Reached when the request returned null; the user gets the key dialog again.
				createDialog();
				Toast.makeText(Home.this, "Couldn't connect to server.", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	
}
