/*
 * Shows periodic reports in a to-do tab and a done tab as expandable groups in one RecyclerView,
 * built from the local database. Each tab's data is assembled on a worker thread or in the calling
 * method, then posted through a main-looper Handler that swaps in a fresh adapter and toggles the
 * empty view. Pull-to-refresh starts two other downloads and getReportList, which fetches the
 * report list, reconciles it with stored rows, stores webform field configs for new nids, and then
 * rebuilds the to-do tab. The to_flag field records the visible tab and decides which data
 * filterBySearch and both height helpers use.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Must be hosted by a HomePageActivity, because onCreateView casts getActivity() to that type and
 * the refresh, resume and scroll paths call back into it.
 */
public class PeriodicToDoActivity extends Fragment {

    HomePageActivity homePageActivity;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Loaded once in onCreateView and handed to every adapter this class creates, including the
     * filtered ones.
     */
    HashMap<Integer, String> userGroupDB;

    CustomFontTextView to_doButton,doneButton,emptyView;
    ProgressBar progressBar;

    RecyclerView expListView;
    RelativeLayout emptyRelative;
    private RecyclerView.OnScrollListener scrollListener;


    ExpandableListAdapter listAdapter;
    ExpandableListDoneReportAdapter listDoneAdapter;

    /**
     * True while the to-do tab is shown. Both builders and getReportList's onPostExecute set it,
     * and filterBySearch and the height helpers branch on it.
     */
    private boolean to_flag = true;
    /**
     * Static, so it outlives any one fragment instance. Nothing in this class sets it to true;
     * onResume reads it, rebuilds the to-do tab when it is set, and clears it.
     */
    public static boolean periodicTodoItemClicked;
    /**
     * Bound to the main looper so the builders can post view changes from the worker thread,
     * because views may only be touched on the main thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    /**
     * Header beans keyed by a 0-based group index in insertion order, matching the order of the
     * header items handed to the adapter; rebuilt on each to-do build.
     */
    LinkedHashMap<Integer, ReportListBean> _newListDataHeader;
    /**
     * Child lists under the same 0-based keys as _newListDataHeader, so the header and children
     * for one group share a key.
     */
    LinkedHashMap<Integer, List<ReportListBean>> originalListDataChild;
    /**
     * Done-tab counterpart of _newListDataHeader, keyed by group index and rebuilt on each done
     * build.
     */
    LinkedHashMap<Integer, WebformReportBean> _newDoneListDataHeader;
    /**
     * Done-tab child lists under the same keys as _newDoneListDataHeader.
     */
    LinkedHashMap<Integer, List<WebformReportBean>> originalDoneListDataChild;

    /**
     * Top-level rows from the last to-do build; deleteReportsOfOtherGroups iterates it, so that
     * method needs periodicToListData to have run first.
     */
    List<ReportListBean> periodicReportList;
    List<WebformReportBean> periodicDoneReportList;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    SwipeRefreshLayout swipeView;
    /**
     * Both lists are replaced by newly built ones on each rebuild.
     */
    List<ExpandableRecyclerPeriodicToDoAdapter.Item> dataValuesTodo = new ArrayList<>();
    /**
     * filterBySearch always filters from these full lists, never from a previous filter result, so
     * each new query starts from the whole tab.
     */
    List<ExpandableRecyclerPeriodicDoneAdapter.Item> dataValuesDone = new ArrayList<>();


    /**
     * Static, so every instance shares the values last read in onCreateView; all web service calls
     * here send them.
     */
    private static String cookie,token;
    private static int openGropuId=-1;
    /**
     * Receives non-fatal exception hits from every catch block that reports.
     */
    Tracker tracker;

    public PeriodicToDoActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_periodic_report_list, container, false);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        expListView = (RecyclerView) rootView.findViewById(R.id.lvExp);
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        expListView.setLayoutManager(linearLayout);
        expListView.setItemAnimator(new DefaultItemAnimator());
        expListView.addItemDecoration(new DividerItemDecoration(5));

        emptyRelative = (RelativeLayout)rootView.findViewById(R.id.empty_view);
        emptyView = (CustomFontTextView) rootView.findViewById(android.R.id.empty);

        to_doButton = (CustomFontTextView) rootView.findViewById(R.id.to_do_button);
        doneButton = (CustomFontTextView) rootView.findViewById(R.id.done_button);
        swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Throws ClassCastException if the host is any other activity type.
        homePageActivity = (HomePageActivity) getActivity();

        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        // This store holds last_report_pulled_time, which getReportList reads before each pull and
        // advances after a successful insert.
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");
        userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();

        // The to-do tab is shown first; its tab colours are applied later inside the posted
        // runnable of periodicToListData.
        to_flag = true;

        setUpToDoLocalData();


        to_doButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Tapping the tab that is already active does nothing, so no redundant rebuild
                // runs.
                if(!to_flag) {
                    to_flag = true;
                    setUpToDoLocalData();
                }
            }
        });


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The done tab's colours are set here at once, whereas the to-do colours are set
                // by periodicToListData when its data is ready.
                if(to_flag) {
                    to_flag = false;
                    to_doButton.setBackgroundResource(R.drawable.list_shape_grey);
                    doneButton.setBackgroundResource(R.drawable.list_shape_blue);
                    to_doButton.setPadding(20, 8, 20, 8);
                    doneButton.setPadding(20, 8, 20, 8);
                    setUpDoneLocalData();
                }
            }
        });

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped at once and a Snackbar explains why. Online,
                // getReportList's onPostExecute later stops the spinner and rebuilds the to-do
                // tab.
                if (InfogeonUtil.isOnline(getActivity())) {
                    swipeView.setRefreshing(true);
                    new DownloadUserProfileInformationAsycTask().getUserData(getActivity(), cookie, token);
                    new DownloadFormFIeldPointsAsycTask().getAllFormFieldPoints(getActivity(), cookie, token);
                    getReportList();
                } else {
                    swipeView.setRefreshing(false);
                    Snackbar.make(rootView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }



    /**
     * Shows the progress bar on the main thread, then runs the database build on a plain thread so
     * the queries do not block the UI. The bar is hidden only by the runnable the builder posts,
     * which is reached when the build ends without an exception.
     */
    private void setUpToDoLocalData(){
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                periodicToListData();
            }
        }).start();
    }

    /**
     * Same pattern as setUpToDoLocalData, for the done tab.
     */
    private void setUpDoneLocalData(){
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                periodicDoneListData();
            }
        }).start();
    }



    @Override
    public void onResume() {
        super.onResume();

        // Here periodicToListData runs directly on the main thread, so its database queries run on
        // the UI thread; the adapter swap still waits for the posted runnable.
        if(periodicTodoItemClicked) {
            homePageActivity.setCountOnReport();
            to_flag = true;
            periodicToListData();
            periodicTodoItemClicked = false;
        }
    }

    /**
     * Builds the to-do groups. For each top-level periodic report, a report with no matching
     * submitted rows takes all its children by rid. Otherwise the children are narrowed by the
     * rdid of the first submitted row. A report whose child query is empty is dropped, and count
     * advances only for kept reports, so keys stay dense. For example, with three reports where
     * the second has no children, keys 0 and 1 hold the first and third.
     */
    private void periodicToListData() {

        try {
            // Set before the queries so filterBySearch already targets the to-do tab while this
            // build is running.
            to_flag = true;
            periodicReportList = infogeonDatabaseHandler.getReportList(ReportFormConstant.PERIODIC,"","","");
            originalListDataChild = new LinkedHashMap<>();
            _newListDataHeader = new LinkedHashMap<>();
            // Filled in a local list and only assigned to dataValuesTodo in the posted runnable,
            // so the adapter and filterBySearch never see a half-built list.
            final List<ExpandableRecyclerPeriodicToDoAdapter.Item> newValuesTodo = new ArrayList<>();
            int count=0;
            for (ReportListBean reportLBean : periodicReportList){
                int rid=reportLBean.getRid();
                List<WebformReportBean> webformSubmitted=infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(reportLBean.getRid()),"1","1","");
                // An empty result means no submitted row matched this rid and arguments, which
                // selects the unfiltered child query below.
                if(webformSubmitted.isEmpty()){
                    List<ReportListBean> childList=infogeonDatabaseHandler.getReportList(ReportFormConstant.PERIODIC,String.valueOf(rid),"","");
                    if(!childList.isEmpty()){
                        // Records the child count on the header bean.
                        reportLBean.setNoReports(childList.size());
                        final ExpandableRecyclerPeriodicToDoAdapter.Item parent = new ExpandableRecyclerPeriodicToDoAdapter.Item(ExpandableRecyclerPeriodicToDoAdapter.HEADER, reportLBean);
                        _newListDataHeader.put(count, reportLBean);
                        originalListDataChild.put(count,childList);
                        // Only header items go into the list passed to the adapter; each group's
                        // children travel inside the header's invisibleChildren.
                        parent.invisibleChildren = new ArrayList<>();
                        for (int i = 0; i < childList.size(); i++) {
                            parent.invisibleChildren.add(new ExpandableRecyclerPeriodicToDoAdapter.Item(ExpandableRecyclerPeriodicToDoAdapter.CHILD, childList.get(i)));
                        }
                        newValuesTodo.add(parent);
                        count++;
                    }
                }
                else{
                    // Only the first submitted row's rdid is used to narrow the children, even if
                    // several rows came back.
                    List<ReportListBean> childList=infogeonDatabaseHandler.getReportList(ReportFormConstant.PERIODIC,String.valueOf(rid),"",String.valueOf(webformSubmitted.get(0).getRdid()));
                    if(!childList.isEmpty()){
                        reportLBean.setNoReports(childList.size());
                        // The header takes points_form from its first child, which exists because
                        // the list was just checked to be non-empty.
                        reportLBean.setPoints_form(childList.get(0).getPoints_form());
                        final ExpandableRecyclerPeriodicToDoAdapter.Item parent = new ExpandableRecyclerPeriodicToDoAdapter.Item(ExpandableRecyclerPeriodicToDoAdapter.HEADER, reportLBean);
                        _newListDataHeader.put(count, reportLBean);
                        originalListDataChild.put(count,childList);
                        parent.invisibleChildren = new ArrayList<>();
                        for (int i = 0; i < childList.size(); i++) {
                            parent.invisibleChildren.add(new ExpandableRecyclerPeriodicToDoAdapter.Item(ExpandableRecyclerPeriodicToDoAdapter.CHILD, childList.get(i)));
                        }
                        newValuesTodo.add(parent);
                        count++;
                    }

                }
            }


            refresh.post(new Runnable() {
                @Override
                public void run() {
                    to_doButton.setBackgroundResource(R.drawable.list_shape_blue);
                    doneButton.setBackgroundResource(R.drawable.list_shape_grey);
                    to_doButton.setPadding(20, 8, 20, 8);
                    doneButton.setPadding(20, 8, 20, 8);

                    dataValuesTodo = newValuesTodo;
                    // A new adapter is created on each build rather than updating the old one, so
                    // the adapter always holds exactly dataValuesTodo.
                    expListView.setAdapter(new ExpandableRecyclerPeriodicToDoAdapter(getActivity(),dataValuesTodo,userGroupDB));

                    // An empty result hides the list and shows the empty panel with a to-do
                    // specific message.
                    if (dataValuesTodo.size() == 0) {
                        emptyView.setText("No reports to submit");
                        expListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyRelative.setVisibility(View.VISIBLE);
                    } else {
                        emptyRelative.setVisibility(View.GONE);
                        expListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    final HomePageActivity homePageActivity = (HomePageActivity) getActivity();

                    // The previous listener is removed first. Without this, each rebuild would
                    // stack another listener and every scroll would toggle the bottom navigation
                    // once per stacked listener.
                    if (scrollListener != null)
                        expListView.removeOnScrollListener(scrollListener);
                    scrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // The bottom navigation shows only when scrolling is idle and hides
                            // while dragging or settling.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                homePageActivity.showOrHideBottomNavigation(true);
                            } else {
                                homePageActivity.showOrHideBottomNavigation(false);
                            }
                        }
                    };
                    expListView.addOnScrollListener(scrollListener);

                    // Hidden last, after the adapter and empty state are in place.
                    progressBar.setVisibility(View.GONE);


                }
            });
        }catch (Exception e){
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional exceptionParser implementation
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }

    }


    /**
     * Builds the done groups from all submitted rows, making one header per run of rows that share
     * a rid. Because it only compares each row with the previous one, it relies on rows of one rid
     * being consecutive. For example, rids 4, 4, 9 yield headers for 4 and 9. Since pastRid starts
     * at 0, leading rows with rid 0 never produce a header.
     */
    private void periodicDoneListData() {
        try {
            periodicDoneReportList = infogeonDatabaseHandler.getSubmittedReportList("","1","","");
            originalDoneListDataChild = new LinkedHashMap<>();
            _newDoneListDataHeader = new LinkedHashMap<>();
            final List<ExpandableRecyclerPeriodicDoneAdapter.Item> newValuesDone = new ArrayList<>();
            int count=0;
            int pastRid=0;
            int rid;
            for (WebformReportBean reportLBean : periodicDoneReportList){
                // The header reuses the first row of each rid run as its bean, overwriting fields
                // from the report metadata below.
                if(pastRid!=reportLBean.getRid()) {

                    rid=reportLBean.getRid();
                    try {
                        // If no report metadata matches, the whole rid is skipped; any exception
                        // here skips only this rid, not the build.
                        List<ReportListBean> reportList = infogeonDatabaseHandler.getReportListFromSubmitted(ReportFormConstant.PERIODIC, String.valueOf(rid), "1", "");
                        if(reportList.size()>0){
                            // The children are every submitted row for this rid, fetched
                            // separately from the rows being iterated.
                            List<WebformReportBean> childList=infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(rid),"1","","");
                            reportLBean.setReportName(reportList.get(0).getTitle());
                            reportLBean.setGid(reportList.get(0).getGid());
                            reportLBean.setPeriodicType(reportList.get(0).getPeriodicType());
                            reportLBean.setNoReports(childList.size());
                            reportLBean.setRid(rid);
                            reportLBean.setNid(reportLBean.getNid());
                            final ExpandableRecyclerPeriodicDoneAdapter.Item parent = new ExpandableRecyclerPeriodicDoneAdapter.Item(ExpandableRecyclerPeriodicDoneAdapter.HEADER, reportLBean);
                            _newDoneListDataHeader.put(count, reportLBean);
                            originalDoneListDataChild.put(count,childList);
                            parent.invisibleChildren = new ArrayList<>();
                            for (int i = 0; i < childList.size(); i++) {
                                // Each child gets the same report title as its header.
                                childList.get(i).setReportName(reportList.get(0).getTitle());
                                parent.invisibleChildren.add(new ExpandableRecyclerPeriodicDoneAdapter.Item(ExpandableRecyclerPeriodicDoneAdapter.CHILD, childList.get(i)));
                            }
                            newValuesDone.add(parent);
                            count++;
                        }
                    }catch (Exception e){
                        // a report that fails to load is skipped
                    }

                    // Updated even when the rid was skipped, so the later rows of that rid are not
                    // retried.
                    pastRid=rid;
                }
            }

            refresh.post(new Runnable() {
                @Override
                public void run() {

                    dataValuesDone = newValuesDone;
                    // Same pattern as the to-do tab: the full list is stored, then wrapped in a
                    // fresh adapter.
                    expListView.setAdapter(new ExpandableRecyclerPeriodicDoneAdapter(getActivity(),dataValuesDone,userGroupDB));

                    if (dataValuesDone.size() == 0) {
                        emptyView.setText("No reports have been submitted");
                        expListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyRelative.setVisibility(View.VISIBLE);


                } else {
                        emptyView.setVisibility(View.GONE);
                        expListView.setVisibility(View.VISIBLE);
                        emptyRelative.setVisibility(View.GONE);
                    }



                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional exceptionParser implementation
                                    .getDescription(Thread.currentThread().getName(),e) )
                    .setFatal(false)
                    .build());

        }

    }

    /**
     * Deletes, by nid, every row of the last to-do build whose gid is not among the user's group
     * ids, which are collected as strings. TreeSet collapses repeated nids into one entry, and
     * nothing is deleted when every report matches a group. If periodicReportList is still null,
     * the loop throws and the catch reports it.
     */
    void deleteReportsOfOtherGroups(){
        try {
            List<String> groupId = new ArrayList<>();
            TreeSet<Integer> delIds = new TreeSet<>();

            List<UserGroupBean> usergroups = infogeonDatabaseHandler.getUserGroupData(-1);
            for (UserGroupBean userGroup : usergroups)
                groupId.add(String.valueOf(userGroup.getGid()));


            for (ReportListBean reporListBeanTemp : periodicReportList) {
                if (!groupId.contains(reporListBeanTemp.getGid()))
                    delIds.add(reporListBeanTemp.getNid());
            }

            if (!delIds.isEmpty()) {
                infogeonDatabaseHandler.deleteReports(delIds);
            }
        }catch (Exception e){
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional exceptionParser implementation
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Sizes an ExpandableListView to its full content. It measures each group view and each child
     * of expanded groups with measure(0, 0), meaning unspecified width and height, then adds the
     * divider height once per gap. For example, 3 groups of 60px with one expanded group of 2
     * children of 40px and a 2px divider give 180 + 80 + 2*2 = 264. With no groups the divider
     * term is negative.
     */
    private void setListViewHeight(ExpandableListView listView) {
        try {
            int totalHeight = 0;
            // to_flag chooses between listAdapter and listDoneAdapter, so the flag must match the
            // adapter the view shows.
            if(to_flag) {
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    View groupItem = listAdapter.getGroupView(i, true, null, listView);
                    groupItem.measure(0, 0);

                    totalHeight += groupItem.getMeasuredHeight();

                    if (listView.isGroupExpanded(i)) {
                        for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                            View listItem = listAdapter.getChildView(i, j, false, null, listView);
                            listItem.measure(0, 0);
                            totalHeight += listItem.getMeasuredHeight();
                        }
                    }
                }

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
                params.height = height;


                listView.setLayoutParams(params);
                listView.requestLayout();



            } else{


                for (int i = 0; i < listDoneAdapter.getGroupCount(); i++) {
                    View groupItem = listDoneAdapter.getGroupView(i, true, null, listView);
                    groupItem.measure(0, 0);

                    totalHeight += groupItem.getMeasuredHeight();

                    if (listView.isGroupExpanded(i)) {
                        for (int j = 0; j < listDoneAdapter.getChildrenCount(i); j++) {
                            View listItem = listDoneAdapter.getChildView(i, j, false, null, listView);
                            listItem.measure(0, 0);
                            totalHeight += listItem.getMeasuredHeight();
                        }
                    }
                }

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                int height = totalHeight + (listView.getDividerHeight() * (listDoneAdapter.getGroupCount() - 1));
                params.height = height;


                listView.setLayoutParams(params);
                listView.requestLayout();



            }

        }catch (Exception e){
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional exceptionParser implementation
                                    .getDescription(Thread.currentThread().getName(),e))
                    .setFatal(false)
                    .build());
        }
    }

 /**
  * Computes the height the list will have after the given group toggles. It counts children for a
  * group that is expanded and is not the toggled one, or for the toggled group while it is still
  * collapsed. For example, if group 1 is collapsed and passed in, its children are counted now.
  * Results under 10px become 200, which also covers an empty list where the divider term makes the
  * sum negative.
  */
 private void setListViewHeight(ExpandableListView listView, int group) {

        try {
            if(to_flag) {
                int totalHeight = 0,height;
                ExpandableListAdapter listAdapter = this.listAdapter;
                // Children are measured at the exact list width so that wrapped text reports its
                // real height.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    View groupItem = listAdapter.getGroupView(i, false, null, listView);
                    groupItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += groupItem.getMeasuredHeight();

                    // Expanded state XOR being the toggled group: the toggled group is counted in
                    // its future state, all others in their current one.
                    if (((listView.isGroupExpanded(i) && i != group)
                            || (!listView.isGroupExpanded(i) && i == group))) {

                        for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                            View listItem = listAdapter.getChildView(i, j, false, null, listView);
                            listItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
                            totalHeight += listItem.getMeasuredHeight();

                        }
                    }
                }

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
                if (height < 10)
                    height = 200;
                params.height = height;

                listView.setLayoutParams(params);
                listView.requestLayout();


            } else {

                int totalHeight = 0,height;
                ExpandableListDoneReportAdapter listAdapter = this.listDoneAdapter;
                // Same exact-width measuring as the to-do branch, so wrapped text in done rows
                // reports its real height.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    View groupItem = listAdapter.getGroupView(i, false, null, listView);
                    groupItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += groupItem.getMeasuredHeight();

                    if (((listView.isGroupExpanded(i) && i != group)
                            || (!listView.isGroupExpanded(i) && i == group))) {

                        for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                            View listItem = listAdapter.getChildView(i, j, false, null, listView);
                            listItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
                            totalHeight += listItem.getMeasuredHeight();

                        }
                    }
                }

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
                if (height < 10)
                    height = 200;
                params.height = height;

                listView.setLayoutParams(params);
                listView.requestLayout();



            }
        }catch (Exception e){
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional exceptionParser implementation
                                    .getDescription(Thread.currentThread().getName(),e))
                    .setFatal(false)
                    .build());
        }
    }


    /**
     * Runs the report pull on an AsyncTask. It sends the last pulled time, parses the report list,
     * and deletes stored rows that equal incoming ones and nids that repeat or already have
     * webform fields. It downloads field configs for the remaining nids and inserts the reports.
     * Afterwards the main thread stops the spinner and rebuilds the to-do tab.
     */
    private void getReportList(){

        new AsyncTask<Void, Void, List<ReportListBean>>() {
            @Override
            protected List<ReportListBean> doInBackground(Void... voids) {
                List<ReportListBean> reportBeans = new ArrayList<>();
                try {
                    // Defaults to "0" when nothing has been pulled yet.
                    String lastPulledTime = sharedPreferences.getString("last_report_pulled_time", "0");
                    String startOfDateTimeStamp = InfogeonUtil.startOfDayTimeStamp();
                    System.out.println("peri last pull time>>" + lastPulledTime);

                    String response = WebServiceUtil.callWebServiceReportList(cookie, token, lastPulledTime);
                    // Read right after the call because the call sets this static field; the body
                    // is processed only when it is "200".
                    String responseMessageCode = WebServiceUtil.responseMessageCode;

                    if (responseMessageCode.equalsIgnoreCase("200")) {
                        // Bodies of 50 characters or fewer are treated as carrying no reports, so
                        // nothing is stored or advanced.
                        if (response.length() > 50) {
                            reportBeans = JSONUtil.parseJSONResponseReportList(response);
                            List<ReportListBean> storedReports = infogeonDatabaseHandler.getReportListToCheckAlreadyStored();
                            List<ReportListBean> newReports = new ArrayList<>();
                            HashSet<String> delIds = new HashSet<>();


                            // The comparison and the due-date filter run only when reports are
                            // already stored, so on a first sync newReports stays empty.
                            if (!storedReports.isEmpty()) {
                                for (ReportListBean storedReport : storedReports) {
                                    for (ReportListBean reportList : reportBeans) {
                                        // Rids of stored rows that equal an incoming report are
                                        // collected for deletion before the insert.
                                        if (storedReport.equals(reportList))
                                            delIds.add(String.valueOf(reportList.getRid()));
                                    }
                                }

                                for (ReportListBean reportTemp : reportBeans) {
                                    // Keeps reports due at or after the start of today, plus those
                                    // whose due date is "0". With a start of 500, due 499 is
                                    // dropped and due 500 is kept. A non-numeric due date throws
                                    // and the outer catch ends the whole sync.
                                    if ((Long.parseLong(reportTemp.getDueDate()) >= Long.parseLong(startOfDateTimeStamp)) || reportTemp.getDueDate().equalsIgnoreCase("0")) {
                                        newReports.add(reportTemp);
                                    }
                                }

                            }

                            if (!delIds.isEmpty())
                                infogeonDatabaseHandler.deleteReportsFromReportList(delIds);

                            TreeSet<Integer> uniqueIds = new TreeSet<>();
                            TreeSet<Integer> delIds1 = new TreeSet<>();

                            List<Integer> existingWebFormIds = infogeonDatabaseHandler.getExistingWebFormNid();
                            for (ReportListBean reportTemp : reportBeans) {
                                // TreeSet.add returns false for a nid already seen, so only the
                                // first occurrence of a nid without stored fields triggers a
                                // download, which runs on this background thread.
                                if (uniqueIds.add(reportTemp.getNid()) && !existingWebFormIds.contains(reportTemp.getNid())) {
                                    getWebFormFromServer(reportTemp.getNid());
                                } else {
                                    // Repeated nids and nids with existing fields are deleted
                                    // before the insert below, which adds them again when they are
                                    // among the inserted rows.
                                    delIds1.add(reportTemp.getNid());
                                }
                            }


                            if (!delIds1.isEmpty())
                                infogeonDatabaseHandler.deleteReports(delIds1);

                            long reportListResponse;
                            // When the filter kept nothing, whether on a first sync or because
                            // every due date has passed, the full response is inserted instead.
                            if (newReports.isEmpty())
                                reportListResponse = infogeonDatabaseHandler.insertReportList(reportBeans, lastPulledTime);
                            else
                                reportListResponse = infogeonDatabaseHandler.insertReportList(newReports, lastPulledTime);

                            // The pull time advances only when the insert reports rows and the
                            // response held reports; otherwise the next pull resends the same
                            // time.
                            if (reportListResponse > 0) {
                                if (reportBeans.size() > 0)
                                    editSharedPreferences.putString("last_report_pulled_time", InfogeonUtil.getUnixTime()).commit();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional exceptionParser implementation
                                            .getDescription(Thread.currentThread().getName(),e))
                            .setFatal(false)
                            .build());
                }
                // Either the parsed reports or an empty list if the response was rejected or an
                // exception occurred.
                return reportBeans;
            }

            @Override
            protected void onPostExecute(List<ReportListBean> reportBeans) {
                try {
                    String responseMessageCode = WebServiceUtil.responseMessageCode;

                    if (responseMessageCode.equalsIgnoreCase("200")) {
                    }
                }catch (Exception e){
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional exceptionParser implementation
                                            .getDescription(Thread.currentThread().getName(),e))
                            .setFatal(false)
                            .build());
                }
                // Null-checked because this may run after the view was torn down.
                if(swipeView!=null && swipeView.isRefreshing())
                    swipeView.setRefreshing(false);

                to_flag = true;
                periodicToListData();
                homePageActivity.setCountOnReport();

            }
        }.execute(null, null, null);
    }

    /**
     * Fetches one webform on the caller's thread. Bodies of 10 characters or fewer after trimming
     * are ignored, and exceptions are caught here so the loop in getReportList continues with the
     * next nid.
     */
    private void getWebFormFromServer(Integer nid){

        try {
            String response = WebServiceUtil.callWebServicesGetWebForm(cookie, token, nid);
            String responseMessageCode = WebServiceUtil.responseMessageCode;
            if (responseMessageCode.equalsIgnoreCase("200") && response.trim().length() > 10) {
                getFieldsConfig(response, nid);
            }
        }catch (Exception e){
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional exceptionParser implementation
                                    .getDescription(Thread.currentThread().getName(),e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Turns a webform response into field rows and option rows. It reads webform.components, whose
     * keys are field ids parsed as integers, and inserts both lists only after every component is
     * read. A JSONException at any component stores nothing for this nid. A NumberFormatException
     * or a missing "|" in an option line is not caught here and reaches getWebFormFromServer.
     */
    private void getFieldsConfig(String response, Integer nid) {
        try {
            List<WebformBean> webformBeanList1 = new ArrayList<>();
            List<WebformKeyValueBean> webformKeyValueBeanList1 = new ArrayList<>();
            Object json = new JSONTokener(response).nextValue();
            // A response whose top level is not a JSON object is skipped without storing anything.
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(response);
                jsonObject = jsonObject.getJSONObject("webform");
                jsonObject = jsonObject.getJSONObject("components");

                Iterator i = jsonObject.keys();
                while (i.hasNext()) {
                    String key = String.valueOf(i.next());

                    JSONObject field = jsonObject.getJSONObject(key);

                    WebformBean webformBean = new WebformBean();
                    webformBean.setNodeId(nid);
                    webformBean.setFieldId(Integer.parseInt(key));
                    webformBean.setFieldName(field.getString("name"));
                    webformBean.setFieldType(field.getString("type"));
                    webformBean.setDefaultValue(field.getString("value"));
                    webformBean.setIsMandatory(Integer.parseInt(field.getString("required")));
                    webformBean.setWeight(Integer.parseInt(field.getString("weight")));

                    JSONObject extra = field.getJSONObject("extra");
                    if (field.getString("type").equalsIgnoreCase("select")) {
                        //select
                        webformBean.setIsMultipleSelect(Boolean.valueOf(extra.getString("multiple")));
                        webformBean.setAsList(Boolean.valueOf(extra.getString("aslist")));

                        // options come as "key|value" lines
                        String items = extra.getString("items").trim();
                        // Each line becomes one option; "a|Apple\nb|Banana" yields the pairs (a,
                        // Apple) and (b, Banana).
                        String[] pairs = items.split("\n");
                        for (int j = 0; j < pairs.length; j++) {
                            String pair = pairs[j];
                            String[] pair1 = pair.split("\\|");
                            WebformKeyValueBean webformKeyValueBean1 = new WebformKeyValueBean();
                            webformKeyValueBean1.setNid(nid);
                            webformKeyValueBean1.setFieldId(Integer.parseInt(key));
                            webformKeyValueBean1.setKey(pair1[0]);
                            webformKeyValueBean1.setValue(pair1[1]);
                            webformKeyValueBeanList1.add(webformKeyValueBean1);
                        }
                    } else {
                        // Every non-select field is stored with both flags set to true.
                        webformBean.setIsMultipleSelect(true);
                        webformBean.setAsList(true);
                    }

                    if (field.getString("type").equalsIgnoreCase("photo")) {
                        //photo
                        webformBean.setCameraType(extra.getInt("private"));
                    } else
                        webformBean.setCameraType(0);

                    webformBeanList1.add(webformBean);

                }
                infogeonDatabaseHandler.insertWebfromFields(webformBeanList1);
                infogeonDatabaseHandler.insertWebfromFieldskeyValueOptions(webformKeyValueBeanList1);
            }
        }catch (JSONException e){
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional exceptionParser implementation
                                    .getDescription(Thread.currentThread().getName(),e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Filters the visible tab by a case-insensitive substring of the header title (to-do) or
     * report name (done). A matching header keeps all its children, and children are never
     * searched. An empty query restores the full list. The result always gets a fresh adapter, and
     * any exception, such as a null title, is swallowed, leaving the list unchanged.
     */
    public void filterBySearch(String query) {
        try {
            if (to_flag) {
                List<ExpandableRecyclerPeriodicToDoAdapter.Item> filterList = new ArrayList<>();
                if (!query.equals("")) {
                    for (int i = 0; i < dataValuesTodo.size(); i++) {
                        if (dataValuesTodo.get(i).bean.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            filterList.add(dataValuesTodo.get(i));
                        }
                    }
                } else
                    filterList.addAll(dataValuesTodo);


                expListView.setAdapter(new ExpandableRecyclerPeriodicToDoAdapter(getActivity(), filterList, userGroupDB));
                if (filterList.size() == 0) {
                    // No matches give the same empty panel as an empty tab, with a search-specific
                    // message.
                    emptyView.setText("No match found.");
                    expListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyRelative.setVisibility(View.VISIBLE);
                } else {
                    emptyRelative.setVisibility(View.GONE);
                    expListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                List<ExpandableRecyclerPeriodicDoneAdapter.Item> filterList = new ArrayList<>();
                if (!query.equals("")) {
                    for (int i = 0; i < dataValuesDone.size(); i++) {
                        if (dataValuesDone.get(i).bean.getReportName().toLowerCase().contains(query.toLowerCase())) {
                            filterList.add(dataValuesDone.get(i));
                        }
                    }
                } else
                    filterList.addAll(dataValuesDone);

                expListView.setAdapter(new ExpandableRecyclerPeriodicDoneAdapter(getActivity(), filterList, userGroupDB));
                if (filterList.size() == 0) {
                    emptyView.setText("No match found.");
                    expListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyRelative.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    expListView.setVisibility(View.VISIBLE);
                    emptyRelative.setVisibility(View.GONE);
                }


            }
        }catch (Exception e){}
    }
}
