/*
 * Lists submitted on-demand forms as expandable groups, with one header per report and its
 * submissions as children, and lets a search narrow the headers. onCreateView sets up the list,
 * the empty-state views, the analytics tracker and the stored credentials, then calls
 * onDemandDoneListData. That method reads submissions from InfogeonDatabaseHandler and rebuilds
 * the static dataValues list. filterBySearch reads dataValues, so a search works on whatever the
 * last load produced, and setMenuVisibility reloads the list whenever the fragment becomes
 * visible.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class OnDemandDoneFragment extends Fragment {

    SharedPreferences.Editor editSharedPreferences;
    HomePageActivity homePageActivity;
    ExpandableListView expListView;
    List<ReportListBean> onDemandList;
    List<WebformReportBean> periodicReportList;
    HashMap<Integer, String> userGroupDB;
    RecyclerView onDemandListView;
    CustomFontTextView emptyView;
    RelativeLayout emptyRelative;
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    public LinkedHashMap<String,String> formPinInfo = new LinkedHashMap<>();

    ExpandableListDoneReportAdapter listAdapter;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SwipeRefreshLayout swipeView;
    Tracker tracker;
    /**
     * Static, so one header list is shared by every instance of this fragment; each load clears
     * and refills it, and the adapter set in onDemandDoneListData holds this same list.
     */
    private static List<ExpandableRecyclerOnDemandListAdapter.Item> dataValues = new ArrayList<>();

    private boolean do_flag = true;
    private static int openGropuId = -1;
    private SharedPreferences sharedPreferences;
    private static String cookie, token;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_demand_to_do_layout, container, false);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        onDemandListView = (RecyclerView) view.findViewById(R.id.lvExp);
        onDemandListView.setItemAnimator(new DefaultItemAnimator());
        onDemandListView.addItemDecoration(new DividerItemDecoration(5));
        onDemandListView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);
        emptyView = (CustomFontTextView) view.findViewById(android.R.id.empty);

        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        // cookie and token are static too, read from the returned map under the keys "Cookie" and
        // "token"; a missing key leaves the field null.
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

        userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();
        formPinInfo = infogeonDatabaseHandler.getContentPinInfo("3");

        onDemandDoneListData();
        return view;
    }


    private void onDemandDoneListData() {
        try {
            // Grouping starts a new header whenever rid differs from the previous entry's, so one
            // report's submissions must come back adjacent. Rids 5,5,7 give headers 5 and 7, while
            // 5,7,5 would give three headers. A rid of 0 equals the starting currentRid and never
            // starts a header.
            periodicReportList = infogeonDatabaseHandler.getSubmittedReportList("", "0", "0", "");

            originalListDataChild = new LinkedHashMap<Integer, List<WebformReportBean>>();
            _newListDataHeader = new LinkedHashMap<Integer, WebformReportBean>();
            // i counts only headers actually added, so it keys _newListDataHeader and
            // originalListDataChild by display position, not by report id.
            int i = 0;
            dataValues.clear();
            int currentRid = 0;
            for (WebformReportBean webformReportBean : periodicReportList) {
                if (currentRid != webformReportBean.getRid()) {
                    currentRid = webformReportBean.getRid();
                    // A failure for one rid is caught here and skips just that group; the loop
                    // carries on with the next entry.
                    try {
                        // Looks the report up among on-demand forms. An empty result means no
                        // header for this rid; otherwise the first entry supplies the title,
                        // periodic type and gid copied onto the header bean.
                        List<ReportListBean> reportListBean = infogeonDatabaseHandler.getReportListFromSubmitted(ReportFormConstant.ON_DEMAND, String.valueOf(webformReportBean.getRid()), "1", "");
                        if (reportListBean.size() > 0) {

                            webformReportBean.setReportName(reportListBean.get(0).getTitle());
                            webformReportBean.setPeriodicType(reportListBean.get(0).getPeriodicType());
                            webformReportBean.setGid(reportListBean.get(0).getGid());
                            webformReportBean.setRid(currentRid);
                            currentRid = webformReportBean.getNid();
                            webformReportBean.setNid(currentRid);
                            // Fetches every submission for this rid; the count becomes the
                            // header's report total and each entry becomes a child.
                            List<WebformReportBean> periodicReportListMain = infogeonDatabaseHandler.getSubmittedReportList("", "0", String.valueOf(webformReportBean.getRid()), "");
                            webformReportBean.setNoReports(periodicReportListMain.size());

                            ExpandableRecyclerOnDemandListAdapter.Item item = new ExpandableRecyclerOnDemandListAdapter.Item(ExpandableRecyclerOnDemandListAdapter.HEADER, webformReportBean);
                            _newListDataHeader.put(i, webformReportBean);
                            item.invisibleChildren = new ArrayList<>();
                            for (int j = 0; j < periodicReportListMain.size(); j++) {
                                // Each child takes the header's report name. Children go into
                                // invisibleChildren, so dataValues itself holds headers only,
                                // which is what filterBySearch reads names from.
                                periodicReportListMain.get(j).setReportName(webformReportBean.getReportName());
                                item.invisibleChildren.add(new ExpandableRecyclerOnDemandListAdapter.Item(ExpandableRecyclerOnDemandListAdapter.CHILD, periodicReportListMain.get(j)));
                            }

                            dataValues.add(item);
                            originalListDataChild.put(i, periodicReportListMain);
                            i++;
                        }
                    } catch (Exception e) {

                    }
                    // Compare the next entry against the report id, not the node id
                    currentRid = webformReportBean.getRid();
                }
            }

            // Chooses between the list and the empty message; both branches toggle the same three
            // views in opposite ways.
            if (dataValues.size() > 0) {
                ExpandableRecyclerOnDemandListAdapter expandableRecyclerOnDemandListAdapter = new ExpandableRecyclerOnDemandListAdapter(getActivity(), dataValues);
                onDemandListView.setAdapter(expandableRecyclerOnDemandListAdapter);

                emptyView.setVisibility(View.GONE);
                onDemandListView.setVisibility(View.VISIBLE);
                emptyRelative.setVisibility(View.GONE);
            } else {
                emptyView.setText("No forms have been submitted.");
                emptyRelative.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Load failures are printed and sent to analytics as a non-fatal exception, described
            // from the thread name and the exception; the views keep their previous state.
            e.printStackTrace();
            // Get tracker.
            Tracker t = tracker;
            // Build and send exception.
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null) // Context and optional collection of package names to be used in reporting the exception.
                                    .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                    .setFatal(false) // Not a fatal exception
                    .build());
        }

    }


    /**
     * Keeps the headers whose report name contains every space-separated word of the query,
     * ignoring case and word order. For example, "audit site" keeps "Site Safety Audit" but drops
     * "Safety Check", which lacks "audit". An empty query keeps all headers. A query of only
     * spaces trims to one empty word, which every name contains, so it also keeps all.
     */
    public void filterBySearch(String query) {
        try {
            System.out.println("to done helooo");

            List<ExpandableRecyclerOnDemandListAdapter.Item> tempValues = new ArrayList<ExpandableRecyclerOnDemandListAdapter.Item>();

            boolean condition = false;

            // Splitting on single spaces turns two spaces in a row into an empty word, which
            // always matches and so adds no restriction.
            String[] words = query.toString().toLowerCase().trim().split(" ");

            if (!query.equals("")) {
                for (int j = 0; j < dataValues.size(); j++) {
                    String searchPlane = dataValues.get(j).bean.getReportName().toLowerCase();
                    condition = false;
                    // Match only when every word occurs in the report name
                    for (String word : words) {
                        if (searchPlane.contains(word)) {
                            condition = true;
                        } else {
                            condition = false;
                            break;
                        }
                    }
                    if (condition == true) {
                        tempValues.add(dataValues.get(j));
                    }
                }
            } else {
                tempValues.addAll(dataValues);
            }
            if (tempValues.size() > 0) {
                // The filtered list gets a new adapter while dataValues stays untouched, so
                // clearing the query brings every header back.
                ExpandableRecyclerOnDemandListAdapter expandableRecyclerOnDemandListAdapter = new ExpandableRecyclerOnDemandListAdapter(getActivity(), tempValues);
                onDemandListView.setAdapter(expandableRecyclerOnDemandListAdapter);
                emptyView.setVisibility(View.GONE);
                onDemandListView.setVisibility(View.VISIBLE);
                emptyRelative.setVisibility(View.GONE);

            } else {
                emptyView.setText("No forms have been submitted.");
                emptyRelative.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {

            // Any exception is printed and the list keeps its current adapter.
            e.printStackTrace();
        }

    }


    /**
     * Receives true when the fragment becomes the visible one, and then reloads the pin info and
     * the list so newly submitted forms appear. Exceptions from the reload are ignored.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            try {
                formPinInfo = infogeonDatabaseHandler.getContentPinInfo("3");
                onDemandDoneListData();
            }catch (Exception e){

            }

        }
    }
}
