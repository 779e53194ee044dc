/*
 * Shows who answered yes and who answered no to one pulse check, picked by the "guid" and
 * "question" extras in the starting intent. onCreate binds the views, calls loadData to fill both
 * response lists and the user counters from the database, and starts on the yes list. The yes and
 * no buttons work as tabs: each click swaps the selected state, the underline views and the list
 * adapter. The adapter and its row holder show only each response's user name.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PulseCheckOverviewResponseBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseViewBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.List;

public class PulseCheckYesNoResponseActivity extends AppCompatActivity {
    /**
     * Passed to the database query to pick the "yes" responses; IS_NO picks the "no" responses.
     */
    private static final String IS_YES = "1";
    private static final String IS_NO = "0";
    /**
     * Static, so one value is shared by every instance and is overwritten each time onCreate reads
     * the intent.
     */
    private static String guid = "";
    Intent intent;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    TextView respondedUser;
    TextView question;
    TextView totalUser;
    Button yesBubble;
    Button noBubble;
    View yesView;
    View noView;
    ListView yesNoList;
    List<PulseCheckResponseViewBean> yesResponses;
    List<PulseCheckResponseViewBean> noResponses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulse_check_response_yes_no);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Review");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        intent = getIntent();
        // Must be set before loadData runs, because every query there is keyed by this guid.
        guid = intent.getStringExtra("guid");
        question = (TextView) findViewById(R.id.question);
        totalUser = (TextView) findViewById(R.id.total_user);
        respondedUser = (TextView) findViewById(R.id.responded_user);
        yesBubble = (Button) findViewById(R.id.yes_bubble);
        noBubble = (Button) findViewById(R.id.no_bubble);
        yesView = findViewById(R.id.yes_view);
        noView = findViewById(R.id.no_view);
        question.setText(intent.getStringExtra("question"));
        yesNoList = (ListView) findViewById(R.id.request_review_yes_no_response);
        yesResponses = new ArrayList<>();
        noResponses = new ArrayList<>();
        // Both lists are filled before any adapter is attached, so the first adapter below already
        // has rows.
        loadData();
        // Starts on the yes tab without a click; only the selected states are set here, and
        // yesView and noView keep whatever visibility the layout gives them.
        noBubble.setSelected(false);
        yesBubble.setSelected(true);
        // The adapter keeps a reference to yesResponses rather than a copy, so both tabs show the
        // same lists loadData filled.
        yesNoList.setAdapter(new YesNoResponseListAdapter(PulseCheckYesNoResponseActivity.this, R.layout.simple_text_item, yesResponses));
        // Shows the android.R.id.empty view in place of the list when the chosen list has no rows.
        yesNoList.setEmptyView(findViewById(android.R.id.empty));

        yesBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noBubble.setSelected(false);
                yesBubble.setSelected(true);
                yesView.setVisibility(View.VISIBLE);
                noView.setVisibility(View.INVISIBLE);
                // Creates a new adapter on each click instead of changing the data in place; the
                // layout id passed is stored but getView does not use it.
                yesNoList.setAdapter(new YesNoResponseListAdapter(PulseCheckYesNoResponseActivity.this, R.layout.custom_spinner, yesResponses));
                yesNoList.setEmptyView(findViewById(android.R.id.empty));
            }
        });
        noBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noBubble.setSelected(true);
                yesBubble.setSelected(false);
                noView.setVisibility(View.VISIBLE);
                yesView.setVisibility(View.INVISIBLE);
                yesNoList.setAdapter(new YesNoResponseListAdapter(PulseCheckYesNoResponseActivity.this, R.layout.custom_spinner, noResponses));
                yesNoList.setEmptyView(findViewById(android.R.id.empty));
            }
        });
    }

    private void loadData() {
        // Copies the query result into the field lists, so the adapters read those lists and not
        // the lists the query returns.
        List<PulseCheckResponseViewBean> yesList = infogeonDatabaseHandler.getPulseCheckResponseYesNoList(guid, IS_YES);
        for (PulseCheckResponseViewBean bean : yesList) {
            yesResponses.add(bean);
        }

        List<PulseCheckResponseViewBean> noList = infogeonDatabaseHandler.getPulseCheckResponseYesNoList(guid, IS_NO);
        for (PulseCheckResponseViewBean bean : noList) {
            noResponses.add(bean);
        }

        List<PulseCheckOverviewResponseBean> overviewResponseList = infogeonDatabaseHandler.getPulseCheckOverviewResponseList(guid);
        // Each row overwrites both labels, so the last row decides the total, and an empty result
        // leaves both labels as the layout set them.
        for (PulseCheckOverviewResponseBean bean : overviewResponseList) {
            totalUser.setText("Total Users: " + bean.getTotalUsers());
            // The responded count is yes plus no rows, e.g. 3 yes and 2 no give "Responded Users:
            // 5", and does not depend on the overview row.
            respondedUser.setText("Responded Users: " + String.valueOf(yesList.size() + noList.size()));
        }

    }

    /**
     * Returns true for every item, so every menu event is treated as handled; only the home arrow
     * does anything.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the custom slide animation in place of the default one after the activity closes.
        this.overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is shown with no items.
        return true;
    }

    /**
     * Shows one user name per row; the layout id given to the constructor is stored in resourceId,
     * but rows always come from simple_text_item.
     */
    public class YesNoResponseListAdapter extends ArrayAdapter<PulseCheckResponseViewBean> {
        private List<PulseCheckResponseViewBean> items;
        int resourceId;
        Context context;
        private int lastPosition;

        public YesNoResponseListAdapter(Context context, int resource, List<PulseCheckResponseViewBean> items) {
            super(context, resource, items);
            this.items = items;
            this.context = context;
            this.resourceId = resource;

        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // inflates the custom layout
            ViewHolder holder;
            if (v == null) {
                // Casts the context to Activity to get its inflater, so the adapter needs an
                // Activity context, as both callers pass.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                v = inflater.inflate(R.layout.simple_text_item, parent, false);
                holder = new ViewHolder(v);
                // Keeps the holder on the row so a recycled row skips the findViewById lookup.
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.userName.setText(items.get(position).getUserName());

            return v;
        }

        /**
         * Holds the row's text view, found once when the row is inflated.
         */
        private class ViewHolder {
            TextView userName;

            ViewHolder(View view) {
                userName = (TextView) view.findViewById(R.id.text);
            }
        }
    }
}
