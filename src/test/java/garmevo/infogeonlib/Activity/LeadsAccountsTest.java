/*
 * Exercises leads and accounts end to end under Robolectric: screens are reached from the hub's
 * tabs, drawer and buttons, their started Intents are caught with next() and built as activities,
 * and services are run by calling onHandleIntent on the test thread. Each test starts logged in
 * through logIn(), then checks both sides of a sync: the app's local database through
 * InfogeonDatabaseHandler and the server's rows through its store. pullLeads() and pullAccounts()
 * load data locally first, and tab() builds a fresh hub on a bottom position and returns its
 * fragment. One test changes static filter lists on HomePageActivity and clears them in a finally
 * block.
 */
package garmevo.infogeonlib.Activity;

import static garmevo.infogeonlib.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInServer;

/**
 * Leads and accounts (jobs 15-18) the way a user reaches them from the hub's tabs and drawer,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadsAccountsTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Local database handle, replaced on each logIn(); tests poll it with waitFor to know when a
     * download or reply has been stored.
     */
    private InfogeonDatabaseHandler db;

    private SharedPreferences prefs() {
        return app.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    /**
     * Runs before each test and again in job16 after logging out, so it must leave a full session:
     * server login, preference values, then a new database handle.
     */
    @Before
    public void logIn() throws Exception {
        server.login("ravi@company.example", "Field2024");
        // commit() writes synchronously, so these values are stored before any activity built next
        // reads them.
        prefs().edit().putString("values", "111").putString("content", "1").putString("reporting", "1").putString("leads", "1").commit();
        db = new InfogeonDatabaseHandler(app);
    }

    /** The next started activity of that class. */
    private Intent next(Class<?> screen) {
        // Drains the started-activity queue until a start of the wanted class appears; starts of
        // other screens or of the dialer are discarded and cannot be read again.
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(int pos, Class<T> type) {
        // Each call builds a new hub whose bottom_pos extra selects the tab, so calling tab()
        // again after a change gives a freshly created fragment.
        ActivityController<HomePageActivity> hub = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("bottom_pos", pos)).setup();
        // Idling lets fragment transactions committed during setup complete, so the tab's fragment
        // is listed by getFragments().
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : hub.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    /** The lead pull the app runs at start (DownloadLeadService). */
    private void pullLeads() {
        // Runs the service body on the test thread rather than on a worker thread.
        Robolectric.setupService(DownloadLeadService.class).onHandleIntent(new Intent(app, DownloadLeadService.class));
    }

    @Test
    public void job15_leadsTabDashboardFilterAndMoreLeads() throws Exception {
        pullLeads();
        LeadsActivity leads = tab(4, LeadsActivity.class);
        View view = leads.getView();
        LinearLayout total = (LinearLayout) view.findViewById(R.id.total_listview);
        // After the pull the total section lists exactly one lead.
        assertEquals(1, total.getChildCount());
        assertEquals("Karan Mehta", text(total.getChildAt(0), R.id.leadName));

        // Filter on a product the lead doesn't have: nothing left; then on its own product.
        view.findViewById(R.id.filter_button).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        LinearLayout products = (LinearLayout) filter.findViewById(R.id.dealContents);
        ((CheckBox) products.getChildAt(1).findViewById(R.id.checkBox)).setChecked(true);
        filter.findViewById(R.id.okTv).performClick();
        // The count is shown as text, so it is compared as a string.
        assertEquals("0", text(view, R.id.leadCount));

        view.findViewById(R.id.filter_button).performClick();
        filter = ShadowDialog.getLatestDialog();
        products = (LinearLayout) filter.findViewById(R.id.dealContents);
        ((CheckBox) products.getChildAt(0).findViewById(R.id.checkBox)).setChecked(true);
        filter.findViewById(R.id.okTv).performClick();
        assertEquals("1", text(view, R.id.leadCount));

        view.findViewById(R.id.totalLeadsLL).performClick();
        Intent more = next(MoreLeadsActivity.class);
        // The total section opens the list screen with the filter extra totalleads.
        assertEquals("totalleads", more.getStringExtra("filter"));
        MoreLeadsActivity moreLeads = Robolectric.buildActivity(MoreLeadsActivity.class, more).setup().get();
        RecyclerView list = (RecyclerView) moreLeads.findViewById(R.id.home_list_view);
        // The list's adapter is set and filled asynchronously, so both the adapter and its count
        // are polled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void job16_addALeadLogAnActionSetAReminderThatFiresAndSeeTheDaysActions() throws Exception {
        pullLeads();
        LeadsActivity leads = tab(4, LeadsActivity.class);
        leads.getView().findViewById(R.id.add_button).performClick();
        AddNewLead add = Robolectric.buildActivity(AddNewLead.class, next(AddNewLead.class)).setup().get();
        ((EditText) add.findViewById(R.id.etName)).setText("Neha Singh");
        ((EditText) add.findViewById(R.id.etPhone)).setText("9822222222");
        ((EditText) add.findViewById(R.id.etEmail)).setText("neha.mail.example");
        ((Spinner) add.findViewById(R.id.spinnerDealStage)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spinnerProduct)).setSelection(1);
        add.findViewById(R.id.date).performClick(); // expected to close today
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date dialog's listener run before Next is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.nextButton).performClick();
        // An address without @ is refused with a toast and the screen stays open.
        assertEquals("Please enter a valid email id.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.etEmail)).setText("neha@mail.example");
        add.findViewById(R.id.nextButton).performClick();
        // The lead is sent to the server at once, not on a later push; the server store is polled
        // until it appears.
        waitFor(() -> server.store().find("leads", "lead_c_name", "Neha Singh") != null);
        Map<String, Object> lead = server.store().find("leads", "lead_c_name", "Neha Singh");
        assertEquals("neha@mail.example", lead.get("lead_c_email_id"));
        assertEquals(1, ((Number) lead.get("lead_c_product")).intValue());
        // lead_cid is turned into a String because the details screen takes the lead id as a
        // String extra.
        String guid = (String) lead.get("lead_m_guid"), cid = String.valueOf(lead.get("lead_cid"));
        // The details screen reads the local database, so the test waits until the server's reply
        // has been stored there.
        waitFor(() -> db.getLeadBasedOnId(cid) != null);

        // Lead details: a call is logged and pushed when the user goes back.
        LeadDetailsActivity details = Robolectric.buildActivity(LeadDetailsActivity.class, new Intent().putExtra("leadId", cid)).setup().get();
        assertEquals("Neha Singh", text(details.getWindow().getDecorView(), R.id.nameTv));
        assertEquals("Today", text(details.getWindow().getDecorView(), R.id.dueDays)); // at New: open
        details.findViewById(R.id.callAction).performClick();
        // The call action hands off to the dialer with ACTION_DIAL; reading it here keeps it out
        // of the queue before the reminder start.
        assertEquals(Intent.ACTION_DIAL, shadowApp.getNextStartedActivity().getAction());
        details.findViewById(R.id.reminderLayout).performClick();
        Intent reminder = next(SetReminderActivity.class);
        details.onBackPressed();
        // Going back from details starts the push service; running its body directly sends the
        // logged call, stored on the server as action type 2.
        Intent push = shadowApp.getNextStartedService();
        assertEquals(ConnectionPushDataToSever.class.getName(), push.getComponent().getClassName());
        Robolectric.setupService(ConnectionPushDataToSever.class).onHandleIntent(push);
        assertEquals("2", String.valueOf(server.store().findAll("lead_actions", "lead_guid", guid).get(0).get("lead_act_type")));

        // A call reminder for now: stored as an action of type 5, and the alarm shows it.
        SetReminderActivity setReminder = Robolectric.buildActivity(SetReminderActivity.class, reminder).setup().get();
        setReminder.findViewById(R.id.tvCall).performClick();
        setReminder.findViewById(R.id.nextButton).performClick();
        // Saving the reminder closes the screen.
        assertTrue(setReminder.isFinishing());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Sending the alarm's PendingIntent by hand plays the alarm going off; idling lets what it
        // triggers run and post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // android.text is the key of Notification.EXTRA_TEXT, the notification's body text.
        String shown = shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text");
        assertTrue(shown, shown.startsWith("You set up a Call reminder with Neha Singh"));

        // The leads tab counts today's reminder; its list shows the lead.
        LeadsActivity again = tab(4, LeadsActivity.class);
        // The reminder set for today is counted as one action for the day.
        assertEquals("1", text(again.getView(), R.id.actionCountTextView));
        again.getView().findViewById(R.id.newActionsView).performClick();
        LeadsActionForTheDayActivity today = Robolectric.buildActivity(LeadsActionForTheDayActivity.class, next(LeadsActionForTheDayActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) today.findViewById(R.id.home_list_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Calling from the day's list is logged and reaches the server too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAction).performClick();
        Robolectric.setupService(ConnectionPushDataToSever.class).onHandleIntent(new Intent(app, ConnectionPushDataToSever.class));
        // Two type-2 actions now, one from details and one from the day's list, while the reminder
        // stays a single type-5 action.
        assertEquals(2, server.store().findAll("lead_actions", "lead_guid", guid).stream().filter(a -> "2".equals(String.valueOf(a.get("lead_act_type")))).count());
        assertEquals(1, server.store().findAll("lead_actions", "lead_guid", guid).stream().filter(a -> "5".equals(String.valueOf(a.get("lead_act_type")))).count());

        // Open at New: listed under New leads and Due, no win; moved to Won: closed and counted.
        assertEquals("Neha Singh", text(again.getView().findViewById(R.id.new_leads_listview), R.id.leadName));
        LinearLayout due = (LinearLayout) again.getView().findViewById(R.id.due_listview);
        // The last row of Due is checked because the pulled lead can be listed above the new one.
        assertEquals("Neha Singh", text(due.getChildAt(due.getChildCount() - 1), R.id.leadName));
        assertEquals("0%", text(again.getView(), R.id.tvWinPercent));
        details = Robolectric.buildActivity(LeadDetailsActivity.class, new Intent().putExtra("leadId", cid)).setup().get();
        details.findViewById(R.id.dealStageRL).performClick();
        // The stage picker is a PopupWindow; child 2 of its radio group is checked to read Won
        // before it is clicked.
        View stages = shadowApp.getLatestPopupWindow().getContentView();
        RadioButton won = (RadioButton) ((RadioGroup) stages.findViewById(R.id.radiogroup)).getChildAt(2);
        assertEquals("Won", won.getText().toString());
        won.performClick();
        stages.findViewById(R.id.stageClose).performClick();
        // A new details instance reloads the lead, so the saved stage is shown.
        details = Robolectric.buildActivity(LeadDetailsActivity.class, new Intent().putExtra("leadId", cid)).setup().get();
        assertEquals("Deal Closed", text(details.getWindow().getDecorView(), R.id.dueDays));
        assertEquals("100%", text(tab(4, LeadsActivity.class).getView(), R.id.tvWinPercent));

        // The stage goes up with the push and is still Won after logging out and in again.
        Robolectric.setupService(ConnectionPushDataToSever.class).onHandleIntent(new Intent(app, ConnectionPushDataToSever.class));
        HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // StartAndHubTest.tapDrawerLogout opens the drawer's logout and returns the confirmation
        // dialog.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) StartAndHubTest.tapDrawerLogout(hub);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hub.isFinishing());
        // Logging in again and pulling leads afresh means the Won stage shown next must come from
        // the server's copy.
        logIn();
        pullLeads();
        details = Robolectric.buildActivity(LeadDetailsActivity.class, new Intent().putExtra("leadId", cid)).setup().get();
        assertEquals("Won", text(details.getWindow().getDecorView(), R.id.stageName));
        assertEquals("Deal Closed", text(details.getWindow().getDecorView(), R.id.dueDays));
        View after = tab(4, LeadsActivity.class).getView();
        assertEquals("100%", text(after, R.id.tvWinPercent));
        // A closed lead no longer appears in the Due section.
        assertFalse(lists(after.findViewById(R.id.due_listview), "Neha Singh"));
    }

    @Test
    public void leadAdd_aNameTypedWithTwoSpacesAndALetterTakenBackIsSavedAndShown() throws Exception {
        pullLeads();
        tab(4, LeadsActivity.class).getView().findViewById(R.id.add_button).performClick();
        AddNewLead add = Robolectric.buildActivity(AddNewLead.class, next(AddNewLead.class)).setup().get();
        EditText name = (EditText) add.findViewById(R.id.etName);
        name.setText("Ann  Leee");
        // Deleting the last character through the Editable acts like a backspace: "Ann  Leee"
        // becomes "Ann  Lee", keeping both inner spaces.
        name.getText().delete(name.length() - 1, name.length());
        ((Spinner) add.findViewById(R.id.spinnerDealStage)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spinnerProduct)).setSelection(1);
        add.findViewById(R.id.nextButton).performClick();
        // The server must store the name with both spaces exactly as typed.
        waitFor(() -> server.store().find("leads", "lead_c_name", "Ann  Lee") != null);
        String cid = String.valueOf(server.store().find("leads", "lead_c_name", "Ann  Lee").get("lead_cid"));
        waitFor(() -> db.getLeadBasedOnId(cid) != null);

        LeadDetailsActivity details = Robolectric.buildActivity(LeadDetailsActivity.class, new Intent().putExtra("leadId", cid)).setup().get();
        assertEquals("New", text(details.getWindow().getDecorView(), R.id.stageName));
        // More opens the edit screen, AddNewLead, for this lead.
        details.findViewById(R.id.moreTv).performClick();
        next(AddNewLead.class);

        MoreLeadsActivity more = Robolectric.buildActivity(MoreLeadsActivity.class, new Intent().putExtra("filter", "totalleads")).setup().get();
        RecyclerView list = (RecyclerView) more.findViewById(R.id.home_list_view);
        // Two leads are listed: the pulled one and the one just added.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        boolean shown = false;
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The initials must be AL, the first letters of the two words, despite the double
            // space.
            if (text(row, R.id.leadName).equals("Ann  Lee")) shown = "AL".equals(text(row, R.id.accountImageText));
        }
        assertTrue(shown);
    }

    @Test
    public void leadsTab_aFilterOverAllFourSectionsStaysAfterTheTabResumes() throws Exception {
        pullLeads();
        LeadsActivity leads = tab(4, LeadsActivity.class);
        View view = leads.getView();
        view.findViewById(R.id.filter_button).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // A product the lead doesn't have (the dialog keeps earlier ticks), and every box of the other three.
        for (int section : new int[] {R.id.dealContents, R.id.dueinContents, R.id.productContents, R.id.campaignContents}) {
            LinearLayout boxes = (LinearLayout) filter.findViewById(section);
            // The deal section gets only its second box ticked, a product the lead lacks; every
            // box of the other three sections is ticked, so only the first section excludes the
            // lead.
            for (int i = 0; i < boxes.getChildCount(); i++) ((CheckBox) boxes.getChildAt(i).findViewById(R.id.checkBox)).setChecked(section != R.id.dealContents || i == 1);
        }
        filter.findViewById(R.id.okTv).performClick();
        try {
            assertEquals("0", text(view, R.id.leadCount));
            // Pausing and resuming the fragment checks the filter is applied again rather than
            // dropped.
            leads.onPause();
            leads.onResume();
            assertEquals(0, ((LinearLayout) view.findViewById(R.id.total_listview)).getChildCount());
        } finally {
            HomePageActivity.productArr.clear();
            HomePageActivity.programArr.clear();
            HomePageActivity.stagesArr.clear();
            HomePageActivity.sourcesArr.clear();
        }
    }

    @Test
    public void reminder_aSecondReminderForALeadShowsItsOwnText() throws Exception {
        pullLeads();
        // Lead id 1 is a lead stored by pullLeads().
        LeadDetailsActivity details = Robolectric.buildActivity(LeadDetailsActivity.class, new Intent().putExtra("leadId", "1")).setup().get();
        details.findViewById(R.id.reminderLayout).performClick();
        Intent reminder = next(SetReminderActivity.class);
        // The same Intent opens the reminder screen twice: first a call reminder, then a meeting
        // reminder.
        for (int type : new int[] {R.id.tvCall, R.id.tvMeeting}) {
            SetReminderActivity setReminder = Robolectric.buildActivity(SetReminderActivity.class, reminder).setup().get();
            setReminder.findViewById(type).performClick();
            setReminder.findViewById(R.id.nextButton).performClick();
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String shown = shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text");
        // The fired alarm must carry the meeting's own text, not the first reminder's.
        assertTrue(shown, shown.startsWith("You set up a Meeting reminder with Karan Mehta"));
    }

    /** Whether a lead section of the leads tab lists that name. */
    private static boolean lists(View section, String name) {
        // Rows are matched by exact text; rows without a leadName view are skipped.
        LinearLayout rows = (LinearLayout) section;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView leadName = (TextView) rows.getChildAt(i).findViewById(R.id.leadName);
            if (leadName != null && name.equals(leadName.getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void leadEdit_aWonLeadWhoseCityIsEditedStaysClosed() throws Exception {
        pullLeads();
        LeadDetailsActivity details = Robolectric.buildActivity(LeadDetailsActivity.class, new Intent().putExtra("leadId", "1")).setup().get();
        details.findViewById(R.id.dealStageRL).performClick();
        View stages = shadowApp.getLatestPopupWindow().getContentView();
        ((RadioGroup) stages.findViewById(R.id.radiogroup)).getChildAt(2).performClick(); // Won
        stages.findViewById(R.id.stageClose).performClick();
        details = Robolectric.buildActivity(LeadDetailsActivity.class, new Intent().putExtra("leadId", "1")).setup().get();
        details.findViewById(R.id.moreTv).performClick();
        AddNewLead edit = Robolectric.buildActivity(AddNewLead.class, next(AddNewLead.class)).setup().get();
        ((EditText) edit.findViewById(R.id.etCity)).setText("Noida");
        edit.findViewById(R.id.nextButton).performClick();
        // Polls the server's copy of the lead by guid until the edited city has arrived.
        waitFor(() -> "Noida".equals(server.store().find("leads", "lead_m_guid", "lead-guid-1").get("lead_c_city")));
        View leads = tab(4, LeadsActivity.class).getView();
        // Editing another field must not reopen the lead: the win rate stays 100% and it stays out
        // of Due.
        assertEquals("100%", text(leads, R.id.tvWinPercent));
        assertFalse(lists(leads.findViewById(R.id.due_listview), "Karan Mehta"));
    }

    /** Pull-to-refresh, as the user swipes the list. */
    private static void swipe(SwipeRefreshLayout swipeView) throws Exception {
        // Reflection reads SwipeRefreshLayout's private mListener and calls onRefresh, the
        // callback a finished swipe gesture calls; getDeclaredField throws NoSuchFieldException if
        // the field is absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeView)).onRefresh();
    }

    private void pullAccounts(AccountsOverviewActivity tab, int count) throws Exception {
        swipe((SwipeRefreshLayout) tab.getView().findViewById(R.id.swipe_refresh_layout));
        // Waits for the expected number of local accounts and for profile field data under "0",
        // then runs each DownloadService start the refresh queued; any other started services are
        // dropped from the queue.
        waitFor(() -> db.getAllAccountsData("").size() == count && db.getAllAccountProfileFieldData("0").size() > 0);
        for (Intent sync; (sync = shadowApp.getNextStartedService()) != null; ) {
            if (sync.getComponent().getClassName().equals(DownloadService.class.getName()))
                Robolectric.setupService(DownloadService.class).onHandleIntent(sync);
        }
    }

    @Test
    public void job18_accountsAddWithAPlaceEditFieldsPickForAFormAndDelete() throws Exception {
        AccountsOverviewActivity accounts = tab(3, AccountsOverviewActivity.class);
        pullAccounts(accounts, 2);

        // The drawer's Accounts item opens the full account list.
        ListView drawer = (ListView) accounts.getActivity().findViewById(R.id.left_drawer);
        int item = 0;
        while (!((NavigationDrawerItem) drawer.getAdapter().getItem(item)).getItemName().equals("Accounts")) item++;
        shadowOf(drawer).performItemClick(item);
        // The started Intent is read only after 400 ms of main looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AccountsNewActivity all = Robolectric.buildActivity(AccountsNewActivity.class, next(AccountsNewActivity.class)).setup().get();
        assertEquals(2, ((ListView) all.findViewById(R.id.accounts_list_view)).getAdapter().getCount());
        // Every word of a search must match: no account is both Lakeside and Central.
        ((EditText) all.findViewById(R.id.ed_account_search)).setText("lakeside central");
        waitFor(() -> ((ListView) all.findViewById(R.id.accounts_list_view)).getAdapter().getCount() == 0);

        // Add: a place found by search puts the marker the account keeps.
        accounts.getView().findViewById(R.id.fab).performClick();
        AddAccountsActivity add = Robolectric.buildActivity(AddAccountsActivity.class, next(AddAccountsActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.ed_account_name)).setText("Lake Traders");
        ((EditText) add.findViewById(R.id.ed_customer_id)).setText("C-1001");
        add.findViewById(R.id.submit).performClick();
        // The submit is refused, so no account of this name reaches the server.
        assertNull(server.store().find("accounts", "account_name", "Lake Traders")); // customer id of Central Store
        ((EditText) add.findViewById(R.id.ed_customer_id)).setText("C-2001");
        AutoCompleteTextView search = (AutoCompleteTextView) add.findViewById(R.id.ed_map_search);
        search.setText("lake view");
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        // A throwaway ListView backed by the search adapter is passed to the item-click listener
        // as the AdapterView a real dropdown would pass.
        ListView suggestions = new ListView(add);
        suggestions.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // locationMarker is set once the picked place has been resolved.
        waitFor(() -> add.locationMarker != null);
        Thread.sleep(1000); // the next list pull is a later second than the first
        add.findViewById(R.id.submit).performClick();
        // The server must hold the picked place's coordinates as "lat,lng" text.
        waitFor(() -> server.store().find("accounts", "account_name", "Lake Traders") != null
                && "19.1176,72.906".equals(server.store().find("accounts", "account_name", "Lake Traders").get("lat_lng")));
        Map<String, Object> added = server.store().find("accounts", "account_name", "Lake Traders");
        String guid = (String) added.get("guid");
        // The added account makes three after the next refresh.
        pullAccounts(accounts, 3);

        // Details, then its information with a custom field.
        ListView list = (ListView) accounts.getView().findViewById(R.id.accounts_list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);
        Intent detailsIntent = null;
        int row = -1;
        // Clicks rows in order and reads each opened Intent until one carries the new account's
        // guid; row then holds that position, which the select screen reuses.
        while (detailsIntent == null) {
            list.performItemClick(null, ++row, 0);
            Intent opened = next(AccountDetailsActivityParallaxView.class);
            if (guid.equals(opened.getStringExtra("guid"))) detailsIntent = opened;
        }
        AccountDetailsActivityParallaxView details = Robolectric.buildActivity(AccountDetailsActivityParallaxView.class, detailsIntent).setup().get();
        assertEquals("Lake Traders", text(details.getWindow().getDecorView(), R.id.accounName));
        details.findViewById(R.id.accountInfoIcon).performClick();
        AccountInformationActivity info = Robolectric.buildActivity(AccountInformationActivity.class, next(AccountInformationActivity.class)).setup().get();
        ((EditText) info.findViewById(R.id.ed_email)).setText("orders@lake.example");
        // The first custom-field spinner is set to position 2, which the server later stores as
        // Wholesale.
        info.allSp.get(0).setSelection(2);
        // Two seconds of looper time let the screen's loads finish before submitting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        info.findViewById(R.id.submit).performClick();
        waitFor(() -> "orders@lake.example".equals(server.store().find("accounts", "guid", guid).get("email"))
                && !server.store().findAll("account_profile_field_data", "guid", guid).isEmpty());
        assertEquals("Wholesale", server.store().findAll("account_profile_field_data", "guid", guid).get(0).get("attribute_value"));

        // Picked for a customer form: the form opens for this account.
        AccountSelectActivity select = Robolectric.buildActivity(AccountSelectActivity.class, new Intent().putExtra("nid", "12")).setup().get();
        ((ListView) select.findViewById(R.id.accounts_list_view)).performItemClick(null, row, 0);
        assertEquals(guid, shadowApp.getNextStartedActivity().getStringExtra("cust_guid"));

        // Delete from the details menu.
        details.findViewById(R.id.im_delete_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's first item is the delete entry; its click is sent through the shadow's
        // listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Cancel", text(confirm, R.id.getCancel));
        assertEquals("Confirm", text(confirm, R.id.getConfirm));
        confirm.findViewById(R.id.getConfirm).performClick();
        waitFor(() -> server.store().find("accounts", "guid", guid) == null);
        // After the delete a refresh leaves two accounts again.
        pullAccounts(accounts, 2);
    }

    private void addAccount(String name, String customerId) {
        // The add screen is built without an Intent and submitted at once.
        AddAccountsActivity add = Robolectric.buildActivity(AddAccountsActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.ed_account_name)).setText(name);
        ((EditText) add.findViewById(R.id.ed_customer_id)).setText(customerId);
        add.findViewById(R.id.submit).performClick();
    }

    @Test
    public void accountAdd_anAccountQueuedOfflineStaysQueuedWhenTheNextIsSentAndGoesWithThePush() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the first account cannot be sent and stays queued locally.
        shadowOf(cm).setActiveNetworkInfo(null);
        addAccount("Hill Traders", "C-3001");
        shadowOf(cm).setActiveNetworkInfo(connected);
        addAccount("Lake Traders", "C-2001");
        waitFor(() -> server.store().find("accounts", "account_name", "Lake Traders") != null
                && db.getAllPendingAccount().stream().noneMatch(row -> row.getAcc_name().equals("Lake Traders")));
        assertEquals(2, db.getAllPendingAccount().size()); // Hill's account and address
        // Running the push sends the queued account and empties the pending list.
        Robolectric.setupService(ConnectionPushDataToSever.class).onHandleIntent(new Intent(app, ConnectionPushDataToSever.class));
        assertNotNull(server.store().find("accounts", "account_name", "Hill Traders"));
        assertTrue(db.getAllPendingAccount().isEmpty());
    }

    @Test
    public void job17_recommendedContentForALeadsProduct() throws Exception {
        // Opening the hub on bottom position 1 starts the content pull; the wait watches the
        // timestamp it writes.
        Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("bottom_pos", 1)).setup();
        waitFor(() -> !prefs().getString("last_documents_pulled_time", "0").equals("0"));
        // Only DownloadContentService starts are run; other started services are dropped from the
        // queue.
        for (Intent sync; (sync = shadowApp.getNextStartedService()) != null; ) {
            if (sync.getComponent().getClassName().equals(DownloadContentService.class.getName()))
                Robolectric.setupService(DownloadContentService.class).onHandleIntent(sync);
        }
        pullLeads();
        LeadDetailsActivity details = Robolectric.buildActivity(LeadDetailsActivity.class, new Intent().putExtra("leadId", "1")).setup().get();
        details.findViewById(R.id.recommendedRl).performClick();
        Intent recommended = next(LeadRecomContentActivity.class);
        // The lead's product name is passed on as the search text.
        assertEquals("Smartphone X", recommended.getStringExtra("search_data"));
        LeadRecomContentActivity content = Robolectric.buildActivity(LeadRecomContentActivity.class, recommended).setup().get();
        RecyclerView list = (RecyclerView) content.findViewById(R.id.recommend_list_view);
        // Both words must match: the document "Selling the Smartphone X" under its header.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals("Selling the Smartphone X", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.channelName));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Please download the file and try again.", ShadowToast.getTextOfLatestToast()); // an HTML5 package
    }

    @Test
    public void accountEdit_anInvalidWebsiteIsRefusedAlsoWhenAValidEmailIsGiven() throws Exception {
        // Calls the account download directly with the server's session cookie and token instead
        // of through a service.
        new DownloadAccountListAsycTask().getAllAccountsData(app, server.cookie, server.token);
        waitFor(() -> db.getAllAccountsData("").size() == 2);
        AccountInformationActivity info = Robolectric.buildActivity(AccountInformationActivity.class, new Intent().putExtra("guid", "acc-guid-1")).setup().get();
        ((EditText) info.findViewById(R.id.ed_email)).setText("buyer@central.example");
        ((EditText) info.findViewById(R.id.ed_website)).setText("not a web address");
        // Two seconds of looper time let the screen's loads finish before the fields are
        // submitted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        info.findViewById(R.id.submit).performClick();
        // The invalid website blocks the save although the email is valid: the screen stays open,
        // submit stays enabled and the local email is unchanged.
        assertFalse(info.isFinishing());
        assertTrue(info.findViewById(R.id.submit).isEnabled());
        assertEquals("central@store.example", db.getAllAccountsData("acc-guid-1").get(0).getAccount_email());
    }

    private static Map<String, Object> city(String tid, String stateTid) {
        // Builds a taxonomy term named Central under a given parent state; the result is what
        // Store.touch returns for it.
        Map<String, Object> term = new java.util.HashMap<>();
        term.put("tid", tid);
        term.put("pid", stateTid);
        term.put("vid", "5");
        term.put("item_name", "Central");
        term.put("voc_name", "Country_List");
        return infogeonserver.Store.touch(term);
    }

    @Test
    public void accountEdit_aCityWhoseNameIsAlsoACityOfAnotherStateIsSavedWithItsOwnId() throws Exception {
        server.store().list("taxonomy_terms").addAll(Arrays.asList(city("15", "11"), city("16", "12"))); // in Delhi, in Maharashtra
        new DownloadTaxonomyTermAsyncTask().getAllTaxonomyTerms(app, server.cookie, server.token);
        // After the download, parent 12 has two terms stored locally.
        waitFor(() -> db.getAllTaxonomyByPid("12", "Country_List").size() == 2);
        new DownloadAccountListAsycTask().getAllAccountsData(app, server.cookie, server.token);
        waitFor(() -> db.getAllAccountsData("").size() == 2);
        AccountInformationActivity info = Robolectric.buildActivity(AccountInformationActivity.class, new Intent().putExtra("guid", "acc-guid-1")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Spinner cities = (Spinner) info.findViewById(R.id.ed_city); // Delhi's: Central, New Delhi
        assertEquals("Central", cities.getItemAtPosition(1));
        cities.setSelection(1);
        info.findViewById(R.id.submit).performClick();
        // The chosen city's own tid 15 must be saved, not 16 of the other Central.
        waitFor(() -> "15".equals(server.store().find("accounts", "guid", "acc-guid-1").get("city")));
        assertEquals("15", db.getAllAccountsData("acc-guid-1").get(0).getAccount_city());
    }
}
