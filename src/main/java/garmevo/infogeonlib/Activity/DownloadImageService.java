/*
 * An IntentService that saves remote files to app-specific external storage. It handles a JSON
 * list of home files from the homeImages extra and a list of quiz image URLs from quizImages.
 * onHandleIntent reads the extras, the session cookie and the token. If the device is online, it
 * starts a thread that copies both batches into fields and downloads them while holding a lock on
 * the class, so batches from separate intents do not interleave. Home files are named by fid with
 * an extension picked from the MIME type, and each saved one triggers a broadcast; quiz images are
 * named by the hash of their URL. Existing files are skipped in both paths.
 */
package garmevo.infogeonlib.Activity;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.NoSSLv3SocketFactory;
import garmevo.infogeonlib.ImageDownload.Utils;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;

/**
 * <p/>
 * An {@link IntentService} subclass that downloads home files and quiz images
 * on a background thread.
 */
public class DownloadImageService extends IntentService {

    private static final String TAG = "DownloadService";
    /**
     * Static, so shared by all instances. They are set in onHandleIntent, and downloadFile adds
     * them as request headers.
     */
    private static String cookie;
    private static String token;
    private SharedPreferences sharedPreferences;
    Context context;
    DownloadManager downloadManager;
    /**
     * Per-batch state, together with homeimgaes. Each worker thread replaces both under the class
     * lock before it downloads.
     */
    ArrayList<String> allImages = new ArrayList<>();
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    String homeimgaes = "";
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Holds the most recent home file whose download was started.
     */
    File lastFile = null;


    public DownloadImageService() {
        super(DownloadImageService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

            Log.d(TAG, "Service Quiz Image Started!");
        System.out.println("ServiceQuiz Image Started!");

        System.out.println("ServiceQuiz Image Started!");
        System.out.println("Service Quiz Image Started!");
            // The service itself serves as the Context that downloadFiles uses to find external
            // storage.
            context = this;
            try {
                final String homeBatch = intent.getStringExtra("homeImages");
                final ArrayList<String> imageBatch = intent.getStringArrayListExtra("quizImages");
                sharedPreferences = getSharedPreferences("infogeon", context.MODE_PRIVATE);
                editSharedPreferences = sharedPreferences.edit();

                infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
                HashMap<String, String> map = InfogeonUtil.getCookieToken(this);
                cookie = map.get("Cookie");
                token = map.get("token");

                // When offline, the intent is finished with nothing downloaded and nothing queued
                // for later.
                if(InfogeonUtil.isOnline(this)) {

                    // onHandleIntent does not wait for this thread; the log line below runs
                    // while the downloads may still be going.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Locking on the class object makes worker threads from all intents
                            // run one at a time, since each one overwrites the shared batch
                            // fields.
                            synchronized (DownloadImageService.class) {
                            homeimgaes = homeBatch;
                            allImages = imageBatch;
                            try {
                                if (homeimgaes != null) {
                                    downloadFiles();
                                }
                                if (allImages != null) {
                                    for (int i = 0; i < allImages.size(); i++) {
                                        getBitmap(allImages.get(i));
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            }
                        }
                    }).start();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        Log.d(TAG, "Service quiz image Stopping!");
    }

    /**
     * Expects homeimgaes to be a JSON array of objects with filemime, fid and url keys. A parse
     * error or missing key stops the loop at that element, and files saved before it stay.
     */
    private void downloadFiles() {
        try {
            JSONArray jsonArray = new JSONArray(homeimgaes);

            // Home files go under the app's external files directory, in Garmevo/Files; mkdir
            // creates only this last level.
            File folder = new File(context.getExternalFilesDir("Garmevo/") + "/Files/");
            String filename = "";
            if (!folder.exists()) {
                folder.mkdir();
            }

                for (int i = 0; i < jsonArray.length(); i++) {

                    // A filemime containing "video" gives .mp4, one containing "gif" gives .gif,
                    // and anything else gives .png. For example, fid 42 with image/gif becomes
                    // 42.gif.
                    if (jsonArray.getJSONObject(i).getString("filemime").contains("video")) {
                        filename = ".mp4";
                    } else if (jsonArray.getJSONObject(i).getString("filemime").contains("gif")) {
                        filename = ".gif";
                    } else {
                        filename = ".png";
                    }

                    filename = jsonArray.getJSONObject(i).getString("fid") + filename;
                    File file = new File(folder, filename);
                    System.out.println("Service home  Started!" + file.getPath());
                    // A file already on disk under that name is not fetched again.
                    if (!file.exists()) {
                        lastFile = file;

                        downloadHomeFile(jsonArray.getJSONObject(i).getString("url"), file);
                    }

                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies one URL into the given file and, once the copy succeeds, broadcasts the home-image
     * action. Any failure is only logged, and no broadcast is sent for that file.
     */
    private void downloadHomeFile(String file_url, File file) {
        try {

            // Builds a TLS context with the default key and trust managers, wraps its socket
            // factory in NoSSLv3SocketFactory, and installs it and a fresh cookie manager as
            // process-wide defaults. Every later HttpsURLConnection and cookie lookup in the
            // process uses them.
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);
            NoSSLv3SocketFactory sf = new NoSSLv3SocketFactory(sslcontext.getSocketFactory());
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);

            URL url = new URL(file_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Allows 16.5 seconds to connect and 16.5 seconds per read. A stalled server makes
            // getInputStream or the copy throw once that time passes.
            conn.setConnectTimeout(16500);
            conn.setReadTimeout(16500);
            // HttpURLConnection follows redirects only within the same protocol, not between http
            // and https.
            conn.setInstanceFollowRedirects(true);
            InputStream content = conn.getInputStream();
            try {
                Utils.copyToFile(content, file);
            } finally {
                // The finally block closes the stream even when the copy throws.
                closeQuietly(content);
            }
            homeImageNotificationAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a download with the system DownloadManager instead of copying directly. The request
     * carries the stored cookie and token headers, allows Wi-Fi and mobile networks, and saves
     * into Garmevo/Files under the app's external files directory. Any exception is discarded
     * without logging.
     */
    private void downloadFile(String url, String FileName) {
        try {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.addRequestHeader("Cookie", cookie);
            request.addRequestHeader("token", token);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle(FileName);
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(getApplicationContext(), "Garmevo/Files", FileName);
            downloadManager.enqueue(request);
        } catch (Exception e) {

        }
    }
    /**
     * Names the file with the decimal text of url.hashCode(); a hash of -12345 gives "-12345".
     * URLs with equal hash codes map to one file, and whichever is saved first stays.
     */
    private void getBitmap(String url) {
        try {
            String FileName =String.valueOf(url.hashCode());

            // mkdirs also creates missing parent levels, unlike the single-level mkdir used for
            // home files.
            File folder = new File(getApplicationContext().getExternalFilesDir("Garmevo"), "/Images");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(folder, FileName);
            if(!file.exists()) {
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, null, null);
                NoSSLv3SocketFactory sf = new NoSSLv3SocketFactory(sslcontext.getSocketFactory());
                CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
                HttpsURLConnection.setDefaultSSLSocketFactory(sf);

                URL LOAD_TED_URL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) LOAD_TED_URL.openConnection();
                conn.setConnectTimeout(16500);
                conn.setReadTimeout(16500);
                conn.setInstanceFollowRedirects(true);
                InputStream content = conn.getInputStream();
                try {
                    Utils.copyToFile(content, file);
                } finally {
                    closeQuietly(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close errors are logged and absorbed, so they cannot replace an exception thrown by the
     * copy.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Sent once for each saved home file. Because the intent carries CATEGORY_DEFAULT, a
     * receiver's filter must list that category along with the action.
     */
    public void homeImageNotificationAction() {
        Intent notifyingAction = new Intent();
        notifyingAction.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_HOME_IMAGE_RESPONSE");
        notifyingAction.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(notifyingAction);

    }
}
