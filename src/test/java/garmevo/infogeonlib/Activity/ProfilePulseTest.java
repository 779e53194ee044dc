/*
 * Exercises the app's profile hub, pulse-check questions, push notifications, rewards and
 * voice-recording service under Robolectric, checking both the screens and what reached the server
 * rule's store or the local database. Every test starts from a freshly logged-in device built by
 * logIn, which wipes all local data, logs in through the server rule, and waits until the profile
 * download has written the local group table and the "values" preference. Screens are chained by
 * taking the Intent the previous screen started (next, nextService) and building the target
 * activity or service from it. The main looper is advanced through waitFor or idle so that
 * background results post back before each assertion.
 */
package garmevo.infogeonlib.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInServer;

/**
 * Profile hub (26), pulse check (27), notifications and push messages (28), rewards (29) and the
 * voice recording service (30), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePulseTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * shadowApp records every activity and service the app starts; next and nextService consume
     * that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Replaced on every logIn; the old handle is closed first so the database file is not deleted
     * under an open connection.
     */
    private InfogeonDatabaseHandler db;

    /**
     * The tests write flags such as is_group_admin straight into this private file and read upload
     * results such as user_pic back from it.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    /** Logs in on a fresh device (no local data) and pulls the profile and groups, as the sync does. */
    private void logIn(String user, String password) throws Exception {
        // On the first call db is still null, so there is nothing to close.
        if (db != null) db.close();
        app.deleteDatabase("infogeon.db");
        // Deletes every remaining database too, so no table left by the previous account survives
        // into the next login.
        for (String name : app.databaseList()) app.deleteDatabase(name);
        // commit writes synchronously, so the preferences are empty before the login and the
        // profile pull start writing.
        prefs().edit().clear().commit();
        server.login(user, password);
        db = new InfogeonDatabaseHandler(app);
        db.getWritableDatabase(); // the schema, before the background pulls open it too
        // Called directly with the session from the login; the pull finishes in the background,
        // which is why the next line polls.
        new DownloadUserProfileInformationAsycTask().getUserData(app, server.cookie, server.token);
        // Waits for both the group rows and the "values" preference; checking only one could let a
        // test go on while the other write is still pending.
        waitFor(() -> !db.getUserGroupData(-1).isEmpty() && !prefs().getString("values", "").isEmpty());
    }

    /**
     * Gives every test a logged-in default account; tests that need another account call logIn
     * again, which wipes this one.
     */
    @Before
    public void ravi() throws Exception {
        logIn("ravi@company.example", "Field2024");
    }

    /**
     * Polls for up to 8 s of wall time: each pass advances the main looper 20 ms so posted
     * callbacks run, then checks the condition, and sleeps 20 ms so background threads progress.
     * The condition is only tested after an idle, so even a condition that is already true costs
     * one pass. On timeout it fails with an AssertionError rather than returning.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /**
     * Drains started activities in order and returns the first one aimed at the given class;
     * intents skipped on the way are discarded, so a later call cannot find a screen started
     * before the one just matched.
     */
    private Intent next(Class<?> screen) {
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /**
     * Same draining rule as next, applied to the queue of started services.
     */
    private Intent nextService(Class<?> service) {
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /**
     * Returns the first attached fragment of the type; the unchecked cast is guarded by
     * isInstance, and an absent fragment fails the test.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments())
            if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Waits until the adapter holds more than pos items, then measures and lays the list out at
     * 1080 by 4000 px. Without a layout pass the RecyclerView binds no view holders, so
     * findViewHolderForAdapterPosition would return null.
     */
    private static View row(RecyclerView list, int pos) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Assumes the view with that id is a TextView; any other view type fails with a
     * ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Takes the leaderboard service intent the screen started and runs onHandleIntent on the test
     * thread, then idles the looper so the screen's update callbacks run. It fails if the screen
     * started no such service since the last drain.
     */
    private void leaderboardDownload() throws Exception {
        Robolectric.setupService(DownloadLeaderBoardService.class).onHandleIntent(nextService(DownloadLeaderBoardService.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user pulls a list down (SwipeRefreshLayout calls its listener). */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private listener field by reflection and invokes it as a pull gesture would;
        // the test depends on the support library keeping that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void job26_leaderboardGroupChangeAndProfilePhoto() throws Exception {
        // the hub's drawer item "Leaderboard" opens the profile hub
        ListView drawer = Robolectric.buildActivity(HomePageActivity.class).setup().get().findViewById(R.id.left_drawer);
        // Scans every drawer entry and clicks the one labelled "Leaderboard"; the click only
        // records the started intent, which next picks up below.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (((NavigationDrawerItem) drawer.getAdapter().getItem(i)).getItemName().equals("Leaderboard")) shadowOf(drawer).performItemClick(i);
        // Advances the looper 400 ms so any delayed work triggered by the drawer click runs before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // The controller is kept so pause and resume can later make the hub reload with the chosen
        // group.
        ActivityController<ProfileActivityTab> hub = Robolectric.buildActivity(ProfileActivityTab.class, next(ProfileActivityTab.class)).setup();
        ProfileActivityTab profile = hub.get();
        waitFor(() -> profile.getSupportFragmentManager().getFragments().size() > 0);
        // The hub starts the leaderboard service itself; the points text is only filled after this
        // download has run.
        leaderboardDownload();
        // "All": meera 150, asha 120, ravi 85
        assertEquals("Points: 85", text(profile, R.id.pointsTv));
        // The rank icon becomes visible once the user's rank is known from the downloaded board.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.userRankIV).getVisibility());

        profile.findViewById(R.id.dummyGroupsLL).performClick();
        ProfileGroupSelectActivity groups = Robolectric.buildActivity(ProfileGroupSelectActivity.class, next(ProfileGroupSelectActivity.class)).setup().get();
        RecyclerView list = groups.findViewById(R.id.recyclerview);
        // row lays the list out again on each pass, so every index gets a bound holder before its
        // group name is compared.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View cell = row(list, i);
            if (((TextView) cell.findViewById(R.id.groupName)).getText().toString().equals("North Sales")) cell.performClick();
        }
        // Choosing a group finishes the picker instead of leaving it on the back stack.
        assertTrue(groups.isFinishing());
        // Pausing and resuming the hub starts a fresh leaderboard download for the newly chosen
        // group, which the next call runs.
        hub.pause().resume();
        leaderboardDownload();
        // "North Sales": asha 120, ravi 85
        assertEquals("North Sales", text(profile, R.id.groupFilterTv));
        assertEquals("2", ProfileActivityTab.gid);
        // With only the two North Sales members listed in the comment above, 85 points is second
        // place, so the local table for group "2" holds rank 2.
        assertTrue(db.getLeaderboardData("2").contains("\"rank\":2"));

        // the photo: the gallery's picture, cropped, is uploaded and becomes the user's picture
        shadowApp.grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.user_image).performClick();
        // This option of the dialog leads to the gallery pick checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear2).performClick();
        Intent pick = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40 by 40 PNG is written so the crop and upload steps have a decodable image to
        // read.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = next(com.theartofdev.edmodo.cropper.CropImageActivity.class);
        // The crop screen reports its output through this extra; here the cropped file is the
        // picked file itself.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT_URI", Uri.fromFile(picture)));
        // The flag turns true once the upload has been handled, which is the signal that the
        // server record can be read.
        waitFor(() -> prefs().getBoolean("is_profile_changed", false));
        String pic = String.valueOf(server.store().find("users", "uid", "2").get("user_pic"));
        // The server stores the picture path with a "{server}" prefix followed by a per-user file
        // name for uid 2.
        assertTrue(pic, pic.startsWith("{server}/files/user_2_"));
        // Locally the picture is kept as a full address whose tail, after the prefix is stripped,
        // matches the server's path.
        assertTrue(prefs().getString("user_pic", "").endsWith(pic.substring("{server}".length())));

        // the points page and the basic information
        profile.findViewById(R.id.pointsTv).performClick();
        LeaderBoardPointsActivity points = Robolectric.buildActivity(LeaderBoardPointsActivity.class, next(LeaderBoardPointsActivity.class)).setup().get();
        // The points page is a WebView that loads the per-user points URL for uid 2 from the
        // server rule's address.
        assertEquals(server.server().url() + "/info_user/points_details/2", shadowOf((android.webkit.WebView) points.findViewById(R.id.webview01)).getLastLoadedUrl());
        profile.findViewById(R.id.basic_info).performClick();
        BasicInformationActivity basic = Robolectric.buildActivity(BasicInformationActivity.class, next(BasicInformationActivity.class)).setup().get();
        assertEquals("Ravi", text(basic, R.id.tvFirstName));
        assertTrue(text(basic, R.id.tvGroupMemberOf).contains("North Sales"));
    }

    @Test
    public void job27_aQuestionCreatedIsAnsweredByAnotherUserAndReviewed() throws Exception {
        // meera (group admin) creates a text question for the group "All"
        logIn("meera@company.example", "Lead2024x");
        // Set after logIn because logIn clears all preferences, including this flag.
        prefs().edit().putBoolean("is_group_admin", true).commit();
        // bottom_pos 4 opens the hub on the tab that hosts PulseCheckActivity for a group admin.
        HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("bottom_pos", 4)).setup().get();
        PulseCheckActivity pulse = fragment(hub.getSupportFragmentManager(), PulseCheckActivity.class);
        pulse.getView().findViewById(R.id.fab).performClick();
        PulseCheckQuestionCreateActivity create = Robolectric.buildActivity(PulseCheckQuestionCreateActivity.class, next(PulseCheckQuestionCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.question)).setText("How many demos this week?");
        Spinner group = create.findViewById(R.id.requested_group);
        // Selects the group by its label, since its position depends on the order of the
        // downloaded groups.
        for (int i = 0; i < group.getCount(); i++) if (group.getItemAtPosition(i).toString().equals("All")) group.setSelection(i);
        // Lets the spinner's selection callback run before the create button reads the chosen
        // group.
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.create_pulse_check).performClick();
        waitFor(() -> server.store().find("pulse_questions", "question", "How many demos this week?") != null);
        // The guid the server assigned is captured to follow this question through the answer and
        // review steps.
        String guid = String.valueOf(server.store().find("pulse_questions", "question", "How many demos this week?").get("guid"));

        // ravi, in "All", answers it from his Pulse Check tab (Home, Channels, Pulse Check)
        logIn("ravi@company.example", "Field2024");
        // The test sets leads and reporting to "0" before opening bottom_pos 2, which the comment
        // above lists as the Pulse Check tab.
        prefs().edit().putString("leads", "0").putString("reporting", "0").commit();
        hub = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("bottom_pos", 2)).setup().get();
        PulseCheckUserDefaultActivity respond = fragment(hub.getSupportFragmentManager(), PulseCheckUserDefaultActivity.class);
        pull((SwipeRefreshLayout) respond.getView().findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> db.getPulseCheckAssignedQuestionGuids().contains(guid));
        ListView creators = respond.getView().findViewById(R.id.respond_list_view);
        // Two creators are expected in the respond list before a row is chosen.
        waitFor(() -> creators.getAdapter() != null && creators.getAdapter().getCount() == 2);
        int meera = -1;
        for (int i = 0; i < creators.getAdapter().getCount(); i++)
            if (db.getPulseCheckAllQuestionList("").get(i).getCreatedUserName().startsWith("Meera")) meera = i;
        // The click passes a null view with the position as both position and id.
        creators.performItemClick(null, meera, meera);
        PulseCheckRespondActivity answer = Robolectric.buildActivity(PulseCheckRespondActivity.class, next(PulseCheckRespondActivity.class)).setup().get();
        android.view.ViewGroup questions = answer.findViewById(R.id.questionsLL);
        View item = null;
        for (int i = 0; i < questions.getChildCount(); i++)
            if (((TextView) questions.getChildAt(i).findViewById(R.id.question)).getText().toString().equals("How many demos this week?"))
                item = questions.getChildAt(i);
        ((EditText) item.findViewById(R.id.answerEt)).setText("Four");
        item.findViewById(R.id.submitAnswer).performClick();
        // The count is taken before waiting, because an answered question is removed from the list
        // once the server accepts it.
        int left = questions.getChildCount() - 1;
        waitFor(() -> questions.getChildCount() == left);
        assertEquals("Four", server.store().findAll("pulse_responses", "guid", guid).get(0).get("answer"));

        // meera pulls her review list and opens the answers
        logIn("meera@company.example", "Lead2024x");
        prefs().edit().putBoolean("is_group_admin", true).commit();
        hub = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("bottom_pos", 4)).setup().get();
        pulse = fragment(hub.getSupportFragmentManager(), PulseCheckActivity.class);
        // The review list is a child fragment nested inside the pulse-check fragment, not a
        // fragment of the activity.
        PulseCheckRequestReviewActivity review = fragment(pulse.getChildFragmentManager(), PulseCheckRequestReviewActivity.class);
        pull((SwipeRefreshLayout) review.getView().findViewById(R.id.swipe_refresh_layout));
        // Waits until both the response and the created question are stored locally before the
        // review rows are read.
        waitFor(() -> db.getPulseCheckResponseList(guid).size() == 1 && db.getPulseCheckQuestionGuids().contains(guid));
        RecyclerView created = review.getView().findViewById(R.id.request_review_list_view);
        for (int i = 0; i < created.getAdapter().getItemCount(); i++) {
            View question = row(created, i);
            if (((TextView) question.findViewById(R.id.pulse_check_title)).getText().toString().equals("How many demos this week?"))
                question.performClick();
        }
        // Tapping a text question opens the text-response screen with the question's guid as an
        // extra.
        Intent open = next(PulseCheckTextResponseActivity.class);
        assertEquals(guid, open.getStringExtra("guid"));
        PulseCheckTextResponseActivity answers = Robolectric.buildActivity(PulseCheckTextResponseActivity.class, open).setup().get();
        ListView rows = answers.findViewById(R.id.request_review_number_response);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Responded Users: 1", text(answers, R.id.responded_user));
    }

    @Test
    public void job28_aPushMessageIsShownOpensTheAppAndIsListed() throws Exception {
        // A minimal FirebaseApp is initialised so the messaging service can be set up and handle a
        // RemoteMessage.
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("infogeon").build());
        Bundle data = new Bundle();
        data.putString("message", "New module: Winter range");
        data.putString("entity_id", "21");
        // The notification list later shows entity type "6" as "Module".
        data.putString("entity_type", "6");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(MyNotificationManager.CHANNEL_ID));
        // The first push is posted with notification id 1.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("New module: Winter range", shadowOf(shown).getContentTitle().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping the notification opens LauncherActivity.
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());

        // a data message without "message" is neither shown nor kept
        manager.cancelAll();
        Bundle other = new Bundle();
        other.putString("title", "no message key");
        service.onMessageReceived(new RemoteMessage(other));
        assertEquals(0, shadowOf(manager).size());
        // Only the first message is stored locally, so a message without "message" is not kept.
        assertEquals(1, db.getAllNotificationByType("").size());

        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        View first = row((RecyclerView) list.findViewById(R.id.recyclerview), 0);
        assertEquals("New module: Winter range", ((TextView) first.findViewById(R.id.channelName)).getText().toString());
        assertEquals("Module", ((TextView) first.findViewById(R.id.channelDesc)).getText().toString());
    }

    @Test
    public void job29_rewardsArePulledAndOneIsOpened() throws Exception {
        // Runs the full sync on the test thread, so the rewards are stored locally before the
        // assertion.
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent()); // the sync
        assertEquals(2, db.getRewardsDataList("").size());
        // fromHome opens the hub in a mode that attaches more than two fragments, including the
        // rewards list.
        ActivityController<ProfileActivityTab> hub = Robolectric.buildActivity(ProfileActivityTab.class, new Intent().putExtra("fromHome", true)).setup();
        ProfileActivityTab profile = hub.get();
        waitFor(() -> profile.getSupportFragmentManager().getFragments().size() > 2);
        RewardsListFragment awards = fragment(profile.getSupportFragmentManager(), RewardsListFragment.class);
        RecyclerView grid = awards.getView().findViewById(R.id.recyclerview);
        // newest first: the glory reward, then the money reward
        row(grid, 1).findViewById(R.id.rewards_parentLL).performClick();
        Intent open = next(PriceRewardActivity.class);
        // A reward not yet opened is passed on with viewed_time "0".
        assertEquals("0", open.getStringExtra("viewed_time"));
        PriceRewardActivity reward = Robolectric.buildActivity(PriceRewardActivity.class, open).setup().get();
        assertTrue(text(reward, R.id.priceTV).contains("500"));
        // Opening the reward stores a viewed time in place of "0" in the local table.
        assertTrue(!db.getRewardsDataList("1").get(0).getViewed_time().equals("0"));
        // back on the Awards tab, the opened money reward counts in the total
        hub.pause().resume();
        // The total is recalculated on resume, so the opened reward's 500 now counts.
        assertEquals("500", text(profile, R.id.totalRewardsValue));
    }

    @Test
    public void job27_aYesNoQuestionIsAnsweredOneOrZeroAndStaysPendingUntilTheServerTakesIt() throws Exception {
        // asha's yes/no question to North Sales, of which ravi is a member
        new DownloadPulseCheckQuestionsAsycTask().getPulseCheckQuestionsData(app, server.cookie, server.token);
        waitFor(() -> db.getPulseCheckAssignedQuestionGuids().contains("pq-guid-2"));
        // The screen lists only the questions from the creator named in created_by_name, so
        // exactly one appears.
        PulseCheckRespondActivity answer = Robolectric.buildActivity(PulseCheckRespondActivity.class,
                new Intent().putExtra("created_by_name", "Asha Rao")).setup().get();
        android.view.ViewGroup questions = answer.findViewById(R.id.questionsLL);
        assertEquals(1, questions.getChildCount());
        View item = questions.getChildAt(0);
        // A yes/no question has no text box; its answer comes from the radio buttons.
        assertEquals(View.GONE, item.findViewById(R.id.answerEt).getVisibility());
        item.findViewById(R.id.submitAnswer).performClick();
        // Submitting with no option checked is refused with a toast before anything is sent.
        assertEquals("Please answer the question.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // the question is gone from the server: the answer is refused and the question stays
        Map<String, Object> question = server.store().find("pulse_questions", "guid", "pq-guid-2");
        // Removing the question from the server's store makes the server refuse the next answer.
        server.store().list("pulse_questions").remove(question);
        ((android.widget.RadioButton) item.findViewById(R.id.noRb)).setChecked(true);
        item.findViewById(R.id.submitAnswer).performClick();
        waitFor(() -> "Your answer could not be sent. Please try again.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, questions.getChildCount());
        // On a refused answer the question stays both on screen and in the local assigned list.
        assertEquals(1, db.getPulseCheckAssignedQuestionList("Asha Rao").size());

        server.store().list("pulse_questions").add(question);
        // The No option is still checked, so this retry sends the same answer once the question is
        // back on the server.
        item.findViewById(R.id.submitAnswer).performClick();
        waitFor(() -> questions.getChildCount() == 0);
        assertEquals(0, db.getPulseCheckAssignedQuestionList("Asha Rao").size());
        List<Map<String, Object>> answers = server.store().findAll("pulse_responses", "guid", "pq-guid-2");
        // Only rows sent by uid "2" are checked; No is sent as "0".
        for (Map<String, Object> a : answers) if (a.get("_uid").equals("2")) assertEquals("0", a.get("answer"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void job30_whileAFormRecordsTheNotificationTapReturnsToThatForm() throws Exception {
        // A LinkedHashMap keeps the component's keys in insertion order.
        Map<String, Object> voice = new java.util.LinkedHashMap<>();
        voice.put("name", "Voice note");
        voice.put("type", "voice");
        voice.put("value", "");
        voice.put("required", "0");
        voice.put("weight", "2");
        voice.put("extra", new java.util.LinkedHashMap<>());
        ((Map<String, Object>) server.store().find("webforms", "nid", "11").get("components")).put("3", voice);
        // The sync downloads the changed form into the local database before the Forms tab is
        // opened.
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent());
        // "Competitor Sighting" from the Forms tab's ON-DEMAND to-do list
        HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("bottom_pos", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PeriodicReportActivity forms = fragment(hub.getSupportFragmentManager(), PeriodicReportActivity.class);
        // The to-do list sits two fragment levels deep, under the on-demand report list inside the
        // forms fragment.
        OnDemandToDoFragment toDo = fragment(fragment(forms.getChildFragmentManager(), OnDemandReportListActivity.class).getChildFragmentManager(), OnDemandToDoFragment.class);
        RecyclerView list = toDo.getView().findViewById(R.id.lvExp);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (((TextView) row(list, i).findViewById(R.id.name)).getText().toString().equals("Competitor Sighting")) row(list, i).performClick();
        ActivityController<OnDemandFromActivity> form = Robolectric.buildActivity(OnDemandFromActivity.class, next(OnDemandFromActivity.class)).setup();
        // RECORD_AUDIO is granted before the tap so recording can start without a permission
        // prompt.
        shadowApp.grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The test takes field holder 2 as the voice field and keeps its reference to compare
        // after the new intent.
        OnDemandFromActivity.FieldHolder field = form.get().fieldHolders.get(2);
        ((android.view.ViewGroup) ((android.view.ViewGroup) field.row).getChildAt(1)).getChildAt(0).performClick();

        // Builds the service from the intent the form started and delivers one start command,
        // which puts it in the foreground.
        VoiceForegroundService service = Robolectric.buildService(VoiceForegroundService.class, nextService(VoiceForegroundService.class)).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Recording..", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(OnDemandFromActivity.class.getName(), tap.getComponent().getClassName());
        // the open form is brought back (not a new one): it keeps the answers being given
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
        // Delivering the tap to the same controller mimics the system bringing the existing form
        // back to the top.
        form.newIntent(tap);
        // The same field holder object after the new intent shows the form was not rebuilt.
        assertTrue(!form.get().isFinishing() && form.get().fieldHolders.get(2) == field);
    }
}
