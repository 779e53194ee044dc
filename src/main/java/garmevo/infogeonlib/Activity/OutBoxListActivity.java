/*
 * Collects the work still waiting to go to the server and sends it on demand. Each time the screen
 * resumes, and again after an upload finishes, showOutbox rereads the database and rebuilds the
 * list: one row per pending form submission, then one count row each for accounts, content and
 * quiz results, and leads. The upload button works only when the device is online. It starts
 * ConnectionPushDataToSever and, on a background thread, runs uploadPendingForms, then redraws the
 * list. uploadPendingForms is static and synchronized on the class, so callers that use it at the
 * same time run one after another.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garmevo.infogeonlib.Constant.ResponseParameter;
import garmevo.infogeonlib.Constant.ServicesParameter;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * The outbox: what waits to be uploaded (form submissions one by one, and the counts of pending
 * accounts, content views and leads). "Upload now" sends them when online, the form submissions
 * here and the rest through ConnectionPushDataToSever, which also sends the submissions through
 * {@link #uploadPendingForms(Context)}.
 */
public class OutBoxListActivity extends NavigationDrawerActivity {

    /**
     * Created once per screen; showOutbox reads every list through it on each refresh.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ListView outboxList;
    CustomFontTextView emptyText;
    /**
     * Reports exceptions caught in showOutbox as non-fatal hits.
     */
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbox_list);
        super.navigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout),
                (ListView) findViewById(R.id.left_drawer), 3);
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        outboxList = (ListView) findViewById(R.id.outbox_list_view);
        emptyText = (CustomFontTextView) findViewById(R.id.outbox_empty_text);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Outbox");

        findViewById(R.id.upload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, neither the service nor the form upload starts, and nothing is
                // queued for later.
                if (!InfogeonUtil.isOnline(OutBoxListActivity.this)) {
                    InfogeonUtil.showToast(OutBoxListActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                    return;
                }
                startService(new Intent(OutBoxListActivity.this, ConnectionPushDataToSever.class));
                // The form upload reads files and calls the network, so it runs off the UI thread;
                // onPostExecute runs back on the UI thread and redraws the list, so forms that
                // were sent drop out of it.
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        return uploadPendingForms(getApplicationContext());
                    }

                    @Override
                    protected void onPostExecute(Integer sent) {
                        showOutbox();
                    }
                }.execute();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt each time the screen comes back to the front, so rows saved meanwhile appear.
        showOutbox();
    }

    /**
     * Rows are gathered in a fixed order: forms first, in the order the database returns them,
     * then the three counts. If a later query throws, the rows gathered so far are still shown.
     * For example, if the leads query fails, the form and account rows still appear.
     */
    void showOutbox() {
        List<String> rows = new ArrayList<String>();
        try {
            for (HashMap<String, String> pending : infogeonDatabaseHandler.retrieveWebfromReportDataJSON("0"))
                rows.add(pending.get("title") + "\nForm, saved " + InfogeonUtil.getDateAndTime(pending.get("date")));
            addCount(rows, infogeonDatabaseHandler.getAllPendingAccount().size(), "Accounts");
            // Sums the rows of types "0", "1" and "3"; for example 2 + 0 + 1 gives the row
            // "Content and quiz results\n3 waiting".
            addCount(rows, infogeonDatabaseHandler.getAllContentJsonByType("0", "").size()
                    + infogeonDatabaseHandler.getAllContentJsonByType("1", "").size()
                    + infogeonDatabaseHandler.getAllContentJsonByType("3", "").size(), "Content and quiz results");
            addCount(rows, infogeonDatabaseHandler.getAllPendingLeads().size(), "Leads");
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false).build());
        }
        // A new adapter is built on every call; an empty list hides the ListView and shows the
        // empty text instead.
        outboxList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        outboxList.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A count of zero or less adds no row, so a category with nothing pending does not appear; a
     * count of 4 for "Leads" adds "Leads\n4 waiting".
     */
    private static void addCount(List<String> rows, int count, String what) {
        if (count > 0)
            rows.add(what + "\n" + count + " waiting");
    }

    /**
     * Uploads each pending form submission (status "0") and marks it sent once the server
     * answers with its submission_id. Photo, video and voice answers travel as base64 "file"
     * beside their file_path. Returns how many were sent.
     */
    public static synchronized int uploadPendingForms(Context context) {
        int sent = 0;
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(context);
        HashMap<String, String> headerInfo = InfogeonUtil.getCookieToken(context);
        // The pending rows are fetched once, before the loop, so rows saved while it runs wait for
        // the next call.
        for (HashMap<String, String> pending : db.retrieveWebfromReportDataJSON("0")) {
            // Each submission has its own try, so a bad JSON string, an unreadable file or a
            // failed call leaves that row at status "0" and the loop moves on to the next.
            try {
                JSONObject upload = new JSONObject(pending.get("json"));
                JSONArray data = upload.optJSONArray(ServicesParameter.DATA);
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject answer = data.getJSONObject(i);
                    // Only a non-empty file_path naming an existing file adds "file", holding that
                    // file's whole content in base64 with no line breaks. An answer whose file is
                    // missing is sent without it, and a submission with no data array is sent as
                    // it is.
                    String path = answer.optString(ServicesParameter.FILE_PATH, "");
                    if (!path.isEmpty() && new File(path).exists())
                        answer.put(ServicesParameter.FILE, Base64.encodeToString(readFile(new File(path)), Base64.NO_WRAP));
                }
                String response = WebServiceUtil.callWebServiceFormSubmission(headerInfo.get("Cookie"), headerInfo.get("token"), upload.toString());
                // Needs both the code "200", read from WebServiceUtil's static field after the
                // call, and a positive submission_id. A 200 with no id or a zero id leaves the row
                // pending for the next try, and a response that is not JSON throws and is caught
                // above.
                if (WebServiceUtil.responseMessageCode.equals("200")
                        && new JSONObject(response).optInt(ResponseParameter.SUBMISSION_ID, 0) > 0) {
                    db.updateWebformReportDataJSONStatus(pending.get("sid"), "1");
                    sent++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("forms uploaded>>>" + sent);
        return sent;
    }

    /**
     * Reads the whole file into memory in 8 KB chunks until read returns -1. Base64 then adds
     * about a third, so a 3 MB file becomes a string of about 4 MB.
     */
    private static byte[] readFile(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
