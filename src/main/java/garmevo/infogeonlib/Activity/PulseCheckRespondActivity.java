/*
 * Builds one card per question loaded from the database for this creator, each card with its own
 * answer input and submit button. Submit checks that an answer is present and that the device is
 * online, then uploadAnswer posts the answer on a background thread. On success the question's
 * status is set to "1" in the database, its card is removed and the empty text is updated. Cards
 * are built once, in onCreate; after that, the list changes only when a card is removed.
 */
package garmevo.infogeonlib.Activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import garmevo.infogeonlib.Constant.ServicesParameter;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PulseCheckAssignedQuestionBean;
import garmevo.infogeonlib.POJO.RespondQuestionBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * The pulse-check questions one creator (extra "created_by_name") assigned to the user and that
 * are still to be answered, each answered by its type: text, number, or yes/no ("1"/"0"). An
 * answer is sent to the server; once it is accepted the question is marked answered and leaves
 * the list.
 */
public class PulseCheckRespondActivity extends AppCompatActivity {
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    LinearLayout questionsLL;
    TextView emptyText;
    Tracker tracker;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate and used by every upload. Because these fields are static, a newer
     * instance of this screen overwrites them for all instances.
     */
    private static String cookie;
    private static String token;
    /**
     * Used both as the toolbar title and as the filter for the database query.
     */
    String createdByName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulse_check_respond);
        createdByName = getIntent().getStringExtra("created_by_name");
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(createdByName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        questionsLL = (LinearLayout) findViewById(R.id.questionsLL);
        emptyText = (TextView) findViewById(android.R.id.empty);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        setUpQuestions();
    }

    /**
     * Clears the container first, so it can run again without duplicating cards. Each card's
     * listener captures that card's question and widgets, so one card's submit reads only its own
     * input.
     */
    private void setUpQuestions() {
        questionsLL.removeAllViews();
        for (final PulseCheckAssignedQuestionBean question : infogeonDatabaseHandler.getPulseCheckAssignedQuestionList(createdByName)) {
            final View item = LayoutInflater.from(this).inflate(R.layout.pulse_check_respond_question_item, questionsLL, false);
            ((TextView) item.findViewById(R.id.question)).setText(question.getQuestion());
            ((TextView) item.findViewById(R.id.set_created_time)).setText(InfogeonUtil.getTimeDifference(question.getCreateTime()));
            final EditText answerEt = (EditText) item.findViewById(R.id.answerEt);
            final RadioGroup yesNoRg = (RadioGroup) item.findViewById(R.id.yesNoRg);
            // question types as created: 1 text, 2 number, anything else yes/no
            if ("1".equals(question.getQuestionType())) {
                answerEt.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if ("2".equals(question.getQuestionType())) {
                answerEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                answerEt.setVisibility(View.GONE);
                yesNoRg.setVisibility(View.VISIBLE);
            }
            ((Button) item.findViewById(R.id.submitAnswer)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String answer;
                    // Which widget is visible was set from the question type above. Yes gives "1",
                    // no gives "0", and nothing checked gives "", which triggers the prompt below.
                    if (yesNoRg.getVisibility() == View.VISIBLE) {
                        int checked = yesNoRg.getCheckedRadioButtonId();
                        answer = checked == R.id.yesRb ? "1" : checked == R.id.noRb ? "0" : "";
                    } else {
                        // Trimmed, so an answer made only of spaces counts as empty.
                        answer = answerEt.getText().toString().trim();
                    }
                    // The empty check comes first, so an offline user with no answer is asked to
                    // answer before being told about the connection.
                    if (answer.isEmpty()) {
                        InfogeonUtil.showToast(PulseCheckRespondActivity.this, "Please answer the question.");
                    } else if (!InfogeonUtil.isOnline(PulseCheckRespondActivity.this)) {
                        InfogeonUtil.showToast(PulseCheckRespondActivity.this, "No internet. Please try again when online.");
                    } else {
                        RespondQuestionBean respond = new RespondQuestionBean();
                        respond.setGuid(question.getGuid());
                        respond.setAnsweredValue(answer);
                        respond.setSubmittedTime(InfogeonUtil.getUnixTime());
                        // Stays 0 until the server accepts the answer; onPostExecute then sets it
                        // to 1.
                        respond.setIsUploaded(0);
                        uploadAnswer(question, respond, item);
                    }
                }
            });
            questionsLL.addView(item);
        }
        emptyText.setVisibility(questionsLL.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends a single answer wrapped as a one-element data array, with the question's text, type
     * and submission time alongside the value.
     */
    private void uploadAnswer(final PulseCheckAssignedQuestionBean question, final RespondQuestionBean respond, final View item) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    JSONObject answer = new JSONObject();
                    answer.put(ServicesParameter.GUID, respond.getGuid());
                    answer.put(ServicesParameter.RESPOND_VALUE, respond.getAnsweredValue());
                    answer.put(ServicesParameter.QUESTION, question.getQuestion());
                    answer.put(ServicesParameter.QUESTION_TYPE, question.getQuestionType());
                    answer.put(ServicesParameter.CREATED_TIME, respond.getSubmittedTime());
                    JSONObject json = new JSONObject();
                    json.put(ServicesParameter.DATA, new JSONArray().put(answer));
                    String result = WebServiceUtil.callWebServicePulseCheckAnswer(cookie, token, json.toString());
                    // Success depends only on WebServiceUtil's response code being "200"; the body
                    // is only printed. Any exception leaves the response empty, which
                    // onPostExecute treats as a failure.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        response = "TRUE";
                    }
                    System.out.println("pulse answer>>" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                // On failure the card stays in place, so the user can submit again.
                if (response.isEmpty()) {
                    InfogeonUtil.showToast(PulseCheckRespondActivity.this, "Your answer could not be sent. Please try again.");
                    return;
                }
                respond.setIsUploaded(1);
                // Records the question as answered in the database, keyed by its guid.
                infogeonDatabaseHandler.updatePulseCheckAssignedQuestionStatus(respond.getGuid(), "1");
                questionsLL.removeView(item);
                emptyText.setVisibility(questionsLL.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                InfogeonUtil.showToast(PulseCheckRespondActivity.this, "Your answer has been sent.");
            }
        }.execute(null, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
