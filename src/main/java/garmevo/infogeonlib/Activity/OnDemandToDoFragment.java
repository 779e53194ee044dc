/*
 * Lists the on-demand forms the user can fill in, with per-form pinning, word search and a tap
 * flow that opens the matching form screen. onCreateView prepares the database handler, analytics
 * tracker, cookie/token, user-group names and pin set, then onDemandToDoListData fills the
 * RecyclerView through the inner adapter. The adapter reads the fragment's userGroupDB and
 * formPinInfo while binding. On a pin toggle it updates both formPinInfo and the database, so the
 * in-memory set and the stored pins change together. filterBySearch swaps in an adapter over a
 * subset of onDemandList. setMenuVisibility reloads pins when the fragment becomes visible. A
 * tapped row goes through onRecycleItemClick, which may show a dialog before launching a form
 * activity.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class OnDemandToDoFragment extends Fragment{
	
	
	ExpandableListView expListView;
	HomePageActivity homePageActivity;
	/**
	 * Pinned forms keyed by nid as a string, with the nid also as the value; a key's presence
	 * alone means pinned.
	 */
	public LinkedHashMap<String,String> formPinInfo=new LinkedHashMap<String,String>();
	RecyclerView onDemandListView;
	private static String cookie,token;
	SharedPreferences.Editor editSharedPreferences;
	HashMap<Integer, String> userGroupDB;
	/**
	 * Full unfiltered form list; filterBySearch always filters from this, so clearing the search
	 * restores every form. It stays null until onDemandToDoListData loads it.
	 */
	private List<ReportListBean> onDemandList;
	List<WebformReportBean> periodicReportList;
	OnDemandToDoListAdapter reportAdapter;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	SwipeRefreshLayout swipeView;
	RelativeLayout emptyRelative;
	CustomFontTextView emptyView;
	ExpandableListDoneReportAdapter listAdapter;
	LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
	LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
	 private boolean do_flag=true;
	private static int openGropuId = -1;
	Tracker tracker;
	private SharedPreferences sharedPreferences;
	List<ExpandableRecyclerOnDemandListAdapter.Item> dataValues=new ArrayList<>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_on_demand_to_do_layout,container,false);
		
		infogeonDatabaseHandler=new InfogeonDatabaseHandler(getActivity());
		onDemandListView = (RecyclerView) view.findViewById(R.id.lvExp);
		  // Set the layout manager
		onDemandListView.setItemAnimator(new DefaultItemAnimator());
	        onDemandListView.addItemDecoration(new DividerItemDecoration(5));
			onDemandListView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		emptyRelative=(RelativeLayout)view.findViewById(R.id.empty_view);
		emptyView=(CustomFontTextView)view.findViewById(android.R.id.empty);
		swipeView=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
		// Obtain the shared Tracker instance.
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
		tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
		sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
	    editSharedPreferences = sharedPreferences.edit();
		HashMap<String, String> cookieTokenVal=InfogeonUtil.getCookieToken(getActivity());
		cookie=cookieTokenVal.get("Cookie");
		token=cookieTokenVal.get("token");
		userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();
		// Loaded before the list is built because onBindViewHolder reads it for every row's pin
		// icon.
		formPinInfo=infogeonDatabaseHandler.getContentPinInfo("3");
		// Runs last because binding rows needs userGroupDB, formPinInfo and the empty-state views
		// assigned above.
		onDemandToDoListData();
		
		return view;
	}
	public void onDemandToDoListData(){
		// Any exception is printed and sent to analytics as non-fatal, leaving the views in
		// whatever state they had reached.
		try {
			onDemandListView.setVisibility(View.VISIBLE);
	     onDemandList=infogeonDatabaseHandler.getReportList(ReportFormConstant.ON_DEMAND,"","","");
	     // With no forms, the message is shown and the list hidden; otherwise a fresh adapter is
	     // set and the empty views hidden.
	     if(onDemandList.size()==0){
	    	 emptyView.setText("You are yet to receive forms.");
	    	 emptyView.setVisibility(View.VISIBLE);
	    	 onDemandListView.setVisibility(View.GONE);
				emptyRelative.setVisibility(View.VISIBLE);
	     }else{
	     reportAdapter=new OnDemandToDoListAdapter(getActivity(), R.layout.activity_on_demand_report_single,onDemandList);
	     onDemandListView.setAdapter(reportAdapter);
	     onDemandListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			emptyRelative.setVisibility(View.GONE); 
	     }
			
			
	     // The host activity is cast to HomePageActivity; a different host throws
	     // ClassCastException, which the catch below reports.
	     final HomePageActivity homePageActivity=(HomePageActivity) getActivity();
			// show the bottom navigation only while the list is idle
			onDemandListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// Dragging or settling hides the bottom navigation, and returning to idle
					// shows it again.
					if(newState==RecyclerView.SCROLL_STATE_IDLE){
	homePageActivity.showOrHideBottomNavigation(true);
					}else{
						homePageActivity.showOrHideBottomNavigation(false);
					}
					
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
				}
			});
			
			
			
	}catch(Exception e){
		e.printStackTrace();	
		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(),e)).setFatal(false).build());
	}
	}
	/**
	 * Binds each form's title, user-group name, points and pin icon, and sends row taps to
	 * onRecycleItemClick. It reads formPinInfo and userGroupDB through the enclosing fragment, so
	 * reassigning those fields takes effect on the next bind.
	 */
	public class OnDemandToDoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	    private List<ReportListBean> items;
	    Context context;
	    int resourceId;


	    public OnDemandToDoListAdapter(Context c, int resourceId, List<ReportListBean> items) {
	        this.items = items;
	        this.context = c;
	        this.resourceId = resourceId;
	    }

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	     
	        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_on_demand_report_single, null);
	        return new ListHeaderViewHolder(itemLayoutView);

	       
	    }

	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
	    	 final ListHeaderViewHolder holder=(ListHeaderViewHolder)holder1;        
	            holder.name.setText(items.get(position).getTitle());
	            // A gid of the literal text "null" or one not found in userGroupDB gives an empty
	            // description. Any other gid is parsed as an int, so a non-numeric value throws
	            // NumberFormatException here.
	            if(!items.get(position).getGid().equals("null")&&userGroupDB.get(Integer.parseInt(items.get(position).getGid()))!=null)
	            holder.description.setText(userGroupDB.get(Integer.parseInt(items.get(position).getGid())));
	            else
	            holder.description.setText(""); 
	            
	            // A points value of "0" uses INVISIBLE rather than GONE, so the label keeps its
	            // space in the row.
	            if(!items.get(position).getPoints_form().equals("0")){
	            	holder.pointsTot.setVisibility(View.VISIBLE);
	            	holder.pointsTot.setText(items.get(position).getPoints_form()+" Points");
	            }else{
	            	holder.pointsTot.setVisibility(View.INVISIBLE);
	            }	
	            
	            if(formPinInfo.get(String.valueOf(items.get(position).getNid()))!=null)
	            	holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
	            else
	            	holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
	            
	            // toggle the pin state of the form
	            holder.pinIcon.setOnClickListener(new View.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View view) {
	    					// Each toggle changes the icon, formPinInfo and the stored pin
	    					// together. For example, tapping a pinned form removes its nid from
	    					// the map and deletes its database row.
	    					if(formPinInfo.get(String.valueOf(items.get(position).getNid()))!=null){
	    						holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
	    						formPinInfo.remove(String.valueOf(items.get(position).getNid()));
	    						infogeonDatabaseHandler.deleteMyPinsData(String.valueOf(items.get(position).getNid()),"3");
	    					}else{
	    						holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
	    					infogeonDatabaseHandler.insertMyPinsAccountFormData(String.valueOf(items.get(position).getNid()), "3","0");
	    					formPinInfo.put(String.valueOf(items.get(position).getNid()),String.valueOf(items.get(position).getNid()));
	    					}
	    			}
	    		});
	               }

	    @Override
	    public int getItemCount() {
	        // Counts this adapter's own items, which after a search is the filtered subset rather
	        // than onDemandList.
	        return items.size();
	    }

	    private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	        TextView name,description,pointsTot;
	        ImageView pinIcon;
	        LinearLayout to_do_view;
	        public ListHeaderViewHolder(View itemLayoutView) {
	            super(itemLayoutView);
	           name = (TextView) itemLayoutView.findViewById(R.id.name);
	            description=(TextView)itemLayoutView.findViewById(R.id.description);
	            to_do_view=(LinearLayout)itemView.findViewById(R.id.rightIcon);
	            pointsTot=(TextView)itemLayoutView.findViewById(R.id.pointsTot);
	            pinIcon=(ImageView)itemLayoutView.findViewById(R.id.formPinIcon);
	            itemLayoutView.setOnClickListener(this);
	        }

	        @Override
	        public void onClick(View view) {
	            // Indexes this adapter's items with the holder's position, so under a search it
	            // opens the filtered entry shown in the row.
	            onRecycleItemClick(items.get(getPosition()));
	        }

	    }

	}
	/**
	 * First counts this form's submissions from the start bound up to the end of today. When
	 * getPointsandSubmissionValue returns 1 and the count is above 0, only a dialog with a cancel
	 * action is shown. When it returns 1 and the count is 0, a dialog asks before opening the
	 * form. Any other return value opens the form directly.
	 */
	private void onRecycleItemClick(ReportListBean report){
		try {
			Date dt = Calendar.getInstance().getTime();
			SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy");

	        String today = simpleDate.format(dt);
			String start_date=String.valueOf(InfogeonUtil.getUnixTimeFromDate("0"));
	        // Today is formatted as dd-MM-yyyy, and the helper turns it into the last unix time of
	        // that day, so submissions made earlier today are counted.
	        String end_date=String.valueOf(InfogeonUtil.getLastUnixTimeFromDate(today));
			int count=infogeonDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount("0",String.valueOf(report.getNid()),
					start_date,
					 end_date,0);
			if(infogeonDatabaseHandler.getPointsandSubmissionValue(report.getNid(),true)==1){
				if(count>0){
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.form_submission_dialog);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCancelable(true);
					// The dialog is shown before its views are looked up, and the cancel text only
					// dismisses it.
					dialog.show();
					TextView cancelTv = (TextView)dialog.findViewById(R.id.cancelTv);
					cancelTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
				}else{
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.form_alert_dialog);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCancelable(true);
					dialog.show();
					TextView selectTv = (TextView)dialog.findViewById(R.id.selectTv);
					TextView cancelTv = (TextView)dialog.findViewById(R.id.cancelTv);
					selectTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent;
							// Picks the target screen. Code "0" with "branching" in the rules
							// opens OnDemandFromBranchActivity, and code "0" otherwise opens
							// OnDemandFromActivity. Code "1" with branching opens
							// SalesCaptureBranchFormActivity. Anything else, for example code "2"
							// with branching, falls to SalesCaptureFormActivity.
							if(report.getCode().equals("0")&&report.getRules().contains("branching"))
								intent=new Intent(getActivity(),OnDemandFromBranchActivity.class);
							else if(report.getCode().equals("0"))
								intent=new Intent(getActivity(),OnDemandFromActivity.class);
							else if(report.getCode().equals("1")&&report.getRules().contains("branching"))
								intent=new Intent(getActivity(),SalesCaptureBranchFormActivity.class);
							else
								intent=new Intent(getActivity(),SalesCaptureFormActivity.class);
							// This listener runs after onRecycleItemClick has returned, so
							// exceptions from parsing the fields below are outside the method's
							// try block.
							intent.putExtra("nid", String.valueOf(report.getNid()));
							intent.putExtra("rid", String.valueOf(report.getRid()));
							intent.putExtra("rdid", String.valueOf(report.getRdid()));
							intent.putExtra("title", String.valueOf(report.getTitle()));
							intent.putExtra("gps", String.valueOf(report.getGps()));
							// The due date is the current unix time at the tap, and cust_guid "0",
							// occurrence_type 1 and an empty account name are fixed for these
							// forms.
							intent.putExtra("duedate", InfogeonUtil.getUnixTime());
							intent.putExtra("cust_guid","0");
							// code, revenue, comment and barcode are parsed as int, and volume and
							// discount as float, so each of these fields must hold numeric text.
							intent.putExtra("code",Integer.parseInt(report.getCode()));
							intent.putExtra("volume",Float.parseFloat(report.getVolume()));
							intent.putExtra("revenue",Integer.parseInt(report.getRevenue()));
							intent.putExtra("comment",Integer.parseInt(report.getComment()));
							intent.putExtra("discount",Float.parseFloat(report.getDiscount()));
							intent.putExtra("occurrence_type", 1);
							intent.putExtra("account_name", "");
							intent.putExtra("barcode", Integer.parseInt(report.getBarcode()));
							intent.putExtra("gps_mandatory", report.getGpsMandatory());
							intent.putExtra("revenue_mandatory",report.getRevenueMandatory());
							intent.putExtra("discount_mandatory", report.getDiscountMandatory());
							intent.putExtra("comment_mandatory", report.getCommentMandatory());
							startActivity(intent);
						}
					});

					cancelTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
				}
			}else{
				// Direct path with the same screen choice and extras as the dialog path, but here
				// a parse failure is caught below.
				Intent intent;
				if(report.getCode().equals("0")&&report.getRules().contains("branching"))
					intent=new Intent(getActivity(),OnDemandFromBranchActivity.class);
				else if(report.getCode().equals("0"))
					intent=new Intent(getActivity(),OnDemandFromActivity.class);
				else if(report.getCode().equals("1")&&report.getRules().contains("branching"))
					intent=new Intent(getActivity(),SalesCaptureBranchFormActivity.class);
				else
					intent=new Intent(getActivity(),SalesCaptureFormActivity.class);

				intent.putExtra("nid", String.valueOf(report.getNid()));
				intent.putExtra("rid", String.valueOf(report.getRid()));
				intent.putExtra("rdid", String.valueOf(report.getRdid()));
				intent.putExtra("title", String.valueOf(report.getTitle()));
				intent.putExtra("gps", String.valueOf(report.getGps()));
				intent.putExtra("duedate", InfogeonUtil.getUnixTime());
				intent.putExtra("cust_guid", "0");
				intent.putExtra("code",Integer.parseInt(report.getCode()));
				intent.putExtra("volume",Float.parseFloat(report.getVolume()));
				intent.putExtra("revenue",Integer.parseInt(report.getRevenue()));
				intent.putExtra("comment",Integer.parseInt(report.getComment()));
				intent.putExtra("discount",Float.parseFloat(report.getDiscount()));
				intent.putExtra("occurrence_type", 1);
				intent.putExtra("account_name", "");
				intent.putExtra("barcode", Integer.parseInt(report.getBarcode()));
				intent.putExtra("gps_mandatory", report.getGpsMandatory());
				intent.putExtra("revenue_mandatory", report.getRevenueMandatory());
				intent.putExtra("discount_mandatory",report.getDiscountMandatory());
				intent.putExtra("comment_mandatory",report.getCommentMandatory());
				startActivity(intent);
			}
		} catch (Exception e) {		
			e.printStackTrace();		
			// Failures are reported to analytics as non-fatal, and no form is opened.
			tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(),e)).setFatal(false).build());
		}
				
		
	}
	
	/**
	 * Keeps the forms whose lowercased title contains every space-separated word of the
	 * lowercased, trimmed query. For example, "Store Audit" becomes "store" and "audit", so
	 * "Weekly Store Audit" matches and "Store Visit" fails on "audit". Doubled spaces give an
	 * empty word, which every title contains, so they do not narrow the result.
	 */
	public void filterBySearch(String query){
		try{
			System.out.println("to do g");
			List<ReportListBean> filterList=new ArrayList<ReportListBean>();
			// Before the list has loaded, onDemandList is null and the search changes nothing.
			if(onDemandList!=null){
				System.out.println("on demand not null");
				if(!query.equals("")){
				String[] splitTaskSearch = query.toString().toLowerCase().trim().split(" ");
				// keep the forms whose title contains every search word
				for(int i=0;i<onDemandList.size();i++){
				String reportTitle=onDemandList.get(i).getTitle().toLowerCase();
				boolean flag = false;
				for(int j=0;j<splitTaskSearch.length;j++){
				if(reportTitle.contains(splitTaskSearch[j])){
				  flag = true;
				}else{
				// The first missing word rejects the title, and the loop stops checking the rest.
				flag = false;
				break;
				}
				}
				if(flag)
					filterList.add(onDemandList.get(i));

				}
				}else{
					// An empty query shows every form again.
					filterList.addAll(onDemandList);
				}
				System.out.println("on demand filterlis size>>"+filterList.size());
				if(filterList.size()==0){
					// An empty search result reuses the no-forms message and hides the list.
					emptyView.setText("You are yet to receive forms.");
					emptyView.setVisibility(View.VISIBLE);
					onDemandListView.setVisibility(View.GONE);
					emptyRelative.setVisibility(View.VISIBLE);
				}else{
				// A new adapter is built over the subset and onDemandList is left untouched, so
				// later searches still see all forms.
				reportAdapter=new OnDemandToDoListAdapter(getActivity(), R.layout.activity_on_demand_report_single,filterList);
				onDemandListView.setAdapter(reportAdapter);
				
				onDemandListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				emptyRelative.setVisibility(View.GONE);
				}
				
				
				
			}else{
				System.out.println("on demand null");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	
	}
	
	@Override
	public void setMenuVisibility(final boolean visible) {
	    super.setMenuVisibility(visible);
	    
	    if(visible) {
	        System.out.println("on menu called");
	        try{
	        formPinInfo=infogeonDatabaseHandler.getContentPinInfo("3");
			if(reportAdapter!=null)
				reportAdapter.notifyDataSetChanged();

	        }catch(Exception e){
	        e.printStackTrace();	
	        }
	    } 
	}
}
