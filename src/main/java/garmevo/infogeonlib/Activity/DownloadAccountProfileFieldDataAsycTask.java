/*
 * Pulls account profile field values changed since the stored pull time, saves them to the local
 * database, then re-enables a pull-to-refresh view. getAllAccountsProfileFieldUserData runs on the
 * caller's thread and fills the preferences, editor and database handler fields that the anonymous
 * AsyncTask then reads on its background thread, so they are set before execute. The pull time
 * lives in the "infogeon" preferences under last_accounts_profile_field_data_pulled_time. It moves
 * forward only after a non-empty batch is inserted with a positive result.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadAccountProfileFieldDataAsycTask {
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    // Calling download and parsing account profile field user data
    public void getAllAccountsProfileFieldUserData(Context context, String cookie, String token, SwipeRefreshLayout swipeRefreshLayout) {
        // The preferences and editor are kept in fields so the background thread can read the last
        // pull time and commit the new one.
        sharedPreferences = context.getSharedPreferences("infogeon", context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String res = "";
                try {
                    // Sends "0" when no pull has been recorded yet.
                    String last_pulled_time = sharedPreferences.getString("last_accounts_profile_field_data_pulled_time", "0");
                    String response = WebServiceUtil.callWebServiceAccountProfileFieldUserDataList(cookie, token,last_pulled_time);
                    // Read response just if the message code is 200 or not
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        // A body of 50 characters or fewer counts as no data: res stays "",
                        // nothing is parsed or stored, and the pull time is unchanged.
                        if (response.length() > 50) {
                            res = response;
                            JSONArray jsonArrayAccountProfileData = new JSONArray(res);
                            List<AccountProfileFieldDataBean> lst = new ArrayList<AccountProfileFieldDataBean>();
                            // Each array element becomes one bean. A missing key makes getString
                            // throw, which lands in the catch, so no part of the batch is inserted
                            // and the time is not advanced.
                            for (int i = 0; i < jsonArrayAccountProfileData.length(); i++) {
                                AccountProfileFieldDataBean accountProfileFieldDataBean = new AccountProfileFieldDataBean();
                                accountProfileFieldDataBean.setField_id(jsonArrayAccountProfileData.getJSONObject(i).getString("eaid"));
                                accountProfileFieldDataBean.setField_value_id(jsonArrayAccountProfileData.getJSONObject(i).getString("eaoid"));
                                accountProfileFieldDataBean.setAccount_id(jsonArrayAccountProfileData.getJSONObject(i).getString("entity_id"));
                                accountProfileFieldDataBean.setField_guid(jsonArrayAccountProfileData.getJSONObject(i).getString("guid"));
                                accountProfileFieldDataBean.setField_value(jsonArrayAccountProfileData.getJSONObject(i).getString("attribute_value"));
                                accountProfileFieldDataBean.setField_status(jsonArrayAccountProfileData.getJSONObject(i).getString("status"));
                                lst.add(accountProfileFieldDataBean);
                            }

                            if (lst.size() > 0) {
                                long result = infogeonDatabaseHandler.insertAccountProfileFieldUserData(lst);
                                System.out.println("account profile fields data inserted" + result);
                                // res is already non-empty here. A failed insert leaves the old
                                // time in place, so the same range is asked for on the next call.
                                if (!res.equals("") && result > 0) {
                                    // Set last pulled time
                                    editSharedPreferences.putString("last_accounts_profile_field_data_pulled_time", InfogeonUtil.getUnixTime()).commit();

                                }
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;
            }

            // Runs on the main thread after doInBackground, whether or not the download worked, so
            // the refresh spinner is stopped in both cases.
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }.execute(null, null, null);

    }
}
