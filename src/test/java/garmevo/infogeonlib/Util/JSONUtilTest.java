/*
 * Feeds JSONUtil hand-written replies with missing keys, non-JSON text, numbers sent as strings
 * and empty arrays, and checks the value each parser returns for them. The generic key reader
 * returns nested objects as text that can be parsed again. The report list parser fills defaults,
 * and the pulse-check parsers report an entity id besides their lists.
 */
package garmevo.infogeonlib.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import garmevo.infogeonlib.POJO.ReportListBean;

/** Replies with missing keys or parts, as the sync code meets them. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

    @Test
    public void missingValuesReadAsEmptyOrNoDueDate() {
        String login = "{\"sessid\":\"abc\",\"leaderboard\":{\"1\":{\"score\":40,\"rank\":2}}}";
        // A present key reads as its text; a missing key or a reply that is not JSON reads as "".
        assertEquals("abc", JSONUtil.parseJSONResponse(login, "sessid"));
        assertEquals("", JSONUtil.parseJSONResponse(login, "token"));
        assertEquals("", JSONUtil.parseJSONResponse("not json", "token"));
        // The nested object comes back as JSON text, so it can be read again level by level, and
        // the number 2 reads as "2".
        String board = JSONUtil.parseJSONResponse(JSONUtil.parseJSONResponse(login, "leaderboard"), "1");
        assertEquals("2", JSONUtil.parseJSONResponse(board, "rank"));
        assertEquals("", JSONUtil.parseJSONUserProfile("{}", "user_attributes", "first_name"));

        // the report sync compares every due date numerically: a report without one must read "0"
        List<ReportListBean> reports = JSONUtil.parseJSONResponseReportList(
                "[{\"rid\":1,\"rdid\":2,\"nid\":3,\"title\":\"Visit\"},{\"rid\":4,\"nid\":\"5\",\"duedate\":\"1700000000\"}]");
        assertEquals(2, reports.size());
        // The first report has no duedate, so it reads "0"; the second sends nid as the string
        // "5", which parses to 5.
        assertEquals("0", reports.get(0).getDueDate());
        assertEquals(5, reports.get(1).getNid());
        assertEquals("1700000000", reports.get(1).getDueDate());
    }

    @Test
    public void pulseCheckCursorsComeFromTheNewestEntries() {
        String questions = "{\"created_question\":[{\"ntid\":12,\"guid\":\"a\",\"question_type\":2},{\"ntid\":\"8\",\"guid\":\"b\"}]}";
        // The reply has no assigned list, and the result is null rather than an empty list.
        assertNull(JSONUtil.parseJSONAssignedQuestionList(questions));
        JSONUtil.EntityList<?> created = JSONUtil.parseJSONCreatedQuestionList(questions);
        assertEquals(2, created.getList().size());
        // 12 is the first entry's ntid and the larger of 12 and 8; an empty array gives 0.
        assertEquals(Integer.valueOf(12), created.getEntityId());
        assertEquals(Integer.valueOf(0), JSONUtil.parseJSONCreatedQuestionList("{\"created_question\":[]}").getEntityId());

        String responses = "{\"responses\":[{\"pcaid\":3,\"guid\":\"a\",\"name\":\"Ann\",\"answer\":\"1\"},{\"pcaid\":9,\"guid\":\"a\"}],"
                + "\"overview\":[{\"guid\":\"a\",\"total_users\":4,\"total_response\":2}]}";
        assertEquals(2, JSONUtil.parseJSONUserPulseCheckResponseData(responses).size());
        // 9 is the pcaid of the last response and the larger of 3 and 9, even though the overview
        // entries carry no pcaid.
        assertEquals(Integer.valueOf(9), JSONUtil.parseJSONUserPulseCheckOverviewResponseData(responses).getEntityId());
        // With an empty overview and no responses the id is null, unlike the 0 of an empty
        // created-question list.
        assertNull(JSONUtil.parseJSONUserPulseCheckOverviewResponseData("{\"overview\":[]}").getEntityId());
    }
}
