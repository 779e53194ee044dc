/*
 * Fetches code search header data and code search values in two separate background tasks. Each
 * task stores its result in the local database and advances its own pull time. getCodeSearchData
 * first saves the session credentials and the optional progress views into fields, because both
 * tasks read them. Only the values task touches the progress views, moving them to 75% when it
 * finishes.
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

public class DownloadCodeSearchAsyncTask {
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Set by getCodeSearchData and read by both background tasks.
     */
    private String cookie;
    private String token;
    ProgressBar progressBar;
    TextView progresTextView, progressBottomText;


    // Calling download and parsing code search data
    public void getCodeSearchData(Context context, String cookie, String token, ProgressBar progressBar, TextView progresTextView, TextView progressBottomText) {
        sharedPreferences = context.getSharedPreferences("infogeon", context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        this.cookie = cookie;
        this.token = token;
        this.progressBar = progressBar;
        this.progresTextView = progresTextView;
        this.progressBottomText = progressBottomText;
        // Each call starts its own AsyncTask with execute. Neither one uses the other's result.
        getCodeSearchHeaderData();
        getCodeSearchValues();
    }

    // Calling download and parsing code search header data
    private void getCodeSearchHeaderData() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String res = "";
                try {
                    // Keeps its own key, code_header_pulled_time, apart from the values time, so
                    // each kind of data is pulled incrementally on its own schedule.
                    String response = WebServiceUtil.callWebServiceCodeSearchHeader(cookie, token, sharedPreferences.getString("code_header_pulled_time", "0"));
                    // Read response just if the message code is 200 or not
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        res = response;
                        // An empty body, or the literal text "null" in any case with surrounding
                        // spaces ignored, means there is nothing to store, and the pull time stays
                        // as it was.
                        if (!res.isEmpty() && !res.trim().equalsIgnoreCase("null")) {
                            long resultCodeHeader = infogeonDatabaseHandler.insertCodeSearchHeaderData(JSONUtil.parseJSONCodeHeader(res));
                            System.out.println("code header updated" + resultCodeHeader);
                            // Only a positive insert result moves the time forward, so a failed
                            // store is requested again from the old time.
                            if (resultCodeHeader > 0) {
                                editSharedPreferences.putString("code_header_pulled_time", InfogeonUtil.getUnixTime()).commit();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;
            }
        }.execute(null, null, null);

    }

    // Calling download and parsing code search values data
    private void getCodeSearchValues() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String res = "";
                try {
                    String response = WebServiceUtil.callWebServiceCodeSearchValues(cookie, token, sharedPreferences.getString("code_values_pulled_time", "0"));
                    // Read response just if the message code is 200 or not
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        res = response;
                        if (!res.isEmpty() && !res.trim().equalsIgnoreCase("null")) {
                            long resultValues = infogeonDatabaseHandler.insertCodeSearchValues(JSONUtil.parseJSONCodeValues(res));
                            // Advances code_values_pulled_time under the same positive-result rule
                            // as the header time.
                            if (resultValues > 0) {
                                editSharedPreferences.putString("code_values_pulled_time", InfogeonUtil.getUnixTime()).commit();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;
            }

            // Runs on the main thread, so views can be changed; it fires whether or not the
            // download worked. Only progressBar is null-checked, so a caller that passes a bar
            // must also pass both text views.
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(progressBar!=null) {
                    // Sets the secondary progress, not the primary, to 75 out of the bar's
                    // maximum.
                    progressBar.setSecondaryProgress(75);
                    progresTextView.setText("75%");
                    progressBottomText.setText("Hang on! We are almost done.");
                }
            }
        }.execute(null, null, null);
    }
}
