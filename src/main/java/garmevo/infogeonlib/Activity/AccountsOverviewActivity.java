/*
 * Shows the user's accounts as a searchable list with pin toggles and reloads it from the local
 * database when new data arrives. onCreateView wires the toolbar, drawer, search bar,
 * swipe-to-refresh and a broadcast receiver, then calls setUpLocalData. setUpLocalData reads the
 * accounts on a worker thread and posts the adapter setup back to the main thread through the
 * refresh handler. The AccountRequestReceiver broadcast, onResume after a row was opened, and the
 * end of getReportList all run setUpLocalData again. Pins are kept in the database and mirrored in
 * accountPinInfo, which the adapter reads while binding rows; getReportList, getWebFormFromServer
 * and getFieldsConfig copy report lists and webform field definitions from the server into the
 * database.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
 * Must be hosted by HomePageActivity: onCreateView casts the host to it for the action bar, the
 * drawer and the bottom navigation, so any other host fails with a ClassCastException.
 */
public class AccountsOverviewActivity extends Fragment {

    /**
     * Set when a row opens the details screen. onResume reloads pins and rows once on return, then
     * clears it. Being static, it is shared by every instance and outlives a recreated fragment.
     */
    static boolean accountClicked;
    /**
     * Index into the filtered rows the user saw, not into the full account list, because the click
     * listener stores the ListView position.
     */
    public static int clickedPosition;
    /**
     * Replaced on the loader thread by each database read, then read on the main thread by the
     * posted runnable and the search button. Each new adapter is built from whatever list this
     * holds at that moment.
     */
    List<AccountsDetailsBean> accunts = new ArrayList<AccountsDetailsBean>();
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Pinned account ids for the key "2". Entries added by the pin toggle use the id as both key
     * and value, and only the presence of a key is checked.
     */
    LinkedHashMap<String, String> accountPinInfo = new LinkedHashMap<String, String>();
    /**
     * Bound to the main looper, so runnables posted from the loader thread in
     * getOfflineAccountsData may touch views.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    SwipeRefreshLayout swipeView;
    Toolbar toolbar;
    ActionBar actionBar;
    AppCompatActivity activity;
    RelativeLayout overView;
    /**
     * Session pair read in onCreateView and passed to every server call below. Because both fields
     * are static, all instances share the pair read most recently.
     */
    private static String cookie;
    private static String token;
    Tracker tracker;
    ProgressBar progressBar;
    ListView accounts_listview;
    AccountsListAdapter acc_adapter;
    CustomFontTextView emptyText;
    RelativeLayout emptyRelative;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only reloads while the
     * view exists.
     */
    AccountRequestReceiver accountReceiver;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    EditText inputSearch;
    TextWatcher searchWatcher;
    ImageView im_back;
    CardView cardSearchTop;
    ImageView im_search;
    AppBarLayout appBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_accounts_overview, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Accounts");
        toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        // Captured before setSupportActionBar swaps in this fragment's toolbar, so actionBar holds
        // the bar the host had before.
        actionBar = ((HomePageActivity) getActivity()).getSupportActionBar();
        final HomePageActivity homePageActivity = (HomePageActivity) getActivity();
        activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);

        // navigation drawer
        final DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        ListView mLeftDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
        homePageActivity.navigationDrawer(mDrawerLayout, mLeftDrawerList, 0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        // Loaded before the first adapter exists, because getView decides each row's pin icon from
        // this map.
        accountPinInfo = infogeonDatabaseHandler.getContentPinInfo("2");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);
        emptyText = (CustomFontTextView) view.findViewById(android.R.id.empty);
        overView = (RelativeLayout) view.findViewById(R.id.account_overview);
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // This file also holds last_report_pulled_time.
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        // Reads the stored session once; a refresh or report sync started later reuses these
        // values and does not read them again.
        HashMap<String, String> cookieNtoken = InfogeonUtil.getCookieToken(getActivity());
        cookie = cookieNtoken.get("Cookie");
        token = cookieNtoken.get("token");
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);
        cardSearchTop = (CardView) view.findViewById(R.id.account_top_view);
        accounts_listview = (ListView) view.findViewById(R.id.accounts_list_view);
        inputSearch = (EditText) view.findViewById(R.id.ed_account_search);
        im_back = (ImageView) view.findViewById(R.id.im_back_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        im_search = (ImageView) view.findViewById(R.id.search_button);
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);

        FloatingActionButton fabButton = (FloatingActionButton) view.findViewById(R.id.fab);
        fabButton.setImageResource(R.drawable.ic_plus_fav_icon);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addAccountsIntent = new Intent(getActivity(), AddAccountsActivity.class);
                startActivity(addAccountsIntent);
            }
        });

        // The action string must match what the sender broadcasts. CATEGORY_DEFAULT is added so
        // broadcasts that carry that category still pass the filter.
        IntentFilter filter = new IntentFilter(AccountRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        accountReceiver = new AccountRequestReceiver();
        getActivity().registerReceiver(accountReceiver, filter);

        //list item click
        accounts_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The flag is set before leaving, so that onResume knows the details screen may
                // have changed pins. The guid comes from the filtered data, which matches the
                // tapped position even while a search is active.
                accountClicked = true;
                Intent i = new Intent(getActivity(), AccountDetailsActivityParallaxView.class);
                i.putExtra("guid", acc_adapter.getSelectedItem(position).getGuid());
                AccountsOverviewActivity.clickedPosition = position;
                startActivity(i);
            }
        });

        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing the text fires the search watcher with an empty query, which
                    // restores every account before the search card is hidden. Any failure in
                    // these steps is ignored.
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
            public void onClick(View v) {
                try {
                    // Search opens only once at least one account has been loaded; with an empty
                    // list the tap does nothing.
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

        // First load, run after all views and listeners are in place, because the posted runnable
        // uses emptyText, emptyRelative, inputSearch and progressBar.
        setUpLocalData();
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputSearch.setHint("");
            }
        });
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");
                // Swipe is disabled while refreshing, so a second pull cannot start another round
                // of downloads. In the code shown, only the offline branch and onStop turn it back
                // on.
                swipeView.setEnabled(false);
                if (InfogeonUtil.isOnline(getActivity())) {
                    swipeView.setRefreshing(true);
                    DownloadUserProfileInformationAsycTask profileInfo = new DownloadUserProfileInformationAsycTask();
                    profileInfo.getUserData(getActivity(), cookie, token);
                    DownloadAccountListAsycTask downloadAccountListAsycTask = new DownloadAccountListAsycTask();
                    downloadAccountListAsycTask.getAllAccountsData(getActivity(), cookie, token);
                    DownloadAccountProfileFieldAsycTask downloadAccountProfileFieldAsycTask = new DownloadAccountProfileFieldAsycTask();
                    downloadAccountProfileFieldAsycTask.getAllAccountsProfileFieldData(getActivity(), cookie, token);
                    DownloadFormFIeldPointsAsycTask downloadFormFIeldPointsAsycTask = new DownloadFormFIeldPointsAsycTask();
                    downloadFormFIeldPointsAsycTask.getAllFormFieldPoints(getActivity(), cookie, token);
                    DownloadAccountProfileFieldDataAsycTask downloadAccountProfileFieldDataAsycTask = new DownloadAccountProfileFieldDataAsycTask();
                    // Of the helpers started here, only this one receives swipeView; the others
                    // get just the context and the session pair.
                    downloadAccountProfileFieldDataAsycTask.getAllAccountsProfileFieldUserData(getActivity(), cookie, token, swipeView);

                    // DownloadService is started next to the helper tasks. When the account data
                    // is processed, the broadcast to AccountRequestReceiver refreshes this list.
                    Intent downloadIntent = new Intent(getActivity(), DownloadService.class);
                    getActivity().startService(downloadIntent);
                } else {
                    swipeView.setEnabled(true);
                    swipeView.setRefreshing(false);
                    Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        accounts_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The bottom navigation shows only while the list is at rest and hides during any
                // scroll or fling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    homePageActivity.showOrHideBottomNavigation(true);
                } else {
                    homePageActivity.showOrHideBottomNavigation(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload happens only after returning from a tapped row. Other returns keep the
        // current rows and the current search filter.
        if (accountClicked) {
            accountPinInfo = infogeonDatabaseHandler.getContentPinInfo("2");
            setUpLocalData();
            accountClicked = false;
        }
    }

    private void setUpLocalData() {
        // The spinner stays visible until the posted runnable finishes building the adapter.
        progressBar.setVisibility(View.VISIBLE);
        Thread loadLocation = new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineAccountsData();
            }


        });
        loadLocation.start();
    }

    private void getOfflineAccountsData() {
        try {
            // The database read runs on the worker thread. Only the view work is posted to the
            // main thread.
            accunts = infogeonDatabaseHandler.getAllAccountsData("");
            System.out.println("Count>>>" + accunts.size());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // With accounts present, the empty view can only appear because a search
                    // matched nothing, so its text is changed to say so.
                    if (accunts.size() > 0) {
                        emptyText.setText("No match found.");
                    }
                    // The old adapter is detached first, so the list never shows rows from the
                    // previous load while the new adapter is set.
                    accounts_listview.setAdapter(null);
                    // getActivity is null if the fragment was detached before the read finished.
                    // The adapter is then not rebuilt, and acc_adapter keeps the previous one.
                    if (accunts != null && getActivity() != null) {
                        acc_adapter = new AccountsListAdapter(getActivity(), R.layout.account_overview_single_layout, accunts);
                        accounts_listview.setAdapter(acc_adapter);
                    }
                    if (acc_adapter != null && acc_adapter.getCount() > 0) {
                        emptyRelative.setVisibility(View.GONE);
                    } else {
                        emptyRelative.setVisibility(View.VISIBLE);
                    }
                    accounts_listview.setEmptyView(emptyRelative);
                    // Each load replaces the previous watcher. It filters whichever acc_adapter
                    // is current when the text changes.
                    inputSearch.removeTextChangedListener(searchWatcher);
                    searchWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            try {
                                acc_adapter.getFilter().filter(charSequence);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    };
                    inputSearch.addTextChangedListener(searchWatcher);

                    // The search field is hidden when the database holds no accounts, matching the
                    // search button, which also does nothing then.
                    if (accunts.size() == 0) {
                        inputSearch.setVisibility(View.GONE);
                    } else {
                        inputSearch.setVisibility(View.VISIBLE);
                    }

                    progressBar.setVisibility(View.GONE);

                }
            });
        } catch (Exception e) {
            // If the read throws, nothing is posted, so the spinner stays visible and the previous
            // rows remain.
            e.printStackTrace();
        }
    }

    /**
     * Keeps two lists: items, a copy of every account taken at construction, and filteredData, the
     * rows currently shown. Each filter pass starts from items, so both narrowing and widening the
     * query work. getView and getSelectedItem both index filteredData.
     */
    public class AccountsListAdapter extends ArrayAdapter<AccountsDetailsBean> implements Filterable {
        private ItemFilter mFilter;
        Context context;
        private List<AccountsDetailsBean> items = new ArrayList<AccountsDetailsBean>();
        private List<AccountsDetailsBean> filteredData;
        int resourceId;

        public AccountsListAdapter(Context context, int resource, List<AccountsDetailsBean> objects) {
            super(context, resource, objects);
            this.items.addAll(objects);
            // filteredData starts as the constructor's list itself and is replaced by the result
            // list on every publishResults.
            this.filteredData = objects;
            this.context = context;
            resourceId = resource;
        }

        public AccountsDetailsBean getSelectedItem(int position) {
            // Positions come from the ListView, which counts only visible rows, so indexing the
            // filtered list returns the account the user tapped.
            return filteredData.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views are inflated only when the list has none to reuse; reused views bring
            // their ViewHolder in the tag, so field lookups happen once per view.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.account_overview_single_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Looked up on every bind rather than kept in the holder; the click listener below
            // captures this reference.
            final ImageView pinIcon = (ImageView) convertView.findViewById(R.id.channelPinIcon);
            holder.acc_name.setText(this.filteredData.get(position).getAccount_name());
            holder.macc_name.setText(this.filteredData.get(position).getAccount_master_name());
            holder.address_one.setText(this.filteredData.get(position).getAccount_address_one());
            holder.address_two.setText(this.filteredData.get(position).getAccount_address_two());
            try {
                // Shows the first letter of the name, upper-cased, as a text avatar in place of
                // the image: "acme" shows "A". An empty or null name throws here, and the catch
                // leaves the avatar views as the reused row had them.
                holder.acc_logo_text.setText(filteredData.get(position).getAccount_name().substring(0, 1).toUpperCase());
                holder.accountLogo.setVisibility(View.GONE);
                holder.accountLogo.setImageResource(R.drawable.ic_accounts_profile_icon);
                holder.acc_logo_text.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
            // A row shows as pinned only when its account id is a key in accountPinInfo.
            // setMenuVisibility reloads that map and rebinds the rows.
            if (accountPinInfo.get(this.filteredData.get(position).getAccount_id()) != null) {
                pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            // A new listener is set on each bind. It reads filteredData at click time with the
            // position captured at bind. Each tap flips the state, and the database row and the
            // map entry change together, so later binds and reloads agree.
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

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Created on first use and kept, so every search on this adapter goes through the same
            // ItemFilter.
            if (mFilter == null) {
                mFilter = new ItemFilter();
            }
            return mFilter;

        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // Always filters the full copy taken at construction, never the rows left by a
                // previous query.
                final List<AccountsDetailsBean> list = items;

                int count = list.size();
                final ArrayList<AccountsDetailsBean> nlist = new ArrayList<AccountsDetailsBean>(count);

                // An empty query skips matching and returns the whole copy, which is how clearing
                // the search restores every account.
                if (filterString != null && filterString.length() > 0) {

                    for (int i = 0; i < count; i++) {

                        // The query is trimmed and split on single spaces. For "north acme", an
                        // account matches when its name or master name contains both words.
                        String queryString = constraint.toString().toLowerCase().trim();
                        String[] parts = queryString.split(" ");

                        String name = list.get(i).getAccount_name();
                        String Mname = list.get(i).getAccount_master_name();

                        boolean NameMatches = false;
                        boolean MMatches = false;

                        // every word of the query must match
                        for (int j = 0; j < parts.length; j++) {
                            // Each word may match the name or the master name on its own. For
                            // query "ac no", name "Acme" and master name "North", "ac" hits the
                            // name and "no" hits the master name, so the account is kept.
                            NameMatches = name.toLowerCase().contains(parts[j]) ? true : false;
                            MMatches = Mname.toLowerCase().contains(parts[j]) ? true : false;
                            if (!NameMatches && !MMatches) {
                                break;
                            }
                        }
                        // After a break both flags are false. Without a break they hold the result
                        // for the last word, and every earlier word has already passed.
                        boolean matches = (NameMatches || MMatches) ? true : false;

                        if (matches) {
                            nlist.add(list.get(i));
                        }
                    }
                    results.values = nlist;
                    results.count = nlist.size();

                } else {
                    synchronized (this) {
                        results.values = items;
                        results.count = items.size();
                    }
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. filteredData is swapped first, then the adapter's own
                // list is cleared and refilled from it, so getCount agrees with filteredData. The
                // last call tells the list that its earlier rows are no longer valid.
                filteredData = (List<AccountsDetailsBean>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = filteredData.size(); i < l; i++)
                    add(filteredData.get(i));
                notifyDataSetInvalidated();
            }
        }

        /**
         * Caches the row's text views and logo image so a reused row is filled without searching
         * its view tree again.
         */
        private class ViewHolder {
            TextView acc_name, macc_name, address_one, address_two, acc_logo_text;
            ImageView accountLogo;

            ViewHolder(View convertView) {
                acc_name = (TextView) convertView.findViewById(R.id.accounName);
                macc_name = (TextView) convertView.findViewById(R.id.mAccountName);
                address_one = (TextView) convertView.findViewById(R.id.addressOne);
                address_two = (TextView) convertView.findViewById(R.id.addressTwo);
                accountLogo = (ImageView) convertView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) convertView.findViewById(R.id.accountImageText);
            }
        }

        /**
         * Every row, including header-like ones, stays clickable and is drawn without disabled
         * styling.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    private void openKeyBoard() {
        try {
            // Runs 200 ms later, after the same click has shown the search card and requested
            // focus, because the keyboard is shown for inputSearch.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeKeyBoard() {
        try {
            // Delayed by the same 200 ms as openKeyBoard. It uses inputSearch's window token, so
            // it only works while that view is still attached.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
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
            // The refresh indicator and the swipe gesture are reset when the screen stops, so
            // returning later shows a usable pull-to-refresh.
            if (swipeView.isRefreshing()) {
                swipeView.setRefreshing(false);
                swipeView.setEnabled(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Syncs the report list in the background and then reloads the accounts. It asks the server
     * for reports changed since last_report_pulled_time, replaces stored copies, fetches webform
     * definitions for node ids that are not yet known, stores the list, and moves the timestamp
     * forward on success.
     */
    private void getReportList() {
        new AsyncTask<Void, Void, List<ReportListBean>>() {
            @Override
            protected List<ReportListBean> doInBackground(Void... voids) {
                List<ReportListBean> reportListBeanList = new ArrayList<>();

                try {

                    // Defaults to "0" when no pull has been recorded yet, so the first request
                    // uses that value.
                    final String lastPulledTime = sharedPreferences.getString("last_report_pulled_time", "0");
                    String startOfToday = InfogeonUtil.startOfDayTimeStamp();


                    String getReportListServices = WebServiceUtil.callWebServiceReportList(cookie, token, lastPulledTime);
                    /*
                     *
                     * Condition responseMessageCode == 200
                     * if true proceed further
                     *
                     * */


                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && getReportListServices.length() > 50) {
                        List<ReportListBean> reportListFoundFromServer = JSONUtil.parseJSONResponseReportList(getReportListServices);
                        List<ReportListBean> reportListFromDatabase = infogeonDatabaseHandler.getReportListToCheckAlreadyStored();

                        List<ReportListBean> reportListWithoutExpiredNode = new ArrayList<>();
                        HashSet<String> reportToBeDeletedSet = new HashSet<>();

                        // Stored reports that equal a server report have their rid collected for
                        // deletion, so the server copy replaces them on insert. The expiry filter
                        // below also runs only when the database already holds reports.
                        if (!reportListFromDatabase.isEmpty()) {
                            for (ReportListBean reportListEntry : reportListFromDatabase) {
                                for (ReportListBean reportListFromServerEntry : reportListFoundFromServer) {
                                    if (reportListEntry.equals(reportListFromServerEntry)) {
                                        reportToBeDeletedSet.add(String.valueOf(reportListFromServerEntry.getRid()));
                                    }
                                }
                            }
                            for (ReportListBean reportListBeans : reportListFoundFromServer) {
                                // A report is dropped when its due date is before the start of
                                // today, unless the due date is "0". With start of day 1000, due
                                // dates "0", "900" and "1200" keep the first and the last.
                                if (Long.parseLong(reportListBeans.getDueDate()) < Long.parseLong(startOfToday) && !reportListBeans.getDueDate().equalsIgnoreCase("0")) {
                                    continue;
                                } else {
                                    reportListWithoutExpiredNode.add(reportListBeans);
                                }
                            }
                        }

                        if (!reportToBeDeletedSet.isEmpty()) {
                            infogeonDatabaseHandler.deleteReportsFromReportList(reportToBeDeletedSet);
                        }

                        /*
                         * Fetch the webform of each new nid that is not stored yet;
                         * repeated or already stored nids have their reports deleted
                         */
                        TreeSet<Integer> nidSet = new TreeSet<>();
                        TreeSet<Integer> nidToBeDeletedSet = new TreeSet<>();
                        List<Integer> nidExistingSet = infogeonDatabaseHandler.getExistingWebFormNid();
                        for (ReportListBean reportListFromServerEntry : reportListFoundFromServer) {
                            // nidSet.add is false for a repeat. For server nids 5, 5 and 7 with 7
                            // already stored, nid 5 is fetched once, and the delete set becomes
                            // {5, 7}.
                            if (nidSet.add(reportListFromServerEntry.getNid()) && !nidExistingSet.contains(reportListFromServerEntry.getNid())) {
                                getWebFormFromServer(reportListFromServerEntry.getNid());
                            } else {
                                nidToBeDeletedSet.add(reportListFromServerEntry.getNid());
                            }
                        }

                        if (!nidToBeDeletedSet.isEmpty()) {
                            infogeonDatabaseHandler.deleteReports(nidToBeDeletedSet);
                        }
                        // When no report survives the expiry filter, or the filter did not run,
                        // the full server list is stored.
                        if (reportListWithoutExpiredNode.isEmpty()) {
                            reportListBeanList = reportListFoundFromServer;
                        } else {
                            reportListBeanList = reportListWithoutExpiredNode;
                        }

                        long l = infogeonDatabaseHandler.insertReportList(reportListBeanList, lastPulledTime);
                        // The timestamp moves forward only when the insert reports a positive
                        // result and at least one report was stored, so a failed pull is retried
                        // from the old time.
                        if (l > 0 && reportListBeanList.size() > 0) {
                            editSharedPreferences.putString("last_report_pulled_time", InfogeonUtil.getUnixTime()).commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                    }

                }
                return reportListBeanList;
            }

            @Override
            protected void onPostExecute(List<ReportListBean> reportListBeen) {
                try {
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {


                    }
                } catch (Exception e) {
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                    }
                }
                // The account list is reloaded after every sync attempt, whether or not it
                // succeeded.
                setUpLocalData();
            }
        }.execute(null, null, null);
    }


    /**
     * Each nid gets its own AsyncTask. The download and the parsing in getFieldsConfig both run on
     * that task's worker thread, and the returned string has no onPostExecute that uses it.
     */
    private void getWebFormFromServer(final Integer nid) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String webformJson = "";
                try {
                    String getWebForm = WebServiceUtil.callWebServicesGetWebForm(cookie, token, nid);
                    // Bodies of 10 characters or fewer after trimming are skipped, so nothing is
                    // stored for that nid.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && getWebForm.trim().length() > 10) {
                        webformJson = getWebForm;
                        getFieldsConfig(webformJson, nid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                    }
                }
                return webformJson;
            }
        }.execute(null, null, null);
    }

    /**
     * Turns one webform JSON into field rows and select-option rows for the given nid. It reads
     * webform.components, whose keys are the field ids, and stores both lists only after every
     * field has parsed.
     */
    private void getFieldsConfig(final String fieldConfig, final Integer nid) {
        try {
            List<WebformBean> webformBeanList = new ArrayList<>();
            List<WebformKeyValueBean> webformKeyValueBeanList = new ArrayList<>();

            JSONTokener tokencontent = new JSONTokener(fieldConfig);
            Object jsonobj = tokencontent.nextValue();
            // A top-level array or plain value is skipped without error.
            if (jsonobj instanceof JSONObject) {
                JSONObject parentjsonobj = ((JSONObject) jsonobj).getJSONObject("webform");
                JSONObject childJsonObject = parentjsonobj.getJSONObject("components");
                Iterator iterator = childJsonObject.keys();
                while (iterator.hasNext()) {
                    // Component keys must be numeric: a non-numeric key throws
                    // NumberFormatException, which this method does not catch, so it reaches the
                    // catch in getWebFormFromServer.
                    String fieldId = String.valueOf(iterator.next());
                    JSONObject field = childJsonObject.getJSONObject(fieldId);
                    WebformBean webFormBean = new WebformBean();
                    webFormBean.setNodeId(nid);
                    webFormBean.setFieldId(Integer.parseInt(fieldId));
                    webFormBean.setFieldName(field.getString("name"));
                    webFormBean.setFieldType(field.getString("type"));
                    webFormBean.setDefaultValue(field.getString("value"));
                    webFormBean.setIsMandatory(Integer.parseInt(field.getString("required")));
                    webFormBean.setWeight(Integer.parseInt(field.getString("weight")));

                    JSONObject extraJSONObject = field.getJSONObject("extra");
                    // For select fields, the items text holds one "key|value" pair per line:
                    // "a|Apple\nb|Banana" gives rows a to Apple and b to Banana. A line without
                    // "|" throws when values[1] is read, and nothing is stored for this nid.
                    if (field.getString("type").equalsIgnoreCase("select")) {
                        webFormBean.setIsMultipleSelect(Boolean.valueOf(extraJSONObject.getString("multiple")));
                        webFormBean.setAsList(Boolean.valueOf(extraJSONObject.getString("aslist")));
                        String keyValuePair[] = extraJSONObject.getString("items").trim().split("\n");
                        for (int i = 0; i < keyValuePair.length; i++) {
                            String[] values = keyValuePair[i].split("\\|");
                            WebformKeyValueBean webformKeyValueBean = new WebformKeyValueBean();
                            webformKeyValueBean.setNid(nid);
                            webformKeyValueBean.setFieldId(Integer.parseInt(fieldId));
                            webformKeyValueBean.setKey(values[0]);
                            webformKeyValueBean.setValue(values[1]);
                            webformKeyValueBeanList.add(webformKeyValueBean);
                        }
                    } else {
                        // Fields that are not selects store true for both multiple-select and
                        // as-list and have no option rows.
                        webFormBean.setIsMultipleSelect(true);
                        webFormBean.setAsList(true);
                    }

                    if (field.getString("type").equalsIgnoreCase("photo")) {
                        // Only photo fields read extra.private as an int; every other type stores
                        // camera type 0.
                        webFormBean.setCameraType(extraJSONObject.getInt("private"));
                    } else {
                        webFormBean.setCameraType(0);
                    }
                    webformBeanList.add(webFormBean);
                }
                // Both inserts happen after the loop, so a failure in any field leaves the whole
                // webform for this nid unstored.
                infogeonDatabaseHandler.insertWebfromFields(webformBeanList);
                infogeonDatabaseHandler.insertWebfromFieldskeyValueOptions(webformKeyValueBeanList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
        }
    }

    /**
     * Reloads the list from the database whenever a broadcast with PROCESS_RESPONSE arrives while
     * the view exists. The intent's extras are not read.
     */
    public class AccountRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_ACCOUNT_DATA_RESPONSE_VALUE";

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("all account data fragemnt called>>>");
            setUpLocalData();
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // When the fragment becomes visible, pins are reloaded from the database and the rows are
        // rebound, so pins changed elsewhere show up. Before onCreateView has set the database
        // handler, the call throws and the catch ignores it.
        if (visible) {
            try {
                accountPinInfo = infogeonDatabaseHandler.getContentPinInfo("2");
                if (acc_adapter != null)
                    acc_adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. The null check covers a view destroyed
        // before the receiver was created.
        if (accountReceiver != null) {
            getActivity().unregisterReceiver(accountReceiver);
        }
    }

    /**
     * Filters the adapter on each query change, the same way the EditText watcher does. Before the
     * first load acc_adapter is null, and the catch ignores the resulting exception; returning
     * false leaves submit and change handling to the SearchView as well.
     */
    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            try {
                acc_adapter.getFilter().filter(newText);
            } catch (Exception e) {
            }

            return false;
        }
    };

}
