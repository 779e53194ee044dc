/*
 * A dashboard fragment that reads leads from the local database and shows them in five sections:
 * due today, due this week, unattended, new and total. Each section shows at most three rows, with
 * a "+N more" row that opens MoreLeadsActivity. It also shows an action count, a win percentage
 * drawn as a partly covered circle, and an average deal velocity in days. addViewsDynamically
 * rebuilds all of this and runs from onResume, from the broadcast receiver after a successful
 * download, and from the filter dialog. The filter dialog builds checkbox rows from lead config
 * data and saves the ticked ids in static lists on HomePageActivity. It then replaces the sections
 * with one filtered total list, which onResume restores later. Pull-to-refresh starts
 * DownloadLeadService, and the inner receiver registered in onCreateView and unregistered in
 * onDestroyView handles its reply.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The host must be a HomePageActivity: onCreateView casts getActivity() to it, and the filter code
 * reads and writes that class's static row and selection lists.
 */
public class LeadsActivity extends Fragment {

    EditText inputSearch;
    /**
     * Handler on the main looper. It runs the 100 ms delayed resize of the win circle and the
     * scroll or navigation that follows a tap on the new-leads banner, so both touch views on the
     * UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    private SharedPreferences sharedPreferences;
    CustomFontTextView due_title, newLeadsTitle;
    /**
     * One adapter per section. adapter backs due today, adapter2 due this week, adapter3 new
     * leads, adapter4 unattended and adapter5 the total list, which is also used for the filtered
     * results.
     */
    ViewListAdapter adapter, adapter2, adapter3, adapter4, adapter5;
    LinearLayout due_listview, due_week_listview, new_leads_listview, unattended_listview, total_listview, newLeadsView, newActionsView;
    AppCompatActivity activity;
    TextView dueMoreText, dueWeekMoreText, newLeadsMoreText, unattendedLeadsMoreText, totalLeadsMoreText, actionCountTextView;
    ImageView im_back, add_button, dueMore, dueWeekMore, totalLeadsMore, newLeadsMore, unattendedLeadsMore;
    CardView cardSearchTop;
    ImageView dashboardImage;
    /**
     * Backing lists for the sections. Each is replaced by a fresh database result on every
     * rebuild. allLeads is also replaced by the filter OK handler with getAllLeads before
     * filtering.
     */
    List<LeadsBean> reportListDB = new ArrayList<LeadsBean>();
    List<LeadsBean> dueforDay = new ArrayList<LeadsBean>();
    List<LeadsBean> dueforWeek = new ArrayList<LeadsBean>();
    List<LeadsBean> newLeads = new ArrayList<LeadsBean>();
    List<LeadsBean> allLeads = new ArrayList<LeadsBean>();
    List<LeadsBean> unattendedLeads = new ArrayList<LeadsBean>();
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ScrollView scrollView;
    TextView leadCount, newLeadsCountTv, tvWinPercent, leadVelocityTv, tvHeading;
    ActionBar actionBar;
    AppBarLayout appBar;
    RelativeLayout dueforweekRl, duefordayRL, newLeadsRL, unattendedLeadsRL, totalLeadsRl, winPercentageRl;
    SwipeRefreshLayout swipeView;
    ProgressBar progressBar;
    /**
     * Win rate in whole percent. It keeps this starting value until a rebuild finds a nonzero
     * getMTDLeadsCount. It sets the height of viewEmpty and decides whether the circle backgrounds
     * are transparent.
     */
    int percentage = -4535435;
    int size;
    long millisInDay = 86400000L;

    /**
     * Row counts per section. Each starts as the database count and is lowered to 3 when larger,
     * so after the check it equals the number of rows inflated into that section.
     */
    int dueTodayShown = 0, dueThisWeekShown = 0, newLeadsShown = 0, unattendedShown = 0, totalShown = 0;
    LinearLayout moreDueLL, moreDueWeekLL, moreNewLeadsLL, unattendedLeadsLL, totalLeadsLL;
    View view1;
    /**
     * Screen density read in onViewCreated. The delayed resize in addViewsDynamically multiplies
     * it by 85 to get the circle size in pixels, so onViewCreated must run before that resize
     * fires.
     */
    float dense;
    /**
     * Set to 1 when a swipe starts a download. The receiver shows a "Leads Updated" toast only
     * while it is 1, then resets it, so only a user refresh produces the toast.
     */
    int flagIsRefreshed = 0;
    Toolbar toolbar;

    ImageView im_search;
    /**
     * Current user id from the "infogeon" preferences. The row adapter compares it with each
     * lead's creator to label the lead "Myself".
     */
    private String uid = "";
    RelativeLayout dueRL, dealStageRL, campaignRL, productRL;
    LinearLayout dueinContents, dealContents, productContents, campaignContents;
    ImageView dueinIV, dealIV, productIV, campaignIV;
    /**
     * Expansion state of the four filter groups. Each header handler clears the other three before
     * toggling its own, so at most one group is open at a time.
     */
    boolean dueFlag = false, dealFlag = false, productFlag = false, campaignFlag = false;
    LeadsRequestReceiver requestReceiver;
    /**
     * True only while a swipe-started download is pending. The receiver uses it to stop the
     * refresh spinner and then clears it.
     */
    boolean leadSwipe = false;
    View leadsScrollView;
    RelativeLayout emptyRelative;

    public static final int REQUEST_CODE = 1;
    /**
     * Pinned lead ids, keyed and valued by the id as a string. The map is static, so it outlives
     * this fragment. addViewsDynamically reloads it from the database, and the pin toggle in the
     * adapter updates it together with the database rows.
     */
    public static HashMap<String, String> leadsPinInfo = new LinkedHashMap<>();

    /**
     * Inflates the layout, installs the fragment's toolbar as the host action bar, looks up every
     * view, registers the broadcast receiver and wires all click handlers. No section is filled
     * here; the first data arrives when onResume calls addViewsDynamically.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_leads, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Leads");
        toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);
        due_title = (CustomFontTextView) view.findViewById(R.id.due_title);
        // Both casts throw if the fragment is attached to any other activity type, so this
        // fragment can only live inside HomePageActivity.
        actionBar = ((HomePageActivity) getActivity()).getSupportActionBar();
        final HomePageActivity activity = (HomePageActivity) this.getActivity();
        this.activity = (AppCompatActivity) getActivity();
        this.activity.setSupportActionBar(toolbar);
        this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        // The drawer is looked up in the host's layout, not the fragment's. The null checks in the
        // navigation listeners keep a tap harmless when the host layout has no drawer_layout.
        final DrawerLayout mDrawerLayout =
                (DrawerLayout) this.getActivity().findViewById(R.id.drawer_layout);
        activity.navigationDrawer(mDrawerLayout, (ListView) this.getActivity().findViewById(R.id.left_drawer), 0);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // Created before any listener or rebuild can run; addViewsDynamically, the filter dialog
        // and the adapter's pin toggle all use this handler.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // An empty uid is the default when the preference is absent. In that case only leads whose
        // creator field is also empty are labeled "Myself".
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        add_button = (ImageView) view.findViewById(R.id.add_button);
        moreDueLL = (LinearLayout) view.findViewById(R.id.moreDueLL);
        moreDueWeekLL = (LinearLayout) view.findViewById(R.id.moreDueWeekLL);
        moreNewLeadsLL = (LinearLayout) view.findViewById(R.id.moreNewLeadsLL);
        unattendedLeadsLL = (LinearLayout) view.findViewById(R.id.unattendedLeadsLL);
        totalLeadsLL = (LinearLayout) view.findViewById(R.id.totalLeadsLL);
        cardSearchTop = (CardView) view.findViewById(R.id.account_top_view);
        inputSearch = (EditText) view.findViewById(R.id.ed_account_search);
        im_back = (ImageView) view.findViewById(R.id.im_back_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        im_search = (ImageView) view.findViewById(R.id.filter_button);
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        dueMoreText = (TextView) view.findViewById(R.id.dueMoreText);
        actionCountTextView = (TextView) view.findViewById(R.id.actionCountTextView);
        dueMore = (ImageView) view.findViewById(R.id.dueMore);
        dueWeekMore = (ImageView) view.findViewById(R.id.dueWeekMore);
        totalLeadsMore = (ImageView) view.findViewById(R.id.totalLeadsMore);
        newLeadsMore = (ImageView) view.findViewById(R.id.newLeadsMore);
        unattendedLeadsMore = (ImageView) view.findViewById(R.id.unattendedLeadsMore);
        due_listview = (LinearLayout) view.findViewById(R.id.due_listview);
        dashboardImage = (ImageView) view.findViewById(R.id.dashboardImage);
        winPercentageRl = (RelativeLayout) view.findViewById(R.id.winPercentageRl);
        tvHeading = (TextView) view.findViewById(R.id.tvHeading);
        leadCount = (TextView) view.findViewById(R.id.leadCount);
        newLeadsCountTv = (TextView) view.findViewById(R.id.newLeadsCountTv);
        dueWeekMoreText = (TextView) view.findViewById(R.id.dueWeekMoreText);
        newLeadsMoreText = (TextView) view.findViewById(R.id.newLeadsMoreText);
        unattendedLeadsMoreText = (TextView) view.findViewById(R.id.unattendedLeadsMoreText);
        totalLeadsMoreText = (TextView) view.findViewById(R.id.totalLeadsMoreText);
        tvWinPercent = (TextView) view.findViewById(R.id.tvWinPercent);
        leadVelocityTv = (TextView) view.findViewById(R.id.leadVelocityTv);
        duefordayRL = (RelativeLayout) view.findViewById(R.id.duefordayRL);
        dueforweekRl = (RelativeLayout) view.findViewById(R.id.dueforweekRl);
        newLeadsRL = (RelativeLayout) view.findViewById(R.id.newLeadsRL);
        totalLeadsRl = (RelativeLayout) view.findViewById(R.id.totalLeadsRl);
        unattendedLeadsRL = (RelativeLayout) view.findViewById(R.id.unattendedLeadsRL);
        due_week_listview = (LinearLayout) view.findViewById(R.id.due_week_listview);
        new_leads_listview = (LinearLayout) view.findViewById(R.id.new_leads_listview);
        unattended_listview = (LinearLayout) view.findViewById(R.id.unattended_listview);
        total_listview = (LinearLayout) view.findViewById(R.id.total_listview);
        newLeadsView = (LinearLayout) view.findViewById(R.id.newLeadsView);
        newActionsView = (LinearLayout) view.findViewById(R.id.newActionsView);
        newLeadsTitle = (CustomFontTextView) view.findViewById(R.id.newLeadsTitle);
        leadsScrollView = view.findViewById(R.id.leadsScrollView);

        // A new receiver is registered each time the view is created, and onDestroyView
        // unregisters it. This keeps broadcasts from calling addViewsDynamically after the views
        // it fills are gone.
        requestReceiver = new LeadsRequestReceiver();
        //register your  receiver
        IntentFilter filter = new IntentFilter(LeadsActivity.LeadsRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(requestReceiver, filter);

        // The three colors cycle on the spinner while a refresh is pending. The spinner is stopped
        // either here when offline or by the receiver when the download reply arrives.
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);

        // Each "+N more" row opens MoreLeadsActivity with a filter key that names its section:
        // duefortheday, duefortheweek, totalleads, newleads or unattendedleads. The receiving
        // screen picks its list from that key.
        moreDueLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), MoreLeadsActivity.class);
                myIntent.putExtra("filter", "duefortheday");
                startActivity(myIntent);
            }
        });

        moreDueWeekLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), MoreLeadsActivity.class);
                myIntent.putExtra("filter", "duefortheweek");
                startActivity(myIntent);
            }
        });

        totalLeadsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), MoreLeadsActivity.class);
                myIntent.putExtra("filter", "totalleads");
                startActivity(myIntent);
            }
        });

        moreNewLeadsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), MoreLeadsActivity.class);
                myIntent.putExtra("filter", "newleads");
                startActivity(myIntent);
            }
        });

        unattendedLeadsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), MoreLeadsActivity.class);
                myIntent.putExtra("filter", "unattendedleads");
                startActivity(myIntent);
            }
        });

        // Leaves search mode: clears the query, hides the search card and shows the app bar again.
        // closeKeyBoard hides the keyboard 200 ms later, and any exception from these view calls
        // is dropped.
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

        // Clearing the hint on tap keeps the placeholder text from showing once the user starts
        // typing.
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputSearch.setHint("");
            }
        });

        // Pull-to-refresh. When online, it starts DownloadLeadService and sets both leadSwipe and
        // flagIsRefreshed, so the reply broadcast stops the spinner and shows a toast. When
        // offline, it stops the spinner at once and explains why with a snackbar.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (InfogeonUtil.isOnline(getActivity())) {
                    leadSwipe = true;
                    Intent i = new Intent(getActivity(), DownloadLeadService.class);
                    getActivity().startService(i);
                    flagIsRefreshed = 1;
                } else {
                    swipeView.setRefreshing(false);
                    swipeView.setEnabled(true);
                    // The snackbar is anchored to the fragment's root view, the view inflated at
                    // the top of onCreateView.
                    Snackbar snackbar = Snackbar
                            .make(view, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });

        // Opens AddNewLead. The new lead shows up when onResume rebuilds the sections on return.
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), AddNewLead.class);
                startActivity(myIntent);
            }
        });

        // Builds a fresh full-screen filter dialog on every tap. It holds four collapsible groups
        // of checkboxes made from lead config data, restores earlier ticks, and wires Cancel,
        // Clear and OK. Any exception while building is printed, and the dialog is then not shown.
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The full-screen theme and the MATCH_PARENT layout make the dialog cover the
                    // whole screen, and the title bar is removed before the content is set.
                    final Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreenTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.setContentView(R.layout.fragment_lead_filter);
                    dealStageRL = (RelativeLayout) dialog.findViewById(R.id.dealStageRL);
                    dueRL = (RelativeLayout) dialog.findViewById(R.id.dueRL);
                    productRL = (RelativeLayout) dialog.findViewById(R.id.productRL);
                    campaignRL = (RelativeLayout) dialog.findViewById(R.id.campaignRL);

                    dealIV = (ImageView) dialog.findViewById(R.id.dealIV);
                    dueinIV = (ImageView) dialog.findViewById(R.id.dueinIV);
                    productIV = (ImageView) dialog.findViewById(R.id.productIV);
                    campaignIV = (ImageView) dialog.findViewById(R.id.campaignIV);

                    dealContents = (LinearLayout) dialog.findViewById(R.id.dealContents);
                    dueinContents = (LinearLayout) dialog.findViewById(R.id.dueinContents);
                    productContents = (LinearLayout) dialog.findViewById(R.id.productContents);
                    campaignContents = (LinearLayout) dialog.findViewById(R.id.campaignContents);

                    final TextView cancelTv = (TextView) dialog.findViewById(R.id.cancelTv);
                    final TextView okTv = (TextView) dialog.findViewById(R.id.okTv);
                    TextView clearButton = (TextView) dialog.findViewById(R.id.clearButton);

                    // Accordion behavior. This header collapses the other three groups and resets
                    // their arrows, then toggles its own dealContents. An open group shows the
                    // drop_down_inverted arrow.
                    dealStageRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dueFlag = productFlag = campaignFlag = false;

                            dueinIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                            productIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                            campaignIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));

                            dueinContents.setVisibility(View.GONE);
                            productContents.setVisibility(View.GONE);
                            campaignContents.setVisibility(View.GONE);

                            if (dealFlag) {
                                dealContents.setVisibility(View.GONE);
                                dealIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                                dealFlag = false;
                            } else {
                                dealContents.setVisibility(View.VISIBLE);
                                dealIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_inverted));
                                dealFlag = true;
                            }
                        }
                    });

                    dueRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dealFlag = productFlag = campaignFlag = false;

                            dealIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                            productIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                            campaignIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));

                            dealContents.setVisibility(View.GONE);
                            productContents.setVisibility(View.GONE);
                            campaignContents.setVisibility(View.GONE);

                            if (dueFlag) {
                                dueinContents.setVisibility(View.GONE);
                                dueinIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                                dueFlag = false;
                            } else {
                                dueinContents.setVisibility(View.VISIBLE);
                                dueinIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_inverted));
                                dueFlag = true;
                            }
                        }
                    });

                    productRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dealFlag = dueFlag = campaignFlag = false;

                            dealIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                            dueinIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                            campaignIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));

                            dealContents.setVisibility(View.GONE);
                            dueinContents.setVisibility(View.GONE);
                            campaignContents.setVisibility(View.GONE);

                            if (productFlag) {
                                productContents.setVisibility(View.GONE);
                                productIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                                productFlag = false;
                            } else {
                                productContents.setVisibility(View.VISIBLE);
                                productIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_inverted));
                                productFlag = true;
                            }
                        }
                    });

                    campaignRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dealFlag = dueFlag = productFlag = false;

                            dealIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                            dueinIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                            productIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));

                            dealContents.setVisibility(View.GONE);
                            dueinContents.setVisibility(View.GONE);
                            productContents.setVisibility(View.GONE);

                            if (campaignFlag) {
                                campaignContents.setVisibility(View.GONE);
                                campaignIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_icon_new));
                                campaignFlag = false;
                            } else {
                                campaignContents.setVisibility(View.VISIBLE);
                                campaignIV.setImageDrawable(getResources().getDrawable(R.drawable.drop_down_inverted));
                                campaignFlag = true;
                            }
                        }
                    });

                    // The whole config table is read each time the dialog opens, so rows reflect
                    // the latest downloaded config.
                    infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
                    final ArrayList<LeadConfigBean> leadsCffig = infogeonDatabaseHandler.getAllLeadsConfigData();
                    int num_of_items = leadsCffig.size();
                    // The four shared row lists are cleared so they hold only this dialog's rows.
                    // The restore loops, Clear and OK all walk these lists and cast their entries
                    // back to the cell layout.
                    HomePageActivity.product.clear();
                    HomePageActivity.program.clear();
                    HomePageActivity.stages.clear();
                    HomePageActivity.sources.clear();

                    // Each config item becomes one checkbox_cell. The checkbox shows the config
                    // name, and the hidden idTv holds the config id. Selections are saved and
                    // matched by that id text, not by the visible name.
                    for (int i = 0; i < num_of_items; i++) {
                        View cellView = getActivity().getLayoutInflater().inflate(R.layout.checkbox_cell, null);
                        final CheckBox checkBox = (CheckBox) cellView.findViewById(R.id.checkBox);
                        final TextView idTv = (TextView) cellView.findViewById(R.id.idTv);
                        checkBox.setText(leadsCffig.get(i).getLead_config_name());
                        idTv.setText("" + leadsCffig.get(i).getLead_configid());
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }
                            }
                        });
                        // Type 1 rows go to dealContents and product, 2 to dueinContents and
                        // program, 3 to productContents and stages, 4 to campaignContents and
                        // sources. An item of any other type is inflated but never attached or
                        // recorded.
                        if (leadsCffig.get(i).getLead_config_type() == 1) {
                            dealContents.addView(cellView);
                            HomePageActivity.product.add(cellView);
                        } else if (leadsCffig.get(i).getLead_config_type() == 2) {
                            dueinContents.addView(cellView);
                            HomePageActivity.program.add(cellView);
                        } else if (leadsCffig.get(i).getLead_config_type() == 3) {
                            productContents.addView(cellView);
                            HomePageActivity.stages.add(cellView);
                        } else if (leadsCffig.get(i).getLead_config_type() == 4) {
                            campaignContents.addView(cellView);
                            HomePageActivity.sources.add(cellView);
                        }
                    }

                    cancelTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Restores earlier selections. For each saved id, every row of the group is
                    // checked and ticked when its idTv text matches, ignoring case. The casts
                    // assume checkbox_cell is a RelativeLayout whose first child is a LinearLayout
                    // holding the CheckBox at index 0 and the id TextView at index 1.
                    for (int l = 0; l < HomePageActivity.productArr.size(); l++) {
                        for (int m = 0; m < HomePageActivity.product.size(); m++) {
                            RelativeLayout relativeLayout = (RelativeLayout) dealContents.getChildAt(m);
                            LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                            TextView text = (TextView) linearLayout.getChildAt(1);
                            if (text.getText().toString().equalsIgnoreCase(HomePageActivity.productArr.get(l))) {
                                checkBox.setChecked(true);
                            }
                        }
                    }

                    for (int l = 0; l < HomePageActivity.programArr.size(); l++) {
                        for (int m = 0; m < HomePageActivity.program.size(); m++) {
                            RelativeLayout relativeLayout = (RelativeLayout) dueinContents.getChildAt(m);
                            LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                            TextView text = (TextView) linearLayout.getChildAt(1);
                            if (text.getText().toString().equalsIgnoreCase(HomePageActivity.programArr.get(l))) {
                                checkBox.setChecked(true);
                            }
                        }
                    }

                    for (int l = 0; l < HomePageActivity.stagesArr.size(); l++) {
                        for (int m = 0; m < HomePageActivity.stages.size(); m++) {
                            RelativeLayout relativeLayout = (RelativeLayout) productContents.getChildAt(m);
                            LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                            TextView text = (TextView) linearLayout.getChildAt(1);
                            if (text.getText().toString().equalsIgnoreCase(HomePageActivity.stagesArr.get(l))) {
                                checkBox.setChecked(true);
                            }
                        }
                    }

                    for (int l = 0; l < HomePageActivity.sourcesArr.size(); l++) {
                        for (int m = 0; m < HomePageActivity.sources.size(); m++) {
                            RelativeLayout relativeLayout = (RelativeLayout) campaignContents.getChildAt(m);
                            LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                            TextView text = (TextView) linearLayout.getChildAt(1);
                            if (text.getText().toString().equalsIgnoreCase(HomePageActivity.sourcesArr.get(l))) {
                                checkBox.setChecked(true);
                            }
                        }
                    }

                    // Clear unticks every row in all four groups but leaves the saved id lists
                    // alone. Dismissing with Cancel after Clear therefore keeps the old filter,
                    // and only OK replaces it.
                    clearButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            for (int p = 0; p < HomePageActivity.product.size(); p++) {
                                RelativeLayout relativeLayout = (RelativeLayout) HomePageActivity.product.get(p);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                checkBox.setChecked(false);
                            }

                            for (int p = 0; p < HomePageActivity.program.size(); p++) {
                                RelativeLayout relativeLayout = (RelativeLayout) HomePageActivity.program.get(p);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                checkBox.setChecked(false);
                            }

                            for (int p = 0; p < HomePageActivity.stages.size(); p++) {
                                RelativeLayout relativeLayout = (RelativeLayout) HomePageActivity.stages.get(p);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                checkBox.setChecked(false);
                            }

                            for (int p = 0; p < HomePageActivity.sources.size(); p++) {
                                RelativeLayout relativeLayout = (RelativeLayout) HomePageActivity.sources.get(p);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                checkBox.setChecked(false);
                            }


                        }
                    });

                    // Saves the ticked ids per group, filters all leads by them, and replaces the
                    // dashboard with the filtered total list. The result is also stored for
                    // onResume.
                    okTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Each flag becomes 1 when at least one row in its group is ticked. A
                            // group with no ticks places no restriction on the filter.
                            int productTicked = 0, programTicked = 0, stageTicked = 0, sourceTicked = 0;

                            // The saved list is cleared only when the group has rows. A group with
                            // no config rows keeps its old saved ids, but its flag stays 0, so
                            // those ids do not filter anything.
                            if (HomePageActivity.product.size() > 0) {
                                HomePageActivity.productArr.clear();
                            }
                            for (int p = 0; p < HomePageActivity.product.size(); p++) {
                                RelativeLayout relativeLayout = (RelativeLayout) HomePageActivity.product.get(p);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                TextView textView = (TextView) linearLayout.getChildAt(1);
                                if (checkBox.isChecked()) {
                                    HomePageActivity.productArr.add(textView.getText().toString());
                                    productTicked = 1;
                                }
                            }

                            if (HomePageActivity.program.size() > 0) {
                                HomePageActivity.programArr.clear();
                            }

                            for (int p = 0; p < HomePageActivity.program.size(); p++) {
                                RelativeLayout relativeLayout = (RelativeLayout) HomePageActivity.program.get(p);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                TextView textView = (TextView) linearLayout.getChildAt(1);
                                if (checkBox.isChecked()) {
                                    HomePageActivity.programArr.add(textView.getText().toString());
                                    programTicked = 1;
                                }
                            }

                            if (HomePageActivity.stages.size() > 0) {
                                HomePageActivity.stagesArr.clear();
                            }

                            for (int p = 0; p < HomePageActivity.stages.size(); p++) {
                                RelativeLayout relativeLayout = (RelativeLayout) HomePageActivity.stages.get(p);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                TextView textView = (TextView) linearLayout.getChildAt(1);
                                if (checkBox.isChecked()) {
                                    HomePageActivity.stagesArr.add(textView.getText().toString());
                                    stageTicked = 1;
                                }
                            }

                            if (HomePageActivity.sources.size() > 0) {
                                HomePageActivity.sourcesArr.clear();
                            }

                            for (int p = 0; p < HomePageActivity.sources.size(); p++) {
                                RelativeLayout relativeLayout = (RelativeLayout) HomePageActivity.sources.get(p);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                TextView textView = (TextView) linearLayout.getChildAt(1);
                                if (checkBox.isChecked()) {
                                    HomePageActivity.sourcesArr.add(textView.getText().toString());
                                    sourceTicked = 1;
                                }
                            }

                            allLeads = infogeonDatabaseHandler.getAllLeads();
                            ArrayList<LeadsBean> filteredList = new ArrayList<LeadsBean>();
                            for (int i = 0; i < allLeads.size(); i++) {
                                LeadsBean lead = allLeads.get(i);
                                int productMatches = 0, programMatches = 0, stageMatches = 0, sourceMatches = 0;
                                // A lead's value is converted with String.valueOf and must equal
                                // one of the saved id strings exactly. This match is
                                // case-sensitive, unlike the case-insensitive restore of ticks.
                                if (HomePageActivity.productArr.contains(String.valueOf(lead.getLeadProduct())) && productTicked != 0) {
                                    productMatches = 1;
                                }
                                if (HomePageActivity.programArr.contains(String.valueOf(lead.getLeadProgram())) && programTicked != 0) {
                                    programMatches = 1;
                                }
                                if (HomePageActivity.stagesArr.contains(String.valueOf(lead.getLeadDealStage())) && stageTicked != 0) {
                                    stageMatches = 1;
                                }
                                if (HomePageActivity.sourcesArr.contains(String.valueOf(lead.getLeadSource())) && sourceTicked != 0) {
                                    sourceMatches = 1;
                                }
                                // An unticked group counts as matched for every lead, so the
                                // filter is an AND across only the groups the user touched.
                                if (productMatches == 0 && productTicked == 0) {
                                    productMatches = 1;
                                }
                                if (programMatches == 0 && programTicked == 0) {
                                    programMatches = 1;
                                }
                                if (stageMatches == 0 && stageTicked == 0) {
                                    stageMatches = 1;
                                }
                                if (sourceMatches == 0 && sourceTicked == 0) {
                                    sourceMatches = 1;
                                }
                                // Example: with id 5 ticked in the first group and nothing else, a
                                // lead with product 5 passes and a lead with product 7 fails,
                                // whatever its program, stage or source.
                                if (productMatches != 0 && programMatches != 0 && stageMatches != 0 && sourceMatches != 0) {
                                    filteredList.add(allLeads.get(i));
                                }
                            }
                            // Example: if ticks exist but no lead passes, totalShown is 0 and the
                            // total section hides. With nine passing leads all nine rows are
                            // shown, with no three-row cap. With no ticks and an empty database,
                            // the allLeads size of 0 applies.
                            if (filteredList.size() == 0 && (productTicked != 0 || programTicked != 0 || stageTicked != 0 || sourceTicked != 0)) {
                                totalShown = 0;
                            } else if (filteredList.size() > 0) {
                                totalShown = filteredList.size();
                            } else {
                                totalShown = allLeads.size();
                            }
                            // The "+N more" row is hidden because the filtered list shows every
                            // matching row itself.
                            totalLeadsLL.setVisibility(View.GONE);
                            if (totalShown == 0) {
                                totalLeadsRl.setVisibility(View.GONE);
                            } else {
                                totalLeadsRl.setVisibility(View.VISIBLE);
                            }

                            // Rows are rebuilt only for a non-empty result. With zero matches the
                            // old rows are left in place, but their section is hidden above.
                            if (filteredList.size() > 0) {
                                adapter5 = new ViewListAdapter(getActivity(), R.layout.view_list_single_layout, filteredList);
                                total_listview.removeAllViews();
                                for (int i = 0; i < totalShown; i++) {
                                    View rowView = adapter5.getView(i, null, null);
                                    total_listview.addView(rowView);
                                }
                            }
                            // Stored on HomePageActivity so that onResume can rebuild the filtered
                            // list after the user returns from a detail screen.
                            HomePageActivity.allLeadsFiltered = filteredList;
                            unattendedLeadsRL.setVisibility(View.GONE);
                            duefordayRL.setVisibility(View.GONE);
                            dueforweekRl.setVisibility(View.GONE);
                            newLeadsRL.setVisibility(View.GONE);
                            totalLeadsLL.setVisibility(View.GONE);
                            // The big lead count now shows the filtered total instead of the
                            // getMTDLeadsCount figure.
                            leadCount.setText("" + HomePageActivity.allLeadsFiltered.size());

                            // With no ticks every lead passes. In that case the standard dashboard
                            // is rebuilt, undoing the section hiding done just above.
                            if (filteredList.size() == allLeads.size() && productTicked == 0 && programTicked == 0 && stageTicked == 0 && sourceTicked == 0) {
                                addViewsDynamically();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return view;

    }

    /**
     * Runs on every return to the fragment. The adapter's pin toggle also calls it directly, so a
     * pin change redraws every section.
     */
    @Override
    public void onResume() {
        super.onResume();

        // addViewsDynamically runs in every case and rebuilds the sections from the database. The
        // filtered total list is then rebuilt on top only when all four categories have a saved
        // selection.
        addViewsDynamically();
        if (HomePageActivity.productArr.size() != 0 && HomePageActivity.programArr.size() != 0 && HomePageActivity.stagesArr.size() != 0 && HomePageActivity.sourcesArr.size() != 0) {
            unattendedLeadsRL.setVisibility(View.GONE);
            duefordayRL.setVisibility(View.GONE);
            dueforweekRl.setVisibility(View.GONE);
            newLeadsRL.setVisibility(View.GONE);
            total_listview.removeAllViews();
            // The filtered list is shown in full, so totalShown is its size and not capped at 3.
            totalShown = HomePageActivity.allLeadsFiltered.size();
            adapter5 = new ViewListAdapter(getActivity(), R.layout.view_list_single_layout, HomePageActivity.allLeadsFiltered);

            for (int i = 0; i < totalShown; i++) {
                View view = adapter5.getView(i, null, null);
                total_listview.addView(view);
            }

            totalLeadsLL.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every dashboard section from the database. Each section follows the same steps:
     * read the list, clear the container, read a separate count, hide the section at 0, cap shown
     * rows at 3 with a "+N more" label, and inflate that many rows through a new adapter. It also
     * updates the action banner, counts, win percentage and velocity, and schedules the circle
     * resize.
     */
    void addViewsDynamically() {

        dueforDay.clear();
        dueforWeek.clear();
        newLeads.clear();
        unattendedLeads.clear();
        // Formatting today and parsing it back drops the time of day, which gives local midnight
        // in seconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        Long dayStartMillis = strDateToUnixTimestamp(currentDateandTime);
        // The end is in seconds, like the start. Start plus 86400 minus 1 is the last second of
        // the same local day.
        final Long dayEndMillis = dayStartMillis + 86400 - 1;
        // The action banner is hidden when no action falls in today's range. Otherwise it shows
        // the count and links to the day's actions with the same range.
        int count = infogeonDatabaseHandler.getCountActionsForTheDay(dayStartMillis, dayEndMillis);
        if (count == 0) {
            newActionsView.setVisibility(View.GONE);
        } else {
            actionCountTextView.setText(String.valueOf(count));
            newActionsView.setVisibility(View.VISIBLE);

        }


        // Pins are reloaded before any row is built, so the pin icon each getView chooses matches
        // the database.
        leadsPinInfo = infogeonDatabaseHandler.getContentPinInfo("4");
        //////////////// Due for the Day ////////////////////////////////////////////////////////////
        dueforDay = infogeonDatabaseHandler.getFilteredDFDLeads("0", "3", "");
        due_listview.removeAllViews();
        // Example: a count of 7 shows "+4 more", inflates 3 rows and shows moreDueLL. A count of 2
        // inflates both rows and hides the more row. A count of 0 also hides the due_title
        // heading.
        dueTodayShown = infogeonDatabaseHandler.getDFDLeadsCount();
        if (dueTodayShown == 0) {
            due_title.setVisibility(View.GONE);
            duefordayRL.setVisibility(View.GONE);
        } else {
            due_title.setVisibility(View.VISIBLE);
            duefordayRL.setVisibility(View.VISIBLE);
            if (dueTodayShown > 3) {
                dueMoreText.setText("+" + (dueTodayShown - 3) + " more");
                dueTodayShown = 3;
                moreDueLL.setVisibility(View.VISIBLE);
            } else {
                moreDueLL.setVisibility(View.GONE);
            }
        }

        // The loop inflates dueTodayShown rows, which comes from the count query, so it assumes
        // the list holds at least that many leads.
        adapter = new ViewListAdapter(getActivity(), R.layout.view_list_single_layout, dueforDay);

        for (int i = 0; i < dueTodayShown; i++) {
            View view = adapter.getView(i, null, null);
            due_listview.addView(view);
        }



        //////////////// Due for the Week ////////////////////////////////////////////////////////////
        dueforWeek = infogeonDatabaseHandler.getFilteredDFWLeads("0", "3", "");
        // Same steps as the due-today section, using the due-this-week list and count. This
        // section has no separate title to hide.
        due_week_listview.removeAllViews();
        dueThisWeekShown = infogeonDatabaseHandler.getDFWLeadsCount();
        if (dueThisWeekShown == 0) {
            dueforweekRl.setVisibility(View.GONE);
        } else {
            dueforweekRl.setVisibility(View.VISIBLE);
            if (dueThisWeekShown > 3) {
                dueWeekMoreText.setText("+" + (dueThisWeekShown - 3) + " more");
                dueThisWeekShown = 3;
                moreDueWeekLL.setVisibility(View.VISIBLE);
            } else {
                moreDueWeekLL.setVisibility(View.GONE);
            }
        }

        adapter2 = new ViewListAdapter(getActivity(), R.layout.view_list_single_layout, dueforWeek);

        for (int i = 0; i < dueThisWeekShown; i++) {
            View view = adapter2.getView(i, null, null);
            due_week_listview.addView(view);
        }

        //////////////// Unattended Leads ////////////////////////////////////////////////////////////
        unattendedLeads = infogeonDatabaseHandler.getFilteredUnattendedLeads("0", "3", "");
        // Same steps for unattended leads, using getAllUnattendedLeadsCount for the count.
        unattended_listview.removeAllViews();
        unattendedShown = infogeonDatabaseHandler.getAllUnattendedLeadsCount();
        if (unattendedShown == 0) {
            unattendedLeadsRL.setVisibility(View.GONE);
        } else {
            unattendedLeadsRL.setVisibility(View.VISIBLE);
            if (unattendedShown > 3) {
                unattendedLeadsMoreText.setText("+" + (unattendedShown - 3) + " more");
                unattendedShown = 3;
                unattendedLeadsLL.setVisibility(View.VISIBLE);
            } else {
                unattendedLeadsLL.setVisibility(View.GONE);
            }
        }

        adapter4 = new ViewListAdapter(getActivity(), R.layout.view_list_single_layout, unattendedLeads);

        for (int i = 0; i < unattendedShown; i++) {
            View view = adapter4.getView(i, null, null);
            unattended_listview.addView(view);
        }
        //////////////// New Leads ////////////////////////////////////////////////////////////////////
        newLeads = infogeonDatabaseHandler.getFilteredNewLeads("0", "3", "");
        new_leads_listview.removeAllViews();
        // Same three-row cap. newLeadsCountTv and sizeNewLeads re-query this count rather than
        // reuse newLeadsShown, which may already be capped at 3.
        newLeadsShown = infogeonDatabaseHandler.getNewLeadsCount();
        if (newLeadsShown == 0) {
            newLeadsRL.setVisibility(View.GONE);
        } else {
            newLeadsRL.setVisibility(View.VISIBLE);
            if (newLeadsShown > 3) {
                newLeadsMoreText.setText("+" + (newLeadsShown - 3) + " more");
                newLeadsShown = 3;
                moreNewLeadsLL.setVisibility(View.VISIBLE);
            } else {
                moreNewLeadsLL.setVisibility(View.GONE);
            }
        }
        adapter3 = new ViewListAdapter(getActivity(), R.layout.view_list_single_layout, newLeads);


        for (int i = 0; i < newLeadsShown; i++) {
            View view = adapter3.getView(i, null, null);
            new_leads_listview.addView(view);
        }

        // Total section. Unlike the others, its count of 0 is handled together with the cap in one
        // branch chain, after the section is first made visible.
        allLeads = infogeonDatabaseHandler.getFilteredLeads("0", "3", "");
        total_listview.removeAllViews();
        // A count of 0 hides the whole total section. Otherwise the section is shown and the
        // "more" row is switched here, with the same three-row cap.
        totalShown = infogeonDatabaseHandler.getAllLeadsCount();
        // Making the section visible first undoes any hiding left by the filter dialog before the
        // count decides its final state.
        totalLeadsRl.setVisibility(View.VISIBLE);
        if (totalShown == 0) {
            totalLeadsRl.setVisibility(View.GONE);
        } else if (totalShown > 3) {
            totalLeadsMoreText.setText("+" + (totalShown - 3) + " more");
            totalShown = 3;
            totalLeadsLL.setVisibility(View.VISIBLE);
        } else {
            totalLeadsLL.setVisibility(View.GONE);
        }

        adapter5 = new ViewListAdapter(getActivity(), R.layout.view_list_single_layout, allLeads);

        for (int i = 0; i < totalShown; i++) {
            View view = adapter5.getView(i, null, null);
            total_listview.addView(view);
        }
        // The big count shows getMTDLeadsCount, the same value used as the divisor for the win
        // percentage.
        size = infogeonDatabaseHandler.getMTDLeadsCount();
        leadCount.setText("" + size);
        newLeadsCountTv.setText("" + infogeonDatabaseHandler.getNewLeadsCount());


        // Integer percentage that truncates: 3 wins out of 8 gives 300 / 8 = 37, shown as "37%".
        // When the count is 0 nothing is divided and the label keeps its old text.
        int val = infogeonDatabaseHandler.getLeadWinCount();
        if (size > 0) {
            percentage = (val * 100) / size;
            tvWinPercent.setText(String.valueOf(percentage) + "%");
        }

        final int sizeNewLeads = infogeonDatabaseHandler.getNewLeadsCount();

        // The new-leads banner is shown only when there is at least one new lead.
        if (sizeNewLeads == 0) {
            newLeadsView.setVisibility(View.GONE);
        } else {
            newLeadsView.setVisibility(View.VISIBLE);
        }

        // Passes today's start and end, in seconds, to the actions screen, so it lists the same
        // range that was counted above.
        newActionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getActivity(), LeadsActionForTheDayActivity.class);
                myIntent.putExtra("startTime", dayStartMillis);
                myIntent.putExtra("endTime", dayEndMillis);
                startActivity(myIntent);
            }
        });

        // With three or fewer new leads, all of them are already on this screen, so the tap
        // scrolls to that section. With more, it opens the full new-leads list instead. The work
        // is posted so it runs after the current touch handling.
        newLeadsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        int leadValue = sizeNewLeads;

                        if (leadValue <= 3) {
                            // The scroll target is the scroll content's bottom minus the new-leads
                            // title's bottom. The result depends on where the layout places these
                            // two views.
                            int height1 = leadsScrollView.getBottom();
                            int height2 = newLeadsTitle.getBottom();
                            scrollView.smoothScrollTo(0, height1 - height2);
                        } else {
                            Intent myIntent = new Intent(getActivity(), MoreLeadsActivity.class);
                            myIntent.putExtra("filter", "newleads");
                            startActivity(myIntent);
                        }
                    }
                });
            }
        });


        // Lead Velocity /////
        int totalSec = 0;
        // Deal velocity. It is the sum of open-to-end durations in seconds, turned into whole
        // days, then averaged over the rows returned by getAverageDealVelocity.
        int averageDay = 0;

        ArrayList<LeadsBean> getData = infogeonDatabaseHandler.getAverageDealVelocity();
        int totalRound = getData.size();
        for (int i = 0; i < totalRound; i++) {

            try {
                String d = getData.get(i).getLeadEndDate();
                String a = getData.get(i).getLead_created();

                // Missing or "null" values become "0". An end of "0" is later left out of the sum,
                // but the row still counts in the divisor.
                if (d == null || d.equals("null") || d.equals("")) {
                    d = "0";
                }
                if (a == null || a.equals("null") || a.equals("")) {
                    a = "0";
                }
                // Any deal shorter than one day is stretched to 86400 seconds. Example: created
                // 1000 and ended 5000 gives d = 87400 and a duration of 86400. The comparison
                // parses the raw getter values, so a non-numeric created or end value raises an
                // exception here.
                if (Long.parseLong(getData.get(i).getLead_created()) + 86400 > Long.parseLong(getData.get(i).getLeadEndDate())) {
                    d = String.valueOf(Long.parseLong(getData.get(i).getLead_created()) + 86400);
                }

                // Durations are parsed as int, so both timestamps must fit in an int. Otherwise
                // the catch below ends the loop.
                int seconds = Integer.parseInt(d) - Integer.parseInt(a);
                if (!d.equals("") && !d.equals("0")) {
                    totalSec = totalSec + seconds;
                }

            } catch (Exception c) {
                // On any exception the loop stops, and only the rows summed before it count.
                // totalRound still holds every row, so the average divides by the full count.
                break;
            }
        }

        // Example: three deals of 2, 5 and 1 days sum to 691200 seconds, or 8 days. Integer
        // division by 3 gives averageDay 2 and the label "2 Days". Math.round receives an int that
        // is already truncated, so it changes nothing.
        int totalDays = totalSec / (24 * 3600);
        if (totalRound != 0) {
            averageDay = Math.round(totalDays / totalRound);
        }

        // Exactly 1 gives "1 Day" and any other nonzero value gives "N Days". 0, including an
        // empty result, gives "0 Day".
        if (averageDay == 1) {
            leadVelocityTv.setText(String.valueOf(Math.round(totalDays / totalRound)) + " Day");
        } else if (averageDay != 0) {
            leadVelocityTv.setText(String.valueOf(Math.round(totalDays / totalRound)) + " Days");
        } else {
            leadVelocityTv.setText("0 Day");
        }

        // The resize is delayed 100 ms and skipped when the fragment is no longer attached, since
        // it needs getActivity() for the display metrics, views and resources.
        refresh.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Example: at density 2, dim2 is 170 pixels. percentage2 starts at 0, so when
                    // getMTDLeadsCount is 0 the cover view becomes a full dim2 square instead.
                    int dim2 = (int) (dense * 85);
                    int percentage2 = 0;

                    // The counts are read again here instead of reusing size and val from the
                    // rebuild, so the circle matches the database at the moment the resize runs.
                    size = infogeonDatabaseHandler.getMTDLeadsCount();
                    int val = infogeonDatabaseHandler.getLeadWinCount();

                    if (size > 0) {
                        // The cover height is the losing share of the circle. With 40 percent wins
                        // and dim2 of 170, it is 60 * 170 / 100 = 102 pixels, so the lower 68
                        // pixels of the circle stay uncovered.
                        percentage = (val * 100) / size;
                        percentage2 = (((100 - percentage) * dim2) / 100);
                    }
                    // viewEmpty is looked up through the activity, so it is found anywhere in the
                    // host's view tree. The null check skips the resize when it is absent.
                    view1 = getActivity().findViewById(R.id.viewEmpty);

                    if (view1 != null) {
                        if (size > 0) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim2, percentage2);
                            view1.setLayoutParams(params);
                        } else {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim2, dim2);
                            view1.setLayoutParams(params);
                        }
                        // At 0 percent or less, both the cover and the circle background become
                        // transparent. Otherwise the cover is painted #f8f8f8 over the blue
                        // circle, so the visible blue part shows the win share.
                        if (percentage <= 0) {
                            view1.setBackground(getResources().getDrawable(R.color.transparent));
                            winPercentageRl.setBackground(getResources().getDrawable(R.color.transparent));
                        } else {
                            view1.setBackgroundColor(Color.parseColor("#f8f8f8"));
                            winPercentageRl.setBackground(getResources().getDrawable(R.drawable.bluecircle));
                        }
                    }

                }
            }
        }, 100);
    }

    /**
     * Positions the win circle and its heading relative to the screen width, and sets a first
     * cover height from the current percentage. The delayed resize in addViewsDynamically sets the
     * cover again once real counts are known.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The density comes from the system resources, not from this activity's display.
        dense = Resources.getSystem().getDisplayMetrics().density;
        int dim2 = (int) (dense * 85);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dim2, dim2);
        // Example: on a 1080-pixel-wide screen the circle sits 604 pixels from the left (28/50 of
        // the width) and 145 pixels from the top (one eighth of the width plus 10).
        int margintop = screenWidth / 8;
        int marginleft = screenWidth * 28 / 50;
        params1.setMargins(marginleft, margintop + 10, 0, 0);
        winPercentageRl.setLayoutParams(params1);
        view1 = view.findViewById(R.id.viewEmpty);
        // Same formula as the delayed resize, but using whatever percentage holds at this point.
        int percentage2 = (((100 - percentage) * dim2) / 100);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(dim2, percentage2);
        view1.setLayoutParams(params2);
        // Only exactly 0 clears the backgrounds here. The delayed resize treats any value of 0 or
        // less that way.
        if (percentage == 0) {
            view1.setBackground(getResources().getDrawable(R.color.transparent));
            winPercentageRl.setBackground(getResources().getDrawable(R.color.transparent));
        }
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: at a width of 1080 the heading sits 90 pixels from the top (one twelfth of the
        // width) and 664 pixels from the left, 60 pixels right of the circle.
        int margintopNew = screenWidth / 12;
        params3.setMargins(marginleft + 60, margintopNew, 0, 0);
        tvHeading.setLayoutParams(params3);
    }

    /**
     * Turns a day string back into seconds since the epoch at local midnight. The caller writes
     * four-digit years; SimpleDateFormat reads a year of more than two digits literally even under
     * the "yy" pattern, so the year survives the round trip.
     */
    private static long strDateToUnixTimestamp(String str_date) {
        DateFormat formatter = new SimpleDateFormat("dd/MM/yy");
        Date date = null;
        try {
            date = formatter.parse(str_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Dividing milliseconds by 1000 gives seconds, the unit used by the action range and the
        // velocity timestamps.
        return date.getTime() / 1000L;
    }

    /**
     * Adapter used only as a row factory. The fragment calls getView directly and adds each row to
     * a LinearLayout, so ListView recycling never takes place here.
     */
    public class ViewListAdapter extends ArrayAdapter<LeadsBean> {
        private List<LeadsBean> filteredData;
        private List<LeadsBean> items = new ArrayList<LeadsBean>();
        Context context;
        int resourceId;

        /**
         * filteredData keeps the caller's list itself, and getView reads from it. items gets a
         * copy of the entries made at construction time.
         */
        public ViewListAdapter(Context context, int resourceId, List<LeadsBean> list) {
            super(context, resourceId, list);
            if (list != null) {
                items.addAll(list);
            }
            this.filteredData = list;
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }


        /**
         * Returns the lead at a position in the caller's list, so it reflects later changes to
         * that list.
         */
        public LeadsBean getSelectedItem(int position) {
            return filteredData.get(position);

        }

        /**
         * Holds the views of one row. The row's click handler reads the lead id from the hidden
         * leadIdtv when tapped, so it always opens whatever lead getView last bound to that row.
         */
        private class ViewHolder {
            CustomFontTextView leadName, leadDetails, assignedBy;
            TextView accountImageText, leadId;
            View bottomView;
            ImageView pinIcon;

            ViewHolder(View v) {
                leadName = (CustomFontTextView) v.findViewById(R.id.leadName);
                leadDetails = (CustomFontTextView) v.findViewById(R.id.leadDetails);
                assignedBy = (CustomFontTextView) v.findViewById(R.id.assignedBy);
                accountImageText = (TextView) v.findViewById(R.id.accountImageText);
                leadId = (TextView) v.findViewById(R.id.leadIdtv);
                bottomView = v.findViewById(R.id.bottomView);
                pinIcon = (ImageView) v.findViewById(R.id.pinIcon);
                // Opens LeadDetailsActivity, passing the lead id as text under the "leadId" extra.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LeadDetailsActivity.class);
                        intent.putExtra("leadId", leadId.getText().toString());
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Binds one lead to a row: name, contact line, initials color, divider, id, owner label,
         * initials and pin state. Callers in this fragment pass null for both convertView and
         * parent, so each call inflates a new row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            if (convertView == null) {
                vi = ((Activity) context).getLayoutInflater().inflate(R.layout.view_list_single_layout, parent, false);
                holder = new ViewHolder(vi);
                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();
            holder.leadName.setText(filteredData.get(position).getLeadName());
            // Builds the contact line. Email only gives the email, mobile only gives the mobile,
            // both give "email, mobile", and neither gives an empty line. Email and mobile are
            // compared with equals, so neither may be null.
            String phoneandmail = "";
            if (filteredData.get(position).getLeadEmail().equals("")) {
                if (!filteredData.get(position).getLeadMobile().equals("")) {
                    phoneandmail = filteredData.get(position).getLeadMobile();
                }
            } else {
                phoneandmail = filteredData.get(position).getLeadEmail();
                if (!filteredData.get(position).getLeadMobile().equals("")) {
                    phoneandmail = phoneandmail + ", " + filteredData.get(position).getLeadMobile();
                }
            }
            holder.leadDetails.setText(phoneandmail);
            // Initials colors cycle by position: index 0 keeps the layout color, 1 uses testColor,
            // 2 uses red, then the cycle repeats at 3.
            if (position % 3 == 1) {
                holder.accountImageText.setTextColor(getResources().getColor(R.color.testColor));
            }
            if (position % 3 == 2) {
                holder.accountImageText.setTextColor(Color.parseColor("#EE4035"));
            }
            // Hide the divider under the last shown row
            int loopLimit = filteredData.size() - 1;
            // With 2 rows the divider hides at index 1. With 10 rows it hides only at index 9, the
            // last row of the list.
            if (filteredData.size() <= 3) {
                loopLimit = filteredData.size() - 1;
            }
            if (position == loopLimit) {
                holder.bottomView.setVisibility(View.GONE);
            } else {
                holder.bottomView.setVisibility(View.VISIBLE);

            }
            holder.leadId.setText("" + filteredData.get(position).getLeadId());
            // Leads created by the current uid show "Myself". Any other lead shows its manager's
            // name.
            if (filteredData.get(position).getLeadCreatedBy().equals(uid)) {
                holder.assignedBy.setText("Myself");
            } else {
                holder.assignedBy.setText(filteredData.get(position).getLeadManager());
            }

            // A failure while computing the initials is dropped, and the initials view keeps the
            // text it already had.
            try {
                if (!filteredData.get(position).getLeadName().trim().isEmpty()) {
                    String leadName = filteredData.get(position).getLeadName();
                    // Initials come from the first two space-separated words, so "alpha beta"
                    // gives "AB". A single word gives a leading space and one letter.
                    String name[] = leadName.trim().split("\\s+");
                    if (name.length == 1) {
                        holder.accountImageText.setText(" " + name[0].substring(0, 1).toUpperCase());
                    } else {
                        if (name.length > 1) {
                            holder.accountImageText.setText(name[0].substring(0, 1).toUpperCase() + name[1].substring(0, 1).toUpperCase());
                        }
                    }
                } else {
                    holder.accountImageText.setText("");
                }
            } catch (Exception e) {
            }

            // A lead counts as pinned when its id is a key in the shared map. This map was
            // reloaded from the database at the start of the rebuild.
            if (leadsPinInfo.get(String.valueOf(filteredData.get(position).getLeadId())) != null) {
                holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            final ViewHolder finalHolder = holder;
            // Toggles the pin for this lead. It updates the database and the shared map together
            // and swaps the icon right away, so the icon is correct even before the rebuild.
            holder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leadsPinInfo.get(String.valueOf(filteredData.get(position).getLeadId())) != null) {
                        leadsPinInfo.remove(String.valueOf(filteredData.get(position).getLeadId()));

                        infogeonDatabaseHandler.deleteMyPinsData(String.valueOf(filteredData.get(position).getLeadId()), "4");

                        finalHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                    } else {
                        infogeonDatabaseHandler.insertMyPinsData(String.valueOf(filteredData.get(position).getLeadId()), "4");
                        leadsPinInfo.put(String.valueOf(filteredData.get(position).getLeadId()), String.valueOf(filteredData.get(position).getLeadId()));
                        finalHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                    }
                    // Runs the full rebuild, so every section showing this lead picks up the new
                    // pin state.
                    onResume();
                }
            });
            return vi;
        }

    }

    /**
     * Shows the keyboard for the search box after 200 ms, which gives the box time to become
     * visible and focusable. The try covers only the scheduling; the runnable itself runs later on
     * the view's thread.
     */
    private void openKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard using the search box's window token after 200 ms. As in openKeyBoard, the
     * try covers only the scheduling.
     */
    private void closeKeyBoard() {

        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Unregisters the receiver added in onCreateView. An IllegalArgumentException, raised when the
     * receiver is not registered, is printed rather than rethrown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (requestReceiver != null) {
                getActivity().unregisterReceiver(requestReceiver);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the reply from the lead download. It rebuilds the sections only on success, but
     * stops the swipe spinner and shows the toast whether or not the download succeeded.
     */
    public class LeadsRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_LEADS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The rebuild runs only when the "Success" extra is 1. A missing extra counts as 0, so
            // the old data stays on screen.
            if (intent.getIntExtra("Success", 0) == 1) {
                addViewsDynamically();
            }

            // The spinner is stopped only if this fragment's own swipe started the download. The
            // flag is then cleared in every case.
            if (leadSwipe) {
                swipeView.setRefreshing(false);
                swipeView.setEnabled(true);
            }
            leadSwipe = false;


            // The toast shows once per user refresh, because flagIsRefreshed is reset right after
            // it is shown.
            if (flagIsRefreshed == 1) {
                Toast.makeText(getActivity(), "Leads Updated", Toast.LENGTH_SHORT).show();

                flagIsRefreshed = 0;
            }
        }
    }

    /**
     * A view that draws the greysquare bitmap stretched to its measured size, then clears a circle
     * in the middle so whatever lies behind the view shows through.
     */
    public class Drawing extends View {

        Paint pDraw = null;
        Bitmap bm = null;

        public Drawing(Context context) {
            super(context);
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.greysquare);
            pDraw = new Paint();
            pDraw.setARGB(100, 238, 238, 238);
            pDraw.setStrokeWidth(20F);
            pDraw.setStyle(Paint.Style.FILL);

            // CLEAR sets every pixel the circle covers to fully transparent, whatever the paint's
            // color, alpha or stroke width.
            pDraw.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Turn off hardware acceleration to draw arcs, text, etc.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            float width = this.getMeasuredWidth();
            float height = this.getMeasuredHeight();
            // The bitmap is scaled into a rectangle covering the view's whole measured area.
            // Passing a null source rectangle uses the entire bitmap.
            RectF rect = new RectF(0, 0, this.getMeasuredWidth() + 0, 0 + this.getMeasuredHeight());
            canvas.drawBitmap(bm, null, rect, null);
            float circleWidth = width / 2;
            float circleHeight = height / 2;
            // The circle is centered, and its radius is half the width. On a square view it
            // touches all four edges; on a wider view it is cut off at the top and bottom.
            canvas.drawCircle(circleWidth, circleHeight, circleWidth, pDraw);
        }
    }

}
