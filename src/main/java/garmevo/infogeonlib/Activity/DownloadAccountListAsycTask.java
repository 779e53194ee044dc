/*
 * Pulls the account list from the server in a background AsyncTask and mirrors it into the local
 * database. Local accounts whose guid the server no longer returns are deleted, and the returned
 * accounts are inserted. When the server reply names any account, a broadcast announces that
 * account data was processed. The request time is saved in the "infogeon" preferences as the next
 * call's since-value, but only after a delete or an insert reports rows affected.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadAccountListAsycTask {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    Context ctx;
    /**
     * Returns at once; the work runs in doInBackground. The fields are reassigned on each call,
     * and ctx is kept for the later broadcast.
     */
    public void getAllAccountsData(final Context context,final String cookie,final String token){
        sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        this.ctx = context;
        infogeonDatabaseHandler=new InfogeonDatabaseHandler(context);
        AsyncTask<Void, Integer, String> at = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String serverResponse = "";
                try {
                    List<String> servergList = new ArrayList<>();
                    List<String> notDeleteGuidList = new ArrayList<>();
                    List<String> allGuidsList = infogeonDatabaseHandler.getAllAccountsGuids();
                    // "0" on the first run, so the first request asks for everything since then.
                    String lastSyncTiming = sharedPreferences.getString("last_accounts_pulled_time", "0");
                    // Taken before the request is sent, so the stored sync point is not later than
                    // the moment the data was fetched.
                    String requestTime = InfogeonUtil.getUnixTime();
                    serverResponse = WebServiceUtil.callWebServiceAccountList(cookie,token, lastSyncTiming);
                    // The status is read from WebServiceUtil's static field right after the call.
                    if(WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")){
                        // A body of 50 characters or fewer is treated as carrying no accounts.
                        if (serverResponse.length() > 50) {
                            JSONArray serverResData=new JSONArray(serverResponse);
                            List accountDataBeans = JSONUtil.parseJSONAccountList(serverResponse);
                            if(serverResData.length()>0){
                                for(int i=0;i<serverResData.length();i++){
                                    servergList.add(serverResData.getJSONObject(i).getString("guid"));
                                }
                            }
                            // Local accounts the server no longer lists are removed
                            if(servergList.size()>0){
                                // Collects local guids missing from the reply: with local A, B and
                                // C and server B and C, only A is passed to deleteAccountByGuids.
                                for(int j=0;j<allGuidsList.size();j++){
                                    if(!servergList.contains(allGuidsList.get(j))){
                                        notDeleteGuidList.add(allGuidsList.get(j));
                                    }
                                }
                                // Reached only when the server returned at least one guid, so an
                                // empty reply never wipes local accounts.
                                long deleteStatus=infogeonDatabaseHandler.deleteAccountByGuids(notDeleteGuidList);
                                System.out.println("account list deleted"+deleteStatus);
                                if (!serverResponse.equals("") && deleteStatus > 0) {
                                    editSharedPreferences.putString("last_accounts_pulled_time", requestTime).commit();
                                }
                            }
                            if (accountDataBeans.size() > 0) {
                                // The guid list passed in was read before the delete above.
                                long accounListSync = infogeonDatabaseHandler.insertAccountsData(accountDataBeans, allGuidsList);
                                System.out.println("account list inserted"+accounListSync);
                                if (!serverResponse.equals("") && accounListSync > 0) {
                                    editSharedPreferences.putString("last_accounts_pulled_time", requestTime).commit();
                                }
                            }
                            System.out.println("account list size"+accountDataBeans.size());
                            System.out.println("server guids  size"+servergList.size());
                            // Broadcasts whenever the reply named any account, even if nothing
                            // changed locally.
                            if((servergList.size()>0 || accountDataBeans.size()>0)){
                                accountNotificationAction();
                            }
                        } else {
                            // A short body returns "" with nothing stored and the sync time
                            // unchanged.
                            return "";
                        }
                    } else {
                        // Any status other than 200 also leaves the database and the sync time
                        // untouched.
                        return "";
                    }
                } catch (Exception e) {
                    // A JSON or database error is printed, and the raw response is still returned.
                    e.printStackTrace();
                }
                return serverResponse;
            }
        };
        at.execute(null,null,null);
    }
    /**
     * Sends a broadcast with a fixed action and the default category. It uses ctx, so it only
     * works after getAllAccountsData has run.
     */
    public void accountNotificationAction(){
        System.out.println("all account data downsss>>>");
        Intent accountData = new Intent();
        accountData.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_ACCOUNT_DATA_RESPONSE_VALUE");
        accountData.addCategory(Intent.CATEGORY_DEFAULT);
        ctx.sendBroadcast(accountData);
    }
}
