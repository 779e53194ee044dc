package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import garmevo.infogeonlib.Constant.DrawerConstant;
import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.PulseCheckAssignedQuestionBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hub: the navigation drawer and the bottom tabs. The tabs follow the "content", "reporting"
 * and "leads" preferences; the intent extra "bottom_pos" picks the tab shown.
 */
public class HomePageActivity extends NavigationDrawerActivity {

    /**
     * The tab shown now; tab fragments read it.
     */
    public static int bottom_pos = 0;

    /**
     * Lead filter state shared with the leads tab.
     */
    public static ArrayList<View> product = new ArrayList<View>();
    public static ArrayList<View> program = new ArrayList<View>();
    public static ArrayList<View> stages = new ArrayList<View>();
    public static ArrayList<View> sources = new ArrayList<View>();
    public static ArrayList<String> productArr = new ArrayList<String>();
    public static ArrayList<String> programArr = new ArrayList<String>();
    public static ArrayList<String> stagesArr = new ArrayList<String>();
    public static ArrayList<String> sourcesArr = new ArrayList<String>();
    public static ArrayList<LeadsBean> allLeadsFiltered = new ArrayList<LeadsBean>();

    /**
     * Every tab the hub knows, in bottom order; the list position is also the tab's fragment id.
     */
    static final List<String> ALL_TABS = Arrays.asList(DrawerConstant.HOME, DrawerConstant.CHANNEL,
            DrawerConstant.REPORTS, DrawerConstant.MY_ACCOUNTS, DrawerConstant.LEADS_MGMT, DrawerConstant.QUICK_PULSE);

    ViewPager viewPager;
    BottomNavigationView bottomNavigation;
    ArrayList<String> tabs = new ArrayList<String>();
    String tabsFeatures = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        bottom_pos = getIntent().getIntExtra("bottom_pos", 0);
        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);

        navigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), (ListView) findViewById(R.id.left_drawer), bottom_pos);
        setUpTabs();
        // the taxonomy terms (the account forms' country, state and city lists)
        if (garmevo.infogeonlib.Util.InfogeonUtil.isOnline(this)) {
            java.util.HashMap<String, String> session = garmevo.infogeonlib.Util.InfogeonUtil.getCookieToken(this);
            new DownloadTaxonomyTermAsyncTask().getAllTaxonomyTerms(this, session.get("Cookie"), session.get("token"));
        }
        // the drawer's Instant Alerts entry
        findViewById(R.id.instant_alerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePageActivity.this, InstantAlertsActivity.class));
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bottom_pos = position;
                bottomNavigation.getMenu().getItem(position).setChecked(true);
            }
        });
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                selectTab(item.getOrder());
                return true;
            }
        });
        selectTab(bottom_pos);

        IntentFilter syncFilter = new IntentFilter("garmevo.infogeon.intent.action.DATA_PROCESS_FORM_RESPONSE");
        syncFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(profileSyncReceiver, syncFilter);
        IntentFilter updateFilter = new IntentFilter("garmevo.infogeon.intent.action.APP_UPDATE_RESPONSE");
        updateFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(appUpdateReceiver, updateFilter);
    }

    /**
     * The fragment of one bottom tab. Each area joins its tab here.
     */
    Fragment tabFragment(String tab) {
        switch (tab) {
            case DrawerConstant.HOME:
                return new LandingHomeFragment();
            case DrawerConstant.CHANNEL:
                return new ChannelListFragment();
            case DrawerConstant.REPORTS:
                return new PeriodicReportActivity(true);
            case DrawerConstant.MY_ACCOUNTS:
                return new AccountsOverviewActivity();
            case DrawerConstant.LEADS_MGMT:
                return new LeadsActivity();
            case DrawerConstant.QUICK_PULSE:
                // admins create pulse checks and review the answers (REVIEW/RESPOND); others answer
                if (sharedPreferences.getBoolean("is_company_admin", false) || sharedPreferences.getBoolean("is_group_admin", false))
                    return new PulseCheckActivity(false);
                return new PulseCheckUserDefaultActivity();
            default:
                return new Fragment();
        }
    }

    private int tabIcon(String tab) {
        switch (tab) {
            case DrawerConstant.HOME:
                return R.drawable.ic_home_new_menu;
            case DrawerConstant.CHANNEL:
                return R.drawable.ic_document_manager_menu;
            case DrawerConstant.REPORTS:
                return R.drawable.ic_report_blue;
            case DrawerConstant.MY_ACCOUNTS:
                return R.drawable.ic_accounts_menu;
            case DrawerConstant.LEADS_MGMT:
                return R.drawable.ic_leaderboard;
            default:
                return R.drawable.ic_review_icon;
        }
    }

    /**
     * Builds the tabs from the feature preferences: Home always, Channels for content, Forms
     * and Accounts for reporting, Leads for leads, then Pulse Check while the bar has room (it
     * holds five).
     */
    private void setUpTabs() {
        tabsFeatures = sharedPreferences.getString("values", "");
        tabs.clear();
        tabs.add(DrawerConstant.HOME);
        if (sharedPreferences.getString("content", "").equals("1"))
            tabs.add(DrawerConstant.CHANNEL);
        if (sharedPreferences.getString("reporting", "").equals("1")) {
            tabs.add(DrawerConstant.REPORTS);
            tabs.add(DrawerConstant.MY_ACCOUNTS);
        }
        if (sharedPreferences.getString("leads", "").equals("1"))
            tabs.add(DrawerConstant.LEADS_MGMT);
        if (tabs.size() < 5)
            tabs.add(DrawerConstant.QUICK_PULSE);

        Menu menu = bottomNavigation.getMenu();
        menu.clear();
        for (int i = 0; i < tabs.size(); i++) {
            menu.add(Menu.NONE, i, i, tabs.get(i)).setIcon(tabIcon(tabs.get(i)));
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragment(tabs.get(position));
            }

            @Override
            public long getItemId(int position) {
                return ALL_TABS.indexOf(tabs.get(position));
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        setCountOnReport();
    }

    /**
     * Shows the tab at pos (the last one when pos is beyond the bar).
     */
    void selectTab(int pos) {
        bottom_pos = Math.max(0, Math.min(pos, tabs.size() - 1));
        viewPager.setCurrentItem(bottom_pos, false);
        bottomNavigation.getMenu().getItem(bottom_pos).setChecked(true);
    }

    public void showOrHideBottomNavigation(boolean show) {
        bottomNavigation.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes the counts shown on the bottom tabs: the forms (on-demand and periodic) and the
     * pulse-check questions still to answer.
     */
    public void setCountOnReport() {
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(this);
        int forms = db.getReportListCount(ReportFormConstant.ON_DEMAND, "", "", "") + db.getReportListCount(ReportFormConstant.PERIODIC, "", "", "");
        int pulse = 0;
        for (PulseCheckAssignedQuestionBean creator : db.getPulseCheckAllQuestionList("")) {
            pulse += db.getPulseCheckAssignedQuestionList(creator.getCreatedUserName()).size();
        }
        Menu menu = bottomNavigation.getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            String tab = tabs.get(i);
            int count = tab.equals(DrawerConstant.REPORTS) ? forms : tab.equals(DrawerConstant.QUICK_PULSE) ? pulse : 0;
            menu.getItem(i).setTitle(count > 0 ? tab + " (" + count + ")" : tab);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(intent.getIntExtra("bottom_pos", 0));
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // the splash screen stays below the hub; leave the app instead of going back to it
            finishAffinity();
        }
    }

    /**
     * The sync stores the profile (and the feature values) before it sends the form response; the
     * tabs and the drawer follow the features it brought.
     */
    BroadcastReceiver profileSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!sharedPreferences.getString("values", "").equals(tabsFeatures)) {
                navigationDrawer(mDrawerLayout, mDrawerList, bottom_pos);
                setUpTabs();
                selectTab(bottom_pos);
            }
        }
    };

    /**
     * The sync stores the server's app version; a newer one opens the update screen.
     */
    BroadcastReceiver appUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                if (sharedPreferences.getInt("server_app_ver", 0) > installed) {
                    Intent update = new Intent(HomePageActivity.this, AppUpdatesCheckActivity.class);
                    update.putExtra("update", true);
                    startActivity(update);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(profileSyncReceiver);
        unregisterReceiver(appUpdateReceiver);
    }
}
