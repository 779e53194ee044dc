/*
 * Downloads lead data from the web service into the local database on a background worker, one
 * category at a time. onHandleIntent first loads shared preferences, a database handler and the
 * session cookie and token into fields, and then, only when the device is online, runs five fetch
 * methods in a fixed order. Each fetch method reads its own "pulled time" from preferences and
 * sends it with the request. It turns the JSON array it gets back into beans and bulk-inserts
 * them. The pulled time moves forward only when the insert reports rows. The fourth method also
 * broadcasts a completion intent, which goes out before the lead actions are fetched.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * IntentService runs each incoming intent on a single worker thread in turn, so the five fetch
 * methods for one intent never overlap each other.
 */
public class  DownloadLeadService extends IntentService {

    private static final String TAG = "DownloadService";
    /**
     * Static, so the value is shared by every instance of the service. It is overwritten at the
     * start of each onHandleIntent call.
     */
    private static String token;
    private static String cookie;
    /**
     * Set in onHandleIntent and read by every fetch method. Calling a fetch method before
     * onHandleIntent has set it throws a NullPointerException, which that method's own catch
     * swallows.
     */
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    public DownloadLeadService() {
        super(DownloadLeadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Lead Service Started!");
        System.out.println("Lead Service Started!");
        System.out.println("Lead Service Started!");
        try {
            // The "infogeon" preference file holds the per-category pulled times that the fetch
            // methods read and advance.
            sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(DownloadLeadService.this);
            // The map keys are case-sensitive: "Cookie" with a capital C, "token" in lower case.
            HashMap<String, String> cookieTokenMap = InfogeonUtil.getCookieToken(DownloadLeadService.this);
            cookie = cookieTokenMap.get("Cookie");
            token = cookieTokenMap.get("token");

            // When the device is offline nothing is fetched, no pulled time changes and no
            // completion broadcast is sent.
            if(InfogeonUtil.isOnline(DownloadLeadService.this)) {
                // The five calls run one after another. Each catches its own exceptions, so a
                // failure in one category does not stop the categories after it.
                getAllLeadConfigFields();//lead config/grouping data
                getAllLeadDataItems();//leads full data
                getAllLeadAttributeFields();//lead attribute fields
                getAllLeadAttributeFieldsData();//lead attribute fields data/grouping data
                getAllLeadActionItems();//lead actions data
            }

        } catch (Exception e) {
        }
        Log.d(TAG, "Lead Service Stopping!");
    }

    public void getAllLeadConfigFields() {
        try {
            // "0" is the default when no earlier pull has succeeded. It is what the first run
            // sends.
            String pulledTime = sharedPreferences.getString("lead_config_pulled_time", "0");
            // Read before the web call, so the stored time marks when the request began, not when
            // the data arrived.
            String requestTime = InfogeonUtil.getUnixTime();
            String jsonArrayStr = WebServiceUtil.callWebServiceLeadConfigData(cookie, token, pulledTime);

            System.out.println("lead config pulled time" + pulledTime);

            // Success needs an HTTP status of "200" from WebServiceUtil's static
            // responseMessageCode, read right after the call, and a body longer than 50
            // characters. A shorter body is treated as no data: nothing is parsed and the pulled
            // time stays as it was.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && jsonArrayStr.length() > 50) {
                JSONArray jsonArray = new JSONArray(jsonArrayStr);

                ArrayList<LeadConfigBean> leadConfigList = new ArrayList<LeadConfigBean>();
                // getInt and getString throw JSONException for a missing key. One bad record
                // therefore ends the whole method before the insert, and none of the batch is
                // stored.
                for (int i = 0; i < jsonArray.length(); i++) {

                    LeadConfigBean leadConfig = new LeadConfigBean();
                    leadConfig.setLead_configid(jsonArray.getJSONObject(i).getInt("lead_configid"));
                    leadConfig.setLead_config_type(jsonArray.getJSONObject(i).getInt("lead_config_type"));
                    leadConfig.setLead_default_type(jsonArray.getJSONObject(i).getInt("lead_default_type"));
                    leadConfig.setLead_config_weight(jsonArray.getJSONObject(i).getInt("lead_config_weight"));
                    leadConfig.setLead_config_name(jsonArray.getJSONObject(i).getString("lead_config_name"));
                    leadConfig.setLead_config_desc(jsonArray.getJSONObject(i).getString("lead_config_desc"));
                    leadConfig.setLead_config_created_on(jsonArray.getJSONObject(i).getString("lead_config_created_on"));
                    leadConfig.setLead_config_updated_on(jsonArray.getJSONObject(i).getString("lead_config_updated_on"));
                    leadConfig.setLead_config_status(jsonArray.getJSONObject(i).getInt("lead_config_status"));

                    leadConfigList.add(leadConfig);
                }

                if (leadConfigList.size() > 0) {
                    // The pulled time is advanced only when this returns a value greater than 0.
                    // If it returns 0 or less, the next run asks again from the old time.
                    long insertConfig = infogeonDatabaseHandler.insertLeadConfigData(leadConfigList);
                    System.out.println("lead config inserted" + insertConfig);

                    if (insertConfig > 0) {
                        // The new pulled time comes from the device clock at request time, not from
                        // the response. commit() writes it synchronously.
                        editSharedPreferences.putString("lead_config_pulled_time", requestTime).commit();
                    }
                }
            }
        } catch (Exception e) {
            // Any parse, network or database error lands here. The pulled time has not been
            // written yet, so the same range is requested again next time.
            e.printStackTrace();
            System.out.println("lead config crash" + e.getMessage());
        }
    }

    public void getAllLeadAttributeFields() {
        try {
            // This key is separate from the one used for the attribute values further down, so
            // field definitions and their values advance independently.
            String pulledTime = sharedPreferences.getString("last_leads_field_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String jsonArrayStr = WebServiceUtil.callWebServiceLeadsAttributeFieldList(cookie, token,pulledTime);

            System.out.println("lead attribute fields pulled time" + pulledTime);

            // Uses the same status and length check as the other fetch methods.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && jsonArrayStr.length() > 50) {
                JSONArray jsonArray = new JSONArray(jsonArrayStr);

                List<AccounProfileFieldBean> profileFields = new ArrayList<AccounProfileFieldBean>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Each option becomes its own row, with the field's attributes repeated. For
                    // example, a field with is_options "1" and three entries in "values" adds
                    // three beans with the same id and three different op_id values. If its
                    // "values" array is empty, it adds no bean at all.
                    if (jsonArray.getJSONObject(i).getString("is_options").equals("1")) {
                        JSONArray valueArray = jsonArray.getJSONObject(i).getJSONArray("values");
                        for (int j = 0; j < valueArray.length(); j++) {
                            AccounProfileFieldBean accounProfileFieldBean = new AccounProfileFieldBean();
                            accounProfileFieldBean.setProfile_field_id(jsonArray.getJSONObject(i).getString("id"));
                            accounProfileFieldBean.setProfile_field_name(jsonArray.getJSONObject(i).getString("att_name"));
                            accounProfileFieldBean.setProfile_field_option(jsonArray.getJSONObject(i).getString("is_options"));
                            accounProfileFieldBean.setProfile_status(jsonArray.getJSONObject(i).getString("status"));
                            accounProfileFieldBean.setProfile_field_weight(jsonArray.getJSONObject(i).getString("weight"));

                            accounProfileFieldBean.setProfile_value_id(valueArray.getJSONObject(j).getString("op_id"));
                            accounProfileFieldBean.setProfile_value(valueArray.getJSONObject(j).getString("op_value"));

                            profileFields.add(accounProfileFieldBean);
                        }
                    } else {
                        // A field with no options still gets exactly one row, so it is not lost
                        // from the list.
                        AccounProfileFieldBean accounProfileFieldBean = new AccounProfileFieldBean();
                        accounProfileFieldBean.setProfile_field_id(jsonArray.getJSONObject(i).getString("id"));
                        accounProfileFieldBean.setProfile_field_name(jsonArray.getJSONObject(i).getString("att_name"));
                        accounProfileFieldBean.setProfile_field_option(jsonArray.getJSONObject(i).getString("is_options"));
                        accounProfileFieldBean.setProfile_status(jsonArray.getJSONObject(i).getString("status"));
                        accounProfileFieldBean.setProfile_field_weight(jsonArray.getJSONObject(i).getString("weight"));
                        // "0" and an empty value stand in for the missing option on a field
                        // without options.
                        accounProfileFieldBean.setProfile_value_id("0");
                        accounProfileFieldBean.setProfile_value("");

                        profileFields.add(accounProfileFieldBean);
                    }

                }
                // A response in which every field has options but empty value arrays leaves the
                // list empty. In that case nothing is inserted and the pulled time is not
                // advanced.
                if (profileFields.size() > 0) {
                    long insertProfileFields = infogeonDatabaseHandler.insertLeadAttributeFieldData(profileFields);
                    System.out.println("leads attribute fields inserted" + insertProfileFields);
                    if(!jsonArrayStr.equals(""))
                    {
                        if(insertProfileFields > 0){
                            editSharedPreferences.putString("last_leads_field_pulled_time", requestTime).commit();
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("lead attribute fields crash" + e.getMessage());
        }
    }

    public void getAllLeadAttributeFieldsData() {
        try {
            // Keeps its own pulled time, so the values can be fetched up to date even when the
            // field definitions were not.
            String pulledTime = sharedPreferences.getString("lead_attribute_date_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String jsonArrayStr = WebServiceUtil.callWebServiceLeadsAttributeFieldDataList(cookie, token,pulledTime);

            System.out.println("lead attribute fields data pulled time" + pulledTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && jsonArrayStr.length() > 50) {
                JSONArray jsonArray = new JSONArray(jsonArrayStr);

                List<AccountProfileFieldDataBean> profileFieldData = new ArrayList<AccountProfileFieldDataBean>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    // One bean per record, with no expansion. Unlike the field definitions,
                    // "status" here is read with getString.
                    AccountProfileFieldDataBean accountProfileFieldData = new AccountProfileFieldDataBean();
                    accountProfileFieldData.setField_id(jsonArray.getJSONObject(i).getString("eaid"));
                    accountProfileFieldData.setField_value_id(jsonArray.getJSONObject(i).getString("eaoid"));
                    accountProfileFieldData.setAccount_id(jsonArray.getJSONObject(i).getString("entity_id"));
                    accountProfileFieldData.setField_guid(jsonArray.getJSONObject(i).getString("lead_m_guid"));
                    accountProfileFieldData.setField_value(jsonArray.getJSONObject(i).getString("attribute_value"));
                    accountProfileFieldData.setField_status(jsonArray.getJSONObject(i).getString("status"));

                    profileFieldData.add(accountProfileFieldData);

                }
                if (profileFieldData.size() > 0) {
                    // The rows are tied to a lead through lead_m_guid and entity_id as the server
                    // sends them. No lookup against the leads stored earlier is done here.
                    long insertFieldData = infogeonDatabaseHandler.insertLeadAttributeFieldUserData(profileFieldData);
                    System.out.println("leads attribute fields data inserted" + insertFieldData);
                    if(!jsonArrayStr.equals(""))
                    {
                        if(insertFieldData > 0){
                            editSharedPreferences.putString("lead_attribute_date_pulled_time", requestTime).commit();
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("lead attribute data crash" + e.getMessage());
        }
        // Called outside the try, so the broadcast is sent whether this method's fetch succeeded,
        // failed or returned nothing. It still runs before getAllLeadActionItems.
        leadDownloadComplete();
    }

    public void getAllLeadDataItems() {
        try {
            // The default "0" on first run is handled the same way as in the other fetch methods.
            String pulledTime = sharedPreferences.getString("lead_data_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String jsonArrayStr = WebServiceUtil.callWebServiceLeadFullData(cookie, token,pulledTime);

            System.out.println("lead full data pulled time" + pulledTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && jsonArrayStr.length() > 50) {
                JSONArray jsonArray = new JSONArray(jsonArrayStr);

                ArrayList<LeadsBean> leadsBeanList = new ArrayList<LeadsBean>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    LeadsBean leadsBean = new LeadsBean();
                    // The id fields use getInt, so a non-numeric value throws and the whole batch
                    // is dropped. Text fields use getString, which also converts numbers to text.
                    leadsBean.setLeadId(jsonArray.getJSONObject(i).getInt("lead_cid"));
                    leadsBean.setLeadName(jsonArray.getJSONObject(i).getString("lead_c_name"));
                    leadsBean.setLeadEmail(jsonArray.getJSONObject(i).getString("lead_c_email_id"));
                    leadsBean.setLeadMobile(jsonArray.getJSONObject(i).getString("lead_c_mobile"));
                    leadsBean.setLeadCity(jsonArray.getJSONObject(i).getString("lead_c_city"));
                    leadsBean.setLeadPincode(jsonArray.getJSONObject(i).getString("lead_c_pin"));
                    leadsBean.setLeadLat(jsonArray.getJSONObject(i).getString("lead_c_lat"));
                    leadsBean.setLeadLng(jsonArray.getJSONObject(i).getString("lead_c_lng"));

                    leadsBean.setLeadMid(jsonArray.getJSONObject(i).getInt("lead_mid"));
                    leadsBean.setLead_notes(jsonArray.getJSONObject(i).getString("lead_c_notes"));
                    leadsBean.setLead_created(jsonArray.getJSONObject(i).getString("lead_c_created_on"));
                    leadsBean.setLead_updated(jsonArray.getJSONObject(i).getString("lead_c_updated_on"));
                    leadsBean.setLead_assign_type(jsonArray.getJSONObject(i).getInt("lead_c_assigned_type"));
                    leadsBean.setLead_account(jsonArray.getJSONObject(i).getString("lead_c_assigned_account"));

                    leadsBean.setLeadCreatedBy(jsonArray.getJSONObject(i).getString("lead_c_created_by"));
                    leadsBean.setLeadDealStage(jsonArray.getJSONObject(i).getInt("lead_c_stage"));
                    leadsBean.setLeadProduct(jsonArray.getJSONObject(i).getInt("lead_c_product"));
                    leadsBean.setLeadProgram(jsonArray.getJSONObject(i).getInt("lead_c_program"));
                    leadsBean.setLeadSource(jsonArray.getJSONObject(i).getInt("lead_c_source"));
                    leadsBean.setLead_status(jsonArray.getJSONObject(i).getInt("lead_c_status"));
                    leadsBean.setLead_guid(jsonArray.getJSONObject(i).getString("lead_m_guid"));
                    leadsBean.setLeadEdc(jsonArray.getJSONObject(i).getString("lead_c_closure"));
                    leadsBean.setLeadManager(jsonArray.getJSONObject(i).getString("created_by"));
                    leadsBean.setLeadClosed(jsonArray.getJSONObject(i).getString("lead_c_closed"));

                    leadsBeanList.add(leadsBean);
                }
                // The leads are inserted in one bulk call. The pulled time advances only on a
                // positive return.
                if (leadsBeanList.size() > 0) {
                    long insertLead = infogeonDatabaseHandler.insertLead(leadsBeanList);
                    System.out.println("lead data inserted" + insertLead);

                    if (insertLead > 0) {
                        editSharedPreferences.putString("lead_data_pulled_time", requestTime).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("lead data crash" + e.getMessage());
        }
    }

    public void getAllLeadActionItems() {
        try {
            String pulledTime = sharedPreferences.getString("lead_action_pulled_time", "0");
            // The request is made only while the stored time is still "0". After one successful
            // insert writes a real time, later runs skip lead actions entirely and make no web
            // call.
            if (pulledTime.equals("0")) {
                // The pulled time passed here is always "0", because of the check just above.
                String jsonArrayStr = WebServiceUtil.callWebServiceLeadActionsData(cookie, token,pulledTime);

                System.out.println("lead actions pulled time" + pulledTime);

                if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && jsonArrayStr.length() > 50) {
                    JSONArray jsonArray = new JSONArray(jsonArrayStr);

                    ArrayList<LeadActionBean> leadActionList = new ArrayList<LeadActionBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        LeadActionBean leadActionBean = new LeadActionBean();
                        leadActionBean.setLead_action_name(jsonArray.getJSONObject(i).getString("lead_act_name"));
                        leadActionBean.setLead_action_desc(jsonArray.getJSONObject(i).getString("lead_act_text"));
                        leadActionBean.setLead_action_type(jsonArray.getJSONObject(i).getInt("lead_act_type"));
                        leadActionBean.setLead_action_value(jsonArray.getJSONObject(i).getString("lead_act_setvalue"));
                        leadActionBean.setLead_action_guid(jsonArray.getJSONObject(i).getString("lead_guid"));
                        leadActionBean.setLead_action_created(jsonArray.getJSONObject(i).getString("lead_act_created"));

                        leadActionList.add(leadActionBean);
                    }
                    if (leadActionList.size() > 0) {
                        long insertAction = infogeonDatabaseHandler.insertLeadActionData(leadActionList);
                        System.out.println("lead actions inserted" + insertAction);

                        if (insertAction > 0) {
                            // Unlike the other fetch methods, this time is read after the insert,
                            // not before the request.
                            editSharedPreferences.putString("lead_action_pulled_time", InfogeonUtil.getUnixTime()).commit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("lead actions crash" + e.getMessage());
        }
    }

    /**
     * Announces that lead data has been processed. It always puts Success = 1, whatever the
     * fetches returned.
     */
    public void leadDownloadComplete()
    {
        Intent intent = new Intent();
        intent.putExtra("Success", 1);
        // Receivers must register for this exact action string and accept CATEGORY_DEFAULT to get
        // the broadcast.
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_LEADS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        DownloadLeadService.this.sendBroadcast(intent);
    }
}
