/*
 * Plays a video or audio file named by the "path" intent extra with ExoPlayer, and times how long
 * it is actually watched so that a document with a minimum viewing time can be marked completed. A
 * StopWatch starts in onCreate and is then paused and resumed by the lifecycle callbacks and by
 * the player's play/pause state. isDocCompleted compares the stopwatch's elapsed value with
 * minimunTime, and back navigation and onStop both depend on that result. When the document counts
 * as done, it is marked completed in the database and in ModuleDocumentsDetailsActivity's shared
 * list. onStop also queues one metrics JSON record per activity instance. Launches with
 * "form_flag" set to true skip the viewing-time check, completion and metrics.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Activity to interact with the video player.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    SimpleExoPlayer player;
    PlayerView playerView;
    Intent intent;
    String TAG = "com.ebookfrenzy.videoplayer";
    ProgressDialog progress;
    ImageView imag1;
    RelativeLayout container;
    RelativeLayout relativeTop;
    /**
     * Runs the delayed task that hides the top bar again after a tap on the container.
     */
    Handler h = new Handler();
    ImageView myMP3Image;
    TextView title1;
    String fileName;
    ActionBar actionBar;
    StopWatch sw;
    /**
     * Required viewing time taken from the "viewingTime" extra. It stays 0 when there is no
     * minimum, and then isDocCompleted returns true straight away.
     */
    long minimunTime = 0;
    String minTime = "";
    AlertDialog adDocEnd;
    String uid;
    String guid;
    String mid;
    String fid, file_fid;
    String nodeType;
    String fileType;
    String updated;
    /**
     * Launch time in epoch seconds, kept as a string. It is set to "0" once metrics have been
     * queued, and onStop checks for that value so it does not queue them a second time.
     */
    String startTime;
    String toatleTime;
    String month;
    String year;
    String week;
    static String token, cookie, nid;
    /**
     * True when the activity is launched as a form. In that case timing, completion and metrics
     * are all bypassed.
     */
    private boolean flag_form = false;
    /**
     * Index of this document in ModuleDocumentsDetailsActivity.modulesDocList. It is -1 when the
     * extra is absent, and that value skips every completion update.
     */
    int position, pos;
    String viewingTime;
    String endFilTtime;
    String url, filetype, mdid;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editsharedPreferences;
    static int pendingTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.container);



        // Stops the screen from sleeping during playback.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        intent = getIntent();

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        container = (RelativeLayout) findViewById(R.id.container);
        relativeTop = (RelativeLayout) findViewById(R.id.relativeTop);
        imag1 = (ImageView) findViewById(R.id.imageView1);
        title1 = (TextView) findViewById(R.id.title_text);
        myMP3Image = (ImageView) findViewById(R.id.my_mp3_bg);
        startTime = String.valueOf(System.currentTimeMillis() / 1000);

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        // The spinner stays up until initializePlayer dismisses it, or until onDestroy does.
        progress.show();

        playerView = (PlayerView) findViewById(R.id.my_Video_View);

        sw = new StopWatch();
        // Timing starts when the activity is created. The player listener and onPause pause the
        // watch later, so only active viewing time is counted.
        sw.start();


        flag_form = intent.getBooleanExtra("form_flag", false);

        String myFileType;

        myFileType = intent.getStringExtra("path");

        //Check Form
        if (!flag_form) {

            viewingTime = getIntent().getStringExtra("viewingTime");
            System.out.println("viw time >>" + viewingTime);
            url = getIntent().getStringExtra("url");
            filetype = getIntent().getStringExtra("type");
            file_fid = getIntent().getStringExtra("file_fid");
            mid = getIntent().getStringExtra("mid");
            mdid = getIntent().getStringExtra("mdid");
            position = getIntent().getIntExtra("position", -1);
            viewingTime = getIntent().getStringExtra("viewingTime");
            System.out.println("viw time >>" + viewingTime);
            mdid = getIntent().getStringExtra("mdid");
            position = getIntent().getIntExtra("position", -1);
            int iscompleted = getIntent().getIntExtra("is_completed", 0);


            // Check Viewing Time
            if (!viewingTime.isEmpty() && !viewingTime.equals("0") && iscompleted != 1) {

                minTime = InfogeonUtil.getDocumentViewingTime(Long.parseLong(viewingTime));
                String appLanVieMsg = "This document requires a minimum viewing time of " + minTime + ". Make sure you have uninterpreted viewing time.";
                System.out.println("viw time >>" + viewingTime);
                if (!minTime.equals("")) {
                    this.minimunTime = Long.parseLong(viewingTime);
                    InfogeonUtil.showCustomLongToast(this, appLanVieMsg, "Viewing Time");
                }

            }

            // Check Mp3
            if (myFileType.endsWith(".mp3")) {
                myMP3Image.setVisibility(View.VISIBLE);
                myMP3Image.setImageResource(R.drawable.channels_default_image);

            }
        }

        title1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The player is released before the back handling runs. If the confirm dialog then
                // appears, choosing "No" or cancelling it re-creates the player because player is
                // null.
                releasePlayer();
                onBackPressed();

            }
        });




        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                System.out.println("Touch touch  top..");
                relativeTop.setVisibility(View.VISIBLE);
                // Shows the top bar for 1000 ms, then hides it again.
                h.postDelayed(new Runnable() {
                    public void run() {
                        relativeTop.setVisibility(View.GONE);

                    }
                }, 1000);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button goes through onBackPressed, so it gets the same completion check and
        // confirm dialog as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released and the watch paused on every pause, so time spent in the
        // background is not counted.
        releasePlayer();
        sw.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        // On API 23 and lower the player is created here. On newer versions onStart has already
        // created it, so this branch only runs again if the player was released and left null.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }

        sw.resume();


    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {

            initializePlayer();
        }
    }

    @Override
    protected void onStop() {
        if (!flag_form) {
            int iscompleted = 0;
            endFilTtime = String.valueOf(System.currentTimeMillis() / 1000);

            // The document is marked completed only when the viewing time has been met and a valid
            // list position was passed. iscompleted then becomes the "viewed" field in the metrics
            // record.
            if( isDocCompleted() && position != -1){
                updateDocumentCompletedStatus(mdid, position);
                iscompleted = 1;
            }

            if (!startTime.equals("0")) { // skip if the metrics were already stored
                uploadDocumentMetricsDataToServer(iscompleted);
            }
        }
        super.onStop();
        // Dismisses the confirm dialog, if one was shown, when the activity leaves the screen.
        if(adDocEnd != null){
            adDocEnd.dismiss();
        }
    }

    private boolean isDocCompleted(){
        // For example, minimunTime 0 always returns true. With a minimunTime of 300, an elapsed
        // value of 299 returns false and 300 returns true.
        long timeDifference= sw.getTimeDifference();
        return minimunTime == 0 || timeDifference >= minimunTime;
    }


    /**
     * The stopwatch is paused while the dialog asks. Both buttons and cancelling resume it, and "Yes" finishes
     * without marking the document completed.
     */
    private void showConfirmDocEndPopup(long cTime){
        try {
            // The watch is paused first so the time the dialog stays open is not counted as
            // viewing.
            sw.pause();
            String cTimeStr = InfogeonUtil.getDocumentViewingTime(cTime);

            String appLanMessage  = "Minimum viewing time: " + minTime + "\n";
            appLanMessage += "You completed: " + cTimeStr + "\n\n";
            appLanMessage += "Quitting now, will require you to begin again. " ;

            AlertDialog.Builder tAlert = new AlertDialog.Builder(this);
            tAlert.setIcon(R.drawable.appicon)
                    .setCancelable(false)
                    .setMessage(appLanMessage)
                    .setTitle("Are you sure you want to quit?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            sw.resume();
                            finish();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The player may have been released, for example by a tap on the title, so
                    // "No" rebuilds it before playback continues.
                    if (player == null) {
                        initializePlayer();
                    }
                    sw.resume();

                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (player == null) {
                        initializePlayer();
                    }
                    sw.resume();
                }
            });

            // The dialog is kept in a field so that onStop can dismiss it.
            adDocEnd = tAlert.show();
        }catch (Exception e){
        }
    }



    @Override
    protected void onDestroy() {
        if (progress != null && progress.isShowing())
            progress.dismiss();

        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        if (!flag_form) {
            // When the minimum is met the document is marked completed and the activity closes.
            // Otherwise the confirm dialog is shown with the current elapsed time.
            if(isDocCompleted()){
                if(position != -1){
                    updateDocumentCompletedStatus(mdid, position);
                }
                super.onBackPressed();
            }else{
                showConfirmDocEndPopup(sw.getTimeDifference());
            }

        }else{
            super.onBackPressed();
        }
    }

    private void updateDocumentCompletedStatus(String mdid, int position){

        // Stores "1" as the completed flag in the database. The in-memory list entry is then
        // updated, but only when position is within the list's bounds, so an out-of-range index is
        // ignored.
        long x = infogeonDatabaseHandler.updateModulesDocumentsCompleted(mdid, "1");
        System.out.println("moduele doc completed>>" + mdid + ">>>" + x
                + ">>>pos" + position);

        if(ModuleDocumentsDetailsActivity.modulesDocList != null){
            int size = ModuleDocumentsDetailsActivity.modulesDocList.size();
            if(size > 0 && position < size){
                ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
            }
        }
    }


    /**
     * Builds the metrics record and inserts it into the local pending-content table under mid with
     * type "2"; this method does not send it over the network.
     */
    private void uploadDocumentMetricsDataToServer(int iscompleted) {
        try {


            String current_Time = String.valueOf(System.currentTimeMillis() / 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(current_Time) * 1000);

            String currentMonth = (String) DateFormat.format("MM", cal.getTime());
            year = String.valueOf(cal.get(Calendar.YEAR));
            // The week field is the week of the month, not the week of the year.
            week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));

            // Time spent is the end second minus the start second. For example, a start of 1000
            // and an end of 1125 give 125. A zero or negative difference queues nothing.
            int timerT = Integer.valueOf(endFilTtime) - Integer.valueOf(startTime);
            if (timerT > 0) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_key", InfogeonUtil.getGUID());
                jsonObject.put("entity_type", filetype);
                jsonObject.put("entity_id", file_fid);
                jsonObject.put("mid", mid);
                jsonObject.put("capture_date", InfogeonUtil.getUnixTime());
                jsonObject.put("user_attempts", "1");
                jsonObject.put("time_spent", timerT);
                jsonObject.put("start_time", startTime);
                jsonObject.put("end_time", endFilTtime);
                jsonObject.put("year", year);
                jsonObject.put("month", currentMonth);
                jsonObject.put("week", week);
                jsonObject.put("device_type", "0");
                jsonObject.put("device_info", InfogeonUtil.getDeviceInfo(this));
                jsonObject.put("viewed", iscompleted);

                infogeonDatabaseHandler.insertContentPendingJson(mid, "2", jsonObject.toString());

                System.out.println("module doc metrics json" + jsonObject.toString());

            }


            // startTime is cleared even when nothing was queued, and also in the catch block, so
            // onStop never tries a second time for this instance.
            startTime = "0";


        } catch (Exception e) {
            startTime = "0";
        }
    }

    private void initializePlayer() {


        // A new player is built on every call, which is why releasePlayer must null the field so
        // this method can run again safely.
        player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this),
                new DefaultTrackSelector(),
                new DefaultLoadControl());


        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        String path;
        path = intent.getStringExtra("path");

        Uri myUri = Uri.parse(path);

        // Any path containing "http" is streamed over HTTP. Every other path is read as a local
        // file through FileDataSource.
        if (path.contains("http")) {

            MediaSource mediaSource = buildMediaSource(myUri);
            player.prepare(mediaSource, true, false);

        } else {
            DataSpec dataSpec = new DataSpec(myUri);
            final FileDataSource fileDataSource = new FileDataSource();
            try {
                // Opening the file lets getUri return its URI. That URI is read for the media
                // source before close is called, and the factory hands the player this same
                // FileDataSource instance.
                fileDataSource.open(dataSpec);
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }


            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return fileDataSource;
                }
            };
            MediaSource audioSource = new ExtractorMediaSource(fileDataSource.getUri(),
                    factory, new DefaultExtractorsFactory(), null, null);
            try {
                fileDataSource.close();
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }


            player.prepare(audioSource);
        }

        // Starts playback 1000 ms into the first window.
        player.seekTo(0, 1000);

        progress.dismiss();


        // The watch runs only while play is requested and the player is READY, and it pauses
        // whenever play is not requested. Buffering while play is requested leaves the watch in
        // whatever state it was already in.
        player.addListener(new Player.DefaultEventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady) {
                    if (playbackState == Player.STATE_READY) {
                        sw.resume();
                    }
                } else {
                    sw.pause();
                }
            }


        });


    }


    /**
     * Streams the URI over HTTP with the given user-agent string, and uses the default extractors
     * to detect the container format.
     */
    private MediaSource buildMediaSource(Uri uri) {
        // This is the MediaSource representing the media to be played.
        return new ExtractorMediaSource.Factory(
                new DefaultHttpDataSourceFactory("exoplayer-codelab")).
                createMediaSource(uri);
    }


    @SuppressLint("InlinedApi")
    private void hideSystemUi() {


        playerView.setSystemUiVisibility(
                // Hide the nav bar and status bar in sticky immersive mode, laying the
                // content out stably so it doesn't resize when the bars show and hide.
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );


    }

    private void releasePlayer() {
        // Setting player to null is what lets onResume and the dialog callbacks detect that they
        // need to create a new player.
        if (player != null) {

            player.release();
            player = null;
        }
    }
}
