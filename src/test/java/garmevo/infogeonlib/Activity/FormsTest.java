/*
 * Robolectric tests for the forms screens against a StandInServer rule. @Before logs in, adds a
 * voice field to form 11 in the StandInServer store and runs DownloadService on the test thread,
 * so the local database holds the forms before any screen opens. Helpers reach the to-do list by
 * going from the hub's Forms tab fragment to its on-demand child and then to the to-do grandchild;
 * a tap there gives the started intent, and that intent builds the form activity. Tests fill the
 * form's FieldHolders, press submit or save-draft, and check toasts, finishing, database rows and
 * the StandInServer's stored submissions. ShadowConnectivityManager switches the network on and
 * off.
 */
package garmevo.infogeonlib.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInServer;

/**
 * The forms jobs from the hub's Forms tab, against the stand-in server: the lists (11), filling,
 * the required-field stop, drafts (12), the outbox offline and after upload (13), the submission's
 * details and the responses summary (14).
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private InfogeonDatabaseHandler db;

    @Before
    @SuppressWarnings("unchecked")
    public void logInAndSync() throws Exception {
        server.login("ravi@company.example", "Field2024");
        // a voice answer on the Competitor Sighting form
        ((Map<String, Object>) server.store().find("webforms", "nid", "11").get("components"))
                .put("3", component("Voice note", "voice", "2", new java.util.LinkedHashMap<>()));
        // Runs the pull of forms on the test thread with an empty intent.
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent());
        db = new InfogeonDatabaseHandler(app);
    }

    /** An optional field of a webform on the stand-in. */
    private static Map<String, Object> component(String name, String type, String weight, Map<String, Object> extra) {
        // A LinkedHashMap keeps the keys in the order they were put. "required" "0" makes the
        // field optional, "value" starts empty, and extra is passed through unchanged.
        Map<String, Object> component = new java.util.LinkedHashMap<>();
        component.put("name", name);
        component.put("type", type);
        component.put("value", "");
        component.put("required", "0");
        component.put("weight", weight);
        component.put("extra", extra);
        return component;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, such as fragment transactions that were
        // committed during setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // isInstance also matches subclasses, and the first match wins; the result is null when no
        // fragment of that type is present.
        for (Fragment f : fm.getFragments())
            if (type.isInstance(f)) return (T) f;
        return null;
    }

    /** The hub on its Forms tab: the ON-DEMAND page's fragment host. */
    private OnDemandReportListActivity formsTab() {
        // "bottom_pos" 2 opens the Forms tab. The idle makes sure its fragment and the fragments
        // nested in it are attached.
        HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("bottom_pos", 2)).setup().get();
        idle();
        PeriodicReportActivity forms = fragment(hub.getSupportFragmentManager(), PeriodicReportActivity.class);
        assertNotNull("the Forms tab", forms);
        // The on-demand page is a child fragment of the Forms tab fragment, so it is looked up in
        // that fragment's child manager.
        return fragment(forms.getChildFragmentManager(), OnDemandReportListActivity.class);
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.lvExp);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The RecyclerView is laid out by hand at 480 x 1600, because otherwise no holder is
        // bound. Positions below that height return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens "Competitor Sighting" from the ON-DEMAND to-do list, as a tap does. */
    private OnDemandFromActivity openCompetitorForm() {
        // Here the tap must start the plain form screen. The branch tests check for
        // OnDemandFromBranchActivity instead.
        Intent open = tapCompetitor();
        assertEquals(OnDemandFromActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(OnDemandFromActivity.class, open).setup().get();
    }

    /** Taps "Competitor Sighting" in the ON-DEMAND to-do list; the form screen it starts. */
    private Intent tapCompetitor() {
        OnDemandToDoFragment toDo = fragment(formsTab().getChildFragmentManager(), OnDemandToDoFragment.class);
        RecyclerView list = list(toDo);
        // Clicks the first row named "Competitor Sighting". If no row matches, nothing is clicked
        // and the started intent is whatever is next in the queue, or null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i).itemView;
            if (text(item, R.id.name).equals("Competitor Sighting")) {
                item.performClick();
                break;
            }
        }
        return shadowApp.getNextStartedActivity();
    }

    private static CheckBox option(OnDemandFromActivity form, String label) {
        // Searches the check boxes of every field and returns the first one with that label, or
        // null.
        for (OnDemandFromActivity.FieldHolder holder : form.fieldHolders)
            for (CheckBox box : holder.checkBoxes)
                if (box.getText().toString().equals(label)) return box;
        return null;
    }

    private static EditText input(OnDemandFromActivity form, String field) {
        // Matches on the field name and casts the field's input to EditText, so it only works for
        // text fields.
        for (OnDemandFromActivity.FieldHolder holder : form.fieldHolders)
            if (holder.bean.getFieldName().equals(field)) return (EditText) holder.input;
        return null;
    }

    private void setOnline(boolean online) {
        // Online sets a connected Wi-Fi NetworkInfo. Offline sets the active network to null, so
        // getActiveNetworkInfo returns null.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        else shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void job11_theFormsTabListsTheOnDemandAndPeriodicForms() {
        OnDemandReportListActivity onDemand = formsTab();
        RecyclerView toDo = list(fragment(onDemand.getChildFragmentManager(), OnDemandToDoFragment.class));
        // the customer form (Customer Visit) is filled from an account, so only the other one
        assertEquals(1, toDo.getAdapter().getItemCount());
        assertEquals("Competitor Sighting", text(row(toDo, 0).itemView, R.id.name));
        // The periodic to-do fragment sits next to the on-demand page in the Forms tab's child
        // manager.
        assertNotNull(fragment(onDemand.getParentFragment().getChildFragmentManager(), PeriodicToDoActivity.class));
        // The database returns one report for "1".
        assertEquals(1, db.getReportList("1", "", "", "").size());

        // the tab's "Missed" item: the periodic instances past their due date
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(app);
        ((PeriodicReportActivity) onDemand.getParentFragment()).onCreateOptionsMenu(menu, null);
        ((org.robolectric.fakes.RoboMenuItem) menu.findItem(R.id.missed_reports)).click();
        // Clicking the menu's missed item starts PeriodicReportMissedActivity; the menu itself is
        // built by hand on a RoboMenu.
        Intent missedIntent = shadowApp.getNextStartedActivity();
        assertEquals(PeriodicReportMissedActivity.class.getName(), missedIntent.getComponent().getClassName());
        android.widget.ExpandableListView missed = (android.widget.ExpandableListView) Robolectric
                .buildActivity(PeriodicReportMissedActivity.class, missedIntent).setup().get().findViewById(R.id.lvExp);
        // There is one group of periodic instances past their due date.
        assertEquals(1, missed.getExpandableListAdapter().getGroupCount());

        // the full list ("see more" on the home tab)
        FormFullListActivity full = Robolectric.buildActivity(FormFullListActivity.class).setup().get();
        RecyclerView all = (RecyclerView) full.findViewById(R.id.forms_list_view);
        // The full list has both forms, with Customer Visit at row 1.
        assertEquals(2, all.getAdapter().getItemCount());
        assertEquals("Customer Visit", text(row(all, 1).itemView, R.id.name));
    }

    @Test
    public void job12_aRequiredFieldStopsTheSubmitThenTheFormIsSubmitted() {
        OnDemandFromActivity form = openCompetitorForm();
        input(form, "Remarks").setText("New display at the mall");
        // Only Remarks is filled, so the submit stops at the required Competitor field and names
        // it in the toast.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Please fill Competitor", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The refused submit stored nothing.
        assertEquals(0, db.getSubmittedReportList("", "0", "0", "").size());

        // Ticking two options fills the required field.
        option(form, "Acme").setChecked(true);
        option(form, "Initech").setChecked(true);
        form.findViewById(R.id.submit_button).performClick();
        assertTrue(form.isFinishing());
        assertEquals(1, db.getSubmittedReportList("", "0", "0", "").size());
        // The single submission stores three detail rows.
        assertEquals(3, db.getSubmittedReportDetails(String.valueOf(db.getSubmittedReportList("", "0", "0", "").get(0).getSid()), "").size());
    }

    @Test
    public void job12_aDraftIsSavedListedAndReopenedWithItsValues() {
        OnDemandFromActivity form = openCompetitorForm();
        option(form, "Globex").setChecked(true);
        input(form, "Remarks").setText("half done");
        // Saving a draft finishes the form screen.
        form.findViewById(R.id.save_draft_button).performClick();
        assertTrue(form.isFinishing());

        DraftFormListActivity drafts = Robolectric.buildActivity(DraftFormListActivity.class).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.draft_list_view);
        assertEquals(1, list.getAdapter().getCount());
        // Builds the draft row straight from the adapter; its description is the form's kind,
        // "OnDemand".
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Competitor Sighting", text(item, R.id.name));
        assertEquals("OnDemand", text(item, R.id.description));

        // Clicking the row reopens the form with a positive "draft_id".
        list.performItemClick(item, 0, 0);
        Intent reopen = shadowApp.getNextStartedActivity();
        assertTrue(reopen.getIntExtra("draft_id", 0) > 0);
        OnDemandFromActivity again = Robolectric.buildActivity(OnDemandFromActivity.class, reopen).setup().get();
        // The reopened form restores the draft: only Globex is ticked and Remarks holds its text.
        assertTrue(option(again, "Globex").isChecked());
        assertFalse(option(again, "Acme").isChecked());
        assertEquals("half done", input(again, "Remarks").getText().toString());

        again.findViewById(R.id.submit_button).performClick();
        // Submitting the reopened draft leaves no pending draft.
        assertTrue(db.getAllPendingDraftList("").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void job12_aBranchFormShowsAFieldOnlyWhileItsRuleHolds() {
        // Remarks (2) only when Globex (key 2) is ticked
        server.store().find("webforms", "nid", "11").put("info_rules", "{\"branching\":[{\"cid\":1,\"value\":\"2\",\"show\":[2]}]}");
        // A second sync is needed so the database picks up the new rules for form 11.
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent());
        Intent open = tapCompetitor();
        // A form with branching rules opens in OnDemandFromBranchActivity rather than the plain
        // form screen.
        assertEquals(OnDemandFromBranchActivity.class.getName(), open.getComponent().getClassName());
        OnDemandFromActivity form = Robolectric.buildActivity(OnDemandFromBranchActivity.class, open).setup().get();
        // Holder 1 is Remarks (cid 2); the rule hides its row until Globex is ticked.
        View remarks = form.fieldHolders.get(1).row;
        assertEquals(View.GONE, remarks.getVisibility());
        option(form, "Globex").setChecked(true);
        assertEquals(View.VISIBLE, remarks.getVisibility());
        input(form, "Remarks").setText("seen");
        // Unticking Globex hides Remarks again after text was typed into it; Acme is ticked so the
        // required field is still filled.
        option(form, "Globex").setChecked(false);
        option(form, "Acme").setChecked(true);
        form.findViewById(R.id.submit_button).performClick();
        // the hidden answer is not submitted
        assertEquals(1, db.getSubmittedReportDetails(String.valueOf(db.getSubmittedReportList("", "0", "0", "").get(0).getSid()), "").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void job12_aFieldShownThroughAnotherShownFieldHidesWithIt() throws Exception {
        // Price seen (4) when Globex is ticked, and Remarks (2) when that price is Low
        Map<String, Object> sighting = server.store().find("webforms", "nid", "11");
        ((Map<String, Object>) sighting.get("components"))
                .put("4", component("Price seen", "select", "3", Map.of("multiple", "false", "aslist", "false", "items", "1|Low\n2|High")));
        // the form as a device that hasn't stored it yet fetches it, in a later second than the first pull
        db.getWritableDatabase().delete("webform_fields", "nodeId = ?", new String[]{"11"});
        Thread.sleep(1000);
        // Marks the report for form 11 as changed in the StandInServer store, so the next sync
        // fetches the form again.
        infogeonserver.Store.touch(server.store().find("reports", "nid", "11"));
        // The rules form a chain: Globex (cid 1, value "2") shows Price seen (4), and Low on Price
        // seen (cid 4, value "1") shows Remarks (2).
        sighting.put("info_rules", "{\"branching\":[{\"cid\":1,\"value\":\"2\",\"show\":[4]},{\"cid\":4,\"value\":\"1\",\"show\":[2]}]}");
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent());
        OnDemandFromActivity form = Robolectric.buildActivity(OnDemandFromBranchActivity.class, tapCompetitor()).setup().get();
        option(form, "Globex").setChecked(true);
        // Holder 3 is Price seen; it is a select with "aslist" false, so its input is a RadioGroup
        // and child 0 is Low.
        OnDemandFromActivity.FieldHolder low = form.fieldHolders.get(3);
        ((android.widget.RadioGroup) low.input).getChildAt(0).performClick();
        View remarks = form.fieldHolders.get(1).row;
        // Remarks becomes visible through the chain Globex → Price seen → Low.
        assertEquals(View.VISIBLE, remarks.getVisibility());
        // Unticking Globex hides Price seen, and with it Remarks, even though Low is still
        // selected.
        option(form, "Globex").setChecked(false);
        assertEquals(View.GONE, low.row.getVisibility());
        assertEquals(View.GONE, remarks.getVisibility());
    }

    @Test
    public void job12_aVoiceAnswerRecordsUnderTheRecordingNotificationService() {
        // With the permission already granted, the record tap does not stop to ask for it.
        shadowApp.grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        OnDemandFromActivity form = openCompetitorForm();
        option(form, "Acme").setChecked(true);
        OnDemandFromActivity.FieldHolder voice = form.fieldHolders.get(2);
        // The record button is the first child of the second child of the voice field's row.
        android.widget.Button record = (android.widget.Button) ((ViewGroup) ((ViewGroup) voice.row).getChildAt(1)).getChildAt(0);
        while (shadowApp.getNextStartedService() != null) ; // the sync's services
        // The first tap starts VoiceForegroundService with "classType" 1.
        record.performClick();
        Intent service = shadowApp.getNextStartedService();
        assertEquals(VoiceForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("classType", 0));
        form.findViewById(R.id.submit_button).performClick();
        // A submit while recording is refused with this toast.
        assertEquals("Please stop the recording.", ShadowToast.getTextOfLatestToast());

        // The second tap stops the service.
        record.performClick();
        assertEquals(VoiceForegroundService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        form.findViewById(R.id.submit_button).performClick();
        String sid = String.valueOf(db.getSubmittedReportList("", "0", "0", "").get(0).getSid());
        // Detail row 1 holds the voice field's value, which is the same file name as the holder's
        // fileValue, starting with "voice_".
        assertEquals(voice.fileValue, db.getSubmittedReportDetails(sid, "").get(1).getFieldValue());
        assertTrue(voice.fileValue.startsWith("voice_"));
    }

    @Test
    public void job12_aSalesCaptureFormChecksItsCodeRowsAndTheMandatoryLocation() {
        // Granting the location permission means the only thing missing for the location check is
        // a fix.
        shadowApp.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Customer Visit for an account, opened the way the account choice opens it
        garmevo.infogeonlib.POJO.ReportListBean report = db.getReportListFromNid("12").get(0);
        // These extras are built as the account choice would build them; "code", "volume",
        // "revenue", "comment" and "discount" are passed as flags for each column.
        Intent open = new Intent(app, SalesCaptureFormActivity.class).putExtra("nid", "12").putExtra("rid", String.valueOf(report.getRid()))
                .putExtra("rdid", String.valueOf(report.getRdid())).putExtra("title", report.getTitle()).putExtra("gps", String.valueOf(report.getGps()))
                .putExtra("duedate", "1800000000").putExtra("cust_guid", "acc-guid-1").putExtra("code", 1).putExtra("volume", 1f)
                .putExtra("revenue", 1).putExtra("comment", 1).putExtra("discount", 1f).putExtra("occurrence_type", 1)
                .putExtra("barcode", 0).putExtra("gps_mandatory", report.getGpsMandatory()).putExtra("revenue_mandatory", report.getRevenueMandatory());
        SalesCaptureFormActivity form = Robolectric.buildActivity(SalesCaptureFormActivity.class, open).setup().get();
        input(form, "Contact person").setText("Mr Rao");
        // Each code row maps column names ("code", "volume", "revenue", "discount") to their
        // EditText.
        java.util.LinkedHashMap<String, EditText> code = form.codeRows.get(0);
        code.get("code").setText("SKU-1");
        code.get("volume").setText("2");
        // A code row with a code but blank revenue and discount is refused, and the toast names
        // the code.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Please fill the details of code SKU-1", ShadowToast.getTextOfLatestToast());
        // kept as a draft and reopened from the Drafts: the blanks come back blank and are refused again
        form.findViewById(R.id.save_draft_button).performClick();
        // The draft just saved is the first row in Drafts; clicking it starts the form again.
        ListView drafts = (ListView) Robolectric.buildActivity(DraftFormListActivity.class).setup().get().findViewById(R.id.draft_list_view);
        drafts.performItemClick(drafts.getAdapter().getView(0, null, drafts), 0, 0);
        form = Robolectric.buildActivity(SalesCaptureFormActivity.class, shadowApp.getNextStartedActivity()).setup().get();
        code = form.codeRows.get(0);
        // Volume comes back as it was, and revenue and discount come back blank; joining the two
        // checks both at once.
        assertEquals("2", code.get("volume").getText().toString());
        assertEquals("", code.get("revenue").getText().toString() + code.get("discount").getText().toString());
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Please fill the details of code SKU-1", ShadowToast.getTextOfLatestToast());

        code.get("revenue").setText("100");
        code.get("discount").setText("10");
        form.findViewById(R.id.submit_button).performClick();
        // With no last known location the submit is refused and the form stays open.
        assertEquals("Unable to get your location. Please turn on GPS.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        // Sets the last known GPS location that the form reads on its next submit.
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        form.findViewById(R.id.submit_button).performClick();
        assertTrue(form.isFinishing());
        garmevo.infogeonlib.POJO.WebformReportBean submitted = db.getSubmittedReportList("", "0", "0", "acc-guid-1").get(0);
        // The submission records that a location was taken.
        assertEquals(1, submitted.getGps());
        garmevo.infogeonlib.POJO.WebformReportCodeBean row = db.getAllCodeDataFromFormSubmission(String.valueOf(submitted.getSid()), "12").get(0);
        assertEquals("SKU-1", row.getCode());
        // From revenue 100 and discount 10 the stored final revenue is 90.
        assertEquals(90.0, Double.parseDouble(row.getFinal_revenue()), 0.001);
        // The upload JSON carries the latitude as a string.
        assertTrue(db.retrieveWebfromReportDataJSON("0").get(0).get("json").contains("\"latitude\":\"12.97\""));
    }

    @Test
    public void job13_theOutboxHoldsASubmissionWhileOfflineAndEmptiesAfterTheUpload() {
        setOnline(false);
        OnDemandFromActivity form = openCompetitorForm();
        option(form, "Acme").setChecked(true);
        form.findViewById(R.id.submit_button).performClick();
        // While offline the submit keeps the form and the toast points to the Outbox.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Outbox"));

        OutBoxListActivity outbox = Robolectric.buildActivity(OutBoxListActivity.class).setup().get();
        ListView list = (ListView) outbox.findViewById(R.id.outbox_list_view);
        assertEquals(1, list.getAdapter().getCount());
        // The outbox item's text begins with the form title.
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("Competitor Sighting"));
        assertEquals(1, db.getOutboxDataCount());

        setOnline(true);
        // Back online, the push service runs on the test thread and uploads the outbox.
        Robolectric.setupService(ConnectionPushDataToSever.class).onHandleIntent(new Intent());
        List<Map<String, Object>> stored = server.store().list("webform_submissions");
        assertEquals(1, stored.size());
        // The StandInServer stores one submission for form 11, and the local outbox is empty.
        assertEquals("11", stored.get(0).get("nid"));
        assertEquals(0, db.getOutboxDataCount());
        outbox = Robolectric.buildActivity(OutBoxListActivity.class).setup().get();
        // A fresh outbox screen shows its empty text.
        assertEquals(View.VISIBLE, outbox.findViewById(R.id.outbox_empty_text).getVisibility());
    }

    @Test
    public void job14_theSubmissionOpensInItsDetailsAndTheSummaryCharts() {
        OnDemandFromActivity form = openCompetitorForm();
        option(form, "Acme").setChecked(true);
        input(form, "Remarks").setText("busy store");
        form.findViewById(R.id.submit_button).performClick();

        // The Done list of the on-demand page holds the submission that was just made.
        OnDemandDoneFragment done = fragment(formsTab().getChildFragmentManager(), OnDemandDoneFragment.class);
        RecyclerView list = list(done);
        View header = row(list, 0).itemView;
        assertEquals("Competitor Sighting", text(header, R.id.title));
        // Tapping the card opens the overall summary for that form.
        header.findViewById(R.id.card_view).performClick();
        Intent summaryIntent = shadowApp.getNextStartedActivity();
        assertEquals(ReportFormOverallSummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());

        ActivityController<ReportFormOverallSummaryActivity> summaryScreen = Robolectric.buildActivity(ReportFormOverallSummaryActivity.class, summaryIntent).setup();
        ReportFormOverallSummaryActivity summary = summaryScreen.get();
        // The idle lets the chart and the responses fragment fill.
        idle();
        BarChart chart = (BarChart) summary.findViewById(R.id.chart);
        assertNotNull(chart.getData());
        RecyclerView responses = (RecyclerView) fragment(summary.getSupportFragmentManager(), FormRespondsAllReportFragment.class).getView().findViewById(R.id.lvExp);
        assertEquals(1, responses.getAdapter().getItemCount());
        shadowOf(summary).clickMenuItem(1); // the first field's responses
        Intent fieldIntent = shadowApp.getNextStartedActivity();
        // The field screen is opened with "sid" "1".
        assertEquals("1", fieldIntent.getStringExtra("sid"));
        ActivityController<ReportFieldsSubmissionActivity> fieldScreen = Robolectric.buildActivity(ReportFieldsSubmissionActivity.class, fieldIntent).setup();
        ReportFieldsSubmissionActivity field = fieldScreen.get();
        LinearLayout fieldRows = (LinearLayout) field.findViewById(R.id.done_list_view);
        // The first field has one answer, Acme.
        assertEquals(1, fieldRows.getChildCount());
        assertEquals("Acme", text(fieldRows.getChildAt(0), R.id.value));

        // A response row opens the full details, with one row for each answered field.
        row(responses, 0).itemView.performClick();
        Intent detailsIntent = shadowApp.getNextStartedActivity();
        assertEquals(ReportDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());

        ReportDetailsActivity details = Robolectric.buildActivity(ReportDetailsActivity.class, detailsIntent).setup().get();
        LinearLayout rows = (LinearLayout) details.findViewById(R.id.done_list_view);
        assertEquals(2, rows.getChildCount());
        assertEquals("Acme", text(rows.getChildAt(0), R.id.value));
        assertEquals("busy store", text(rows.getChildAt(1), R.id.value));

        // Turned while shown: the pages keep their form, and a date picker opened for the from
        // date still sets the from date.
        summaryScreen.recreate();
        // After recreate, the new activity instance is reached through summaryScreen.get() and
        // idled again.
        idle();
        assertEquals(1, ((RecyclerView) fragment(summaryScreen.get().getSupportFragmentManager(), FormRespondsAllReportFragment.class)
                .getView().findViewById(R.id.lvExp)).getAdapter().getItemCount());
        // The bar values are added up to count the submissions the chart shows, which should be
        // one.
        float submissions = 0;
        for (com.github.mikephil.charting.data.BarEntry bar : ((BarChart) summaryScreen.get().findViewById(R.id.chart)).getData().getDataSets().get(0).getEntries())
            submissions += bar.getVal();
        assertEquals(1, submissions, 0);
        // The from layout opens a DatePickerFragment tagged "datePicker" in the platform fragment
        // manager.
        field.findViewById(R.id.fromLayout).performClick();
        // After recreate the picker is found in the new activity; its onDateSet must still write
        // to the new activity's from-date view.
        fieldScreen.recreate();
        ((ReportFieldsSubmissionActivity.DatePickerFragment) fieldScreen.get().getFragmentManager().findFragmentByTag("datePicker"))
                .onDateSet(null, 2026, 0, 5);
        // The day passed to onDateSet appears in the from-date view.
        assertEquals("5", text(fieldScreen.get().getWindow().getDecorView(), R.id.fromDateId));
    }

    @Test
    public void aSubmissionScoresItsFieldsByTheFieldPointsRules() throws Exception {
        // the periodic Daily Sales Report, opened the way its to-do instance opens it
        Intent open = new Intent(app, OnDemandFromActivity.class).putExtra("nid", "10").putExtra("rid", "1").putExtra("rdid", "1")
                .putExtra("title", "Daily Sales Report").putExtra("gps", "0").putExtra("duedate", "1765929600").putExtra("cust_guid", "0")
                .putExtra("occurrence_type", 2);
        // Form 10 is opened as a periodic instance, with "occurrence_type" 2 and its rid and rdid.
        OnDemandFromActivity form = Robolectric.buildActivity(OnDemandFromActivity.class, open).setup().get();
        input(form, "Outlet name").setText("Main St");
        input(form, "Units sold").setText("40");
        // Spinner index 1 sets the Stock available answer.
        for (OnDemandFromActivity.FieldHolder holder : form.fieldHolders)
            if (holder.bean.getFieldName().equals("Stock available")) ((android.widget.Spinner) holder.input).setSelection(1);
        // 40 units lies in the 10..100 range, worth 5, and the spinner's answer adds 2.5, so 7.5
        // is stored.
        form.findViewById(R.id.submit_button).performClick();
        assertTrue(form.isFinishing());
        // 5 for 10..100 units, 2.5 for "Yes"
        assertEquals("7.5", db.getSubmittedPointsResponseHashMap("10").values().iterator().next());
        assertEquals(1, db.getSubmittedReportList("1", "1", "", "").size());

        // the PERIODIC page's DONE list shows it
        PeriodicToDoActivity periodic = fragment(formsTab().getParentFragment().getChildFragmentManager(), PeriodicToDoActivity.class);
        // The done button switches the periodic page to its done list.
        periodic.getView().findViewById(R.id.done_button).performClick();
        RecyclerView done = list(periodic);
        // This polls for up to 5 s, idling every 20 ms, until the adapter becomes the done
        // adapter. If that never happens the loop simply ends and the assertion below fails.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !(done.getAdapter() instanceof ExpandableRecyclerPeriodicDoneAdapter); Thread.sleep(20)) idle();
        assertEquals("Daily Sales Report", text(row(done, 0).itemView, R.id.title));
    }

    @Test
    public void aPhotoTakenWhileTheFormIsRecreatedGoesToItsField() throws Exception {
        shadowApp.grantPermissions(android.Manifest.permission.CAMERA);
        // Only "nid" and "title" are given; that is enough to build the form's fields.
        Intent open = new Intent(app, OnDemandFromActivity.class).putExtra("nid", "10").putExtra("title", "Daily Sales Report");
        ActivityController<OnDemandFromActivity> screen = Robolectric.buildActivity(OnDemandFromActivity.class, open).setup();
        // Holder 3 is the Shelf photo field, and the first child of its container is the Take
        // Photo button.
        OnDemandFromActivity.FieldHolder photo = screen.get().fieldHolders.get(3);
        ((ViewGroup) photo.fileText.getParent()).getChildAt(0).performClick(); // Take Photo
        // The request code of the camera start is kept so the result can be sent to the recreated
        // activity.
        int request = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
        screen.recreate(); // e.g. turned while the camera is open
        OnDemandFromActivity form = screen.get();
        // The result goes to the new instance; the 4 x 4 bitmap is passed in the "data" extra of
        // the result intent.
        form.onActivityResult(request, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals("Shelf photo", form.fieldHolders.get(3).bean.getFieldName());
        // The new instance stores the photo as a file under its photo field.
        assertTrue(new java.io.File(form.fieldHolders.get(3).fileValue).exists());
    }

    @Test
    public void theUploadIsStoredOnceWhenSentAgainAndRefusedWithoutItsAnswers() throws Exception {
        String upload = "{\"sid\":\"1\",\"nid\":\"11\",\"rid\":\"2\",\"submitted_time\":\"1800000000\",\"data\":[{\"cid\":1,\"answer\":[\"Acme\"]}]}";
        // The same upload is sent twice, calling the web service directly with the login's cookie
        // and token.
        String first = garmevo.infogeonlib.WebServices.WebServiceUtil.callWebServiceFormSubmission(server.cookie, server.token, upload);
        String again = garmevo.infogeonlib.WebServices.WebServiceUtil.callWebServiceFormSubmission(server.cookie, server.token, upload);
        // The repeat gets the same response, and only one submission is stored.
        assertEquals(first, again);
        assertEquals(1, server.store().list("webform_submissions").size());
        // An upload without its answers is refused; responseMessageCode is a static field that
        // holds the last status code.
        garmevo.infogeonlib.WebServices.WebServiceUtil.callWebServiceFormSubmission(server.cookie, server.token, "{\"sid\":\"2\",\"nid\":\"11\"}");
        assertEquals("406", garmevo.infogeonlib.WebServices.WebServiceUtil.responseMessageCode);
    }

    @Test
    public void fieldPointsRules_scoreRangesOperatorsAndPlainAnswers() {
        FormFieldPointsBean rule = new FormFieldPointsBean();
        // "between" holds for both ends, 10 and 100, but not for 101 or for a non-number.
        rule.setRules_operator("between");
        rule.setRange_from("10");
        rule.setRange_to("100");
        assertTrue(OnDemandFromActivity.ruleHolds(rule, "10"));
        assertTrue(OnDemandFromActivity.ruleHolds(rule, "100"));
        assertFalse(OnDemandFromActivity.ruleHolds(rule, "101"));
        assertFalse(OnDemandFromActivity.ruleHolds(rule, "many"));
        // ">" is strict, so 10 fails and 11 holds.
        rule.setRules_operator(">");
        assertTrue(OnDemandFromActivity.ruleHolds(rule, "11"));
        assertFalse(OnDemandFromActivity.ruleHolds(rule, "10"));
        // With no operator, any non-empty answer holds and an empty one does not.
        rule.setRules_operator("");
        assertTrue(OnDemandFromActivity.ruleHolds(rule, "anything"));
        assertFalse(OnDemandFromActivity.ruleHolds(rule, ""));
    }
}
