/*
 * Checks a web service for a newer build of this app and, if there is one, downloads and installs
 * it. A check starts from the checkUpdates button, or at launch when the intent carries "update"
 * set to true. A background task sends the installed versionCode with the stored cookie and token,
 * and onPostExecute compares the returned version_code. A higher value queues a DownloadManager
 * request. The completion receiver registered in onCreate then checks the file's package name and
 * signatures and opens the installer. The shared progressBar field is dismissed by whichever step
 * ends the flow.
 */
package garmevo.infogeonlib.Activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import garmevo.infogeonlib.CustomFonts.FontUtil;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class AppUpdatesCheckActivity extends AppCompatActivity {

	TextView checkUpdates, installAPK;
	/**
	 * Written by the background task and read in onPostExecute, which runs after it on the UI
	 * thread.
	 */
	String responseMessage = "";
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editSharedPreferences;
	/**
	 * Replaced on each check; setCancelable(false) keeps it up until the no-update path, an error
	 * path, a failed enqueue or the completion receiver dismisses it.
	 */
	ProgressDialog progressBar;
	/**
	 * Filled in onCreate before any check can start, because the background web call reads them.
	 */
	public static String cookie, token;

	Tracker t;
	/**
	 * Runs on every download-complete broadcast while registered and acts on whatever archive sits
	 * at the fixed path, not on the download id in the intent.
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			try {
				// The path must match the destination set in downloadAPKFromUrl (external files
				// dir "Garmevo/Apk", same file name); if one changes without the other, this
				// handler never finds the file.
				String fileName = getExternalFilesDir("Garmevo/") + "/Apk/amazon.apk";
				File archiveFile = new File(fileName);
				if (archiveFile.exists()) {
					// The installer is opened only for an archive that passes the check; a failing
					// one is deleted, so it is not left at the path the next download reuses.
					if (hasSamePackageAndSigner(archiveFile)) {
						Toast.makeText(ctxt, "File downloaded successfully.", Toast.LENGTH_LONG).show();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.fromFile(archiveFile), "application/vnd.android.package-archive");
						startActivity(i);
					} else {
						archiveFile.delete();
						Toast.makeText(ctxt, "Downloaded file could not be verified.", Toast.LENGTH_LONG).show();
					}
				}
				// Runs whether or not the file was found, so the dialog kept open during the
				// download always closes here.
				if (progressBar != null) {
					progressBar.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
			}
		}
	};

	BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {

		}
	};

	/**
	 * Returns false without touching the installed package if the archive can't be parsed, carries
	 * no signatures, or names another package. Otherwise Arrays.equals needs both signature arrays
	 * to match in length, order and content. For example, two archive signatures against one
	 * installed signature give false. A NameNotFoundException from getPackageInfo goes up to the
	 * receiver's catch.
	 */
	private boolean hasSamePackageAndSigner(File archiveFile) throws PackageManager.NameNotFoundException {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(archiveFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
	}

	private String url = "";
	private DownloadManager downloadManager = null;
	private long lastDownload = -1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_check_updates);
		FontUtil.overrideFonts(this, ((ViewGroup) this.findViewById(R.id.container)));
		t = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		checkUpdates = (TextView) findViewById(R.id.checkUpdatesId);
		installAPK = (TextView) findViewById(R.id.installId);
		sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
		editSharedPreferences = sharedPreferences.edit();

		HashMap<String, String> hashMap = InfogeonUtil.getCookieToken(this);
		cookie = hashMap.get("Cookie");
		token = hashMap.get("token");

		// The receivers are registered here and unregistered in onDestroy, so a download that
		// finishes after the activity is destroyed is not handled.
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(onNotificationClick, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

		// Starts the same online check as the button, without waiting for a tap.
		if (getIntent().getBooleanExtra("update", false)) {
			if (InfogeonUtil.isOnline(this)) {
				progressBar = new ProgressDialog(this);
				progressBar.setCancelable(false);
				progressBar.setMessage("Checking for updates..Please wait..");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.show();
				webServicesToCheckAppUpdaes();
			} else {
				InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.",
						"Error");
			}
		}
		checkUpdates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (InfogeonUtil.isOnline(AppUpdatesCheckActivity.this)) {
					progressBar = new ProgressDialog(AppUpdatesCheckActivity.this);
					progressBar.setCancelable(false);
					progressBar.setMessage("Checking for updates..Please wait..");
					progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressBar.show();
					webServicesToCheckAppUpdaes();
				} else {
					InfogeonUtil.showCustomToast(AppUpdatesCheckActivity.this,
							"Please turn on your Wi-Fi or Mobile Data for continue.", "Error");
				}
			}
		});
	}

	/**
	 * doInBackground returns WebServiceUtil.responseMessageCode read right after the call, or ""
	 * if anything throws. onPostExecute treats "" like any non-200 status.
	 */
	private void webServicesToCheckAppUpdaes() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String statusCode = "";
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					int version = pInfo.versionCode;
					responseMessage = WebServiceUtil.callWebServicesToCheckAppUpdaes(cookie, token, version);
					statusCode = WebServiceUtil.responseMessageCode;
					System.out.println("statusCode: " + statusCode);
					System.out.println("message: " + responseMessage);
				} catch (Exception e) {
					t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
				}
				return statusCode;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Only the exact string "200" goes on. A result of "" or "500" shows "No
					// updates available." with the title "Oops!".
					if(result.equals("200")) {
						int version_code = 0;
						int currentAppVer = 0;
						String apkUrl = "";
						try {
							// getInt and getString throw if "version_code" or "url" is missing or
							// of the wrong type, which sends control to the inner catch.
							JSONObject jObject = new JSONObject(responseMessage);
							version_code = jObject.getInt("version_code");
							apkUrl = jObject.getString("url");
							PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
							currentAppVer = pInfo.versionCode;
							System.out.println("app currnt ver code:" + currentAppVer);
							System.out.println("app server ver code:" + version_code);
							// Strictly greater: server 13 against installed 12 downloads, 12
							// against 12 does not. The dialog stays open with a new message, and
							// the completion receiver closes it.
							if (version_code > currentAppVer) {
								progressBar.setMessage("Downloading apk..");
								downloadAPKFromUrl(apkUrl);
							} else {
								InfogeonUtil.showCustomToast(AppUpdatesCheckActivity.this, "No updates available.", "Error");
								if (progressBar != null) {
									progressBar.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Stores whatever was parsed before the failure. If version_code read
							// 13 but "url" was missing, 13 is saved; if version_code itself
							// failed, 0 is saved.
							editSharedPreferences.putInt("server_app_ver", version_code).commit();
							InfogeonUtil.showCustomToast(AppUpdatesCheckActivity.this, "No updates available.", "Error");
							if (progressBar != null) {
								progressBar.dismiss();
							}
						}
					}else{
						InfogeonUtil.showCustomToast(AppUpdatesCheckActivity.this, "No updates available.", "Oops!");
						if (progressBar != null) {
							progressBar.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (progressBar != null) {
						progressBar.dismiss();
					}
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Queues the download and returns at once. The result arrives through the onComplete receiver,
	 * which looks at the same path.
	 */
	private void downloadAPKFromUrl(String url) {
		try {
			String fileName = getExternalFilesDir("Garmevo/") + "/Apk/amazon.apk";
			File archiveFile = new File(fileName);
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// Download via Wi-Fi or mobile data
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setTitle("Amazon.apk");
            request.setVisibleInDownloadsUi(false);
			request.setDestinationInExternalFilesDir(this, "Garmevo/Apk", "amazon.apk");
			// Removes an earlier archive at the destination before the new request is queued.
			if (archiveFile.exists()) {
				archiveFile.delete();
			}
			lastDownload = downloadManager.enqueue(request);
			InfogeonUtil.showToast(AppUpdatesCheckActivity.this, "Please wait..Apk started downloading.");
		} catch (Exception e) {
			e.printStackTrace();
			if (progressBar != null) {
				progressBar.dismiss();
			}
			InfogeonUtil.showCustomToast(AppUpdatesCheckActivity.this, "Unable to download the update.", "Error");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onComplete);
		unregisterReceiver(onNotificationClick);
	}

	/**
	 * Every item is reported as handled; only home does anything.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out_left_in_details);
	}
}
