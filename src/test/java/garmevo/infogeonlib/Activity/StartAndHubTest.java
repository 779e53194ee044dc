/*
 * Drives the app's activities and services under Robolectric, with the StandInServer rule
 * answering their network calls, and checks each flow by what it leaves behind: the next started
 * activity or service, the shared preferences, database rows, toasts and dialogs. Tests that need
 * a session call server.login before building any activity. The app finishes its work on
 * background threads, so nextActivity and the toast loops keep idling the main looper, sleeping 20
 * ms between passes, until a result shows up or a time bound runs out. Robolectric records started
 * services without running them, so the tests call onHandleIntent themselves, in the order the app
 * queued the services.
 */
package garmevo.infogeonlib.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInServer;

/**
 * Start, onboarding, login, the hub's drawer (log out), the sync and the push of pending data,
 * the update check: each the way the app runs it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndHubTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server and
     * its own seeded data.
     */
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Both fields are read by every test, and shadowApp's queues are consumed one entry per
     * getNextStartedActivity or getNextStartedService call, so the order of the asserts matters.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * This is the preferences file the tests expect the app to keep its session and sync results
     * in; reading it shows what login, logout and sync left behind.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    /** The next activity the app starts, waiting (up to 8 s) for its threads and tasks. */
    private Intent nextActivity() throws InterruptedException {
        // The deadline is 8000 ms from the first pass. Each pass idles the main looper so
        // callbacks posted by background tasks run before the queue is checked. On timeout the
        // method returns null, and component turns that into a plain assert failure instead of a
        // NullPointerException.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    /**
     * getShortClassName drops the package prefix, so the app's LoginActivity comes back as
     * ".Activity.LoginActivity", the form every assert here compares against.
     */
    private static String component(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void job1_aFreshInstallGoesFromTheSplashToOnboarding() throws Exception {
        // The ANDROID_ID is set before the launcher runs so the test can see it copied into
        // "unique_device_id".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // With no session stored, the launcher is expected to go to onboarding.
        assertEquals(".Activity.OnBoardAppInfoActivity", component(nextActivity()));
        assertEquals("a1b2c3d4", prefs().getString("unique_device_id", ""));
    }

    @Test
    public void job1_aLoggedInStartSyncsAndOpensTheHubOnItsTab() throws Exception {
        // A session seeded before launch sends the launcher down the logged-in path, and the
        // bottom_pos extra of 2 must reach the hub unchanged.
        server.login("ravi@company.example", "Field2024");
        Robolectric.buildActivity(LauncherActivity.class, new Intent().putExtra("bottom_pos", 2)).setup();
        Intent hub = nextActivity();
        assertEquals(".Activity.HomePageActivity", component(hub));
        assertEquals(2, hub.getIntExtra("bottom_pos", 0));
        // Each call dequeues one service, so these three lines also check the start order: push,
        // then download, then lead download.
        assertEquals(".Activity.ConnectionPushDataToSever", component(shadowApp.getNextStartedService()));
        assertEquals(".Activity.DownloadService", component(shadowApp.getNextStartedService()));
        assertEquals(".Activity.DownloadLeadService", component(shadowApp.getNextStartedService()));
    }

    @Test
    public void job2_onboardingLeadsToLoginOrToInviteActivation() throws Exception {
        OnBoardAppInfoActivity onboarding = Robolectric.buildActivity(OnBoardAppInfoActivity.class).setup().get();
        // performClick runs on the test thread, so the started activity can be read at once
        // without polling.
        onboarding.findViewById(R.id.get_login).performClick();
        assertEquals(".Activity.LoginActivity", component(shadowApp.getNextStartedActivity()));
        assertTrue(onboarding.isFinishing());

        // A new onboarding instance is needed because the first one is already finishing.
        onboarding = Robolectric.buildActivity(OnBoardAppInfoActivity.class).setup().get();
        onboarding.findViewById(R.id.invite).performClick();
        assertEquals(".Activity.InviteActivityMobileNo", component(shadowApp.getNextStartedActivity()));
    }

    /**
     * Fills both fields and taps login; the result arrives on a background thread, so callers must
     * poll afterwards.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void job3_aSeededUserLogsInReachesTheHubAndTheSyncFillsTheDatabase() throws Exception {
        LoginActivity login = login("ravi@company.example", "Field2024");
        assertEquals(".Activity.HomePageActivity", component(nextActivity()));
        assertTrue(login.isFinishing());
        assertTrue(prefs().getBoolean("already_login", false));
        // The session must not keep the password in preferences.
        assertFalse(prefs().contains("password"));
        // uid "2" is the seeded user's id; the push test later looks for that uid on the server.
        assertEquals("2", prefs().getString("uid", ""));
        assertTrue(prefs().getString("Cookie", "").startsWith("SESS"));
        assertFalse(prefs().getString("firebase_token", "").isEmpty());
        assertEquals(".Activity.ConnectionPushDataToSever", component(shadowApp.getNextStartedService()));
        assertEquals(".Activity.DownloadService", component(shadowApp.getNextStartedService()));
        assertEquals(".Activity.DownloadLeadService", component(shadowApp.getNextStartedService()));

        // the first sync, as the started services run it
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent());
        Robolectric.setupService(DownloadLeadService.class).onHandleIntent(new Intent());
        // Both services have run on the test thread by now, so the first name, the "values" string
        // and the table counts below come from the server's seeded data.
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        assertEquals("Ravi", prefs().getString("first_name", ""));
        assertEquals("111", prefs().getString("values", ""));
        assertEquals(2, db.getUserGroupData(-1).size());
        assertEquals(3, db.getReportListToCheckAlreadyStored().size());
        assertEquals(1, db.getAllLeads().size());

        // the hub follows the features the sync brought: five tabs, the full drawer
        HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The hub is built after the sync, so its tabs and drawer reflect the synced features:
        // five tabs, a count in brackets on the third tab's title, and eight drawer entries.
        assertEquals(5, hub.bottomNavigation.getMenu().size());
        assertEquals("Forms (2)", hub.bottomNavigation.getMenu().getItem(2).getTitle().toString());
        assertEquals(8, ((ListView) hub.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void job3_theHubsTermPullTellsItIsDoneAlsoWhenATermComesWithoutItsVocabulary() throws Exception {
        server.login("ravi@company.example", "Field2024");
        // The term has a parent id of "0" and no vocabulary key. The test passes only once a
        // broadcast with the refresh-response action appears among those the app sent.
        Map<String, Object> term = new java.util.HashMap<>();
        term.put("tid", "20");
        term.put("pid", "0");
        term.put("item_name", "West");
        server.store().list("taxonomy_terms").add(infogeonserver.Store.touch(term));
        Robolectric.buildActivity(HomePageActivity.class).setup();
        StandInServer.waitFor(() -> shadowApp.getBroadcastIntents().stream()
                .anyMatch(sent -> "garmevo.infogeon.intent.action.DATA_PROCESS_HOME_REFRESH_RESPONSE".equals(sent.getAction())));
    }

    @Test
    public void job3_aWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        LoginActivity login = login("ravi@company.example", "wrong");
        // At most 200 passes of 20 ms, about 4 s, waiting for the first toast.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid email or password."));
        assertFalse(prefs().getBoolean("already_login", false));
        // A refused login leaves no session flag and keeps the login screen open.
        assertFalse(login.isFinishing());
    }

    /**
     * Taps the last drawer entry, which these tests expect to be Logout. idleFor(400 ms) lets
     * delayed drawer callbacks run, and the dialog returned is either the logout confirmation or
     * the outbox notice.
     */
    static Dialog tapDrawerLogout(HomePageActivity hub) {
        ListView drawer = (ListView) hub.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(drawer.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void job8_logOutFromTheDrawerClearsTheSessionAndReturnsToLogin() throws Exception {
        // right after login, before the sync has brought the features: Home and Logout only
        server.login("ravi@company.example", "Field2024");
        HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Before any sync the drawer holds only Home and Logout, so the last entry is Logout and
        // the dialog is the confirmation.
        AlertDialog confirm = (AlertDialog) tapDrawerLogout(hub);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(".Activity.LoginActivity", component(next));
        // The flag is tested as a bit mask because the intent may carry other flags too.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(prefs().getBoolean("already_login", false));
        assertEquals("", prefs().getString("Cookie", ""));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void job8_logOutIsBlockedWhileTheOutboxHoldsARow() throws Exception {
        server.login("ravi@company.example", "Field2024");
        // "values" is set to the string the sync stores, as asserted in the login test, so the
        // drawer is built as it would be after a sync.
        prefs().edit().putString("values", "111").commit();
        // a document view not yet sent (content type "2") is in the outbox too
        new InfogeonDatabaseHandler(app).insertContentPendingJson("7", "2", "{\"entity_type\":\"pdf\",\"time_spent\":40}");
        HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Dialog outbox = tapDrawerLogout(hub);
        // The logout dialog must name the Outbox, and the session must survive the tap.
        assertTrue(((TextView) outbox.findViewById(android.R.id.message)).getText().toString().contains("Outbox"));
        assertTrue(prefs().getBoolean("already_login", false));
        assertFalse(hub.isFinishing());
    }

    @Test
    public void job9_pendingRowsGoUpWhenTheNetworkReturnsAndOnlyThen() throws Exception {
        server.login("ravi@company.example", "Field2024");
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        AccountPendingBean action = new AccountPendingBean();
        action.setJson("{\"lead_guid\":\"lead-guid-1\",\"lead_act_name\":\"Call\",\"lead_act_desc\":\"Called back\","
                + "\"lead_act_type\":2,\"lead_act_value\":\"\",\"lead_act_created\":\"1765200000\"}");
        action.setGuid("0");
        action.setUpload_status("0");
        db.insertLeadPendingData(action);
        db.insertContentPendingJson("7", "2", "{\"entity_type\":\"pdf\",\"time_spent\":40}");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so it can be restored; setting it to null makes the app
        // see no network.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.setupService(ConnectionPushDataToSever.class).onHandleIntent(new Intent());
        // Run offline, the push service must leave the queued lead action in place.
        assertEquals(1, db.getAllPendingLeads().size());

        // the network returns: the connectivity broadcast starts the push service
        shadowOf(cm).setActiveNetworkInfo(connected);
        // Idling delivers the connectivity broadcast to the app's receivers, which are expected to
        // start the push service; the test then runs that service with the very intent it was
        // started with.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent push = shadowApp.getNextStartedService();
        assertEquals(".Activity.ConnectionPushDataToSever", component(push));
        Robolectric.setupService(ConnectionPushDataToSever.class).onHandleIntent(push);

        assertEquals(0, db.getAllPendingLeads().size());
        assertEquals(0, db.getAllContentJsonByType("2", "").size());
        // The action's lead_act_desc text is looked up on the server under "lead_act_text", and
        // the document view under the user's uid "2".
        Map<String, Object> uploaded = server.store().find("lead_actions", "lead_act_text", "Called back");
        assertNotNull(uploaded);
        assertEquals("lead-guid-1", uploaded.get("lead_guid"));
        assertEquals("7", server.store().find("content_results", "uid", "2").get("entity_id"));
    }

    @Test
    public void job10_aNewerServerVersionOpensTheUpdateWhichDownloadsTheApk() throws Exception {
        server.login("ravi@company.example", "Field2024");
        // A version_code of 2 on the server is meant to be newer than the installed build.
        server.store().map("app_version").put("version_code", 2);
        HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent());
        // The download service is expected to store the server's version in "server_app_ver".
        assertEquals(2, prefs().getInt("server_app_ver", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = null;
        // Drains every started activity, keeping the last update intent, since the hub may start
        // others first.
        for (Intent next; (next = shadowApp.getNextStartedActivity()) != null; ) {
            if (".Activity.AppUpdatesCheckActivity".equals(component(next))) update = next;
        }
        assertNotNull(update);
        assertTrue(update.getBooleanExtra("update", false));

        Robolectric.buildActivity(AppUpdatesCheckActivity.class, update).setup();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Polls up to about 4 s until the update screen queues its download.
        for (int i = 0; i < 200 && shadowOf(dm).getRequestCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("/files/infogeon.apk"));
    }

    @Test
    public void job10_noUpdateWhenTheServerHasTheInstalledVersion() throws Exception {
        server.login("ravi@company.example", "Field2024");
        // The update extra is set, but the server still reports the installed version, so a toast
        // and no download are expected.
        Robolectric.buildActivity(AppUpdatesCheckActivity.class, new Intent().putExtra("update", true)).setup();
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No updates available."));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
    }
}
