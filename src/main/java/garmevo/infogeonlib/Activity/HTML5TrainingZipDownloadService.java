/*
 * Handles one download per intent. onHandleIntent copies docid, position and url into fields and,
 * when the device is online, runs startDownload on a worker thread that it joins. startDownload
 * streams the response into the zip file with progress broadcasts; unZIPFolder then extracts it
 * and uses listf to look for an index.html or story.html page. The zip is deleted on success and
 * the extracted folder on failure. Each step reports through trainingZipDownloadDataRecevier, and
 * the static downloadId map holds a docid from the start of its download until a final outcome
 * removes it.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import garmevo.infogeonlib.Util.InfogeonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one training zip into <external files>/Garmevo/HTML5/<docid>.zip, unzips it to
 * <docid>_unZipped/, and reports progress and results by broadcast.
 */
public class HTML5TrainingZipDownloadService extends IntentService {
	private static final String TAG = "DownloadService";
	public final static int STATUS_RUNNING = 0;
	public final static int STATUS_FINISHED = 1;
	public final static int STATUS_ERROR = 2;
	/**
	 * Static map keyed by docid and shared by all instances; an entry holds 1 while that docid is
	 * downloading.
	 */
	public static HashMap<String, Integer> downloadId = new HashMap<String, Integer>();
	boolean isFirstTimeTraining;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editsharedPreferences;
	String url = "";
	private static String token;
	private static String cookie;

	HashMap<String, String> trainingTakenList = new HashMap<String, String>();
	HashMap<String, String> trainingTakenScore = new HashMap<String, String>();
	String uniqueDeviceId = "";

	private String clickedTrainingId="";
	private String clickedPosition="";
	private String clickedUrl="";
	private static String type;
	private static String[] deleteTrainingsNids;

	public HTML5TrainingZipDownloadService() {
		super(HTML5TrainingZipDownloadService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Training zip Service Started!");
		try {
			sharedPreferences = getSharedPreferences("infogeon",
					Context.MODE_PRIVATE);
			HashMap<String, String> cookieToken=InfogeonUtil.getCookieToken(HTML5TrainingZipDownloadService.this);
			cookie=cookieToken.get("Cookie");
			token=cookieToken.get("token");
			clickedTrainingId=intent.getStringExtra("docid");
			clickedPosition=intent.getStringExtra("position");
			clickedUrl=intent.getStringExtra("url");
			downloadAllFlag=intent.getBooleanExtra("downloadAll",false);
			// When offline, nothing is downloaded and no broadcast is sent.
			if (InfogeonUtil.isOnline(getApplicationContext())) {
				// The download runs on its own thread, and onHandleIntent waits for it so the next
				// intent cannot overwrite the clicked* fields this thread reads.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						downloadId.put(clickedTrainingId, 1);
						startDownload(clickedUrl);

					}
				});
				thread.start();
				thread.join();
			}
		} catch (Exception e) {
		}
		Log.d(TAG, "Training zip Service Stopping!");
	}

	private void startDownload(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		try{
			System.out.println("doin background" + url);
			HttpGet getRequest = new HttpGet();
			getRequest.setURI(new URI(url.trim()));

			HttpResponse response = httpclient.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			String resultVal = response.getStatusLine().getReasonPhrase();
			HttpEntity entity = response.getEntity();
			String CODE = String.valueOf(statusCode);
			System.out.println("Lenght of file CODE: "+statusCode);
			System.out.println("Lenght of file Res val: "+resultVal);

			String zipFileName = clickedTrainingId+".zip";
			if (entity != null) {
				// getContentLength is negative when the server sends no length, which sends the
				// loop below into the bytes-read branch.
				long len1 = entity.getContentLength();
				int len = (int) len1;

				System.out.println("Lenght of file: " + len);
				File sdCard = new File(getExternalFilesDir("Garmevo"), "/HTML5");
				if (!sdCard.exists()) {
					sdCard.mkdirs();
				}

				File odirectory = new File(sdCard, zipFileName);
				// Comparing canonical paths keeps a docid containing ".." from writing outside the
				// HTML5 folder.
				if (!isInsideFolder(sdCard, odirectory)) {
					throw new IOException("Invalid file name: " + zipFileName);
				}

				FileOutputStream fos = new FileOutputStream(odirectory);
				InputStream is = entity.getContent();

				byte[] buffer = new byte[1024];
				int len2 = 0;

				long total = 0;
				long percent = 0;
				while ((len2 = is.read(buffer)) != -1) {
					total = total + len2;

					// report a percentage when the length is known, otherwise the bytes read
					if (len > 0) {
						// For example, 512000 of 1024000 bytes gives 50. A broadcast goes out
						// after each read of up to 1024 bytes, so a 1 MB file sends about a
						// thousand of them.
						percent = (total * 100) / len;
						trainingZipDownloadDataRecevier((int) percent, false, "", false);

					} else {
						percent = (int) total;
						trainingZipDownloadDataRecevier((int) percent, false, "", false);
					}
					fos.write(buffer, 0, len2);
				}

				// marker value signalling that the download is complete
				percent = 1500000;
				// This is sent before the status code is checked, so it also goes out for
				// responses other than 200.
				trainingZipDownloadDataRecevier((int) percent, false, "", false);
				fos.flush();
				fos.close();
				is.close();
			}


			System.out.println("previous onpost");
			// Only status 200 leads to extraction; any other code is reported as a network error.
			if (CODE.equals("200")) {
				unZIPFolder(zipFileName);
			} else {
				downloadId.remove(clickedTrainingId);
				trainingZipDownloadDataRecevier(-1, true, "Network error. Training not downloaded.", false);

			}
			System.out.println("onpost");
		} catch (Exception e) {
			downloadId.remove(clickedTrainingId);
			trainingZipDownloadDataRecevier(-1, true, "Network error. Training not downloaded.", false);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	private String haveIndex="";
	/**
	 * Extracts the zip with DecompressZipFile into <docid>_unZipped/ after checking that both
	 * paths stay under the HTML5 folder, then calls listf to fill haveIndex. If an entry page is
	 * found, it reports success with isUnzipped set to true and deletes the zip. Otherwise it
	 * deletes the extracted folder and reports failure. haveIndex is cleared after success so the
	 * next intent starts empty.
	 */
	public void unZIPFolder(String zipFileName) {
		try {
			File sdCard = new File(getExternalFilesDir("Garmevo"), "/HTML5");

			String zipFile = sdCard.getPath()+"/" + zipFileName;
			String unzipLocation = sdCard.getPath()+"/"+ clickedTrainingId+"_unZipped/";
			if (!isInsideFolder(sdCard, new File(zipFile)) || !isInsideFolder(sdCard, new File(unzipLocation))) {
				throw new IOException("Invalid file name: " + zipFileName);
			}
			DecompressZipFile d = new DecompressZipFile(zipFile, unzipLocation);

			d.unzipNew(null);

			File zipfile = new File(zipFile);
			File unZipFile = new File(unzipLocation);
			listf(unzipLocation);

			if (!haveIndex.equals("")) {
				haveIndex="";
				trainingZipDownloadDataRecevier(-1, true, "File successfully downloaded and extracted.", true);
				downloadId.remove(clickedTrainingId);
				// delete the zip file
				if (zipfile.exists()) {
					zipfile.delete();
				}
			} else {
				trainingZipDownloadDataRecevier(-1, true, "File not successfully downloaded and extracted.", false);
				deleteDirectory(unZipFile);
				downloadId.remove(clickedTrainingId);
			}
		} catch (Exception e) {

			trainingZipDownloadDataRecevier(-1, true, "File not successfully downloaded and extracted.", false);
			downloadId.remove(clickedTrainingId);
			e.printStackTrace();
		}
	}


	/**
	 * Uses the same recursive search as the activity's listf but stores the match in haveIndex. A
	 * null listFiles result for a missing directory ends in a caught exception, leaving haveIndex
	 * unchanged.
	 */
	public void listf(String directoryName) {
		try{
			File directory = new File(directoryName);

			// get all the files from a directory
			File[] fList = directory.listFiles();
			for (File file : fList) {
				if (file.isFile()) {
					if(file.getName().endsWith("index.html") || file.getName().endsWith("story.html")){
						haveIndex=file.getAbsolutePath();
					}
				} else if (file.isDirectory()) {
					listf(file.getAbsolutePath());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The appended separator makes a sibling such as HTML5x fail the prefix test, and canonical
	 * paths resolve ".." and symlinks first. For example, base /a/HTML5 and target
	 * /a/HTML5/../x.zip resolve to /a/x.zip, which fails.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Deletes children depth first because File.delete removes only empty directories. Returns the
	 * result of deleting path itself, which is false when path did not exist.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Copied from the intent's downloadAll extra and echoed in every broadcast.
	 */
	boolean downloadAllFlag=false;
	/**
	 * Every broadcast carries the clicked position under pos and the docid under position, along
	 * with the finish flag, progress, message and unzip flag. Final messages use progress -1.
	 * Receivers must register for this action string to receive the broadcasts.
	 */
	public void trainingZipDownloadDataRecevier(int progress, boolean finish, String msg, boolean isUnzipped) {
		Intent intent = new Intent();
		intent.putExtra("fromService", true);
		intent.putExtra("pos", clickedPosition);
		intent.putExtra("position", clickedTrainingId);
		intent.putExtra("fileDownloaded", finish);
		intent.putExtra("fileProgress", progress);
		intent.putExtra("message", msg);
		intent.putExtra("fileUnZiped", isUnzipped);
		intent.putExtra("downloadAll",downloadAllFlag);
		intent.setAction("garmevo.infogeon.intent.action.FILE_HTML5_DOWNLOAD_RESPONSE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
