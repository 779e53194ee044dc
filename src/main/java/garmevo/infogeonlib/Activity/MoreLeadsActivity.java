/*
 * Shows a paged list of leads from the local database for one of five filter keys passed in the
 * "filter" intent extra, 20 rows per page. onCreate loads the first page into leadsList, builds
 * MyPinsListAdapter over a copy of it, and wires a search bar and a NestedScrollView listener that
 * appends later pages by offset and then rebuilds the adapter. Typing runs the adapter's
 * CustomFilter, which re-queries the database on the first word, narrows the result in memory by
 * every word, and swaps the adapter's displayed list. Each row shows name, contact, initials and a
 * pin toggle that writes to both the database and the static leadsPinInfo map. Tapping a row opens
 * LeadDetailsActivity with that lead's id.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

//this activity shows all leads under a selected option of filter
public class MoreLeadsActivity extends AppCompatActivity {

    ImageView im_search;
    ImageView im_back;
    EditText inputSearch;
    AppBarLayout appBar;
    CardView cardSearchTop;
    RecyclerViewEmptySupport home_list_view;
    RelativeLayout emptyRelative;
    CustomFontTextView emptyText;
    MyPinsListAdapter adapter;
    NestedScrollView topScroll;
    /**
     * Every row loaded so far, in page order. The scroll listener appends to it, and an empty
     * search restores the adapter's rows from it.
     */
    List<LeadsBean> leadsList = new ArrayList<>();
    /**
     * Inside the adapter and CustomFilter, a field and a local of the same name shadow this one.
     */
    List<LeadsBean> filteredList = new ArrayList<>();
    Handler refresh = new Handler(Looper.getMainLooper());
    long millisInDay = 24 * 60 * 60 * 1000;
    /**
     * Offset for the next page query, reset to leadsList.size() after each load. After one full
     * first page it is 20, so the next query starts at "20".
     */
    int noOfLeadsDispalyed = 0;
    private SharedPreferences sharedPreferences;
    private String uid = "";
    /**
     * Null until the first keystroke. The scroll listener treats null and "" alike as no active
     * search.
     */
    String searchTerm;
    private String flag = "";
    /**
     * Static, so every instance and adapter share one map. Keys are lead ids as strings. It is
     * replaced from the database on each onCreate and changed by pin clicks.
     */
    public static LinkedHashMap<String, String> leadsPinInfo = new LinkedHashMap<>();
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_leads);

        // uid is compared in onBindViewHolder with each lead's creator to
        // show "Myself".
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // Pin state is read once per creation under the key "4", the same key that
        // insertMyPinsData and deleteMyPinsData receive.
        leadsPinInfo = infogeonDatabaseHandler.getContentPinInfo("4");


        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar); // Attaching the layout to the toolbar object
        intent = getIntent();
        // The flag picks both the title and the query. Title matching ignores case, while the
        // query choices below match exactly.
        flag = intent.getStringExtra("filter");
        if (flag.equalsIgnoreCase("duefortheday")) {
            toolbar.setTitle("Leads due for the day");
        } else if (flag.equalsIgnoreCase("duefortheweek")) {
            toolbar.setTitle("Leads due for the week");
        } else if (flag.equalsIgnoreCase("newleads")) {
            toolbar.setTitle("New leads");
        } else if (flag.equalsIgnoreCase("totalleads")) {
            toolbar.setTitle("Total leads");
        } else if (flag.equalsIgnoreCase("unattendedleads")) {
            toolbar.setTitle("Unattended Leads");
        }
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //get id's of xml's
        im_search = (ImageView) findViewById(R.id.search_button);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        home_list_view = (RecyclerViewEmptySupport) findViewById(R.id.home_list_view);
        topScroll = (NestedScrollView) findViewById(R.id.topScroll);

        // Swaps the toolbar for the search card and focuses the input before the keyboard is
        // requested.
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.requestFocus(); //automatically get focus to search bar
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE); // search view gone visible and menu option icon gets invisible
                    openKeyBoard(); //to open the keyboard on clicking search icon
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Setting the text to "" fires onTextChanged with an empty string, so the filter restores
        // the full leadsList before the search card hides.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        filteredList.clear();

        if (flag.equals("duefortheweek")) {
            // Arguments are offset "0", page size "20" and an empty search term, all passed as
            // strings.
            leadsList = infogeonDatabaseHandler.getFilteredDFWLeads("0", "20", "");
        } else if (flag.equals("duefortheday")) {
            leadsList = infogeonDatabaseHandler.getFilteredDFDLeads("0", "20", "");
        } else if (flag.equals("totalleads")) {
            leadsList = infogeonDatabaseHandler.getFilteredLeads("0", "20", "");
        } else if (flag.equals("newleads")) {
            leadsList = infogeonDatabaseHandler.getFilteredNewLeads("0", "20", "");
        } else if (flag.equals("unattendedleads")) {
            leadsList = infogeonDatabaseHandler.getFilteredUnattendedLeads("0", "20", "");
        }

        // 20 after a full first page, fewer when the database holds fewer. Paging on scroll only
        // starts once this reaches 20.
        noOfLeadsDispalyed = leadsList.size();
        LinearLayoutManager layoutManager = new LinearLayoutManager(MoreLeadsActivity.this);//LinearLayout
        home_list_view.setLayoutManager(layoutManager);
        // The adapter copies leadsList into its own items list, so later appends to leadsList
        // reach the screen only through a new adapter, as the scroll listener does.
        adapter = new MyPinsListAdapter(this, R.layout.view_list_single_layout, leadsList);
        ((SimpleItemAnimator) home_list_view.getItemAnimator()).setSupportsChangeAnimations(false);//to prevent flashing of items when they change
        ((SimpleItemAnimator) home_list_view.getItemAnimator()).setChangeDuration(0);
        adapter.hasStableIds();
        home_list_view.setAdapter(adapter);

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // get value of edittext of search icon on top of screen
                searchTerm = s.toString();
                // pass the letters searched by user(contactname) to filter to draw view as per search
                adapter.getFilter().filter(s.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        topScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // load the next page when scrolled down to the bottom
                if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) {

                    // Only downward movement counts, so scrolling back up at the bottom does not
                    // load again.
                    if (scrollY > oldScrollY) {
                        // Once 20 or more leads are loaded and no search is active, every
                        // downward scroll at the bottom queries from the current count. An empty
                        // result still rebuilds the adapter.
                        if (noOfLeadsDispalyed >= 20 && (searchTerm == null || searchTerm.isEmpty())) {
                            List<LeadsBean> listLocal = new ArrayList<>();

                            if (searchTerm == null) {
                                searchTerm = "";
                            }
                            if (flag.equals("duefortheweek")) {
                                // The offset is the current count as a string: "20" for the second
                                // page, "40" for the third.
                                listLocal = infogeonDatabaseHandler.getFilteredDFWLeads(noOfLeadsDispalyed + "", "20", searchTerm);
                            } else if (flag.equals("duefortheday")) {
                                listLocal = infogeonDatabaseHandler.getFilteredDFDLeads(noOfLeadsDispalyed + "", "20", searchTerm);
                            } else if (flag.equals("totalleads")) {
                                listLocal = infogeonDatabaseHandler.getFilteredLeads(noOfLeadsDispalyed + "", "20", searchTerm);
                            } else if (flag.equals("newleads")) {
                                listLocal = infogeonDatabaseHandler.getFilteredNewLeads(noOfLeadsDispalyed + "", "20", searchTerm);
                            } else if (flag.equals("unattendedleads")) {
                                listLocal = infogeonDatabaseHandler.getFilteredUnattendedLeads(noOfLeadsDispalyed + "", "20", searchTerm);
                            }


                            for (int i = 0; i < listLocal.size(); i++) {
                                leadsList.add(listLocal.get(i));
                            }
                            LinearLayoutManager layoutManager = new LinearLayoutManager(MoreLeadsActivity.this);//LinearLayout
                            home_list_view.setLayoutManager(layoutManager);
                            // A fresh adapter over the whole grown list replaces the old one. It
                            // starts with no filter object and shows all of leadsList.
                            adapter = new MyPinsListAdapter(MoreLeadsActivity.this, R.layout.view_list_single_layout, leadsList);
                            adapter.notifyItemRangeChanged(noOfLeadsDispalyed, noOfLeadsDispalyed + listLocal.size() - 1);
                            ((SimpleItemAnimator) home_list_view.getItemAnimator()).setSupportsChangeAnimations(false);
                            ((SimpleItemAnimator) home_list_view.getItemAnimator()).setChangeDuration(0);
                            adapter.hasStableIds();
                            home_list_view.setAdapter(adapter);
                            // For example, 20 loaded plus 20 fetched gives 40. A short page of 5
                            // gives 25, which still passes the check of 20 or more, so later
                            // scrolls still query.
                            noOfLeadsDispalyed = leadsList.size();
                        }
                    }
                }
            }
        });

    }

    //method to show keyboard on clicking search icon
    private void openKeyBoard() {

        try {
            // Runs 200 ms later on the UI thread through the view's message queue.
            inputSearch.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //method to close keyboard while click back pressed icon
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The window token of inputSearch identifies which window's keyboard to hide.
                    keyboard.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //this method goes back when the Home/Up option is pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, including ones other than Home/Up.
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    //recycler adapter class to bind activity data to the view
    public class MyPinsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        /**
         * The adapter's private copy of the list passed in, filled in the constructor.
         */
        private List<LeadsBean> items = new ArrayList<>();
        Context context;
        int resourceId;
        private List<LeadsBean> filteredList;
        private CustomFilter mFilter;

        public MyPinsListAdapter(Context context, int resource, List<LeadsBean> obj) {
            this.items.addAll(obj);
            this.context = context;
            resourceId = resource;
            // filteredList starts as the same list object as items.
            filteredList = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_single_layout, null);
            return new ListHeaderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            final ListHeaderViewHolder holder = (ListHeaderViewHolder) holder1;
            holder.leadName.setText(filteredList.get(position).getLeadName());

            String posNag = "";
            if (filteredList.get(position).getLeadEmail().equals("")) {
                if (!filteredList.get(position).getLeadMobile().equals(""))
                    posNag = filteredList.get(position).getLeadMobile();
            } else {
                posNag = posNag + filteredList.get(position).getLeadEmail();
                if (!filteredList.get(position).getLeadMobile().equals("")) {
                    posNag = posNag + ", " + filteredList.get(position).getLeadMobile();
                }
            }
            holder.leadDetails.setText(posNag);
            // Initials come from whitespace-separated words. "ann lee" gives "AL", and a single
            // word "ann" gives " A". The empty check below is needed because an empty name splits
            // to one empty word, and substring(0, 1) on it would throw.
            String[] values = filteredList.get(position).getLeadName().trim().split("\\s+");
            if (!filteredList.get(position).getLeadName().trim().isEmpty()) {
                if (values.length == 1) {
                    holder.accountImageText.setText(" " + values[0].substring(0, 1).toUpperCase());
                } else {
                    holder.accountImageText.setText(values[0].substring(0, 1).toUpperCase() + values[1].substring(0, 1).toUpperCase());
                }
            } else {
                holder.accountImageText.setText("");
            }
            // The initials colour cycles every three rows. Positions 0, 3, 6 … use the layout's colour.
            int modValue = position % 3;
            holder.leadId.setText(filteredList.get(position).getLeadId() + "");
            if (modValue == 0) {
                holder.accountImageText.setTextColor(holder.defaultImageTextColor);
            }
            if (modValue == 1) {
                holder.accountImageText.setTextColor(getResources().getColor(R.color.testColor));
            }
            if (modValue == 2) {
                holder.accountImageText.setTextColor(Color.parseColor("#EE4035"));
            }

            // Hides the divider under the last row only.
            if (position == filteredList.size() - 1) {
                holder.bottomView.setVisibility(View.GONE);
            } else {
                holder.bottomView.setVisibility(View.VISIBLE);
            }

            // The creator id is compared as a string with the uid read in onCreate.
            if (String.valueOf(filteredList.get(position).getLeadCreatedBy()).equals(uid)) {
                holder.assignedBy.setText("Myself");
            } else {
                holder.assignedBy.setText(filteredList.get(position).getLeadManager());
            }

            // Presence of the lead id in leadsPinInfo alone decides the icon.
            if (leadsPinInfo.get(String.valueOf(filteredList.get(position).getLeadId())) != null) {
                holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            holder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this row was bound to look up the lead in
                    // the current filteredList.
                    if (leadsPinInfo.get(String.valueOf(filteredList.get(position).getLeadId())) != null) {
                        leadsPinInfo.remove(String.valueOf(filteredList.get(position).getLeadId()));
                        // The map, the database and the icon are all updated in place. No notify
                        // call is made, because only this row's icon changes.
                        infogeonDatabaseHandler.deleteMyPinsData(String.valueOf(filteredList.get(position).getLeadId()), "4");
                        holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                    } else {
                        infogeonDatabaseHandler.insertMyPinsData(String.valueOf(filteredList.get(position).getLeadId()), "4");
                        leadsPinInfo.put(String.valueOf(filteredList.get(position).getLeadId()), String.valueOf(filteredList.get(position).getLeadId()));
                        holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the filtered list, which holds all rows until a search narrows
            // it.
            return filteredList.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public Filter getFilter()  // in adapter we return Filter defined custom to perform searchig in our custom logic
        {
            // Created on first use and then reused for every later search on this adapter.
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        public class CustomFilter extends Filter {

            private ChannelDetailsActivity.ChannelModuleListAdapter mAdapter;

            /**
             * Runs on a background thread, reads leadsList and builds a new list for publishResults.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // we override this method to perform search filtering here
                List<LeadsBean> filteredList = new ArrayList<>();
                final FilterResults results = new FilterResults();


                ArrayList<LeadsBean> matchingLeads = new ArrayList<LeadsBean>();

                // A blank or whitespace-only search copies leadsList, so every loaded page comes
                // back.
                if (constraint.toString().trim().length() == 0)  // when nothing to search with searchbar just return origional list
                {
                    for (int j = 0; j < leadsList.size(); j++) {
                        filteredList.add(leadsList.get(j));
                    }
                } else {
                    // Splits on single spaces, so "ann  lee" gives ["ann", "", "lee"]. An empty
                    // word matches every field, because contains("") is always true.
                    String[] values = constraint.toString().split(" ");

                    if (flag.equals("duefortheweek")) {
                        // Only the first word goes to the database, and only the first 20 rows of
                        // that query are narrowed below, even if more leads match.
                        filteredList = infogeonDatabaseHandler.getFilteredDFWLeads("0", "20", values[0]);
                    } else if (flag.equals("duefortheday")) {
                        filteredList = infogeonDatabaseHandler.getFilteredDFDLeads("0", "20", values[0]);
                    } else if (flag.equals("totalleads")) {
                        filteredList = infogeonDatabaseHandler.getFilteredLeads("0", "20", values[0]);
                    } else if (flag.equals("newleads")) {
                        filteredList = infogeonDatabaseHandler.getFilteredNewLeads("0", "20", values[0]);
                    } else if (flag.equals("unattendedleads")) {
                        filteredList = infogeonDatabaseHandler.getFilteredUnattendedLeads("0", "20", values[0]);
                    }

                    for (int i = 0; i < filteredList.size(); i++) {

                        boolean nameMatches = false;
                        boolean mobileMatches = false;
                        boolean emailMatches = false;

                        // Each word must occur in the name, mobile or email. The loop stops at the
                        // first word that matches none of them, leaving all three flags false, so
                        // that lead is dropped. "ann 555" keeps a lead named "Ann Lee" whose
                        // mobile contains "555".
                        for (int k = 0; k < values.length; k++) {
                            nameMatches = filteredList.get(i).getLeadName().toLowerCase().contains(values[k].toLowerCase());
                            mobileMatches = filteredList.get(i).getLeadMobile().toLowerCase().contains(values[k].toLowerCase());
                            emailMatches = filteredList.get(i).getLeadEmail().toLowerCase().contains(values[k].toLowerCase());
                            if (!nameMatches && !mobileMatches && !emailMatches) {
                                break;
                            }

                        }

                        if (nameMatches || mobileMatches || emailMatches) {

                            matchingLeads.add(filteredList.get(i));
                        }
                    }

                    // Empties the query result before the variable is pointed at the copy of
                    // matchingLeads.
                    filteredList.clear();

                    // The clone makes filteredList a list separate from matchingLeads.
                    filteredList = (List<LeadsBean>) matchingLeads.clone();
                }
                // count is the size of the list handed to publishResults.
                results.values = filteredList;
                results.count = filteredList.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // The rows come from the list built by performFiltering, taken from results here.
                filteredList = (List<LeadsBean>) results.values;
                // A full rebind, since the new list can differ from the old one at any position.
                notifyDataSetChanged();
            }
        }


        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CustomFontTextView leadName;
            CustomFontTextView leadDetails;
            CustomFontTextView assignedBy;
            TextView leadId;
            TextView accountImageText;
            View bottomView;
            ImageView pinIcon;
            ColorStateList defaultImageTextColor;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                leadName = (CustomFontTextView) itemView.findViewById(R.id.leadName);
                leadDetails = (CustomFontTextView) itemView.findViewById(R.id.leadDetails);
                assignedBy = (CustomFontTextView) itemView.findViewById(R.id.assignedBy);
                accountImageText = (TextView) itemView.findViewById(R.id.accountImageText);
                // Keeps the layout's original initials colour before any bind changes it, so rows
                // at positions 0, 3, 6 … can restore it when views are recycled.
                defaultImageTextColor = accountImageText.getTextColors();
                leadId = (TextView) itemView.findViewById(R.id.leadIdtv);
                bottomView = itemView.findViewById(R.id.bottomView);
                pinIcon = (ImageView) itemView.findViewById(R.id.pinIcon);
                // The whole row is clickable. The pin icon has its own listener, set in
                // onBindViewHolder.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                //use position to get correct list item and open its details
                int id = filteredList.get(getPosition()).getLeadId();
                // The lead is looked up in filteredList, so during a search the tapped result
                // opens. The id is sent as a string extra "leadId".
                Intent intent = new Intent(MoreLeadsActivity.this, LeadDetailsActivity.class);
                intent.putExtra("leadId", id + "");
                startActivity(intent);


            }
        }
    }


}
