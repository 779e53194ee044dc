/*
 * Lets the user write a short question, pick an answer kind and a user group, then stores the
 * question locally and, when online, posts it to the server. onCreate wires the views and loads
 * group names and ids from the local database into a spinner and a name-to-id map. It also caps
 * the question length and shows a live count of characters left. onClick tracks the chosen answer
 * kind and, on submit, validates the input, saves the question with an upload flag of 0, builds a
 * JSON payload in a shared field and starts a background upload. When the server answers with
 * status 200, the stored row for that guid is updated.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class PulseCheckQuestionCreateActivity extends AppCompatActivity implements
        View.OnClickListener {


    /**
     * Set to true once a question passes validation and is stored, even if the upload later fails;
     * nothing in this class sets it back to false.
     */
    public static boolean pulseCreated = false;
    /**
     * Static, so shared by all instances; guid is generated in onCreate and keys both the local
     * row and the uploaded record, while token and cookie go out as request headers.
     */
    private static String guid, token, questionType;
    private static String cookie;
    /**
     * Used both by the length filter and as the base of the counter, so with 25 characters typed
     * the counter shows 115.
     */
    private final static Integer MAX_LENGTH = 140;
    CardView cardView;
    Button submit;
    TextView questionCharLeft;
    RadioButton textType, numberType, yesNoType;
    EditText questionTitle;
    private TextWatcher mTextEditorWatcher = null;
    private int questionTypeKey, color;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    Tracker tracker;
    Spinner spinner;
    /**
     * Insertion-ordered map from spinner label to group id; the placeholder maps to 0, which
     * submit treats as no group chosen. If two groups share a name, the later put overwrites the
     * id.
     */
    private LinkedHashMap<String, Integer> userGroupIdName;
    /**
     * Label of the current spinner choice, set by the selection listener and used on submit as the
     * key into userGroupIdName.
     */
    String selectedGroup;
    /**
     * Built in onClick and read by the background upload, so it must be assigned before
     * uploadQuestionToServer starts.
     */
    JSONObject  json;

    /**
     * No-argument constructor, which the platform uses when it creates the activity.
     */
    public PulseCheckQuestionCreateActivity(){}

    @SuppressLint("ValidFragment")
    public PulseCheckQuestionCreateActivity(int color) {
        this.color = color;
    }

    /**
     * Creating a question.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulse_check_request_quick_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Request");

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(
                GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        cardView = (CardView) findViewById(R.id.card_topview);
        //get cookie,token
        HashMap<String, String> cookieTokenResults = InfogeonUtil.getCookieToken(this);
        cookie = cookieTokenResults.get("Cookie");
        token = cookieTokenResults.get("token");

        //create a question
        textType = (RadioButton) findViewById(R.id.question_type_text);
        numberType = (RadioButton) findViewById(R.id.question_type_number);
        yesNoType = (RadioButton) findViewById(R.id.question_type_yes_no);
        questionTitle = (EditText) findViewById(R.id.question);
        questionCharLeft = (TextView) findViewById(R.id.questionCharLeft);

        //after created a question- send question.
        submit = (Button) findViewById(R.id.create_pulse_check);

        // All three radio buttons and the submit button share this activity's onClick, which
        // branches on the view id.
        textType.setOnClickListener(this);
        numberType.setOnClickListener(this);
        yesNoType.setOnClickListener(this);
        submit.setOnClickListener(this);

        // A new guid per screen, used for the local row, the JSON payload and the later update
        // after a successful upload.
        guid = InfogeonUtil.getGUID();

        //set default question type - TEXT
        questionType = getResources().getString(R.string.text);

        // Must exist before showUserGroup runs, because that method fills it while building the
        // spinner labels.
        userGroupIdName = new LinkedHashMap<>();

        // set group name from local database
        spinner = (Spinner) findViewById(R.id.requested_group);


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, showUserGroup());


        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, final int position, long arg3) {
                Object item = parent.getItemAtPosition(position);

                // The chosen label is kept as a string and resolved to a group id only on submit.
                selectedGroup = spinner.getSelectedItem().toString();
                userGroupIdName.get(selectedGroup);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

                /*
                 * Character count is required to know the remaining character that user
                 * can enter
                 */
        mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //This sets a textview to the current length
                questionCharLeft.setText(String.valueOf(MAX_LENGTH-s.length()));
            }

            public void afterTextChanged(Editable s) {
            }
        };
        // LengthFilter rejects input past 140 characters, so the counter never drops below 0.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH);
        questionTitle.setFilters(FilterArray);
        questionTitle.addTextChangedListener(mTextEditorWatcher);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow triggers navigation, but every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit animation after the back navigation finishes this activity.
        overridePendingTransition(0, R.anim.right_out_left_in_details);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Nothing is inflated, so the action bar holds only the up arrow and the title.
        return true;
    }

    /**
     * Load user group list from local db.
     */
    private List<String> showUserGroup() {
        // Builds the placeholder entry with id 0, then one entry per stored group in the order the
        // database returns them; e.g. a group "Sales" with id 7 gives labels [placeholder, Sales]
        // and map {placeholder: 0, Sales: 7}.
        List<String> grouplabel = new ArrayList<>();

        //add label and its respective id.
        grouplabel.add("- Select group -");
        userGroupIdName.put("- Select group -", 0);

        List<UserGroupBean> userGroupBeanList = infogeonDatabaseHandler.getUserGroupData(0);

        for (UserGroupBean groupBean : userGroupBeanList) {
            //add label and its respective id.
            grouplabel.add(groupBean.getGroupName());
            userGroupIdName.put(groupBean.getGroupName(), groupBean.getGid());

        }
        return grouplabel;
    }

    /**
     * Here, the question type is selected, or the question is saved locally and
     * sent to the selected group.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Perform action on clicks
        if (view.getId() == R.id.question_type_text) {
            //check if button is checked
            if (textType.isChecked()) {
                //text button will be checked else disabled.
                numberType.setChecked(false);
                yesNoType.setChecked(false);
                //questionType and its respective value.
                questionType = getResources().getString(R.string.text);
            }
        }

        // Each branch unchecks the other two buttons in code, and the isChecked guard changes
        // questionType only when the tapped button ends up checked.
        if (view.getId() == R.id.question_type_number) {
            //check if button is checked
            if (numberType.isChecked()) {
                textType.setChecked(false);
                yesNoType.setChecked(false);
                //questionType and its respective value.
                questionType = getResources().getString(R.string.number);
            }
        }

        if (view.getId() == R.id.question_type_yes_no) {
            //check if button is checked
            if (yesNoType.isChecked()) {
                textType.setChecked(false);
                numberType.setChecked(false);
                //questionType and its respective value.
                questionType = getResources().getString(R.string.yes_no);
            }
        }

        // Submit runs three steps in order: title check, group check, then local save followed by
        // upload or offline notice.
        if (view.getId() == R.id.create_pulse_check) {

            // Trimming means a title made only of spaces is rejected like an empty one.
            if (questionTitle.getText().toString().trim().isEmpty())
                Snackbar.make(cardView, "Question title can't be empty.", Snackbar.LENGTH_LONG).show();
            else {
                int groupId=userGroupIdName.get(selectedGroup);
                // 0 is the placeholder's id, so this catches the case where no real group was
                // picked.
                if (groupId==0){
                    Snackbar.make(cardView, "Please select at least one of the group listed  below.", Snackbar.LENGTH_LONG).show();
                }
                else {
                    //get questionType key
                    questionTypeKey = InfogeonUtil.getQuestionKey(this, questionType);

                    //created question beans
                    List<PulseCheckCreatedQuestionBean> keyValueMaps = new ArrayList<>();


                    String question = questionTitle.getText().toString().trim();
                    // The same timestamp goes into the local row and the JSON payload so both
                    // records match.
                    String unixTime = InfogeonUtil.getUnixTime();
                    PulseCheckCreatedQuestionBean questionBean = new PulseCheckCreatedQuestionBean();

                    questionBean.setQuestionTitle(question);
                    questionBean.setQuestionType(questionTypeKey);
                    // 0 marks the question as pending; onPostExecute updates the row after a
                    // successful upload.
                    questionBean.setIsUploaded(0);
                    questionBean.setCreatedDate(unixTime);
                    questionBean.setGuid(guid);
                    questionBean.setAssignedGroup(String.valueOf(userGroupIdName.get(selectedGroup)));
                    keyValueMaps.add(questionBean);

                    //save question with respective id in local db.

                    infogeonDatabaseHandler.insertPulseCheckQuestionData(keyValueMaps, new ArrayList<PulseCheckCreatedQuestionBean>());

                    try {
                        // Set before the online check, so an offline save also counts as created.
                        pulseCreated = true;
                        //send data to server if online.
                        if (InfogeonUtil.isOnline(this)) {
                            // Payload shape is {"data":[{guid, assigned_group, question,
                            // question_type, created_time}]}, with the group id sent as a string,
                            // e.g. "7".
                            JSONObject obj = new JSONObject();

                            obj.put("guid", guid);
                            obj.put("assigned_group", String.valueOf(userGroupIdName.get(selectedGroup)));
                            obj.put("question", question);
                            obj.put("question_type", questionTypeKey);
                            obj.put("created_time", unixTime);

                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(obj);
                            json = new JSONObject();
                            json.put("data", jsonArray);

                            // The upload runs in the background, so the toast, reset and finish
                            // happen without waiting for the server's answer.
                            uploadQuestionToServer();
                            //show message to user
                            InfogeonUtil.showToast(this, "Pulse Check has been sent to the selected group.");
                            resetValues();
                            finish();
                        } else {
                            InfogeonUtil.showToast(this, "No internet. Saved offline");
                            resetValues();
                            finish();
                        }

                    } catch (Exception e) {
                        // Any failure while building the payload or starting the upload is
                        // reported to analytics as non-fatal; reset and finish are then skipped
                        // and the screen stays open.
                        e.printStackTrace();
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getApplicationContext(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                    }

                }

            }

        }


    }

    /**
     * Function to upload created question to server.
     */
    private void uploadQuestionToServer() {
        // Copies the static guid into a final local so onPostExecute updates the row of this
        // question.
        final String uploadGuid = guid;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HttpResponse response;
                String response_str = "";
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    String url = WebServiceUtil.serverUrl() + "/infocapture/pulse_check/add_questions";

                    HttpPost httpPost = new HttpPost(url);
                    StringEntity entity = new StringEntity(json.toString());

                    entity.setContentType(new BasicHeader("Content-Type",
                            "application/json"));
                    httpPost.setEntity(entity);
                    // Token and cookie come from the values read in onCreate.
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);

                    //get response and http status code
                    response = httpclient.execute(httpPost);
                    // Reads the body to consume the entity; only the status code decides success.
                    EntityUtils.toString(response.getEntity()).trim();
                    String status = String.valueOf(response.getStatusLine().getStatusCode());
                    // Only an exact 200 sets the result; any other status leaves it empty.
                    if (status.equalsIgnoreCase("200")) {
                        response_str = "TRUE";
                        System.out.println("pulse json>>" + json.toString());
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or encoding errors are reported as non-fatal and the task returns
                    // the empty string.
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                } finally {
                    // The connection manager is shut down on every path, success or failure.
                    httpclient.getConnectionManager().shutdown();
                }
                return response_str;
            }

            @Override
            protected void onPostExecute(String response) {
                // The string is non-empty only after a 200 response; otherwise the row keeps its
                // upload flag of 0.
                if (!response.isEmpty()) {
                    //change is uploaded as 1
                    infogeonDatabaseHandler.updatePulseCheckQuestionData(uploadGuid);
                }
            }

        }.execute(null, null, null);
    }

    /**
     * Resets selected fields.
     */
    private void resetValues() {
        // Restores the same defaults onCreate sets: text answer kind, placeholder group and an
        // empty title.
        try {
            //set default value
            textType.setChecked(true);
            numberType.setChecked(false);
            yesNoType.setChecked(false);
            questionType = getResources().getString(R.string.text);
            selectedGroup="- Select group -";
            // Position 0 is the placeholder entry added first by showUserGroup.
            spinner.setSelection(0);


            // Clearing the title fires the text watcher, so the counter returns to 140.
            questionTitle.setText("");

        } catch (Exception e) {
            // Failures here are only printed, not sent to analytics.
            e.printStackTrace();
        }
    }

}
