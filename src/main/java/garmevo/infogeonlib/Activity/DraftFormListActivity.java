/*
 * Shows saved draft forms in a searchable list, reopens a tapped draft in the matching form
 * screen, and deletes drafts after a confirmation dialog or when a periodic draft's due date has
 * aged out. onCreate wires the views and the row tap handler and prunes expired periodic drafts.
 * onResume then reloads drafts from the local database through getDraftDataOffline, which builds a
 * fresh DraftReportListAdapter and search watcher. Typing in the search box runs the adapter's
 * ItemFilter, whose results replace the rows shown. Deletions go through showDialog, which removes
 * the draft from the database and reloads the list.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformDraftFormBean;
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
import java.util.List;

public class DraftFormListActivity extends NavigationDrawerActivity {

	InfogeonDatabaseHandler infogeonDatabaseHandler;
	RelativeLayout emptyRelative;
	CustomFontTextView emptyText;
	DraftReportListAdapter draftAdapter;
	/**
	 * Draft rows backing the list, replaced on each reload. ArrayAdapter keeps the list it is
	 * given, so the adapter's clear/add during filtering rewrite this list to the filtered rows,
	 * and a tapped position can index it directly.
	 */
	List<WebformDraftFormBean> allBeans = new ArrayList<WebformDraftFormBean>();
	ListView outboxList;
	CustomFontEditTextView inputSearch;
	/**
	 * Kept so the previous watcher can be detached before a new one is attached on each reload;
	 * otherwise every onResume would add another listener that filters an adapter no longer shown.
	 */
	TextWatcher searchWatcher;
	private static final String IS_UPLOADED = "0";

	Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_form_list);
		// initialize navigation drawer
		super.navigationDrawer(
				(DrawerLayout) findViewById(R.id.drawer_layout),
				(ListView) findViewById(R.id.left_drawer), 2);
		emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);

		infogeonDatabaseHandler = new InfogeonDatabaseHandler(
				DraftFormListActivity.this);
		outboxList = (ListView) findViewById(R.id.draft_list_view);
		emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);
		emptyText = (CustomFontTextView) findViewById(android.R.id.empty);
		inputSearch = (CustomFontEditTextView) findViewById(R.id.ed_draft_search);
		// Obtain the shared Tracker instance.
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

		// for custom font in action bar
		ActionBar ab = getSupportActionBar();
		// Replaces the action bar title with a custom-font TextView holding the same text;
		// DISPLAY_SHOW_CUSTOM below is what makes that view appear.
		CharSequence actionbarTitle = ab.getTitle();
		CustomFontTextView titleTV = new CustomFontTextView(
				getApplicationContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTV.setLayoutParams(params);
		titleTV.setText(actionbarTitle);
		titleTV.setTextColor(getResources().getColor(R.color.testColor));
		titleTV.setTextSize(20);
		titleTV.setTypeface(titleTV.getTypeface(), Typeface.BOLD);
		ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(titleTV);

		// Opening a draft needs its report definition and, for some forms, a check for earlier
		// submissions before the form screen is started with the draft's data.
		outboxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Report definitions for the tapped draft's nid; only the first entry is used to
				// choose and configure the form screen.
				final List<ReportListBean> mDraftBean = infogeonDatabaseHandler
						.getReportListFromNid(allBeans.get(position).getNid());
				Date c = Calendar.getInstance().getTime();
				SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
				String currentStartDate = df.format(c);
				// The submission window starts at the time derived from "0" and ends at the
				// current time; the count inside it decides which dialog appears.
				int unixStartTime = InfogeonUtil.getUnixTimeFromDate("0");
				String unix_start_time = String.valueOf(unixStartTime);
				int unixEndTime = InfogeonUtil
						.getLastUnixTimeFromDate(currentStartDate);
				String unix_end_time = String.valueOf(unixEndTime);
				long current_time = System.currentTimeMillis();
				String currentTimeStamp = String.valueOf(current_time);
				final int countsubmit = infogeonDatabaseHandler
						.getSubmittedReportSubmittedTimeByDatesCount("0",
								String.valueOf(allBeans.get(position).getNid()),
								unix_start_time, currentTimeStamp, 0);
				// When getPointsandSubmissionValue returns 1 for this nid, the draft opens only
				// through a confirmation dialog, and not at all if a submission already falls in
				// the window; any other value opens it directly.
				if (infogeonDatabaseHandler.getPointsandSubmissionValue(
						Integer.parseInt(allBeans.get(position).getNid()),
						true) == 1) {
					if (countsubmit > 0) {
						// Already submitted: this dialog only offers Cancel, so the draft cannot
						// be opened from here.
						final Dialog dialog = new Dialog(
								DraftFormListActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.form_submission_dialog);
						dialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						dialog.setCancelable(true);
						dialog.show();
						TextView cancelTV = (TextView) dialog
								.findViewById(R.id.cancelTv);
						cancelTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} else {
						final Dialog dialog = new Dialog(
								DraftFormListActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.form_alert_dialog);
						dialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						dialog.setCancelable(true);
						dialog.show();

						TextView selectTV = (TextView) dialog
								.findViewById(R.id.selectTv);
						TextView cancelTV = (TextView) dialog
								.findViewById(R.id.cancelTv);
						// Select dismisses the dialog first, then builds the same intent as the
						// direct path further down.
						selectTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();

								if (mDraftBean.size() > 0) {
									Intent i = null;
									ReportListBean reportBean = mDraftBean
											.get(0);

									// Code and rules pick the screen. For example, code "0" with
									// rules containing "branching" opens
									// OnDemandFromBranchActivity, code "1" without "branching"
									// opens SalesCaptureFormActivity, and any other code, such as
									// "2", also falls through to SalesCaptureFormActivity.
									if (reportBean.getCode().equals("0")
											&& reportBean.getRules().contains(
													"branching")) {
										i = new Intent(
												DraftFormListActivity.this,
												OnDemandFromBranchActivity.class);
									} else if (reportBean.getCode().equals("0")) {
										i = new Intent(
												DraftFormListActivity.this,
												OnDemandFromActivity.class);
									} else if (reportBean.getCode().equals("1")
											&& reportBean.getRules().contains(
													"branching")) {
										i = new Intent(
												DraftFormListActivity.this,
												SalesCaptureBranchFormActivity.class);
									} else {
										i = new Intent(
												DraftFormListActivity.this,
												SalesCaptureFormActivity.class);
									}
									i.putExtra("nid", String
											.valueOf(mDraftBean.get(0).getNid()));
									i.putExtra("rid", String
											.valueOf(mDraftBean.get(0).getRid()));
									i.putExtra("rdid",
											String.valueOf(mDraftBean.get(0)
													.getRdid()));
									i.putExtra("title", String
											.valueOf(mDraftBean.get(0)
													.getTitle()));
									i.putExtra("gps", String.valueOf(mDraftBean
											.get(0).getGps()));
									// Due date, account guid, pid, form type and account name come
									// from the draft row; the other extras come from the report
									// definition.
									i.putExtra("duedate", allBeans.get(position)
											.getDue_date());
									i.putExtra("cust_guid", allBeans.get(position)
											.getAccount_guid());

									// code, revenue, comment and barcode must be integer strings
									// and volume and discount decimal strings; parseInt and
									// parseFloat throw NumberFormatException otherwise, and
									// nothing in this handler catches it.
									i.putExtra("code",
											Integer.parseInt(mDraftBean.get(0)
													.getCode()));
									i.putExtra("volume",
											Float.parseFloat(mDraftBean.get(0)
													.getVolume()));
									i.putExtra("revenue",
											Integer.parseInt(mDraftBean.get(0)
													.getRevenue()));
									i.putExtra("comment",
											Integer.parseInt(mDraftBean.get(0)
													.getComment()));
									i.putExtra("discount",
											Float.parseFloat(mDraftBean.get(0)
													.getDiscount()));
									i.putExtra("draft_id", allBeans.get(position)
											.getPid());
									i.putExtra("occurrence_type", allBeans
											.get(position).getForm_type());
									i.putExtra("account_name", allBeans
											.get(position).getAccount_name());
									i.putExtra("barcode",
											Integer.parseInt(mDraftBean.get(0)
													.getBarcode()));
									// The mandatory flags are passed through as the bean returns
									// them, so the form screen decides which fields to require.
									i.putExtra("gps_mandatory", reportBean.getGpsMandatory());
									i.putExtra("revenue_mandatory", reportBean.getRevenueMandatory());
									i.putExtra("discount_mandatory", reportBean.getDiscountMandatory());
									i.putExtra("comment_mandatory", reportBean.getCommentMandatory());
									startActivity(i);

								} else {
									InfogeonUtil.showToast(
											DraftFormListActivity.this,
											"Unable to load the form. Please try again later.");
								}
							}
						});

						cancelTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				} else {
					// No report definition for this nid means there is nothing to open, so only a
					// toast is shown.
					if (mDraftBean.size() > 0) {
						Intent i = null;
						ReportListBean reportBean = mDraftBean.get(0);

						if (reportBean.getCode().equals("0")
								&& reportBean.getRules().contains("branching")) {
							i = new Intent(DraftFormListActivity.this,
									OnDemandFromBranchActivity.class);
						} else if (reportBean.getCode().equals("0")) {
							i = new Intent(DraftFormListActivity.this,
									OnDemandFromActivity.class);
						} else if (reportBean.getCode().equals("1")
								&& reportBean.getRules().contains("branching")) {
							i = new Intent(DraftFormListActivity.this,
									SalesCaptureBranchFormActivity.class);
						} else {
							i = new Intent(DraftFormListActivity.this,
									SalesCaptureFormActivity.class);
						}
						i.putExtra("nid",
								String.valueOf(mDraftBean.get(0).getNid()));
						i.putExtra("rid",
								String.valueOf(mDraftBean.get(0).getRid()));
						i.putExtra("rdid",
								String.valueOf(mDraftBean.get(0).getRdid()));
						i.putExtra("title",
								String.valueOf(mDraftBean.get(0).getTitle()));
						i.putExtra("gps",
								String.valueOf(mDraftBean.get(0).getGps()));
						i.putExtra("duedate", allBeans.get(position)
								.getDue_date());
						i.putExtra("cust_guid", allBeans.get(position)
								.getAccount_guid());

						// Same numeric parsing rules as in the dialog path above.
						i.putExtra("code",
								Integer.parseInt(mDraftBean.get(0).getCode()));
						i.putExtra("volume",
								Float.parseFloat(mDraftBean.get(0).getVolume()));
						i.putExtra("revenue",
								Integer.parseInt(mDraftBean.get(0).getRevenue()));
						i.putExtra("comment",
								Integer.parseInt(mDraftBean.get(0).getComment()));
						i.putExtra("discount", Float.parseFloat(mDraftBean.get(
								0).getDiscount()));
						i.putExtra("draft_id", allBeans.get(position).getPid());
						i.putExtra("occurrence_type", allBeans.get(position)
								.getForm_type());
						i.putExtra("account_name", allBeans.get(position)
								.getAccount_name());
						i.putExtra("barcode", Integer.parseInt(mDraftBean.get(0).getBarcode()));
						i.putExtra("gps_mandatory", reportBean.getGpsMandatory());
						i.putExtra("revenue_mandatory", reportBean.getRevenueMandatory());
						i.putExtra("discount_mandatory", reportBean.getDiscountMandatory());
						i.putExtra("comment_mandatory", reportBean.getCommentMandatory());
						startActivity(i);
					} else {
						InfogeonUtil.showToast(DraftFormListActivity.this,
								"Unable to load the form. Please try again later.");
					}
				}
			}
		});

		// Runs once per creation, before the first onResume load, so pruned drafts are never
		// listed.
		deleteExpiredPeriodicReports();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// get All Draft data and refresh listview
		getDraftDataOffline();
	}

	/**
	 * Reloads every pending draft and rebuilds the adapter from scratch, so any earlier filtering
	 * is dropped. It runs on each resume and after each delete.
	 */
	private void getDraftDataOffline() {
		allBeans = infogeonDatabaseHandler.getAllPendingDraftList("");
		draftAdapter = new DraftReportListAdapter(this,
				R.layout.activity_on_demand_report_single, allBeans);
		outboxList.setAdapter(draftAdapter);
		outboxList.setEmptyView(emptyRelative);
		System.out.println("draft size>>>" + allBeans.size());

		// The empty view appears both when no drafts exist and when a search matches nothing, so
		// its text depends on whether any drafts were loaded.
		if (allBeans.size() > 0)
			emptyText.setText("No match found.");
		else
			emptyText.setText("Draft is empty.");

		// With no drafts the search box is hidden too; the old watcher stays attached but cannot
		// receive input.
		if (allBeans.isEmpty()) {
			outboxList.setVisibility(View.GONE);
			inputSearch.setVisibility(View.GONE);
			emptyRelative.setVisibility(View.VISIBLE);
		} else {
			outboxList.setVisibility(View.VISIBLE);
			emptyRelative.setVisibility(View.GONE);
			inputSearch.setVisibility(View.VISIBLE);

			// Removing before adding keeps exactly one watcher, tied to the adapter just created.
			inputSearch.removeTextChangedListener(searchWatcher);
			searchWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Each keystroke hands the full current text to the adapter's Filter, which
					// works asynchronously; any exception here is ignored.
					try {
						// Call back the Adapter with current character to
						// Filter
						draftAdapter.getFilter().filter(s);
					} catch (Exception e) {
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			inputSearch.addTextChangedListener(searchWatcher);
		}
	}

	/**
	 * Holds the displayed rows in the ArrayAdapter's list, the rows getView reads in filteredData,
	 * and a full copy in items that filtering always searches.
	 */
	public class DraftReportListAdapter extends ArrayAdapter<WebformDraftFormBean>
			implements Filterable {
		Context context;
		int resourceId;
		private ItemFilter mFilter;
		private List<WebformDraftFormBean> filteredData;
		private List<WebformDraftFormBean> items = new ArrayList<WebformDraftFormBean>();

		public DraftReportListAdapter(Context context, int resourceId,
				List<WebformDraftFormBean> items) {
			super(context, resourceId, items);
			// A private copy, so filtering starts from every loaded draft even after the displayed
			// rows have been narrowed.
			this.items.addAll(items);
			this.context = context;
			this.resourceId = resourceId;
			// filteredData starts as the same list the ArrayAdapter holds, keeping getView and the
			// row count in step before any search.
			this.filteredData = items;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder viewHolder;
			if (view == null) {
				// Inflates draft_list_single_list rather than the resourceId passed in; the holder
				// caches the child views so recycled rows skip the lookups.
				view = ((Activity) context).getLayoutInflater().inflate(
						R.layout.draft_list_single_list, parent, false);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			try {
				// draft type
				viewHolder.name.setText(filteredData.get(position).getTitle());
				// Form type 1 shows "OnDemand", 3 shows the account name, and any other value,
				// such as 2, is treated as periodic and shows its due date line.
				if (filteredData.get(position).getForm_type() == 1) {
					viewHolder.description.setText("OnDemand");
					viewHolder.periodicdate.setVisibility(View.GONE);
				} else if (filteredData.get(position).getForm_type() == 3) {
					viewHolder.description.setText("Account -"
							+ filteredData.get(position).getAccount_name());
					viewHolder.periodicdate.setVisibility(View.GONE);
				} else {
					viewHolder.description.setText("Periodic");
					viewHolder.periodicdate.setVisibility(View.VISIBLE);
					viewHolder.periodicdate.setText("Due Date: "
							+ InfogeonUtil.getDate(filteredData.get(position)
							.getDue_date()));
				}
				viewHolder.duedate.setText(InfogeonUtil
						.getDateAndTime((filteredData.get(position).getDate())));

				// Each bind sets a new listener capturing this position, so a recycled row always
				// deletes the draft it currently shows.
				viewHolder.rightIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(DraftFormListActivity.this,
								"Deleted form will not be available to edit. ",
								"Delete Form", String.valueOf(filteredData.get(position)
										.getPid()));
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				// A row that fails to bind is still returned, and the error is reported to
				// Analytics as non-fatal instead of crashing the list.
				tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(
										getApplicationContext(), null)
										.getDescription(Thread.currentThread()
												.getName(), e)).setFatal(false)
						.build());
			}
			return view;
		}

		/**
		 * Created lazily and reused, so consecutive searches share one Filter.
		 */
		public Filter getFilter() {
			if (mFilter == null)
				mFilter = new ItemFilter();

			return mFilter;
		}

		public boolean areAllItemsEnabled() {
			return true;
		}

		public boolean isEnabled(int position) {
			return true;
		}

		private class ViewHolder {
			LinearLayout rightIcon;
			TextView name;
			TextView description;
			TextView duedate;
			TextView periodicdate;
			ImageView deleteIcon;

			ViewHolder(View view) {
				name = (TextView) view.findViewById(R.id.name);
				description = (TextView) view.findViewById(R.id.description);
				duedate = (TextView) view.findViewById(R.id.dueDateText);
				periodicdate = (TextView) view
						.findViewById(R.id.periodicDateText);
				deleteIcon = (ImageView) view
						.findViewById(R.id.report_delete_icon);
				rightIcon = (LinearLayout) view.findViewById(R.id.rightIcon);
			}
		}

		private class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Runs on the Filter's worker thread; it only reads the items copy and builds a
				// new list, leaving the adapter to publishResults.
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				final List<WebformDraftFormBean> list = items;

				int count = list.size();
				final ArrayList<WebformDraftFormBean> nlist = new ArrayList<WebformDraftFormBean>(
						count);

				// Each space-separated term must occur in the account name, title or due-date
				// text, in any of them. For "ab cd", a row whose title contains "ab" and whose
				// account name contains "cd" is kept; a row matching only "ab" is dropped.
				if (filterString != null && filterString.length() > 0) {
					String[] cArray = constraint.toString().toLowerCase()
							.trim().split(" ");
					String accountName = "";
					String dueDate = "";
					boolean chk = false;
					for (int i = 0; i < count; i++) {
						accountName = list.get(i).getAccount_name();
						String title = list.get(i).getTitle();
						dueDate = list.get(i).getDueDateText();
						// chk is set again for each term and the loop stops at the first miss, so
						// after the loop it is true only if every term matched.
						for (int j = 0; j < cArray.length; j++) {
							if (accountName.toLowerCase().contains(cArray[j])
									|| title.toLowerCase().contains(cArray[j])
									|| dueDate.toLowerCase().contains(cArray[j])) {
								chk = true;
							} else {
								chk = false;
								break;
							}
						}

						if (chk == true) {
							nlist.add(list.get(i));
						}

					}

					results.values = nlist;
					results.count = nlist.size();

				} else {
					// An empty query returns the full copy, undoing any earlier narrowing.
					synchronized (this) {
						results.values = items;
						results.count = items.size();
					}
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread. clear() and add() rewrite the ArrayAdapter's list, which
				// is allBeans, so the row count, getView and the tap handler all see the same
				// filtered rows.
				filteredData = (List<WebformDraftFormBean>) results.values;
				notifyDataSetChanged();
				clear();
				for (int i = 0, l = filteredData.size(); i < l; i++) {
					add(filteredData.get(i));
				}
				notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The menu delete works on allBeans, which after a search holds only the rows shown.
		if (item.getItemId() == R.id.delete_draft) {

			if (allBeans.isEmpty()) {
				InfogeonUtil.showToast(DraftFormListActivity.this,
						"Nothing to delete");
			} else {

				// Reuses showDialog with the all-forms title and an empty pid.
				showDialog(DraftFormListActivity.this,
						"Deleted forms will not be available to edit.",
						"Delete All Forms", "");
			}
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}

	public void showDialog(Context context, String message, String title,
                           final String pid) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(DraftFormListActivity.this);
			// Not cancelable, so the user must pick Confirm or Cancel. Confirm deletes by the
			// given pid and reloads the list, which also clears any filtered view.
			builder.setCancelable(false).setTitle(title).setMessage(message)
					.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							InfogeonUtil.showToast(DraftFormListActivity.this,  " Form has been deleted.");
							infogeonDatabaseHandler.deleteWebformDraftData(pid);
							getDraftDataOffline();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			builder.show();
		} catch (Exception e) {
			// Failure to build or show the dialog is only reported to Analytics; nothing is
			// deleted in that case.
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(getApplicationContext(),
									null).getDescription(Thread
									.currentThread().getName(), e))
					.setFatal(false).build());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_draft_list, menu);
		return true;
	}

	// Delete periodic drafted forms of Old due date
	private void deleteExpiredPeriodicReports() {
		try {
			ArrayList<WebformDraftFormBean> allPeriodicBeans = infogeonDatabaseHandler
					.getAllPeriodicDraftList();
			// A periodic draft is kept only if its due date is one of the last three dates
			// returned for its nid. For example, if those dates do not include the draft's due
			// date, the draft is deleted.
			for (int i = 0; i < allPeriodicBeans.size(); i++) {
				List<String> lastThreeDates = infogeonDatabaseHandler
						.getPeriodicLastThreeDates(String
								.valueOf(allPeriodicBeans.get(i).getNid()));
				// The comparison is exact string equality, so the due date must be stored in the
				// same format as the returned dates.
				if (!lastThreeDates.contains(allPeriodicBeans.get(i)
						.getDue_date())) {
					infogeonDatabaseHandler.deleteWebformDraftData(String
							.valueOf(allPeriodicBeans.get(i).getPid()));
					System.out.println("deleted draft peri >>>"
							+ allPeriodicBeans.get(i).getTitle());
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
