/*
 * Shows the locally stored notifications in a list that can be searched by keyword, swiped left to
 * delete, and tapped to open the channel, module, account or form each one refers to. onCreate
 * records the open time in preferences, loads the account ids and active module ids the tap
 * handler checks, and finds the views. It then starts a worker thread that reads the notifications
 * and posts back to the main thread to attach the swipe helper, the adapter and the search text
 * watcher, in that order. The notifications field is the full list shared by the loader, the
 * adapter's filter and its removeItem, which swaps in a new list on each deletion instead of
 * editing the old one. The adapter shows filteredList, which each filter result replaces and which
 * taps and swipes index into.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.NotificationDataBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class NotificationListActivity extends AppCompatActivity{

    ImageView im_back;
    RecyclerViewEmptySupport recyclerview;
    CustomFontTextView emptyText;
    RelativeLayout emptyRelative;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    MyPinsListAdapter my_pins_adapter;
    /**
     * Full unfiltered list. It is assigned on the loader thread, read on the main thread in the
     * posted runnable, read by the filter on its worker thread, and replaced by a new list, not
     * edited, when a row is deleted.
     */
    ArrayList<NotificationDataBean> notifications=new ArrayList<>();
    AppBarLayout appBar;
    CardView cardSearchTop;
    EditText inputSearch;
    /**
     * Bound to the main looper so the loader thread can post its view work back to the UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Its keys are checked against entity ids of type "3": a tap opens the account only when the
     * id is a key here.
     */
    LinkedHashMap<String, String> accountsGuids=new LinkedHashMap<>();
    /**
     * Reused by every frame of the swipe drawing instead of being allocated per frame.
     */
    private Paint p = new Paint();
    /**
     * Ids of modules that a type "6" or "7" notification may open. It keeps its empty initial list
     * if loading it throws, and then module notifications do nothing on tap.
     */
    ArrayList<String> moduleActiveList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_list_layout);
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Notifications");
        setSupportActionBar(toolbar);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        // Writes the current unix time under "noti_timestamp" each time the screen is created;
        // commit writes synchronously on the main thread.
        editSharedPreferences.putLong("noti_timestamp", InfogeonUtil.getLongUnixTime()).commit();

        // Loaded once here, so accounts added later are not seen until the activity is created
        // again.
        accountsGuids=infogeonDatabaseHandler.getAllAccountsGuidsNames();

        emptyRelative = (RelativeLayout) findViewById( R.id.empty_view );
        emptyText = (CustomFontTextView) findViewById( android.R.id.empty );
        appBar = (AppBarLayout) findViewById( R.id.appbar );
        cardSearchTop = (CardView) findViewById(R.id.account_top_view );
        inputSearch = (EditText) findViewById(R.id.ed_account_search );
        im_back=(ImageView)findViewById(R.id.im_back_button);
        try {
            // Keeps only channel ids that are keys with a non-null value in the count map, then
            // asks for the active modules among those channels. For example, channels A, B and C
            // with only A and C in the map pass [A, C]. Any exception is swallowed here.
            ArrayList<ContentListDataBean> moduleList = infogeonDatabaseHandler.getAllChannelList("", "");
            LinkedHashMap<String, String> MapList=infogeonDatabaseHandler.getChannelsModulesCount();
            ArrayList<String> NewmoduleList=new ArrayList<>();
            for(int i=0;i<moduleList.size();i++) {
                if(MapList.get(moduleList.get(i).getChid()) != null) {
                    NewmoduleList.add(moduleList.get(i).getChid());
                }
            }
            moduleActiveList = infogeonDatabaseHandler.getAllActvieModulesList("",NewmoduleList);
        } catch (Exception e) {

        }
        recyclerview = (RecyclerViewEmptySupport) findViewById(R.id.recyclerview);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.addItemDecoration(new DividerItemDecoration(5));
        recyclerview.setEmptyView(emptyRelative);
        // Leaves search mode. Clearing the text runs the filter with an empty constraint and
        // restores the full list, but only once the loader has attached the text watcher; before
        // that it just empties the field.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility( View.GONE );
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }

            }
        });
        // Started last because the posted runnable uses the views found above.
        setUpLocalMyPinsData();

    }

    private void setUpLocalMyPinsData() {
        // Each call starts a new thread so the database read stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineMyPinsData();
            }
        }).start();
    }

    private void getOfflineMyPinsData() {
        try {
            // If this read throws, or returns null so that size() throws, nothing is posted: no
            // adapter, swipe helper or text watcher is attached.
            notifications = infogeonDatabaseHandler.getAllNotificationByType("");
            System.out.println("my pins Count>>>"+notifications.size());
            refresh.post(new Runnable() {
                             @Override
                             public void run() {
                                 // Attached on the main thread before the adapter is created in
                                 // this same runnable; onSwiped still checks for a null adapter.
                                 initSwipe();
                                 // The empty text changes only when notifications exist, so an
                                 // empty list after a search reads "No match found." while a
                                 // screen with no notifications keeps the layout's text.
                                 if(notifications.size()>0) {
                                     emptyText.setText("No match found.");
                                 }
                                 if (notifications!=null) {
                                     recyclerview.setHasFixedSize(true);
                                     final LinearLayoutManager mLayoutManager = new LinearLayoutManager(NotificationListActivity.this);
                                     recyclerview.setLayoutManager(mLayoutManager);
                                     // The adapter copies this list into its own items, so later
                                     // replacement of notifications does not change what items
                                     // holds.
                                     my_pins_adapter = new MyPinsListAdapter(NotificationListActivity.this, R.layout.channel_list_overview_single_layout, notifications);
                                     recyclerview.setAdapter(my_pins_adapter);

                                 }
                                 // Added after the adapter is set, since each change calls
                                 // my_pins_adapter's filter; filtering runs asynchronously and its
                                 // results arrive in publishResults.
                                 inputSearch.addTextChangedListener(new TextWatcher() {
                                     public void onTextChanged(CharSequence s, int start, int before, int count) {

                                         my_pins_adapter.getFilter().filter(s.toString());

                                     }

                                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                     }

                                     @Override
                                     public void afterTextChanged(Editable editable) {

                                     }
                                 });
                             }
                         }

            );
        } catch(Exception e)

    {
        e.printStackTrace();
    }

}



    // Opens the screen that matches the notification's entity type
    private void onRecycleItemClick(NotificationDataBean obj) {
        // Any exception in the branches below, such as a non-numeric entity id reaching
        // Integer.parseInt, is printed and the tap does nothing.
        try{
            System.out.println("bean id>>>"+obj.getEntity_id());
            // A message containing "deleted" (case-sensitive) opens nothing, whatever its type.
            if(!obj.getMessage().contains("deleted")) {
                if(obj.getEntity_type().equals("5")) {
                    Intent channelDetailsIntent = new Intent(NotificationListActivity.this, ChannelDetailsActivity.class);
                    channelDetailsIntent.putExtra("chid", obj.getEntity_id());
                    startActivity(channelDetailsIntent);
                }
                else if(obj.getEntity_type().equals("7") || obj.getEntity_type().equals("6")){
                    // Module ids not in moduleActiveList are ignored without any message to the
                    // user.
                    if(moduleActiveList.contains(obj.getEntity_id())) {
                        Intent moduleDetailsIntent = new Intent(NotificationListActivity.this, ModuleDocumentsDetailsActivity.class);
                        moduleDetailsIntent.putExtra("mid", obj.getEntity_id());
                        startActivity(moduleDetailsIntent);
                    }
                }
                else if(obj.getEntity_type().equals("3") ){
                    if(accountsGuids.get(obj.getEntity_id())!= null) {
                        Intent accountDetailsActivityIntent = new Intent(this, AccountDetailsActivityParallaxView.class);
                        accountDetailsActivityIntent.putExtra("guid", obj.getEntity_id());
                        startActivity(accountDetailsActivityIntent);
                    }

                }
                else if(obj.getEntity_type().equals("2") || obj.getEntity_type().equals("4")){
                    // Counts submissions for this form from the time getUnixTimeFromDate gives for
                    // "0" up to the time getLastUnixTimeFromDate gives for today's date as a
                    // dd-MM-yyyy string.
                    Date currenttime = Calendar.getInstance().getTime();
                    String curr_date=new SimpleDateFormat("dd-MM-yyyy").format(currenttime);
                    String startDateUnix = String.valueOf(InfogeonUtil.getUnixTimeFromDate("0"));
                    String endDateUnix = String.valueOf(InfogeonUtil.getLastUnixTimeFromDate(curr_date));
                    int reportSubmittedCountPerDay=infogeonDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount(
                            "0",String.valueOf(obj.getEntity_id()),startDateUnix, endDateUnix,0);
                    // When the handler returns 1 for this id a dialog is shown first: with at
                    // least one submission in the range it shows the submission dialog, which only
                    // has a cancel button; with none it shows the alert dialog whose select button
                    // opens the form. Any other return opens the form at once.
                    if(infogeonDatabaseHandler.getPointsandSubmissionValue(Integer.parseInt(obj.getEntity_id()),true)==1){
                        if(reportSubmittedCountPerDay>0) {
                            final Dialog dialog = new Dialog(this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.form_submission_dialog);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setCancelable(true);
                            dialog.show();
                            TextView cancelButton = (TextView) dialog.findViewById(R.id.cancelTv);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        else{
                            final Dialog dialog = new Dialog(this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.form_alert_dialog);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setCancelable(true);
                            dialog.show();
                            TextView selectButton = (TextView) dialog.findViewById(R.id.selectTv);
                            TextView cancelButton = (TextView) dialog.findViewById(R.id.cancelTv);
                            selectButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    openFormFromNid(String.valueOf(obj.getEntity_id()));
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                    else {
                        openFormFromNid(obj.getEntity_id());
                    }

                }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the search_account item handled below.
        getMenuInflater().inflate(R.menu.menu_accounts_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == android.R.id.home )
        {
            onBackPressed();

            return true;
        }
        else if ( item.getItemId() == R.id.search_account )
        {
            // Search mode opens only when the current notifications list is non-empty; otherwise
            // the tap is still consumed and nothing changes.
            if(notifications.size()>0) {
                inputSearch.requestFocus();
                // The app bar is hidden and the search card shown in its place; the back button
                // inside the card reverses this.
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
                openKeyBoard();
            }

            return true;
        }
        return super.onOptionsItemSelected( item );
    }
    private void openKeyBoard() {
        try {

            // The request runs 200 ms later on the EditText's message queue, after the focus and
            // visibility changes the caller has just made.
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

            // Same 200 ms delay as openKeyBoard, hiding the keyboard through the field's window
            // token.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);

                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // The transition is set right after super.onBackPressed finishes the activity, so it
        // applies to this exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }
    /**
     * Holds a private copy of the notifications and shows filteredList, which starts as that copy
     * and is replaced by each filter result.
     */
    public class MyPinsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        private List<NotificationDataBean> items = new ArrayList<>();
        Context context;
        int resourceId;
        /**
         * The list the rows show. getItemCount, onBindViewHolder, taps and removeItem all index
         * into it, so their positions are filtered positions.
         */
        private List<NotificationDataBean> filteredList;
        private CustomFilter mFilter;


        public MyPinsListAdapter(Context context, int resourceId, List<NotificationDataBean> items) {
            // Copies the caller's list; items and the caller's list are separate objects from here
            // on.
            this.items.addAll(items);
            this.context = context;
            this.resourceId = resourceId;
            // filteredList starts as the same list object as items. Each filter result replaces it
            // with a new list built from notifications.
            this.filteredList = this.items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_overview_single_layout, null);


            return new ListHeaderViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListHeaderViewHolder newholder = (ListHeaderViewHolder) holder;

            newholder.channel_name.setText(filteredList.get(position).getMessage());
            // The labels follow the types a tap opens: "5" channel, "6"/"7" module, "3" account,
            // "2"/"4" form. Any other type clears the label.
            if(filteredList.get(position).getEntity_type().equals("5"))
                newholder.channel_desc.setText("Channel");
            else if(filteredList.get(position).getEntity_type().equals("3"))
                newholder.channel_desc.setText("Account");
            else if(filteredList.get(position).getEntity_type().equals("6") || filteredList.get(position).getEntity_type().equals("7"))
                newholder.channel_desc.setText("Module");
            else if(filteredList.get(position).getEntity_type().equals("2") || filteredList.get(position).getEntity_type().equals("4"))
                newholder.channel_desc.setText("Report");
            else
                newholder.channel_desc.setText("");
            // Third line shows the notification's created date as formatted by
            // InfogeonUtil.getDateAndTime.
            newholder.channel_modules.setText(InfogeonUtil.getDateAndTime(filteredList.get(position).getCreated_date()));
            newholder.channelRating.setVisibility(View.GONE);
            newholder.pinIcon.setVisibility(View.GONE);
            // Background colour cycles every four rows by filtered position, e.g. position 5 gives
            // 1, purple; a row's colour can change after filtering or deletion.
            int pos = position % 4;

            if (pos == 0) {
                newholder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_orange_bg);
            } else if (pos == 1) {
                newholder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_purple_bg);
            } else if (pos == 2) {
                newholder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_pink_bg);
            } else
                newholder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_yellow_bg);

            // Both logo views are hidden, yet the first letter is still set; an empty message
            // makes substring throw, which is ignored.
            try {
                newholder.accountLogo.setVisibility(View.GONE);
                newholder.acc_logo_text.setVisibility(View.GONE);
                newholder.acc_logo_text.setText(filteredList.get(position).getMessage().substring(0, 1).toUpperCase());
            } catch (Exception e) {

            }

        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        @Override
        public Filter getFilter() {
            // Created lazily and reused, so successive searches share one Filter, which cancels
            // earlier requests that have not run yet.
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        public void removeItem(int pos) {
            System.out.println("Count Number 2 "+filteredList.get(pos).getNid()+">>>"+filteredList.get(pos).getEntity_type());
            // The database row is deleted by entity id and type before the list changes; the
            // notification's nid is only printed.
            infogeonDatabaseHandler.deleteNotificationData(filteredList.get(pos).getEntity_id(),filteredList.get(pos).getEntity_type());
            // On the first removal filteredList is still the items object, so items loses the row
            // too.
            NotificationDataBean removed = filteredList.remove(pos);
            // the filtered position may differ from the position in the full list
            ArrayList<NotificationDataBean> remaining = new ArrayList<>(notifications);
            remaining.remove(removed);
            // A new list is assigned instead of removing from the old one, so a filter iterating
            // the old list on its worker thread is not disturbed; publishResults later drops the
            // removed row through retainAll. remove(Object) drops only the first equal element.
            notifications = remaining;
            notifyItemRemoved(pos);
            // Rebinds the rows from pos to the end so their position-based colours shift with
            // them.
            notifyItemRangeChanged(pos, filteredList.size());
        }

        public class CustomFilter extends Filter {
            private ChannelDetailsActivity.ChannelModuleListAdapter mAdapter;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Builds a new list from notifications, the full unfiltered list, leaving the list
                // the adapter shows untouched. It replaces filteredList in publishResults.
                final List<NotificationDataBean> matches = new ArrayList<>();

                System.out.println("Count search " + constraint.toString());
                System.out.println("Count list size " + notifications.size());
                final FilterResults results = new FilterResults();
                // An empty constraint, as when the back button clears the field, restores every
                // notification.
                if (constraint.length() == 0) {

                    matches.addAll(notifications);
                } else {
                    // every space-separated keyword must appear in the message
                    final String[] keywords = constraint.toString().toLowerCase().trim().split(" ");
                    boolean keywordPresent = false;
                    for (final NotificationDataBean item : notifications) {
                        keywordPresent = false;
                        // The loop stops at the first missing keyword with keywordPresent false.
                        // split yields at least one element, so the loop runs at least once per
                        // item.
                        for (int i = 0; i < keywords.length; i++) {
                            keywordPresent = item.getMessage().toLowerCase().contains(keywords[i]);
                            if (!keywordPresent)
                                break;
                        }

                        if (keywordPresent) {
                            matches.add(item);
                        }
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                System.out.println("Count Number 2 " + ((List<NotificationDataBean>) results.values).size());
                // Items deleted while the filter ran are dropped, then the new list is shown.
                List<NotificationDataBean> matches = (List<NotificationDataBean>) results.values;
                matches.retainAll(notifications);
                filteredList = matches;
                // A full refresh, since the new list has no positional relation to the old one.
                MyPinsListAdapter.this.notifyDataSetChanged();

            }
        }

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules;
            ImageView accountLogo;
            TextView acc_logo_text;
            TextView channelRating;
            ImageView pinIcon;

            public ListHeaderViewHolder(View item) {
                super(item);

                channel_name = (TextView) item.findViewById(R.id.channelName);
                channel_desc = (TextView) item.findViewById(R.id.channelDesc);
                channel_modules=(TextView)item.findViewById(R.id.channelModules);
                accountLogo = (ImageView) item.findViewById(R.id.accountImage);
                acc_logo_text=(TextView)item.findViewById(R.id.accountImageText);
                channelRating = (TextView) item.findViewById(R.id.channelRatingIcon);
                pinIcon = (ImageView) item.findViewById(R.id.channelPinIcon);

                item.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The holder's position indexes filteredList, so a tap opens the row as currently
                // filtered.
                onRecycleItemClick(filteredList.get(getPosition()));
            }
        }
    }
    /**
     * Opens the form for a report nid using only the first bean returned for it; an empty result
     * opens nothing. Customer forms go to account selection with just the nid, others to one of
     * four form screens chosen by code and rules.
     */
    private void openFormFromNid(String nid) {
        try {
            List<ReportListBean> reporList = infogeonDatabaseHandler.getReportListFromNid(nid);
            if (reporList.size() > 0) {
                Intent intent;
                ReportListBean currentBeanObj = reporList.get(0);
                if (currentBeanObj.getIs_customer_form().equals("1")) {
                    intent = new Intent(NotificationListActivity.this, AccountSelectActivity.class);
                    intent.putExtra("nid", nid);
                    startActivity(intent);
                } else {

                    // "0" with branching gives OnDemandFromBranchActivity, "0" otherwise
                    // OnDemandFromActivity, "1" with branching SalesCaptureBranchFormActivity, and
                    // every other case SalesCaptureFormActivity, including code "2" with
                    // branching.
                    if (currentBeanObj.getCode().equals("0") && currentBeanObj.getRules().contains("branching")) {
                        intent = new Intent(NotificationListActivity.this, OnDemandFromBranchActivity.class);
                    } else if (currentBeanObj.getCode().equals("0")) {
                        intent = new Intent(NotificationListActivity.this, OnDemandFromActivity.class);
                    } else if (currentBeanObj.getCode().equals("1") && currentBeanObj.getRules().contains("branching")) {
                        intent = new Intent(NotificationListActivity.this, SalesCaptureBranchFormActivity.class);
                    } else {
                        intent = new Intent(NotificationListActivity.this, SalesCaptureFormActivity.class);
                    }
                    // The "" + prefix turns each value into a string, writing "null" for a null
                    // field.
                    intent.putExtra("nid", "" + currentBeanObj.getNid());
                    intent.putExtra("rid", "" + currentBeanObj.getRid());
                    intent.putExtra("rdid", "" + currentBeanObj.getRdid());
                    intent.putExtra("title", "" + currentBeanObj.getTitle());
                    intent.putExtra("gps", "" + currentBeanObj.getGps());
                    // The due date is the current unix time; customer guid "0", occurrence type 1
                    // and an empty account name are fixed values.
                    intent.putExtra("duedate", InfogeonUtil.getUnixTime());
                    intent.putExtra("cust_guid", "" + "0");
                    // These parse calls throw on a non-numeric field. The catch below then
                    // logs the error, and no form opens.
                    intent.putExtra("code", Integer.parseInt(currentBeanObj.getCode()));
                    intent.putExtra("volume", Float.parseFloat(currentBeanObj.getVolume()));
                    intent.putExtra("revenue", Integer.parseInt(currentBeanObj.getRevenue()));
                    intent.putExtra("comment", Integer.parseInt(currentBeanObj.getComment()));
                    intent.putExtra("discount", Float.parseFloat(currentBeanObj.getDiscount()));
                    intent.putExtra("occurrence_type", 1);
                    intent.putExtra("account_name", "");
                    intent.putExtra("barcode", Integer.parseInt(currentBeanObj.getBarcode()));
                    intent.putExtra("gps_mandatory", currentBeanObj.getGpsMandatory());
                    intent.putExtra("revenue_mandatory", currentBeanObj.getRevenueMandatory());
                    intent.putExtra("discount_mandatory", currentBeanObj.getDiscountMandatory());
                    intent.putExtra("comment_mandatory", currentBeanObj.getCommentMandatory());
                    startActivity(intent);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Attaches a helper that allows only left swipes and no dragging; a left swipe deletes the row
     * through the adapter.
     */
    private void initSwipe(){
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Position in the adapter, which matches filteredList, the list removeItem
                // indexes.
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT){
                    if(my_pins_adapter!=null) {
                        my_pins_adapter.removeItem(position);

                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                Bitmap icon = null;
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){

                    View itemView = viewHolder.itemView;
                    // The icon is a square one third of the row height, inset by that width from
                    // the right, top and bottom: for a 150 px row the width is 50, so the icon
                    // spans right-100 to right-50 and top+50 to bottom-50.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;
                    System.out.println("dx>>>"+dX);
                    // red delete background with icon while swiping left
                    if(dX != 0 && !(dX > 0)){
                        p.setColor(Color.parseColor("#D32F2F"));
                        // The condition holds only for negative dX; this rectangle runs from the
                        // right edge moved left by dX to the right edge, so it grows with the
                        // swipe.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(),(float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background,p);
                        // The icon bitmap is decoded from resources on every drawn frame.
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2*width ,(float) itemView.getTop() + width,(float) itemView.getRight() - width,(float)itemView.getBottom() - width);
                        c.drawBitmap(icon,null,icon_dest,p);
                    }
                }
                // super moves the row by dX, drawing it over the background painted above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerview);
    }
}
