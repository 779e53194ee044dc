/*
 * Shows the submitted periodic reports in an expandable list, grouped by report id. onCreate
 * builds the data through periodicDoneListData before it attaches the list listeners. Group
 * headers and their child rows live in two maps that share the same consecutive group index, and
 * the adapter reads both. Expanding a group collapses the one opened before it. Tapping a child
 * row opens ReportDetailsActivity for that submission.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.LinkedHashMap;
import java.util.List;

public class PeriodicDoneReportActivity extends AppCompatActivity {
    ExpandableListView expListView;
    /**
     * Static, so its value is shared by every instance of this activity. -1 means that no group
     * has been expanded yet.
     */
    private static int openGropuId = -1;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    List<WebformReportBean> periodicReportList;
    /**
     * Keyed by group position 0..n-1 in display order. originalListDataChild uses the same keys,
     * so header i and child list i belong together.
     */
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    ExpandableListDoneReportAdapter listAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodic_report_done);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);

        infogeonDatabaseHandler =new InfogeonDatabaseHandler(this);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        periodicDoneListData();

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
                // Collapses the previously expanded group so that at most one stays open. The -1
                // check skips the collapse on the first expansion.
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
                Intent i=new Intent(PeriodicDoneReportActivity.this, ReportDetailsActivity.class);
                // A direct map lookup by groupPosition works because the keys were assigned
                // consecutively from 0 in the same order the adapter shows the groups. The ids are
                // passed as strings, together with type "1".
                i.putExtra("sid",String.valueOf(originalListDataChild.get(groupPosition).get(childPosition).getSid()));
                i.putExtra("nid",String.valueOf(originalListDataChild.get(groupPosition).get(childPosition).getNid()));
                i.putExtra("type","1");
                startActivity(i);
                // Returning false leaves the click unconsumed after the details screen has been
                // started.
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            // The toolbar up arrow goes through onBackPressed, so it uses the same exit animation
            // as the hardware back key.
            onBackPressed(); //<--just call this method
        }
        return true;
    }

    //press back button
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed. It uses no enter animation (0) and the custom exit
        // animation for this screen.
        overridePendingTransition(0, R.anim.right_out_left_in_details);
    }


    private void periodicDoneListData(){
        // Reads the submitted rows with an empty first filter and "1" as the second. The loop
        // below groups them by rid.
        periodicReportList=infogeonDatabaseHandler.getSubmittedReportList("","1","","");
        originalListDataChild= new LinkedHashMap<>();
        _newListDataHeader=new LinkedHashMap<>();
        // A new group starts only when the rid changes, so only
        // adjacent rows merge. For example, rids [3,3,5,3] give three groups: 3, 5 and 3. Because
        // currentRid starts at 0, rows with rid 0 never start a group.
        int currentRid=0;
        // groupIndex advances only when a header is stored, so a skipped rid leaves no gap in the keys.
        int groupIndex=0;
                    for(WebformReportBean report:periodicReportList){
                        if(currentRid!=report.getRid()){
                            currentRid=report.getRid();
                            // If any lookup throws, the exception is swallowed and the group is
                            // dropped. currentRid has already been updated, so following rows with
                            // the same rid are not retried.
                            try {
                                List<ReportListBean> reportListBeans = infogeonDatabaseHandler.getReportListFromSubmitted(ReportFormConstant.PERIODIC, String.valueOf(currentRid), "1","");
                                // With no matching report row, no header is stored for this rid,
                                // and its rows are not shown.
                                if(reportListBeans.size()>0) {
                                    // The first row of each run is reused as the header bean and
                                    // given the report's title and periodic type.
                                    report.setReportName(reportListBeans.get(0).getTitle());
                                    report.setPeriodicType(reportListBeans.get(0).getPeriodicType());
                                    _newListDataHeader.put(groupIndex, report);
                                    // The child list is queried again by rid, so it holds every
                                    // submitted row for that rid, not only the adjacent run. With
                                    // rids [3,3,5,3], both groups for rid 3 list all three rid-3
                                    // rows.
                                    List<WebformReportBean> doneListDataChild = infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(currentRid), "1", "","");
                                    originalListDataChild.put(groupIndex, doneListDataChild);
                                    groupIndex++;
                                }
                            }catch (Exception ex){}
                        }
                    }

            listAdapter = new ExpandableListDoneReportAdapter(this, originalListDataChild, _newListDataHeader);
            // setting list adapter
            expListView.setAdapter(listAdapter);
            // The empty view appears when the adapter has no groups.
            expListView.setEmptyView(findViewById(android.R.id.empty));

    }
}
