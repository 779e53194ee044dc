/*
 * Shows one submitted form: it reads a submission id and a form id from the launching intent,
 * loads the report's flag row, its code rows and its field rows from the local database, and
 * builds a vertical list of views by hand. Code blocks are appended first, but only when the code
 * flag is nonzero and at least one code row exists; the merged field rows follow, each inflated
 * through the inner adapter and added straight to the container. Voice fields open a dialog that
 * plays an audio file through a MediaPlayer, with a seek bar that a Handler refreshes every 500
 * ms. That player, the handler and the dialog's views are fields shared by startVoiceDialogBox,
 * startPlay, stopPlay and updatePosition, and onDestroy stops the refresh loop and releases the
 * player.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformBean;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReportDetailsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Delay in milliseconds between the position refreshes that updatePosition posts to itself.
     */
    private final static int UPDATE_FREQUENCY = 500;
    /**
     * Static, so each new instance overwrites the value the previous one read; onCreate fills sid
     * and nid before any query or file path uses them.
     */
    private static String sid;
    private static String nid;
    /**
     * Created while the activity is being constructed on the main thread, so the posted runnable
     * runs on that thread and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * At most one player is live per activity, because startVoiceDialogBox releases the old one
     * before creating the next.
     */
    public MediaPlayer myPlayer;
    /**
     * Field rows after merging, built by getReportDetailsData and read by position in the adapter;
     * a run of consecutive rows with the same field id becomes one entry.
     */
    List<PeriodicDoneReportDetailsBean> periodicDoneCombineDetailsList;
    List<WebformReportDataBean> periodicReportDataList;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    LinearLayout periodicReportListView;
    /**
     * Fills the parent in both directions; used for each code block and its inner row.
     */
    TableRow.LayoutParams params;
    /**
     * Same fill as params plus a layout weight of 0.4 and 3 px margins; it is applied to every
     * text cell and summary line.
     */
    TableRow.LayoutParams params1;
    Typeface helveticaFont;
    CustomFontTextView report_header;
    Tracker tracker;
    /**
     * True only after startPlay has prepared and started the current file, and reset by stopPlay;
     * the play button uses it to choose between resuming and starting from the beginning.
     */
    boolean isStarted;
    SeekBar playseekbar;
    TextView textVoiceMsg;
    /**
     * Duration in milliseconds, captured in startPlay and used by updatePosition to compute the
     * remaining time.
     */
    double finalTime = 0;
    ImageView play_audio;
    /**
     * True while the user drags the seek bar; it keeps updatePosition from moving the thumb, and
     * it lets onProgressChanged seek the player.
     */
    boolean isMoveingSeekBar = false;

    /**
     * Re-posted by updatePosition itself, which forms a loop that ends only when removeCallbacks
     * is called.
     */
    private final Runnable updatePositionRunnable = new Runnable() {
        public void run() {
            updatePosition();
        }
    };

    /**
     * Only the first element is read, and only to obtain the display flags.
     */
    List<ReportListBean> listBean;
    List<WebformReportCodeBean> codeBean;
    boolean recording;

    /**
     * Display flags parsed in onCreate; a nonzero value turns on the matching column, while zero,
     * the default, hides it.
     */
    private int code = 0;
    private int revenue = 0;
    private int comment = 0;
    private int barcode = 0;
    private float discount = 0;
    private float volume = 0;
    String fontName="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        bundle.getString("type");

        setContentView(R.layout.activity_on_demand_report_done_details);
        fontName = getResources().getString(R.string.gotham_book);
        // The font file name comes from a string resource and is loaded from the assets fonts
        // folder; every text view created in code uses this typeface.
        helveticaFont = Typeface.createFromAsset(getAssets(), "fonts/"+fontName);
        params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);

        params1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 0.4f);
        params1.setMargins(3, 3, 3, 3);
        report_header = (CustomFontTextView) findViewById(R.id.report_header);
        // Used to report caught exceptions as non-fatal analytics hits.
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        Bundle extras = getIntent().getExtras();
        sid = extras.getString("sid");
        nid = extras.getString("nid");
        listBean = infogeonDatabaseHandler.getReportListFromNid(nid);
        codeBean = infogeonDatabaseHandler.getAllCodeDataFromFormSubmission(sid, nid);
        getSupportActionBar().setTitle(getIntent().getExtras().getString("name"));

        // Must run before setReportDetailsData, which reads the list it builds; it only needs sid,
        // nid and the database handler, so it can run before the container is looked up.
        getReportDetailsData();

        // The container has to be found before setReportCodeData and setReportDetailsData append
        // to it.
        periodicReportListView = (LinearLayout) findViewById(R.id.done_list_view);

        // The parses run in order and share one catch, so the first failure leaves that flag and
        // every later one at 0. For example, if getVolume returns "abc", then volume, comment,
        // revenue, discount and barcode all stay 0, while code keeps its parsed value; an empty
        // listBean leaves all six at 0.
        try {
            code = Integer.parseInt(listBean.get(0).getCode());
            volume = Float.parseFloat(listBean.get(0).getVolume());
            comment = Integer.parseInt(listBean.get(0).getComment());
            revenue = Integer.parseInt(listBean.get(0).getRevenue());
            discount = Float.parseFloat(listBean.get(0).getDiscount());
            barcode = Integer.parseInt(listBean.get(0).getBarcode());
        } catch (Exception e) {

            e.printStackTrace();
        }


        // Code blocks appear only when the code flag is on and at least one code row was stored
        // for this submission.
        if (code != 0) {

            if (codeBean.size() > 0) {
                setReportCodeData();
            }
        }

        // Field rows are appended after any code blocks and summary line, so they appear below
        // them.
        setReportDetailsData();


    }


    /**
     * Adds one block per code row through addNewCode, sums the revenue and final-revenue strings
     * as doubles, and then appends at most one summary line, chosen by the discount and revenue
     * flags.
     */
    private void setReportCodeData() {


        try {

            double totalRevenue = 0, netRevenue = 0;
            DecimalFormat format = new DecimalFormat(
                    "#.##");
            for (int i = 0; i < codeBean.size(); i++) {
                addNewCode(codeBean.get(i).getCode(), codeBean.get(i).getVolume(), codeBean.get(i).getRevenue(), codeBean.get(i).getComment(), codeBean.get(i).getDiscount(), codeBean.get(i).getFinal_revenue(), codeBean.get(i).getBarcode());
                // A revenue string that is not numeric throws after its own block was added; the
                // catch then skips the remaining rows and the summary line.
                totalRevenue += Double.parseDouble(codeBean.get(i).getRevenue());
                netRevenue += Double.parseDouble(codeBean.get(i).getFinal_revenue());
            }

            // DecimalFormat "#.##" keeps at most two decimals and drops trailing zeros before the
            // value is parsed back. For example, 120.5 minus 100.256 gives 20.244, which formats
            // as "20.24" and parses to 20.24; a total of 100 formats as "100" and then prints as
            // "100.0".
            double totalDiscount = Double.parseDouble(format.format(totalRevenue - netRevenue));
            double totalRevenueRounded = Double.parseDouble(format.format(totalRevenue));
            double netRevenueRounded = Double.parseDouble(format.format(netRevenue));

            // When the discount flag is on, the line shows total, discount and net; otherwise it
            // shows the total only if the revenue flag is on; when neither flag is on, no summary
            // is added.
            if (discount != 0) {

                TextView tv = new TextView(this);
                tv.setGravity(Gravity.RIGHT);
                tv.setText("Total Revenue:" + String.valueOf(totalRevenueRounded) + "\n Total Discount:" + String.valueOf(totalDiscount) + "\n Net Revenue After Discount:" + String.valueOf(netRevenueRounded));
                tv.setBackgroundColor(Color.WHITE);
                tv.setTextColor(Color.parseColor("#33B5E5"));
                tv.setLayoutParams(params1);
                tv.setTextSize(15);
                tv.setTypeface(helveticaFont);
                periodicReportListView.addView(tv);
            } else {

                if (revenue != 0) {
                    TextView tv = new TextView(this);
                    tv.setGravity(Gravity.RIGHT);
                    tv.setText("Total Revenue:" + String.valueOf(totalRevenueRounded));
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(Color.parseColor("#33B5E5"));
                    tv.setLayoutParams(params1);
                    tv.setTextSize(15);
                    tv.setTypeface(helveticaFont);
                    periodicReportListView.addView(tv);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }


    }


    /**
     * Builds a vertical block for one code row; which cells appear depends on the barcode, volume,
     * revenue, discount and comment flags.
     */
    private void addNewCode(String ecode, String evolume, String erevenue, String ecomment, String ediscount, String efinal_revenue, String ebarcode) {
        try {
            // Children stack as: code and barcode when barcodes are on,
            // then the row, discount, comment and revenue after discount.
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);

            ll.setLayoutParams(params);
            // This horizontal row holds the code when barcodes are off, followed by volume and
            // revenue, each present only if its flag is on.
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(params);

            TextView etRate = new TextView(this);
            etRate.setGravity(Gravity.CENTER);
            etRate.setText(ecode);
            etRate.setBackgroundColor(Color.WHITE);
            etRate.setLayoutParams(params1);
            etRate.setTextSize(15);
            etRate.setTypeface(helveticaFont);
            etRate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            etRate.setBackgroundResource(R.drawable.edit_text_border);
            // With barcodes on, code and barcode each take a full-width line above the row, so the
            // row carries only volume and revenue.
            if (barcode != 0) {

                ll.addView(etRate);

                TextView bcode = new TextView(this);
                bcode.setGravity(Gravity.CENTER);
                bcode.setText(ebarcode);
                bcode.setBackgroundColor(Color.WHITE);
                bcode.setLayoutParams(params1);
                bcode.setTextSize(15);
                bcode.setTypeface(helveticaFont);
                bcode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                bcode.setBackgroundResource(R.drawable.edit_text_border);
                ll.addView(bcode);
            } else {

                tr.addView(etRate);


            }


            // The view is always created but only added when the volume flag is on.
            TextView etQuantity = new TextView(this);
            if (volume != 0) {
                etQuantity.setGravity(Gravity.CENTER);
                etQuantity.setText(evolume);
                etQuantity.setLayoutParams(params1);
                etQuantity.setBackgroundResource(R.drawable.edit_text_border);
                etQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
                etQuantity.setTextSize(15);
                etQuantity.setTypeface(helveticaFont);
                tr.addView(etQuantity);
            }
            TextView etPrice = new TextView(this);
            if (revenue != 0) {
                etPrice.setGravity(Gravity.CENTER);
                etPrice.setText(erevenue);
                etPrice.setLayoutParams(params1);
                etPrice.setTextSize(15);
                etPrice.setTypeface(helveticaFont);
                etPrice.setBackgroundResource(R.drawable.edit_text_border);
                tr.addView(etPrice);
            }
            // The row is added even when it has no children, for example with barcodes on and
            // volume and revenue both off.
            ll.addView(tr);


            // The per-row discount text and the revenue-after-discount line below share this flag,
            // and the comment sits between them.
            if (discount != 0) {

                TextView etdiscount = new TextView(this);
                etdiscount.setGravity(Gravity.LEFT);
                etdiscount.setText(ediscount);
                etdiscount.setBackgroundColor(Color.WHITE);
                etdiscount.setBackgroundResource(R.drawable.edit_text_border);
                etdiscount.setLayoutParams(params1);
                etdiscount.setTextSize(15);
                etdiscount.setTypeface(helveticaFont);
                ll.addView(etdiscount);
                System.out.println("ahsbahb");
            }
            if (comment != 0) {
                TextView etcomment = new TextView(this);
                etcomment.setGravity(Gravity.LEFT);
                etcomment.setText(ecomment);
                etcomment.setBackgroundColor(Color.WHITE);
                etcomment.setBackgroundResource(R.drawable.edit_text_border);
                etcomment.setLayoutParams(params1);
                etcomment.setTextSize(15);
                etcomment.setTypeface(helveticaFont);
                etcomment.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
                // Reserves three lines of height even for short or empty comments.
                etcomment.setMinLines(3);
                ll.addView(etcomment);
            }
            if (discount != 0) {
                TextView etRevenue = new TextView(this);
                etRevenue.setGravity(Gravity.RIGHT);
                etRevenue.setText("Revenue After Discount:" + efinal_revenue);
                etRevenue.setBackgroundColor(Color.WHITE);
                etRevenue.setTextColor(Color.parseColor("#33B5E5"));
                etRevenue.setLayoutParams(params1);
                etRevenue.setTextSize(15);
                etRevenue.setTypeface(helveticaFont);
                ll.addView(etRevenue);
            }

            // Added last, so blocks appear in codeBean order, and a block whose construction
            // throws is never added.
            periodicReportListView.addView(ll);
        } catch (Exception e) {
            // The failure is reported as a non-fatal hit, and the loop in setReportCodeData goes
            // on to the next row.
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );


        }

    }

    /**
     * Runs the adapter's getView for each position with no recycled view and no parent, and adds
     * every returned view straight to the container instead of binding the adapter to a list
     * widget. Any exception stops the loop and is neither logged nor reported.
     */
    private void setReportDetailsData() {
        try {


            PeriodicReportDetailsListAdapter adapter = new PeriodicReportDetailsListAdapter(
                    ReportDetailsActivity.this,
                    R.layout.activity_on_demand_report_single,
                    periodicDoneCombineDetailsList);
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, null);
                periodicReportListView.addView(item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the submitted values for sid, looks up each field's name among the form definitions
     * for nid, and merges consecutive rows that share a field id.
     */
    private void getReportDetailsData() {
        try {
            periodicReportDataList = infogeonDatabaseHandler.getSubmittedReportDetails(sid,"");
            periodicDoneCombineDetailsList = new ArrayList<>();
            String fieldId = "";
            for (WebformReportDataBean reportDataBean : periodicReportDataList) {
                // The name is taken from the first matching definition; if there is none, get(0)
                // throws, the catch reports it, and the list keeps only the entries built so far.
                List<WebformBean> formBeanList = infogeonDatabaseHandler.retrieveWebfromFields(nid, String.valueOf(reportDataBean.getFieldId()));

                PeriodicDoneReportDetailsBean doneReportDetailsBean = new PeriodicDoneReportDetailsBean();
                doneReportDetailsBean.setFieldName(formBeanList.get(0).getFieldName().trim());
                doneReportDetailsBean.setFieldValue(reportDataBean.getFieldValue());
                doneReportDetailsBean.setFieldType(reportDataBean.getFieldType());

                // Consecutive rows of the same field are merged into one comma-separated value
                String temp = String.valueOf(reportDataBean.getFieldId());
                // For example, field ids 5, 5, 7 with values "a", "b", "c" give two entries, "a,b"
                // and "c"; ids 5, 7, 5 give three, because only adjacent rows merge.
                if (!temp.equals(fieldId)) {
                    periodicDoneCombineDetailsList.add(doneReportDetailsBean);
                    fieldId = temp;
                } else {
                    String previousValue = periodicDoneCombineDetailsList.get(periodicDoneCombineDetailsList.size() - 1).getFieldValue();

                    // A merged entry keeps the name and type of the first row in its run.
                    periodicDoneCombineDetailsList.get(periodicDoneCombineDetailsList.size() - 1).setFieldValue(previousValue + "," + reportDataBean.getFieldValue());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }


    @Override
    protected void onDestroy() {
        // Removing the callback before the release keeps a pending updatePosition from querying a
        // released player.
        handler.removeCallbacks(updatePositionRunnable);
        if (myPlayer != null) {
            myPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed has finished the activity, so the custom animation
        // replaces the default exit transition.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow acts like back, animation included; true is returned for every
        // item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * Scales to the screen size with CROP logic and recycles the source, so callers must not use b
     * afterwards. A null input, or any exception during scaling, returns null.
     */
    protected Bitmap cropBitmap(Bitmap b) {
        Bitmap d = null;
        if (b != null) {
            try {
                d = ImageScalingUtilities.createScaledBitmap(b, InfogeonUtil.getWidth(ReportDetailsActivity.this), InfogeonUtil.getHeight(ReportDetailsActivity.this), ImageScalingUtilities.ScalingLogic.CROP);
                try {
                    b.recycle();
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }

        }
        return d;
    }

    /**
     * Decodes a file path into a bitmap through its file descriptor; a missing file leaves the
     * stream null, and null is returned. The stream is always closed in the finally block.
     */
    public Bitmap convertBitmap(String uriString) {
        System.gc();
        FileInputStream fis = null;
        File f = new File(uriString);
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false; // Disable Dithering mode
        options.inPurgeable = true; // Tell to gc that whether it needs free
        // memory, the Bitmap can be cleared
        options.inInputShareable = true; // Which kind of reference will be used
        // to recover the Bitmap data after being
        // clear, when it will be used in the
        // future
        options.inTempStorage = new byte[32 * 1024];
        try {
            if (fis != null) {
                bm = BitmapFactory.decodeFileDescriptor(
                        fis.getFD(), null, options);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bm;
    }


    /**
     * Like cropBitmap but with FIT logic and without the null check or exception guard; the source
     * is recycled here as well.
     */
    protected Bitmap fitBitmap(Bitmap b) {
        Bitmap d = ImageScalingUtilities.createScaledBitmap(b, InfogeonUtil.getWidth(ReportDetailsActivity.this), InfogeonUtil.getHeight(ReportDetailsActivity.this), ImageScalingUtilities.ScalingLogic.FIT);
        b.recycle();
        return d;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the bar shows only the up arrow.
        return true;
    }


    /**
     * Adapts the merged field list; getView reads the outer periodicDoneCombineDetailsList, which
     * is the same list passed in here as items.
     */
    class PeriodicReportDetailsListAdapter extends ArrayAdapter<PeriodicDoneReportDetailsBean> {
        Context context;
        int resourceId;
        private List<PeriodicDoneReportDetailsBean> items;

        public PeriodicReportDetailsListAdapter(Context context,
                                                int resourceId, List<PeriodicDoneReportDetailsBean> items) {

            super(context, resourceId, items);
            this.items = items;
            this.context = context;
            this.resourceId = resourceId;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The holder caches view lookups for recycled views; setReportDetailsData always
            // passes null, so each call inflates a fresh row.
            ViewHolder holder = null;

            if (convertView == null) {
                int layoutId = R.layout.activity_periodic_report_done_details_single;

                // The cast requires the adapter to be built with an Activity context, which
                // setReportDetailsData supplies.
                convertView = ((Activity) context).getLayoutInflater()
                        .inflate(layoutId, parent, false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder finalHolder = holder;
            // Looked up on every call because the holder does not cache it.
            final VideoView videoview = (VideoView) convertView.findViewById(R.id.voice_video);
            try {
                finalHolder.name.setTypeface(helveticaFont);
                finalHolder.name.setText(periodicDoneCombineDetailsList.get(position).getFieldName());


                // Type names are compared case-insensitively: voice, video and photo get media
                // handling, and any other type is shown as text.
                if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("voice")) {
                    holder.voice_camera.setVisibility(View.VISIBLE);
                    holder.voice_camera.setImageResource(R.drawable.voice_off);
                    final String fileName = periodicDoneCombineDetailsList.get(position).getFieldValue();
                    holder.voice_camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds the recording path from the app's external voice directory,
                            // the form id and the stored name plus ".mp3"; the doubled separator
                            // collapses when File normalises the path, so nid "42" and value
                            // "rec1" resolve to the voice dir, then 42, then rec1.mp3.
                            String path = new File(getExternalFilesDir(InfogeonUtil.VOICE_DIRECTORY_NAME) + File.separator + nid + File.separator + File.separator + fileName + ".mp3").getPath();
                            startVoiceDialogBox(path);
                        }
                    });

                } else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("video")) {
                    videoview.setVisibility(View.VISIBLE);
                    // The stored value is used as an absolute path to the video file; when the
                    // file is missing, the view stays visible but gets no source or listeners.
                    final File file = new File(periodicDoneCombineDetailsList.get(position).getFieldValue());

                    if (file.exists()) {
                        videoview.setVideoPath(periodicDoneCombineDetailsList.get(position).getFieldValue());
                        videoview.seekTo(3);
                        videoview.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Every touch event that reaches the view calls showVideo;
                                // returning false lets normal touch handling continue.
                                showVideo(periodicDoneCombineDetailsList.get(position).getFieldValue());
                                return false;
                            }
                        });


                        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // getFrameAtTime takes microseconds, so this grabs the frame at 3
                                // µs as the view's background. On OutOfMemoryError it falls back
                                // to seeking, and the retriever is released in either case.
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(file.getPath());
                                try {
                                    //noinspection deprecation
                                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(3);
                                    videoview.setBackground(new BitmapDrawable(bitmap));

                                } catch (OutOfMemoryError e) {
                                    videoview.seekTo(3);
                                } finally {
                                    try {
                                        mediaMetadataRetriever.release();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }


                } else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("photo")) {
                    holder.voice_camera.setVisibility(View.VISIBLE);

                    // Decoded with 50 by 50 as the size arguments for a thumbnail; a null result
                    // leaves the icon the layout already shows, and the full image opens in a
                    // dialog on click.
                    Bitmap image = InfogeonUtil.decodeBitmapPath(periodicDoneCombineDetailsList.get(position).getFieldValue(), 50, 50);
                    if (image != null)
                        holder.voice_camera.setImageBitmap(image);
                    holder.voice_camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showImage(periodicDoneCombineDetailsList.get(position).getFieldValue());
                        }
                    });
                } else {
                    // Date and time values are reformatted through InfogeonUtil before display,
                    // other values are shown as stored, and the media icon is hidden.
                    String value = periodicDoneCombineDetailsList.get(position).getFieldValue();
                    if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("date")) {
                        value = InfogeonUtil.changeDateFormat(context, value);
                    } else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("time")) {
                        value = InfogeonUtil.changeTimeFormat(context, value);
                    }
                    finalHolder.value.setText(value);

                    finalHolder.voice_camera.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure is reported as non-fatal, and the partly filled row is still returned
                // and added.
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
            }

            return convertView;
        }

        private class ViewHolder {
            TextView name;
            TextView value;
            ImageView voice_camera;

            ViewHolder(View v) {
                name = (TextView) v.findViewById(R.id.name);
                value = (TextView) v.findViewById(R.id.value);
                voice_camera = (ImageView) v.findViewById(R.id.voice_camera);
            }
        }

    }

    /**
     * Shows a non-cancelable player dialog for one file, where the OK button is the only way to
     * close it. It replaces myPlayer and repoints the shared seek bar, text and button fields at
     * this dialog's views, which the playback methods then update.
     */
    private void startVoiceDialogBox(final String voiceFile) {
        LayoutInflater li = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View playaudio = li.inflate(R.layout.custom_alert_player, (ViewGroup) findViewById(R.id.containerId));
        final ImageView imageMic = (ImageView) playaudio.findViewById(R.id.imageMicVoice);
        play_audio = (ImageView) playaudio.findViewById(R.id.play_image);
        final Button button_ok = (Button) playaudio.findViewById(R.id.save_dialog);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(playaudio);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        playseekbar = (SeekBar) playaudio.findViewById(R.id.seekbar);
        textVoiceMsg = (TextView) playaudio
                .findViewById(R.id.textviewVoiceMessage);
        // Releasing before replacing ensures that an earlier dialog's player never keeps running
        // alongside the new one.
        if (myPlayer != null) {
            myPlayer.release();
        }
        myPlayer = new MediaPlayer();
        myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Resets the player and isStarted, so the next click goes through startPlay and
                // plays from the start.
                stopPlay();
                textVoiceMsg.setText("Click to play again");
            }
        });
        myPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                // Returning false makes MediaPlayer call the completion listener as well, so an
                // error also ends in stopPlay and the replay message.
                return false;
            }
        });

        playseekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isMoveingSeekBar = false;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        isMoveingSeekBar = true;
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Only drags move the player, because updatePosition's own setProgress
                        // calls happen while this flag is false and so never trigger a seek.
                        if (isMoveingSeekBar) {
                            myPlayer.seekTo(progress);

                            Log.i("OnSeekBarChangeListener",
                                    "onProgressChanged");
                        }
                    }
                });

        play_audio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This only tints the button while it is pressed; returning false lets the click
                // listener below still fire.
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
            public void onClick(View view) {

                // There are three states: playing pauses and stops the refresh loop, paused after
                // a start resumes and restarts the loop, and anything else loads the file through
                // startPlay.
                if (myPlayer.isPlaying()) {
                    handler.removeCallbacks(updatePositionRunnable);
                    myPlayer.pause();
                    play_audio.setImageResource(R.drawable.icon_play);

                    textVoiceMsg.setText("Paused...");
                } else if (isStarted) {
                    myPlayer.start();
                    play_audio.setImageResource(android.R.drawable.ic_media_pause);
                    textVoiceMsg.setText("Playing...");
                    updatePosition();
                } else {
                    play_audio.setImageResource(android.R.drawable.ic_media_pause);
                    startPlay(voiceFile);

                    // startPlay sets isStarted only on success, so a failed load leaves the
                    // message unchanged and the play icon restored.
                    if (isStarted) {
                        textVoiceMsg.setText("Playing...");
                    }


                }


            }
        });
        button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping first ends the refresh loop before the dialog's views go away.
                stopPlay();
                alertDialog.dismiss();

            }
        });


        alertDialog.show();
    }

    /**
     * Loads the file and starts playback from the beginning; stop and reset return the player to
     * the idle state that setDataSource requires, and prepare runs synchronously on the calling
     * thread.
     */
    private void startPlay(String voiceFile) {
        Log.i("Selected: ", voiceFile);
        playseekbar.setProgress(0);
        myPlayer.stop();
        myPlayer.reset();
        boolean prepared = false;
        try {
            myPlayer.setDataSource(voiceFile);
            myPlayer.prepare();
            myPlayer.start();
            // The duration is also used as the seek bar maximum below, so both progress and
            // position are in milliseconds.
            finalTime = myPlayer.getDuration();
            prepared = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any of the three exceptions leaves prepared false, so the play icon is restored,
        // isStarted stays false, and the seek bar and refresh loop are left untouched.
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
     * Returns the player to idle, stops the refresh loop, zeroes the bar and clears isStarted, so
     * the next click reloads the file.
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
     * Clearing any pending run first keeps repeated calls, from startPlay and from resume clicks,
     * from stacking several loops.
     */
    private void updatePosition() {
        handler.removeCallbacks(updatePositionRunnable);

        if (!isMoveingSeekBar) {
            playseekbar.setProgress(myPlayer.getCurrentPosition());
        }
        double timeElapsed = myPlayer.getCurrentPosition();
        // For example, finalTime 95000 and position 20000 leave 75000 ms, which is 1 whole minute
        // and 75 − 60 = 15 seconds, giving "Playing 1 min, 15 sec".
        double timeRemaining = finalTime - timeElapsed;
        textVoiceMsg.setText("Playing "
                + String.format(
                "%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes((long) timeRemaining))));

        // The loop keeps itself alive until pause, stopPlay or onDestroy removes the callback.
        handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
    }

    /**
     * Opens VideoPlayerActivity with the file path and form_flag set to true; any Throwable is
     * swallowed, so a failed launch shows nothing.
     */
    public void showVideo(final String path) {
        try {
            System.out.println("gallery video play>>>" + path);
            Intent videoIntent = new Intent(this, VideoPlayerActivity.class);
            videoIntent.putExtra("path", path);
            videoIntent.putExtra("form_flag", true);
            startActivity(videoIntent);
        } catch (Throwable e) {
        }
    }

    /**
     * Shows the image in a dialog with an OK button, decoded with 300 by 300 as the size
     * arguments; any Throwable is swallowed.
     */
    public void showImage(final String path) {
        try {

            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            final ImageView input = new ImageView(this);
            input.setPadding(10, 20, 10, 20);
            input.setImageBitmap(InfogeonUtil.decodeBitmapPath(path, 300, 300));
            d.setView(input);


            AlertDialog ad = d.create();

            ad.show();
        } catch (Throwable e) {
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
