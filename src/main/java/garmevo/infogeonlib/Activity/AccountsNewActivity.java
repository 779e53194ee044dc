/*
 * Lists the accounts stored in the local database, with multi-word search, per-row pin toggling,
 * pull-to-refresh and navigation to the add and detail screens. setUpLocalData reads the accounts
 * on a worker thread and posts to the main-looper handler. That posted step builds a fresh
 * AccountsListAdapter and rewires the search TextWatcher to it. A reload runs in onCreate, in
 * onResume after the static accountClicked flag was set by a click, and whenever
 * AccountRequestReceiver gets its broadcast. The receiver is registered in onCreate and
 * unregistered in onDestroy. Pin state lives in accountPinInfo, keyed by account id, and each
 * toggle is mirrored to the database.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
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
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Showing all account information and listing in activity_accounts_new
 *
 */
@SuppressWarnings("all")
public class AccountsNewActivity extends AppCompatActivity {
    Toolbar toolbar;
    ListView accounts_listview;
    AccountsListAdapter acc_adapter;
    ActionBar actionBar;
    ImageView im_back, im_search;
    CardView cardSearchTop;
    EditText inputSearch;
    TextWatcher searchWatcher;
    SwipeRefreshLayout swipeView;
    /**
     * Replaced on every load by the worker thread, then read on the main thread by the posted
     * runnable and by the search icon's size check.
     */
    List<AccountsDetailsBean> accunts = new ArrayList<AccountsDetailsBean>();
    /**
     * Set just before opening the detail or add screen so that onResume reloads the list on
     * return; static, so the value outlives this instance.
     */
    static boolean accountClicked = false;
    /**
     * Position within the currently filtered rows, not within the full account list.
     */
    public static int clickedPosition;
    AppCompatActivity activity;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RelativeLayout emptyRelative;
    CustomFontTextView emptyText;
    ProgressBar progressBar;
    /**
     * Bound to the main looper so the loading thread can hand UI work back to the thread that owns
     * the views.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    private final static String COOKIE_KEY = "Cookie";
    private final static String TOKEN_KEY = "token";
    /**
     * Static and filled in onCreate; pull-to-refresh passes cookie and token to every download
     * helper.
     */
    private static String cookie;
    private static String token;
    /**
     * Holds an entry for each pinned account id (value is the same id); a non-null get means
     * pinned, so rows and toggles depend on it matching the database.
     */
    LinkedHashMap<String, String> accountPinInfo = new LinkedHashMap<>();
    RelativeLayout overView;
    AccountRequestReceiver accountReceiver;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    Tracker tracker;
    AppBarLayout appBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_new);
        toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Accounts");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.arrow_back));
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(AccountsNewActivity.this);
        emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);
        emptyText = (CustomFontTextView) findViewById(android.R.id.empty);
        overView = (RelativeLayout) findViewById(R.id.account_overview);
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // Get a SharedPreferences editor
        sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        HashMap<String, String> credential = InfogeonUtil.getCookieToken(AccountsNewActivity.this);
        cookie = credential.get(COOKIE_KEY);
        token = credential.get(TOKEN_KEY);
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Color of swipeRefreshLayout at the time of pulling to refresh
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);
        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        accounts_listview = (ListView) findViewById(R.id.accounts_list_view);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        im_search = (ImageView) findViewById(R.id.search_button);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        // Desc: the initialization of the floating action button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_plus_fav_icon);
        // Setting accountClicked here makes the list reload when the add screen returns, so a new
        // account shows up.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountClicked = true;
                Intent addAccountIntent = new Intent(AccountsNewActivity.this, AddAccountsActivity.class);
                startActivity(addAccountIntent);
            }
        });

        // Broadcast Receiver setup for update the UI
        IntentFilter filter = new IntentFilter(AccountRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        accountReceiver = new AccountRequestReceiver();
        registerReceiver(accountReceiver, filter);

        /*
        Desc: Account details list item onclick event
        param: parent -> AdapterView
               view -> List item view
               position -> position of the list item clicked
               id -> database Id
         */
        accounts_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                accountClicked = true;
                Intent intent = new Intent(AccountsNewActivity.this, AccountDetailsActivityParallaxView.class);
                // getSelectedItem reads the filtered rows, so the position the list view reports
                // maps to the row the user actually tapped while a search is active.
                intent.putExtra("guid", acc_adapter.getSelectedItem(position).getGuid());
                clickedPosition = position;
                startActivity(intent);
            }
        });
        // back image click event
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing the text fires the search watcher with an empty query, which
                    // restores the full list before the search card is hidden.
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
        // search icon click event
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The search card only opens when at least one account is loaded.
                    if (accunts.size() > 0) {
                        inputSearch.requestFocus();
                        appBar.setVisibility(View.GONE);
                        cardSearchTop.setVisibility(View.VISIBLE);
                        openKeyBoard();
                    }
                } catch (Exception e) {
                }
            }
        });

        // Desc: adding the local all the data into the list view
        accountPinInfo = infogeonDatabaseHandler.getContentPinInfo("2");
        setUpLocalData();
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputSearch.setHint("");
            }
        });
        /*
        //Desc: swipe refresh layout refresh event
         */
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");
                // Online: keeps the indicator spinning, starts five download helpers and
                // DownloadService; only the last helper receives swipeView. Offline: stops the
                // indicator and shows a snackbar instead.
                if (InfogeonUtil.isOnline(AccountsNewActivity.this)) {
                    swipeView.setRefreshing(true);
                    // calling a cookie token for user_profile
                    new DownloadUserProfileInformationAsycTask().
                            getUserData(AccountsNewActivity.this, cookie, token);
                    // calling a cookie token for account list
                    new DownloadAccountListAsycTask().
                            getAllAccountsData(AccountsNewActivity.this, cookie, token);
                    // calling a cookie token for account profile
                    new DownloadAccountProfileFieldAsycTask().
                            getAllAccountsProfileFieldData(AccountsNewActivity.this, cookie, token);
                    // calling a cookie token for account form field datas
                    new DownloadFormFIeldPointsAsycTask().
                            getAllFormFieldPoints(AccountsNewActivity.this, cookie, token);
                    // calling a cookie token for account profile field datas
                    new DownloadAccountProfileFieldDataAsycTask().
                            getAllAccountsProfileFieldUserData(AccountsNewActivity.this, cookie, token, swipeView);
                    Intent intent = new Intent(AccountsNewActivity.this, DownloadService.class);
                    startService(intent);
                } else {
                    swipeView.setEnabled(true);
                    swipeView.setRefreshing(false);
                    Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /*
    Desc: fetching the pinned data from database
    usage: if pinned data is exist, it will set corresponding pin icon
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads both the pin map and the account list only when the user left through a row or
        // the add button, then clears the flag so a plain resume does no reload.
        if (AccountsNewActivity.accountClicked) {
            accountPinInfo = infogeonDatabaseHandler.getContentPinInfo("2");
            setUpLocalData();
            accountClicked = false;
        }
    }

    /*
    Desc: setup the data getting from the local database
    param: no parameter
     */
    private void setUpLocalData() {
        // Shown here on the main thread and hidden in the runnable getOfflineAccountsData posts,
        // so it covers the whole database read.
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineAccountsData();
            }
        });
        thread.start();
    }

    /*
    Desc: fetching the data from data base and populating in list view
    param: no parameter
     */
    private void getOfflineAccountsData() {
        try {
            // Runs on the worker thread from setUpLocalData; every view change below goes through
            // refresh because views may only be touched on the main thread.
            accunts = infogeonDatabaseHandler.getAllAccountsData("");
            System.out.println("Count>>>" + accunts.size());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (accunts.size() > 0) {
                        // With accounts present, the empty view later reads "No match found."
                        // whenever a search leaves zero rows.
                        emptyText.setText("No match found.");
                    }
                    accounts_listview.setAdapter(null);
                    if (accunts != null && AccountsNewActivity.this != null) {
                        // A new adapter per load copies the fresh list, so the search filter works
                        // on the latest data.
                        acc_adapter = new AccountsListAdapter(AccountsNewActivity.this, R.layout.account_overview_single_layout, accunts);
                        accounts_listview.setAdapter(acc_adapter);
                    }
                    // With zero accounts the empty view is shown right away rather than waiting
                    // for setEmptyView.
                    if (acc_adapter != null && acc_adapter.getCount() > 0) {
                        emptyRelative.setVisibility(View.GONE);
                    } else {
                        emptyRelative.setVisibility(View.VISIBLE);
                    }
                    accounts_listview.setEmptyView(emptyRelative);
                    // search keyword filter
                    inputSearch.removeTextChangedListener(searchWatcher);
                    searchWatcher = new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            try {
                                acc_adapter.getFilter().filter(cs);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    };
                    inputSearch.addTextChangedListener(searchWatcher);
                    // Hides the search field when the database holds no accounts.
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

    private void openKeyBoard() {
        try {
            // The 200 ms delay lets the search card become visible and take focus before the soft
            // keyboard is requested.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) AccountsNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeKeyBoard() {
        try {
            // Uses the same 200 ms delay as openKeyBoard, taking the window token from the search
            // field.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) AccountsNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param item Desc: ActionBar Eventhandlingcode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home arrow goes through onBackPressed so the same exit animation plays; every
            // item is reported as handled.
            onBackPressed();
        }
        return true;
    }

    /**
     * Desc: Adding the animation effect on back pressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /**
     * Desc: To handle a broadcast receiver as AccountRequestReceiver
     */
    public class AccountRequestReceiver extends BroadcastReceiver {
        /**
         * Matches the IntentFilter built in onCreate.
         */
        public static final String PROCESS_RESPONSE =
                "garmevo.infogeon.intent.action.DATA_PROCESS_ACCOUNT_DATA_RESPONSE_VALUE";

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("all account data fragemnt called>>>");
            // onReceive runs on the main thread; setUpLocalData moves the database read to its own
            // thread.
            setUpLocalData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(accountReceiver);
    }

    /*
   To create custom adapter to using List,Add,Filter
   ItemFilter using for search
  */
    @SuppressWarnings("all")
    public class AccountsListAdapter extends ArrayAdapter<AccountsDetailsBean> implements Filterable {
        /**
         * A copy of the full list made at construction; filtering always searches this copy, so
         * narrowing and widening a query never loses rows.
         */
        private List<AccountsDetailsBean> items = new ArrayList<AccountsDetailsBean>();
        Context context;
        int resourceId;
        /**
         * Rows currently shown; at first the same list object passed to the constructor, later
         * whatever the filter published.
         */
        private List<AccountsDetailsBean> filteredData;
        private ItemFilter mFilter;

        public AccountsListAdapter(Context context, int resourceId, List<AccountsDetailsBean> items) {
            super(context, resourceId, items);
            this.items.addAll(items);
            this.filteredData = items;
            this.context = context;
            this.resourceId = resourceId;
        }

        /**
         * Indexes the filtered rows so that positions from the list view stay aligned with what is
         * displayed.
         */
        public AccountsDetailsBean getSelectedItem(int position) {
            return this.filteredData.get(position);
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses recycled rows; the ViewHolder stored in the tag saves repeated view lookups.
            if (row == null) {
                row = ((Activity) context).getLayoutInflater().inflate(R.layout.account_overview_single_layout, parent, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            final ImageView pinIcon = (ImageView) row.findViewById(R.id.channelPinIcon);
            // Desc: setting the getting the value from database
            holder.acc_name.setText(filteredData.get(position).getAccount_name());
            holder.macc_name.setText(filteredData.get(position).getAccount_master_name());
            holder.address_one.setText(filteredData.get(position).getAccount_address_one());
            holder.address_two.setText(filteredData.get(position).getAccount_address_two());
            try {
                // Desc: showing the first letter of the account name as the logo
                holder.acc_logo_text.setText(filteredData.get(position).getAccount_name().substring(0, 1).toUpperCase());
                holder.accountLogo.setVisibility(View.GONE);
                holder.accountLogo.setImageResource(R.drawable.ic_accounts_profile_icon);
                holder.acc_logo_text.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
            // Pin icon state comes from accountPinInfo, not from the row data.
            if (accountPinInfo.get(filteredData.get(position).getAccount_id()) != null) {
                pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            // A new listener is set on each bind and captures this position. Unpinning removes the
            // map entry, then deletes the database row; pinning inserts the database row, then
            // adds the map entry.
            pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            return row;
        }

        @Override
        public Filter getFilter() {
            // One ItemFilter per adapter, created on first use.
            if (mFilter == null) {
                mFilter = new ItemFilter();
            }
            return mFilter;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Android's Filter calls this on a worker thread. Example: "North Ac" becomes the
                // words "north" and "ac"; a row is kept only if every word appears,
                // case-insensitively, in its account name or master account name, so "Acme North"
                // matches. A query of only spaces trims to one empty word, which every name
                // contains, so all rows match.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final List<AccountsDetailsBean> list = items;

                int count = list.size();
                final ArrayList<AccountsDetailsBean> nlist = new ArrayList<AccountsDetailsBean>(count);

                if (filterString != null && filterString.length() > 0) {
                    for (int i = 0; i < count; i++) {
                        String[] filterArr = constraint.toString().toLowerCase().trim().split(" ");
                        String filterableString = list.get(i).getAccount_name();
                        String filterableStringMaster = list.get(i).getAccount_master_name();
                        boolean flag = true;
                        for (int j = 0; j < filterArr.length; j++) {
                            flag = flag && (filterableString.toLowerCase().contains(filterArr[j]) || filterableStringMaster.toLowerCase().contains(filterArr[j]));
                        }
                        if (flag) {
                            nlist.add(list.get(i));
                        }
                    }
                    results.values = nlist;
                    results.count = nlist.size();
                } else {
                    // An empty query publishes the full copy, restoring every row.
                    synchronized (this) {
                        results.values = items;
                        results.count = items.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. The adapter's own list is cleared and refilled from
                // filteredData, so getCount equals the filtered size and getView never indexes
                // past it.
                filteredData = (List<AccountsDetailsBean>) results.values;
                notifyDataSetChanged();
                clear();
                int count = filteredData.size();
                for (int i = 0; i < count; i++) {
                    add(filteredData.get(i));
                }
                notifyDataSetInvalidated();
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row is clickable; nothing in the list acts as a separator.
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Holds the row's text and logo views so getView binds them without searching the row
         * again.
         */
        private class ViewHolder {
            TextView acc_name;
            TextView macc_name;
            TextView address_one;
            TextView address_two;
            TextView acc_logo_text;
            ImageView accountLogo;

            ViewHolder(View row) {
                acc_name = (TextView) row.findViewById(R.id.accounName);
                macc_name = (TextView) row.findViewById(R.id.mAccountName);
                address_one = (TextView) row.findViewById(R.id.addressOne);
                address_two = (TextView) row.findViewById(R.id.addressTwo);
                accountLogo = (ImageView) row.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) row.findViewById(R.id.accountImageText);
            }

        }
    }

}
