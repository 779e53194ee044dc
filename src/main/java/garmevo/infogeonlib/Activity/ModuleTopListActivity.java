/*
 * Shows a list of modules read from the local database, each row with its description, a due or
 * expiry label, a completion percentage, a rating and a pin toggle, and opens a module's documents
 * when its row is tapped. onCreate wires the views and starts a worker thread that reads the
 * document counts and the module list, then posts to a main-looper Handler to build the adapter
 * and attach the search listener. Each bind reads the activity's count, rating and pin maps, and
 * onResume reloads those maps and redraws, so figures changed on other screens appear on return. A
 * menu item and the back icon switch the toolbar and search card, and typing filters the rows by
 * name and tags.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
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
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public class ModuleTopListActivity extends AppCompatActivity {

    RecyclerView recyclerview;
    ProgressDialog pdLoading;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    HashMap<String, ModulesDataBean> myChatModulesList = new HashMap<>();
    ArrayList<ModulesDataBean> modulesList = new ArrayList<ModulesDataBean>();
    /**
     * Bound to the main looper, so work posted from the loader thread runs where views may be
     * touched.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Module id to its total document count, held as a string and parsed with Integer.parseInt
     * when a row's percentage is computed.
     */
    LinkedHashMap<String, String> moduelsDocCount = new LinkedHashMap<>();
    /**
     * Module id to the number of that module's documents already viewed, the numerator of the row
     * percentage.
     */
    LinkedHashMap<String, Integer> moduelsDocViewedCount = new LinkedHashMap<>();
    HashMap<String, Integer> chatAllValues = new HashMap<String, Integer>();
    private int clickedId = -1;
    /**
     * Pinned module ids as keys, each mapped to itself, for profile "1"; pin clicks change it
     * together with the database so later binds agree without a reload.
     */
    LinkedHashMap<String, String> modulePinInfo = new LinkedHashMap<String, String>();
    /**
     * Module id to its rating as a string; a stored value of -1 hides the row's rating bar.
     */
    LinkedHashMap<String, String> moduelsRatingCount = new LinkedHashMap<>();
    /**
     * The rows the adapter actually shows; getItemCount and every bind read it, it starts as the
     * adapter's own copy, and each filter result replaces it.
     */
    private ArrayList<ModulesDataBean> filteredList;
    /**
     * paramsSec1 has no margins and is used for the first row; paramsSec2 adds a 3-pixel top
     * margin for every later row.
     */
    LinearLayout.LayoutParams paramsSec1, paramsSec2;
    EditText inputSearch;
    ImageView im_back;
    CardView cardSearchTop;
    AppBarLayout appBar;
    /**
     * Read from the "completed" intent extra; here it only changes the toolbar title, while the
     * rows still come from getModulesList.
     */
    boolean completedFlag = false;
    /**
     * Null until the loader thread has posted back, so code that runs earlier must check for null.
     */
    ChannelModuleListAdapter my_pins_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_module_toplist_layout);
        Toolbar toolbar = this.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Modules");
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.testColor));
        this.setSupportActionBar(toolbar);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(ModuleTopListActivity.this);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pdLoading = new ProgressDialog(this);
        pdLoading.setMessage("Loading....");

        // Pins are read on the main thread here, before the adapter exists, so the first bind can
        // already show pin state.
        modulePinInfo = infogeonDatabaseHandler.getContentPinInfo("1");
        moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();
        paramsSec1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        paramsSec1.setMargins(0, 0, 0, 0);

        paramsSec2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        paramsSec2.setMargins(0, 3, 0, 0);

        completedFlag = getIntent().getBooleanExtra("completed",false);
        if (completedFlag)
            toolbar.setTitle("Completed Modules");
        appBar = this.findViewById(R.id.appbar);
        cardSearchTop = this.findViewById(R.id.account_top_view);
        inputSearch = this.findViewById(R.id.ed_account_search);
        im_back = this.findViewById(R.id.im_back_button);
        recyclerview = this.findViewById(R.id.recyclerview);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.addItemDecoration(new DividerItemDecoration(5));
        recyclerview.setNestedScrollingEnabled(false);

        // Leaving search mode: clearing the text fires onTextChanged with an empty string, which
        // restores every module, before the search card is swapped back for the app bar.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception ee) {

                }
            }
        });

        // Called last so that every view the posted setup code touches has already been found.
        setUpLocalMyPinsData();
    }

    /**
     * Runs after onCreate and again on each return, for example after viewing a module's
     * documents, so progress and ratings reflect what changed on that screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
            moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
            moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();
            // The reads above run on the main thread; the redraw is posted, and the null check
            // covers a resume that comes before the loader has built the adapter.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (my_pins_adapter != null) {
                        my_pins_adapter.notifyDataSetChanged();
                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Shows the progress dialog, then runs the database reads on a new thread so they do not block
     * the UI; getOfflinePendingChatModuleData continues on that same thread.
     */
    private void setUpLocalMyPinsData() {
        pdLoading.show();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
                moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
                chatAllValues = infogeonDatabaseHandler.getModuleChatUnreadCount("");
                getOfflinePendingChatModuleData();
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Runs on the loader thread: the module query happens here, and all view work is posted to the
     * main looper, which is the only thread allowed to change views.
     */
    private void getOfflinePendingChatModuleData() {
        try {
            modulesList = getModulesList();
            refresh.post(new Runnable() {
                @Override
                public void run() {

                    // Dismissed on the main thread once the data is ready, whether or not a list
                    // came back.
                    if (pdLoading != null)
                        pdLoading.dismiss();
                    if (modulesList != null) {
                        recyclerview.setHasFixedSize(true);

                        LinearLayoutManager llm = new LinearLayoutManager(ModuleTopListActivity.this);
                        recyclerview.setLayoutManager(llm);

                        // The adapter copies modulesList into its own list, and its filter later
                        // searches modulesList again for each query.
                        my_pins_adapter = new ChannelModuleListAdapter(ModuleTopListActivity.this, R.layout.channel_list_overview_single_layout, modulesList);

                        recyclerview.setAdapter(my_pins_adapter);
                    }

                    // Attached only after the adapter exists, since each keystroke calls its
                    // filter; Filter runs performFiltering on a background thread and
                    // publishResults on the UI thread.
                    inputSearch.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            // When user changed the Text
                            my_pins_adapter.getFilter().filter(s.toString());

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The modules this screen lists; ChannelDetailsActivity, ModuleAllListActivity and
     * PendingModulesActivity list others in the same rows.
     */
    protected ArrayList<ModulesDataBean> getModulesList() {
        // Called on the loader thread started by setUpLocalMyPinsData, so an override must not
        // touch views either.
        return infogeonDatabaseHandler.getTop7Modules();
    }

    /**
     * Rows are drawn from the activity's filteredList rather than from items, and each bind also
     * reads the activity's count, rating and pin maps, so changing those fields and notifying is
     * enough to redraw.
     */
    public class ChannelModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        /**
         * Created lazily by getFilter and then reused for every query.
         */
        private CustomFilter mFilter;
        int resourceId;
        Context context;
        private ArrayList<ModulesDataBean> items = new ArrayList<ModulesDataBean>();

        public ChannelModuleListAdapter(Context context, int resourceId, ArrayList<ModulesDataBean> objects) {
            // The rows are copied into a list owned by the adapter, so the filter can replace
            // filteredList without also touching modulesList, which it reads from on every
            // search.
            items.addAll(objects);
            this.context = context;
            this.resourceId = resourceId;
            filteredList = items;
        }

        public class CustomFilter extends Filter {
            private ChannelModuleListAdapter mAdapter;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A new list is built here, and publishResults swaps it in on the UI thread
                // before notifying.
                final ArrayList<ModulesDataBean> newList = new ArrayList<ModulesDataBean>();
                final FilterResults results = new FilterResults();
                // An empty query copies back every module, which is how clearing the search field
                // restores the full list.
                if (constraint.length() == 0) {
                    newList.addAll(modulesList);
                } else {
                    // A module matches only if every word is found in its name or tags
                    String[] words = constraint.toString().toLowerCase().trim().split(" ");
                    // Example: "safety intro" keeps a module named "Intro to Safety", since the
                    // lowercased name contains both words; each word may match the name or the
                    // tags independently, and matching is by substring.
                    boolean flag = false;
                    for (ModulesDataBean cg : modulesList) {
                        // Reset for each module, and the inner loop stops at the first word found
                        // in neither field, so only modules matching all words are added.
                        flag = false;
                        for (int i = 0; i < words.length; i++) {
                            if (cg.getModule_name().toLowerCase().contains(words[i]) || cg.getModule_tags().toLowerCase().contains(words[i])) {
                                flag = true;
                            } else {
                                flag = false;
                                break;
                            }
                        }
                        if (flag) {
                            newList.add(cg);
                        }
                    }
                }
                results.values = newList;
                results.count = newList.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping the field changes what getItemCount and onBindViewHolder read, and
                // notifyDataSetChanged then redraws with the new rows.
                filteredList = (ArrayList<ModulesDataBean>) results.values;
                notifyDataSetChanged();
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;
            // generate view for recyclerview types
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.modules_details_single_layout, null);
            return new ListHeaderViewHolder(view);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holderV, final int position) {

            ListHeaderViewHolder holder = (ListHeaderViewHolder) holderV;
            holder.channel_name.setText(filteredList.get(position).getModule_name());
            holder.channel_desc.setText(filteredList.get(position).getModule_desc());

            holder.moduleCompletion.setVisibility(View.VISIBLE);
            holder.moduleProgress.setMax(100);

            // An end date of "0" means the module has no deadline, so the expiry label is hidden.
            if (filteredList.get(position).getModule_enddate().equalsIgnoreCase("0"))
            {
                holder.module_expiry.setVisibility(View.GONE);
                holder.module_expiry.setText("To be completed");
            }
            else
            {
                holder.module_expiry.setVisibility(View.VISIBLE);
                // A completed date of "0" means not yet completed, which picks the "Complete
                // in"/"Overdue" wording; a completed module gets "Expires"/"Expired" instead.
                if (filteredList.get(position).getCompleted_date().equalsIgnoreCase("0"))
                {
                    // The end date is in seconds, so it is scaled to milliseconds before
                    // subtracting now; toDays truncates, so 36 hours left gives 1 and "Complete in
                    // 1 day".
                    long diff = Long.parseLong(filteredList.get(position).getModule_enddate())*1000L - Calendar.getInstance().getTimeInMillis();
                    long days = TimeUnit.MILLISECONDS.toDays(diff);
                    // A negative difference is checked first because truncation toward zero would
                    // turn a few hours overdue into 0 days and land in the hours branch.
                    if (diff < 0)
                    {
                        holder.module_expiry.setText(Html.fromHtml("<font color=red>Overdue</font>"));
                    }
                    else if (days == 0)
                    {
                        // days is reused to hold hours: 20 hours left prints "20 hours", 90
                        // minutes prints "1 hour", and 30 minutes truncates to "0 hour".
                        days = TimeUnit.MILLISECONDS.toHours(diff);
                        if (days > 1)
                        {
                            holder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + days + " hours"+"</font>"));
                        }
                        else if (days <=1)
                        {
                            holder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + days + " hour"+"</font>"));
                        }

                    } else if (days == 1)
                    {
                        holder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + days + " day"+"</font>"));
                    } else {

                        holder.module_expiry.setText(Html.fromHtml("Complete within <font color=red>" + days + " days"+"</font>"));
                    }
                }
                else
                {
                    // Same arithmetic as for pending modules, only with the expiry wording.
                    long diff = Long.parseLong(filteredList.get(position).getModule_enddate())*1000L - Calendar.getInstance().getTimeInMillis();
                    long days = TimeUnit.MILLISECONDS.toDays(diff);
                    if (diff < 0)
                    {
                        holder.module_expiry.setText(Html.fromHtml("<font color=red>Expired</font>"));
                    }
                    else if (days == 0)
                    {
                        days = TimeUnit.MILLISECONDS.toHours(diff);
                        if (days > 1)
                        {
                            holder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + days + " hours"+"</font>"));
                        }
                        else if (days <=1)
                        {
                            holder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + days + " hour"+"</font>"));
                        }

                    } else if (days == 1)
                    {
                        holder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + days + " day"+"</font>"));
                    } else {

                        holder.module_expiry.setText(Html.fromHtml("Expires within <font color=red>" + days + " days"+"</font>"));
                    }
                }
            }
            // A percentage is shown only for modules that have an entry in the document count map;
            // otherwise the row shows 0.
            if (moduelsDocCount.get(filteredList.get(position).getMid()) != null) {
                // A completed module shows 100 percent no matter how many of its documents were
                // counted as viewed.
                if (!filteredList.get(position).getCompleted_date().equals("0"))
                {
                    holder.moduleCompletion.setText("100 % Done");
                    holder.moduleProgress.setProgress(100);
                }
                else if (moduelsDocViewedCount.get(filteredList.get(position).getMid()) != null) {
                    // Integer arithmetic, multiplying before dividing: 3 viewed of 8 documents
                    // gives 300 / 8 = 37, shown as "37 % Done".
                    int percentage = moduelsDocViewedCount.get(filteredList.get(position).getMid()) * 100 / Integer.parseInt(moduelsDocCount.get(filteredList.get(position).getMid()));
                    holder.moduleCompletion.setText(String.valueOf(percentage) + " % Done");
                    holder.moduleProgress.setProgress(percentage);
                } else {
                    holder.moduleCompletion.setText("0 % Done");
                    holder.moduleProgress.setProgress(0);
                }
            } else {
                holder.moduleCompletion.setText("0 % Done");
                holder.moduleProgress.setProgress(0);
            }
            holder.channel_modules.setText("Created on " + InfogeonUtil.getDate(filteredList.get(position).getCreated_date()));
            holder.acc_logo_text.setVisibility(View.GONE);
            // substring throws on an empty module name, and the catch then skips the image step
            // for that row.
            try {
                holder.acc_logo_text.setText(filteredList.get(position).getModule_name().substring(0, 1).toUpperCase());
                if (filteredList.get(position).getModule_image() != null && !filteredList.get(position).getModule_image().equals("")) {
                    new ImageLoader(context, true).DisplayContentImage(filteredList.get(position).getModule_image(), holder.accountLogo, 200, holder.acc_logo_text);
                    holder.accountLogo.setVisibility(View.VISIBLE);
                } else {
                    // Rows without an image URL get the default drawable, so a recycled view does
                    // not keep another module's logo.
                    holder.accountLogo.setImageResource(R.drawable.channels_default_image);
                }
            } catch (Exception e) {

            }

            // Adjust logo size to the screen width
            DisplayMetrics display = new DisplayMetrics();
            ModuleTopListActivity.this.getWindowManager().getDefaultDisplay().getMetrics(display);

            int  iHeight = display.heightPixels;
            int iWidth= display.widthPixels;

            // The logo takes a third of the screen width at a 16:9 ratio: on a 1080-pixel screen,
            // 360 / 1.77777778 gives 202 pixels high.
            int imageHeight = (int) ((iWidth/ 3) / 1.77777778);
            holder.accountLogo.getLayoutParams().height = imageHeight;

            holder.channelLeftView.requestLayout();
            // The left column is the width divided by 3.2, 337 pixels on a 1080-pixel screen.
            holder.channelLeftView.getLayoutParams().width = (int) (iWidth / 3.2);

            //Rating part
            holder.channelRating.setVisibility(View.GONE);
            // The rating bar is hidden when the module's feedback value is "0" or its stored
            // rating is -1, and the numeric rating text is hidden for every row.
            if (filteredList.get(position).getModule_feedback().equals("0") || (moduelsRatingCount.get(filteredList.get(position).getMid()) != null && Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid())) == -1.0f)) {
                holder.ratingBar.setVisibility(View.GONE);
            } else {
                holder.ratingBar.setVisibility(View.VISIBLE);
            }

            // The stored rating string drives both the bar and the text; with the "0.#" pattern a
            // rating of 4.0 prints "4" and 3.75 prints "3.8".
            if (moduelsRatingCount.get(filteredList.get(position).getMid()) != null) {
                DecimalFormat decim = new DecimalFormat("0.#");
                holder.ratingBar.setRating(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid())));
                holder.channelRating.setText(decim.format(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid()))));
            } else {
                holder.channelRating.setText("0");
                holder.ratingBar.setRating(0);
            }

            if (moduelsRatingCount.get(filteredList.get(position).getMid()) != null) {
                DecimalFormat decim = new DecimalFormat("0.#");
                holder.channelRating.setText(decim.format(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid()))));
            } else {
                holder.channelRating.setText("0");
            }
            // Pinning part

            if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            // Each click flips the icon, the in-memory map and the database row together, so the
            // next bind of this row agrees with the database without reloading it.
            holder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                        holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        modulePinInfo.remove(filteredList.get(position).getMid());
                        infogeonDatabaseHandler.deleteMyPinsData(filteredList.get(position).getMid(), "1");
                    } else {
                        holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        infogeonDatabaseHandler.insertMyPinsData(filteredList.get(position).getMid(), "1");
                        modulePinInfo.put(filteredList.get(position).getMid(), filteredList.get(position).getMid());
                    }
                }
            });

            // The first row gets no top margin and the rest get 3 pixels, which spaces the cards
            // apart.
            if (position == 0) {
                holder.cardView.setLayoutParams(paramsSec1);
            } else {
                holder.cardView.setLayoutParams(paramsSec2);
            }


        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        /**
         * Finds the row's views once when the row is inflated, and the whole row is the click
         * target.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules, acc_logo_text,moduleCompletion,module_expiry;
            ImageView pinIcon, accountLogo;
            TextView  channelRating;
            RelativeLayout channelLeftView;
            RatingBar ratingBar;
            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                channelRating = (TextView) itemView.findViewById(R.id.channelRatingIcon);
                moduleCompletion = (TextView) itemView.findViewById(R.id.module_completion);
                module_expiry = (TextView) itemView.findViewById(R.id.module_expiry);
                pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);
                moduleProgress = (ProgressBar) itemView.findViewById(R.id.moduleProgress);
                channelLeftView = (RelativeLayout) itemView.findViewById(R.id.accountLeft);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                ratingBar =(RatingBar) itemView.findViewById(R.id.ratingBar);

                itemView.setOnClickListener(this);
            }

            ProgressBar moduleProgress;
            CardView cardView;

            @Override
            public void onClick(View v) {
                // getPosition indexes filteredList, so a click under an active search opens the
                // module the row shows rather than the one at that position in the full list.
                onRecycleItemClick(filteredList.get(getPosition()));
            }
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }
    }

    /**
     * Opens the module's documents screen, passing its id, name, description and created date as
     * extras.
     */
    void onRecycleItemClick(ModulesDataBean channelGroupDataBean) {
        try {
            Intent a = new Intent(ModuleTopListActivity.this, ModuleDocumentsDetailsActivity.class);
            a.putExtra("mid", channelGroupDataBean.getMid());
            a.putExtra("doc_name", channelGroupDataBean.getModule_name());
            a.putExtra("doc_desc", channelGroupDataBean.getModule_desc());
            a.putExtra("created_on", channelGroupDataBean.getCreated_date());
            startActivity(a);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The inflated menu supplies the search_account item that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accounts_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.search_account) {
            // modulesList starts empty, so the search item does nothing until the loader has
            // produced at least one module.
            if (modulesList.size() > 0) {
                inputSearch.requestFocus();
                // The app bar is hidden while the search card is shown, and the back icon reverses
                // this swap.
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
            // Posted with a 200 ms delay on the field's own handler, so it runs after the current
            // click handling and visibility change have finished.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeKeyBoard() {
        try {
            // Uses the search field's window token to hide the keyboard, posted with the same 200
            // ms delay as openKeyBoard.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }

            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the base call finishes the activity, so the exit uses these animations;
        // the toolbar home button also ends up here.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }


}
