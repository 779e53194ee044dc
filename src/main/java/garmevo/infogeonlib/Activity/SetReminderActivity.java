/*
 * Lets the user choose a reminder type, date and time for the lead whose guid and name arrive as
 * intent extras, then records the reminder and schedules an alarm for it. onCreate starts both
 * pickers at the current moment, and the four type labels set reminderFlag and highlight the
 * chosen label. The next button reads both pickers, turns them into epoch milliseconds and calls
 * startAlarmBroadcastReceiver. That method stores a lead action, which leadActionsDataInsert also
 * queues as a pending JSON row, and then sets a single RTC_WAKEUP alarm. The database rows are
 * written before the alarm is set, and the activity finishes afterwards.
 */
package garmevo.infogeonlib.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Holds the chosen reminder type in reminderFlag, which is shared by the click listeners and
 * startAlarmBroadcastReceiver; the next button acts only once a type has been chosen.
 */
public class SetReminderActivity extends AppCompatActivity {
    TextView tvMeeting,tvCall,tvEmail,tvMessage,dateTv,timeTv,nextButton;
    Calendar myCalendar;
    String dateString;
    String timeString;
    /**
     * dd, mn, yy, hh and mm are filled only when the next button is pressed; mn keeps DatePicker's
     * 0-based month, so March is 2.
     */
    int mn, yy, hh, mm, ss, dd;
    /**
     * Stays -1 until a type label is tapped; 1 is call, 2 SMS, 3 email and 4 meeting, and the
     * value picks the message text in startAlarmBroadcastReceiver.
     */
    int reminderFlag = -1;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Both empty defaults are replaced in onCreate by getStringExtra, which yields null when the
     * launching intent lacks the extra.
     */
    private String lead_guid = "", lead_name ="";
    DatePicker datePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_reminder);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        lead_guid = getIntent().getStringExtra("lead_guid"); //will get lead guid to set reminder for that lead /account
        lead_name = getIntent().getStringExtra("lead_name"); //will get lead name to set reminder for that lead /account

        dateTv = findViewById(R.id.dateTv);
        timeTv = findViewById(R.id.timeTv);
        myCalendar = Calendar.getInstance();

        // date picker view
        datePicker = findViewById(R.id.datePicker);
        // Setting the minimum one second before now keeps today selectable while blocking every
        // earlier day.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        // The pickers start at today; the listener fires only on a change, so dateTv is not filled
        // until the user moves the date.
        datePicker.init(
                myCalendar.get(myCalendar.YEAR),
                myCalendar.get(myCalendar.MONTH),
                myCalendar.get(myCalendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // Day/month/year for display, with monthOfYear 0-based. The label changes only when
                        // the user picks a date.
                        dateString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year + ", ";
                        dateTv.setText(dateString);
                    }
                });

        // Blocking focus on the picker's child views means the fields cannot be typed into; values
        // change only through the picker's own controls.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        Calendar mCalendar = Calendar.getInstance();

        /*** time picker*/
        TimePicker picker = findViewById(R.id.timePicker);

        // The time picker reads the same Calendar instance as the date picker, so both start at
        // one consistent "now".
        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar.get(Calendar.MINUTE);

        // setHour and setMinute exist only from API 23 (M); older devices use the deprecated
        // setters, and only that branch forces the 12-hour view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(hour);
            picker.setMinute(minute);
        } else {
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
            picker.setIs24HourView(false);
        }

        picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // hourOfDay runs 0 to 23, so 15:05 shows as "3:5pm". Hour 0 shows as 12 with "am" and
                // hour 12 as 12 with "pm".
                if (hourOfDay >= 12) {
                    timeString = (hourOfDay == 12 ? 12 : hourOfDay - 12) + ":" + minute + "pm";
                } else {
                    timeString = (hourOfDay == 0 ? 12 : hourOfDay) + ":" + minute + "am";
                }
                timeTv.setText(timeString);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Activating back arrow on action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvCall = findViewById(R.id.tvCall);
        tvMessage = findViewById(R.id.tvMessage);
        tvEmail = findViewById(R.id.tvEmail);
        tvMeeting = findViewById(R.id.tvMeeting);
        nextButton = findViewById(R.id.nextButton);

        // Each of the four type listeners fills its own label, outlines the other three and sets
        // its flag, so only one label looks selected at a time; recolouring the next button
        // signals that it can now be used.
        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvCall.setBackground(getResources().getDrawable(R.drawable.blue_filled_round_rectangle));
                tvMessage.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                tvEmail.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                tvMeeting.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                reminderFlag = 1;
                nextButton.setTextColor(getResources().getColor(R.color.testColor));
            }
        });

        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvMessage.setBackground(getResources().getDrawable(R.drawable.blue_filled_round_rectangle));
                tvCall.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                tvEmail.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                tvMeeting.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                reminderFlag = 2;
                nextButton.setTextColor(getResources().getColor(R.color.testColor));
            }
        });

        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvEmail.setBackground(getResources().getDrawable(R.drawable.blue_filled_round_rectangle));
                tvCall.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                tvMessage.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                tvMeeting.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                reminderFlag = 3;
                nextButton.setTextColor(getResources().getColor(R.color.testColor));
            }
        });

        tvMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvMeeting.setBackground(getResources().getDrawable(R.drawable.blue_filled_round_rectangle));
                tvCall.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                tvMessage.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                tvEmail.setBackground(getResources().getDrawable(R.drawable.blue_round_rectangle));
                reminderFlag = 4;
                nextButton.setTextColor(getResources().getColor(R.color.testColor));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no type chosen, the user only sees a toast: nothing is stored, scheduled or
                // closed.
                if (reminderFlag!=-1){

                dd = datePicker.getDayOfMonth();
                mn = datePicker.getMonth();
                yy = datePicker.getYear();
                // getCurrentHour returns 0 to 23, which matches the HH field of the parse pattern
                // below.
                hh = picker.getCurrentHour();
                mm = picker.getCurrentMinute();

                // Parts are not zero-padded: day 5, month index 2, hour 9 and minute 7 give "Y-3-5
                // 9:7:00"; SimpleDateFormat still parses single digits in numeric fields.
                String dateSet = yy + "-" + (mn + 1) + "-" + dd + " " + hh + ":" + mm + ":00";

                // Parsing uses the device's default time zone, so milliTime is the epoch instant
                // of that local wall-clock time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // If parsing throws, milliTime stays 0, and that 0 is what the delay and the
                // stored value are built from.
                long milliTime = 0;

                try {
                    Date dateFrm = simpleDateFormat.parse(dateSet);
                    milliTime = dateFrm.getTime();
                    System.out.println("Date in milli :: " + milliTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // delay from now until the selected date and time
                long time = milliTime - System.currentTimeMillis();

                // Passes both the delay and the absolute time; the alarm uses the delay and the
                // stored action uses the absolute time.
                startAlarmBroadcastReceiver(SetReminderActivity.this, time, milliTime,dateSet);
                finish();
            }
                else { InfogeonUtil.showToast(SetReminderActivity.this, "Please select reminder type.");

                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back key; returning true for every item marks
        // all menu selections as handled.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return true;
    }

    /**
     * Builds the message for reminderFlag, stores it as an action of type 5 whose value is
     * milliTime in seconds, then replaces any earlier alarm with one for this reminder. If the
     * flag is outside 1 to 4, msg stays empty.
     */
    public void startAlarmBroadcastReceiver(Context context, long time, long milliTime, String dateSet) {

        String msg ="";
        if (reminderFlag ==1) msg="You set up a Call reminder with " + lead_name+" on " + dateSet ; //Call Type
         else if (reminderFlag ==2) msg="You set up a SMS reminder with " + lead_name+" on " + dateSet   ; //message type
         else if (reminderFlag ==3) msg="You set up a Email reminder with " + lead_name+" on " + dateSet   ; //email type
          else if (reminderFlag ==4) msg="You set up a Meeting reminder with " + lead_name+" on " + dateSet   ; // Meeting Type

        // Converts milliseconds to whole seconds by integer division: 1700000000123 becomes
        // "1700000000".
        leadActionsDataInsert("Reminder", msg, 5, String.valueOf(milliTime/1000), lead_guid );

        Intent intent1 = new Intent(context, AlarmBroadcastReceiver.class);
        intent1.putExtra("msg", msg);
        // PendingIntent matching ignores extras, so with request code 0 every call returns the
        // same PendingIntent; FLAG_UPDATE_CURRENT swaps in the new msg, and the cancel below drops
        // the previous reminder, whichever lead it was for.
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);


        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm_manager.cancel(pending_intent);

        // The trigger is the current time plus the delay, which comes back to milliTime plus the
        // few milliseconds spent between the two clock reads; RTC_WAKEUP wakes the device, and on
        // API 19 and later set() may deliver the alarm late.
        alarm_manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pending_intent);
    }

    /**
     * Wraps one action in a single-element list for the database insert, stamps its creation time
     * in epoch seconds, then queues it for upload. Every exception is swallowed here, so the
     * caller goes on to schedule the alarm even if storage fails.
     */
    private void leadActionsDataInsert(String actionName, String actionDesc, int actionType, String actionValue, String guid) {

        try {
            LeadActionBean actionBean = new LeadActionBean();
            actionBean.setLead_action_name(actionName);
            actionBean.setLead_action_desc(actionDesc);
            actionBean.setLead_action_type(actionType);
            actionBean.setLead_action_value(actionValue);
            actionBean.setLead_action_guid(guid);
            actionBean.setLead_action_created("" + System.currentTimeMillis()/1000);

            ArrayList<LeadActionBean>   leadArrayList = new ArrayList<>();
            leadArrayList.add(actionBean);
            long status = infogeonDatabaseHandler.insertLeadActionData(leadArrayList);
            System.out.println("action insert>>>" + status);

            // Passes "0" as the lead_closed value sent with this action.
            setUpLeadActionDataToSendServer(actionBean, "0" );

        } catch (Exception e)
        {

        }
    }

    /**
     * Serialises the action into a JSON object and stores it as a pending row with upload_status
     * "0", guid "0" and id 1, timestamped by InfogeonUtil.getUnixTime.
     */
    private void setUpLeadActionDataToSendServer(LeadActionBean actionBean, String leadClosed) {

        try {
            JSONObject actionObject = new JSONObject();
            // Uses the lead_guid field instead of the bean's guid; the two are equal here because
            // leadActionsDataInsert is called with lead_guid.
            actionObject.put("lead_guid", lead_guid);
            actionObject.put("lead_act_name", actionBean.getLead_action_name());
            actionObject.put("lead_act_desc", actionBean.getLead_action_desc());
            actionObject.put("lead_act_type", actionBean.getLead_action_type());
            actionObject.put("lead_act_value", actionBean.getLead_action_value());
            actionObject.put("lead_act_created", actionBean.getLead_action_created());
            actionObject.put("lead_closed", leadClosed);

            System.out.println("action pending ARRAY>>>" + actionObject.toString());

            AccountPendingBean actionPendingBean = new AccountPendingBean();
            actionPendingBean.setAcc_name(lead_name);
            actionPendingBean.setJson(actionObject.toString());
            actionPendingBean.setId(1);
            actionPendingBean.setTime(InfogeonUtil.getUnixTime());
            actionPendingBean.setUpload_status("0");
            actionPendingBean.setGuid("0");
            long status= infogeonDatabaseHandler.insertLeadPendingData(actionPendingBean);


            System.out.println("action pending insert>>>" + status);

        } catch (Exception e) {
            // The error is only printed, so leadActionsDataInsert and the alarm scheduling carry
            // on as normal.
            e.printStackTrace();
        }
    }
}
