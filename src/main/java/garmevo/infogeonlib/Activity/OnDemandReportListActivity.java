/*
 * Hosts two tabbed child pages, TO DO and DONE, in a ViewPager, and forwards search text from a
 * top search bar to whichever page is selected. Pull-to-refresh starts DownloadService when
 * online. A broadcast receiver, registered when the view is created and unregistered when it is
 * destroyed, stops the spinner and asks the selected page to reload its to-do data.
 * getReportListOnDemand pulls the report list on a background thread, prunes and stores it,
 * fetches webform field definitions for new node ids, then reloads the selected page. The cookie,
 * token, database handler and shared preferences set up in onCreateView are shared by these paths,
 * so onCreateView must run before any pull.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A Fragment despite its name; all views and the database handler are created in onCreateView, so
 * no other method works before it has run.
 */
public class OnDemandReportListActivity extends Fragment {

	EditText inputSearch;
	ImageView im_back, im_search;
	
	List<WebformReportBean> periodicReportList;
	CustomFontTextView to_doButton,doneButton;
	/**
	 * Replaced in onCreateView with the content pin info the database handler returns for the "3"
	 * argument.
	 */
	public LinkedHashMap<String, String> formPinInfo = new LinkedHashMap<String, String>();
	LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
	LinkedHashMap<Integer, WebformReportBean> newListDataHeader;
	

	ExpandableListDoneReportAdapter listAdapter;
	ExpandableListView expListView;
	HashMap<Integer, String> userGroupDB;

	private SharedPreferences sharedPreferences;
	/**
	 * Static, so cookie and token are shared by every instance; both come from
	 * InfogeonUtil.getCookieToken and are sent with each web-service call in the background pull.
	 */
	private static String token;
	private static String cookie;
	SharedPreferences.Editor editSharedPreferences;

	InfogeonDatabaseHandler infogeonDatabaseHandler;

	RelativeLayout emptyRelative;
	CustomFontTextView emptyView;
	Tracker tracker;

	SwipeRefreshLayout swipeView;
	RecyclerView onDemandListView;
	List<ReportListBean> onDemandList;
	List<ExpandableRecyclerOnDemandListAdapter.Item> dataValues  = new ArrayList<ExpandableRecyclerOnDemandListAdapter.Item>();
	private static int openGropuId = -1;
	FormRequestReceiver formReceiver;
	private boolean do_flag = true;
	/**
	 * Set only when a swipe refresh starts a download; the receiver stops the spinner only while
	 * it is set, then clears it.
	 */
	boolean formSwipe = false;
	
	
	 /*
     * Extension of FragmentPagerAdapter w/ backing fragment manager
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fragments and titles are kept in parallel lists, so a tab index picks both its page and
         * its title; addFrag order fixes that index.
         */
        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();
        private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<WeakReference<Fragment>>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The FragmentManager may hand back a restored fragment rather than the one passed to
            // addFrag, so the list entry is overwritten to let getFragment return the page
            // actually on screen.
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Entries are appended, so the position argument matches the list index only when pages
         * are added in order from 0, as setupViewPager does.
         */
        public void addFrag(int position, Fragment fragment, String title) {
        	instantiatedFragments.put(position, new WeakReference<Fragment>(fragment));
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Nullable
        public Fragment getFragment(final int position) {
            // List.get throws IndexOutOfBoundsException for a position outside 0..getCount()-1;
            // null comes back only if a null entry was stored.
            final Fragment fragment = mFragmentList.get(position);
            if (fragment != null) {
                return fragment;
            }
            return null;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    TabLayout tabLayout;
    AppBarLayout appBar;
    CoordinatorLayout overView;
	CardView cardSearchTop;
	HomePageActivity homePageActivity;
	
    /**
     * readViews must run first: it creates infogeonDatabaseHandler, used a few lines below, and
     * assigns every view the listeners here touch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	View rootView = readViews(inflater, container);
    	IntentFilter formFilter = new IntentFilter(
				FormRequestReceiver.PROCESS_RESPONSE);
		formFilter.addCategory(Intent.CATEGORY_DEFAULT);
		formReceiver = new FormRequestReceiver();
		getActivity().registerReceiver(formReceiver, formFilter);
    	 tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
		// The editor kept here is what the background pull uses to record the last pull time.
		sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
		editSharedPreferences = sharedPreferences.edit();
		HashMap<String, String> headerInfo = InfogeonUtil
				.getCookieToken(getActivity());
		cookie = headerInfo.get("Cookie");
		token = headerInfo.get("token");
		userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();
    	formPinInfo = infogeonDatabaseHandler.getContentPinInfo("3");
    	swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);
    	//init view pager
        viewPager = (ViewPager) rootView.findViewById(R.id.tabanim_viewpager);
        setupViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both alive, so the selected tab always has a
        // created page behind it.
        viewPager.setOffscreenPageLimit(2);
        
        // set tablayout for Pager view
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // On select or reselect the pager follows the tab and the page's filter is reset with an
        // empty string; index 0 is cast to the to-do page and 1 to the done page, matching
        // setupViewPager's order.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            	 int tab_flag = tabLayout.getSelectedTabPosition();
                viewPager.setCurrentItem(tab.getPosition());
                Fragment page = adapter.getFragment(tabLayout.getSelectedTabPosition());
                if(page!=null) {
                switch (tab_flag) {
				case 0:
					((OnDemandToDoFragment) page).filterBySearch("");
					break;
				case 1:
					((OnDemandDoneFragment) page).filterBySearch("");
					break;
				}
            }
            }
            
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            	 int tab_flag = tabLayout.getSelectedTabPosition();
                viewPager.setCurrentItem(tab.getPosition());
                Fragment page = adapter.getFragment(tabLayout.getSelectedTabPosition());
                if(page!=null)
                switch (tab_flag) {
				case 0:
					((OnDemandToDoFragment)page).filterBySearch("");
					break;
				case 1:
					((OnDemandDoneFragment) page).filterBySearch("");
					break;
				}
            }
            
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

        });
        
		// Clearing the text fires onTextChanged with an empty string, which resets the current
		// page's filter before the app bar and tabs come back.
		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					inputSearch.setText("");
					closeKeyBoard();
					cardSearchTop.setVisibility(View.GONE);
					appBar.setVisibility(View.VISIBLE);
					tabLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}

			}
		});
		// Hides the app bar and tabs and shows the search card; focus is requested before the
		// delayed keyboard call so the input has a target.
		im_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					inputSearch.requestFocus();
					appBar.setVisibility(View.GONE);
					cardSearchTop.setVisibility(View.VISIBLE);
					tabLayout.setVisibility(View.GONE);
		            openKeyBoard();
									
				} catch (Exception e) {
				}

			}
		});
		inputSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				inputSearch.setHint("");
			}
		});

		inputSearch.addTextChangedListener(new TextWatcher() {

			// Each change passes the whole current text, so typing "ab" calls filterBySearch("a")
			// and then filterBySearch("ab") on the selected page.
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				try {
					 int tab_flag = tabLayout.getSelectedTabPosition();
					    Fragment page = adapter.getFragment(tabLayout.getSelectedTabPosition());
					    if(page!=null)
					    switch (tab_flag) {
						case 0:
							((OnDemandToDoFragment) page).filterBySearch(""+cs);
							break;
						case 1:
							((OnDemandDoneFragment) page).filterBySearch(""+cs);
							break;
						}
				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			public void afterTextChanged(Editable arg0) {
			}
		});
				
		// Online, the spinner keeps turning until FormRequestReceiver gets its broadcast; offline,
		// it is stopped at once and a Snackbar is shown.
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(){
				Log.d("Swipe", "Refreshing Number");
				if (InfogeonUtil.isOnline(getActivity())) {
					Log.d("Swipe", "Refreshing online");
					formSwipe = true;
					Intent servIntent = new Intent(getActivity(), DownloadService.class);
					getActivity().startService(servIntent);
				}else{
					swipeView.setEnabled(true);
					swipeView.setRefreshing(false);
					Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
			      }
			}
		});
	           return rootView;
    }
    /**
     * Inflates the layout, installs the toolbar as the action bar and wires the hosting
     * HomePageActivity's navigation drawer; the cast throws ClassCastException under any other
     * host activity.
     */
    private View readViews(LayoutInflater inflater, ViewGroup container) {
    	View rootView = inflater.inflate(R.layout.activity_on_demand_list, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Forms");
        toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);
        homePageActivity = (HomePageActivity) getActivity();
        final DrawerLayout   mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
    	ListView mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
    	homePageActivity.navigationDrawer(mDrawerLayout, mDrawerList, HomePageActivity.bottom_pos);
    	 infogeonDatabaseHandler = new InfogeonDatabaseHandler(
					getActivity());
    	 toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The drawer is looked up in the activity's layout, not this fragment's, so it
					// can be absent.
					if (mDrawerLayout != null)
						mDrawerLayout.openDrawer(GravityCompat.START);
				}
			});
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        
        emptyRelative = (RelativeLayout) rootView.findViewById(R.id.empty_view);
		emptyView = (CustomFontTextView) rootView.findViewById(android.R.id.empty);
		to_doButton = (CustomFontTextView) rootView.findViewById(R.id.to_do_button);
		doneButton = (CustomFontTextView) rootView.findViewById(R.id.done_button);
		swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        cardSearchTop = (CardView) rootView.findViewById(R.id.account_top_view);
		inputSearch = (EditText) rootView.findViewById(R.id.ed_account_search);
	    im_back = (ImageView) rootView.findViewById(R.id.im_back_button);
		im_search = (ImageView) rootView.findViewById(R.id.search_button);
		appBar=(AppBarLayout) rootView.findViewById(R.id.appbar);
		overView = (CoordinatorLayout) rootView.findViewById(R.id.account_overview);
		return rootView;
	}
	/**
	 * The child fragment manager makes the pages children of this fragment; the addFrag order sets
	 * tab 0 to TO DO and tab 1 to DONE, which every cast in the listeners relies on.
	 */
	private void setupViewPager(ViewPager pager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag( 0,new OnDemandToDoFragment(), "TO DO");
        adapter.addFrag( 1,new OnDemandDoneFragment(), "DONE");
        pager.setAdapter(adapter);
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Network and database work run in doInBackground; onPostExecute then refreshes the selected
	 * page and resets the spinner on the main thread.
	 */
	public void getReportListOnDemand() {
		System.out.println("report method called>>>");
		new AsyncTask<Void, Void, List<ReportListBean>>() {

			@Override
			protected List<ReportListBean> doInBackground(Void... params) {
				List<ReportListBean> rlbFiLst = new ArrayList<>();
				try {
					// Read before the network call, defaulting to "0", and handed to
					// insertReportList; it is replaced only after a successful insert further
					// down.
					String timestampPullTimeBefor = sharedPreferences
							.getString("last_report_pulled_time", "0");
					String startOfToday = InfogeonUtil
							.startOfDayTimeStamp();
					String response = WebServiceUtil.callWebServiceReportList(
							cookie, token, "0");	
					System.out.println("report res length>>>"+response.length());
					// Needs the static response code "200" and a body over 50 characters; anything
					// else skips all processing and an empty list is returned.
					if (WebServiceUtil.responseMessageCode
							.equalsIgnoreCase("200") && response.length() > 50) {
						List<ReportListBean> rlbFilter = JSONUtil
								.parseJSONResponseReportList(response);
						List<ReportListBean> reportList = infogeonDatabaseHandler
								.getReportListToCheckAlreadyStored();
						HashSet<String> containSet = new HashSet<String>();
						// Each stored report is compared with each fetched one via equals, and the
						// rid of every match is collected for deletion.
						if (!reportList.isEmpty()) {
							
							for (ReportListBean report : reportList) {
								for (ReportListBean reportJsn : rlbFilter) {
										if (report.equals(reportJsn)) {
											String stringVal = String
													.valueOf(reportJsn.getRid());
											containSet.add(stringVal);
										}
								}
							}
							
							// Keeps reports due today or later, or with due date "0"; with
							// startOfToday 1000, due dates "900", "1200" and "0" keep the last
							// two. A non-numeric date throws NumberFormatException into the outer
							// catch.
							for (ReportListBean reportToCheckDueDate : rlbFilter) {
								if (Long.parseLong(reportToCheckDueDate.getDueDate()) >= Long
										.parseLong(startOfToday)
										|| reportToCheckDueDate.getDueDate()
												.equalsIgnoreCase("0")) {
									rlbFiLst.add(reportToCheckDueDate);
								}

							}
						}
						
						if (!containSet.isEmpty()) {									
							infogeonDatabaseHandler.deleteReportsFromReportList(containSet);
						}
						
						TreeSet<Integer> nidtree = new TreeSet<Integer>();
						TreeSet<Integer> nidtreeDuplTdo = new TreeSet<Integer>();
						List<?> availableNid = infogeonDatabaseHandler.getExistingWebFormNid();
						for (ReportListBean report : rlbFilter) {
							
							// TreeSet.add returns false for a repeat, so each new node id is
							// fetched once per pull; repeats and ids already stored go to the
							// delete set instead. Ids 5, 5, 7 with 7 stored fetch 5 once and mark
							// 5 and 7.
							if(nidtree.add(report.getNid()) && !availableNid.contains(report.getNid())){
								getWebFormFromServer(report.getNid());
							}else{
								nidtreeDuplTdo.add(report.getNid());
							}
							
						}
						if(!nidtreeDuplTdo.isEmpty()){
							infogeonDatabaseHandler.deleteReports(nidtreeDuplTdo);
						}
						// When the due-date filter kept nothing, which includes a first pull with
						// no stored reports, every fetched report is inserted.
						if(rlbFiLst.isEmpty()){
							rlbFiLst = rlbFilter;
						}
						long inserted = infogeonDatabaseHandler.insertReportList(rlbFiLst,timestampPullTimeBefor);
						// The pull time is advanced only when rows were inserted from a non-empty
						// list; commit writes synchronously on this background thread.
						if (inserted > 0 && rlbFiLst.size()> 0) {
							editSharedPreferences.putString(
									"last_report_pulled_time",
									InfogeonUtil.getUnixTime()).commit();
						}

					}
				} catch (Exception e) {
					// Any exception is reported to analytics as non-fatal, and whatever rlbFiLst
					// holds at that point is still returned.
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
							new StandardExceptionParser(getActivity().getApplicationContext(), null)
							.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}
				return rlbFiLst;
			}

			@Override
			protected void onPostExecute(List<ReportListBean> rlbFilter) {
				try{
					// The to-do list is reloaded here only when the status is 200. The cast
					// assumes the to-do tab; with DONE selected it throws and ends in the catch.
					if (WebServiceUtil.responseMessageCode
							.equalsIgnoreCase("200")){
						Fragment todoFragment = adapter.getFragment(tabLayout.getSelectedTabPosition());	  
					    if(todoFragment!=null){
					    	((OnDemandToDoFragment) todoFragment).onDemandToDoListData();
					    }
					}
				}catch(Exception e){
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
							new StandardExceptionParser(getActivity().getApplicationContext(), null)
							.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}
				// The flag reset and spinner reset run whether or not the reload above succeeded.
				do_flag = true;
				
				if (swipeView != null) {
					swipeView.setRefreshing(false);
					swipeView.setEnabled(true);
				}

			}

		}.execute(null, null, null);

	}

	/**
	 * Called from doInBackground, so this blocking web call stays off the main thread; bodies of
	 * 10 characters or fewer after trimming are ignored.
	 */
	private void getWebFormFromServer(Integer nid) {
		try {
			String res = WebServiceUtil.callWebServicesGetWebForm(cookie, token,
					nid);
			if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")
					&& res.trim().length() > 10) {
				getFieldsConfig(res, nid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
					new StandardExceptionParser(getActivity().getApplicationContext(), null)
					.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}
	}
	/**
	 * Each key of webform.components is a numeric field id; one WebformBean is built per component
	 * and one WebformKeyValueBean per select option, and both lists are stored only after every
	 * component parses, so one bad component stores nothing for that node id.
	 */
	private void getFieldsConfig(final String jsonString, final Integer nid) {
		try {
			List<WebformBean> webFormList = new ArrayList<WebformBean>();
			List<WebformKeyValueBean> keyValuesList = new ArrayList<WebformKeyValueBean>();
			Object json = new JSONTokener(jsonString).nextValue();
			// A top-level value that is not an object, such as an array, is skipped without
			// storing anything.
			if (json instanceof JSONObject) {
				JSONObject jObj = ((JSONObject) json).getJSONObject("webform")
						.getJSONObject("components");
				Iterator<?> keys = jObj.keys();
				while (keys.hasNext()) {
					String key = String.valueOf(keys.next());
					JSONObject jObj2 = jObj.getJSONObject(key);
					WebformBean webformObj = new WebformBean();
					webformObj.setNodeId(nid);
					webformObj.setFieldId(Integer.parseInt(key));
					webformObj.setFieldName(jObj2.getString("name"));
					webformObj.setFieldType(jObj2.getString("type"));
					webformObj.setDefaultValue(jObj2.getString("value"));
					// required and weight arrive as strings; "1" becomes 1, and a non-numeric
					// value throws NumberFormatException, which getWebFormFromServer's catch
					// handles.
					webformObj.setIsMandatory(Integer.parseInt(jObj2
							.getString("required")));
					webformObj.setWeight(Integer.parseInt(jObj2
							.getString("weight")));
					JSONObject jObj3 = jObj2.getJSONObject("extra");

					// Boolean.parseBoolean yields true only for "true" in any case, so "1" gives
					// false.
					if (jObj2.getString("type").equalsIgnoreCase("select")) {
						webformObj.setIsMultipleSelect(Boolean.parseBoolean(jObj3
								.getString("multiple")));
						webformObj.setAsList(Boolean.parseBoolean(jObj3
								.getString("aslist")));
						// each option line has the form "key|value"
						String arr[] = jObj3.getString("items").trim()
								.split("\n");

						// Items "a|Apple\nb|Banana" give keys a and b with values Apple and
						// Banana; only the first two parts of a line are used, and a line without
						// "|" throws ArrayIndexOutOfBoundsException.
						for (int i = 0; i < arr.length; i++) {
							String arr2[] = arr[i].split("\\|");
							WebformKeyValueBean webformKeyValBn = new WebformKeyValueBean();
							webformKeyValBn.setNid(nid);
							webformKeyValBn.setFieldId(Integer.parseInt(key));
							webformKeyValBn.setKey(arr2[0]);
							webformKeyValBn.setValue(arr2[1]);
							keyValuesList.add(webformKeyValBn);
						}
					} else {
						// Fields other than select are stored with both flags true.
						webformObj.setIsMultipleSelect(true);
						webformObj.setAsList(true);
					}
					// Only photo fields read an integer camera type from extra.private; others
					// store 0.
					if (jObj2.getString("type").equalsIgnoreCase("photo")) {
						webformObj.setCameraType(jObj3.getInt("private"));
					} else {
						webformObj.setCameraType(0);
					}
					webFormList.add(webformObj);
				}
				infogeonDatabaseHandler.insertWebfromFields(webFormList);
				infogeonDatabaseHandler
						.insertWebfromFieldskeyValueOptions(keyValuesList);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
					new StandardExceptionParser(getActivity().getApplicationContext(), null)
					.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}
	}

	/**
	 * The call runs 200 ms later from the view's message queue, after the click handler's
	 * visibility changes and focus request.
	 */
	private void openKeyBoard() {
		try {
			inputSearch.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.showSoftInput(inputSearch, 0);
	            }
	        },200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hiding uses the search field's window token, with the same 200 ms delay as openKeyBoard.
	 */
	private void closeKeyBoard() {
		try {
			inputSearch.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
	            }
	        },200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (visible) {
	    // viewPager is null until onCreateView runs, and the catch absorbs the resulting exception
	    // when visibility changes earlier.
	    try {
	    	    viewPager.getCurrentItem();
		    	}catch(Exception e) {
		    }
				
		}
	}
	/**
	 * An inner class, so it reaches this fragment's views and adapter; it stops the spinner only
	 * for refreshes started here, then reloads the selected page, and the cast throws into the
	 * catch when DONE is selected.
	 */
	public class FormRequestReceiver extends BroadcastReceiver {
		/**
		 * The action string the IntentFilter in onCreateView matches on.
		 */
		public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_FORM_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("all form data fragemnt called>>>");
			if(formSwipe){
				swipeView.setEnabled(true);
				swipeView.setRefreshing(false);
			}
			formSwipe=false;
			try{
			Fragment todoFragment = adapter.getFragment(tabLayout.getSelectedTabPosition());
			if(todoFragment!=null){
				System.out.println("all form data fragemnt not null>>>");
			((OnDemandToDoFragment) todoFragment).onDemandToDoListData();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	}

	/**
	 * Pairs with the registration in onCreateView; getActivity() must still return the host here
	 * for the unregister call.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(formReceiver!=null)
    	getActivity().unregisterReceiver(formReceiver);
	}
	
}
