/*
 * Shows a list of pulse-check questions that other users created, drawn from the local database,
 * and syncs new questions from the server on pull-to-refresh. onCreateView wires the views, loads
 * the cookie and token into static fields and calls setUpLocalData. setUpLocalData builds the rows
 * on a worker thread and posts the result to a main-thread Handler, which sets the RecyclerView
 * adapter or shows the empty view. A refresh while online fetches questions, stores them and
 * advances the "pulse_check_question" cursor in shared preferences, then rebuilds the list.
 * Tapping a row sets a static flag and opens PulseCheckRespondActivity, and onResume rebuilds the
 * list when that flag is set.
 */
package garmevo.infogeonlib.Activity;

import de.hdodenhof.circleimageview.CircleImageView;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.PulseCheckAssignedQuestionBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PulseCheckRepondFragment extends Fragment {
    SharedPreferences.Editor editSharedPreferences;
    private int color_2;
    private SharedPreferences sharedPreferences;
    List<PulseCheckAssignedQuestionBean> requestReview;
    /**
     * Static, so one value is shared by every instance of this fragment. onRecycleItemClick sets
     * it and onResume clears it, so the list is rebuilt on return from the respond screen but not
     * on every resume.
     */
    private static boolean pulseRespondItemClicked = false;
    RecyclerView pulseCheckRespondListView;
    SwipeRefreshLayout swipeView;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ProgressBar progressBar;
    Tracker tracker;
    HomePageActivity homePageActivity;
    CustomFontTextView emptyView;
    /**
     * Static like token, so these are shared by all instances. They are reassigned on each
     * onCreateView and are sent with every web-service call in this class.
     */
    private static String cookie;
    private static String token;
    /**
     * Bound to the main looper so the worker thread in setRespondListView can post view updates
     * back to the UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    private static String userName, userPicUrl;
    RelativeLayout emptyRelative;

    public PulseCheckRepondFragment() {
        // Required empty public constructor
    }

    /**
     * A non-default constructor, hence the lint suppression. When Android recreates the fragment
     * it calls the empty constructor instead, so color_2 is then left at 0.
     */
    @SuppressLint("ValidFragment")
    public PulseCheckRepondFragment(int color_2) {
        this.color_2 = color_2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pulse_check_repond, container, false);
        // A new database handler is created each time the view is created. All reads and inserts
        // in this class go through it.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        emptyRelative=(RelativeLayout)view.findViewById(R.id.empty_view);
        pulseCheckRespondListView = (RecyclerView) view.findViewById(R.id.respond_list_view);

        // The cast assumes the host is HomePageActivity. Any other host throws ClassCastException
        // here, before the list is set up.
        homePageActivity=(HomePageActivity)getActivity();

        pulseCheckRespondListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pulseCheckRespondListView.setItemAnimator(new DefaultItemAnimator());
        pulseCheckRespondListView.addItemDecoration(new DividerItemDecoration(8));

        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The session values come from a map under the keys "Cookie" and "token". A missing key
        // leaves the static field null.
        HashMap<String, String> hashMap = InfogeonUtil.getCookieToken(getActivity());
        cookie = hashMap.get("Cookie");
        token = hashMap.get("token");
        emptyView = (CustomFontTextView) view.findViewById(android.R.id.empty);
        // With neither name stored, this evaluates to a single space, because the separator is
        // always added.
        userName = sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "");
        userPicUrl = sharedPreferences.getString("user_pic", "");
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);
        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");
                // When offline, the spinner is stopped at once and only a Snackbar is shown. When
                // online, the spinner keeps running until the onPostExecute of
                // getPulseCheckQuestions turns it off.
                if (InfogeonUtil.isOnline(getActivity())) {
                    swipeView.setRefreshing(true);
                    new DownloadUserProfileInformationAsycTask().getUserData(getActivity(), cookie, token);
                    getPulseCheckQuestions();
                } else {
                    swipeView.setRefreshing(false);
                    Snackbar.make(view, "Please turn on your Wi-Fi or Mobile Data for continue.",
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // This final local copy shadows the field so the anonymous scroll listener below can
        // capture it.
        final HomePageActivity homePageActivity = (HomePageActivity) getActivity();

        pulseCheckRespondListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The bottom navigation is shown only when scrolling has fully stopped. It is
                // hidden during both dragging and settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    homePageActivity.showOrHideBottomNavigation(true);
                } else {
                    homePageActivity.showOrHideBottomNavigation(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The first display comes from the local database only. No network call is made until the
        // user swipes to refresh.
        setUpLocalData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the reload has started, so a later plain resume does not
        // reload again.
        if (pulseRespondItemClicked) {
            setUpLocalData();
            pulseRespondItemClicked = false;
        }
    }

    /**
     * The progress bar is shown on the calling (UI) thread. Both outcomes of setRespondListView
     * hide it later through a runnable posted to the main thread.
     */
    private void setUpLocalData() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                setRespondListView();
            }
        }).start();
    }

    private void setRespondListView() {
        try {
            // The list is filled off the main thread and handed over only inside the posted
            // runnable. That way requestReview is replaced on the UI thread alone.
            final List<PulseCheckAssignedQuestionBean> builtList = new ArrayList<PulseCheckAssignedQuestionBean>();
            builtList.clear();
            // One row is added per entry of the full question list, keyed by that entry's creator
            // name. If the list holds the same creator twice, that creator's row is added twice.
            for (PulseCheckAssignedQuestionBean data : infogeonDatabaseHandler.getPulseCheckAllQuestionList("")) {
                List<PulseCheckAssignedQuestionBean> list = infogeonDatabaseHandler.getPulseCheckAssignedQuestionList(data.getCreatedUserName());
                // When the creator has assigned questions, the last one is shown with the assigned
                // count as its badge. For example, 3 assigned questions give the last of them a
                // pulse count of "3".
                if (list.size() > 0) {
                    if (list.size() > 0) {
                        list.get(list.size() - 1).setPulseCount(String.valueOf(list.size()));
                        builtList.add(list.get(list.size() - 1));
                    }
                } else {
                    // With nothing assigned, the last question that creator made is shown instead.
                    // Its count is set to "", which the adapter treats as "hide the badge". A
                    // creator with neither kind of question adds no row.
                    List<PulseCheckAssignedQuestionBean> listAll = infogeonDatabaseHandler.getPulseCheckAllQuestionList(data.getCreatedUserName());
                    if (listAll.size() > 0) {
                        listAll.get(listAll.size() - 1).setPulseCount("");
                        builtList.add((listAll.get(listAll.size() - 1)));
                    }
                }
            }
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached while the worker thread ran. Returning
                    // early keeps the runnable away from a view hierarchy that is no longer shown.
                    if (getActivity() == null) {
                        return;
                    }
                    requestReview = builtList;
                    // The host activity is told to update its counters before the list is redrawn.
                    homePageActivity.setCountOnReport();
                    pulseCheckRespondListView.removeAllViews();
                    // An empty result hides the RecyclerView and shows both empty views. A
                    // non-empty result reverses all three, so each path fully sets visibility.
                    if (requestReview.size() == 0) {
                        pulseCheckRespondListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyRelative.setVisibility(View.VISIBLE);
                    } else {
                        pulseCheckRespondListView.setAdapter(new RespondListAdapter(getActivity(),
                                R.layout.fragment_pulse_check_respond_single_layout, requestReview));
                        pulseCheckRespondListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the progress bar is still hidden on the main thread, and the list keeps
            // its previous contents. The exception is sent as non-fatal only while an activity is
            // attached, because the parser needs its context.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
            }
        }
    }

    private void onRecycleItemClick(int position) {
        // The flag is set before the activity starts, so the onResume that follows its return
        // reloads the rows.
        pulseRespondItemClicked = true;
        Intent openRespondList = new Intent(getActivity(), PulseCheckRespondActivity.class);
        // Only the creator name is passed, taken from the row list currently bound to the adapter.
        openRespondList.putExtra("created_by_name", requestReview.get(position).getCreatedUserName());
        startActivity(openRespondList);
    }

    private String getGroupName(Integer groupId) {
        // The name comes from the first group row for the id. An id with no rows makes get(0)
        // throw IndexOutOfBoundsException.
        List<UserGroupBean> usergroupBeans = infogeonDatabaseHandler.getUserGroupData(groupId);
        return usergroupBeans.get(0).getGroupName();
    }

    private void getPulseCheckQuestions() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    System.out.println("Entity id??" + sharedPreferences.getInt("pulse_check_question", 0));
                    // The stored cursor, 0 on first run, is sent so the server can return data
                    // past what was already synced.
                    String result = WebServiceUtil.callWebServicePulseCheckQuestion(cookie, token, sharedPreferences.getInt("pulse_check_question", 0));
                    // The status code is read from a static field of WebServiceUtil right after
                    // the call. Replies of 50 characters or fewer are treated as empty, even with
                    // status 200.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && result.length() > 50) {
                        response = result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    // An empty response skips all parsing. is_first_time is still set to false and
                    // the local list is still rebuilt below.
                    if (!response.isEmpty()) {
                        // Assigned questions are inserted along with the guids already stored. The
                        // cursor is then set to their entity id whenever that id is positive, even
                        // if it is lower than the stored value.
                        if (JSONUtil.parseJSONAssignedQuestionList(response) != null) {
                            List<String> guidList = infogeonDatabaseHandler.getPulseCheckAssignedQuestionGuids();
                            infogeonDatabaseHandler.insertPulseCheckAssignedQuestions(JSONUtil.parseJSONAssignedQuestionList(response).getList(), guidList);
                            if (JSONUtil.parseJSONAssignedQuestionList(response).getEntityId() > 0) {
                                editSharedPreferences.putInt("pulse_check_question", JSONUtil.parseJSONAssignedQuestionList(response).getEntityId()).commit();
                            }
                        }
                        // Created questions are handled the same way, but the cursor only moves
                        // forward. If the assigned step stored 40, a created id of 35 leaves 40,
                        // while 52 replaces it.
                        if (JSONUtil.parseJSONCreatedQuestionList(response) != null) {
                            List<String> guidList = infogeonDatabaseHandler.getPulseCheckQuestionGuids();
                            infogeonDatabaseHandler.insertPulseCheckQuestionData(JSONUtil.parseJSONCreatedQuestionList(response).getList(), guidList);
                            if (JSONUtil.parseJSONCreatedQuestionList(response).getEntityId() > 0 && JSONUtil.parseJSONCreatedQuestionList(response).getEntityId() > sharedPreferences.getInt("pulse_check_question", 0)) {
                                editSharedPreferences.putInt("pulse_check_question", JSONUtil.parseJSONCreatedQuestionList(response).getEntityId()).commit();
                            }
                        }
                    }
                    // commit() writes synchronously on the UI thread, so the values are saved
                    // before the reload below reads the database.
                    editSharedPreferences.putBoolean("is_first_time", false).commit();
                } catch (Exception e) {
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                    }
                }
                // The reload runs on every path, including parse failures. The refresh spinner is
                // stopped only if it is still spinning.
                setUpLocalData();
                if (swipeView != null && swipeView.isRefreshing())
                    swipeView.setRefreshing(false);
            }
        }.execute(null, null, null);
    }

    /**
     * Syncs responses using their own cursor, "pulse_check_response". It accepts any 200 reply
     * regardless of length, and unlike the question sync it does not rebuild the list afterwards.
     */
    private void getPulseCheckResponses() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    String result = WebServiceUtil.callWebServicePulseCheckResponse(cookie, token, sharedPreferences.getInt("pulse_check_response", 0));
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        response = result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    // A body that is empty or just the word "null" (in any case, ignoring
                    // surrounding spaces) is skipped. In that case nothing is inserted and the
                    // cursor is unchanged.
                    if (!response.isEmpty() && !response.trim().equalsIgnoreCase("null")) {
                        // The response list and the overview are both parsed from the same body.
                        // The cursor moves only to a non-null, positive entity id.
                        infogeonDatabaseHandler.insertPulseCheckResponseList(JSONUtil.parseJSONUserPulseCheckResponseData(response));
                        infogeonDatabaseHandler.insertPulseCheckResponseOverView(JSONUtil.parseJSONUserPulseCheckOverviewResponseData(response).getList());
                        Integer entityId = JSONUtil.parseJSONUserPulseCheckOverviewResponseData(response).getEntityId();
                        if (entityId != null && entityId > 0) {
                            editSharedPreferences.putInt("pulse_check_response", entityId).commit();
                        }
                    }
                    System.out.println("3rd");
                    System.out.println("3rd");
                } catch (Exception e) {
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Binds the creator rows for the RecyclerView. The items list is the same object as
     * requestReview, so click positions index into both.
     */
    public class RespondListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        int resourceId;
        private List<PulseCheckAssignedQuestionBean> items;

        public RespondListAdapter(Context context, int resourceId, List<PulseCheckAssignedQuestionBean> items) {
            this.items = items;
            this.context = context;
            this.resourceId = resourceId;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses one layout and one holder type, which is why onBindViewHolder can
            // cast without checking viewType.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_pulse_check_respond_single_layout, null);
            return new ListHeaderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;
            listHeaderViewHolder.managerName.setText(items.get(position).getCreatedUserName());
            // The creation time is turned into relative text by InfogeonUtil.getTimeDifference.
            listHeaderViewHolder.assignedDate.setText(InfogeonUtil.getTimeDifference(items.get(position).getCreateTime()));
            listHeaderViewHolder.pulse_check_title.setText(items.get(position).getQuestion());
            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's hidden or shown badge.
            if (items.get(position).getPulseCount().isEmpty()) {
                listHeaderViewHolder.responedCount.setVisibility(View.GONE);
            } else {
                listHeaderViewHolder.responedCount.setVisibility(View.VISIBLE);
                listHeaderViewHolder.responedCount.setText(items.get(position).getPulseCount());
            }
            // A new ImageLoader is created on every bind to load the creator's picture into the
            // circular view.
            new ImageLoader(getActivity()).DisplayImage(items.get(position).getCreatedUserPic(), listHeaderViewHolder.managerImage, 50);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView managerName, assignedDate,responedCount,pulse_check_title;
            CircleImageView managerImage;

            /**
             * Looks up the five views once per inflated row and registers the holder as the row's
             * click listener.
             */
            public ListHeaderViewHolder(View rowView) {
                super(rowView);
                managerName = (TextView) rowView.findViewById(R.id.user_name);
                assignedDate = (TextView) rowView.findViewById(R.id.set_created_time);
                managerImage = (CircleImageView) rowView.findViewById(R.id.user_image);
                responedCount=(TextView)rowView.findViewById(R.id.set_respond_count);
                pulse_check_title=(TextView)rowView.findViewById(R.id.pulse_check_title);
                rowView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The position is read at click time, so it reflects the row's current place in
                // the adapter.
                onRecycleItemClick(getPosition());
            }
        }
    }

    /**
     * An ArrayAdapter version of the same row binding, for a ListView. The badge and image rules
     * match RespondListAdapter.
     */
    public class PulseCheckRespondAdapter extends ArrayAdapter<PulseCheckAssignedQuestionBean> {
        Context context;
        int resourceId;
        private List<PulseCheckAssignedQuestionBean> items;

        public PulseCheckRespondAdapter(Context context, int resourceId, List<PulseCheckAssignedQuestionBean> items) {
            super(context, resourceId, items);
            this.items = items;
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means a fresh row, so it is inflated and tagged with a new
            // holder. Otherwise the tagged holder is reused. The cast needs context to be an
            // Activity.
            if (view == null) {
                LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
                view = mInflater.inflate(R.layout.fragment_pulse_check_respond_single_layout, parent, false);
                // set up the ViewHolder
                viewHolder = new ViewHolder(view);

                // store the holder with the view.
                view.setTag(viewHolder);
            } else {
                // reuse the stored holder instead of calling findViewById() again
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.managerName.setText(items.get(position).getCreatedUserName());
            viewHolder.assignedDate.setText(InfogeonUtil.getTimeDifference(items.get(position).getCreateTime()));
            viewHolder.pulse_check_title.setText(items.get(position).getQuestion());
            if (items.get(position).getPulseCount().isEmpty()) {
                viewHolder.responedCount.setVisibility(View.GONE);
            } else {
                viewHolder.responedCount.setVisibility(View.VISIBLE);
                viewHolder.responedCount.setText(items.get(position).getPulseCount());
            }
            new ImageLoader(getActivity()).DisplayImage(items.get(position).getCreatedUserPic(), viewHolder.managerImage, 50);
            return view;
        }

        /**
         * Caches the row's view lookups so reused rows skip findViewById.
         */
        private class ViewHolder {
            TextView managerName, assignedDate,responedCount,pulse_check_title;
            CircleImageView managerImage;

            ViewHolder(View rowView) {
                managerName = (TextView) rowView.findViewById(R.id.user_name);
                assignedDate = (TextView) rowView.findViewById(R.id.set_created_time);
                managerImage = (CircleImageView) rowView.findViewById(R.id.user_image);
                responedCount=(TextView)rowView.findViewById(R.id.set_respond_count);
                pulse_check_title=(TextView)rowView.findViewById(R.id.pulse_check_title);
            }
        }
    }
}
