/*
 * Tests InfogeonDatabaseHandler on a real SQLite database under Robolectric, with a new handler
 * opened before each test. The submit and report helpers store rows through the handler, and the
 * tests read them back through the counts, lists and maps the screens use. They cover webform
 * submissions and their points, the outbox JSON queue, on-demand and periodic report lists,
 * drafts, leads with their sections and reminder actions, and several threads opening a missing
 * database at the same moment.
 */
package garmevo.infogeonlib.DatabaseHandler;

import static org.junit.Assert.assertEquals;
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
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformDraftFormBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.POJO.WebformReportCodeBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;

/** The rules of the forms and leads tables that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class InfogeonDatabaseHandlerFormsLeadsTest {

    /**
     * Set again by open() before every test, so no test reuses another test's handler object.
     */
    private InfogeonDatabaseHandler db;
    /**
     * Fixed in whole Unix seconds when JUnit creates the instance for a test; every stored
     * timestamp and queried window is an offset from it, for example now - 86400 is exactly one
     * day earlier.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void open() {
        db = new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores one submission of form nid with two select answers, "a" and "b", on field 7, and
     * gives field 7 the comma-separated multiPoints string; the int the handler returns is kept by
     * callers as the submission id (sid) that later maps are keyed by.
     */
    private int submit(int nid, int rid, int rdid, String type, String cust, long time, String multiPoints) {
        WebformReportBean report = new WebformReportBean();
        report.setNid(nid);
        report.setRid(rid);
        report.setRdid(rdid);
        report.setCust_guid(cust);
        report.setSubmittedTime(String.valueOf(time));
        List<WebformReportDataBean> rows = new ArrayList<WebformReportDataBean>();
        // Two values on one field, matching the two entries of multiPoints, so "2,3" gives one
        // point value per answer.
        for (String value : new String[]{"a", "b"}) {
            WebformReportDataBean row = new WebformReportDataBean();
            row.setFieldId(7);
            row.setFieldType("select");
            row.setFieldValue(value);
            rows.add(row);
        }
        HashMap<Integer, String> points = new HashMap<Integer, String>();
        points.put(7, multiPoints);
        return db.insertWebformSubmission(report, type, rows, points, Collections.<WebformReportCodeBean>emptyList(), "");
    }

    /**
     * Builds a report-list row whose title comes from nid ("Form 90" for nid 90), which the
     * periodic assertions compare against; due is a seconds string, 0 for the on-demand forms.
     */
    private ReportListBean report(int rid, int rdid, int nid, String type, long due) {
        ReportListBean bean = new ReportListBean();
        bean.setRid(rid);
        bean.setRdid(rdid);
        bean.setNid(nid);
        bean.setOccurrenceType(type);
        bean.setTitle("Form " + nid);
        bean.setDueDate(String.valueOf(due));
        return bean;
    }

    @Test
    public void submissionsCountInSecondWindowsAndScoreAndQueueForTheOutbox() {
        // The returned id is kept because the points and field-response maps are keyed by it.
        int today = submit(10, 1, 0, "0", "0", now - 60, "2,3");
        submit(10, 1, 0, "0", "acc-1", now - 120, "1,0");
        // Forty days back lies outside the one-day window below but inside every window that
        // starts at "0".
        submit(10, 1, 0, "0", "0", now - 40 * 86400, "0,0");
        // Same time window but another form, so counts for form "10" must filter by nid to stay at
        // 3.
        submit(11, 2, 0, "0", "0", now - 60, "0,0");

        // "0" = every account; the upper bound may come as seconds or as milliseconds
        assertEquals(3, db.getSubmittedReportSubmittedTimeByDatesCount("0", "10", "0", String.valueOf(now), 0));
        assertEquals(3, db.getSubmittedReportSubmittedTimeByDatesCount("0", "10", "0", String.valueOf(now * 1000), 0));
        // From one day back to now: the submissions 60 and 120 seconds old count and the
        // 40-day-old one does not, giving 2.
        assertEquals(2, db.getSubmittedReportSubmittedTimeByDatesCount("0", "10", String.valueOf(now - 86400), String.valueOf(now), 0));
        // Only the second submission was stored under acc-1, so the account filter leaves 1.
        assertEquals(1, db.getSubmittedReportSubmittedTimeByDatesCount("acc-1", "10", "0", String.valueOf(now), 0));
        // the longer chart periods run from the given day up to now
        int perDay = 0;
        // Last argument 1 selects a longer chart period; the start is seven days back and the end
        // six days back, yet the per-day counts add up to 2, the two submissions from the last
        // minutes, while the 40-day-old one stays out.
        for (int count : db.getSubmittedReportSubmittedTimeByDatesList("", "10", String.valueOf(now - 7 * 86400), String.valueOf(now - 6 * 86400), 1).values()) {
            perDay += count;
        }
        assertEquals(2, perDay);

        // a field's values keep their own points; a submission scores their sum
        assertEquals("5", db.getSubmittedPointsResponseHashMap("10").get(today));
        // Collects the sids of form 10 from the last day (the two recent ones); this map is the
        // set of submissions the field and detail lookups then read.
        HashMap<Integer, String> sids = db.getSubmittedReportSubmittedTimeBySidList("", "10", String.valueOf(now - 86400), "");
        // Field answers are keyed as sid + "_" + field id and carry the points string as
        // submitted.
        assertEquals("2,3", db.getSubmittedFieldsResponseSidCidHashMap(sids, "10", "7").get(today + "_7"));
        // Two sids in the window times two select values on field 7 gives 4 detail rows.
        assertEquals(4, db.getSubmittedReportDetailsByKey("", "7", sids, false).size());

        // The queued row is found when reading status "0" and is gone from that read once its
        // status is set to "1".
        db.insertWebformReportDataJSON(String.valueOf(today), "Form 10", "{}");
        assertEquals(1, db.getOutboxDataCount());
        assertEquals("Form 10", db.retrieveWebfromReportDataJSON("0").get(0).get("title"));
        db.updateWebformReportDataJSONStatus(String.valueOf(today), "1");
        assertEquals(0, db.retrieveWebfromReportDataJSON("0").size());
    }

    @Test
    public void reportListsReadBothCallShapesAndPeriodicInstances() {
        // Forms 5 and 6 are on-demand with no due date; form 9 is periodic with instances rdid 1,
        // 2 and 3 due two days ago, one day ago and tomorrow.
        db.insertReportList(Arrays.asList(report(5, 0, 50, "0", 0), report(6, 0, 60, "0", 0),
                report(9, 1, 90, "1", now - 2 * 86400), report(9, 2, 90, "1", now - 86400), report(9, 3, 90, "1", now + 86400)), "0");
        ReportListBean customerForm = report(7, 0, 70, "0", 0);
        customerForm.setIs_customer_form("1");
        // re-sent rows replace the stored ones
        assertEquals(2, db.insertReportList(Arrays.asList(report(5, 0, 50, "0", 0), customerForm), "1"));
        // customer forms open through an account: only the full list holds them
        assertEquals(2, db.getReportList("0", "", "", "").size());
        // Forms 5 and 6 plus customer form 7 make 3; the plain on-demand list leaves form 7 out
        // and holds 2.
        assertEquals(3, db.getFullReportList("0", "", "", "").size());
        // The three instances of periodic form 9 read as one entry here.
        assertEquals(1, db.getReportList("1", "", "", "").size());
        // One submission each for forms 5 and 6 and for instance rdid 1 of form 9.
        submit(50, 5, 0, "0", "0", now - 10, "1,1");
        submit(60, 6, 0, "0", "0", now - 10, "1,1");
        submit(90, 9, 1, "1", "0", now - 100, "1,1");

        // on-demand callers pass the rid third, the periodic ones first
        assertEquals(1, db.getSubmittedReportList("", "0", "6", "").size());
        assertEquals(2, db.getSubmittedReportList("", "0", "0", "").size());
        // Reads the submission to instance 1 of form 9, whose name comes from the report list
        // title.
        List<WebformReportBean> periodic = db.getSubmittedReportList("9", "1", "1", "");
        assertEquals("Form 90", periodic.get(0).getReportName());
        // to do: instances after the last submitted one; missed: past due and not submitted
        assertEquals(2, db.getReportList("1", "9", "", String.valueOf(periodic.get(0).getRdid())).size());
        // Instance 1 was submitted and instance 3 is due tomorrow; only instance 2 is past due and
        // unsubmitted, so the missed list is exactly [2].
        assertEquals(Collections.singletonList(2), rdids(db.getMissedPeriodicReportList("1", "9", new String[]{"1"})));
    }

    private static List<Integer> rdids(List<ReportListBean> reports) {
        List<Integer> ids = new ArrayList<Integer>();
        for (ReportListBean report : reports) {
            ids.add(report.getRdid());
        }
        return ids;
    }

    @Test
    public void draftsSearchWithoutNullsAndKeepRecentPeriodicDueDates() {
        WebformDraftFormBean draft = new WebformDraftFormBean();
        draft.setNid("90");
        draft.setTitle("Visit");
        draft.setForm_type(1);
        // The row id is kept as the key for the delete at the end.
        int pid = (int) db.insertWebformDraftData(draft);
        WebformDraftFormBean first = db.getAllPendingDraftList("").get(0);
        // the list filter lower-cases both texts
        assertEquals("", first.getAccount_name());
        assertEquals("", first.getDueDateText());
        assertEquals(0, db.getAllPendingDraftList("zzz").size());

        // Four instances of form 90, due three, two and one day ago and now.
        db.insertReportList(Arrays.asList(report(9, 1, 90, "1", now - 3 * 86400), report(9, 2, 90, "1", now - 2 * 86400),
                report(9, 3, 90, "1", now - 86400), report(9, 4, 90, "1", now)), "0");
        List<String> lastThree = db.getPeriodicLastThreeDates("90");
        assertEquals(3, lastThree.size());
        // Three of the four due dates come back, and the oldest, three days back, is the one left
        // out.
        assertTrue(!lastThree.contains(String.valueOf(now - 3 * 86400)));
        db.deleteWebformDraftData(String.valueOf(pid));
        assertEquals(0, db.getAllPendingDraftList("").size());
    }

    /**
     * Lead mid is 100 + id, so an unchanged mid later shows the stored row kept its server id;
     * created and edc are stored as seconds strings.
     */
    private static LeadsBean lead(int id, String guid, String name, long created, long edc) {
        LeadsBean lead = new LeadsBean(id, name, "98" + id, name.toLowerCase() + "@x.example");
        lead.setLead_guid(guid);
        lead.setLeadMid(100 + id);
        lead.setLead_created(String.valueOf(created));
        lead.setLeadEdc(String.valueOf(edc));
        return lead;
    }

    @Test
    public void leadSectionsPagesSearchAndReminders() {
        // Leads 1 and 4 were created ten days ago with edc in an hour, lead 2 has edc in three
        // days, and lead 3 was created now with edc in thirty days.
        db.insertLead(new ArrayList<LeadsBean>(Arrays.asList(
                lead(1, "g1", "Asha", now - 10 * 86400, now + 3600),
                lead(2, "g2", "Bala", now - 10 * 86400, now + 3 * 86400),
                lead(3, "g3", "Chitra", now, now + 30 * 86400),
                lead(4, "g4", "Dev", now - 10 * 86400, now + 3600))));
        LeadsBean closed = lead(4, "g4", "Dev", now - 10 * 86400, now + 3600);
        closed.setLeadClosed(String.valueOf(now));
        // an edit comes back with id 0 and keeps the server's ids
        closed.setLeadId(0);
        closed.setLeadMid(0);
        db.insertLead(new ArrayList<LeadsBean>(Collections.singletonList(closed)));
        // The edit shares only guid g4 with the stored row; mid stays 104 (100 + 4) and the count
        // stays 4, so the row was updated rather than added.
        assertEquals(104, db.getLeadBasedOnId("4").getLeadMid());
        assertEquals(4, db.getAllLeadsCount());

        // Leads 1 and 4 both have edc within an hour, but lead 4 is now closed, leaving 1.
        assertEquals(1, db.getDFDLeadsCount());
        assertEquals("Asha", db.getFilteredDFDLeads("0", "3", "").get(0).getLeadName());
        // Lead 2, with edc in three days, is the single entry.
        assertEquals(1, db.getDFWLeadsCount());
        // Lead 3, the one created now, is the single entry.
        assertEquals(1, db.getNewLeadsCount());
        assertEquals("Chitra", db.getFilteredNewLeads("0", "3", "").get(0).getLeadName());
        // The search text matches the start of lead 2's email.
        assertEquals(1, db.getFilteredLeads("0", "20", "bala@").size());
        assertEquals(2, db.getFilteredLeads("2", "20", "").size());
        // Lead 4 is the only closed lead, and one entry comes back.
        assertEquals(1, db.getAverageDealVelocity().size());

        LeadActionBean reminder = new LeadActionBean();
        reminder.setLead_action_type(5);
        reminder.setLead_action_desc("You set up a Call reminder with Asha");
        reminder.setLead_action_value(String.valueOf(now + 60));
        reminder.setLead_action_guid("g1");
        reminder.setLead_action_created(String.valueOf(now));
        db.insertLeadActionData(new ArrayList<LeadActionBean>(Collections.singletonList(reminder)));
        assertEquals(2, db.getAllUnattendedLeadsCount());
        // Lead g1's last action date is the reminder's created time; g2 has no action and reads
        // "0".
        assertEquals(String.valueOf(now), db.getLAstLeadsActionsDate("g1"));
        assertEquals("0", db.getLAstLeadsActionsDate("g2"));
        assertEquals(1, db.getCountActionsForTheDay(now, now + 86400));
        // The reminder's time is now + 60, earlier than a window starting at now + 120, so nothing
        // is counted.
        assertEquals(0, db.getCountActionsForTheDay(now + 120, now + 86400));
        // The day's action rows carry the action description in their lead_account field.
        assertTrue(db.getActionsForTheDay(now, now + 86400).get(0).getLead_account().contains("Call"));
    }

    @Test
    public void theFirstSyncsThreadsOpenANewDatabaseTogetherWithoutFailing() throws Exception {
        // each service of the first sync opens the new database with its own handler, at once
        AtomicInteger failures = new AtomicInteger();
        // Forty rounds make overlapping opens likely enough to show up.
        for (int i = 0; i < 40; i++) {
            // Each round starts with the database file gone, so the threads race to create it as
            // well as open it.
            RuntimeEnvironment.getApplication().deleteDatabase("infogeon.db");
            CyclicBarrier together = new CyclicBarrier(3);
            List<Thread> services = new ArrayList<Thread>();
            for (int t = 0; t < 3; t++) {
                Thread service = new Thread(() -> {
                    try {
                        InfogeonDatabaseHandler handler = new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
                        // All three handlers are built first and released together, so their
                        // getReadableDatabase calls overlap.
                        together.await();
                        handler.getReadableDatabase();
                        handler.close();
                    } catch (Exception e) {
                        // Any exception, a broken barrier included, is counted; the test needs
                        // none over all rounds.
                        failures.incrementAndGet();
                    }
                });
                service.start();
                services.add(service);
            }
            // Joined before the next round deletes the file under them.
            for (Thread service : services) service.join();
        }
        assertEquals(0, failures.get());
    }
}
