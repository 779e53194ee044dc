/*
 * Shows the accounts stored on the device as a searchable, pinnable list, and opens the form named
 * by the "nid" extra for whichever account the user taps. Accounts are read from the database on a
 * worker thread in setUpLocalData and bound to a new AccountsListAdapter on the main thread. The
 * same reload runs at creation, on resume after the add-account button was used, when the account
 * broadcast arrives, and after a report pull. Pull to refresh starts several download tasks and a
 * service when the device is online. getReportList, getWebFormFromServer and getFieldsConfig pull
 * reports and their web form definitions into the database.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;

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
 * The receiver is registered in onCreate and unregistered in onDestroy, so it lives exactly as
 * long as the activity.
 */
public class AccountSelectActivity extends AppCompatActivity {

    ListView accounts_listview;
    /**
     * Replaced as a whole on each reload by the worker thread and read on the main thread. The
     * adapter is built on this same list object, so filtering also changes its contents.
     */
    List<AccountsDetailsBean> accunts = new ArrayList<>();
    CustomFontTextView emptyText;
    RelativeLayout emptyRelative, overView;
    ProgressBar progressBar;
    EditText inputSearch;
    TextWatcher searchWatcher;
    ActionBar actionBar;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Bound to the main looper so work posted from the reload thread can touch views safely.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    Tracker tracker;
    AccountsListAdapter acc_adapter;
    AppCompatActivity activity;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Keys are the ids of accounts pinned under category "2". The pin click listener keeps this
     * map and the database table in step; the map is reloaded from the database at creation and
     * after returning from the add screen.
     */
    LinkedHashMap<String, String> accountPinInfo = new LinkedHashMap<String, String>();

    public static int clickedPosition = 0;
    ImageView im_search, im_back;

    CardView cardSearchTop;


    /**
     * Static, so they are shared by every instance; they are filled in onCreate and sent with
     * every web service call made here.
     */
    private static String cookie, token;
    private SharedPreferences sharedPreferences;
    /**
     * Report node id taken from the launching intent; row taps use it to look up the report whose
     * form is opened.
     */
    private String form_nid = "";
    /**
     * Static flag that the add button raises so that onResume knows the account list may have
     * changed.
     */
    static boolean accountClicked = false;

    AccountRequestReceiver accountReceiver;
    SwipeRefreshLayout swipeView;
    Toolbar toolbar;
    AppBarLayout appBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_select_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Accounts");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        form_nid = getIntent().getStringExtra("nid");

        // Broadcasts with this action reload the list. The default category is added so that
        // intents carrying only that category, or no category, still match.
        IntentFilter accountFilter = new IntentFilter(AccountRequestReceiver.PROCESS_RESPONSE);
        accountFilter.addCategory(Intent.CATEGORY_DEFAULT);
        accountReceiver = new AccountRequestReceiver();
        registerReceiver(accountReceiver, accountFilter);

        emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);
        emptyText = (CustomFontTextView) findViewById(android.R.id.empty);
        overView = (RelativeLayout) findViewById(R.id.account_overview);

        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        // Session values come back under the keys "Cookie" and "token".
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);

        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        accounts_listview = (ListView) findViewById(R.id.accounts_list_view);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);

        im_back = (ImageView) findViewById(R.id.im_back_button);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        appBar = (AppBarLayout) findViewById(R.id.appbar);

        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setImageResource(R.drawable.ic_plus_fav_icon);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving, so the resume after the add screen closes reloads both the
                // pins and the accounts.
                accountClicked = true;
                final Intent profileActivity = new Intent(AccountSelectActivity.this, AddAccountsActivity.class);
                startActivity(profileActivity);
            }
        });
        accounts_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedItem indexes the filtered rows, so the position refers to what is on
                // screen while a search is active, not to the full list.
                openFormFromNid(form_nid, acc_adapter.getSelectedItem(position).getGuid());
            }
        });
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing the text fires the search watcher with an empty string, which
                    // restores the full list before the search card is hidden.
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e){

                }
            }
        });
        // Pins are loaded before the list is built, because each row reads this map when it is
        // bound.
        accountPinInfo = infogeonDatabaseHandler.getContentPinInfo("2");
        setUpLocalData();
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears its hint; the hint is not put back here.
                inputSearch.setHint("");
            }
        });
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Log.d("Swipe", "Refreshing Number");
                // When online, five download tasks and DownloadService are started. Only the last
                // task receives swipeView, and the spinner is left running here; onStop also stops
                // it.
                if (InfogeonUtil.isOnline(AccountSelectActivity.this)) {

                    swipeView.setRefreshing(true);
                    new DownloadUserProfileInformationAsycTask().getUserData(AccountSelectActivity.this, cookie, token);
                    new DownloadAccountListAsycTask().getAllAccountsData(AccountSelectActivity.this, cookie, token);
                    new DownloadAccountProfileFieldAsycTask().getAllAccountsProfileFieldData(AccountSelectActivity.this, cookie, token);
                    new DownloadFormFIeldPointsAsycTask().getAllFormFieldPoints(AccountSelectActivity.this, cookie, token);
                    new DownloadAccountProfileFieldDataAsycTask().getAllAccountsProfileFieldUserData(AccountSelectActivity.this, cookie, token,swipeView);
                    Intent intent = new Intent(AccountSelectActivity.this, DownloadService.class);
                    startService(intent);
                } else {
                    // When offline, the spinner stops at once and a snackbar anchored to overView
                    // tells the user to connect.
                    swipeView.setEnabled(true);
                    swipeView.setRefreshing(false);
                    Snackbar snackbar = Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reload happens only when coming back from the add screen. The flag is then reset, so
        // other resumes, such as returning from a form, keep the current list.
        if (accountClicked) {
            accountPinInfo = infogeonDatabaseHandler.getContentPinInfo("2");
            setUpLocalData();
            accountClicked = false;
        }
    }


    /**
     * The progress bar is shown on the main thread before the worker thread starts, and the posted
     * runnable hides it. Each call starts a new thread, so overlapping reloads are possible; the
     * last one posted decides what is shown.
     */
    private void setUpLocalData() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                getOfflineAccountsData();
            }
        }).start();
    }

    private void getOfflineAccountsData() {
        try {
            accunts = infogeonDatabaseHandler.getAllAccountsData("");
            System.out.println("Count>>>" + accunts.size());
            // Views may only be changed on the main thread, so binding is posted through the
            // refresh handler.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The empty view reads "No match found." only when accounts exist, which means
                    // it is empty because a search hit nothing; otherwise it keeps its layout
                    // text.
                    if (accunts.size() > 0) {
                        emptyText.setText("No match found.");
                    }
                    // The old adapter is detached before a new one is built from the fresh list,
                    // so that the adapter's full-copy snapshot matches the database.
                    accounts_listview.setAdapter(null);
                    if (accunts != null) {
                        acc_adapter = new AccountsListAdapter(AccountSelectActivity.this, R.layout.account_overview_single_layout, accunts);
                        accounts_listview.setAdapter(acc_adapter);
                    }
                    // Visibility is set once here for the current count. Registering the empty
                    // view then lets the ListView toggle it as filtering changes the row count.
                    if ((acc_adapter != null) && (acc_adapter.getCount() > 0)) {
                        emptyRelative.setVisibility(View.GONE);
                    } else {
                        emptyRelative.setVisibility(View.VISIBLE);
                    }
                    accounts_listview.setEmptyView(emptyRelative);

                    // The previous watcher is removed first, so only one watcher filters at a
                    // time. Without this, each reload would add another watcher and every
                    // keystroke would filter once per reload.
                    inputSearch.removeTextChangedListener(searchWatcher);
                    searchWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            try {
                                // When user changed the Text
                                acc_adapter.getFilter().filter(cs);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    };
                    inputSearch.addTextChangedListener(searchWatcher);

                    // Search is pointless without accounts, so the field is hidden when the list
                    // is empty.
                    if (accunts.size() == 0) {
                        inputSearch.setVisibility(View.GONE);
                    } else {
                        inputSearch.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_accounts_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.search_account) {
            // The search card only opens when there are accounts. It replaces the app bar and
            // takes focus before the delayed keyboard request.
            if (accunts.size() > 0) {
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
                openKeyBoard();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Filters the same adapter as the text watcher. Returning false from both callbacks leaves the
     * SearchView's own handling in place.
     */
    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            try {
                acc_adapter.getFilter().filter(newText);
            } catch (Exception e) {

            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed finishes the activity, so this pair of animations is
        // used for the closing transition.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    private void openKeyBoard() {
        try {
            // Posted on the field with a 200 ms delay, so the request runs after the focus and
            // visibility changes made just before it have been processed.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The window token comes from the search field, so the keyboard bound to that
                    // window is the one hidden.
                    keyboard.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Stops a spinner still running from a refresh, so it is not left turning when the
            // user comes back.
            if (swipeView.isRefreshing()) {
                swipeView.setRefreshing(false);
                swipeView.setEnabled(true);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Keeps two lists: items, a copy taken at construction that every filter searches, and
     * filteredData, the rows currently shown. At first, filteredData is the same list object that
     * was passed in, which ArrayAdapter also uses as its own backing list.
     */
    public class AccountsListAdapter extends ArrayAdapter<AccountsDetailsBean> implements Filterable {
        /**
         * Never changed by filtering, so an empty search can always restore every account.
         */
        private List<AccountsDetailsBean> items = new ArrayList<AccountsDetailsBean>();
        private List<AccountsDetailsBean> filteredData;
        private ItemFilter mFilter;
        Context context;
        int resourceId;

        public AccountsListAdapter(Context context, int resourceId, List<AccountsDetailsBean> objects) {
            super(context, resourceId, objects);
            this.items.addAll(objects);
            this.filteredData = objects;
            this.context = context;
            this.resourceId = resourceId;
        }

        /**
         * Maps a visible row to its account in the filtered rows, which is what click handlers
         * need.
         */
        public AccountsDetailsBean getSelectedItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none can be recycled. Its holder is stored in the
            // tag so recycled rows skip the view lookups.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.account_overview_single_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The pin icon is looked up on every bind, not cached in the holder.
            final ImageView pinIcon = (ImageView) convertView.findViewById(R.id.channelPinIcon);
            holder.acc_name.setText(filteredData.get(position).getAccount_name());
            holder.macc_name.setText(filteredData.get(position).getAccount_master_name());
            holder.address_one.setText(filteredData.get(position).getAccount_address_one());
            holder.address_two.setText(filteredData.get(position).getAccount_address_two());
            try {
                // The logo is the first letter of the account name in upper case, so "north bank"
                // shows "N". A null or empty name throws, and the catch then leaves whatever logo
                // state the recycled view already had.
                holder.acc_logo_text.setText(filteredData.get(position).getAccount_name().substring(0, 1).toUpperCase());

                holder.accountLogo.setVisibility(View.GONE);
                holder.accountLogo.setImageResource(R.drawable.ic_accounts_profile_icon);
                holder.acc_logo_text.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            // A row is pinned when its account id is a key in accountPinInfo.
            if (accountPinInfo.get(filteredData.get(position).getAccount_id()) != null) {
                pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }
            // A new listener is set on every bind so that it captures this row's position. A click
            // toggles both the map and the database row for category "2", then swaps the icon
            // directly without rebinding the list.
            pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountPinInfo.get(filteredData.get(position).getAccount_id()) != null) {
                        accountPinInfo.remove(filteredData.get(position).getAccount_id());
                        infogeonDatabaseHandler.deleteMyPinsData(filteredData.get(position).getAccount_id(), "2");
                        pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                    } else {
                        infogeonDatabaseHandler.insertMyPinsData(filteredData.get(position).getAccount_id(), "2");
                        accountPinInfo.put(filteredData.get(position).getAccount_id(), filteredData.get(position).getAccount_id());
                        pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                    }
                }
            });
            return convertView;
        }

        /**
         * Created lazily and then reused, so every search goes through the same ItemFilter.
         */
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ItemFilter();
            }
            return mFilter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * performFiltering runs on the Filter's worker thread and publishResults runs on the main
         * thread, so only publishResults touches the adapter.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence filterText) {
                // The text is lower-cased here and again when it is split below, so matching
                // ignores case on both sides.
                String filterString = filterText.toString().toLowerCase();
                FilterResults results = new FilterResults();
                final List<AccountsDetailsBean> ll = AccountsListAdapter.this.items;
                final int count = ll.size();
                final List<AccountsDetailsBean> nlist = new ArrayList<AccountsDetailsBean>(count);
                String filterableString;
                // Non-empty text is matched word by word against each account. Empty text falls
                // through to the branch that returns every account.
                if ((filterString != null) && (filterString.length() > 0)) {
                    for (int i = 0; i < count; i++) {
                        // Words are split on single spaces after trimming. For "north bank", only
                        // accounts containing both words in the name or master name are kept.
                        String[] StringArray = filterText.toString().toLowerCase().trim().split(" ");
                        boolean matched = false;
                        filterableString = ll.get(i).getAccount_name();
                        String fname = ll.get(i).getAccount_master_name();
                        // Every search word must appear for the account to match
                        for (int k = 0; k < StringArray.length; k++) {
                            // A word may match either field. For "north bank", an account named
                            // "North Side" whose master name is "Bank Group" is kept, because
                            // "north" is in the name and "bank" is in the master name.
                            if (filterableString.toLowerCase().contains(StringArray[k]) || fname.toLowerCase().contains(StringArray[k])) {
                                matched = true;
                            } else {
                                matched = false;
                                break;
                            }
                        }
                        // Matches keep their order from items.
                        if (matched) {
                            nlist.add(ll.get(i));
                        }
                    }
                    results.values = nlist;
                    results.count = nlist.size();
                } else {
                    synchronized (this) {
                        // Returns the items list itself rather than a copy, so the full list is
                        // shown again.
                        results.values = AccountsListAdapter.this.items;
                        results.count = items.size();
                    }
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // filteredData is reassigned before clear(). While it still aliases the adapter's
                // backing list, clear() would empty it and the loop would copy nothing.
                filteredData = (List<AccountsDetailsBean>) results.values;
                notifyDataSetChanged();
                // Because the backing list is the activity's accunts object, clearing and
                // refilling it here also changes what accunts holds.
                clear();
                int count = filteredData.size();
                for (int i = 0; i < count; i++) {
                    add(filteredData.get(i));
                }
                // Tells the ListView to rebuild its rows from the refilled backing list.
                notifyDataSetInvalidated();
            }
        }

        /**
         * Caches the text and image views of one row so that rebinding avoids repeated view
         * lookups.
         */
        private class ViewHolder {
            TextView acc_name;
            TextView macc_name;
            TextView address_one;
            TextView address_two;
            ImageView accountLogo;
            TextView acc_logo_text;

            ViewHolder(View v) {
                acc_name = (TextView) v.findViewById(R.id.accounName);
                macc_name = (TextView) v.findViewById(R.id.mAccountName);
                address_one = (TextView) v.findViewById(R.id.addressOne);
                address_two = (TextView) v.findViewById(R.id.addressTwo);
                accountLogo = (ImageView) v.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) v.findViewById(R.id.accountImageText);
            }
        }
    }

    /**
     * Pulls reports changed since the last pull on a worker thread. It replaces stored copies,
     * drops past-due reports, fetches web forms for report node ids not yet stored, saves the list
     * and advances the pull time; the accounts list is then reloaded.
     */
    private void getReportList() {
        new AsyncTask<Void, Void, List<ReportListBean>>() {
            @Override
            protected List<ReportListBean> doInBackground(Void... params) {
                List<ReportListBean> reportBeanList = new ArrayList<>();
                try {
                    // "0" is used when no pull has happened yet and is sent to the server as the
                    // since value.
                    String lastPulledDate = sharedPreferences.getString("last_report_pulled_time", "0");
                    String todaysTimeStamp = InfogeonUtil.startOfDayTimeStamp();
                    String response = WebServiceUtil.callWebServiceReportList(cookie, token, lastPulledDate);
                    // The status is read from a static field that the call just above sets.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        // Responses of 50 characters or fewer are skipped, and nothing is stored
                        // from them.
                        if (response.length() > 50) {
                            List<ReportListBean> reportList = JSONUtil.parseJSONResponseReportList(response);//Parsing JSON Items in List
                            //Fetching Existing Reports
                            List<ReportListBean> reportBeanListFromDbase = infogeonDatabaseHandler.getReportListToCheckAlreadyStored();
                            List<ReportListBean> filteredReportList = new ArrayList<>();
                            final HashSet<String> reportsToDeleteSet = new HashSet<>();
                            // Stored reports that are equal, by ReportListBean.equals, to a server
                            // report have that report's rid queued for deletion, so the server
                            // copy replaces them when the list is inserted.
                            if (!reportBeanListFromDbase.isEmpty()) {
                                for (ReportListBean reportBeanFromDb : reportBeanListFromDbase) {
                                    for (ReportListBean reportBeanFromServer : reportList) {
                                        if (reportBeanFromDb.equals(reportBeanFromServer)) {
                                            reportsToDeleteSet.add(String.valueOf(reportBeanFromServer.getRid()));
                                        }
                                    }
                                }
                                for (ReportListBean reportServerBean : reportList) {
                                    // Reports due before the start of today are dropped, unless
                                    // the due date is "0". With today at 5000, a report due at
                                    // 1000 is skipped, while reports due at 9000 or "0" are kept.
                                    // This pass only runs when the database already held reports.
                                    if (Long.parseLong(reportServerBean.getDueDate()) < Long.parseLong(todaysTimeStamp) && !reportServerBean.getDueDate().equalsIgnoreCase("0")) {
                                        continue;
                                    }
                                    filteredReportList.add(reportServerBean);
                                }
                            }
                            if (!reportsToDeleteSet.isEmpty()) {
                                infogeonDatabaseHandler.deleteReportsFromReportList(reportsToDeleteSet);
                            }
                            // nidSet catches node ids repeated within this response. Only the
                            // first occurrence of a node id that has no stored web form is
                            // fetched. For node ids [7, 7, 9] with 9 already stored, 7 is fetched
                            // once and nidToDelete becomes {7, 9}.
                            TreeSet<Integer> nidSet = new TreeSet<>();
                            TreeSet<Integer> nidToDelete = new TreeSet<>();
                            List<Integer> nidsFromReport = infogeonDatabaseHandler.getExistingWebFormNid();
                            //Checking for duplicate NID for new reports
                            for (ReportListBean reportListBean : reportList) {
                                if (nidSet.add(reportListBean.getNid()) && !nidsFromReport.contains(reportListBean.getNid())) {
                                    getWebFormFromServer(reportListBean.getNid());
                                } else {
                                    nidToDelete.add(reportListBean.getNid());
                                }
                            }
                            if (!nidToDelete.isEmpty()) {
                                infogeonDatabaseHandler.deleteReports(nidToDelete);
                            }
                            // When the filter left nothing, for example on the first pull when the
                            // database was empty, the whole server list is stored.
                            if (filteredReportList.isEmpty()) {
                                filteredReportList = reportList;
                            }
                            reportBeanList = filteredReportList;
                            // The pull time only moves forward when rows were inserted from a
                            // non-empty list, so a failed insert is retried from the same point
                            // next time. commit writes synchronously, which is acceptable on this
                            // worker thread.
                            long inserted = infogeonDatabaseHandler.insertReportList(filteredReportList, lastPulledDate);
                            if (inserted > 0) {
                                if (filteredReportList.size() > 0) {
                                    editSharedPreferences.putString("last_report_pulled_time", InfogeonUtil.getUnixTime()).commit();
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any failure is reported to the analytics tracker as non-fatal. The method
                    // then returns whatever list had been assigned, which is empty if the failure
                    // came before the assignment.
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return reportBeanList;
            }

            @Override
            protected void onPostExecute(List<ReportListBean> values) {
                try {
                    WebServiceUtil.responseMessageCode.equalsIgnoreCase("200");
                } catch (Exception e) {
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                // Runs on the main thread after the pull and reloads the visible list from the
                // database.
                setUpLocalData();
            }
        }.execute(null, null, null);
    }

    /**
     * Fetches one form definition per node id in its own AsyncTask. Parsing and database inserts
     * then happen on that task's worker thread.
     */
    private void getWebFormFromServer(final Integer nodeId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String webFormResponse = "";
                try {
                    String response = WebServiceUtil.callWebServicesGetWebForm(cookie, token, nodeId);
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        // Responses of 10 characters or fewer after trimming are ignored, and no
                        // fields are stored for that node id.
                        if (response.trim().length() > 10) {
                            webFormResponse = response;
                            getFieldsConfig(webFormResponse, nodeId);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());

                }
                return webFormResponse;
            }
        }.execute(null, null, null);

    }

    /**
     * Expects a JSON object whose "webform" object holds a "components" object keyed by numeric
     * component id. Each component becomes a WebformBean, and each option of a select field
     * becomes a WebformKeyValueBean. Only JSONException is caught here; number and index errors go
     * up to getWebFormFromServer's catch.
     */
    private void getFieldsConfig(String configJson, Integer nid) {
        try {
            List<WebformBean> webformBeanList = new ArrayList<>();
            List<WebformKeyValueBean> webformKeyValueBeanList = new ArrayList<>();
            Object json = new JSONTokener(configJson).nextValue();
            // Top-level JSON that is not an object, such as an array, is ignored and nothing is
            // stored.
            if (json instanceof JSONObject) {
                JSONObject cmpObject = ((JSONObject) json).getJSONObject("webform");
                JSONObject wfObject = cmpObject.getJSONObject("components");
                Iterator iterator = wfObject.keys();
                while (iterator.hasNext()) {
                    String cid = String.valueOf(iterator.next());
                    JSONObject object = wfObject.getJSONObject(cid);
                    WebformBean webformBean = new WebformBean();

                    webformBean.setNodeId(nid);
                    // Component keys must be integer strings, or parsing aborts the whole form.
                    webformBean.setFieldId(Integer.parseInt(cid));
                    webformBean.setFieldName(object.getString("name"));
                    webformBean.setFieldType(object.getString("type"));
                    webformBean.setDefaultValue(object.getString("value"));
                    webformBean.setIsMandatory(Integer.parseInt(object.getString("required")));
                    webformBean.setWeight(Integer.parseInt(object.getString("weight")));
                    JSONObject extraObject = object.getJSONObject("extra");
                    if (object.getString("type").equalsIgnoreCase("select")) {
                        // Boolean.valueOf gives true only for "true" in any case; any other text
                        // gives false.
                        webformBean.setIsMultipleSelect(Boolean.valueOf(extraObject.getString("multiple")));
                        webformBean.setAsList(Boolean.valueOf(extraObject.getString("aslist")));

                        // Options are one per line, written as key|value. "a|Apple\nb|Banana"
                        // gives the pairs (a, Apple) and (b, Banana). A line without "|" throws an
                        // index error, and then nothing for this form is stored.
                        String[] itemsArray = extraObject.getString("items").trim().split("\n");
                        for (int i = 0; i < itemsArray.length; i++) {
                            String[] keyValue = itemsArray[i].split("\\|");
                            WebformKeyValueBean webformKeyValueBean = new WebformKeyValueBean();
                            webformKeyValueBean.setNid(nid);
                            webformKeyValueBean.setFieldId(Integer.parseInt(cid));
                            webformKeyValueBean.setKey(keyValue[0]);
                            webformKeyValueBean.setValue(keyValue[1]);
                            webformKeyValueBeanList.add(webformKeyValueBean);
                        }
                    } else {
                        // Fields that are not select fields get both flags set to true.
                        webformBean.setIsMultipleSelect(true);
                        webformBean.setAsList(true);
                    }

                    if (object.getString("type").equalsIgnoreCase("photo")) {
                        // Photo fields read their camera type from the integer "private" in extra;
                        // other fields use 0.
                        webformBean.setCameraType(extraObject.getInt("private"));
                    } else {
                        webformBean.setCameraType(0);
                    }
                    webformBeanList.add(webformBean);
                }
                // Both inserts happen only after every component has parsed, so a form is stored
                // in full or not at all.
                infogeonDatabaseHandler.insertWebfromFields(webformBeanList);
                infogeonDatabaseHandler.insertWebfromFieldskeyValueOptions(webformKeyValueBeanList);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }

    }

    /**
     * Opens the first stored report for the node id. Code "0" with "branching" in the rules opens
     * the on-demand branch form, and code "0" alone opens the on-demand form. Code "1" with
     * "branching" opens the sales branch form. Any other case opens the sales form: code "1"
     * without branching does, and so does code "2". Numeric report fields are parsed into extras,
     * and a parse failure is caught so that nothing opens.
     */
    private void openFormFromNid(String wnid, String cust_guid) {

        try {
            List<ReportListBean> reportBeanList = infogeonDatabaseHandler.getReportListFromNid(wnid);
            // If no report is stored for this node id, a tap does nothing.
            if (reportBeanList.size() > 0) {
                ReportListBean Report = reportBeanList.get(0);
                Intent intent;
                if (Report.getCode().equals("0") && Report.getRules().contains("branching")) {
                    intent = new Intent(AccountSelectActivity.this, OnDemandFromBranchActivity.class);
                } else if (Report.getCode().equals("0")) {
                    intent = new Intent(AccountSelectActivity.this, OnDemandFromActivity.class);
                } else if (Report.getCode().equals("1") && Report.getRules().contains("branching")) {
                    intent = new Intent(AccountSelectActivity.this, SalesCaptureBranchFormActivity.class);
                } else {
                    intent = new Intent(AccountSelectActivity.this, SalesCaptureFormActivity.class);
                }
                intent.putExtra("nid", String.valueOf(Report.getNid()));
                intent.putExtra("rid", String.valueOf(Report.getRid()));
                intent.putExtra("rdid", String.valueOf(Report.getRdid()));
                intent.putExtra("title", String.valueOf(Report.getTitle()));
                intent.putExtra("gps", String.valueOf(Report.getGps()));
                // The due date sent is the current time, not the report's own due date.
                intent.putExtra("duedate", InfogeonUtil.getUnixTime());
                // Carries the guid of the tapped account, so the form knows which account it
                // belongs to.
                intent.putExtra("cust_guid", cust_guid);
                intent.putExtra("code", Integer.parseInt(Report.getCode()));
                intent.putExtra("volume", Float.parseFloat(Report.getVolume()));
                intent.putExtra("revenue", Integer.parseInt(Report.getRevenue()));
                intent.putExtra("comment", Integer.parseInt(Report.getComment()));
                intent.putExtra("discount", Float.parseFloat(Report.getDiscount()));
                intent.putExtra("occurrence_type", 1);
                intent.putExtra("account_name", "");
                intent.putExtra("barcode", Integer.parseInt(Report.getBarcode()));
                intent.putExtra("gps_mandatory", Report.getGpsMandatory());
                intent.putExtra("revenue_mandatory", Report.getRevenueMandatory());
                intent.putExtra("discount_mandatory", Report.getDiscountMandatory());
                intent.putExtra("comment_mandatory", Report.getCommentMandatory());
                startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * An inner class so that it can reach setUpLocalData. Every matching broadcast triggers a full
     * reload from the database.
     */
    public class AccountRequestReceiver extends BroadcastReceiver {

        /**
         * Must match the action used by whoever sends the broadcast, or the list will not reload.
         */
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_ACCOUNT_DATA_RESPONSE_VALUE";

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("all account data fragemnt called>>>");
            setUpLocalData();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the system would keep the receiver,
        // and with it this destroyed activity.
        unregisterReceiver(accountReceiver);
    }
}
