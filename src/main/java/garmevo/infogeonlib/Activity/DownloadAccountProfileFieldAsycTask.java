/*
 * Pulls account profile field definitions from the server in a background AsyncTask and stores
 * them locally. Each field in the JSON reply becomes one AccounProfileFieldBean. When is_options
 * is "1", the field instead becomes one bean per entry of its values array, each carrying the
 * field's id, name, status and weight. The beans are inserted together with the ids already
 * stored. The "infogeon" preference holding the sync time advances only when that insert reports
 * rows. No rows are deleted and no broadcast is sent.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadAccountProfileFieldAsycTask {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Returns at once; the fetch, parse and insert all run in doInBackground.
     */
    public void getAllAccountsProfileFieldData(final Context context, final String cookie, final String token){
        sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler=new InfogeonDatabaseHandler(context);
        AsyncTask<Void, Integer, String> at = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String serverResponse = "";
                try {
                    // "0" until a first successful insert stores a time.
                    String lastSyncTiming = sharedPreferences.getString("last_accounts_profile_field_pulled_time", "0");
                    serverResponse = WebServiceUtil.callWebServiceAccountProfileFieldList(cookie,token, lastSyncTiming);
                    // The status is read from WebServiceUtil's static field right after the call;
                    // anything but 200 returns "".
                    if(WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")){
                        // A body of 50 characters or fewer is treated as carrying no fields.
                        if (serverResponse.length() > 50) {
                            JSONArray serverResData=new JSONArray(serverResponse);
                            List<AccounProfileFieldBean> accountFieldDataBeans = new ArrayList<>();
                            for(int i=0;i<serverResData.length();i++){
                                // Option fields get one row per option value
                                if(serverResData.getJSONObject(i).getString("is_options").equals("1")){
                                    // For example, field 5 with two options yields two beans that
                                    // share id 5 and differ in op_id and op_value.
                                    JSONArray optionArray=serverResData.getJSONObject(i).getJSONArray("values");
                                    for(int j=0;j<optionArray.length();j++){
                                        AccounProfileFieldBean accounProfileFieldBean=new AccounProfileFieldBean();
                                        accounProfileFieldBean.setProfile_field_id(serverResData.getJSONObject(i).getString("id"));
                                        accounProfileFieldBean.setProfile_field_name(serverResData.getJSONObject(i).getString("att_name"));
                                        accounProfileFieldBean.setProfile_field_option(serverResData.getJSONObject(i).getString("is_options"));
                                        accounProfileFieldBean.setProfile_status(serverResData.getJSONObject(i).getString("status"));
                                        accounProfileFieldBean.setProfile_field_weight(serverResData.getJSONObject(i).getString("weight"));

                                        // A missing op_id or op_value throws JSONException.
                                        // Because the insert comes after the loop, nothing from
                                        // this reply is stored then.
                                        accounProfileFieldBean.setProfile_value_id(optionArray.getJSONObject(j).getString("op_id"));
                                        accounProfileFieldBean.setProfile_value(optionArray.getJSONObject(j).getString("op_value"));
                                        accountFieldDataBeans.add(accounProfileFieldBean);
                                    }
                                }else{
                                    AccounProfileFieldBean accounProfileFieldBean=new AccounProfileFieldBean();
                                    accounProfileFieldBean.setProfile_field_id(serverResData.getJSONObject(i).getString("id"));
                                    accounProfileFieldBean.setProfile_field_name(serverResData.getJSONObject(i).getString("att_name"));
                                    accounProfileFieldBean.setProfile_field_option(serverResData.getJSONObject(i).getString("is_options"));
                                    accounProfileFieldBean.setProfile_status(serverResData.getJSONObject(i).getString("status"));
                                    accounProfileFieldBean.setProfile_field_weight(serverResData.getJSONObject(i).getString("weight"));
                                    // A field without options still gets one row, with value id
                                    // "0" and an empty value.
                                    accounProfileFieldBean.setProfile_value_id("0");
                                    accounProfileFieldBean.setProfile_value("");
                                    accountFieldDataBeans.add(accounProfileFieldBean);
                                }
                            }
                            if (accountFieldDataBeans.size() > 0) {
                                // The ids already stored are read just before the insert and
                                // passed along with the new rows.
                                List<Integer> existingProifileFieldsIdsList = infogeonDatabaseHandler.getAllAccountsProfileFieldsIds();
                                long accounProfileeListSync = infogeonDatabaseHandler.insertAccountProfileFieldData(accountFieldDataBeans, existingProifileFieldsIdsList);
                                System.out.println("account profile fields inserted"+accounProfileeListSync);
                                if (!serverResponse.equals("") && accounProfileeListSync > 0) {
                                    // Unlike the account list sync, the time is taken after the
                                    // insert rather than before the request.
                                    editSharedPreferences.putString("last_accounts_profile_field_pulled_time", InfogeonUtil.getUnixTime()).commit();
                                }
                            }
                        } else {
                            // A short body returns "" and leaves the sync time unchanged.
                            return "";
                        }
                    } else {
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

}
