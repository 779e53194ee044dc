/*
 * Shows a splash screen, then routes the user either to the home screen or to onboarding, based on
 * a login flag in the "infogeon" shared preferences file. onCreate first stores a device ID in
 * that file if it is missing. If Play Services is usable, it then reads any GCM registration ID
 * saved there, and starts a thread that waits about three seconds before calling launchActivity.
 * The registration ID is only reused when the app versionCode saved with it matches the installed
 * one. registerInBackground and storeRegistrationId obtain and save a new ID together with that
 * versionCode.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class LauncherActivity extends Activity {

	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Preference key for the GCM registration ID in the "infogeon" file; PROPERTY_APP_VERSION
	 * below keys the versionCode saved with it.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";

	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog when the problem can be resolved by
	 * the user.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String TAG = "GCMDemo";

	GoogleCloudMessaging gcm;
	String regid;
	Handler refresh = new Handler(Looper.getMainLooper());
	public static String cookie;

	/**
	 * Reassigned by registerDeviceId, isAlreadyLogin and getGCMPreferences, each time to the same
	 * "infogeon" preferences file.
	 */
	public SharedPreferences sharedPreferences;
	String uniqueDeviceId;
	public SharedPreferences.Editor editSharedPreferences;

	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_launcher);
		activity = this;

		// Must come after activity is assigned above, because registerDeviceId passes activity to
		// InfogeonUtil.getAndroidID.
		registerDeviceId();
		try {

			// GCM setup is skipped when Play Services is unavailable; checkPlayServices may
			// already have shown a dialog or finished the activity.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = getRegistrationId(getApplicationContext());
				Log.d(TAG, regid);

				// getRegistrationId returns "" both when no ID is stored and when the stored one
				// belongs to another app version, so regid is never null here.
				if (regid.isEmpty()) {
					System.out.println("RegistrationId is Empty");
				} else {
					System.out.println("RegistrationId ???" + regid);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// permitAll lifts the thread policy on API levels above Gingerbread, so work such as
		// network access on the main thread is not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Splash delay before moving on to the next screen
		Thread splashThread = new Thread() {
			@Override
			public void run() {

				try {
					int waited = 0;

					// Thirty sleeps of 100 ms give a splash of roughly 3000 ms.
					while (waited < 3000) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {

					// Placed in finally so navigation still happens if the wait is interrupted; it
					// runs on splashThread, not the UI thread.
					launchActivity();
				}

			}
		};

		splashThread.start();

	}

	private void registerDeviceId() {
		sharedPreferences = getSharedPreferences("infogeon",
				Context.MODE_PRIVATE);
		// An empty default means no ID has been saved yet, so one is generated and stored once.
		String uniqueId = sharedPreferences.getString("unique_device_id", "");
		if (uniqueId.isEmpty()) {
			editSharedPreferences = sharedPreferences.edit();
			uniqueId = InfogeonUtil.getAndroidID(activity);
			// commit writes synchronously, so the read below sees the new value.
			editSharedPreferences.putString("unique_device_id", uniqueId)
					.commit();
		}
		System.out.println("UNIQUE DEVICE ID: "
				+ sharedPreferences.getString("unique_device_id", ""));
	}

	private void launchActivity() {

		if (isAlreadyLogin()) {
			// The three background services start only when online; the home screen opens whether
			// or not the device is online.
			if (InfogeonUtil.isOnline(this)) {
				startService(new Intent(this,
						ConnectionPushDataToSever.class));
				startService(new Intent(this, DownloadService.class));
				startService(new Intent(this, DownloadLeadService.class));
			}
			Intent intent = new Intent(this, HomePageActivity.class);
			System.out.println("launch oncreate pos>>"
					+ getIntent().getIntExtra("bottom_pos", 0));
			// Forwards the caller's bottom_pos extra, defaulting to 0, to the home screen.
			intent.putExtra("bottom_pos",
					getIntent().getIntExtra("bottom_pos", 0));

			startActivity(intent);
		} else {

			// Not logged in: posts to the UI thread, which starts another thread that waits 2 ×
			// 500 ms. The onboarding screen therefore appears about 4 s after launch in total.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					new Thread() {

						@Override
						public void run() {

							try {
								int waited = 0;

								while (waited < 1000) {
									sleep(500);
									waited += 500;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								Intent intent = new Intent(activity,
										OnBoardAppInfoActivity.class);
								startActivity(intent);
							}
						}
					}.start();
				}
			});

		}
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	private Boolean isAlreadyLogin() {
		Boolean loginStatus = false;

		sharedPreferences = getSharedPreferences("infogeon",
				Context.MODE_PRIVATE);
		// Missing key counts as not logged in.
		loginStatus = sharedPreferences.getBoolean("already_login", false);
		return loginStatus;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Check device for Play Services APK.
		checkPlayServices();
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		// Both failure branches return false; only an unrecoverable error also closes this
		// activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(LauncherActivity.PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// With no saved version the default Integer.MIN_VALUE differs from the installed
		// versionCode (unless that is also MIN_VALUE), so the stored ID is ignored.
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * The context argument is not used; the ID data shares the "infogeon" file with the device ID
	 * and login flag.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		sharedPreferences = getSharedPreferences("infogeon",
				Context.MODE_PRIVATE);
		return sharedPreferences;

	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Wraps the checked exception so callers need no throws clause.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// gcm.register blocks on the network, so it runs in doInBackground. An IOException only
		// ends up in msg, and onPostExecute ignores msg, so failures are not surfaced.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}
					Log.d("TAG", "Entered register in bg");
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// Saves the ID with the current versionCode only after register succeeds,
					// which lets getRegistrationId detect a later app update.
					storeRegistrationId(getApplicationContext(), regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null, null, null);
	}

	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences gettingPreferences = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = gettingPreferences.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent to this activity bypasses the splash and login check and goes straight to
		// the home screen with its bottom_pos (default 0).
		int pos = intent.getIntExtra("bottom_pos", 0);
		Intent intent_new = new Intent(this, HomePageActivity.class);
		intent_new.putExtra("bottom_pos", pos);
		startActivity(intent_new);

	}

}
