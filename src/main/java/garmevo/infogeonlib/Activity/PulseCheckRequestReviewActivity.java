/*
 * Shows a pull-to-refresh list of pulse check questions read from the local database, each with
 * its title, date, assigned group name and responded/not-responded counts. Tapping a row opens a
 * response screen chosen by the question's type. A refresh gesture starts background downloads of
 * questions and responses from the web service, writes them to the database and then rebuilds the
 * list from it. The shared preferences file keeps one numeric cursor per download; each fetch
 * sends that cursor and raises it to the entity id returned, so later fetches build on earlier
 * ones.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckOverviewResponseBean;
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

/**
 * Refresh gestures go to the anonymous listener registered in onCreateView, not to this class's
 * own onRefresh.
 */
public class PulseCheckRequestReviewActivity extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private int color;

    /**
     * When the system re-creates the fragment it uses the no-argument constructor below, so color
     * is then left at 0.
     */
    @SuppressLint("ValidFragment")
    public PulseCheckRequestReviewActivity(int color) {
        this.color = color;
    }

    /**
     * Required by the framework to re-instantiate the fragment after a configuration change or
     * process restart.
     */
    public PulseCheckRequestReviewActivity() {

    }

    SwipeRefreshLayout swipeView;
    /**
     * Backs the adapter and is indexed by onRecycleItemClick; setReviewList replaces it with a
     * fresh copy of the stored questions.
     */
    List<PulseCheckCreatedQuestionBean> requestReview;
    RecyclerView pulseCheckRequestReviewListView;
    CustomFontTextView emptyView;
    RelativeLayout emptyRelative;
    /**
     * Maps a user group id to its name; loaded once in onCreateView and read by the adapter for
     * every bound row.
     */
    HashMap<Integer, String> userGroupDB;
    Tracker tracker;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Static, so every instance shares the last values read; the background tasks read them when
     * they call the web service.
     */
    private static String cookie, token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_pulse_check_request_review, container, false);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);
        pulseCheckRequestReviewListView = (RecyclerView) view.findViewById(R.id.request_review_list_view);
        emptyView = (CustomFontTextView) view.findViewById(android.R.id.empty);
        pulseCheckRequestReviewListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pulseCheckRequestReviewListView.setItemAnimator(new DefaultItemAnimator());
        pulseCheckRequestReviewListView.addItemDecoration(new DividerItemDecoration(5));
        pulseCheckRequestReviewListView.setItemAnimator(new DefaultItemAnimator());
        // The "infogeon" file holds the download cursors "pulse_check_question" and
        // "pulse_check_response" and the "is_first_time" flag.
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();


        // The credentials come back in a map under the keys "Cookie" and "token" and are sent with
        // each web service call.
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");


        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(
                R.color.lightblue,
                R.color.red,
                R.color.lightgreen);
        // Loaded only here, so groups added later are not named until the view is created again.
        userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();


        // Obtain the shared Tracker instance.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        // Used in the catch blocks below to report caught exceptions as non-fatal events.
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        swipeView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.d("Swipe", "Refreshing Number");

                        // The online check runs first: without it the spinner would spin with no
                        // task to stop it.
                        if (InfogeonUtil.isOnline(getActivity())) {
                            swipeView.setRefreshing(true);
                            new DownloadUserProfileInformationAsycTask().getUserData(getActivity(), cookie, token);
                            getPulseCheckResponses();
                            // AsyncTask.execute uses the default serial executor, so the response
                            // task started first finishes its background work and posts its result
                            // before the questions task runs; its counts are therefore in the
                            // database when the questions task rebuilds the list. Each task stops
                            // the spinner in onPostExecute.
                            getPulseCheckQuestions();

                        } else {
                            // The gesture has already shown the spinner, so it is cleared here
                            // before the snackbar asks for a connection.
                            swipeView.setRefreshing(false);
                            Snackbar.make(view, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
        );

        // The cast assumes the host activity is HomePageActivity; any other host throws
        // ClassCastException when the view is created.
        final HomePageActivity homePageActivity   = (HomePageActivity)getActivity();

        pulseCheckRequestReviewListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The bottom navigation is shown only while the list is idle and hidden during
                // dragging or settling.
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                    homePageActivity.showOrHideBottomNavigation(true);
                else{
                    homePageActivity.showOrHideBottomNavigation(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The first display comes from the local database only; no network call is made when the
        // view is created.
        setReviewList();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is read on each resume; when set, the list is reloaded from the database
        // once and the flag cleared so the next resume does not reload again.
        if (PulseCheckQuestionCreateActivity.pulseCreated) {
            setReviewList();
            PulseCheckQuestionCreateActivity.pulseCreated = false;
        }
    }

    /**
     * Rebuilds the list from three database reads: responded counts and total-user counts, both
     * keyed by question guid, and all stored questions. A new adapter is created on each call.
     * With no questions the list is hidden and the empty view shown. Any exception is reported as
     * non-fatal and leaves the screen as it was.
     */
    private void setReviewList() {
        try {
            HashMap<String, Integer> pulseCheckResponseHashMap = infogeonDatabaseHandler.getPulseCheckResponseHashMap();
            pulseCheckResponseHashMap.keySet();
            HashMap<String, Integer> pulseCheckOverviewResponseTotalList = infogeonDatabaseHandler.getPulseCheckOverviewResponseTotalList();
            requestReview = new ArrayList<>();
            requestReview.clear();
            List<PulseCheckCreatedQuestionBean> pulseCheckCreatedQuestionsDBQuestions = infogeonDatabaseHandler.getPulseCheckQuestion("all");
            for (PulseCheckCreatedQuestionBean pulseQuestions : pulseCheckCreatedQuestionsDBQuestions) {

                requestReview.add(pulseQuestions);

            }

            System.out.println("requst>>" + requestReview.size());
            // Both the empty text and its container are toggled because the layout holds them as
            // separate views.
            if (requestReview.size() > 0) {
                RequestReviewListAdapter arrayAdapter = new RequestReviewListAdapter(getActivity(), R.layout.activity_request_review_report_single, requestReview, pulseCheckResponseHashMap, pulseCheckOverviewResponseTotalList);
                pulseCheckRequestReviewListView.setAdapter(arrayAdapter);
                pulseCheckRequestReviewListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.GONE);
            } else {
                pulseCheckRequestReviewListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyRelative.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Activity activity = getActivity();
            // getActivity is null once the fragment is detached, so the report is skipped then.
            if (activity != null) {
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(activity.getApplicationContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
        }

    }

    /**
     * Returns the first stored group's name for the id, or an empty string when the database has
     * no row for it.
     */
    String getGroupName(Integer userGroupId) {
        List<UserGroupBean> userGroupDB = infogeonDatabaseHandler.getUserGroupData(userGroupId);
        if (userGroupDB.size() > 0) {
            return userGroupDB.get(0).getGroupName();
        } else {
            return "";

        }
    }

    /**
     * Question type selects the screen: 1 opens the text response screen, 2 the number response
     * screen, and any other value, such as 0 or 3, the yes/no screen. Each screen receives the
     * question title and guid as extras. A position outside the list, such as -1, throws and the
     * exception is reported.
     */
    public void onRecycleItemClick(int position) {

        try {
            int pulseCheckQuestionResponeseVaiable = requestReview.get(position).getQuestionType();
            if (pulseCheckQuestionResponeseVaiable == 1) {
                Intent intent = new Intent(getActivity(), PulseCheckTextResponseActivity.class);
                intent.putExtra("question", requestReview.get(position).getQuestionTitle());
                intent.putExtra("guid", requestReview.get(position).getGuid());
                startActivity(intent);
            } else if (pulseCheckQuestionResponeseVaiable == 2) {
                Intent intent = new Intent(getActivity(), PulseCheckNumberResponseActivity.class);
                intent.putExtra("question", requestReview.get(position).getQuestionTitle());
                intent.putExtra("guid", requestReview.get(position).getGuid());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), PulseCheckYesNoResponseActivity.class);
                intent.putExtra("question", requestReview.get(position).getQuestionTitle());
                intent.putExtra("guid", requestReview.get(position).getGuid());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }


    }

    /**
     * Binds each question to a row, taking the group name from userGroupDB and the counts from the
     * two guid-keyed maps passed in by setReviewList.
     */
    public class RequestReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Guid to number of users who responded; totalUsers is guid to number of users asked.
         */
        HashMap<String, Integer> respones;
        HashMap<String, Integer> totalUsers;
        Context context;
        private List<PulseCheckCreatedQuestionBean> items;
        int resourceId;

        public RequestReviewListAdapter(Context context, int resource, List<PulseCheckCreatedQuestionBean> items, HashMap<String, Integer> respones, HashMap<String, Integer> totalUsers) {

            this.items = items;
            this.context = context;
            this.resourceId = resource;
            this.respones = respones;
            this.totalUsers = totalUsers;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_request_review_report_single, null);
            return new ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListHeaderViewHolder newHolder = (ListHeaderViewHolder) holder;
            newHolder.reportTitle.setText(items.get(position).getQuestionTitle());
            newHolder.requestedDate.setText(InfogeonUtil.getDate((items.get(position).getCreatedDate())));

            // The assigned group is stored as text and parsed to an integer key; an id missing
            // from the map gives an empty label.
            if (userGroupDB.get(Integer.parseInt(items.get(position).getAssignedGroup())) != null) {
                newHolder.requestedGroup.setText(userGroupDB.get(Integer.parseInt(items.get(position).getAssignedGroup())));
            } else {
                newHolder.requestedGroup.setText("");
            }
            try {
                // Both maps must hold the guid. With total 10 and responded 4 the row shows 4
                // responded and 6 not responded; if either map lacks the guid both counts show 0.
                if (respones.get(items.get(position).getGuid()) != null && totalUsers.get(items.get(position).getGuid()) != null) {
                    newHolder.responed.setText(String.valueOf(respones.get(items.get(position).getGuid())));
                    newHolder.notResponed.setText(String.valueOf(totalUsers.get(items.get(position).getGuid()) - respones.get(items.get(position).getGuid())));
                } else {
                    newHolder.responed.setText("0");
                    newHolder.notResponed.setText("0");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row's five text views; the whole row is clickable and hands its adapter
         * position to the fragment's onRecycleItemClick.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView reportTitle, requestedDate, requestedGroup, responed, notResponed;

            public ListHeaderViewHolder(View v) {
                super(v);
                reportTitle = (TextView) v.findViewById(R.id.pulse_check_title);
                requestedDate = (TextView) v.findViewById(R.id.requested_date);
                requestedGroup = (TextView) v.findViewById(R.id.requested_group);
                responed = (TextView) v.findViewById(R.id.set_responded_count);
                notResponed = (TextView) v.findViewById(R.id.set_not_responded_count);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                onRecycleItemClick(getPosition());
            }
        }
    }


    /**
     * List-view adapter for the same rows: it reads the group name through getGroupName and the
     * counts from the database for each row as it is drawn.
     */
    public class PulseCheckReviewAdapter extends ArrayAdapter<PulseCheckCreatedQuestionBean> {
        Context context;
        private List<PulseCheckCreatedQuestionBean> items;


        /**
         * Resource ID for the layout of this adapter.
         */
        int resourceId;


        /**
         * Creates a new PulseCheckReviewAdapter.
         *
         * @param context    The context, usually an Activity.
         * @param resourceId Resource ID for the layout of this adapter.
         * @param array      The pulse check questions to show.
         */
        public PulseCheckReviewAdapter(Context context, int resourceId, List<PulseCheckCreatedQuestionBean> array) {
            super(context, resourceId, array);
            this.items = array;
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A recycled row keeps its holder in the view tag, so the view lookups run only when a
            // row is first inflated.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();

                view = inflater.inflate(R.layout.activity_request_review_report_single, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.reportTitle.setText(items.get(position).getQuestionTitle());
            holder.requestedDate.setText(InfogeonUtil.getDate((items.get(position).getCreatedDate())));
            holder.requestedGroup.setText(getGroupName(Integer.parseInt(items.get(position).getAssignedGroup())));

            // The loop overwrites the counts for each entry, so the last overview entry for the
            // guid decides what is shown; with entries (total 8, responded 2) then (total 8,
            // responded 5) the row shows 5 and 3.
            List<PulseCheckOverviewResponseBean> pulseCheckOverviewTotalResponseList = infogeonDatabaseHandler.getPulseCheckOverviewResponseList(items.get(position).getGuid());
            try {
                for (PulseCheckOverviewResponseBean pulseCheckOverviewResponseBean : pulseCheckOverviewTotalResponseList) {


                    holder.responed.setText(String.valueOf(pulseCheckOverviewResponseBean.getRespondedUsers()));
                    holder.notResponed.setText(String.valueOf(pulseCheckOverviewResponseBean.getTotalUsers() - pulseCheckOverviewResponseBean.getRespondedUsers()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        private class ViewHolder {
            TextView reportTitle, requestedDate, requestedGroup, responed, notResponed;

            ViewHolder(View view) {
                reportTitle = (TextView) view.findViewById(R.id.pulse_check_title);
                requestedDate = (TextView) view.findViewById(R.id.requested_date);
                requestedGroup = (TextView) view.findViewById(R.id.requested_group);
                responed = (TextView) view.findViewById(R.id.set_responded_count);
                notResponed = (TextView) view.findViewById(R.id.set_not_responded_count);

            }
        }
    }


    /**
     * Downloads questions newer than the stored "pulse_check_question" cursor, which is 0 before
     * the first download. The status is read from WebServiceUtil's shared responseMessageCode
     * after the call, and any status other than "200" leaves the result empty.
     */
    private void getPulseCheckQuestions() {
        final AsyncTask<Void, Void, String> getPulseCheckQuestions =
                new AsyncTask<Void, Void,
                        String>() {

                    @Override
                    protected String doInBackground(Void... voids) {
                        String result = "";

                        try {
                            System.out.println("Entity id??" + sharedPreferences.getInt("pulse_check_question", 0));
                            String serviceCallResult = WebServiceUtil.callWebServicePulseCheckQuestion(cookie, token, sharedPreferences.getInt("pulse_check_question", 0));
                            // An empty result makes onPostExecute skip every database write and
                            // leave the list as it is.
                            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                                result = serviceCallResult;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Activity activity = getActivity();
                            if (activity != null) {
                                tracker.send(new HitBuilders.ExceptionBuilder()
                                        .setDescription(
                                                new StandardExceptionParser(activity.getApplicationContext(), null)
                                                        .getDescription(Thread.currentThread().getName(), e))
                                        .setFatal(false)
                                        .build());
                            }
                        }


                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            // The same body is parsed twice, once for questions assigned to the
                            // user and once for questions the user created; each list is inserted
                            // together with the guids already stored for it.
                            if (!(result.isEmpty())) {
                                if (JSONUtil.parseJSONAssignedQuestionList(result) != null) {
                                    List<String> guidAssignedList = infogeonDatabaseHandler.getPulseCheckAssignedQuestionGuids();
                                    infogeonDatabaseHandler.insertPulseCheckAssignedQuestions(JSONUtil.parseJSONAssignedQuestionList(result).getList(), guidAssignedList);
                                    if (JSONUtil.parseJSONAssignedQuestionList(result).getEntityId() > 0) {
                                        // The assigned list's entity id is written whenever it is
                                        // positive, and commit finishes before the created list's
                                        // id is compared on the next lines.
                                        editSharedPreferences.putInt("pulse_check_question", JSONUtil.parseJSONAssignedQuestionList(result).getEntityId()).commit();
                                    }
                                }
                                if (JSONUtil.parseJSONCreatedQuestionList(result) != null) {
                                    List<String> guidQuestionList = infogeonDatabaseHandler.getPulseCheckQuestionGuids();
                                    infogeonDatabaseHandler.insertPulseCheckQuestionData(JSONUtil.parseJSONCreatedQuestionList(result).getList(), guidQuestionList);
                                    // The created list's id replaces the cursor only when it is
                                    // larger, so the larger of the two ids is kept: with assigned
                                    // 40 and created 35 the cursor stays 40, with created 50 it
                                    // becomes 50.
                                    if (JSONUtil.parseJSONCreatedQuestionList(result).getEntityId() > 0 && JSONUtil.parseJSONCreatedQuestionList(result).getEntityId() > sharedPreferences.getInt("pulse_check_question", 0)) {
                                        editSharedPreferences.putInt("pulse_check_question", JSONUtil.parseJSONCreatedQuestionList(result).getEntityId()).commit();
                                    }

                                }


                                // The list is rebuilt only after a non-empty result, once both
                                // lists are stored.
                                setReviewList();
                            }
                            // Written after every fetch that reaches this line, including one that
                            // returned nothing.
                            editSharedPreferences.putBoolean("is_first_time", false).commit();
                        } catch (Exception e) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                tracker.send(new HitBuilders.ExceptionBuilder()
                                        .setDescription(
                                                new StandardExceptionParser(activity.getApplicationContext(), null)
                                                        .getDescription(Thread.currentThread().getName(), e))
                                        .setFatal(false)
                                        .build());
                            }
                        }


                        // Stops the spinner if it is still showing; the response task does the
                        // same, so the spinner stops when the first of the two completes.
                        if (swipeView != null) {
                            if (swipeView.isRefreshing()) {
                                swipeView.setRefreshing(false);

                            }
                        }
                    }
                };
        // The three nulls fill the Void varargs parameter; doInBackground ignores them.
        getPulseCheckQuestions.execute(null, null, null);
    }

    /**
     * Downloads responses newer than the stored "pulse_check_response" cursor and stores the
     * per-user responses and the per-question overview totals that setReviewList reads.
     */
    private void getPulseCheckResponses() {

        AsyncTask<Void, Void, String> getmyPulseChecksAsyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String result = "";

                try {
                    System.out.println("Entity id??" + sharedPreferences.getInt("pulse_check_response", 0));
                    String serviceCallResult = WebServiceUtil.callWebServicePulseCheckResponse(cookie, token, sharedPreferences.getInt("pulse_check_response", 0));
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        // A body of 10 characters or fewer is treated as no data, so the
                        // 4-character text "null" or an empty array leaves the result empty.
                        if (serviceCallResult.length() > 10) {
                            result = serviceCallResult;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        if (getActivity().getApplicationContext() != null) {
                            tracker.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                                    .getDescription(Thread.currentThread().getName(), e))
                                    .setFatal(false)
                                    .build());
                        }
                    }

                }


                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                try {
                    // A whitespace-padded "null" longer than 10 characters passes the length
                    // check, so the trimmed text is compared here as well.
                    if (!(result.isEmpty()) && !(result.trim().equalsIgnoreCase("null"))) {
                        infogeonDatabaseHandler.insertPulseCheckResponseList(JSONUtil.parseJSONUserPulseCheckResponseData(result));
                        infogeonDatabaseHandler.insertPulseCheckResponseOverView(JSONUtil.parseJSONUserPulseCheckOverviewResponseData(result).getList());
                        // The overview's entity id is an Integer and may be null; only a positive
                        // value advances the cursor.
                        Integer entityId = (JSONUtil.parseJSONUserPulseCheckOverviewResponseData(result).getEntityId());
                        if (entityId != null && entityId > 0) {
                            editSharedPreferences.putInt("pulse_check_response", entityId).commit();
                        }
                    }
                    System.out.println("3rd");
                    System.out.println("3rd");

                } catch (Exception e) {
                    if (getActivity() != null) {
                        if (getActivity().getApplicationContext() != null) {
                            tracker.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                                    .getDescription(Thread.currentThread().getName(), e))
                                    .setFatal(false)
                                    .build());
                        }
                    }

                }


                if (swipeView != null) {
                    if (swipeView.isRefreshing()) {
                        swipeView.setRefreshing(false);

                    }
                }
            }
        };
        getmyPulseChecksAsyncTask.execute(null, null, null);
    }

    /**
     * Integer percentage of users who responded, truncated: 3 of 8 gives 37. The last overview
     * entry for the guid decides the result. A total of 0 throws ArithmeticException, which is
     * reported, and the value from the entries before it is returned, 0 if none.
     */
    private Integer calculateSubmissionPercentage(String guid) {
        Integer percentage = 0;
        List<PulseCheckOverviewResponseBean> response = infogeonDatabaseHandler.getPulseCheckOverviewResponseList(guid);

        try {
            for (PulseCheckOverviewResponseBean listData : response) {
                percentage = (listData.getRespondedUsers() * 100) / listData.getTotalUsers();
            }
            return percentage;
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        return percentage;
    }

    @Override
    public void onRefresh() {

    }
}
