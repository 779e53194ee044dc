/*
 * Lets the user ask the server to send a password-reset mail for an email address, then returns
 * them to the login screen if it succeeds. A click on the reset button trims and checks the
 * address, checks connectivity, and shows a progress dialog before starting the ResetPassword
 * task. The task posts the address as JSON from a background thread and stores the status code and
 * body in its own fields. Back on the UI thread, onPostExecute closes the dialog and picks the
 * message from those fields. The pDialog field is the state shared between the click handler and
 * the task.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * A new dialog is created on each click that passes validation and connectivity. It is closed
     * only by ResetPassword.onPostExecute.
     */
    SweetAlertDialog pDialog;
    Button resetPassword;
    TextView userName;
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        // Only the background task uses this tracker, to report caught exceptions as non-fatal
        // hits.
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        resetPassword = (Button) findViewById(R.id.reset_password);
        userName = (TextView) findViewById(R.id.email);

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming comes first, so spaces around an address neither fail the email check
                // nor get sent to the server.
                String username = userName.getText().toString().trim();

                // The email check runs only on a non-empty string, and connectivity is checked
                // only after it passes. Any invalid input ends in the error dialog with no request
                // made.
                if (!username.isEmpty() && InfogeonUtil.isEmailValid(username)) {
                    if (InfogeonUtil.isOnline(ResetPasswordActivity.this)) {
                        pDialog = new SweetAlertDialog(ResetPasswordActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText("Requesting for new password");
                        // The dialog cannot be cancelled, so the user cannot dismiss it while the
                        // request runs. onPostExecute is what closes it.
                        pDialog.setCancelable(false);
                        pDialog.show();
                        // The trimmed address reaches doInBackground as params[0].
                        new ResetPassword().execute(username);

                    } else {
                        InfogeonUtil.showCustomToast(ResetPasswordActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                    }
                } else {
                    InfogeonUtil.showDialog(ResetPasswordActivity.this, "Please enter valid email address", "Error");
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom exit transition is applied after super.onBackPressed() has begun finishing
        // the activity.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int action = item.getItemId();
        // The action-bar Up button goes through onBackPressed, so it gets the same exit animation.
        // True is returned for every item, handled or not.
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
     * doInBackground fills rCode and responseString, and onPostExecute reads them. Both start
     * empty, so if the request throws they stay empty and the result falls to the final failure
     * branch.
     */
    private class ResetPassword extends AsyncTask<String, Integer, String> {
        String responseString = "";
        String rCode = "";

        @Override
        protected String doInBackground(String... params) {

            HttpClient client = new DefaultHttpClient();
            // The reset endpoint path is appended to the base URL returned by
            // WebServiceUtil.serverUrl().
            HttpPost post = new HttpPost(WebServiceUtil.serverUrl() + "/reset_password/user/request_new_password");
            try {
                String username = params[0];

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", username);

                StringEntity entity = new StringEntity(jsonObject.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(entity);

                HttpResponse httpResponse = client.execute(post);

                //read the response code
                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                HttpEntity entityResponse = httpResponse.getEntity();
                // The body is trimmed so a reply such as "[true]" followed by a newline still
                // matches the exact "[true]" test in onPostExecute.
                responseString = EntityUtils.toString(entityResponse).trim();

                // rCode is set only after the body was read, so an exception while reading leaves
                // it empty even though a status arrived.
                rCode = String.valueOf(statusCode);
            } catch (Exception exception) {
                exception.printStackTrace();
                // The exception is recorded as non-fatal, and the method still returns whatever
                // responseString holds.
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), exception))
                        .setFatal(false).build());
            } finally {
                // Shutting down in finally releases the client's connections on both the success
                // and the exception path.
                client.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog != null) {
                pDialog.cancel();
            }
            // Success needs both conditions. For example, status 200 with body "[false]" skips
            // this branch and, not being 406, gets the failure toast.
            if (rCode.equals("200") && result.equals("[true]")) {
                InfogeonUtil.showCustomToast(ResetPasswordActivity.this, "Password reset mail is send to the registered mail. Please check your mail.", "Success");
                Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish() removes this screen, so pressing back from the login screen does not
                // return here.
                finish();
            } else if (rCode.equalsIgnoreCase("406")) {
                InfogeonUtil.showCustomToast(ResetPasswordActivity.this, "Please enter valid email address", "Error");
            } else {
                InfogeonUtil.showCustomToast(ResetPasswordActivity.this, "Failed to send mail. Please enter correct username or contact system administrator.", "Failed");
            }
        }
    }
}
