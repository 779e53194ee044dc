/*
 * Shows every stored response to one numeric pulse check question, found by the "guid" intent
 * extra. The list is framed by a "Name"/"Responses" header row and a "Total" row holding the sum
 * of the responses that parse as numbers. onCreate reads the intent and views, then loadData fills
 * requestReview and the user-count labels from the database before the adapter is attached, so the
 * list is complete when first drawn. The adapter colours the first and last rows to mark the
 * header and the total, and Up and Back both finish the screen with a slide animation.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PulseCheckOverviewResponseBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseViewBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PulseCheckNumberResponseActivity extends AppCompatActivity {
    // Receiving the edit intent
    Intent intent;
    List<PulseCheckResponseViewBean> requestReview;
    /**
     * Collects the parsed numeric values in response order, the input that getSum and getAverage
     * take.
     */
    List<Double> userResponses;
    // List view to hold the review questions
    ListView pulseCheckNumberResponseList;
    // Infogeon Database Handler to manage the database queries
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Static, so it is shared across instances; onCreate overwrites it from the intent before
     * loadData reads it, and a missing extra leaves it null.
     */
    private static String guid = "";
    // Question TextView
    TextView respondedUser, totalUser,question;
    // Tracker object for google analytics
    Tracker tracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulse_check_response_screen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Infogeon Database Handler
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        getSupportActionBar().setTitle("Review");
        // Initializing Google Analytics
        tracker = ((GoogleAnalyticsApplication) getApplication())
                .getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // Changing the edge effect
        InfogeonUtil.ChangeEdgeEffect(this, getResources().getColor(R.color.periodic_report_color));
        // Receiving the intent data
        intent = getIntent();
        // Guid of the selected Question
        guid = intent.getStringExtra("guid");
        // Question text view
        question = (TextView) findViewById(R.id.question);
        // Total User Textview
        totalUser = (TextView) findViewById(R.id.total_user);
        // Responded User Textview
        respondedUser = (TextView) findViewById(R.id.responded_user);
        // Setting the question
        question.setText(intent.getStringExtra("question"));
        // Initializing the List view object for review points
        pulseCheckNumberResponseList = (ListView) findViewById(R.id.request_review_number_response);
        // Initializing the rows shown in the review list
        requestReview = new ArrayList<PulseCheckResponseViewBean>();
        // Load the responses from the database
        loadData();
        // The adapter wraps requestReview itself, so loadData has to finish building it before
        // this point; rows added later would need notifyDataSetChanged.
        NumberResponseReviewListAdapter reviewListAdapter = new NumberResponseReviewListAdapter(this,
                R.layout.activity_pulse_check_response_number_single, requestReview);
        pulseCheckNumberResponseList.setAdapter(reviewListAdapter);
        // After a normal load the list holds at least the header and Total rows, so the empty view
        // shows only when loadData failed before adding any row.
        pulseCheckNumberResponseList.setEmptyView(findViewById(android.R.id.empty));
    }
    // Load data from the database table for responses and total
    private void loadData() {
        try {
            userResponses = new ArrayList<Double>();
            // Read first, so a database failure leaves requestReview empty and skips the rest of
            // the method through the outer catch.
            List<PulseCheckResponseViewBean> responses = infogeonDatabaseHandler.getPulseCheckResponseList(guid);
            // Runs once, adding the single header row at index 0 that the adapter highlights.
            for (int i = 0; i < 1; i++) {
                PulseCheckResponseViewBean intro = new PulseCheckResponseViewBean();
                intro.setUserName("Name");
                intro.setUserResponse("Responses");
                requestReview.add(intro);
            }
            // Responses 3 and 4.5 give a Total of 7.5.
            double sum = 0.0;
            // Saving the responses to calculate the sum
            Iterator<PulseCheckResponseViewBean> iterator = responses.iterator();
            while (iterator.hasNext()) {
                PulseCheckResponseViewBean bean = iterator.next();
                requestReview.add(bean);
                // A response that does not parse as a double after trimming is listed but left
                // out of the Total.
                try {
                    // A null response throws NullPointerException here, which is also a
                    // RuntimeException, so it is listed like a non-numeric one and left out of the
                    // Total.
                    double value = Double.parseDouble(bean.getUserResponse().trim());
                    userResponses.add(value);
                    sum += value;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // Adding the total of the responses
            PulseCheckResponseViewBean total = new PulseCheckResponseViewBean();
            total.setUserName("Total");
            // String.valueOf keeps the decimal point on whole sums: responses 2 and 5 show "7.0",
            // and with no parseable response the row shows "0.0".
            total.setUserResponse(String.valueOf(sum));
            requestReview.add(total);
            List<PulseCheckOverviewResponseBean> overviewList = infogeonDatabaseHandler
                    .getPulseCheckOverviewResponseList(guid);
            // Each overview row overwrites both labels, so the last row wins, and with no row the
            // labels keep their layout text. Responded Users counts every stored response, numeric
            // or not, which can be more than were added to the Total.
            Iterator<PulseCheckOverviewResponseBean> pulseCheckOverviewResponseBeanIterator = overviewList.iterator();
            while (pulseCheckOverviewResponseBeanIterator.hasNext()) {
                totalUser.setText("Total Users: " + pulseCheckOverviewResponseBeanIterator.next().getTotalUsers());
                respondedUser.setText("Responded Users: " + String.valueOf(responses.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                    .currentThread().getName(), e)).setFatal(false).build());
        }
    }
    ;
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * The animation is set right after super.onBackPressed finishes the activity, so it replaces
     * the default exit transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }
    // This method is used to handle the home as up button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed to get the same exit animation; every item, Up or not,
            // returns true as handled.
            onBackPressed();
        }
        return true;
    }
    // Default menu items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty menu.
        return true;
    }
    // Getting Sum of the response values of the pulse check
    private Double getSum(List<Double> responses) {
        // Unboxes and adds each value; an empty list gives 0.0, and a null element would throw
        // NullPointerException on unboxing.
        Double sum = 0.0;
        Iterator<Double> doubleIterator = responses.iterator();
        while (doubleIterator.hasNext())
            sum += doubleIterator.next();
        return sum;
    }
    // getting the Average of the responses
    private Double getAverage(List<Double> responses) {
        // Divides as double, so [3.0, 4.5] gives 7.5 / 2 = 3.75, and an empty list gives 0.0 / 0 =
        // NaN rather than an exception.
        Double sum = getSum(responses);
        return sum / responses.size();
    }
    // The Review List Adapter
    public class NumberResponseReviewListAdapter extends ArrayAdapter<PulseCheckResponseViewBean> {
        /**
         * Keeps its own reference to the same list handed to ArrayAdapter, and getView reads rows
         * from it by position.
         */
        int resourceId;
        Context context;
        private List<PulseCheckResponseViewBean> items;
        private int lastPosition;
        /**
         * Caches the two TextViews and the text colours they had when inflated, so a recycled row
         * last drawn as the header or total can be set back to its normal colours.
         */
        private class ViewHolder {
            TextView userName;
            TextView userResponse;
            ColorStateList userNameColors;
            ColorStateList userResponseColors;
            ViewHolder(View v) {
                userName = (TextView) v.findViewById(R.id.user_name);
                userResponse = (TextView) v.findViewById(R.id.user_response);
                userNameColors = userName.getTextColors();
                userResponseColors = userResponse.getTextColors();
            }
        }
        public NumberResponseReviewListAdapter(Context context, int resID, List<PulseCheckResponseViewBean> items) {
            super(context, resID, items);
            this.items = items;
            this.context = context;
            this.resourceId = resID;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup paret) {
            View row = convertView;
            ViewHolder viewHolder = null;
            if (row == null) {
                row = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.activity_pulse_check_response_number_single, paret, false);
                viewHolder = new ViewHolder(row);
                row.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) row.getTag();
            // Position 0 is the header and the last position is the Total row from loadData. Every
            // row in between is reset to the cached colours, because a recycled view may still
            // carry the highlight.
            viewHolder.userName.setText(items.get(position).getUserName());
            viewHolder.userResponse.setText(items.get(position).getUserResponse());
            // Header and total rows are highlighted
            if (position == 0) {
                viewHolder.userName.setTextColor(getResources().getColor(R.color.lightblue));
                viewHolder.userResponse.setTextColor(getResources().getColor(R.color.lightblue));
            } else if (position == items.size() - 1) {
                viewHolder.userName.setTextColor(getResources().getColor(R.color.lightblue));
                viewHolder.userResponse.setTextColor(getResources().getColor(R.color.lightblue));
            } else {
                viewHolder.userName.setTextColor(viewHolder.userNameColors);
                viewHolder.userResponse.setTextColor(viewHolder.userResponseColors);
            }
            lastPosition = position;
            return row;
        }
    }
}
