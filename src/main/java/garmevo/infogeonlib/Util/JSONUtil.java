/*
 * Turns the server's raw reply text into beans, lists, ordered maps and single text values, with
 * no network or database work. Every parser starts with the private helpers: array and object
 * parse the whole text and fall back to an empty array or null. Str reads one key as text with a
 * default, while numeric fields go through optInt, which gives 0 for a missing or non-numeric
 * value. The pulse-check parsers wrap their beans in an EntityList that also carries the largest
 * id seen, which the class comment describes as the value the next request sends. No parser keeps
 * state, so they can run in any order and on the same text more than once.
 */
package garmevo.infogeonlib.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import garmevo.infogeonlib.Constant.ResponseParameter;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.PulseCheckAssignedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckOverviewResponseBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseViewBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;

/**
 * Parsers of the server's replies. Each takes the raw reply text; none changes anything, so a
 * reply may be parsed several times. A missing key reads as "" (text) or 0 (number); a reply that
 * is not the expected JSON gives "" / an empty list / null (the pulse-check holders).
 *
 * The reply shapes these parsers read (the stand-in server sends exactly these; times are Unix
 * SECONDS as text, ids may be numbers or numeric text):
 *
 * parseJSONResponse(json, key): any top-level JSON object; the key's value as text (an object or
 *   array value as its JSON text, a number as its digits). E.g. the login reply
 *   {"sessid":"..","session_name":"SESS..","token":"..","user":{"uid":"7","roles":{..}}}, the
 *   profile reply below, the stored leaderboard {"leaderboard":{"1":{"score":..,"rank":..}}}.
 * parseJSONUserProfile(json, "user_attributes", key) / parseJSONUserProfileGroupData(json,
 *   "user_groups"): the profile reply
 *   {"user_pic":"<url>","home_image":"<url>","home_images":[..],"garmevo_insights":0|1,
 *    "garmevo_insights_url":"..",
 *    "user_attributes":{"first_name","last_name","email_id","attribute_name","attribute_value",
 *       "attribute_option","cmid","cm_name","role","content","reporting","leads"},
 *    "user_groups":[{"gid":3,"group_name":"All","group_admin":0|1}, ..]}
 * parseJSONResponseReportList: [{"rid","rdid","nid" (numbers),"gid","title","occurrence_type",
 *    "details","periodic_type" ("0" daily,"1" weekly,"2" monthly),"start_date","duedate"
 *    (seconds, "0" = none; missing reads "0"),"duedate_details","duedate_type","status" (number),
 *    "is_customer_form","gps","gps_mandatory","revenue_mandatory","discount_mandatory",
 *    "comment_mandatory","submission_lifetime","points_leaderboard" (numbers),"points_form",
 *    "rules","discount","volume","revenue","comment","barcode","code"}, ..]
 * parseJSONAccountList: [{"nid" (account id),"guid","account_name","master_account_name",
 *    "customer_id","contact_no","email","website","street","locality","city","state","country"
 *    (taxonomy tids as text, "0" = none),"lat_lng" ("lat,lng"),"aid","account_logo" (url),
 *    "account_fburl","account_twitterurl","account_linkedurl","status"}, ..]
 * parseJSONContentList (channels): [{"chid","channel_name","channel_desc","channel_image"}, ..]
 * parseJSONModulesList: [{"mid","chid","module_name","module_desc","module_tags","module_image",
 *    "status","created_by","created_on","end_date","m_status","completed_date" ("0" = not done),
 *    "user_points","weight","pass_status","quiz_avg_pass_percent","all_docs_viewed_points",
 *    "pass_all_docs_viewed","module_feedback","mgr_consumption_status","consumption_status",
 *    "rating","certification","chat_status","chat_name","firebase_id","sub_channel_id",
 *    "sub_channel_name","sub_channel_chid","new_doc","user_reminder","admin_reminder"}, ..]
 * parseJSONModuleDocumentsList: [{"mdid","docid","mid","md_weight","doc_type","doc_name",
 *    "doc_desc","doc_tags","doc_link","filename","doc_file","uri","doc_image","created_on",
 *    "status","doc_status","sec_status","entity_type","entity_id","secid","section_name",
 *    "section_desc","section_tags","section_image","is_completed","is_pass","min_pass_score",
 *    "html5_s3_url","customer_docs","doc_firebase_id","allow_download","min_time" (minimum
 *    viewing time in SECONDS, "0" = none), "allow_views","allow_likes","allow_comments","liked",
 *    "viewed" (1 = the user completed the document),"doc_viewed" (numbers 0/1)}, ..]
 * parseJSONCodeHeader: {"<column key>":"<column label>", ..} in column order; column "1" is the
 *    code itself.   parseJSONCodeValues: [{"<column key>":"<value>", ..}, ..] one object a code.
 * parseJSONAssignedQuestionList / parseJSONCreatedQuestionList: the pulse-check question reply
 *    (the app sends the last entity id it holds; the reply has the questions after it)
 *    {"assigned_question":[{"ntid":31,"guid","question","question_type","assigned_group",
 *        "created_by_name","uri" (creator picture url),"created_date"}, ..],
 *     "created_question":[{"ntid":32,"guid","question","question_type" (1 text, 2 number,
 *        3 yes/no),"assigned_group" (gid),"created_date"}, ..]}
 *    getEntityId() = the largest "ntid" of that list (0 when empty); a missing list gives null.
 * parseJSONUserPulseCheckResponseData / parseJSONUserPulseCheckOverviewResponseData: the
 *    pulse-check response reply (the app sends the last "pcaid" it holds)
 *    {"responses":[{"pcaid":7,"guid" (question guid),"name" (user),"answer"}, ..],
 *     "overview":[{"guid","total_users","total_response"}, ..]}
 *    The overview's getEntityId() = the largest "pcaid" of "responses" (null when none).
 */
public class JSONUtil {

    /** A parsed list with the entity id that the next request sends back. */
    public static class EntityList<T> {
        /**
         * The list is stored as passed, not copied, so changes through getList show in this
         * holder.
         */
        private final List<T> list;
        /**
         * An Integer rather than int so the overview parser can report null when the reply had no
         * responses. The question parsers always set a number, 0 for an empty list.
         */
        private final Integer entityId;

        EntityList(List<T> list, Integer entityId) {
            this.list = list;
            this.entityId = entityId;
        }

        public List<T> getList() {
            return list;
        }

        public Integer getEntityId() {
            return entityId;
        }
    }

    /** The text value of a key; "" when it is missing or null. */
    private static String str(JSONObject obj, String key) {
        // Shorthand for the three-argument form with "" as the default.
        return str(obj, key, "");
    }

    private static String str(JSONObject obj, String key, String def) {
        // opt gives null for a missing key, and a JSON null arrives as the JSONObject.NULL
        // sentinel; both return def. Any other value goes through toString, so a number becomes
        // its digits and a nested object or array becomes its JSON text.
        Object value = obj.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return def;
        }
        return value.toString();
    }

    private static JSONArray array(String json) {
        try {
            // A null reply throws here as well and is caught with the rest. Any failure gives an
            // empty array, so every list parser returns an empty list rather than throwing.
            return new JSONArray(json.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    private static JSONObject object(String json) {
        try {
            // Failures are not printed here, unlike array. Callers treat null as "no usable
            // object".
            return new JSONObject(json.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static String parseJSONResponse(String json, String key) {
        // A null reply is checked before parsing. A reply that is not an object, or lacks the key,
        // gives "". Example: key "user" on the login reply returns that nested object's JSON text.
        JSONObject obj = json == null ? null : object(json);
        return obj == null ? "" : str(obj, key);
    }

    public static String parseJSONUserProfile(String json, String objectKey, String key) {
        JSONObject obj = json == null ? null : object(json);
        // optJSONObject gives null both when the outer key is missing and when it holds something
        // other than an object, so either case reads as "".
        JSONObject inner = obj == null ? null : obj.optJSONObject(objectKey);
        return inner == null ? "" : str(inner, key);
    }

    public static List<UserGroupBean> parseJSONUserProfileGroupData(String json, String key) {
        List<UserGroupBean> groups = new ArrayList<UserGroupBean>();
        // A null reply throws inside object and is caught there, giving null and so an empty list.
        JSONObject obj = object(json);
        JSONArray items = obj == null ? null : obj.optJSONArray(key);
        // The null check sits in the loop condition, so a missing or non-array key skips the loop
        // and returns the empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not objects are skipped rather than stopping the parse. The other
            // list parsers follow the same rule.
            if (item == null) continue;
            UserGroupBean bean = new UserGroupBean();
            // optInt accepts a JSON number or numeric text, so a gid sent as "3" or 3 both read 3;
            // a missing gid reads 0.
            bean.setGid(item.optInt(ResponseParameter.GID));
            bean.setGroupName(str(item, ResponseParameter.GROUP_NAME));
            bean.setGroupAdmin(item.optInt(ResponseParameter.GROUP_ADMIN));
            groups.add(bean);
        }
        return groups;
    }

    public static List<ReportListBean> parseJSONResponseReportList(String json) {
        List<ReportListBean> reports = new ArrayList<ReportListBean>();
        JSONArray items = array(json);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            ReportListBean bean = new ReportListBean();
            // Ids, status and the GPS and mandatory flags are read as ints, while gid and the rule
            // and amount fields stay text, matching each setter's type.
            bean.setRid(item.optInt(ResponseParameter.RID));
            bean.setRdid(item.optInt(ResponseParameter.RDID));
            bean.setNid(item.optInt(ResponseParameter.NID));
            bean.setGid(str(item, ResponseParameter.GID));
            bean.setTitle(str(item, ResponseParameter.TITLE));
            bean.setOccurrenceType(str(item, ResponseParameter.OCCURRENCE_TYPE));
            bean.setDetails(str(item, ResponseParameter.DETAILS));
            bean.setPeriodicType(str(item, ResponseParameter.PERIODIC_TYPE));
            // Missing start and due dates read "0", the reply's marker for no date, so the time
            // helpers receive a number instead of "".
            bean.setStartDate(str(item, ResponseParameter.START_DATE, "0"));
            bean.setDueDate(str(item, ResponseParameter.DUE_DATE, "0"));
            bean.setDueDateDetails(str(item, ResponseParameter.DUE_DATE_DETAILS));
            bean.setDueDateType(str(item, ResponseParameter.DUE_DATE_TYPE));
            bean.setStatus(item.optInt(ResponseParameter.STATUS));
            // is_customer_form is text but defaults to "0" like the dates, so a missing flag reads
            // as off rather than blank.
            bean.setIs_customer_form(str(item, ResponseParameter.IS_CUSTOMER_FORM, "0"));
            bean.setGps(item.optInt(ResponseParameter.GPS));
            bean.setGpsMandatory(item.optInt(ResponseParameter.GPS_MANDATORY));
            bean.setRevenueMandatory(item.optInt(ResponseParameter.REVENUE_MANDATORY));
            bean.setDiscountMandatory(item.optInt(ResponseParameter.DISCOUNT_MANDATORY));
            bean.setCommentMandatory(item.optInt(ResponseParameter.COMMENT_MANDATORY));
            // These three keys are written literally here, so renaming a key in the constants
            // class does not change them.
            bean.setSubmission_lifetime(item.optInt("submission_lifetime"));
            bean.setPoints_leaderboard(item.optInt("points_leaderboard"));
            bean.setPoints_form(str(item, "points_form"));
            bean.setRules(str(item, ResponseParameter.RULES));
            bean.setDiscount(str(item, ResponseParameter.DISCOUNT));
            bean.setVolume(str(item, ResponseParameter.VOLUME));
            bean.setRevenue(str(item, ResponseParameter.REVENUE));
            bean.setComment(str(item, ResponseParameter.COMMENT));
            bean.setBarcode(str(item, ResponseParameter.BARCODE));
            bean.setCode(str(item, ResponseParameter.CODE));
            reports.add(bean);
        }
        return reports;
    }

    public static List<AccountsDetailsBean> parseJSONAccountList(String json) {
        List<AccountsDetailsBean> accounts = new ArrayList<AccountsDetailsBean>();
        JSONArray items = array(json);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            AccountsDetailsBean bean = new AccountsDetailsBean();
            // The account id is taken from the "nid" key and reads "0" when absent.
            bean.setAccount_id(str(item, ResponseParameter.NID, "0"));
            bean.setGuid(str(item, ResponseParameter.GUID));
            bean.setAccount_name(str(item, ResponseParameter.ACCOUNT_NAME));
            bean.setAccount_master_name(str(item, ResponseParameter.MASTER_ACCOUNT));
            bean.setAccount_cust_id(str(item, ResponseParameter.ACCOUNT_CUST_ID));
            bean.setAccount_contact(str(item, ResponseParameter.ACCOUNT_CONTACT));
            bean.setAccount_email(str(item, ResponseParameter.ACCOUNT_EMAIL));
            bean.setAccount_website(str(item, ResponseParameter.ACCOUNT_WEBSITE));
            bean.setAccount_address_one(str(item, ResponseParameter.ACCOUNT_STREET));
            bean.setAccount_address_two(str(item, ResponseParameter.ACCOUNT_LOCALITY));
            // City, state and country are taxonomy ids, and lat/lng is "lat,lng" text. All four
            // default to "0", the reply's value for none, so a missing key reads like an unset
            // field instead of blank text.
            bean.setAccount_city(str(item, ResponseParameter.ACCOUNT_CITY, "0"));
            bean.setAccount_state(str(item, ResponseParameter.ACCOUNT_STATE, "0"));
            bean.setAccount_country(str(item, ResponseParameter.ACCOUNT_COUNTRY, "0"));
            bean.setAccount_latLng(str(item, ResponseParameter.ACCOUNT_LAT_LNG, "0"));
            bean.setAccount_address_id(str(item, ResponseParameter.ACCOUNT_ADDRESS_ID));
            bean.setAccount_logo_url(str(item, ResponseParameter.ACCOUNT_LOGO));
            bean.setAccount_fb_url(str(item, ResponseParameter.ACCOUNT_FB));
            bean.setAccount_twitter_url(str(item, ResponseParameter.ACCOUNT_TWITTER));
            bean.setAccount_linkedin_url(str(item, ResponseParameter.ACCOUNT_LINKEDIN));
            // Status is kept as text here, while the report parser reads the same key as an int.
            bean.setAccount_status(str(item, ResponseParameter.STATUS));
            accounts.add(bean);
        }
        return accounts;
    }

    public static List<ContentListDataBean> parseJSONContentList(String json) {
        List<ContentListDataBean> channels = new ArrayList<ContentListDataBean>();
        JSONArray items = array(json);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            ContentListDataBean bean = new ContentListDataBean();
            // Every channel field is plain text and reads "" when missing.
            bean.setChid(str(item, ResponseParameter.CHANNEL_ID));
            bean.setChannel_name(str(item, ResponseParameter.CHANNEL_NAME));
            bean.setChannel_desc(str(item, ResponseParameter.CHANNEL_DESC));
            bean.setChannel_image(str(item, ResponseParameter.CHANNEL_IMAGE));
            channels.add(bean);
        }
        return channels;
    }

    public static List<ModulesDataBean> parseJSONModulesList(String json) {
        List<ModulesDataBean> modules = new ArrayList<ModulesDataBean>();
        JSONArray items = array(json);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            ModulesDataBean bean = new ModulesDataBean();
            bean.setMid(str(item, ResponseParameter.MODULE_ID));
            bean.setChid(str(item, ResponseParameter.MODULE_CHANNEL_ID));
            bean.setModule_name(str(item, ResponseParameter.MODULE_NAME));
            bean.setModule_desc(str(item, ResponseParameter.MODULE_DESC));
            bean.setModule_tags(str(item, ResponseParameter.MODULE_TAGS));
            bean.setModule_image(str(item, ResponseParameter.MODULE_IMAGE));
            bean.setModules_status(str(item, ResponseParameter.MODULE_STATUS));
            bean.setCreated_by(str(item, ResponseParameter.MODULE_CREATED_BY));
            bean.setCreated_date(str(item, ResponseParameter.MODULE_CREATED_DATE));
            // End date, completed date and the points, weight, average, points-for-viewing and
            // rating fields default to "0", so code that reads them as numbers gets a number.
            bean.setModule_enddate(str(item, ResponseParameter.MODULE_ENDDATE, "0"));
            bean.setModule_m_status(str(item, ResponseParameter.MODULE_M_STATUS));
            // A completed_date of "0" means not done. checkUserPassedModule treats "0", "" and
            // null alike when it fills a completion time.
            bean.setCompleted_date(str(item, ResponseParameter.MODULE_COMPLETED, "0"));
            bean.setUser_points(str(item, ResponseParameter.MODULE_USER_POINTS, "0"));
            bean.setModule_weight(str(item, ResponseParameter.MODULE_WEIGHT, "0"));
            bean.setPass_status(str(item, ResponseParameter.MODULE_PASS_STATUS));
            bean.setQuiz_avg_pass_percent(str(item, ResponseParameter.MODULE_QUIZ_AVG, "0"));
            bean.setAll_docs_viewed_points(str(item, ResponseParameter.MODULE_POINTS, "0"));
            bean.setPass_all_docs_viewed(str(item, ResponseParameter.MODULE_PASS_ALL_DOCS));
            bean.setModule_feedback(str(item, ResponseParameter.MODULE_FEEDBACK));
            bean.setMgr_consum_status(str(item, ResponseParameter.MODULE_MGR_CONSUM_STATUS));
            bean.setConsum_status(str(item, ResponseParameter.MODULE_CONSUM_STATUS));
            bean.setRating(str(item, ResponseParameter.MODULE_RATING, "0"));
            bean.setCertification(str(item, ResponseParameter.MODULE_CERTIFICATION));
            bean.setChatStatus(str(item, ResponseParameter.MODULE_CHAT_STATUS));
            bean.setChatName(str(item, ResponseParameter.MODULE_CHAT_NAME));
            bean.setFirebaseId(str(item, ResponseParameter.MODULE_FIREBASE_ID));
            bean.setSub_channel_id(str(item, ResponseParameter.MODULE_SUB_CHANNEL_ID));
            bean.setSub_channel_name(str(item, ResponseParameter.MODULE_SUB_CHANNEL_NAME));
            bean.setSub_channel_chid(str(item, ResponseParameter.MODULE_SUB_CHANNEL_CHID));
            bean.setNew_doc(str(item, ResponseParameter.MODULE_NEW_DOC));
            bean.setUser_remin(str(item, ResponseParameter.MODULE_USER_REMIN));
            bean.setAdmin_remin(str(item, ResponseParameter.MODULE_ADMIN_REMIN));
            modules.add(bean);
        }
        return modules;
    }

    public static List<ModuleDocumentsDataBean> parseJSONModuleDocumentsList(String json) {
        List<ModuleDocumentsDataBean> docs = new ArrayList<ModuleDocumentsDataBean>();
        JSONArray items = array(json);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            ModuleDocumentsDataBean bean = new ModuleDocumentsDataBean();
            bean.setMdid(str(item, ResponseParameter.MDOC_ID));
            bean.setDocid(str(item, ResponseParameter.MDOC_DOCID));
            bean.setMid(str(item, ResponseParameter.MDOC_MID));
            // Weight, completed flag, pass percent, download flag and minimum viewing time default
            // to "0". The minimum time is in seconds, and "0" means no minimum.
            bean.setMd_weight(str(item, ResponseParameter.MDOC_WEIGHT, "0"));
            bean.setDoc_type(str(item, ResponseParameter.MDOC_TYPE));
            bean.setDoc_name(str(item, ResponseParameter.MDOC_NAME));
            bean.setDoc_desc(str(item, ResponseParameter.MDOC_DESC));
            bean.setDoc_tags(str(item, ResponseParameter.MDOC_TAGS));
            bean.setDoc_link(str(item, ResponseParameter.MDOC_LINK));
            bean.setFilename(str(item, ResponseParameter.MDOC_FILENAME));
            bean.setDoc_file(str(item, ResponseParameter.MDOC_FILE));
            bean.setUri(str(item, ResponseParameter.MDOC_URi));
            bean.setDoc_image(str(item, ResponseParameter.MDOC_IMAGE));
            bean.setCreated_on(str(item, ResponseParameter.MDOC_CREATED_ON));
            bean.setStatus(str(item, ResponseParameter.MDOC_STATUS));
            bean.setDoc_status(str(item, ResponseParameter.MDOC_DOC_STATUS));
            bean.setSec_status(str(item, ResponseParameter.MDOC_SEC_STATUS));
            bean.setEntity_type(str(item, ResponseParameter.MDOC_ENTITY_TYPE));
            bean.setEntity_id(str(item, ResponseParameter.MDOC_ENTITY_ID));
            bean.setSecid(str(item, ResponseParameter.MDOC_SEC_ID));
            bean.setSection_name(str(item, ResponseParameter.MDOC_SEC_NAME));
            bean.setSection_desc(str(item, ResponseParameter.MDOC_SEC_DESC));
            bean.setSection_tags(str(item, ResponseParameter.MDOC_SEC_TAGS));
            bean.setSection_image(str(item, ResponseParameter.MDOC_SEC_IMAGE));
            bean.setIs_completed(str(item, ResponseParameter.MDOC_SEC_IS_COMPLETED, "0"));
            bean.setHtml_is_pass(str(item, ResponseParameter.MDOC_HTML_PASS));
            bean.setHtml_pass_perc(str(item, ResponseParameter.MDOC_HTML_PASS_PERC, "0"));
            bean.setHtml_s3_url(str(item, ResponseParameter.MDOC_HTML_S3_URL));
            bean.setCustomer_share_doc(str(item, ResponseParameter.MDOC_CUST_SHARE));
            bean.setDoc_firebase_id(str(item, ResponseParameter.MODULE_DOC_FIREBASE_ID));
            bean.setAllow_download_flag(str(item, ResponseParameter.MODULE_DOC_DOWNLOAD_FLAG, "0"));
            bean.setMin_doc_time(str(item, ResponseParameter.MDOC_DOC_MIN_TIME, "0"));
            // The view, like and comment permissions and the liked, completed and viewed markers
            // are ints; a missing key reads 0, so each reads as off.
            bean.setAllow_views(item.optInt(ResponseParameter.MODULE_DOC_VIEWS_FLAG));
            bean.setAllow_likes(item.optInt(ResponseParameter.MODULE_DOC_LIKES_FLAG));
            bean.setAllow_comments(item.optInt(ResponseParameter.MODULE_DOC_COMMENTS_FLAG));
            bean.setDoc_liked(item.optInt(ResponseParameter.MODULE_DOC_LIKED));
            bean.setDoc_completed(item.optInt(ResponseParameter.MDOC_DOC_COMPLETED));
            bean.setDoc_viewed(item.optInt("doc_viewed"));
            docs.add(bean);
        }
        return docs;
    }

    /** Column key -> label, in the reply's order. */
    public static LinkedHashMap<String, String> parseJSONCodeHeader(String json) {
        LinkedHashMap<String, String> header = new LinkedHashMap<String, String>();
        JSONObject obj = object(json);
        if (obj != null) {
            // Columns are taken in the order keys() yields them, and the LinkedHashMap keeps that
            // order. Example: {"1":"Code","2":"Name"} gives column "1", the code itself, first.
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each label goes through str, so a numeric or nested label becomes text and a
                // JSON null becomes "".
                header.put(key, str(obj, key));
            }
        }
        return header;
    }

    /** One map (column key -> value, in the reply's order) per code. */
    public static ArrayList<LinkedHashMap<String, String>> parseJSONCodeValues(String json) {
        ArrayList<LinkedHashMap<String, String>> rows = new ArrayList<LinkedHashMap<String, String>>();
        JSONArray items = array(json);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            // Each row object is turned back into text and read by parseJSONCodeHeader, so rows
            // and header follow the same key order and text rules.
            rows.add(parseJSONCodeHeader(item.toString()));
        }
        return rows;
    }

    public static EntityList<PulseCheckAssignedQuestionBean> parseJSONAssignedQuestionList(String json) {
        JSONObject obj = object(json);
        JSONArray items = obj == null ? null : obj.optJSONArray(ResponseParameter.ASSIGNED_QUESTION);
        // A reply without the list gives null, which callers can tell apart from an empty list
        // that carries entity id 0.
        if (items == null) {
            return null;
        }
        List<PulseCheckAssignedQuestionBean> questions = new ArrayList<PulseCheckAssignedQuestionBean>();
        int entityId = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            PulseCheckAssignedQuestionBean bean = new PulseCheckAssignedQuestionBean();
            bean.setGuid(str(item, ResponseParameter.GUID));
            bean.setQuestion(str(item, ResponseParameter.QUESTION));
            bean.setCreatedUserName(str(item, ResponseParameter.CREATE_USER_NAME));
            bean.setCreatedUserPic(str(item, ResponseParameter.CREATED_USER_PIC));
            // A missing creation time reads "0" so time helpers such as getTimeDifference still
            // receive a number.
            bean.setCreateTime(str(item, ResponseParameter.CREATED_DATE, "0"));
            bean.setQuestionType(str(item, ResponseParameter.QUESTION_TYPE));
            questions.add(bean);
            // Keeps the largest id seen, not the last, so items in any order give the same next
            // id. Items without an id count as 0. Example: ids 31, 29, 35 give 35.
            entityId = Math.max(entityId, item.optInt(ResponseParameter.ENTITY_ID));
        }
        return new EntityList<PulseCheckAssignedQuestionBean>(questions, entityId);
    }

    public static EntityList<PulseCheckCreatedQuestionBean> parseJSONCreatedQuestionList(String json) {
        JSONObject obj = object(json);
        JSONArray items = obj == null ? null : obj.optJSONArray(ResponseParameter.CREATED_QUESTION);
        if (items == null) {
            return null;
        }
        List<PulseCheckCreatedQuestionBean> questions = new ArrayList<PulseCheckCreatedQuestionBean>();
        int entityId = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            PulseCheckCreatedQuestionBean bean = new PulseCheckCreatedQuestionBean();
            bean.setGuid(str(item, ResponseParameter.GUID));
            bean.setQuestionTitle(str(item, ResponseParameter.QUESTION));
            // The question type is an int here but text in the assigned list, matching each bean's
            // setter. The class comment gives its values as 1 text, 2 number and 3 yes/no.
            bean.setQuestionType(item.optInt(ResponseParameter.QUESTION_TYPE));
            bean.setAssignedGroup(str(item, ResponseParameter.ASSIGNED_GROUP));
            bean.setCreatedDate(str(item, ResponseParameter.CREATED_DATE, "0"));
            // Questions that come from the server are uploaded already.
            bean.setIsUploaded(1);
            questions.add(bean);
            // Same largest-id rule as the assigned list, applied to the created questions only.
            entityId = Math.max(entityId, item.optInt(ResponseParameter.ENTITY_ID));
        }
        return new EntityList<PulseCheckCreatedQuestionBean>(questions, entityId);
    }

    public static List<PulseCheckResponseViewBean> parseJSONUserPulseCheckResponseData(String json) {
        List<PulseCheckResponseViewBean> responses = new ArrayList<PulseCheckResponseViewBean>();
        JSONObject obj = object(json);
        // A missing "responses" key or a malformed reply gives an empty list, never null, unlike
        // the question parsers.
        JSONArray items = obj == null ? null : obj.optJSONArray("responses");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            PulseCheckResponseViewBean bean = new PulseCheckResponseViewBean();
            // The guid here is the question's guid, so callers can group answers under their
            // question.
            bean.setGuid(str(item, ResponseParameter.GUID));
            bean.setUserName(str(item, ResponseParameter.NAME));
            bean.setUserResponse(str(item, ResponseParameter.ANSWER));
            responses.add(bean);
        }
        return responses;
    }

    public static EntityList<PulseCheckOverviewResponseBean> parseJSONUserPulseCheckOverviewResponseData(String json) {
        List<PulseCheckOverviewResponseBean> overview = new ArrayList<PulseCheckOverviewResponseBean>();
        // Starts null so a reply with no responses reports no id instead of 0.
        Integer entityId = null;
        JSONObject obj = object(json);
        JSONArray items = obj == null ? null : obj.optJSONArray("overview");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            PulseCheckOverviewResponseBean bean = new PulseCheckOverviewResponseBean();
            bean.setGuid(str(item, ResponseParameter.GUID));
            bean.setTotalUsers(item.optInt(ResponseParameter.TOTAL_USERS));
            bean.setRespondedUsers(item.optInt(ResponseParameter.TOTAL_RESPONDED));
            overview.add(bean);
        }
        // The id comes from the "responses" list, not the "overview" list, so one reply must carry
        // both for the next request to move past the responses already held.
        JSONArray responses = obj == null ? null : obj.optJSONArray("responses");
        for (int i = 0; responses != null && i < responses.length(); i++) {
            JSONObject item = responses.optJSONObject(i);
            if (item == null) continue;
            int pcaid = item.optInt(ResponseParameter.ANSWER_ID);
            // The first response sets the id even when its pcaid is 0 or missing. Later responses
            // replace it only when larger.
            if (entityId == null || pcaid > entityId) {
                entityId = pcaid;
            }
        }
        return new EntityList<PulseCheckOverviewResponseBean>(overview, entityId);
    }
}
