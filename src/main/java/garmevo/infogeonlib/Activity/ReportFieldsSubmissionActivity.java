/*
 * Shows the submitted answers to one report over a chosen date range, with pickers for the start
 * and end of the range and inline playback of voice, video and photo answers. Both range bounds
 * live in static unix-second strings. onCreate and the date picker set them through
 * getUnixTimeFromDate before writing the visible day text, because each text change fires a
 * watcher that calls getReportDetailsData and then setReportDetailsData. getReportDetailsData
 * reads submission times, points and field rows from the database and merges consecutive rows of
 * one field. setReportDetailsData then inflates one row per merged entry through the inner adapter
 * into a plain LinearLayout. Voice rows open a dialog whose MediaPlayer is driven by startPlay,
 * stopPlay and updatePosition, with the isStarted flag choosing between resuming and starting
 * afresh.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportCodeBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.ImageScalingUtilities;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ReportFieldsSubmissionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Merged rows rebuilt by getReportDetailsData and rendered by setReportDetailsData and the
     * adapter; each entry stands for one run of adjacent rows sharing a submission id and field
     * id.
     */
    List<PeriodicDoneReportDetailsBean> periodicDoneCombineDetailsList;
    LinearLayout periodicReportListView;
    /**
     * Static, so every instance shares them; onCreate sets them from the launching intent, with
     * cid taken from the "sid" extra, and they feed the database queries and, for nid, the voice
     * file path.
     */
    private static String cid,nid,cust_guid;
    List<ReportListBean> listBean;
    List<WebformReportDataBean> periodicReportDataList;
    List<WebformReportCodeBean> codeBean;
    TableRow.LayoutParams params,params1;
    Typeface helveticaFont;
    public MediaPlayer myPlayer;
    CustomFontTextView report_header;
    ImageView play_audio;
    SeekBar playseekbar;
    TextView textVoiceMsg;
    /**
     * isMoveingSeekBar is true only while the user drags the seek bar. isStarted becomes true once
     * startPlay has prepared a track and false again after stopPlay, so a play click after a pause
     * resumes instead of reloading.
     */
    boolean isMoveingSeekBar,isStarted,recording;
    /**
     * Posts updatePositionRunnable every UPDATE_FREQUENCY milliseconds while audio plays; pause
     * and stop remove it again.
     */
    private final Handler handler = new Handler();
    private static final int UPDATE_FREQUENCY = 500;
    private final Runnable updatePositionRunnable = new Runnable() {
        public void run() {updatePosition();}
    };
    /**
     * Duration of the current audio track in milliseconds, set by startPlay; updatePosition
     * subtracts the position from it to show the time remaining.
     */
    double finalTime = 0;
    String fontName ="";
    /**
     * Indexed by Calendar.MONTH and by the DatePicker month, both zero-based, so index 0 is
     * January.
     */
    private static String[] monthValues = new String[] { "Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec" };
    /**
     * Static so the static DatePickerFragment can write the chosen date into them; they point at
     * the views found by the most recent onCreate.
     */
    static CustomFontTextView fromDateText, toDateText, fromDateMonth, toDateMonth, fromDateDay, toDateDay;
    RelativeLayout fromLay, toLay;
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_fields_summary_overall_layout);
        fontName = getResources().getString(R.string.gotham_book);
        // The font file name comes from a string resource and is loaded from the assets fonts
        // folder; the adapter applies it to each row's name text.
        helveticaFont = Typeface.createFromAsset(getAssets(), "fonts/"	+ fontName);
        params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT);
        params1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT, 0.40f);
        params1.setMargins(3,3,3,3);
        params1.setMargins(3, 3, 3, 3);
        fromDateText = (CustomFontTextView)findViewById(R.id.fromDateId);
        toDateText = (CustomFontTextView)findViewById(R.id.toDateId);
        fromDateMonth = (CustomFontTextView)findViewById(R.id.fromDateMonth);
        toDateMonth = (CustomFontTextView)findViewById(R.id.toDateMonth);
        fromDateDay = (CustomFontTextView)findViewById(R.id.fromDateDay);
        toDateDay = (CustomFontTextView)findViewById(R.id.toDateDay);
        fromLay = (RelativeLayout)findViewById(R.id.fromLayout);
        toLay = (RelativeLayout)findViewById(R.id.toLayout);
        report_header = (CustomFontTextView)findViewById(R.id.report_header);

        // Used only to report caught exceptions to analytics as non-fatal.
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // getExtras() must be non-null: the activity reads sid, nid, customer_id, name and
        // from_date extras from its caller.
        cid = getIntent().getExtras().getString("sid");
        nid = getIntent().getExtras().getString("nid");
        cust_guid = getIntent().getExtras().getString("customer_id");
        getSupportActionBar().setTitle(getIntent().getExtras().getString("name"));
        periodicReportListView = (LinearLayout)findViewById(R.id.done_list_view);

        fromLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    fromDateText.setError(null);
                    // Opens the picker in from mode; clearing the error first removes any error
                    // mark on the day text.
                    DialogFragment newFragment = new DatePickerFragment(true);
                    newFragment.show(getFragmentManager(), "datePicker");
                } catch (Exception e) {e.printStackTrace();}
            }
        });

        fromDateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty day text reloads the rows with the stored range, so the static
                // fromDate must be updated before this text is set.
                if(!s.toString().trim().isEmpty()){
                    System.out.println("from unix>>"+fromDate);
                    getReportDetailsData();
                    setReportDetailsData();
                }
            }
        });

        toLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    toDateText.setError(null);
                    DialogFragment newFragment = new DatePickerFragment(false);
                    newFragment.show(getFragmentManager(), "datePicker");
                } catch (Exception e) {e.printStackTrace();}
            }
        });

        toDateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The end date only triggers a reload once a start day is shown.
                if(!fromDateText.getText().toString().trim().isEmpty() && !s.toString().trim().isEmpty()){
                    getReportDetailsData();
                    setReportDetailsData();
                }
            }
        });

        Calendar calendar = Calendar.getInstance();
        // The from_date extra is unix seconds as a decimal string; multiplying by 1000 gives the
        // milliseconds Calendar expects.
        calendar.setTimeInMillis((Long.parseLong(getIntent().getExtras().getString("from_date")))*1000);
        Date date = calendar.getTime();
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = sdf.format(date);
        // Storing the start bound before setting the day text matters, because setText fires the
        // watcher above, which queries with fromDate and whatever toDate holds at that moment.
        getUnixTimeFromDate(formattedDate, true, true);
        fromDateText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        fromDateMonth.setText(monthValues[calendar.get(Calendar.MONTH)]);
        // The year goes into fromDateDay, the same slot onDateSet writes the year into.
        fromDateDay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        getUnixTimeFromDate(formattedDate, true, true);

        // The end of the range defaults to today, stored as 23:59:59 so that submissions made
        // later today still fall inside it.
        calendar = Calendar.getInstance();
        date = calendar.getTime();
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        formattedDate = sdf.format(date);
        // Stored before the day text is set, since that text change fires the second reload, now
        // with both bounds.
        getUnixTimeFromDate(formattedDate, true, false);
        toDateText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        toDateMonth.setText(monthValues[calendar.get(Calendar.MONTH)]);
        toDateDay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
    }


    /**
     * Rebuilds the list from periodicDoneCombineDetailsList by asking the adapter for each view
     * with no view to reuse and no parent, so every row is freshly inflated. Any exception is
     * swallowed and leaves whatever rows were added so far.
     */
    private void setReportDetailsData() {
        try {
            // Clearing first stops rows from an earlier range piling up, since both watchers call
            // this on every change.
            periodicReportListView.removeAllViews();
            int i = 0;

            PeriodicReportDetailsListAdapter adapter = new PeriodicReportDetailsListAdapter(this, R.layout.activity_form_fields_summary_layout, periodicDoneCombineDetailsList);
            View child_view;
            for (i = 0; i < adapter.getCount(); i++) {
                child_view = adapter.getView(i, null, null);
                periodicReportListView.addView(child_view);
            }
        } catch (Exception e) {}
    }



    /**
     * Loads the rows for the current range. timeList maps each submission id to its submitted
     * time, and sidCidHashMap maps "sid_fieldId" keys to points. periodicReportDataList holds the
     * field rows for those submissions, which are then merged into periodicDoneCombineDetailsList.
     */
    private void getReportDetailsData() {
        try {

            // fromDate and toDate are the static unix-second strings set by getUnixTimeFromDate.
            HashMap<Integer, String> timeList = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeBySidList(cust_guid,nid,fromDate,toDate);
            HashMap<String, String> sidCidHashMap = infogeonDatabaseHandler.getSubmittedFieldsResponseSidCidHashMap(timeList, nid, cid);

            periodicReportDataList = infogeonDatabaseHandler.getSubmittedReportDetailsByKey("", cid, timeList, false);
            System.out.println("sidcid size>>>" + sidCidHashMap.size());
            System.out.println("all fileds size>>>" + periodicReportDataList.size());


            // Replaced only after all three queries return; if one throws, the previous list stays
            // for setReportDetailsData to show.
            periodicDoneCombineDetailsList = new ArrayList<PeriodicDoneReportDetailsBean>();

            PeriodicDoneReportDetailsBean bean = null;
            String key = "";
            String oldKey = "";
            // consecutive rows of the same field are merged into one comma-separated value
            for (WebformReportDataBean webformReportDataBean : periodicReportDataList) {
                bean = new PeriodicDoneReportDetailsBean();
                bean.setFieldValue(webformReportDataBean.getFieldValue());
                bean.setFieldType(webformReportDataBean.getFieldType());
                // Combines submission id and field id in the same form as the keys of
                // sidCidHashMap.
                key = String.valueOf(webformReportDataBean.getSid()) + "_" + String.valueOf(webformReportDataBean.getFieldId());

                // Rows with no points entry show "0".
                if (sidCidHashMap.get(key) != null)
                    bean.setPoints(sidCidHashMap.get(key));
                else bean.setPoints("0");

                if (timeList.get(webformReportDataBean.getSid()) != null)
                    bean.setSubmittedDate(timeList.get(webformReportDataBean.getSid()));
                else bean.setSubmittedDate("");


                // Rows keyed 5_12 with A, 5_12 with B and 6_12 with C give two entries, "A,B" and
                // "C"; another 5_12 after 6_12 would start a third. The merged entry keeps the
                // first row's type, points and date.
                if (!key.equals(oldKey)) {
                    periodicDoneCombineDetailsList.add(bean);
                    oldKey = key;
                } else {
                    String fieldValue = periodicDoneCombineDetailsList.get(periodicDoneCombineDetailsList.size() - 1).getFieldValue();
                    periodicDoneCombineDetailsList.get(periodicDoneCombineDetailsList.size() - 1).setFieldValue(fieldValue + "," + webformReportDataBean.getFieldValue());
                }
            }

            System.out.println("combined fileds size>>>" + periodicDoneCombineDetailsList.size());
        }catch (Exception e){
            // Reported with the thread name and the parsed exception description, marked
            // non-fatal.
            e.printStackTrace();
            // custom event tracking
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {return true;}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow behaves like back and gets the same slide animation; the
        // method returns true for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The transition is set after super.onBackPressed() finishes the activity, so it applies
        // to the closing animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details,R.anim.right_out_left_in_details);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}




    /**
     * Builds each row for setReportDetailsData. Its getView reads the enclosing activity's
     * periodicDoneCombineDetailsList rather than items; both refer to the same list when
     * setReportDetailsData creates the adapter.
     */
    class PeriodicReportDetailsListAdapter extends ArrayAdapter<PeriodicDoneReportDetailsBean> {

        private List<PeriodicDoneReportDetailsBean> items;
        Context context;
        int resourceId;

        public PeriodicReportDetailsListAdapter(Context context, int textField, List<PeriodicDoneReportDetailsBean> objects) {
            super(context, textField, objects);
            items = objects;
            this.context = context;
            this.resourceId = textField;
        }

        /**
         * Fills name with the formatted submitted date and points with the entry's points, then
         * branches on field type, ignoring case. Voice and photo show an icon that opens a player
         * or an enlarged image, video shows a thumbnail frame, and other types show text in value.
         */
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            ViewHolder viewHolder;
            // A null contentView, which setReportDetailsData always passes, means a new inflation;
            // a reused one carries its ViewHolder as a tag.
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.activity_form_fields_summary_layout,viewGroup,false);
                viewHolder = new ViewHolder(contentView);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // Looked up on every call because the ViewHolder does not hold the video view.
            final VideoView videoView = (VideoView) contentView.findViewById(R.id.voice_video);
            try{
                viewHolder.name.setTypeface(helveticaFont);
                // An empty date leaves the name text as inflated.
                if(!periodicDoneCombineDetailsList.get(position).getSubmittedDate().isEmpty())
                    viewHolder.name.setText(InfogeonUtil.getDateAndTime(periodicDoneCombineDetailsList.get(position).getSubmittedDate()));
                viewHolder.points.setText(periodicDoneCombineDetailsList.get(position).getPoints());
                if(periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("voice")){
                    viewHolder.voice_camera.setVisibility(View.VISIBLE);
                    viewHolder.voice_camera.setImageResource(R.drawable.voice_off);
                    final String fileName = periodicDoneCombineDetailsList.get(position).getFieldValue();
                    viewHolder.voice_camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Voice answers store only a file name. The recording is looked for as
                            // an .mp3 in a folder named by nid, under the app's external files
                            // directory named by VOICE_DIRECTORY_NAME.
                            File recFile = new File(getExternalFilesDir(InfogeonUtil.VOICE_DIRECTORY_NAME) + File.separator + nid + File.separator + File.separator
                                    + fileName + ".mp3");
                            String path = recFile.getPath();
                            startVoiceDialogBox(path);
                        }
                    });
                }
                else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("video")) {
                    videoView.setVisibility(View.VISIBLE);
                    // Video answers store a full file path; a missing file leaves the video view
                    // visible with no source.
                    final File f = new File(periodicDoneCombineDetailsList.get(position).getFieldValue());
                    if (f.exists()) {
                        videoView.setVideoPath(periodicDoneCombineDetailsList.get(position).getFieldValue());
                        // VideoView.seekTo takes milliseconds, so this shows a frame 3 ms in.
                        videoView.seekTo(3);
                        videoView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                showVideo(periodicDoneCombineDetailsList.get(position).getFieldValue());
                                return false;
                            }
                        });
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Once the video is prepared, a frame is pulled with
                                // MediaMetadataRetriever and set as the view's background as a
                                // thumbnail. The retriever's time argument is in microseconds.
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(f.getPath());
                                Bitmap bMap;
                                try {
                                    bMap = mediaMetadataRetriever.getFrameAtTime(3);
                                    videoView.setBackground(new BitmapDrawable(bMap));
                                } catch (OutOfMemoryError ex) {
                                    videoView.seekTo(3);
                                } finally {
                                    try {
                                        mediaMetadataRetriever.release();
                                    } catch (Exception e) {}
                                }
                            }
                        });
                    }
                }else if(periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("photo")){
                    viewHolder.voice_camera.setVisibility(View.VISIBLE);
                    // A 50 by 50 decode is enough for the row icon; a null result leaves the icon
                    // as inflated.
                    Bitmap bitmap = InfogeonUtil.decodeBitmapPath(periodicDoneCombineDetailsList.get(position).getFieldValue(), 50, 50);
                    if(bitmap != null)
                        viewHolder.voice_camera.setImageBitmap(bitmap);
                    viewHolder.voice_camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The enlarged view decodes the same file again at 300 by 300.
                            showImage(periodicDoneCombineDetailsList.get(position).getFieldValue());
                        }
                    });

                }else {
                    String fieldValue = periodicDoneCombineDetailsList.get(position).getFieldValue();

                    // Date and time answers are reformatted through InfogeonUtil for display.
                    if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("date")) {
                        String dateString = InfogeonUtil.changeDateFormat(context, fieldValue);
                        viewHolder.value.setText(dateString);
                    } else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("time")) {
                        String dateString = InfogeonUtil.changeTimeFormat(context, fieldValue);
                        viewHolder.value.setText(dateString);
                    } else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("select")) {
                        // A multi-choice select answer is split on commas and each choice is
                        // paired with the points at the same index. With fewer points than
                        // choices, the last points value is reused, and the row's points text is
                        // replaced by the total.
                        if (fieldValue.contains(",")) {
                            String[] fields = fieldValue.split(",");
                            String[] point = periodicDoneCombineDetailsList.get(position).getPoints().split(",");

                            String pointsText = "";
                            double totalPoints =0;
                            String points="0";
                            // For choices "Red,Blue,Green" with points "2,3", the text is Red - 2
                            // Points, Blue - 3 Points, Green - 3 Points on three lines, and the
                            // total is 8.
                            for (int i = 0; i < fields.length; i++) {
                                if (i < point.length) {
                                    if (point[i] != null)
                                        points = point[i];
                                    else points = "0";
                                }
                                pointsText = pointsText + fields[i] + " - " + points + " Points";
                                // A points string that is not a number throws
                                // NumberFormatException, which the outer catch reports, leaving
                                // the row partly filled.
                                totalPoints = totalPoints + Float.parseFloat(points);
                                if (i != fields.length - 1)
                                    pointsText = pointsText + "\n";
                            }
                            // Whole totals show with no decimals, as 8; other totals show one
                            // decimal, as 3.5 for 2.5 plus 1.
                            if (totalPoints % 1 == 0){
                                viewHolder.points.setText(String.format("%.0f",totalPoints));
                            }else
                                viewHolder.points.setText(String.format("%.1f",totalPoints));
                            viewHolder.value.setText(pointsText);
                        } else viewHolder.value.setText(fieldValue);
                    } else viewHolder.value.setText(fieldValue);
                    // Text rows hide the icon.
                    viewHolder.voice_camera.setVisibility(View.GONE);
                }

            }catch (Exception e){
                e.printStackTrace();
                // custom event tracking
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getApplicationContext(), null)
                                        .getDescription(
                                                Thread.currentThread().getName(), // context info.
                                                e))
                        .setFatal(false)
                        .build());
            }
            return contentView;
        }

        /**
         * Caches the four views found in the row layout so a reused view needs no new lookups.
         */
        private class ViewHolder {
            TextView name,value,points;
            ImageView voice_camera;
            public ViewHolder(View item) {
                name = (TextView)item.findViewById(R.id.name);
                value = (TextView)item.findViewById(R.id.value);
                voice_camera = (ImageView) item.findViewById(R.id.voice_camera);
                points = (TextView)item.findViewById(R.id.points);
            }
        }
    }


    /**
     * Scales to the screen size with cropping and recycles the source on success. A null input
     * returns null, and a scaling failure returns null without recycling the source.
     */
    protected Bitmap cropBitmap(Bitmap current) {
        Bitmap myBitmap = null;

        if (current != null) {
            try {
                myBitmap = ImageScalingUtilities.createScaledBitmap(current, InfogeonUtil.getWidth(this), InfogeonUtil.getHeight(this), ImageScalingUtilities.ScalingLogic.CROP);

            } catch (Exception e) {
                return myBitmap;
            }

            try {
                current.recycle();
            } catch (Exception e) {}
        }
        return myBitmap;
    }

    /**
     * Decodes the image file at path through its file descriptor. A missing file or a read error
     * gives null, and once the stream is opened it is closed in the finally block.
     */
    public Bitmap convertBitmap(String path) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        // Purgeable, shareable decoding lets the system reclaim the decoded pixels' memory, and
        // decoding goes through a fixed 32 KB buffer.
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];
        File file = new File(path);
        FileInputStream fs = null;
        Bitmap bitmap = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fs != null)
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,options);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        return bitmap;
    }

    /**
     * Scales to fit the screen and recycles current, so callers must not use current afterwards.
     */
    protected Bitmap fitBitmap(Bitmap current) {
        Bitmap myBitmap = ImageScalingUtilities.createScaledBitmap(current,
                InfogeonUtil.getWidth(this), InfogeonUtil.getHeight(this),
                ImageScalingUtilities.ScalingLogic.FIT);
        current.recycle();
        return myBitmap;
    }

    /**
     * Range bounds as unix seconds in decimal strings, empty until getUnixTimeFromDate sets them.
     * They are static so both the activity and DatePickerFragment reach them, and
     * getReportDetailsData reads them.
     */
    private static String fromDate = "", toDate = "";

    // parses a "d-M-yyyy" date in the device's time zone, stores the start or end of the range and returns its unix time
    private static long getUnixTimeFromDate(String givenDateString, boolean withTime, boolean FROM) {
        String day, month;
        // Shadows the static fromDate, which is why the stores below name the class; it holds
        // milliseconds until the final division.
        long fromDate = 0;
        try {
            String[] date = givenDateString.split("-");
            // Padding to two digits makes the concatenation match the fixed-width pattern: day 7
            // and month 3 become "07" and "03".
            if (date[0].length() == 1)
                day = "0" + date[0];
            else day = date[0];
            if (date[1].length() == 1)
                month = "0" + date[1];
            else month = date[1];
            String year = date[2];
            DateFormat sdf;
            // With withTime false nothing is parsed, so the method returns 0 and neither bound
            // changes. A malformed string likewise returns 0 after its stack trace is printed.
            if (withTime) {
                sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            } else sdf = new SimpleDateFormat("yyyyMMdd");

            if (withTime && FROM) {
                // Midnight at the start of the day, parsed in the default time zone; dividing by
                // 1000 turns milliseconds into the seconds form the query receives.
                Date mDate = sdf.parse(year + month + day + "000000");
                fromDate = mDate.getTime();
                ReportFieldsSubmissionActivity.fromDate = String.valueOf((fromDate) / 1000);
            } else if (withTime && !FROM) {

                // The upper bound is the chosen day's end.
                Date mDate = sdf.parse(year + month + day + "235959");
                fromDate = mDate.getTime();

                ReportFieldsSubmissionActivity.toDate = String.valueOf((mDate.getTime()) / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns seconds; the parsed times carry no milliseconds, so the integer division loses
        // nothing.
        return fromDate/1000;
    }

    /**
     * Opens a non-cancelable dialog for playing the recording at path. Because back cannot dismiss
     * it, the close button is the only way out, and that button stops and releases the player
     * created here.
     */
    private void startVoiceDialogBox(final String path) {
        LayoutInflater loader = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layoutVoice = loader.inflate(R.layout.custom_alert_player, (ViewGroup) findViewById(R.id.containerId));
        final ImageView imageMicVoice = (ImageView) layoutVoice.findViewById(R.id.imageMicVoice);
        play_audio = (ImageView) layoutVoice.findViewById(R.id.play_image);
        final Button buttonSaveRecording = (Button) layoutVoice.findViewById(R.id.save_dialog);


        final AlertDialog dialog;

        AlertDialog.Builder voiceDialog = new AlertDialog.Builder(this);
        voiceDialog.setView(layoutVoice);

        dialog = voiceDialog.create();
        dialog.setCancelable(false);

        playseekbar = (SeekBar) layoutVoice.findViewById(R.id.seekbar);
        textVoiceMsg = (TextView) layoutVoice.findViewById(R.id.textviewVoiceMessage);

        // A new player per dialog, kept in a field so startPlay, stopPlay and updatePosition can
        // reach it; only the close button releases it.
        myPlayer = new MediaPlayer();
        // At the end of playback the player is reset and isStarted cleared, so the next play click
        // loads the file again.
        myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
                textVoiceMsg.setText("Click to play again");
            }
        });
        // Returning false makes the player call the completion listener next, which resets the
        // dialog.
        myPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        playseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                isMoveingSeekBar = false;

            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                isMoveingSeekBar = true;
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks only during a drag, so the setProgress calls from updatePosition do not
                // feed back into seekTo. Progress is in milliseconds because the maximum is the
                // track duration.
                if (isMoveingSeekBar) {
                    myPlayer.seekTo(progress);
                    Log.i("OnSeekBarChangeListener", "onProgressChanged");
                }
            }
        });

        play_audio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlights the button while pressed and clears it on release; returning false
                // lets the click listener still run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    play_audio.setBackgroundColor(Color.parseColor("#20D5D2"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    play_audio.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });

        play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three states: while playing, a click pauses and stops the position updates. When
                // paused with isStarted set, it resumes from the same point; otherwise startPlay
                // loads and starts the file.
                if(myPlayer.isPlaying()){
                    handler.removeCallbacks(updatePositionRunnable);
                    myPlayer.pause();
                    play_audio.setImageResource(R.drawable.icon_play);
                    textVoiceMsg.setText("Paused...");

                }
                else{

                    if (isStarted) {
                        myPlayer.start();
                        play_audio.setImageResource(android.R.drawable.ic_media_pause);
                        textVoiceMsg.setText("Playing...");
                        updatePosition();
                    } else {
                        play_audio.setImageResource(android.R.drawable.ic_media_pause);
                        startPlay(path);
                        // startPlay sets isStarted only on success, so after a failed start the
                        // message stays unchanged and the play icon is restored.
                        if (isStarted) {
                            textVoiceMsg.setText("Playing...");
                        }
                    }
                }
            }
        });

        buttonSaveRecording.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping first cancels the pending position updates, which would otherwise query
                // a released player.
                stopPlay();
                myPlayer.release();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Prepares the file synchronously and starts it; on any of the caught errors it restores the
     * play icon and returns with isStarted still false. On success the seek bar's maximum becomes
     * the duration in milliseconds, matching seekTo and getCurrentPosition.
     */
    private void startPlay(String path) {
        Log.i("Selected: ", path);

        playseekbar.setProgress(0);
        myPlayer.stop();
        // reset returns the player to the idle state that setDataSource requires.
        myPlayer.reset();

        boolean prepared = false;
        try {
            myPlayer.setDataSource(path);
            myPlayer.prepare();
            myPlayer.start();
            finalTime = myPlayer.getDuration();
            prepared = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!prepared) {
            play_audio.setImageResource(R.drawable.icon_play);
            return;
        }
        playseekbar.setMax(myPlayer.getDuration());
        play_audio.setImageResource(android.R.drawable.ic_media_pause);
        updatePosition();
        isStarted = true;
    }

    /**
     * Returns the player and dialog to their starting state. reset leaves the player reusable by
     * startPlay, and clearing isStarted makes the next click reload the file.
     */
    private void stopPlay() {
        myPlayer.stop();
        myPlayer.reset();
        play_audio.setImageResource(R.drawable.icon_play);
        handler.removeCallbacks(updatePositionRunnable);
        playseekbar.setProgress(0);
        isStarted = false;
    }

    /**
     * Called once to start, then by the runnable every UPDATE_FREQUENCY milliseconds until pause
     * or stop removes it; removing any pending callback first keeps at most one queued.
     */
    private void updatePosition() {
        handler.removeCallbacks(updatePositionRunnable);
        if (!isMoveingSeekBar) {
            playseekbar.setProgress(myPlayer.getCurrentPosition());
        }

        // With finalTime 95000 and a position of 20000, 75000 ms remain, shown as 1 min, 15 sec:
        // whole minutes first, then the seconds left over after those minutes.
        double timeElapsed = myPlayer.getCurrentPosition();
        double timeRemaining = finalTime - timeElapsed;
        textVoiceMsg.setText(
                "Playing " +
                        String.format("%d min, %d sec",

                                TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),

                                TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))

                        )
        );
        handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
    }


    /**
     * Shows the image at path, decoded at 300 by 300, in a dialog with an OK button; any
     * Throwable, including running out of memory, is swallowed.
     */
    public void showImage(String path) {
        try {
            AlertDialog.Builder imageDialog = new AlertDialog.Builder(this);
            imageDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ImageView image = new ImageView(this);
            image.setPadding(10, 20, 10, 20);
            image.setImageBitmap(InfogeonUtil.decodeBitmapPath(path, 300, 300));
            imageDialog.setView(image);
            imageDialog.create().show();
        } catch (Throwable t) {
        }
    }

    /**
     * Hands the video path to VideoPlayerActivity with form_flag set to true; a failure to start
     * it is swallowed.
     */
    public void showVideo(String path) {
        try {
            System.out.println("gallery video play>>>" + path);
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("form_flag",true);
            startActivity(intent);
        } catch (Throwable t) {
        }
    }

    /**
     * Static so the framework can recreate it through the no-argument constructor; the from or to
     * choice travels in its arguments.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
        int tyear, tmonth, tday;
        boolean isFrom;
        public DatePickerFragment(){}
        @SuppressLint("ValidFragment")
        public DatePickerFragment(boolean isFrom){
            // in the arguments, which a picker recreated through the no-argument constructor gets back
            Bundle args = new Bundle();
            args.putBoolean("isFrom", isFrom);
            setArguments(args);
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker always opens on today's date, not on the date currently shown.
            isFrom = getArguments().getBoolean("isFrom");
            final Calendar c = Calendar.getInstance();
            tyear = c.get(Calendar.YEAR);
            tmonth = c.get(Calendar.MONTH);
            tday = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it


            return new DatePickerDialog(getActivity(), this, tyear, tmonth, tday);
        }

        /**
         * DatePicker months are zero-based, so month + 1 gives the calendar month for the string
         * and month itself indexes monthValues.
         */
        public void onDateSet(DatePicker view, int year, int month,int day) {
            final String date = String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year);
            final String todays_date = String.valueOf(tday) + "-" + String.valueOf(tmonth + 1) + "-"	+ String.valueOf(tyear);

            // The bound is stored before the day text changes, because that change fires the
            // activity's watcher, which reloads with the static bounds.
            long unix_time = getUnixTimeFromDate(date, true, isFrom);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(unix_time * 1000);
            if(isFrom) {
                // Setting the from day reloads at once; setting the to day reloads only when a
                // from day is shown.
                fromDateText.setText(String.valueOf(day));
                fromDateMonth.setText(monthValues[month]);
                fromDateDay.setText(String.valueOf(year));
            }else{
                toDateText.setText(String.valueOf(day));
                toDateMonth.setText(monthValues[month]);
                toDateDay.setText(String.valueOf(year));
            }
        }
    }

}
