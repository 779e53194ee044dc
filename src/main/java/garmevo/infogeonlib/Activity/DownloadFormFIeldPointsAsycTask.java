/*
 * Downloads form field scoring rules changed since the stored pull time, turns each JSON object
 * into a FormFieldPointsBean, and inserts the batch into the local database. getAllFormFieldPoints
 * sets the preferences, editor and database handler fields that the anonymous AsyncTask reads on
 * its background thread. The field_points_pulled_time key moves forward only after a non-empty
 * batch is inserted with a positive result. A failed parse or insert therefore leaves the next
 * call asking from the same time.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadFormFIeldPointsAsycTask {
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    //Calling download and parsing form field points data
    public void getAllFormFieldPoints(Context context, String cookie, String token) {
        sharedPreferences = context.getSharedPreferences("infogeon", context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String res = "";
                try {
                    // Sends "0" when no pull has been recorded yet.
                    String last_pulled_time = sharedPreferences.getString("field_points_pulled_time", "0");
                    String response = WebServiceUtil.callWebServiceFormFieldPoints(cookie, token, last_pulled_time);
                    System.out.println("points pulled time" + last_pulled_time);
                    System.out.println("points res" + response);
                    // Read response just if the message code is 200 or not
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        // A body of 50 characters or fewer counts as no data, and nothing is
                        // parsed.
                        if (response.length() > 50) {
                            res = response;
                            JSONArray jsonArrayFormFieldPoints = new JSONArray(res);
                            List<FormFieldPointsBean> lst = new ArrayList<FormFieldPointsBean>();
                            // Each element fills one bean. A missing key, or an id that getInt
                            // cannot read as an int, throws into the catch, so no element of this
                            // batch is stored.
                            for (int i = 0; i < jsonArrayFormFieldPoints.length(); i++) {
                                FormFieldPointsBean formFieldPointsBean = new FormFieldPointsBean();
                                formFieldPointsBean.setPid(jsonArrayFormFieldPoints.getJSONObject(i).getInt("ptsid"));
                                formFieldPointsBean.setRid(jsonArrayFormFieldPoints.getJSONObject(i).getInt("rid"));
                                formFieldPointsBean.setNid(jsonArrayFormFieldPoints.getJSONObject(i).getInt("nid"));
                                formFieldPointsBean.setCid(jsonArrayFormFieldPoints.getJSONObject(i).getInt("cid"));
                                formFieldPointsBean.setForm_type(jsonArrayFormFieldPoints.getJSONObject(i).getString("type"));
                                formFieldPointsBean.setOption_id(jsonArrayFormFieldPoints.getJSONObject(i).getInt("option_id"));
                                formFieldPointsBean.setRules_id(jsonArrayFormFieldPoints.getJSONObject(i).getInt("rules_id"));
                                formFieldPointsBean.setRules_operator(jsonArrayFormFieldPoints.getJSONObject(i).getString("rules_operator"));
                                formFieldPointsBean.setRules_info(jsonArrayFormFieldPoints.getJSONObject(i).getString("rules_info"));
                                formFieldPointsBean.setRange_from(jsonArrayFormFieldPoints.getJSONObject(i).getString("range_from"));
                                formFieldPointsBean.setRange_to(jsonArrayFormFieldPoints.getJSONObject(i).getString("range_to"));
                                // An empty points string becomes 0. For example "" gives 0.0 and
                                // "2.5" gives 2.5. Any other non-numeric text makes parseFloat
                                // throw and drops the batch.
                                if (jsonArrayFormFieldPoints.getJSONObject(i).getString("points").equals("")) {
                                    formFieldPointsBean.setPoints(0);
                                } else {
                                    formFieldPointsBean.setPoints(Float.parseFloat(jsonArrayFormFieldPoints.getJSONObject(i).getString("points")));
                                }
                                lst.add(formFieldPointsBean);
                            }

                            if (lst.size() > 0) {
                                long result = infogeonDatabaseHandler.insertFormFieldPoints(lst);
                                System.out.println("form points inserted" + result);
                                // The pull time advances only on a positive insert result.
                                if (result > 0) {
                                    // Set last pulled time
                                    editSharedPreferences.putString("field_points_pulled_time", InfogeonUtil.getUnixTime()).commit();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any network, parse or database failure ends here before the commit, so the
                    // stored pull time is unchanged and the same request repeats next time.
                    e.printStackTrace();
                    System.out.println("points crash" + e.getMessage());
                }
                return res;
            }
        }.execute(null, null, null);


    }

}
