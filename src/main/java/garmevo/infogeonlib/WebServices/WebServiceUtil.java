/*
 * Builds the address of each server endpoint and sends the request through one synchronized
 * helper, call. That helper opens an HTTP connection, posts a JSON body when one is given, reads
 * the reply body as text and records the status in responseMessageCode before it returns. Most
 * public methods append a path under /infocapture/ to serverUrl(), and the list endpoints add a
 * URL-encoded last_pulled_time query so the server can send only what changed since then. Login
 * and push registration take their base address from the caller instead. Failures are printed, not
 * thrown: the caller gets whatever body was read, usually the empty string.
 */
package garmevo.infogeonlib.WebServices;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import garmevo.infogeonlib.Constant.ServicesParameter;

/**
 * Calls to the company server. Every call returns the reply body as text and leaves the HTTP
 * status of that reply in {@link #responseMessageCode}, which callers read right after the call.
 * The server's address is read in one place, {@link #serverUrl()}.
 */
public class WebServiceUtil {

    /**
     * HTTP status of the most recent call as text: "200" on success, the status otherwise, ""
     * when no reply came. Never null. Set once, when a call's answer is in; calls do not overlap,
     * so a caller reading it right after its call reads its own status.
     */
    public static volatile String responseMessageCode = "";

    /**
     * The server's base URL, without a trailing slash: the Java system property
     * "infogeon.server", else the company address.
     */
    public static String serverUrl() {
        // The property lets a run point every service call at another server without code changes;
        // the second argument is used only when the property is unset.
        String url = System.getProperty("infogeon.server", "https://apps.company.example");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String service(String path) {
        // serverUrl() is read again on every call, so a changed property takes effect on the next
        // request.
        return serverUrl() + "/infocapture/" + path;
    }

    private static String pulled(String path, Object lastPulledTime) {
        // String.valueOf accepts both the String and the int pulled times the callers pass; path
        // "modules" with time 1700 gives ".../infocapture/modules?last_pulled_time=1700".
        return service(path) + "?last_pulled_time=" + encode(String.valueOf(lastPulledTime));
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty parameter; URLEncoder applies form encoding, so a
            // space becomes '+'.
            return URLEncoder.encode(value == null ? "" : value, ServicesParameter.ENCODING);
        } catch (Exception e) {
            // Reached only if the encoding named in ServicesParameter is unsupported; the value
            // then goes out empty instead of failing the call.
            return "";
        }
    }

    /**
     * Sends one request; a body (JSON) makes it a POST. Sets responseMessageCode.
     */
    private static synchronized String call(String url, String cookie, String token, String body) {
        // Both start empty, so a failure before any reply leaves the caller an empty body and
        // leaves responseMessageCode empty.
        String result = "";
        String code = "";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 30 s to connect and 60 s between reads. Hitting either
            // throws and lands in the catch.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty(ServicesParameter.HEADER_ACCEPT, ServicesParameter.APPLICATION_JSON);
            // Each session header is added only when given; login passes null for both because no
            // session exists yet.
            if (cookie != null) {
                connection.setRequestProperty(ServicesParameter.WEB_SERVICES_COOKIE, cookie);
            }
            if (token != null) {
                connection.setRequestProperty(ServicesParameter.WEB_SERVICES_TOKEN_HEADER, token);
            }
            // A non-null body is the only thing that makes the request a POST; with null the
            // connection keeps its default GET and nothing is written.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty(ServicesParameter.HEADER_CONTENT_TYPE, ServicesParameter.APPLICATION_JSON);
                // Opening the output stream connects, so every setRequestProperty call must come
                // before this line.
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(ServicesParameter.ENCODING));
                out.close();
            }
            // Blocks until the reply arrives; for a GET this is also what sends the request.
            int status = connection.getResponseCode();
            code = String.valueOf(status);
            // For 4xx and 5xx replies getInputStream throws, so the error stream is read instead
            // and callers see the server's error body. It can be null when there is no body, and
            // the result then stays empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads in 8 KB chunks until read returns -1. The bytes are gathered before
                // decoding, so a multi-byte character split across two chunks still decodes
                // correctly.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                result = bytes.toString(ServicesParameter.ENCODING);
            }
            System.out.println("WebServiceUtil " + url + " -> " + code);
        } catch (Exception e) {
            // Timeouts, bad URLs and read errors are only printed; the method still returns what
            // it has, and code holds the status if one was read before the failure.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Written in finally, so each call sets the status exactly once, even after an
            // exception, while the lock is still held.
            responseMessageCode = code;
        }
        return result;
    }

    /**
     * Arguments alternate key, value. The i + 1 bound ignores an odd last argument, so
     * json("a","1","b") gives {"a":"1"}.
     */
    private static String json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            // JSONObject.put throws on a null key; the error is printed and the pairs already
            // added are still returned.
            e.printStackTrace();
        }
        return object.toString();
    }

    // Session

    /**
     * Logs in at baseUrl (the company's service address); the reply carries session_name,
     * sessid, token and the user with its roles.
     */
    public static String callWebserviceLoginUser(String email, String password, String baseUrl) {
        // Joins the address and the path with exactly one slash, so ".../api" and ".../api/" both
        // give ".../api/user/login"; it is sent as a POST with no cookie or token.
        String url = baseUrl.endsWith("/") ? baseUrl + "user/login" : baseUrl + "/user/login";
        return call(url, null, null, json(ServicesParameter.USERNAME, email, ServicesParameter.PASSWORD, password));
    }

    public static String callWebServicesUserProfile(String cookie, String token) {
        return call(service("user_profile"), cookie, token, null);
    }

    public static String callWebServicesTopushNotification(String cookie, String token, String baseUrl, String registrationId) {
        // The same one-slash joining is applied before the push path is appended.
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        return call(url + ServicesParameter.PUSH_NOTIFICATION, cookie, token,
                json(ServicesParameter.PUSH_TOKEN, registrationId, ServicesParameter.TYPE, "android"));
    }

    public static String callWebServicesToGetFirebaseToken(String cookie, String token, String url, String uid) {
        // The encoded uid is appended with no separator, so url must already end with whatever
        // separator the id needs.
        return call(url + encode(uid), cookie, token, null);
    }

    public static String callWebServiceDeletePushToken(String cookie, String token, String registrationId) {
        return call(service(ServicesParameter.PUSH_NOTIFICATION + "/delete"), cookie, token,
                json(ServicesParameter.PUSH_TOKEN, registrationId));
    }

    public static String callWebServicesToCheckAppUpdaes(String cookie, String token, int versionCode) {
        // The version code is an int, so it is appended without encoding.
        return call(service("app_version") + "?version_code=" + versionCode, cookie, token, null);
    }

    public static String callProfileImageUploadWebservice(byte[] image, String imageType, String cookie, String token) {
        // The image bytes travel as a Base64 string inside the JSON; NO_WRAP keeps that string
        // free of line breaks.
        String file = Base64.encodeToString(image, Base64.NO_WRAP);
        return call(service("profile_picture/upload"), cookie, token,
                json(ServicesParameter.FILE, file, ServicesParameter.FILE_EXTENSION, imageType));
    }

    /**
     * Returns the address of an uploaded file (a photo, video or audio answer).
     */
    public static String callGetImageUrl(String cookie, String token, String fileId) {
        // trim removes surrounding whitespace, such as a trailing newline, so the reply can be
        // used as an address directly; a failed call still yields "".
        return call(service("file_url") + "?fid=" + encode(fileId), cookie, token, null).trim();
    }

    // Forms

    public static String callWebServiceReportList(String cookie, String token, String lastPulledTime) {
        return call(pulled("report_list", lastPulledTime), cookie, token, null);
    }

    public static String callWebServicesGetWebForm(String cookie, String token, Integer nid) {
        return call(service("webform/" + nid), cookie, token, null);
    }

    public static String callWebServiceFormRules(String cookie, String token) {
        return call(service("form_rules"), cookie, token, null);
    }

    public static String callWebServiceFormFieldPoints(String cookie, String token, String lastPulledTime) {
        return call(pulled("form_field_points", lastPulledTime), cookie, token, null);
    }

    /**
     * Uploads one form submission (the JSON the form screen queued in the outbox); the reply
     * carries its submission_id.
     */
    public static String callWebServiceFormSubmission(String cookie, String token, String submissionJson) {
        // The prepared JSON is sent unchanged as the POST body; a null here would turn the request
        // into a GET.
        return call(service("webform_submission"), cookie, token, submissionJson);
    }

    // Content

    public static String callWebServiceContentList(String cookie, String token, String lastPulledTime) {
        return call(pulled("channels", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceModuleList(String cookie, String token, String lastPulledTime) {
        return call(pulled("modules", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceModuleDocumentsList(String cookie, String token, String lastPulledTime) {
        return call(pulled("module_documents", lastPulledTime), cookie, token, null);
    }

    // Accounts

    public static String callWebServiceAccountList(String cookie, String token, String lastPulledTime) {
        return call(pulled("accounts", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceAccountProfileFieldList(String cookie, String token, String lastPulledTime) {
        return call(pulled("account_profile_fields", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceAccountProfileFieldUserDataList(String cookie, String token, String lastPulledTime) {
        return call(pulled("account_profile_field_data", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceTaxonomyTerms(String cookie, String token, String lastPulledTime) {
        return call(pulled("taxonomy_terms", lastPulledTime), cookie, token, null);
    }

    // Leads

    public static String callWebServiceLeadConfigData(String cookie, String token, String lastPulledTime) {
        return call(pulled("lead_config", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceLeadsAttributeFieldList(String cookie, String token, String lastPulledTime) {
        return call(pulled("lead_attribute_fields", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceLeadsAttributeFieldDataList(String cookie, String token, String lastPulledTime) {
        return call(pulled("lead_attribute_field_data", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceLeadFullData(String cookie, String token, String lastPulledTime) {
        return call(pulled("leads", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceLeadActionsData(String cookie, String token, String lastPulledTime) {
        return call(pulled("lead_actions", lastPulledTime), cookie, token, null);
    }

    // Leaderboard, pulse check, codes, alerts

    public static String callWebServiceLeaderboardData(String cookie, String token, String gid) {
        return call(service("leaderboard") + "?gid=" + encode(gid), cookie, token, null);
    }

    public static String callWebServicePulseCheckQuestion(String cookie, String token, int lastPulledTime) {
        // The int pulled time goes through the same String.valueOf path in pulled() as the String
        // ones.
        return call(pulled("pulse_check/questions", lastPulledTime), cookie, token, null);
    }

    public static String callWebServicePulseCheckResponse(String cookie, String token, int lastPulledTime) {
        return call(pulled("pulse_check/responses", lastPulledTime), cookie, token, null);
    }

    /** Uploads answers to assigned questions: {"data":[{guid, answer, question, question_type, created_time}]}. */
    public static String callWebServicePulseCheckAnswer(String cookie, String token, String answersJson) {
        // Posts the caller's JSON as-is; the shape expected is the one given in the method's
        // comment.
        return call(service("pulse_check/add_answers"), cookie, token, answersJson);
    }

    public static String callWebServiceRewards(String cookie, String token, String lastPulledTime) {
        return call(pulled("rewards", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceCodeSearchHeader(String cookie, String token, String lastPulledTime) {
        return call(pulled("code_headers", lastPulledTime), cookie, token, null);
    }

    public static String callWebServiceCodeSearchValues(String cookie, String token, String lastPulledTime) {
        return call(pulled("code_values", lastPulledTime), cookie, token, null);
    }

    /**
     * Takes no pulled time, so the whole alert list is fetched on every call.
     */
    public static String callWebServiceInstantAlerts(String cookie, String token) {
        return call(service("instant_alerts"), cookie, token, null);
    }
}
