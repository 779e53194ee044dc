/*
 * Builds an editable profile form for one account, identified by the "guid" intent extra, from
 * field definitions and saved values in the local database, then saves and sends what the user
 * enters. onCreate loads the field lists with getOfflineProfileFields and builds one label plus
 * text box or spinner per field with createProfileFieldForm. A submit tap runs
 * setUpAccountsDataToSend, which writes the values to the database and passes them to
 * setUpDataToSendToServer. That method builds the JSON payload, stores it as a pending record and,
 * when online, starts uploadAccountProfileData, whose background POST deletes the pending record
 * if the server answers with result "1".
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomButtonText;
import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * AccountProfileActivity form to fill up custom fields for account
 */

public class AccountProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Analytics tracker; every catch block that reports an error sends a non-fatal exception hit
     * through it.
     */
    Tracker tracker;
    /**
     * Text inputs in the order they were created. setUpAccountsDataToSend reads them with its own
     * counter, so the nth free-text field in listOfFields must match the nth entry here.
     */
    List<EditText> allEds = new ArrayList<EditText>();
    /**
     * Spinners in creation order, read by a second counter in the same way as allEds.
     */
    List<Spinner> allSp = new ArrayList<Spinner>();
    TableRow.LayoutParams params;
    ImageView accountLogo, im_back;
    Button submitButton;
    LinearLayout.LayoutParams spParams;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    private String fontName;
    private Typeface gothamBook;
    /**
     * Every definition row returned for the "" argument. Spinner options are collected from it by
     * matching profile field id, and saved value ids are turned back into labels through it.
     */
    List<AccounProfileFieldBean> allFields = new ArrayList<AccounProfileFieldBean>();
    /**
     * Rows returned for the "0" argument. Each element becomes exactly one form entry, and this
     * list's order drives both form building and submission.
     */
    List<AccounProfileFieldBean> listOfFields = new ArrayList<>();
    /**
     * Saved values for this guid, used only to prefill the form.
     */
    List<AccountProfileFieldDataBean> dataBeans = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this activity. It maps a spinner's tag (its
     * field id) to the string of the selected position plus one.
     */
    static LinkedHashMap<String, String> spinnerKey = new LinkedHashMap<String, String>();
    /**
     * Static map from field id to that field's option map (value id to label), whose first entry
     * is always "0" mapped to "0".
     */
    static LinkedHashMap<String, LinkedHashMap<String, String>> spinnerKeyValue = new LinkedHashMap<>();
    private ArrayAdapter<String> myAdapter1;
    LinearLayout lm;
    Intent intent;
    /**
     * Account key from the launching intent, used to load saved values, tag saved rows and the
     * pending record, and as the "guid" entry of the JSON payload.
     */
    private String guid;
    /**
     * Session values from InfogeonUtil.getCookieToken, sent as the X-CSRF-Token and Cookie headers
     * of the upload.
     */
    private String token, cookie;
    /**
     * Elapsed-realtime time of the last accepted submit tap. Starting at 0 means the first tap
     * always passes the one-second check.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        fontName = getResources().getString(R.string.gotham_book);
        gothamBook = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(
                GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        //setting up user session
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");
        im_back = (ImageView) findViewById(R.id.im_back_button);
        accountLogo = (ImageView) findViewById(R.id.accountImage);
        submitButton = (CustomButtonText) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        intent = getIntent();
        guid = intent.getStringExtra("guid");
        lm = (LinearLayout) findViewById(R.id.linearMain);
        params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        // Spinner height of 30, in pixels, since LayoutParams sizes are pixel values.
        spParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);

        // Must run before createProfileFieldForm, which only reads the lists filled here. It also
        // sets submit visibility, so submitButton has to be bound first.
        getOfflineProfileFields();
        createProfileFieldForm();
        // The custom back arrow delegates to onBackPressed, which already applies the slide
        // transition, and then applies it once more.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                try {
                    // With no fields to show, the else branch shows a toast and closes the screen
                    // instead of submitting.
                    if (listOfFields.size() > 0) {

                        // Tap debounce: if the last accepted tap was at 5000 ms and this one is at
                        // 5600 ms, the 600 ms gap is under 1000, so the tap is ignored.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Stays disabled on the normal path because the activity finishes. Only
                        // the catch blocks in the submit chain enable it again.
                        submitButton.setEnabled(false);

                        setUpAccountsDataToSend();
                    } else {
                        InfogeonUtil.showCustomToast(this, "No account fields found.", "Profile");
                        finish();
                    }

                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * method to get offline profile fields
     */
    private void getOfflineProfileFields() {

        try {
            // Both lists come from the same query with different arguments. Any failure is
            // swallowed, leaving whichever lists were not yet assigned empty.
            allFields = infogeonDatabaseHandler.getAllAccountProfileFieldData("");
            listOfFields = infogeonDatabaseHandler.getAllAccountProfileFieldData("0");
            dataBeans = infogeonDatabaseHandler.getAllAccountProfileFieldUserData(guid);
            // Visibility depends on allFields, not listOfFields. The button can therefore be
            // visible with no form entries, and onClick then takes its toast-and-finish branch.
            if (allFields.size() > 0) {
                submitButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

    }

    /**
     * method to create profile fields view
     */
    private void createProfileFieldForm() {
        // Each field gets its own vertical LinearLayout holding a label and an input, appended to
        // lm in listOfFields order.
        for (int i = 0; i < listOfFields.size(); i++) {

            TableRow row = new TableRow(this);
            row.setLayoutParams(params);
            LinearLayout ll = new LinearLayout(AccountProfileActivity.this);
            LinearLayout.LayoutParams row_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams row_Params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ll.setOrientation(LinearLayout.VERTICAL);

            //PROFILE FIELD NAMES
            CustomFontTextView profileNametxt = new CustomFontTextView(this, fontName);
            profileNametxt.setText(listOfFields.get(i).getProfile_field_name());
            profileNametxt.setGravity(Gravity.LEFT);
            ll.addView(profileNametxt);
            profileNametxt.setTextColor(getResources().getColor(R.color.PnameGray));
            profileNametxt.setLayoutParams(row_Params);
            profileNametxt.setTextColor(getResources().getColor(R.color.PnameGray));
            profileNametxt.setPadding(5, 20, 5, 5);
            // row_Params is one shared object, so the last setMargins call before layout wins for
            // every view using it. For a text field, 10,5,10,10 ends up applying to both the label
            // and the box.
            row_Params.setMargins(7, 15, 5, 7);

            // An option value of "0" marks a free-text field; any other value produces a spinner.
            if (listOfFields.get(i).getProfile_field_option().equals("0")) {
                //Edit TextView
                CustomFontEditTextView edTxt = new CustomFontEditTextView(this, fontName);
                // View ids start at 1 (field index plus one); spinners use the same numbering.
                edTxt.setId(i + 1);
                edTxt.setLayoutParams(row_Params);
                edTxt.setGravity(Gravity.LEFT);
                edTxt.setTextColor(getResources().getColor(R.color.pGray));
                edTxt.setBackgroundResource(R.drawable.edit_text_border);
                edTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                edTxt.setPadding(12, 8, 10, 8);
                row_Params.setMargins(10, 5, 10, 10);

                try {
                    // No break here, so if several saved rows share this field id, the last one's
                    // text is shown.
                    for (int j = 0; j < dataBeans.size(); j++) {
                        if (dataBeans.get(j).getField_id().equals(listOfFields.get(i).getProfile_field_id())) {
                            edTxt.setText(dataBeans.get(j).getField_value());
                        }
                    }
                } catch (Exception e) {

                }

                allEds.add(edTxt);
                ll.addView(edTxt);

            } else {
                //Spinners
                Spinner sp = new Spinner(this, Spinner.MODE_DIALOG);
                sp.setPrompt("Select " + listOfFields.get(i).getProfile_field_name());
                sp.setGravity(Gravity.CENTER);
                // The field id stored as the tag is what the selection listener uses as its key in
                // spinnerKey.
                sp.setTag(listOfFields.get(i).getProfile_field_id());

                sp.setLayoutParams(spParams);
                List<String> op = new ArrayList<String>();
                // The placeholder occupies position 0, so real options start at 1, and an
                // unmatched saved value leaves the selection at 0.
                op.add("-Select-");
                LinkedHashMap<String, String> value_key = new LinkedHashMap<>();
                value_key.put("0", "0");
                for (int i1 = 0; i1 < allFields.size(); i1++) {
                    if (allFields.get(i1).getProfile_field_id().equals(listOfFields.get(i).getProfile_field_id())) {
                        op.add(allFields.get(i1).getProfile_value());
                        // Keyed by value id, so a repeated id overwrites the earlier label in this
                        // map, although op still lists both labels.
                        value_key.put(allFields.get(i1).getProfile_value_id(), allFields.get(i1).getProfile_value());
                    }
                }
                if (op.size() > 0) {
                    System.out.println("op>>>" + op);

                } else {
                    System.out.println("size 000 op>>>");
                }

                // Stored under the field id as a string, replacing any map left by an earlier
                // build, since the map is static.
                spinnerKeyValue.put(String.valueOf(listOfFields.get(i).getProfile_field_id()), value_key);

                // The closed spinner shows its text centred, in the Gotham face and gray; dropdown
                // rows keep the default rendering.
                myAdapter1 = new ArrayAdapter<String>(AccountProfileActivity.this, R.layout.custom_spinner_header, op) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setGravity(Gravity.CENTER);
                        ((TextView) v).setTypeface(gothamBook);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.pGray));
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        return super.getDropDownView(position, convertView, parent);
                    }
                };

                int loc = 0;
                String value = "";
                try {
                    // Prefill chain: take the first saved row for this field, turn its value id
                    // into a label via allFields, then find that label's position in op. For
                    // example, if the saved id maps to the label at op index 2, loc becomes 2.
                    for (int j = 0; j < dataBeans.size(); j++) {

                        if (dataBeans.get(j).getField_id().equals(listOfFields.get(i).getProfile_field_id())) {
                            value = dataBeans.get(j).getField_value_id();
                            break;
                        }
                    }
                    // The label search covers all of allFields, not just this field's rows, and
                    // keeps the last match.
                    if (!value.equals(""))
                        for (int m = 0; m < allFields.size(); m++)
                            if (allFields.get(m).getProfile_value_id().equals(value))
                                value = allFields.get(m).getProfile_value();

                    if (!value.equals(""))
                        loc = myAdapter1.getPosition(value);
                } catch (Exception e) {

                }

                myAdapter1.setDropDownViewResource(R.layout.custom_spinner);
                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        // Position plus one: choosing the first real option (position 1) stores
                        // "2", and the placeholder stores "1".
                        String key_val = String.valueOf(position + 1);
                        spinnerKey.put(sp.getTag().toString(), key_val);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                sp.setAdapter(myAdapter1);
                sp.setId(i + 1);
                sp.setBackgroundResource(R.drawable.edit_text_border);
                // Applied after setAdapter so the position refers to this spinner's own options.
                sp.setSelection(loc);

                allSp.add(sp);
                row_Params.setMargins(7, 5, 5, 5);
                // The margins set just before are used for the spinner, which is added with
                // row_Params rather than spParams.
                ll.addView(sp, row_Params);
            }
            lm.addView(ll);
        }

    }

    /**
     * method to set up data
     */
    private void setUpAccountsDataToSend() {
        try {
            // One bean per element of listOfFields, in the same order, so index k of this list
            // belongs to field k. setUpDataToSendToServer depends on that.
            List<AccountProfileFieldDataBean> accountProfileFieldDataBeen = new ArrayList<>();
            int i = 0;
            // i walks allEds and j walks allSp. Each advances only on its own field type, matching
            // the order in which the form created the views.
            int j = 0;
            for (int k = 0; k < listOfFields.size(); k++) {

                if (listOfFields.get(k).getProfile_field_option().equals("0")) {
                    AccountProfileFieldDataBean accountProfileFieldDataBean = new AccountProfileFieldDataBean();
                    accountProfileFieldDataBean.setField_id(listOfFields.get(k).getProfile_field_id());
                    // Free-text entries carry value id "0" and put the trimmed text in
                    // field_value.
                    accountProfileFieldDataBean.setField_value_id("0");
                    accountProfileFieldDataBean.setAccount_id("0");
                    accountProfileFieldDataBean.setField_guid(guid);
                    accountProfileFieldDataBean.setField_value(allEds.get(i).getText().toString().trim());
                    accountProfileFieldDataBean.setField_status("0");
                    i++;
                    accountProfileFieldDataBeen.add(accountProfileFieldDataBean);
                } else {

                    // Looked up by the spinner's selected label, so the returned map goes from
                    // option label to value id.
                    HashMap<String, String> map = infogeonDatabaseHandler.getAllAccountProfileFieldOptionById(listOfFields.get(k).getProfile_field_id());
                    AccountProfileFieldDataBean accountProfileFieldDataBean = new AccountProfileFieldDataBean();
                    accountProfileFieldDataBean.setField_id(listOfFields.get(k).getProfile_field_id());
                    String key = "0";
                    // Falls back to "0" when the selected label has no entry in the map.
                    if (map.get(allSp.get(j).getSelectedItem().toString().trim()) != null)
                        key = map.get(allSp.get(j).getSelectedItem().toString().trim());

                    accountProfileFieldDataBean.setField_value_id(key);
                    accountProfileFieldDataBean.setAccount_id("0");
                    accountProfileFieldDataBean.setField_guid(guid);
                    // Spinner entries send their choice only as the value id and leave the text
                    // empty.
                    accountProfileFieldDataBean.setField_value("");
                    accountProfileFieldDataBean.setField_status("0");
                    j++;
                    accountProfileFieldDataBeen.add(accountProfileFieldDataBean);
                }
            }
            if (accountProfileFieldDataBeen.size() > 0) {
                // The values are saved locally before any network work, so they are kept even if
                // the later steps fail.
                long insert = infogeonDatabaseHandler.insertAccountProfileFieldUserData(accountProfileFieldDataBeen);
                System.out.println("account profile fields data inserted" + insert);
                setUpDataToSendToServer(accountProfileFieldDataBeen);
            }

        } catch (Exception e) {
            // Re-enabled so the user can retry after any failure while building or saving the
            // rows.
            submitButton.setEnabled(true);
            e.printStackTrace();
            tracker.send(
                    new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false).build());
        }
    }

    /**
     * method to set up data to send to server
     */
    private void setUpDataToSendToServer(List<AccountProfileFieldDataBean> accountProfileFieldDataBeen) {
        try {
            // Only the first account row is used, for its name. An empty result throws, which the
            // catch below turns into a re-enabled button.
            List<AccountsDetailsBean> accountsDetailsBeen = infogeonDatabaseHandler.getAllAccountsData(guid);

            JSONObject inner = new JSONObject();
            inner.put("guid", guid);
            // JSON keys are field names. Text fields send the typed value and spinners send the
            // value id, e.g. {"data":{"guid":..., "Region":"<value id>"}}. A repeated field name
            // overwrites the earlier key.
            for (int i = 0; i < listOfFields.size(); i++) {

                if (listOfFields.get(i).getProfile_field_option().equals("0")) {
                    inner.put(listOfFields.get(i).getProfile_field_name(), accountProfileFieldDataBeen.get(i).getField_value());
                } else {
                    inner.put(listOfFields.get(i).getProfile_field_name(), accountProfileFieldDataBeen.get(i).getField_value_id());
                }
            }
            JSONObject jsonObjectUpdate = new JSONObject();
            jsonObjectUpdate.put("data", inner);

            AccountPendingBean accountPendingBean = new AccountPendingBean();
            accountPendingBean.setAcc_name(accountsDetailsBeen.get(0).getAccount_name());
            accountPendingBean.setJson(jsonObjectUpdate.toString());
            accountPendingBean.setTime(InfogeonUtil.getUnixTime());
            // Saved with upload status "0" before any network attempt, so an offline or failed
            // submit keeps the payload in the database.
            accountPendingBean.setUpload_status("0");
            accountPendingBean.setGuid(guid);
            infogeonDatabaseHandler.insertAccountProfilePendingData(accountPendingBean);
            if (InfogeonUtil.isOnline(this)) {
                // The upload runs in the background. The toast and finish happen straight away,
                // without waiting for the server's answer.
                uploadAccountProfileData(jsonObjectUpdate.toString());
                InfogeonUtil.showCustomToast(this, "You have successfully updated account.", "Success");
                finish();
            } else {
                InfogeonUtil.showCustomToast(this,
                        "Hi! Looks like you are not connected. We will send it to the server the next time you connect.",
                        "No internet");
                finish();
            }

        } catch (Exception e) {
            submitButton.setEnabled(true);
            e.printStackTrace();
            tracker.send(
                    new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false).build());
        }

    }

    /**
     * method to upload account profile data to server
     */
    private void uploadAccountProfileData(final String jsonObject) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Returned unchanged for any status other than 200 and for any exception,
                // including a reply with no "result" key.
                String result = "FALSE";
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpPost post = new HttpPost(WebServiceUtil.serverUrl() + "/infocapture/accounts_field_data/upload");
                    StringEntity entity = new StringEntity(jsonObject, "UTF-8");
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                    post.setEntity(entity);
                    post.setHeader("X-CSRF-Token", token);
                    post.setHeader("Cookie", cookie);

                    HttpResponse response = client.execute(post);
                    String responseString = EntityUtils.toString(response.getEntity()).trim();
                    System.out.println("Response message: " + responseString);

                    // The status code is compared as text, so only exactly 200 counts as success.
                    if (String.valueOf(response.getStatusLine().getStatusCode()).equalsIgnoreCase("200")) {
                        System.out.println("Response message: " + responseString);
                        JSONObject jO = new JSONObject(responseString);
                        result = jO.getString("result").toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors on the background thread are reported through the same tracker as the
                    // UI-thread errors.
                    tracker.send(
                            new HitBuilders.ExceptionBuilder()
                                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                                    .setFatal(false).build());
                } finally {
                    // Runs in every case, so each upload's connection manager is closed whether or
                    // not the request worked.
                    client.getConnectionManager().shutdown();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // The pending record for this guid is removed only when the server returns
                    // "1". Any other reply leaves it stored. This runs after finish() has already
                    // been called.
                    if (!result.equalsIgnoreCase("FALSE") && result.equals("1")) {
                        infogeonDatabaseHandler.deletePendingAccountProfileData(guid);
                    }
                } catch (Exception e) {

                }

            }
        }.execute(null, null, null);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide animation for every way of leaving the screen: the system back key, the custom
        // arrow and the action-bar up button.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Every other item is also reported as handled, without doing anything.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu has no items.
        return true;
    }
}
