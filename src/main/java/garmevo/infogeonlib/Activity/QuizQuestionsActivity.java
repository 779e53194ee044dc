/*
 * Steps through allQuestionsList using the index current. Next moves forward one page, and moving
 * past the last page calls submitQuiz. For choice questions, the options are read from the
 * database for each question and shown as radio buttons, and the chosen option id is stored in
 * qAnswers under the question id. onCreate resets the static fields, so each new attempt drops the
 * previous attempt's guid, ids and time. submitQuiz stores the elapsed time and passes the answers
 * on.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the questions of QuizStartOverviewActivity.quiz_id one by one ("Message" entries as plain
 * pages), collects question id -> chosen option id, and hands the answers to
 * QuizResultOverviewActivity. The statics carry this attempt to the result and summary screens.
 */
public class QuizQuestionsActivity extends AppCompatActivity {

    public static ArrayList<QuizQuestionListBean> allQuestionsList = new ArrayList<QuizQuestionListBean>();
    /**
     * device_key of this attempt's uploads.
     */
    public static String guid = "";
    /**
     * Pending upload row of this attempt's result; 0 until the result screen stores it.
     */
    public static long pendingId = 0;
    /**
     * Reset to 0 at the start of each attempt, together with pendingId.
     */
    public static long scoreInsetId = 0;
    /**
     * Time spent answering, in milliseconds.
     */
    public static long millisConsumed = 0;

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    CustomFontTextView quizTitle, questionNumber, questionTitle, quizNextButton;
    ImageView questionImage;
    RadioGroup radiogroup;
    /**
     * Holds at most one entry per question, because a later choice overwrites an earlier one;
     * Message pages and questions left unanswered have no entry.
     */
    HashMap<String, String> qAnswers = new HashMap<String, String>();
    /**
     * Zero-based; it can reach the list size, and at that point submitQuiz runs instead of
     * showQuestion.
     */
    int current = 0;
    /**
     * Uses elapsedRealtime, so changes to the wall clock do not affect the measured time.
     */
    long startedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_questions_layout);
        quizTitle = (CustomFontTextView) findViewById(R.id.quizTitle);
        questionNumber = (CustomFontTextView) findViewById(R.id.questionNumber);
        questionTitle = (CustomFontTextView) findViewById(R.id.questionTitle);
        questionImage = (ImageView) findViewById(R.id.questionImage);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        quizNextButton = (CustomFontTextView) findViewById(R.id.quizNextButton);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        // a new attempt: new device key, no pending row yet
        guid = InfogeonUtil.getGUID();
        pendingId = 0;
        scoreInsetId = 0;
        millisConsumed = 0;
        // Reads the static quiz_id, so QuizStartOverviewActivity must set it before this screen
        // opens.
        allQuestionsList = infogeonDatabaseHandler.getQuizQuestionsById(QuizStartOverviewActivity.quiz_id);
        quizTitle.setText(QuizStartOverviewActivity.quizTitleStr);
        startedAt = SystemClock.elapsedRealtime();
        showQuestion();

        quizNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments before comparing. With 3 questions, taps at index 0 and 1 show the
                // next question and the tap at index 2 submits. With no questions, the first tap
                // makes current 1, which is not below 0, so it submits an empty answer map.
                current++;
                if (current < allQuestionsList.size()) {
                    showQuestion();
                } else {
                    submitQuiz();
                }
            }
        });
    }

    private void showQuestion() {
        // Detached before the group is rebuilt, so the previous question's listener, which
        // captured that question, cannot record anything while buttons are removed and added.
        radiogroup.setOnCheckedChangeListener(null);
        radiogroup.removeAllViews();
        if (allQuestionsList.size() == 0) {
            questionTitle.setText("No questions found.");
            quizNextButton.setText("Submit");
            return;
        }
        final QuizQuestionListBean question = allQuestionsList.get(current);
        questionNumber.setText((current + 1) + "/" + allQuestionsList.size());
        questionTitle.setText(question.getQues_text());
        if (question.getQues_image() != null && !question.getQues_image().equals("")) {
            questionImage.setVisibility(View.VISIBLE);
            new ImageLoader(this, true).DisplayContentImage(question.getQues_image(), questionImage, 200, null);
        } else {
            questionImage.setVisibility(View.GONE);
        }
        // Only the last index is labelled Submit; every earlier page says Next.
        quizNextButton.setText(current == allQuestionsList.size() - 1 ? "Submit" : "Next");
        // A Message page shows only its text and image, so it gets no options and records no
        // answer.
        if (question.getQues_type().equals("Message")) {
            return;
        }
        ArrayList<QuizOptionListBean> options = infogeonDatabaseHandler.getQuizOptionsById(QuizStartOverviewActivity.quiz_id, question.getQues_id());
        for (int k = 0; k < options.size(); k++) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
            // Ids k+1 give each button a distinct positive id inside the group, which RadioGroup
            // needs to track the checked button. The real option id travels in the tag, because
            // the view id is only a position.
            radioButton.setId(k + 1);
            radioButton.setText(options.get(k).getOp_text());
            radioButton.setTag(options.get(k).getOption_id());
            // Checks the button whose option id matches an answer already stored for this question
            // id.
            radioButton.setChecked(options.get(k).getOption_id().equals(qAnswers.get(question.getQues_id())));
            radiogroup.addView(radioButton);
        }
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When the selection is cleared, checkedId is -1 and no view matches it, so the
                // stored answer is kept.
                View checked = group.findViewById(checkedId);
                if (checked != null) {
                    qAnswers.put(question.getQues_id(), (String) checked.getTag());
                }
            }
        });
    }

    private void submitQuiz() {
        // Measures from just after the questions loaded until Submit, including any time spent
        // away from the screen.
        millisConsumed = SystemClock.elapsedRealtime() - startedAt;
        Intent intent = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
        // The HashMap is Serializable, so it travels as an extra.
        intent.putExtra("qAnswers", qAnswers);
        intent.putExtra("fromStart", false);
        startActivity(intent);
        // Finishes this screen so that Back from the result does not return to the questions.
        finish();
    }
}
