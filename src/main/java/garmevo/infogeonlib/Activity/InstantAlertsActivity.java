/*
 * Shows the instant alerts stored in the local database as a list, and lets a pull-to-refresh
 * fetch alerts from the server, store them and show the list again from the database. onCreate
 * wires the views, reads the cookie and token headers into static fields and loads the list.
 * onResume loads it again, so changes made on other screens show on return. A refresh runs the web
 * call on a background thread, then passes the body and status code back to the UI thread for
 * parsing and insertion. The nested adapter fills each row with response and unread counts queried
 * from the database. A tap on a row opens the detail screen, and a tap on its icon flips the mute
 * flag in memory and in the database.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstantAlertsActivity extends AppCompatActivity {


    //Action Bar Search
    ImageView im_search, im_back;
    EditText inputSearch;
    //Layers
    CardView cardSearchTop;
    RecyclerView onDemandListView;
    RelativeLayout emptyRelative;
    CustomFontTextView emptyView;
    //Toolbar
    AppBarLayout appBar;
    //DataBase
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    //OnDemand ToDo List Variables
    List<InstantAlertBean> onDemandList;
    /**
     * Static, so every instance shares them and each onCreate overwrites them; the refresh thread
     * reads them when it makes the call.
     */
    private static String cookie;
    private static String token;

    //List adapter
    InstantAlertsAdapter adapter;
    //Refresh View
    SwipeRefreshLayout swipe_refresh_layout;
    RecyclerViewEmptySupport home_list_view;

    SharedPreferences.Editor editSharedPreferences;

    //Shared Prefs
    private SharedPreferences sharedPreferences;

    /**
     * Used only to report exceptions from loading the list, as non-fatal hits.
     */
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_alerts);

        Toolbar actionbartoolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        actionbartoolbar.setTitle("Instant Alerts");
        actionbartoolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        im_search = (ImageView) findViewById(R.id.search_button);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        //Toolbar
        setSupportActionBar(actionbartoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Intialize InfogeonDatabaseHandler
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(InstantAlertsActivity.this);
        //OnDemand List View Widget
        onDemandListView = (RecyclerView) findViewById(R.id.lvExp);
        emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);
        //Empty View
        emptyView = (CustomFontTextView) findViewById(android.R.id.empty);
        //Refresh View
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        //Shared prefs
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        //Headers
        HashMap<String, String> headers = InfogeonUtil.getCookieToken(InstantAlertsActivity.this);
        // The map returned by getCookieToken is read under the exact keys "Cookie" and "token".
        cookie = headers.get("Cookie");
        token = headers.get("token");

        //Layout manager
        onDemandListView.setItemAnimator(new DefaultItemAnimator());
        // Vertical and not reversed, so the first alert in the list sits at the top.
        onDemandListView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        //Google analytics tracker
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        //Load the alerts stored in the database
        onDemandToDoListData();

        // Pulling down starts the spinner; getAllAlertForms is the only place that stops it again.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // the server is called off the main thread, the list is updated on it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The call blocks, so it runs off the main thread. It does not return the
                        // status code; the code is read from a static field of WebServiceUtil
                        // right after the call, so these two reads must stay in this order.
                        final String msg = WebServiceUtil.callWebServiceInstantAlerts(cookie, token);
                        final String statusCode = WebServiceUtil.responseMessageCode;
                        // View changes and toasts must happen on the main thread, so parsing and
                        // display are posted back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAllAlertForms(msg, statusCode);
                            }
                        });
                    }
                }).start();
            }
        });

    }// onCreate End

    @Override
    protected void onResume() {
        super.onResume();
        // Because onCreate also loads the list, the first display queries the database twice;
        // after that, every return from the detail screen reloads rows that may have changed
        // there.
        onDemandToDoListData();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Queries every stored alert with an empty-string argument. Zero rows switch to the empty
     * state; otherwise a new adapter is built on the fresh rows. Any exception is printed and sent
     * to the tracker as non-fatal, leaving the views as they stood.
     */
    public void onDemandToDoListData() {
        try {
            // The list is made visible first, so it stays visible if the query below throws.
            onDemandListView.setVisibility(View.VISIBLE);
            onDemandList = infogeonDatabaseHandler.getAllInstantAlerts("");
            // Empty state hides the list and shows both the message text and its surrounding
            // container.
            if (onDemandList.size() == 0) {
                emptyView.setText("You are yet to receive alerts.");
                emptyView.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.VISIBLE);
            } else {
                adapter = new InstantAlertsAdapter(InstantAlertsActivity.this, R.layout.form_instant_alert_view, onDemandList);
                onDemandListView.setAdapter(adapter);
                onDemandListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.GONE);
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

    }


    /**
     * Stops the spinner before anything else, so it stops even when parsing fails. Only the status
     * "200" leads to parsing; any other code, and any exception, ends in the same failure toast.
     */
    private void getAllAlertForms(String msg, String statusCode) {

        swipe_refresh_layout.setRefreshing(false);
        try {

            System.out.println("statusCode: " + statusCode);
            System.out.println("message: " + msg);

            ArrayList<InstantAlertBean> instantAlertBeenList = new ArrayList<>();
            // A null status code throws NullPointerException here, which the catch below turns
            // into the failure toast.
            if (statusCode.equals("200")) {
                //parsing code
                JSONArray jsonArray = new JSONArray(msg);

                // All seven keys must be present with string values. A missing key or a value of
                // another type, such as a number, throws before anything is inserted, because
                // insertion waits until the loop finishes.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String alertId = (String) jsonObject.get("alertid");
                    String aid = (String) jsonObject.get("aid");
                    String nid = (String) jsonObject.get("nid");
                    String discussion_token = (String) jsonObject.get("discussion_token");
                    String status = (String) jsonObject.get("status");
                    String title = (String) jsonObject.get("title");
                    String exception_time = (String) jsonObject.get("exception_time");

                    InstantAlertBean instantAlertBean = new InstantAlertBean();
                    instantAlertBean.setAlertId(alertId);
                    instantAlertBean.setAid(aid);
                    instantAlertBean.setNid(nid);
                    instantAlertBean.setDiscussion_token(discussion_token);
                    instantAlertBean.setStatus(status);
                    instantAlertBean.setTitle(title);
                    instantAlertBean.setException_time(exception_time);

                    instantAlertBeenList.add(instantAlertBean);
                }
                // The "Updated" toast appears only when the insert reports a positive result.
                if (instantAlertBeenList.size() > 0) {
                    if (infogeonDatabaseHandler.insertAllInstantAlerts(instantAlertBeenList) > 0) {
                        Toast.makeText(InstantAlertsActivity.this, "Updated", Toast.LENGTH_SHORT).show();
                    }
                }

                adapter = new InstantAlertsAdapter(InstantAlertsActivity.this, R.layout.form_instant_alert_view, instantAlertBeenList);
                adapter.notifyDataSetChanged();
                swipe_refresh_layout.setRefreshing(false);
                //To check whether the list is empty
                if (instantAlertBeenList.size() == 0) {
                    // An empty array from the server shows the empty state but leaves the stored
                    // alerts untouched.
                    emptyView.setText("You are yet to receive forms.");
                    emptyView.setVisibility(View.VISIBLE);
                    onDemandListView.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.VISIBLE);
                } else {
                    // The list shown is read back from the database rather than taken from the
                    // parsed beans. It therefore includes previously stored alerts, and the parsed
                    // beans never get a mute status, which the row binding reads.
                    onDemandList = infogeonDatabaseHandler.getAllInstantAlerts("");
                    adapter = new InstantAlertsAdapter(InstantAlertsActivity.this, R.layout.form_instant_alert_view, onDemandList);
                    onDemandListView.setAdapter(adapter);
                    onDemandListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(InstantAlertsActivity.this, "Unable to refresh alerts", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(InstantAlertsActivity.this, "Unable to refresh alerts", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Returns true for every item, so items other than home are also reported as handled.
        return true;
    }

    /**
     * Keeps the list it is given by reference, so the mute toggle in the holder changes the same
     * bean objects that later binds read.
     */
    public class InstantAlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<InstantAlertBean> items;
        Context context;
        int resourceId;

        public InstantAlertsAdapter(Context context, int resourceId, List<InstantAlertBean> items) {
            this.items = items;
            this.context = context;
            this.resourceId = resourceId;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.form_instant_alert_view, null);
            return new ListHeaderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListHeaderViewHolder customViewHolderHeader = (ListHeaderViewHolder) holder;

            customViewHolderHeader.name.setText(items.get(position).getTitle());

            String discussionToken = items.get(position).getDiscussion_token();
            // Both counts are database queries keyed by the discussion token and run on every
            // bind. For example, a count of 1 shows "1 response for today" and 3 shows "3
            // responses for today".
            int count = infogeonDatabaseHandler.getResponseCount(discussionToken);
            if (count == 0)
                customViewHolderHeader.responseCount.setText("no submissions for today");
            else if (count == 1)
                customViewHolderHeader.responseCount.setText(count + " response for today");
            else
                customViewHolderHeader.responseCount.setText(count + " responses for today");

            // Only "1" shows the mute icon; any other value, including "0", shows the notification
            // icon. A null mute status throws here.
            if (items.get(position).getMuteStatus().equals("1"))
                customViewHolderHeader.ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
            else
                customViewHolderHeader.ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));

            int alertCount = infogeonDatabaseHandler.getUnreadAlertCount(discussionToken);
            // The badge is shown only for a positive count; zero hides it entirely instead of
            // showing "0".
            if (alertCount > 0) {
                customViewHolderHeader.notifCount.setText(String.valueOf(alertCount));
                customViewHolderHeader.notifCount.setVisibility(View.VISIBLE);
            } else {
                customViewHolderHeader.notifCount.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Holds one row's views and handles clicks on both the whole row and its notification icon
         * in a single onClick.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            protected TextView name;
            protected TextView responseCount;
            protected TextView notifCount;
            protected ImageView ivNotification;
            protected LinearLayout llParent;

            public ListHeaderViewHolder(View view) {
                super(view);

                name = (TextView) view.findViewById(R.id.name);
                responseCount = (TextView) view.findViewById(R.id.responseCount);
                notifCount = (TextView) view.findViewById(R.id.notifCount);
                ivNotification = (ImageView) view.findViewById(R.id.ivNotification);
                llParent = (LinearLayout) view.findViewById(R.id.llParent);

                ivNotification.setOnClickListener(this);
                llParent.setOnClickListener(this);
                ivNotification.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {
                // getPosition gives the row's position at click time, so the bean is looked up
                // fresh rather than captured at bind time.
                InstantAlertBean item = items.get(getPosition());

                if (v.getId() == R.id.llParent) {

                    Intent i = new Intent(InstantAlertsActivity.this, InstantAlertDetailsActivity.class);
                    i.putExtra("alertid", item.getAlertId());
                    i.putExtra("aid", item.getAid());
                    i.putExtra("nid", item.getNid());
                    i.putExtra("discussion_token", item.getDiscussion_token());
                    i.putExtra("status", item.getStatus());
                    i.putExtra("title", item.getTitle());
                    i.putExtra("mutestatus", item.getMuteStatus());
                    i.putExtra("exception_time", item.getException_time());

                    startActivity(i);

                } else if (v.getId() == R.id.ivNotification) {

                    // Flips "1" to "0" and "0" to "1", updating both the icon and the bean. Any
                    // other value changes neither, but that same value is still written back
                    // below.
                    String muteStatus = item.getMuteStatus();
                    // 0 - not muted
                    // 1 - muted
                    if (muteStatus.equals("1")) {
                        muteStatus = "0";
                        items.get(getPosition()).setMuteStatus("0");
                        ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));
                    } else if (muteStatus.equals("0")) {
                        muteStatus = "1";
                        ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                        items.get(getPosition()).setMuteStatus("1");
                    }

                    // Stores the new value under the alert id. The bean was updated too, so a
                    // rebind before the next reload shows the matching icon.
                    infogeonDatabaseHandler.toggleMuteStatus(item.getAlertId(), muteStatus);
                }

            }
        }
    }
}
