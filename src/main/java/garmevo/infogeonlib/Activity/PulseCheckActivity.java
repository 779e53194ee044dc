/*
 * Hosts the pulse check screen inside the drawer-based home activity. onCreateView wires the
 * toolbar to the host's drawer, reads the stored cookie and token, and removes locally stored
 * questions whose assigned group is not among the user's groups. It then builds a two-page
 * REVIEW/RESPOND pager with tabs, and the floating button opens the question-creation screen. Two
 * AsyncTask helpers fetch questions and responses from the web service, sending the entity id last
 * saved in the "infogeon" preferences, write the parsed lists into the local database and save the
 * returned entity id back. The database handler, preferences and editor are created in
 * onCreateView and must exist before either helper runs.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class PulseCheckActivity extends Fragment

{
	Toolbar toolbar;
	ActionBar actionBar;
	/**
	 * Static, so every instance of this fragment shares them; onCreateView overwrites both from
	 * InfogeonUtil.getCookieToken each time a view is built, and the background tasks read them
	 * from here.
	 */
	private static String cookie, token;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	// editing the editor to save the data for local use
	SharedPreferences.Editor editSharedPreferences;
	TextView requestNP, respondNP;
	LinearLayout requestLayout, respondLayout;
	/**
	 * Set only by the one-argument constructor; when true, onCreateView starts the pager at index
	 * 2 instead of 0.
	 */
	boolean thirdBar = false;
	/**
	 * getPulseCheckQuestions checks this for null before stopping its refresh indicator.
	 */
	SwipeRefreshLayout swipeView;
	// drawer layout for left navigation home page
	DrawerLayout mDrawerLayout;
	// main view pager to hold the data
	ViewPager viewPager;
	// Google analytics
	Tracker tracker;
	private SharedPreferences sharedPreferences;
	// HomepageActivity holding the drawer toggle
	HomePageActivity homePageActivity;
	//default constructor
	public PulseCheckActivity()
	{
	}
	// constructor to call
	@SuppressLint("ValidFragment")
	public PulseCheckActivity(boolean value)
	{
		thirdBar = value;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.activity_pulse_check, container, false);
		toolbar = (Toolbar) rootView.findViewById(R.id.tabanim_toolbar);
		toolbar.setTitle("Pulse Check");
		setHasOptionsMenu(false);
		// onOptionsItemSelected later uses this host's mDrawerToggle, and the cast throws
		// ClassCastException under any other host activity.
		homePageActivity = ((HomePageActivity) getActivity());
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
		// drawer layout for left navigation home page
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		ListView mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
		// set a custom shadow that overlays the main drawer layoutDrawerList
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		// Tapping the toolbar's navigation icon, which is the drawer icon set above, opens the
		// drawer from the start edge.
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// open the navigation drawer
				if (mDrawerLayout != null)
				{
					mDrawerLayout.openDrawer(Gravity.START);
				}
			}
		});
		// Google analytics
		// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// obtain the shared Tracker instance
		tracker = ((GoogleAnalyticsApplication) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
		// local storage to save the data
		sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
		// initiate the editor object
		editSharedPreferences = sharedPreferences.edit();
		// getCookieToken returns a map keyed by "Cookie" and "token"; a missing key leaves the
		// matching field null, and that null is what the web service calls then receive.
		HashMap<String, String> hashMap = InfogeonUtil.getCookieToken(getActivity());
		cookie = hashMap.get("Cookie");
		token = hashMap.get("token");
		final FloatingActionButton fabButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
		fabButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Starts the creation screen as a separate activity with no result returned to
				// this fragment.
				Intent intent = new Intent(getActivity(), PulseCheckQuestionCreateActivity.class);
				startActivity(intent);
			}
		});
		// Must be created before deleteReportsOfOtherGroups and before either AsyncTask helper,
		// because all of them read this field.
		infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
		// delete the questions assigned to groups the user no longer belongs to
		deleteReportsOfOtherGroups();
		// View Pager object
		viewPager = (ViewPager) rootView.findViewById(R.id.tabanim_viewpager);
		setupViewPager(viewPager);
		// Tabs initialization
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabanim_tabs);
		// setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the pager
		// needs its adapter first, which setupViewPager sets above.
		tabLayout.setupWithViewPager(viewPager);
		// select the starting tab
		if (thirdBar)

			viewPager.setCurrentItem(2);

		else

			viewPager.setCurrentItem(0);

		viewPager.setOffscreenPageLimit(0);
		// attach a tabLayout selected listener
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				System.gc();
				viewPager.setCurrentItem(tab.getPosition());
				switch (tab.getPosition())
				{
					case 1:
						break;
					case 2:
						break;
				}
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
			}
			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
			}
		});
		return rootView;
	}
	/**
	 * Adds REVIEW at index 0 and RESPOND at index 1, each built with a colour read from resources,
	 * through the child fragment manager so the pages are nested in this fragment. All pages are
	 * added before setAdapter, because ViewPager expects getCount to change only together with
	 * notifyDataSetChanged.
	 */
	private void setupViewPager(ViewPager viewPager)
	{
		ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
		adapter.addFrag(new PulseCheckRequestReviewActivity(getResources().getColor(R.color.ripple_material_light)),
				"REVIEW");
		adapter.addFrag(new PulseCheckRepondFragment(getResources().getColor(R.color.button_material_dark)), "RESPOND");
		viewPager.setAdapter(adapter);
	}
	@Override
	public void onResume()

	{
		super.onResume();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)

	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// Home opens the drawer and then falls through to the drawer toggle below; action_settings
		// returns true at once and skips the toggle; any other item goes to the toggle, and the
		// superclass result is returned rather than the toggle's.
		if (id == android.R.id.home)
		{
			mDrawerLayout.openDrawer(Gravity.START);
		}
		else if (id == R.id.action_settings)
		{
			return true;
		}
		// Activate the navigation drawer toggle
		homePageActivity.mDrawerToggle.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Removes stored pulse check questions whose assigned group is not one of the user's groups.
	 * Group ids are compared as the decimal strings String.valueOf produces, and the unmatched
	 * ones are parsed back to int into a TreeSet, which drops duplicates. Example: user groups 3
	 * and 7 with questions assigned "3", "5", "5" and "9" give {5, 9} to delete.
	 */
	void deleteReportsOfOtherGroups()

	{
		try
		{
			List<String> groupList = new ArrayList<String>();
			TreeSet<Integer> toDeleteList = new TreeSet<Integer>();
			List<PulseCheckCreatedQuestionBean> pulseCheckList = infogeonDatabaseHandler.getPulseCheckQuestion("all");
			List<UserGroupBean> userGroups = infogeonDatabaseHandler.getUserGroupData(-1);
			Iterator<UserGroupBean> iterator = userGroups.iterator();
			while (iterator.hasNext())
				groupList.add(String.valueOf(iterator.next().getGid()));
			Iterator<PulseCheckCreatedQuestionBean> pulseCheckIterator = pulseCheckList.iterator();
			while (pulseCheckIterator.hasNext())
			{
				PulseCheckCreatedQuestionBean bean = pulseCheckIterator.next();
				// A non-numeric assigned group makes parseInt throw, which ends the whole pass in
				// the catch below before any delete, so nothing is removed that time.
				if (!groupList.contains(bean.getAssignedGroup()))
					toDeleteList.add(Integer.parseInt(bean.getAssignedGroup()));
			}
			// Skips the database call when every question belongs to a current group, including
			// when there are no questions at all.
			if (!toDeleteList.isEmpty())
				infogeonDatabaseHandler.deletePulseCheckQuestions(toDeleteList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	// Getting the Pulse Check Questions
	private void getPulseCheckQuestions()
	{
		// Fetches assigned and created questions off the main thread and stores them on the main
		// thread in onPostExecute. doInBackground returns an empty string on any failure or
		// non-200 code, and onPostExecute treats that as nothing to store.
		new AsyncTask<Void, Void, String>()

		{
			@Override
			protected void onPostExecute(String result)
			{
				try
				{
					// Checking if we got the result or not
					if (!result.isEmpty())
					{
						// Parsing the assigned questions and inserting them in the database
						if (JSONUtil.parseJSONAssignedQuestionList(result) != null)
						{
							// Getting the GUIDs of the stored assigned questions
							List<String> questionGUID = infogeonDatabaseHandler.getPulseCheckAssignedQuestionGuids();
							infogeonDatabaseHandler.insertPulseCheckAssignedQuestions(
									JSONUtil.parseJSONAssignedQuestionList(result).getList(), questionGUID);
							// The assigned and created lists both save their entity id under the
							// same "pulse_check_question" key. The created list is written second,
							// so when both ids are above 0 its value is kept and sent with the
							// next request. An id of 0 or less leaves the earlier value in place.
							if (JSONUtil.parseJSONAssignedQuestionList(result).getEntityId() > 0)
							{
								// Putting the entity id to the Preferences
								editSharedPreferences
										.putInt("pulse_check_question",
												JSONUtil.parseJSONAssignedQuestionList(result).getEntityId()).commit();
							}
						}
						// Parsing the created questions and inserting them in the database
						if (JSONUtil.parseJSONCreatedQuestionList(result) != null)
						{
							// Getting the GUIDs of the stored created questions
							List<String> questionGUID = infogeonDatabaseHandler.getPulseCheckQuestionGuids();
							infogeonDatabaseHandler.insertPulseCheckQuestionData(
									JSONUtil.parseJSONCreatedQuestionList(result).getList(), questionGUID);
							if (JSONUtil.parseJSONCreatedQuestionList(result).getEntityId() > 0)
							{
								// Putting the entity id to the Preferences
								editSharedPreferences
										.putInt("pulse_check_question",
												JSONUtil.parseJSONCreatedQuestionList(result).getEntityId()).commit();
							}
						}
					}
					// Cleared after any result, including an empty one, but skipped when a parse
					// or database step throws first.
					editSharedPreferences.putBoolean("is_first_time", false).commit();
				}
				catch (Exception e)
				{
					// Failures are reported to analytics as non-fatal, and the refresh indicator
					// below is still stopped.
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getActivity().getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e)).setFatal(false)
							.build());
				}
				if (swipeView != null)
				{
					if (swipeView.isRefreshing())
						swipeView.setRefreshing(false);
				}
			}
			@Override
			protected String doInBackground(Void... params)
			{
				String result = "";
				try
				{
					// The saved id defaults to 0 until a response has stored one, so the first
					// request sends 0.
					System.out.println("Entity id??"
							+ sharedPreferences.getInt("pulse_check_question", 0));
					String response = WebServiceUtil.callWebServicePulseCheckQuestion(cookie, token,
							sharedPreferences.getInt("pulse_check_question", 0));
					// responseMessageCode is a static field read after the call; the body is kept
					// only when that code equals "200" ignoring case, and any other code leaves
					// result empty.
					if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200"))
						result = response;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getActivity().getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e)).setFatal(false)
							.build());
				}
				return result;
			}
		}.execute(null, null, null);
	}
	// getting the Pulse Check Responses from the Server
	private void getPulseCheckResponses()
	{
		// Follows the same background pattern as getPulseCheckQuestions for responses, keyed by
		// "pulse_check_response". Besides an empty string, a body that is the literal text null
		// after trimming is also skipped, so no parse is tried on it.
		new AsyncTask<Void, Void, String>()

		{
			@Override
			protected void onPostExecute(String result)
			{
				try
				{
					// Checking if we got the result or not
					if (!result.isEmpty() && !result.trim().equalsIgnoreCase("null"))
					{
						// The response rows and the overview rows are both parsed from the same
						// body and stored through separate handler calls.
						infogeonDatabaseHandler.insertPulseCheckResponseList(JSONUtil
								.parseJSONUserPulseCheckResponseData(result));
						infogeonDatabaseHandler.insertPulseCheckResponseOverView(JSONUtil
								.parseJSONUserPulseCheckOverviewResponseData(result).getList());
						// getEntityId returns an Integer that may be null; only a non-null value
						// above 0 replaces the saved id.
						Integer entityId = JSONUtil.parseJSONUserPulseCheckOverviewResponseData(result).getEntityId();
						if (entityId != null && entityId > 0)
						{
							editSharedPreferences.putInt("pulse_check_response", entityId)
									.commit();
						}
					}
					System.out.println("3rd");
					System.out.println("3rd");
				}
				catch (Exception e)
				{
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getActivity().getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e)).setFatal(false)
							.build());
				}
			}
			@Override
			protected String doInBackground(Void... params)
			{
				String result = "";
				try
				{
					String response = WebServiceUtil.callWebServicePulseCheckResponse(cookie, token,
							sharedPreferences.getInt("pulse_check_response", 0));
					if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200"))
						result = response;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getActivity().getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e)).setFatal(false)
							.build());
				}
				return result;
			}
		}.execute(null, null, null);
	}
	/**
	 * Keeps pages and titles in two parallel lists that only addFrag fills, so index i in one
	 * always matches index i in the other. getItem and getPageTitle throw
	 * IndexOutOfBoundsException for a position at or past getCount.
	 */
	static class ViewPagerAdapter extends FragmentPagerAdapter

	{
		private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
		private final List<String> mFragmentTitleList = new ArrayList<String>();

		public ViewPagerAdapter(FragmentManager manager)

		{
			super(manager);
		}
		@Override
		public Fragment getItem(int position)

		{
			return mFragmentList.get(position);
		}
		@Override
		public int getCount()

		{
			return mFragmentList.size();
		}
		public void addFrag(Fragment fragment, String title)

		{
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}
		@Override
		public CharSequence getPageTitle(int position)

		{
			return mFragmentTitleList.get(position);
		}
	}
}
