/*
 * Confirms the user's email address and requests a one-time code for it. The starting intent
 * supplies the expected address and a uid. The Next button stays enabled only while the typed text
 * passes the email check. On Next, the text must match the expected address ignoring case, and the
 * device must be online, before the background task runs. The task shows a progress bar, posts
 * {"data": email} as JSON to the validate_email_id endpoint, and reads the status code and an
 * "OTP" value from the response. Only a 200 response whose OTP is not "0" opens the OTP screen,
 * passing the OTP, uid and email; emailString and otpRecieved are shared between the UI and the
 * task.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.content.Context;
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

public class InviteActivityEmail extends AppCompatActivity {
    TextView next;
    CustomFontEditTextView email;
    CircleProgressBar progressBar;
    /**
     * emailString first holds the expected address from the intent, then the typed address once
     * the task runs; otpRecieved is set by the task and read in onPostExecute.
     */
    String emailString, otpRecieved, email_exists, uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_email);
        Toolbar actionbartoolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        actionbartoolbar.setTitle("");
        setSupportActionBar(actionbartoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        email = (CustomFontEditTextView)findViewById(R.id.email);
        progressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or invalid address disables Next and greys it out; a valid one enables
                // it in the normal colour.
                if(!InfogeonUtil.isEmailValid(s.toString()) || s.toString().length()==0) {
                    next.setEnabled(false);
                    next.setTextColor(getResources().getColor(R.color.pGray));
                }
                else {
                    next.setEnabled(true);
                    next.setTextColor(getResources().getColor(R.color.testColor));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // Pressing the keyboard's Go key takes the same path as tapping Next;
                    // returning false still lets the system handle the action.
                    next.performClick();
                }
                return false;
            }
        });

        // The keyboard request is posted with a 200 ms delay, so it runs after the layout has been
        // set up rather than during onCreate.
        openKeyBoard();
        next = (TextView)findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!InfogeonUtil.isEmailValid(email.getText().toString()) && email.getText().toString().length()!=0)
                    email.setError("Please enter valid email address");
                else if(!email.getText().toString().trim().equalsIgnoreCase(emailString))
                    InfogeonUtil.showCustomToast(InviteActivityEmail.this, "Email enetered is incorrect", "Wrong Email");
                else {
                    if (InfogeonUtil.isOnline(InviteActivityEmail.this)) {
                        new getEmailOtp().execute(email.getText().toString().trim());
                    } else {
                        InfogeonUtil.showCustomToast(InviteActivityEmail.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                    }
                }

            }
        });

        Intent intent = getIntent();

        // These extras are read after the listeners are set, which works because the listeners
        // only run on later user input.
        emailString = intent.getStringExtra("email_id");
        uid = intent.getStringExtra("uid");

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menu_item) {
        switch (menu_item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Items other than home go to the superclass, and only home returns true here.
                return super.onOptionsItemSelected(menu_item);
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void openKeyBoard() {
        try
        {
            email.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(email, 0);
                }
            }, 200);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Takes the email as its only parameter and returns a status string: "200", another HTTP code,
     * "0" for a rejected OTP, or "" when an exception occurs before the status is read.
     */
    private class getEmailOtp extends AsyncTask<String, Integer, String> {

        /**
         * rCode starts empty, so an exception before the status line is read returns "" and
         * onPostExecute shows the error.
         */
        String rCode = "", responseString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(WebServiceUtil.serverUrl() + "/reset_password/validate_email_id/upload");

            try {
                String currentEmail = params[0];
                // The typed value replaces the expected one; the two are equal ignoring case, so
                // the next screen receives the address in the casing the user typed.
                emailString = currentEmail;
                JSONObject jo = new JSONObject();
                jo.put("data",currentEmail);
                StringEntity stringEntity = new StringEntity(jo.toString());

                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));
                httppost.setEntity(stringEntity);

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                int statusCode = response.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(
                        response.getEntity()).trim();

                String responseMessageCode = String.valueOf(statusCode);
                rCode = responseMessageCode;

                // An OTP of "0" overrides the status with "0", so even an HTTP 200 is treated as
                // failure.
                otpRecieved = JSONUtil.parseJSONResponse(responseString,
                        "OTP");

                // An OTP of "0" means the request was not accepted
                if(otpRecieved.equalsIgnoreCase("0"))
                    rCode = "0";



            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the client's connections are released either
                // way.
                httpclient.getConnectionManager().shutdown();
            }


            return rCode;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Any result other than "200", including "0" and "", shows the same error toast and
            // stays on this screen.
            if (result.equalsIgnoreCase("200")) {
                Intent intent = new Intent(InviteActivityEmail.this, InviteActivityEmailOtp.class);
                intent.putExtra("OTP", otpRecieved);
                intent.putExtra("uid", uid);
                intent.putExtra("email", emailString);
                startActivity(intent);

            } else {
                InfogeonUtil.showCustomToast(InviteActivityEmail.this, "Unable to verify email. Please try again.", "Error");
            }
        }
    }
}
