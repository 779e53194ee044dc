/*
 * Shows two bar charts for one form, picked by nid and cust_guid: submissions per period and
 * points per period. Each chart has its own spinner with Day, 7 Days, 30 Days and 12 Months.
 * onCreateView reads the arguments, binds the views, sets both date ranges, installs the spinners
 * and starts both graphs. Each graph queries InfogeonDatabaseHandler on a new thread and posts the
 * result to a main-thread Handler, which drops it if a newer request has started and otherwise
 * fills the chart through setData or setPointsData. While the first loads come back empty, each
 * graph moves its spinner to the next longer period, and that spinner's listener reloads the
 * graph.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Views, database handler and preferences are all set up in onCreateView, so none of the graph
 * methods may run before it.
 */
public class FormRespondsGraphSummaryFragment extends Fragment {


    RelativeLayout emptyRelative;
    CustomFontTextView emptyView;
    CustomFontTextView to_doButton;
    CustomFontTextView doneButton;
    ExpandableListView expListView;
    private boolean do_flag = true;
    ExpandableListDoneReportAdapter listAdapter;
    List<ReportListBean> onDemandList;
    List<WebformReportBean> periodicReportList;
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    /**
     * Static, so one value is shared by every instance of this fragment; each onCreateView
     * overwrites it with the token read through InfogeonUtil.getCookieToken.
     */
    private static String token;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    HashMap<Integer, String> userGroupDB;
    private static int openGropuId = -1;
    RecyclerView onDemandListView;
    HomePageActivity homePageActivity;
    private String fontName;
    Typeface gothamBook;
    private SharedPreferences sharedPreferences;
    /**
     * Static like token; each onCreateView overwrites it with the "Cookie" entry of the same map.
     */
    private static String cookie;
    BarChart submissionChart;
    BarChart pointsChart;
    Spinner periodsSpinner, periodsSpinnerPoints;
    /**
     * Read from the arguments and turned into a string for every database query and for both
     * points lookups.
     */
    private int nid;
    private int rid;
    CustomFontTextView submissionTotText;
    CustomFontTextView pointsToText;
    CustomFontTextView pointsEmptyText;
    CustomFontTextView submissionEmptyText;
    ProgressBar submissionProgress;
    ProgressBar pointsProgress;
    CustomFontTextView pointsHead;
    CardView pointsCardView;
    CustomFontTextView pointsMaxPoints;
    CustomFontTextView pointsAvg;
    /**
     * Customer key read from the arguments; both the submission query and the submission-id query
     * are filtered by it.
     */
    private String cust_guid;
    /**
     * Spinner positions 0 to 3 match the pos values handled by getFromAndToDate,
     * getFromAndToDatePoints and the graph methods, where 3 is the last period and stops the
     * auto-advance.
     */
    String[] periods = {"Day", "7 Days", "30 Days ", "12 Months"};
    Tracker tracker;

    /**
     * The framework needs this no-argument form to recreate the fragment; the values then come
     * only from the saved arguments.
     */
    public FormRespondsGraphSummaryFragment() {
    }

    SwipeRefreshLayout swipeView;

    /**
     * The values go in the arguments, which the system hands back to the no-argument
     * constructor's fragment when it recreates this one.
     */
    @SuppressLint("ValidFragment")
    public FormRespondsGraphSummaryFragment(int nid, int rid, String cut_guid) {
        // These keys must match the ones onCreateView reads back, or nid and rid fall back to 0
        // and cust_guid to null.
        Bundle args = new Bundle();
        args.putInt("nid", nid);
        args.putInt("rid", rid);
        args.putString("cust_guid", cut_guid);
        setArguments(args);
    }

    /**
     * Submission range as epoch seconds in string form, filled by getFromAndToDate and read by the
     * background query in setSubmissionGraph.
     */
    String fromDate = "", toDate = "";
    /**
     * Points range in the same form, filled by getFromAndToDatePoints; only fromPointsDate is
     * passed on to the database.
     */
    String fromPointsDate = "", toPointsDate = "";
    /**
     * Bound to the main looper so background results touch the views only on the UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * True until a graph gets a result it does not skip past; while true, an empty result moves
     * the spinner to the next period instead of showing the empty text.
     */
    private boolean flagValue = true, flagPointsValue = true;
    /**
     * Incremented on each submission load; a posted result is applied only if its captured value
     * still equals this field.
     */
    private int submissionRequest;
    private int pointsRequest;
    /**
     * Form points total as text; the string "0" hides the points card and forces the average to
     * "0".
     */
    String overAllPoints = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_layout_graph_summary, container, false);
        // getArguments() returns null unless the three-argument constructor or setArguments
        // supplied a bundle, so the fragment must be created that way.
        nid = getArguments().getInt("nid");
        rid = getArguments().getInt("rid");
        cust_guid = getArguments().getString("cust_guid");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        onDemandListView = (RecyclerView) rootView.findViewById(R.id.lvExp);
        fontName = getResources().getString(R.string.gotham_book);
        // The font is loaded from assets/fonts under the name held in a string resource, and both
        // spinner adapters use it for the selected item.
        gothamBook = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fontName);
        // Used only to report exceptions caught while setting up the two graphs.
        this.tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        HashMap<String, String> hm = InfogeonUtil.getCookieToken(getActivity());
        cookie = hm.get("Cookie");
        token = hm.get("token");
        // Must run before the points graph starts, because its posted result reads overAllPoints
        // to choose the average.
        overAllPoints = infogeonDatabaseHandler.getPointsFromNid(String.valueOf(nid));
        submissionChart = (BarChart) rootView.findViewById(R.id.chart);
        pointsChart = (BarChart) rootView.findViewById(R.id.pointsChart);
        periodsSpinner = (Spinner) rootView.findViewById(R.id.sp_periods);
        periodsSpinnerPoints = (Spinner) rootView.findViewById(R.id.sp_points_periods);
        submissionTotText = (CustomFontTextView) rootView.findViewById(R.id.submissionTotal);
        pointsToText = (CustomFontTextView) rootView.findViewById(R.id.pointsTotal);
        pointsEmptyText = (CustomFontTextView) rootView.findViewById(R.id.pointsEmptyView);
        submissionEmptyText = (CustomFontTextView) rootView.findViewById(R.id.submissionEmptyView);
        submissionProgress = (ProgressBar) rootView.findViewById(R.id.submissionProgress);
        pointsProgress = (ProgressBar) rootView.findViewById(R.id.pointsProgress);
        pointsHead = (CustomFontTextView) rootView.findViewById(R.id.pointsHead);
        pointsCardView = (CardView) rootView.findViewById(R.id.pointsCardView);
        pointsMaxPoints = (CustomFontTextView) rootView.findViewById(R.id.pointsFormTotal);
        pointsAvg = (CustomFontTextView) rootView.findViewById(R.id.pointsAvgTotal);
        // The ranges must be set before the graphs start, since both loads read the range fields
        // when their threads run.
        getFromAndToDate(0);
        getFromAndToDatePoints(0);
        // Android spinners also report their first selection once laid out, which reruns both
        // loads; the request counters keep only the newest result.
        setSpinnerData();
        setSubmissionGraph(0);
        setPointsGraph(0);
        // Fallback when the per-form value is "0": a positive total from getFormTotalPointsFromNid
        // replaces it, and String.valueOf turns 10.0 into "10.0", while 0 or less keeps "0".
        if (overAllPoints.equals("0")) {
            double points = infogeonDatabaseHandler.getFormTotalPointsFromNid((String.valueOf(nid)), "");
            if (points > 0)
                overAllPoints = String.valueOf(points);
        }
        pointsMaxPoints.setText(overAllPoints);
        // Only the card and header are hidden; the points query still runs and fills the hidden
        // chart.
        if (overAllPoints.equals("0")) {
            pointsCardView.setVisibility(View.GONE);
            pointsHead.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * pos is the spinner index 0 to 3. It is passed to the database query and decides whether an
     * empty result may advance to pos + 1.
     */
    private void setSubmissionGraph(final int pos) {
        try {
            submissionChart.animateXY(600, 600);
            submissionChart.setDrawBarShadow(false);
            submissionChart.setDrawValueAboveBar(true);
            submissionChart.setPinchZoom(false);
            submissionChart.setDrawGridBackground(false);
            submissionChart.setDrawBarShadow(false);
            submissionChart.setDrawGridBackground(false);
            submissionChart.getAxisLeft().setDrawGridLines(false);
            submissionChart.getLegend().setEnabled(false);
            final YAxis yl = submissionChart.getAxisLeft();
            yl.setDrawAxisLine(true);
            yl.setDrawGridLines(true);
            // Color is used through an instance here, but parseColor returns a plain int; the grid
            // starts light grey and turns transparent later if no data comes back.
            Color gridColor = new Color();
            yl.setGridColor(gridColor.parseColor("#D9D7D7"));

            submissionProgress.setVisibility(View.VISIBLE);
            // Captures this call's number. If the user picks 7 Days and then 30 Days, the first
            // result sees 1 != 2 and returns, and only the second is drawn.
            final int request = ++submissionRequest;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread so the database read does not block the UI; it
                    // reads fromDate and toDate as they stand when the thread runs.
                    final LinkedHashMap<String, Integer> submittedData = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeByDatesList(cust_guid, String.valueOf(nid), fromDate, toDate, pos);
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            // A stale result leaves the progress bar visible, because the newer
                            // request will hide it when it finishes.
                            if (request != submissionRequest)
                                return;
                            // The chart and total are filled even when the map is empty, so an
                            // empty period shows a total of 0.
                            setData(submittedData, submissionChart);
                            // No data for this period yet: move on to the next, longer period
                            if (submittedData.size() == 0 && pos != 3 && flagValue) {
                                // setSelection fires the spinner listener, which resets the date
                                // range and calls this method with pos + 1, so empty results step
                                // from Day to 7 Days to 30 Days to 12 Months.
                                periodsSpinner.setSelection(pos + 1);
                            } else {
                                if (submittedData.size() == 0) {
                                    // Clearing the flag ends auto-advance for the fragment's life,
                                    // so a later empty choice by the user shows the empty text
                                    // instead of jumping ahead.
                                    flagValue = false;
                                    submissionEmptyText.setVisibility(View.VISIBLE);
                                    Color gridColor = new Color();
                                    // A fully transparent grid hides the grid lines behind the
                                    // empty message.
                                    yl.setGridColor(gridColor.parseColor("#00000000"));
                                } else {
                                    flagValue = false;
                                    submissionEmptyText.setVisibility(View.GONE);
                                    Color gridColor = new Color();
                                    yl.setGridColor(gridColor.parseColor("#D9D7D7"));
                                }
                            }
                            // The chart is redrawn whether or not the result advanced the spinner.
                            submissionChart.invalidate();
                            submissionProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    /**
     * Turns a label-to-count map into one bar per key, in the map's iteration order, so a
     * LinkedHashMap keeps the database's order on the x axis.
     */
    private void setData(HashMap<String, Integer> hmSubTime, final BarChart mChart) {
        try {
            ArrayList<String> xVals = new ArrayList<String>();
            final ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
            Iterator<String> itrKeySet = hmSubTime.keySet().iterator();
            int c = 0, total = 0;
            while (itrKeySet.hasNext()) {
                String now = itrKeySet.next();
                xVals.add(now);
                // Each entry's x index is its position in the loop. For example,
                // {"Mon":2,"Tue":0,"Wed":5} gives bars at 0, 1 and 2 and a total of 7.
                yVals1.add(new BarEntry(hmSubTime.get(now), c));
                total += hmSubTime.get(now);
                c++;
            }
            String count = String.valueOf(total);
            // This method always writes the submission total, whichever chart it is given.
            submissionTotText.setText(count);
            final BarDataSet set1;
            set1 = new BarDataSet(yVals1, "Projects");
            Color color = new Color();
            set1.setColor(color.parseColor("#FFCC3E"));
            set1.setDrawValues(false);
            // Value labels start hidden and show rounded through MyValueFormatter once a bar is
            // selected.
            set1.setValueFormatter(new MyValueFormatter());
            BarData data = new BarData(xVals, set1);
            // Fewer than four bars get 90 percent spacing so that a few bars stay narrow; four or
            // more get 75 percent.
            if (hmSubTime.size() < 4) {
                set1.setBarSpacePercent(90);
            } else {
                set1.setBarSpacePercent(75);
            }
            Color color1 = new Color();
            set1.setHighLightColor(color1.parseColor("#FFCC3E"));
            mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, int i, Highlight highlight) {
                    // After the first selection, value labels are drawn and touch is switched off,
                    // so the chart takes no further taps until setData runs again and re-enables
                    // touch.
                    mChart.setTouchEnabled(true);
                    set1.setDrawValues(true);
                    mChart.setTouchEnabled(false);
                }

                @Override
                public void onNothingSelected() {

                }
            });
            mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            mChart.getAxisRight().setDrawAxisLine(false);
            mChart.getAxisRight().setEnabled(false);
            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.setDescription("");
            mChart.getXAxis().setDrawGridLines(false);
            mChart.setTouchEnabled(true);
            // The caller invalidates the chart afterwards; setData alone does not redraw it.
            mChart.setData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same construction as setData but with float points, writing the sum to pointsToText, where
     * setPointsGraph reads it back to work out the average.
     */
    private void setPointsData(HashMap<String, Float> hmSubTime, final BarChart mChart) {
        try {
            ArrayList<String> xVals = new ArrayList<String>();
            final ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
            Iterator<String> itrKeySet = hmSubTime.keySet().iterator();
            int c = 0;
            float total = 0.0f;
            while (itrKeySet.hasNext()) {
                String now = itrKeySet.next();
                xVals.add(now);
                yVals1.add(new BarEntry(hmSubTime.get(now), c));
                total += hmSubTime.get(now);
                c++;
            }
            // Whole sums drop the decimals: 12.0 shows as "12", while 12.5 stays "12.5", so
            // Float.parseFloat can read either form.
            if (total % 1 == 0) {
                pointsToText.setText(String.format("%.0f", total));
            } else {
                pointsToText.setText(String.valueOf(total));
            }
            final BarDataSet set1;
            set1 = new BarDataSet(yVals1, "Projects");
            Color color = new Color();
            set1.setColor(color.parseColor("#FFCC3E"));
            set1.setDrawValues(false);
            BarData data = new BarData(xVals, set1);
            if (hmSubTime.size() < 4) {
                set1.setBarSpacePercent(90);
            } else {
                set1.setBarSpacePercent(75);
            }
            Color color1 = new Color();
            set1.setHighLightColor(color1.parseColor("#FFCC3E"));
            mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, int i, Highlight highlight) {
                    mChart.setTouchEnabled(true);
                    set1.setDrawValues(true);
                    mChart.setTouchEnabled(false);
                }

                @Override
                public void onNothingSelected() {

                }
            });
            mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            mChart.getAxisRight().setDrawAxisLine(false);
            mChart.getAxisRight().setEnabled(false);
            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.setDescription("");
            mChart.getXAxis().setDrawGridLines(false);
            mChart.setTouchEnabled(true);
            mChart.setData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors setSubmissionGraph for points, with its own counter, flag and spinner, so the two
     * charts load independently.
     */
    private void setPointsGraph(final int pos) {
        try {
            pointsChart.animateXY(600, 600);
            pointsChart.setDrawBarShadow(false);
            pointsChart.setDrawValueAboveBar(true);
            pointsChart.setPinchZoom(false);
            pointsChart.setDrawGridBackground(false);
            pointsChart.setDrawBarShadow(false);
            pointsChart.setDrawGridBackground(false);
            pointsChart.getAxisLeft().setDrawGridLines(false);
            pointsChart.getLegend().setEnabled(false);
            final YAxis yl = pointsChart.getAxisLeft();
            yl.setDrawAxisLine(true);
            yl.setDrawGridLines(true);
            Color gridColor = new Color();
            yl.setGridColor(gridColor.parseColor("#D9D7D7"));

            pointsProgress.setVisibility(View.VISIBLE);
            // Same stale-result guard as the submission graph, using pointsRequest.
            final int request = ++pointsRequest;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The first query maps submission ids within the points range. Its size is the
                    // submission count used as the divisor, and the map is handed to the second
                    // query, which sums points per date label.
                    final HashMap<Integer, String> sidSubmittedData = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeBySidList(cust_guid, String.valueOf(nid), fromPointsDate, "");
                    final LinkedHashMap<String, Float> submittedData = infogeonDatabaseHandler.getSubmittedReportSubmittedPointsByDatesList(String.valueOf(nid), sidSubmittedData, pos, "");
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            // A stale result leaves the progress bar visible, because the newer
                            // request will hide it when it finishes.
                            if (request != pointsRequest)
                                return;
                            System.out.println("submiited points graph1>>" + sidSubmittedData.size());
                            // Must run before the average below, which reads the total this call
                            // writes into pointsToText.
                            setPointsData(submittedData, pointsChart);
                            // No data for this period yet: move on to the next, longer period
                            if (submittedData.size() == 0 && pos != 3 && flagPointsValue) {
                                // As with submissions, setSelection triggers the points listener,
                                // which recomputes the points range and reloads at pos + 1.
                                periodsSpinnerPoints.setSelection(pos + 1);
                            } else {
                                if (submittedData.size() == 0) {
                                    flagPointsValue = false;
                                    pointsEmptyText.setVisibility(View.VISIBLE);
                                    Color gridColor = new Color();
                                    yl.setGridColor(gridColor.parseColor("#00000000"));
                                } else {
                                    flagPointsValue = false;
                                    pointsEmptyText.setVisibility(View.GONE);
                                    Color gridColor = new Color();
                                    yl.setGridColor(gridColor.parseColor("#D9D7D7"));
                                }
                            }
                            try {
                                // The average is points per submission. For example, a total of
                                // "15" over 4 submissions gives 3.75, shown as "3.75".
                                if (overAllPoints.equals("0") || sidSubmittedData.size() <= 0) {
                                    pointsAvg.setText("0");
                                } else {
                                    System.out.println("points to text>" + pointsToText.getText().toString());
                                    double average = (Float.parseFloat(pointsToText.getText().toString()) / (double) sidSubmittedData.size());
                                    pointsAvg.setText(String.format("%.2f", average));
                                }
                            } catch (Exception e) {
                            }

                            pointsChart.invalidate();
                            pointsProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    /**
     * Both spinners share the periods array, so positions mean the same period in each, and each
     * listener reloads only its own graph.
     */
    private void setSpinnerData() {
        ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner, periods) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only the closed spinner view is restyled, with centred text, the loaded font and
                // the action bar colour; the drop-down rows keep the platform layout.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setGravity(Gravity.CENTER);
                ((TextView) v).setTypeface(gothamBook);
                ((TextView) v).setTextColor(getResources().getColor(R.color.actionBarColor));
                ((TextView) v).setPadding(0, 3, 3, 3);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }
        };
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodsSpinner.setPadding(15, 5, 25, 5);
        periodsSpinner.setAdapter(roleAdapter);
        periodsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The range must be updated before the graph starts, because the background thread
                // reads the fields rather than taking them as arguments.
                getFromAndToDate(position);
                setSubmissionGraph(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> roleAdapterPoints = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner, periods) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setGravity(Gravity.CENTER);
                ((TextView) v).setTypeface(gothamBook);
                ((TextView) v).setTextColor(getResources().getColor(R.color.actionBarColor));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }
        };
        roleAdapterPoints.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodsSpinnerPoints.setPadding(15, 5, 25, 5);
        periodsSpinnerPoints.setAdapter(roleAdapterPoints);
        periodsSpinnerPoints.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same order as for submissions, with the points range fields.
                getFromAndToDatePoints(position);
                setPointsGraph(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills the given chart with twelve fixed bars labelled Jan to Dec in a blue colour, with
     * touch turned off; count and range are not read.
     */
    private void setDataPoints(int count, float range, BarChart chart) {

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        yVals1.add(new BarEntry(3f, 0));
        yVals1.add(new BarEntry(7f, 1));
        yVals1.add(new BarEntry(2f, 2));
        yVals1.add(new BarEntry(5f, 3));
        yVals1.add(new BarEntry(6f, 4));
        yVals1.add(new BarEntry(3f, 5));
        yVals1.add(new BarEntry(2f, 6));
        yVals1.add(new BarEntry(8f, 7));
        yVals1.add(new BarEntry(6f, 8));
        yVals1.add(new BarEntry(1f, 9));
        yVals1.add(new BarEntry(9f, 10));
        yVals1.add(new BarEntry(3f, 11));

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "Projects");

        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("Jan");
        xVals.add("Feb");
        xVals.add("Mar");
        xVals.add("Apr");
        xVals.add("May");
        xVals.add("Jun");
        xVals.add("Jul");
        xVals.add("Aug");
        xVals.add("Sep");
        xVals.add("Oct");
        xVals.add("Nov");
        xVals.add("Dec");


        Color color = new Color();
        set1.setColor(color.parseColor("#00aadc"));
        set1.setDrawValues(false);
        BarData data = new BarData(xVals, set1);
        set1.setBarSpacePercent(70);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDescription("");
        chart.getXAxis().setDrawGridLines(false);
        chart.setTouchEnabled(false);

        chart.setData(data);
    }

    /**
     * Rounds each shown value to a whole number, so 2.5 shows as "3" and 2.4 as "2". It is
     * attached only to the submission data set.
     */
    public class MyValueFormatter implements ValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return "" + Math.round(value);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds a list holding one green data set of six fixed values, at x indexes 0 to 5.
     */
    private ArrayList<IBarDataSet> getDataSet() {
        ArrayList<IBarDataSet> dataSets = null;

        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        BarEntry v1e1 = new BarEntry(110.000f, 0); // Jan
        valueSet1.add(v1e1);
        BarEntry v1e2 = new BarEntry(40.000f, 1); // Feb
        valueSet1.add(v1e2);
        BarEntry v1e3 = new BarEntry(60.000f, 2); // Mar
        valueSet1.add(v1e3);
        BarEntry v1e4 = new BarEntry(30.000f, 3); // Apr
        valueSet1.add(v1e4);
        BarEntry v1e5 = new BarEntry(90.000f, 4); // May
        valueSet1.add(v1e5);
        BarEntry v1e6 = new BarEntry(100.000f, 5); // Jun
        valueSet1.add(v1e6);


        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "Brand 1");
        barDataSet1.setColor(Color.rgb(0, 155, 0));

        dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);

        return dataSets;
    }

    /**
     * Six month labels in the same order as the entries from getDataSet.
     */
    private ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<>();
        xAxis.add("JAN");
        xAxis.add("FEB");
        xAxis.add("MAR");
        xAxis.add("APR");
        xAxis.add("MAY");
        xAxis.add("JUN");

        return xAxis;
    }

    /**
     * This maps a periods index to fromDate and toDate. Index 0 is today, and 1, 2 and 3 run from
     * the days 7, 30 and 365 back to the end of today. Any other index, or an exception, leaves
     * the previous values in place.
     */
    private void getFromAndToDate(int pos) {
        try {
            // Formatting to "dd-MM-yyyy" and parsing back drops the time of day, so every range
            // starts at midnight in the device's time zone.
            if (pos == 0) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Date d = c.getTime();
                String formattedDate = df.format(d);
                fromDate = String.valueOf(getUnixTimeFromDate(formattedDate));
                toDate = String.valueOf(getLastUnixTimeFromDate(formattedDate));
            } else if (pos == 1) {
                // For 7 Days the range runs from the start of the day seven days back to 23:59:59
                // today, covering eight calendar days.
                Calendar today = Calendar.getInstance();
                today.add(Calendar.DAY_OF_YEAR, -7);
                Date d = today.getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = df.format(d);
                fromDate = String.valueOf(getUnixTimeFromDate(formattedDate));
                toDate = String.valueOf(getLastUnixTimeFromDate(df.format(new Date())));
            } else if (pos == 2) {
                Calendar today = Calendar.getInstance();
                today.add(Calendar.DAY_OF_YEAR, -30);
                Date d = today.getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = df.format(d);
                fromDate = String.valueOf(getUnixTimeFromDate(formattedDate));
                toDate = String.valueOf(getLastUnixTimeFromDate(df.format(new Date())));
            } else if (pos == 3) {
                Calendar today = Calendar.getInstance();
                today.add(Calendar.DAY_OF_YEAR, -365);
                Date d = today.getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = df.format(d);
                fromDate = String.valueOf(getUnixTimeFromDate(formattedDate));
                toDate = String.valueOf(getLastUnixTimeFromDate(df.format(new Date())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills fromPointsDate the same way as getFromAndToDate, but toPointsDate is the last second
     * of that same starting day rather than of today.
     */
    private void getFromAndToDatePoints(int pos) {
        try {
            if (pos == 0) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Date d = c.getTime();
                String formattedDate = df.format(d);
                fromPointsDate = String.valueOf(getUnixTimeFromDate(formattedDate));
                toPointsDate = String.valueOf(getLastUnixTimeFromDate(formattedDate));
            } else if (pos == 1) {
                Calendar today = Calendar.getInstance();
                today.add(Calendar.DAY_OF_YEAR, -7);
                Date d = today.getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = df.format(d);
                fromPointsDate = String.valueOf(getUnixTimeFromDate(formattedDate));
                // For pos 1, 2 and 3 the end is taken from formattedDate, the start day, not from
                // new Date().
                toPointsDate = String.valueOf(getLastUnixTimeFromDate(formattedDate));
            } else if (pos == 2) {
                Calendar today = Calendar.getInstance();
                today.add(Calendar.DAY_OF_YEAR, -30);
                Date d = today.getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = df.format(d);
                fromPointsDate = String.valueOf(getUnixTimeFromDate(formattedDate));
                toPointsDate = String.valueOf(getLastUnixTimeFromDate(formattedDate));
            } else if (pos == 3) {
                Calendar today = Calendar.getInstance();
                today.add(Calendar.DAY_OF_YEAR, -365);
                Date d = today.getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = df.format(d);
                fromPointsDate = String.valueOf(getUnixTimeFromDate(formattedDate));
                toPointsDate = String.valueOf(getLastUnixTimeFromDate(formattedDate));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This turns a "dd-MM-yyyy" string into seconds since the epoch at 00:00:00 of that day in the
     * device's time zone, the zone it was formatted in. A string that cannot be split or parsed
     * yields 0.
     */
    private long getUnixTimeFromDate(String date) {
        long unixtime = 0;
        try {
            String day, month, year;
            // A string with fewer than three dash-separated parts throws here, and the catch
            // leaves unixtime at 0.
            String[] arrDate = date.split("-");
            year = arrDate[2];
            month = arrDate[1];
            day = arrDate[0];
            // DD-MM-YYYY is reordered into YYYYMMDD followed by six zeros to match the pattern
            // below.
            String unix = year + month + day + "000000";
            String pattern = "yyyyMMddHHmmss";
            DateFormat df = new SimpleDateFormat(pattern);
            Date formatted_date = df.parse(unix);
            unixtime = (formatted_date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Date.getTime is in milliseconds, so dividing by 1000 gives seconds; failure returns 0.
        return unixtime / 1000;
    }

    /**
     * This takes the same input as getUnixTimeFromDate but returns the last second of that day.
     */
    private long getLastUnixTimeFromDate(String date) {
        long unixtime = 0;
        try {
            String day, month, year;
            String[] arrDate = date.split("-");
            year = arrDate[2];
            month = arrDate[1];
            day = arrDate[0];
            // the last second of the given day
            String unix = year + month + day + "235959";
            String pattern = "yyyyMMddHHmmss";
            DateFormat df = new SimpleDateFormat(pattern);
            Date formatted_date = df.parse(unix);
            // On a day with no clock change, the result is exactly 86399 seconds after
            // getUnixTimeFromDate for the same string.
            unixtime = (formatted_date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unixtime / 1000;
    }
}
