/*
 * Second registration step: it collects a cropped profile photo and up to three emergency
 * contacts, merges them with the personal details from the launching Intent, and posts everything
 * as one JSON object to the server. Photo selection runs through onActivityResult, which hands the
 * picked image to beginCrop and the crop result to handleCrop. handleCrop fills encodedImage,
 * which sendDataToServer requires before anything else. The submit button and the Done key on the
 * last number field both call sendDataToServer, which validates the fields and starts
 * SendDataToServier; its onPostExecute turns the server's reply code into a message and may close
 * the activity.
 */
package com.galvenor.womenprotection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NextForm extends ActionBarActivity {
    EditText et_e1Name, et_e1Num, et_e2Name, et_e2Num, et_e3Name, et_e3Num;
    ImageButton bt_sub;
    ImageView img_pic;
    Bitmap yourSelectedImage;
    /**
     * encodedImage holds the Base64 JPEG of the cropped photo and stays "" until a crop succeeds,
     * which is what blocks submission; the other strings are copied from the launching Intent's
     * extras.
     */
    String encodedImage, mobile, fName, lName, mName, mailId, dob, bGrp, pAddress;
    ConnectionDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#002e46")));
        getSupportActionBar().setTitle("Registration");
        detector = new ConnectionDetector(this);
        // With no connection only the dialog is shown, so setContentView, the view lookups and
        // every listener below are skipped.
        if (!detector.isConnectingToInternet()) {
            DialogManager dialogManager = new DialogManager(NextForm.this);
            dialogManager.showAlertDialog("No Network", "Please Connect To Intetnet and try again.", false);
        } else {
            setContentView(R.layout.activity_next_form);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Set here so the equals check in sendDataToServer has a non-null value before any
            // photo is chosen.
            encodedImage = "";
            img_pic = (ImageView) findViewById(R.id.imgPic);
            et_e1Name = (EditText) findViewById(R.id.etName);
            et_e1Num = (EditText) findViewById(R.id.etNum);
            et_e2Name = (EditText) findViewById(R.id.etC2name);
            et_e2Num = (EditText) findViewById(R.id.etC2num);
            et_e3Name = (EditText) findViewById(R.id.etC3name);
            et_e3Num = (EditText) findViewById(R.id.etC3num);
            bt_sub = (ImageButton) findViewById(R.id.btSub);
            // These extras come from the previous registration screen; a missing extra leaves the
            // matching field null.
            Intent intent = getIntent();
            mobile = intent.getStringExtra("mobile");
            fName = intent.getStringExtra("fName");
            lName = intent.getStringExtra("lName");
            mName = intent.getStringExtra("mName");
            mailId = intent.getStringExtra("eMail");
            dob = intent.getStringExtra("dob");
            bGrp = intent.getStringExtra("bGroup");
            pAddress = intent.getStringExtra("pAddress");
            bt_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDataToServer();
                }
            });
            img_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crop.pickImage(NextForm.this);
                }
            });
            // Pressing Done on the third contact's number submits just like the button; other
            // editor actions return false so the keyboard handles them normally.
            et_e3Num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sendDataToServer();
                        handled = true;
                    }
                    return handled;
                }
            });
        }

    }

    /**
     * The crop always writes to the same "cropped" file in the cache directory, so each new crop
     * overwrites the last; asSquare forces a 1:1 crop.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Log.i("URi", outputUri.toString());
        Crop.of(source, outputUri).asSquare().start(this);
    }

    /**
     * On success the cropped image is shown, then re-encoded for upload. If reading the bitmap
     * throws IOException, encodedImage keeps its earlier value. A canceled crop matches neither
     * branch and changes nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                yourSelectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Crop.getOutput(result));
                img_pic.setImageBitmap(yourSelectedImage);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality 30 out of 100 keeps the Base64 string sent in the JSON body small,
                // at the cost of image detail.
                yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                byte[] b = baos.toByteArray();
                // Base64.DEFAULT wraps its output with line breaks, and the string is sent with
                // them included.
                encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.getError extracts the failure carried in the result Intent, and its message is
            // shown as is.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Two steps: a successful pick starts a crop on the returned Uri, and the crop's result is
        // forwarded whatever its code so handleCrop can tell success, error and cancel apart; a
        // canceled pick is ignored.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(imageReturnedIntent.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, imageReturnedIntent);
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is marked, with error marks cleared
     * on fields earlier in the order. Contact 1 is required. Contacts 2 and 3 are optional, but if
     * either field of one is filled both must be, and the number must be at least 10 characters.
     * Example: a contact 2 name with number "98765" (5 characters) passes both emptiness checks
     * and stops at "Enter Correct Number." on et_e2Num.
     */
    private void sendDataToServer() {
        if (encodedImage.equals("")) {
            Toast.makeText(getApplicationContext(), "Please Provide your photo.", Toast.LENGTH_LONG).show();
        } else if (et_e1Name.getText().toString().equals("")) {
            et_e1Name.setError("Enter Contact Name");
        } else if (et_e1Num.getText().toString().equals("")) {
            et_e1Name.setError(null);
            et_e1Num.setError("Enter Mobile Number");
        } else if (!et_e1Name.getText().toString().equals("") && (et_e1Num.getText().toString().length() < 10)) {
            et_e1Name.setError(null);
            et_e1Num.setError("Enter Correct Number.");
        } else if (et_e2Name.getText().toString().equals("") && !et_e2Num.getText().toString().equals("")) {
            et_e1Name.setError(null);
            et_e1Num.setError(null);
            et_e2Name.setError("Enter Contact Number");
        } else if (!et_e2Name.getText().toString().equals("") && et_e2Num.getText().toString().equals("")) {
            et_e1Name.setError(null);
            et_e1Num.setError(null);
            et_e2Name.setError(null);
            et_e2Num.setError("Enter Mobile Number");
        } else if (!et_e2Name.getText().toString().equals("") && (et_e2Num.getText().toString().length() < 10)) {
            et_e1Name.setError(null);
            et_e1Num.setError(null);
            et_e2Name.setError(null);
            et_e2Num.setError("Enter Correct Number.");
        } else if (et_e3Name.getText().toString().equals("") && !et_e3Num.getText().toString().equals("")) {
            et_e1Name.setError(null);
            et_e1Num.setError(null);
            et_e2Name.setError(null);
            et_e2Num.setError(null);
            et_e3Name.setError("Enter Contact Number");
        } else if (!et_e3Name.getText().toString().equals("") && (et_e3Num.getText().toString().equals(""))) {
            et_e1Name.setError(null);
            et_e1Num.setError(null);
            et_e2Name.setError(null);
            et_e2Num.setError(null);
            et_e3Name.setError(null);
            et_e3Num.setError("Enter Mobile Number");
        } else if (!et_e3Name.getText().toString().equals("") && (et_e3Num.getText().toString().length() < 10)) {
            et_e1Name.setError(null);
            et_e1Num.setError(null);
            et_e2Name.setError(null);
            et_e2Num.setError(null);
            et_e3Name.setError(null);
            et_e3Num.setError("Enter Correct Number.");
        } else {
            et_e1Name.setError(null);
            et_e1Num.setError(null);
            et_e2Name.setError(null);
            et_e2Num.setError(null);
            et_e3Name.setError(null);
            et_e3Num.setError(null);
            // Optional contacts left empty are sent as "" rather than omitted.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobileNo", mobile);
                jsonObject.put("fName", fName);
                jsonObject.put("mName", mName);
                jsonObject.put("lName", lName);
                jsonObject.put("mailId", mailId);
                jsonObject.put("dob", dob);
                jsonObject.put("bGroup", bGrp);
                jsonObject.put("addr", pAddress);
                jsonObject.put("image", encodedImage);
                jsonObject.put("emName1", et_e1Name.getText().toString());
                jsonObject.put("emNum1", et_e1Num.getText().toString());
                jsonObject.put("emName2", et_e2Name.getText().toString());
                jsonObject.put("emNum2", et_e2Num.getText().toString());
                jsonObject.put("emName3", et_e3Name.getText().toString());
                jsonObject.put("emNum3", et_e3Num.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("Request", jsonObject.toString());
            // Connectivity is checked again because it may have dropped since onCreate.
            if (!detector.isConnectingToInternet()) {
                DialogManager dialogManager = new DialogManager(this);
                dialogManager.showAlertDialog("No Network", "Please connect to internet and try again.", true);
            } else {
                // The JSON text is the task's only parameter, so the network call runs off the UI
                // thread.
                new SendDataToServier().execute(jsonObject.toString());
            }
        }
    }

    /**
     * onPreExecute blocks the screen with a progress dialog. doInBackground posts the JSON and
     * returns the raw response body, or null on failure. onPostExecute dismisses the dialog and
     * reacts to the body.
     */
    private class SendDataToServier extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(NextForm.this);
            // Made non-cancelable so the user cannot act on the form until the reply arrives.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // A null body from a failed request makes the calls below throw NullPointerException,
            // which the catch turns into the connection message.
            try {
                Log.i("Result", s);
                // The body is compared as exact text, so a reply like "1" followed by a newline
                // falls through to the final else.
                if (s.equals("1")) {
                    Toast.makeText(getApplicationContext(), "Ooops!!!Technical Problem. Please try again.", Toast.LENGTH_LONG).show();
                } else if (s.equals("2")) {
                    Toast.makeText(getApplicationContext(), "This mobile number already exists in our system. Please enter your unique key which you should have received in your email to access the app.", Toast.LENGTH_LONG).show();
                    // For "2" the activity closes right after the toast.
                    NextForm.this.finish();
                } else if (s.equals("3") || s.equals("4")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NextForm.this);
                    builder.setTitle("Registration Under Precess.");
                    builder.setMessage("After verification you will be sent a unique verfication key in your email using which you can access the app.");
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NextForm.this.finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.confirm);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // Any other body, including an empty one, lands here.
                    Toast.makeText(getApplicationContext(), "Em. Contacts could not be added to database.", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), "Could not connect to internet. Please try again.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json = params[0];
            String Url = MoSaathiutil.server() + "/fortest/policecommissionerate/womensprotection.php";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Url);
            try {
                StringEntity stringEntity = new StringEntity(json, "UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                httpPost.setEntity(stringEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                return EntityUtils.toString(httpEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
