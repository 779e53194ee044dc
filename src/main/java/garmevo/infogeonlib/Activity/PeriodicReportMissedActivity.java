/*
 * Lists the periodic report entries the database reports as missed, grouped under their report. It
 * first deletes stored reports whose group id does not match the user's groups, then reads the
 * periodic list again. For each report, it passes the rdids of its submitted rows to
 * getMissedPeriodicReportList, and a report becomes a group only if that returns at least one
 * entry. Only one group stays expanded at a time, and taps on child rows do nothing.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

public class PeriodicReportMissedActivity extends AppCompatActivity {
    ExpandableListView expListView;
    /**
     * Static and shared by every instance of this activity. It is a separate field from the one
     * with the same name in PeriodicDoneReportActivity.
     */
    private static int openGropuId = -1;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    List<ReportListBean> periodicReportList;
    LinkedHashMap<Integer, ReportListBean> _newListDataHeader;
    /**
     * Keyed by the same consecutive group index as _newListDataHeader, so position i in the
     * adapter maps to entry i in both maps.
     */
    LinkedHashMap<Integer, List<ReportListBean>> originalListDataChild;
    ExpandableListAdapter listAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodic_report_missed_list);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);

        infogeonDatabaseHandler =new InfogeonDatabaseHandler(this);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        periodicMissedListData();

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                return false;
            }
        });
        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group. -1 means that nothing has been expanded
                // yet.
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

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Child taps are left unconsumed, and no screen is opened.
                return false;
            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            onBackPressed(); //<--just call this method
        }
        return true;
    }

    //press back button
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.right_out_left_in_details);
    }

    private void periodicMissedListData(){
        // The first read fills the field that deleteReportsOfOtherGroups scans. The second read
        // follows the deletion, so the list is built only from rows that remain.
        periodicReportList=infogeonDatabaseHandler.getReportList(ReportFormConstant.PERIODIC, "", "", "");
        deleteReportsOfOtherGroups();
        periodicReportList=infogeonDatabaseHandler.getReportList(ReportFormConstant.PERIODIC, "", "", "");
        originalListDataChild= new LinkedHashMap<>();
        _newListDataHeader=new LinkedHashMap<>();
        int k=0;
        for(ReportListBean rl:periodicReportList) {
            int rid = rl.getRid();
            List<WebformReportBean> reportSubmitted = infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(rl.getRid()), "1","","");
            if (!reportSubmitted.isEmpty()) {
                // Gathers the rdid of every submitted row for this rid and passes them to the
                // missed-report query. For example, submitted rdids 12 and 15 give ["12","15"].
                String[] rdidArry=new String[reportSubmitted.size()];
                for(int i=0;i<reportSubmitted.size();i++){
                    rdidArry[i]=String.valueOf(reportSubmitted.get(i).getRdid());
                }
                List<ReportListBean> mReportList = infogeonDatabaseHandler.getMissedPeriodicReportList(ReportFormConstant.PERIODIC,String.valueOf(rid),rdidArry);
                // k advances only when a header is stored, so reports with no missed entries leave
                // no gap in the keys.
                if (!mReportList.isEmpty()) {
                    _newListDataHeader.put(k, rl);
                    originalListDataChild.put(k, mReportList);
                    k++;
                }
            } else {
                // When nothing was submitted, an empty array is still passed, so the query runs
                // with no rdids.
                String[] rdidArry={};
                List<ReportListBean> mReportList = infogeonDatabaseHandler.getMissedPeriodicReportList(ReportFormConstant.PERIODIC,String.valueOf(rid),rdidArry);
                if (!mReportList.isEmpty()) {
                    _newListDataHeader.put(k, rl);
                    originalListDataChild.put(k, mReportList);
                    k++;
                }
            }
        }

        listAdapter = new ExpandableListAdapter(this, originalListDataChild, _newListDataHeader);
        // setting list adapter
        expListView.setAdapter(listAdapter);
        expListView.setEmptyView(findViewById(android.R.id.empty));

    }

    /**
     * Reads the user's group ids as strings, then collects the nid of each report in
     * periodicReportList whose gid is not found among them. The TreeSet removes duplicate nids.
     * deleteReports runs only if at least one nid was collected. periodicReportList must be loaded
     * before this is called.
     */
    void deleteReportsOfOtherGroups() {
        List<UserGroupBean> userGroups;
        ArrayList<String> groups=new ArrayList<>();
        userGroups = infogeonDatabaseHandler.getUserGroupData(-1);
        for (UserGroupBean group : userGroups) {
            groups.add(String.valueOf(group.getGid()));
            System.out.println("user group id>>+" + group.getGid());
        }
        TreeSet<Integer> nid = new TreeSet<Integer>();

        for(ReportListBean r:periodicReportList){
            if(!groups.contains(r.getGid())){
                nid.add(r.getNid());
                System.out.println("items to delete>>+" + r.getGid());
            }
        }
        if(!nid.isEmpty()) {
            infogeonDatabaseHandler.deleteReports(nid);
            System.out.println("there is some items to delete");
        }

    }
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

}
