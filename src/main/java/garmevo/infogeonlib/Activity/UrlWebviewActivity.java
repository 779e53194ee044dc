/*
 * Displays a document address in a WebView and records how long it was viewed. onCreate reads the
 * extras, decides whether a minimum viewing time applies, loads the page, stamps the start time
 * and starts a StopWatch. onPause and onResume pause and resume the stopwatch, so only time on
 * screen counts. onStop compares that time with the minimum, marks the document completed in the
 * database and in the shared document list when a list row was given, and then queues one JSON
 * metrics record. showDocument is protected, so subclasses can change how the address is loaded.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Shows a document from its address (extra "url") in a web view, and tracks it like
 * VideoPlayerActivity: extras "type", "file_fid", "mid", "mdid", "viewingTime" (minimum seconds,
 * "" or "0" for none), "position" (row in ModuleDocumentsDetailsActivity.modulesDocList, -1 for
 * none) and "is_completed". On stop the document counts as completed once the minimum time is
 * reached, and the time spent is queued for upload (pending type "2").
 */
public class UrlWebviewActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    WebView webView;
    /**
     * Measures time spent while the screen is in the foreground; onStop compares it against
     * minimunTime.
     */
    StopWatch sw;
    /**
     * startTime holds epoch seconds as a string. It is set to "0" once a record has been queued or
     * has failed.
     */
    String url, filetype, file_fid, mid, mdid, viewingTime, startTime;
    int position;
    /**
     * 0 means no minimum, so any stop counts as completed.
     */
    long minimunTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_webview);
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        url = getIntent().getStringExtra("url");
        filetype = getIntent().getStringExtra("type");
        file_fid = getIntent().getStringExtra("file_fid");
        mid = getIntent().getStringExtra("mid");
        mdid = getIntent().getStringExtra("mdid");
        viewingTime = getIntent().getStringExtra("viewingTime");
        position = getIntent().getIntExtra("position", -1);
        toolbar.setTitle(filetype == null ? "" : filetype.toUpperCase());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        // A minimum applies only when viewingTime is present, is not "0" and the document is not
        // already completed (is_completed other than 1).
        if (viewingTime != null && !viewingTime.isEmpty() && !viewingTime.equals("0") && getIntent().getIntExtra("is_completed", 0) != 1) {
            String minTime = InfogeonUtil.getDocumentViewingTime(Long.parseLong(viewingTime));
            // If the formatted time comes back empty, minimunTime stays 0 and no toast is shown.
            if (!minTime.equals("")) {
                minimunTime = Long.parseLong(viewingTime);
                InfogeonUtil.showCustomLongToast(this, "This document requires a minimum viewing time of " + minTime + ".", "Viewing Time");
            }
        }
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links open inside this view instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        showDocument(url);
        startTime = String.valueOf(System.currentTimeMillis() / 1000);
        sw = new StopWatch();
        sw.start();
    }

    /**
     * Loads the document into the view.
     */
    protected void showDocument(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing while the screen is hidden keeps background time out of the completion check in
        // onStop.
        sw.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();
    }

    @Override
    protected void onStop() {
        // With a minimum of 60 and a stopwatch reading of 45, the document is not marked completed
        // and the record is queued with viewed = 0.
        if (minimunTime == 0 || sw.getTimeDifference() >= minimunTime) {
            // Position -1 means the screen was opened without a list row. Nothing is marked
            // completed, but the record still carries viewed = 1.
            if (position != -1) {
                infogeonDatabaseHandler.updateModulesDocumentsCompleted(mdid, "1");
                // The bounds check protects against the static list having been replaced,
                // shortened or cleared while this screen was open.
                if (ModuleDocumentsDetailsActivity.modulesDocList != null && position < ModuleDocumentsDetailsActivity.modulesDocList.size()) {
                    ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
                }
            }
            uploadDocumentMetricsDataToServer(1);
        } else {
            uploadDocumentMetricsDataToServer(0);
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queues the seconds spent since the screen opened, once per opening.
     */
    private void uploadDocumentMetricsDataToServer(int iscompleted) {
        // Any exception drops the record and still sets startTime to "0", so nothing is queued
        // later for this opening.
        try {
            String endTime = String.valueOf(System.currentTimeMillis() / 1000);
            // Whole seconds: a start of 1000 and an end of 1042 give 42.
            int timeSpent = Integer.valueOf(endTime) - Integer.valueOf(startTime);
            // Stopping within the same second gives 0, so nothing is queued and startTime stays as
            // it was. The "0" check stops a second record, because end minus 0 would otherwise be
            // a large positive value.
            if (timeSpent > 0 && !startTime.equals("0")) {
                Calendar cal = Calendar.getInstance();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_key", InfogeonUtil.getGUID());
                jsonObject.put("entity_type", filetype);
                jsonObject.put("entity_id", file_fid);
                jsonObject.put("mid", mid);
                jsonObject.put("capture_date", InfogeonUtil.getUnixTime());
                jsonObject.put("user_attempts", "1");
                jsonObject.put("time_spent", timeSpent);
                jsonObject.put("start_time", startTime);
                jsonObject.put("end_time", endTime);
                // Year, two-digit month and week of the month all come from the device's local
                // calendar at stop time.
                jsonObject.put("year", String.valueOf(cal.get(Calendar.YEAR)));
                jsonObject.put("month", (String) DateFormat.format("MM", cal.getTime()));
                jsonObject.put("week", String.valueOf(cal.get(Calendar.WEEK_OF_MONTH)));
                jsonObject.put("device_type", "0");
                jsonObject.put("device_info", InfogeonUtil.getDeviceInfo(this));
                jsonObject.put("viewed", iscompleted);
                // Stored as pending type "2" under the module id, for upload by a later process.
                infogeonDatabaseHandler.insertContentPendingJson(mid, "2", jsonObject.toString());
                startTime = "0";
            }
        } catch (Exception e) {
            startTime = "0";
        }
    }
}
