/*
 * A tab screen hosts two pages in a ViewPager: the on-demand report list (page 0) and the periodic
 * to-do list (page 1). Its toolbar is tied to the host HomePageActivity's navigation drawer. A
 * search bar can replace the app bar and tabs, and its text is sent to the periodic page's
 * filterBySearch only while page 1 is shown. An options menu item opens the missed-report screen.
 * Private helpers count done, missed and to-do periodic reports straight from the database, and
 * getTotal adds the three counts together.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PeriodicReportActivity extends Fragment {
    ViewPagerAdapter adapter;
    SweetAlertDialog pDialog;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    EditText  inputSearch;
    CardView cardSearchTop;
    AppBarLayout appBar;
    ActionBar actionBar;
    ImageView im_back, im_search;
    Handler refresh = new Handler();
    int start = 0;
    /**
     * Chooses which page is shown first. It defaults to true, meaning the on-demand page.
     */
    boolean firstTab = true;

    /**
     * When the system recreates a fragment it uses the no-argument constructor, so firstTab then
     * falls back to its default of true.
     */
    @SuppressLint("ValidFragment")
    public PeriodicReportActivity(boolean firstTab) {
        this.firstTab = firstTab;
    }

    public PeriodicReportActivity() {

    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.activity_periodic, container, false);
        setHasOptionsMenu(true);
        final Toolbar toolbar = (Toolbar) v.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Reports");//Set title to toolbar
        toolbar.setNavigationIcon(R.drawable.drawer_shadow);

        cardSearchTop= (CardView) v.findViewById(R.id.account_top_view);
        inputSearch=(EditText) v.findViewById(R.id.ed_account_search);
        im_back=(ImageView) v.findViewById(R.id.im_back_button);
        im_search = (ImageView) v.findViewById(R.id.search_button);

        appBar = (AppBarLayout) v.findViewById(R.id.appbar);

        // The host must be an AppCompatActivity, and below it must also be a HomePageActivity, or
        // the casts throw ClassCastException.
        AppCompatActivity activity=((AppCompatActivity) getActivity());
        //Use Toolbar as the action bar
        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow);//change navigation drawable icon
        //Set navigation Drawer to Toolbar
        HomePageActivity homePageActivity= (HomePageActivity)getActivity();
        final DrawerLayout mDrawerLayout=(DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        homePageActivity.navigationDrawer(mDrawerLayout, (ListView) getActivity().findViewById(R.id.left_drawer), 0);

        infogeonDatabaseHandler=new InfogeonDatabaseHandler(getActivity());

        //On click Navigation button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a host layout that has no drawer_layout view.
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(GravityCompat.START);//Open navigation drawer when clicked on navigation button on Toolbar
                }
            }
        });

        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.tabanim_viewpager);
        // The adapter must be set before setCurrentItem, or there are no pages to select. Index 0
        // is the on-demand page and index 1 is the periodic page.
        setupViewPager(viewPager);
        if(firstTab) {
            viewPager.setCurrentItem(0);
        }else{
            viewPager.setCurrentItem(1);
        }

        final TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabanim_tabs);
        // The tab labels come from ViewPagerAdapter.getPageTitle, in the order the fragments were
        // added.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Selecting the periodic tab resets its filter by passing an empty string. The
                // on-demand branch only fetches the fragment.
                if (tab.getPosition() == 0) {
                    OnDemandReportListActivity onDemandTab=(OnDemandReportListActivity)adapter.getItem(0);
                }else{
                    PeriodicToDoActivity periodicTab=(PeriodicToDoActivity)adapter.getItem(1);
                    periodicTab.filterBySearch("");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clearing the text first fires the text watcher with an empty string, so the
                    // periodic page's filter is reset before the search bar is hidden and the app
                    // bar and tabs return.
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                }catch (Exception ignored){}
            }
        });

        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opening search hides the app bar and tabs, shows the search card and then
                    // requests the keyboard after a short delay.
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                    openKeyBoard();
                } catch (Exception ignored) {}
            }
        });

        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field removes its hint text.
                inputSearch.setHint("");
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // The page is chosen by the pager's current item. Any exception, such as a
                    // failed cast, is swallowed, so a keystroke never crashes the screen.
                    if(viewPager.getCurrentItem()==0){
                        OnDemandReportListActivity onDemandTab=(OnDemandReportListActivity)adapter.getItem(0);

                    }else{
                        PeriodicToDoActivity periodicTab=(PeriodicToDoActivity)adapter.getItem(1);
                        periodicTab.filterBySearch(s.toString());
                    }

                }catch (Exception ex){}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }

    private void setupViewPager(ViewPager viewPager) {

        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag(new OnDemandReportListActivity(), "ON-DEMAND");
        adapter.addFrag(new PeriodicToDoActivity(), "PERIODIC");
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and titles in two parallel lists, where index i in both is page i. addFrag
     * must be called for every page before the adapter is set on the pager.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The FragmentManager may return a fragment it restored instead of one from getItem.
            // Storing that instance means later getItem calls, which the tab and search listeners
            // cast and use, reach the fragment that is actually attached.
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    // the missed periodic instances (PeriodicReportMissedActivity) open from the tab's menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Missed item is added in code with the missed_reports id, and its own click listener
        // consumes the click by returning true.
        menu.add(Menu.NONE, R.id.missed_reports, Menu.NONE, "Missed").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), PeriodicReportMissedActivity.class));
                return true;
            }
        });
    }

    /**
     * action_settings is reported as handled with no action, and every other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * For each periodic report, it reads the submitted rows using the extra "1" filters. If any
     * exist, it counts the report rows matching the rid and the rdid of the first submitted row.
     * Otherwise it counts every report row for that rid.
     */
    private int periodicToDoReportCount() {
        List<ReportListBean> reportList = infogeonDatabaseHandler.getReportList(ReportFormConstant.PERIODIC, "", "", "");
        int rCount = 0;
        for (ReportListBean rl : reportList) {
            int rid = rl.getRid();
            List<WebformReportBean> reportSubmitted = infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(rl.getRid()),"1","1","");
            if (!reportSubmitted.isEmpty()) {
                List<ReportListBean> reportLists=infogeonDatabaseHandler.getReportList(ReportFormConstant.PERIODIC,String.valueOf(rid),"",String.valueOf(reportSubmitted.get(0).getRdid()));
                if (!reportLists.isEmpty()) {
                    rCount = rCount + reportLists.size();
                }
            } else {
                List<ReportListBean> reportLists=infogeonDatabaseHandler.getReportList(ReportFormConstant.PERIODIC,String.valueOf(rid),"","");
                if (!reportLists.isEmpty()) {
                    rCount = rCount + reportLists.size();
                }
            }
        }
        return rCount;
    }


    /**
     * Uses the same query sequence as PeriodicReportMissedActivity.periodicMissedListData, so the
     * sum equals the number of child rows that screen lists. For example, a rid with submitted
     * rdids 12 and 15 passes ["12","15"] to getMissedPeriodicReportList.
     */
    private int periodicMissedReportCount() {
        List<ReportListBean> reportList = infogeonDatabaseHandler.getReportList(ReportFormConstant.PERIODIC, "", "", "");
        int mCount = 0;
        for (ReportListBean rl : reportList) {
            int rid = rl.getRid();
            List<WebformReportBean> reportSubmitted = infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(rl.getRid()),"1","","");
            if (!reportSubmitted.isEmpty()) {
                String[] rdidArry=new String[reportSubmitted.size()];
                for(int i=0;i<reportSubmitted.size();i++){
                    rdidArry[i]=String.valueOf(reportSubmitted.get(i).getRdid());
                }
                List<ReportListBean> mReportList = infogeonDatabaseHandler.getMissedPeriodicReportList(ReportFormConstant.PERIODIC,String.valueOf(rid),rdidArry);
                if (!mReportList.isEmpty()) {
                    mCount = mCount + mReportList.size();
                }
            } else {
                // With no submissions, an empty rdid array is passed instead of skipping the
                // query.
                String[] rdidArry={};
                List<ReportListBean> mReportList = infogeonDatabaseHandler.getMissedPeriodicReportList(ReportFormConstant.PERIODIC,String.valueOf(rid),rdidArry);
                if (!mReportList.isEmpty()) {
                    mCount = mCount + mReportList.size();
                }
            }
        }
        return mCount;
    }

    /**
     * Groups rows the same way as PeriodicDoneReportActivity and adds the size of each requeried
     * child list. With rids [3,3,5,3], three rid-3 rows and one rid-5 row give 3 + 1 + 3 = 7. This
     * matches the done screen, which also shows rid 3 twice. Rows with rid 0 are never counted
     * because k starts at 0.
     */
    private int periodicDoneReportCount(){
        List<WebformReportBean> periodicReportList;
        periodicReportList=infogeonDatabaseHandler.getSubmittedReportList("","1","","");
        int dCount=0;
        int k=0;
     for(WebformReportBean report:periodicReportList){
         if(k!=report.getRid()){
             k=report.getRid();
             List<WebformReportBean> doneListDataChild = infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(k),"1","","");
             for(WebformReportBean dItems:doneListDataChild){
                 dCount=dCount+1;
             }
         }
     }
        return dCount;
    }

    /**
     * Each of the three counts runs its own database queries on every call.
     */
    private int getTotal() {
        int total = 0;

        total += periodicDoneReportCount();
        total += periodicMissedReportCount();
        total += periodicToDoReportCount();

        return total;
    }

    private void openKeyBoard(){
        try {
            // getActivity() is read when the runnable runs, 200 ms later, so nothing is done if
            // the fragment is no longer attached then.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    InputMethodManager inputMethodManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(inputSearch, 0);
                }
            },200);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void closeKeyBoard(){
        try {
            // Hiding also waits 200 ms and uses inputSearch's window token, which exists only
            // while the view is attached.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    InputMethodManager inputMethodManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);

                }
            },200);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
