/*
 * Robolectric tests that walk the training-content screens the way a user does, against a
 * StandInServer rule that each test logs into before anything else runs. The @Before step logs in,
 * writes the flags into the "infogeon" preferences, then opens a database handler that the tests
 * read directly. Most tests start from channelsTab, which builds the hub on its Channels tab,
 * waits for the pull, runs the queued DownloadContentService on the test thread and pauses and
 * resumes the hub so the tab shows what was stored. From there each step takes the intent the
 * previous screen started from the shadow application's queue and builds the next screen from it.
 * Checks then look at rows, toasts, database flags, static lists and records in the StandInServer
 * store.
 */
package garmevo.infogeonlib.Activity;

import static garmevo.infogeonlib.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInServer;

/**
 * Training content (jobs 19-23) the way a user reaches it from the hub, against the stand-in
 * server: channels and modules, documents (PDF, audio, HTML5), quizzes, pins, code search.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own StandInServer; its
     * cookie, token and store are used by the helpers and assertions below.
     */
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * The shadow keeps queues of the activities and services that were started; next and
     * nextService drain these queues in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private InfogeonDatabaseHandler db;

    private SharedPreferences prefs() {
        return app.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    @Before
    public void logIn() throws Exception {
        // Login comes first so that server.cookie and server.token exist for the direct task calls
        // in the later tests.
        server.login("ravi@company.example", "Field2024");
        // commit writes synchronously, so the values are already stored when the first activity is
        // built, with no pending background apply.
        prefs().edit().putString("values", "110").putString("content", "1").putString("reporting", "1").commit();
        db = new InfogeonDatabaseHandler(app);
    }

    /** Idles the main looper until the condition holds (background threads get up to 8 s). */
    private static String component(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** The next started activity of that class. */
    private Intent next(Class<?> screen) {
        // Intents for other classes are taken off the queue and dropped, so a later call cannot
        // find them again. When the queue runs out the test fails with the screen's name.
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private Intent nextService(Class<?> service) {
        // Works like next, but on the queue of started services.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // activity returned is already showing.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Row pos of a list, laid out, once the list has that many rows. */
    private static View row(RecyclerView list, int pos) throws InterruptedException {
        // The adapter is filled asynchronously, so this first waits until it exists and has at
        // least pos + 1 items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        // Robolectric does not lay out views by itself, and findViewHolderForAdapterPosition
        // returns null for rows that are not laid out. A fixed 1080 x 4000 pass binds the rows
        // that fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View row, int id) {
        // The view with that id must be a TextView, or the cast fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The hub on its Channels tab; opening it pulls the content, and the module pull the quizzes. */
    private ChannelListFragment channelsTab() throws Exception {
        // "bottom_pos" 1 opens the hub on its Channels tab. The controller is kept so the hub can
        // be paused and resumed below.
        ActivityController<HomePageActivity> hub = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("bottom_pos", 1)).setup();
        // Blocks until the pull has stored a time other than the default "0".
        waitFor(() -> !prefs().getString("last_documents_pulled_time", "0").equals("0"));
        // The hub only queues the service. Running onHandleIntent on the test thread with that
        // same intent makes the content download finish before the next line.
        Robolectric.setupService(DownloadContentService.class).onHandleIntent(nextService(DownloadContentService.class));
        hub.pause().resume(); // back on the tab, it shows what the pull stored
        // Returns the first ChannelListFragment the hub's fragment manager holds.
        for (Fragment f : hub.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ChannelListFragment) return (ChannelListFragment) f;
        }
        throw new AssertionError("no Channels tab");
    }

    /**
     * channelsTab runs first so the database holds channels, modules and documents, then the
     * documents screen for module mid opens straight from its extra.
     */
    private ModuleDocumentsDetailsActivity moduleDocuments(String mid) throws Exception {
        channelsTab();
        return open(ModuleDocumentsDetailsActivity.class, new Intent().putExtra("mid", mid));
    }

    @Test
    public void job19_fromTheChannelsTabAChannelItsModulesAndTheirInfo() throws Exception {
        ChannelListFragment tab = channelsTab();
        View channel = row(tab.recyclerview, 0);
        assertEquals("Product Training", text(channel, R.id.channelName));
        // The module count and the word "Modules" are shown together as one string, so "1 Modules"
        // stays as written.
        assertEquals("1 Modules", text(channel, R.id.channelModules));
        channel.performClick();
        ChannelDetailsActivity details = open(ChannelDetailsActivity.class, next(ChannelDetailsActivity.class));
        assertEquals("Product Training", details.getSupportActionBar().getTitle().toString());

        // A tap on the toolbar starts the info screen with the channel's description and module
        // count.
        details.findViewById(R.id.tabanim_toolbar).performClick();
        ChannelModuleInfoActivity info = open(ChannelModuleInfoActivity.class, next(ChannelModuleInfoActivity.class));
        assertEquals("Learn the product range", ((TextView) info.findViewById(R.id.channelDesc)).getText().toString());
        assertEquals("1", ((TextView) info.findViewById(R.id.modulesCount)).getText().toString());

        // The same details activity is still usable after the info screen opens, because
        // Robolectric runs both side by side.
        View module = row(details.recyclerview, 0);
        assertEquals("Smartphones 101", text(module, R.id.channelName));
        assertEquals("0 % Done", text(module, R.id.module_completion));
        module.performClick();
        ModuleDocumentsDetailsActivity docs = open(ModuleDocumentsDetailsActivity.class, next(ModuleDocumentsDetailsActivity.class));
        // Module 1 has three documents. The job20 tests use them in this order: a PDF at row 0,
        // audio at row 1 and an HTML5 package at row 2.
        assertEquals(3, docs.recyclerview.getAdapter().getItemCount());
        assertEquals("Phone catalogue", text(row(docs.recyclerview, 0), R.id.docName));

        // all modules, and the pending ones (none completed yet)
        assertEquals(2, open(ModuleAllListActivity.class, new Intent()).getModulesList().size());
        assertEquals(2, open(PendingModulesActivity.class, new Intent()).getModulesList().size());
        // With "completed" set only completed modules are listed, and since nothing has been
        // completed yet the list is empty.
        assertEquals(0, open(ModuleAllListActivity.class, new Intent().putExtra("completed", true)).getModulesList().size());
    }

    @Test
    public void job19_channelsStoredBeforeTheirModulesAreListedOnceTheModulesArrive() throws Exception {
        // Only the channels are pulled here, without modules; the test then waits for the contents
        // pull time to be stored.
        new DownloadChannelsAsyncTask().getAllChannelsData(app, server.cookie, server.token);
        waitFor(() -> !prefs().getString("last_contents_pulled_time", "0").equals("0"));
        HomePageActivity hub = open(HomePageActivity.class, new Intent().putExtra("bottom_pos", 1));
        ChannelListFragment tab = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChannelListFragment) tab = (ChannelListFragment) f;
        }
        // A tab whose channels have no modules yet shows its empty view instead of rows.
        View empty = tab.getView().findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // After the modules arrive, row() waits for the adapter to gain a row, so the channel
        // appears on the open tab without rebuilding the hub.
        new DownloadModulesAsynTask().getAllModulessData(app, server.cookie, server.token);
        assertEquals("Product Training", text(row(tab.recyclerview, 0), R.id.channelName));
    }

    @Test
    public void job20_aPdfOpensFromTheServerAndCountsAsCompletedOnLeaving() throws Exception {
        ModuleDocumentsDetailsActivity docs = moduleDocuments("1");
        row(docs.recyclerview, 0).performClick();
        // A PDF opens in UrlWebviewActivity with the file's URL on the StandInServer as its "url"
        // extra.
        Intent pdf = next(UrlWebviewActivity.class);
        String url = pdf.getStringExtra("url");
        assertEquals(server.server().url() + "/files/catalogue.pdf", url);
        // The first five bytes are read over HTTP and decoded as ISO-8859-1, which maps each byte
        // to one char, so they can be compared with the standard PDF header "%PDF-".
        byte[] head = new byte[5];
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(5, in.read(head));
        }
        assertEquals("%PDF-", new String(head, "ISO-8859-1"));

        ActivityController<UrlWebviewActivity> viewer = Robolectric.buildActivity(UrlWebviewActivity.class, pdf).setup();
        Thread.sleep(1100); // the time spent is counted in whole seconds of the wall clock
        // Pausing and stopping the viewer counts as leaving it, and that records the document as
        // completed.
        viewer.pause().stop();
        // The flag is set both in the database row for document "1" and in the static list the
        // documents screen shows.
        assertEquals(1, db.getAllModulesDocumentsInfoByMdid("1").get(0).getDoc_completed());
        assertEquals(1, ModuleDocumentsDetailsActivity.modulesDocList.get(0).getDoc_completed());
        // Leaving the viewer also stores a content JSON entry of type "2".
        assertFalse(db.getAllContentJsonByType("2", "").isEmpty());
    }

    @Test
    public void job20_audioPlaysUntilItsMinimumViewingTimeCompletesIt() throws Exception {
        ModuleDocumentsDetailsActivity docs = moduleDocuments("1");
        row(docs.recyclerview, 1).performClick();
        Intent play = next(VideoPlayerActivity.class);
        // Audio also goes to VideoPlayerActivity; "viewingTime" carries the minimum, here "30".
        assertEquals(server.server().url() + "/files/unboxing.mp3", play.getStringExtra("path"));
        assertEquals("30", play.getStringExtra("viewingTime"));
        VideoPlayerActivity player = open(VideoPlayerActivity.class, play);

        // before the minimum, back asks first and leaves the document open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        player.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        // The negative button closes the dialog, and the player keeps running.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(player.isFinishing());
        // Document "2" stays incomplete until the minimum has been reached.
        assertEquals(0, db.getAllModulesDocumentsInfoByMdid("2").get(0).getDoc_completed());

        // 25 more seconds make 35 in all, which is past 30, so back now finishes the player with
        // no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(1, db.getAllModulesDocumentsInfoByMdid("2").get(0).getDoc_completed());
        // Row 1 of the static list is the audio document, and it is marked completed as well.
        assertEquals(1, ModuleDocumentsDetailsActivity.modulesDocList.get(1).getDoc_completed());
    }

    @Test
    public void job20_anHtml5PackageIsDownloadedUnzippedAndRun() throws Exception {
        ModuleDocumentsDetailsActivity docs = moduleDocuments("1");
        View html5 = row(docs.recyclerview, 2);
        html5.performClick();
        // A tap on a package that has not been downloaded only shows a toast.
        assertEquals("Please download the file and try again.", ShadowToast.getTextOfLatestToast());

        // The download button queues HTML5TrainingZipDownloadService; running onHandleIntent on
        // the test thread does the download.
        html5.findViewById(R.id.docDownload).performClick();
        Robolectric.setupService(HTML5TrainingZipDownloadService.class).onHandleIntent(nextService(HTML5TrainingZipDownloadService.class));
        waitFor(() -> "File successfully downloaded and extracted.".equals(ShadowToast.getTextOfLatestToast()));
        // The package is extracted under the "Garmevo" external files dir at
        // HTML5/<mdid>_unZipped, here with mdid 4.
        File index = new File(app.getExternalFilesDir("Garmevo"), "HTML5/4_unZipped/course/index.html");
        assertTrue(index.exists());
        // The zip file is deleted once it has been extracted.
        assertFalse(new File(app.getExternalFilesDir("Garmevo"), "HTML5/4.zip").exists());
        DocumentDownloadManagerActivity manager = open(DocumentDownloadManagerActivity.class, new Intent());
        // The download manager lists rows with their own status; row 0 is not downloaded and row 1
        // is.
        assertEquals("Not downloaded", text(row(manager.recyclerview, 0), R.id.docStatus));
        assertEquals("Downloaded", text(row(manager.recyclerview, 1), R.id.docStatus));

        // Once the package is downloaded, the same row starts the offline player with "fileid" set
        // to the document id.
        row(docs.recyclerview, 2).performClick();
        Intent run = next(HTML5TrainingOfflineActivity.class);
        assertEquals("4", run.getStringExtra("fileid"));
        ActivityController<HTML5TrainingOfflineActivity> training = Robolectric.buildActivity(HTML5TrainingOfflineActivity.class, run).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the dialog starts the load; idling lets it reach the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf(training.get().web).getLastLoadedUrl();
        // The WebView loads the local index.html with a "userid" query parameter; only its fixed
        // prefix is checked.
        assertTrue(loaded, loaded.startsWith("file:///" + index.getAbsolutePath() + "?userid=4-2-1-"));

        // The time spent is counted in whole seconds, so 1.1 s makes sure at least one second is
        // counted before the stop.
        Thread.sleep(1100);
        training.pause().stop();
        assertFalse(db.getAllContentJsonByType("2", "").isEmpty());
        // Leaving the player queues DownloadContentService with the "HTML" extra set to true.
        assertTrue(nextService(DownloadContentService.class).getBooleanExtra("HTML", false));
    }

    @Test
    public void job20_aPackageTheServerDoesNotHaveIsReportedAndNothingIsUnzipped() throws Exception {
        // This points the StandInServer's record for document 4 at a zip the server does not
        // serve, so the download fails.
        server.store().find("module_documents", "mdid", "4").put("html5_s3_url", "{server}/files/missing.zip");
        ModuleDocumentsDetailsActivity docs = moduleDocuments("1");
        row(docs.recyclerview, 2).findViewById(R.id.docDownload).performClick();
        Robolectric.setupService(HTML5TrainingZipDownloadService.class).onHandleIntent(nextService(HTML5TrainingZipDownloadService.class));
        // The failure ends with this toast, and the test waits for it.
        waitFor(() -> "Network error. Training not downloaded.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(app.getExternalFilesDir("Garmevo"), "HTML5/4_unZipped").exists());
        // The static download id is empty again after the failure.
        assertTrue(HTML5TrainingZipDownloadService.downloadId.isEmpty());
    }

    /** Takes quiz 1 of module 2 from its document row, choosing the option at index for each question. */
    private QuizResultOverviewActivity takeQuiz(int option) throws Exception {
        // In module 2, row 0 is quiz 1. channelsTab must already have run so that the module is
        // stored.
        ModuleDocumentsDetailsActivity docs = open(ModuleDocumentsDetailsActivity.class, new Intent().putExtra("mid", "2"));
        row(docs.recyclerview, 0).performClick();
        QuizStartOverviewActivity start = open(QuizStartOverviewActivity.class, next(QuizStartOverviewActivity.class));
        // The start screen shows 2 questions worth 20 points in all.
        assertEquals("2", ((TextView) start.findViewById(R.id.quizQuestions)).getText().toString());
        assertEquals("20", ((TextView) start.findViewById(R.id.quizPoints)).getText().toString());
        start.findViewById(R.id.quizStartButton).performClick();
        QuizQuestionsActivity questions = open(QuizQuestionsActivity.class, next(QuizQuestionsActivity.class));
        // Each of the two questions takes the option at the given index and then Next; after the
        // second Next the questions screen finishes. The index must be below the number of
        // options.
        for (int q = 0; q < 2; q++) {
            RadioGroup options = questions.findViewById(R.id.radiogroup);
            options.getChildAt(option).performClick();
            questions.findViewById(R.id.quizNextButton).performClick();
        }
        assertTrue(questions.isFinishing());
        return open(QuizResultOverviewActivity.class, next(QuizResultOverviewActivity.class));
    }

    @Test
    public void job21_aQuizPassedOnceFailedOnceThenTheAnswersReviewed() throws Exception {
        channelsTab();
        // Option 0 is right for both questions, so the score is 2/2.
        QuizResultOverviewActivity passed = takeQuiz(0);
        assertEquals("You have passed this quiz.", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", ((TextView) passed.findViewById(R.id.quizQuestions)).getText().toString());
        // Passing marks document "3" completed and stores one content JSON entry of type "3".
        assertEquals(1, db.getAllModulesDocumentsInfoByMdid("3").get(0).getDoc_completed());
        assertEquals(1, db.getAllContentJsonByType("3", "").size());
        // online, the result goes up at once
        Robolectric.setupService(ConnectionPushDataToSever.class).onHandleIntent(nextService(ConnectionPushDataToSever.class));
        List<Map<String, Object>> results = server.store().findAll("content_results", "type", "3");
        assertEquals(1, results.size());
        // The stored result keeps the score under data.header.score; here it is "20", the full
        // points.
        assertEquals("20", ((Map<?, ?>) ((Map<?, ?>) results.get(0).get("data")).get("header")).get("score"));

        // Option 1 is wrong for both questions, so the score is 0/2.
        QuizResultOverviewActivity failed = takeQuiz(1);
        assertEquals("You have failed this quiz.", ShadowToast.getTextOfLatestToast());
        assertEquals("0/2", ((TextView) failed.findViewById(R.id.quizQuestions)).getText().toString());
        // After two attempts, the count stored under "1" for module "2" is 2.
        assertEquals(Integer.valueOf(2), db.getQuizTotalCountInfo("2").get("1"));

        failed.findViewById(R.id.quizSummaryButton).performClick();
        QuizSummaryListActivity review = open(QuizSummaryListActivity.class, next(QuizSummaryListActivity.class));
        // The page for question 0 is built by calling the view listener directly, without swiping
        // the pager.
        View page = review.viewListener.setViewForPosition(0);
        assertEquals("Your Answer: Offer a discount", ((TextView) page.findViewById(R.id.yourAnswer)).getText().toString());
        assertEquals("Correct Answer: Ask what they compare it with", ((TextView) page.findViewById(R.id.correctAnswer)).getText().toString());
    }

    @Test
    public void job21_outOfAttemptsTheStartScreenShowsTheLastResult() throws Exception {
        channelsTab();
        // the quiz allows 3 attempts
        for (int i = 0; i < 3; i++) takeQuiz(i % 2);
        ModuleDocumentsDetailsActivity docs = open(ModuleDocumentsDetailsActivity.class, new Intent().putExtra("mid", "2"));
        row(docs.recyclerview, 0).performClick();
        QuizStartOverviewActivity start = open(QuizStartOverviewActivity.class, next(QuizStartOverviewActivity.class));
        // With no attempts left, the start screen finishes itself at once and forwards to the
        // results.
        assertTrue(start.isFinishing());
        Intent last = next(QuizResultOverviewActivity.class);
        // "fromStart" marks results that were opened from the start screen rather than after an
        // attempt; "qAnswers" carries the last attempt's answers.
        assertTrue(last.getBooleanExtra("fromStart", false));
        assertEquals("1", ((HashMap<?, ?>) last.getSerializableExtra("qAnswers")).get("1"));
    }

    @Test
    public void job22_pinnedModulesAndChannelsOpenFromMyPinsAndUnpin() throws Exception {
        ChannelListFragment tab = channelsTab();
        // Pins channel row 0 from its pin icon.
        row(tab.recyclerview, 0).findViewById(R.id.channelPinIcon).performClick();
        tab.getView().findViewById(R.id.top_modules).performClick();
        ModuleTopListActivity top = open(ModuleTopListActivity.class, next(ModuleTopListActivity.class));
        View pin = row(top.recyclerview, 0).findViewById(R.id.channelPinIcon);
        // Pins the first module from the top-modules list, so there are two pins.
        pin.performClick();
        assertEquals(2, db.getAllPinData("").size());

        tab.getView().findViewById(R.id.my_pins).performClick();
        MyPinsListActivity pins = open(MyPinsListActivity.class, next(MyPinsListActivity.class));
        // The module pin is listed first and labelled "Module"; the channel pin comes second.
        View modulePin = row(pins.recyclerview, 0);
        assertEquals("Module", text(modulePin, R.id.channelDesc));
        modulePin.performClick();
        assertNotNull(next(ModuleDocumentsDetailsActivity.class).getStringExtra("mid"));
        row(pins.recyclerview, 1).performClick();
        // The channel pin opens ChannelDetailsActivity with "chid" "1".
        assertEquals("1", next(ChannelDetailsActivity.class).getStringExtra("chid"));

        // A second tap on the same icon unpins the module, so only the channel pin is left.
        pin.performClick();
        assertEquals(1, db.getAllPinData("").size());
        assertTrue(db.getContentPinInfo("1").isEmpty());
    }

    @Test
    public void job23_codesFromTheDrawerRefreshAndSearch() throws Exception {
        HomePageActivity hub = open(HomePageActivity.class, new Intent());
        ListView drawer = hub.findViewById(R.id.left_drawer);
        // performItemClick on the shadow ListView calls the item click listener for position 4.
        shadowOf(drawer).performItemClick(4); // Home, Accounts, Drafts, Outbox, Codes
        // This advances the main looper by 400 ms so that any posted or delayed work from the
        // click runs before next() reads the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        SalesCodeSearchActivity codes = open(SalesCodeSearchActivity.class, next(SalesCodeSearchActivity.class));
        CodeSearchActivity search = (CodeSearchActivity) codes.getSupportFragmentManager().findFragmentById(R.id.code_search_frame);
        // Before any refresh, the code search page shows its empty view.
        assertEquals(View.VISIBLE, search.emptyRelative.getVisibility());

        // A pull gesture is not simulated. Instead the refresh listener is read from
        // SwipeRefreshLayout's private "mListener" field and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(search.swipeView)).onRefresh();
        // The refresh fetches the codes; the test waits until the adapter holds all three.
        waitFor(() -> search.code_adapter != null && search.code_adapter.getCount() == 3);

        // every word in one field; a row whose several fields match counts once
        search.im_search.performClick();
        EditText text = codes.findViewById(R.id.ed_code_search);
        text.setText("x 128");
        waitFor(() -> search.code_adapter.getCount() == 1);
        text.setText("1");
        waitFor(() -> search.code_adapter.getCount() == 3);
        text.setText("tablet 64");
        waitFor(() -> search.code_adapter.getCount() == 0);
    }
}
