/*
 * Pulls taxonomy terms changed since the last stored pull time from the web service on a
 * background thread, saves them to the local database, and then announces completion with a
 * broadcast. getAllTaxonomyTerms fills the shared fields (preferences, editor, database handler
 * and context) before it starts the task. homeDownloadComplete reads the stored context, so it
 * works only after that call. The pull time kept in the "infogeon" preferences moves forward only
 * after a non-empty batch is inserted.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.TaxonomyTermBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadTaxonomyTermAsyncTask {

    Context ctx;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    public void getAllTaxonomyTerms(final Context context, final String cookies, final String header) {
        sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        ctx = context;
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                String response = "";
                try {
                    // Sends "0" as the since-time when no pull has been recorded yet.
                    String pulledTime = sharedPreferences.getString("taxonomy_pulled_time", "0");
                    // Taken before the request, so the stored mark is no later than the moment the
                    // server was asked.
                    String requestTime = InfogeonUtil.getUnixTime();
                    response = WebServiceUtil.callWebServiceTaxonomyTerms(cookies, header, pulledTime);
                    // The status is read from a static field that the web-service call sets, so it
                    // must be read right after that call. Bodies of 50 characters or fewer count
                    // as holding no terms, and the task only broadcasts completion.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.length() > 50) {
                        try {
                            JSONArray responseJson = new JSONArray(response);
                            List<TaxonomyTermBean> taxonomyTermBeans = new ArrayList<>();
                            for(int i=0; i<responseJson.length(); i++){
                                TaxonomyTermBean taxonomyTermBean =  new TaxonomyTermBean();
                                // A term missing any of these keys throws. The whole batch is then
                                // dropped, with no insert and no time update; completion is still
                                // broadcast.
                                taxonomyTermBean.setTid(responseJson.getJSONObject(i).getString("tid"));
                                taxonomyTermBean.setPid(responseJson.getJSONObject(i).getString("pid"));
                                taxonomyTermBean.setVid(responseJson.getJSONObject(i).getString("vid"));
                                taxonomyTermBean.setTaxo_name(responseJson.getJSONObject(i).getString("item_name"));
                                taxonomyTermBean.setVoc_name(responseJson.getJSONObject(i).getString("voc_name"));
                                taxonomyTermBeans.add(taxonomyTermBean);
                            }
                            // An empty array ends here with no insert, no time update and no
                            // broadcast.
                            if(taxonomyTermBeans.size() > 0) {
                                long insertStatus = infogeonDatabaseHandler.insertTaxonomyTerm(taxonomyTermBeans);
                                System.out.println("taxonomy inserted" + insertStatus);
                                // commit writes before it returns, which blocks only this worker
                                // thread.
                                editSharedPreferences.putString("taxonomy_pulled_time",
                                        requestTime).commit();
                                homeDownloadComplete();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            homeDownloadComplete();
                        }

                    } else {
                        homeDownloadComplete();
                        return "";
                    }
                } catch (Exception e) {
                    response = "";
                    e.printStackTrace();
                }


                return response;
            }


        }.execute(null, null, null);
    }

    /**
     * Broadcasts home-refresh completion with the extra Success set to 1 on every call, including
     * failed pulls, so listeners can't tell success from failure by this extra.
     */
    public void homeDownloadComplete() {
        System.out.println("home refresh completed>>");
        Intent i = new Intent();
        i.putExtra("Success", 1);
        i.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_HOME_REFRESH_RESPONSE");
        i.addCategory(Intent.CATEGORY_DEFAULT);

        ctx.sendBroadcast(i);
    }


}
