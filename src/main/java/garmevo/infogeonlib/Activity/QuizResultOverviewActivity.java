/*
 * Shows a finished quiz's score and, when not opened from the start screen, records and sends the
 * result. onCreate reads "fromStart" and the chosen answers ("qAnswers", question id to option
 * id), queues time metrics, loads the quiz header into bean, marks the document viewed, then calls
 * setPointsScored. setPointsScored scores each answer against the stored option points, sets the
 * pass or fail state and hands the JSON and score to setUpDataToSendQuizResutls, which stores them
 * offline and either starts the push service or shows the Outbox dialog. The quiz id, module id,
 * document id, list position, start time, pending row id and device key come from static fields on
 * QuizStartOverviewActivity and QuizQuestionsActivity, which other screens share.
 */
package garmevo.infogeonlib.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizResultOverviewActivity extends AppCompatActivity {
    CustomFontTextView quizTitle;
    CustomFontTextView quizDesc;
    CustomFontTextView quizQuestions;
    CustomFontTextView quizPoints;
    CustomFontTextView quizFinshButton;
    CustomFontTextView quizSummaryButton;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Maps a quiz id to its question count as a string; setPointsScored uses it as the denominator
     * for the correct-answer count.
     */
    LinkedHashMap<String, String> quizQuestionsCount = new LinkedHashMap<String, String>();
    HashMap<String, String> questionAnswers = new HashMap<String, String>();
    /**
     * Stays null until setQuizDetailsView loads it; setPointsScored skips the percentage and the
     * pass check while it is null.
     */
    QuizHeaderListBean bean = null;
    /**
     * True when the screen is opened to review an earlier result, so nothing is uploaded, stored
     * or toasted as a new submission.
     */
    private boolean fromStart = false;
    AlertDialog adMainOutbox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result_summary_layout);
        quizTitle = (CustomFontTextView) findViewById(R.id.quizTitle);
        quizDesc = (CustomFontTextView) findViewById(R.id.quizDescription);
        quizQuestions = (CustomFontTextView) findViewById(R.id.quizQuestions);
        quizPoints = (CustomFontTextView) findViewById(R.id.quizPoints);
        quizFinshButton = (CustomFontTextView) findViewById(R.id.quizFinishButton);
        quizSummaryButton = (CustomFontTextView) findViewById(R.id.quizSummaryButton);
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        questionAnswers = (HashMap<String, String>) getIntent().getSerializableExtra("qAnswers");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // The counts must be loaded before setPointsScored runs, which reads them.
        quizQuestionsCount = infogeonDatabaseHandler.getQuizQuestionsCount();

        if (!fromStart) {
            InfogeonUtil.showToast(this, "Thank you for submitting.");
            // Runs before setPointsScored, so the metrics record is queued ahead of the score
            // record.
            uploadDocumentMetricsDataToServer();
        }

        // Must run before setPointsScored, because that method reads bean for the pass percentage
        // and the feedback setting.
        setQuizDetailsView();

        quizFinshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuizResultOverviewActivity.this.finish();
            }
        });

        quizSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(QuizResultOverviewActivity.this, QuizSummaryListActivity.class);
                i.putExtra("qAnswers", questionAnswers);
                startActivity(i);
                // Closes this screen after starting the summary, so going back from the summary
                // skips this screen.
                QuizResultOverviewActivity.this.finish();
            }
        });
        updateDocumentViewedStatus();

        setPointsScored();
    }

    /**
     * Order matters here: the score row is written locally before the pending JSON is stored, and
     * the push service starts only after the JSON row exists.
     */
    private void setUpDataToSendQuizResutls(float totalPoints, JSONArray jsonArray, float percentage) {
        try {
            DecimalFormat df = new DecimalFormat("#.##");
            JSONObject mainJson = new JSONObject();
            JSONObject headerJson = new JSONObject();
            //headers
            headerJson.put("device_key", QuizQuestionsActivity.guid);
            headerJson.put("device_type", "0");
            headerJson.put("mid", QuizStartOverviewActivity.mid);
            headerJson.put("quiz_id", QuizStartOverviewActivity.quiz_id);
            // The "#.##" pattern rounds to at most two decimals, e.g. 7.456 becomes "7.46" and 7.0
            // becomes "7".
            headerJson.put("score", String.valueOf(df.format(totalPoints)));
            headerJson.put("taken_time", InfogeonUtil.getUnixTime());

            mainJson.put("header", headerJson);
            mainJson.put("values", jsonArray);

            //save quiz result details offline
            saveQuizResultOffline(totalPoints, percentage);

            // A zero id means no pending row yet, so one is inserted and its id kept; later calls
            // with the same id update that row instead of adding a second one.
            if (QuizQuestionsActivity.pendingId == 0) {
                QuizQuestionsActivity.pendingId = infogeonDatabaseHandler.insertContentPendingJson(QuizStartOverviewActivity.quiz_id, "3", mainJson.toString());
            } else {
                infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(QuizQuestionsActivity.pendingId), mainJson.toString());
            }


            // Offline, the JSON stays in the pending table and the dialog points the user to the
            // Outbox.
            if (InfogeonUtil.isOnline(this)) {
                startService(new Intent(QuizResultOverviewActivity.this, ConnectionPushDataToSever.class));
            } else {
                //Offline Alert Popup

                showQuizOfflineSubmissionPopup();
            }
            System.out.println("quiz result json" + mainJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showQuizOfflineSubmissionPopup() {

        try {
            //Offline Alert Popup
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user must pick a button; "Ok" only closes the dialog and this
            // screen stays open.
            builder.setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage("Looks like you are offline. \nYour data has not been pushed to the server yet. Pending submissions to the server will be in your Outbox folder.\nConnect to the Internet and ensure your Outbox is empty.")
                    .setPositiveButton("Outbox", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(QuizResultOverviewActivity.this, OutBoxListActivity.class);
                            startActivity(i);
                            QuizResultOverviewActivity.this.finish();
                        }
                    }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    //do nothing
                }
            });
            // Kept so onStop can dismiss it if the screen stops while it is showing.
            adMainOutbox = builder.show();
        } catch (Exception e) {

        }


    }

    private void saveQuizResultOffline(float totalPoints, float percentage) {
        try {
            ArrayList<HTMLScoreInfoDataBean> datalist = new ArrayList<HTMLScoreInfoDataBean>();
            HTMLScoreInfoDataBean bean = new HTMLScoreInfoDataBean();
            bean.setDocid(QuizStartOverviewActivity.quiz_id);
            bean.setMid(QuizStartOverviewActivity.mid);
            bean.setScore(String.valueOf(totalPoints));
            bean.setTaken_date(InfogeonUtil.getUnixTime());
            bean.setDocType("1");
            bean.setDocStatus("0");
            bean.setHtmlPercent(String.valueOf(percentage));
            // Stores the answers as the map's toString form, e.g. {q1=o3, q2=o7}, not as JSON.
            bean.setDocScoreData(questionAnswers.toString());
            datalist.add(bean);
            // The returned row id goes into a static field on QuizQuestionsActivity, so other
            // screens can read it.
            QuizQuestionsActivity.scoreInsetId = infogeonDatabaseHandler.insertHTMLTrainingPoints(datalist);

        } catch (Exception e) {

        }
    }

    private void updateDocumentViewedStatus() {
        try {
            long res = infogeonDatabaseHandler.updateModulesDocumentsViewed(QuizStartOverviewActivity.docid, "1");
            System.out.println("moduele quiz doc viewd>>" + QuizStartOverviewActivity.docid + ">>>" + res);
            // Updates the in-memory list entry too, so the module screen shows the change without
            // reloading; a NullPointerException from this is caught and ignored.
            ModuleDocumentsDetailsActivity.modulesDocList.get(QuizStartOverviewActivity.position).setDoc_viewed(1);
        } catch (NullPointerException n) {

        }
    }

    private void setPointsScored() {
        boolean isPercentageCalculated = false;
        float points = 0;
        int correctAnswers = 0;
        float percentage = 0;
        JSONArray jsonArray = new JSONArray();
        try {
            // This one-argument overload gives the stored answer option per question id; the check
            // at 382 compares the user's choice with it to count correct answers.
            HashMap<String, String> answerPoints = infogeonDatabaseHandler.getQuizAllAnswerPointsOptionsById(QuizStartOverviewActivity.quiz_id);
            ArrayList<QuizQuestionListBean> questionList = infogeonDatabaseHandler.getQuizQuestionsById(QuizStartOverviewActivity.quiz_id);
            for (int i = 0; i < questionList.size(); i++) {
                // "Message" items take no answer, so they are neither scored nor sent.
                if (!questionList.get(i).getQues_type().equals("Message")) {
                    HashMap<String, String> answerPointsOptions = infogeonDatabaseHandler.getQuizAllAnswerPointsOptionsById(QuizStartOverviewActivity.quiz_id, questionList.get(i).getQues_id());
                    // Unanswered questions are left out of the JSON array entirely instead of
                    // being sent with a score of zero.
                    if (questionAnswers.get(questionList.get(i).getQues_id()) != null) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("question_id", questionList.get(i).getQues_id());
                        jobj.put("option_id", questionAnswers.get(questionList.get(i).getQues_id()));
                        // A chosen option that has no points entry is sent with score "0" and
                        // never counts as correct.
                        if (answerPointsOptions.get(questionAnswers.get(questionList.get(i).getQues_id())) != null) {
                            jobj.put("option_score", answerPointsOptions.get(questionAnswers.get(questionList.get(i).getQues_id())));
                            // Points add up across questions, e.g. options worth 2 and 3.5 give
                            // 5.5; any exception ends the loop and keeps the totals reached so
                            // far.
                            points += Float.parseFloat(answerPointsOptions.get(questionAnswers.get(questionList.get(i).getQues_id())));
                            if (answerPoints.get(questionList.get(i).getQues_id()).equals(questionAnswers.get(questionList.get(i).getQues_id()))) {
                                correctAnswers += 1;
                            }

                        } else {
                            jobj.put("option_score", "0");
                        }
                        jsonArray.put(jobj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LinkedHashMap<String, String> totalPointsMap = infogeonDatabaseHandler.getQuizPointsCount();
            DecimalFormat df = new DecimalFormat("0.##");
            if (totalPointsMap.get(QuizStartOverviewActivity.quiz_id) != null) {
                quizPoints.setText(df.format(points));
                // The "0" check keeps the division below from using a zero total, e.g. 15 of 20
                // points gives 75.0.
                if (bean != null && !fromStart && !totalPointsMap.get(QuizStartOverviewActivity.quiz_id).equals("0")) {
                    percentage = 100.0f * points / Float.parseFloat(totalPointsMap.get(QuizStartOverviewActivity.quiz_id));
                    isPercentageCalculated = true;
                }
            } else {
                quizPoints.setText(df.format(points));
            }

            if (quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id) != null) {
                quizQuestions.setText(correctAnswers + "/" + String.valueOf(quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id)));
                if (bean != null && !fromStart && !isPercentageCalculated) {
                    // Fallback when there is no points total: integer math drops the fraction,
                    // e.g. 2 of 3 correct gives 66; a count of "0" throws, and the catch below
                    // then skips the pass check.
                    percentage = ((100 * correctAnswers) / Integer.parseInt(String.valueOf(quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id))));
                }
            } else {
                quizQuestions.setText(correctAnswers + "/" + "0");
            }

            // A pass percentage of "0" means no threshold, and the else branch marks the document
            // completed even when fromStart is true.
            if (bean != null && !bean.getQuiz_pass_perc().equals("0") && !fromStart) {
                // With 75.0 against a pass percentage of "70", the quiz is passed and the document
                // is marked completed.
                if ((percentage >= Float.parseFloat(bean.getQuiz_pass_perc()))) {
                    InfogeonUtil.showToast(this, "You have passed this quiz.");
                    updateDocumentCompletedStatus();
                } else {
                    InfogeonUtil.showToast(this, "You have failed this quiz.");
                }
            } else if (bean != null && bean.getQuiz_pass_perc().equals("0")) {
                updateDocumentCompletedStatus();
            }
        } catch (Exception e) {

        }

        if (!fromStart) {
            // Runs even when the scoring above threw, so the JSON and totals reached before the
            // failure are still sent.
            setUpDataToSendQuizResutls(points, jsonArray, percentage);
            //check the module completion status on a background thread
            new Thread(new Runnable() {
                public void run() {
                    InfogeonUtil.checkUserPassedModule(QuizResultOverviewActivity.this, QuizStartOverviewActivity.mid);
                }
            }).start();
        }
    }

    private void updateDocumentCompletedStatus() {
        infogeonDatabaseHandler.updateModulesDocumentsCompleted(QuizStartOverviewActivity.docid, "1");
        // Mirrors the database change in the shared in-memory list at the saved position, like the
        // viewed flag.
        ModuleDocumentsDetailsActivity.modulesDocList.get(QuizStartOverviewActivity.position).setDoc_completed(1);
    }

    private void setQuizDetailsView() {
        try {
            bean = infogeonDatabaseHandler.getQuizDetailsById(QuizStartOverviewActivity.quiz_id, QuizStartOverviewActivity.mid);
            if (bean != null) {
                quizTitle.setText(bean.getQuiz_title());
                quizDesc.setText(bean.getQuiz_desc());
                // Only feedback codes "3" and "1" show the summary button; a null bean leaves it
                // as the layout sets it.
                if (bean.getQuiz_feedback().equals("3") || bean.getQuiz_feedback().equals("1")) {
                    quizSummaryButton.setVisibility(View.VISIBLE);
                } else {
                    quizSummaryButton.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {

        }

    }

    private void uploadDocumentMetricsDataToServer() {
        try {
            // Cutting to whole seconds and multiplying back drops the milliseconds before the
            // calendar fields are read.
            String modifiedSeconds = String.valueOf(System.currentTimeMillis() / 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(modifiedSeconds) * 1000L);
            // "MM" gives a two-digit month, e.g. "03"; week is the week of the month from the
            // default calendar.
            String month = (String) DateFormat.format("MM", cal.getTime());
            String year = String.valueOf(cal.get(Calendar.YEAR));
            String week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));


            String endTime = InfogeonUtil.getUnixTime();
            // Elapsed seconds, e.g. a start of 1000 and an end of 1090 give 90; a start of "0"
            // fails the check below, so nothing is queued.
            int totalTime = Integer.valueOf(endTime) - Integer.valueOf(QuizStartOverviewActivity.startTime);
            System.out.println("module doc total time >>>" + totalTime);
            if (totalTime > 0 && (Integer.valueOf(QuizStartOverviewActivity.startTime) > 0)) {
                // updating pending json
                JSONObject mainJson = new JSONObject();
                //headers
                mainJson.put("device_key", QuizQuestionsActivity.guid);
                mainJson.put("entity_type", "quiz");
                mainJson.put("entity_id", QuizStartOverviewActivity.quiz_id);
                mainJson.put("mid", QuizStartOverviewActivity.mid);
                mainJson.put("capture_date", InfogeonUtil.getUnixTime());
                mainJson.put("user_attempts", "1");
                // The value measured on the questions screen, converted to seconds, takes
                // priority; the wall-clock difference is used only when that value is zero.
                if (QuizQuestionsActivity.millisConsumed == 0) {
                    mainJson.put("time_spent", totalTime);
                } else {
                    mainJson.put("time_spent", QuizQuestionsActivity.millisConsumed / 1000);
                }
                mainJson.put("start_time", QuizStartOverviewActivity.startTime);
                mainJson.put("end_time", endTime);
                mainJson.put("year", year);
                mainJson.put("month", month);
                mainJson.put("week", week);
                mainJson.put("device_type", "0");
                mainJson.put("device_info", InfogeonUtil.getDeviceInfo(this));
                infogeonDatabaseHandler.insertContentPendingJson(QuizStartOverviewActivity.mid, "2", mainJson.toString());
                System.out.println("module doc metrics json" + mainJson.toString());
            }
            // Resetting to "0" in both paths means a second call for the same attempt queues
            // nothing, because the start time is no longer above zero.
            QuizStartOverviewActivity.startTime = "0";
        } catch (Exception e) {
            e.printStackTrace();
            QuizStartOverviewActivity.startTime = "0";
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the Outbox dialog so it does not outlive the stopped screen.
        if (adMainOutbox != null) {
            adMainOutbox.dismiss();
        }
    }
}
