/*
 * Drives the module chat and instant alert screens under Robolectric by clicks and intents, with
 * the StandInServer rule answering HTTP calls and FirebaseDatabase holding the chat and alert
 * nodes. Each test starts logged in, with the preferences written by logIn(). The framework does
 * not chain screens here: a test takes the intent the previous screen started from
 * ShadowApplication and builds the next activity from it. It then waits with waitFor for
 * asynchronous loads before reading rows laid out by rows(). The tests cover a chat with a reply,
 * an image and an export; the alert list with mute and a day-grouped thread; deleting an alert;
 * and refusing an export while offline.
 */
package garmevo.infogeonlib.Activity;

import static garmevo.infogeonlib.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONObject;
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

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInServer;

/**
 * Module chat (job 24) and instant alerts (job 25) the way a user reaches them, against the
 * stand-in server and the realtime database / storage stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAndAlertsTest {
    /**
     * JUnit wraps each test in this rule; the tests read its cookie, token, uid and stored files.
     */
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every activity the screens start; next() and chooserStarted() take
     * intents from it.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void logIn() throws Exception {
        // Runs before each test. The preferences are written with commit, so they are on disk
        // before any screen reads them, and the first and last names reappear as the sender in
        // chat rows and in the export.
        server.login("ravi@company.example", "Field2024");
        prefs().edit().putString("values", "110").putString("content", "1").putString("reporting", "1")
                .putString("first_name", "Ravi").putString("last_name", "Kumar").commit();
    }

    private SharedPreferences prefs() {
        // Every preference read and write in these tests goes through this private "infogeon"
        // file.
        return app.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    private Intent next(Class<?> screen) {
        // Consumes started intents in order and drops any for other screens, so a later call
        // cannot see an intent skipped here. It fails once the queue is empty.
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** The rows of a list, laid out, once it has at least n. */
    private static List<View> rows(RecyclerView list, int n) throws InterruptedException {
        // Under Robolectric a list is not laid out on its own, and
        // findViewHolderForAdapterPosition returns null for unbound rows. The exact 1080×6000
        // measure and layout binds every row, and all bound rows are returned, which can be more
        // than n.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of the views an alert row built (its body). */
    private static String body(View row) {
        StringBuilder out = new StringBuilder();
        // Walks depth-first from llExceptions, adding each TextView's text and a '|', so a photo
        // answer row gives "Shelf photo|View photo|Units sold: 12|" followed by its time.
        collect(row.findViewById(R.id.llExceptions), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        // Buttons and edit fields are TextView subclasses, so their labels are collected too.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** An app was offered the export (the others started before it are skipped). */
    private boolean chooserStarted() {
        // Consumes intents the same way next() does, so any it skips are gone for later calls.
        // Returning false on an empty queue lets waitFor retry it.
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) return true;
        }
        return false;
    }

    private static void send(Activity screen, String message) {
        ((EditText) screen.findViewById(R.id.chatEditText)).setText(message);
        // The text must be set before the click, because the send button reads it at that moment.
        screen.findViewById(R.id.chatSendButton).performClick();
    }

    @Test
    public void job24_aModuleChatWithATextAReplyAndAnImageExportedToAFile() throws Exception {
        // Loads the module data with the session, then waits until the pulled-time preference has
        // left "0", which the test takes as the download being stored.
        new DownloadModulesAsynTask().getAllModulessData(app, server.cookie, server.token);
        waitFor(() -> !prefs().getString("last_modules_pulled_time", "0").equals("0"));
        ModuleDocumentsDetailsActivity module = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class, new Intent().putExtra("mid", "1")).setup().get();
        // setup() does not create the options menu, so a PopupMenu's Menu is filled by
        // onCreateOptionsMenu to check which items it shows.
        Menu menu = new PopupMenu(module, null).getMenu();
        module.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.module_chat).isVisible()); // the module has a chat
        shadowOf(module).clickMenuItem(R.id.module_chat);
        // The room is built from the very intent the menu click started, so it gets the same
        // extras.
        ActivityController<ModuleChatRoomActivity> roomScreen = Robolectric.buildActivity(ModuleChatRoomActivity.class, next(ModuleChatRoomActivity.class)).setup();
        ModuleChatRoomActivity room = roomScreen.get();
        RecyclerView thread = room.findViewById(R.id.chatRecyclerView);

        send(room, "Hello team");
        View hello = rows(thread, 1).get(0);
        assertEquals("Ravi Kumar", text(hello, R.id.senderName));
        assertEquals("Hello team", text(hello, R.id.messageText));
        // Pressing reply first makes the next send a reply to row 0 rather than a new message,
        // which is why row 0's count becomes "1 reply".
        hello.findViewById(R.id.replyButton).performClick();
        send(room, "Thanks");
        waitFor(() -> text(thread.findViewHolderForAdapterPosition(0).itemView, R.id.replyCount).equals("1 reply"));
        // Clicking the message expands its replies, which puts the reply at row 1.
        thread.findViewHolderForAdapterPosition(0).itemView.performClick(); // shows the replies
        assertEquals("Thanks", text(rows(thread, 2).get(1), R.id.messageText));
        // The reply the user sent is stored as already read, so the overall unread count is zero.
        assertEquals(0, new InfogeonDatabaseHandler(app).getModuleChatUnreadOverallCount()); // the reply kept, as read

        // an image from the gallery, with a text
        File picture = new File(app.getCacheDir(), "shelf.png");
        // An 8×8 PNG written to the cache gives the gallery pick a real file to return.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Permissions are granted before the click so the screen goes on without asking for them.
        shadowApp.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        room.findViewById(R.id.chatImageButton).performClick();
        ModuleChatImageSelectActivity select = Robolectric.buildActivity(ModuleChatImageSelectActivity.class, next(ModuleChatImageSelectActivity.class)).setup().get();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.linear2).performClick();
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the saved file as the picked item, as a gallery app would.
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        send(select, "Shelf photo");
        // Sending with a text finishes the select screen.
        assertTrue(select.isFinishing());
        // The room goes through pause and resume before the image message is expected as its third
        // row.
        roomScreen.pause().resume();
        waitFor(() -> thread.getAdapter().getItemCount() == 3);
        View photo = rows(thread, 3).get(2);
        assertEquals("Shelf photo", text(photo, R.id.messageText));
        // The time reads "Sending..." until the upload completes; the row is fetched again
        // afterwards because its holder may have been rebound.
        waitFor(() -> !text(thread.findViewHolderForAdapterPosition(2).itemView, R.id.messageTime).equals("Sending..."));
        photo = rows(thread, 3).get(2);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.messageImage).getVisibility());
        photo.findViewById(R.id.messageImage).performClick();
        Intent view = next(ModuleChatImageViewActivity.class);
        assertTrue(view.getStringExtra("chatPhotoUrl").matches("gs://.*/module-1/2_\\d+\\.jpg"));

        // export
        shadowOf(room).clickMenuItem(R.id.export_chat);
        // The export screen is built from the intent the menu started; it is expected to write one
        // file under LOGS and offer a chooser.
        Robolectric.buildActivity(ModuleChatExportActivity.class, next(ModuleChatExportActivity.class)).setup();
        File logs = new File(Environment.getExternalStorageDirectory(), "LOGS");
        // Waits for exactly one exported file and for a chooser intent together, since both come
        // asynchronously.
        waitFor(() -> logs.listFiles() != null && logs.listFiles().length == 1 && chooserStarted());
        String exported = new String(Files.readAllBytes(logs.listFiles()[0].toPath()), "UTF-8");
        // Every exported line ends with CRLF: the message with its reply count, the reply quoting
        // its parent, and the image message marked "<Image Omitted>".
        assertTrue(exported, exported.contains(", Ravi Kumar :Hello team, Replies:1\r\n"));
        assertTrue(exported, exported.contains(",  Reply to : Ravi Kumar :Hello team, Ravi Kumar : Thanks\r\n"));
        assertTrue(exported, exported.contains(", Ravi Kumar :Shelf photo <Image Omitted>\r\n"));
    }

    @Test
    public void job25_alertsListMuteAndAThreadByDayWithItsPhoto() throws Exception {
        // what the server's alert writes to the realtime database for this user
        long now = System.currentTimeMillis() / 1000;
        // The first node is timed one day earlier (86400 s) and has a numeric uid. Its message
        // joins name-number pairs with a literal backslash-n, written "\\n" in Java.
        Map<String, Object> missing = new HashMap<>();
        missing.put("message", "Asha-9800000001\\nMeera-9800000003");
        missing.put("time", now - 86400);
        missing.put("type", "exceptions");
        missing.put("uid", 1L);
        Map<String, Object> answer = new HashMap<>();
        answer.put("message", "[{\"Question\":\"Shelf photo\",\"Type\":\"photo\",\"Answer\":\"shelf.png\"},{\"Question\":\"Units sold\",\"Type\":\"number\",\"Answer\":\"12\"}]");
        // The second node holds its time and uid as strings and its message as a JSON answer
        // array, so both value types are read.
        answer.put("time", String.valueOf(now));
        answer.put("type", "Alert");
        answer.put("uid", "1");
        // Both nodes go under InstantAlerts/alert-1/<uid>/c1 and c2 before any screen opens.
        FirebaseDatabase.getInstance().getReference("InstantAlerts/alert-1/" + server.uid + "/c1").setValue(missing);
        FirebaseDatabase.getInstance().getReference("InstantAlerts/alert-1/" + server.uid + "/c2").setValue(answer);
        Map<String, Object> file = new HashMap<>();
        file.put("mime", "image/png");
        file.put("base64", Base64.getEncoder().encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        // The server store holds the photo under files/shelf.png with its mime type and Base64
        // content; it is later served at /files/shelf.png, as the URL assertions expect.
        server.store().map("files").put("shelf.png", file);

        HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        hub.findViewById(R.id.instant_alerts).performClick();
        InstantAlertsActivity alerts = Robolectric.buildActivity(InstantAlertsActivity.class, next(InstantAlertsActivity.class)).setup().get();
        // SwipeRefreshLayout keeps its listener in a private field; reflection gets it so
        // onRefresh can be called directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(alerts.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        RecyclerView list = alerts.findViewById(R.id.lvExp);
        View alert = rows(list, 1).get(0);
        assertEquals("Low stock at Central Store", text(alert, R.id.name));
        assertEquals("no submissions for today", text(alert, R.id.responseCount));

        // Tapping the bell mutes the alert, and the stored mute status becomes "1".
        alert.findViewById(R.id.ivNotification).performClick();
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        assertEquals("1", db.getAllInstantAlerts("1").get(0).getMuteStatus());

        alert.findViewById(R.id.llParent).performClick();
        Intent open = next(InstantAlertDetailsActivity.class);
        // first opened: nothing stored yet, the thread comes from the realtime database
        ActivityController<InstantAlertDetailsActivity> first = Robolectric.buildActivity(InstantAlertDetailsActivity.class, open).setup();
        RecyclerView firstThread = first.get().findViewById(R.id.recyclerview);
        assertEquals(2, rows(firstThread, 2).size());
        // Clicking row 1 expands today's group, which puts its answer at row 2; that row's second
        // body child is the photo link.
        rows(firstThread, 2).get(1).performClick(); // today's group, then its photo answer
        ((ViewGroup) rows(firstThread, 3).get(2).findViewById(R.id.llExceptions)).getChildAt(1).performClick();
        // The file address arrives asynchronously, so the test waits for a started intent before
        // reading it.
        waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        assertEquals(server.server().url() + "/files/shelf.png", new JSONObject(next(InstantAlertDataActivity.class).getStringExtra("url")).getString("url"));
        // Running the screen through to destroy before checking the unread count shows both
        // messages were marked read while it was open.
        first.pause().stop().destroy();
        assertEquals(0, db.getUnreadAlertCount("alert-1")); // both were read there
        alert.findViewById(R.id.llParent).performClick();
        open = next(InstantAlertDetailsActivity.class);
        // Reopening from the list carries the stored mute status in the extras.
        assertEquals("1", open.getStringExtra("mutestatus"));
        InstantAlertDetailsActivity details = Robolectric.buildActivity(InstantAlertDetailsActivity.class, open).setup().get();
        RecyclerView thread = details.findViewById(R.id.recyclerview);
        // Three rows, because the day last opened stays expanded: two date headers and today's
        // answer.
        List<View> days = rows(thread, 3); // the last day opened
        assertEquals(3, thread.getAdapter().getItemCount());
        SimpleDay day = new SimpleDay();
        assertEquals(day.of(now - 86400), text(days.get(0), R.id.dateText));
        assertEquals(day.of(now), text(days.get(1), R.id.dateText));
        // The timestamp view shows for a thread that has messages.
        assertEquals(View.VISIBLE, details.findViewById(R.id.timestampTv).getVisibility());
        View response = days.get(2);
        // The trailing "hh:mm AM|" time is stripped so the check does not depend on the clock.
        assertEquals("Shelf photo|View photo|Units sold: 12|", body(response).replaceAll("\\d\\d:\\d\\d [AP]M\\|$", ""));
        days.get(0).performClick();
        // Expanding yesterday splits the message at each separator into a name and a number.
        assertTrue(body(rows(thread, 4).get(1)).startsWith("Asha - |9800000001|Meera - |9800000003|"));
        // Only the answer counts as a response; the list of names does not.
        assertEquals(1, db.getResponseCount("alert-1")); // today's answer, not the list of those missing

        // the photo answer
        ((ViewGroup) rows(thread, 4).get(3).findViewById(R.id.llExceptions)).getChildAt(1).performClick();
        waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        Intent media = next(InstantAlertDataActivity.class);
        assertEquals(server.server().url() + "/files/shelf.png", new JSONObject(media.getStringExtra("url")).getString("url"));

        // The silence button in the thread toggles mute back, so the stored status returns to "0".
        details.findViewById(R.id.silence_button).performClick(); // unmute from the thread
        assertEquals("0", db.getAllInstantAlerts("1").get(0).getMuteStatus());
    }

    @Test
    public void anAlertDeletedInItsThreadLeavesTheDatabaseAndTheLocalCopy() throws Exception {
        Map<String, Object> missing = new HashMap<>();
        missing.put("message", "Asha-9800000001");
        missing.put("time", System.currentTimeMillis() / 1000);
        missing.put("type", "exceptions");
        missing.put("uid", 1L);
        // The node under alert-9 and the matching local row share firebase id alert-9 and chat id
        // d1, so one deletion must clear both.
        com.google.firebase.database.DatabaseReference node = FirebaseDatabase.getInstance().getReference("InstantAlerts/alert-9/" + server.uid + "/d1");
        node.setValue(missing);
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        garmevo.infogeonlib.POJO.InstantAlertDataBean stored = new garmevo.infogeonlib.POJO.InstantAlertDataBean();
        stored.setFirebaseId("alert-9");
        stored.setChatId("d1");
        stored.setMessage("Asha-9800000001");
        stored.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        stored.setType("exceptions");
        db.insertAllInstantAlertData(new ArrayList<>(java.util.Collections.singletonList(stored)));

        // Started directly with the extras the list would pass; the empty exception_time adds no
        // time filter.
        InstantAlertDetailsActivity details = Robolectric.buildActivity(InstantAlertDetailsActivity.class, new Intent()
                .putExtra("title", "Attendance").putExtra("discussion_token", "alert-9").putExtra("alertid", "9")
                .putExtra("mutestatus", "0").putExtra("exception_time", "")).setup().get();
        RecyclerView thread = details.findViewById(R.id.recyclerview);
        // Row 1 is the message under its date header. Its delete icon opens a confirmation that
        // the next line accepts.
        rows(thread, 2).get(1).findViewById(R.id.deleteIcon).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty view shows once the last message is gone.
        waitFor(() -> details.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, db.getAllInstantAlertData("alert-9", "").size());
        // The array lets the listener store a result; it starts non-null so waitFor passes only
        // after the listener reports the node as removed.
        final Object[] value = {"unread"};
        node.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        waitFor(() -> value[0] == null);
    }

    @Test
    public void offlineAChatIsNotExported() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity export = Robolectric.buildActivity(ModuleChatExportActivity.class, new Intent()
                .putExtra("firebaseId", "module-1").putExtra("chat_type", ModuleChatRoomActivity.CHAT_TYPE)).setup().get();
        // The export screen finishes at once with a toast and creates no LOGS folder.
        assertTrue(export.isFinishing());
        assertEquals("Please connect internet and try.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "LOGS").exists());
    }

    private static class SimpleDay {
        String of(long seconds) {
            // Seconds become milliseconds and are formatted as "dd MMMM yyyy" in English in the
            // default time zone, the form expected in the date headers.
            return new java.text.SimpleDateFormat("dd MMMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date(seconds * 1000));
        }
    }
}
