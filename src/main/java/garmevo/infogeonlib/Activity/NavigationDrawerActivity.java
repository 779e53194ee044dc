/*
 * Gives subclasses a left navigation drawer whose menu depends on a three-character feature code
 * and a role, both read from the "infogeon" preferences. A subclass calls setContentView, which
 * wraps its layout inside the drawer layout, and then navigationDrawer, which builds the menu
 * rows, the adapter, the click listener and the action-bar toggle. A tap on a row goes through
 * DrawerItemClickListener to selectItem, which maps the position back to a screen by switching on
 * the same feature code and role. Logout first checks the local offline tables, then asks for
 * confirmation, signs out, deletes the push token, wipes files, app data and preferences, and
 * opens LoginActivity. A static adapter and a static selected position are shared by every drawer
 * activity; onResume and onDestroy keep the adapter pointing at a live instance.
 */
package garmevo.infogeonlib.Activity;

import de.hdodenhof.circleimageview.CircleImageView;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * This activity is initialize the "Navigation Drawer" to whole app and  Multiplied by the Feature Access.
 */
public class NavigationDrawerActivity extends AppCompatActivity {
    /**
     * Static fields are shared by every drawer activity and survive switching between them;
     * adapter refers to the adapter of the drawer activity most recently set up or resumed.
     */
    protected static int selectedPosition;
    protected static NavigationDrawerAdapter adapter;
    /**
     * The adapter this instance created; onResume puts it back into the static field and onDestroy
     * compares against it.
     */
    private NavigationDrawerAdapter ownAdapter;
    /**
     * Set on every drawer tap and passed to the constructor of the next adapter built in
     * navigationDrawer, so the next drawer activity starts with the tapped row as its current
     * position.
     */
    static int selectedPos;
    CharSequence mDrawerTitle;
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Rows in display order; selectItem's position numbers only match as long as this order
     * matches the switch in navigationDrawer.
     */
    protected List<NavigationDrawerItem> mDataList;
    protected FrameLayout actContent;
    protected Activity activity;
    LinearLayout mDrawerLinear;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Holds the most recent dialog shown by either logout popup so onStop can dismiss it.
     */
    AlertDialog adMainOutbox;
    Tracker tracker;
    NestedScrollView nestedScrollView;
    boolean isCAdmin;
    boolean isGrpAdmin;
    CharSequence mTitle;
    /**
     * Starts as "0" but is replaced in navigationDrawer by the "role" preference, which defaults
     * to ""; "4" and "8" are the values that add the Users row and shift every later position by
     * one.
     */
    String role = "0";
    /**
     * Three-character code from the "values" preference; navigationDrawer and selectItem both
     * switch on it, so a new code has to be added to both with matching row order.
     */
    String FeatureValue = "";
    private CustomFontTextView userName;
    private CustomFontTextView userEmail;
    private CircleImageView userImage;
    private RelativeLayout mDrawerProfile;
    private CustomFontTextView appVersionText;
    /**
     * Static, so the last drawer activity to run navigationDrawer decides the values
     * deletePushNotificationToken sends.
     */
    private static String cookie;
    private static String token;

    /**
     * Every drawer activity has to call this before navigationDrawer, because navigationDrawer
     * finds the drawer views by id in the layout inflated here.
     */
    @SuppressLint("InflateParams")
    @Override
    public void setContentView(int layoutResID) {
        mDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(
                R.layout.navigation_drawer_layout, null); // drawer layout

        // wrapping content to FrameLayout wrapped with DrawerLayout
        actContent = (FrameLayout) mDrawerLayout.findViewById(R.id.content_frame);
        // With attachToRoot set to true, the subclass layout is added as a child of content_frame
        // instead of being returned on its own.
        getLayoutInflater().inflate(layoutResID, actContent, true);
        // The activity's root becomes the drawer layout, so findViewById reaches both the drawer
        // views and the subclass views.
        super.setContentView(mDrawerLayout);
    }

    /**
     * The toggle handles the home/up button that opens and closes the drawer; this method returns
     * true whether or not the toggle consumed the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return true;
    }

    /**
     * The whole setup runs inside one try block, so any exception is printed and the rest of the
     * setup is skipped; for example mDrawerToggle then stays null, and onConfigurationChanged uses
     * it without a check.
     */
    protected void navigationDrawer(DrawerLayout drawerLayout, ListView listView, int titleId) {
        try {
            activity = this;

            // With no support action bar, the up indicator is not set, but the drawer and its list
            // are still built below.
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);
            }
            // The same "infogeon" file holds the feature string, role,
            // profile fields and the login keys that logout removes.
            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();

            // A missing feature code reads as "", which falls into the default case and leaves
            // only Home and Logout.
            FeatureValue = sharedPreferences.getString("values", "");

            mTitle = mDrawerTitle = getTitle();
            // The locals shadow the fields on purpose; they are looked up by id in the layout set
            // in setContentView and then copied into the fields.
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);

            this.mDrawerLayout = mDrawerLayout;
            this.mDrawerList = mDrawerList;

            userName = (CustomFontTextView) findViewById(R.id.user_name);
            userEmail = (CustomFontTextView) findViewById(R.id.user_mail);
            userImage = (CircleImageView) findViewById(R.id.user_image);
            mDrawerLinear = (LinearLayout) findViewById(R.id.menu);
            appVersionText = (CustomFontTextView) findViewById(R.id.app_version);
            mDrawerProfile = (RelativeLayout) findViewById(R.id.profile);

            // Tapping the profile header in the drawer opens ProfileActivityTab directly, without
            // closing the drawer first.
            mDrawerProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(NavigationDrawerActivity.this, ProfileActivityTab.class);
                    startActivity(i);

                }
            });

            // An empty listener still marks the menu panel as clickable, so taps on empty parts of
            // the drawer are consumed there and do not reach the content underneath.
            mDrawerLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            // Read again from the same file; an absent role becomes "", which matches neither
            // admin value.
            role = sharedPreferences.getString("role", "");

            // getPackageInfo can throw NameNotFoundException; the outer catch handles it, and the
            // drawer list is then never built.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            appVersionText.setText("App Ver:" + version);

            // Cookie and token are stored in static fields for the push-token delete that runs
            // during logout.
            HashMap<String, String> bundle = InfogeonUtil.getCookieToken(this);
            cookie = bundle.get("Cookie");
            token = bundle.get("token");

            // The cast requires the application class to be GoogleAnalyticsApplication; otherwise
            // the ClassCastException ends setup through the outer catch.
            GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
            tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            // set a custom shadow that overlays the main content when the drawer opens
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_new, GravityCompat.START);
            // set up the drawer's list view with items and click listener
            mDataList = new ArrayList<NavigationDrawerItem>();

            // Home is added before the switch, so it is always position 0.
            mDataList.add(new NavigationDrawerItem("Home", R.drawable.ic_home_new_menu, R.drawable.ic_report_blue));
            // Example: for "101" with role "4" the rows are Home 0, Accounts 1, Download Manager
            // 2, Users 3, Leaderboard 4, Logout 5; with role "2" Users is left out, so Leaderboard
            // is 3 and Logout is 4.
            switch (FeatureValue) {
                case "000":
                    //Sequence:Home, logout
                    break;
                case "001":
                    //Sequence:Home, Accounts,Add User, logout
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    // Only roles "4" and "8" get a Users row, which sits just before Logout in
                    // this case.
                    if (role.equals("4") || role.equals("8"))
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));

                    break;

                case "010":
                    //Sequence:Home, Accounts, Drafts, Outbox, Codes, Add User, logout
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Drafts", R.drawable.ic_draft_menu, R.drawable.ic_b_draft));
                    mDataList.add(new NavigationDrawerItem("Outbox", R.drawable.ic_outbox_menu, R.drawable.ic_outbox_blue));
                    mDataList.add(new NavigationDrawerItem("Codes", R.drawable.ic_codes_menu, R.drawable.ic_code_blue));
                    if (role.equals("4") || role.equals("8"))
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));

                    break;
                case "011":
                    //Sequence:Home, Accounts, Drafts, Outbox, Codes, Add User, logout
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Drafts", R.drawable.ic_draft_menu, R.drawable.ic_b_draft));
                    mDataList.add(new NavigationDrawerItem("Outbox", R.drawable.ic_outbox_menu, R.drawable.ic_outbox_blue));
                    mDataList.add(new NavigationDrawerItem("Codes", R.drawable.ic_codes_menu, R.drawable.ic_code_blue));
                    if (role.equals("4") || role.equals("8"))
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));

                    break;
                case "100":
                    //Sequence:Home, Download Doc Manager, Add User, Leaderboard, logout
                    mDataList.add(new NavigationDrawerItem("Download Manager", R.drawable.ic_document_manager_menu, R.drawable.ic_doc_man));
                    // In the codes that start with "1", Users goes between Download Manager and
                    // Leaderboard, so Leaderboard's position depends on the role.
                    if (role.equals("4") || role.equals("8"))
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Leaderboard", R.drawable.ic_leaderboard, R.drawable.ic_b_draft));
                    break;
                case "101":
                    //Sequence:Home,Account,Download Doc Manager,Add User,Leaderboard,logout
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Download Manager", R.drawable.ic_document_manager_menu, R.drawable.ic_doc_man));
                    if (role.equals("4") || role.equals("8"))
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Leaderboard", R.drawable.ic_leaderboard, R.drawable.ic_b_draft));
                    break;
                case "110":
                    //Sequence:Home, Accounts, Drafts, Outbox, Codes,Download Doc Manager, Add User, leaderboard ,logout
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Drafts", R.drawable.ic_draft_menu, R.drawable.ic_b_draft));
                    mDataList.add(new NavigationDrawerItem("Outbox", R.drawable.ic_outbox_menu, R.drawable.ic_outbox_blue));
                    mDataList.add(new NavigationDrawerItem("Codes", R.drawable.ic_codes_menu, R.drawable.ic_code_blue));
                    mDataList.add(new NavigationDrawerItem("Download Manager", R.drawable.ic_document_manager_menu, R.drawable.ic_doc_man));
                    if (role.equals("4") || role.equals("8"))
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Leaderboard", R.drawable.ic_leaderboard, R.drawable.ic_b_draft));
                    break;
                case "111":
                    //Sequence:Home, Accounts, Drafts, Outbox, Codes,Download Doc Manager, Add User, leaderboard ,logout
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Drafts", R.drawable.ic_draft_menu, R.drawable.ic_b_draft));
                    mDataList.add(new NavigationDrawerItem("Outbox", R.drawable.ic_outbox_menu, R.drawable.ic_outbox_blue));
                    mDataList.add(new NavigationDrawerItem("Codes", R.drawable.ic_codes_menu, R.drawable.ic_code_blue));
                    mDataList.add(new NavigationDrawerItem("Download Manager", R.drawable.ic_document_manager_menu, R.drawable.ic_doc_man));
                    if (role.equals("4") || role.equals("8"))
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Leaderboard", R.drawable.ic_leaderboard, R.drawable.ic_b_draft));
                    break;
                // "000" and any unknown code both reach this point with only Home in the list.
                default:
                    break;
            }
            // Logout is appended last in every case, so its position is always the list size minus
            // one.
            mDataList.add(new NavigationDrawerItem("Logout", R.drawable.ic_logout_menu, R.drawable.ic_logout_blue));

            // The static field is replaced on each setup, so setAdapterItemPosition calls from any
            // drawer activity affect this newest adapter.
            adapter = new NavigationDrawerAdapter(this, R.layout.navigation_drawer_custom_single_layout, mDataList, selectedPos);
            ownAdapter = adapter;
            mDrawerList.setAdapter(adapter);
            // Called only after the header views are found; it fills in name, email and picture
            // from preferences.
            displayUserData();
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
            // ActionBarDrawerToggle ties together the the proper interactions
            // between the sliding drawer and the action bar app icon
            mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                    mDrawerLayout, /* DrawerLayout object */
                    R.string.drawer_open, /* "open drawer" description for accessibility */
                    R.string.drawer_close /* "close drawer" description for accessibility */
            ) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    // Rebuilds the options menu when the drawer finishes opening, so
                    // onPrepareOptionsMenu can change the items for the open state.
                    invalidateOptionsMenu(); // creates call to
                    // onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerClosed(View view) {

                    super.onDrawerClosed(view);
                    invalidateOptionsMenu(); // creates call to
                    // onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                    super.onDrawerSlide(drawerView, slideOffset);

                }
            };
            // Registers the toggle so drawer open, close and slide events drive the action-bar
            // indicator.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // syncState is posted so it runs after the layout pass, once the drawer's open or
            // closed state is known.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerToggle.syncState();
                }
            });
        } catch (Exception e) {
            // Exceptions are only printed; the activity stays up with whatever drawer parts were
            // set up before the failure.
            e.printStackTrace();
        }

    }

    /**
     * Lets a subclass mark which row is current in the shared adapter and redraw it; it does
     * nothing when no adapter exists, and any exception is ignored.
     */
    protected void setAdapterItemPosition(int pos) {
        try {
            if (adapter != null) {
                // selectedPosition changes only when an adapter exists to show it.
                selectedPosition = pos;
                adapter.setCurrentPosition(pos);
                adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Click listener on DrawerItem.
     */
    public class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Closes the drawer, remembers the tapped row for the next adapter, and runs the
         * navigation 300 ms later so the drawer starts closing before the new screen opens.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int positionFinal,
                                long id) {
            // mDrawerLinear is the menu panel, so closing it by view closes the drawer that holds
            // it.
            mDrawerLayout.closeDrawer(mDrawerLinear);
            // Static, so the next activity's navigationDrawer picks up this index as the adapter's
            // starting position.
            selectedPos = positionFinal;
            System.out.println("selec pos>>>" + selectedPosition);
            System.out.println("final pos>>>" + positionFinal);
            // positionFinal is captured by the Runnable; selectItem runs on the main thread after
            // the delay.
            mDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectItem(positionFinal);
                }
            }, 300);
        }
    }

    /**
     * Another drawer activity may have replaced the static adapter while this one was in the
     * background; putting ownAdapter back makes setAdapterItemPosition act on this screen's list
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ownAdapter != null)
            adapter = ownAdapter;
        displayUserData();
        // The admin flags are read again on every resume from the same preferences file that
        // navigationDrawer opened.
        isCAdmin = sharedPreferences.getBoolean("is_company_admin", false);
        isGrpAdmin = sharedPreferences.getBoolean("is_group_admin", false);
    }


    /**
     * Translates a row index into an action using the same feature code and role that built the
     * rows; a position with no matching case does nothing.
     */
    private void selectItem(int position) {
        switch (FeatureValue) {
            case "001":
                //Sequence:Home, Accounts,Add User, logout
                switch (position) {
                    case 0:
                        Intent intent = new Intent(this, HomePageActivity.class);
                        intent.putExtra("one", true);
                        intent.putExtra("bottom_pos", 0);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent accounts = new Intent(this, AccountsNewActivity.class);
                        startActivity(accounts);
                        break;
                    case 2:
                        // For "001", position 2 is Users for admin roles, but for other roles it
                        // is the Logout row, so it calls the logout flow.
                        if (role.equals("4") || role.equals("8")) {
                            // Opening Users requires a network connection; when offline, only a
                            // toast is shown and nothing opens.
                            if (InfogeonUtil.isOnline(this)) {
                                Intent updateUser = new Intent(this, UserSearchActivity.class);
                                startActivity(updateUser);
                            } else {
                                InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                            }
                        } else
                            userLogoutAction();
                        break;
                    case 3:
                        // Position 3 exists only when the Users row was added, so only admin roles
                        // reach logout here.
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "010":
                //Sequence:Home, Accounts, Drafts, Outbox, Codes, Add User, logout
                switch (position) {
                    case 0:
                        Intent intent = new Intent(this, HomePageActivity.class);
                        intent.putExtra("one", true);
                        intent.putExtra("bottom_pos", 0);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent accounts = new Intent(this, AccountsNewActivity.class);
                        startActivity(accounts);
                        break;
                    case 2:
                        Intent drafts = new Intent(this, DraftFormListActivity.class);
                        startActivity(drafts);
                        break;
                    case 3:
                        Intent outbox = new Intent(this, OutBoxListActivity.class);
                        startActivity(outbox);
                        break;
                    case 4:
                        Intent codes = new Intent(this, SalesCodeSearchActivity.class);
                        startActivity(codes);
                        break;
                    case 5:
                        if (role.equals("4") || role.equals("8")) {
                            if (InfogeonUtil.isOnline(this)) {
                                Intent updateUser = new Intent(this, UserSearchActivity.class);
                                startActivity(updateUser);
                            } else {
                                InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                            }
                        } else
                            userLogoutAction();
                        break;
                    case 6:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }

                break;
            case "011":
                //Sequence:Home, Accounts, Drafts, Outbox, Codes, Add User, logout
                switch (position) {
                    case 0:
                        Intent intent = new Intent(this, HomePageActivity.class);
                        intent.putExtra("one", true);
                        intent.putExtra("bottom_pos", 0);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent accounts = new Intent(this, AccountsNewActivity.class);
                        startActivity(accounts);
                        break;
                    case 2:
                        Intent drafts = new Intent(this, DraftFormListActivity.class);
                        startActivity(drafts);
                        break;
                    case 3:
                        Intent outbox = new Intent(this, OutBoxListActivity.class);
                        startActivity(outbox);
                        break;
                    case 4:
                        Intent codes = new Intent(this, SalesCodeSearchActivity.class);
                        startActivity(codes);
                        break;
                    case 5:
                        if (role.equals("4") || role.equals("8")) {
                            if (InfogeonUtil.isOnline(this)) {
                                Intent updateUser = new Intent(this, UserSearchActivity.class);
                                startActivity(updateUser);
                            } else {
                                InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                            }
                        } else
                            userLogoutAction();
                        break;
                    case 6:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }

                break;
            case "100":
                //Sequence:Home, Download Doc Manager, Add User, Leaderboard, logout
                switch (position) {
                    case 0:
                        Intent intent = new Intent(this, HomePageActivity.class);
                        intent.putExtra("one", true);
                        intent.putExtra("bottom_pos", 0);
                        startActivity(intent);
                        break;
                    case 1:
                        // In "100" position 1 is Download Manager whatever the role.
                        Intent drafts = new Intent(this, DocumentDownloadManagerActivity.class);
                        startActivity(drafts);
                        break;
                    case 2:
                        // For admin roles position 2 is Users; otherwise position 2 opens
                        // ProfileActivityTab.
                        if (role.equals("4") || role.equals("8")) {
                            if (InfogeonUtil.isOnline(this)) {
                                Intent updateUser = new Intent(this, UserSearchActivity.class);
                                startActivity(updateUser);
                            } else {
                                InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                            }
                        } else
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        break;
                    case 3:
                        // For admin roles position 3 opens ProfileActivityTab; for other roles
                        // position 3 is the last row, so it logs out.
                        if (role.equals("4") || role.equals("8"))
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        else
                            userLogoutAction();
                        break;
                    case 4:
                        // Position 4 exists only for admin roles and is their Logout row.
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "101":
                //Sequence:Home,Account,Download Doc Manager,Add User,Leaderboard,logout
                switch (position) {
                    case 0:
                        Intent intent = new Intent(this, HomePageActivity.class);
                        intent.putExtra("one", true);
                        intent.putExtra("bottom_pos", 0);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent accounts = new Intent(this, AccountsNewActivity.class);
                        startActivity(accounts);
                        break;

                    case 2:
                        Intent drafts = new Intent(this, DocumentDownloadManagerActivity.class);
                        startActivity(drafts);
                        break;
                    case 3:
                        // In "101" the Users slot is position 3; for other roles that index opens
                        // ProfileActivityTab instead.
                        if (role.equals("4") || role.equals("8")) {
                            if (InfogeonUtil.isOnline(this)) {
                                Intent updateUser = new Intent(this, UserSearchActivity.class);
                                startActivity(updateUser);
                            } else {
                                InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                            }
                        } else
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        break;
                    case 4:

                        // For admin roles position 4 opens ProfileActivityTab; for other roles it
                        // is the last row and logs out.
                        if (role.equals("4") || role.equals("8"))
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        else
                            userLogoutAction();
                        break;
                    case 5:
                        // Position 5 exists only when Users was added, so only admin roles log out
                        // here.
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "110":
                //Sequence:Home, Accounts, Drafts, Outbox, Codes,Download Doc Manager, Add User, Leaderboard,logout
                switch (position) {
                    case 0:
                        Intent intent = new Intent(this, HomePageActivity.class);
                        intent.putExtra("one", true);
                        intent.putExtra("bottom_pos", 0);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent accounts = new Intent(this, AccountsNewActivity.class);
                        startActivity(accounts);
                        break;
                    case 2:
                        Intent drafts = new Intent(this, DraftFormListActivity.class);
                        startActivity(drafts);
                        break;
                    case 3:
                        Intent outbox = new Intent(this, OutBoxListActivity.class);
                        startActivity(outbox);
                        break;
                    case 4:
                        Intent codes = new Intent(this, SalesCodeSearchActivity.class);
                        startActivity(codes);
                        break;
                    case 5:
                        Intent doc_download = new Intent(this, DocumentDownloadManagerActivity.class);
                        startActivity(doc_download);
                        break;
                    case 6:
                        // In "110" and "111" Users is at position 6 for admin roles; other roles
                        // open ProfileActivityTab from that index.
                        if (role.equals("4") || role.equals("8")) {
                            if (InfogeonUtil.isOnline(this)) {
                                Intent updateUser = new Intent(this, UserSearchActivity.class);
                                startActivity(updateUser);
                            } else {
                                InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                            }
                        } else
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        break;
                    case 7:
                        // For admin roles position 7 opens ProfileActivityTab; for other roles
                        // position 7 is the last row and logs out.
                        if (role.equals("4") || role.equals("8"))
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        else
                            userLogoutAction();
                        break;
                    case 8:
                        // Position 8 is Logout only for admin roles, who have nine rows.
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;

                    default:
                        break;
                }

                break;
            case "111":
                //Sequence:Home, Accounts, Drafts, Outbox, Codes,Download Doc Manager, Add User, Leaderboard,logout
                switch (position) {
                    case 0:
                        Intent intent = new Intent(this, HomePageActivity.class);
                        intent.putExtra("one", true);
                        intent.putExtra("bottom_pos", 0);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent accounts = new Intent(this, AccountsNewActivity.class);
                        startActivity(accounts);
                        break;
                    case 2:
                        Intent drafts = new Intent(this, DraftFormListActivity.class);
                        startActivity(drafts);
                        break;
                    case 3:
                        Intent outbox = new Intent(this, OutBoxListActivity.class);
                        startActivity(outbox);
                        break;
                    case 4:
                        Intent codes = new Intent(this, SalesCodeSearchActivity.class);
                        startActivity(codes);
                        break;
                    case 5:
                        Intent doc_download = new Intent(this, DocumentDownloadManagerActivity.class);
                        startActivity(doc_download);
                        break;
                    case 6:
                        if (role.equals("4") || role.equals("8")) {
                            if (InfogeonUtil.isOnline(this)) {
                                Intent updateUser = new Intent(this, UserSearchActivity.class);
                                startActivity(updateUser);
                            } else {
                                InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                            }
                        } else
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        break;
                    case 7:
                        if (role.equals("4") || role.equals("8"))
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        else
                            userLogoutAction();
                        break;
                    case 8:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }

                break;
            // With only Home and Logout shown, any position other than 0 logs out.
            default:
                //Sequence:Home, logout ("000", or no features yet)
                if (position == 0) {
                    Intent intent = new Intent(this, HomePageActivity.class);
                    intent.putExtra("one", true);
                    intent.putExtra("bottom_pos", 0);
                    startActivity(intent);
                } else
                    userLogoutAction();
                break;
        }
    }

    /**
     * Decides which dialog to show: the logout confirmation when nothing is waiting locally, or
     * the outbox warning otherwise.
     */
    private void userLogoutAction() {
        InfogeonDatabaseHandler dbHandler = new InfogeonDatabaseHandler(this);
        // The && chain stops at the first table that has rows, so later tables are not queried
        // once one item is found; content types "0" to "3" are each checked with an empty second
        // argument.
        boolean isEmptyOutbox = dbHandler.retrieveWebfromReportDataJSON("0").size() <= 0
                && dbHandler.getAllPendingAccount().size() <= 0
                && dbHandler.getAllContentJsonByType("0", "").size() <= 0
                && dbHandler.getAllContentJsonByType("1", "").size() <= 0
                && dbHandler.getAllContentJsonByType("2", "").size() <= 0
                && dbHandler.getAllContentJsonByType("3", "").size() <= 0
                && dbHandler.getAllPendingLeads().size() <= 0;
        // logout is only offered when all offline tables (reports, pending accounts, contents, leads) are empty,
        // otherwise the outbox popup is shown
        if (isEmptyOutbox) {
            showLogoutPopup();
        } else {
            //show dialog for outbox;
            showOutboxPopup();
        }
    }

    /**
     * Non-cancelable confirmation; only the Logout button goes on to logoutServer, and Cancel just
     * closes the dialog.
     */
    private void showLogoutPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // With setCancelable(false), back presses and outside taps do not close the dialog;
            // one of the two buttons has to be pressed.
            builder.setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage("Are you sure you want to log-out? Logging out will result in loss of all the downloaded data.")

                    .setPositiveButton("Logout",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    logoutServer();
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
            // The shown dialog is kept in the field so onStop can dismiss it.
            adMainOutbox = builder.show();
        } catch (Exception e) {
            // A failure to build or show the dialog is sent to analytics as a non-fatal exception,
            // and only when a tracker was set up in navigationDrawer.
            if (tracker != null)
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(
                                        getApplicationContext(), null)
                                        .getDescription(Thread.currentThread()
                                                .getName(), e)).setFatal(false)
                        .build());
        }
    }

    /**
     * Shown instead of the logout confirmation while any offline table still has rows; the
     * positive button opens the outbox list and the negative button only closes the dialog.
     */
    private void showOutboxPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setTitle("Error!")
                    .setMessage("Looks like you have one or more item(s) in the Outbox. Unless your Outbox is empty you will not be allowed to log out. Uninstalling the app or any other method to logout might result in the data loss.")

                    .setPositiveButton("Outbox",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // go to outbox screen
                                    Intent outbox = new Intent(NavigationDrawerActivity.this, OutBoxListActivity.class);
                                    startActivity(outbox);
                                }
                            })
                    .setNegativeButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
            // Replaces any earlier dialog reference, so onStop dismisses only the most recent one.
            adMainOutbox = builder.show();
        } catch (Exception e) {
            if (tracker != null)
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(
                                        getApplicationContext(), null)
                                        .getDescription(Thread.currentThread()
                                                .getName(), e)).setFatal(false)
                        .build());
        }
    }

    /**
     * Runs the full logout: Firebase sign-out, push-token delete when online, file and app-data
     * wipe, preference removal, then LoginActivity in a new cleared task.
     */
    private void logoutServer() {
        // Skipped entirely when the activity is already finishing.
        if (!activity.isFinishing()) {
            String last_pulled_time = sharedPreferences.getString("last_contents_pulled_time", "0");
            System.out.println("home last pulled channel logout>>>>" + last_pulled_time);
            try {
                // A failed sign-out is ignored so the local wipe still happens.
                FirebaseAuth.getInstance().signOut();
            } catch (Exception e) {
            }
            // The server-side token delete is started only when a connection is available, and it
            // runs on a background task.
            if (InfogeonUtil.isOnline(this))
                deletePushNotificationToken();
            // Files are deleted first, then the platform-level app-data clear in deleteAppData
            // runs.
            clearApplicationData();
            deleteAppData();
            SharedPreferences prefs = getSharedPreferences("infogeon", MODE_PRIVATE);
            // Each key is removed with a separate synchronous commit, and clear() then empties the
            // whole "infogeon" file.
            prefs.edit().remove("token").commit();
            prefs.edit().remove("uid").commit();
            prefs.edit().remove("Cookie").commit();
            prefs.edit().remove("already_login").commit();
            prefs.edit().remove("username").commit();
            prefs.edit().remove("is_company_admin").commit();
            prefs.edit().clear().commit();
            // NEW_TASK together with CLEAR_TASK starts LoginActivity as the only activity in a
            // fresh task, so Back cannot return to a drawer screen.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishes this activity in addition to the task clear set by the flags.
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing the configuration to the toggle keeps the drawer indicator in step after
        // rotation; this expects navigationDrawer to have created the toggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The null check covers subclasses that never called navigationDrawer or whose setup
        // failed before the toggle was created.
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }


    /**
     * Returns the group names from getUserGroupData(0) in the order the rows are returned; with no
     * rows the list is empty.
     */
    private List<String> showUserGroup() {
        List<String> group = new ArrayList<String>();
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(this);
        List<UserGroupBean> checkData = db.getUserGroupData(0);
        for (UserGroupBean data : checkData) {

            group.add(data.getGroupName());
        }
        return group;
    }

    /**
     * Sends the stored registration id, cookie and token to the push-token delete web service on
     * an AsyncTask, so the network call stays off the main thread.
     */
    private void deletePushNotificationToken() {
        // Read on the main thread before the task starts; it is "" if no registration id was
        // saved.
        final String registrationId = sharedPreferences.getString("registration_id", "");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String finalResult = "";
                try {
                    // call web service
                    String result = WebServiceUtil.callWebServiceDeletePushToken(cookie, token, registrationId);
                    // handle response code 200
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        System.out.println("Successs>>>" + result);
                        finalResult = result;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Reported as non-fatal through the tracker that navigationDrawer set up.
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false).build());
                }

                return finalResult;
            }


        }.execute(null, null, null);

    }

    //this method used to display user profile data in drawer.
    private void displayUserData() {
        // Each part is read with "" as the default, so missing fields show as blanks; for example
        // "Ann" with no last name shows "Ann " followed by a space.
        try {
            userName.setText(sharedPreferences.getString("first_name", "") + " "
                    + sharedPreferences.getString("last_name", ""));
            userEmail.setText(sharedPreferences.getString("email_id", ""));
            ImageLoader imgLoader = new ImageLoader(this);
            // The picture URL comes from "user_pic" and is passed to ImageLoader together with the
            // size value 90.
            imgLoader.DisplayImage(sharedPreferences.getString("user_pic", ""), userImage, 90);
        } catch (Exception e) {
            // Exceptions are printed, for example when the header views are still null because
            // navigationDrawer has not run.
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the last popup when the activity stops so it does not stay attached to a window
     * that is no longer shown; errors from dismiss are ignored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (adMainOutbox != null)
                adMainOutbox.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field is cleared only when it still points to this activity's adapter, so
        // destroying an older screen does not remove the adapter of the screen now shown.
        if (adapter == ownAdapter)
            adapter = null;
    }

    /**
     * Asks the platform to wipe all of the app's data, using the ActivityManager API on Android
     * 4.4 and above and a shell command on older versions.
     */
    private void deleteAppData() {
        try {
            // KITKAT is API 19, the first level that has clearApplicationUserData.
            if (android.os.Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {
                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                // Below API 19 the package is cleared by running "pm clear" with this app's
                // package name; exceptions from the exec are printed.
                runtime.exec("pm clear " + packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Deletes the contents of the app's internal data directory except "lib", then empties and
     * removes four named external-files directories.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        // The cache directory's parent is the app's private data directory, which holds folders
        // such as databases and shared_prefs.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // Every top-level entry other than "lib" is passed to deleteFile.
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
        // getExternalFilesDir can return null, for example with no external storage;
        // deleteDirectory returns false for null, so these calls do not throw.
        deleteDirectory(getExternalFilesDir("Garmevo"));
        deleteDirectory(getExternalFilesDir("Image"));
        deleteDirectory(getExternalFilesDir("User"));
        deleteDirectory(getExternalFilesDir("Voice"));

    }

    /**
     * Deletes plain files; for a directory it recursively deletes everything inside and returns
     * true only if every delete succeeded, but the directory entry itself is left in place.
     */
    public static boolean deleteFile(File file) {
        if (null != file) {
            if (file.isDirectory()) {
                String[] children = file.list();
                boolean success = true;
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes before && success, so later children are still
                    // processed after an earlier failure.
                    success = deleteFile(new File(file, children[i])) && success;
                }
                return success;
            } else {
                return file.delete();
            }
        }
        // A null argument counts as success.
        return true;
    }

    /**
     * Deletes the directory's contents recursively and then the directory itself; the result is
     * only the outcome of that last delete.
     */
    public static boolean deleteDirectory(File path) {
        if (path == null) {
            // A null path returns false without touching anything.
            return false;
        }
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        // The result of the recursive call is ignored; a subdirectory that is not
                        // fully emptied makes the final delete fail.
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        // File.delete returns false when the path does not exist or a directory still has entries,
        // so the return value shows whether this path is gone.
        return (path.delete());
    }


}
