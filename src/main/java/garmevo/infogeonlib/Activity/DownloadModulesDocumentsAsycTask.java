/*
 * Downloads the module documents list in the background, stores it, and then moves a progress
 * display to the halfway mark. getAllModulesDocumentsData loads preferences and a database
 * handler, then starts an AsyncTask. The task requests documents changed since
 * "last_documents_pulled_time", parses them with JSONUtil and bulk-inserts them. It advances the
 * pulled time only when the insert reports rows. After the background work, onPostExecute runs on
 * the UI thread and updates the optional progress views.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

import org.json.JSONArray;

public class DownloadModulesDocumentsAsycTask {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    /**
     * The three views are used only in onPostExecute. They may all be null, but when progressBar
     * is non-null both TextViews must be non-null too, since only progressBar is checked.
     */
    public void getAllModulesDocumentsData(final Context context, final String cookie, final String token, final ProgressBar progressBar, final TextView progresTextView, final TextView progressBottomText)
    {
        sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);


        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String jsonArrayStr = "";
                try {
                    // Uses its own key, apart from the modules list, so documents and modules
                    // advance independently.
                    String pulledTime = sharedPreferences.getString("last_documents_pulled_time", "0");

                    jsonArrayStr = WebServiceUtil.callWebServiceModuleDocumentsList(cookie, token, pulledTime);

                    // A non-"200" status, or a body of 50 characters or fewer, skips parsing and
                    // leaves the pulled time unchanged.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && jsonArrayStr.length() > 50) {
                        // throws if the response is not a JSON array
                        JSONArray jsonArray = new JSONArray(jsonArrayStr);


                        List contentBeanArrayList = JSONUtil.parseJSONModuleDocumentsList(jsonArrayStr);
                        System.out.println("module documents list size" + contentBeanArrayList.size());
                        if (contentBeanArrayList.size() > 0) {
                            long bulkInsert = infogeonDatabaseHandler.insertModulesDocumentsBulkData(contentBeanArrayList);
                            System.out.println("module documents list inserted" + bulkInsert);
                            if (!jsonArrayStr.equals("")) {
                                if (bulkInsert > 0) {
                                    // The time is taken after the insert. If the insert fails or
                                    // throws, the old time is kept and the same range is asked for
                                    // again next run.
                                    editSharedPreferences.putString("last_documents_pulled_time", InfogeonUtil.getUnixTime()).commit();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // The error is only printed. onPostExecute still runs afterwards and shows
                    // 50%.
                    e.printStackTrace();
                }
                return jsonArrayStr;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                if (progressBar != null) {
                    // Sets the secondary progress, not the main progress, to 50 out of the bar's
                    // maximum, which is 100 unless it has been changed elsewhere.
                    progressBar.setSecondaryProgress(50);
                    progresTextView.setText("50%");
                    progressBottomText.setText("Are we there yet? Yup.Half way there.");
                }
            }
        }.execute(null, null, null);
    }
}
