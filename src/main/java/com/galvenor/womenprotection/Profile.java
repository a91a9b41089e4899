/*
 * Shows the signed-in user's profile and lets them edit their email, address and up to three
 * emergency contacts. onCreate binds the views, reads an app key from shared preferences and, if
 * one is stored, starts FetchProfile, which GETs the profile as a JSON array and fills the fields.
 * A background thread then loads the picture. The update button runs createJson, which validates
 * the form, builds a JSON body and starts UpdateData. UpdateData POSTs that body and, on a reply
 * of "1", replaces the local emergency-contact rows before closing the screen.
 */
package com.galvenor.womenprotection;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvenor.database.GroupDataBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends ActionBarActivity {

	ImageButton btnUpdate;

	EditText etAddress, etBolldGrp, etDob, etEmail, etEmName1, etEmName2,
			etEmName3, etEmNumber1, etEmNumber2, etEmNumber3, etFname, etMob;
	ImageView imgPic;
	Bitmap image;
	/**
	 * Holds the key stored under "appKey" in the "profileKey" preferences, or "na" when none is
	 * saved. It is sent as the keyData query value when fetching and as the "id" field when
	 * updating.
	 */
	String appkey;
	/**
	 * Filled only by FetchProfile.onPostExecute; imageurl is later read by the picture-loading
	 * thread.
	 */
	String mobileNo, fName, mName, lName, emailId, dob, bloodGrp, address,
			emName1, emName2, emName3, emNumber1, emNumber2, emNumber3,
			imageurl;

	ConnectionDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#002e46")));
		getSupportActionBar().setTitle("Profile");

		detector = new ConnectionDetector(this);
		// When offline, no views are bound and no click listener is set, so the screen shows only
		// the alert and no fetch or update can start.
		if (!detector.isConnectingToInternet()) {
			new DialogManager(this).showAlertDialog("No Network",
					"Please connect to internet and try again later.", false);
		} else {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			etAddress = (EditText) findViewById(R.id.etProfAddress);
			etBolldGrp = (EditText) findViewById(R.id.etProfBgroup);
			etDob = (EditText) findViewById(R.id.etProfDob);
			etEmail = (EditText) findViewById(R.id.etPfrofMail);
			etEmName1 = (EditText) findViewById(R.id.etProfEmName1);
			etEmName2 = (EditText) findViewById(R.id.etProfEmName2);
			etEmName3 = (EditText) findViewById(R.id.etProfEmName3);
			etEmNumber1 = (EditText) findViewById(R.id.etProfNumber1);
			etEmNumber2 = (EditText) findViewById(R.id.etProfNumber2);
			etEmNumber3 = (EditText) findViewById(R.id.etProfNumber3);
			etFname = (EditText) findViewById(R.id.etProfFname);
			etMob = (EditText) findViewById(R.id.etProfMob);

			imgPic = (ImageView) findViewById(R.id.imgProfPic);

			// Name, date of birth, blood group and mobile number are shown read-only; createJson
			// never reads them, so they are not sent back.
			etFname.setEnabled(false);
			etDob.setEnabled(false);
			etBolldGrp.setEnabled(false);
			etMob.setEnabled(false);
			etEmail.setFocusable(true);

			btnUpdate = (ImageButton) findViewById(R.id.btnUpdateProf);
			btnUpdate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (detector.isConnectingToInternet()) {
						createJson();
					} else {
						new DialogManager(Profile.this).showAlertDialog(
								"No Network.",
								"Please Connect to internet and try again.",
								true);
					}
				}
			});

			SharedPreferences keyPref = getSharedPreferences("profileKey", MODE_PRIVATE);
			appkey = keyPref.getString("appKey", "na");

			// With no stored key, no fetch runs and every field stays empty.
			if (!appkey.equals("na")) {
				new FetchProfile().execute(appkey);
			}
		}
	}

	/**
	 * Loads the profile: the GET runs on a worker thread, and the JSON is parsed and shown on the
	 * UI thread while a non-cancelable progress dialog blocks input.
	 */
	private class FetchProfile extends AsyncTask<String, Void, String> {

		String url, data;
		ProgressDialog dialog;

		@Override
		protected String doInBackground(String... params) {

			data = params[0];
			url = MoSaathiutil.server() + "/fortest/policecommissionerate/womensprotection_result.php";
			HttpClient client = new DefaultHttpClient();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("keyData", data));
			try {
				// The key is URL-encoded as a form pair, so a key "a b" is sent as "?keyData=a+b".
				String paramsString = URLEncodedUtils.format(nameValuePairs,
						"UTF-8");
				HttpGet request = new HttpGet(url + "?" + paramsString);
				HttpResponse httpResponse = client.execute(request);
				return EntityUtils.toString(httpResponse.getEntity());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Any network or protocol failure yields null, which onPostExecute handles through its
			// NullPointerException branch.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Profile.this);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			dialog.dismiss();
			try {
				Log.i("Result", s);
				JSONArray jArray = new JSONArray(s);
				// Only the first element of the array is used, and every listed key must be
				// present. A missing key or an empty array throws JSONException and shows the same
				// alert as a failed request.
				JSONObject jsonObject = jArray.getJSONObject(0);
				mobileNo = jsonObject.getString("mobileNo");
				fName = jsonObject.getString("fName");
				lName = jsonObject.getString("lName");
				mName = jsonObject.getString("mName");
				emailId = jsonObject.getString("mailId");
				dob = jsonObject.getString("dob");
				bloodGrp = jsonObject.getString("bGroup");
				address = jsonObject.getString("addr");
				imageurl = jsonObject.getString("image");
				emName1 = jsonObject.getString("emName1");
				emName2 = jsonObject.getString("emName2");
				emName3 = jsonObject.getString("emName3");
				emNumber1 = jsonObject.getString("emNum1");
				emNumber2 = jsonObject.getString("emNum2");
				emNumber3 = jsonObject.getString("emNum3");

				etMob.setText(mobileNo);

				// An empty middle name is dropped to avoid a double space, e.g. "First", "",
				// "Last" gives "First Last", while a middle name "M" gives "First M Last".
				if (mName.equals("")) {
					etFname.setText(fName + " " + lName);
				} else {
					etFname.setText(fName + " " + mName + " " + lName);
				}
				etEmName1.setText(emName1);
				etEmail.setText(emailId);
				etEmNumber1.setText(emNumber1);
				etAddress.setText(address);
				etBolldGrp.setText(bloodGrp);
				etDob.setText(dob);
				etEmName2.setText(emName2);
				etEmName3.setText(emName3);
				etEmNumber2.setText(emNumber2);
				etEmNumber3.setText(emNumber3);

				// The picture is downloaded off the UI thread because Android forbids network I/O
				// there. The bitmap is then handed back through imgPic.post so that the view is
				// touched only on the UI thread.
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						image = getImageBitmap(imageurl);

						imgPic.post(new Runnable() {
							public void run() {
								imgPic.setImageBitmap(image);
							}
						});
					}
				});

				thread.start();
			} catch (JSONException | NullPointerException e) {
				new DialogManager(Profile.this).showAlertDialog(
						"Something went wrong",
						"Couldn't fetch data from server. Please try after some time.", false);
			}

		}

	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, so only one error message
	 * is set per click. Each later branch clears errors left on fields checked before it, so a
	 * message disappears once its field passes. Only when every check passes is the request built
	 * and sent.
	 */
	private void createJson() {
		if (etEmail.getText().toString().equals("")) {
			etEmail.setError("Enter Email Id.");
		} else if (!isEmailValid(etEmail.getText().toString())) {
			etEmail.setError("Enter Correct Email id.");
		} else if (etAddress.getText().toString().equals("")) {
			etAddress.setError("Enter Address");
		} else if (etEmName1.getText().toString().equals("")) {
			etEmName1.setError("Enter Contact Name");
		} else if (etEmNumber1.getText().toString().equals("")) {
			etEmName1.setError(null);
			etEmNumber1.setError("Enter Mobile Number");
		} else if (!etEmName1.getText().toString().equals("")
				&& etEmNumber1.getText().toString().length() < 10) {
			etEmName1.setError(null);
			etEmNumber1.setError("Enter Correct Number.");
		} else if (etEmName2.getText().toString().equals("")
				&& !etEmNumber2.getText().toString().equals("")) {
			etEmName1.setError(null);
			etEmNumber1.setError(null);
			etEmName2.setError("Enter Contact Number");
		} else if (!etEmName2.getText().toString().equals("")
				&& etEmNumber2.getText().toString().equals("")) {
			etEmName1.setError(null);
			etEmNumber1.setError(null);
			etEmName2.setError(null);
			etEmNumber2.setError("Enter Mobile Number");
		} else if (!etEmName2.getText().toString().equals("")
				&& etEmNumber2.getText().toString().length() < 10) {
			etEmName1.setError(null);
			etEmNumber1.setError(null);
			etEmName2.setError(null);
			etEmNumber2.setError("Enter Correct Number.");
		} else if (etEmName3.getText().toString().equals("")
				&& !etEmNumber3.getText().toString().equals("")) {
			etEmName1.setError(null);
			etEmNumber1.setError(null);
			etEmName2.setError(null);
			etEmNumber2.setError(null);
			etEmName3.setError("Enter Contact Number");
		} else if (!etEmName3.getText().toString().equals("")
				&& etEmNumber3.getText().toString().equals("")) {
			etEmName1.setError(null);
			etEmNumber1.setError(null);
			etEmName2.setError(null);
			etEmNumber2.setError(null);
			etEmName3.setError(null);
			etEmNumber3.setError("Enter Mobile Number");
		} else if (!etEmName3.getText().toString().equals("")
				&& etEmNumber3.getText().toString().length() < 10) {
			etEmName1.setError(null);
			etEmNumber1.setError(null);
			etEmName2.setError(null);
			etEmNumber2.setError(null);
			etEmName3.setError(null);
			etEmNumber3.setError("Enter Correct Number.");
		} else {
			etEmName1.setError(null);
			etEmNumber1.setError(null);
			etEmName2.setError(null);
			etEmNumber2.setError(null);
			etEmName3.setError(null);
			etEmNumber3.setError(null);

			// Only the editable fields plus the key as "id" are sent; the empty strings of unused
			// optional contacts are included as well.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", appkey);
				jsonObject.put("mailId", etEmail.getText().toString());
				jsonObject.put("addr", etAddress.getText().toString());
				jsonObject.put("emName1", etEmName1.getText().toString());
				jsonObject.put("emNum1", etEmNumber1.getText().toString());
				jsonObject.put("emName2", etEmName2.getText().toString());
				jsonObject.put("emNum2", etEmNumber2.getText().toString());
				jsonObject.put("emName3", etEmName3.getText().toString());
				jsonObject.put("emNum3", etEmNumber3.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new UpdateData().execute(jsonObject.toString());
		}
	}

	/**
	 * Sends the update JSON as a UTF-8 POST body on a worker thread. On the UI thread it reads the
	 * server's plain-text reply, where a null result (request failure) lands in the
	 * NullPointerException branch.
	 */
	private class UpdateData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String data = params[0];

			String url = MoSaathiutil.server() + "/fortest/policecommissionerate/protection_update.php";
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			try {
				StringEntity sEntity = new StringEntity(data, "UTF-8");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				httpPost.setEntity(sEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity entity = httpResponse.getEntity();

				return EntityUtils.toString(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Profile.this);
			dialog.setMessage("Updating your profile.");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			dialog.dismiss();
			try {
				Log.i("Result", s);

				// Only the exact reply "1" counts as success; any other text, including "1" with
				// surrounding whitespace, shows the failure toast and keeps the screen open.
				if (s.equals("1")) {
					long i = updateEmcontacts();

					if (i > 0) {
						Toast.makeText(getApplicationContext(),
								"Profile has been updated", Toast.LENGTH_LONG)
								.show();
					}
					// The screen closes after a server success even when the local save returns 0
					// or less; in that case only the success toast is skipped.
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							"Profile could not be updated.", Toast.LENGTH_LONG)
							.show();
				}
			} catch (NullPointerException e) {
				Toast.makeText(getApplicationContext(),
						"Couldn't connect to server.", Toast.LENGTH_LONG)
						.show();
			}

		}

		/**
		 * Rewrites the local "emContacts" table to mirror the form. It first deletes all rows
		 * under that name and then inserts one row for each non-empty contact name. It returns the
		 * result of the last call made, so the caller's check reflects only the final insert.
		 */
		private long updateEmcontacts() {
			long i;
			GroupDataBase dataBase = new GroupDataBase(Profile.this);
			dataBase.open();
			// Deleting first keeps removed or renamed contacts from lingering next to the new
			// ones.
			i = dataBase.delete("emContacts");
			// Contact 1's name is non-empty after createJson's checks, so this insert always runs
			// on this path and at least one row is written.
			if (!etEmName1.getText().toString().equals("")) {
				dataBase.open();
				i = dataBase.insert(etEmName1.getText().toString(),
						etEmNumber1.getText().toString(), "emContacts");
			}

			if (!etEmName2.getText().toString().equals("")) {
				dataBase.open();
				i = dataBase.insert(etEmName2.getText().toString(),
						etEmNumber2.getText().toString(), "emContacts");
			}

			if (!etEmName3.getText().toString().equals("")) {
				dataBase.open();
				i = dataBase.insert(etEmName3.getText().toString(),
						etEmNumber3.getText().toString(), "emContacts");
			}

			return i;
		}

	}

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

	// get profile pic

	private Bitmap getImageBitmap(String url) {
		// Returns null when the URL is malformed (MalformedURLException is an IOException) or the
		// stream fails, and also whenever BitmapFactory cannot decode the data.
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			InputStream in = aURL.openStream();
			bm = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

}
