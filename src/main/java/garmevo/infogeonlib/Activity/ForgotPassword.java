/*
 * Asks for a username or email address and requests a password-reset code for it from the server.
 * The Next button is enabled only while the field holds non-blank text. Tapping Next, or the
 * keyboard's Go action, checks the length and the connection, then runs getEmailOtp with the
 * entered text. getEmailOtp posts the username as JSON and stores the HTTP status and the returned
 * OTP, uid, user_status and info_status in activity fields. Its onPostExecute uses those fields
 * either to open ForgotPasswordOtp with the OTP and uid or to show an error toast.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class ForgotPassword extends AppCompatActivity {

    TextView next;
    CustomFontEditTextView email;
    CircleProgressBar progressBar;
    /**
     * Filled by getEmailOtp.doInBackground and read in its onPostExecute. AsyncTask runs those two
     * in that order, so the background writes are in place when the results are handled.
     */
    String result,status,info_status,uid,userStatus,emailString;
    static int flag;
    /**
     * The reset code from the server's result object, forwarded to ForgotPasswordOtp.
     */
    String otpRecieved;
    Handler handler=new Handler(Looper.myLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the push-up animation as this screen opens.
        overridePendingTransition(R.anim.push_up_in,
                R.anim.push_up_out);
        setContentView(R.layout.activity_forgot_password_chooser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button shows a cross icon and, through onOptionsItemSelected, acts as back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cross_icon);

        progressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light);

        email = (CustomFontEditTextView) findViewById(R.id.email);

        email.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Blank or whitespace-only input disables Next and greys it out; any other text
                // enables it.
                if (s.toString().trim().length() == 0) {
                    next.setEnabled(false);
                    next.setTextColor(getResources().getColor(R.color.pGray));
                } else {
                    next.setEnabled(true);
                    next.setTextColor(getResources().getColor(R.color.testColor));
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action runs the same checks as tapping Next. Returning false
                // lets the editor continue its default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    next.performClick();
                }
                return false;
            }
        });

        // Asks for the soft keyboard on the email field as the screen opens.
        openKeyBoard();

        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (email.getText().toString().trim().length() <= 4) {
                    email.setError("Please enter valid email address");
                }
                else if(InfogeonUtil.isOnline(ForgotPassword.this)) {
                    // The untrimmed text is sent, so leading or trailing spaces reach the server
                    // as typed.
                    emailString = email.getText().toString();
                    new getEmailOtp().execute(emailString);
                }else{
                    InfogeonUtil.showCustomToast(ForgotPassword.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void openKeyBoard() {
        try {
            // The 200 ms delay gives the field time to be attached before the keyboard is
            // requested.
            email.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.showSoftInput(email, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class getEmailOtp extends AsyncTask<String, Integer, String> {

        /**
         * rCode starts empty. If the request throws before a status is read, onPostExecute
         * receives "" and shows the invalid-username message.
         */
        String rCode = "", responseString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpClient httpClient = new DefaultHttpClient();
            // Posts to the reset endpoint under the server URL from WebServiceUtil.
            HttpPost httpPost = new HttpPost(WebServiceUtil.serverUrl() + "/reset_password/info_resetpass/retrieve");

            try {
                String username = arg0[0];
                emailString = username;
                JSONObject forgot_request = new JSONObject();
                // The request body is {"username": <entered text>}, sent as application/json.
                forgot_request.put("username", username);

                StringEntity se = new StringEntity(forgot_request.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
                httpPost.setEntity(se);
                HttpResponse response = httpClient.execute(httpPost);

                int statusCode = response.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(response.getEntity()).trim();
                // rCode holds the HTTP status, for example "200", unless the JSON status below
                // replaces it.
                rCode = String.valueOf(statusCode);
                status = JSONUtil.parseJSONResponse(responseString, "status");

                // A JSON status of "0" replaces rCode with "0", which onPostExecute treats as an
                // invalid username even on HTTP 200. A status of "1" reads the nested result
                // object, whose OTP, uid, user_status and info_status fields decide what
                // onPostExecute does.
                if (status.equals("0")) {
                    rCode = "0";
                }else if (status.equals("1")) {
                    result = JSONUtil.parseJSONResponse(responseString, "result");
                    otpRecieved = JSONUtil.parseJSONResponse(result, "OTP");
                    uid = JSONUtil.parseJSONResponse(result, "uid");
                    userStatus = JSONUtil.parseJSONResponse(result, "user_status");
                    info_status = JSONUtil.parseJSONResponse(result, "info_status");
                }

            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the client's connections are released.
                httpClient.getConnectionManager().shutdown();
            }
            return rCode;

        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);

            // Anything other than "200" is reported as an invalid username: another HTTP status, a
            // JSON status of "0" or an exception.
            if (result.equalsIgnoreCase("200")) {

                // info_status picks the outcome: "8" means awaiting admin approval, "7" means
                // blocked, and "0", "1" or "3" may continue. Any other value, null included, gets
                // the activate-account message. Comparing from the literal side means a null
                // info_status cannot cause a NullPointerException.
                if ("8".equalsIgnoreCase(info_status)) {
                    InfogeonUtil.showCustomToast(ForgotPassword.this, "Please contact your admin for approval", "Error");

                } else if ("7".equalsIgnoreCase(info_status)) {
                    InfogeonUtil.showCustomToast(ForgotPassword.this, "It seems you are blocked by admin", "Error");

                } else if ("0".equalsIgnoreCase(info_status) || "1".equalsIgnoreCase(info_status)
                        || "3".equalsIgnoreCase(info_status)) {

                    // Only an active user (user_status "1") is sent on to enter the code, with the
                    // OTP and uid passed along.
                    if (userStatus.equalsIgnoreCase("1")) {
                        Intent i = new Intent(ForgotPassword.this, ForgotPasswordOtp.class);
                        i.putExtra("OTP", otpRecieved);
                        i.putExtra("uid", uid);
                        startActivity(i);
                        InfogeonUtil.showCustomToast(ForgotPassword.this, "We've sent a 6 digit code to your registered mobile no and email ID", "OTP sent");


                    } else {
                        InfogeonUtil.showCustomToast(ForgotPassword.this, "Please contact your admin to activate your account", "Error");

                    }
                } else {
                    InfogeonUtil.showCustomToast(ForgotPassword.this, "Please contact your admin to activate your account", "Error");

                }


            } else {
                InfogeonUtil.showCustomToast(ForgotPassword.this, "Invalid username.", "Error");

            }

        }
    }

}
