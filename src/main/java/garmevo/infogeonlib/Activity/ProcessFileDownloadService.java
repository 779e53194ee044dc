/*
 * Downloads files through the system DownloadManager and broadcasts progress for each one. Each
 * intent carries a file id, name, url, list position and format; onHandleIntent loads cookie and
 * token headers into static fields and, when online, hands a copy of the intent's values to a new
 * thread. That thread enqueues the request, records the DownloadManager id in the shared
 * downloadId map, then keeps querying status and broadcasting progress until success, failure or
 * an exception, removing the map entry in each of those cases.
 */
package garmevo.infogeonlib.Activity;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProcessFileDownloadService extends IntentService {

    /**
     * Shared by all service instances and their download threads, which run side by side. Maps a
     * file id to its DownloadManager id while that download is in progress. The entry is removed
     * once the download succeeds or fails.
     */
    public static Map<String,Long> downloadId=Collections.synchronizedMap(new HashMap<String,Long>());
    DownloadManager downloadManager;
    String url,pos,format,fileName,fid;
    /**
     * Static and overwritten by every intent; each download thread reads them only when it builds
     * its request.
     */
    private static String cookie, token;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editsharedPreferences;
    /**
     * Not copied per job: every broadcast, from any running thread, sends the value set by the
     * latest intent.
     */
    boolean downloadAllFlag = false;

    public ProcessFileDownloadService() {
        super(ProcessFileDownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        fid= workIntent.getStringExtra("fid");
        fileName= workIntent.getStringExtra("filename");
        url= workIntent.getStringExtra("url");
        pos= workIntent.getStringExtra("position");
        format= workIntent.getStringExtra("format");
        downloadAllFlag = workIntent.getBooleanExtra("downloadAll",false);

        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);

        HashMap<String, String> headerMap=InfogeonUtil.getCookieToken(ProcessFileDownloadService.this);
        cookie = headerMap.get("Cookie");
        token = headerMap.get("token");

        // When offline no thread starts and nothing is broadcast, so receivers hear nothing for
        // this request.
        if(InfogeonUtil.isOnline(getApplicationContext())){

            // Starting a separate thread lets onHandleIntent return right away, so the service can
            // take the next intent while this download is still being polled. The thread gets this
            // intent's values, which the next intent overwrites in the fields.
            final String jobFid = fid, jobFileName = fileName, jobUrl = url, jobPos = pos, jobFormat = format;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadFile(jobFid, jobFileName, jobUrl, jobPos, jobFormat);
                }
            });
            thread.start();
        }
    }

    private void downloadFile(String fid, String fileName, String url, String pos, String format) {

        Cursor cursor = null;
        try{
            downloadManager = (DownloadManager) this.getSystemService(this.DOWNLOAD_SERVICE);

            Uri Download_Uri = Uri.parse(url);

            DownloadManager.Request request= new DownloadManager.Request(Download_Uri);

            request.addRequestHeader("Cookie", ProcessFileDownloadService.cookie);
            request.addRequestHeader("token", ProcessFileDownloadService.token);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle(fileName);
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Saved in the app's external files directory as Garmevo/Files/<fid>.<format>.
            request.setDestinationInExternalFilesDir(getApplicationContext(), "Garmevo/Files/", fid+"."+format);

            long lastDownload = downloadManager.enqueue(request);
            // A second request for the same fid replaces the stored id, so the polling loop and
            // the later removal then refer to the newer download.
            downloadId.put(fid,lastDownload);

            // First broadcast: progress 1 with status true tells receivers the download has
            // started.
            sendServiceDataReceiver(1,true,pos,fid,"");

            boolean downloading = true;
            while (downloading) {

                // Each pass builds a fresh query by id and reads one row; if no row comes back,
                // getInt throws and the catch below reports failure.
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId.get(fid));

                cursor = downloadManager.query(q);
                cursor.moveToFirst();
                int bytes_downloaded = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                int bytes_total = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                // On success the loop still finishes this pass, so the last broadcast below
                // carries the real percentage, status false and "File Downloaded".
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    downloading = false;
                    downloadId.remove(fid);
                } else if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    // Failure reports 100 with status false and breaks before the progress
                    // broadcast, so receivers get exactly one message for it.
                    downloading = false;
                    downloadId.remove(fid);
                    sendServiceDataReceiver(100,false,pos,fid,"Network error. File not downloaded");
                    cursor.close();
                    break;
                }

                // Multiplying by a long keeps files above about 21 MB from overflowing int; e.g.
                // 512 of 2048 bytes gives 51200/2048 = 25, and an unknown or zero total gives 0.
                int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100l) / bytes_total) : 0;
                if(downloading){
                    sendServiceDataReceiver(dl_progress,downloading,pos,fid,"");
                } else {
                    sendServiceDataReceiver(dl_progress,downloading,pos,fid,"File Downloaded");
                }

                cursor.close();
            }
        }catch (Exception e){
            // Any exception, from parsing the url through enqueue or a cursor read, closes the
            // cursor, drops the map entry and reports failure like the failed-status case but with
            // a different message.
            if (cursor != null) cursor.close();
            downloadId.remove(fid);
            sendServiceDataReceiver(100,false,pos,fid,"File not downloaded");
        }

    }

    // Broadcast file download progress and status
    private void sendServiceDataReceiver(int dl_progress,boolean status,String position,String fid,String msg){
        Intent intentSend = new Intent();
        intentSend.putExtra("dl_progress",dl_progress);
        intentSend.putExtra("status", status);
        intentSend.putExtra("pos", position);
        intentSend.putExtra("fid", fid);
        intentSend.putExtra("message", msg);
        intentSend.putExtra("downloadAll", downloadAllFlag);
        // A receiver's intent filter must list this action and the DEFAULT category to match this
        // broadcast.
        intentSend.setAction("garmevo.infogeon.intent.action.FILE_SERVICE_DOWNLOAD_RESPONSE");
        intentSend.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intentSend);
    }
}
