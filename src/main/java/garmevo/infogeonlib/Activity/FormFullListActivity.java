/*
 * Shows the on-demand form list from the local database in a RecyclerView, with title search, pin
 * toggling, swipe-to-refresh and a tap that opens the matching form screen. onCreate wires the
 * views, registers FormRequestReceiver and calls onDemandToDoListData, which rebuilds the adapter
 * and the search watcher from the database. A swipe starts DownloadService when online, and the
 * receiver reloads the list when a broadcast reports Success 1. The adapter's filter reads
 * onDemandList as its full source and publishes into the shared filteredList field, which
 * getItemCount, onBindViewHolder and the click handlers all index by position.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class FormFullListActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SwipeRefreshLayout swipeView;
    RecyclerView onDemandListView;
    CardView cardSearchTop;
    EditText inputSearch;
    TextWatcher searchWatcher;
    RelativeLayout overView;
    ImageView im_back, im_search;
    AppCompatActivity activity;
    ActionBar actionBar;

    FormRequestReceiver formReceiver;
    AppBarLayout appBar;
    Tracker tracker;
    Toolbar toolbar;
    ProgressBar progressBar;
    /**
     * Static, so every instance of this activity shares them; each onCreate overwrites both from
     * InfogeonUtil.getCookieToken.
     */
    private static String cookie;
    private static String token;
    /**
     * Full result of the last database load. The filter reads this field each time it runs, so
     * after a reload searches run over the new data.
     */
    ArrayList<ReportListBean> onDemandList;
    OnDemandToDoListAdapter reportAdapter;
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Maps a group id to the text shown as a row's description; loaded once in onCreate, before
     * any row is bound.
     */
    HashMap<Integer, String> userGroupDB;
    //    ............filtered list data...............
    private ArrayList<ReportListBean> filteredList ;
    RelativeLayout emptyRelative;
    CustomFontTextView emptyText;
    /**
     * Keyed by a form's nid as a string; a key being present means the form is pinned. The pin
     * click handler keeps this map and the database pin rows in step.
     */
    public LinkedHashMap<String, String> formPinInfo = new LinkedHashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_report_full_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Forms");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The handler, userGroupDB and formPinInfo are set up before onDemandToDoListData builds
        // the adapter, because onBindViewHolder reads all three.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(FormFullListActivity.this);
        userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();
        formPinInfo=infogeonDatabaseHandler.getContentPinInfo("3");
        // Registered here and unregistered only in onDestroy, so refresh results reach the
        // activity for its whole life, including while it is in the background.
        IntentFilter filter = new IntentFilter(FormRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        formReceiver = new FormRequestReceiver();
        registerReceiver(formReceiver, filter);
        emptyRelative=(RelativeLayout)findViewById(R.id.empty_view);
        emptyText = (CustomFontTextView) findViewById(android.R.id.empty);
        overView = (RelativeLayout) findViewById(R.id.account_overview);
        // Used to send non-fatal exception reports from list loading and form navigation.
        tracker = ((GoogleAnalyticsApplication) this.getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        sharedPreferences = this.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        HashMap<String, String> cookieTokenInfo = InfogeonUtil.getCookieToken(FormFullListActivity.this);
        cookie = cookieTokenInfo.get("Cookie");
        token = cookieTokenInfo.get("token");
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The refresh spinner cycles through these three colours while a download runs.
        swipeView.setColorSchemeResources(
                R.color.lightblue,
                R.color.red,
                R.color.lightgreen);
        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        onDemandListView = (RecyclerView) findViewById(R.id.forms_list_view);
        onDemandListView.setItemAnimator(new DefaultItemAnimator());
        onDemandListView.addItemDecoration(new DividerItemDecoration(5));
        onDemandListView.setLayoutManager(new WrapContentLinearLayoutManager(this,  LinearLayoutManager.VERTICAL, false));
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        appBar=(AppBarLayout) findViewById(R.id.appbar);

        // Closes search. Clearing the text fires the search watcher with an empty string, which
        // makes the filter publish the whole onDemandList again. Then the keyboard is hidden and
        // the search card is swapped back for the app bar. Any exception here is dropped.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v

            ) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);

                }catch (Exception e){

                }

            }
        });

        // Needs the views and database handler above to be assigned first, since it uses them to
        // fill the list.
        onDemandToDoListData();
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the hint so it does not sit beside the cursor once the user taps into the
                // field.
                inputSearch.setHint("");
            }
        });
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");
                // Swiping is turned off while a download runs so a second pull cannot start the
                // service again. FormRequestReceiver turns it back on when the service reports
                // back, and the offline branch below turns it back on at once.
                swipeView.setEnabled(false);
                if (InfogeonUtil.isOnline(FormFullListActivity.this)) {
                    swipeView.setRefreshing(true);
                    Intent dwIntent = new Intent(FormFullListActivity.this, DownloadService.class);
                    startService(dwIntent);
                } else {
                    swipeView.setEnabled(true);
                    swipeView.setRefreshing(false);
                    Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_accounts_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Search only opens when the last load found forms. With an empty list no adapter or
        // watcher is set up, so typing would have nothing to filter.
        if (id == R.id.search_account) {
            if(onDemandList.size()>0)
            {
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
                openKeyBoard();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the keyboard 200 ms after the click that made the search card visible and focused, by
     * posting to the search field.
     */
    private void openKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard with the search field's window token, also posted 200 ms later on the
     * field.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // INPUT_METHOD_SERVICE reached through AccountSelectActivity is the constant
                    // inherited from Context, the same value used in openKeyBoard.
                    InputMethodManager inputMgr = (InputMethodManager) FormFullListActivity.this.getSystemService(AccountSelectActivity.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the on-demand forms from the database and either shows the empty view or installs a
     * fresh adapter and search watcher. Called from onCreate and again from FormRequestReceiver
     * after a successful download.
     */
    public void onDemandToDoListData() {
        try {
            onDemandListView.setVisibility(View.VISIBLE);
            // Replaces the list reference. The adapter built below copies it, while the filter
            // keeps reading this field as its source.
            onDemandList = infogeonDatabaseHandler.getFullReportList(ReportFormConstant.ON_DEMAND,"","","");
            // On an empty result only visibility changes. Any adapter from an earlier load stays
            // on the now hidden RecyclerView.
            if(onDemandList.size()==0){
                emptyText.setText("You are yet to receive forms.");
                emptyText.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.VISIBLE);
            }
            else {
                // The constructor points filteredList at a copy of onDemandList, so the list shows
                // every form again even if the search box still holds text from before.
                reportAdapter = new OnDemandToDoListAdapter(FormFullListActivity.this, R.layout.activity_on_demand_report_single, onDemandList);
                onDemandListView.setAdapter(reportAdapter);
                onDemandListView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.GONE);
                
                // Takes off the previous watcher before adding a new one, so each reload leaves
                // exactly one watcher on the field. Without this, every keystroke would run the
                // filter once per earlier reload.
                inputSearch.removeTextChangedListener(searchWatcher);
                searchWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each change filters by the whole current text. Filter runs
                        // performFiltering off the main thread and publishResults on it. For
                        // example, typing "sal" keeps forms whose title contains "sal" in any
                        // case.
                        reportAdapter.getFilter().filter(s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                inputSearch.addTextChangedListener(searchWatcher);
            }

        } catch (Exception ex) {
            // Failures are logged and reported as non-fatal, so the screen stays open with
            // whatever it showed before.
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }

    /**
     * Binds filteredList rows, toggles pins, and filters by title through CustomFilter. Row taps
     * are handled by ListHeaderViewHolder.
     */
    public class OnDemandToDoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        /**
         * A private copy of the data passed in. The filter never edits it, and rows are read from
         * filteredList.
         */
        private ArrayList<ReportListBean> items = new ArrayList<ReportListBean>();
        Context context;
        int resourceId;
        public OnDemandToDoListAdapter(Context cntx, int resourceId, ArrayList<ReportListBean> data) {
            items.addAll(data);
            this.context = cntx;
            this.resourceId = resourceId;
            // filteredList becomes the same list object as items, a copy of the data passed in.
            // The filter builds a new list and swaps it in on the UI thread, while onDemandList stays untouched
            // as the full source for every new search.
            filteredList = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Always inflates the single-row layout named here; the resourceId stored by the
            // constructor is not read.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_on_demand_report_single, null);
            return new FormFullListActivity.OnDemandToDoListAdapter.ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final  RecyclerView.ViewHolder holder, final int position) {
                // The cast holds because onCreateViewHolder only ever creates
                // ListHeaderViewHolder.
                final ListHeaderViewHolder holders = (ListHeaderViewHolder) holder;
                holders.name.setText(filteredList.get(position).getTitle());
                // gid is a string. The literal "null" or an id with no entry in userGroupDB gives
                // a blank description. Otherwise it is parsed to an int and looked up, so gid "12"
                // with userGroupDB {12: "North"} shows "North". A gid that is neither "null" nor a
                // number would throw NumberFormatException here.
                if(!filteredList.get(position).getGid().equals("null") && userGroupDB.get(Integer.parseInt(filteredList.get(position).getGid()))!=null) {
                    holders.description.setText(userGroupDB.get(Integer.parseInt(filteredList.get(position).getGid())));
                }else{
                    holders.description.setText("");
                }
                // Points of "0" hide the label. INVISIBLE still keeps its space, so rows stay
                // aligned. A value of "25" shows "25 Points".
                if(!filteredList.get(position).getPoints_form().equals("0")) {
                    holders.pointsTot.setVisibility(View.VISIBLE);
                    holders.pointsTot.setText(filteredList.get(position).getPoints_form() + " Points");
                }
                else{
                    holders.pointsTot.setVisibility(View.INVISIBLE);
                }
            // A row's icon shows as pinned only when its nid, as a string, is a key in
            // formPinInfo.
            if(formPinInfo.get(String.valueOf(filteredList.get(position).getNid()))!=null){
                holders.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            }else{
                holders.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }
            // The position is the one from this bind. notifyDataSetChanged after a filter rebinds
            // every visible row, so the captured position matches the current filteredList.
            // Unpinning removes the map key, then deletes the database row. Pinning inserts the
            // database row, then adds the key. The icon changes first in both cases, without a
            // rebind.
            holders.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(formPinInfo.get(String.valueOf(filteredList.get(position).getNid()))!=null){
                        holders.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        formPinInfo.remove(String.valueOf(filteredList.get(position).getNid()));
                        infogeonDatabaseHandler.deleteMyPinsData(String.valueOf(filteredList.get(position).getNid()),"3");
                    }else{
                        holders.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        infogeonDatabaseHandler.insertMyPinsAccountFormData(String.valueOf(filteredList.get(position).getNid()),"3","0");
                        formPinInfo.put(String.valueOf(filteredList.get(position).getNid()),String.valueOf(filteredList.get(position).getNid()));
                    }
                }
            });

            }

        @Override
        public int getItemCount() {
            // Counts the filtered list, not items, so a search that matches nothing leaves the
            // RecyclerView empty.
            return filteredList.size();
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused after that, so every keystroke goes through the same
            // Filter instance.
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        private CustomFilter mFilter;
        public class CustomFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // This fills a new local list, so the shared list that getItemCount and
                // onBindViewHolder read is left alone until publishResults swaps it in.
                ArrayList<ReportListBean> filteredList = new ArrayList<ReportListBean>();
                System.out.println("Count search " + constraint.toString());
                System.out.println("Count list size " + onDemandList.size());
                FilterResults results = new FilterResults();

                // An empty query copies all of onDemandList, which is how clearing the search box
                // brings back the full list.
                if (constraint.length() == 0) {
                    filteredList.addAll(onDemandList);
                } else {
                    // Only the query is lowercased and trimmed. The title is only lowercased, so "
                    // SAL " matches the title "Sales Visit" through "sales visit" containing
                    // "sal".
                    String filterPattern = constraint.toString().toLowerCase().trim();

                    for (ReportListBean item : onDemandList) {
                        System.out.println("Count search item"+item.getTitle());
                        if (item.getTitle().toLowerCase().contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }
                }
                // results carry the new list. publishResults stores it in filteredList and tells
                // the adapter to redraw from it.
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Writes the activity-level filteredList on the main thread, replacing the list
                // that items was first assigned to. Then it redraws, so getItemCount and every
                // rebind read the new list.
                filteredList = (ArrayList<ReportListBean>) results.values;
                OnDemandToDoListAdapter.this.notifyDataSetChanged();
            }
        }

        /**
         * Holds the row views and handles a tap on the whole row.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView name,description;
            LinearLayout to_do_view;
            TextView pointsTot;
            ImageView pinIcon;

            public ListHeaderViewHolder(View view) {
                super(view);
                this.name = (TextView) view.findViewById(R.id.name);
                this.description = (TextView) view.findViewById(R.id.description);
                // itemView is the same view passed to super, so this lookup matches the others.
                this.to_do_view = (LinearLayout) itemView.findViewById(R.id.rightIcon);
                this.pointsTot = (TextView) view.findViewById(R.id.pointsTot);
                this.pinIcon = (ImageView) view.findViewById(R.id.formPinIcon);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Today's date in dd-MM-yyyy form. getLastUnixTimeFromDate turns it into endDate,
                // and dueDate comes from the string "0". The count below covers this form's
                // submissions between those two values.
                Date date = Calendar.getInstance().getTime();
                DateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                String startTime = dateFormat1.format(date);
                String dueDate = String.valueOf(InfogeonUtil.getUnixTimeFromDate("0"));
                String endDate = String.valueOf(InfogeonUtil.getLastUnixTimeFromDate(startTime));
                // getPosition gives this holder's current adapter position, which indexes
                // filteredList the same way onBindViewHolder does.
                int totalcount = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount("0", String.valueOf(filteredList.get(getPosition()).getNid()), dueDate, endDate, 0);
                // Forms limited to one submission warn when one was already made
                if(infogeonDatabaseHandler.getPointsandSubmissionValue(filteredList.get(getPosition()).getNid(), true) == 1) {
                    // A positive count shows form_submission_dialog, which only has a cancel
                    // action, so the form does not open. A count of zero shows form_alert_dialog,
                    // where select opens the form and cancel does nothing more.
                    if (totalcount > 0) {
                        final Dialog dialog = new Dialog(FormFullListActivity.this);
                        // Removing the title and making the window background transparent leaves
                        // only the dialog layout's own drawing. Being cancelable lets back dismiss
                        // it too.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.form_submission_dialog);
                        Window window = dialog.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setCancelable(true);
                        dialog.show();

                        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancelTv);
                        cancelTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    } else {
                        final Dialog dialog = new Dialog(FormFullListActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.form_alert_dialog);
                        Window window = dialog.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setCancelable(true);
                        dialog.show();

                        TextView selectTv = (TextView) dialog.findViewById(R.id.selectTv);
                        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancelTv);
                        selectTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The position is read again when select is tapped and looked up
                                // in filteredList as it is at that moment.
                                onRecycleItemClick(filteredList.get(getPosition()));
                            }
                        });
                        cancelTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }else {
                    // For any other value of getPointsandSubmissionValue the form opens at once,
                    // with no dialog.
                    onRecycleItemClick(filteredList.get(getPosition()));
                }
            }
        }
    }

    /**
     * Picks the screen for a form and starts it with the form's fields as extras. Any failure is
     * caught and reported as non-fatal, and then no screen is started.
     */
    private void onRecycleItemClick(ReportListBean bean) {
        try {
            // Customer forms go first to AccountSelectActivity and pass only the nid.
            if (bean.getIs_customer_form().equals("1")) {
                Intent intent = new Intent(FormFullListActivity.this, AccountSelectActivity.class);
                intent.putExtra("nid", String.valueOf(bean.getNid()));
                startActivity(intent);
            }else {
                // Only a substring check for "branching" is made on the rules text.
                String getRules = infogeonDatabaseHandler.getRulesBasedOnNid(String.valueOf(bean.getNid()));
                Intent intent;
                // Routing: code "0" with branching opens OnDemandFromBranchActivity, and code "0"
                // without it opens OnDemandFromActivity. Code "1" with branching opens
                // SalesCaptureBranchFormActivity. Every other case, including code "1" without
                // branching and any other code, opens SalesCaptureFormActivity.
                if (bean.getCode().equals("0") && getRules.contains("branching")) {
                    intent = new Intent(FormFullListActivity.this, OnDemandFromBranchActivity.class);
                } else if (bean.getCode().equals("0")) {
                    intent = new Intent(FormFullListActivity.this, OnDemandFromActivity.class);
                } else if (bean.getCode().equals("1") && getRules.contains("branching")) {
                    intent = new Intent(FormFullListActivity.this, SalesCaptureBranchFormActivity.class);
                } else {
                    intent = new Intent(FormFullListActivity.this, SalesCaptureFormActivity.class);
                }
                intent.putExtra("nid", String.valueOf(bean.getNid()));
                intent.putExtra("rid", String.valueOf(bean.getRid()));
                intent.putExtra("rdid", String.valueOf(bean.getRdid()));
                intent.putExtra("title", String.valueOf(bean.getTitle()));
                intent.putExtra("gps", String.valueOf(bean.getGps()));
                // The due date sent is the current time from InfogeonUtil.getUnixTime, not a date
                // stored on the form.
                intent.putExtra("duedate", InfogeonUtil.getUnixTime());
                intent.putExtra("cust_guid", "0");
                // These parses need numeric strings. volume "2.5" gives 2.5f, but revenue "2.5" or
                // code "x" throws NumberFormatException. The catch below then reports it, and
                // startActivity never runs.
                intent.putExtra("code", Integer.parseInt(bean.getCode()));
                intent.putExtra("volume", Float.parseFloat(bean.getVolume()));
                intent.putExtra("revenue", Integer.parseInt(bean.getRevenue()));
                intent.putExtra("comment", Integer.parseInt(bean.getComment()));
                intent.putExtra("discount", Float.parseFloat(bean.getDiscount()));
                if (bean.getCode().equals("0"))
                    intent.putExtra("occurrence_type", 1);
                else
                    intent.putExtra("occurrence_type", 1);
                intent.putExtra("account_name", "");
                // barcode is parsed like code, so it needs an integer string too.
                intent.putExtra("barcode", Integer.parseInt(bean.getBarcode()));
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }

    /**
     * Filters through reportAdapter on each query change. Any exception, such as no adapter having
     * been built yet, is dropped. Returning false lets SearchView keep its own default handling.
     */
    SearchView.OnQueryTextListener listener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            try {
                reportAdapter.getFilter().filter(newText);
            } catch (Exception e) {

            }
            return false;
        }
    };

    public class FormRequestReceiver extends BroadcastReceiver {
        /**
         * The service's result broadcast must use this exact action string to match the filter
         * registered in onCreate.
         */
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_FORM_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("all form list data fragemnt called>>>");
            // The spinner stops and swiping is turned back on whatever the result, so a failed
            // download can be retried.
            swipeView.setEnabled(true);
            swipeView.setRefreshing(false);
            // A missing extra reads as 0, so only an explicit Success of 1 reloads the list from
            // the database.
            int success = intent.getIntExtra("Success", 0);
            if (success == 1) {
                try {

                    onDemandToDoListData();
                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so no broadcast reaches views after the
        // activity is destroyed.
        super.onDestroy();
        //unregisterReceiver the receiver
        if (formReceiver != null) {
            unregisterReceiver(formReceiver);
        }

    }
}
