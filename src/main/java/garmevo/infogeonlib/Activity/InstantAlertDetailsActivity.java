/*
 * Shows the alert messages of one discussion, grouped by day in an expandable list. On create it
 * marks locally stored messages as viewed and groups them by formatted date. It then listens on
 * InstantAlerts/<discussion_token>/<uid> in Firebase. Each snapshot is written to the local
 * database, read back and regrouped into the same alertDateGroups list. The listener then sends a
 * broadcast to the inner receiver, which installs the adapter if the screen started empty or
 * refreshes every date group otherwise. A toolbar button toggles the stored mute status, and
 * onDestroy releases both the Firebase listener and the receiver.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.InstantAlert.DateCategory;
import garmevo.infogeonlib.InstantAlert.DateCategoryAdapter;
import garmevo.infogeonlib.InstantAlert.DatesViewHolder;
import garmevo.infogeonlib.InstantAlert.ExpandableRecyclerAdapter;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InstantAlertDetailsActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private DateCategoryAdapter mAdapter;
    /**
     * The list instance handed to the adapter: one DateCategory per day, in the order of
     * datesArray.
     */
    List<DateCategory> alertDateGroups = new ArrayList<>();
    Handler refresh = new Handler(Looper.getMainLooper());
    String uid = "";
    DatabaseReference dbReference;
    String formTitle, discussion_token, formStatus,mutestatus, alertid,exception_time;
    private FirebaseAuth mAuth;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ArrayList<InstantAlertDataBean> alertArrayList = new ArrayList<>();
    /**
     * Keyed by the day string from getDate. Its iteration order is not insertion order, so
     * datesArray keeps the ordering.
     */
    HashMap<String, ArrayList<InstantAlertDataBean>> messagesGroupedByDate = new HashMap<>();
    /**
     * Static, so it outlives a single instance of this activity.
     */
    static String lastChatId= "";
    /**
     * Holds each day key once, in the order its first message was met; grouping reads days through
     * this list by index.
     */
    ArrayList<String> datesArray = new ArrayList<>();
    RelativeLayout empty_view;
    /**
     * 1 while the screen started with no stored messages and no adapter attached. The receiver
     * attaches the adapter on the first broadcast and resets it to 0.
     */
    int isEmpty = 0;
    TextView timestampTv;
    ImageView silence_button;
    private String firebaseId = "";
    ProgressDialog progressBar;
    FirebaseInstantAlertReceiver moduleChatReceiver;
    FirebaseStorage storage;
    StorageReference storageRef;
    Long nid;

    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference dbReplyReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_alert_details);
        silence_button=(ImageView)findViewById(R.id.silence_button);

        Intent msgIntent = getIntent();
        formTitle = msgIntent.getStringExtra("title");
        discussion_token = msgIntent.getStringExtra("discussion_token");
        formStatus = msgIntent.getStringExtra("status");
        alertid = msgIntent.getStringExtra("alertid");
        mutestatus = msgIntent.getStringExtra("mutestatus");
        exception_time= msgIntent.getStringExtra("exception_time");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(formTitle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAuth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();

        // The discussion token is both the Firebase child key and the filter for local database
        // reads.
        firebaseId = discussion_token;

        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Please Wait...");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        timestampTv=(TextView) findViewById(R.id.timestampTv);

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("InstantAlerts");
        sharedPreferences = this.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(InstantAlertDetailsActivity.this);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);
        uid = sharedPreferences.getString("uid", "");
        // Uses the uid saved in preferences under "uid", or an empty string if it was never saved.
        dbReference = (mDatabase).child(firebaseId).child(uid);

        // "1" shows the mute icon; any other value keeps the icon from the layout.
        if (mutestatus.equals("1")){
            silence_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
        }
        // Every stored message of this discussion gets the current time as viewed time and is
        // written back before grouping.
        ArrayList<InstantAlertDataBean> alertList = infogeonDatabaseHandler.getAllInstantAlertData(firebaseId, "");
        for(int i= 0;i<alertList.size();i++) {
            alertList.get(i).setViewedTime(System.currentTimeMillis() + "");
        }
        infogeonDatabaseHandler.insertAllInstantAlertData(alertList);
        // The spinner is shown only when nothing is stored; the first snapshot in onDataChange
        // dismisses it.
        if(alertList.size()==0) {
            progressBar.show();
            isEmpty = 1;
            empty_view.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        // exception_time is unix seconds, hence the ×1000 for Date. It is shown only when stored
        // messages exist and the extra is non-empty.
        if(alertList.size()>0&&!exception_time.equals("")) {

            lastChatId = alertList.get(alertList.size()-1).getChatId();
            Date date = new Date(Long.valueOf(exception_time)*1000);

            Long morningStart= InfogeonUtil.getMorningStartUnixTime();
            // 86400 is one day in seconds (24×60×60). The result is -1, 0 or 1 as exception_time
            // is before, equal to or after one day past the value from getMorningStartUnixTime.
            int isLesser=Long.parseLong(exception_time)<morningStart+86400?-1: Long.parseLong(exception_time) == morningStart+86400?0:1;
            // format of the date
            SimpleDateFormat jdf = new SimpleDateFormat("hh:mm a");
            timestampTv.setText("Not submitted users' list will come at "+jdf.format(date));
            timestampTv.setVisibility(View.VISIBLE);
        }

        // Each message's time in seconds becomes a day string and is appended to that day's list.
        // For example, messages on day A, A, then B give datesArray [A, B], with A holding two
        // items and B one.
        for(int j=0;j<alertList.size();j++){
            String date=getDate(Long.parseLong(alertList.get(j).getTime()));
            if(messagesGroupedByDate.containsKey(date)){
                ArrayList<InstantAlertDataBean> temp=messagesGroupedByDate.get(date);
                temp.add(alertList.get(j));

                messagesGroupedByDate.put(date,temp);
            }else{
                ArrayList<InstantAlertDataBean> temp=new ArrayList<>();
                temp.add(alertList.get(j));

                messagesGroupedByDate.put(date,temp);
            }
            if (!datesArray.contains(date)) {
                datesArray.add(date);
            }
        }

        // Walks by datesArray index because the map has no order. Both gain a key at the same
        // moment, so their sizes match.
        for(int i=0;i<messagesGroupedByDate.size();i++){
            ArrayList<InstantAlertDataBean> temp=messagesGroupedByDate.get(datesArray.get(i));

            alertDateGroups.add(new DateCategory(datesArray.get(i),temp));
        }

        // Attached before the adapter exists. Snapshots arrive later on the main thread and refill
        // alertDateGroups in place.
        dbReference.addValueEventListener(valueEventListener);
        // Set CustomAdapter as the adapter for RecyclerView.
        mAdapter = new DateCategoryAdapter(this, alertDateGroups);
        mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
            }

            @Override
            public void onListItemCollapsed(int position) {
            }
        });

        // isEmpty is 0 only when stored messages existed, so at least one group exists and
        // size()-1 is a valid index below.
        if(isEmpty==0) {
            mRecyclerView.setAdapter(mAdapter);
            int length = alertDateGroups.size() > 0 ? alertDateGroups.size() : 0;
            // Posted to the main looper so the expansion and layout manager are applied after
            // onCreate returns. Expanding the last group opens the newest day, and stacking from
            // the end keeps the list scrolled to the bottom.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    //opened by default
                    mAdapter.expandParent(alertDateGroups.size()-1);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(InstantAlertDetailsActivity.this);
                    linearLayoutManager.setStackFromEnd(true);
                    mRecyclerView.setLayoutManager(linearLayoutManager);

                }
            });
        }
        onClickListeners();
        // The listener's own broadcast carries this action, so it returns to this activity's
        // receiver.
        IntentFilter filter = new IntentFilter(FirebaseInstantAlertReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        moduleChatReceiver = new FirebaseInstantAlertReceiver();
        registerReceiver(moduleChatReceiver, filter);


    }

    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each snapshot rebuilds everything. alertDateGroups is the list instance the adapter
            // holds, so it is refilled in place rather than replaced.
            alertArrayList.clear();
            messagesGroupedByDate.clear();
            alertDateGroups.clear();
            datesArray.clear();

            try {
                for (final DataSnapshot maindata : dataSnapshot.getChildren()) {

                    String chatId = maindata.getKey();
                    Map newPost = (Map) maindata.getValue();
                    String message = ( String)newPost.get("message");
                    // time and uid may arrive as a Long or a String. Both forms become a String on
                    // the bean, and any other type leaves that bean field unset.
                    long time = 0;
                    String timeString="0";
                    Object timeObject=newPost.get("time");

                    if ((timeObject  instanceof Long)) {
                        time =(Long) timeObject; //Returns a long.
                    } else if ((timeObject  instanceof String)) {
                        timeString=(String) timeObject; //Returns a String.
                    }

                    String type =( String)newPost.get("type");

                   long userId=0;
                   String uidString="0";
                    Object userIdObject=newPost.get("uid");

                    if ((userIdObject  instanceof Long)) {
                    userId =(Long) userIdObject; //Returns a long.
                    } else if ((userIdObject  instanceof String)) {
                    uidString=(String) userIdObject; //Returns a String.
                    }

                    InstantAlertDataBean alertChatDataBean = new InstantAlertDataBean();
                    alertChatDataBean.setFirebaseId(firebaseId);
                    alertChatDataBean.setChatId(chatId);
                    // Turns the two-character sequence backslash-n into a real line break.
                    message = message.replace("\\n", "\n");
                    alertChatDataBean.setMessage(message);

                    if ((timeObject  instanceof Long)) {

                        alertChatDataBean.setTime(String.valueOf(time));
                    } else if ((timeObject  instanceof String)) {
                        alertChatDataBean.setTime(timeString);
                    }

                    alertChatDataBean.setType(type);

                    if ((userIdObject  instanceof Long)) {
                        alertChatDataBean.setUid(String.valueOf(userId));
                    } else if ((userIdObject  instanceof String)) {
                        alertChatDataBean.setUid(uidString);
                    }
                    // shown on this screen, so viewed: it doesn't count as unread in the list
                    alertChatDataBean.setViewedTime(String.valueOf(System.currentTimeMillis()));
                    alertArrayList.add(alertChatDataBean);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Grouping works on what getAllInstantAlertData returns for this discussion after the
            // insert, not on the snapshot alone.
            infogeonDatabaseHandler.insertAllInstantAlertData(alertArrayList);
            ArrayList<InstantAlertDataBean> alertList=infogeonDatabaseHandler.getAllInstantAlertData(firebaseId,"");
            for(int j=0;j<alertList.size();j++){
                long time=Long.parseLong(alertList.get(j).getTime());
                String date=getDate(time);
                if(messagesGroupedByDate.containsKey(date)){
                    ArrayList<InstantAlertDataBean> temp=messagesGroupedByDate.get(date);
                    temp.add(alertList.get(j));

                    messagesGroupedByDate.put(date,temp);
                }else{
                    ArrayList<InstantAlertDataBean> temp=new ArrayList<>();
                    temp.add(alertList.get(j));

                    messagesGroupedByDate.put(date,temp);
                }

                if (!datesArray.contains(date)) {
                    datesArray.add(date);
                }
            }

            for(int i=0;i<messagesGroupedByDate.size();i++){
                ArrayList<InstantAlertDataBean> temp=messagesGroupedByDate.get(datesArray.get(i));

                alertDateGroups.add(new DateCategory(datesArray.get(i),temp));
            }

                // Tells the receiver to either attach the adapter (first data) or refresh every
                // date group.
                Intent intent = new Intent();
                intent.setAction(FirebaseInstantAlertReceiver.PROCESS_RESPONSE);
                sendBroadcast(intent);
            if (progressBar.isShowing()&&progressBar!=null)
                progressBar.dismiss();
            // Chooses between the empty view and the list from the number of day groups just
            // built.
            if(messagesGroupedByDate.size()==0){
                empty_view.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }else {
                empty_view.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Switches between "1" and "0" and swaps the icon to match. The resulting value is passed to
     * toggleMuteStatus for alertid.
     */
    void onClickListeners(){
        silence_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mutestatus.equals("1")){
                    mutestatus="0";
                    silence_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));

                }else if(mutestatus.equals("0")){
                    mutestatus="1";
                    silence_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                }
                infogeonDatabaseHandler.toggleMuteStatus(alertid,mutestatus);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the adapter add its own state to the same bundle; onRestoreInstanceState hands it
        // back.
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home arrow behaves like back, including the custom transition.
                onBackPressed();
                break;
        }
        // Returns true for every item, so no item falls through to the default menu handling.
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the finishing activity uses these animations.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /**
     * An inner class, so it reads and replaces the activity's adapter and flags directly. Its
     * onReceive runs on the main thread.
     */
    public class FirebaseInstantAlertReceiver extends BroadcastReceiver {


        /**
         * The listener's broadcast and the registered filter must both use this action string.
         */
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_INSTANT_ALERT_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {

            // After an empty start, a fresh adapter is built over the already refilled
            // alertDateGroups. Its layout manager does not stack from the end.
            if(isEmpty==1){
                isEmpty=0;
                mAdapter = new DateCategoryAdapter(InstantAlertDetailsActivity.this, alertDateGroups);
                mRecyclerView.setAdapter(mAdapter );
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                mRecyclerView.setLayoutManager(linearLayoutManager);
            }
            else {
                try {
                    // Notifies each day group by index so its children are redrawn from the
                    // updated lists.
                    for(int i=0;i<alertDateGroups.size();i++){
                        mAdapter.notifyParentItemChanged(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // method to convert a unix time in seconds to "19 August 2016" format.
    private String getDate(long time) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Calendar takes milliseconds, so seconds are multiplied by 1000. The day is taken in the
        // device's default time zone.
        cal.setTimeInMillis((time) * 1000);
        return DateFormat.format("dd MMMM yyyy", cal).toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops broadcasts and Firebase snapshots from reaching an activity that is going away.
        unregisterReceiver(moduleChatReceiver);
        removeListener();
        if (progressBar.isShowing()&&progressBar!=null)
            progressBar.dismiss();
    }

    private void removeListener(){
        // Must be the same listener instance that was added in onCreate for the removal to take
        // effect.
        dbReference.removeEventListener(valueEventListener);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the call permission is granted, the pending call to
        // DatesViewHolder.clickedNumber is placed.
        if (requestCode == DatesViewHolder.REQUEST_PHONE_CALL) {
            // grantResults is empty when the request was interrupted, so its length is checked
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                DatesViewHolder.callUser(InstantAlertDetailsActivity.this, DatesViewHolder.clickedNumber);
            }
        }
    }

}
