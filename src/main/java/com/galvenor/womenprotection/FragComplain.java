/*
 * Collects an incident complaint (date, time, place, details, contact data and an optional photo)
 * and hands it to an email app as a prefilled message. When the view is created, the form's views
 * are bound. If a stored app key exists and a connection is available, FetchProfile also asks the
 * server for the user's profile and fills in the name, phone and email. Submitting runs a chain of
 * checks over the date, time and text fields. A camera photo is first written to a file by
 * WriteImage, whose completion then calls sendEmail, while a gallery photo's content Uri is
 * attached directly. The fields bitmap and selectedImage, set in onActivityResult, carry the
 * chosen photo between these steps.
 */
package com.galvenor.womenprotection;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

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

public class FragComplain extends Fragment implements View.OnClickListener {
    EditText etLocation, etName, etPhnNo, etEmail;
    EditText etDD, etMMM,etYY,etHH,etmm;
    ImageView img;
    ImageButton btnAttach,ibCancel,ibSubmit;
    Spinner mySpinner;
    ArrayAdapter<String> adapter;
    /**
     * Entries for the AM/PM spinner; the selected one is read on submit and appended after the
     * time in the message.
     */
    String spinnerData[] = {"AM", "PM"};
    /**
     * bitmap holds the photo shown in the preview, while selectedImage is the Uri that gets
     * attached; a non-null bitmap with a null Uri marks a camera photo that still has to be saved.
     */
    Bitmap bitmap = null;
    Uri selectedImage;
    String fileName;
    /**
     * Snapshot of the form taken on submit and read later by sendEmail, possibly after WriteImage
     * finishes in the background.
     */
    String dd,mmm, yy, hh, mm, amPm, details, location, name, phnNum, email;
    EditText etDetails;
    /**
     * Captured once when the view is created, so the "not in the future" date checks compare
     * against that moment, not the moment of submission.
     */
    Calendar calendar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_complain, container, false);
        etLocation = (EditText) view.findViewById(R.id.etLocation);
        etName = (EditText) view.findViewById(R.id.etComplainName);
        etPhnNo = (EditText) view.findViewById(R.id.etComplainPhone);
        etEmail = (EditText) view.findViewById(R.id.etComplainEmail);
        img = (ImageView) view.findViewById(R.id.imgComplainPhoto);
        btnAttach = (ImageButton) view.findViewById(R.id.btnAttchphoto);
        etDetails = (EditText) view.findViewById(R.id.etDetails);
        etDD = (EditText) view.findViewById(R.id.etDD);
        etMMM = (EditText) view.findViewById(R.id.etMMMM);
        etYY = (EditText) view.findViewById(R.id.etYY);
        etHH = (EditText) view.findViewById(R.id.etHH);
        etmm = (EditText) view.findViewById(R.id.etMM);
        mySpinner = (Spinner) view.findViewById(R.id.spinner);
        // The same name is used for every save, so each camera photo overwrites the previous file
        // in the external storage root.
        fileName = "complainImage.jpeg";
        ibCancel = (ImageButton) view.findViewById(R.id.ibCancel);
        ibSubmit = (ImageButton)view.findViewById(R.id.ibSubmit);
        ibCancel.setOnClickListener(this);
        ibSubmit.setOnClickListener(this);
        btnAttach.setOnClickListener(this);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, spinnerData);
        mySpinner.setAdapter(adapter);
        //Get Current Time
        calendar = Calendar.getInstance(TimeZone.getDefault());

        // "na" is the default when no key has been saved; the profile fetch is skipped then, and
        // also when there is no connection.
        String appkey = getActivity().getSharedPreferences("profileKey", Context.MODE_PRIVATE).getString("appKey", "na");
        if (!appkey.equals("na")) {
            ConnectionDetector detector = new ConnectionDetector(getActivity());
            if (detector.isConnectingToInternet()) {
                new FetchProfile().execute(appkey);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCancel:
                // Clears only the text fields; the spinner, the attached photo and its preview
                // keep their state.
                etDD.setText("");
                etDetails.setText("");
                etEmail.setText("");
                etHH.setText("");
                etLocation.setText("");
                etmm.setText("");
                etMMM.setText("");
                etName.setText("");
                etPhnNo.setText("");
                etYY.setText("");
                break;
            case R.id.btnAttchphoto:
                // Lets the user pick a source: position 0 starts the camera with request code 11
                // and position 1 the gallery with 12, the codes onActivityResult switches on.
                final Dialog d = new Dialog(getActivity());
                ListView list = new ListView(getActivity());
                String[] items = {"Camera", "Gallery"};
                ArrayAdapter<String> camAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent;
                        // The chooser is dismissed before launching so it does not remain over the
                        // fragment when the result comes back.
                        d.dismiss();
                        switch (position) {
                            case 0:
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, 11);
                                break;
                            case 1:
                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 12);
                                break;
                            default:
                                break;
                        }
                    }
                });
                list.setAdapter(camAdapter);
                d.setContentView(list);
                d.setTitle("Attach Photo Using..");
                d.setCancelable(true);
                d.show();
                break;
            case R.id.ibSubmit:
                dd = etDD.getText().toString();
                mmm = etMMM.getText().toString();
                yy = etYY.getText().toString();
                hh = etHH.getText().toString();
                mm = etmm.getText().toString();
                // AM/PM as chosen in the spinner
                amPm = String.valueOf(mySpinner.getSelectedItem());
                details = etDetails.getText().toString();
                location = etLocation.getText().toString();
                name = etName.getText().toString();
                phnNum = etPhnNo.getText().toString();
                email = etEmail.getText().toString();

                // All five date and time fields must be non-empty before any of them is parsed.
                if (!(dd.equals("")) && !(mmm.equals(""))  && !(yy.equals("")) && !(hh.equals("")) && !(mm.equals(""))) {
                    // Day must be at most two characters and no more than 31, so "31" passes but
                    // "031" is rejected by length.
                    if (!(dd.length() > 2) && Integer.parseInt(dd) <= 31) {
                        // In a year not divisible by 4, February days above 28 are refused, e.g.
                        // 29-2-2023 gives 2023 % 4 = 3 and shows the toast; this runs before the
                        // month range check.
                        if (!((Integer.parseInt(yy) % 4) == 0)
                                && Integer.parseInt(mmm) == 2 && Integer.parseInt(dd) > 28) {
                            Toast.makeText(getActivity(), "Day Can not be greater Than 28.", Toast.LENGTH_LONG).show();
                            break;
                        }
                        if (!(mmm.length() > 2) && (Integer.parseInt(mmm) <= 12)) {
                            // Year must be exactly four characters, e.g. "24" is rejected here.
                            if (yy.length() == 4) {

                                // Rejects dates after the captured calendar moment: a later year,
                                // the same year with a later month (Calendar.MONTH is zero-based,
                                // hence the +1), or the same month with a later day. With a
                                // calendar date of 15-6-Y, 1-7-Y fails on the month and 20-6-Y
                                // fails on the day.
                                if (Integer.parseInt(yy) > calendar.get(Calendar.YEAR)) {
                                    Toast.makeText(getActivity(), "Year can not be greater than " + (calendar.get(Calendar.YEAR)) + " .", Toast.LENGTH_LONG).show();
                                    break;
                                } else if (Integer.parseInt(yy) == calendar.get(Calendar.YEAR) && Integer.parseInt(mmm) > (calendar.get(Calendar.MONTH) + 1)) {
                                    Toast.makeText(getActivity(), "Month can not be greater than " + ((calendar.get(Calendar.MONTH) + 1)) + " .", Toast.LENGTH_LONG).show();
                                    break;
                                } else if ((Integer.parseInt(yy) == calendar.get(Calendar.YEAR)) && (Integer.parseInt(mmm) == (calendar.get(Calendar.MONTH) + 1)) && Integer.parseInt(dd) > calendar.get(Calendar.DATE)) {
                                    Toast.makeText(getActivity(), "Day can not be greater than " + (calendar.get(Calendar.DATE)) + " .", Toast.LENGTH_LONG).show();
                                    break;
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please Enter The Correct Year.", Toast.LENGTH_LONG).show();
                                break;
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please Enter The Correct Month.", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // In a year divisible by 4, February days above 29 are refused, e.g.
                        // 30-2-2024 gives 2024 % 4 = 0 and shows the toast.
                        if (((Integer.parseInt(yy) % 4) == 0) && Integer.parseInt(mmm) == 2 && Integer.parseInt(dd) > 29) {
                            Toast.makeText(getActivity(), "Day Can not be greater Than 29.", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // The hour is limited to 12 because AM/PM comes from the spinner; minutes
                        // are limited to 59.
                        if (!(hh.length() > 2) && Integer.parseInt(hh) <= 12) {
                            if (!(mm.length() > 2) && Integer.parseInt(mm) <= 59) {

                                // Text fields are checked in this order; only the first failing
                                // one gets an error mark, and nothing is sent until all pass.
                                if (location.equals("")) {
                                    etLocation.setError("Enter Location of the incident. ");
                                } else if (details.equals("")) {
                                    etDetails.setError("Enter Details of the incident. ");
                                } else if (name.equals("")) {
                                    etName.setError(" Name Field can not be empty.");
                                } else if (phnNum.equals("")) {
                                    etPhnNo.setError("Mobile No. Field can not be empty.");
                                } else if (phnNum.length() < 10) {
                                    etPhnNo.setError("Enter Correct Mobile No.");
                                } else if (email.equals("")) {
                                    etEmail.setError("Email Field can not be empty.");
                                } else if (!isValidEmail(email)) {
                                    etEmail.setError("Please provide an correct Email-id.");
                                } else if (bitmap != null && selectedImage == null) {
                                    new WriteImage().execute(bitmap);
                                } else {
                                    sendEmail();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please Enter The Correct Minute.", Toast.LENGTH_LONG).show();
                                break;
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please Enter The Correct Hour.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Enter The Correct Day.", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(getActivity(), "Please Enter The Date And Time.", Toast.LENGTH_LONG).show();
                }
                // Ends the submit case; the inner breaks leave the switch early right after their
                // toast.
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery screen leaves the earlier photo state as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11:
                    // Clearing the Uri marks the new bitmap as a camera image that must be written
                    // to a file before it can be attached.
                    selectedImage = null;
                    // ACTION_IMAGE_CAPTURE started without an output Uri returns only a small
                    // bitmap in the "data" extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    break;
                case 12:
                    // For a gallery pick, the content Uri is what gets attached; the decoded
                    // bitmap only feeds the preview.
                    selectedImage = data.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            if (bitmap != null) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int originalWidth = dm.widthPixels;
                // Scales the preview to the screen width while keeping the aspect ratio, e.g. a
                // 160x120 bitmap on a 1080-pixel-wide screen gives 120*1080/160 = 810, so
                // 1080x810. Multiplying before dividing keeps integer precision.
                int originalHeight = bitmap.getHeight() * originalWidth / bitmap.getWidth();
                bitmap = Bitmap.createScaledBitmap(bitmap, originalWidth, originalHeight, true);
                img.setVisibility(View.VISIBLE);
                img.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds the message body from the submitted snapshot, sets the fixed recipient and subject,
     * attaches selectedImage when present, and lets the user choose the sending app.
     */
    private void sendEmail() {
        StringBuilder sb = new StringBuilder("");
        sb.append("Respected Sir");
        sb.append(",\n");
        sb.append("I,  MR./MS. ").append(name).append(" (Mob:" + phnNum + ") ").append("want to state that I faced an incident of ").append(details).append(". \n");
        // Date and time are written as entered, e.g. "5-3-2024 at 7:30 PM".
        sb.append(" The incident took place on ").append(dd + "-" +mmm+"-" +yy + " at " + hh + ":" + mm + " " + amPm).
                append(" in ").append(location).append(".\n");
        sb.append("Details of the incident: ").append(details).append("\n");
        sb.append("I request you to kindly take some action against the miscreant.");
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        String[] destination = {"incident.reports@mail.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                destination);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Traffic Complain From Commissionerate Police App");

        // selectedImage is null when there is no photo or when WriteImage failed; the message then
        // goes without an attachment.
        if (selectedImage != null)
            emailIntent.putExtra(Intent.EXTRA_STREAM, selectedImage);
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        startActivity(Intent.createChooser(emailIntent,
                "Select an Email Client:"));
    }

    /**
     * Returns false for null or empty input; otherwise the whole text must match the platform's
     * EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Sends the stored app key as the keyData query parameter to the profile endpoint and returns
     * the raw response body, or null if the request fails.
     */
    private class FetchProfile extends AsyncTask<String, Void, String> {

        String data;

        @Override
        protected String doInBackground(String... params) {
            data = params[0];
            String link = MoSaathiutil.server() + "/fortest/app/complain.php";
            HttpClient client = new DefaultHttpClient();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("keyData", data));
            String paramString = null;
            try {
                // URL-encoding in UTF-8 keeps any reserved characters in the key from breaking the
                // query string.
                paramString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
                HttpGet request = new HttpGet(link + "?" + paramString);
                HttpResponse response = client.execute(request);
                return EntityUtils.toString(response.getEntity());

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject obj;
            try {
                Log.i("Result", s);
                JSONArray array = new JSONArray(s);
                obj = array.getJSONObject(0);
                phnNum = obj.getString("mobileNo");
                String fName = obj.getString("fName");
                String lName = obj.getString("lName");
                String mName = obj.getString("mName");
                email = obj.getString("mailId");
                // A blank middle name gives "First Last"; otherwise the result is "First Middle
                // Last".
                if (mName.equals(""))
                    etName.setText(fName + " " + lName);
                else
                    etName.setText(fName + " " + mName + " " + lName);
                etEmail.setText(email);
                etPhnNo.setText(phnNum);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves the camera bitmap as a quality-100 JPEG in the external storage root and returns its
     * file Uri. It returns null if the stream could not be opened or compression reported failure.
     */
    private class WriteImage extends AsyncTask<Bitmap, Void, Uri> {
        ProgressDialog dialog;

        @Override
        protected Uri doInBackground(Bitmap... params) {
            Bitmap b = params[0];
            FileOutputStream out = null;
            boolean written = false;

            try {
                out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + fileName);
                written = b.compress(Bitmap.CompressFormat.JPEG, 100, out);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {

                        // The Uri is built only after the stream is closed and only when compress
                        // returned true.
                        out.close();
                        if (!written)
                            return null;

                        String path = Environment.getExternalStorageDirectory().toString();
                        File file = new File(path, fileName);
                        return Uri.fromFile(file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the background write starts and dismissed in
            // onPostExecute.
            dialog = new ProgressDialog(getActivity());
            dialog.show();
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            dialog.dismiss();
            // Stores the Uri so sendEmail attaches it. On null, a toast is shown and the email is
            // still sent, without the photo.
            selectedImage = uri;
            Log.i("Uri", String.valueOf(selectedImage));
            if (uri == null)
                Toast.makeText(getActivity(), "The photo could not be attached.", Toast.LENGTH_LONG).show();
            sendEmail();
        }
    }
}
