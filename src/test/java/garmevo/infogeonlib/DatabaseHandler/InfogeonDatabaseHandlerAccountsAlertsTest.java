/*
 * Calls InfogeonDatabaseHandler directly on a database opened on the Robolectric application and
 * checks the table rules the app's flows depend on. These rules cover account merging and
 * duplicate checks, the pending-upload outbox, alert state kept across refreshes, pulse-check
 * grouping per creator, quiz scoring, attempt history and per-group leaderboards. Each test builds
 * beans through the small static factories at the end of the class and reads the results back
 * through the handler's own query methods.
 */
package garmevo.infogeonlib.DatabaseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.POJO.PulseCheckAssignedQuestionBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.Util.InfogeonUtil;

/** The rules of the accounts, outbox, alerts, pulse check, quiz and leaderboard tables that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class InfogeonDatabaseHandlerAccountsAlertsTest {

    private InfogeonDatabaseHandler db;

    @Before
    public void open() {
        // Runs before every test, so each test gets its own handler.
        db = new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * Account id may be null; that is how a local edit, which has no server id yet, is modelled.
     */
    private static AccountsDetailsBean account(String guid, String id, String name, String custId) {
        AccountsDetailsBean bean = new AccountsDetailsBean();
        bean.setGuid(guid);
        bean.setAccount_id(id);
        bean.setAccount_name(name);
        bean.setAccount_cust_id(custId);
        return bean;
    }

    /**
     * Upload status is always "0" with fixed json and time; only id and guid vary, because the
     * delete methods key on one or the other.
     */
    private static AccountPendingBean pending(int id, String guid) {
        AccountPendingBean bean = new AccountPendingBean();
        bean.setId(id);
        bean.setGuid(guid);
        bean.setJson("{\"data\":{}}");
        bean.setTime("1");
        bean.setUpload_status("0");
        return bean;
    }

    @Test
    public void accountListsEditsDeletesAndDuplicates() {
        // The second argument is the list of guids already stored; an empty list makes both
        // accounts new inserts.
        db.insertAccountsData(Arrays.asList(account("g1", "11", "Zeta", "C1"), account("g2", "12", "Alpha", "")), new ArrayList<String>());
        // a local edit carries no account id: the stored one stays
        AccountsDetailsBean edit = account("g1", null, "Zeta Traders", "C1");
        // Passing the stored guids makes g1 an update, and the test expects a count of 1 back for
        // the single edited account.
        assertEquals(1, db.insertAccountsData(Collections.singletonList(edit), db.getAllAccountsGuids()));
        assertEquals("11", db.getAllAccountsData("g1").get(0).getAccount_id());
        assertEquals("Zeta Traders", db.getAllAccountsData("g1").get(0).getAccount_name());

        // the lead's account spinner starts with "-Select-"
        assertEquals(Arrays.asList("-Select-", "Alpha", "Zeta Traders"), db.getAllAccountsNames());

        // duplicates are other accounts only
        assertEquals("", db.checkDuplicateAccount("g1", "zeta traders", "C1"));
        assertEquals("Zeta Traders", db.checkDuplicateAccount("g3", "zeta traders", "C1"));
        // Customer ids are listed only for the other accounts; for g1 the only other account has
        // an empty id, and the list comes back empty.
        assertEquals(Collections.singletonList("C1"), db.getAllAccountsCustomerIds("g2", "Alpha"));
        assertTrue(db.getAllAccountsCustomerIds("g1", "Zeta Traders").isEmpty());

        // an account deleted here leaves the lists at once, but is still found by its guid
        db.updateAccountUploadStatus("g2", "1");
        assertEquals(1, db.getAllAccountsData("").size());
        assertEquals(1, db.getAllAccountsDataCount());
        assertEquals(1, db.getAllAccountsData("g2").size());

        // accounts the server no longer lists are removed
        assertEquals(1, db.deleteAccountByGuids(Collections.singletonList("g2")));
        assertEquals(Collections.singletonList("g1"), db.getAllAccountsGuids());
    }

    @Test
    public void pendingRowsMakeTheOutboxAndEachResultClearsItsOwnRow() {
        // The same row goes into four outbox tables, and getAllPendingAccount gathers rows from
        // all four.
        db.insertAccountPendingData(pending(11, "g1"));
        db.insertAccountAddressPendingData(pending(11, "g1"));
        db.insertAccountProfilePendingData(pending(11, "g1"));
        db.insertAccountDeletePendingData(pending(11, "g1"));
        assertEquals(4, db.getAllPendingAccount().size());

        // Three of the deletes key on the guid, but the delete-table one keys on the account id
        // "11".
        db.deletePendingAccountData("g1");
        db.deletePendingAccountAddressData("g1");
        assertEquals(2, db.getAllPendingAccount().size());
        db.deletePendingAccountProfileData("g1");
        db.deletePendingAccountDeleteData("11");
        assertTrue(db.getAllPendingAccount().isEmpty());

        // a lead upload is cleared by its guid; queued lead actions (guid "0") stay
        db.insertLeadPendingData(pending(1, "lead-1"));
        db.insertLeadPendingData(pending(1, "0"));
        db.deletePendingAccountDataByGuid("lead-1");
        assertEquals(1, db.getAllPendingLeads().size());

        // a quiz result is queued once and then rewritten in place
        long id = db.insertContentPendingJson("q1", "3", "{\"score\":\"1\"}");
        assertTrue(id > 0);
        db.updateContentPendingJson(String.valueOf(id), "{\"score\":\"2\"}");
        db.insertContentPendingJson("m1", "2", "{}");
        List<HashMap<String, String>> quiz = db.getAllContentJsonByType("3", "");
        assertEquals(1, quiz.size());
        assertEquals("{\"score\":\"2\"}", quiz.get(0).get("json"));
        assertEquals(1, db.getAllContentJsonByType("2", "").size());
    }

    @Test
    public void alertsKeepLocalMuteAndViewedStateAcrossRefreshes() {
        InstantAlertBean alert = new InstantAlertBean();
        alert.setAlertId("a1");
        alert.setDiscussion_token("t1");
        alert.setTitle("Attendance");
        // The alert keyed "a1" is linked to its message thread by the token "t1".
        assertEquals(1, db.insertAllInstantAlerts(new ArrayList<InstantAlertBean>(Collections.singletonList(alert))));
        // A mute set on the device must survive the next refresh from the server, while the title
        // is updated.
        db.toggleMuteStatus("a1", "1");
        alert.setTitle("Attendance today");
        db.insertAllInstantAlerts(new ArrayList<InstantAlertBean>(Collections.singletonList(alert)));
        assertEquals("1", db.getAllInstantAlerts("").get(0).getMuteStatus());
        assertEquals("Attendance today", db.getAllInstantAlerts("").get(0).getTitle());

        // Three messages: two now and one at time 1000, all unread; only c3 has a type other than
        // "Alert", and the expected response count is 1.
        String now = InfogeonUtil.getUnixTime();
        ArrayList<InstantAlertDataBean> messages = new ArrayList<InstantAlertDataBean>();
        messages.add(message("c2", now, "Alert"));
        messages.add(message("c1", "1000", "Alert"));
        messages.add(message("c3", now, "exceptions"));
        db.insertAllInstantAlertData(messages);
        assertEquals(3, db.getUnreadAlertCount("t1"));
        assertEquals(1, db.getResponseCount("t1"));
        // opening the thread stamps the rows; the next Firebase snapshot has no viewed time
        ArrayList<InstantAlertDataBean> stored = db.getAllInstantAlertData("t1", "");
        // Rows come back oldest first, so c1 at time 1000 leads.
        assertEquals("c1", stored.get(0).getChatId());
        // The stored rows are stamped as viewed and written back, then the unstamped snapshot is
        // written again; the unread count of 0 shows the viewed time was kept.
        for (InstantAlertDataBean bean : stored) {
            bean.setViewedTime("5");
        }
        db.insertAllInstantAlertData(stored);
        db.insertAllInstantAlertData(messages);
        assertEquals(0, db.getUnreadAlertCount("t1"));
        // Deleting one chat by its id and thread leaves the other two.
        db.deleteFirebaseLocalChat("c1", "t1");
        assertEquals(2, db.getAllInstantAlertData("t1", "").size());
    }

    private static InstantAlertDataBean message(String chatId, String time, String type) {
        InstantAlertDataBean bean = new InstantAlertDataBean();
        bean.setChatId(chatId);
        bean.setFirebaseId("t1");
        bean.setTime(time);
        bean.setType(type);
        bean.setMessage("m");
        return bean;
    }

    @Test
    public void pulseCheckRowPerCreatorQuizScoringAndLeaderboardPerGroup() {
        // Asha has two questions, at times 100 and 200, so a per-creator list must hold two rows.
        List<PulseCheckAssignedQuestionBean> questions = new ArrayList<PulseCheckAssignedQuestionBean>();
        questions.add(question("q1", "Asha", "100"));
        questions.add(question("q2", "Ravi", "150"));
        questions.add(question("q3", "Asha", "200"));
        db.insertPulseCheckAssignedQuestions(questions, db.getPulseCheckAssignedQuestionGuids());
        List<PulseCheckAssignedQuestionBean> perCreator = db.getPulseCheckAllQuestionList("");
        assertEquals(2, perCreator.size());
        // The first per-creator row is q3, the newest at time 200, while Asha's own list puts q3
        // last.
        assertEquals("q3", perCreator.get(0).getGuid());
        List<PulseCheckAssignedQuestionBean> asha = db.getPulseCheckAssignedQuestionList("Asha");
        assertEquals("q3", asha.get(asha.size() - 1).getGuid());

        // points to be had = the best option of every question; a "Message" is no question
        ArrayList<QuizHeaderListBean> headers = new ArrayList<QuizHeaderListBean>();
        ArrayList<QuizQuestionListBean> quizQuestions = new ArrayList<QuizQuestionListBean>();
        ArrayList<QuizOptionListBean> options = new ArrayList<QuizOptionListBean>();
        quizQuestions.add(quizQuestion("1", "Single"));
        quizQuestions.add(quizQuestion("2", "Single"));
        quizQuestions.add(quizQuestion("3", "Message"));
        options.add(option("o1", "1", "0", "0"));
        options.add(option("o2", "1", "1", "2"));
        options.add(option("o3", "2", "1", "3"));
        db.insertQuizData(headers, quizQuestions, options);
        assertEquals("2", db.getQuizQuestionsCount().get("z1"));
        assertEquals("3", db.getQuizQuestionsMessagesCount().get("z1"));
        assertEquals(5f, Float.parseFloat(db.getQuizPointsCount().get("z1")), 0f);
        // For question 1, the option with answer "1", o2, is returned.
        assertEquals("o2", db.getQuizAllAnswerPointsOptionsById("z1").get("1"));
        assertEquals("0", db.getQuizAllAnswerPointsOptionsById("z1", "1").get("o1"));

        // attempts, the best percentage and the last answers count per quiz of the module
        db.insertHTMLTrainingPoints(new ArrayList<HTMLScoreInfoDataBean>(Collections.singletonList(attempt("80.0", "{1=o2}"))));
        db.insertHTMLTrainingPoints(new ArrayList<HTMLScoreInfoDataBean>(Collections.singletonList(attempt("40.0", "{1=o1}"))));
        assertEquals(Integer.valueOf(2), db.getQuizTotalCountInfo("m1").get("z1"));
        assertEquals(80f, db.getQuizMaxAvgValueInfo("m1").get("z1"), 0f);
        assertEquals("{1=o1}", db.getQuizLastResultInfo("m1", "z1"));

        db.insertLeaderboardData("7", "{\"g\":7}");
        db.insertLeaderboardData("8", "{\"g\":8}");
        // A second write for group "7" replaces its row and leaves group "8" as it was.
        db.insertLeaderboardData("7", "{\"g\":77}");
        assertEquals("{\"g\":77}", db.getLeaderboardData("7"));
        assertEquals("{\"g\":8}", db.getLeaderboardData("8"));
        // An unknown, empty group id gives an empty string rather than null, since length() is
        // called on it.
        assertFalse(db.getLeaderboardData("").length() > 0);
    }

    private static PulseCheckAssignedQuestionBean question(String guid, String creator, String time) {
        PulseCheckAssignedQuestionBean bean = new PulseCheckAssignedQuestionBean();
        bean.setGuid(guid);
        bean.setCreatedUserName(creator);
        bean.setCreateTime(time);
        bean.setQuestion("How is it going?");
        return bean;
    }

    private static QuizQuestionListBean quizQuestion(String id, String type) {
        QuizQuestionListBean bean = new QuizQuestionListBean();
        // All quiz questions here belong to quiz "z1", the key every count map is read by.
        bean.setQuiz_id("z1");
        bean.setQues_id(id);
        bean.setQues_type(type);
        return bean;
    }

    /**
     * The arguments are option id, question id, answer flag and score, in that order.
     */
    private static QuizOptionListBean option(String id, String question, String answer, String score) {
        QuizOptionListBean bean = new QuizOptionListBean();
        bean.setOp_quiz_id("z1");
        bean.setOption_id(id);
        bean.setOp_ques_id(question);
        bean.setOp_answer(answer);
        bean.setOp_ans_score(score);
        return bean;
    }

    private static HTMLScoreInfoDataBean attempt(String percent, String answers) {
        HTMLScoreInfoDataBean bean = new HTMLScoreInfoDataBean();
        // Each attempt is for quiz z1 in module m1, with doc type "1".
        bean.setDocid("z1");
        bean.setMid("m1");
        bean.setDocType("1");
        bean.setHtmlPercent(percent);
        bean.setDocScoreData(answers);
        return bean;
    }
}
