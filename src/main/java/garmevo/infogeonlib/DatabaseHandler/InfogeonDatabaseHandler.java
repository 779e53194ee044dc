package garmevo.infogeonlib.DatabaseHandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformDraftFormBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.POJO.WebformReportCodeBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;

/**
 * The app's local copy of the server's data and the pending uploads (the outbox).
 * The whole schema stands in {@link #SCHEMA}.
 */
public class InfogeonDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "infogeon.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] SCHEMA = {
            // ==== tables: forms, reports, drafts, groups, content, pins, leads (areas B.1-B.12) ====
            "CREATE TABLE report_list (rid INTEGER, rdid INTEGER, nid INTEGER, gid TEXT, gps INTEGER, title TEXT, occurrenceType TEXT, details TEXT, periodicType TEXT, startDate TEXT, dueDate TEXT, dueDateDetails TEXT, status INTEGER, is_customer_form TEXT, noReports INTEGER, dueDateType TEXT, gpsMandatory INTEGER, revenueMandatory INTEGER, discountMandatory INTEGER, commentMandatory INTEGER, submission_lifetime INTEGER, rules TEXT, points_leaderboard INTEGER, points_form TEXT, discount TEXT, volume TEXT, revenue TEXT, comment TEXT, barcode TEXT, code TEXT)",
            "CREATE TABLE form_field_points (pid INTEGER, rid INTEGER, nid INTEGER, cid INTEGER, form_type TEXT, option_id INTEGER, rules_id INTEGER, rules_operator TEXT, rules_info TEXT, range_from TEXT, range_to TEXT, points REAL)",
            "CREATE TABLE webform_fields (nodeId INTEGER, fieldId INTEGER, fieldName TEXT, fieldType TEXT, defaultValue TEXT, isMandatory INTEGER, weight INTEGER, isMultipleSelect INTEGER, asList INTEGER, cameraType INTEGER)",
            "CREATE TABLE webform_field_options (nid INTEGER, fieldId INTEGER, key TEXT, value TEXT)",
            // one row a submission; upload_status "0" = not yet uploaded (the outbox), json = the upload body
            "CREATE TABLE webform_report (sid INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, rid INTEGER, rdid INTEGER, type TEXT, cust_guid TEXT, gid TEXT, submittedTime TEXT, dueTime TEXT, gps INTEGER, latitude TEXT, longitude TEXT, json TEXT, upload_status TEXT DEFAULT '0')",
            // one row a field value (several rows for a multiple select), with the points it scored
            "CREATE TABLE webform_report_data (sid INTEGER, nid INTEGER, fieldId INTEGER, fieldType TEXT, fieldValue TEXT, points TEXT)",
            "CREATE TABLE webform_report_code (sid INTEGER, nid INTEGER, code TEXT, volume TEXT, revenue TEXT, comment TEXT, discount TEXT, final_revenue TEXT, barcode TEXT)",
            "CREATE TABLE webform_draft (pid INTEGER PRIMARY KEY AUTOINCREMENT, nid TEXT, title TEXT, fullJson TEXT, date TEXT, form_type INTEGER, due_date TEXT, dueDateText TEXT, account_guid TEXT, account_name TEXT)",
            "CREATE TABLE user_groups (gid INTEGER PRIMARY KEY, groupName TEXT, groupAdmin INTEGER)",
            "CREATE TABLE channels (chid TEXT PRIMARY KEY, channel_name TEXT, channel_desc TEXT, channel_image TEXT)",
            "CREATE TABLE modules (mid TEXT PRIMARY KEY, chid TEXT, sub_channel_id TEXT, sub_channel_name TEXT, sub_channel_chid TEXT, firebaseId TEXT, chatName TEXT, chatStatus TEXT, certification TEXT, rating TEXT, mgr_consum_status TEXT, module_feedback TEXT, pass_all_docs_viewed TEXT, all_docs_viewed_points TEXT, quiz_avg_pass_percent TEXT, pass_status TEXT, user_points TEXT, completed_date TEXT, module_name TEXT, module_desc TEXT, module_tags TEXT, module_image TEXT, modules_status TEXT, created_by TEXT, created_date TEXT, module_m_status TEXT, module_weight TEXT, module_enddate TEXT, new_doc TEXT, user_remin TEXT, admin_remin TEXT, consum_status TEXT)",
            "CREATE TABLE module_documents (mdid TEXT PRIMARY KEY, docid TEXT, mid TEXT, doc_liked INTEGER, doc_firebase_id TEXT, allow_likes INTEGER, allow_views INTEGER, allow_comments INTEGER, allow_download_flag TEXT, html_s3_url TEXT, customer_share_doc TEXT, doc_completed INTEGER, min_doc_time TEXT, html_is_pass TEXT, html_pass_perc TEXT, doc_viewed INTEGER, doc_status TEXT, sec_status TEXT, entity_type TEXT, entity_id TEXT, md_weight TEXT, doc_name TEXT, doc_type TEXT, doc_image TEXT, doc_desc TEXT, doc_tags TEXT, doc_link TEXT, doc_file TEXT, filename TEXT, uri TEXT, created_on TEXT, secid TEXT, section_name TEXT, section_image TEXT, section_desc TEXT, section_tags TEXT, is_completed TEXT, status TEXT)",
            // pins: chid = pinned id (channel, module, account id, form nid, lead id), pin_type "0".."4", form_guid = account of a form pin ("0" none)
            "CREATE TABLE my_pins (chid TEXT, pin_type TEXT, form_guid TEXT DEFAULT '0')",
            "CREATE TABLE leads (leadId INTEGER, lead_guid TEXT, leadName TEXT, leadMobile TEXT, leadEmail TEXT, leadCity TEXT, leadPincode TEXT, leadLat TEXT, leadLng TEXT, leadMid INTEGER, lead_notes TEXT, lead_created TEXT, lead_updated TEXT, lead_assign_type INTEGER, lead_account TEXT, leadCreatedBy TEXT, leadDealStage INTEGER, leadProduct INTEGER, leadProgram INTEGER, leadSource INTEGER, lead_status INTEGER, leadEdc TEXT, leadManager TEXT, leadClosed TEXT, leadEndDate TEXT)",
            "CREATE TABLE lead_actions (lead_action_name TEXT, lead_action_desc TEXT, lead_action_type INTEGER, lead_action_value TEXT, lead_action_guid TEXT, lead_action_created TEXT)",
            "CREATE TABLE lead_config (lead_configid INTEGER PRIMARY KEY, lead_config_type INTEGER, lead_default_type INTEGER, lead_config_weight INTEGER, lead_config_name TEXT, lead_config_desc TEXT, lead_config_created_on TEXT, lead_config_updated_on TEXT, lead_config_status INTEGER)",
            // one row a field option (a text field has one row with value id "0")
            "CREATE TABLE lead_attribute_fields (profile_field_id TEXT, profile_field_name TEXT, profile_field_option TEXT, profile_value TEXT, profile_value_id TEXT, profile_status TEXT, profile_field_weight TEXT)",
            "CREATE TABLE lead_attribute_data (account_id TEXT, field_id TEXT, field_value TEXT, field_value_id TEXT, field_guid TEXT, field_status TEXT)",
            // lead uploads waiting for the network (lead JSON, lead action JSON)
            "CREATE TABLE lead_pending (id INTEGER PRIMARY KEY AUTOINCREMENT, acc_name TEXT, guid TEXT, json TEXT, time TEXT, upload_status TEXT)",
            // ==== tables: accounts, pending uploads, pulse check, quiz, notifications, alerts, chat, leaderboard, rewards, taxonomy, codes (areas B.13-B.25) ====
    };

    public InfogeonDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : SCHEMA) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // one version so far
    }

    // ==== methods: areas B.1-B.12 ====

    // A column maps to the bean property of the same name (its getter/setter suffix, any case).
    private static ContentValues beanValues(Object bean, String... columns) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            for (Method method : bean.getClass().getMethods()) {
                if (method.getParameterTypes().length == 0 && method.getName().equalsIgnoreCase("get" + column)) {
                    try {
                        Object value = method.invoke(bean);
                        if (value instanceof Boolean) {
                            value = ((Boolean) value) ? 1 : 0;
                        }
                        values.put(column, value == null ? null : String.valueOf(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        return values;
    }

    private static <T> T rowBean(Cursor cursor, Class<T> type) {
        try {
            T bean = type.newInstance();
            Method[] methods = type.getMethods();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (cursor.isNull(i)) {
                    continue;
                }
                for (Method method : methods) {
                    if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + cursor.getColumnName(i))) {
                        Class<?> param = method.getParameterTypes()[0];
                        if (param == String.class) {
                            method.invoke(bean, cursor.getString(i));
                        } else if (param == int.class || param == Integer.class) {
                            method.invoke(bean, (int) cursor.getLong(i));
                        } else if (param == float.class || param == Float.class) {
                            method.invoke(bean, cursor.getFloat(i));
                        } else if (param == boolean.class || param == Boolean.class) {
                            method.invoke(bean, "1".equals(cursor.getString(i)) || "true".equalsIgnoreCase(cursor.getString(i)));
                        }
                        break;
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private <T> ArrayList<T> queryBeans(Class<T> type, String sql, String... args) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(rowBean(cursor, type));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // first column of each row
    private ArrayList<String> queryStrings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // first column -> second column, in row order
    private LinkedHashMap<String, String> queryPairs(String sql, String... args) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    private int queryCount(String sql, String... args) {
        ArrayList<String> rows = queryStrings(sql, args);
        return rows.isEmpty() || rows.get(0) == null ? 0 : Integer.parseInt(rows.get(0));
    }

    private long insertBeans(String table, List<?> beans, String... columns) {
        long count = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object bean : beans) {
                if (db.insert(table, null, beanValues(bean, columns)) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static String[] strings(Collection<?> values) {
        String[] args = new String[values.size()];
        int i = 0;
        for (Object value : values) {
            args[i++] = String.valueOf(value);
        }
        return args;
    }

    private static String[] join(String[] first, String... more) {
        String[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.equals("");
    }

    private static final String[] REPORT_LIST_COLUMNS = {"rid", "rdid", "nid", "gid", "gps", "title", "occurrenceType",
            "details", "periodicType", "startDate", "dueDate", "dueDateDetails", "status", "is_customer_form", "noReports",
            "dueDateType", "gpsMandatory", "revenueMandatory", "discountMandatory", "commentMandatory", "submission_lifetime",
            "rules", "points_leaderboard", "points_form", "discount", "volume", "revenue", "comment", "barcode", "code"};

    // ---- B.1 report list, rules, points ----

    /**
     * type "0" on-demand forms, "1" periodic reports (one row a report); with a rid, the due
     * instances of that report, and with a last submitted rdid only the instances after it.
     */
    public List<ReportListBean> getReportList(String type, String rid, String unused, String lastSubmittedRdid) {
        if (isEmpty(rid)) {
            if ("1".equals(type)) {
                return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? GROUP BY rid ORDER BY title COLLATE NOCASE", type);
            }
            return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? ORDER BY title COLLATE NOCASE", type);
        }
        if (isEmpty(lastSubmittedRdid)) {
            return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? AND rid=? ORDER BY CAST(dueDate AS INTEGER), rdid", type, rid);
        }
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? AND rid=? AND rdid>? ORDER BY CAST(dueDate AS INTEGER), rdid",
                type, rid, lastSubmittedRdid);
    }

    public int getReportListCount(String type, String rid, String unused, String lastSubmittedRdid) {
        return getReportList(type, rid, unused, lastSubmittedRdid).size();
    }

    public ArrayList<ReportListBean> getFullReportList(String type, String rid, String unused, String lastSubmittedRdid) {
        return new ArrayList<ReportListBean>(getReportList(type, rid, unused, lastSubmittedRdid));
    }

    public List<ReportListBean> getCustomerReportListForm(String unused) {
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE is_customer_form='1' GROUP BY nid ORDER BY title COLLATE NOCASE");
    }

    // instances of a periodic report that are past due and not among the submitted rdids
    public List<ReportListBean> getMissedPeriodicReportList(String type, String rid, String[] submittedRdids) {
        String[] args = join(new String[]{type, rid, InfogeonDatabaseHandler.nowSeconds()}, submittedRdids);
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? AND rid=? AND dueDate<>'0' AND CAST(dueDate AS INTEGER)<?"
                + " AND rdid NOT IN (" + placeholders(submittedRdids.length) + ") ORDER BY CAST(dueDate AS INTEGER)", args);
    }

    // with true: submission_lifetime (1 = the form may be submitted once); else the leaderboard points flag
    public int getPointsandSubmissionValue(int nid, boolean submissionLifetime) {
        return queryCount("SELECT " + (submissionLifetime ? "submission_lifetime" : "points_leaderboard") + " FROM report_list WHERE nid=? LIMIT 1", String.valueOf(nid));
    }

    public String getPointsFromNid(String nid) {
        ArrayList<String> points = queryStrings("SELECT points_form FROM report_list WHERE nid=? LIMIT 1", nid);
        return points.isEmpty() || isEmpty(points.get(0)) ? "0" : points.get(0);
    }

    public List<ReportListBean> getRecentThreeReportList() {
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType='0' ORDER BY rowid DESC LIMIT 3");
    }

    public List<ReportListBean> getReportListFromNid(String nid) {
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE nid=?", nid);
    }

    // the report (title, periodic type, group) of a submitted rid
    public List<ReportListBean> getReportListFromSubmitted(String type, String rid, String unused, String unused2) {
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? AND rid=? LIMIT 1", type, rid);
    }

    public List<ReportListBean> getReportListToCheckAlreadyStored() {
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list");
    }

    public String getRulesBasedOnNid(String nid) {
        ArrayList<String> rules = queryStrings("SELECT rules FROM report_list WHERE nid=? LIMIT 1", nid);
        return rules.isEmpty() || rules.get(0) == null ? "" : rules.get(0);
    }

    // returns the number of rows stored; a report already stored (same rid, rdid, nid) is replaced
    public long insertReportList(List<ReportListBean> reports, String lastPulledTime) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ReportListBean report : reports) {
                db.delete("report_list", "rid=? AND rdid=? AND nid=?",
                        new String[]{String.valueOf(report.getRid()), String.valueOf(report.getRdid()), String.valueOf(report.getNid())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return insertBeans("report_list", reports, REPORT_LIST_COLUMNS);
    }

    // nid -> info_rules text
    public long updateReportRules(HashMap<String, String> rules) {
        long count = 0;
        SQLiteDatabase db = getWritableDatabase();
        for (Map.Entry<String, String> entry : rules.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("rules", entry.getValue());
            count += db.update("report_list", values, "nid=?", new String[]{entry.getKey()});
        }
        return count;
    }

    public void deleteReports(TreeSet<Integer> nids) {
        getWritableDatabase().delete("report_list", "nid IN (" + placeholders(nids.size()) + ")", strings(nids));
    }

    public void deleteReportsFromReportList(HashSet<String> rids) {
        getWritableDatabase().delete("report_list", "rid IN (" + placeholders(rids.size()) + ")", strings(rids));
    }

    // ---- B.2 form field points ----

    // the most a form can score: the best option of every field, summed
    public double getFormTotalPointsFromNid(String nid, String unused) {
        ArrayList<String> total = queryStrings("SELECT TOTAL(best) FROM (SELECT MAX(points) AS best FROM form_field_points WHERE nid=? GROUP BY cid)", nid);
        return total.isEmpty() || total.get(0) == null ? 0 : Double.parseDouble(total.get(0));
    }

    // a rule already stored (same pid) is replaced
    public long insertFormFieldPoints(List<FormFieldPointsBean> points) {
        SQLiteDatabase db = getWritableDatabase();
        for (FormFieldPointsBean bean : points) {
            db.delete("form_field_points", "pid=?", new String[]{String.valueOf(bean.getPid())});
        }
        return insertBeans("form_field_points", points, "pid", "rid", "nid", "cid", "form_type", "option_id", "rules_id",
                "rules_operator", "rules_info", "range_from", "range_to", "points");
    }

    // ---- B.3 webform fields and options ----

    public List<Integer> getExistingWebFormNid() {
        List<Integer> nids = new ArrayList<Integer>();
        for (String nid : queryStrings("SELECT DISTINCT nodeId FROM webform_fields")) {
            nids.add(Integer.parseInt(nid));
        }
        return nids;
    }

    // the fields of a form replace those stored for it
    public void insertWebfromFields(List<WebformBean> fields) {
        SQLiteDatabase db = getWritableDatabase();
        HashSet<Integer> nids = new HashSet<Integer>();
        for (WebformBean field : fields) {
            nids.add(field.getNodeId());
        }
        db.delete("webform_fields", "nodeId IN (" + placeholders(nids.size()) + ")", strings(nids));
        insertBeans("webform_fields", fields, "nodeId", "fieldId", "fieldName", "fieldType", "defaultValue", "isMandatory",
                "weight", "isMultipleSelect", "asList", "cameraType");
    }

    public void insertWebfromFieldskeyValueOptions(List<WebformKeyValueBean> options) {
        SQLiteDatabase db = getWritableDatabase();
        HashSet<Integer> nids = new HashSet<Integer>();
        for (WebformKeyValueBean option : options) {
            nids.add(option.getNid());
        }
        db.delete("webform_field_options", "nid IN (" + placeholders(nids.size()) + ")", strings(nids));
        insertBeans("webform_field_options", options, "nid", "fieldId", "key", "value");
    }

    // fields of a form by weight; with a fieldId only that field
    public List<WebformBean> retrieveWebfromFields(String nid, String fieldId) {
        if (isEmpty(fieldId)) {
            return queryBeans(WebformBean.class, "SELECT * FROM webform_fields WHERE nodeId=? ORDER BY weight, fieldId", nid);
        }
        return queryBeans(WebformBean.class, "SELECT * FROM webform_fields WHERE nodeId=? AND fieldId=? ORDER BY weight", nid, fieldId);
    }

    // ---- B.4 submitted reports, field data, codes, outbox ----

    public List<WebformReportCodeBean> getAllCodeDataFromFormSubmission(String sid, String nid) {
        return queryBeans(WebformReportCodeBean.class, "SELECT * FROM webform_report_code WHERE sid=? ORDER BY rowid", sid);
    }

    // submissions not yet uploaded
    public int getOutboxDataCount() {
        return queryCount("SELECT COUNT(*) FROM webform_report WHERE upload_status='0'");
    }

    // upload bodies of the submissions with that upload status ("0" = the outbox)
    public List<String> retrieveWebfromReportDataJSON(String uploadStatus) {
        return queryStrings("SELECT json FROM webform_report WHERE upload_status=? ORDER BY sid", uploadStatus);
    }

    // "sid_cid" -> points of that field in that submission (comma list for several values)
    public HashMap<String, String> getSubmittedFieldsResponseSidCidHashMap(HashMap<Integer, String> sidTimes, String nid, String cid) {
        HashMap<String, String> map = new HashMap<String, String>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sid, fieldId, points FROM webform_report_data WHERE fieldId=? AND sid IN ("
                + placeholders(sidTimes.size()) + ") ORDER BY sid, rowid", join(new String[]{cid}, strings(sidTimes.keySet())));
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getInt(0) + "_" + cursor.getInt(1);
                String points = cursor.isNull(2) ? "0" : cursor.getString(2);
                map.put(key, map.containsKey(key) ? map.get(key) + "," + points : points);
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    // sid -> points scored by the whole submission
    public HashMap<Integer, String> getSubmittedPointsResponseHashMap(String nid) {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sid, TOTAL(CAST(points AS REAL)) FROM webform_report_data WHERE nid=? GROUP BY sid", new String[]{nid});
        try {
            while (cursor.moveToNext()) {
                map.put(cursor.getInt(0), pointsText(cursor.getDouble(1)));
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    private static String pointsText(double points) {
        return points == Math.floor(points) ? String.valueOf((long) points) : String.valueOf((float) points);
    }

    public List<WebformReportDataBean> getSubmittedReportDetails(String sid, String unused) {
        return queryBeans(WebformReportDataBean.class, "SELECT * FROM webform_report_data WHERE sid=? ORDER BY fieldId, rowid", sid);
    }

    // the values of one field (cid) in the given submissions
    public List<WebformReportDataBean> getSubmittedReportDetailsByKey(String sid, String cid, HashMap<Integer, String> sidTimes, boolean unused) {
        if (!isEmpty(sid)) {
            return queryBeans(WebformReportDataBean.class, "SELECT * FROM webform_report_data WHERE sid=? AND fieldId=? ORDER BY rowid", sid, cid);
        }
        return queryBeans(WebformReportDataBean.class, "SELECT * FROM webform_report_data WHERE fieldId=? AND sid IN (" + placeholders(sidTimes.size())
                + ") ORDER BY sid, fieldId, rowid", join(new String[]{cid}, strings(sidTimes.keySet())));
    }

    /**
     * Submissions, grouped by rid, latest first. rid filters when given; the on-demand callers
     * pass the rid third instead (a third argument other than "", "0" or "1"); type "0"/"1";
     * an account guid filters when given.
     */
    public List<WebformReportBean> getSubmittedReportList(String rid, String type, String ridOrFlag, String custGuid) {
        String sql = "SELECT w.*, (SELECT title FROM report_list r WHERE r.rid=w.rid LIMIT 1) AS reportName,"
                + " (SELECT periodicType FROM report_list r WHERE r.rid=w.rid LIMIT 1) AS periodicType FROM webform_report w WHERE w.type=?";
        ArrayList<String> args = new ArrayList<String>();
        args.add(type);
        if (!isEmpty(rid)) {
            sql += " AND w.rid=?";
            args.add(rid);
        } else if (!isEmpty(ridOrFlag) && !ridOrFlag.equals("0") && !ridOrFlag.equals("1")) {
            sql += " AND w.rid=?";
            args.add(ridOrFlag);
        }
        if (!isEmpty(custGuid)) {
            sql += " AND w.cust_guid=?";
            args.add(custGuid);
        }
        return queryBeans(WebformReportBean.class, sql + " ORDER BY w.rid, CAST(w.submittedTime AS INTEGER) DESC, w.sid DESC",
                args.toArray(new String[args.size()]));
    }

    // submissions of a form (of an account, when a guid other than "0" is given) in a window of Unix seconds
    private String submittedWindow(String custGuid, String nid, String from, String to, ArrayList<String> args) {
        String where = " WHERE nid=? AND CAST(submittedTime AS INTEGER)>=CAST(? AS INTEGER)";
        args.add(nid);
        args.add(isEmpty(from) ? "0" : from);
        if (!isEmpty(to)) {
            where += " AND CAST(submittedTime AS INTEGER)<=CAST(? AS INTEGER)";
            args.add(to);
        }
        if (!isEmpty(custGuid) && !custGuid.equals("0")) {
            where += " AND cust_guid=?";
            args.add(custGuid);
        }
        return where;
    }

    public int getSubmittedReportSubmittedTimeByDatesCount(String custGuid, String nid, String from, String to, int unused) {
        ArrayList<String> args = new ArrayList<String>();
        String where = submittedWindow(custGuid, nid, from, to, args);
        return queryCount("SELECT COUNT(*) FROM webform_report" + where, args.toArray(new String[args.size()]));
    }

    // sid -> submitted time (Unix seconds)
    public HashMap<Integer, String> getSubmittedReportSubmittedTimeBySidList(String custGuid, String nid, String from, String to) {
        ArrayList<String> args = new ArrayList<String>();
        String where = submittedWindow(custGuid, nid, from, to, args);
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (Map.Entry<String, String> row : queryPairs("SELECT sid, submittedTime FROM webform_report" + where, args.toArray(new String[args.size()])).entrySet()) {
            map.put(Integer.parseInt(row.getKey()), row.getValue());
        }
        return map;
    }

    // chart label of a submitted time for the period (0 day, 1 seven days, 2 thirty days, 3 twelve months)
    private static String periodLabel(String seconds, int period) {
        String pattern = period == 0 ? "HH:00" : (period == 3 ? "MMM yy" : "dd MMM");
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(Long.parseLong(seconds) * 1000L));
    }

    /**
     * label -> submissions, oldest first. For the longer periods the screen gives the bounds of
     * the first day only, so the window runs from then to now.
     */
    public LinkedHashMap<String, Integer> getSubmittedReportSubmittedTimeByDatesList(String custGuid, String nid, String from, String to, int period) {
        ArrayList<String> args = new ArrayList<String>();
        String where = submittedWindow(custGuid, nid, from, period > 0 ? "" : to, args);
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        for (String time : queryStrings("SELECT submittedTime FROM webform_report" + where + " ORDER BY CAST(submittedTime AS INTEGER)",
                args.toArray(new String[args.size()]))) {
            String label = periodLabel(time, period);
            map.put(label, map.containsKey(label) ? map.get(label) + 1 : 1);
        }
        return map;
    }

    // label -> points of the given submissions, oldest first
    public LinkedHashMap<String, Float> getSubmittedReportSubmittedPointsByDatesList(String nid, HashMap<Integer, String> sidTimes, int period, String unused) {
        HashMap<Integer, String> points = getSubmittedPointsResponseHashMap(nid);
        ArrayList<Map.Entry<Integer, String>> submissions = new ArrayList<Map.Entry<Integer, String>>(sidTimes.entrySet());
        Collections.sort(submissions, new Comparator<Map.Entry<Integer, String>>() {
            @Override
            public int compare(Map.Entry<Integer, String> a, Map.Entry<Integer, String> b) {
                return Long.valueOf(a.getValue()).compareTo(Long.valueOf(b.getValue()));
            }
        });
        LinkedHashMap<String, Float> map = new LinkedHashMap<String, Float>();
        for (Map.Entry<Integer, String> submission : submissions) {
            String label = periodLabel(submission.getValue(), period);
            float value = points.containsKey(submission.getKey()) ? Float.parseFloat(points.get(submission.getKey())) : 0f;
            map.put(label, map.containsKey(label) ? map.get(label) + value : value);
        }
        return map;
    }

    // ---- B.5 drafts ----

    private static final String DRAFT_SELECT = "SELECT pid, nid, title, fullJson, date, form_type, due_date, IFNULL(dueDateText,'') AS dueDateText,"
            + " account_guid, IFNULL(account_name,'') AS account_name FROM webform_draft";

    // "" = all drafts, else those whose title holds the text; latest first
    public List<WebformDraftFormBean> getAllPendingDraftList(String search) {
        return queryBeans(WebformDraftFormBean.class, DRAFT_SELECT + " WHERE title LIKE ? ORDER BY CAST(date AS INTEGER) DESC, pid DESC",
                "%" + (search == null ? "" : search) + "%");
    }

    public ArrayList<WebformDraftFormBean> getAllPeriodicDraftList() {
        return queryBeans(WebformDraftFormBean.class, DRAFT_SELECT + " WHERE form_type=2");
    }

    // due dates of the three latest instances of a periodic form that have started
    public List<String> getPeriodicLastThreeDates(String nid) {
        return queryStrings("SELECT dueDate FROM report_list WHERE nid=? AND occurrenceType='1' AND (startDate IS NULL OR startDate=''"
                + " OR CAST(startDate AS INTEGER)<=CAST(? AS INTEGER)) ORDER BY CAST(dueDate AS INTEGER) DESC LIMIT 3", nid, nowSeconds());
    }

    // "" deletes every draft
    public void deleteWebformDraftData(String pid) {
        if (isEmpty(pid)) {
            getWritableDatabase().delete("webform_draft", null, null);
        } else {
            getWritableDatabase().delete("webform_draft", "pid=?", new String[]{pid});
        }
    }

    // ---- B.6 user groups ----

    public void deleteUserGroupData(String gid) {
        getWritableDatabase().delete("user_groups", "gid=?", new String[]{gid});
    }

    public List<Integer> getExistingUserGroupGIDData() {
        List<Integer> gids = new ArrayList<Integer>();
        for (String gid : queryStrings("SELECT gid FROM user_groups")) {
            gids.add(Integer.parseInt(gid));
        }
        return gids;
    }

    // gid -1 (or 0) = every group
    public ArrayList<UserGroupBean> getUserGroupData(int gid) {
        if (gid <= 0) {
            return queryBeans(UserGroupBean.class, "SELECT * FROM user_groups ORDER BY groupName COLLATE NOCASE");
        }
        return queryBeans(UserGroupBean.class, "SELECT * FROM user_groups WHERE gid=?", String.valueOf(gid));
    }

    public HashMap<Integer, String> getUserGroupHashMapData() {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (UserGroupBean group : getUserGroupData(-1)) {
            map.put(group.getGid(), group.getGroupName());
        }
        return map;
    }

    // groups already stored are updated, the others added
    public void insertUserGroupData(List<UserGroupBean> groups, List<Integer> existingGids) {
        SQLiteDatabase db = getWritableDatabase();
        for (UserGroupBean group : groups) {
            ContentValues values = beanValues(group, "gid", "groupName", "groupAdmin");
            if (existingGids.contains(group.getGid())) {
                db.update("user_groups", values, "gid=?", new String[]{String.valueOf(group.getGid())});
            } else {
                db.insertWithOnConflict("user_groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    // ---- B.7 channels, modules, documents ----

    private static final String MODULE_SELECT = "SELECT m.*, (SELECT channel_name FROM channels c WHERE c.chid=m.chid) AS channelName FROM modules m";

    // "" = every channel
    public ArrayList<ContentListDataBean> getAllChannelList(String chid, String unused) {
        if (isEmpty(chid)) {
            return queryBeans(ContentListDataBean.class, "SELECT * FROM channels ORDER BY channel_name COLLATE NOCASE");
        }
        return queryBeans(ContentListDataBean.class, "SELECT * FROM channels WHERE chid=?", chid);
    }

    // chid -> number of modules
    public LinkedHashMap<String, String> getChannelsModulesCount() {
        return queryPairs("SELECT chid, COUNT(*) FROM modules GROUP BY chid");
    }

    // mids of the modules of the given channels
    public ArrayList<String> getAllActvieModulesList(String unused, ArrayList<String> chids) {
        return queryStrings("SELECT mid FROM modules WHERE chid IN (" + placeholders(chids.size()) + ")", strings(chids));
    }

    // 1: mid -> channel name; 2: mid -> channel and module name (subtitle of documents)
    public HashMap<String, String> getAllChannelModuleName(int kind) {
        return channelModuleNames(kind, " - ");
    }

    public HashMap<String, String> getAllChannelModuleNameNewLine(int kind) {
        return channelModuleNames(kind, "\n");
    }

    private HashMap<String, String> channelModuleNames(int kind, String separator) {
        if (kind == 1) {
            return queryPairs("SELECT m.mid, c.channel_name FROM modules m JOIN channels c ON c.chid=m.chid");
        }
        return queryPairs("SELECT m.mid, c.channel_name || ? || m.module_name FROM modules m JOIN channels c ON c.chid=m.chid", separator);
    }

    public ArrayList<ModulesDataBean> getAllModulesListByChid(String chid) {
        if (isEmpty(chid)) {
            return queryBeans(ModulesDataBean.class, MODULE_SELECT + " ORDER BY CAST(m.module_weight AS INTEGER), m.module_name COLLATE NOCASE");
        }
        return queryBeans(ModulesDataBean.class, MODULE_SELECT + " WHERE m.chid=? ORDER BY CAST(m.module_weight AS INTEGER), m.module_name COLLATE NOCASE", chid);
    }

    public ArrayList<ModulesDataBean> getAllModulesListByMid(String mid) {
        return queryBeans(ModulesDataBean.class, MODULE_SELECT + " WHERE m.mid=?", mid);
    }

    public ArrayList<ModulesDataBean> getTop7Modules() {
        return queryBeans(ModulesDataBean.class, MODULE_SELECT + " ORDER BY CAST(m.rating AS REAL) DESC, CAST(m.created_date AS INTEGER) DESC LIMIT 7");
    }

    // mid -> rating ("-1" when the module has none)
    public LinkedHashMap<String, String> getModuleRatingValue() {
        return queryPairs("SELECT mid, CASE WHEN rating IS NULL OR rating='' THEN '-1' ELSE rating END FROM modules");
    }

    // mid -> number of documents
    public LinkedHashMap<String, String> getModulesDocumentsCount() {
        return queryPairs("SELECT mid, COUNT(*) FROM module_documents GROUP BY mid");
    }

    // mid -> number of documents viewed
    public LinkedHashMap<String, Integer> getModulesDocumentsViewedCount() {
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, String> row : queryPairs("SELECT mid, COUNT(*) FROM module_documents WHERE doc_viewed=1 GROUP BY mid").entrySet()) {
            map.put(row.getKey(), Integer.parseInt(row.getValue()));
        }
        return map;
    }

    // a document by its module-document id (or document id)
    public ArrayList<ModuleDocumentsDataBean> getAllModulesDocumentsInfoByMdid(String id) {
        return queryBeans(ModuleDocumentsDataBean.class, "SELECT * FROM module_documents WHERE mdid=? OR docid=? ORDER BY CAST(md_weight AS INTEGER)", id, id);
    }

    public long insertContentsBulkData(List<ContentListDataBean> channels) {
        return replaceBeans("channels", channels, "chid", "channel_name", "channel_desc", "channel_image");
    }

    public long insertModulesBulkData(List modules) {
        return replaceBeans("modules", modules, "mid", "chid", "sub_channel_id", "sub_channel_name", "sub_channel_chid", "firebaseId", "chatName",
                "chatStatus", "certification", "rating", "mgr_consum_status", "module_feedback", "pass_all_docs_viewed", "all_docs_viewed_points",
                "quiz_avg_pass_percent", "pass_status", "user_points", "completed_date", "module_name", "module_desc", "module_tags", "module_image",
                "modules_status", "created_by", "created_date", "module_m_status", "module_weight", "module_enddate", "new_doc", "user_remin",
                "admin_remin", "consum_status");
    }

    public long insertModulesDocumentsBulkData(List documents) {
        return replaceBeans("module_documents", documents, "mdid", "docid", "mid", "doc_liked", "doc_firebase_id", "allow_likes", "allow_views",
                "allow_comments", "allow_download_flag", "html_s3_url", "customer_share_doc", "doc_completed", "min_doc_time", "html_is_pass",
                "html_pass_perc", "doc_viewed", "doc_status", "sec_status", "entity_type", "entity_id", "md_weight", "doc_name", "doc_type",
                "doc_image", "doc_desc", "doc_tags", "doc_link", "doc_file", "filename", "uri", "created_on", "secid", "section_name",
                "section_image", "section_desc", "section_tags", "is_completed", "status");
    }

    // rows replace those with the same primary key
    private long replaceBeans(String table, List<?> beans, String... columns) {
        long count = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object bean : beans) {
                if (db.insertWithOnConflict(table, null, beanValues(bean, columns), SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    // marks a document (module-document id or document id) viewed
    public long updateModulesDocumentsViewed(String id, String viewed) {
        ContentValues values = new ContentValues();
        values.put("doc_viewed", viewed);
        return getWritableDatabase().update("module_documents", values, "mdid=? OR docid=?", new String[]{id, id});
    }

    public long updateModulesDocumentsCompleted(String id, String completed) {
        ContentValues values = new ContentValues();
        values.put("doc_completed", completed);
        return getWritableDatabase().update("module_documents", values, "mdid=? OR docid=?", new String[]{id, id});
    }

    private static final String SEARCH_CHANNELS = "SELECT chid, channel_name, channel_desc, channel_image, '0' AS pin_type, '0' AS form_guid FROM channels";
    private static final String SEARCH_MODULES = "SELECT mid AS chid, module_name AS channel_name, module_desc AS channel_desc, module_image AS channel_image,"
            + " '1' AS pin_type, chid AS form_guid, created_date AS mod_created_on FROM modules";
    private static final String SEARCH_DOCUMENTS = "SELECT mdid AS chid, doc_name AS channel_name, doc_desc AS channel_desc, doc_image AS channel_image,"
            + " '4' AS pin_type, mid AS form_guid, doc_type FROM module_documents";

    // channels (pin type "0"), modules ("1"), documents ("4") and forms ("3") whose name holds the word
    public ArrayList<MyPinsDataBean> getAllContentSearch(String word, LinkedHashMap<String, String> channelModuleCount, ArrayList<String> activeModules) {
        String like = "%" + word + "%";
        ArrayList<MyPinsDataBean> list = new ArrayList<MyPinsDataBean>();
        list.addAll(queryBeans(MyPinsDataBean.class, SEARCH_CHANNELS + " WHERE channel_name LIKE ? AND chid IN ("
                + placeholders(channelModuleCount.size()) + ") ORDER BY channel_name COLLATE NOCASE", join(new String[]{like}, strings(channelModuleCount.keySet()))));
        list.addAll(queryBeans(MyPinsDataBean.class, SEARCH_MODULES + " WHERE module_name LIKE ? AND mid IN ("
                + placeholders(activeModules.size()) + ") ORDER BY module_name COLLATE NOCASE", join(new String[]{like}, strings(activeModules))));
        list.addAll(queryBeans(MyPinsDataBean.class, SEARCH_DOCUMENTS + " WHERE doc_name LIKE ? AND mid IN ("
                + placeholders(activeModules.size()) + ") ORDER BY doc_name COLLATE NOCASE", join(new String[]{like}, strings(activeModules))));
        list.addAll(queryBeans(MyPinsDataBean.class, "SELECT nid AS chid, title AS channel_name, '' AS channel_desc, '3' AS pin_type, '0' AS form_guid,"
                + " IFNULL(is_customer_form,'0') AS isCustomerForm FROM report_list WHERE occurrenceType='0' AND title LIKE ? GROUP BY nid ORDER BY title COLLATE NOCASE", like));
        return list;
    }

    // modules and documents whose name, description or tags hold the word, each group under a header row (chid "0")
    public ArrayList<MyPinsDataBean> getAllRecommendedContentSearch(String word, LinkedHashMap<String, String> channelModuleCount, ArrayList<String> activeModules) {
        String like = "%" + word + "%";
        ArrayList<MyPinsDataBean> list = new ArrayList<MyPinsDataBean>();
        list.add(searchHeader("Modules"));
        list.addAll(queryBeans(MyPinsDataBean.class, SEARCH_MODULES + " WHERE (module_name LIKE ? OR module_desc LIKE ? OR module_tags LIKE ?) AND mid IN ("
                + placeholders(activeModules.size()) + ") ORDER BY module_name COLLATE NOCASE", join(new String[]{like, like, like}, strings(activeModules))));
        list.add(searchHeader("Documents"));
        list.addAll(queryBeans(MyPinsDataBean.class, SEARCH_DOCUMENTS + " WHERE (doc_name LIKE ? OR doc_desc LIKE ? OR doc_tags LIKE ?) AND mid IN ("
                + placeholders(activeModules.size()) + ") ORDER BY doc_name COLLATE NOCASE", join(new String[]{like, like, like}, strings(activeModules))));
        return list;
    }

    private static MyPinsDataBean searchHeader(String title) {
        MyPinsDataBean header = new MyPinsDataBean();
        header.setChid("0");
        header.setChannel_name(title);
        header.setChannel_desc("");
        header.setPin_type("");
        header.setForm_guid("");
        return header;
    }

    // ---- B.8 pins ----

    public void insertMyPinsData(String id, String pinType) {
        insertMyPinsAccountFormData(id, pinType, "0");
    }

    public void insertMyPinsAccountFormData(String id, String pinType, String formGuid) {
        deleteMyPinsAccountFormData(id, pinType, formGuid);
        ContentValues values = new ContentValues();
        values.put("chid", id);
        values.put("pin_type", pinType);
        values.put("form_guid", formGuid);
        getWritableDatabase().insert("my_pins", null, values);
    }

    public void deleteMyPinsData(String id, String pinType) {
        deleteMyPinsAccountFormData(id, pinType, "0");
    }

    public void deleteMyPinsAccountFormData(String id, String pinType, String formGuid) {
        getWritableDatabase().delete("my_pins", "chid=? AND pin_type=? AND form_guid=?", new String[]{id, pinType, formGuid});
    }

    // pinned id -> pinned id, for one pin type
    public LinkedHashMap<String, String> getContentPinInfo(String pinType) {
        return queryPairs("SELECT chid, chid FROM my_pins WHERE pin_type=? AND form_guid='0'", pinType);
    }

    // every pin, latest first, with the name, text and image of what it points at
    public List<MyPinsDataBean> getAllPinData(String unused) {
        return queryBeans(MyPinsDataBean.class, "SELECT p.chid, p.pin_type, p.form_guid,"
                + " CASE p.pin_type WHEN '0' THEN c.channel_name WHEN '1' THEN m.module_name WHEN '3' THEN r.title"
                + " WHEN '4' THEN l.leadName ELSE '' END AS channel_name,"
                + " CASE p.pin_type WHEN '0' THEN c.channel_desc WHEN '1' THEN m.module_desc WHEN '4' THEN l.leadCity ELSE '' END AS channel_desc,"
                + " CASE p.pin_type WHEN '0' THEN c.channel_image WHEN '1' THEN m.module_image ELSE '' END AS channel_image,"
                + " IFNULL(r.is_customer_form,'0') AS isCustomerForm, m.created_date AS mod_created_on,"
                + " l.leadMobile, l.leadEmail, l.leadEdc AS lead_edc, l.leadManager, l.leadCreatedBy"
                + " FROM my_pins p LEFT JOIN channels c ON p.pin_type='0' AND c.chid=p.chid LEFT JOIN modules m ON p.pin_type='1' AND m.mid=p.chid"
                + " LEFT JOIN (SELECT nid, title, is_customer_form FROM report_list GROUP BY nid) r ON p.pin_type='3' AND r.nid=p.chid"
                + " LEFT JOIN leads l ON p.pin_type='4' AND l.leadId=p.chid ORDER BY p.rowid DESC");
    }

    // ---- B.9 leads ----

    private static final String[] LEAD_COLUMNS = {"leadId", "lead_guid", "leadName", "leadMobile", "leadEmail", "leadCity", "leadPincode",
            "leadLat", "leadLng", "leadMid", "lead_notes", "lead_created", "lead_updated", "lead_assign_type", "lead_account", "leadCreatedBy",
            "leadDealStage", "leadProduct", "leadProgram", "leadSource", "lead_status", "leadEdc", "leadManager", "leadClosed", "leadEndDate"};

    // a lead is open while it has no close time
    private static final String LEAD_OPEN = "(leadClosed IS NULL OR leadClosed IN ('', '0', 'null'))";
    private static final String LEAD_ACTED = "EXISTS (SELECT 1 FROM lead_actions a WHERE a.lead_action_guid=leads.lead_guid)";

    private static String nowSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static long startOfTodaySeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private static String startOfMonthSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfTodaySeconds() * 1000);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    // open leads whose expected closure falls within the next day (overdue ones included)
    private static String dueForDay(ArrayList<String> args) {
        args.add(String.valueOf(Long.parseLong(nowSeconds()) + 86400));
        return LEAD_OPEN + " AND CAST(leadEdc AS INTEGER)>0 AND CAST(leadEdc AS INTEGER)<CAST(? AS INTEGER)";
    }

    // open leads whose expected closure falls later in the coming week
    private static String dueForWeek(ArrayList<String> args) {
        long now = Long.parseLong(nowSeconds());
        args.add(String.valueOf(now + 86400));
        args.add(String.valueOf(now + 7 * 86400));
        return LEAD_OPEN + " AND CAST(leadEdc AS INTEGER)>=CAST(? AS INTEGER) AND CAST(leadEdc AS INTEGER)<CAST(? AS INTEGER)";
    }

    // open leads created today
    private static String newLeads(ArrayList<String> args) {
        args.add(String.valueOf(startOfTodaySeconds()));
        return LEAD_OPEN + " AND CAST(lead_created AS INTEGER)>=CAST(? AS INTEGER)";
    }

    // open leads with no action logged
    private static String unattended(ArrayList<String> args) {
        return LEAD_OPEN + " AND NOT " + LEAD_ACTED;
    }

    private static String allLeads(ArrayList<String> args) {
        return "1";
    }

    // one page (offset, limit) of the leads meeting the condition whose name, mobile or email holds the text
    private List<LeadsBean> filteredLeads(String condition, ArrayList<String> args, String order, String offset, String limit, String search) {
        String like = "%" + (search == null ? "" : search) + "%";
        args.add(like);
        args.add(like);
        args.add(like);
        args.add(String.valueOf(Integer.parseInt(limit)));
        args.add(String.valueOf(Integer.parseInt(offset)));
        return queryBeans(LeadsBean.class, "SELECT * FROM leads WHERE " + condition
                + " AND (IFNULL(leadName,'') LIKE ? OR IFNULL(leadMobile,'') LIKE ? OR IFNULL(leadEmail,'') LIKE ?) ORDER BY " + order
                + " LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)", args.toArray(new String[args.size()]));
    }

    private int countLeads(String condition, ArrayList<String> args) {
        return queryCount("SELECT COUNT(*) FROM leads WHERE " + condition, args.toArray(new String[args.size()]));
    }

    public List<LeadsBean> getFilteredDFDLeads(String offset, String limit, String search) {
        ArrayList<String> args = new ArrayList<String>();
        return filteredLeads(dueForDay(args), args, "CAST(leadEdc AS INTEGER)", offset, limit, search);
    }

    public List<LeadsBean> getFilteredDFWLeads(String offset, String limit, String search) {
        ArrayList<String> args = new ArrayList<String>();
        return filteredLeads(dueForWeek(args), args, "CAST(leadEdc AS INTEGER)", offset, limit, search);
    }

    public List<LeadsBean> getFilteredNewLeads(String offset, String limit, String search) {
        ArrayList<String> args = new ArrayList<String>();
        return filteredLeads(newLeads(args), args, "CAST(lead_created AS INTEGER) DESC", offset, limit, search);
    }

    public List<LeadsBean> getFilteredUnattendedLeads(String offset, String limit, String search) {
        ArrayList<String> args = new ArrayList<String>();
        return filteredLeads(unattended(args), args, "CAST(lead_created AS INTEGER) DESC", offset, limit, search);
    }

    public List<LeadsBean> getFilteredLeads(String offset, String limit, String search) {
        ArrayList<String> args = new ArrayList<String>();
        return filteredLeads(allLeads(args), args, "CAST(lead_created AS INTEGER) DESC", offset, limit, search);
    }

    public int getDFDLeadsCount() {
        ArrayList<String> args = new ArrayList<String>();
        return countLeads(dueForDay(args), args);
    }

    public int getDFWLeadsCount() {
        ArrayList<String> args = new ArrayList<String>();
        return countLeads(dueForWeek(args), args);
    }

    public int getNewLeadsCount() {
        ArrayList<String> args = new ArrayList<String>();
        return countLeads(newLeads(args), args);
    }

    public int getAllUnattendedLeadsCount() {
        ArrayList<String> args = new ArrayList<String>();
        return countLeads(unattended(args), args);
    }

    public int getAllLeadsCount() {
        return queryCount("SELECT COUNT(*) FROM leads");
    }

    public List<LeadsBean> getAllLeads() {
        return queryBeans(LeadsBean.class, "SELECT * FROM leads ORDER BY CAST(lead_created AS INTEGER) DESC");
    }

    // leads created this month
    public int getMTDLeadsCount() {
        return queryCount("SELECT COUNT(*) FROM leads WHERE CAST(lead_created AS INTEGER)>=?", startOfMonthSeconds());
    }

    // leads created this month that are closed
    public int getLeadWinCount() {
        return queryCount("SELECT COUNT(*) FROM leads WHERE NOT " + LEAD_OPEN + " AND CAST(lead_created AS INTEGER)>=?", startOfMonthSeconds());
    }

    // closed leads, with the close time as end date
    public ArrayList<LeadsBean> getAverageDealVelocity() {
        return queryBeans(LeadsBean.class, "SELECT *, leadClosed AS leadEndDate FROM leads WHERE NOT " + LEAD_OPEN);
    }

    public LeadsBean getLeadBasedOnId(String leadId) {
        List<LeadsBean> leads = queryBeans(LeadsBean.class, "SELECT * FROM leads WHERE leadId=?", leadId);
        return leads.isEmpty() ? null : leads.get(0);
    }

    /**
     * Stores leads by guid: a lead already stored is updated; an edited lead comes back with
     * id 0 and keeps the server's ids. Returns the number of leads stored.
     */
    public long insertLead(ArrayList<LeadsBean> leads) {
        long count = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (LeadsBean lead : leads) {
                ContentValues values = beanValues(lead, LEAD_COLUMNS);
                if (lead.getLeadId() == 0) {
                    values.remove("leadId");
                }
                if (lead.getLeadMid() == 0) {
                    values.remove("leadMid");
                }
                if (db.update("leads", values, "lead_guid=?", new String[]{lead.getLead_guid()}) > 0
                        || db.insert("leads", null, values) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    // leads (and lead actions) waiting for the network
    public long insertLeadPendingData(AccountPendingBean pending) {
        return getWritableDatabase().insert("lead_pending", null, beanValues(pending, "acc_name", "guid", "json", "time", "upload_status"));
    }

    public List<AccountPendingBean> getAllPendingLeads() {
        return queryBeans(AccountPendingBean.class, "SELECT * FROM lead_pending ORDER BY id");
    }

    public void updateLeadStageInfo(String stageId, String leadClosed, String leadGuid) {
        ContentValues values = new ContentValues();
        values.put("leadDealStage", stageId);
        values.put("leadClosed", leadClosed);
        getWritableDatabase().update("leads", values, "lead_guid=?", new String[]{leadGuid});
    }

    // the server's ids of an uploaded lead
    public void updateLeadUploadStatus(String cid, String mid, String leadGuid) {
        ContentValues values = new ContentValues();
        values.put("leadId", cid);
        values.put("leadMid", mid);
        getWritableDatabase().update("leads", values, "lead_guid=?", new String[]{leadGuid});
    }

    // ---- B.10 lead actions ----

    public long insertLeadActionData(ArrayList<LeadActionBean> actions) {
        return insertBeans("lead_actions", actions, "lead_action_name", "lead_action_desc", "lead_action_type", "lead_action_value",
                "lead_action_guid", "lead_action_created");
    }

    // latest first
    public ArrayList<LeadActionBean> getAllLeadsActionsData(String leadGuid) {
        return queryBeans(LeadActionBean.class, "SELECT * FROM lead_actions WHERE lead_action_guid=? ORDER BY CAST(lead_action_created AS INTEGER) DESC, rowid DESC", leadGuid);
    }

    // created time (Unix seconds) of the latest action, "0" when none
    public String getLAstLeadsActionsDate(String leadGuid) {
        ArrayList<String> last = queryStrings("SELECT MAX(CAST(lead_action_created AS INTEGER)) FROM lead_actions WHERE lead_action_guid=?", leadGuid);
        return last.isEmpty() || last.get(0) == null ? "0" : last.get(0);
    }

    private static final String REMINDERS = " FROM leads l JOIN lead_actions a ON a.lead_action_guid=l.lead_guid WHERE a.lead_action_type=5"
            + " AND CAST(a.lead_action_value AS INTEGER) BETWEEN ? AND ?";

    // leads with a reminder (action type 5) set between the two Unix seconds; the reminder text in lead_account
    public ArrayList<LeadsBean> getActionsForTheDay(Long start, Long end) {
        return queryBeans(LeadsBean.class, "SELECT l.*, a.lead_action_desc AS lead_account" + REMINDERS + " ORDER BY CAST(a.lead_action_value AS INTEGER)",
                String.valueOf(start), String.valueOf(end));
    }

    public int getCountActionsForTheDay(Long start, Long end) {
        return queryCount("SELECT COUNT(*)" + REMINDERS, String.valueOf(start), String.valueOf(end));
    }

    // ---- B.11 lead config ----

    public long insertLeadConfigData(ArrayList<LeadConfigBean> config) {
        return replaceBeans("lead_config", config, "lead_configid", "lead_config_type", "lead_default_type", "lead_config_weight",
                "lead_config_name", "lead_config_desc", "lead_config_created_on", "lead_config_updated_on", "lead_config_status");
    }

    public ArrayList<LeadConfigBean> getAllLeadsConfigData() {
        return queryBeans(LeadConfigBean.class, "SELECT * FROM lead_config ORDER BY lead_config_type, lead_config_weight, lead_configid");
    }

    // stage name -> config id
    public HashMap<String, Integer> getAllLeadsConfigDataByHash() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (LeadConfigBean config : getAllLeadsConfigData()) {
            map.put(config.getLead_config_name(), config.getLead_configid());
        }
        return map;
    }

    public HashMap<Integer, String> getAllLeadsConfigIDDataByHash() {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (LeadConfigBean config : getAllLeadsConfigData()) {
            map.put(config.getLead_configid(), config.getLead_config_name());
        }
        return map;
    }

    // deal stages (type 3) that close a lead: those the server marks with a default type
    public ArrayList<Integer> getAllLeadsClosureStages() {
        ArrayList<Integer> stages = new ArrayList<Integer>();
        for (String id : queryStrings("SELECT lead_configid FROM lead_config WHERE lead_config_type=3 AND lead_default_type<>0")) {
            stages.add(Integer.parseInt(id));
        }
        return stages;
    }

    // ---- B.12 lead attribute fields ----

    // the option rows of the fields given replace those stored
    public long insertLeadAttributeFieldData(List<AccounProfileFieldBean> fields) {
        SQLiteDatabase db = getWritableDatabase();
        for (AccounProfileFieldBean field : fields) {
            db.delete("lead_attribute_fields", "profile_field_id=?", new String[]{field.getProfile_field_id()});
        }
        return insertBeans("lead_attribute_fields", fields, "profile_field_id", "profile_field_name", "profile_field_option", "profile_value",
                "profile_value_id", "profile_status", "profile_field_weight");
    }

    // "" = every option row, "0" = one row a field; active fields by weight
    public List<AccounProfileFieldBean> getAllLeadAttributeFieldData(String kind) {
        return queryBeans(AccounProfileFieldBean.class, "SELECT * FROM lead_attribute_fields WHERE (profile_status IS NULL OR profile_status<>'0')"
                + ("0".equals(kind) ? " GROUP BY profile_field_id" : "") + " ORDER BY CAST(profile_field_weight AS INTEGER), CAST(profile_field_id AS INTEGER), rowid");
    }

    // option text -> option id of a field
    public HashMap<String, String> getAllLeadsAttributeFieldOptionById(String fieldId) {
        return queryPairs("SELECT profile_value, profile_value_id FROM lead_attribute_fields WHERE profile_field_id=? ORDER BY rowid", fieldId);
    }

    // one value a field and lead: a value stored for the same field and lead is replaced
    public long insertLeadAttributeFieldUserData(List<AccountProfileFieldDataBean> data) {
        SQLiteDatabase db = getWritableDatabase();
        for (AccountProfileFieldDataBean value : data) {
            db.delete("lead_attribute_data", "field_id=? AND field_guid=?", new String[]{value.getField_id(), value.getField_guid()});
        }
        return insertBeans("lead_attribute_data", data, "account_id", "field_id", "field_value", "field_value_id", "field_guid", "field_status");
    }

    public List<AccountProfileFieldDataBean> getAllLeadAttributeFieldUserData(String leadGuid) {
        return queryBeans(AccountProfileFieldDataBean.class, "SELECT * FROM lead_attribute_data WHERE field_guid=?", leadGuid);
    }

    // ==== methods: areas B.13-B.25 ====
}
