/*
 * Pulls the module list on a background thread and stores it, then signals the UI and starts the
 * content download. getAllModulessData loads preferences and a database handler into fields, then
 * starts an AsyncTask. The task sends the stored "last_modules_pulled_time" to the web service and
 * parses the JSON array it gets back. When at least one module is parsed, it bulk-inserts the
 * modules, broadcasts a module response and starts DownloadContentService. Nothing runs after the
 * background work, and the returned string is not used.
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

import java.util.List;

import org.json.JSONArray;

public class DownloadModulesAsynTask {

    /**
     * These fields are assigned in getAllModulessData and read by the task when it runs. A second
     * call on the same instance replaces them.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    public void getAllModulessData(final Context context, final String cookie, final String token)
    {
        sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);

        new AsyncTask<Void, Integer, String>() {


            @Override
            protected String doInBackground(Void... voids) {
                String jsonArrayStr = "";
                try {
                    // "0" is sent on the first run, when no earlier pull has succeeded.
                    String pulledTime = sharedPreferences.getString("last_modules_pulled_time", "0");
                    jsonArrayStr = WebServiceUtil.callWebServiceModuleList(cookie, token, pulledTime);
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && jsonArrayStr.length() > 50) {
                        // throws if the response is not a JSON array
                        JSONArray jsonArray = new JSONArray(jsonArrayStr);

                        // The raw list comes from JSONUtil and is read here only through size().
                        List modulesBeanList = JSONUtil.parseJSONModulesList(jsonArrayStr);
                        System.out.println("modules list json inserted" + modulesBeanList.size());
                        if (modulesBeanList.size() > 0) {
                            long bulkInsert = infogeonDatabaseHandler.insertModulesBulkData(modulesBeanList);
                            System.out.println("modules list inserted" + bulkInsert);
                            // the home tab's counts follow the stored modules
                            Intent notifyingAction = new Intent("garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_RESPONSE");
                            notifyingAction.putExtra("Success", 1);
                            notifyingAction.addCategory(Intent.CATEGORY_DEFAULT);
                            context.sendBroadcast(notifyingAction);
                            if (!jsonArrayStr.equals("")) {
                                if (bulkInsert > 0) {
                                    // The time is read after the insert, so it marks when the data
                                    // was stored, not when the request started.
                                    editSharedPreferences.putString("last_modules_pulled_time", InfogeonUtil.getUnixTime()).commit();
                                }
                            }

                            // Started only when modules were parsed, with the boolean extra
                            // "firebase" set to true.
                            Intent intent=new Intent(context, DownloadContentService.class);
                            intent.putExtra("firebase",true);
                            context.startService(intent);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The string returned from the background work is not used, because this task does
                // not override onPostExecute.
                return jsonArrayStr;
            }
        }.execute(null, null, null);
    }
}
