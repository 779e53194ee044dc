/*
 * Shows the signed-in user's name, email and group roles, and carries out logout. The profile
 * comes from the "infogeon" preferences and the groups from the local database. Logout goes from a
 * confirmation dialog to a Firebase sign-out. When online, it then asks the server to drop this
 * device's push token; either way it ends in finishLogout. finishLogout wipes local files and app
 * data, clears preferences and restarts at LoginActivity in a fresh task.
 */
package garmevo.infogeonlib.Activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class BasicInformationActivity extends AppCompatActivity {
	ImageView im_back, im_search;
	LinearLayout basicInfoLL;
	CustomFontTextView tvFirstName, tvLastName, tvGroupMemberOf, tvGroupManagerOf, tvMobileNo, tvEmail;
	CustomFontTextView resetPassword, logout, dummyTv;
	private SharedPreferences sharedPreferences;
	/**
	 * Set in onCreate and read by the background push-token call.
	 */
	private static String cookie, token;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	String isAmazon = "";
	Tracker tracker;
	/**
	 * Kept so onStop can dismiss the logout dialog.
	 */
	AlertDialog adMainOutbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_information);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
		toolbar.setTitle("Basic Information");
		toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		isAmazon = getResources().getString(R.string.isAmazon);
		sharedPreferences = getApplication().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
		infogeonDatabaseHandler = new InfogeonDatabaseHandler(getApplication());

		HashMap<String, String> hashMap = InfogeonUtil.getCookieToken(getApplication());
		cookie = hashMap.get("Cookie");
		token = hashMap.get("token");

		tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
		basicInfoLL = (LinearLayout) findViewById(R.id.basicInfoLL);
		tvFirstName = (CustomFontTextView) findViewById(R.id.tvFirstName);
		tvLastName = (CustomFontTextView) findViewById(R.id.tvLastName);
		tvGroupMemberOf = (CustomFontTextView) findViewById(R.id.tvGroupMemberOf);
		tvGroupManagerOf = (CustomFontTextView) findViewById(R.id.tvGroupManagerOf);
		tvMobileNo = (CustomFontTextView) findViewById(R.id.tvMobileNo);
		tvEmail = (CustomFontTextView) findViewById(R.id.tvEmail);
		resetPassword = (CustomFontTextView) findViewById(R.id.resetPassword);
		logout = (CustomFontTextView) findViewById(R.id.logout);
		dummyTv = (CustomFontTextView) findViewById(R.id.dummyTv);
		im_back = (ImageView) findViewById(R.id.im_back_button);

		showUserData();

	}

	/**
	 * Groups whose getGroupAdmin() is 0 go to the member list and any other value goes to the
	 * manager list. Each name is followed by ", ". For example, A(0), B(1) and C(0) give member
	 * "A, C, " and manager "B, ". With no groups, both fields are empty.
	 */
	public void showUserData() {
		String userName = sharedPreferences.getString("first_name", "");
		String lastName = sharedPreferences.getString("last_name", "");
		String email = sharedPreferences.getString("email_id", "");
		sharedPreferences.getString("user_phone", "");
		List<UserGroupBean> userGroupBeans = infogeonDatabaseHandler.getUserGroupData(-1);
		String adminGroup = "";
		String memberGroup = "";
		for (UserGroupBean userGroup : userGroupBeans) {
			if (userGroup.getGroupAdmin() == 0) {
				memberGroup = memberGroup + userGroup.getGroupName() + ", ";
			} else {
				adminGroup = adminGroup + userGroup.getGroupName() + ", ";
			}
		}

		tvFirstName.setText(userName);
		tvLastName.setText(lastName);
		tvEmail.setText(email);
		tvGroupMemberOf.setText(memberGroup);
		tvGroupManagerOf.setText(adminGroup);

		resetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), ForgotPassword.class);
				startActivity(intent);
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutPopup();
			}
		});
	}

	/**
	 * Only "Logout" goes on; "Cancel" just closes the dialog, and the dialog can't be dismissed
	 * any other way. Failures to build it are reported to the tracker when one exists.
	 */
	private void showLogoutPopup() {
		try {
			AlertDialog.Builder adMain = new AlertDialog.Builder(this);
			adMain.setCancelable(false).setTitle("Alert!").setMessage("Are you sure you want to log-out? Logging out will result in loss of all the downloaded data.")
					.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							logoutServer();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			adMainOutbox = adMain.show();
		} catch (Exception e) {
			if (tracker != null) {
				tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
			}
		}
	}

	/**
	 * Sign-out errors are swallowed so that local logout still runs. Offline logout skips the
	 * server call and finishes at once.
	 */
	private void logoutServer() {
		try {
			FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
			firebaseAuth.signOut();
		} catch (Exception e) {
		}
		if (InfogeonUtil.isOnline(this)) {
			deletePushNotificationToken();
		} else {
			finishLogout();
		}
	}

	/**
	 * Files are removed first, then the system-level data wipe, then the preference keys. The user
	 * is sent to login last.
	 */
	private void finishLogout() {
		clearApplicationData();
		deleteAppData();
		SharedPreferences sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
		sharedPreferences.edit().remove("token").commit();
		sharedPreferences.edit().remove("uid").commit();
		sharedPreferences.edit().remove("Cookie").commit();
		sharedPreferences.edit().remove("already_login").commit();
		sharedPreferences.edit().remove("username").commit();
		sharedPreferences.edit().remove("is_company_admin").commit();
		// clear() drops every remaining key in "infogeon", including any not removed one by one
		// above.
		sharedPreferences.edit().clear().commit();
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK empties the task, so back can't return to screens from the
		// signed-in session. NO_HISTORY keeps LoginActivity out of the back stack once it is left.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * On KitKat (API 19) and later, this uses ActivityManager.clearApplicationUserData. Older
	 * releases run the shell command "pm clear <package>" instead. Failures are only printed.
	 */
	private void deleteAppData() {
		try {
			if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.clearApplicationUserData();
			} else {
				String packageName = this.getApplicationContext().getPackageName();
				Runtime runtime = Runtime.getRuntime();
				runtime.exec("pm clear " + packageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// to delete app data
	public void clearApplicationData() {
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteFile(new File(appDir, s));
				}
			}
		}

		deleteDirectory(this.getExternalFilesDir("Garmevo"));
		deleteDirectory(this.getExternalFilesDir("Image"));
		deleteDirectory(this.getExternalFilesDir("User"));
		deleteDirectory(this.getExternalFilesDir("Voice"));
	}

	/**
	 * Overloads Context.deleteFile(String) with a File argument. A directory's contents are
	 * removed recursively, but the directory itself is kept. A plain file is deleted, and null
	 * returns true.
	 */
	public static boolean deleteFile(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			boolean success = true;
			// One failed child makes the result false for good, but the loop still tries the
			// remaining children. With files a and b where only b fails, a is deleted and the
			// result is false.
			for (int i = 0; i < children.length; i++) {
				boolean delete = deleteFile(new File(dir, children[i]));
				if (delete && success) {
					success = true;
				} else {
					success = false;
				}
			}
			return success;
		} else if (dir != null) {
			return dir.delete();
		} else {
			return true;
		}
	}

	/**
	 * Null returns false. Otherwise the contents are removed depth-first and the directory itself
	 * is deleted. The result reflects only that last delete, so it is false if the directory does
	 * not exist or a child could not be removed.
	 */
	public static boolean deleteDirectory(File directory) {
		if (directory == null) {
			return false;
		}
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (directory.delete());
	}

	/**
	 * The local token is the push registration id and hides the static auth token, so the class
	 * name is needed to pass the auth token. The response is kept only on "200", but onPostExecute
	 * ignores it and always finishes logout, even if the server call fails.
	 */
	private void deletePushNotificationToken() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String response = "";
				try {
					String token = sharedPreferences.getString("registration_id", "");
					String result = WebServiceUtil.callWebServiceDeletePushToken(cookie, BasicInformationActivity.token, token);
					if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
						System.out.println("Successs>>>" + result);
						response = result;
					}
				} catch (Exception e) {
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplication(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				finishLogout();
			}
		}.execute(null, null, null);
	}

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
		overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
	}

	/**
	 * Closes any open logout dialog when the activity stops, so it is not left on a window that is
	 * no longer shown; errors are ignored.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (adMainOutbox != null) {
				adMainOutbox.dismiss();
			}
		} catch (Exception e) {

		}
	}
}
