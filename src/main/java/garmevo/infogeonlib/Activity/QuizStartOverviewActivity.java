/*
 * Shows a quiz's title, description, question count and points before the quiz begins, then sends
 * the user either into the quiz or away from it. onCreate reads mid, quiz_id, docid and position
 * from the intent into public static fields that the quiz and summary screens read. It also
 * empties QuizQuestionsActivity's shared question list and loads the counts and the quiz header
 * bean from InfogeonDatabaseHandler. setQuizDetailsView then checks the attempt limit. When the
 * used attempts reach it, the screen closes and either opens QuizResultOverviewActivity with the
 * last result parsed by convertToHashMap, or marks the module document viewed. The start button
 * opens QuizQuestionsActivity, after a confirmation dialog when the quiz allows only one attempt.
 */
package garmevo.infogeonlib.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class QuizStartOverviewActivity extends AppCompatActivity {
    CustomFontTextView quizTitle, quizDesc, quizQuestions, quizPoints,quizStartButton;
    /**
     * Maps a quiz id to its question count as a string. It is replaced in onCreate by the database
     * result.
     */
    LinkedHashMap<String, String> quizQuestionsCount = new LinkedHashMap<String, String>();
    QuizHeaderListBean bean = null;
    /**
     * QuizSummaryListActivity reads quiz_id, mid and quizTitleStr through these static fields.
     * startTime stays "0" until the quiz is launched, when it takes the current Unix time.
     */
    public static String quiz_id,mid,quizTitleStr,startTime="0",docid;
    /**
     * Index into ModuleDocumentsDetailsActivity.modulesDocList that updateDocumentViewedStatus
     * updates; it is 0 when the intent carries no "position" extra.
     */
    public static int position;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Keeps the shown dialog so onStop can dismiss it.
     */
    AlertDialog adMainOutbox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_start_overview_layout);
        // Reset so a title from a previously opened quiz does not remain when no quiz bean is
        // found.
        quizTitleStr = "";
        quizTitle = (CustomFontTextView)findViewById(R.id.quizTitle);
        quizDesc = (CustomFontTextView)findViewById(R.id.quizDescription);
        quizQuestions = (CustomFontTextView)findViewById(R.id.quizQuestions);
        quizPoints = (CustomFontTextView)findViewById(R.id.quizPoints);
        quizStartButton = (CustomFontTextView)findViewById(R.id.quizStartButton);
        Intent i = getIntent();
        mid = i.getStringExtra("mid");
        quiz_id = i.getStringExtra("quiz_id");
        docid = i.getStringExtra("docid");
        position = i.getIntExtra("position", 0);
        // Empties the static list so the quiz and summary screens do not reuse questions from an
        // earlier quiz. The summary screen loads from the database when this list is empty.
        if (QuizQuestionsActivity.allQuestionsList != null && QuizQuestionsActivity.allQuestionsList.size() > 0){
            QuizQuestionsActivity.allQuestionsList.clear();
        }
        System.out.println("submiited size>>"+quiz_id);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        quizQuestionsCount = infogeonDatabaseHandler.getQuizQuestionsCount();
        bean = infogeonDatabaseHandler.getQuizDetailsById(quiz_id,mid);
        // A quiz with no entry in the count map shows "0" questions instead of failing.
        if (quizQuestionsCount.get(quiz_id) != null) {
            quizQuestions.setText(String.valueOf(quizQuestionsCount.get(quiz_id)));
        }else{
            quizQuestions.setText("0");
        }
        LinkedHashMap<String, String> quizPointsCount = infogeonDatabaseHandler.getQuizPointsCount();
        if (quizPointsCount.get(quiz_id) != null) {
            // "0.##" keeps at most two decimals and drops trailing zeros, so a stored "12.50"
            // shows as 12.5 and "10.0" shows as 10.
            DecimalFormat decimalFormat = new DecimalFormat("0.##");
            double point = Float.parseFloat(quizPointsCount.get(quiz_id));
            quizPoints.setText(decimalFormat.format(point));
        }else{
            quizPoints.setText("0");
        }
        // This may call finish() when the attempts are used up, before the start button can be
        // pressed.
        setQuizDetailsView();

        quizStartButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //count of questions in options,separate of message and questions
                LinkedHashMap<String, String> quizQuestionsCount = infogeonDatabaseHandler.getQuizQuestionsMessagesCount();
                // Starting needs both the quiz header and an entry for this quiz in the
                // question/message count map; otherwise only a toast is shown.
                if (bean != null && quizQuestionsCount.get(quiz_id)!=null) {
                    // An attempt limit of "1" first asks for confirmation through
                    // showQuizRestrictionPopup; any other value starts the quiz at once.
                    if (bean.getQuiz_attempts().equals("1")){
                        showQuizRestrictionPopup();
                    }else{
                        // The start time is recorded before QuizQuestionsActivity opens. finish()
                        // removes this overview from the back stack.
                        startTime = InfogeonUtil.getUnixTime();
                        Intent intent = new Intent(QuizStartOverviewActivity.this,QuizQuestionsActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }else{
                    InfogeonUtil.showToast(QuizStartOverviewActivity.this,"Quiz details not found. Please refresh the data or contact your admin.");
                }
            }
        }));

    }

    /**
     * Builds a non-cancelable warning dialog, so the user must choose a button. "Proceed" does the
     * same as a direct start, and "Cancel" only closes the dialog and leaves the user on this
     * screen. Any exception while building or showing the dialog is ignored.
     */
    private void showQuizRestrictionPopup() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage("Only a single attempt is allowed for this quiz. Please ensure you have an uninterrupted " +
                            "session. Stopping the quiz in between for any reason will make you run out of attempts.")
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startTime = InfogeonUtil.getUnixTime();
                            Intent intent = new Intent(QuizStartOverviewActivity.this,QuizQuestionsActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });
            adMainOutbox = builder.show();
        }catch (Exception e){

        }

    }

    /**
     * Fills the title and description from the quiz bean and enforces the attempt limit, where an
     * attempt setting of "0" means no limit. For example, a limit of "3" with 3 recorded attempts
     * gives 3 >= 3, so the user is out of attempts and this screen closes.
     */
    private void setQuizDetailsView() {
        try{
            HashMap<String, Integer> quizTotalCountInfo = infogeonDatabaseHandler.getQuizTotalCountInfo(mid);
            // Last stored result for this quiz as text; convertToHashMap turns it into
            // question-to-answer pairs.
            String quizLastResultInfo = infogeonDatabaseHandler.getQuizLastResultInfo(mid, quiz_id);
            if (bean != null) {
                quizTitleStr = bean.getQuiz_title();
                quizTitle.setText(bean.getQuiz_title());
                quizDesc.setText(bean.getQuiz_desc());

                System.out.println("quiz max attempts >>" + bean.getQuiz_attempts());
                System.out.println("quiz attempted>>" + quizTotalCountInfo.get(quiz_id));

                // A quiz with no recorded attempts skips the limit check entirely.
                if (quizTotalCountInfo.get(quiz_id) != null) {
                    if (!bean.getQuiz_attempts().equals("0")) {
                        if (quizTotalCountInfo.get(quiz_id) >= Integer.parseInt(bean.getQuiz_attempts())) {
                            InfogeonUtil.showToast(QuizStartOverviewActivity.this, "You're out of attempts.");
                            // With a stored last result, the result overview opens with
                            // "fromStart" set. Without one, the document is only marked as viewed
                            // or completed before closing.
                            if (quizLastResultInfo != null && !quizLastResultInfo.equals("")) {
                                HashMap<String, String> qAnswers = convertToHashMap(quizLastResultInfo);
                                Intent intent = new Intent(QuizStartOverviewActivity.this, QuizResultOverviewActivity.class);
                                intent.putExtra("qAnswers", qAnswers);
                                intent.putExtra("fromStart", true);
                                startActivity(intent);
                                finish();
                            } else {
                                updateDocumentViewedStatus();
                                finish();
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Marks the module document viewed in the database and in the in-memory list at position,
     * which must exist in modulesDocList. It also marks the document completed when the pass
     * percentage is "0", or when this quiz's value from getQuizMaxAvgValueInfo reaches the pass
     * percentage. For example, a pass mark of "60" with 75 completes the document, while 50 leaves
     * it only viewed.
     */
    private void updateDocumentViewedStatus() {
        HashMap<String, Float> quizMaxAvgValueInfo = infogeonDatabaseHandler.getQuizMaxAvgValueInfo(mid);
        long value = infogeonDatabaseHandler.updateModulesDocumentsViewed(docid,"1");
        System.out.println("moduele quiz doc viewd>>" + docid + ">>>" + value);
        ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_viewed(1);
        if (bean != null && !bean.getQuiz_pass_perc().equals("0") && quizMaxAvgValueInfo.get(quiz_id) != null) {
            float quiz_pass_perc = Float.parseFloat(bean.getQuiz_pass_perc());
            if (quizMaxAvgValueInfo.get(quiz_id) >= quiz_pass_perc) {
                infogeonDatabaseHandler.updateModulesDocumentsCompleted(docid, "1");
                ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
            }
        } else if (bean != null && bean.getQuiz_pass_perc().equals("0")) {
            infogeonDatabaseHandler.updateModulesDocumentsCompleted(docid, "1");
            ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
        }
    }
    /**
     * Parses text shaped like "{12=45, 13=47}" into {"12"="45", "13"="47"}. It drops the first and
     * last characters, splits on commas, then splits each pair on "=" and trims both sides. A pair
     * without "=" throws inside the try, so the map returned holds only the pairs parsed before
     * it; "{}" therefore yields an empty map.
     */
    public  HashMap<String, String> convertToHashMap(String quizLastResultInfo) {
        HashMap<String, String> returnMap = new HashMap<String, String>();
        try{
            String trimmedString = quizLastResultInfo.substring(1,quizLastResultInfo.length()-1);
            String[] keyValuePairs = trimmedString.split(",");

            for(String pair : keyValuePairs)   //iterate over the pairs
            {
                String[] keyValue = pair.split("=");

                returnMap.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return returnMap;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the dialog once the activity stops so it is not left attached to a hidden
        // window; the field is null if the dialog was never shown.
        if (adMainOutbox != null){
            adMainOutbox.dismiss();
        }
    }
}
