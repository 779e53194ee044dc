/*
 * Shows the user's pinned items, read from the local database, as a searchable list, and opens the
 * matching screen when a row is tapped. onCreate wires the toolbar and views, loads the account
 * id-to-guid map, then starts a thread that reads all pins and posts back to the main thread to
 * build the adapter and attach the search text watcher. The search menu item swaps the app bar for
 * a search card, and the card's back image reverses that. Typed text runs the adapter's filter,
 * which matches channel names in myPins and replaces the adapter's displayed list. A tap picks a
 * detail screen by pin type, and report pins look up their report by nid to choose a form screen.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MyPinsListActivity extends AppCompatActivity {

    /**
     * Maps a pin's chid to an account guid. It is loaded once in onCreate and read only for
     * account pins (type "2").
     */
    LinkedHashMap<String, String> accountsGuids = new LinkedHashMap<String, String>();

    /**
     * Replaced by the loader thread, then read by the search menu check and by every filter run as
     * the full, unfiltered pin set.
     */
    List<MyPinsDataBean> myPins = new ArrayList<>();
    /**
     * Bound to the main looper, so work posted from the loader thread runs on the UI thread, where
     * views may be changed.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RecyclerView recyclerview;
    EditText inputSearch;
    ImageView im_back;
    MyPinsListAdapter my_pins_adapter;
    AppBarLayout appBar;
    CardView cardSearchTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_toplist_layout);
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("My Pins");
        setSupportActionBar(toolbar);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(MyPinsListActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read on the main thread before the list loads, so the map is ready before any row can be
        // tapped.
        accountsGuids = infogeonDatabaseHandler.getAllAccountsIDsGuids();
        appBar = findViewById(R.id.appbar);
        cardSearchTop = findViewById(R.id.account_top_view);
        inputSearch = findViewById(R.id.ed_account_search);
        im_back = findViewById(R.id.im_back_button);

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.addItemDecoration(new DividerItemDecoration(5));

        // Clears the query, which re-runs the filter with an empty string once the watcher is
        // attached and so restores all pins. It then hides the keyboard and brings the toolbar
        // back.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                }
            }
        });
        // Called last, so every view field is assigned before the loader thread posts back and
        // uses them.
        setUpLocalMyPinsData();
    }


    private void setUpLocalMyPinsData() {
        // Keeps the database read off the main thread. The thread is neither stored nor cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineMyPinsData();
            }
        }).start();
    }

    private void getOfflineMyPinsData() {
        try {
            myPins = infogeonDatabaseHandler.getAllPinData("");
            System.out.println("my pins Count>>>" + myPins.size());
            // Adapter and layout setup touch views, so they are posted to the main thread through
            // refresh.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (myPins != null) {
                        recyclerview.setHasFixedSize(true);
                        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(MyPinsListActivity.this);
                        recyclerview.setLayoutManager(linearlayoutmanager);
                        my_pins_adapter = new MyPinsListAdapter(MyPinsListActivity.this, R.layout.channel_list_overview_single_layout, myPins);
                        recyclerview.setAdapter(my_pins_adapter);
                    }
                    // Attached only after the adapter is set, so each change to the search text
                    // re-runs the filter against the full pin list.
                    inputSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            // Android's Filter runs performFiltering off the UI thread and
                            // publishResults back on it. For example, typing "sa" keeps pins whose
                            // channel names contain "sa" in any case.
                            my_pins_adapter.getFilter().filter(cs.toString());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                                      int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });
                }
            });
        } catch (
                Exception ex) {
            // On failure the list is never built and the search watcher is never attached. The
            // error is only printed.
            ex.printStackTrace();
        }
    }

    // Pin types: 0 = channel, 1 = module, 2 = account, 3 = report form
    private void onRecycleItemClick(MyPinsDataBean item) {
        // chid carries the target id for every pin type: a channel id, a module id, a key into
        // accountsGuids, or a report nid.
        try {
            if (item.getPin_type().equals("0")) {
                Intent iChannels = new Intent(MyPinsListActivity.this, ChannelDetailsActivity.class);
                iChannels.putExtra("chid", item.getChid());
                startActivity(iChannels);
            } else if (item.getPin_type().equals("1")) {
                Intent iDocs = new Intent(MyPinsListActivity.this, ModuleDocumentsDetailsActivity.class);
                iDocs.putExtra("mid", item.getChid());
                startActivity(iDocs);
            } else if (item.getPin_type().equals("2")) {
                // An account pin whose chid has no guid in the map does nothing when tapped.
                if (accountsGuids.get(item.getChid()) != null) {
                    Intent iAccounts = new Intent(MyPinsListActivity.this, AccountDetailsActivityParallaxView.class);
                    iAccounts.putExtra("guid", accountsGuids.get(item.getChid()));
                    startActivity(iAccounts);
                }
            } else if (item.getPin_type().equals("3")) {
                openFormFromNid(item.getChid());
            }
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Reuses the accounts overview menu. Its search_account item opens the pin search below.
        getMenuInflater().inflate(R.menu.menu_accounts_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.search_account) {
            // The search card opens only when at least one pin has loaded.
            if (myPins.size() > 0) {
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
                openKeyBoard();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openKeyBoard() {

        try {
            // The 200 ms delay lets the request run after the focus and visibility changes that
            // onOptionsItemSelected makes just before this call.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    private void closeKeyBoard() {

        try {
            // Uses the search field's window token, with the same 200 ms delay as openKeyBoard.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Toolbar home also calls this method, so both exits use the same slide transition.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /**
     * Only the first report returned for the nid is used. If the list is empty, nothing opens.
     */
    private void openFormFromNid(String nid) {
        try {
            List<ReportListBean> reportList;
            reportList = infogeonDatabaseHandler.getReportListFromNid(nid);
            if (reportList.size() > 0) {
                ReportListBean item = reportList.get(0);
                // A customer form does not open directly. Instead the home page opens with
                // bottom_pos 3.
                if (item.getIs_customer_form().equals("1")) {
                    Intent i = new Intent(MyPinsListActivity.this, HomePageActivity.class);
                    i.putExtra("bottom_pos", 3);
                    startActivity(i);
                } else {
                    Intent iForm;
                    // Code "0" selects the on-demand form, and any other code selects the sales
                    // capture form. For example, code "2" opens SalesCaptureFormActivity with the
                    // int extra "code" set to 2.
                    if (item.getCode().equals("0")) {
                        iForm = new Intent(MyPinsListActivity.this, OnDemandFromActivity.class);
                    } else {
                        iForm = new Intent(MyPinsListActivity.this, SalesCaptureFormActivity.class);
                    }
                    // The ids, title and gps are passed as strings, while code, volume, revenue,
                    // comment and discount are parsed to numbers below.
                    iForm.putExtra("nid", String.valueOf(item.getNid()));
                    iForm.putExtra("rid", String.valueOf(item.getRid()));
                    iForm.putExtra("rdid", String.valueOf(item.getRdid()));
                    iForm.putExtra("title", String.valueOf(item.getTitle()));
                    iForm.putExtra("gps", String.valueOf(item.getGps()));
                    iForm.putExtra("duedate", InfogeonUtil.getUnixTime());
                    iForm.putExtra("cust_guid", "0");

                    // A non-numeric code, volume, revenue, comment or discount throws here. The
                    // exception is logged and no form opens.
                    iForm.putExtra("code", Integer.parseInt(item.getCode()));
                    iForm.putExtra("volume", Float.parseFloat(item.getVolume()));
                    iForm.putExtra("revenue", Integer.parseInt(item.getRevenue()));
                    iForm.putExtra("comment", Integer.parseInt(item.getComment()));
                    iForm.putExtra("discount", Float.parseFloat(item.getDiscount()));
                    iForm.putExtra("occurrence_type", 1);
                    iForm.putExtra("account_name", "");
                    startActivity(iForm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Its items field holds a copy of the pins, while filteredList is what is shown and clicked.
     * Filtering reads the activity's myPins, not items.
     */
    public class MyPinsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        private List<MyPinsDataBean> items = new ArrayList<>();
        int resourceId;
        Context context;
        private CustomFilter mFilter;
        private List<MyPinsDataBean> filteredList;


        public MyPinsListAdapter(Context context, int resourceId, List<MyPinsDataBean> items) {
            // Copies the given list. filteredList starts as this copy and is replaced by each
            // search result.
            this.items.addAll(items);
            this.context = context;
            this.resourceId = resourceId;
            filteredList = this.items;


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Every row uses the channel overview row layout.
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.channel_list_overview_single_layout, null);
            return new ListHeaderViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ListHeaderViewHolder viewHolder = (ListHeaderViewHolder) holder;

            viewHolder.channel_name.setText(filteredList.get(position).getChannel_name());
            // Labels each row using the same type codes as onRecycleItemClick: 0 channel, 1
            // module, 2 account, 3 report.
            if (filteredList.get(position).getPin_type().equals("0")) {
                viewHolder.channel_desc.setText("Channel");
            }
            if (filteredList.get(position).getPin_type().equals("2")) {
                viewHolder.channel_desc.setText("Account");
            } else if (filteredList.get(position).getPin_type().equals("1")) {
                viewHolder.channel_desc.setText("Module");
            } else if (filteredList.get(position).getPin_type().equals("3")) {
                viewHolder.channel_desc.setText("Report");
            }

            // The module count, rating and pin icon views of the shared row layout are hidden for
            // pins.
            viewHolder.channel_modules.setVisibility(View.GONE);
            viewHolder.channelRating.setVisibility(View.GONE);
            viewHolder.pinIcon.setVisibility(View.GONE);

            // The badge colour cycles every four rows by position in the filtered list. For
            // example, row 5 gives 5 % 4 = 1, which is purple, so a pin's colour can change after
            // a search.
            int pos = position % 4;
            if (pos == 0) {
                viewHolder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_orange_bg);
            } else if (pos == 1) {
                viewHolder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_purple_bg);
            } else if (pos == 2) {
                viewHolder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_pink_bg);
            } else {
                viewHolder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_yellow_bg);
            }

            // Shows the first letter of the name instead of an image. An empty name makes
            // substring throw, and the catch lets the row bind without a letter.
            try {
                viewHolder.accountLogo.setVisibility(View.GONE);
                viewHolder.acc_logo_text.setVisibility(View.VISIBLE);
                viewHolder.acc_logo_text.setText(this.filteredList.get(position).getChannel_name().substring(0, 1));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            // Counts filteredList, so the list shows only the current matches.
            return this.filteredList.size();
        }

        /**
         * Row holder. Clicks go through filteredList, so the tapped match opens even while a
         * search is active.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView channel_name, channel_desc, channel_modules, channelRating;
            ImageView pinIcon;
            ImageView accountLogo;
            TextView acc_logo_text;

            public ListHeaderViewHolder(View itemView) {

                super(itemView);
                this.channel_name = (TextView) itemView.findViewById(R.id.channelName);
                this.channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                this.channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                this.accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                this.acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                this.channelRating = (TextView) itemView.findViewById(R.id.channelRatingIcon);
                this.pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                onRecycleItemClick(filteredList.get(this.getPosition()));
            }
        }

        @Override

        public Filter getFilter() {
            // One filter is created on first use and reused for every query.
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        /**
         * Filters the pin list by channel name according to the search text
         */
        public class CustomFilter extends Filter {

            private ChannelDetailsActivity.ChannelModuleListAdapter mAdapter;

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                System.out.println("Count Number 2 " + ((List<MyPinsDataBean>) results.values).size());
                // Swaps only the displayed list. The items copy is left unchanged.
                filteredList = (List<MyPinsDataBean>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Builds a new list of matches. publishResults makes it the displayed list.
                final List<MyPinsDataBean> matches = new ArrayList<>();
                System.out.println("Count search " + constraint.toString());
                System.out.println("Count list size " + myPins.size());
                final FilterResults results = new FilterResults();
                // An empty query restores every pin. A query of only spaces has a nonzero length
                // but trims to "", which every name contains, so it also shows all pins.
                if (constraint.length() == 0) {
                    matches.addAll(myPins);
                } else {
                    // Both sides are lowercased, and only the query is trimmed. For example, "
                    // Sales " becomes "sales" and matches "Regional Sales".
                    final String filterPattern = constraint.toString().toLowerCase().trim();


                    for (final MyPinsDataBean mWords : myPins) {
                        if (mWords.getChannel_name().toLowerCase().contains(filterPattern)) {
                            matches.add(mWords);
                        }
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }
        }
    }
}
