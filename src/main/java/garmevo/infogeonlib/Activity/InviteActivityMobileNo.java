/*
 * Takes a country code and phone number, posts them to the server's validate-phone endpoint on a
 * background task, and routes the user by the reply. onCreate enables next only once the field
 * holds at least ten characters, and next checks connectivity before starting getMobileOtp with
 * the country code and number joined into one string. doInBackground stores reply fields into the
 * activity's fields and returns the HTTP status as a string, or "1" when the reply's OTP is "0".
 * onPostExecute then reads those fields to either open InviteActivityMobileOtp with them as extras
 * or show a toast chosen by the status.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import com.hbb20.CountryCodePicker;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InviteActivityMobileNo extends AppCompatActivity {
    TextView next;
    CustomFontEditTextView mobileNo;
    CircleProgressBar progressBar;
    /**
     * Written by getMobileOtp on its worker thread and read back in onPostExecute on the UI
     * thread.
     */
    String otpRecieved,countryCode,mobileno,uid,auth_email,phone_exists,email_id,status,login,access,timezone;
    CountryCodePicker countryCodePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_mobileno);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light);

        // Replaces the Up arrow with a cross icon; pressing it still calls onBackPressed through
        // onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cross_icon);
        mobileNo = (CustomFontEditTextView)findViewById(R.id.mobile_no);
        mobileNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go submits only with at least ten characters and otherwise shows an inline
                // error; returning false keeps the default IME handling.
                if(actionId == EditorInfo.IME_ACTION_GO ){
                    if ( mobileNo.getText().toString().length() >= 10) {
                        // next is assigned later in onCreate, but this callback only runs on user
                        // input after onCreate has returned.
                        next.performClick();
                    } else {
                        mobileNo.setError("Mobile no is invalid.");
                    }
                }

                return false;
            }
        });
        mobileNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, so spaces count towards ten; the trim check still keeps
                // ten spaces disabled. For example, "98765 4321" (ten characters) enables next in
                // the testColor colour.
                if(s.length() >= 10 && !s.toString().trim().equals("")){
                    next.setEnabled(true);
                    next.setTextColor(getResources().getColor(R.color.testColor));
                }else{
                    next.setEnabled(false);
                    next.setTextColor(getResources().getColor(R.color.pGray));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        openKeyBoard();
        countryCodePicker = (CountryCodePicker)findViewById(R.id.spinner1);
        // Sets the text size of the country code picker to 23.
        countryCodePicker.setTextSize(23);

        next = (TextView)findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (InfogeonUtil.isOnline(InviteActivityMobileNo.this)){
                    countryCode = countryCodePicker.getSelectedCountryCode();
                    // The code and number are joined with no separator, e.g. code 91 and
                    // 9876543210 are sent as "919876543210".
                    new getMobileOtp().execute(countryCode+mobileNo.getText().toString());
                }else{
                    String text = "Please turn on your Wi-Fi or Mobile Data for continue.";
                    InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, text, "No internet");
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private class getMobileOtp extends AsyncTask<String, Integer, String> {
        /**
         * rCode starts empty, so if the request fails before a status is read, onPostExecute gets
         * "" and shows the network error.
         */
        String rCode = "",responseString = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            // The body is a JSON object whose "data" holds the combined phone string, sent with a
            // JSON content type.
            HttpPost httppost = new HttpPost(WebServiceUtil.serverUrl() + "/reset_password/validate_phone_number/upload");
            try {
                String phone = params[0];

                JSONObject json = new JSONObject();
                json.put("data",phone);
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));

                httppost.setEntity(se);

                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(response.getEntity());
                responseString = responseString.trim();
                // rCode holds the HTTP status before the body is parsed, so an exception during
                // parsing keeps that status. An OTP value of "0" then overrides it with "1", which
                // onPostExecute reports as an invalid phone number.
                rCode = String.valueOf(statusCode);
                otpRecieved = JSONUtil.parseJSONResponse(responseString,"OTP");
                if (otpRecieved.equalsIgnoreCase("0")){
                    rCode = "1";
                }else{
                    // The remaining reply fields are parsed only when an OTP other than "0" came
                    // back.
                    uid = JSONUtil.parseJSONResponse(responseString,"uid");
                    auth_email = JSONUtil.parseJSONResponse(responseString,"authenticate_email");
                    phone_exists = JSONUtil.parseJSONResponse(responseString,"phone_exists");
                    mobileno = JSONUtil.parseJSONResponse(responseString,"user_phone");
                    email_id = JSONUtil.parseJSONResponse(responseString,"email_id");
                    status = JSONUtil.parseJSONResponse(responseString,"status");
                    login = JSONUtil.parseJSONResponse(responseString,"login");


                }
            }catch(Exception e){
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, releasing the client's connections once the
                // request ends.
                httpclient.getConnectionManager().shutdown();
            }
            return rCode;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);


            // Only status 200 reaches the reply-status checks. Status "1" or "3" with login "0"
            // moves on to OTP entry; any other login value is treated as an existing user, e.g.
            // status "3" with login "1" shows "Already a user".
            if (result.equalsIgnoreCase("200")){
                if (status.equals("1") || status.equals("3")){
                    if (login.equals("0")){
                        // Passes the expected OTP and the account details on to the mobile OTP
                        // screen under these extra keys.
                        Intent intent = new Intent(InviteActivityMobileNo.this, InviteActivityMobileOtp.class);
                        intent.putExtra("OTP",otpRecieved);
                        intent.putExtra("authenticate_email", auth_email);
                        intent.putExtra("phone_exists", phone_exists);
                        intent.putExtra("user_phone", mobileno);
                        intent.putExtra("uid", uid);
                        intent.putExtra("email_id", email_id);
                        startActivity(intent);
                    }else{
                        String text = "You are already a user. Please use sign in.";
                        InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, text, "Already a user");
                    }


                }else if (status.equals("8")){
                    String text = "Contact your admin for approval.";
                    InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, text, "Contact Admin");
                }else if (status.equals("7")){
                    String text = "User is blocked, contact your admin.";
                    InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, text, "Contact Admin");
                }else if (status.equals("0")){
                    String text = "You are already a user. Please use sign in.";
                    InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, text, "Already a user");
                }else{
                    String text = "Please contact your admin to activate your account";
                    InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, text, "Error");
                }
            }
            else if(result.equalsIgnoreCase("1")){
                String msg = "Invalid phone number";
                InfogeonUtil.showCustomToast(InviteActivityMobileNo.this,msg,"Error");
            }
            else {

                String msg = "Network error occurred in Application. Please try again.";
                InfogeonUtil.showCustomToast(InviteActivityMobileNo.this,msg,"Network error");
            }
        }
    }

    private void openKeyBoard(){
        try{
            // Same 200 ms delayed keyboard request as the email screen, aimed at the phone field.
            mobileNo.postDelayed(new Runnable() {
                @Override
                public void run() {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mobileNo, 0);
                }
            }, 200);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
