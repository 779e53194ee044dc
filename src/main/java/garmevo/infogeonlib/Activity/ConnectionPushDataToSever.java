/*
 * Uploads the locally queued data once the device is online, running on the IntentService worker
 * thread one intent at a time. It first reads the session cookie and CSRF token into static
 * fields, then sends pending forms, account rows, leads and content results, in that order. Every
 * request goes through post, which gives back the reply body on status 200 or "FALSE", and most
 * callers then read the body's "result" field through result. A queued row is deleted only when
 * the reply signals success, so anything else stays for the next run.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the outbox when online: pending form submissions, account uploads (account, address,
 * profile fields, delete), leads and lead actions, and content results (views, quiz results).
 * Each row is removed once the server accepts it; the rest stay for the next run.
 */
public class ConnectionPushDataToSever extends IntentService {

    /**
     * Static so that the static post can send them; they are filled at the start of each online
     * run, before any upload step calls post.
     */
    private static String cookie;
    private static String token;
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    public ConnectionPushDataToSever() {
        super(ConnectionPushDataToSever.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("Push Service Started!");
        try {
            // Offline runs send nothing, but the wake lock is still released below.
            if (InfogeonUtil.isOnline(this)) {
                HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
                cookie = cookieToken.get("Cookie");
                token = cookieToken.get("token");
                // The push methods read this field, so they may only run after this assignment.
                infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

                // All four steps share one try, so an exception thrown by any step skips the steps
                // after it in this run.
                OutBoxListActivity.uploadPendingForms(this);
                pushPendingAccounts();
                pushPendingLeads();
                pushPendingContents();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // started by WifiReceiver as a wakeful service on older systems: release its wake lock
        if (intent != null) {
            WifiReceiver.completeWakefulIntent(intent);
        }
        System.out.println("Push Service Stopping!");
    }

    /**
     * Account rows as the account screens send them; a row refused as a duplicate (status "2")
     * is not sent again.
     */
    private void pushPendingAccounts() {
        for (AccountPendingBean pending : infogeonDatabaseHandler.getAllPendingAccountByType("account")) {
            // Rows already marked "2" were refused by the server, and skipping them stops the same
            // refusal from repeating on every run.
            if ("2".equals(pending.getUpload_status()))
                continue;
            String guid = pending.getGuid();
            String result = result(post("/infocapture/add_accounts/upload", pending.getJson()));
            // On "1" the queued row is deleted and the account gets status "0". On "2" the row is
            // kept but marked "2", so it is skipped from now on, and the account gets "1". Any
            // other value, including "FALSE" from a failed request, changes nothing, so the row is
            // retried.
            if (result.equals("1")) {
                infogeonDatabaseHandler.deletePendingAccountData(guid);
                infogeonDatabaseHandler.updateAccountUploadStatus(guid, "0");
            } else if (result.equals("2")) {
                infogeonDatabaseHandler.updatePendingAccountUploadStatus(guid, "2");
                infogeonDatabaseHandler.updateAccountUploadStatus(guid, "1");
            }
        }
        for (AccountPendingBean pending : infogeonDatabaseHandler.getAllPendingAccountByType("address")) {
            if ("2".equals(pending.getUpload_status()))
                continue;
            String guid = pending.getGuid();
            String result = result(post("/infocapture/add_accounts/address", pending.getJson()));
            // Here the result is an address id. "-1" is treated like the refusal above. "0" and
            // "FALSE" leave the row for a retry. Any other value, for example "57", is stored as
            // the account's address id and the queued row is deleted.
            if (result.equals("-1")) {
                infogeonDatabaseHandler.updatePendingAccountUploadStatus(guid, "2");
                infogeonDatabaseHandler.updateAccountUploadStatus(guid, "1");
            } else if (!result.equals("0") && !result.equals("FALSE")) {
                infogeonDatabaseHandler.deletePendingAccountAddressData(guid);
                infogeonDatabaseHandler.updateAccountAddressId(guid, result);
            }
        }
        // Profile and delete rows have no refusal state: only "1" removes them, and any other
        // reply leaves them to be retried.
        for (AccountPendingBean pending : infogeonDatabaseHandler.getAllPendingAccountByType("profile")) {
            if (result(post("/infocapture/accounts_field_data/upload", pending.getJson())).equals("1")) {
                infogeonDatabaseHandler.deletePendingAccountProfileData(pending.getGuid());
            }
        }
        for (AccountPendingBean pending : infogeonDatabaseHandler.getAllPendingAccountByType("delete")) {
            if (result(post("/infocapture/account_delete/upload", pending.getJson())).equals("1")) {
                // Delete rows are removed by their row id, not by guid.
                infogeonDatabaseHandler.deletePendingAccountDeleteData(String.valueOf(pending.getId()));
            }
        }
    }

    /**
     * A lead row (queued under its guid) goes as the lead screen sends it; an action row (guid
     * "0") goes to the lead actions upload.
     */
    private void pushPendingLeads() {
        for (AccountPendingBean pending : infogeonDatabaseHandler.getAllPendingLeads()) {
            try {
                boolean isAction = "0".equals(pending.getGuid());
                JSONObject upload = new JSONObject();
                // The row's JSON is sent as a one-element array, {"data":[row]}.
                upload.put("data", new JSONArray().put(new JSONObject(pending.getJson())));
                String response = post(isAction ? "/infocapture/lead_actions/upload" : "/infocapture/lead_info/upload", upload.toString());
                // The reply is parsed directly rather than through result, because it carries
                // "status", "cid" and "mid" instead of "result".
                if (response.equals("FALSE"))
                    continue;
                JSONObject reply = new JSONObject(response);
                // Action rows are deleted by row id. Lead rows are deleted by guid, and the lead
                // is updated with the server's cid and mid. A parse error is caught for each row,
                // so one bad row does not stop the rest.
                if (reply.getString("status").equals("true")) {
                    if (isAction) {
                        infogeonDatabaseHandler.deletePendingLeadData(String.valueOf(pending.getId()));
                    } else {
                        infogeonDatabaseHandler.deletePendingAccountDataByGuid(pending.getGuid());
                        infogeonDatabaseHandler.updateLeadUploadStatus(reply.getString("cid"), reply.getString("mid"), pending.getGuid());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Content results: "2" document and module view metrics, "3" quiz results (and "0", "1").
     */
    private void pushPendingContents() {
        for (String type : new String[]{"0", "1", "2", "3"}) {
            for (HashMap<String, String> pending : infogeonDatabaseHandler.getAllContentJsonByType(type, "")) {
                try {
                    JSONObject upload = new JSONObject();
                    upload.put("type", type);
                    upload.put("entity_id", pending.get("entity_id"));
                    // The stored JSON must parse as an object; if it does not, the catch skips the
                    // row and leaves it queued.
                    upload.put("data", new JSONObject(pending.get("json")));
                    if (result(post("/infocapture/content_pending/upload", upload.toString())).equals("1")) {
                        infogeonDatabaseHandler.deleteContentPendingJson(pending.get("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The "result" of a reply, "FALSE" when there is none.
     */
    private static String result(String response) {
        // A failed request, a body that is not JSON, or a body with no "result" all come back as
        // "FALSE", so callers can test a single failure value.
        try {
            if (!response.equals("FALSE"))
                return new JSONObject(response).getString("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "FALSE";
    }

    /**
     * POSTs the JSON with the session headers; the reply body on status 200, else "FALSE".
     */
    private static String post(String path, String json) {
        // A new client is created for each call, and the finally block shuts down its connection
        // manager whether or not the request succeeded.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(WebServiceUtil.serverUrl() + path);
            StringEntity se = new StringEntity(json, "UTF-8");
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(se);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String body = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("push " + path + " -> " + response.getStatusLine().getStatusCode());
            // Any other status, and any exception during sending or reading, falls through to
            // "FALSE".
            if (response.getStatusLine().getStatusCode() == 200)
                return body;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return "FALSE";
    }
}
