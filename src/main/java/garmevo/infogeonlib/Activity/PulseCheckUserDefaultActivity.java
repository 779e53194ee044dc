/*
 * Shows the user's pulse check questions as one list row per creator and keeps the list in step
 * with a remote service. The list is always built from the local database on a background thread,
 * and the finished rows are posted to the main thread through a Handler. A swipe-to-refresh
 * fetches new data from the web service, using an entity-id cursor kept in shared preferences. It
 * stores the data in the database, moves the cursor forward and then reloads the local list.
 * Tapping a row opens the respond screen and sets a static flag, so the list is rebuilt when the
 * fragment resumes.
 */
package garmevo.infogeonlib.Activity;

import de.hdodenhof.circleimageview.CircleImageView;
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
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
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

/**
 * Fragment hosted by HomePageActivity; the casts of getActivity() below fail with
 * ClassCastException under any other host.
 */
public class PulseCheckUserDefaultActivity extends Fragment {

    /**
     * Rows currently shown. This field is replaced only on the main thread, inside the runnable
     * posted by setRespondListView, and onRecycleItemClick reads it to turn a list position into a
     * creator name.
     */
    List<PulseCheckAssignedQuestionBean> requestReview;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ListView pulseCheckRespondListView;
    /**
     * Static, so the value is shared by every instance of this fragment and is overwritten by each
     * onCreateView.
     */
    private static String userName;
    private static String userPicUrl;
    HomePageActivity homePageActivity;
    ActionBar actionBar;
    private int color_2;
    /**
     * Static flag set just before the respond screen is launched. onResume reads it to decide
     * whether the local list must be rebuilt.
     */
    private static boolean pulseRespondItemClicked;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    CustomFontTextView emptyText;
    RelativeLayout emptyRelative;
    FrameLayout fullLayout;
    /**
     * The cookie and token are read once in onCreateView and passed to each web service call.
     */
    private static String token;
    private static String cookie;
    SwipeRefreshLayout swipeView;
    Tracker tracker;
    ProgressBar progressBar;
    /**
     * Bound to the main looper, so runnables posted from the loader thread may touch views.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_pulse_check_user_default, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Pulse Check");
        homePageActivity = (HomePageActivity) getActivity();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        // The drawer is looked up in the host activity and not in this fragment's view, so it can
        // be null; the click handler checks for that.
        final DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        emptyText = (CustomFontTextView) rootView.findViewById(android.R.id.empty);
        emptyRelative = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        pulseCheckRespondListView = (ListView) rootView.findViewById(R.id.respond_list_view);
        fullLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);

        // The "infogeon" preferences hold the name and picture keys plus the two sync cursors,
        // "pulse_check_question" and "pulse_check_response".
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        // If both name keys are missing, userName becomes a single space, because the separator is
        // always added.
        userName = sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "");
        userPicUrl = sharedPreferences.getString("user_pic", "");

        swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);

        // The map is expected to hold the keys "Cookie" and "token"; get returns null for a
        // missing key.
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // When online, the spinner is shown and stays on until getPulseCheckQuestions finishes in
        // onPostExecute. When offline, the spinner is cleared at once and a Snackbar is shown on
        // fullLayout.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");
                if (InfogeonUtil.isOnline(getActivity())) {
                    swipeView.setRefreshing(true);
                    getPulseCheckQuestions();
                } else {
                    swipeView.setRefreshing(false);
                    Snackbar snackbar = Snackbar
                            .make(fullLayout, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

            }
        });

        // This final local shadows the field so the anonymous scroll listener can capture it.
        final HomePageActivity homePageActivity = (HomePageActivity) getActivity();

        pulseCheckRespondListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Bottom navigation is shown only while the list is idle
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    homePageActivity.showOrHideBottomNavigation(true);
                } else {
                    homePageActivity.showOrHideBottomNavigation(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        setUpLocalData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pulseRespondItemClicked) {
            setUpLocalData();
            pulseRespondItemClicked = false;
        }
    }

    /**
     * Shows the progress bar, then runs the database work on a new thread so the UI thread is not
     * blocked. Each call starts its own thread; if calls overlap, each one posts its own result,
     * and the one posted last is what stays on screen.
     */
    private void setUpLocalData() {
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setRespondListView();
            }
        });
        thread.start();
    }


    /**
     * Runs on the background thread. The local requestReview shadows the field and reaches the
     * field only inside the posted runnable, so the adapter and onRecycleItemClick always see the
     * same list.
     */
    private void setRespondListView() {

        try {
            final List<PulseCheckAssignedQuestionBean> requestReview = new ArrayList<>();
            requestReview.clear();
            List<PulseCheckAssignedQuestionBean> pulseCheckAllQuestionList = infogeonDatabaseHandler.getPulseCheckAllQuestionList("");

            // One entry per creator: the latest assigned question with its count, or else the latest question
            for (PulseCheckAssignedQuestionBean pulseCheckAssignedQuestionBean : pulseCheckAllQuestionList) {

                // For each row from the full list, the assigned questions of its creator are
                // queried by creator name.
                List<PulseCheckAssignedQuestionBean> pulseCheckAssignedQuestionList = infogeonDatabaseHandler.getPulseCheckAssignedQuestionList(pulseCheckAssignedQuestionBean.getCreatedUserName());
                if (pulseCheckAssignedQuestionList.size() > 0) {
                    if (pulseCheckAssignedQuestionList.size() > 0) {
                        // Worked example: a creator with 3 assigned questions gives a list of size
                        // 3. Its last element gets pulseCount "3" and is the one added to the
                        // rows.
                        pulseCheckAssignedQuestionList.get(pulseCheckAssignedQuestionList.size() - 1).setPulseCount(String.valueOf(pulseCheckAssignedQuestionList.size()));
                        requestReview.add(pulseCheckAssignedQuestionList.get(pulseCheckAssignedQuestionList.size() - 1));
                    }
                } else {
                    // With no assigned questions, the creator's full question list is used
                    // instead, and its last element is added.
                    List<PulseCheckAssignedQuestionBean> pulseCheckAllQuestionList1 = infogeonDatabaseHandler.getPulseCheckAllQuestionList(pulseCheckAssignedQuestionBean.getCreatedUserName());
                    if (pulseCheckAllQuestionList1.size() > 0) {
                        // An empty count makes PulseCheckRespondAdapter hide the count badge for
                        // this row.
                        pulseCheckAllQuestionList1.get(pulseCheckAllQuestionList1.size() - 1).setPulseCount("");
                        requestReview.add(pulseCheckAllQuestionList1.get(pulseCheckAllQuestionList1.size() - 1));
                    }
                }

            }
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // getActivity() is null once the fragment is detached; returning here skips
                    // every view update for this load.
                    if (getActivity() == null) {
                        return;
                    }
                    PulseCheckUserDefaultActivity.this.requestReview = requestReview;

                    // Called on every load that reaches the main thread, before the list or empty
                    // view is shown.
                    homePageActivity.setCountOnReport();
                    if (requestReview.size() > 0) {
                        // A new adapter is made on each load. It wraps the same list just assigned
                        // to the field, so an item position maps to the same row in
                        // onRecycleItemClick.
                        pulseCheckRespondListView.setAdapter(new PulseCheckRespondAdapter(getActivity(), R.layout.fragment_pulse_check_respond_single_layout, requestReview));
                        pulseCheckRespondListView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    } else {
                        pulseCheckRespondListView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyRelative.setVisibility(View.VISIBLE);
                    }
                    // The click listener is set again on each load, including when the list is
                    // empty and hidden.
                    pulseCheckRespondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            onRecycleItemClick(position);
                        }
                    });

                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Failures are sent to Analytics as non-fatal exceptions. The list stays as it was,
            // and the progress bar is hidden.
            e.printStackTrace();
            // Posted to the main thread because the catch block runs on the loader thread.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity()
                                        .getApplicationContext(), null) // Context
                                        .getDescription(Thread.currentThread().getName(),
                                                e)).setFatal(false).build());
            }
        }

    }

    /**
     * The flag is set before startActivity so the onResume that follows the respond screen reloads
     * the rows. The tapped row's creator name is passed as the "created_by_name" extra.
     */
    private void onRecycleItemClick(int position) {
        pulseRespondItemClicked = true;
        Intent pulseCheckRespondActivity = new Intent(getActivity(), PulseCheckRespondActivity.class);
        pulseCheckRespondActivity.putExtra("created_by_name", requestReview.get(position).getCreatedUserName());
        startActivity(pulseCheckRespondActivity);

    }

    /**
     * Takes the first element of getUserGroupData and casts it to UserGroupBean. An empty result
     * throws IndexOutOfBoundsException.
     */
    private String getGroupName(Integer groupId) {
        return ((UserGroupBean) infogeonDatabaseHandler.getUserGroupData(groupId).get(0)).getGroupName();
    }

    //-------------------------------------------------------------Adpater---------------------------------------------------------

    public class RespondListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<PulseCheckAssignedQuestionBean> items;
        Context context;
        int resourceId;

        public RespondListAdapter(Context context, int resource, List<PulseCheckAssignedQuestionBean> items) {
            this.items = items;
            this.context = context;
            this.resourceId = resource;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_pulse_check_respond_single_layout, null);

            return new ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            System.out.println("name>>" + items.get(position).getCreatedUserName());
            ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;
            listHeaderViewHolder.managerName.setText(items.get(position).getCreatedUserName());
            listHeaderViewHolder.assignedDate.setText(InfogeonUtil.getTimeDifference(items.get(position).getCreateTime()));
            listHeaderViewHolder.pulse_check_title.setText(items.get(position).getQuestion());
            listHeaderViewHolder.responedCount.setVisibility(View.GONE);
            ImageLoader imageLoader = new ImageLoader(getActivity());
            imageLoader.DisplayImage(items.get(position).getCreatedUserPic(), listHeaderViewHolder.managerImage, 70);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView managerName, assignedDate, responedCount, pulse_check_title;
            CircleImageView managerImage;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                managerName = (TextView) itemView.findViewById(R.id.user_name);
                assignedDate = (TextView) itemView.findViewById(R.id.set_created_time);
                managerImage = (CircleImageView) itemView.findViewById(R.id.user_image);
                responedCount = (TextView) itemView.findViewById(R.id.set_respond_count);
                pulse_check_title = (TextView) itemView.findViewById(R.id.pulse_check_title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The holder's position indexes the fragment's requestReview field, not this
                // adapter's items.
                onRecycleItemClick(getPosition());
            }

        }
    }

    /**
     * Adapter that the ListView uses. resourceId is stored, but getView always inflates the fixed
     * row layout.
     */
    public class PulseCheckRespondAdapter extends ArrayAdapter<PulseCheckAssignedQuestionBean> {
        private List<PulseCheckAssignedQuestionBean> items;
        Context context;
        int resourceId;

        public PulseCheckRespondAdapter(Context context, int resource, List<PulseCheckAssignedQuestionBean> items) {
            super(context, resource, items);
            this.items = items;
            this.context = context;
            this.resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            View view = convertView;
            // A new row view gets a ViewHolder stored in its tag. A recycled view reuses the
            // holder from its tag, so findViewById runs only once per row view.
            if (view == null) {
                // Casts the context to Activity to get its inflater; the adapter is built with
                // getActivity(), which satisfies this cast.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.fragment_pulse_check_respond_single_layout, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.managerName.setText(items.get(position).getCreatedUserName());
            viewHolder.assignedDate.setText(InfogeonUtil.getTimeDifference(items.get(position).getCreateTime()));
            viewHolder.pulse_check_title.setText(items.get(position).getQuestion());
            // Both branches in setRespondListView set a non-null count. An empty count hides the
            // badge, while a count such as "3" shows the badge with the text "3".
            if (items.get(position).getPulseCount().isEmpty()) {
                viewHolder.responedCount.setVisibility(View.GONE);
            } else {
                viewHolder.responedCount.setVisibility(View.VISIBLE);
                viewHolder.responedCount.setText(items.get(position).getPulseCount());
            }

            // A new ImageLoader is created for every getView call; the picture is requested at
            // size 50.
            ImageLoader imageLoader = new ImageLoader(getActivity());
            imageLoader.DisplayImage(items.get(position).getCreatedUserPic(), viewHolder.managerImage, 50);


            return view;
        }

        private class ViewHolder {
            TextView managerName, assignedDate, responedCount, pulse_check_title;
            CircleImageView managerImage;

            ViewHolder(View view) {
                managerName = (TextView) view.findViewById(R.id.user_name);
                assignedDate = (TextView) view.findViewById(R.id.set_created_time);
                managerImage = (CircleImageView) view.findViewById(R.id.user_image);
                responedCount = (TextView) view.findViewById(R.id.set_respond_count);
                pulse_check_title = (TextView) view.findViewById(R.id.pulse_check_title);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The background step calls the question service with the stored cursor, which is 0 when none
     * is saved. onPostExecute then runs on the main thread: it parses the response, inserts the
     * assigned and created questions, moves the cursor forward, reloads the local list and stops
     * the swipe spinner.
     */
    private void getPulseCheckQuestions() {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String questionsJson = "";
                try {
                    System.out.println("Entity id??" + sharedPreferences.getInt("pulse_check_question", 0));
                    String questionsResponse = WebServiceUtil.callWebServicePulseCheckQuestion(cookie, token, sharedPreferences.getInt("pulse_check_question", 0));
                    // The HTTP status is read from the static WebServiceUtil.responseMessageCode
                    // after the call. Only "200" is treated as success.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        // A response of 50 characters or fewer leaves questionsJson empty. For
                        // example, a 40-character body is dropped, so onPostExecute does no
                        // database work.
                        if (questionsResponse.length() > 50) {
                            questionsJson = questionsResponse;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity()
                                                .getApplicationContext(), null) // Context
                                                .getDescription(Thread.currentThread().getName(),
                                                        e)).setFatal(false).build());
                    }
                }
                return questionsJson;
            }

            @Override
            protected void onPostExecute(String result) {
                try {

                    // An empty result means a failed call, a non-200 status or a short body. The
                    // database and list are left as they are, and only the spinner is stopped.
                    if (!result.isEmpty()) {

                        // The same JSON is parsed again for each use below, not kept from the
                        // first parse.
                        if (JSONUtil.parseJSONAssignedQuestionList(result) != null) {
                            // The GUIDs already stored are read first and passed along with the
                            // parsed list to the insert.
                            List<String> pulseCheckAssignedQuestionGuids = infogeonDatabaseHandler.getPulseCheckAssignedQuestionGuids();
                            infogeonDatabaseHandler.insertPulseCheckAssignedQuestions(JSONUtil.parseJSONAssignedQuestionList(result).getList(), pulseCheckAssignedQuestionGuids);
                            // The cursor is saved only for a positive entity id; commit writes it
                            // synchronously.
                            if (JSONUtil.parseJSONAssignedQuestionList(result).getEntityId() > 0) {
                                editSharedPreferences.putInt("pulse_check_question", JSONUtil.parseJSONAssignedQuestionList(result).getEntityId()).commit();
                            }
                        }

                        if (JSONUtil.parseJSONCreatedQuestionList(result) != null) {
                            List<String> pulseCheckQuestionGuids = infogeonDatabaseHandler.getPulseCheckQuestionGuids();
                            infogeonDatabaseHandler.insertPulseCheckQuestionData(JSONUtil.parseJSONCreatedQuestionList(result).getList(), pulseCheckQuestionGuids);
                            // The created-list id is saved only if it is above the cursor just
                            // saved. Example: assigned id 120 and created id 95 leave 120, while a
                            // created id of 130 gives 130. If the assigned id is 0 and the cursor
                            // is 100, a created id of 90 leaves 100.
                            if (JSONUtil.parseJSONCreatedQuestionList(result).getEntityId() > 0 && JSONUtil.parseJSONCreatedQuestionList(result).getEntityId() > sharedPreferences.getInt("pulse_check_question", 0)) {
                                editSharedPreferences.putInt("pulse_check_question", JSONUtil.parseJSONCreatedQuestionList(result).getEntityId()).commit();
                            }
                        }

                        // Rebuilds the rows from the database so the new inserts are shown.
                        setUpLocalData();
                    }
                } catch (Exception e) {

                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity()
                                                .getApplicationContext(), null) // Context
                                                .getDescription(Thread.currentThread().getName(),
                                                        e)).setFatal(false).build());
                    }
                }
                // This runs after the try/catch, so the spinner is cleared even when parsing or
                // inserting throws.
                if (swipeView != null && swipeView.isRefreshing()) {
                    swipeView.setRefreshing(false);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Same pattern as getPulseCheckQuestions, but uses the "pulse_check_response" cursor and
     * stores responses and the response overview. It neither reloads the list nor touches the
     * swipe spinner.
     */
    private void getPulseCheckResponses() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String responsesJson = "";
                try {
                    String responsesResponse = WebServiceUtil.callWebServicePulseCheckResponse(cookie, token, sharedPreferences.getInt("pulse_check_response", 0));
                    // Unlike the question call, a 200 response is kept whatever its length.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        responsesJson = responsesResponse;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity()
                                            .getApplicationContext(), null) // Context
                                            .getDescription(Thread.currentThread().getName(),
                                                    e)).setFatal(false).build());
                }
                return responsesJson;
            }

            @Override
            protected void onPostExecute(String result) {
                try {

                    // Skips an empty body and a body that is the literal text "null", ignoring
                    // case and surrounding whitespace.
                    if (!result.isEmpty() && !result.trim().equalsIgnoreCase("null")) {
                        infogeonDatabaseHandler.insertPulseCheckResponseList(JSONUtil.parseJSONUserPulseCheckResponseData(result));

                        infogeonDatabaseHandler.insertPulseCheckResponseOverView(JSONUtil.parseJSONUserPulseCheckOverviewResponseData(result).getList());
                        // The overview JSON is parsed a second time here to get its entity id.
                        Integer entityId = JSONUtil.parseJSONUserPulseCheckOverviewResponseData(result).getEntityId();

                        // The Integer may be null; the cursor is saved only for a positive id.
                        if (entityId != null && entityId > 0) {
                            editSharedPreferences.putInt("pulse_check_response", entityId).commit();
                        }

                    }
                    System.out.println("3rd");
                    System.out.println("3rd");
                } catch (Exception e) {
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity()
                                            .getApplicationContext(), null) // Context
                                            .getDescription(Thread.currentThread().getName(),
                                                    e)).setFatal(false).build());
                }
            }
        }.execute(null, null, null);
    }
}
