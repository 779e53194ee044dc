/*
 * Shows locally stored code records as a searchable list in which each row is a small table of
 * header labels and values, and refreshes those records from the web service on pull-to-refresh.
 * onCreateView wires the views and, if values were stored before, calls setUpLocalData, which
 * reads three collections from the database on a worker thread and posts the adapter setup to the
 * main thread. A swipe starts two AsyncTasks that fetch headers and values, insert them into the
 * database and save the pull times in shared preferences; the values task then reloads local data
 * when something changed. Text typed in the search card goes through the adapter's filter, which
 * keeps rows where a single field contains every space-separated word. When opened with a form
 * position, tapping a row returns that row's value to the host activity and finishes it.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Fragment that must be hosted by a NavigationDrawerActivity that is also an AppCompatActivity,
 * since onCreateView casts the host to both and takes over its action bar.
 */
public class CodeSearchActivity extends Fragment {

    ListView codeListView;
    Toolbar toolbar;
    ActionBar actionBar;
    RelativeLayout emptyRelative;
    /**
     * Rebuilt on each local reload; null until the first reload finishes, so row taps do nothing
     * before then.
     */
    CodeSearchAdapter code_adapter;
    RelativeLayout overView;
    CardView cardSearchTop;
    EditText inputSearch;
    TextWatcher searchWatcher;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeView;
    ImageView im_search;
    ImageView im_back;
    AppBarLayout appBar;
    CustomFontTextView emptyText;
    String fontName = "";
    Typeface helveticaFont;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Static, so every instance shares them; each onCreateView overwrites both from
     * InfogeonUtil.getCookieToken, and both AsyncTasks send them with their requests.
     */
    private static String cookie, token;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Row maps from the database keyed by list position; the adapter looks up rows with keys 0 to
     * size minus 1 and each row's keys match the keys of skuHeaderValue.
     */
    LinkedHashMap<Integer, LinkedHashMap<String, String>> mainValues;
    /**
     * Header key to display label; its key order sets the order of label/value lines inside every
     * row.
     */
    LinkedHashMap<String, String> skuHeaderValue;
    /**
     * Only its size matters here: it gates the search button, and it becomes the adapter's backing
     * list, which sets the row count.
     */
    ArrayList<String> dbSkus = new ArrayList<>();
    AppCompatActivity activity;
    SweetAlertDialog pDialog;
    /**
     * Same value as Activity.RESULT_OK (-1), passed to setResult when a row is picked.
     */
    int RESULT_OK = -1;
    /**
     * Form position passed by the one-argument constructor; -1 means the fragment is only browsing
     * and row taps return nothing.
     */
    int fromCodeForm = -1;
    Tracker tracker;
    /**
     * Set by the header task when it stores new header rows and read by the values task, so a
     * header-only change still reloads the list; cleared once that reload starts.
     */
    private boolean codeHeaderChanged = false;

    /**
     * When the system recreates the fragment it uses the empty constructor, so fromCodeForm falls
     * back to -1 and picking is off after recreation.
     */
    @SuppressLint("ValidFragment")
    public CodeSearchActivity(int fromPos)
    {
        this.fromCodeForm = fromPos;
    }

    public CodeSearchActivity() {
        // Required empty public constructor
    }

    /**
     * Builds the toolbar and drawer hookup, reads session and preference data, loads stored
     * records if values were ever pulled, and installs the click, refresh and search handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.activity_code_search, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Code Search");
        toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        // The host activity must be a drawer activity (HomePageActivity or SalesCodeSearchActivity), or these casts throw.
        actionBar = ((NavigationDrawerActivity)getActivity()).getSupportActionBar();

        emptyRelative = (RelativeLayout)view.findViewById(R.id.empty_view);
        emptyText = (CustomFontTextView) view.findViewById(android.R.id.empty);
        // Second cast of the same host, used to set up the drawer list below.
        NavigationDrawerActivity homePageActivity = (NavigationDrawerActivity)getActivity();

        overView = (RelativeLayout)view.findViewById(R.id.code_overview);

        activity = (AppCompatActivity)getActivity();

        // Replaces the host's support action bar with this fragment's toolbar, so the navigation
        // icon set above appears as the up indicator.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);

        final DrawerLayout mDrawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);

        // Reads the drawer layout and list from the host's view tree, not from this fragment's
        // view, so the host layout must hold both ids.
        homePageActivity.navigationDrawer(mDrawerLayout,(ListView)getActivity().findViewById(R.id.left_drawer),0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        // Get tracker.
        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        // Session values for the web service calls; a missing key gives null for that value.
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());

        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

        cardSearchTop = (CardView)view.findViewById(R.id.code_top_view);

        inputSearch = (EditText)view.findViewById(R.id.ed_code_search);
        im_back = (ImageView)view.findViewById(R.id.im_back_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        swipeView = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);

        im_search = (ImageView)view.findViewById(R.id.search_button);

        appBar = (AppBarLayout)view.findViewById(R.id.appbar);

        fontName = getResources().getString(R.string.gotham_book);

        // Loaded once and reused for every cell TextView the adapter creates.
        helveticaFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fontName);

        // The pull time keys for headers and values live in this file.
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);

        editSharedPreferences = sharedPreferences.edit();

        codeListView = (ListView) view.findViewById(R.id.code_listView);

        // Initializing database handler class object
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        // A stored value pull time other than "0" means at least one values insert succeeded, so
        // the database has rows to show; otherwise the empty view stays up until a refresh brings
        // data.
        if(!sharedPreferences.getString("code_values_pulled_time", "0").equals("0")) {
            emptyRelative.setVisibility(View.GONE);
            setUpLocalData();
        } else
             emptyRelative.setVisibility(View.VISIBLE);

        // Clearing the text fires the search watcher with an empty string, which restores the full
        // list before the card is hidden and the app bar returns.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                try {
                    // The search card opens only when the last local load found at least one code;
                    // with none, taps on the search icon do nothing.
                    if (dbSkus.size() > 0) {
                        inputSearch.requestFocus();
                        appBar.setVisibility(View.GONE);
                        cardSearchTop.setVisibility(View.VISIBLE);
                        openKeyBoard();
                    }
                } catch (Exception e) {
                }
            }
        });

        codeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Row taps act only when the fragment was opened for picking a code for a form
                    // position.
                    if(fromCodeForm != -1)
                    {
                        if(code_adapter != null)
                        {
                            // Position indexes the adapter's current filtered map, so after a
                            // search the tapped row is taken from the filtered results.
                            LinkedHashMap<String, String> codeSearchValues = code_adapter.getSelectedItem(position);

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("pos", fromCodeForm);
                            // The returned value is the selected row's entry under key "1"; it is
                            // null if the row has no such key.
                            resultIntent.putExtra("valueId", codeSearchValues.get("1"));

                            // Result and finish go to the host activity, so the caller gets "pos"
                            // and "valueId" through onActivityResult.
                            getActivity().setResult(RESULT_OK, resultIntent);

                            getActivity().finish();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while building the result still closes the host, without setting
                    // a result here.
                    getActivity().finish();
                }
            }
        });

        // Pull-to-refresh entry point; the spinner is stopped by the values task's onPostExecute,
        // or right away when offline.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");

                swipeView.setEnabled(true);

                // Both requests start only with a connection; each runs its own AsyncTask.
                if(InfogeonUtil.isOnline(getActivity())) {

                    // Started here in the online branch so the spinner stays visible while both
                    // tasks run.
                    swipeView.setRefreshing(true);

                    //Getting the code header from service layer and saving it in DB
                    getCodeSearchHeaderData();

                    //Getting the code values from service layer and saving them in DB
                    getCodeSearchValues();

                } else {
                    // Offline, the refresh is stopped and the swipe gesture stays available.
                    swipeView.setEnabled(true);
                    swipeView.setRefreshing(false);

                    // displaying the alert message.
                    Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // Clears the placeholder on first tap so it does not sit behind typed text.
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputSearch.setHint("");
            }
        });

        return view;
    }

    /**
     * Shows the progress bar and moves the database reads off the main thread; getOfflineData
     * hides the bar again on both success and failure.
     */
    private void setUpLocalData()
    {
        progressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {

            public void run() {
                //retrieving all details from db on sku header and skuid again
                getOfflineData();
            }
        }).start();
    }


    /**
     * Runs on the worker thread: reads rows, header labels and code names, then posts adapter
     * setup to the main looper through refresh, because views may only be touched there.
     */
    private void getOfflineData()
    {
        try {
            // The three fields are assigned here and read in the posted runnable; posting through
            // the handler makes these writes visible to the main thread.
            mainValues  = infogeonDatabaseHandler.getAllCodeSkuWithValuesDB();
            skuHeaderValue = infogeonDatabaseHandler.getAllCodeHeaderPairValues();
            dbSkus = infogeonDatabaseHandler.getAllCodeNameValues();
            System.out.println("sku size" + dbSkus.size());
            System.out.println("main size" + mainValues.size());

            // Runs later on the main thread, when the fragment may already be detached, hence the
            // getActivity check below.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Detaches the old adapter first, so a failure below leaves an empty list
                        // instead of stale rows.
                        codeListView.setAdapter(null);
                        // With codes present the empty view can only mean a search found nothing,
                        // so its text is switched to the no-match message; otherwise the layout's
                        // own text stays.
                        if (dbSkus.size() > 0)
                            emptyText.setText("No match found.");

                        if(mainValues != null && dbSkus != null && skuHeaderValue != null) {

                            // A detached fragment has no activity, and the adapter needs one to
                            // inflate rows, so setup is skipped.
                            if(getActivity() != null) {
                                code_adapter = new CodeSearchAdapter(getActivity(), R.layout.content_code_search, mainValues, dbSkus, skuHeaderValue);

                                codeListView.setAdapter(code_adapter);

                                if (code_adapter.getCount() > 0)
                                    emptyRelative.setVisibility(View.GONE);
                                else
                                    emptyRelative.setVisibility(View.VISIBLE);

                                codeListView.setEmptyView(emptyRelative);

                                // Removing the previous watcher before adding a new one keeps one
                                // watcher per field; otherwise each reload would add another that
                                // filters an old adapter.
                                inputSearch.removeTextChangedListener(searchWatcher);
                                searchWatcher = new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        try {
                                            // Every keystroke filters against the adapter's full
                                            // data, not the previous result; the Filter runs
                                            // performFiltering off the main thread and
                                            // publishResults on it.
                                            code_adapter.getFilter().filter(s);
                                        } catch (Exception e) {
                                        }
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
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Hidden after the try, so the bar goes away even if adapter setup throws.
                    progressBar.setVisibility(View.GONE);
                }
            });

        }catch (Exception e){
            // A database read failure still hides the progress bar; the list keeps whatever
            // adapter it had.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Incremental header pull: sends the stored header pull time ("0" before any stored insert),
     * then inserts parsed headers on the main thread in onPostExecute.
     */
    private void getCodeSearchHeaderData()
    {
        new AsyncTask<Void, Void, String>() {
            // Taken before the request and saved only after a successful insert, so a failed pull
            // leaves the old time in place and the next pull asks for the same range again.
            private String requestTime;
            @Override
            protected String doInBackground(Void... params) {
                String jsonString = "";
                try {

                    requestTime = InfogeonUtil.getUnixTime();
                    String response = WebServiceUtil.callWebServiceCodeSearchHeader(cookie, token, sharedPreferences.getString("code_header_pulled_time", "0"));

                    // Any status other than "200" leaves jsonString empty, which onPostExecute
                    // skips.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        jsonString = response;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();

                    // Send the exception to analytics
                    String name = Thread.currentThread().getName();
                    // Detached fragments have no activity, so the exception report is skipped
                    // rather than failing inside the catch.
                    Activity hostActivity = getActivity();
                    if (hostActivity != null) {
                        String error = new StandardExceptionParser(hostActivity.getApplicationContext(), null).getDescription(name, e);
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(error)
                                .setFatal(false)
                                .build());
                    }
                }
                return jsonString;
            }

            protected void onPostExecute(String jsonString) {

                try {
                    // Skips empty responses and a literal "null" body; either means nothing to
                    // store.
                    if (!jsonString.isEmpty() && !jsonString.trim().equalsIgnoreCase("null")) {

                        //Parsing the json response and insert into database
                        LinkedHashMap<String, String> skuHeaderValue = JSONUtil.parseJSONCodeHeader(jsonString);
                        long affectedRows;
                        affectedRows = infogeonDatabaseHandler.insertCodeSearchHeaderData(skuHeaderValue);
                        System.out.println("code header updated" + affectedRows);
                        // Only a positive insert count moves the pull time forward and marks the
                        // headers as changed.
                        if (affectedRows > 0) {
                            editSharedPreferences.putString("code_header_pulled_time", requestTime).commit();
                            codeHeaderChanged = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Send the exception to analytics
                    String name = Thread.currentThread().getName();

                    String error = new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(name, e);
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(error)
                            .setFatal(false)
                            .build());
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Incremental values pull: fetches, parses and inserts values in doInBackground, then
     * onPostExecute reloads the list if values or headers changed and ends the refresh.
     */
    private void getCodeSearchValues()
    {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String jsonString = "";
                try {

                    // Same ordering as the header task: time taken before the call, stored only
                    // after rows were inserted.
                    String requestTime = InfogeonUtil.getUnixTime();
                    String response = WebServiceUtil.callWebServiceCodeSearchValues(cookie, token, sharedPreferences.getString("code_values_pulled_time", "0"));

                    System.out.println("code values res"+response);
                    // A non-200 status returns an empty string, which fails the length test in
                    // onPostExecute.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }
                    jsonString = response;

                    if (!jsonString.isEmpty() && !jsonString.trim().equalsIgnoreCase("null")) {

                        //Parsing the Json data and insert into DB
                        ArrayList<LinkedHashMap<String, String>> getSkuValue = JSONUtil.parseJSONCodeValues(jsonString);
                        // Insert runs on the background thread; a result of 0 or below leaves the
                        // pull time unchanged, so these values are requested again next time.
                        long rowId = infogeonDatabaseHandler.insertCodeSearchValues(getSkuValue);

                        // Once this time is set, later fragment creations load from the database
                        // in onCreateView.
                        if (rowId > 0) {
                            editSharedPreferences.putString("code_values_pulled_time", requestTime).commit();
                        }
                        System.out.println("code values updated" + rowId);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();

                    // Send the exception to analytics
                    String name = Thread.currentThread().getName();

                    Activity hostActivity = getActivity();
                    if (hostActivity != null) {
                        String error = new StandardExceptionParser(hostActivity.getApplicationContext(), null).getDescription(name, e);
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(error)
                                .setFatal(false)
                                .build());
                    }
                }
                return jsonString;
            }

            // Runs on the main thread after the insert; decides whether to reload and always stops
            // the swipe spinner if no exception occurs first.
            protected void onPostExecute(String jsonString) {

                try {

                    //check for sku header or values are updated then only retrieve data from local device
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && jsonString.length() > 20 || codeHeaderChanged) {

                        // Cleared before reloading so a later refresh with no header change does
                        // not reload again because of this one.
                        codeHeaderChanged = false;
                        setUpLocalData();
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Spinner stops here whether or not a reload started; setUpLocalData's
                    // progress bar shows the reload.
                    swipeView.setRefreshing(false);
                    swipeView.setEnabled(true);
                }
                catch (Exception e)
                {
                    // Send the exception to analytics
                    String name = Thread.currentThread().getName();

                    String error = new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(name, e);
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(error)
                            .setFatal(false)
                            .build());
                }
            }
        }.execute(null, null, null);
    }


    /**
     * Delayed by 200 ms on the field's own message queue, after the click handler has shown the
     * search card and focused the field.
     */
    private void openKeyBoard()
    {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the field's window token, also after 200 ms, so it runs after the back handler has
     * cleared the text and hidden the card.
     */
    private void closeKeyBoard()
    {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(),0);
                }
            }, 200);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Adapter whose row count comes from the backing string list, while row content comes from
     * filteredData, looked up by position.
     */
    public class CodeSearchAdapter extends ArrayAdapter<String> implements Filterable {

        /**
         * Current rows keyed by position 0 to n minus 1; the filter replaces it with a new map
         * numbered from 0.
         */
        public LinkedHashMap<Integer, LinkedHashMap<String, String>> filteredData = new LinkedHashMap<Integer, LinkedHashMap<String, String>>();
        Context context;
        /**
         * Starts as the same map as filteredData; the filter never changes it, so every search
         * runs over the full data.
         */
        private LinkedHashMap<Integer, LinkedHashMap<String, String>> originalData;
        private LinkedHashMap<String, String> skuHeader;
        /**
         * One shared LayoutParams for every cell; weight 0.5 splits each table row evenly between
         * label and value.
         */
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                0.5f);
        private ItemFilter mFilter;

        /**
         * The codeSku list sets getCount, so it should have one entry per map in filteredData or
         * positions will miss rows.
         */
        public CodeSearchAdapter(Context context, int textViewResourceId, LinkedHashMap<Integer, LinkedHashMap<String, String>> filteredData, ArrayList<String> codeSku, LinkedHashMap<String, String> skuHeader) {
            super(context, textViewResourceId, codeSku);
            this.filteredData = filteredData;
            this.originalData = new LinkedHashMap<Integer, LinkedHashMap<String, String>>();
            // Overwrites the empty map made one line up, so originalData and filteredData start as
            // the same map.
            this.originalData = filteredData;
            this.skuHeader = skuHeader;
            this.context = context;
        }

        /**
         * Returns the row at this position in the current filtered view, or null if no row has
         * that key.
         */
        public LinkedHashMap<String, String> getSelectedItem(int position)
        {
            return  this.filteredData.get(position);
        }

        /**
         * Builds a fresh row on every call: one TableRow per header key, with the header label on
         * the left and this row's value on the right.
         */
        @Override
        public View getView(int position, View rowView, ViewGroup parent) {

            LinkedHashMap<String, String> vals = filteredData.get(position);

            ViewHolder holder = null;

            // Every row is inflated again; the recycled view is not reused
            View itemView = null;

            try {
                itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.content_code_search, parent, false);
                holder = new ViewHolder();

                holder.original = (LinearLayout) itemView.findViewById(R.id.code_listItem);

                //one table row per header: the header label and the item's value
                Iterator<String> entries = skuHeader.keySet().iterator();
                while (entries.hasNext()) {
                    //Find the key value from map
                    String group_key = (String) entries.next();

                    TableRow row_parent = new TableRow(context);

                    TextView key_view = new TextView(context);
                    key_view.setPadding(5, 5, 5, 5);
                    // Label and value are both set as hints, so they show in the hint text colour;
                    // a header key with no value in this row gets an empty hint.
                    key_view.setHint(skuHeader.get(group_key));
                    key_view.setLayoutParams(params2);
                    key_view.setTypeface(helveticaFont);

                    key_view.setBackgroundResource(R.drawable.sku_cell_shape);

                    row_parent.addView(key_view);

                    TextView keyValue = new TextView(context);
                    try {
                        if(vals.get(group_key) != null)
                            keyValue.setHint(vals.get(group_key));
                        else
                            keyValue.setHint("");
                    } catch (Exception e) {
                        keyValue.setHint("");
                    }

                    keyValue.setLayoutParams(params2);
                    keyValue.setPadding(5, 5, 5, 5);

                    keyValue.setBackgroundResource(R.drawable.sku_cell_shape);

                    keyValue.setTypeface(helveticaFont);
                    row_parent.addView(keyValue);
                    holder.original.addView(row_parent);
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Send the exception to analytics
                String name = Thread.currentThread().getName();

                String error = new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(name, e);
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(error)
                        .setFatal(false)
                        .build());

            } catch (OutOfMemoryError e) {
            }

            // Tags the row with a holder that holds only its container; nothing reads the tag to
            // reuse it.
            itemView.setTag(holder);
            return itemView;
        }

        /**
         * Created once and reused, so every keystroke goes through the same ItemFilter.
         */
        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ItemFilter();
            }
            return mFilter;
        }

        /**
         * Matches rows where one field contains every space-separated word of the query,
         * case-insensitively.
         */
        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {

                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // Always starts from originalData, so narrowing and widening the query both work
                // from the full set.
                LinkedHashMap<Integer, LinkedHashMap<String, String>> list = originalData;

                LinkedHashMap<Integer, LinkedHashMap<String, String>> originalDatas = list;

                int count = originalDatas.size();
                LinkedHashMap<Integer, LinkedHashMap<String, String>> filteredLocationView = new LinkedHashMap<Integer, LinkedHashMap<String, String>>(count);

                Integer[] index = new Integer[count];

                // An empty query returns the full original map.
                if (filterString != null && filterString.length() > 0) {
                    // Example: "ab 12" gives ["ab", "12"]; a field "AB-123" contains both and
                    // matches, while "ab" in one field and "12" in another does not.
                    String filterText[] = constraint.toString().toLowerCase().trim().split(" ");
                    int y = 0;
                    for (int x = 0; x < count; x++) {

                        boolean isSelected = false;
                        // Rows are read by keys 0 to count minus 1, so the map must hold every key
                        // in that range; a missing key gives null and ends filtering with an
                        // exception.
                        LinkedHashMap<String, String> nameAndLabelHeader = originalDatas.get(x);
                        Iterator<String> entries = nameAndLabelHeader.keySet().iterator();
                        while (entries.hasNext()) {
                            String key = (String) entries.next();
                            // Every word must occur in this same field; the first missing word
                            // breaks out and the next field is tried.
                            for (int i = 0; i < filterText.length; i++) {
                                if ((nameAndLabelHeader.get(key)).toLowerCase().contains(filterText[i])) {
                                    isSelected = true;
                                } else {
                                    isSelected = false;
                                    break;
                                }
                            }
                            // The first matching field adds the row once under the next index y,
                            // so matches keep their original order and are numbered from 0.
                            if (isSelected) {
                                index[x] = x;
                                filteredLocationView.put(y, nameAndLabelHeader);
                                y++;
                                break;
                            }
                        }
                    }
                    results.values = filteredLocationView;
                    results.count = filteredLocationView.size();
                } else {
                    // Returns the original map itself, so the full list shares the map that later
                    // searches read.
                    synchronized (this) {
                        results.values = originalData;
                        results.count = originalData.size();
                    }
                }

                return results;
            }

            /**
             * Runs on the main thread: swaps in the filtered map, then resizes the backing list so
             * the adapter's count follows it.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                //Getting results after filtering and setting it into adapter
                filteredData = (LinkedHashMap<Integer, LinkedHashMap<String, String>>) results.values;

                notifyDataSetChanged();
                // Clears and refills the backing list with one entry per filtered row, because
                // getCount comes from that list and not from filteredData.
                clear();
                int count = filteredData.size();
                for (int i = 0; i < count; i++) {
                    add(filteredData.get(i).get(0));
                }
                notifyDataSetInvalidated();
            }
        }

        /**
         * Every row, including rows in a filtered list, can be tapped.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
        
        /**
         * Holds the container for a row's table lines.
         */
        private class ViewHolder {
            LinearLayout original;

        }
    }

}
