/*
 * Fetches leaderboard data for one group and stores it as a raw JSON string, then tells listeners
 * it is done. The group id comes from the "gid" extra of the incoming intent. The session cookie
 * and token are read the same way as in the other download services. A completion broadcast
 * carrying the same gid is sent after each fetch attempt that gets a response, whether or not
 * anything was stored.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.HashMap;

public class DownloadLeaderBoardService extends IntentService {
    private static final String TAG = "DownloadService";
    /**
     * Static, so the value is shared by all instances and refreshed on each intent.
     */
    private static String token;
    private static String cookie;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Set from the intent before the fetch, and reused in the completion broadcast so receivers
     * can tell which group finished.
     */
    String gid;

    public DownloadLeaderBoardService(String name) {
        super(DownloadLeaderBoardService.class.getName());
    }

    /**
     * Android creates services through a public no-argument constructor. The string is the worker
     * thread's name.
     */
    public DownloadLeaderBoardService() {
        super("DownloadLeaderBoardService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(DownloadLeaderBoardService.this);

            HashMap<String, String> cookieTokenMap = InfogeonUtil.getCookieToken(DownloadLeaderBoardService.this);
            cookie = cookieTokenMap.get("Cookie");
            token = cookieTokenMap.get("token");

            // A null intent throws here. The exception is logged, so nothing is fetched and no
            // broadcast is sent.
            gid = intent.getStringExtra("gid");

            // When the device is offline nothing is fetched and no broadcast is sent.
            if(InfogeonUtil.isOnline(DownloadLeaderBoardService.this)) {
                getAllLeaderBoardData();
            }

        } catch (Exception e) {
            Log.e(TAG, "Leaderboard download failed", e);
        }
    }

    public void getAllLeaderBoardData() {
        // Not wrapped in its own try, so any exception here skips the broadcast and is logged
        // in onHandleIntent.
        String jsonString=WebServiceUtil.callWebServiceLeaderboardData(cookie, token,gid);

        if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && jsonString.length() > 50) {
            // The whole response body is stored under gid without being parsed. Responses with a
            // non-"200" status, or of 50 characters or fewer, are not stored.
            infogeonDatabaseHandler.insertLeaderboardData(gid,jsonString);
        }

        // Reached even when nothing was stored, so receivers get Success = 1 either way.
        leaderboardDownloadComplete();
    }

    public void leaderboardDownloadComplete()
    {
        Intent intent = new Intent();
        intent.putExtra("Success", 1);
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_LEADERBBOARD_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("gid",gid);
        DownloadLeaderBoardService.this.sendBroadcast(intent);
    }
}
