/*
 * Runs one background sync pass per delivered intent: it loads the stored cookie and token and,
 * when the device is online, calls in a fixed order the profile, form-field points, report list,
 * form rules, instant alerts and app-version endpoints, then pulls rewards. Most steps make a
 * WebServiceUtil call, read WebServiceUtil.responseMessageCode straight after it, parse the JSON
 * body and write into InfogeonDatabaseHandler tables or the "infogeon" preferences. Incremental
 * pulls keep a last-request time in preferences that moves forward only after a successful insert.
 * Results reach the UI as broadcasts, and image and leaderboard work is started as separate
 * services.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.NoSSLv3SocketFactory;
import garmevo.infogeonlib.ImageDownload.Utils;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An {@link IntentService} that syncs profile, reports, rules, alerts and app
 * update information from the server on a separate handler thread.
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";
    /**
     * Assigned at the start of every onHandleIntent, before any sync step, because the helpers
     * read it and its editor without null checks.
     */
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Static, so cookie and token outlive a single intent; they are refreshed from
     * InfogeonUtil.getCookieToken at the start of each pass and passed unchanged to every web
     * call.
     */
    private static String cookie;
    private static String token;
    /**
     * Created per intent in onHandleIntent; getUserData swaps in a fresh instance part way
     * through, and every later step of that pass uses the new one.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    Context ctx;

    /**
     * The class name becomes the worker thread name; IntentService queues intents and hands them
     * to onHandleIntent one at a time on that thread.
     */
    public DownloadService() {
        super(DownloadService.class.getName());
    }

    /**
     * Runs on the IntentService worker thread. Preferences, database handler and credentials must
     * be set before the helpers run, since they all read these fields. The helpers catch their own
     * errors, so a failing step does not stop the later ones; an exception while setting up is
     * swallowed here and the pass ends without any broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Service Started!");
        System.out.println("Service Started!");
        System.out.println("Service Started!");
        System.out.println("Service Started!");
        try {
            ctx = this;
            //get preferences
            sharedPreferences = this.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            //setup database
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
            // Values come from the map keys "Cookie" and "token"; a missing key leaves the field
            // null and it is still sent with each request.
            HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
            cookie = cookieToken.get("Cookie");
            token = cookieToken.get("token");
            // When offline nothing is fetched and neither broadcast is sent for this intent.
            if (InfogeonUtil.isOnline(this)) {
                //sync profile data in service

                getUserData();
                getAllFormFieldPoints();
                getReportList();
                //get All forms rules
                getRulesList();
                getAllAlertForms();

                // Broadcasts APP_UPDATE_RESPONSE only when the version check returns 200 with a
                // version_code.
                webServicesToCheckAppUpdaes();
                // the rewards come with the same sync
                new DownloadRewardsAsycTask().pullRewards(this, cookie, token);
            }

        } catch (Exception e) {

        }
        Log.d(TAG, "Service Stopping!");
    }

    /**
     * Pulls reports changed since last_report_pulled_time, replaces stored copies of reports it
     * receives again, drops overdue ones, inserts the rest, fetches form definitions for nodes not
     * yet stored and deletes forms whose report has status 0. It ends with a
     * DATA_PROCESS_FORM_RESPONSE broadcast carrying 1 only when an incremental pull inserted rows,
     * and 0 in every other branch it reaches; an exception skips the broadcast.
     */
    private void getReportList() {
        List<ReportListBean> filteredReportList = new ArrayList<ReportListBean>();
        // get the report List
        try {

            // "0" marks that no pull has succeeded yet and selects the first-pull insert branch
            // below.
            String reportListLastPulledTime = sharedPreferences.getString("last_report_pulled_time", "0");
            System.out.println("last pulled report>>>>" + reportListLastPulledTime);
            // Reports whose due date is before this timestamp count as overdue and are left out of
            // the filtered list.
            String startOfToday = InfogeonUtil.startOfDayTimeStamp();

            // Taken before the request, so records that change on the server while this pass runs
            // fall after the new watermark and are pulled again next time.
            String requestTime = InfogeonUtil.getUnixTime();
            String response = WebServiceUtil.callWebServiceReportList(cookie, token, reportListLastPulledTime);
            // The status is read straight after the call, as the result of this request, before
            // any later call can change it.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                // Bodies of 50 characters or fewer are treated as holding no reports and end in a
                // 0 broadcast.
                if (response.length() > 50) {

                    List<ReportListBean> reportList = JSONUtil.parseJSONResponseReportList(response);
                    // Stored reports are compared with the fetched ones by ReportListBean.equals;
                    // each match adds its rid so the stored copy can be deleted and then inserted
                    // again from the fresh data.
                    List<ReportListBean> existingResponse = infogeonDatabaseHandler.getReportListToCheckAlreadyStored();
                    HashSet<String> rids = new HashSet<>();
                    // Filtering happens only when something is already stored; on an empty table
                    // filteredReportList stays empty and the code below falls back to the full
                    // reportList.
                    if (!existingResponse.isEmpty()) {
                        for (ReportListBean reportListBean : existingResponse) {
                            for (ReportListBean listResultBean : reportList) {
                                if (reportListBean.equals(listResultBean)) {
                                    rids.add(String.valueOf(listResultBean.getRid()));
                                }
                            }
                        }
                        for (ReportListBean rlbean : reportList) {
                            // A report is skipped when its due date is before today and is not
                            // "0", since "0" means no due date and is always kept. Example:
                            // startOfToday 1000, due 900 is skipped, due 1200 or 0 is kept. A
                            // non-numeric due date throws and ends the whole method without a
                            // broadcast.
                            if ((Long.parseLong(rlbean.getDueDate()) < Long.parseLong(startOfToday)) && !(rlbean.getDueDate().equalsIgnoreCase("0"))) {
                                continue;
                            } else {
                                filteredReportList.add(rlbean);
                            }
                        }
                    }
                    // Matched old rows are removed before insertReportList runs, so the fresh
                    // copies inserted below take their place.
                    if (!rids.isEmpty()) {
                        infogeonDatabaseHandler.deleteReportsFromReportList(rids);
                    }
                    //parse then insert in local db
                    if (reportListLastPulledTime.equals("0")) {

                        if (filteredReportList.isEmpty())
                            filteredReportList = reportList;
                        long rowID = infogeonDatabaseHandler.insertReportList(filteredReportList, reportListLastPulledTime);
                        if (rowID > 0 && filteredReportList.size() > 0) {
                            editSharedPreferences.putString("last_report_pulled_time", requestTime).commit();
                        }
                    }

                    TreeSet<Integer> nodeIds = new TreeSet<>();
                    TreeSet<Integer> tobedeleted = new TreeSet<>();
                    // read available form nodes from local db
                    List<Integer> existedNodeIds = infogeonDatabaseHandler.getExistingWebFormNid();
                    // Form definitions are downloaded only for node ids absent from the local
                    // webform table; a node already stored whose report has status 0 is queued for
                    // deletion instead.
                    for (ReportListBean reportListBean : reportList) {
                        if (!existedNodeIds.contains(reportListBean.getNid())) {
                            getWebFormFromServer(reportListBean.getNid());
                            nodeIds.add(reportListBean.getNid());
                        } else {
                            if (reportListBean.getStatus() == 0) {
                                tobedeleted.add(reportListBean.getNid());
                            }
                        }
                    }
                    //remove completed forms

                    if (!tobedeleted.isEmpty()) {
                        infogeonDatabaseHandler.deleteReports(tobedeleted);
                    }

                    // Incremental pull: insert the filtered list when it has entries, otherwise
                    // the unfiltered one, and broadcast 1 only when a positive row id came back
                    // and the list was non-empty.
                    if (!reportListLastPulledTime.equals("0")) {
                        if (!filteredReportList.isEmpty())
                            reportList = filteredReportList;
                        // insert list to report_list table
                        long rowID = infogeonDatabaseHandler.insertReportList(reportList, reportListLastPulledTime);
                        if (rowID > 0 && reportList.size() > 0) {
                            editSharedPreferences.putString("last_report_pulled_time", requestTime).commit();
                            formNotificationAction(1);
                        } else {
                            formNotificationAction(0);
                        }
                    } else {
                        // The first full pull always broadcasts 0, even when rows were inserted
                        // above.
                        formNotificationAction(0);
                    }
                } else {
                    formNotificationAction(0);
                }
            } else {
                formNotificationAction(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("2stt");


        System.out.println("2stt");
    }

    /**
     * Fetches the rules of every form as a JSON array of objects with nid and info_rules, collects
     * them into a nid-to-rules map and passes the whole map to updateReportRules in one call. The
     * status code is not read here; a body that is not a JSON array throws, is logged, and nothing
     * is updated.
     */
    private void getRulesList() {

        List<ReportListBean> filteredReportList = new ArrayList<ReportListBean>();

        try {
            String response = WebServiceUtil.callWebServiceFormRules(cookie, token);
            JSONArray rules = new JSONArray(response.trim());
            HashMap<String, String> rutlesMap = new HashMap<String, String>();
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rulesObject = (JSONObject) rules.get(i);
                String nid = rulesObject.getString("nid");
                String rulesInfo = rulesObject.getString("info_rules");
                // A later entry with the same nid replaces the earlier one in the map.
                rutlesMap.put(nid, rulesInfo);
            }
            long updatedRows=infogeonDatabaseHandler.updateReportRules(rutlesMap);
            System.out.println("all form rules update>>>"+updatedRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an implicit broadcast whose Success extra is 1 when new reports were stored in an
     * incremental pull and 0 for no data, a failed request or a first pull.
     */
    public void formNotificationAction(int dataBooleanValue) {
        System.out.println("all form data downsss>>>");
        Intent broadCastService = new Intent();
        broadCastService.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_FORM_RESPONSE");
        broadCastService.addCategory(Intent.CATEGORY_DEFAULT);
        broadCastService.putExtra("Success", dataBooleanValue);
        sendBroadcast(broadCastService);
    }

    /**
     * Carries no extras, so a receiver has to read the new server_app_ver value from the
     * preferences itself.
     */
    public void AppUpdateNotificationAction() {
        System.out.println("all update downsss>>>");
        Intent broadCastService = new Intent();
        broadCastService.setAction("garmevo.infogeon.intent.action.APP_UPDATE_RESPONSE");
        broadCastService.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadCastService);
    }

    /**
     * Downloads one form definition by node id and parses it only when the status is 200 and the
     * trimmed body is longer than 10 characters; any failure is logged and that node gets no
     * fields in this pass.
     */
    private void getWebFormFromServer(Integer nodeId) {
        try {
            String webFormResponse = "";
            webFormResponse = WebServiceUtil.callWebServicesGetWebForm(cookie, token, nodeId);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                if (webFormResponse.trim().length() > 10)
                    getFieldsConfig(webFormResponse, nodeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses webform.components, whose keys are numeric field ids, into one WebformBean per
     * component plus WebformKeyValueBean rows for select options, then inserts fields before
     * options. A body that parses to anything but a JSON object, such as an array, is ignored.
     */
    private void getFieldsConfig(String webFormResponse, Integer nid) {

        try {
            List<WebformBean> webformBeans = new ArrayList<>();
            List<WebformKeyValueBean> webFormKeyValuelist = new ArrayList<>();
            Object jsonResponse = new JSONTokener(webFormResponse).nextValue();
            if (jsonResponse instanceof JSONObject) {
                JSONObject webform = ((JSONObject) jsonResponse).getJSONObject("webform").getJSONObject("components");
                Iterator<String> jkeys = webform.keys();
                while (jkeys.hasNext()) {
                    String index = String.valueOf(jkeys.next());
                    JSONObject jObj = webform.getJSONObject(index);
                    WebformBean webformBean = new WebformBean();
                    webformBean.setNodeId(nid);
                    // A non-numeric component key throws NumberFormatException, which the
                    // JSONException catch below does not handle, so it reaches the caller's catch
                    // and nothing of this form is inserted.
                    webformBean.setFieldId(Integer.parseInt(index));
                    webformBean.setFieldName(jObj.getString("name"));
                    webformBean.setFieldType(jObj.getString("type"));
                    webformBean.setDefaultValue(jObj.getString("value"));
                    // required and weight arrive as strings and are parsed to int here.
                    webformBean.setIsMandatory(Integer.parseInt(jObj.getString("required")));
                    webformBean.setWeight(Integer.parseInt(jObj.getString("weight")));
                    JSONObject extraObj = jObj.getJSONObject("extra");
                    if (jObj.getString("type").equalsIgnoreCase("select")) {
                        // Boolean.valueOf yields true only for "true" in any case; any other
                        // string, including "1", gives false.
                        webformBean.setIsMultipleSelect(Boolean.valueOf(extraObj.getString("multiple")));
                        webformBean.setAsList(Boolean.valueOf(extraObj.getString("aslist")));
                        // Options are newline-separated "key|value" lines, e.g. "1|Yes\n2|No"
                        // gives keys 1 and 2 with values Yes and No; a line without a pipe makes
                        // option[1] throw and the form is abandoned.
                        String[] options = extraObj.getString("items").trim().split("\n");
                        String[] option;

                        for (int i = 0; i < options.length; i++) {
                            option = options[i].split("\\|");
                            WebformKeyValueBean webformKeyValueBean = new WebformKeyValueBean();
                            webformKeyValueBean.setNid(nid);
                            webformKeyValueBean.setFieldId(Integer.parseInt(index));
                            webformKeyValueBean.setKey(option[0]);
                            webformKeyValueBean.setValue(option[1]);
                            webFormKeyValuelist.add(webformKeyValueBean);
                        }
                    } else {
                        // Every non-select field is stored with both flags set to true.
                        webformBean.setIsMultipleSelect(true);
                        webformBean.setAsList(true);
                    }
                    if (jObj.getString("type").equalsIgnoreCase("photo")) {
                        // Only photo fields take their camera type from extra.private; every other
                        // type stores 0.
                        webformBean.setCameraType(extraObj.getInt("private"));
                    } else {
                        webformBean.setCameraType(0);
                    }
                    webformBeans.add(webformBean);
                }
                //insert fields from web form
                infogeonDatabaseHandler.insertWebfromFields(webformBeans);
                //insert field key value pairs
                infogeonDatabaseHandler.insertWebfromFieldskeyValueOptions(webFormKeyValuelist);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the profile, stages its top-level and user_attributes values in preferences,
     * downloads home files and queues the home image. Then, from the saved response, it syncs user
     * groups into the database. The leaderboard service is started even when the profile request
     * failed, using the groups already stored, with the gid of the group named All.
     */
    private void getUserData() {

        // stays empty unless the profile was fetched and stored successfully
        String userProfile = "";
        try {
            String response = WebServiceUtil.callWebServicesUserProfile(cookie, token);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                editSharedPreferences.putString("user_pic", JSONUtil.parseJSONResponse(response, "user_pic"));
                editSharedPreferences.putString("first_name", JSONUtil.parseJSONUserProfile(response, "user_attributes", "first_name"));
                editSharedPreferences.putString("last_name", JSONUtil.parseJSONUserProfile(response, "user_attributes", "last_name"));
                editSharedPreferences.putString("email_id", JSONUtil.parseJSONUserProfile(response, "user_attributes", "email_id"));
                editSharedPreferences.putString("attribute_name", JSONUtil.parseJSONUserProfile(response, "user_attributes", "attribute_name"));
                editSharedPreferences.putString("attribute_value", JSONUtil.parseJSONUserProfile(response, "user_attributes", "attribute_value"));
                editSharedPreferences.putString("attribute_option", JSONUtil.parseJSONUserProfile(response, "user_attributes", "attribute_option"));
                editSharedPreferences.putString("cmid", JSONUtil.parseJSONUserProfile(response, "user_attributes", "cmid"));
                editSharedPreferences.putString("cm_name", JSONUtil.parseJSONUserProfile(response, "user_attributes", "cm_name"));
                editSharedPreferences.putString("role", JSONUtil.parseJSONUserProfile(response, "user_attributes", "role"));
                editSharedPreferences.putString("content", JSONUtil.parseJSONUserProfile(response, "user_attributes", "content"));
                editSharedPreferences.putString("reporting", JSONUtil.parseJSONUserProfile(response, "user_attributes", "reporting"));
                editSharedPreferences.putString("leads", JSONUtil.parseJSONUserProfile(response, "user_attributes", "leads"));

                // The three role strings are simply joined, e.g. "1", "0" and "1" give "101".
                String userroles = JSONUtil.parseJSONUserProfile(response, "user_attributes", "content") +
                        JSONUtil.parseJSONUserProfile(response, "user_attributes", "reporting") +
                        JSONUtil.parseJSONUserProfile(response, "user_attributes", "leads");
                editSharedPreferences.putString("values", userroles);
                String homeImage = JSONUtil.parseJSONResponse(response, "home_image");
                editSharedPreferences.putString("home_image", homeImage);
                String homeImages = JSONUtil.parseJSONResponse(response, "home_images");
                editSharedPreferences.putString("home_images", homeImages);

                // Runs on this thread before the commit below, so slow downloads delay persisting
                // the profile values.
                downloadFiles(homeImages);

                String insights = JSONUtil.parseJSONResponse(response, "garmevo_insights");
                String insightsUrl = JSONUtil.parseJSONResponse(response, "garmevo_insights_url");
                // An empty or non-numeric insights value throws and skips this commit; the staged
                // values stay in the shared editor and are written by the next commit made through
                // it, while userProfile stays empty so group sync is skipped.
                editSharedPreferences.putInt("garmevo_insights", Integer.parseInt(insights));
                editSharedPreferences.putString("garmevo_insights_url", insightsUrl);
                editSharedPreferences.commit();
                // Set only after the commit, so the group sync below runs only when every earlier
                // step of this block succeeded.
                userProfile = response;
                //Pre Load Home_Image
                try {
                    ArrayList<String> quizImages = new ArrayList<String>();
                    // Only the single home_image is handed to DownloadImageService, under the
                    // quizImages extra; an empty value starts no service.
                    if (!homeImage.equals("")) {
                        quizImages.add(homeImage);

                    }
                    if (quizImages.size() > 0) {

                        Intent service = new Intent(this, DownloadImageService.class);
                        service.putStringArrayListExtra("quizImages", quizImages);
                        startService(service);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
                System.out.println("session expired..");
                System.out.println("session expired");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Read User Group Details into DB

        try {

            if (!userProfile.isEmpty()) {
                // insertUserGroupData receives the gids already stored alongside a freshly parsed
                // copy of the groups.
                List<Integer> existsUserGroupsGids = infogeonDatabaseHandler.getExistingUserGroupGIDData();
                List<UserGroupBean> userGroupData = JSONUtil.parseJSONUserProfileGroupData(userProfile, "user_groups");
                infogeonDatabaseHandler.insertUserGroupData(JSONUtil.parseJSONUserProfileGroupData(userProfile, "user_groups"), existsUserGroupsGids);
                //remove groups removed from server from local db
                ArrayList<String> gids = new ArrayList<>();
                for (UserGroupBean userGroupBean : userGroupData) {
                    gids.add(String.valueOf(userGroupBean.getGid()));
                }
                List<UserGroupBean> alldata =infogeonDatabaseHandler.getUserGroupData(-1);
                // Local groups are pruned only when the server sent at least one group, so an
                // empty list never clears the table. Example: server gids 3 and 5, local 3, 5 and
                // 7, so 7 is deleted.
                if (gids.size() > 0) {
                    for (UserGroupBean userGroupBean : alldata) {
                        if (!gids.contains(String.valueOf(userGroupBean.getGid())))
                            infogeonDatabaseHandler.deleteUserGroupData(String.valueOf(userGroupBean.getGid()));
                    }
                }
            }
            String allGid="";

            // call Download Leaderboard
            List<UserGroupBean> normalUserGroupDta = new ArrayList<UserGroupBean>();
            List<UserGroupBean> adminUserGroupDta = new ArrayList<UserGroupBean>();
            // Replaces the handler field; every later step of this pass uses this new instance.
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
            List<UserGroupBean> allUserGroupData = infogeonDatabaseHandler.getUserGroupData(-1);
            // Looks for a group named All ignoring case; if several match the last one wins, and
            // with none the gid extra is an empty string.
            for(int m=0;m<allUserGroupData.size();m++)
            {
                if(allUserGroupData.get(m).getGroupAdmin()==0) {
                    adminUserGroupDta.add(allUserGroupData.get(m));
                }
                if(allUserGroupData.get(m).getGroupName().equalsIgnoreCase("All")) {
                    allGid =allUserGroupData.get(m).getGid()+ "";
                }
            }

            // call service
            Intent service = new Intent(this, DownloadLeaderBoardService.class);
            service.putExtra("gid", allGid);
            startService(service);

        } catch (Exception e) {

        }

    }

    /**
     * Reads home_images as a JSON array of objects with filemime, fid and url and saves each under
     * Files as fid plus an extension picked from the MIME type; a file that already exists is not
     * downloaded again. Example: fid 12 with video/mp4 gives 12.mp4, image/jpeg gives 12.png.
     */
    private void downloadFiles(String homeImages) {
        try {
            JSONArray array = new JSONArray(homeImages);
            String fileType = "";
            File fileDirectory = new File(this.getExternalFilesDir("Garmevo/") + "/Files/");
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();
            }
            for (int i = 0; i < array.length(); i++) {
                // A MIME type containing "video" wins over "gif"; anything that matches neither is
                // saved as .png regardless of its real type.
                if (array.getJSONObject(i).getString("filemime").contains("video")) {
                    fileType = ".mp4";
                } else if (array.getJSONObject(i).getString("filemime").contains("gif")) {
                    fileType = ".gif";
                } else {
                    fileType = ".png";
                }
                String fileName = array.getJSONObject(i).getString("fid") + fileType;
                File file = new File(fileDirectory, fileName);
                System.out.println("Service home  Started!" + file.getPath());
                if (!file.exists()) {
                    downloadHomeFile(array.getJSONObject(i).getString("url"), file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams one URL into the given file with 16.5 second connect and read timeouts, following
     * redirects; the stream is closed before the connection is disconnected, and any error is only
     * logged, without deleting the target file.
     */
    private void downloadHomeFile(String url, File filename) {
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // With null arguments SSLContext uses the default key managers, trust managers and
            // random source.
            sslcontext.init(null,
                    null,
                    null);
            NoSSLv3SocketFactory noSSLv3Factory = new NoSSLv3SocketFactory(sslcontext.getSocketFactory());
            // Both calls change process-wide defaults: every later connection uses a cookie
            // manager that accepts all cookies, and every later HttpsURLConnection uses this
            // socket factory, not just this download.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(16500);
            conn.setReadTimeout(16500);
            conn.setInstanceFollowRedirects(true);
            try {
                InputStream is = conn.getInputStream();
                try {
                    Utils.copyToFile(is, filename);
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Incremental pull keyed by field_points_pulled_time: parses the JSON array into
     * FormFieldPointsBean rows, inserts them in one call, and moves the watermark to the request
     * time only when the insert returns a positive row id.
     */
    public void getAllFormFieldPoints() {
        try {
            String pointPulledTime = sharedPreferences.getString("field_points_pulled_time", "0");
            // Taken before the request, so the next pull starts from when this one was sent rather
            // than when it finished.
            String requestTime = InfogeonUtil.getUnixTime();
            String response = WebServiceUtil.callWebServiceFormFieldPoints(cookie, token, pointPulledTime);
            System.out.println("points pulled time" + pointPulledTime);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                // Bodies of 50 characters or fewer count as no new points and leave the watermark
                // unchanged.
                if (response.length() > 50) {
                    JSONArray array = new JSONArray(response);
                    List<FormFieldPointsBean> pointsbeankey = new ArrayList<FormFieldPointsBean>();
                    for (int i = 0; i < array.length(); i++) {
                        FormFieldPointsBean formFieldPointBean = new FormFieldPointsBean();
                        formFieldPointBean.setPid(array.getJSONObject(i).getInt("ptsid"));
                        formFieldPointBean.setRid(array.getJSONObject(i).getInt("rid"));
                        formFieldPointBean.setNid(array.getJSONObject(i).getInt("nid"));
                        formFieldPointBean.setCid(array.getJSONObject(i).getInt("cid"));
                        formFieldPointBean.setForm_type(array.getJSONObject(i).getString("type"));
                        formFieldPointBean.setOption_id(array.getJSONObject(i).getInt("option_id"));
                        formFieldPointBean.setRules_id(array.getJSONObject(i).getInt("rules_id"));
                        formFieldPointBean.setRules_operator(array.getJSONObject(i).getString("rules_operator"));
                        formFieldPointBean.setRules_info(array.getJSONObject(i).getString("rules_info"));
                        formFieldPointBean.setRange_from(array.getJSONObject(i).getString("range_from"));
                        formFieldPointBean.setRange_to(array.getJSONObject(i).getString("range_to"));

                        // An empty points string becomes 0; otherwise it must parse as a float,
                        // e.g. "2.5" gives 2.5, and a non-numeric value aborts the batch before
                        // anything is inserted.
                        if(array.getJSONObject(i).getString("points").equals("")){
                            formFieldPointBean.setPoints(0);
                        }else {
                            formFieldPointBean.setPoints(Float.parseFloat(array.getJSONObject(i).getString("points")));
                        }

                        pointsbeankey.add(formFieldPointBean);
                    }

                    if (pointsbeankey.size() > 0) {
                        long rowId = infogeonDatabaseHandler.insertFormFieldPoints(pointsbeankey);
                        System.out.println("form points inserted" + rowId);
                        if (rowId > 0) {
                            editSharedPreferences.putString("field_points_pulled_time", requestTime).commit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("points crash" + e.getMessage());
        }
    }

    /**
     * Sends the installed versionCode and, on 200, stores the server's version_code as
     * server_app_ver before broadcasting; comparing the two is left to whoever reads the
     * preference. A body without version_code throws, is swallowed, and no broadcast is sent.
     */
    private void webServicesToCheckAppUpdaes() {
        try {
            final int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            String response = WebServiceUtil.callWebServicesToCheckAppUpdaes(cookie, token, versionCode);
            String statusCode = WebServiceUtil.responseMessageCode;
            System.out.println("statusCode: " + statusCode);
            System.out.println("message: " + response);
            if (statusCode.equals("200")) {
                JSONObject json = new JSONObject(response);
                int serverVersion = json.getInt("version_code");
                editSharedPreferences.putInt("server_app_ver", serverVersion).commit();
                AppUpdateNotificationAction();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Fetches instant alerts as a JSON array and inserts them in one call when the list is
     * non-empty. Each field is cast to String, so a numeric or null JSON value raises
     * ClassCastException, and a missing key raises JSONException; either one abandons the whole
     * batch before any insert.
     */
    private void getAllAlertForms() {
        try {
            String response = WebServiceUtil.callWebServiceInstantAlerts(cookie, token);
            String statusCode = WebServiceUtil.responseMessageCode;
            ArrayList<InstantAlertBean> instantAlertList = new ArrayList<InstantAlertBean>();
            if (statusCode.equals("200")) {
                JSONArray events = new JSONArray(response);
                for (int i = 0; i < events.length(); i++) {
                    JSONObject alertObject = (JSONObject) events.get(i);
                    String alertId = (String) alertObject.get("alertid");
                    String aid = (String) alertObject.get("aid");
                    String nid = (String) alertObject.get("nid");
                    String discussionToken = (String) alertObject.get("discussion_token");
                    String status = (String) alertObject.get("status");
                    String eventDate = (String) alertObject.get("exception_time");
                    String title = (String) alertObject.get("title");
                    InstantAlertBean instantAlertBean = new InstantAlertBean();
                    instantAlertBean.setAlertId(alertId);
                    instantAlertBean.setAid(aid);
                    instantAlertBean.setNid(nid);
                    instantAlertBean.setDiscussion_token(discussionToken);
                    instantAlertBean.setException_time(eventDate);
                    instantAlertBean.setStatus(status);
                    instantAlertBean.setTitle(title);
                    instantAlertList.add(instantAlertBean);
                }
                if (instantAlertList.size() > 0) {
                    infogeonDatabaseHandler.insertAllInstantAlerts(instantAlertList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
