/*
 * Shows a review screen for one pulse check. It reads a guid and question text from the launching
 * intent, loads that guid's per-user text responses and overview rows from the local database, and
 * lists each user's name and response. The inner adapter inflates a row layout, caches its two
 * text views in a holder kept as the row's tag, and slides each row into place. Back navigation,
 * from the system back key or the action bar's home button, plays a custom exit animation.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PulseCheckOverviewResponseBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseViewBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.List;

public class PulseCheckTextResponseActivity extends AppCompatActivity {


    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ListView pulseCheckNumberResponseList;
    List<PulseCheckResponseViewBean> requestReview;
    Intent intent;
    TextView question, totalUser, respondedUser;
    /**
     * Static, so the value is shared by all instances and replaced on each onCreate; it is null
     * when the intent carries no "guid" extra.
     */
    private static String guid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulse_check_response_screen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Review");

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        InfogeonUtil.ChangeEdgeEffect(PulseCheckTextResponseActivity.this, (getResources().getColor(R.color.periodic_report_color)));

        intent = this.getIntent();
        guid = intent.getStringExtra("guid");

        question = findViewById(R.id.question);
        totalUser = findViewById(R.id.total_user);
        respondedUser = findViewById(R.id.responded_user);

        question.setText(intent.getStringExtra("question"));

        pulseCheckNumberResponseList = (ListView) findViewById(R.id.request_review_number_response);
        requestReview = new ArrayList<PulseCheckResponseViewBean>();
        List<PulseCheckResponseViewBean> perReviewList = infogeonDatabaseHandler.getPulseCheckResponseList(guid);

        // Copies every loaded response row into requestReview, the list the adapter later
        // displays.
        for (PulseCheckResponseViewBean pulseCheckResponseViewBean :perReviewList){
            requestReview.add(pulseCheckResponseViewBean);

        }

        List<PulseCheckOverviewResponseBean> overviewResponse = infogeonDatabaseHandler.getPulseCheckOverviewResponseList(guid);

        // Each iteration overwrites both labels, so only the last overview row's total is shown.
        // The responded count is the number of response rows, not a field of the overview bean.
        // With no overview rows, both labels keep their layout text.
        for (PulseCheckOverviewResponseBean pulseCheckOverviewResponseBean :overviewResponse){

            totalUser.setText("Total Users: "+ pulseCheckOverviewResponseBean.getTotalUsers());
            int respondeduserCount = perReviewList.size();
            respondedUser.setText("Responded Users: "+ String.valueOf(respondeduserCount));

        }

        TextResponseReviewListAdapter adapter = new TextResponseReviewListAdapter(this, R.layout.activity_pulse_check_response_text_single, requestReview);
        pulseCheckNumberResponseList.setAdapter(adapter);
        // The empty view appears whenever the adapter has zero items.
        pulseCheckNumberResponseList.setEmptyView(findViewById(android.R.id.empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // True is returned for every item, so each selection is reported as handled even when it
        // is not the home button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the finishing screen's transition uses these
        // animations.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the action bar without menu items.
        return true;
    }


    public class TextResponseReviewListAdapter extends ArrayAdapter<PulseCheckResponseViewBean> {

        Context context;
        int resourceId;
        private List<PulseCheckResponseViewBean> items;
        private int lastPosition;

        public TextResponseReviewListAdapter(Context context, int resourceId, List<PulseCheckResponseViewBean> items) {
            super(context, resourceId, items);
            this.items = items;
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The context is cast to Activity, so the adapter must be built with an Activity.
                // It inflates the fixed row layout, not resourceId.
                convertView = ((Activity) context)
                        .getLayoutInflater()
                        .inflate(R.layout.activity_pulse_check_response_text_single, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // Recycled rows already carry their holder, so lookups happen only once per inflated
            // view.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.userName.setText(items.get(position).getUserName());
            holder.userResponse.setText(items.get(position).getUserResponse());


            // A row starts 500 pixels below when the position is at or past the last one bound
            // (scrolling down), otherwise 500 above. For example, with lastPosition 4 and position
            // 3, the row starts at -500.
            convertView.setTranslationY(lastPosition <= position ? 500 : -500);
            convertView.animate()
                    .setInterpolator(new DecelerateInterpolator(1f))
                    .translationY(0)
                    .setDuration(300l)
                    .setListener(null);

            // Stored for the next getView call to choose the slide direction.
            lastPosition = position;

            return convertView;
        }

        private class ViewHolder {

            TextView userName;
            TextView userResponse;

            ViewHolder(View root) {
                userName = root.findViewById(R.id.user_name);
                userResponse = root.findViewById(R.id.user_response);
            }
        }

    }
}
