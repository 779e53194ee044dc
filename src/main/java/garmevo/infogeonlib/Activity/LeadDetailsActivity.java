/*
 * Shows one lead from the local database, found by the "leadId" intent extra, and records what the
 * user does with that lead as timeline actions: mail, call, SMS, meeting, note and stage change.
 * onCreate loads the lead-config lookup tables, binds views and listeners, then calls
 * setLeadInformation to fill the header, due-date and product/program/stage labels. Every action
 * goes through leadActionsDataInsert, which stores a LeadActionBean row, queues a JSON copy as
 * pending data and redraws the timeline. The shared fields lead_guid, leadName and the stageName
 * label tie the handlers together. onResume redraws the timeline, and onBackPressed starts the
 * ConnectionPushDataToSever service.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LeadDetailsActivity extends AppCompatActivity {
    ImageView back_button, callAction, meetingAction, messageAction, mailAction, accountsIV;
    TextView nameTv, emailTv, moreTv, accountImageText, tvExpectedDate, dueDays, productName,
            programName, stageName, notestv, lastActionText, assignedText;
    RelativeLayout reminderLayout, recommendedRl;
    String leadName, leadEmail, leadMobile, leadId, leadEdc;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Config id to display name, used to turn the lead's product, program and stage ids into
     * labels.
     */
    HashMap<Integer, String> leadConfigHash = new HashMap<>();
    /**
     * Ids of deal stages that count as closed; they decide the "Deal Closed" label and whether a
     * stage change stamps a closure time.
     */
    ArrayList<Integer> leadClosureStages = new ArrayList<>();
    /**
     * Reverse lookup from config name to id, needed because the stage popup works with labels, not
     * ids.
     */
    HashMap<String, Integer> leadConfigHashValues = new HashMap<>();
    ArrayList<LeadConfigBean> leadConfig;
    RelativeLayout dealStageRL;
    private SharedPreferences sharedPreferences;
    /**
     * Names of the config entries whose type is 3, in database order; each becomes one radio
     * button in the stage popup.
     */
    ArrayList<String> dealStageArr = new ArrayList<>();
    /**
     * Stays empty until setLeadInformation succeeds; the reminder intent, every action insert and
     * the timeline query all key on it.
     */
    private String lead_guid = "";
    /**
     * Holds the stage picked in the popup until the popup is closed; it is reset to the current
     * label each time a popup opens.
     */
    String selectedStageName = "";
    ViewListAdapter adapter;
    ArrayList<LeadActionBean> arrayList;
    LinearLayout timelineLL;
    /**
     * The value "0" stands for no recorded action and is replaced by the lead's update time.
     */
    private String lastActionDate = "0";
    private String uid = "";
    /**
     * Closure time string from the lead row; checkAndInsertDealStage treats a length of 8 or more
     * as already closed.
     */
    private String leadClosedDate = "";
    /**
     * Set when the edit screen is opened so that onResume reloads the lead's fields on return.
     */
    private boolean moreClikced = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_details);
        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        reminderLayout = (RelativeLayout) findViewById(R.id.reminderLayout);
        recommendedRl = (RelativeLayout) findViewById(R.id.recommendedRl);
        back_button = (ImageView) findViewById(R.id.back_button);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(LeadDetailsActivity.this);
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        leadConfig = infogeonDatabaseHandler.getAllLeadsConfigData();
        // Only type 3 config entries are stage names; other types are kept only in the hash
        // lookups.
        for (int j = 0; j < leadConfig.size(); j++) {
            if (leadConfig.get(j).getLead_config_type() == 3) {
                dealStageArr.add(leadConfig.get(j).getLead_config_name());
            }
        }
        leadClosureStages = infogeonDatabaseHandler.getAllLeadsClosureStages();
        leadConfigHash = infogeonDatabaseHandler.getAllLeadsConfigIDDataByHash();
        leadConfigHashValues = infogeonDatabaseHandler.getAllLeadsConfigDataByHash();
        nameTv = (TextView) findViewById(R.id.nameTv);
        emailTv = (TextView) findViewById(R.id.emailTv);
        moreTv = (TextView) findViewById(R.id.moreTv);
        accountImageText = (TextView) findViewById(R.id.accountImageText);
        tvExpectedDate = (TextView) findViewById(R.id.tvExpectedDate);
        dueDays = (TextView) findViewById(R.id.dueDays);
        productName = (TextView) findViewById(R.id.productName);
        programName = (TextView) findViewById(R.id.programName);
        stageName = (TextView) findViewById(R.id.stageName);
        notestv = (TextView) findViewById(R.id.notestv);
        mailAction = (ImageView) findViewById(R.id.mailAction);
        callAction = (ImageView) findViewById(R.id.callAction);
        meetingAction = (ImageView) findViewById(R.id.meetingAction);
        messageAction = (ImageView) findViewById(R.id.messageAction);
        timelineLL = (LinearLayout) findViewById(R.id.timelineLL);
        dealStageRL = (RelativeLayout) findViewById(R.id.dealStageRL);
        accountsIV = (ImageView) findViewById(R.id.accountsIV);
        lastActionText = (TextView) findViewById(R.id.lastActionText);
        assignedText = (TextView) findViewById(R.id.assignedText);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeadDetailsActivity.this, SetReminderActivity.class);
                intent.putExtra("lead_guid", lead_guid);
                intent.putExtra("lead_name", leadName);
                startActivity(intent);
            }
        });
        recommendedRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product label text is the search term, so an empty product means no
                // recommendation screen and a prompt instead.
                if (!productName.getText().toString().trim().equals("")) {
                    Intent intent = new Intent(LeadDetailsActivity.this, LeadRecomContentActivity.class);
                    intent.putExtra("search_data", productName.getText().toString().trim());
                    startActivity(intent);
                } else {
                    InfogeonUtil.showToast(LeadDetailsActivity.this, "Please update the lead product information.");
                }
            }
        });
        // setLeadInformation must run before the action listeners below are used, because they
        // read leadEmail, leadMobile, leadName and lead_guid.
        leadId = getIntent().getStringExtra("leadId");
        setLeadInformation(leadId);
        // The mail action is logged as type 1 as soon as the chooser is started, not after a mail
        // is actually sent.
        mailAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leadEmail.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setData(Uri.parse("mailto:"));
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{leadEmail});
                    startActivity(Intent.createChooser(intent, "Send email to " + leadEmail));
                    String str = "You mailed " + leadName + " for lead enquiry.";
                    leadActionsDataInsert("mail", str, 1, "0", lead_guid, "");
                }
            }
        });
        // ACTION_DIAL only opens the dialer with the number filled in; the call is still logged as
        // type 2 right away.
        callAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leadMobile.isEmpty()) {
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse("tel:" + leadMobile));
                    startActivity(phoneIntent);
                    String str = "You called " + leadName + " for lead enquiry.";
                    leadActionsDataInsert("call", str, 2, "0", lead_guid, "");
                }
            }
        });
        // Opens an SMS composer for the number and logs type 3 at once, like the other contact
        // actions.
        messageAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leadMobile.isEmpty()) {
                    Uri smsUri = Uri.parse("smsto:" + leadMobile);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    startActivity(smsIntent);
                    String str = "You messaged " + leadName + " for lead enquiry.";
                    leadActionsDataInsert("sms", str, 3, "0", lead_guid, "");
                }
            }
        });
        // Meetings reuse the note popup; types 4 here and 7 for notes match the timeline icons
        // chosen in ViewListAdapter.
        meetingAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindowForNotes(4, "meeting");
            }
        });
        dealStageRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("stages click");
                showPopupWindowForStages();
            }
        });
        notestv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindowForNotes(7, "notes");
            }
        });
    }

    /**
     * Reads the lead and fills every header view. The whole body is in one try, so any failure,
     * such as no lead for the id, stops partway and leaves the rest of the views as they were.
     * With a null id nothing is done.
     */
    private void setLeadInformation(String id) {
        if (id != null) {
            try {
                final LeadsBean leadsBean = infogeonDatabaseHandler.getLeadBasedOnId(id);
                leadClosedDate = leadsBean.getLeadClosed();
                lead_guid = leadsBean.getLead_guid();
                leadName = leadsBean.getLeadName();
                leadEmail = leadsBean.getLeadEmail();
                leadMobile = leadsBean.getLeadMobile();

                leadEdc = leadsBean.getLeadEdc();
                // The lead is shown as "Myself" when its creator matches the uid stored in the
                // "infogeon" preferences; otherwise the manager name is shown.
                if (leadsBean.getLeadCreatedBy().equals(uid)) {
                    assignedText.setText("Myself");
                } else {
                    assignedText.setText(leadsBean.getLeadManager());
                }
                // Uses the latest timeline action date, falling back to the lead's own update time
                // when no action exists.
                lastActionDate = infogeonDatabaseHandler.getLAstLeadsActionsDate(lead_guid);
                if(lastActionDate.equals("0")){
                    lastActionDate = leadsBean.getLead_updated();
                }
                lastActionText.setText(InfogeonUtil.getTimeDifferenceInDays(lastActionDate));
                String expectedDate;
                System.out.println("due date>>>" + leadEdc);
                long dueDate = 0;
                // The expected close date is in seconds. The literal "null" string skips the label
                // entirely, "" or "0" shows NA, and any other value is multiplied by 1000. For
                // example, "86400" becomes 86,400,000 ms before formatting.
                if (!leadEdc.equals("null")) {
                    if (leadEdc.equals("") || leadEdc.equals("0")) {
                        expectedDate = "NA";
                        tvExpectedDate.setText(expectedDate);
                    } else {
                        dueDate = Long.parseLong(leadEdc) * 1000;
                        Date date = new Date(dueDate);
                        DateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
                        expectedDate = dateFormat.format(date);
                        tvExpectedDate.setText(expectedDate);
                    }
                }
                // Initials are taken from the whitespace-split name. One word gives a space plus
                // its first letter ("alpha" gives " A"), and two or more words give the first
                // letters of the first two ("alpha beta gamma" gives "AB"). An empty name splits
                // to [""] and is skipped.
                String[] split = leadName.trim().split("\\s+");
                nameTv.setText(leadName);
                // The contact line is the email, the mobile, or "email, mobile" when both are
                // present.
                String email = "";
                if (leadEmail.equals("")) {
                    if (!leadMobile.equals("")) {
                        email = email + leadMobile;
                    }
                } else {
                    email = email + leadEmail;
                    if (!leadMobile.equals("")) {
                        email = email + ", " + leadMobile;
                    }
                }
                emailTv.setText(email);
                if (split.length > 0) {
                    if (!split[0].equals("")) {
                        if (split.length == 1) {
                            accountImageText.setText(" " + split[0].toUpperCase().subSequence(0, 1));
                        } else {
                            accountImageText.setText("" + split[0].toUpperCase().subSequence(0, 1) + split[1].toUpperCase().subSequence(0, 1));
                        }
                    }
                }
                // Ids missing from the config map leave the label empty; an empty product label
                // later blocks the recommendations screen.
                if (leadConfigHash.get(leadsBean.getLeadProduct()) != null) {
                    productName.setText(leadConfigHash.get(leadsBean.getLeadProduct()));
                } else {
                    productName.setText("");
                }
                if (leadConfigHash.get(leadsBean.getLeadProgram()) != null) {
                    programName.setText(leadConfigHash.get(leadsBean.getLeadProgram()));
                } else {
                    programName.setText("");
                }
                if (leadConfigHash.get(leadsBean.getLeadDealStage()) != null) {
                    stageName.setText(leadConfigHash.get(leadsBean.getLeadDealStage()));
                } else {
                    stageName.setText("");
                }
                // A closure stage wins over any date. Otherwise days = (due - now) / 86,400,000 +
                // 1, with integer division truncating toward zero. Due 36 h ahead gives 1 + 1 = 2
                // ("2 Days"). Due 10 h ahead gives 0 + 1 = 1 ("Today"), as does 10 h past. Due 30
                // h past gives -1 + 1 = 0 ("Overdue").
                if (leadClosureStages.contains(leadsBean.getLeadDealStage())) {
                    dueDays.setText("Deal Closed");
                } else if (dueDate != 0) {
                    long days = (dueDate - System.currentTimeMillis()) / (24 * 60 * 60 * 1000) + 1;
                    System.out.println("duecount>>>" + days);
                    if (days < 1) {
                        dueDays.setText("Overdue");
                        dueDays.setTextColor(Color.RED);
                    } else if (days == 1) {
                        dueDays.setText("Today");
                    } else {
                        dueDays.setText(days + " Days");
                    }
                } else {
                    dueDays.setText("NA");
                }
                // The edit screen gets both the guid and the id; the flag makes onResume reload
                // these views on return.
                moreTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreClikced = true;
                        Intent intent = new Intent(LeadDetailsActivity.this, AddNewLead.class);
                        intent.putExtra("lead_guid", leadsBean.getLead_guid());
                        intent.putExtra("lead_id", leadId);
                        startActivity(intent);
                    }
                });

                // The account shortcut is active only for assign type 1 with a linked account;
                // otherwise the icon is drawn transparent.
                if (leadsBean.getLead_assign_type() == 1 && leadsBean.getLead_account() != null) {
                    accountsIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_accounts));
                    accountsIV.setBackground(getResources().getDrawable(R.drawable.filled_blue_circle));
                    accountsIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LeadDetailsActivity.this, AccountDetailsActivityParallaxView.class);
                            intent.putExtra("guid", leadsBean.getLead_account());
                            startActivity(intent);
                        }
                    });
                } else {
                    accountsIV.setImageDrawable(getResources().getDrawable(R.drawable.circle_transparent));
                    accountsIV.setBackground(getResources().getDrawable(R.drawable.circle_transparent));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a full-screen, focusable popup with a text box. Closing it through noteClose is the
     * only way the text is saved, as an action of the given type and name.
     */
    private void showPopupWindowForNotes(final int action_type, final String type_value) {
        try {
            selectedStageName = stageName.getText().toString();
            View popupView = LayoutInflater.from(this).inflate(R.layout.custom_lead_note_layout, null);
            TextView noteClose = (TextView) popupView.findViewById(R.id.noteClose);
            final EditText noteTextView = (EditText) popupView.findViewById(R.id.noteText);
            final PopupWindow popupMessage = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A background drawable is set because PopupWindow relies on one to dismiss on outside
            // touches and the back key.
            popupMessage.setBackgroundDrawable(new BitmapDrawable());
            popupMessage.setContentView(popupView);
            // Anchored to the activity's mainFrame, so that view must exist in
            // activity_lead_details.
            popupMessage.showAtLocation((View) findViewById(R.id.mainFrame), Gravity.CENTER, 20, 20);
            noteClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndInsertDealNotes(noteTextView.getText().toString().trim(), action_type, type_value);
                    popupMessage.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank note, after trimming, is dropped with nothing stored; any exception is swallowed
     * silently.
     */
    private void checkAndInsertDealNotes(String note, int action_type, String type_value) {
        try {
            if (!note.isEmpty()) {
                leadActionsDataInsert(type_value, note, action_type, "0", lead_guid, "");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds one radio button per stage name, pre-checks and tints green the one matching the
     * current label, and tints the rest gray. Selection changes update the tints and
     * selectedStageName; closing the popup commits through checkAndInsertDealStage.
     */
    private void showPopupWindowForStages() {
        try {
            selectedStageName = stageName.getText().toString();
            View popupView = LayoutInflater.from(this).inflate(R.layout.custom_lead_stage_layout, null);
            TextView stageClose = (TextView) popupView.findViewById(R.id.stageClose);
            final RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.radiogroup);

            // Each stage button gets the id (index * 2) so it can be looked up again on check change
            for (int i = 1; i <= dealStageArr.size(); i++) {
                AppCompatRadioButton ChildRadioButton = new AppCompatRadioButton(this);
                // With i starting at 1, ids run 2, 4, 6 and so on, and the stage name is at index
                // i - 1; three stages get ids 2, 4 and 6.
                int generatedId = (i * 2);
                ChildRadioButton.setId(generatedId);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 25, 10, 10);
                ChildRadioButton.setLayoutParams(layoutParams);
                ChildRadioButton.setText(dealStageArr.get(i - 1));
                // Matching is by label text, so a stage label that is not a config name leaves no
                // button checked.
                if (dealStageArr.get(i - 1).equals(stageName.getText().toString())) {
                    ChildRadioButton.setSupportButtonTintList(ContextCompat.getColorStateList(LeadDetailsActivity.this, R.color.darkgreen));
                    ChildRadioButton.setChecked(true);
                } else {
                    ChildRadioButton.setSupportButtonTintList(ContextCompat.getColorStateList(LeadDetailsActivity.this, R.color.pGray));
                }
                radioGroup.addView(ChildRadioButton);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // A checkedId of -1 means the check was cleared; only real selections update
                    // tints and the chosen name.
                    if (checkedId != -1) {
                        // Walks the same even ids used at creation to re-tint every button, so the
                        // id scheme here and above must stay in step.
                        for (int i = 1; i <= dealStageArr.size(); i++) {
                            AppCompatRadioButton buffRadioButton = (AppCompatRadioButton) radioGroup.findViewById(i * 2);
                            if ((i * 2) == checkedId) {
                                buffRadioButton.setSupportButtonTintList(ContextCompat.getColorStateList(LeadDetailsActivity.this, R.color.darkgreen));
                            } else {
                                buffRadioButton.setSupportButtonTintList(ContextCompat.getColorStateList(LeadDetailsActivity.this, R.color.pGray));
                            }
                        }
                        RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                        selectedStageName = checkedRadioButton.getText().toString();
                    }
                }

            });
            final PopupWindow popupMessage = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupMessage.setBackgroundDrawable(new BitmapDrawable());
            popupMessage.setContentView(popupView);
            popupMessage.showAtLocation((View) findViewById(R.id.mainFrame), Gravity.CENTER, 20, 20);
            // If the user closes without changing the selection, the chosen name equals the label
            // and checkAndInsertDealStage does nothing.
            stageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndInsertDealStage(selectedStageName);
                    popupMessage.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the chosen stage differs from the shown label. leadClosed starts as "0". For
     * a known stage on a lead not yet closed, a closure stage sets it to the current unix time.
     * For example, a stage with id 12 that is in leadClosureStages, with leadClosedDate "", gets a
     * timestamp. The change is logged as type 6 with the id as value, or "0" for an unknown name.
     * The lead row is updated only for a known id, and the label is then set to the new stage.
     */
    private void checkAndInsertDealStage(String stage) {
        try {
            String leadClosed = "0";
            if (!stage.equals(stageName.getText().toString())) {
                String str = "You changed lead stage to " + stage;
                if (leadConfigHashValues.get(stage) != null && leadClosedDate.length() < 8) {
                    if (leadClosedDate != null && leadClosedDate.length() >= 8) {
                        leadClosed = "0";
                    } else {
                        if (leadClosureStages.contains(leadConfigHashValues.get(stage))) {
                            leadClosed = InfogeonUtil.getUnixTime();
                        }
                    }

                } else {
                    if (leadClosureStages.contains(leadConfigHashValues.get(stage))) {
                        leadClosed = "0";
                    }
                }
                System.out.println("lead closed date>>>" + leadClosed);
                if (leadConfigHashValues.get(stage) != null) {
                    leadActionsDataInsert("stage", str, 6, String.valueOf(leadConfigHashValues.get(stage)), lead_guid, leadClosed);
                    infogeonDatabaseHandler.updateLeadStageInfo(String.valueOf(leadConfigHashValues.get(stage)), leadClosed, lead_guid);
                } else {
                    leadActionsDataInsert("stage", str, 6, "0", lead_guid, leadClosed);
                }
                // Updating the label here makes a later popup pre-check the new stage and makes
                // re-picking it a no-op.
                stageName.setText(stage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lead_guid parameter shadows the field, while the JSON built in
     * setUpLeadActionDataToSendServer reads the field. Every caller here passes the field, so both
     * agree. Exceptions are swallowed, so a failed insert also skips the queueing and the timeline
     * refresh.
     */
    private void leadActionsDataInsert(String action, String message, int type, String value, String lead_guid, String leadClosed) {
        try {
            ArrayList<LeadActionBean> arrayList = new ArrayList<>();
            LeadActionBean leadActionBean = new LeadActionBean();
            leadActionBean.setLead_action_name(action);
            leadActionBean.setLead_action_desc(message);
            leadActionBean.setLead_action_type(type);
            leadActionBean.setLead_action_value(value);
            leadActionBean.setLead_action_guid(lead_guid);
            // Created time is stored in seconds; 1,234,567,890,123 ms becomes "1234567890".
            leadActionBean.setLead_action_created(String.valueOf(System.currentTimeMillis() / 1000));
            arrayList.add(leadActionBean);
            long l = infogeonDatabaseHandler.insertLeadActionData(arrayList);
            System.out.println("action insert>>>" + l);
            setUpLeadActionDataToSendServer(leadActionBean, leadClosed);
            setUpActionListItemsForLead();
        } catch (Exception e) {
        }
    }

    /**
     * Wraps the action as JSON together with the closure value and stores it as an
     * AccountPendingBean. The bean carries the lead name, id 1, the current unix time, upload
     * status "0" and guid "0".
     */
    private void setUpLeadActionDataToSendServer(LeadActionBean leadActionBean, String leadClosed) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lead_guid", lead_guid);
            jsonObject.put("lead_act_name", leadActionBean.getLead_action_name());
            jsonObject.put("lead_act_desc", leadActionBean.getLead_action_desc());
            jsonObject.put("lead_act_type", leadActionBean.getLead_action_type());
            jsonObject.put("lead_act_value", leadActionBean.getLead_action_value());
            jsonObject.put("lead_act_created", leadActionBean.getLead_action_created());
            jsonObject.put("lead_closed", leadClosed);
            System.out.println("action pending ARRAY>>>" + jsonObject.toString());
            AccountPendingBean accountPendingBean = new AccountPendingBean();
            accountPendingBean.setAcc_name(leadName);
            accountPendingBean.setJson(jsonObject.toString());
            accountPendingBean.setId(1);
            accountPendingBean.setTime(InfogeonUtil.getUnixTime());
            accountPendingBean.setUpload_status("0");
            accountPendingBean.setGuid("0");
            long l = infogeonDatabaseHandler.insertLeadPendingData(accountPendingBean);
            System.out.println("action pending insert>>>" + l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the timeline from a fresh database query: all child views are removed, then each
     * row is added. Every getView call gets a null view, so each row is freshly inflated and
     * nothing is recycled.
     */
    private void setUpActionListItemsForLead() {
        try {
            timelineLL.removeAllViews();
            arrayList = infogeonDatabaseHandler.getAllLeadsActionsData(lead_guid);
            adapter = new ViewListAdapter(this, R.layout.timeline_layout, arrayList);
            for (int i = 0; i < arrayList.size(); i++) {
                View item = adapter.getView(i, null, null);
                timelineLL.addView(item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * This also runs right after onCreate, so the first timeline drawing happens here. The lead's
     * fields are reloaded only after a return from the edit screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (moreClikced) {
            moreClikced = false;
            setLeadInformation(leadId);
        }
        setUpActionListItemsForLead();
    }

    /**
     * Turns LeadActionBean rows into timeline views, one per action, each with a date, a message
     * and an icon chosen by action type.
     */
    public class ViewListAdapter extends ArrayAdapter<LeadActionBean> {

        Context context;
        int resourceId;
        private List<LeadActionBean> items = new ArrayList<>();

        /**
         * Refers to the caller's list itself, while items holds a copy; getView and
         * getSelectedItem read this list.
         */
        private List<LeadActionBean> filteredData = null;

        public ViewListAdapter(Context mContext, int layoutResourceId,
                               List<LeadActionBean> data) {
            super(mContext, layoutResourceId, data);
            this.items.addAll(data);
            this.filteredData = data;
            this.context = mContext;
            this.resourceId = layoutResourceId;
        }

        public LeadActionBean getSelectedItem(int position) {
            return filteredData.get(position);
        }

        private class ViewHolder {
            TextView eventDate, eventMessage;
            ImageView eventImage;

            ViewHolder(View row) {
                eventDate = (TextView) row.findViewById(R.id.eventDate);
                eventMessage = (TextView) row.findViewById(R.id.eventMessage);
                eventImage = (ImageView) row.findViewById(R.id.actionImage);
            }
        }


        /**
         * Always inflates timeline_layout rather than resourceId, and caches the looked-up views
         * in a ViewHolder stored as the row's tag. Action types 1 to 9 each pick an icon; any
         * other type leaves a fresh row's image as the layout sets it.
         */
        public View getView(int pos, View itemView, ViewGroup parent) {
            View row = itemView;
            ViewHolder holder = null;
            if (row == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                row = inflater.inflate(R.layout.timeline_layout, parent, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // The created value is the seconds string stored by leadActionsDataInsert.
            holder.eventDate.setText(InfogeonUtil.getDateAndTime(filteredData.get(pos).getLead_action_created()));
            holder.eventMessage.setText(filteredData.get(pos).getLead_action_desc());
            if(filteredData.get(pos).getLead_action_type()==1){
                holder.eventImage.setImageResource(R.drawable.ic_mail_timeline);
            }else if(filteredData.get(pos).getLead_action_type()==2){
                holder.eventImage.setImageResource(R.drawable.ic_call_timeline);
            }else if(filteredData.get(pos).getLead_action_type()==3){
                holder.eventImage.setImageResource(R.drawable.ic_message_timeline);
            }else if(filteredData.get(pos).getLead_action_type()==4){
                holder.eventImage.setImageResource(R.drawable.ic_meeting_timeline);
            }else if(filteredData.get(pos).getLead_action_type()==5){
                holder.eventImage.setImageResource(R.drawable.ic_reminder_timeline);
            }else if(filteredData.get(pos).getLead_action_type()==6){
                holder.eventImage.setImageResource(R.drawable.ic_deal_stage_timeline);
            }else if(filteredData.get(pos).getLead_action_type()==7){
                holder.eventImage.setImageResource(R.drawable.ic_note_timeline);
            }else if(filteredData.get(pos).getLead_action_type()==8){
                holder.eventImage.setImageResource(R.drawable.ic_product_timeline);
            }else if(filteredData.get(pos).getLead_action_type()==9){
                holder.eventImage.setImageResource(R.drawable.ic_program_timeline);
            }
            return row;
        }

        /**
         * Every timeline row reports itself as enabled.
         */
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    /**
     * The header back arrow also routes here, so every exit through back starts
     * ConnectionPushDataToSever after the normal back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startService(new Intent(LeadDetailsActivity.this, ConnectionPushDataToSever.class));
    }
}
