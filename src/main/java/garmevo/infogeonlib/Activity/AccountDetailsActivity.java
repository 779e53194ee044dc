/*
 * Shows one customer account, looked up by the "guid" intent extra, together with its on-demand
 * report forms and the reports already submitted under each form. The account header and the
 * report list come from the local database, and no network call is made to display them. onCreate
 * loads the account and the form list and drops forms whose group the user is no longer in.
 * onResume then rebuilds the expandable list, so the order onCreate then onResume matters.
 * Deleting the account queues a pending delete row in the database, and posts it to the server at
 * once only when the device is online.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The fields are set in onCreate and onResume and are read later by the click listeners, the
 * adapter and the delete path. accountItems starts as an empty list so that reads before a
 * successful load fail on get(0) rather than on null.
 */
public class AccountDetailsActivity extends AppCompatActivity {


    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ExpandableListView expListView;
    ExpandableListCustomerDoneReportAdapter listAdapter;
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    List<ReportListBean> onDemandList;
    /**
     * Remembers the last expanded group so that only one group stays open. Being static, it
     * outlives this activity instance, so a new instance starts with the position expanded last.
     */
    private static int openGropuId = -1;
    private String guid;
    Intent intent;
    TextView acc_name, macc_name, address_one, address_two, acc_logo_text;
    ImageView infoIcon, profileIcon, plusIcon;
    ImageView accountLogo, ic_cross_icon;
    /**
     * Tracks whether the overlay of extra options is open; each tap on the cross/plus icon flips
     * it.
     */
    private boolean more_flag = false;
    LinearLayout moreOptions;
    LinearLayout profileView, layerTop;
    LinearLayout profileTopView;
    ViewGroup topAccountDetails;
    ImageView im_back;
    ImageView im_delete_memu;
    List<AccountsDetailsBean> accountItems = new ArrayList<>();
    Tracker tracker;
    private String token, cookie;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_details);
        // The action bar is hidden and the layout provides its own back and menu buttons.
        getSupportActionBar().hide();
        /*Google Analytics Tracker Initialize Object*/
        tracker = ((GoogleAnalyticsApplication) getApplication())
                .getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // This handler instance serves the load, the group cleanup and the delete path;
        // periodicDoneListData opens its own handler for each form.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        // The CSRF token and cookie are read once here and are reused later as headers by
        // uploadDeletedData.
        HashMap<String, String> tokens = InfogeonUtil.getCookieToken(AccountDetailsActivity.this);
        cookie = tokens.get("Cookie");
        token = tokens.get("token");

        acc_name = (TextView) findViewById(R.id.accounName);
        macc_name = (TextView) findViewById(R.id.mAccountName);
        address_one = (TextView) findViewById(R.id.addressOne);
        address_two = (TextView) findViewById(R.id.addressTwo);
        infoIcon = (ImageView) findViewById(R.id.accountInfoIcon);
        profileIcon = (ImageView) findViewById(R.id.accountProfileIcon);
        accountLogo = (ImageView) findViewById(R.id.accountImage);
        moreOptions = (LinearLayout) findViewById(R.id.accountMoreOption);
        profileView = (LinearLayout) findViewById(R.id.profileView);
        profileTopView = (LinearLayout) findViewById(R.id.profileTopView);
        acc_logo_text = (TextView) findViewById(R.id.accountImageText);
        ic_cross_icon = (ImageView) findViewById(R.id.accountCrossIcon);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        im_delete_memu = (ImageView) findViewById(R.id.im_delete_button);
        layerTop = (LinearLayout) findViewById(R.id.topHeaderView);
        intent = getIntent();
        guid = intent.getStringExtra("guid");
        // Must run after the views are bound and guid is read, because it writes the account name,
        // addresses and logo into those views.
        getOfflineData();

        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountDetailsActivity.this, AccountInformationActivity.class);
                intent.putExtra("guid", guid);
                startActivity(intent);
            }
        });

        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountDetailsActivity.this, AccountProfileActivity.class);
                intent.putExtra("guid", guid);
                startActivity(intent);
            }
        });

        ic_cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the open state the overlay colour covers the screen and layerTop with all its
                // children is disabled so it cannot be tapped underneath. On close only the
                // profile views are hidden; moreOptions stays visible with a transparent
                // background, and layerTop is re-enabled.
                more_flag = !more_flag;
                if (more_flag) {
                    profileView.setVisibility(View.VISIBLE);
                    profileTopView.setVisibility(View.VISIBLE);
                    moreOptions.setVisibility(View.VISIBLE);
                    moreOptions.setBackgroundResource(R.color.account_overlay);
                    ic_cross_icon.setImageResource(R.drawable.ic_cross_icon);
                    setViewAndChildrenEnabled(layerTop, false);

                } else {
                    moreOptions.setBackgroundResource(R.color.transparent);
                    ic_cross_icon.setImageResource(R.drawable.ic_plus_icon);
                    profileView.setVisibility(View.GONE);
                    profileTopView.setVisibility(View.GONE);
                    setViewAndChildrenEnabled(layerTop, true);
                }
            }

        });
        // The form list is loaded, stale forms are deleted from the database using that list, and
        // the list is loaded again, so that onDemandList never holds the deleted rows.
        // deleteReportsOfOtherGroups reads onDemandList, so the first load must come first.
        onDemandList = infogeonDatabaseHandler.getCustomerReportListForm("");
        deleteReportsOfOtherGroups();
        onDemandList = infogeonDatabaseHandler.getCustomerReportListForm("");
        /*click to previous activity*/
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
            }
        });
        im_delete_memu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeletePopUpMenu(im_delete_memu);
            }
        });

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                // The group row index is used as an index into onDemandList, which relies on each
                // form producing one header in periodicDoneListData in the same order. The due
                // date sent is the current Unix time, not a stored one.
                Intent intent = new Intent(AccountDetailsActivity.this, OnDemandFromActivity.class);
                intent.putExtra("nid", String.valueOf(onDemandList.get(groupPosition).getNid()));
                intent.putExtra("rid", String.valueOf(onDemandList.get(groupPosition).getRid()));
                intent.putExtra("rdid", String.valueOf(onDemandList.get(groupPosition).getRdid()));
                intent.putExtra("title", String.valueOf(onDemandList.get(groupPosition).getTitle()));
                intent.putExtra("gps", String.valueOf(onDemandList.get(groupPosition).getGps()));
                intent.putExtra("duedate", InfogeonUtil.getUnixTime());
                intent.putExtra("cust_guid", guid);
                startActivity(intent);
                // Returning true consumes the tap, so tapping a row opens the form instead of
                // expanding it; expanding is done through the header icon, which calls
                // onImageSelected.
                return true;
            }
        });

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open. Example: with group 2 open, expanding group 5
                // collapses 2 and stores 5; the very first expansion sees -1 and collapses
                // nothing.
                if (openGropuId != groupPosition && openGropuId != -1) {
                    expListView.collapseGroup(openGropuId);
                }
                openGropuId = groupPosition;

            }
        });


        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });


        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(AccountDetailsActivity.this, ReportDetailsActivity.class);
                // originalListDataChild is the same map the adapter shows, so group and child
                // positions address the tapped submitted report directly.
                intent.putExtra("sid", String.valueOf(originalListDataChild.get(groupPosition).get(childPosition).getSid()));
                intent.putExtra("nid", String.valueOf(originalListDataChild.get(groupPosition).get(childPosition).getNid()));
                intent.putExtra("type", "0");
                startActivity(intent);

                // Returning false leaves the list free to run its own child-click handling after
                // the report screen is started.
                return false;
            }
        });
    }


    /**
     * Walks the view tree depth first and sets the same enabled state on the view and every
     * descendant. Disabling only the parent would leave its child views still clickable.
     */
    private static void setViewAndChildrenEnabled(View view,
                                                  boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the adapter each time the screen returns to the front, so reports submitted
        // from the form screen show up. The form list itself is only loaded in onCreate.
        periodicDoneListData();// read from DB

    }

    /**
     * Any item picked from the popup opens the delete confirmation; the menu item id is not
     * checked.
     */
    private void showDeletePopUpMenu(ImageView view) {
        PopupMenu popup = new PopupMenu(AccountDetailsActivity.this, view);
        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.menu_account_details, popup.getMenu());
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                ////Delete account functionality.

                showDialog(AccountDetailsActivity.this, "Once deleted the account will not be visible to you unless it is reassigned by admin ", "Delete Account");
                return true;
            }
        });
        popup.show();
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so it can only be left through
     * Cancel or Confirm. Confirm closes the dialog before the delete is recorded, so the success
     * alert or the error toast shows on the activity itself.
     */
    public void showDialog(final Context activity, String msg, String title) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.delete_account_layout);
        Button cancelButton = (Button) dialog.findViewById(R.id.getCancel);
        Button confirmButton = (Button) dialog.findViewById(R.id.getConfirm);
        TextView textView = (TextView) dialog.findViewById(R.id.confirmMessage);
        TextView textMsg = (TextView) dialog.findViewById(R.id.confirmMessageTitle);
        textView.setText(msg);
        textMsg.setText(title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

                setDataToUploadData();
            }
        });
        dialog.show();
    }


    private void setDataToUploadData() {
        // If accountItems is empty, get(0) throws and the whole delete is skipped; the user is
        // told the delete failed.
        try {


            // The payload has the form {"data":{"guid":...}}. The same string is stored in the
            // pending row for a later upload and is also sent right away when online.
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("guid", guid);

            JSONObject dataObject = new JSONObject();

            dataObject.put("data", jsonObject);

            AccountPendingBean accountPendingBean = new AccountPendingBean();
            accountPendingBean.setAcc_name(accountItems.get(0).getAccount_name().toString().trim());
            accountPendingBean.setJson(dataObject.toString());
            // account_id must parse as an int. If it doesn't, nothing is flagged or queued and the
            // user is told the delete failed.
            accountPendingBean.setId(Integer.parseInt(accountItems.get(0).getAccount_id()));
            accountPendingBean.setTime(InfogeonUtil.getUnixTime());
            accountPendingBean.setUpload_status("0");
            accountPendingBean.setGuid(guid);
            // The account is marked with upload status "1" before its pending delete row is
            // written with upload status "0". If the insert then throws, the flag is already set
            // and the user still sees the failure toast.
            infogeonDatabaseHandler.updateAccountUploadStatus(guid, "1");
            infogeonDatabaseHandler.insertAccountDeletePendingData(accountPendingBean);

            // When offline, nothing is sent here and the pending row stays in the database. The
            // success alert below is shown either way, before the asynchronous upload has
            // finished.
            if (InfogeonUtil.isOnline(this)) {
                uploadDeletedData(dataObject.toString(), accountItems.get(0).getAccount_id());
            }
            new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Success!")
                    .setContentText("you have successfully deleted the account!")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // Closing the activity after the alert returns the user to the
                            // previous screen, since the account is treated as gone.
                            finish();
                        }
                    })
                    .show();

        } catch (Exception e) {
            Toast.makeText(this, "Could not delete the account.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Uses the first group row returned for the id, and throws if the database returns none.
     */
    String getGroupName(Integer groupId) {
        UserGroupBean userGroupBean = infogeonDatabaseHandler.getUserGroupData(groupId).get(0);
        return userGroupBean.getGroupName();
    }


    void deleteReportsOfOtherGroups() { // if there are reports from left groups remove from db

        // Holds the gid of each group returned by getUserGroupData(-1), as strings. A report is
        // kept only if its gid equals one of these strings.
        ArrayList<String> userLeftGroups = new ArrayList<>();
        // A TreeSet collapses repeated nids into one, so each report id is passed to deleteReports
        // once, in ascending order.
        TreeSet<Integer> onDemandListToRemove = new TreeSet<>();
        ArrayList<UserGroupBean> userGroupList = infogeonDatabaseHandler.getUserGroupData(-1);

        for (UserGroupBean groupBean : userGroupList) {
            userLeftGroups.add(String.valueOf(groupBean.getGid()));
            System.out.println("user group id>>+" + groupBean.getGid());
        }

        for (ReportListBean report : onDemandList) {
            if (!userLeftGroups.contains(report.getGid())) {
                onDemandListToRemove.add(report.getNid());
                System.out.println("items to delete>>+" + report.getGid());
            }
        }
        // The database is touched only when at least one form has to be removed.
        if (!onDemandListToRemove.isEmpty()) {
            infogeonDatabaseHandler.deleteReports(onDemandListToRemove);
            System.out.println("there is some items to delete");
        }
    }

    private void getOfflineData() {
        try {
            // Only the first row for this guid is shown. If none exists or a value is missing, the
            // exception is swallowed and the header views stay as laid out, and accountItems stays
            // empty, so a later delete attempt fails with a toast.
            accountItems = infogeonDatabaseHandler.getAllAccountsData(guid);
            acc_name.setText(accountItems.get(0).getAccount_name());
            macc_name.setText(accountItems.get(0).getAccount_master_name());
            address_one.setText(accountItems.get(0).getAccount_address_one());
            address_two.setText(accountItems.get(0).getAccount_address_two());
            accountLogoImage();

        } catch (Exception e) {

        }
    }

    private void accountLogoImage() {
        try {

            acc_logo_text.setText(accountItems.get(0).getAccount_name().substring(0, 1));

            if (accountItems.get(0).getAccount_logo_url() != null && !accountItems.get(0).getAccount_logo_url().equals("")) {
                ImageLoader imageLoader = new ImageLoader(this);
                // A non-empty logo URL is handed to ImageLoader along with the letter view and a
                // size of 50; otherwise the image view is hidden and only the letter shows.
                imageLoader.DisplayAccountLogoImage(accountItems.get(0).getAccount_logo_url(), accountLogo, 50, acc_logo_text);
            } else {
                accountLogo.setVisibility(View.GONE);
                acc_logo_text.setVisibility(View.VISIBLE);
                acc_logo_text.setText(accountItems.get(0).getAccount_name().substring(0, 1));
            }

            // The badge colour depends on the position tapped on the overview screen, not on the
            // account. Examples: position 6 gives 6 % 3 == 0, orange; 4 gives purple; 5 is not
            // divisible by 3 or 2 but 5 % 1 == 0, so pink.
            if ((AccountsOverviewActivity.clickedPosition) % 3 == 0) {
                acc_logo_text.setBackgroundResource(R.drawable.ripple_account_orange_bg);
            } else if ((AccountsOverviewActivity.clickedPosition) % 2 == 0) {
                acc_logo_text.setBackgroundResource(R.drawable.ripple_account_purple_bg);
            } else if ((AccountsOverviewActivity.clickedPosition) % 1 == 0) {
                acc_logo_text.setBackgroundResource(R.drawable.ripple_account_pink_bg);
            } else {
                acc_logo_text.setBackgroundResource(R.drawable.ripple_account_yellow_bg);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Both maps are keyed by group position 0..n-1, as built in periodicDoneListData. Group i
     * shows the form title from the header map, and its children are the submitted reports in the
     * child map under the same key.
     */
    public class ExpandableListCustomerDoneReportAdapter extends BaseExpandableListAdapter {
        private Context _context;
        private LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
        private LinkedHashMap<Integer, List<WebformReportBean>> _listDataChild;
        /**
         * Position of the child bound last; the animation choice below compares against it.
         */
        int lastPosition = -1;

        public ExpandableListCustomerDoneReportAdapter(Context context, LinkedHashMap<Integer, List<WebformReportBean>> listDataChild, LinkedHashMap<Integer, WebformReportBean> newListDataHeader) {
            this._context = context;
            this._listDataChild = listDataChild;
            this._newListDataHeader = newListDataHeader;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Looks up the group's list by its position key and returns the report at the child
            // index; a missing key throws rather than returning null.
            return this._listDataChild.get(groupPosition).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions and hasStableIds returns false, so the list does not keep
            // views tied to particular reports when data changes.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {


            // Reuses a recycled row when the list offers one, and inflates a new child row only
            // when none is passed in.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.customer_report_child_layout, null);
            }

            TextView lblListChild = (TextView) convertView
                    .findViewById(R.id.instance);
            // Each child row shows only the due date of the submitted report, formatted by
            // InfogeonUtil.getDate.
            lblListChild.setText(InfogeonUtil.getDate(_listDataChild.get(groupPosition).get(childPosition).getDueDateTime()));
            // Both branches name the same animation, so every child plays the push-up animation
            // each time it is bound.
            Animation animation = AnimationUtils.loadAnimation(_context, (childPosition > lastPosition) ? R.anim.animation_push_up : R.anim.animation_push_up);
            convertView.startAnimation(animation);
            lastPosition = childPosition;
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return this._listDataChild.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._newListDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return this._newListDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.customer_report_header_layout, null);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.title);
            ImageView img = (ImageView) convertView.findViewById(R.id.report_icon);
            // The listener is set again on each bind, so a recycled header row always toggles the
            // group it currently shows.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageSelected(groupPosition);
                }
            });

            lblListHeader.setText(_newListDataHeader.get(groupPosition).getReportName());

            // The up icon appears only when the group is expanded and has at least one submitted
            // report. An expanded but empty group keeps the review icon.
            if (expListView.isGroupExpanded(groupPosition) && originalListDataChild.get(groupPosition).size() > 0) {
                img.setImageResource(R.drawable.ic_up_icon);
            } else {
                img.setImageResource(R.drawable.ic_review_icon);
            }
            return convertView;
        }


        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Toggles the group at the given position; expanding it also fires onGroupExpand, which
     * collapses any other open group.
     */
    public void onImageSelected(int pos) {
        System.out.println("check" + expListView.isGroupExpanded(pos));
        if (expListView.isGroupExpanded(pos)) {
            expListView.collapseGroup(pos);
        } else {
            expListView.expandGroup(pos);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //called when the up affordance/carat in actionbar is pressed
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Every menu item is reported as handled, and only the home item does anything.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the hidden action bar gets no items.
        return true;
    }


    /**
     * The sid parameter receives the account id and is used only to remove the matching pending
     * row after the server accepts the delete.
     */
    private void uploadDeletedData(final String json, final String sid) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {

                // Stays "FALSE" unless the server answers with status 200, so any other status or
                // any exception leaves the pending row in place for a later upload.
                String responseMsg = "FALSE";
                HttpClient httpClient = new DefaultHttpClient();
                try {

                    HttpPost httpPost = new HttpPost(WebServiceUtil.serverUrl() + "/infocapture/account_delete/upload");
                    StringEntity se = new StringEntity(json);
                    se.setContentType(new BasicHeader("Content-Type", "application/json"));
                    httpPost.setEntity(se);
                    // The token and cookie read in onCreate authenticate the request; if they were
                    // missing, the values put in the headers would be null.
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    String _response = EntityUtils.toString(httpResponse.getEntity());
                    String resp = _response.trim();
                    System.out.println("Response message: " + resp);

                    if (String.valueOf(httpResponse.getStatusLine().getStatusCode()).equalsIgnoreCase("200")) {
                        //UPLOAD SUCCESS
                        System.out.println("Response message: " + resp);
                        JSONObject responseJson = new JSONObject(resp);
                        // A 200 response must be JSON with a "result" key. A body that is not
                        // JSON, or lacks the key, throws and is reported to Analytics as a
                        // non-fatal exception.
                        responseMsg = responseJson.getString("result").toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());

                } finally {
                    // The client is shut down whether or not the request succeeded, since a new
                    // client is created for each upload.
                    httpClient.getConnectionManager().shutdown();
                }
                return responseMsg;
            }

            @Override
            protected void onPostExecute(String message) {
                try {
                    // Only a result of exactly "1" removes the pending delete row. Other results,
                    // like "0", leave it queued.
                    if (!message.equalsIgnoreCase("FALSE")) {
                        if (message.equals("1")) {
                            infogeonDatabaseHandler.deletePendingAccountDeleteData(sid);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.execute(null, null, null);
    }

    private void periodicDoneListData() {
        // Both maps are rebuilt from scratch on each call, and a new adapter replaces the old one,
        // so the list always reflects the current database.
        originalListDataChild = new LinkedHashMap<>();
        _newListDataHeader = new LinkedHashMap<>();
        int headerPosition = 0;
        for (ReportListBean bean : onDemandList) {
            WebformReportBean webformReportBean = new WebformReportBean();
            try {
                int rid = bean.getRid();
                webformReportBean.setReportName(bean.getTitle());
                webformReportBean.setPeriodicType(bean.getPeriodicType());
                _newListDataHeader.put(headerPosition, webformReportBean);

                InfogeonDatabaseHandler databaseHandler = new InfogeonDatabaseHandler(AccountDetailsActivity.this);
                // Each form's submitted reports are fetched by its rid together with this
                // account's guid, with "0" and "" passed as the other two arguments.
                List<WebformReportBean> submittedFormsList = databaseHandler.getSubmittedReportList(String.valueOf(rid), "0", "", guid);
                originalListDataChild.put(headerPosition, submittedFormsList);
                // The position counter moves on only after both maps received the entry. If the
                // fetch throws, the header already stored under that key is overwritten by the
                // next form.
                headerPosition++;
            } catch (Exception e) {

            }
        }
        listAdapter = new ExpandableListCustomerDoneReportAdapter(AccountDetailsActivity.this, originalListDataChild, _newListDataHeader);
        expListView.setAdapter(listAdapter);
        // The empty view from the layout is shown whenever there are no form groups.
        expListView.setEmptyView(findViewById(android.R.id.empty));
    }

}
