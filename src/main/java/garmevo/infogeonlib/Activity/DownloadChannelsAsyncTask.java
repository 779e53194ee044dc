/*
 * Downloads the content list changed since the stored pull time, stores it in bulk, and broadcasts
 * an action saying channel data arrived. getAllChannelsData puts the context, preferences and
 * database handler into fields that the background task and channelNotificationAction read, so it
 * must run before channelNotificationAction is used. The broadcast and the new pull time happen
 * only when a non-empty list was inserted with a positive result.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

import org.json.JSONArray;

public class DownloadChannelsAsyncTask {
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Needed by channelNotificationAction to send the broadcast; it is null until
     * getAllChannelsData has run.
     */
    Context context;

    public void getAllChannelsData(Context context, String cookie, String token) {
        sharedPreferences = context.getSharedPreferences("infogeon", context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        this.context = context;

        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String res = "";
                try {
                    String last_pulled_time = sharedPreferences.getString("last_contents_pulled_time", "0");
                    String response = WebServiceUtil.callWebServiceContentList(cookie, token, last_pulled_time);
                    // Read response just if the message code is 200 or not
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        // Responses of 50 characters or fewer count as no new data and leave res
                        // as "".
                        if (response.length() > 50) {
                            res = response;
                            // Throws if the response is not a JSON array
                            new JSONArray(res);
                            // Parsing is left to JSONUtil. An empty list skips the insert, the
                            // time update and the broadcast.
                            List<ContentListDataBean> lst = JSONUtil.parseJSONContentList(res);
                            if (lst.size() > 0) {
                                long resultCategory = infogeonDatabaseHandler.insertContentsBulkData(lst);
                                System.out.println("content list inserted" + resultCategory);
                                if (!res.equals("") && resultCategory > 0) {
                                    // Set last pulled time
                                    editSharedPreferences.putString("last_contents_pulled_time", InfogeonUtil.getUnixTime()).commit();
                                    // Called on the background thread after the new pull time is
                                    // committed, so receivers can already read the updated time.
                                    channelNotificationAction(1);
                                }
                            }
                            String lastContentsPulledTime = sharedPreferences.getString("last_contents_pulled_time", "0");
                            System.out.println("home last pulled channel download channel>>>>" + lastContentsPulledTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;
            }
        }.execute(null, null, null);
    }


    /**
     * Sends an implicit broadcast with the DATA_PROCESS_CHANNEL_RESPONSE action and a "Success"
     * int extra; the one caller here passes 1.
     */
    public void channelNotificationAction(int success) {
        System.out.println("all channel data downsss>>>");
        Intent notifyingAction = new Intent();
        notifyingAction.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_CHANNEL_RESPONSE");
        notifyingAction.putExtra("Success", success);
        // Every category on a broadcast must also be in a receiver's intent filter, so receivers
        // must list DEFAULT as well as the action.
        notifyingAction.addCategory(Intent.CATEGORY_DEFAULT);
        context.sendBroadcast(notifyingAction);

    }
}
