/*
 * Shows the submitted responses for one report form as a scrollable list, and each row opens that
 * submission's details. onCreateView reads the form ids from the fragment arguments. It works out
 * the points total and then calls onDemandToDoListData, which loads the submissions from the local
 * database and installs OnDemandToDoListAdapter. The adapter reads the outer fields pointsTot and
 * type while binding rows. A tap on a row goes to onRecycleItemClick, which indexes dueDatesList,
 * the same list the adapter displays. Load or navigation errors are printed and sent to the
 * analytics tracker as non-fatal exceptions rather than thrown.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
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

public class FormRespondsAllReportFragment extends Fragment {
            
    private static int openGropuId = -1;
    RecyclerView onDemandListView;
    ExpandableListDoneReportAdapter listAdapter;
    ExpandableListView expListView;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    CustomFontTextView emptyView;
    RelativeLayout emptyRelative;
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    SharedPreferences.Editor editSharedPreferences;
    private String type;
    private boolean do_flag = true;
    /**
     * dueDatesList holds the submissions shown in the list; the click handler reads it by row
     * position, so it must stay the list passed to the adapter.
     */
    List<WebformReportBean> periodicReportList, dueDatesList;
    List<ReportListBean> onDemandList;
    private static String cookie;
    private static String token;
    Tracker tracker;
    private int nid, rid;
    /**
     * A value of "0" means the form has no scoring, and the adapter then hides the points views on
     * every row; any other value is shown as the denominator of each score.
     */
    String pointsTot = "0";
    private String reportName, cust_guid;
    private SharedPreferences sharedPreferences;
    public FormRespondsAllReportFragment() {
           }

    /**
     * Android lint flags fragments with non-default constructors; this annotation silences that
     * check. The values go in the arguments, which the system hands back to the no-argument
     * constructor's fragment when it recreates this one.
     */
    @SuppressLint("ValidFragment")
    public FormRespondsAllReportFragment(int nid, int rid, String reportName, String cust_guid, String type) {
        Bundle args = new Bundle();
        args.putInt("nid", nid);
        args.putInt("rid", rid);
        args.putString("reportName", reportName);
        args.putString("cust_guid", cust_guid);
        args.putString("type", type);
        setArguments(args);
    }

    /**
     * Sets up the list, the analytics tracker and preferences, computes the points total, then
     * loads the rows; the load happens here, so the list is rebuilt only when the view is
     * recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form_all_reports_layout, container, false);
        // Requires the arguments bundle written by the five-argument constructor, and these keys
        // must match the ones it used.
        nid = getArguments().getInt("nid");
        rid = getArguments().getInt("rid");
        reportName = getArguments().getString("reportName");
        cust_guid = getArguments().getString("cust_guid");
        type = getArguments().getString("type");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        onDemandListView = (RecyclerView) rootView.findViewById(R.id.lvExp);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        onDemandListView.setLayoutManager(mLayoutManager);
        onDemandListView.setItemAnimator(new DefaultItemAnimator());
        onDemandListView.addItemDecoration(new DividerItemDecoration(5));
        emptyRelative = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        emptyView = (CustomFontTextView) rootView.findViewById(android.R.id.empty);
        // The hosting activity's Application must be a GoogleAnalyticsApplication or this cast
        // throws.
        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        HashMap<String, String> hashMap = InfogeonUtil.getCookieToken(getActivity());
        cookie = hashMap.get("Cookie");
        token = hashMap.get("token");
        // Stored points for the form come first; only when they are "0" is the form's maximum
        // total used, and it is formatted from a double, so 20 becomes "20.0".
        pointsTot = infogeonDatabaseHandler.getPointsFromNid(String.valueOf(nid));
        if(pointsTot.equals("0")) {
            double maxPoints = infogeonDatabaseHandler.getFormTotalPointsFromNid(String.valueOf(nid), "");
            // A maximum of 0 or less leaves pointsTot at "0", so scores stay hidden.
            if(maxPoints > 0) {
                pointsTot = String.valueOf(maxPoints);
            }
        }
        onDemandToDoListData();
        return rootView;
    }

    @Override
    public void onResume() {
        // Only delegates, so returning to this fragment does not reload the list.
        super.onResume();
    }


    /**
     * Fetches a map of awarded points keyed by submission id, and the submissions filtered by
     * report id, type and customer guid. It then shows either the list or the empty-state views;
     * if an exception is thrown, the views stay as they were before the failing step.
     */
    private void onDemandToDoListData() {
        try {
            onDemandListView.setVisibility(View.VISIBLE);
            // Keys are submission ids, matching the getSid() lookups in onBindViewHolder.
            HashMap<Integer, String> pointsData = infogeonDatabaseHandler.getSubmittedPointsResponseHashMap(String.valueOf(nid));
            dueDatesList = infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(rid), type, "", cust_guid);
            // The empty branch hides the RecyclerView and shows both the empty text and its
            // container; the other branch reverses all three.
            if (dueDatesList.size() == 0) {
                emptyView.setText("No reports to submit");
                emptyView.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.VISIBLE);
            } else {
                OnDemandToDoListAdapter onDemandToDoListAdapter = new OnDemandToDoListAdapter(getActivity(), R.layout.form_submitted_date_points_single_layout, dueDatesList, pointsData);
                onDemandListView.setAdapter(onDemandToDoListAdapter);
                onDemandListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.GONE);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Reports the exception as non-fatal, with a description built by
            // StandardExceptionParser from the thread name and exception.
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    /**
     * Binds one submission per row. It is an inner, non-static class because binding reads the
     * fragment's pointsTot and type fields and a click calls the fragment's onRecycleItemClick.
     */
    public class OnDemandToDoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<WebformReportBean> items;
        int resourceId;
        Context context;
        /**
         * The empty map set here is replaced by the constructor argument.
         */
        private HashMap<Integer, String> pointsData = new HashMap<>();

        public OnDemandToDoListAdapter(Context context, int resource,
                                       List<WebformReportBean> items, HashMap<Integer, String> pointsData) {
            this.items = items;
            this.context = context;
            this.resourceId = resource;
            this.pointsData = pointsData;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_submitted_date_points_single_layout, null);
            return new ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ListHeaderViewHolder topLevelCategoryViewHolder = (ListHeaderViewHolder) holder;
            // The date and time go to separate views; the date gets a trailing ", " so the two
            // read as one line.
            topLevelCategoryViewHolder.name.setText(InfogeonUtil.getDate(items.get(position).getSubmittedTime()) + ", ");
            topLevelCategoryViewHolder.time.setText(InfogeonUtil.getTimeFromTimestamp(items.get(position).getSubmittedTime()));
            if(pointsTot.equals("0")) {
                topLevelCategoryViewHolder.description.setVisibility(View.GONE);
                topLevelCategoryViewHolder.pointsLabel.setVisibility(View.GONE);
            } else {
                topLevelCategoryViewHolder.pointsLabel.setVisibility(View.VISIBLE);
                topLevelCategoryViewHolder.description.setVisibility(View.VISIBLE);
                // A submission with no entry in pointsData shows zero, e.g. with pointsTot "10.0"
                // and pointsData {12:"7"}, sid 12 shows "7/10.0" and sid 13 shows "0/10.0".
                if (pointsData.get(items.get(position).getSid()) != null) {
                    String points = pointsData.get(items.get(position).getSid()) + "/" + pointsTot;
                    topLevelCategoryViewHolder.description.setText(points);
                } else {
                    topLevelCategoryViewHolder.description.setText("0/" + pointsTot);
                }
            }
            // Only type "1" shows a due date line, built from the submission's due date; other
            // types hide it so recycled rows don't keep an old value.
            if(type.equals("1")) {
                topLevelCategoryViewHolder.dueDate.setVisibility(View.VISIBLE);
                topLevelCategoryViewHolder.dueDate.setText("Due Date: " + InfogeonUtil.getDate(items.get(position).getDueDateTime()));
            } else {
                topLevelCategoryViewHolder.dueDate.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row's text views and makes the whole row clickable, with the holder itself as
         * the listener.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView name, description, time, pointsLabel, dueDate;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                description = (TextView) itemView.findViewById(R.id.description);
                time = (TextView) itemView.findViewById(R.id.timeText);
                pointsLabel = (TextView) itemView.findViewById(R.id.pointsLabel);
                dueDate = (TextView) itemView.findViewById(R.id.dueDate);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The position is the row index in items, which is dueDatesList, so the click
                // handler can index that list directly.
                onRecycleItemClick(getPosition());
            }
        }
    }

    /**
     * Opens ReportDetailsActivity for the tapped submission, passing sid and nid as strings, this
     * form's name and type "0"; a failure, such as a bad position, is reported to analytics
     * instead of crashing.
     */
    private void onRecycleItemClick(int position) {
        try {
            Intent intent = new Intent(getActivity(), ReportDetailsActivity.class);
            intent.putExtra("sid", String.valueOf(dueDatesList.get(position).getSid()));
            intent.putExtra("nid", String.valueOf(nid));
            // A fixed "0" is sent here, not this fragment's own type argument.
            intent.putExtra("type", "0");
            intent.putExtra("name", reportName);
            getActivity().startActivity(intent);
        } catch (final Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    /**
     * Looks up user group rows for the id and returns the first one's name, or an empty string
     * when there is none.
     */
    String getGroupName(Integer id) {
        List<UserGroupBean> list = infogeonDatabaseHandler.getUserGroupData(id);
        String result = "";
        if (list.size() > 0) {
            result = list.get(0).getGroupName();
        }
        return result;
    }

    private void onDemandDoneListData() {
        try {
            periodicReportList = infogeonDatabaseHandler.getSubmittedReportList("", "0", "0", "");
            originalListDataChild = new LinkedHashMap<Integer, List<WebformReportBean>>();
            _newListDataHeader = new LinkedHashMap<Integer, WebformReportBean>();
            int prevGid = 0;
            int i = 0, j = 0;
            List<ExpandableRecyclerOnDemandListAdapter.Item> items = new ArrayList<>();
            for (WebformReportBean wrepCurrModel : periodicReportList) {
                int rid = wrepCurrModel.getRid();
                try {
                    // only the first entry of each consecutive run of the same report gets a header
                    if (prevGid != rid) {
                        rid = wrepCurrModel.getRid();
                        List<ReportListBean> list = infogeonDatabaseHandler.getReportListFromSubmitted(ReportFormConstant.ON_DEMAND, String.valueOf(rid), "1", "");
                        if (list.size() > 0) {
                            wrepCurrModel.setReportName(list.get(0).getTitle());
                            wrepCurrModel.setPeriodicType(list.get(0).getPeriodicType());
                            wrepCurrModel.setGid(list.get(0).getGid());
                            List<WebformReportBean> listChild = infogeonDatabaseHandler.getSubmittedReportList("", "0", String.valueOf(rid), "");
                            wrepCurrModel.setNoReports(listChild.size());
                            ExpandableRecyclerOnDemandListAdapter.Item item = new ExpandableRecyclerOnDemandListAdapter.Item(ExpandableRecyclerOnDemandListAdapter.HEADER, wrepCurrModel);
                            _newListDataHeader.put(i, wrepCurrModel);
                            i = i + 1;
                            item.invisibleChildren = new ArrayList<>();
                            for (int m = 0; m < listChild.size(); m++) {
                                listChild.get(m).setReportName(wrepCurrModel.getReportName());
                                ExpandableRecyclerOnDemandListAdapter.Item child = new ExpandableRecyclerOnDemandListAdapter.Item(ExpandableRecyclerOnDemandListAdapter.CHILD, listChild.get(m));
                                item.invisibleChildren.add(child);
                            }
                            items.add(item);
                            originalListDataChild.put(j, listChild);
                            j = j + 1;
                        }
                    }
                } catch (Exception e) {
                }
                prevGid = rid;
            }
            if (items.size() > 0) {
                onDemandListView.setAdapter(new ExpandableRecyclerOnDemandListAdapter(getActivity(), items));
                emptyView.setVisibility(View.GONE);
                onDemandListView.setVisibility(View.VISIBLE);
                emptyRelative.setVisibility(View.GONE);
            } else {
                emptyView.setText("No reports have been submitted");
                emptyRelative.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }
}
