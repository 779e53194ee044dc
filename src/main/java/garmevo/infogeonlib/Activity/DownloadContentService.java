/*
 * Pulls quiz data or HTML5 training scores from the server into the local database, depending on
 * the intent's boolean extras. Nothing happens for a null intent or when the device is offline.
 * The session cookie and token are read into fields before either pull, because get sends them
 * with every request. Both extras may be set on the same intent; quizzes are then fetched first.
 * Any exception ends the whole run, and it is only printed.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls the content that hangs off the modules. Extra "firebase" (after a module sync): the
 * modules' quizzes with their questions and options. Extra "HTML" (after an HTML5 training): the
 * scores the HTML5 packages reported to the server.
 */
public class DownloadContentService extends IntentService {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Set for each intent in onHandleIntent before get is called.
     */
    String cookie, token;

    public DownloadContentService() {
        super(DownloadContentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !InfogeonUtil.isOnline(getApplicationContext())) {
            return;
        }
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");
        try {
            // Both pulls share one try, so an exception in the quiz pull skips the score pull as
            // well.
            if (intent.getBooleanExtra("firebase", false)) {
                downloadQuizzes();
            }
            if (intent.getBooleanExtra("HTML", false)) {
                downloadHtmlScores();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET infocapture/<path> with the session headers; the body, or "" unless the status is 200.
     */
    private String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebServiceUtil.serverUrl() + "/infocapture/" + path).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Cookie", cookie);
            connection.setRequestProperty("X-CSRF-Token", token);
            // getResponseCode sends the request. Any status other than 200 becomes "", which both
            // callers treat as nothing to store.
            if (connection.getResponseCode() != 200) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The body is buffered in 8 KB chunks and decoded as UTF-8 only once it is complete,
            // so a multi-byte character split across two chunks still decodes correctly.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void downloadQuizzes() throws Exception {
        String response = get("quizzes");
        if (response.equals("")) {
            return;
        }
        // An object with the arrays "quizzes", "questions" and "options" is expected. getJSONArray
        // throws if any of them is missing, which abandons the pull before anything is inserted.
        JSONObject json = new JSONObject(response);
        ArrayList<QuizHeaderListBean> headers = new ArrayList<QuizHeaderListBean>();
        JSONArray quizzes = json.getJSONArray("quizzes");
        for (int i = 0; i < quizzes.length(); i++) {
            JSONObject q = quizzes.getJSONObject(i);
            QuizHeaderListBean bean = new QuizHeaderListBean();
            bean.setQuiz_id(q.optString("grp_id"));
            bean.setQuiz_mid(q.optString("mid"));
            bean.setQuiz_title(q.optString("grp_name"));
            bean.setQuiz_desc(q.optString("grp_desc"));
            bean.setQuiz_date(q.optString("created_date"));
            // When a field is missing, status defaults to "1" and the numeric settings default to
            // "0".
            bean.setQuiz_status(q.optString("status", "1"));
            bean.setQuiz_enddate(q.optString("end_date", "0"));
            bean.setQuiz_limit(q.optString("time_limit_min", "0"));
            bean.setQuiz_pass_perc(q.optString("passing_score", "0"));
            bean.setQuiz_feedback(q.optString("feedback_option", "0"));
            bean.setShuffle_ques(q.optString("shuffle_question", "0"));
            bean.setShuffle_ans(q.optString("shuffle_answer", "0"));
            bean.setQuiz_restrictions(q.optString("quiz_restrictions", "0"));
            bean.setQuiz_attempts(q.optString("number_of_attempt", "0"));
            headers.add(bean);
        }
        ArrayList<QuizQuestionListBean> questionList = new ArrayList<QuizQuestionListBean>();
        JSONArray questions = json.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            QuizQuestionListBean bean = new QuizQuestionListBean();
            // A question is linked to its quiz by grp_id. Below, an option is linked to its quiz
            // by grp_id and to its question by qz_question_id.
            bean.setQuiz_id(q.optString("grp_id"));
            bean.setQues_id(q.optString("qz_id"));
            bean.setQues_text(q.optString("qz_question"));
            bean.setQues_type(q.optString("qz_type"));
            bean.setQues_image(q.optString("qa_image_path"));
            bean.setQues_weight(q.optString("qz_weight", "0"));
            bean.setQues_tags(q.optString("qz_tags"));
            bean.setQues_date(q.optString("created_date"));
            bean.setQues_status(q.optString("status", "1"));
            questionList.add(bean);
        }
        ArrayList<QuizOptionListBean> optionList = new ArrayList<QuizOptionListBean>();
        JSONArray options = json.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            QuizOptionListBean bean = new QuizOptionListBean();
            bean.setOp_quiz_id(o.optString("grp_id"));
            bean.setOp_ques_id(o.optString("qz_question_id"));
            bean.setOption_id(o.optString("opt_id"));
            bean.setOp_text(o.optString("qz_options"));
            bean.setOp_answer(o.optString("qz_answer", "0"));
            bean.setOp_ans_score(o.optString("qz_answer_score", "0"));
            bean.setOp_ans_desc(o.optString("qz_answer_score_dec"));
            bean.setOp_date(o.optString("created_date"));
            bean.setOp_status(o.optString("status", "1"));
            optionList.add(bean);
        }
        // All three lists go to the database in a single call; the returned value is only logged.
        long result = infogeonDatabaseHandler.insertQuizData(headers, questionList, optionList);
        System.out.println("quiz data inserted" + result);
    }

    private void downloadHtmlScores() throws Exception {
        String response = get("html5_scores");
        if (response.equals("")) {
            return;
        }
        // This reply is a top-level array, unlike the object the quiz reply uses.
        JSONArray scores = new JSONArray(response);
        ArrayList<HTMLScoreInfoDataBean> datalist = new ArrayList<HTMLScoreInfoDataBean>();
        for (int i = 0; i < scores.length(); i++) {
            JSONObject s = scores.getJSONObject(i);
            HTMLScoreInfoDataBean bean = new HTMLScoreInfoDataBean();
            bean.setDocid(s.optString("docid"));
            bean.setMid(s.optString("mid"));
            bean.setScore(s.optString("score"));
            bean.setTaken_date(s.optString("taken_date"));
            // Every downloaded score gets the fixed values docType "0" and docStatus "1".
            bean.setDocType("0");
            bean.setDocStatus("1");
            bean.setHtmlPercent(s.optString("percent"));
            bean.setDocScoreData(s.optString("maxScore"));
            datalist.add(bean);
        }
        // No insert is made when the reply had no scores.
        if (datalist.size() > 0) {
            infogeonDatabaseHandler.insertHTMLTrainingPoints(datalist);
        }
    }
}
