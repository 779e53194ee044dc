/*
 * Builds the home tab from the local database: a greeting, a home image card and a pending-modules
 * card that can be dismissed, counts of channels and active modules with a completion percentage,
 * up to three channel rows, recent forms, the user's pins and a leaderboard rank badge. Most
 * database reads run on short-lived worker threads, and each one posts its view changes to the
 * main thread through the refresh handler. Two broadcast receivers, registered in onCreateView and
 * unregistered in onDestroyView, reload the channel rows and counts after a successful sync. A
 * search field swaps the overview for a result list built from the same data, and the static
 * homeSearchStr keeps the typed text when the view is recreated.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.NotificationDataBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import com.google.android.gms.analytics.Tracker;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class LandingHomeFragment extends Fragment {
    /**
     * Static, so the flags outlive any one fragment instance. openFormFromNid sets
     * channelIsFromHome to true just before it starts the account picker for a customer form that
     * was opened without an account.
     */
    static boolean channelIsFromHome, accountClicked;
    public static int clickedPosition;
    /**
     * Channel rows shown on the overview, at most three. Only the runnable that
     * getOfflineChannelsData posts replaces this list, and it does so on the main thread. The
     * search button opens the search bar only while this list is non-empty, so search stays closed
     * until the first channel load has finished.
     */
    List<ContentListDataBean> channels = new ArrayList<>();
    /**
     * Pins shown in the pins card. getOfflineMyPinsData replaces this list on the main thread. The
     * pins adapter gets this same list object as its filteredData, so MyPinsListAdapter.removeItem
     * also shrinks this field.
     */
    List<MyPinsDataBean> myPins = new ArrayList<>();
    /**
     * Handler bound to the main looper. Every background load posts its view changes through it,
     * because Android views may only be changed from the main thread. Posted runnables run in the
     * order they were posted.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    CardView pin_cardView, form_cardView, channel_cardView,
            noti_cardview, analytics_cardview, leaderboard_cardview, chat_cardview, homeImageCardview,
            cardSearchTop, newMsgCardview;
    Toolbar toolbar;
    RelativeLayout emptyRelative, overView;
    RecyclerViewEmptySupport home_list_view;
    /**
     * Module-name lookups from the database handler. channelModTitels (mode 1) is keyed by a
     * module row's chid and is read again in setMenuVisibility. channelModDocTitels (mode 2) is
     * keyed by a document row's form guid and is read again at the start of every search.
     */
    HashMap<String, String> channelModTitels, channelModDocTitels;
    RecyclerViewEmptySupport mypins_listview;
    NestedScrollView home_overallView;
    LinearLayout channel_listview, forms_listview, channel_count_linear, module_count_linear,
            module_completion_linear;
    ChannelListAdapter acc_adapter;
    FormsListAdapter form_acc_adapter;
    MyHomeSearchAdapter homeSearchAdapter = null;
    MyPinsListAdapter my_pins_adapter;
    /**
     * Score and rank that parseJSON reads from the stored leaderboard JSON. The rank string
     * decides the badge that setUserRank shows.
     */
    String userScore, userRank;
    CustomFontTextView channels_see_more, forms_see_more, pins_see_more, userRankTv,
            welcomeMsg, newModuleText, notiCount,
            chatCount, channelCount, moduleCount, moduleCompletion, home_clear, newMsgClear;
    /**
     * Module count per channel, keyed by chid and replaced by getOfflineChannelsData. A channel
     * with no entry is left out of the overview rows. ChannelListAdapter and the search both read
     * this field, so until the first channel load ends the search builds its channel list from an
     * empty map.
     */
    LinkedHashMap<String, String> channlesModCount = new LinkedHashMap<>();
    /**
     * Recent forms shown on the overview. getOfflineFormsData assigns the list on a worker thread.
     * setNewModuleMessage reads only its size, on the main thread.
     */
    List<ReportListBean> reportListDB = new ArrayList<>();
    /**
     * Maps a group id to its group name and is read once in onCreateView. FormsListAdapter shows
     * the name as each form's subtitle, and an id with no entry gives an empty subtitle.
     */
    HashMap<Integer, String> userGroupDB;
    ImageView drawer_icon, homeImageView, userRankIV;
    HomePageActivity homePageActivity = null;
    ActionBar actionBar;
    /**
     * Both maps are loaded by getOfflineMyPinsData. accountsGuids maps an account row's chid to
     * the guid passed to account details. accountsNames maps a form guid to the account name that
     * labels form pins and decides whether they are kept. Both stay empty until the first pins
     * load has run.
     */
    LinkedHashMap<String, String> accountsGuids = new LinkedHashMap<>();
    LinkedHashMap<String, String> accountsNames = new LinkedHashMap<>();
    /**
     * Read from InfogeonUtil.getCookieToken in onCreateView. The fields are static, so each view
     * creation overwrites them for every instance.
     */
    private static String token, cookie;
    Tracker tracker;
    /**
     * setOverallDashboardCount writes both values on a worker thread, and its posted runnable
     * reads them. channelCountValue also decides whether a tap on the pending-modules card opens
     * anything.
     */
    int comPerc = 0, channelCountValue = 0;
    /**
     * Shared editor for sPref. Every write below is followed by commit(), which stores the value
     * before returning.
     */
    SharedPreferences.Editor editSharedPreferences;
    long afternoonEnd;
    ChannelRequestReceiver channel_receiver;
    EditText inputSearch;
    /**
     * Active modules of the counted channels. It is rebuilt by setOverallDashboardCount; the
     * search builds its own list the same way.
     */
    ArrayList<String> moduleActiveList = new ArrayList<>();
    ModuleRequestReceiver moduleReceiver;
    String isFitbit;
    /**
     * Time boundaries captured once in onCreateView, together with afternoonEnd declared above.
     * setWelcomeMessage and setHomeMessageView compare the current time and the stored dismiss
     * timestamps against them. Nothing refreshes them while the view lives, so they keep the
     * values read when the view was created.
     */
    long morningStart, moringEnd, nextDayMorningStart;
    private SharedPreferences sPref;
    ImageView im_back, im_search;
    /**
     * Static, so the typed search text survives the view being destroyed and recreated.
     * setHomeImage and setMenuVisibility put it back into the field, and the back button clears
     * it.
     */
    public static String homeSearchStr = "";
    AppCompatActivity activity;
    AppBarLayout appBar;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Paint reused by each onChildDraw frame of the pins swipe, so no new Paint is created per
     * frame.
     */
    private Paint p = new Paint();
    /**
     * Touch helper currently attached to the pins list. initSwipe runs after every pins reload and
     * detaches this helper before it attaches a new one, so the list holds a single helper.
     */
    private ItemTouchHelper pinsTouchHelper;


    /**
     * Inflates the layout and makes the toolbar the action bar with a drawer indicator. It then
     * captures the day boundaries, registers the two sync receivers, reads the module-name and
     * group maps, and wires every click and text handler. Last it starts the first loads:
     * top-level data, the message view and the home image are posted to the main handler, and the
     * dashboard counts run on a new thread. The receivers registered here must be unregistered in
     * onDestroyView, so the two methods stay paired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.landing_home_fragment_layout, container, false);
        drawer_icon = (ImageView) view.findViewById(R.id.drawer_icon);

        toolbar = (Toolbar) view.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Home");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        // Read before setSupportActionBar(toolbar) below, so this holds the activity's previous
        // action bar, not the one backed by this toolbar.
        actionBar = ((HomePageActivity) getActivity()).getSupportActionBar();
        homePageActivity = (HomePageActivity) getActivity();

        activity = (AppCompatActivity) getActivity();
        // After this call getSupportActionBar returns the bar backed by this toolbar, so the up
        // indicator set next goes on the fragment's own toolbar.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);


        // The boundaries are read once here. The greeting and both dismissible cards are decided
        // against these values each time setHomeMessageView runs.
        morningStart = InfogeonUtil.getMorningStartUnixTime();
        moringEnd = InfogeonUtil.getMorningUnixTime();
        afternoonEnd = InfogeonUtil.getAfternoonUnixTime();
        nextDayMorningStart = InfogeonUtil.getMorningNextDayStartUnixTime();

        channel_count_linear = (LinearLayout) view.findViewById(R.id.channel_count_linear);
        module_count_linear = (LinearLayout) view.findViewById(R.id.module_count_linear);
        module_completion_linear = (LinearLayout) view.findViewById(R.id.module_completion_linear);
        homeImageCardview = (CardView) view.findViewById(R.id.home_image_cardview);
        newMsgCardview = (CardView) view.findViewById(R.id.new_mod_cardview);
        homeImageView = (ImageView) view.findViewById(R.id.home_image);
        noti_cardview = (CardView) view.findViewById(R.id.noti_cardview);
        analytics_cardview = (CardView) view.findViewById(R.id.analytics_cardview);
        chat_cardview = (CardView) view.findViewById(R.id.chat_cardview);


        inputSearch = (EditText) view.findViewById(R.id.ed_account_search);
        im_back = (ImageView) view.findViewById(R.id.im_back_button);
        im_search = (ImageView) view.findViewById(R.id.search_button);

        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        home_overallView = (NestedScrollView) view.findViewById(R.id.home_overallView);
        home_list_view = (RecyclerViewEmptySupport) view.findViewById(R.id.home_list_view);
        emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);
        // Placeholder handed to the search list. The text watcher and the back button also hide it
        // directly whenever the field is emptied.
        home_list_view.setEmptyView(emptyRelative);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the item order
        // unreversed; the pins list below uses the same settings.
        home_list_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), 1, false));

        final DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        final ListView drawerListView = (ListView) getActivity().findViewById(R.id.left_drawer);

        homePageActivity.navigationDrawer(mDrawerLayout, drawerListView, HomePageActivity.bottom_pos);

        // Tapping the toolbar's navigation icon opens the drawer from the start edge. The drawer
        // is looked up in the activity's layout, not the fragment's, hence the null check.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        pin_cardView = (CardView) view.findViewById(R.id.pins_cardview);
        form_cardView = (CardView) view.findViewById(R.id.forms_cardview);
        channel_cardView = (CardView) view.findViewById(R.id.channles_cardview);

        notiCount = (CustomFontTextView) view.findViewById(R.id.noti_count);
        chatCount = (CustomFontTextView) view.findViewById(R.id.chat_count);
        channelCount = (CustomFontTextView) view.findViewById(R.id.channel_count);
        moduleCount = (CustomFontTextView) view.findViewById(R.id.module_count);
        moduleCompletion = (CustomFontTextView) view.findViewById(R.id.module_completion);
        home_clear = (CustomFontTextView) view.findViewById(R.id.msg_clear);
        newMsgClear = (CustomFontTextView) view.findViewById(R.id.new_mod_view);
        userRankTv = (CustomFontTextView) view.findViewById(R.id.userRankTv);
        userRankIV = (ImageView) view.findViewById(R.id.userRankIV);


        leaderboard_cardview = (CardView) view.findViewById(R.id.leaderboard_cardview);

        // The action and the default category must both match the broadcast sent after a channel
        // sync, or onReceive never runs. The receiver is registered on the activity, which is why
        // onDestroyView unregisters it there.
        IntentFilter channel_filter = new IntentFilter(ChannelRequestReceiver.PROCESS_RESPONSE);
        channel_filter.addCategory(Intent.CATEGORY_DEFAULT);
        channel_receiver = new ChannelRequestReceiver();
        getActivity().registerReceiver(channel_receiver, channel_filter);


        IntentFilter module_filter = new IntentFilter(ModuleRequestReceiver.PROCESS_RESPONSE);
        module_filter.addCategory(Intent.CATEGORY_DEFAULT);
        moduleReceiver = new ModuleRequestReceiver();
        getActivity().registerReceiver(moduleReceiver, module_filter);

        // One database handler per view, used by every load below. The module-name map and the
        // group map are read here synchronously on the main thread.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        channelModTitels = infogeonDatabaseHandler.getAllChannelModuleName(1);
        userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        forms_see_more = (CustomFontTextView) view.findViewById(R.id.forms_see_more);
        channels_see_more = (CustomFontTextView) view.findViewById(R.id.channles_see_more);
        welcomeMsg = (CustomFontTextView) view.findViewById(R.id.welcome_msg);
        newModuleText = (CustomFontTextView) view.findViewById(R.id.new_mod_text);
        overView = (RelativeLayout) view.findViewById(R.id.account_overview);

        // The lookup casts the application object, so it requires the app's Application class to
        // be GoogleAnalyticsApplication; any other class throws ClassCastException here.
        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // Private preferences holding the home image URL, both dismiss timestamps, first_name,
        // app_installed_view, the insights flag and noti_timestamp, all read elsewhere in the
        // fragment.
        sPref = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sPref.edit();

        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

        cardSearchTop = (CardView) view.findViewById(R.id.account_top_view);
        channel_listview = (LinearLayout) view.findViewById(R.id.channel_listview);
        forms_listview = (LinearLayout) view.findViewById(R.id.form_listview);
        mypins_listview = (RecyclerViewEmptySupport) view.findViewById(R.id.pins_listview);
        // Nested scrolling is turned off so the pins list moves with the outer NestedScrollView
        // instead of scrolling on its own.
        mypins_listview.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), 1, false));
        mypins_listview.setNestedScrollingEnabled(false);

        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        // Dismissing stores the current time. setHomeMessageView compares that time with the day
        // boundaries and keeps the card hidden until a later period begins. Card and image are
        // hidden together because setHomeMessageView shows them together.
        home_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSharedPreferences.putLong("home_image_clear_timestamp", InfogeonUtil.getLongUnixTime()).commit();
                homeImageCardview.setVisibility(View.GONE);
                homeImageView.setVisibility(View.GONE);
            }
        });

        // Same scheme as the home image card, with its own timestamp key, for the pending-modules
        // card.
        newMsgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSharedPreferences.putLong("new_message_clear_timestamp", InfogeonUtil.getLongUnixTime()).commit();
                newMsgCardview.setVisibility(View.GONE);
            }
        });

        chat_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PendingChatModuleListActivity.class);
                startActivity(i);
            }
        });
        analytics_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), GarmevoAnalyticsActivity.class);
                startActivity(i);
            }
        });

        // setUpToplenvelData only starts a worker thread, so posting it costs the main thread
        // little. The dashboard counts below run on a separate thread and take the fragment's
        // monitor, which the channel load also takes.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                setUpToplenvelData();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                setOverallDashboardCount();
            }
        }).start();


        forms_see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), FormFullListActivity.class);
                startActivity(i);
            }
        });

        // Starts the home activity again with bottom_pos 1, the same target the channel count tile
        // uses below.
        channels_see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HomePageActivity.class);
                i.putExtra("bottom_pos", 1);
                startActivity(i);

            }
        });
        // The greeting and card visibility depend only on preferences and the boundaries captured
        // above, so they run on the main thread without a worker.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                setHomeMessageView();
            }
        });

        // Leaves search mode. The static text is cleared first so a later restore does nothing.
        // The field is then emptied, which fires the text watcher with empty text as well, and the
        // keyboard is hidden. Exceptions are swallowed, so any views already switched stay
        // switched.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    homeSearchStr = "";
                    home_overallView.setVisibility(View.VISIBLE);
                    home_list_view.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });

        // Opens search mode only when channel rows exist, that is after getOfflineChannelsData has
        // posted at least one channel. Focus is requested before the keyboard is asked for.
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (channels.size() > 0) {
                        inputSearch.requestFocus();
                        appBar.setVisibility(View.GONE);
                        cardSearchTop.setVisibility(View.VISIBLE);
                        openKeyBoard();
                    }
                } catch (Exception e) {
                }
            }
        });

        // The hint is cleared on the first tap and is not set again anywhere in the fragment.
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputSearch.setHint("");
            }
        });

        // Each keystroke stores the text in homeSearchStr and, for non-empty text, starts a new
        // background search. Several searches may run at once. getOfflineHomeSearchData drops any
        // result whose text no longer matches the field when the result reaches the main thread.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    homeSearchStr = s.toString();
                    if (s.toString().isEmpty()) {
                        home_overallView.setVisibility(View.VISIBLE);

                        home_list_view.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    } else {

                        if (s.length() >= 1) {
                            setUpLocalHomeSearchData();
                        }
                        home_overallView.setVisibility(View.GONE);
                        home_list_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Applies the same visibility switch after the edit is done, so the overview and the
            // result list match the final text.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    home_overallView.setVisibility(View.VISIBLE);
                    home_list_view.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);
                } else {
                    home_overallView.setVisibility(View.GONE);
                    home_list_view.setVisibility(View.VISIBLE);
                }
            }
        });
        // Restores a saved search and loads the home image on the main thread, after the two posts
        // above.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                setHomeImage();
            }
        });

        // Opens the pending-modules list only when setOverallDashboardCount has counted at least
        // one channel. Until the first count finishes the value is 0, and taps do nothing.
        newMsgCardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelCountValue != 0) {
                    Intent i = new Intent(getActivity(), PendingModulesActivity.class);
                    startActivity(i);
                }
            }
        });

        channel_count_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HomePageActivity.class);
                i.putExtra("bottom_pos", 1);
                startActivity(i);
            }
        });

        // The completed extra picks the module list that opens: false for the module count tile
        // here, true for the completion tile below.
        module_count_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ModuleAllListActivity.class);
                i.putExtra("completed", false);
                startActivity(i);
            }
        });

        module_completion_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ModuleAllListActivity.class);
                i.putExtra("completed", true);
                startActivity(i);
            }
        });
        leaderboard_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ProfileActivityTab.class);
                startActivity(i);
            }
        });

        return view;
    }

    /**
     * Puts a saved search back into the field and search bar, loads the stored home image if there
     * is one, and sets the image height from the screen width. Any exception is printed and the
     * rest of the method is skipped.
     */
    private void setHomeImage() {
        try {
            // Setting the saved text fires the text watcher, which starts a fresh search for it.
            if (!homeSearchStr.equals("")) {
                inputSearch.setText(homeSearchStr);
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
            }
            String home_img = sPref.getString("home_image", "");
            System.out.println("home image>>>" + String.valueOf(home_img.hashCode()));
            System.out.println("home image hash>>>" + home_img.hashCode());
            // An empty preference skips loading and leaves the image view as it is.
            if (!home_img.equals("")) {
                ImageLoader homeImageLoader = new ImageLoader(getActivity(), true);
                homeImageLoader.DisplayHomeImage(home_img, homeImageView, 350, null);
            }
            // The height follows the screen width. Example: 1080 px wide gives 1080 / 1.77777778,
            // cut to 607 px.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int width = (int) (metrics.widthPixels / 1.77777778);
            int img_margin = (int) (width);

            // The new height takes effect in the layout pass that requestLayout schedules, which
            // runs after this method returns.
            homeImageView.requestLayout();
            homeImageView.getLayoutParams().height = img_margin;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the keyboard for the search field 200 ms later, on the field's own message queue. The
     * call then runs after the focus request and the search bar's visibility change have been
     * handled.
     */
    private void openKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the keyboard for the search field's window after the same 200 ms delay, so a close
     * queued right after an open runs after it.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the greeting, then decides each dismissible card from its stored dismiss time. A card
     * is shown if it was never dismissed. It is also shown if it was dismissed in the morning or
     * afternoon window and that window has since ended. Otherwise the last branch shows it only
     * when the dismissal was before today's morningStart and the local hour is 6 or later. If no
     * branch matches, its visibility is left unchanged.
     */
    private void setHomeMessageView() {

        setWelcomeMessage();

        long homeImageClearTime = sPref.getLong("home_image_clear_timestamp", 0);
        long newModClearTime = sPref.getLong("new_message_clear_timestamp", 0);

        System.out.println("home clear>>>" + homeImageClearTime);
        System.out.println("new mod clear>>>" + newModClearTime);

        Date date = new Date();
        // Worked example with morningStart 100, moringEnd 200, afternoonEnd 300,
        // nextDayMorningStart 400. Dismissed at 150 and now 250: the second branch shows the card.
        // Dismissed at 150 and now 180: the last branch is entered because 300 >= 150, and 100 >
        // 150 is false, so the card stays hidden.
        if (homeImageClearTime == 0) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if (morningStart < homeImageClearTime && moringEnd > homeImageClearTime &&
                (moringEnd < InfogeonUtil.getLongUnixTime())) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if (moringEnd < homeImageClearTime && afternoonEnd > homeImageClearTime &&
                (afternoonEnd < InfogeonUtil.getLongUnixTime())) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if (afternoonEnd >= homeImageClearTime || nextDayMorningStart <= homeImageClearTime ||
                nextDayMorningStart >= InfogeonUtil.getLongUnixTime()) {
            // Cleared in the evening with the next morning already begun: visibility stays as it is
            if (morningStart > homeImageClearTime && date.getHours() > 5) {
                homeImageCardview.setVisibility(View.VISIBLE);
                homeImageView.setVisibility(View.VISIBLE);
            } else {
                homeImageCardview.setVisibility(View.GONE);
                homeImageView.setVisibility(View.GONE);
            }
        }
        // The pending-modules card follows the same branches with its own timestamp, and it has no
        // separate image view to toggle.
        if (newModClearTime == 0) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if (morningStart < newModClearTime && moringEnd > newModClearTime &&
                (moringEnd < InfogeonUtil.getLongUnixTime())) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if (moringEnd < newModClearTime && afternoonEnd > newModClearTime &&
                (afternoonEnd < InfogeonUtil.getLongUnixTime())) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if (afternoonEnd >= newModClearTime || nextDayMorningStart <= newModClearTime ||
                nextDayMorningStart >= InfogeonUtil.getLongUnixTime()) {
            if (morningStart > newModClearTime && date.getHours() > 5) {
                newMsgCardview.setVisibility(View.VISIBLE);
            } else {
                newMsgCardview.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The forms query runs on the new thread first. Only after it returns does
     * setUpLocalChannelData start a further thread for the channels.
     */
    private void setUpToplenvelData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setUpLocalFormsData();
                setUpLocalChannelData();
            }
        }).start();
    }

    /**
     * Counts the channels that have a module-count entry, lists the active modules of those
     * channels, and counts the completed modules among all modules of those channels. It then
     * posts the three numbers and the remaining-modules message to the main thread. The method is
     * synchronized on the fragment, like getOfflineChannelsData, so the two never run at the same
     * time.
     */
    private synchronized void setOverallDashboardCount() {

        try {


            ArrayList<ContentListDataBean> channelList = infogeonDatabaseHandler.getAllChannelList("", "");
            LinkedHashMap<String, String> channlesModCount = infogeonDatabaseHandler.getChannelsModulesCount();
            ArrayList<String> chArray = new ArrayList<>();
            // Reset before counting, because the field keeps its value from the previous run.
            channelCountValue = 0;
            for (int i = 0; i < channelList.size(); i++) {
                // Only channels with an entry in the module-count map are counted. chArray
                // collects their ids for the module queries below.
                if (channlesModCount.get(channelList.get(i).getChid()) != null) {
                    channelCountValue = channelCountValue + 1;
                    chArray.add(channelList.get(i).getChid());
                }
            }

            // Replaces the field with a new list. The posted runnable reads the field when it
            // runs, so a later run that replaces the list before the post executes changes the
            // numbers shown.
            moduleActiveList = infogeonDatabaseHandler.getAllActvieModulesList("", chArray);

            ArrayList<ModulesDataBean> modulesList = new ArrayList<>();
            // All modules of the counted channels are fetched one channel at a time. A
            // completed_date other than "0" counts as completed.
            for (String activeChid : chArray) {
                modulesList.addAll(infogeonDatabaseHandler.getAllModulesListByChid(activeChid));
            }
            int completedCount = 0;
            for (int i = 0; i < modulesList.size(); i++) {
                if (!modulesList.get(i).getCompleted_date().equals("0")) {
                    completedCount = completedCount + 1;
                }
            }
            System.out.println("Completed count>>>" + completedCount);
            comPerc = 0;
            // Integer percentage. No active modules gives 0% instead of a division by zero.
            // Example: 2 completed of 3 active gives 200 / 3 = 66%.
            if (moduleActiveList.size() > 0) {
                comPerc = (completedCount * 100) / moduleActiveList.size();
            }

            final int toCompletedModule = completedCount;

            refresh.post(new Runnable() {
                @Override
                public void run() {
                    channelCount.setText(String.valueOf(channelCountValue));
                    moduleCount.setText(String.valueOf(moduleActiveList.size()));
                    moduleCompletion.setText(String.valueOf(comPerc) + "%");

                    // Remaining modules are active minus completed. Example: 3 active and 2
                    // completed leave 1.
                    setNewModuleMessage(moduleActiveList.size() - toCompletedModule);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the text for the pending-modules card. Above zero gives "You have N modules left to
     * complete." whether or not forms exist, and zero gives the caught-up line. A negative value
     * matches no branch and leaves the text unchanged. The count of forms is read when the
     * dashboard post runs.
     */
    private void setNewModuleMessage(int remainingModules) {
        int formsCount = reportListDB.size();
        if (remainingModules > 0 && formsCount > 0) {
            String updatedMessage = "You have " + String.valueOf(remainingModules) + " modules left to complete.";
            newModuleText.setText(updatedMessage);
        } else if (remainingModules == 0) {
            newModuleText.setText("Looks like you’re all caught up.");
        } else if (remainingModules > 0) {
            newModuleText.setText("You have " + String.valueOf(remainingModules) + " modules left to complete.");
        }
    }


    /**
     * Picks a greeting with the stored first name, or an empty name if none is stored. It uses the
     * first-run flag and then compares the current time with the morning and afternoon windows.
     * Any time outside both windows gets the last line.
     */
    private void setWelcomeMessage() {
        System.out.println("morning start>>>" + morningStart);
        System.out.println("morning end>>>" + moringEnd);
        System.out.println("afternoon end>>>" + afternoonEnd);

        // app_installed_view defaults to true, so the first greeting after install is the welcome
        // line. The flag is committed as false at once, and nothing in the fragment sets it back.
        if (sPref.getBoolean("app_installed_view", true)) {
            welcomeMsg.setText("Hi " + sPref.getString("first_name", "") + ", glad you're here.");
            editSharedPreferences.putBoolean("app_installed_view", false).commit();
        } else if (morningStart < InfogeonUtil.getLongUnixTime() && moringEnd > InfogeonUtil.getLongUnixTime()) {
            welcomeMsg.setText("Hello " + sPref.getString("first_name", "") + ", let's get things done.");
        } else if (moringEnd < InfogeonUtil.getLongUnixTime() && afternoonEnd > InfogeonUtil.getLongUnixTime()) {
            welcomeMsg.setText("Hi " + sPref.getString("first_name", "") + ", what's next?");
        } else {
            welcomeMsg.setText("Hello " + sPref.getString("first_name", "") + ", glad you're back.");
        }
    }


    /**
     * On every resume, toggles the analytics and chat cards and the unread chat badge from fresh
     * reads. It then reloads pins and forms on worker threads, and reads notifications and the
     * leaderboard rank synchronously on the main thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The analytics card is shown only when the stored insights flag is exactly 1; any other
        // value, including a missing key, hides it.
        if (sPref.getInt("garmevo_insights", 0) == 1) {
            analytics_cardview.setVisibility(View.VISIBLE);
        } else {
            analytics_cardview.setVisibility(View.GONE);
        }
        if (infogeonDatabaseHandler.getCountChatModulesListByChid() > 0) {
            chat_cardview.setVisibility(View.VISIBLE);
        } else {
            chat_cardview.setVisibility(View.GONE);
        }
        int countUnread = infogeonDatabaseHandler.getModuleChatUnreadOverallCount();
        if (countUnread > 0) {
            chatCount.setText(String.valueOf(countUnread));
            chatCount.setVisibility(View.VISIBLE);
        } else {
            chatCount.setVisibility(View.GONE);
        }
        setUpLocalMyPinsData();
        setUpNotificationView();
        setUpLocalFormsData();
        System.out.println("on resume called");
        parseJSON();
    }


    /**
     * Finds the id of the user group named All, reads that group's stored leaderboard JSON, and
     * sets the rank badge from it. Any failure along the way is printed and leaves the badge as it
     * was.
     */
    public void parseJSON() {
        try {
            // Leaderboard of the "All" user group
            String gid = "";
            List userGroupData = infogeonDatabaseHandler.getUserGroupData(-1);
            // The name match ignores case. If several groups are named All, the last one wins.
            // With none, gid stays empty and is still passed to the leaderboard lookup.
            for (int i = 0; i < userGroupData.size(); i++) {
                if (((UserGroupBean) userGroupData.get(i)).getGroupName().equalsIgnoreCase("All")) {
                    gid = "" + ((UserGroupBean) userGroupData.get(i)).getGid();
                }
            }
            String jsonStr = infogeonDatabaseHandler.getLeaderboardData(gid);
            // The stored JSON is unwrapped twice, first under the leaderboard key and then under
            // the key 1, before score and rank are read from the resulting object.
            jsonStr = JSONUtil.parseJSONResponse(jsonStr, "leaderboard");
            jsonStr = JSONUtil.parseJSONResponse(jsonStr, "1");
            JSONObject leaderboardObject = new JSONObject(jsonStr);
            userScore = String.valueOf(leaderboardObject.get("score"));
            userRank = "" + leaderboardObject.get("rank");
            setUserRank(userRank);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "NA" as text, ranks 1 to 3 as badge images and any other rank as text. Example: "2"
     * shows badge_second, and "12" shows the text 12. A value that is neither "NA" nor an integer
     * throws NumberFormatException, which parseJSON catches.
     */
    public void setUserRank(String userRank) {
        if (userRank.equals("NA")) {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText("NA");
            userRankIV.setVisibility(View.GONE);
        } else if (Integer.parseInt(userRank) == 1) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(getResources().getDrawable(R.drawable.badge_first));
        } else if (Integer.parseInt(userRank) == 2) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(getResources().getDrawable(R.drawable.badge_second));
        } else if (Integer.parseInt(userRank) == 3) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(getResources().getDrawable(R.drawable.badge_third));
        } else {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText(userRank);
            userRankIV.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the notification card only when any notifications are stored. Its badge shows the
     * count for the stored noti_timestamp, and a tap opens the notification list. Exceptions are
     * swallowed and leave the card as it was.
     */
    private void setUpNotificationView() {
        try {
            ArrayList<NotificationDataBean> notiDB = infogeonDatabaseHandler.getAllNotificationByType("");
            if (notiDB.size() > 0) {
                noti_cardview.setVisibility(View.VISIBLE);

                // The badge counts what the handler returns for the stored noti_timestamp, which
                // defaults to 0 when it was never stored.
                ArrayList<NotificationDataBean> notiDB2 = infogeonDatabaseHandler.getAllNotificationByTimestamp(sPref.getLong("noti_timestamp", 0));
                if (notiDB2.size() > 0) {
                    notiCount.setVisibility(View.VISIBLE);
                    notiCount.setText(String.valueOf(notiDB2.size()));
                } else {
                    notiCount.setVisibility(View.GONE);
                }
                // The listener is set again on every call, and each new one replaces the previous
                // one.
                noti_cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), NotificationListActivity.class);
                        startActivity(i);
                    }
                });

            } else {
                noti_cardview.setVisibility(View.GONE);
                notiCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Runs the channel load on its own thread. getOfflineChannelsData is synchronized, so
     * overlapping reloads started by both receivers run one after another.
     */
    private void setUpLocalChannelData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineChannelsData();
            }
        }).start();
    }

    /**
     * Refreshes the module-count field, keeps the first three channels that have a count entry,
     * and posts a rebuild of the channel rows. The card is hidden when no channel qualifies.
     */
    private synchronized void getOfflineChannelsData() {
        try {
            channlesModCount = infogeonDatabaseHandler.getChannelsModulesCount();
            ArrayList<ContentListDataBean> channelDataBases = infogeonDatabaseHandler.getAllChannelList("", "");
            System.out.println("Count>>>" + channelDataBases.size());
            final List<ContentListDataBean> channels = new ArrayList<>();
            // Example: channels A, B, C, D, E where A has no count entry give the rows B, C and D.
            for (int i = 0; i < channelDataBases.size(); i++) {
                if (channlesModCount.get(channelDataBases.get(i).getChid()) != null) {
                    channels.add(channelDataBases.get(i));
                }
                // Checked after the add, so the loop stops as soon as the third qualifying channel
                // is found.
                if (channels.size() == 3) {
                    break;
                }
            }
            System.out.println("Count channel new>>>" + channels.size());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The field is replaced on the main thread, so the search button and other
                    // main-thread readers see only a complete list.
                    LandingHomeFragment.this.channels = channels;
                    // Rows are rebuilt from scratch each time, so a reload never leaves
                    // duplicates.
                    channel_listview.removeAllViews();
                    // The fragment may have been detached while the query ran. Without an activity
                    // no rows are built, but the card visibility below is still set.
                    if (channels != null && getActivity() != null) {
                        acc_adapter = new ChannelListAdapter(getActivity(), R.layout.channel_list_overview_single_layout, channels);
                        for (int i = 0; i < acc_adapter.getCount(); i++) {
                            final int finalI = i;
                            // A null convertView makes the adapter inflate a fresh row for each
                            // position. The rows sit in a plain LinearLayout, not a recycling
                            // list.
                            View item = acc_adapter.getView(i, null, null);
                            channel_listview.addView(item);
                            // Each row opens channel details with the id, name and description of
                            // the channel at its own position.
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), ChannelDetailsActivity.class);
                                    i.putExtra("chid", acc_adapter.getSelectedItem(finalI).getChid());
                                    i.putExtra("channel_name", acc_adapter.getSelectedItem(finalI).getChannel_name());
                                    i.putExtra("channel_desc", acc_adapter.getSelectedItem(finalI).getChannel_desc());
                                    startActivity(i);

                                }
                            });
                        }
                    }
                    if (channels.size() > 0) {
                        channel_cardView.setVisibility(View.VISIBLE);
                    } else {
                        channel_cardView.setVisibility(View.GONE);
                    }
                    if (acc_adapter != null) {
                        int count = acc_adapter.getCount();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters both receivers registered in onCreateView; each view lifetime registers them
     * exactly once.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(channel_receiver);
        getActivity().unregisterReceiver(moduleReceiver);
    }

    /**
     * Runs the forms query on a new thread. onResume and setUpToplenvelData each start one.
     */
    private void setUpLocalFormsData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineFormsData();
            }
        }).start();
    }

    /**
     * Loads the recent forms and posts a rebuild of the form rows. Each row opens its form through
     * openFormFromNid, and the card is hidden when the list is empty.
     */
    private void getOfflineFormsData() {
        try {
            reportListDB = infogeonDatabaseHandler.getRecentThreeReportList();

            System.out.println("Count>>>" + reportListDB.size());

            refresh.post(new Runnable() {
                @Override
                public void run() {
                    forms_listview.removeAllViews();

                    if (reportListDB != null && getActivity() != null) {
                        form_acc_adapter = new FormsListAdapter(getActivity(), R.layout.channel_list_overview_single_layout, reportListDB);
                        for (int i = 0; i < form_acc_adapter.getCount(); i++) {
                            final int finalI = i;
                            View item = form_acc_adapter.getView(i, null, null);
                            forms_listview.addView(item);
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Forms listed here open with account guid "0" and fromPin
                                    // false, so a customer form goes through the account picker
                                    // first.
                                    openFormFromNid(String.valueOf(reportListDB.get(finalI).getNid()), "0",false);
                                }
                            });
                        }
                    }
                    if (reportListDB.size() > 0) {
                        form_cardView.setVisibility(View.VISIBLE);
                    } else {
                        form_cardView.setVisibility(View.GONE);
                    }
                    if (form_acc_adapter != null) {
                        int count = form_acc_adapter.getCount();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void setUpLocalMyPinsData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineMyPinsData();
            }
        }).start();
    }

    /**
     * Reloads pins together with the account maps and fresh module data. It keeps only the pins
     * whose target still exists and deletes most of the others from the database. The kept list is
     * then posted to a new adapter with swipe-to-delete.
     */
    private void getOfflineMyPinsData() {
        try {

            List<MyPinsDataBean> tempPinsDB = infogeonDatabaseHandler.getAllPinData("");
            System.out.println("my pins Count>>>" + tempPinsDB.size());

            accountsGuids = infogeonDatabaseHandler.getAllAccountsIDsGuids();
            accountsNames = infogeonDatabaseHandler.getAllAccountsGuidsNames();
            // read here, not left to the other loads' threads, so a pin is not dropped before they ran
            LinkedHashMap<String, String> channlesModCount = infogeonDatabaseHandler.getChannelsModulesCount();
            ArrayList<String> moduleActiveList = infogeonDatabaseHandler.getAllActvieModulesList("", new ArrayList<>(channlesModCount.keySet()));
            final List<MyPinsDataBean> myPins = new ArrayList<>();

            // Pins that are no longer valid are removed from the database
            for (int i = 0; i < tempPinsDB.size(); i++) {
                // A type 0 pin stays only while channlesModCount has an entry for its chid, and a
                // type 1 pin only while moduleActiveList contains its chid. A pin that fails its
                // test falls through to the last branch below and is deleted from the database.
                if (tempPinsDB.get(i).getPin_type().equals("0") && channlesModCount.get(tempPinsDB.get(i).getChid()) != null) {
                    myPins.add(tempPinsDB.get(i));

                } else if (tempPinsDB.get(i).getPin_type().equals("1") && (moduleActiveList.contains(tempPinsDB.get(i).getChid()))) {

                    myPins.add(tempPinsDB.get(i));

                } else if (tempPinsDB.get(i).getPin_type().equals("2")) {
                    // Account pins (type 2) are kept without a check here. Opening one still needs
                    // its chid in accountsGuids.
                    myPins.add(tempPinsDB.get(i));
                } else if (tempPinsDB.get(i).getPin_type().equals("3")) {

                    // A form pin with guid "0" is always kept. Any other form pin stays only while
                    // accountsNames knows its guid. When that check fails the pin is left out of
                    // the list but, unlike the branch below, not deleted.
                    if (tempPinsDB.get(i).getForm_guid().equals("0")) {
                        myPins.add(tempPinsDB.get(i));
                    } else {
                        if (accountsNames.get(tempPinsDB.get(i).getForm_guid()) != null) {
                            myPins.add(tempPinsDB.get(i));
                        }
                    }
                } else {
                    // The delete key matches how the pin was stored: chid and type when the form
                    // guid is "0", otherwise chid, type and guid. Pins with a type other than 0 to
                    // 3 also end up here and are deleted.
                    if (tempPinsDB.get(i).getForm_guid().equals("0")) {
                        infogeonDatabaseHandler.deleteMyPinsData(tempPinsDB.get(i).getChid(), tempPinsDB.get(i).getPin_type());
                    } else {
                        infogeonDatabaseHandler.deleteMyPinsAccountFormData(tempPinsDB.get(i).getChid(), tempPinsDB.get(i).getPin_type(), tempPinsDB.get(i).getForm_guid());
                    }
                }
            }

            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The local list becomes the field and is also the backing list of the adapter
                    // built next.
                    LandingHomeFragment.this.myPins = myPins;
                    if (myPins != null && getActivity() != null) {


                        // A new adapter is built on every reload, and initSwipe attaches a new
                        // touch helper to match it.
                        my_pins_adapter = new MyPinsListAdapter(getActivity(), R.layout.channel_list_overview_single_layout, myPins);
                        mypins_listview.setAdapter(my_pins_adapter);
                        my_pins_adapter.notifyDataSetChanged();
                        initSwipe();

                    }
                    // The card is hidden when no pin survived the checks above.
                    if (myPins.size() > 0) {
                        pin_cardView.setVisibility(View.VISIBLE);
                    } else {
                        pin_cardView.setVisibility(View.GONE);
                    }
                    if (my_pins_adapter != null) {
                        int count = myPins.size();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a pin with the same keys used when pins are pruned. An account-specific form pin is
     * deleted with its guid, and every other pin by chid and type. Exceptions are swallowed.
     */
    private void deleteMyPinsDataFromDB(MyPinsDataBean raw) {
        try {
            if (raw.getPin_type().equals("3") && !raw.getForm_guid().equals("0")) {
                infogeonDatabaseHandler.deleteMyPinsAccountFormData(raw.getChid(), raw.getPin_type(), raw.getForm_guid());
            } else {
                infogeonDatabaseHandler.deleteMyPinsData(raw.getChid(), raw.getPin_type());
            }

            // For a channel pin, the entry in ChannelListFragment.channlesPinInfo is removed and
            // homeChannelsPinRemoved is set, but only while that map still holds the channel.
            if (raw.getPin_type().equals("0") && ChannelListFragment.channlesPinInfo.get(raw.getChid()) != null) {
                ChannelListFragment.homeChannelsPinRemoved = true;
                ChannelListFragment.channlesPinInfo.remove(raw.getChid());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the screen that matches the pin type: channel details for 0, module details for 1,
     * account details for 2 and the form for 3. The pin's chid serves as the channel id, module
     * id, account id or form nid in turn.
     */
    private void OnRecycleClickMyPins(final MyPinsDataBean raw) {
        // Send data to next activity
        if (raw.getPin_type().equals("0")) {
            Intent i = new Intent(getActivity(), ChannelDetailsActivity.class);
            i.putExtra("chid", raw.getChid());
            startActivity(i);
        } else if (raw.getPin_type().equals("1")) {
            Intent i = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            i.putExtra("mid", raw.getChid());
            startActivity(i);
        } else if (raw.getPin_type().equals("2")) {

            // An account pin opens only when its chid is in accountsGuids; otherwise the tap does
            // nothing.
            if (accountsGuids.get(raw.getChid()) != null) {
                Intent i = new Intent(getActivity(), AccountDetailsActivityParallaxView.class);
                i.putExtra("guid", accountsGuids.get(raw.getChid()));
                startActivity(i);
            }


        } else if (raw.getPin_type().equals("3")) {
            // Form pins pass their stored account guid, so a pin saved with an account opens the
            // form for that account directly, and fromPin is true.
            openFormFromNid(raw.getChid(), raw.getForm_guid(),true);
        }

    }

    /**
     * Recycler adapter for the pins card. Each row shows a name, a type label, a module subtitle
     * for module pins, and an image or initial depending on the type. Rows open through
     * OnRecycleClickMyPins, and removeItem deletes them on swipe.
     */
    public class MyPinsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MyPinsDataBean> items = new ArrayList<>();
        private List<MyPinsDataBean> filteredData;
        Context context;
        int resourceId;


        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules, acc_logo_text;
            ImageView accountLogo;
            View bottomView;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                bottomView = itemView.findViewById(R.id.bottomView);
                itemView.setOnClickListener(this);


            }

            @Override
            public void onClick(View v) {
                // A tap resolves the pin at the holder's position in filteredData and hands it to
                // OnRecycleClickMyPins.
                OnRecycleClickMyPins(filteredData.get(getPosition()));
            }

        }


        /**
         * items is a copy of the given rows, while filteredData is the given list itself.
         * removeItem removes the same position from both so they stay aligned.
         */
        public MyPinsListAdapter(Context context, int resource, List<MyPinsDataBean> objects) {
            items.addAll(objects);
            this.filteredData = objects;
            this.context = context;
            this.resourceId = resource;
        }


        @Override
        public int getItemCount() {
            return filteredData.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.channel_home_list_single_layout, null);
            return new ListHeaderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ListHeaderViewHolder accHolder = (ListHeaderViewHolder) holder;

            accHolder.channel_name.setText(filteredData.get(position).getChannel_name());

            // The type label comes from pin_type: 0 Channel, 2 Account, 1 Module, and anything
            // else is treated as a form.
            if (filteredData.get(position).getPin_type().equals("0")) {
                accHolder.channel_desc.setText("Channel");
            } else if (filteredData.get(position).getPin_type().equals("2")) {
                accHolder.channel_desc.setText("Account");
            } else if (filteredData.get(position).getPin_type().equals("1")) {
                accHolder.channel_desc.setText("Module");
            } else {
                // A form pin with guid "0" is a plain form. Other form pins show the account name
                // from accountsNames when it is known, and fall back to Form.
                if (filteredData.get(position).getForm_guid().equals("0")) {
                    accHolder.channel_desc.setText("Form");
                } else {
                    if(accountsNames.get(filteredData.get(position).getForm_guid())!=null){
                        accHolder.channel_desc.setText("Form - " + accountsNames.get(filteredData.get(position).getForm_guid()));
                    }else{
                        accHolder.channel_desc.setText("Form");
                    }

                }
            }


            // The last row hides its bottom divider.
            if (position == filteredData.size() - 1) {
                accHolder.bottomView.setVisibility(View.GONE);
            } else {
                accHolder.bottomView.setVisibility(View.VISIBLE);
            }

            // Only module pins show the subtitle, taken from channelModTitels by chid, or empty
            // when there is no entry.
            if (filteredData.get(position).getPin_type().equals("1")) {
                accHolder.channel_modules.setVisibility(View.VISIBLE);
                if (channelModTitels.get(filteredData.get(position).getChid()) != null) {
                    accHolder.channel_modules.setText(channelModTitels.get(filteredData.get(position).getChid()));
                } else {
                    accHolder.channel_modules.setText("");
                }

            } else {
                accHolder.channel_modules.setVisibility(View.GONE);
            }

            // Example: a 1080 px wide screen gives a 360 px wide image, 360 / 1.77777778 cut to
            // 202 px tall.
            if (filteredData.get(position).getPin_type().equals("0") || filteredData.get(position).getPin_type().equals("1")) {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenHeight = metrics.heightPixels;
                int width = (int) (metrics.widthPixels / 3);
                accHolder.accountLogo.requestLayout();
                accHolder.accountLogo.getLayoutParams().width = width;
                accHolder.accountLogo.getLayoutParams().height = (int) (width / 1.77777778);

                accHolder.accountLogo.setVisibility(View.VISIBLE);
                accHolder.acc_logo_text.setVisibility(View.GONE);
                ImageLoader imageLoader = new ImageLoader(context, true);
                imageLoader.DisplayContentImage(filteredData.get(position).getChannel_image(), accHolder.accountLogo, 200, accHolder.acc_logo_text);
            } else if (filteredData.get(position).getPin_type().equals("2")) {
                accHolder.accountLogo.setVisibility(View.GONE);
                accHolder.acc_logo_text.setVisibility(View.VISIBLE);
                // Account pins show the first letter of the name in upper case instead of an
                // image.
                accHolder.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());
            } else {
                // Form pins show neither an image nor a letter.
                accHolder.accountLogo.setVisibility(View.GONE);
                accHolder.acc_logo_text.setVisibility(View.GONE);
                accHolder.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());

            }

        }


        /**
         * Deletes the pin from the database first, then removes it from both lists and notifies
         * the removal. The card is hidden once no pins remain.
         */
        public void removeItem(int position) {
            deleteMyPinsDataFromDB(filteredData.get(position));
            filteredData.remove(position);
            items.remove(position);
            notifyItemRemoved(position);
            // Rows from the removed position on are rebound, so the row that is now last hides its
            // divider.
            notifyItemRangeChanged(position, filteredData.size());
            if (filteredData.size() == 0) {
                pin_cardView.setVisibility(View.GONE);
            }
        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int arg0) {
            return true;
        }


    }


    /**
     * Array adapter for the recent forms. In this fragment it only builds detached rows through
     * getView, which are added to forms_listview. Each row shows the form title, its group name as
     * subtitle and the arrow.
     */
    public class FormsListAdapter extends ArrayAdapter<ReportListBean> implements Filterable {
        private List<ReportListBean> items = new ArrayList<>();
        private List<ReportListBean> filteredData;
        Context context;
        int resourceId;

        public FormsListAdapter(Context context, int resource, List<ReportListBean> objects) {
            super(context, resource, objects);
            items.addAll(objects);
            this.filteredData = objects;
            this.context = context;
            this.resourceId = resource;
        }


        public ReportListBean getSelectedItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.channel_home_list_single_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.arrowRight.setVisibility(View.VISIBLE);
            holder.channel_name.setText(filteredData.get(position).getTitle());
            // A gid of "null" or one missing from userGroupDB gives an empty subtitle. items holds
            // the same rows in the same order as filteredData, so both lists give the same form at
            // this position.
            if (items.get(position).getGid().equals("null") || userGroupDB.get(Integer.parseInt(items.get(position).getGid())) == null) {
                holder.channel_desc.setText("");
            } else {
                holder.channel_desc.setText(userGroupDB.get(Integer.parseInt(items.get(position).getGid())));
            }
            holder.channel_modules.setVisibility(View.GONE);

            if (position == filteredData.size() - 1) {
                holder.bottomView.setVisibility(View.GONE);
            } else {
                holder.bottomView.setVisibility(View.VISIBLE);
            }

            try {
                // Both logo views are hidden for forms; the try only guards taking the first
                // letter of an empty title.
                holder.acc_logo_text.setText(filteredData.get(position).getTitle().substring(0, 1).toUpperCase());
                holder.accountLogo.setVisibility(View.GONE);
                holder.acc_logo_text.setVisibility(View.GONE);
            } catch (Exception e) {
            }

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int arg0) {
            return true;
        }

        private class ViewHolder {
            TextView channel_name, channel_desc, channel_modules, acc_logo_text;
            ImageView accountLogo, arrowRight;
            View bottomView;

            ViewHolder(View view) {
                channel_name = (TextView) view.findViewById(R.id.channelName);
                channel_desc = (TextView) view.findViewById(R.id.channelDesc);
                channel_modules = (TextView) view.findViewById(R.id.channelModules);
                accountLogo = (ImageView) view.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) view.findViewById(R.id.accountImageText);
                bottomView = view.findViewById(R.id.bottomView);
                arrowRight = (ImageView) view.findViewById(R.id.formArrow);
            }
        }

    }

    /**
     * Reloads the channel rows and the dashboard counts after a module sync reports success. Each
     * reload runs on its own thread.
     */
    public class ModuleRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Success defaults to 0 when the extra is missing, so only an explicit 1 triggers the
            // reload.
            int success_status = intent.getIntExtra("Success", 0);
            if (success_status == 1) {
                // the channel rows show only channels that have modules: reload them too
                setUpLocalChannelData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setOverallDashboardCount();
                    }
                }).start();
            }


        }
    }


    /**
     * Same reload as ModuleRequestReceiver, triggered by the channel sync broadcast instead.
     */
    public class ChannelRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_CHANNEL_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            int success_status = intent.getIntExtra("Success", 0);
            if (success_status == 1) {
                setUpLocalChannelData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setOverallDashboardCount();
                    }
                }).start();
            }


        }
    }


    /**
     * Array adapter for the overview channel rows. Each row shows the channel name, its module
     * count from channlesModCount, a colored initial background and the channel image or a default
     * image. The description is set but hidden.
     */
    public class ChannelListAdapter extends ArrayAdapter<ContentListDataBean> implements Filterable {
        private List<ContentListDataBean> items = new ArrayList<>();
        private List<ContentListDataBean> filteredData;
        Context context;
        int resourceId;

        public ChannelListAdapter(Context context, int resource, List<ContentListDataBean> objects) {
            super(context, resource, objects);
            items.addAll(objects);
            this.filteredData = objects;
            this.context = context;
            this.resourceId = resource;
        }


        public ContentListDataBean getSelectedItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.channel_home_list_single_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.channel_name.setText(filteredData.get(position).getChannel_name());
            holder.channel_desc.setText(filteredData.get(position).getChannel_desc());
            holder.channel_desc.setVisibility(View.GONE);

            try {
                // The count text comes from the field map. Example: an entry "5" shows "5
                // Modules", and a channel with no entry shows "0 Modules".
                if (channlesModCount.get(filteredData.get(position).getChid()) != null) {
                    holder.channel_modules.setText(channlesModCount.get(filteredData.get(position).getChid()) + " Modules");
                } else {
                    holder.channel_modules.setText("0 Modules");
                }
            } catch (Exception e) {
            }

            // Backgrounds cycle through four colors by position. Example: position 5 gives 5 % 4 =
            // 1, purple.
            if (position % 4 == 0) {
                holder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_orange_bg);
            } else if (position % 4 == 1) {
                holder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_purple_bg);
            } else if (position % 4 == 2) {
                holder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_pink_bg);
            } else {
                holder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_yellow_bg);
            }
            try {
                holder.acc_logo_text.setVisibility(View.GONE);
                holder.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());
                // A channel with an image loads it into the logo. Otherwise the default channel
                // image is set, and the logo's visibility is left as it is.
                if (filteredData.get(position).getChannel_image() != null && !filteredData.get(position).getChannel_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(context, true);
                    imageLoader.DisplayContentImage(filteredData.get(position).getChannel_image(), holder.accountLogo, 200, holder.acc_logo_text);
                    holder.accountLogo.setVisibility(View.VISIBLE);
                } else {
                    holder.accountLogo.setImageResource(R.drawable.channels_default_image);
                }

            } catch (Exception e) {
            }


            // Same sizing as the pins image: a third of the screen width, with the height at width
            // / 1.77777778.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int width = (int) (metrics.widthPixels / 3);
            holder.accountLogo.requestLayout();
            holder.accountLogo.getLayoutParams().width = width;
            holder.accountLogo.getLayoutParams().height = (int) (width / 1.77777778);
            if (position == filteredData.size() - 1) {
                holder.bottomView.setVisibility(View.GONE);
            } else {
                holder.bottomView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int arg0) {
            return true;
        }

        private class ViewHolder {
            TextView channel_name, channel_desc, channel_modules, acc_logo_text;
            ImageView accountLogo;
            View bottomView;

            ViewHolder(View view) {
                channel_name = (TextView) view.findViewById(R.id.channelName);
                channel_desc = (TextView) view.findViewById(R.id.channelDesc);
                channel_modules = (TextView) view.findViewById(R.id.channelModules);
                accountLogo = (ImageView) view.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) view.findViewById(R.id.accountImageText);
                bottomView = view.findViewById(R.id.bottomView);
            }
        }

    }

    /**
     * When the fragment's menu becomes visible, restores a saved search and, if there is none,
     * refreshes the messages, image, pins and notifications. It also reloads module names and
     * recounts the dashboard. The try also covers calls that arrive before onCreateView has set
     * the views or the database handler.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            System.out.println("on menu visibilty called");
            try {
                if (!homeSearchStr.equals("")) {
                    inputSearch.setText(homeSearchStr);
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                }
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the post, because the search text may change
                        // between posting and running.
                        if (homeSearchStr.equals("")) {
                            setHomeMessageView();
                            setHomeImage();
                            setUpLocalMyPinsData();
                            setUpNotificationView();
                        }
                    }
                });

                // Module names are read synchronously on the main thread, and the dashboard counts
                // then run on a worker.
                channelModTitels = infogeonDatabaseHandler.getAllChannelModuleName(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setOverallDashboardCount();
                    }
                }).start();
            } catch (Exception e) {

            }


        }
    }

    /**
     * Looks up the form by nid and opens it. A customer form without an account goes to the
     * account picker. Any other form opens in one of four form screens, with extras parsed from
     * the stored form. Any failure, such as a non-numeric value in a parsed field, is swallowed
     * and nothing opens.
     */
    private void openFormFromNid(String nid, String custGuid,boolean fromPin) {
        try {
            List<ReportListBean> reportList = infogeonDatabaseHandler.getReportListFromNid(nid);
            if (reportList.size() > 0) {
                ReportListBean reportDataBean = reportList.get(0);
                // Only the combination of a customer form and account guid "0" goes to the picker.
                // A pin that stored an account guid skips the picker and opens the form for that
                // account.
                if (reportDataBean.getIs_customer_form().equals("1") && custGuid.equals("0")) {
                    channelIsFromHome = true;
                    Intent i = new Intent(getActivity(), AccountSelectActivity.class);
                    i.putExtra("nid", nid);
                    startActivity(i);

                } else {

                    Intent i;
                    // The screen is chosen by code and by whether the rules contain "branching".
                    // Code "0" goes to the on-demand screens and code "1" with branching to the
                    // branch sales screen. Every other case, including any other code, goes to
                    // SalesCaptureFormActivity.
                    if (reportDataBean.getCode().equals("0") && reportDataBean.getRules().contains("branching")) {
                        i = new Intent(getActivity(), OnDemandFromBranchActivity.class);
                    } else if (reportDataBean.getCode().equals("0")) {
                        i = new Intent(getActivity(), OnDemandFromActivity.class);
                    } else if (reportDataBean.getCode().equals("1") && reportDataBean.getRules().contains("branching")) {
                        i = new Intent(getActivity(), SalesCaptureBranchFormActivity.class);
                    } else {
                        i = new Intent(getActivity(), SalesCaptureFormActivity.class);
                    }
                    i.putExtra("nid", String.valueOf(reportDataBean.getNid()));
                    i.putExtra("rid", String.valueOf(reportDataBean.getRid()));
                    i.putExtra("rdid", String.valueOf(reportDataBean.getRdid()));
                    i.putExtra("title", String.valueOf(reportDataBean.getTitle()));
                    i.putExtra("gps", String.valueOf(reportDataBean.getGps()));
                    // The due date is always the current time from InfogeonUtil.getUnixTime.
                    i.putExtra("duedate", InfogeonUtil.getUnixTime());
                    i.putExtra("cust_guid", custGuid);
                    // The numeric extras are parsed from the stored strings, so each of these
                    // fields must hold a valid integer or float or the form does not open.
                    i.putExtra("code", Integer.parseInt(reportDataBean.getCode()));
                    i.putExtra("volume", Float.parseFloat(reportDataBean.getVolume()));
                    i.putExtra("revenue", Integer.parseInt(reportDataBean.getRevenue()));
                    i.putExtra("comment", Integer.parseInt(reportDataBean.getComment()));
                    i.putExtra("discount", Float.parseFloat(reportDataBean.getDiscount()));
                    i.putExtra("occurrence_type", 1);
                    i.putExtra("account_name", "");
                    i.putExtra("barcode", Integer.parseInt(reportDataBean.getBarcode()));
                    i.putExtra("gps_mandatory", reportDataBean.getGpsMandatory());
                    i.putExtra("revenue_mandatory", reportDataBean.getRevenueMandatory());
                    i.putExtra("discount_mandatory", reportDataBean.getDiscountMandatory());
                    i.putExtra("comment_mandatory", reportDataBean.getCommentMandatory());

                    startActivity(i);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each call starts its own thread, and nothing here stops an earlier search still running.
     */
    private void setUpLocalHomeSearchData() {
        new Thread(new Runnable() {
            @Override
            public void run() {


                getOfflineHomeSearchData();
            }
        }).start();
    }

    /**
     * Builds the search result on a worker thread from the current field text and posts it to the
     * main thread, where the adapter is set only if the text still matches.
     */
    private void getOfflineHomeSearchData() {
        try {
            ArrayList<ContentListDataBean> channelList = infogeonDatabaseHandler.getAllChannelList("", "");
            channelModDocTitels = infogeonDatabaseHandler.getAllChannelModuleName(2);

            ArrayList<String> chArray = new ArrayList<>();
            // A local channel count and active module list are built here the same way as in
            // setOverallDashboardCount, but from the channlesModCount field. The search therefore
            // sees only active modules of channels that have an entry there.
            int channelCountValue = 0;
            for (int i = 0; i < channelList.size(); i++) {
                if (channlesModCount.get((channelList.get(i).getChid())) != null) {
                    channelCountValue = channelCountValue + 1;
                    chArray.add(channelList.get(i).getChid());
                }

            }
            ArrayList<String> moduleActiveList = infogeonDatabaseHandler.getAllActvieModulesList("", chArray);
            final String pinsSearch = inputSearch.getText().toString().trim();
            // The trimmed text is split on single spaces. Doubled spaces leave empty words, and an
            // empty word keeps every row in the name filter, because contains("") is true.
            String[] arr = pinsSearch.split(" ");
            ArrayList<MyPinsDataBean> tempHomeSearch = null;
            ArrayList<MyPinsDataBean> myHomeSearch = null;

            // The first word queries the database, the others filter its result by name
            for (int i = 0; i < arr.length; i++) {
                if (i == 0) {
                    myHomeSearch = infogeonDatabaseHandler.getAllContentSearch(arr[i], channlesModCount, moduleActiveList);
                    // tempHomeSearch keeps the first query's rows, because myHomeSearch is cleared
                    // and refilled from this copy for each later word.
                    tempHomeSearch = (ArrayList<MyPinsDataBean>) myHomeSearch.clone();
                } else {
                    myHomeSearch.clear();
                    for (int j = 0; j < tempHomeSearch.size(); j++) {
                        if (tempHomeSearch.get(j).getChannel_name().toLowerCase().contains(arr[i].toLowerCase())) {
                            myHomeSearch.add(tempHomeSearch.get(j));
                        }
                    }
                }
            }
            // The adapter gets a copy of this search's result.
            final ArrayList<MyPinsDataBean> copyCollections = (ArrayList<MyPinsDataBean>) myHomeSearch.clone();
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The field text is read again here on the main thread. If it was cleared
                    // while the query ran, the overview is restored instead of showing results for
                    // the old text. A result for text that has since changed is dropped, since
                    // the newer search posts its own.
                    if (!inputSearch.getText().toString().equals("") && !inputSearch.getText().toString().trim().equals(pinsSearch)) {
                        return;
                    }
                    if (!inputSearch.getText().toString().equals("")) {
                        home_overallView.setVisibility(View.GONE);
                        home_list_view.setVisibility(View.VISIBLE);

                        // Each result gets a new adapter, which replaces the previous one on the
                        // list.
                        homeSearchAdapter = new MyHomeSearchAdapter(getActivity(), R.layout.channel_list_overview_single_layout, copyCollections);
                        home_list_view.setAdapter(homeSearchAdapter);
                        homeSearchAdapter.notifyDataSetChanged();
                    } else {
                        home_overallView.setVisibility(View.VISIBLE);
                        home_list_view.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    }
                }
            });


        } catch (Exception e) {
        }

    }


    /**
     * Recycler adapter for search results. Rows with chid "0" are section headers that show only
     * their name. Other rows show the name with the search words colored, a type label, an
     * optional subtitle and an icon, image or initial chosen by type.
     */
    public class MyHomeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MyPinsDataBean> items = new ArrayList<>();
        private List<MyPinsDataBean> filteredData;
        Context context;
        int resourceId;


        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules, acc_logo_text, homeHeader;
            ImageView accountLogo;
            View bottomView;
            RelativeLayout overAllRelative;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                homeHeader = (TextView) itemView.findViewById(R.id.homeHeaderText);
                overAllRelative = (RelativeLayout) itemView.findViewById(R.id.overAllRelative);
                bottomView = itemView.findViewById(R.id.bottomView);
                itemView.setOnClickListener(this);


            }

            @Override
            public void onClick(View v) {
                // Header rows have chid "0" and are not clickable
                if (!filteredData.get(getPosition()).getChid().equals("0")) {
                    OnRecycleClickMyHome(filteredData.get(getPosition()));
                }

            }

        }


        public MyHomeSearchAdapter(Context context, int resource, List<MyPinsDataBean> objects) {
            items.addAll(objects);
            this.filteredData = objects;
            this.context = context;
            this.resourceId = resource;
        }


        @Override
        public int getItemCount() {
            return filteredData.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_home_list_single_layout, null);
            return new ListHeaderViewHolder(itemView);
        }

        public MyPinsDataBean getSelectedItem(int position) {
            return filteredData.get(position);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ListHeaderViewHolder accHolder = (ListHeaderViewHolder) holder;

            // A header row hides the normal row and its divider and shows the header text instead.
            if (filteredData.get(position).getChid().equals("0")) {
                accHolder.overAllRelative.setVisibility(View.GONE);
                accHolder.bottomView.setVisibility(View.GONE);
                accHolder.homeHeader.setVisibility(View.VISIBLE);
                accHolder.homeHeader.setText(filteredData.get(position).getChannel_name());
            } else {
                accHolder.overAllRelative.setVisibility(View.VISIBLE);
                accHolder.bottomView.setVisibility(View.VISIBLE);
                accHolder.homeHeader.setVisibility(View.GONE);
                // The name is colored with the field's current text, so rows bound after further
                // typing use the newer words.
                String s = inputSearch.getText().toString().trim();
                String nameText = filteredData.get(position).getChannel_name();
                CharSequence chName = highlight(s, nameText);
                accHolder.channel_name.setText(chName);


                // Search rows add type 4, Document, to the pin types. Any other type is treated as
                // a form.
                if (filteredData.get(position).getPin_type().equals("0")) {
                    accHolder.channel_desc.setText("Channel");
                } else if (filteredData.get(position).getPin_type().equals("2")) {
                    accHolder.channel_desc.setText("Account");
                } else if (filteredData.get(position).getPin_type().equals("4")) {
                    accHolder.channel_desc.setText("Document");
                } else if (filteredData.get(position).getPin_type().equals("1")) {
                    accHolder.channel_desc.setText("Module");
                } else {
                    // Form rows are told apart by isCustomerForm: "0" is a plain form, anything
                    // else an account form.
                    if (filteredData.get(position).getIsCustomerForm().equals("0")) {
                        accHolder.channel_desc.setText("Form");
                    } else {
                        accHolder.channel_desc.setText("Account - Form");
                    }

                }

                // Only module and document rows show the subtitle line.
                if (filteredData.get(position).getPin_type().equals("1") || filteredData.get(position).getPin_type().equals("4")) {
                    accHolder.channel_modules.setVisibility(View.VISIBLE);
                } else {
                    accHolder.channel_modules.setVisibility(View.GONE);
                }

                if (filteredData.get(position).getPin_type().equals("1")) {
                    if (channelModTitels.get(filteredData.get(position).getChid()) != null) {
                        accHolder.channel_modules.setText(channelModTitels.get(filteredData.get(position).getChid()));
                    } else {
                        accHolder.channel_modules.setText("");
                    }

                } else {

                    // Other rows look up their subtitle by form guid in channelModDocTitels and
                    // get an empty text when there is no entry. The line stays hidden for every
                    // type except documents.
                    if (channelModDocTitels.get(filteredData.get(position).getForm_guid()) != null) {
                        accHolder.channel_modules.setText(channelModDocTitels.get(filteredData.get(position).getForm_guid()));
                    } else {
                        accHolder.channel_modules.setText("");
                    }
                }


                if (filteredData.get(position).getPin_type().equals("4")) {
                    accHolder.accountLogo.setVisibility(View.VISIBLE);
                    accHolder.acc_logo_text.setVisibility(View.GONE);
                    // The icon follows doc_type, and any value not listed gets the quiz icon.
                    // items holds the same rows in the same order as filteredData, so both lists
                    // give the same document at this position.
                    if (filteredData.get(position).getDoc_type().equals("mp3")) {
                        accHolder.accountLogo.setImageResource(R.drawable.ic_doc_audio_icon);
                    } else if (items.get(position).getDoc_type().equals("mp4")) {
                        accHolder.accountLogo.setImageResource(R.drawable.ic_doc_video_icon);
                    } else if (items.get(position).getDoc_type().equals("word")) {
                        accHolder.accountLogo.setImageResource(R.drawable.ic_doc_word_icon);
                    } else if (items.get(position).getDoc_type().equals("powerpoint")) {
                        accHolder.accountLogo.setImageResource(R.drawable.ic_doc_ppt_icon);
                    } else if (items.get(position).getDoc_type().equals("link")) {
                        accHolder.accountLogo.setImageResource(R.drawable.ic_doc_link_icon);
                    } else if (items.get(position).getDoc_type().equals("pdf")) {
                        accHolder.accountLogo.setImageResource(R.drawable.ic_doc_pdf_icon);
                    } else if (items.get(position).getDoc_type().equals("html5")) {
                        accHolder.accountLogo.setImageResource(R.drawable.ic_doc_html_icon);
                    } else {
                        accHolder.accountLogo.setImageResource(R.drawable.ic_doc_quiz_icon);
                    }

                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screenHeight = metrics.heightPixels;
                    // Document icons are narrower than channel images. Example: 1080 / 4.2 gives
                    // 257 px wide and 257 / 1.77777778 gives 144 px tall.
                    int width = (int) (metrics.widthPixels / 4.2);

                    accHolder.accountLogo.requestLayout();
                    accHolder.accountLogo.getLayoutParams().width = width;
                    accHolder.accountLogo.getLayoutParams().height = (int) (width / 1.77777778);
                } else if (filteredData.get(position).getPin_type().equals("0") || filteredData.get(position).getPin_type().equals("1")) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screenHeight = metrics.heightPixels;
                    int width = (int) (metrics.widthPixels / 3);
                    accHolder.accountLogo.requestLayout();
                    accHolder.accountLogo.getLayoutParams().width = width;
                    accHolder.accountLogo.getLayoutParams().height = (int) (width / 1.77777778);

                    accHolder.accountLogo.setVisibility(View.VISIBLE);
                    accHolder.acc_logo_text.setVisibility(View.GONE);
                    ImageLoader imageLoader = new ImageLoader(context, true);
                    imageLoader.DisplayContentImage(filteredData.get(position).getChannel_image(), accHolder.accountLogo, 200, accHolder.acc_logo_text);
                } else if (filteredData.get(position).getPin_type().equals("2")) {
                    accHolder.accountLogo.setVisibility(View.GONE);
                    accHolder.acc_logo_text.setVisibility(View.VISIBLE);
                    accHolder.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());
                } else {
                    accHolder.accountLogo.setVisibility(View.GONE);
                    accHolder.acc_logo_text.setVisibility(View.GONE);
                    accHolder.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());

                }
            }
        }



        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int arg0) {
            return true;
        }


    }

    /**
     * Closes the keyboard first, then opens the screen for the row type, as for pins. Forms always
     * open without an account guid, and documents (type 4) open module details with the document.
     */
    private void OnRecycleClickMyHome(final MyPinsDataBean raw) {
        // Send data to next activity
        closeKeyBoard();
        if (raw.getPin_type().equals("0")) {
            Intent i = new Intent(getActivity(), ChannelDetailsActivity.class);
            i.putExtra("chid", raw.getChid());
            startActivity(i);
        } else if (raw.getPin_type().equals("1")) {
            Intent i = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            i.putExtra("mid", raw.getChid());
            startActivity(i);
        } else if (raw.getPin_type().equals("2")) {

            // Account rows open only when their chid is in accountsGuids, which
            // getOfflineMyPinsData fills; before the first pins load a tap does nothing.
            if (accountsGuids.get(raw.getChid()) != null) {
                Intent i = new Intent(getActivity(), AccountDetailsActivityParallaxView.class);
                i.putExtra("guid", accountsGuids.get(raw.getChid()));
                startActivity(i);
            }


        } else if (raw.getPin_type().equals("3")) {
            // Search always opens forms with account guid "0", so customer forms go through the
            // account picker.
            openFormFromNid(raw.getChid(), "0",false);
        } else if (raw.getPin_type().equals("4")) {
            // For a document row the chid is the document and the form guid is its module id.
            Intent i = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            i.putExtra("docFile", raw.getChid());
            i.putExtra("mid",  raw.getForm_guid());
            startActivity(i);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets up left swipe on the pins list with no dragging. A completed swipe deletes the pin
     * through removeItem, and while swiping a delete background and icon are drawn behind the row.
     * Any helper attached before is detached first.
     */
    private void initSwipe() {

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // getAdapterPosition gives the row's position when the swipe completes. removeItem
                // deletes that pin from the database and from the list.
                int position = viewHolder.getAdapterPosition();
                if (swipeDir == ItemTouchHelper.LEFT) {
                    if (my_pins_adapter != null) {
                        my_pins_adapter.removeItem(position);

                    }

                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {


                    int position = viewHolder.getAdapterPosition();

                    // Draw the red delete background
                    View itemView = viewHolder.itemView;
                    // The icon box uses a third of the row height on each side. Example: a 150 px
                    // row gives 50, so the icon fills a 50 x 50 box from 100 px to 50 px left of
                    // the right edge, vertically centered.
                    float height = (itemView.getBottom() - itemView.getTop()) / 3f;
                    System.out.println("dx>>>" + dX);
                    // The condition holds only for a leftward offset, that is dX below 0. The red
                    // area grows from the right edge by the swiped distance: dX = -200 fills the
                    // rightmost 200 px.
                    if (dX != 0 && !(dX > 0)) {
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, p);
                        // Calculate position of delete icon
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);

                        float iconTop = itemView.getTop() + height;
                        float iconMargin = height;
                        float iconLeft = itemView.getRight() - 2 * height;
                        float iconRight = itemView.getRight() - height;
                        float iconBottom = itemView.getBottom() - iconMargin;
                        RectF icon_dest = new RectF(iconLeft, iconTop, iconRight, iconBottom);

                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                // The superclass call moves the row itself by dX, so the background drawn above
                // shows in the gap it leaves.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        if (pinsTouchHelper != null) {
            pinsTouchHelper.attachToRecyclerView(null);
        }
        pinsTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        pinsTouchHelper.attachToRecyclerView(mypins_listview);
    }

    /**
     * Highlight the result text.
     *
     * @param query Highlight query.
     * @param nameText Text to highlight in.
     * @return Highlight result.
     */
    public CharSequence highlight(String query, String nameText) {
        // Colors every match of each query word in the name. Matching runs on a copy with accents
        // removed and in lower case, while the spans go on the original text at the same indices.
        // Example: "caf" in "Café Menu": NFD splits é into e plus a mark, the mark is dropped to
        // give "cafe menu", "caf" is found at 0, and characters 0 to 3 of the original are
        // colored.
        String normalizedTitle = Normalizer.normalize(nameText, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        String[] arr = query.split(" ");
        CharSequence result = nameText;
        for (int i = 0; i < arr.length; ++i) {
            final String compareWith = arr[i];
            // An empty word would match at the same index forever
            if (compareWith.isEmpty()) {
                continue;
            }
            // The Math.min clamps below keep each span inside the original text when the
            // normalized copy and the original differ in length.
            int foundIndex = normalizedTitle.indexOf(compareWith.toLowerCase());

            if (foundIndex < 0) {
                continue;
            } else {
                // Wrapping the previous result keeps the spans set for earlier words, so each
                // word's matches stay colored.
                final SpannableString spannable = new SpannableString(result);

                while (foundIndex >= 0) {
                    final int startAt = Math.min(foundIndex, result.length());
                    final int endAt = Math.min(foundIndex + compareWith.length(), result.length());

                    new StyleSpan(android.graphics.Typeface.BOLD);
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)),
                            startAt,
                            endAt,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The next search starts at the end of this match, so matches do not overlap.
                    // Example: "aa" in "aaaa" colors 0 to 2 and then 2 to 4.
                    foundIndex = normalizedTitle.indexOf(compareWith.toLowerCase(), endAt);
                }
                result = spannable;
            }
        }

        return result;
    }


}
