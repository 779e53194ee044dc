/*
 * Shows a searchable list of the user's groups and records the tapped one as the profile's group.
 * onCreate loads every group the database handler returns and keeps those with groupAdmin 0 or
 * named "All". The search icon swaps the app bar for a search card, and each keystroke runs the
 * adapter's filter over the kept groups. A tapped row writes its gid and name into
 * ProfileActivityTab's static fields and closes the screen. Every GroupListAdapter binds rows from
 * the activity's shared filteredList, which each new adapter repoints at its own copy, so the
 * newest adapter decides what all of them draw.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileGroupSelectActivity extends AppCompatActivity {
    /**
     * The kept groups. They are filled once in onCreate, and every filter run starts again from
     * this full list, not from the previous matches.
     */
    private List<UserGroupBean> parentList = new ArrayList<>();
    /**
     * Holds every row the database returned before the admin and "All" test is applied.
     */
    private List<UserGroupBean> parentListTemp = new ArrayList<>();
    /**
     * Shared by every GroupListAdapter: each constructor repoints it at that adapter's own copy.
     * The filter builds its matches in a separate list.
     */
    private List<UserGroupBean> filteredList = new ArrayList<>();
    RecyclerView recyclerview;
    GroupListAdapter adapter;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ImageView im_back_button,search_button;
    CardView cardSearchTop;
    AppBarLayout appbar;
    CustomFontEditTextView inputSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_group_select);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Groups");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        im_back_button = (ImageView) findViewById(R.id.im_back_button);
        search_button=(ImageView)findViewById(R.id.search_button);
        inputSearch=(CustomFontEditTextView)findViewById(R.id.ed_account_search);
        appbar = (AppBarLayout)findViewById(R.id.appbar);
        cardSearchTop = (CardView)findViewById(R.id.account_top_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        parentListTemp = infogeonDatabaseHandler.getUserGroupData(-1);

        for(int i=0;i<parentListTemp.size();i++){
            // The test short-circuits, so the name is only read when groupAdmin is not 0. For
            // example, admin 0 "Sales" is kept, admin 1 "all" is kept, and admin 1 "Sales" is
            // dropped.
            if(parentListTemp.get(i).getGroupAdmin() == 0 || parentListTemp.get(i).getGroupName().equalsIgnoreCase("All")){
                parentList.add(parentListTemp.get(i));
            }
        }

        // The adapter copies parentList when it is built, then points filteredList at that copy,
        // so the first screen binds every kept group.
        adapter = new GroupListAdapter(this, R.layout.group_cell, parentList);
        LinearLayoutManager mManager = new LinearLayoutManager(ProfileGroupSelectActivity.this);
        recyclerview.setLayoutManager(mManager);
        recyclerview.setLayoutManager(mManager);
        recyclerview.setAdapter(adapter);

        // The search card replaces the app bar, and the keyboard opens once the field has focus.
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{

                    inputSearch.requestFocus();

                    appbar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    openKeyBoard();

                }catch(Exception e){

                }

            }
        });

        // Clearing the text fires onTextChanged with an empty string. The filter then matches all
        // of parentList, so the full list comes back as the search card closes.
        im_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appbar.setVisibility(View.VISIBLE);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Filter.filter runs performFiltering on a worker thread and publishResults on the UI
            // thread, so fast typing can queue several runs.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    /**
     * Only the home arrow acts, by behaving like back; true is returned for every item, so every
     * menu item counts as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Draws group rows from the shared filteredList rather than its own items field, and supplies
     * the search filter.
     */
    public class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        /**
         * A private copy of the list given to the constructor, so later changes to the caller's
         * list don't alter it.
         */
        private ArrayList<UserGroupBean> items = new ArrayList<UserGroupBean>();
        Context context;
        int resourceId;



        /**
         * Building any adapter resets what every adapter draws. For example, after a search
         * publishes 2 matches, filteredList holds those 2 and getItemCount returns 2 on whichever
         * adapter is asked.
         */
        public GroupListAdapter(Context context, int resourceId, List<UserGroupBean> items) {
            this.items.addAll(items);

            this.context = context;
            this.resourceId = resourceId;

            filteredList = this.items;
        }

        /**
         * Indexes parentList, the unfiltered kept groups, not the rows on screen.
         */
        public UserGroupBean getItem(int i) {
            return parentList.get(i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_cell, null);
            return new ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ListHeaderViewHolder) holder).groupName.setText(filteredList.get(position).getGroupName());

            // The stored gid is a String, so the numeric gid is converted before comparing. The
            // tick is shown on the group whose gid matches, and hidden on a recycled row.
            if(String.valueOf(filteredList.get(position).getGid()).equals(ProfileActivityTab.gid)){
                ((ListHeaderViewHolder) holder).selectIcon.setVisibility(View.VISIBLE);
            } else {
                ((ListHeaderViewHolder) holder).selectIcon.setVisibility(View.GONE);
            }


        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so the count changes whenever a newer adapter is
            // constructed.
            return filteredList.size();
        }

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private CustomFontTextView groupName;
            ImageView selectIcon;
            View divider;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);

                groupName = (CustomFontTextView) itemView.findViewById(R.id.groupName);
                selectIcon=(ImageView)itemView.findViewById(R.id.selectIcon);
                divider=itemView.findViewById(R.id.divider);


                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                selectIcon.setVisibility(View.VISIBLE);
               // Prefixing "" stores the gid as a String, the form onBindViewHolder compares
               // against.
               ProfileActivityTab.gid=""+filteredList.get(getPosition()).getGid();
               ProfileActivityTab.gName=""+filteredList.get(getPosition()).getGroupName();
                adapter=new GroupListAdapter(ProfileGroupSelectActivity.this,R.layout.group_cell,parentList);
                LinearLayoutManager mManager = new LinearLayoutManager(ProfileGroupSelectActivity.this);
                recyclerview.setLayoutManager(mManager);
                recyclerview.setLayoutManager(mManager);
                recyclerview.setAdapter(adapter);

                finish();

            }
        }

        /**
         * Created on first request and reused, so one adapter keeps a single filter instance.
         */
        private CustomFilter mFilter;


        @Override
        public Filter getFilter() {

            if (mFilter == null) {
                mFilter = new CustomFilter();
            }

            return mFilter;

        }

        public class CustomFilter extends Filter {

            private GroupListAdapter mAdapter;

            /**
             * The query is lowercased, trimmed and split on single spaces, and a group matches
             * only when its lowercased name contains every piece. For example, "ma sa" keeps
             * "Marketing Sales" but drops "Marketing". Whitespace-only input trims to one empty
             * piece, which every name contains, so all groups match.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {


                final List<UserGroupBean> matches = new ArrayList<>();
                final FilterResults results = new FilterResults();
                if (constraint.length() == 0) {
                    matches.addAll(parentList);
                } else {
                    final String[] filterPatternTemp = constraint.toString().toLowerCase().trim().split(" ");

                    for (final UserGroupBean mVo : parentList) {
                        boolean check = false;

                        // The first piece missing from the name sets check false and stops the
                        // loop, so one miss rejects the group.
                        for (int i = 0; i < filterPatternTemp.length; i++) {
                            if (mVo.getGroupName().toLowerCase().contains(filterPatternTemp[i])) {

                                check = true;
                            } else {
                                check = false;
                                break;
                            }

                        }
                        if (check) {
                            matches.add(mVo);
                        }
                    }
                }

                results.values = matches;
                results.count = matches.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A new adapter is built from the matches and swapped in. Its constructor copies
                // the matches and repoints the shared field at that copy on the UI thread.
                mAdapter = new GroupListAdapter(ProfileGroupSelectActivity.this, R.layout.group_cell, (List<UserGroupBean>) results.values);

                // Each result gets a fresh layout manager and adapter. The field adapter is left
                // unchanged, so the next keystroke runs this same filter against parentList again.
                LinearLayoutManager mManager = new LinearLayoutManager(ProfileGroupSelectActivity.this);
                recyclerview.setLayoutManager(mManager);
                recyclerview.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

        }


    }
    /**
     * The show request runs 200 ms later on the UI thread through the field's message queue, after
     * focus and the card's visibility change have been requested.
     */
    private void openKeyBoard(){
        try{
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            },200);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Hiding uses the search field's window token and is also posted 200 ms later.
     */
    private void closeKeyBoard(){

        try{

            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);

                }
            },200);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
