/*
 * Signs the user in with the trimmed username and password typed on this screen, then prepares the
 * app for use. A tap on login, when the device is online, shows the progress bar, disables the
 * button and starts LoginBackground. Its background step calls the login service and, when the
 * code is "200", builds the session cookie, reads the uid and role flags, registers the push id,
 * fetches the Firebase token and commits it all to the "infogeon" preferences. onPostExecute then
 * restores the screen and either starts the first sync and the home screen, or shows an error
 * toast chosen by the returned code.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Login with username and password against the server. On success the session (cookie, token,
 * uid) and the admin flags are stored in the "infogeon" preferences, the first sync starts and the
 * home screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    CustomFontEditTextView username, password;
    TextView login, forgotPassword, resetPassword;
    CircleProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    Tracker tracker;
    /**
     * Set by the login click just before the task starts; the background task reads these fields
     * instead of taking parameters.
     */
    String usernameText, passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
        // One editor, created here and filled on the background thread; nothing it holds is
        // written until the commit at the end of a successful login.
        editSharedPreferences = sharedPreferences.edit();

        username = (CustomFontEditTextView) findViewById(R.id.username);
        password = (CustomFontEditTextView) findViewById(R.id.password);
        login = (TextView) findViewById(R.id.login);
        forgotPassword = (TextView) findViewById(R.id.forgot_password);
        resetPassword = (TextView) findViewById(R.id.reset_password);
        progressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameText = username.getText().toString().trim();
                passwordText = password.getText().toString().trim();
                // When offline nothing is sent and the button stays enabled.
                if (InfogeonUtil.isOnline(LoginActivity.this)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Disabled so a second tap can't start another task while one runs;
                    // onPostExecute enables it again in every outcome.
                    login.setEnabled(false);
                    new LoginBackground().execute();
                } else {
                    InfogeonUtil.showCustomToast(LoginActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPassword.class));
            }
        });

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });
    }

    /**
     * True when the user's roles (id to name) hold the given role name.
     */
    boolean hasRole(String response, String roleName) {
        try {
            // nextValue gives a JSONObject only for an object response, so an array or plain
            // string gives false; a missing "user" or "roles" throws, is caught, and also gives
            // false.
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JSONObject roles = ((JSONObject) json).getJSONObject("user").getJSONObject("roles");
                Iterator<String> ids = roles.keys();
                // Keys are role ids and only the names are compared, ignoring case: with roles
                // {"3":"company admin"}, asking for "Company Admin" returns true.
                while (ids.hasNext()) {
                    if (roles.getString(ids.next()).equalsIgnoreCase(roleName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private class LoginBackground extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String loginCode = "";
            try {
                String webserviceIP = WebServiceUtil.serverUrl() + "/infocapture/" + getString(R.string.login_url);
                String loginResponse = WebServiceUtil.callWebserviceLoginUser(usernameText, passwordText, webserviceIP);
                // The status code is read from WebServiceUtil after the call and kept here, so the
                // later Firebase call, which reuses that field, can't change what this method
                // returns.
                loginCode = WebServiceUtil.responseMessageCode;
                System.out.println("login status" + loginCode);
                if (loginCode.equalsIgnoreCase("200")) {
                    String session_name = JSONUtil.parseJSONResponse(loginResponse, "session_name");
                    String sessionId = JSONUtil.parseJSONResponse(loginResponse, "sessid");
                    String token = JSONUtil.parseJSONResponse(loginResponse, "token");
                    // For example, a session_name of "SESSa" and a sessid of "b1" give the cookie
                    // "SESSa=b1".
                    String cookie = session_name + "=" + sessionId;
                    // A response without user.uid throws here, so the method returns "" and the
                    // network error toast is shown; nothing is committed.
                    String uid = ((JSONObject) new JSONTokener(loginResponse).nextValue()).getJSONObject("user").getString("uid");
                    editSharedPreferences.putBoolean("is_company_admin", hasRole(loginResponse, "Company Admin"));
                    editSharedPreferences.putBoolean("is_group_admin", hasRole(loginResponse, "Group Admin"));

                    String registrationIdForPush = sharedPreferences.getString("registration_id", "");
                    // The push id is sent to the server only when one is already stored.
                    if (!registrationIdForPush.isEmpty()) {
                        WebServiceUtil.callWebServicesTopushNotification(cookie, token, WebServiceUtil.serverUrl() + "/infocapture/", registrationIdForPush);
                    }
                    String getFirebaseResponse = WebServiceUtil.callWebServicesToGetFirebaseToken(cookie, token, WebServiceUtil.serverUrl() + "/infocapture/get_firebase_token/", uid);
                    // This is now the code of the Firebase token call; on "200" the token is the
                    // first element of the returned JSON array, otherwise the stored token is left
                    // as it was.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        editSharedPreferences.putString("firebase_token", new JSONArray(getFirebaseResponse).getString(0));
                    }
                    editSharedPreferences.putString("token", token);
                    editSharedPreferences.putString("uid", uid);
                    editSharedPreferences.putString("Cookie", cookie);
                    editSharedPreferences.putBoolean("already_login", true);
                    editSharedPreferences.putString("username", usernameText);
                    // the password is not kept on the device; one stored before is dropped
                    editSharedPreferences.remove("password");
                    // commit writes synchronously on this background thread, so the session is
                    // saved before onPostExecute starts the services and the home screen that read
                    // it.
                    editSharedPreferences.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is reported to the analytics tracker as a non-fatal exception.
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                // "" falls through to the network error toast in onPostExecute.
                loginCode = "";
            }
            return loginCode;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            login.setEnabled(true);
            // Only "200" counts as success; the code comes from the login call, not from the
            // Firebase token call.
            if (result.equalsIgnoreCase("200")) {
                // first sync: push what is pending, then pull profile, forms, alerts and leads
                startService(new Intent(LoginActivity.this, ConnectionPushDataToSever.class));
                startService(new Intent(LoginActivity.this, DownloadService.class));
                startService(new Intent(LoginActivity.this, DownloadLeadService.class));
                Intent homeAct = new Intent(LoginActivity.this, HomePageActivity.class);
                // Opens the home screen on its first bottom tab.
                homeAct.putExtra("bottom_pos", 0);
                startActivity(homeAct);
                // The login screen is closed so Back from the home screen doesn't return to it.
                finish();
            } else if (result.equalsIgnoreCase("401") || result.equalsIgnoreCase("203")) {
                InfogeonUtil.showCustomToast(LoginActivity.this, "Invalid email or password.", "Error");
            } else {
                InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");
            }
        }
    }
}
