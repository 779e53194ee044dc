/*
 * Requests a password-reset mail for an entered email address and reports every outcome in a
 * SweetAlertDialog, staying on this screen afterwards. Tapping the send image trims and validates
 * the address and checks connectivity. If both pass, it shows a progress dialog and starts the
 * ResetPassword task. The task posts the address as JSON in the background, keeps the status code
 * and trimmed body in fields, and onPostExecute closes the progress dialog and shows a success or
 * error dialog based on them. The request and its result handling repeat the flow of
 * ResetPasswordActivity, but success here opens no other screen.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ResetPasswordEnterPassActivity extends AppCompatActivity {

    private ImageView send;
    /**
     * Set by the send click just before the task starts, and closed by that task's onPostExecute.
     */
    SweetAlertDialog pDialog;
    EditText userEmail;
    /**
     * Read from the background thread when a request throws, to send a non-fatal exception hit.
     */
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_reset_pass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        userEmail = (EditText) findViewById(R.id.user_email);
        // The send control is an ImageView with a click listener rather than a Button.
        send = (ImageView) findViewById(R.id.send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The value is trimmed before the empty and format checks, so an address padded
                // with spaces is accepted and sent without them.
                String mail = userEmail.getText().toString().trim();

                // Both an empty field and a malformed address lead to the same "valid email" error
                // dialog. Connectivity is checked only after this test passes.
                if (!mail.isEmpty() && InfogeonUtil.isEmailValid(mail)) {
                    if (InfogeonUtil.isOnline(ResetPasswordEnterPassActivity.this)) {
                        pDialog = new SweetAlertDialog(ResetPasswordEnterPassActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText("Requesting for new password");
                        // The progress dialog cannot be dismissed by the user, and it stays until
                        // onPostExecute cancels it.
                        pDialog.setCancelable(false);
                        pDialog.show();
                        // The mail string becomes params[0] in doInBackground.
                        new ResetPassword().execute(mail);

                    } else {
                        // When offline, no request is made and only an error dialog appears.
                        new SweetAlertDialog(ResetPasswordEnterPassActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText("Please turn on your Wi-Fi or Mobile Data for continue.")
                                .show();
                    }
                } else {
                    new SweetAlertDialog(ResetPasswordEnterPassActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("Please enter valid email address")
                            .show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // An enter animation of 0 means none is played for the revealed screen; only the exit
        // animation runs.
        overridePendingTransition(0, R.anim.right_out_left_in_details);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int action = item.getItemId();
        // The Up button reuses onBackPressed for the same transition. The method returns true for
        // any item.
        if (action == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * rCode and responseString start as empty strings. If the request throws, they stay empty,
     * which steers onPostExecute to its generic failure dialog.
     */
    private class ResetPassword extends AsyncTask<String, Integer, String> {
        String responseString = "";
        String rCode = "";

        @Override
        protected String doInBackground(String... params) {

            HttpClient client = new DefaultHttpClient();
            // The endpoint is the server base URL from WebServiceUtil plus the reset request path.
            HttpPost post = new HttpPost(WebServiceUtil.serverUrl() + "/reset_password/user/request_new_password");
            try {
                String username = params[0];

                JSONObject jsonObject = new JSONObject();
                // The address goes in the JSON field "name", not a field named for email.
                jsonObject.put("name", username);

                StringEntity entity = new StringEntity(jsonObject.toString());
                // The Content-Type header marks the string body as JSON.
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(entity);

                HttpResponse httpResponse = client.execute(post);

                //read the response code
                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                HttpEntity entityResponse = httpResponse.getEntity();
                // The body is trimmed so surrounding whitespace does not stop the exact "[true]"
                // comparison.
                responseString = EntityUtils.toString(entityResponse).trim();

                // The status code is kept as text; for example 406 becomes "406", matched later
                // with equalsIgnoreCase.
                rCode = String.valueOf(statusCode);
            } catch (Exception exception) {
                exception.printStackTrace();
                // The exception is reported as non-fatal, and control then reaches finally and
                // returns responseString.
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), exception))
                        .setFatal(false).build());
            } finally {
                // The client's connection manager is shut down in finally, so it happens whether
                // the call succeeded or threw.
                client.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog != null) {
                pDialog.cancel();
            }
            // Only HTTP 200 together with the exact body "[true]" counts as success. A 200 with
            // any other body falls to the generic failure dialog.
            if (rCode.equals("200") && result.equals("[true]")) {

                // After success the user stays on this screen, and nothing is finished or opened.
                new SweetAlertDialog(ResetPasswordEnterPassActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Success")
                        .setContentText("Password reset mail is send to the registered mail. Please check your mail.")
                        .show();

            } else if (rCode.equalsIgnoreCase("406")) {
                // A 406 status gets the same message as the client-side email check.
                new SweetAlertDialog(ResetPasswordEnterPassActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Please enter valid email address")
                        .show();


            } else {

                // This branch covers network exceptions (rCode empty) and every other status.
                new SweetAlertDialog(ResetPasswordEnterPassActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Failed to send mail. Please enter correct username or contact system administrator.")
                        .show();
            }
        }
    }
}
