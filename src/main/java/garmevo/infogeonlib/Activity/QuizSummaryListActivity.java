/*
 * Shows a read-only review of a finished quiz as a carousel with one page for each non-message
 * question. The questions come from QuizQuestionsActivity's static list, or from the database when
 * that list is empty. The quiz id, mid and title come from QuizStartOverviewActivity's static
 * fields. The "qAnswers" extra maps each question id to the chosen option id, and for each page
 * viewListener loads that question's options. It then builds disabled radio buttons, tints the
 * chosen and correct ones, and writes the answer and explanation texts. The finish button, the
 * back image and the home menu item each close the screen.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizSummaryListActivity extends AppCompatActivity {
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    CustomFontTextView questionTitle,quizFinishButton;
    /**
     * Question id to selected option id, read from the "qAnswers" extra. Each page looks up its
     * question here, so a missing extra leaves every page only partly filled.
     */
    HashMap<String, String> questionAnswers;
    LinearLayout.LayoutParams params;
    CarouselView carouselView;
    ImageView im_back_button;
    /**
     * Holds only questions whose type is not "Message"; a carousel page index is an index into
     * this list.
     */
    ArrayList<QuizQuestionListBean> allQuestionsListNew = new ArrayList<QuizQuestionListBean>();
    QuizHeaderListBean quizBean = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_summary_layout);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        questionTitle = (CustomFontTextView)findViewById(R.id.quizTitle);
        quizFinishButton = (CustomFontTextView)findViewById(R.id.quizFinishButton);
        im_back_button = (ImageView) findViewById(R.id.im_back_button);
        carouselView = (CarouselView) findViewById(R.id.carouselView);
        quizBean = infogeonDatabaseHandler.getQuizDetailsById(QuizStartOverviewActivity.quiz_id,QuizStartOverviewActivity.mid);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 10, 4, 10);
        // Paging is manual: snapping is off and auto-advance is stopped. The indicator stroke and
        // fill use the same grey, and the page color has zero alpha.
        carouselView.setSnap(false);
        carouselView.stopCarousel();
        carouselView.setStrokeColor(new Color().parseColor("#FF777777"));
        carouselView.setPageColor(new Color().parseColor("#00000000"));
        carouselView.setFillColor(new Color().parseColor("#FF777777"));
        Intent i = getIntent();
        questionAnswers = (HashMap<String, String>) i.getSerializableExtra("qAnswers");
        setCarouselView();
        quizFinishButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        im_back_button.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
    }

    /**
     * Builds the filtered question list before setting the page count, because the carousel asks
     * viewListener only for positions below that count.
     */
    private void setCarouselView() {
        try{
            for(int j=0;j<QuizQuestionsActivity.allQuestionsList.size();j++){
                if (!QuizQuestionsActivity.allQuestionsList.get(j).getQues_type().equals("Message")){
                    allQuestionsListNew.add(QuizQuestionsActivity.allQuestionsList.get(j));
                }
            }
            // An empty shared list means the loop added nothing, so the list is loaded from the
            // handler query named for questions without messages.
            if(QuizQuestionsActivity.allQuestionsList.size()==0){
                allQuestionsListNew = infogeonDatabaseHandler.getQuizQuestionsWithoutMessageById(QuizStartOverviewActivity.quiz_id);
            }

            questionTitle.setText(QuizStartOverviewActivity.quizTitleStr);
            carouselView.setViewListener(viewListener);
            carouselView.setPageCount(allQuestionsListNew.size());
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Called by CarouselView for each page position; it inflates a fresh page and fills it from
     * allQuestionsListNew and the option rows.
     */
    ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            View summaryView = null;
            try{
                summaryView = getLayoutInflater().inflate(R.layout.quiz_summary_single_layout, null);
                final CustomFontTextView questionNumber = (CustomFontTextView) summaryView.findViewById(R.id.questionNumber);
                final CustomFontTextView questionTitle = (CustomFontTextView) summaryView.findViewById(R.id.questionTitle);
                RadioGroup radiogroup = (RadioGroup)summaryView.findViewById(R.id.radiogroup);
                ImageView questionImage = (ImageView)summaryView.findViewById(R.id.questionImage);
                CustomFontTextView yourAnswer = (CustomFontTextView)summaryView.findViewById(R.id.yourAnswer);
                CustomFontTextView correctAnswer = (CustomFontTextView)summaryView.findViewById(R.id.correctAnswer);
                CustomFontTextView correctExp = (CustomFontTextView)summaryView.findViewById(R.id.correctExp);
                CustomFontTextView yourExp = (CustomFontTextView)summaryView.findViewById(R.id.yourExp);
                NestedScrollView nestedScrollView = (NestedScrollView)summaryView.findViewById(R.id.nestedScrollView);
                nestedScrollView.setFillViewport(true);
                // An empty image path means the question has no image, and the image view is
                // removed from the layout.
                if (!allQuestionsListNew.get(position).getQues_image().equals("")){
                    ImageLoader imageloader = new ImageLoader(QuizSummaryListActivity.this,true);
                    imageloader.DisplayContentImage(allQuestionsListNew.get(position).getQues_image(), questionImage, 200, QuizSummaryListActivity.this.questionTitle);
                    questionImage.setVisibility(View.VISIBLE);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    // The image is two-thirds of the screen width at a 16:9 ratio. On a
                    // 1080-pixel-wide screen that gives 720 wide and 720 / 1.77777778 = 405 high.
                    int width = (int) (displayMetrics.widthPixels/1.5);
                    questionImage.requestLayout();
                    questionImage.getLayoutParams().width = width;
                    int width16_9 = (int) (width / 1.77777778);
                    questionImage.getLayoutParams().height = width16_9;
                }else{
                    questionImage.setVisibility(View.GONE);
                }
                // Numbering is one-based, so position 0 shows "Question 1:".
                questionNumber.setText("Question "+(position+1)+":");
                questionTitle.setText(allQuestionsListNew.get(position).getQues_text());
                //methods to get and set all questions and options
                ArrayList<QuizOptionListBean> quizOptionsById = infogeonDatabaseHandler.getQuizOptionsById(QuizStartOverviewActivity.quiz_id, allQuestionsListNew.get(position).getQues_id());
                String totalCorrectAnswer = "",totalSelectedOptions="",selectedExp="",correctExpStr="";
                // k runs from 1 to the option count, so every access uses index k-1.
                for (int k = 1 ; k <= quizOptionsById.size() ; k++) {
                    AppCompatRadioButton radioButton = new AppCompatRadioButton(QuizSummaryListActivity.this);
                    QuizOptionListBean quizOptionListBean = quizOptionsById.get(k - 1);
                    radioButton.setText(quizOptionListBean.getOp_text());
                    radioButton.setBackgroundResource(R.drawable.rectangle_dark_grey_bg);
                    RadioGroup.LayoutParams paramsChild = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    paramsChild.setMargins(10,10,10, 10);
                    radioButton.setLayoutParams(paramsChild);
                    // Buttons are disabled so the review cannot change any answer.
                    radioButton.setEnabled(false);
                    radioButton.setPadding(0,5,0,5);
                    // An option is the user's choice when its option id equals the stored answer
                    // for this question. It is tinted green if that option is correct ("1") and
                    // red otherwise. Its text and explanation are kept for the answer lines below.
                    if (questionAnswers.get(allQuestionsListNew.get(position).getQues_id())!=null && questionAnswers.get(allQuestionsListNew.get(position).getQues_id()).equals(quizOptionsById.get(k-1).getOption_id())){
                        radioButton.setChecked(true);
                        if (quizOptionsById.get(k-1).getOp_answer().equals("1")){
                            radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(QuizSummaryListActivity.this, R.color.darkgreen));
                        }else{
                            radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(QuizSummaryListActivity.this, R.color.lightred));
                        }

                        totalSelectedOptions = quizOptionsById.get(k-1).getOp_text();
                        selectedExp = quizOptionsById.get(k-1).getOp_ans_desc();
                    }
                    // Every option marked "1" is checked and tinted green whether chosen or not.
                    // If several are marked, the text and explanation of the last one are kept.
                    if (quizOptionsById.get(k-1).getOp_answer().equals("1")){
                        radioButton.setChecked(true);
                        radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(QuizSummaryListActivity.this, R.color.darkgreen));
                        totalCorrectAnswer = quizOptionsById.get(k-1).getOp_text();
                        correctExpStr = quizOptionsById.get(k-1).getOp_ans_desc();
                    }
                    radiogroup.addView(radioButton);
                }
                // Choice and correct answer are compared by option text. For example, a chosen
                // "Paris" with a correct "Paris" hides the correct-answer lines. A mismatch shows
                // both, and an empty choice shows "Not Answered".
                if (!totalSelectedOptions.equals(totalCorrectAnswer)){
                    correctAnswer.setText("Correct Answer: "+totalCorrectAnswer);
                    correctExp.setText(correctExpStr);
                    if (!totalSelectedOptions.equals("")){
                        yourAnswer.setText("Your Answer: "+totalSelectedOptions);
                    }else{
                        yourAnswer.setText("Your Answer: Not Answered");
                    }
                    yourExp.setText(selectedExp);
                }else{
                    yourAnswer.setText("Your Answer: "+totalSelectedOptions);
                    yourExp.setText(selectedExp);
                    correctAnswer.setVisibility(View.GONE);
                    correctExp.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return summaryView;
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home item closes the screen like the finish button does.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
