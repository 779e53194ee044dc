/*
 * Plays an already unzipped HTML5 training package offline in an HTML5WebView and records how long
 * it stays open. onCreate reads the session cookie and token and the user ids, builds a device
 * key, and finds the entry page with listf. It then shows a notice dialog, and only that dialog's
 * Ok button calls setHtmlWebiew, which loads the page and switches the content view. onResume
 * stamps startTime and, after the first resume, reloads path. onStop measures the seconds since
 * that stamp and queues a metrics JSON row through uploadDocumentMetricsDataToServer, which then
 * resets startTime to "0".
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class HTML5TrainingOfflineActivity extends  Activity {
	HTML5WebView web;
	private static String mainUrl;
	/**
	 * Written only by setTimeout, which saves the current screen-off timeout here before replacing
	 * it; onDestroy only prints it.
	 */
	private static int preSetTimeOut;
	/**
	 * Absolute path of the entry page found by listf, and empty until one is found. setHtmlWebiew
	 * later appends a query string to it, so reloads in onResume use the full URL with that query.
	 */
	String path="";
	private static Double latitude;
	private static Double longitude;
	private String taken = "";
	private String isSandisk = "";
	static private String token;
	static private String cookie;

	SharedPreferences sharedPreferences;

	HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
	TextView title1;
	ImageView imag1;
	RelativeLayout relativeTop;
	String fileid,updated, mid,docid;
	String userId,cmid;
	Activity activity;
	Handler handler = new Handler();
	/**
	 * Stays true until the first onResume, so the first resume does not load anything. Later
	 * resumes reload path, which is needed because onPause blanks the page.
	 */
	private boolean isLoad = true;
	private static int pendingTime;
	android.app.AlertDialog alertDialog;
	InfogeonDatabaseHandler infogeonDatabaseHandler;

	String startTime, filetype,file_fid,toatleTime,year,month,week,guid;
	Intent intent;

	String baseUrl;

	AlertDialog adDocEnd;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		activity = this;
		intent = getIntent();
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			infogeonDatabaseHandler = new InfogeonDatabaseHandler(HTML5TrainingOfflineActivity.this);
			sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
			HashMap<String, String> cookieToken=InfogeonUtil.getCookieToken(HTML5TrainingOfflineActivity.this);
			cookie=cookieToken.get("Cookie");
			token=cookieToken.get("token");
			userId = sharedPreferences.getString("uid", "0");
			cmid = sharedPreferences.getString("cmid", "0");

			System.out.println("uid>>>>>" + userId);
			System.out.println("cmid>>>>>" + cmid);
			mid = intent.getStringExtra("mid");
			fileid = intent.getStringExtra("fileid");
			docid = intent.getStringExtra("docid");
			// Device key sent with every metrics row: 32 random characters, then docid, mid and
			// userId joined without separators. For example, docid 7, mid 3 and uid 12 give the
			// random part followed by 7312.
			guid=getSaltString()+docid+mid+userId;
			filetype="html5";
			file_fid=docid;

			// Must match the download service's unzip target: <external
			// files>/Garmevo/HTML5/<fileid>_unZipped/.
			String unzippedDir=new File(getExternalFilesDir("Garmevo"), "/HTML5").getPath()+"/"+fileid+"_unZipped/";

			web = new HTML5WebView(this);
			web.getSettings().setJavaScriptEnabled(true);
			// listf runs before the dialog appears, so path is already set when Ok is pressed.
			listf(unzippedDir);
			if (savedInstanceState != null)
				web.restoreState(savedInstanceState);
			// Nothing is loaded here. Loading waits for the dialog's Ok button, and cancelling the
			// dialog finishes the activity instead.
			showOfflinePopup();

			relativeTop = web.getWebRelativelayout();
			imag1 = web.getWebImageView();
			title1 = web.getWebTextView();

			// show the top bar briefly on every touch
			web.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Each touch shows the bar and schedules a hide one second later. Returning
					// false lets the web view still handle the touch.
					relativeTop.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							relativeTop.setVisibility(View.GONE);
						}
					}, 1000);
					return false;
				}
			});
			// The back image and the title in the top bar both just close the activity.
			imag1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});

			title1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Walks directoryName recursively and stores the absolute path of a file whose name ends with
	 * index.html or story.html in path. When several files match, the last one visited wins, in
	 * listFiles order. A missing directory makes listFiles return null; the loop then throws, the
	 * exception is caught, and path stays empty.
	 */
	public void listf(String directoryName) {
		try{
			File directory = new File(directoryName);

			// get all the files from a directory
			File[] fList = directory.listFiles();
			for (File file : fList) {
				if (file.isFile()) {
					if(file.getName().endsWith("index.html") || file.getName().endsWith("story.html")){
						System.out.println(file.getAbsolutePath());
						path=file.getAbsolutePath();
					}

				} else if (file.isDirectory()) {
					listf(file.getAbsolutePath());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		if(web!=null){
			web.stopLoading();
			// Blanks the page on pause, which is why onResume reloads path.
			web.loadData("", "text/html", "utf-8");
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps back through the web view's history while the view has focus. Only when
		// there is no history left does it destroy the view and close.
		if (web.isFocused() && web.canGoBack())
			web.goBack();
		else {
			if(web!=null){
				web.stopLoading();
				web.destroy();
			}
			super.onBackPressed();
			activity.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (web != null && !isLoad) {
				System.out.println("resume");
				// Reloads with the Cookie and token headers that setHtmlWebiew put into
				// additionalHttpHeaders.
				web.loadUrl("file:///"+path, additionalHttpHeaders);
			}
			isLoad = false;
		} catch (Exception e) {
		}
		// Start of the viewing interval in Unix seconds, read later by
		// uploadDocumentMetricsDataToServer.
		startTime = String.valueOf(System.currentTimeMillis() / 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try{
			// Starts DownloadContentService with HTML set to true. An IllegalStateException from
			// startService is ignored, so the metrics step below still runs.
			Intent intent = new Intent(HTML5TrainingOfflineActivity.this,DownloadContentService.class);
			intent.putExtra("HTML",true);
			startService(intent);
		}catch (IllegalStateException isex){

		}
		if(web!=null){
			web.stopLoading();
		}
		// Each onStop closes one viewing interval, so every resume/stop cycle produces its own
		// metrics row.
		uploadDocumentMetricsDataToServer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (web != null) {
			web.removeAllViews();
			web.destroy();
		}
		System.out.println("preSetTime Destroy: " + preSetTimeOut);
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(web!=null){
				web.stopLoading();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps mode 0 to 5 onto 15 s, 30 s, 1 min, 2 min, 10 min and 30 min; any other mode leaves -1.
	 * The current system screen-off timeout is read into preSetTimeOut before the new value is
	 * written.
	 */
	private void setTimeout(int mode) {
		int timeOut = -1;
		switch (mode) {
			case 0:
				timeOut = 15 * 1000;
				break;
			case 1:
				timeOut = 30 * 1000;
				break;
			case 2:
				timeOut = 60 * 1000;
				break;
			case 3:
				timeOut = 2 * 60 * 1000;
				break;
			case 4:
				timeOut = 10 * 60 * 1000;
				break;
			case 5:
				timeOut = 30 * 60 * 1000;
				break;
		}

		try {
			ContentResolver cResolver = HTML5TrainingOfflineActivity.this
					.getContentResolver();
			preSetTimeOut = Settings.System.getInt(cResolver,
					Settings.System.SCREEN_OFF_TIMEOUT);
			Settings.System.putInt(cResolver,
					Settings.System.SCREEN_OFF_TIMEOUT, timeOut);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Builds one metrics row for the interval from startTime to now and stores it through
	 * insertContentPendingJson, keyed by mid with type "2". For example, startTime 1000 and now
	 * 1045 give time_spent 45. A zero or negative interval stores nothing, and startTime becomes
	 * "0" on both the normal path and the exception path.
	 */
	private void uploadDocumentMetricsDataToServer() {
		try {
			//		Document metrics
			String curentDateTime = String.valueOf(System.currentTimeMillis() / 1000);
			String dateTime=String.valueOf(System.currentTimeMillis() / 1000);
			Calendar calendar = Calendar.getInstance();
			// dateTime holds the same value as curentDateTime, so year, month and week describe
			// the moment the interval ends. week is the week within the month under the default
			// Calendar's rules.
			calendar.setTimeInMillis(Long.parseLong(dateTime) * 1000);
			String month2digit = (String) DateFormat.format("MM",calendar.getTime());
			year = String.valueOf(calendar.get(Calendar.YEAR));
			week = String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH));
			int total = Integer.valueOf(curentDateTime) - Integer.valueOf(startTime);
			if (total>0){
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("device_key", guid);
				jsonObject.put("entity_type", filetype);
				jsonObject.put("entity_id", file_fid);
				jsonObject.put("mid", mid);
				jsonObject.put("capture_date", InfogeonUtil.getUnixTime());
				jsonObject.put("user_attempts", "1");
				jsonObject.put("time_spent", total);
				jsonObject.put("start_time", startTime);
				jsonObject.put("end_time", curentDateTime);
				jsonObject.put("year", year);
				jsonObject.put("month", month2digit);
				jsonObject.put("week", week);
				jsonObject.put("device_type", "0");
				jsonObject.put("device_info", InfogeonUtil.getDeviceInfo(HTML5TrainingOfflineActivity.this));
				infogeonDatabaseHandler.insertContentPendingJson(mid, "2", jsonObject.toString());
				System.out.println("module doc metrics json"+jsonObject.toString());

			}
			startTime="0";
		} catch (Exception e) {
			startTime="0";
		}
	}
	/**
	 * Builds 32 characters drawn from a 62-character set of upper case, digits and lower case.
	 * nextFloat in [0,1) times 62, truncated, gives an index from 0 to 61. If anything throws, the
	 * 36-character lower-case set is returned instead.
	 */
	protected String getSaltString() {
		String SALTCHARS = "1234567890abcdefghijklmnopqrstuvwxyz";
		String SALTCHARS2 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + SALTCHARS;
		StringBuilder salt = new StringBuilder();
		try {
			Random rnd = new Random();
			while (salt.length() < 32) { // length of the random string.
				int index = (int) (rnd.nextFloat() * SALTCHARS2.length());
				salt.append(SALTCHARS2.charAt(index));
			}
			return salt.toString();
		} catch (Exception e) {

		}
		return SALTCHARS;
	}
	/**
	 * Shows the notice about submitting online. Ok loads the package. The later
	 * setCancelable(true) is the one that applies, so back or an outside touch cancels the dialog,
	 * which finishes the activity.
	 */
	private void showOfflinePopup(){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(HTML5TrainingOfflineActivity.this);
			builder.setIcon(R.drawable.appicon).setCancelable(false)
					.setMessage("Please ensure to be online while submitting the quiz.")
					.setTitle("Important!")
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					})
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setHtmlWebiew();
						}
					});
			adDocEnd = builder.show();
		}catch (Exception e){

		}
	}
	/**
	 * Only logs when listf found no entry page. Otherwise it appends the query
	 * userid=docid-userId-mid-cmid-guid; for example, docid 7, uid 12, mid 3 and cmid 5 give
	 * ?userid=7-12-3-5-<guid>. It then loads the page with the Cookie and token headers, and only
	 * after that sets the web view's layout as the content view.
	 */
	private void setHtmlWebiew(){
		try{
			if (!path.equals("")) {
				baseUrl=path.replace("index.html","");
				System.out.println("base url>>>>>>><<<"+baseUrl);
				// path keeps this query from here on, so onResume reloads the same URL.
				path=path+"?userid="+docid+"-"+userId+"-"+mid+"-"+cmid+"-"+guid;
				System.out.println("original path>>>"+path);
				additionalHttpHeaders.put("Cookie",cookie);
				additionalHttpHeaders.put("token",token);
				web.loadUrl("file:///"+path, additionalHttpHeaders);

				setContentView(web.getLayout());
			} else {
				System.out.println("Empty path");
			}
		}catch (Exception e){

		}
	}
}
