/*
 * Shows submitted on-demand reports as an expandable list with one group per report id, each
 * group's children being that report's submissions. onCreate sets up the navigation drawer, then
 * periodicDoneListData reads the database handler and fills two maps that share the keys 0..n-1.
 * The first map holds each group's header and the second holds its child submissions. Because the
 * keys match the adapter's group positions, the listeners can look up a tapped child by group and
 * child position. The listeners keep at most one group open and open ReportDetailsActivity for a
 * tapped submission.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.LinkedHashMap;
import java.util.List;

public class OnDemandSubmittedReportList extends NavigationDrawerActivity {
List<WebformReportBean> periodicReportList;
InfogeonDatabaseHandler infogeonDatabaseHandler;
ExpandableListView expListView;
LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
ExpandableListDoneReportAdapter listAdapter;
/**
 * Position of the currently expanded group, with -1 meaning none is open. Because it is static,
 * every instance of this activity shares it, and it keeps its value when the activity is
 * re-created.
 */
private static int openGropuId = -1;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_on_demand_report_done);
	  
	 DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
     
     drawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
     
     super.navigationDrawer(drawerLayout,(ListView) findViewById(R.id.left_drawer),5);
     
	infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
	expListView=(ExpandableListView) findViewById(R.id.lvExp);
	// Must run after expListView and infogeonDatabaseHandler are assigned, because it uses both to
	// build the data and set the adapter.
	periodicDoneListData();
	//this codes are for expandable listview
	 
	
	 expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
         
         @Override
         public boolean onGroupClick(ExpandableListView parent, View v,
                 int groupPosition, long id) {
             // Returning false lets the list run its default expand or collapse for the tapped
             // group.
             return false;
         }
 });
 
	expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
         
         @Override
         public void onGroupExpand(int groupPosition) {
             
             // keep only one group expanded at a time
             if(openGropuId!= groupPosition && openGropuId!=-1){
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
         public boolean onChildClick(ExpandableListView parent, View v,
                 int groupPosition, int childPosition, long id) {
             Intent intent = new Intent(OnDemandSubmittedReportList.this,ReportDetailsActivity.class);
   	      // groupPosition works directly as a map key because periodicDoneListData numbers groups
   	      // 0, 1, 2... in adapter order.
   	      intent.putExtra("sid", String.valueOf(originalListDataChild.get(groupPosition).get(childPosition).getSid()));
 	      intent.putExtra("nid", String.valueOf(originalListDataChild.get(groupPosition).get(childPosition).getNid()));
 	     intent.putExtra("type", "0");
   	      startActivity(intent);
             return false;
         }
 });
}
@Override
protected void onResume() {
	super.onResume();
	
	
}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	
	return true;
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item is passed to the drawer toggle and reported as handled.
    mDrawerToggle.onOptionsItemSelected(item);
    return true;
}
private void periodicDoneListData(){
	periodicReportList = infogeonDatabaseHandler.getSubmittedReportList("","0","0","");
	
	
	 
	         originalListDataChild = new  LinkedHashMap<Integer, List<WebformReportBean>>();
	         _newListDataHeader = new  LinkedHashMap<Integer, WebformReportBean>();
	          
	        int i=0;
	        // A new group starts whenever a row's rid differs from the previous row's, so one
	        // report gives a single group only when its rows are adjacent. Starting at 0 means
	        // rows with rid 0 never open a group.
	        int ridOld = 0;
	        // one group per report id, with all submissions of that report as children
	        for(WebformReportBean webReport : periodicReportList){
		          if(ridOld!=webReport.getRid()){
		        	  // Any failure while building a group is logged, and that report id is
		        	  // left out.
		        	  try{
		          ridOld=webReport.getRid();
		          List<ReportListBean> newReportCustList=infogeonDatabaseHandler.getReportListFromSubmitted(ReportFormConstant.ON_DEMAND,String.valueOf(webReport.getRid()),"1","");
		          // Reports without a matching definition are skipped without advancing i, so keys
		          // stay consecutive. For example, with rids 7, 7, 9, 12 and no definition for 9,
		          // key 0 holds 7 and key 1 holds 12.
		          if(newReportCustList.size()>0){
	              webReport.setReportName(newReportCustList.get(0).getTitle());
	              webReport.setPeriodicType(newReportCustList.get(0).getPeriodicType());
	              // The children are re-queried by rid rather than collected from the rows already
	              // loaded.
	              List<WebformReportBean> new_periodicReportList = infogeonDatabaseHandler.getSubmittedReportList("","0",String.valueOf(ridOld),"");
	              originalListDataChild.put(i, new_periodicReportList);
	              _newListDataHeader.put(i, webReport);
	              i++;
		          }
		        
		        	  }catch(Exception e){
		        		  Log.e("OnDemandSubmittedReportList", "Failed to build report group", e);
		        	  }
		          
		       }
	        }
	 
	         
	     listAdapter = new ExpandableListDoneReportAdapter(this, originalListDataChild,_newListDataHeader);
	     
		 
		 expListView.setAdapter(listAdapter);
		 // When no groups were built, the list shows the android.R.id.empty view instead.
		 expListView.setEmptyView(findViewById(android.R.id.empty));

}
}
