/*
 * Shows report forms in a fragment with two modes, chosen by do_flag: a to-do list of on-demand
 * report forms read from the local database, and a done list of submitted reports grouped under
 * header items. Both modes draw into the same RecyclerView, swap its adapter, and switch to a
 * shared empty-state view when there is nothing to show. A swipe refresh, when online, starts the
 * profile and form-point downloads and runs getReportList. getReportList pulls reports changed
 * since the stored last-pull time, prunes and rewrites the local report tables, and stores webform
 * field definitions for new nids, then redraws the to-do list on the main thread. The search box
 * filters whichever list do_flag selects, and caught exceptions are printed and sent to the
 * analytics tracker as non-fatal hits.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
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
 * Must be hosted by a HomePageActivity: onCreateView and onDemandToDoListData cast getActivity()
 * to it and to AppCompatActivity, and any other host fails with a ClassCastException.
 */
public class ReportNewTemp extends Fragment {

    /**
     * True while the to-do list is shown and false while the done list is shown. The two buttons,
     * filterBySearch and getReportList's onPostExecute read or set it to decide which data set is
     * active.
     */
    private boolean do_flag = true;
    ImageView im_search, im_back;
    /**
     * Static, so every instance of this fragment shares them and each onCreateView overwrites
     * them. getReportList and getWebFormFromServer send both with every request.
     */
    private static String cookie, token;
    SharedPreferences.Editor editSharedPreferences;
    ExpandableListView expListView;
    AppBarLayout appBar;
    RelativeLayout emptyRelative;
    ExpandableListDoneReportAdapter listAdapter;
    /**
     * Rebuilt by onDemandDoneListData together with originalListDataChild, and both are keyed by
     * the same 0-based header counter, so key n in each map refers to the same rid group.
     */
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    /**
     * Holds the to-do rows from the last database read. filterBySearch filters this list and
     * deleteReportsOfOtherGroups scans it, so both rely on onDemandToDoListData having run first.
     */
    List<ReportListBean> onDemandList;
    /**
     * Holds only HEADER items for the done list; each item carries its submitted reports in
     * invisibleChildren. onDemandDoneListData clears and refills it, and filterBySearch reads it
     * while do_flag is false.
     */
    List<ExpandableRecyclerOnDemandListAdapter.Item> dataValues = new ArrayList<>();
    HomePageActivity homePageActivity;
    private SharedPreferences sharedPreferences;
    /**
     * Maps group id to group name. It is loaded once in onCreateView, and the to-do adapter looks
     * up each row's gid here to fill the description line.
     */
    HashMap<Integer, String> userGroupDB;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    CustomFontTextView to_doButton, doneButton;
    CustomFontTextView emptyView;
    CardView cardSearchTop;
    EditText inputSearch;
    SwipeRefreshLayout swipeView;
    RecyclerView onDemandListView;
    private static int openGropuId = -1;
    List<WebformReportBean> periodicReportList;
    /**
     * Set of pinned form nids, keyed and valued by the nid string and loaded for content type "3".
     * The pin icon updates this map in place, so rebinding a row shows the current pin state
     * without another database query.
     */
    public LinkedHashMap<String, String> formPinInfo = new LinkedHashMap<>();
    Tracker tracker;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_on_demand_list, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Reports");
        // The same drawable is used as the toolbar navigation icon and as the home-as-up
        // indicator. The click listener below opens the drawer instead of navigating up.
        toolbar.setNavigationIcon(R.drawable.drawer_shadow);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow);

        homePageActivity = ((HomePageActivity) getActivity());
        DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        ListView mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);

        // Wires the host activity's drawer and drawer list using its current bottom_pos.
        homePageActivity.navigationDrawer(mDrawerLayout, mDrawerList, HomePageActivity.bottom_pos);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer comes from the activity layout, not from this fragment's view. It is
                // null only if that layout has no R.id.drawer_layout, and then taps on the icon do
                // nothing.
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        onDemandListView = (RecyclerView) view.findViewById(R.id.lvExp);
        onDemandListView.setItemAnimator(new DefaultItemAnimator());
        // Both modes share this decoration and layout manager; switching modes only replaces the
        // adapter.
        onDemandListView.addItemDecoration(new DividerItemDecoration(5));
        onDemandListView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);
        emptyView = (CustomFontTextView) view.findViewById(android.R.id.empty);

        to_doButton = (CustomFontTextView) view.findViewById(R.id.to_do_button);
        doneButton = (CustomFontTextView) view.findViewById(R.id.done_button);

        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);

        cardSearchTop = (CardView) view.findViewById(R.id.account_top_view);
        inputSearch = (EditText) view.findViewById(R.id.ed_account_search);
        im_back = (ImageView) view.findViewById(R.id.im_back_button);
        im_search = (ImageView) view.findViewById(R.id.search_button);

        appBar = (AppBarLayout) view.findViewById(R.id.appbar);

        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // The "infogeon" preferences file holds last_report_pulled_time, which getReportList reads
        // and then advances through editSharedPreferences.
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        // The cookie and token must be loaded before any refresh, because the swipe listener
        // passes them to the download tasks and getReportList uses the static fields.
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

        // These lookups must finish before onDemandToDoListData runs, because the to-do adapter
        // reads userGroupDB and formPinInfo while it binds rows.
        userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();
        formPinInfo = infogeonDatabaseHandler.getContentPinInfo("3");

        // Starts in to-do mode, so the to-do button ignores taps until the done button has
        // switched modes.
        do_flag = true;

        onDemandToDoListData();

        to_doButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reloads only when leaving done mode. onDemandToDoListData restyles the buttons
                // itself, so only the flag is set here.
                if (!do_flag) {
                    onDemandToDoListData();
                    do_flag = true;
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (do_flag) {
                    // Hides the to-do list before the done groups are built. onDemandDoneListData
                    // makes the list visible again only when at least one group was found.
                    onDemandListView.setVisibility(View.GONE);

                    to_doButton.setBackgroundResource(R.drawable.list_shape_grey);
                    doneButton.setBackgroundResource(R.drawable.list_shape_blue);

                    // Padding is set again after each background change, because assigning a
                    // background drawable may reset the view's padding.
                    to_doButton.setPadding(20, 8, 20, 8);
                    doneButton.setPadding(20, 8, 20, 8);

                    onDemandDoneListData();
                    do_flag = false;
                }
            }
        });

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner stops at once and a snackbar is shown. When online,
                // the spinner keeps running until getReportList's onPostExecute clears it.
                if (InfogeonUtil.isOnline(getActivity())) {
                    swipeView.setRefreshing(true);
                    // Each of these two download tasks is started and not awaited here. The
                    // spinner state is handled only through getReportList.
                    new DownloadUserProfileInformationAsycTask().getUserData(getActivity(), cookie, token);
                    new DownloadFormFIeldPointsAsycTask().getAllFormFieldPoints(getActivity(), cookie, token);
                    // Runs in the background and returns at once. Its onPostExecute later forces
                    // to-do mode and reloads the list.
                    getReportList();
                } else {
                    swipeView.setRefreshing(false);
                    String message = "Please turn on your Wi-Fi or Mobile Data for continue.";
                    Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });

        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher, so filterBySearch runs with an empty
                // query and restores the full list for the current mode before the search card is
                // hidden.
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });

        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Swaps the app bar for the search card. openKeyBoard shows the keyboard after
                    // a 200 ms delay, once the focused field is on screen.
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    openKeyBoard();

                } catch (Exception e) {
                }
            }
        });

        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the hint on the first tap. Nothing here sets the hint again.
                inputSearch.setHint("");
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    // Runs on every keystroke and builds a new adapter each time. Exceptions are
                    // swallowed, so a failed filter leaves the current list on screen.
                    filterBySearch(cs.toString());
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        return view;
    }

    /**
     * Does nothing beyond the superclass, so coming back from a form activity does not reload the
     * list. Only a mode switch or a swipe refresh does that.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the on-demand report forms with empty filter arguments. It then shows either the empty
     * message or a new OnDemandToDoListAdapter over onDemandList, and attaches the scroll listener
     * again.
     */
    private void onDemandToDoListData() {
        try {
            onDemandListView.setVisibility(View.VISIBLE);
            to_doButton.setBackgroundResource(R.drawable.list_shape_blue);
            doneButton.setBackgroundResource(R.drawable.list_shape_grey);

            to_doButton.setPadding(20, 8, 20, 8);
            doneButton.setPadding(20, 8, 20, 8);
            onDemandList = infogeonDatabaseHandler.getReportList(ReportFormConstant.ON_DEMAND, "", "", "");

            // Each branch sets the list, emptyView and its container emptyRelative, so a switch
            // from either mode never leaves a mix of old and new visibility.
            if (onDemandList.size() == 0) {
                emptyView.setText("No reports to submit");
                emptyView.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.VISIBLE);
            } else {
                onDemandListView.setAdapter(new OnDemandToDoListAdapter(getActivity(), R.layout.activity_on_demand_report_single, onDemandList));
                onDemandListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.GONE);
            }

            final HomePageActivity homePageActivity = ((HomePageActivity) getActivity());
            // The old listeners are cleared first so that repeated calls on each toggle or refresh
            // do not stack them. The bottom navigation shows only while the list is idle and hides
            // during dragging or settling.
            onDemandListView.clearOnScrollListeners();
            onDemandListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        homePageActivity.showOrHideBottomNavigation(true);
                    } else {
                        homePageActivity.showOrHideBottomNavigation(false);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }

    /**
     * Opens OnDemandFromActivity when code is "0" and SalesCaptureFormActivity for any other code,
     * with the same extras in both cases. For example, code "2" with volume "1.5" starts
     * SalesCaptureFormActivity with code 2 and volume 1.5f. If code, revenue or comment is not
     * integer text, or volume or discount is not float text, the parse exception is caught and
     * reported and no activity starts.
     */
    private void onRecycleItemClick(ReportListBean reportListBean) {
        try {
            Intent intent;
            if (reportListBean.getCode().equals("0")) {
                intent = new Intent(getActivity(), OnDemandFromActivity.class);
            } else {
                intent = new Intent(getActivity(), SalesCaptureFormActivity.class);
            }
            intent.putExtra("nid", String.valueOf(reportListBean.getNid()));
            intent.putExtra("rid", String.valueOf(reportListBean.getRid()));
            intent.putExtra("rdid", String.valueOf(reportListBean.getRdid()));
            intent.putExtra("title", String.valueOf(reportListBean.getTitle()));
            intent.putExtra("gps", String.valueOf(reportListBean.getGps()));
            // duedate is the current unix time, not a stored due date. cust_guid "0",
            // occurrence_type 1 and an empty account_name are fixed for every launch from this
            // list.
            intent.putExtra("duedate", InfogeonUtil.getUnixTime());
            intent.putExtra("cust_guid", "0");
            intent.putExtra("code", Integer.parseInt(reportListBean.getCode()));
            intent.putExtra("volume", Float.parseFloat(reportListBean.getVolume()));
            intent.putExtra("revenue", Integer.parseInt(reportListBean.getRevenue()));
            intent.putExtra("comment", Integer.parseInt(reportListBean.getComment()));
            intent.putExtra("discount", Float.parseFloat(reportListBean.getDiscount()));
            intent.putExtra("occurrence_type", 1);
            intent.putExtra("account_name", "");

            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }

    /**
     * Queries the group table on each call and returns the first matching row's name, or "" when
     * no group has this gid.
     */
    String getGroupName(Integer gid) {
        List<UserGroupBean> userGroupBeen = infogeonDatabaseHandler.getUserGroupData(gid);
        return userGroupBeen.size() > 0 ? userGroupBeen.get(0).getGroupName() : "";
    }

    /**
     * A ListView adapter that reuses rows through a view holder. It always inflates the report row
     * layout whatever resourceId is, and getView casts context to Activity, so it must be built
     * with an activity context.
     */
    public class OnDemandReportListAdapter extends ArrayAdapter<ReportListBean> {
        private List<ReportListBean> items;
        Context context;
        int resourceId;

        public OnDemandReportListAdapter(Context _context, int _resourceId, List<ReportListBean> _items) {
            super(_context, _resourceId, _items);
            this.items = _items;
            this.context = _context;
            this.resourceId = _resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A row is inflated and its holder stored as the tag only when no recycled view is
            // offered. A recycled row reuses its tagged holder and skips the findViewById calls.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.activity_on_demand_report_single, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(items.get(position).getTitle().trim());
            // The gid must be numeric text here, because it is parsed directly and the parse is
            // not guarded.
            viewHolder.description.setText(getGroupName(Integer.parseInt(items.get(position).getGid())));
            return convertView;
        }

        private class ViewHolder {
            TextView name;
            TextView description;

            ViewHolder(View view) {
                this.name = (TextView) view.findViewById(R.id.name);
                this.description = (TextView) view.findViewById(R.id.description);
            }
        }
    }

    /**
     * The RecyclerView adapter used both by the to-do load and by the to-do search. It reads the
     * fragment's userGroupDB, formPinInfo and database handler directly instead of keeping its own
     * copies.
     */
    public class OnDemandToDoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ReportListBean> items;
        Context context;
        int resourceId;

        public OnDemandToDoListAdapter(Context _context, int _resourceId, List<ReportListBean> _items) {
            this.items = _items;
            this.context = _context;
            this.resourceId = _resourceId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.activity_on_demand_report_single, null);
            return new ListHeaderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final ListHeaderViewHolder holder = (ListHeaderViewHolder) viewHolder;

            holder.name.setText(items.get(position).getTitle());
            // A gid stored as the text "null" gets an empty description without being parsed. Any
            // other gid is parsed as an int and looked up in userGroupDB, and an unknown group
            // also yields "".
            if (!items.get(position).getGid().equals("null")) {
                if (userGroupDB.get(Integer.parseInt(items.get(position).getGid())) != null) {
                    holder.description.setText(userGroupDB.get(Integer.parseInt(items.get(position).getGid())));
                } else {
                    holder.description.setText("");
                }
            } else {
                holder.description.setText("");
            }

            //code for points
            if (!items.get(position).getPoints_form().equals("0")) {
                // The points label shows only when points_form is not the string "0", so "15"
                // displays "15 Points". Otherwise the label is made INVISIBLE rather than GONE, so
                // it keeps its space in the row.
                holder.pointsTot.setVisibility(View.VISIBLE);
                holder.pointsTot.setText(items.get(position).getPoints_form() + " Points");
            } else {
                holder.pointsTot.setVisibility(View.INVISIBLE);
            }

            // The icon reflects whether this row's nid string is a key in formPinInfo.
            if (formPinInfo.get(String.valueOf(items.get(position).getNid())) != null) {
                holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            // A new listener is set on every bind, so it captures this bind's position and holder.
            // Unpinning removes the nid from the map and deletes its content type "3" pin row.
            // Pinning inserts the row with "0" and adds the nid to the map. The map and the
            // database change together, so later binds match the stored state.
            holder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (formPinInfo.get(String.valueOf(items.get(position).getNid())) != null) {
                        holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        formPinInfo.remove(String.valueOf(items.get(position).getNid()));
                        infogeonDatabaseHandler.deleteMyPinsData(String.valueOf(items.get(position).getNid()), "3");
                    } else {
                        holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        infogeonDatabaseHandler.insertMyPinsAccountFormData(String.valueOf(items.get(position).getNid()), "3", "0");
                        formPinInfo.put(String.valueOf(items.get(position).getNid()), String.valueOf(items.get(position).getNid()));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The whole row is clickable. A tap opens the form for the item at the holder's current
         * position through onRecycleItemClick.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView name;
            TextView description;
            LinearLayout to_do_view;
            TextView pointsTot;
            ImageView pinIcon;

            public ListHeaderViewHolder(View v) {
                super(v);
                name = (TextView) v.findViewById(R.id.name);
                description = (TextView) v.findViewById(R.id.description);
                to_do_view = (LinearLayout) itemView.findViewById(R.id.rightIcon);
                pointsTot = (TextView) v.findViewById(R.id.pointsTot);
                pinIcon = (ImageView) v.findViewById(R.id.formPinIcon);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time, not captured at bind time.
                onRecycleItemClick(items.get(getPosition()));
            }
        }
    }

    /**
     * Collects the gid of every user group, with -1 passed to the group query, as strings. It then
     * gathers the nid of each onDemandList report whose gid string is not among them and deletes
     * those nids in one call. For example, with groups 4 and 7, reports (nid 10, gid "4") and (nid
     * 11, gid "9") delete only {11}. The match compares text, so a gid such as "04" does not match
     * group 4.
     */
    void deleteReportsOfOtherGroups() {
        try {
            ArrayList<String> groupList = new ArrayList<>();
            TreeSet<Integer> hashSet = new TreeSet<>();
            List<UserGroupBean> userGroupBeen = infogeonDatabaseHandler.getUserGroupData(-1);

            for (UserGroupBean userGroupBean : userGroupBeen) {
                groupList.add(String.valueOf(userGroupBean.getGid()));
            }
            for (ReportListBean reportListBean : onDemandList) {
                if (!groupList.contains(reportListBean.getGid())) {
                    hashSet.add(reportListBean.getNid());
                }
            }
            // Makes no delete call when every report belongs to a known group.
            if (!hashSet.isEmpty()) {
                infogeonDatabaseHandler.deleteReports(hashSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }

    }

    /**
     * Loads all submitted reports and builds one header item per run of equal rids, as described
     * below. The on-demand form for that rid supplies the header's title, periodic type and gid. A
     * rid with no matching on-demand form is skipped, and count does not advance for it, so the
     * keys in both maps stay dense from 0.
     */
    private void onDemandDoneListData() {
        int prevRid = 0;
        try {
            periodicReportList = infogeonDatabaseHandler.getSubmittedReportList("", "0", "0", "");
            originalListDataChild = new LinkedHashMap<Integer, List<WebformReportBean>>();
            _newListDataHeader = new LinkedHashMap<Integer, WebformReportBean>();
            int count = 0;
            dataValues.clear();
            // Groups submitted reports by rid, using consecutive entries only. prevRid starts at
            // 0, so a rid of 0 never opens a group. If entries of the same rid are not adjacent,
            // that rid appears as several headers. For example, rids [5,5,7] give two headers,
            // while [5,7,5] gives three.
            for (WebformReportBean webformReportBean : periodicReportList) {
                if (prevRid != webformReportBean.getRid()) {
                    try {
                        prevRid = webformReportBean.getRid();
                        // Looks up the form for this rid with flag "1". An empty result skips the
                        // rid, and the header bean stays unmodified.
                        List<ReportListBean> reportListBean = infogeonDatabaseHandler.getReportListFromSubmitted(ReportFormConstant.ON_DEMAND, String.valueOf(prevRid), "1", "");
                        if (reportListBean.size() > 0) {
                            webformReportBean.setReportName(reportListBean.get(0).getTitle());
                            webformReportBean.setPeriodicType(reportListBean.get(0).getPeriodicType());
                            webformReportBean.setGid(reportListBean.get(0).getGid());
                            webformReportBean.setRid(prevRid);
                            webformReportBean.setNid(webformReportBean.getNid());

                            // The children come from a second query filtered by rid. They include
                            // entries of that rid that were not next to each other in
                            // periodicReportList, and noReports is their count. For example, rid 5
                            // with three submissions gives a header with noReports 3 and three
                            // CHILD items.
                            List<WebformReportBean> webformReportBeen = infogeonDatabaseHandler.getSubmittedReportList("", "0", String.valueOf(webformReportBean.getRid()), "");
                            webformReportBean.setNoReports(webformReportBeen.size());
                            final ExpandableRecyclerOnDemandListAdapter.Item headerItem = new ExpandableRecyclerOnDemandListAdapter.Item(ExpandableRecyclerOnDemandListAdapter.HEADER, webformReportBean);
                            _newListDataHeader.put(count, webformReportBean);

                            // Children go into the header's invisibleChildren, not into
                            // dataValues. dataValues therefore holds only headers, and
                            // filterBySearch matches on the headers' report names alone.
                            headerItem.invisibleChildren = new ArrayList<>();
                            for (int i = 0; i < webformReportBeen.size(); i++) {
                                // Each child receives the header's report name, taken from the
                                // form title.
                                webformReportBeen.get(i).setReportName(webformReportBean.getReportName());
                                final ExpandableRecyclerOnDemandListAdapter.Item childItem = new ExpandableRecyclerOnDemandListAdapter.Item(ExpandableRecyclerOnDemandListAdapter.CHILD, webformReportBeen.get(i));
                                headerItem.invisibleChildren.add(childItem);
                            }
                            dataValues.add(headerItem);
                            originalListDataChild.put(count, webformReportBeen);
                            count++;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // The adapter is set only when at least one header was built. Otherwise the "No
            // reports have been submitted" state is shown.
            if (dataValues.size() > 0) {
                onDemandListView.setAdapter(new ExpandableRecyclerOnDemandListAdapter(getActivity(), dataValues));
                emptyView.setVisibility(View.GONE);
                onDemandListView.setVisibility(View.VISIBLE);
                emptyRelative.setVisibility(View.GONE);
            } else {
                emptyView.setText("No reports have been submitted");
                emptyRelative.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
        }
    }

    /**
     * Fixes the list's height to the sum of its group rows, the child rows of each expanded group,
     * and one divider between each pair of adjacent groups. For example, three groups of 50 px,
     * with one of them expanded holding two children of 40 px and a divider of 2, give 150 + 80 +
     * 4 = 234. Both overloads read the listAdapter field.
     */
    private void setListViewHeight(ExpandableListView listView) {
        int totalHeight = 0;
        try {
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View groupItem = listAdapter.getGroupView(i, true, null, listView);
                // A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural height
                // with no width limit.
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
            // Only the gaps between groups are added, getGroupCount() - 1 of them. Dividers
            // between child rows are not counted.
            int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
            params.height = height;
            listView.setLayoutParams(params);
            listView.requestLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }

    /**
     * Measures each row against the list's exact current width. The given group is treated as
     * toggled: its children are counted when it is collapsed now and left out when it is expanded
     * now. Every other group follows its current state.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        try {
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View groupItem = listAdapter.getGroupView(i, false, null, listView);
                groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                totalHeight += groupItem.getMeasuredHeight();

                if (((listView.isGroupExpanded(i)) && (i != group))
                        || ((!listView.isGroupExpanded(i)) && (i == group))) {
                    for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                        View listItem = listAdapter.getChildView(i, j, false, null, listView);
                        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                        totalHeight += listItem.getMeasuredHeight();

                    }
                }
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
            // Any height under 10 px becomes 200. For example, no groups with a divider of 2 gives
            // 0 - 2 = -2, which becomes 200.
            if (height < 10)
                height = 200;
            params.height = height;
            listView.setLayoutParams(params);
            listView.requestLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }

    /**
     * doInBackground runs the network calls and database writes off the main thread. onPostExecute
     * then switches to to-do mode and reloads from the database, so the screen shows what was
     * stored and not the returned list.
     */
    private void getReportList() {
        new AsyncTask<Void, Void, List<ReportListBean>>() {

            @Override
            protected List<ReportListBean> doInBackground(Void... params) {

                List<ReportListBean> reportData = new ArrayList<>();
                List<ReportListBean> filteredData = new ArrayList<>();
                try {
                    // Defaults to "0" before any successful pull. The value is sent to the server
                    // as the since-time and also passed to insertReportList.
                    String lastTime = sharedPreferences.getString("last_report_pulled_time", "0");
                    String startOfDay = InfogeonUtil.startOfDayTimeStamp();//getting the timestamp of today date at 00:00:00
                    String response = WebServiceUtil.callWebServiceReportList(cookie, token, lastTime);
                    // Only a "200" code with a body longer than 50 characters is processed. A
                    // shorter body counts as no new data and leaves the database and the pull time
                    // unchanged.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        if (response.length() > 50) {
                            List<ReportListBean> rspList = JSONUtil.parseJSONResponseReportList(response);//server data

                            List<ReportListBean> localStoreData = infogeonDatabaseHandler.getReportListToCheckAlreadyStored();//local storage data
                            HashSet<String> updatedRid = new HashSet<>();
                            // With stored rows present, a server item that equals a stored one
                            // marks its rid as updated. Server reports with a nonzero due date
                            // before the start of today are then dropped. For example, with
                            // startOfDay 1000, a due date of "900" is skipped while "0" and "1200"
                            // are kept. With an empty local store, this block is skipped and
                            // reportData stays empty.
                            if (!localStoreData.isEmpty()) {
                                for (ReportListBean databaseItem : localStoreData) {
                                    for (ReportListBean serverItem : rspList) {
                                        if (databaseItem.equals(serverItem)) {
                                            updatedRid.add(String.valueOf(serverItem.getRid()));
                                        }
                                    }
                                }
                                for (ReportListBean reportListBean : rspList) {
                                    //checking if the report have due date below the start of today's date(through unix time)
                                    if ((Long.parseLong(reportListBean.getDueDate()) < (Long.parseLong(startOfDay))) && (!reportListBean.getDueDate().equalsIgnoreCase("0"))) {
                                        continue;
                                    }
                                    reportData.add(reportListBean);
                                }
                            }

                            TreeSet<Integer> nidList;
                            // Stored rows of updated rids are deleted before the insert below, so
                            // re-sent reports replace their old rows.
                            if (!updatedRid.isEmpty()) {
                                infogeonDatabaseHandler.deleteReportsFromReportList(updatedRid);
                            }
                            // The first time an nid appears and its webform is not stored yet, the
                            // webform is fetched synchronously on this background thread and the
                            // nid is not deleted. A repeated nid, or one whose webform already
                            // exists, goes into nidToBeDeleted. For example, server nids [3, 3, 8]
                            // with 8 already stored fetch the form for 3 and delete {3, 8}.
                            nidList = new TreeSet<>();
                            TreeSet<Integer> nidToBeDeleted = new TreeSet<>();
                            List<Integer> existingNids = infogeonDatabaseHandler.getExistingWebFormNid();
                            for (ReportListBean reportListBean : rspList) {
                                //first occurrence of an nid whose webform is not stored yet: fetch the webform
                                if (nidList.add(reportListBean.getNid()) && !existingNids.contains(reportListBean.getNid())) {
                                    getWebFormFromServer(reportListBean.getNid());
                                    continue;
                                }
                                nidToBeDeleted.add(reportListBean.getNid());
                            }
                            if (!nidToBeDeleted.isEmpty()) {
                                infogeonDatabaseHandler.deleteReports(nidToBeDeleted);
                            }
                            // Uses the due-date-filtered list when it has entries and the whole
                            // server list otherwise. The fallback also covers the first run, when
                            // the local store is empty.
                            filteredData = (reportData.isEmpty()) ? rspList : reportData;
                            final long l = infogeonDatabaseHandler.insertReportList(filteredData, lastTime);
                            // The pull time advances only when the insert returns a positive value
                            // and at least one report was written. Otherwise the next refresh asks
                            // again from the same time.
                            if (l > 0) {
                                if (filteredData.size() > 0) {
                                    editSharedPreferences.putString("last_report_pulled_time", InfogeonUtil.getUnixTime()).commit();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
                }
                // Still empty when a step failed before filteredData was assigned.
                return filteredData;
            }

            @Override
            protected void onPostExecute(List<ReportListBean> responseString) {
                try {
                    WebServiceUtil.responseMessageCode.equalsIgnoreCase("200");
                } catch (Exception ex) {
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
                }
                // Runs on the main thread. Forcing do_flag to true makes every refresh end in
                // to-do mode, even when the done list was shown, and onDemandToDoListData restyles
                // the buttons to match.
                do_flag = true;
                onDemandToDoListData();
                // The spinner is stopped only if it is still running.
                if (swipeView != null) {
                    if (swipeView.isRefreshing()) {
                        swipeView.setRefreshing(false);
                    }
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Called from doInBackground, so this blocking call stays off the main thread. A body of 10
     * characters or fewer after trimming is ignored.
     */
    private void getWebFormFromServer(Integer nid) {
        try {
            String webformFields = WebServiceUtil.callWebServicesGetWebForm(cookie, token, nid);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                if (webformFields.trim().length() > 10) {
                    getFieldsConfig(webformFields, nid);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }

    /**
     * Parses an object whose "webform" object has a "components" object, with each component keyed
     * by a numeric field id. Each component becomes a WebformBean with its name, type and value,
     * and with required and weight parsed from text to int. All fields and options are inserted
     * only after every component has parsed. A JSONException, or a parse or index exception that
     * reaches getWebFormFromServer's handler, stops the method before anything for this nid is
     * stored.
     */
    private void getFieldsConfig(String webformFields, Integer nid) {
        try {
            List<WebformBean> webformBeanList = new ArrayList<>();
            List<WebformKeyValueBean> keyValueOptionsList = new ArrayList<>();
            // nextValue lets a body that is not an object, such as an array or a bare string, pass
            // without error. Only an object is processed.
            Object json = new JSONTokener(webformFields).nextValue();
            if (json instanceof JSONObject) {
                JSONObject webformJSON = ((JSONObject) json).getJSONObject("webform");
                JSONObject componentsJSON = webformJSON.getJSONObject("components");
                Iterator<?> componentsIterator = componentsJSON.keys();

                while (componentsIterator.hasNext()) {
                    final WebformBean webformFieldBean = new WebformBean();
                    final String fieldId = String.valueOf(componentsIterator.next());
                    final JSONObject componenFields = componentsJSON.getJSONObject(fieldId);

                    webformFieldBean.setNodeId(nid);
                    webformFieldBean.setFieldId(Integer.parseInt(fieldId));
                    webformFieldBean.setFieldName(componenFields.getString("name"));
                    webformFieldBean.setFieldType(componenFields.getString("type"));
                    webformFieldBean.setDefaultValue(componenFields.getString("value"));
                    webformFieldBean.setIsMandatory(Integer.parseInt(componenFields.getString("required")));
                    webformFieldBean.setWeight(Integer.parseInt(componenFields.getString("weight")));

                    // Every component must have an extra object, because getJSONObject throws when
                    // the key is missing.
                    final JSONObject extra = componenFields.getJSONObject("extra");
                    if (componenFields.getString("type").equalsIgnoreCase("select")) {
                        webformFieldBean.setIsMultipleSelect(Boolean.valueOf(extra.getString("multiple")));
                        webformFieldBean.setAsList(Boolean.valueOf(extra.getString("aslist")));
                        // The items text is split into lines of key|value. For example,
                        // "a|Apple\nb|Banana" yields the options (a, Apple) and (b, Banana). A
                        // line without "|" has no keyValue[1] and throws.
                        String[] items = extra.getString("items").trim().split("\n");

                        for (int i = 0; i < items.length; i++) {
                            // The pipe is escaped because split takes a regular expression, where
                            // a bare | means alternation.
                            String[] keyValue = items[i].split("\\|");
                            final WebformKeyValueBean webformKeyValueBean = new WebformKeyValueBean();
                            webformKeyValueBean.setNid(nid);
                            webformKeyValueBean.setFieldId(Integer.parseInt(fieldId));
                            webformKeyValueBean.setKey(keyValue[0]);
                            webformKeyValueBean.setValue(keyValue[1]);
                            keyValueOptionsList.add(webformKeyValueBean);
                        }
                    } else {
                        // Every non-select field is stored with both the multiple and the aslist
                        // flags set to true.
                        webformFieldBean.setIsMultipleSelect(true);
                        webformFieldBean.setAsList(true);
                    }
                    if (componenFields.getString("type").equalsIgnoreCase("photo")) {
                        // Only photo components read extra.private, as an int camera type. All
                        // other types store 0.
                        webformFieldBean.setCameraType(extra.getInt("private"));
                    } else {
                        webformFieldBean.setCameraType(0);
                    }
                    webformBeanList.add(webformFieldBean);
                }
                // The field rows are written before their key/value options.
                infogeonDatabaseHandler.insertWebfromFields(webformBeanList);
                infogeonDatabaseHandler.insertWebfromFieldskeyValueOptions(keyValueOptionsList);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }

    /**
     * Matches case-insensitively on substrings: the title in to-do mode and the header report name
     * in done mode. For example, "Sale" matches "Daily sales". An empty query restores the full
     * list. Each call builds a new adapter, and any exception leaves the list as it was.
     */
    public void filterBySearch(final String query) {
        try {
            if (do_flag) {
                List<ReportListBean> filterData = new ArrayList<>();
                if (!query.equals("")) {
                    for (int i = 0; i < onDemandList.size(); i++) {
                        if (onDemandList.get(i).getTitle().toLowerCase().contains(query.toLowerCase()))
                            filterData.add(onDemandList.get(i));
                    }
                } else {
                    filterData.addAll(onDemandList);
                }
                if (filterData.size() == 0) {
                    emptyView.setText("No match found.");
                    emptyView.setVisibility(View.VISIBLE);
                    onDemandListView.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.VISIBLE);
                } else {
                    onDemandListView.setAdapter(new OnDemandToDoListAdapter(getActivity(), R.layout.activity_on_demand_report_single, filterData));
                    onDemandListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);
                }
            } else {
                // Done mode filters headers only. A header that passes keeps all of its children,
                // and a child cannot match on its own.
                List<ExpandableRecyclerOnDemandListAdapter.Item> filterData = new ArrayList<>();
                if (!query.equals("")) {
                    for (int i = 0; i < dataValues.size(); i++) {
                        if (dataValues.get(i).bean.getReportName().toLowerCase().contains(query.toLowerCase()))
                            filterData.add(dataValues.get(i));
                    }
                } else {
                    filterData.addAll(dataValues);
                }
                if (filterData.size() > 0) {
                    onDemandListView.setAdapter(new ExpandableRecyclerOnDemandListAdapter(getActivity(), filterData));
                    emptyView.setVisibility(View.GONE);
                    onDemandListView.setVisibility(View.VISIBLE);
                    emptyRelative.setVisibility(View.GONE);
                } else {
                    emptyView.setText("No match found");
                    emptyRelative.setVisibility(View.VISIBLE);
                    onDemandListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Shows the keyboard for the search field 200 ms later on the UI thread. The try block covers
     * only posting the runnable, not the runnable itself.
     */
    private void openKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(inputSearch, 0);
                }
            }, 200);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the keyboard 200 ms later, using the search field's window token.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
