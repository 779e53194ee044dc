/*
 * Lets an invited user, or one resetting a password, choose a new password, send it to the server,
 * and then either sign in or return to login. Two text watchers keep the shared fields passtext
 * and passConfirmText in step with the inputs. They enable the next button only when both fields
 * match and the strength rule in hasSpecialChars passes. Clicking next runs getEmailOtp, which
 * posts the uid and password; on a 200 it either starts LoginBackground or, when
 * ForgotPassword.flag is set, resets that flag and opens LoginActivity. LoginBackground stores the
 * session, admin flags and tokens in the "infogeon" preferences before its onPostExecute starts
 * the sync services and the home page.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InviteActivitySetPassword extends AppCompatActivity {

    /**
     * Looked up at the end of onCreate; the watchers enable it and colour it only while the
     * passwords match and pass the strength rule, and disable and grey it otherwise.
     */
    TextView next;
    String emailString;
    /**
     * Read from the "uid" intent extra; it is sent with the new password and must parse as an
     * integer in LoginBackground, or the login is treated as failed.
     */
    String uid;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    CircleProgressBar progressBar;
    CustomFontEditTextView pass, passConfirm;
    ImageView toggle1, toggle2;
    /**
     * Both start false; each toggle click flips its flag and the field's transformation, so the
     * first click masks the text.
     */
    boolean isShown1, isShown2;
    TextView matchText;
    Tracker tracker;
    /**
     * Trimmed text of both fields, refreshed on every edit by either watcher; passtext is the
     * value posted as the new password and used for the login.
     */
    String passtext;
    String passConfirmText;
    /**
     * Path segment appended to the server URL for the login call, read from the login_url string
     * resource in onCreate.
     */
    private String compnay_login_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_set_password);
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // The same "infogeon" preferences file is read and written by the login task, which
        // commits through editSharedPreferences.
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        compnay_login_url = getResources().getString(R.string.login_url);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cross_icon);

        pass = (CustomFontEditTextView) findViewById(R.id.password);
        passConfirm = (CustomFontEditTextView) findViewById(R.id.confirmPass);
        toggle1 = (ImageView) findViewById(R.id.toggle1);
        toggle2 = (ImageView) findViewById(R.id.toggle2);
        matchText = (TextView) findViewById(R.id.matchText);
        progressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light);
        Intent intent = getIntent();
        emailString = intent.getStringExtra("email_id");
        uid = intent.getStringExtra("uid");
        passConfirm.addTextChangedListener(new TextWatcher() {

            // Rechecks both fields whenever the confirm field changes. The strength rule runs on
            // s, the confirm field's untrimmed text, while the match compares trimmed text. For
            // example, "Abcdefg1" in both fields turns matchText green and enables next, while
            // "abcdefg1" fails the upper-case rule and greys next out.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passtext = pass.getText().toString().trim();
                passConfirmText = passConfirm.getText().toString().trim();
                boolean b = hasSpecialChars(s);
                if (passtext.equals(passConfirmText) && b) {
                    matchText.setTextColor(Color.parseColor("#2bb673"));
                    next.setEnabled(true);
                    next.setTextColor(getResources().getColor(R.color.testColor));
                } else {
                    matchText.setTextColor(Color.parseColor("#FFFFFF"));
                    next.setEnabled(false);
                    next.setTextColor(getResources().getColor(R.color.pGray));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });


        pass.addTextChangedListener(new TextWatcher() {

            // Same check as the confirm watcher, but the strength rule is applied to the password
            // field's own text, so editing either field alone can enable or disable next.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passtext = pass.getText().toString().trim();
                passConfirmText = passConfirm.getText().toString().trim();
                boolean b = hasSpecialChars(s);
                if (passtext.equals(passConfirmText) && b) {
                    matchText.setTextColor(Color.parseColor("#2bb673"));
                    next.setEnabled(true);
                    next.setTextColor(getResources().getColor(R.color.testColor));
                } else {
                    matchText.setTextColor(Color.parseColor("#FFFFFF"));
                    next.setEnabled(false);
                    next.setTextColor(getResources().getColor(R.color.pGray));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });


        toggle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click (isShown1 false) masks the password and shows the eye icon; the
                // next click shows plain text again with the crossed-out icon.
                if (!isShown1) {
                    pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShown1 = true;
                    toggle1.setImageResource(R.drawable.ic_remove_red_eye_black_18dp);
                } else {
                    pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShown1 = false;
                    toggle1.setImageResource(R.drawable.ic_visibility_off_black_18dp);
                }
            }
        });

        // Same toggle for the confirm field, tracked by isShown2.
        toggle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShown2) {
                    passConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShown2 = true;
                    toggle2.setImageResource(R.drawable.ic_remove_red_eye_black_18dp);
                } else {
                    passConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShown2 = false;
                    toggle2.setImageResource(R.drawable.ic_visibility_off_black_18dp);
                }
            }
        });



        // Assigned after the watchers are registered; they only touch it once the user edits a
        // field, which happens after onCreate has returned.
        next=(TextView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is passed to execute, but the request body is built from the uid and
                // passtext fields.
                new getEmailOtp().execute(emailString);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The toolbar's cross icon arrives as android.R.id.home and is handled exactly like the
        // back button.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * For tag "uid" returns user.uid. For "roles" returns "true" when any value in the user.roles
     * object equals "Company Admin" ignoring case; for example, {"user":{"roles":{"3":"Company
     * Admin"}}} gives "true". Any other tag, a response that is not an object, or no match gives
     * "". A JSONException is reported to analytics as non-fatal, and whatever was found so far is
     * returned.
     */
    public String getUserId(String response, String tag) {
        String roles = "";
        try {

            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JSONObject userIdObj = ((JSONObject) json).getJSONObject("user");
                if (tag.equalsIgnoreCase("uid")) {
                    roles = userIdObj.getString(tag);
                } else if (tag.equalsIgnoreCase("roles")) {
                    JSONObject adminObj = userIdObj.getJSONObject(tag);
                    Iterator<String> adminIDIterator = adminObj.keys();
                    while (adminIDIterator.hasNext()) {
                        String id = adminIDIterator.next();
                        String name = adminObj.getString(id);
                        if (name.equalsIgnoreCase("Company Admin")) {
                            roles = "true";
                        }
                    }

                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());

        }
        return roles;
    }

    /**
     * Scans the user object's entry named by tag (called with "roles") for a value equal to "Group
     * Admin" ignoring case, and returns "true" if one is found, otherwise "". Parse errors are
     * reported as non-fatal and the result so far is returned.
     */
    public String isUserGroupAdmin(String response, String tag) {
        String isGroupAdmin = "";
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JSONObject userIdObj = ((JSONObject) json).getJSONObject("user");
                JSONObject adminObj = userIdObj.getJSONObject(tag);
                Iterator<String> adminIDIterator = adminObj.keys();
                while (adminIDIterator.hasNext()) {
                    String id = adminIDIterator.next();
                    String name = adminObj.getString(id);
                    if (name.equalsIgnoreCase("Group Admin")) {
                        isGroupAdmin = "true";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());

        }
        return isGroupAdmin;
    }

    // Needs an upper-case letter, a digit and a lower-case letter, at least 8 characters long
    boolean hasSpecialChars(CharSequence s) {
        // Each of the three lookaheads scans ahead from the match start, and .{8,} then needs
        // eight non-newline characters. find() tries every start position, so "Passw0rd" matches
        // while "passw0rd" (no upper case) and "Pa55" (too short) do not.
        String textpattern = "(?=.*[A-Z])(?=.*[0-9])(?=.*[a-z]).{8,}";
        Pattern pattern = Pattern.compile(textpattern);
        Matcher matcher = pattern.matcher(s);
        return matcher.find();
    }
    //login execution start from here
    private class LoginBackground extends AsyncTask<String, Void, String> {


        /**
         * Runs the login with emailString and passtext and returns the status code as a string,
         * read from WebServiceUtil.responseMessageCode after the call; onPostExecute branches on
         * that value.
         */
        @Override
        protected String doInBackground(String... params) {

            String loginResponse = "";
            String loginCode = "";
            String webserviceIP = WebServiceUtil.serverUrl() + "/infocapture/" + compnay_login_url;
            loginResponse = WebServiceUtil.callWebserviceLoginUser(emailString, passtext, webserviceIP);
            loginCode = WebServiceUtil.responseMessageCode;
            System.out.println("login status" + loginCode);
            if (loginCode.equalsIgnoreCase("200")) {
                System.out.println("login success");
                // The cookie is built as session_name=sessid, for example "SESSabc=123", and is
                // sent with the later push-registration and Firebase requests.
                String session_name = JSONUtil.parseJSONResponse(loginResponse, "session_name");
                String sessionId = JSONUtil.parseJSONResponse(loginResponse, "sessid");
                String token = JSONUtil.parseJSONResponse(loginResponse, "token");
                String cookie = session_name + "=" + sessionId;
                String getId = getUserId(loginResponse, "roles");
                String groupId = isUserGroupAdmin(loginResponse, "roles");
                Boolean is_company_admin = false;
                Boolean is_group_admin = false;
                // An empty string from either role lookup means that role was not found.
                if (!getId.isEmpty()) {
                    is_company_admin = true;
                }

                if (!groupId.isEmpty()) {
                    is_group_admin = true;
                }
                System.out.println("Group admin>>" + is_group_admin);
                System.out.println("compamy admin>>" + is_company_admin);
                // Both admin flags are committed before the try block, so they stay saved even if
                // the steps below fail.
                editSharedPreferences.putBoolean("is_company_admin", is_company_admin).commit();
                editSharedPreferences.putBoolean("is_group_admin", is_group_admin).commit();

                try {
                    // The parsed number serves only to check uid: a uid that is null or not a
                    // whole number throws, lands in the catch, and turns the login into a failure.
                    Integer number = Integer.parseInt(uid);
                    String registrationIdForPush = sharedPreferences.getString("registration_id", "");
                    // Push registration is skipped when no registration_id has been stored.
                    if (!registrationIdForPush.isEmpty()) {
                        System.out.println("I have registration Id" + registrationIdForPush);
                        WebServiceUtil.callWebServicesTopushNotification(cookie, token, WebServiceUtil.serverUrl() + "/infocapture/", registrationIdForPush);
                    } else {
                        System.out.println("I don't have registration Id");
                        System.out.println("I don't have registration Id");
                    }

                    String WebservicesURL = WebServiceUtil.serverUrl() + "/infocapture/get_firebase_token/";
                    String getFirebaseResponse = "";
                    getFirebaseResponse = WebServiceUtil.callWebServicesToGetFirebaseToken(cookie, token, WebservicesURL, uid);

                    // The code is re-read after the Firebase call. On a 200 the response is parsed
                    // as a JSON array and its first element is kept as firebase_token; a parse
                    // error here also fails the whole login.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        //firebase_token

                        JSONArray jArray = new JSONArray(getFirebaseResponse);
                        String firebase_token_string = jArray.getString(0);
                        editSharedPreferences.putString("firebase_token", firebase_token_string);


                    }
                    // These session values are committed only once every step above has succeeded,
                    // together with the Firebase token if one was fetched.
                    editSharedPreferences.putString("token", token);
                    editSharedPreferences.putString("uid", uid);
                    editSharedPreferences.putString("Cookie", cookie);
                    editSharedPreferences.putBoolean("already_login", true);
                    editSharedPreferences.putString("username", emailString);
                    // the password is not kept on the device; one stored before is dropped
                    editSharedPreferences.remove("password");
                    editSharedPreferences.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                    // Clearing the code makes onPostExecute show the network error toast rather
                    // than open the home page.
                    loginCode = "";
                }


            }

            return loginCode;
        }

        /**
         * Hides the progress bar and branches on the code. A 200 starts the sync services and the
         * home page, a 401 or 203 shows an invalid-credentials toast, and anything else, including
         * the empty code from a failure, shows a network error.
         */
        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            if (result.equalsIgnoreCase("200")) {
                Boolean is_company_admin = sharedPreferences.getBoolean("is_company_admin", false);
                Boolean is_group_admin = sharedPreferences.getBoolean("is_group_admin", false);
                // first sync, as after a login: push what is pending, then pull profile, forms, alerts and leads
                startService(new Intent(InviteActivitySetPassword.this, ConnectionPushDataToSever.class));
                startService(new Intent(InviteActivitySetPassword.this, DownloadService.class));
                startService(new Intent(InviteActivitySetPassword.this, DownloadLeadService.class));
                // The home page is started and this activity finished from a new thread; failures
                // there are reported to analytics as non-fatal.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            Intent homeAct = new Intent(InviteActivitySetPassword.this, HomePageActivity.class);
                            startActivity(homeAct);
                            finish();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            tracker.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), ex))
                                    .setFatal(false)
                                    .build());
                        }
                    }
                }).start();

            } else if (result.equalsIgnoreCase("401") || result.equalsIgnoreCase("203")) {
                InfogeonUtil.showCustomToast(InviteActivitySetPassword.this, "Invalid email or password.", "Error");
            } else {
                InfogeonUtil.showCustomToast(InviteActivitySetPassword.this, "Network error occurred in Application. Please try again.", "Failed");
            }
            progressBar.setVisibility(View.GONE);
        }


    }// end of login task

    /**
     * Posts the new password to the server; rCode stays empty when the request throws, so
     * onPostExecute falls into its error branch.
     */
    private class getEmailOtp extends AsyncTask<String, Integer, String> {
        String responseString = "";
        String rCode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On a successful post with flag 0 the bar stays visible while LoginBackground runs,
            // and that task hides it when it finishes.
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(WebServiceUtil.serverUrl() + "/reset_password/set_new_password/upload");

            try {
                // The body sent is {"data":{"UID":uid,"Password":passtext}} with an
                // application/json content type.
                JSONObject json = new JSONObject();
                List<String> values = new ArrayList<>();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UID", uid);
                jsonObject.put("Password", passtext);
                json.put("data", jsonObject);
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);
                HttpResponse response = httpClient.execute(httpPost);
                int rcode = response.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(response.getEntity());
                responseString = responseString.trim();
                rCode = String.valueOf(rcode);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The client's connection manager is shut down whether or not the request
                // succeeded.
                httpClient.getConnectionManager().shutdown();
            }
            return rCode;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equalsIgnoreCase("200")) {

                // Flag 0 signs the user in right away with the new password; any other value is
                // reset to 0 and sends the user to LoginActivity instead.
                if(ForgotPassword.flag==0){
                    new LoginBackground().execute();
                }
                else{
                    ForgotPassword.flag = 0;
                    Intent homeAct = new Intent(InviteActivitySetPassword.this, LoginActivity.class);
                    startActivity(homeAct);
                    finish();
                }
                // Shown on both success paths, while the login task or the next activity is
                // starting.
                InfogeonUtil.showCustomToast(InviteActivitySetPassword.this, "Password has been changed successfully.", "Password changed");
            } else {
                progressBar.setVisibility(View.GONE);
                InfogeonUtil.showCustomToast(InviteActivitySetPassword.this, "Some error occurred", "Error");
            }
        }
    }
}
