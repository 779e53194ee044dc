/*
 * Lists the leads that getActionsForTheDay returns for a time window passed in the startTime and
 * endTime extras, reloading them from the local database on every resume. Each row shows the
 * lead's name, contact, initials, who assigned it, and an action label taken from the lead_account
 * text. Tapping the label opens the dialer, messaging or email app and records the action, while
 * Meeting first asks for a note in a popup and records only a non-empty one. Each recorded action
 * goes both into the local action table and into a pending entry for upload. Tapping elsewhere on
 * a row opens LeadDetailsActivity for that lead.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.List;

public class LeadsActionForTheDayActivity extends AppCompatActivity {
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RecyclerViewEmptySupport home_list_view;
    ActionForDayAdapter adapter;
    private SharedPreferences sharedPreferences;
    /**
     * Compared with each lead's creator to show "Myself"; read once in onCreate.
     */
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leads_action_for_the_day);
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        home_list_view = (RecyclerViewEmptySupport) findViewById(R.id.home_list_view);
        toolbar.setTitle("Actions for the day");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the list here rather than in onCreate shows changes made on screens the user
        // comes back from.
        showData();

    }

    public void showData() {
        // This is also the handler leadActionsDataInsert writes through; it is set here on each
        // resume, before any row can be tapped.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(LeadsActionForTheDayActivity.this);
        Intent intent= getIntent();
        // Absent extras default to 0; how the two bounds select rows is decided by
        // getActionsForTheDay.
        Long startTime = intent.getLongExtra("startTime",0);
        Long endTime= intent.getLongExtra("endTime",0);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        home_list_view.setLayoutManager(linearLayoutManager);
        ArrayList<LeadsBean> leadsBeanList = infogeonDatabaseHandler.getActionsForTheDay(startTime,endTime);
        // A new adapter replaces the previous one on each resume, so rows from the last load do
        // not linger.
        adapter = new ActionForDayAdapter(this, R.layout.leads_actions_row_layout, leadsBeanList);
        home_list_view.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class ActionForDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds a copy of the caller's list; filteredList refers to this same list, and every bind
         * and count reads through filteredList.
         */
        private List<LeadsBean> items = new ArrayList<>();
        private List<LeadsBean> filteredList;
        Context context;
        int resourceId;

        public ActionForDayAdapter(Context context, int resourceId, List<LeadsBean> objects) {
            items.addAll(objects);
            this.context = context;
            this.resourceId = resourceId;
            filteredList = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leads_actions_row_layout, null);
            return new ListHeaderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;
            listHeaderViewHolder.leadName.setText(filteredList.get(position).getLeadName());
            String leadEmail = filteredList.get(position).getLeadEmail();
            String leadMobile = filteredList.get(position).getLeadMobile();
            String details = "";
            if (leadEmail.equals("")) {
                if (!leadMobile.equals(""))
                    details= leadMobile;
            } else {
                details= details+leadEmail;
                if (!leadMobile.equals("")) {
                    details =details +", "+ leadMobile;
                }
            }
            listHeaderViewHolder.leadDetails.setText(details);

            // Splits on runs of spaces and uses the first letters of the first two words, e.g.
            // "Ann Marie Lee" gives "AM" and "Ann" gives " A". The name must be non-empty and must
            // not start with a space, or substring(0,1) throws.
            String leadNames[] = filteredList.get(position).getLeadName().split(" +");
            if (leadNames.length == 1) {
                listHeaderViewHolder.accountImageText.setText(" " + leadNames[0].substring(0,1).toUpperCase());
            }
            else {
                String initials = leadNames[0].substring(0,1).toUpperCase() + leadNames[1].substring(0,1).toUpperCase();
                listHeaderViewHolder.accountImageText.setText(initials);
            }
            // Stored in the row so the holder's click handler can read which lead the row shows.
            listHeaderViewHolder.leadId.setText(""+filteredList.get(position).getLeadId());
            // The color is chosen by position % 3. A result of 1 uses testColor, 2 uses a fixed
            // hex color, and 0 restores the row layout's own color.
            int bgColorPos = position % 3;
            if (bgColorPos == 1) {
                listHeaderViewHolder.accountImageText.setTextColor(getResources().getColor(R.color.testColor));
            }
            if (bgColorPos == 2) {
                listHeaderViewHolder.accountImageText.setTextColor(Color.parseColor("#EE4035"));
            }
            if (bgColorPos == 0) {
                // Resetting is needed because a recycled holder may still carry a color set for
                // another position.
                listHeaderViewHolder.accountImageText.setTextColor(listHeaderViewHolder.defaultImageTextColors);
            }
            // Hides the divider under the last row only; other rows set it visible again because a
            // recycled holder may have had it hidden.
            if (position == filteredList.size() - 1) {
                listHeaderViewHolder.bottomView.setVisibility(View.GONE);
            } else {
                listHeaderViewHolder.bottomView.setVisibility(View.VISIBLE);
            }
            String leadAccount = filteredList.get(position).getLead_account();
            // Leads created by the current uid show "Myself"; the rest show their manager.
            if (filteredList.get(position).getLeadCreatedBy().equals(uid)) {
                listHeaderViewHolder.assignedBy.setText("Myself");
            } else {
                listHeaderViewHolder.assignedBy.setText(filteredList.get(position).getLeadManager());
            }
            String actionLabel = "";
            // The first keyword found wins, in the order Call, SMS, Email, Meeting, and the match
            // is case-sensitive, e.g. "Call then Email" gives Call; with no match the label is
            // empty and tapping it does nothing.
            if (leadAccount.contains("Call")) {
                actionLabel = "Call";

            } else if (leadAccount.contains("SMS")) {
                actionLabel = "SMS";

            }
            else if (leadAccount.contains("Email")) {
                actionLabel = "Email";

            }
            else if (leadAccount.contains("Meeting")) {
                actionLabel = "Meeting";

            }
            listHeaderViewHolder.tvAction.setText(actionLabel);
            String lead_guid = filteredList.get(position).getLead_guid();
            // Copied into a variable that is never reassigned so the anonymous listener can
            // capture it.
            String finalActionLabel = actionLabel;
            listHeaderViewHolder.tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalActionLabel.equals("Call")) {
                        // ACTION_DIAL only fills the number into the dialer; the action is
                        // recorded straight after the app opens, whether or not a call is placed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + filteredList.get(position).getLeadMobile()));
                        startActivity(intent);
                        String details = "You called " + filteredList.get(position).getLeadName() + " for lead enquiry.";
                        // Across this class the action types are 1 for mail, 2 for call, 3 for sms
                        // and 4 for meeting, and every call passes the value "0".
                        leadActionsDataInsert("call", details, 2, "0", lead_guid);

                    }
                    else if (finalActionLabel.equals("SMS")) {
                        // Uses the mobile read when the row was bound; the smsto URI opens a
                        // messaging app addressed to that number.
                        String number = "smsto:" + leadMobile;
                        Uri uri = Uri.parse(number);
                        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(i);
                        String details = "You messaged " + filteredList.get(position).getLeadName() + " for lead enquiry.";
                        leadActionsDataInsert("sms", details, 3, "0", lead_guid);                   }
                    else if (finalActionLabel.equals("Email")) {
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{leadEmail});
                        // The chooser lets the user pick a mail app; EXTRA_EMAIL takes an array of
                        // recipients, here the single lead address.
                        startActivity(Intent.createChooser(emailIntent, "Send email to " + leadEmail));
                        String details = "You mailed " + filteredList.get(position).getLeadName() + " for lead enquiry.";
                        leadActionsDataInsert("mail", details, 1, "0", lead_guid);   }
                    else if (finalActionLabel.equals("Meeting")) {
                        // Nothing is recorded yet; the meeting is saved only if the popup's note
                        // is non-empty.
                        showPopupWindowForNotes(4, "meeting", lead_guid);

                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }


        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CustomFontTextView leadName, leadDetails, assignedBy;
            TextView accountImageText, tvAction, leadId;
            View bottomView;
            ColorStateList defaultImageTextColors;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                leadName = (CustomFontTextView) itemView.findViewById(R.id.leadName);
                leadDetails = (CustomFontTextView) itemView.findViewById(R.id.leadDetails);
                assignedBy = (CustomFontTextView) itemView.findViewById(R.id.assignedBy);
                accountImageText = (TextView) itemView.findViewById(R.id.accountImageText);
                // Captured before any bind changes it, so rows at positions divisible by 3 can
                // restore the layout's own color.
                defaultImageTextColors = accountImageText.getTextColors();
                itemView.setOnClickListener(this);
                tvAction = (TextView) itemView.findViewById(R.id.tvAction);
                leadId = (TextView) itemView.findViewById(R.id.leadIdtv);
                bottomView = itemView.findViewById(R.id.bottomView);
            }

            /**
             * Reads the id from the row's text, which each bind sets, so it matches the lead last
             * bound into this holder.
             */
            public void onClick(View view) {
                Intent intent = new Intent(LeadsActionForTheDayActivity.this, LeadDetailsActivity.class);
                intent.putExtra("leadId", leadId.getText().toString());
                startActivity(intent);
            }
        }

    }
    //leadActions insert data
    private void leadActionsDataInsert(String action_name, String details, int actionType, String actionValue, String lead_guid) {
        // Stores one action for lead_guid with its creation time in Unix seconds, e.g.
        // 1700000000123 ms becomes "1700000000", and queues it for upload. Any exception is
        // caught with no output, so a failed insert shows only as a missing row.
        try {
            LeadActionBean leadActionBean = new LeadActionBean();
            leadActionBean.setLead_action_name(action_name);
            leadActionBean.setLead_action_desc(details);
            leadActionBean.setLead_action_type(actionType);
            leadActionBean.setLead_action_value(actionValue);
            leadActionBean.setLead_action_guid(lead_guid);
            leadActionBean.setLead_action_created(String.valueOf(System.currentTimeMillis() / 1000));

            ArrayList<LeadActionBean> leadActionsList = new ArrayList<>();
            leadActionsList.add(leadActionBean);
            // Writes the single action to the local action table through the handler created in
            // showData; the returned value is only printed.
            long leadActions = infogeonDatabaseHandler.insertLeadActionData(leadActionsList);
            System.out.println("action insert>>>" + leadActions);
            // queued for the push service, as the lead details screen does
            org.json.JSONObject actionObject = new org.json.JSONObject();
            actionObject.put("lead_guid", lead_guid);
            actionObject.put("lead_act_name", action_name);
            actionObject.put("lead_act_desc", details);
            actionObject.put("lead_act_type", actionType);
            actionObject.put("lead_act_value", actionValue);
            actionObject.put("lead_act_created", leadActionBean.getLead_action_created());
            actionObject.put("lead_closed", "0");
            garmevo.infogeonlib.POJO.AccountPendingBean actionPendingBean = new garmevo.infogeonlib.POJO.AccountPendingBean();
            actionPendingBean.setAcc_name(action_name);
            actionPendingBean.setJson(actionObject.toString());
            // Fixed markers for the pending entry are id 1, upload_status "0" and guid "0"; the
            // queue time comes from getUnixTime, separately from the action's own timestamp.
            actionPendingBean.setId(1);
            actionPendingBean.setTime(garmevo.infogeonlib.Util.InfogeonUtil.getUnixTime());
            actionPendingBean.setUpload_status("0");
            actionPendingBean.setGuid("0");
            infogeonDatabaseHandler.insertLeadPendingData(actionPendingBean);
        } catch (Exception e) {
        }
    }

    // Add note popup window
    private void showPopupWindowForNotes(final int action_type, final String type_value, final String lead_guid) {
        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) LeadsActionForTheDayActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.custom_lead_note_layout, null);
            TextView ok = (TextView) popupView.findViewById(R.id.noteClose);
            final EditText noteTextView = (EditText) popupView.findViewById(R.id.noteText);
            // Full-screen and focusable, so the note field can receive keyboard input.
            final PopupWindow popupMessage = new PopupWindow(
                    popupView,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            popupMessage.setContentView(popupView);
            // Shown centred over the view with id overview, offset by 20 pixels on each axis.
            popupMessage.showAtLocation((View) findViewById(R.id.overview),
                    Gravity.CENTER, 20, 20);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed, so a note of only spaces counts as empty and is not saved; the
                    // popup closes either way.
                    String note = noteTextView.getText().toString().trim();
                    checkAndInsertDealNotes(note, action_type, type_value, lead_guid);
                    popupMessage.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAndInsertDealNotes(String notes, int actionType, String typeValue, String leadGuid) {
        try {
            // Empty notes are skipped; the note text becomes the action's description.
            if (!notes.isEmpty()) {
                leadActionsDataInsert(typeValue, notes, actionType, "0", leadGuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
