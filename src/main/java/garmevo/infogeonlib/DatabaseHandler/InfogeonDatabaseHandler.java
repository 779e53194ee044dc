/*
 * Builds every table from SCHEMA in onCreate and serves all reads and writes as methods of one
 * SQLiteOpenHelper. Most methods before the accounts section map rows to beans by reflection.
 * rowBean calls the setter named like each result column, and beanValues reads the getter named
 * like each listed column, so a SELECT alias or a column list decides which property moves. Later
 * sections copy columns one by one with cursorText and putIfSet. Sync writes either replace rows
 * by key, or update first and insert only when nothing matched; the second way keeps local columns
 * such as upload, mute or viewed flags.
 */
package garmevo.infogeonlib.DatabaseHandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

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
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.NotificationDataBean;
import garmevo.infogeonlib.POJO.PulseCheckAssignedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckOverviewResponseBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseViewBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.POJO.TaxonomyTermBean;
import garmevo.infogeonlib.Util.InfogeonUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's local copy of the server's data and the pending uploads (the outbox).
 * The whole schema stands in {@link #SCHEMA}.
 */
public class InfogeonDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "infogeon.db";
    /**
     * SQLiteOpenHelper calls onCreate only for a database file that does not exist yet, and
     * onUpgrade only when this number is higher than the stored one. An edit to SCHEMA therefore
     * reaches an installed copy only through a raised number and matching statements in onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The statements run in array order inside the transaction that SQLiteOpenHelper opens around
     * onCreate. Most columns are TEXT, so numbers stored there compare as text unless a query
     * CASTs them; that is why the ordering and range checks below cast to INTEGER or REAL. INTEGER
     * columns turn the numeric text written through beanValues into integers, so tests like
     * doc_viewed=1 still match.
     */
    private static final String[] SCHEMA = {
            // ==== tables: forms, reports, drafts, groups, content, pins, leads ====
            "CREATE TABLE report_list (rid INTEGER, rdid INTEGER, nid INTEGER, gid TEXT, gps INTEGER, title TEXT, occurrenceType TEXT, details TEXT, periodicType TEXT, startDate TEXT, dueDate TEXT, dueDateDetails TEXT, status INTEGER, is_customer_form TEXT, noReports INTEGER, dueDateType TEXT, gpsMandatory INTEGER, revenueMandatory INTEGER, discountMandatory INTEGER, commentMandatory INTEGER, submission_lifetime INTEGER, rules TEXT, points_leaderboard INTEGER, points_form TEXT, discount TEXT, volume TEXT, revenue TEXT, comment TEXT, barcode TEXT, code TEXT)",
            "CREATE TABLE form_field_points (pid INTEGER, rid INTEGER, nid INTEGER, cid INTEGER, form_type TEXT, option_id INTEGER, rules_id INTEGER, rules_operator TEXT, rules_info TEXT, range_from TEXT, range_to TEXT, points REAL)",
            "CREATE TABLE webform_fields (nodeId INTEGER, fieldId INTEGER, fieldName TEXT, fieldType TEXT, defaultValue TEXT, isMandatory INTEGER, weight INTEGER, isMultipleSelect INTEGER, asList INTEGER, cameraType INTEGER)",
            "CREATE TABLE webform_field_options (nid INTEGER, fieldId INTEGER, key TEXT, value TEXT)",
            // one row a submission (type "0" on-demand, "1" periodic)
            "CREATE TABLE webform_report (sid INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, rid INTEGER, rdid INTEGER, type TEXT, cust_guid TEXT, gid TEXT, submittedTime TEXT, dueTime TEXT, gps INTEGER)",
            // the upload body of a submission; upload_status "0" = not yet uploaded (the outbox)
            "CREATE TABLE webform_report_json (sid INTEGER PRIMARY KEY, title TEXT, json TEXT, date TEXT, upload_status TEXT DEFAULT '0')",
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
            // ==== tables: accounts, pending uploads, pulse check, quiz, notifications, alerts, chat, leaderboard, rewards, taxonomy, codes ====
            "CREATE TABLE accounts (guid TEXT PRIMARY KEY, account_id TEXT, account_name TEXT, account_master_name TEXT,"
                    + " account_address_one TEXT, account_address_two TEXT, account_latlng TEXT, account_country TEXT,"
                    + " account_state TEXT, account_city TEXT, account_email TEXT, account_contact TEXT, account_cust_id TEXT,"
                    + " account_website TEXT, account_logo_url TEXT, account_fb_url TEXT, account_linkedin_url TEXT,"
                    + " account_twitter_url TEXT, account_address_id TEXT, account_status TEXT, upload_status TEXT DEFAULT '0')",
            // pending_type: account, address, profile, delete (one row per queued upload)
            "CREATE TABLE account_pending (pending_id INTEGER PRIMARY KEY AUTOINCREMENT, pending_type TEXT, id INTEGER,"
                    + " acc_name TEXT, guid TEXT, json TEXT, time TEXT, upload_status TEXT)",
            "CREATE TABLE account_profile_fields (profile_field_id TEXT, profile_field_name TEXT, profile_field_option TEXT,"
                    + " profile_value TEXT, profile_value_id TEXT, profile_status TEXT, profile_field_weight TEXT)",
            "CREATE TABLE account_profile_field_data (field_id TEXT, field_guid TEXT, account_id TEXT, field_value TEXT,"
                    + " field_value_id TEXT, field_status TEXT, PRIMARY KEY (field_id, field_guid))",
            // type: "2" document/module view metrics, "3" quiz result
            "CREATE TABLE content_pending (id INTEGER PRIMARY KEY AUTOINCREMENT, entity_id TEXT, type TEXT, json TEXT, time TEXT)",
            "CREATE TABLE pulse_check_questions (guid TEXT PRIMARY KEY, question_title TEXT, question_type INTEGER,"
                    + " assigned_group TEXT, created_date TEXT, is_uploaded INTEGER DEFAULT 0)",
            // question_status "0" = still to be answered
            "CREATE TABLE pulse_check_assigned_questions (guid TEXT PRIMARY KEY, question TEXT, created_user_name TEXT,"
                    + " created_user_pic TEXT, create_time TEXT, question_status TEXT DEFAULT '0', question_type TEXT)",
            "CREATE TABLE pulse_check_responses (guid TEXT, user_name TEXT, user_response TEXT, PRIMARY KEY (guid, user_name))",
            "CREATE TABLE pulse_check_overview (guid TEXT PRIMARY KEY, total_users INTEGER, responded_users INTEGER)",
            "CREATE TABLE quiz_header (quiz_id TEXT, quiz_mid TEXT, quiz_title TEXT, quiz_desc TEXT, quiz_date TEXT,"
                    + " quiz_status TEXT, quiz_enddate TEXT, quiz_limit TEXT, quiz_pass_perc TEXT, quiz_feedback TEXT,"
                    + " shuffle_ques TEXT, shuffle_ans TEXT, quiz_restrictions TEXT, quiz_attempts TEXT, PRIMARY KEY (quiz_id, quiz_mid))",
            "CREATE TABLE quiz_questions (ques_id TEXT PRIMARY KEY, quiz_id TEXT, ques_type TEXT, ques_text TEXT, ques_image TEXT,"
                    + " ques_weight TEXT, ques_tags TEXT, ques_date TEXT, ques_status TEXT)",
            "CREATE TABLE quiz_options (option_id TEXT PRIMARY KEY, op_ques_id TEXT, op_quiz_id TEXT, op_text TEXT, op_answer TEXT,"
                    + " op_ans_score TEXT, op_ans_desc TEXT, op_date TEXT, op_status TEXT)",
            // HTML5 training and quiz attempts (quiz rows: docid = quiz id, doc_type "1")
            "CREATE TABLE html_training_points (id INTEGER PRIMARY KEY AUTOINCREMENT, docid TEXT, mid TEXT, score TEXT,"
                    + " taken_date TEXT, doc_type TEXT, doc_status TEXT, html_percent TEXT, doc_score_data TEXT)",
            "CREATE TABLE notifications (nid TEXT, entity_id TEXT, entity_type TEXT, message TEXT, created_date TEXT)",
            "CREATE TABLE instant_alerts (alert_id TEXT PRIMARY KEY, aid TEXT, nid TEXT, discussion_token TEXT, status TEXT,"
                    + " title TEXT, mute_status TEXT DEFAULT '0', exception_time TEXT)",
            "CREATE TABLE instant_alert_data (chat_id TEXT, firebase_id TEXT, message TEXT, time TEXT, type TEXT, uid TEXT,"
                    + " viewed_time TEXT, PRIMARY KEY (chat_id, firebase_id))",
            // status "1" = written here and not yet on Firebase; viewed "0" = not yet read
            "CREATE TABLE module_chat (key_id TEXT, timestamp TEXT, text TEXT, photo_url TEXT, sender_name TEXT, sender_id TEXT,"
                    + " firebase_id TEXT, status TEXT, is_like TEXT, is_reply TEXT, message_id TEXT, viewed TEXT DEFAULT '0')",
            "CREATE TABLE leaderboard (gid TEXT PRIMARY KEY, json TEXT)",
            "CREATE TABLE rewards (rwdid TEXT PRIMARY KEY, title TEXT, description TEXT, from_name TEXT, amount TEXT,"
                    + " currency_option TEXT, created_on TEXT, reward_checked TEXT, viewed_time TEXT DEFAULT '0')",
            "CREATE TABLE taxonomy_terms (tid TEXT PRIMARY KEY, pid TEXT, vid TEXT, taxo_name TEXT, voc_name TEXT)",
            "CREATE TABLE code_header (header_key TEXT PRIMARY KEY, header_label TEXT, position INTEGER)",
            // one code (SKU) row: its header key -> value pairs as a JSON array of [key, value]
            "CREATE TABLE code_values (id INTEGER PRIMARY KEY AUTOINCREMENT, code_id TEXT, code_row TEXT)",
    };

    /**
     * Opening is lazy: the file is created or opened on the first getReadableDatabase or
     * getWritableDatabase call, not in this constructor.
     */
    public InfogeonDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Screens, services and tasks each make their own handler, and the first sync opens the
     * database from several threads at once: one opens (and on a first start creates) it at a time.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The lock is the class object, not this, so it holds across all handler instances at
        // once. Each instance still keeps its own open database after the call returns.
        synchronized (InfogeonDatabaseHandler.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Uses the same class-wide lock as getWritableDatabase, so a read open and a write open
        // from different instances never run at the same time.
        synchronized (InfogeonDatabaseHandler.class) {
            return super.getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A statement that throws aborts the whole onCreate transaction. No table is left behind,
        // the stored version stays 0, and the next open runs onCreate again.
        for (String table : SCHEMA) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // one version so far
    }

    // ==== methods: forms, reports, drafts, groups, content, pins, leads ====

    // A column maps to the bean property of the same name (its getter/setter suffix, any case).
    private static ContentValues beanValues(Object bean, String... columns) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            // Scans all public methods for each column. The first zero-argument method whose name
            // equals "get" plus the column, ignoring case, wins, so "form_type" needs getForm_type
            // and "nodeId" matches getNodeId. A column with no such getter is left out of the
            // values: an insert then takes the column default, and an update leaves the stored
            // value alone.
            for (Method method : bean.getClass().getMethods()) {
                if (method.getParameterTypes().length == 0 && method.getName().equalsIgnoreCase("get" + column)) {
                    try {
                        Object value = method.invoke(bean);
                        // Booleans become 1 or 0, and every other non-null value becomes its
                        // String.valueOf text, e.g. an int 42 becomes "42". SQLite's column
                        // affinity turns numeric text back into a number in INTEGER and REAL
                        // columns.
                        if (value instanceof Boolean) {
                            value = ((Boolean) value) ? 1 : 0;
                        }
                        values.put(column, value == null ? null : String.valueOf(value));
                    } catch (Exception e) {
                        // A getter that throws is logged and its column skipped, exactly as if it
                        // had no getter.
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        return values;
    }

    /**
     * Builds one bean from the cursor's current row. The bean needs a public no-argument
     * constructor, and any reflection failure is wrapped in a RuntimeException. For each column,
     * the first one-argument public method named "set" plus the column name, ignoring case,
     * receives the value converted to its parameter type. A column without such a setter, or whose
     * setter takes another type, is skipped. Columns are visited in select order, so when two
     * share a name the later non-null one decides the property.
     */
    private static <T> T rowBean(Cursor cursor, Class<T> type) {
        try {
            T bean = type.newInstance();
            Method[] methods = type.getMethods();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // NULL columns never reach a setter, so the property keeps whatever the
                // constructor gave it. Queries use IFNULL where "" is wanted instead.
                if (cursor.isNull(i)) {
                    continue;
                }
                for (Method method : methods) {
                    if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + cursor.getColumnName(i))) {
                        Class<?> param = method.getParameterTypes()[0];
                        if (param == String.class) {
                            method.invoke(bean, cursor.getString(i));
                        } else if (param == int.class || param == Integer.class) {
                            // Integers go through getLong and a narrowing cast, so a value beyond
                            // the int range wraps around. Text that is not a number reads as 0
                            // under SQLite's conversion.
                            method.invoke(bean, (int) cursor.getLong(i));
                        } else if (param == float.class || param == Float.class) {
                            method.invoke(bean, cursor.getFloat(i));
                        } else if (param == boolean.class || param == Boolean.class) {
                            // A boolean property is true only for the text "1" or "true" in any
                            // case. Every other value, "2" included, gives false. An INTEGER 1
                            // reads as "1" through getString.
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

    /**
     * Runs one raw SELECT with positional string arguments and turns each row into a bean of the
     * given type, in cursor order. The cursor is closed even when rowBean throws. Android refuses
     * a null bind value, so every arg must be non-null.
     */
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
                // getString gives a number as its decimal text and a NULL as null, so callers that
                // parse these values meet null for NULL columns.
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
                // A repeated first-column value overwrites the earlier entry but keeps that
                // entry's first position in the LinkedHashMap, so the last row for a key wins.
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    /**
     * Reads the first column of the first row as an int, e.g. SELECT COUNT(*) → "3" → 3. No rows,
     * or a NULL value, gives 0. Text that is not a plain integer, such as "2.5", makes parseInt
     * throw NumberFormatException.
     */
    private int queryCount(String sql, String... args) {
        ArrayList<String> rows = queryStrings(sql, args);
        return rows.isEmpty() || rows.get(0) == null ? 0 : Integer.parseInt(rows.get(0));
    }

    /**
     * Inserts one row per bean from the listed columns inside a single transaction and returns how
     * many inserts succeeded. A failed insert returns -1 and is only left out of the count. An
     * exception ends the transaction without success, so none of the rows stay.
     */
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

    /**
     * Builds the "?" list for an IN clause, e.g. 3 → "?,?,?". 0 gives "" and the clause becomes IN
     * (); SQLite accepts that and treats it as matching no row, while NOT IN () matches every row.
     */
    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Turns each element into its String.valueOf text, in the collection's iteration order, which
     * is the order the placeholders bind them in. A null element becomes the text "null", not a
     * null bind value.
     */
    private static String[] strings(Collection<?> values) {
        String[] args = new String[values.size()];
        int i = 0;
        for (Object value : values) {
            args[i++] = String.valueOf(value);
        }
        return args;
    }

    /**
     * Concatenates the arrays, first ones first, so a query's fixed arguments come before its
     * IN-list values, as the SQL expects. Example: {"a"} + {"b", "c"} → {"a", "b", "c"}.
     */
    private static String[] join(String[] first, String... more) {
        String[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    /**
     * Only null and "" count as empty; whitespace such as " " does not.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.equals("");
    }

    /**
     * Every report_list column in schema order. insertReportList writes exactly these through
     * beanValues, so a new column needs a SCHEMA entry, a name here and a matching bean getter.
     */
    private static final String[] REPORT_LIST_COLUMNS = {"rid", "rdid", "nid", "gid", "gps", "title", "occurrenceType",
            "details", "periodicType", "startDate", "dueDate", "dueDateDetails", "status", "is_customer_form", "noReports",
            "dueDateType", "gpsMandatory", "revenueMandatory", "discountMandatory", "commentMandatory", "submission_lifetime",
            "rules", "points_leaderboard", "points_form", "discount", "volume", "revenue", "comment", "barcode", "code"};

    // ---- report list, rules, points ----

    /**
     * type "0" on-demand forms (customer forms are opened from an account, so left out), "1"
     * periodic reports (one row a report); with a rid, the due instances of that report, and with
     * a last submitted rdid only the instances after it.
     */
    public List<ReportListBean> getReportList(String type, String rid, String unused, String lastSubmittedRdid) {
        if (isEmpty(rid)) {
            // Periodic reports hold one row per due instance, so GROUP BY rid folds them into a
            // single row per report. SQLite takes the other columns from one of that report's
            // instance rows.
            if ("1".equals(type)) {
                return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? GROUP BY rid ORDER BY title COLLATE NOCASE", type);
            }
            return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? AND IFNULL(is_customer_form,'0')<>'1'"
                    + " ORDER BY title COLLATE NOCASE", type);
        }
        // Instances are ordered by numeric due time, then by rdid. With a last submitted rdid,
        // only higher rdids remain. rdid is an INTEGER column, so the bound text compares as a
        // number: "120" keeps rdid 121 and drops 119.
        if (isEmpty(lastSubmittedRdid)) {
            return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? AND rid=? ORDER BY CAST(dueDate AS INTEGER), rdid", type, rid);
        }
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? AND rid=? AND rdid>? ORDER BY CAST(dueDate AS INTEGER), rdid",
                type, rid, lastSubmittedRdid);
    }

    /**
     * Counts by loading the full list through getReportList, so it follows exactly the same
     * branches and filters.
     */
    public int getReportListCount(String type, String rid, String unused, String lastSubmittedRdid) {
        return getReportList(type, rid, unused, lastSubmittedRdid).size();
    }

    // every form of the type, customer forms included (they open through the account choice)
    public ArrayList<ReportListBean> getFullReportList(String type, String rid, String unused, String lastSubmittedRdid) {
        // Unlike getReportList with type "1", periodic rows are not grouped here, so each due
        // instance of a periodic report comes back as its own row.
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? ORDER BY title COLLATE NOCASE", type);
    }

    public List<ReportListBean> getCustomerReportListForm(String unused) {
        // Customer forms of both occurrence types, folded to one row per nid and sorted by title
        // ignoring case.
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE is_customer_form='1' GROUP BY nid ORDER BY title COLLATE NOCASE");
    }

    // instances of a periodic report that are past due and not among the submitted rdids
    public List<ReportListBean> getMissedPeriodicReportList(String type, String rid, String[] submittedRdids) {
        // The arguments line up with the placeholders: type, rid and the current Unix second, then
        // one per submitted rdid. Rows whose dueDate is "0" are left out. Example: now 5000,
        // instances due 4000 (rdid 7), 3000 (rdid 8) and 6000 (rdid 9), with {"7"} submitted,
        // return only rdid 8. An empty submittedRdids array leaves NOT IN () true for every row.
        String[] args = join(new String[]{type, rid, InfogeonDatabaseHandler.nowSeconds()}, submittedRdids);
        return queryBeans(ReportListBean.class, "SELECT * FROM report_list WHERE occurrenceType=? AND rid=? AND dueDate<>'0' AND CAST(dueDate AS INTEGER)<?"
                + " AND rdid NOT IN (" + placeholders(submittedRdids.length) + ") ORDER BY CAST(dueDate AS INTEGER)", args);
    }

    // with true: submission_lifetime (1 = the form may be submitted once); else the leaderboard points flag
    public int getPointsandSubmissionValue(int nid, boolean submissionLifetime) {
        // The flag picks the column name and only nid is bound. The first matching row is read,
        // and a missing form or a NULL value reads as 0 through queryCount.
        return queryCount("SELECT " + (submissionLifetime ? "submission_lifetime" : "points_leaderboard") + " FROM report_list WHERE nid=? LIMIT 1", String.valueOf(nid));
    }

    public String getPointsFromNid(String nid) {
        // No row, a NULL or an empty value all give "0", so callers get a number-like text instead
        // of an empty one.
        ArrayList<String> points = queryStrings("SELECT points_form FROM report_list WHERE nid=? LIMIT 1", nid);
        return points.isEmpty() || isEmpty(points.get(0)) ? "0" : points.get(0);
    }

    public List<ReportListBean> getRecentThreeReportList() {
        // New rows normally get the highest rowid, so this returns the three on-demand rows stored
        // last. insertReportList deletes and reinserts a refreshed report, which moves it to the
        // front.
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
        // A form with no row or with NULL rules yields "", never null.
        ArrayList<String> rules = queryStrings("SELECT rules FROM report_list WHERE nid=? LIMIT 1", nid);
        return rules.isEmpty() || rules.get(0) == null ? "" : rules.get(0);
    }

    // returns the number of rows stored; a report already stored (same rid, rdid, nid) is replaced
    public long insertReportList(List<ReportListBean> reports, String lastPulledTime) {
        // report_list has no primary key to replace on, so the old rows of each (rid, rdid, nid)
        // triple are deleted first. insertBeans then adds the list in its own transaction, which
        // keeps instances from doubling on every sync.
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
        // Sets rules on every stored row of each nid and sums the rows changed. A nid with no
        // stored row adds 0. There is no transaction, so each update commits on its own.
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
        // Each nid is bound as text. nid is an INTEGER column, so "15" still matches 15. An empty
        // set deletes nothing.
        getWritableDatabase().delete("report_list", "nid IN (" + placeholders(nids.size()) + ")", strings(nids));
    }

    public void deleteReportsFromReportList(HashSet<String> rids) {
        // Removes every instance row of each rid. An empty set removes nothing.
        getWritableDatabase().delete("report_list", "rid IN (" + placeholders(rids.size()) + ")", strings(rids));
    }

    // ---- form field points ----

    // the most a form can score: the best option of every field, summed
    public double getFormTotalPointsFromNid(String nid, String unused) {
        // The inner query keeps the highest points value per field (cid), and the outer TOTAL adds
        // them, giving 0.0 when the form has no rows. Example: cid 5 with 2 and 4 and cid 7 with 3
        // give 4 + 3 = 7.0.
        ArrayList<String> total = queryStrings("SELECT TOTAL(best) FROM (SELECT MAX(points) AS best FROM form_field_points WHERE nid=? GROUP BY cid)", nid);
        return total.isEmpty() || total.get(0) == null ? 0 : Double.parseDouble(total.get(0));
    }

    // a rule already stored (same pid) is replaced
    public long insertFormFieldPoints(List<FormFieldPointsBean> points) {
        SQLiteDatabase db = getWritableDatabase();
        // The old rows of each pid are deleted one by one, outside any transaction, before
        // insertBeans adds the whole list. A pid that appears twice in the list therefore ends up
        // with both rows.
        for (FormFieldPointsBean bean : points) {
            db.delete("form_field_points", "pid=?", new String[]{String.valueOf(bean.getPid())});
        }
        return insertBeans("form_field_points", points, "pid", "rid", "nid", "cid", "form_type", "option_id", "rules_id",
                "rules_operator", "rules_info", "range_from", "range_to", "points");
    }

    // ---- webform fields and options ----

    public List<FormFieldPointsBean> getFormFieldPointsByNid(String nid) {
        // Sorted by field (cid), then rules_id, so all rules of a field come together in order.
        return queryBeans(FormFieldPointsBean.class, "SELECT * FROM form_field_points WHERE nid=? ORDER BY cid, rules_id", nid);
    }

    // the options (key, value) of a select field, in stored order
    public List<WebformKeyValueBean> retrieveWebfromFieldsKeyValueOptions(String nid, String fieldId) {
        return queryBeans(WebformKeyValueBean.class, "SELECT * FROM webform_field_options WHERE nid=? AND fieldId=? ORDER BY rowid", nid, fieldId);
    }

    public List<Integer> getExistingWebFormNid() {
        // Distinct nodeIds come back as text and are parsed to ints, one entry per form whose
        // fields are stored.
        List<Integer> nids = new ArrayList<Integer>();
        for (String nid : queryStrings("SELECT DISTINCT nodeId FROM webform_fields")) {
            nids.add(Integer.parseInt(nid));
        }
        return nids;
    }

    // the fields of a form replace those stored for it
    public void insertWebfromFields(List<WebformBean> fields) {
        SQLiteDatabase db = getWritableDatabase();
        // Collects the distinct form ids of the list first and deletes all their stored fields
        // before inserting, so a field dropped from a form disappears here. Forms absent from the
        // list keep their rows, and an empty list deletes and inserts nothing.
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
        // Replaces options form by form, like insertWebfromFields: every stored option of each nid
        // in the list is deleted, then the list is inserted.
        HashSet<Integer> nids = new HashSet<Integer>();
        for (WebformKeyValueBean option : options) {
            nids.add(option.getNid());
        }
        db.delete("webform_field_options", "nid IN (" + placeholders(nids.size()) + ")", strings(nids));
        insertBeans("webform_field_options", options, "nid", "fieldId", "key", "value");
    }

    // fields of a form by weight; with a fieldId only that field
    public List<WebformBean> retrieveWebfromFields(String nid, String fieldId) {
        // Fields run by weight, with ties broken by fieldId. With a fieldId, only that field's
        // rows are returned.
        if (isEmpty(fieldId)) {
            return queryBeans(WebformBean.class, "SELECT * FROM webform_fields WHERE nodeId=? ORDER BY weight, fieldId", nid);
        }
        return queryBeans(WebformBean.class, "SELECT * FROM webform_fields WHERE nodeId=? AND fieldId=? ORDER BY weight", nid, fieldId);
    }

    // ---- submitted reports, field data, codes, outbox ----

    public List<WebformReportCodeBean> getAllCodeDataFromFormSubmission(String sid, String nid) {
        // Only sid filters. The rows come back in the order insertWebformSubmission wrote them.
        return queryBeans(WebformReportCodeBean.class, "SELECT * FROM webform_report_code WHERE sid=? ORDER BY rowid", sid);
    }

    // submissions not yet uploaded
    public int getOutboxDataCount() {
        // Counts the rows still at upload_status "0". Setting any other status through
        // updateWebformReportDataJSONStatus takes a row out of this count.
        return queryCount("SELECT COUNT(*) FROM webform_report_json WHERE upload_status='0'");
    }

    // upload rows (sid, title, json, date, upload_status) with that upload status ("0" = the outbox)
    public List<HashMap<String, String>> retrieveWebfromReportDataJSON(String uploadStatus) {
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // Each row becomes a map keyed by the five column names, e.g. row.get("json"). The rows
        // are ordered by sid, so the oldest submission comes first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sid, title, json, date, upload_status FROM webform_report_json WHERE upload_status=? ORDER BY sid",
                new String[]{uploadStatus});
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    // queues the upload body of a submission
    public long insertWebformReportDataJSON(String sid, String title, String json) {
        // sid is the primary key and CONFLICT_REPLACE is used, so queuing a sid again overwrites
        // its body, stamps the current Unix second and sets upload_status back to "0". Returns the
        // row id, or -1 when the insert fails.
        ContentValues values = new ContentValues();
        values.put("sid", sid);
        values.put("title", title);
        values.put("json", json);
        values.put("date", String.valueOf(System.currentTimeMillis() / 1000));
        values.put("upload_status", "0");
        return getWritableDatabase().insertWithOnConflict("webform_report_json", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateWebformReportDataJSONStatus(String sid, String uploadStatus) {
        ContentValues values = new ContentValues();
        values.put("upload_status", uploadStatus);
        // Changes only upload_status. A sid that is not queued changes nothing.
        getWritableDatabase().update("webform_report_json", values, "sid=?", new String[]{sid});
    }

    /**
     * Stores a submission with its field values (the points of a field's values as a comma list
     * by field id) and code rows; returns the new sid, or -1.
     */
    public int insertWebformSubmission(WebformReportBean report, String type, List<WebformReportDataBean> rows,
                                       HashMap<Integer, String> pointsByField, List<WebformReportCodeBean> codes, String totalPoints) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = beanValues(report, "nid", "rid", "rdid", "cust_guid", "gid", "submittedTime", "dueTime", "gps");
            values.put("type", type);
            // The autoincrement sid of this row becomes the key of every data and code row below.
            // Returning -1 here skips setTransactionSuccessful, so the finally block rolls the
            // transaction back.
            long sid = db.insert("webform_report", null, values);
            if (sid == -1) {
                return -1;
            }
            // valueIndex counts the values already written per field, so the n-th row of a field
            // takes the n-th entry of that field's comma list. With pointsByField {12: "5,,3"} and
            // three rows for field 12, the stored points are "5", "0" and "3". A missing field, a
            // short list or an empty entry gives "0".
            HashMap<Integer, Integer> valueIndex = new HashMap<Integer, Integer>();
            for (WebformReportDataBean row : rows) {
                // Writes the new sid into the caller's bean as well, so the list passed in carries
                // the sid afterwards.
                row.setSid((int) sid);
                ContentValues data = beanValues(row, "sid", "fieldId", "fieldType", "fieldValue");
                data.put("nid", report.getNid());
                int index = valueIndex.containsKey(row.getFieldId()) ? valueIndex.get(row.getFieldId()) : 0;
                valueIndex.put(row.getFieldId(), index + 1);
                String[] points = pointsByField.containsKey(row.getFieldId()) ? pointsByField.get(row.getFieldId()).split(",") : new String[0];
                data.put("points", index < points.length && !points[index].equals("") ? points[index] : "0");
                db.insert("webform_report_data", null, data);
            }
            // Code rows take this submission's sid and the report's nid. The code beans' own sid
            // and nid are not read.
            for (WebformReportCodeBean code : codes) {
                ContentValues data = beanValues(code, "code", "volume", "revenue", "comment", "discount", "final_revenue", "barcode");
                data.put("sid", sid);
                data.put("nid", report.getNid());
                db.insert("webform_report_code", null, data);
            }
            // Commits the report, data and code rows together. An exception anywhere above leaves
            // none of them stored.
            db.setTransactionSuccessful();
            return (int) sid;
        } finally {
            db.endTransaction();
        }
    }

    // "sid_cid" -> points of that field in that submission (comma list for several values)
    public HashMap<String, String> getSubmittedFieldsResponseSidCidHashMap(HashMap<Integer, String> sidTimes, String nid, String cid) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The field id is bound first, then each sid of sidTimes, matching the "?" order. Rows are
        // read by sid, then by insertion order, and a key already present gets ",points" appended.
        // Example: sid 8 with two values of field 3 scoring 2 and NULL gives "8_3" → "2,0".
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
        // TOTAL adds each submission's field points cast to REAL, so non-numeric text counts as 0.
        // A sid appears only if it has data rows for the form.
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

    /**
     * Whole totals drop the decimal part: 7.0 → "7". Other totals print through float, which keeps
     * them short: 0.1 + 0.2 prints "0.3", not "0.30000000000000004".
     */
    private static String pointsText(double points) {
        return points == Math.floor(points) ? String.valueOf((long) points) : String.valueOf((float) points);
    }

    public List<WebformReportDataBean> getSubmittedReportDetails(String sid, String unused) {
        // All values of one submission, grouped by field id, with the values of a multiple select
        // in their written order.
        return queryBeans(WebformReportDataBean.class, "SELECT * FROM webform_report_data WHERE sid=? ORDER BY fieldId, rowid", sid);
    }

    // the values of one field (cid) in the given submissions
    public List<WebformReportDataBean> getSubmittedReportDetailsByKey(String sid, String cid, HashMap<Integer, String> sidTimes, boolean unused) {
        // A non-empty sid takes priority and returns that submission's values of the field.
        // Otherwise the field's values across every sid key of sidTimes are returned, bound after
        // cid in placeholder order.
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
        // reportName and periodicType come from correlated subqueries that read one instance row
        // of the rid. They reach the bean through setters with those names. The SQL and args grow
        // together, so each appended "?" has its value at the same position.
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
        // Equal submittedTime values fall back to sid, highest first: sids 4 and 9 of one rid,
        // both at time 200, come back as 9, then 4.
        return queryBeans(WebformReportBean.class, sql + " ORDER BY w.rid, CAST(w.submittedTime AS INTEGER) DESC, w.sid DESC",
                args.toArray(new String[args.size()]));
    }

    // submissions of a form (of an account, when a guid other than "0" is given) in a window of Unix seconds
    private String submittedWindow(String custGuid, String nid, String from, String to, ArrayList<String> args) {
        // Appends its values to args in the same order as the "?" marks it adds, so callers must
        // pass that same list, untouched, to the query built on this WHERE. An empty from becomes
        // "0" and an empty to drops the upper bound; both bounds are inclusive.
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

    /**
     * Counts the same window that getSubmittedReportSubmittedTimeBySidList lists.
     */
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
        // queryPairs returns the sid as text, so it is parsed to the Integer key. The value is the
        // stored submittedTime text.
        for (Map.Entry<String, String> row : queryPairs("SELECT sid, submittedTime FROM webform_report" + where, args.toArray(new String[args.size()])).entrySet()) {
            map.put(Integer.parseInt(row.getKey()), row.getValue());
        }
        return map;
    }

    // chart label of a submitted time for the period (0 day, 1 seven days, 2 thirty days, 3 twelve months)
    private static String periodLabel(String seconds, int period) {
        // Formats in the device's default time zone with English month names. Periods 1 and 2
        // share "dd MMM", and any value other than 0 or 3 falls to it as well. Callers merge
        // submissions that share a label, so "HH:00" buckets by hour: 14:05 and 14:50 both give
        // "14:00".
        String pattern = period == 0 ? "HH:00" : (period == 3 ? "MMM yy" : "dd MMM");
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(Long.parseLong(seconds) * 1000L));
    }

    /**
     * label -> submissions, oldest first. For the longer periods the screen gives the bounds of
     * the first day only, so the window runs from then to now.
     */
    public LinkedHashMap<String, Integer> getSubmittedReportSubmittedTimeByDatesList(String custGuid, String nid, String from, String to, int period) {
        ArrayList<String> args = new ArrayList<String>();
        // For any period above 0, the to bound is replaced by "", so the window stays open up to
        // now. With period 0, both bounds apply.
        String where = submittedWindow(custGuid, nid, from, period > 0 ? "" : to, args);
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        for (String time : queryStrings("SELECT submittedTime FROM webform_report" + where + " ORDER BY CAST(submittedTime AS INTEGER)",
                args.toArray(new String[args.size()]))) {
            String label = periodLabel(time, period);
            // Times are read oldest first, so the LinkedHashMap keeps labels in time order and
            // each repeat adds 1. Example: submissions at 09:10, 09:40 and 11:00 give {"09:00": 2,
            // "11:00": 1}.
            map.put(label, map.containsKey(label) ? map.get(label) + 1 : 1);
        }
        return map;
    }

    // label -> points of the given submissions, oldest first
    public LinkedHashMap<String, Float> getSubmittedReportSubmittedPointsByDatesList(String nid, HashMap<Integer, String> sidTimes, int period, String unused) {
        // Totals are computed for every submission of the form, but only the sids in sidTimes are
        // charted.
        HashMap<Integer, String> points = getSubmittedPointsResponseHashMap(nid);
        ArrayList<Map.Entry<Integer, String>> submissions = new ArrayList<Map.Entry<Integer, String>>(sidTimes.entrySet());
        // Sorts by submitted time as a number so labels enter the map oldest first. Each
        // submittedTime must be integer text, or Long.valueOf throws NumberFormatException.
        Collections.sort(submissions, new Comparator<Map.Entry<Integer, String>>() {
            @Override
            public int compare(Map.Entry<Integer, String> a, Map.Entry<Integer, String> b) {
                return Long.valueOf(a.getValue()).compareTo(Long.valueOf(b.getValue()));
            }
        });
        LinkedHashMap<String, Float> map = new LinkedHashMap<String, Float>();
        for (Map.Entry<Integer, String> submission : submissions) {
            String label = periodLabel(submission.getValue(), period);
            // A sid with no data rows counts as 0. Points of submissions sharing a label add up,
            // e.g. 3 and 4.5 in the same hour give 7.5.
            float value = points.containsKey(submission.getKey()) ? Float.parseFloat(points.get(submission.getKey())) : 0f;
            map.put(label, map.containsKey(label) ? map.get(label) + value : value);
        }
        return map;
    }

    // ---- drafts ----

    private static final String DRAFT_SELECT = "SELECT pid, nid, title, fullJson, date, form_type, due_date, IFNULL(dueDateText,'') AS dueDateText,"
            + " account_guid, IFNULL(account_name,'') AS account_name FROM webform_draft";

    // "" = all drafts, else those whose title holds the text; latest first
    public List<WebformDraftFormBean> getAllPendingDraftList(String search) {
        // A null search is treated as "", and "%%" matches every title. SQLite's LIKE ignores case
        // for ASCII letters, so "visit" finds "Store Visit".
        return queryBeans(WebformDraftFormBean.class, DRAFT_SELECT + " WHERE title LIKE ? ORDER BY CAST(date AS INTEGER) DESC, pid DESC",
                "%" + (search == null ? "" : search) + "%");
    }

    public ArrayList<WebformDraftFormBean> getAllPeriodicDraftList() {
        // Drafts whose form_type is 2, in no particular order.
        return queryBeans(WebformDraftFormBean.class, DRAFT_SELECT + " WHERE form_type=2");
    }

    // due dates of the three latest instances of a periodic form that have started
    public List<String> getPeriodicLastThreeDates(String nid) {
        // An instance with a start time not later than now, or with no start time, counts as
        // started. The three highest due times come first: with due times 100, 200, 300 and 400,
        // of which 400 has not started, the result is 300, 200, 100.
        return queryStrings("SELECT dueDate FROM report_list WHERE nid=? AND occurrenceType='1' AND (startDate IS NULL OR startDate=''"
                + " OR CAST(startDate AS INTEGER)<=CAST(? AS INTEGER)) ORDER BY CAST(dueDate AS INTEGER) DESC LIMIT 3", nid, nowSeconds());
    }

    public long insertWebformDraftData(WebformDraftFormBean draft) {
        // pid is not among DRAFT_COLUMNS, so SQLite assigns the next autoincrement pid. The return
        // is that pid, which is the row id, or -1.
        return getWritableDatabase().insert("webform_draft", null, beanValues(draft, DRAFT_COLUMNS));
    }

    public void updateWebformDraftData(WebformDraftFormBean draft) {
        // Rewrites every draft column from the bean, keyed by its pid. A getter returning null
        // writes NULL, and a pid that is not stored changes nothing.
        getWritableDatabase().update("webform_draft", beanValues(draft, DRAFT_COLUMNS), "pid=?", new String[]{String.valueOf(draft.getPid())});
    }

    /**
     * Shared by insert and update so both write the same set of columns. pid stays out because it
     * is the key.
     */
    private static final String[] DRAFT_COLUMNS = {"nid", "title", "fullJson", "date", "form_type", "due_date", "dueDateText", "account_guid", "account_name"};

    // "" deletes every draft
    public void deleteWebformDraftData(String pid) {
        // A null pid also counts as empty and clears the whole table.
        if (isEmpty(pid)) {
            getWritableDatabase().delete("webform_draft", null, null);
        } else {
            getWritableDatabase().delete("webform_draft", "pid=?", new String[]{pid});
        }
    }

    // ---- user groups ----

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
        // Any gid of 0 or less lists every group by name. A positive gid gives at most one group,
        // since gid is the primary key.
        if (gid <= 0) {
            return queryBeans(UserGroupBean.class, "SELECT * FROM user_groups ORDER BY groupName COLLATE NOCASE");
        }
        return queryBeans(UserGroupBean.class, "SELECT * FROM user_groups WHERE gid=?", String.valueOf(gid));
    }

    public HashMap<Integer, String> getUserGroupHashMapData() {
        // Maps gid to group name for every stored group, built from the full list.
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (UserGroupBean group : getUserGroupData(-1)) {
            map.put(group.getGid(), group.getGroupName());
        }
        return map;
    }

    // groups already stored are updated, the others added
    public void insertUserGroupData(List<UserGroupBean> groups, List<Integer> existingGids) {
        // existingGids decides the path. A listed gid is updated in place, and any other gid is
        // inserted with CONFLICT_REPLACE, so an outdated list still cannot create a second row for
        // a gid. No transaction wraps the loop.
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

    // ---- channels, modules, documents ----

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
        // Counts come back as text. Channels with no module are absent from the map.
        return queryPairs("SELECT chid, COUNT(*) FROM modules GROUP BY chid");
    }

    // mids of the modules of the given channels
    public ArrayList<String> getAllActvieModulesList(String unused, ArrayList<String> chids) {
        // Mids of the modules in any of the chids. An empty chid list returns nothing.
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
        // Kind 1 ignores the separator. Any other kind binds it between the names, e.g. "Sales"
        // and "Intro" with " - " give "Sales - Intro". The inner JOIN drops modules whose channel
        // is not stored, and a NULL name on either side makes the joined text NULL.
        if (kind == 1) {
            return queryPairs("SELECT m.mid, c.channel_name FROM modules m JOIN channels c ON c.chid=m.chid");
        }
        return queryPairs("SELECT m.mid, c.channel_name || ? || m.module_name FROM modules m JOIN channels c ON c.chid=m.chid", separator);
    }

    public ArrayList<ModulesDataBean> getAllModulesListByChid(String chid) {
        if (isEmpty(chid)) {
            // Modules sort by numeric weight, with ties by name ignoring case. An empty or null
            // chid returns the modules of every channel.
            return queryBeans(ModulesDataBean.class, MODULE_SELECT + " ORDER BY CAST(m.module_weight AS INTEGER), m.module_name COLLATE NOCASE");
        }
        return queryBeans(ModulesDataBean.class, MODULE_SELECT + " WHERE m.chid=? ORDER BY CAST(m.module_weight AS INTEGER), m.module_name COLLATE NOCASE", chid);
    }

    public ArrayList<ModulesDataBean> getAllModulesListByMid(String mid) {
        return queryBeans(ModulesDataBean.class, MODULE_SELECT + " WHERE m.mid=?", mid);
    }

    public ArrayList<ModulesDataBean> getTop7Modules() {
        // Highest rating first, with the newest created_date breaking ties, at most seven modules.
        // An empty rating casts to 0, and a NULL rating sorts after every rated module.
        return queryBeans(ModulesDataBean.class, MODULE_SELECT + " ORDER BY CAST(m.rating AS REAL) DESC, CAST(m.created_date AS INTEGER) DESC LIMIT 7");
    }

    // mid -> rating ("-1" when the module has none)
    public LinkedHashMap<String, String> getModuleRatingValue() {
        // An empty or NULL rating becomes "-1", which keeps an unrated module apart from one rated
        // 0.
        return queryPairs("SELECT mid, CASE WHEN rating IS NULL OR rating='' THEN '-1' ELSE rating END FROM modules");
    }

    // mid -> number of documents
    public LinkedHashMap<String, String> getModulesDocumentsCount() {
        // Modules without documents are absent from the map.
        return queryPairs("SELECT mid, COUNT(*) FROM module_documents GROUP BY mid");
    }

    // mid -> number of documents viewed
    public LinkedHashMap<String, Integer> getModulesDocumentsViewedCount() {
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        // doc_viewed is an INTEGER column, so a flag written as the text "1" is stored as 1 and
        // matches here. Modules with nothing viewed are absent from the map, not 0.
        for (Map.Entry<String, String> row : queryPairs("SELECT mid, COUNT(*) FROM module_documents WHERE doc_viewed=1 GROUP BY mid").entrySet()) {
            map.put(row.getKey(), Integer.parseInt(row.getValue()));
        }
        return map;
    }

    public ArrayList<ModuleDocumentsDataBean> getAllModulesDocumentsByMid(String mid) {
        // Ordered by numeric md_weight, with ties in storage order.
        return queryBeans(ModuleDocumentsDataBean.class, "SELECT * FROM module_documents WHERE mid=? ORDER BY CAST(md_weight AS INTEGER), rowid", mid);
    }

    // a document by its module-document id (or document id)
    public ArrayList<ModuleDocumentsDataBean> getAllModulesDocumentsInfoByMdid(String id) {
        // Matches either id column, so a document id found in several modules can return several
        // rows.
        return queryBeans(ModuleDocumentsDataBean.class, "SELECT * FROM module_documents WHERE mdid=? OR docid=? ORDER BY CAST(md_weight AS INTEGER)", id, id);
    }

    public long insertContentsBulkData(List<ContentListDataBean> channels) {
        // Each channel replaces the stored one with the same chid.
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
        // CONFLICT_REPLACE deletes the row holding the same primary key and inserts a new one.
        // Every column missing from the values because it has no getter goes back to its default
        // or NULL. For tables keyed by text, the new row normally gets a higher rowid, which moves
        // it to the end of rowid order. The whole batch runs in one transaction and successful
        // inserts are counted.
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
        // Updates every row whose mdid or docid equals the id, so one document id marks the
        // document viewed in every module that holds it. Returns the number of rows changed.
        ContentValues values = new ContentValues();
        values.put("doc_viewed", viewed);
        return getWritableDatabase().update("module_documents", values, "mdid=? OR docid=?", new String[]{id, id});
    }

    public long updateModulesDocumentsCompleted(String id, String completed) {
        ContentValues values = new ContentValues();
        values.put("doc_completed", completed);
        return getWritableDatabase().update("module_documents", values, "mdid=? OR docid=?", new String[]{id, id});
    }

    /**
     * The three SEARCH selects alias their columns to MyPinsDataBean property names, so one bean
     * type carries channels, modules and documents. For modules and documents, form_guid holds the
     * parent channel or module id.
     */
    private static final String SEARCH_CHANNELS = "SELECT chid, channel_name, channel_desc, channel_image, '0' AS pin_type, '0' AS form_guid FROM channels";
    private static final String SEARCH_MODULES = "SELECT mid AS chid, module_name AS channel_name, module_desc AS channel_desc, module_image AS channel_image,"
            + " '1' AS pin_type, chid AS form_guid, created_date AS mod_created_on FROM modules";
    private static final String SEARCH_DOCUMENTS = "SELECT mdid AS chid, doc_name AS channel_name, doc_desc AS channel_desc, doc_image AS channel_image,"
            + " '4' AS pin_type, mid AS form_guid, doc_type FROM module_documents";

    // channels (pin type "0"), modules ("1"), documents ("4"), accounts ("2") and forms ("3") whose name holds the word,
    // each group that has hits under a header row (chid "0")
    public ArrayList<MyPinsDataBean> getAllContentSearch(String word, LinkedHashMap<String, String> channelModuleCount, ArrayList<String> activeModules) {
        // Runs five searches in a fixed order: channels, modules, documents, accounts, forms. The
        // word is bound as "%word%". A channel counts only when its chid is a key of
        // channelModuleCount, and modules and documents only when their module is in
        // activeModules, so an empty map or list leaves that group empty. Accounts flagged with
        // upload_status "1" are left out, and forms fold to one row per nid.
        String like = "%" + word + "%";
        ArrayList<MyPinsDataBean> list = new ArrayList<MyPinsDataBean>();
        addSearchGroup(list, "Channels", queryBeans(MyPinsDataBean.class, SEARCH_CHANNELS + " WHERE channel_name LIKE ? AND chid IN ("
                + placeholders(channelModuleCount.size()) + ") ORDER BY channel_name COLLATE NOCASE", join(new String[]{like}, strings(channelModuleCount.keySet()))));
        addSearchGroup(list, "Modules", queryBeans(MyPinsDataBean.class, SEARCH_MODULES + " WHERE module_name LIKE ? AND mid IN ("
                + placeholders(activeModules.size()) + ") ORDER BY module_name COLLATE NOCASE", join(new String[]{like}, strings(activeModules))));
        addSearchGroup(list, "Documents", queryBeans(MyPinsDataBean.class, SEARCH_DOCUMENTS + " WHERE doc_name LIKE ? AND mid IN ("
                + placeholders(activeModules.size()) + ") ORDER BY doc_name COLLATE NOCASE", join(new String[]{like}, strings(activeModules))));
        addSearchGroup(list, "Accounts", queryBeans(MyPinsDataBean.class, "SELECT account_id AS chid, account_name AS channel_name, account_master_name AS channel_desc,"
                + " '2' AS pin_type, '0' AS form_guid FROM accounts WHERE upload_status != '1' AND account_name LIKE ? ORDER BY account_name COLLATE NOCASE", like));
        addSearchGroup(list, "Forms", queryBeans(MyPinsDataBean.class, "SELECT nid AS chid, title AS channel_name, '' AS channel_desc, '3' AS pin_type, '0' AS form_guid,"
                + " IFNULL(is_customer_form,'0') AS isCustomerForm FROM report_list WHERE occurrenceType='0' AND title LIKE ? GROUP BY nid ORDER BY title COLLATE NOCASE", like));
        return list;
    }

    private static void addSearchGroup(ArrayList<MyPinsDataBean> list, String title, List<MyPinsDataBean> hits) {
        // The header row is added only when the group has hits, so an empty group leaves no title
        // behind.
        if (!hits.isEmpty()) {
            list.add(searchHeader(title));
            list.addAll(hits);
        }
    }

    // modules and documents whose name, description or tags hold the word, each group under a header row (chid "0")
    public ArrayList<MyPinsDataBean> getAllRecommendedContentSearch(String word, LinkedHashMap<String, String> channelModuleCount, ArrayList<String> activeModules) {
        // Unlike getAllContentSearch, both headers are always added, even when a group has no
        // hits. A hit may come from the name, the description or the tags, so the pattern is bound
        // three times, before the module ids.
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

    // ---- pins ----

    public void insertMyPinsData(String id, String pinType) {
        // Plain pins use form_guid "0", the same value the column defaults to.
        insertMyPinsAccountFormData(id, pinType, "0");
    }

    public void insertMyPinsAccountFormData(String id, String pinType, String formGuid) {
        // Deleting an identical pin first keeps each (id, type, guid) triple unique. It also gives
        // a re-pinned item a new rowid, so getAllPinData lists it first again.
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
        // The map works as a set of pinned ids, with key and value both chid. Pins tied to an
        // account (form_guid other than "0") are left out.
        return queryPairs("SELECT chid, chid FROM my_pins WHERE pin_type=? AND form_guid='0'", pinType);
    }

    // every pin, latest first, with the name, text and image of what it points at
    public List<MyPinsDataBean> getAllPinData(String unused) {
        // Each LEFT JOIN carries its own pin_type test, so a pin joins only the table of its type
        // and the CASEs pick that table's columns. A pin whose target is no longer stored still
        // appears, with NULL name fields. report_list is folded to one row per nid first, so a
        // periodic form's instances do not repeat the pin.
        return queryBeans(MyPinsDataBean.class, "SELECT p.chid, p.pin_type, p.form_guid,"
                + " CASE p.pin_type WHEN '0' THEN c.channel_name WHEN '1' THEN m.module_name WHEN '3' THEN r.title"
                + " WHEN '4' THEN l.leadName WHEN '2' THEN a.account_name ELSE '' END AS channel_name,"
                + " CASE p.pin_type WHEN '0' THEN c.channel_desc WHEN '1' THEN m.module_desc WHEN '4' THEN l.leadCity WHEN '2' THEN a.account_master_name ELSE '' END AS channel_desc,"
                + " CASE p.pin_type WHEN '0' THEN c.channel_image WHEN '1' THEN m.module_image ELSE '' END AS channel_image,"
                + " IFNULL(r.is_customer_form,'0') AS isCustomerForm, m.created_date AS mod_created_on,"
                + " l.leadMobile, l.leadEmail, l.leadEdc AS lead_edc, l.leadManager, l.leadCreatedBy"
                + " FROM my_pins p LEFT JOIN channels c ON p.pin_type='0' AND c.chid=p.chid LEFT JOIN modules m ON p.pin_type='1' AND m.mid=p.chid"
                + " LEFT JOIN (SELECT nid, title, is_customer_form FROM report_list GROUP BY nid) r ON p.pin_type='3' AND r.nid=p.chid"
                + " LEFT JOIN leads l ON p.pin_type='4' AND l.leadId=p.chid LEFT JOIN accounts a ON p.pin_type='2' AND a.account_id=p.chid"
                + " ORDER BY p.rowid DESC");
    }

    // ---- leads ----

    private static final String[] LEAD_COLUMNS = {"leadId", "lead_guid", "leadName", "leadMobile", "leadEmail", "leadCity", "leadPincode",
            "leadLat", "leadLng", "leadMid", "lead_notes", "lead_created", "lead_updated", "lead_assign_type", "lead_account", "leadCreatedBy",
            "leadDealStage", "leadProduct", "leadProgram", "leadSource", "lead_status", "leadEdc", "leadManager", "leadClosed", "leadEndDate"};

    // a lead is open while it has no close time
    private static final String LEAD_OPEN = "(leadClosed IS NULL OR leadClosed IN ('', '0', 'null'))";
    /**
     * Correlated on the unaliased table name leads, so it works only inside queries that read FROM
     * leads without an alias, as filteredLeads and countLeads do.
     */
    private static final String LEAD_ACTED = "EXISTS (SELECT 1 FROM lead_actions a WHERE a.lead_action_guid=leads.lead_guid)";

    /**
     * System time cut to whole seconds, as text ready for binding.
     */
    private static String nowSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static long startOfTodaySeconds() {
        // Midnight of the current day in the device's default time zone, in Unix seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private static String startOfMonthSeconds() {
        // Starts from today's midnight and moves to day 1, giving the first of the current month
        // at local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfTodaySeconds() * 1000);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    // open leads whose expected closure falls within the next day (overdue ones included)
    private static String dueForDay(ArrayList<String> args) {
        // Adds one bind value, now + 86400, so with now at 1000 the bound is 87400. Requiring
        // leadEdc above 0 keeps leads without an expected closure out.
        args.add(String.valueOf(Long.parseLong(nowSeconds()) + 86400));
        return LEAD_OPEN + " AND CAST(leadEdc AS INTEGER)>0 AND CAST(leadEdc AS INTEGER)<CAST(? AS INTEGER)";
    }

    // open leads whose expected closure falls later in the coming week
    private static String dueForWeek(ArrayList<String> args) {
        // Adds two bind values, now + 1 day and now + 7 days, in the order of its two "?" marks.
        // The lower bound is inclusive where dueForDay's upper bound is exclusive, so at the same
        // instant the two ranges meet without sharing a lead.
        long now = Long.parseLong(nowSeconds());
        args.add(String.valueOf(now + 86400));
        args.add(String.valueOf(now + 7 * 86400));
        return LEAD_OPEN + " AND CAST(leadEdc AS INTEGER)>=CAST(? AS INTEGER) AND CAST(leadEdc AS INTEGER)<CAST(? AS INTEGER)";
    }

    // open leads created today
    private static String newLeads(ArrayList<String> args) {
        // Open leads created at or after today's local midnight.
        args.add(String.valueOf(startOfTodaySeconds()));
        return LEAD_OPEN + " AND CAST(lead_created AS INTEGER)>=CAST(? AS INTEGER)";
    }

    // open leads with no action logged
    private static String unattended(ArrayList<String> args) {
        // Adds no bind values to args.
        return LEAD_OPEN + " AND NOT " + LEAD_ACTED;
    }

    private static String allLeads(ArrayList<String> args) {
        // WHERE 1 is always true, so every lead passes on to the search filter.
        return "1";
    }

    // one page (offset, limit) of the leads meeting the condition whose name, mobile or email holds the text
    private List<LeadsBean> filteredLeads(String condition, ArrayList<String> args, String order, String offset, String limit, String search) {
        // The bind order follows the SQL: the condition's own values, already in args, then the
        // search pattern three times, then limit and offset. limit and offset go through
        // Integer.parseInt, so they must be integer text: offset "20" with limit "10" returns rows
        // 21 to 30 of the ordered result. IFNULL lets a lead with a NULL mobile or email still
        // match through its other fields.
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
        // Counts on the condition alone; the search text used by the list methods plays no part
        // here.
        return queryCount("SELECT COUNT(*) FROM leads WHERE " + condition, args.toArray(new String[args.size()]));
    }

    public List<LeadsBean> getFilteredDFDLeads(String offset, String limit, String search) {
        ArrayList<String> args = new ArrayList<String>();
        // Each call uses a fresh args list because each condition builder appends its own values.
        // Reusing a list would shift the bind positions.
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
        // Counts open and closed leads alike.
        return queryCount("SELECT COUNT(*) FROM leads");
    }

    public List<LeadsBean> getAllLeads() {
        return queryBeans(LeadsBean.class, "SELECT * FROM leads ORDER BY CAST(lead_created AS INTEGER) DESC");
    }

    // leads created this month
    public int getMTDLeadsCount() {
        // Leads created since the first of this month at local midnight, open or closed.
        return queryCount("SELECT COUNT(*) FROM leads WHERE CAST(lead_created AS INTEGER)>=?", startOfMonthSeconds());
    }

    // leads created this month that are closed
    public int getLeadWinCount() {
        // NOT applied to the open test means leadClosed holds a value other than NULL, "", "0" or
        // "null".
        return queryCount("SELECT COUNT(*) FROM leads WHERE NOT " + LEAD_OPEN + " AND CAST(lead_created AS INTEGER)>=?", startOfMonthSeconds());
    }

    // closed leads, with the close time as end date
    public ArrayList<LeadsBean> getAverageDealVelocity() {
        // The select returns leadEndDate twice: the stored column, then leadClosed under the same
        // name. rowBean visits columns in order, so the later one sets the property. A stored
        // leadEndDate "100" with leadClosed "250" gives 250.
        return queryBeans(LeadsBean.class, "SELECT *, leadClosed AS leadEndDate FROM leads WHERE NOT " + LEAD_OPEN);
    }

    public LeadsBean getLeadBasedOnId(String leadId) {
        // Returns null when the id is not stored. When several rows share the id, the first one
        // read is returned.
        List<LeadsBean> leads = queryBeans(LeadsBean.class, "SELECT * FROM leads WHERE leadId=?", leadId);
        return leads.isEmpty() ? null : leads.get(0);
    }

    /**
     * Stores leads by guid: a lead already stored is updated; an edited lead comes back with
     * id 0 and keeps the server's ids, and one without a close time (a closed lead edited in
     * its closing stage) keeps its close time. Returns the number of leads stored.
     */
    public long insertLead(ArrayList<LeadsBean> leads) {
        long count = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (LeadsBean lead : leads) {
                ContentValues values = beanValues(lead, LEAD_COLUMNS);
                // Removing a column from the values makes the update leave it as stored and the
                // insert leave it NULL.
                if (lead.getLeadId() == 0) {
                    values.remove("leadId");
                }
                if (lead.getLeadMid() == 0) {
                    values.remove("leadMid");
                }
                if (lead.getLeadClosed() == null) {
                    values.remove("leadClosed");
                }
                // Updates by guid first and inserts only when no row matched; the short-circuit ||
                // keeps an updated lead from also being inserted. Either way the lead is counted
                // once.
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
        // id is left to the autoincrement column. The return is that id, or -1.
        return getWritableDatabase().insert("lead_pending", null, beanValues(pending, "acc_name", "guid", "json", "time", "upload_status"));
    }

    public List<AccountPendingBean> getAllPendingLeads() {
        // Oldest queued first, by autoincrement id.
        return queryBeans(AccountPendingBean.class, "SELECT * FROM lead_pending ORDER BY id");
    }

    /** Deletes one queued lead upload by its row id (the push service, for action rows). */
    public void deletePendingLeadData(String id) {
        getWritableDatabase().delete("lead_pending", "id = ?", new String[]{id});
    }

    public void updateLeadStageInfo(String stageId, String leadClosed, String leadGuid) {
        // Both values are written as given, so a null leadClosed clears the close time and the
        // lead counts as open again under LEAD_OPEN.
        ContentValues values = new ContentValues();
        values.put("leadDealStage", stageId);
        values.put("leadClosed", leadClosed);
        getWritableDatabase().update("leads", values, "lead_guid=?", new String[]{leadGuid});
    }

    // the server's ids of an uploaded lead
    public void updateLeadUploadStatus(String cid, String mid, String leadGuid) {
        // Fills leadId and leadMid of the lead with that guid, e.g. after insertLead stored it
        // without them.
        ContentValues values = new ContentValues();
        values.put("leadId", cid);
        values.put("leadMid", mid);
        getWritableDatabase().update("leads", values, "lead_guid=?", new String[]{leadGuid});
    }

    // ---- lead actions ----

    public long insertLeadActionData(ArrayList<LeadActionBean> actions) {
        // Plain inserts with no key, so an action sent twice is stored twice.
        return insertBeans("lead_actions", actions, "lead_action_name", "lead_action_desc", "lead_action_type", "lead_action_value",
                "lead_action_guid", "lead_action_created");
    }

    // latest first
    public ArrayList<LeadActionBean> getAllLeadsActionsData(String leadGuid) {
        // Ties on the created time fall back to the row stored later, which comes first.
        return queryBeans(LeadActionBean.class, "SELECT * FROM lead_actions WHERE lead_action_guid=? ORDER BY CAST(lead_action_created AS INTEGER) DESC, rowid DESC", leadGuid);
    }

    // created time (Unix seconds) of the latest action, "0" when none
    public String getLAstLeadsActionsDate(String leadGuid) {
        // MAX over the cast values returns an integer, read back as text. No actions gives NULL,
        // which becomes "0".
        ArrayList<String> last = queryStrings("SELECT MAX(CAST(lead_action_created AS INTEGER)) FROM lead_actions WHERE lead_action_guid=?", leadGuid);
        return last.isEmpty() || last.get(0) == null ? "0" : last.get(0);
    }

    /**
     * The FROM and WHERE shared by the reminder list and its count. BETWEEN includes both ends. A
     * lead is joined once per matching reminder, so a lead with two reminders in the window
     * appears twice and counts twice.
     */
    private static final String REMINDERS = " FROM leads l JOIN lead_actions a ON a.lead_action_guid=l.lead_guid WHERE a.lead_action_type=5"
            + " AND CAST(a.lead_action_value AS INTEGER) BETWEEN ? AND ?";

    // leads with a reminder (action type 5) set between the two Unix seconds; the reminder text in lead_account
    public ArrayList<LeadsBean> getActionsForTheDay(Long start, Long end) {
        // The reminder's description comes after l.* under the name lead_account, so it overrides
        // the lead's own account in the bean. When the description is NULL, rowBean skips it and
        // the account stays.
        return queryBeans(LeadsBean.class, "SELECT l.*, a.lead_action_desc AS lead_account" + REMINDERS + " ORDER BY CAST(a.lead_action_value AS INTEGER)",
                String.valueOf(start), String.valueOf(end));
    }

    public int getCountActionsForTheDay(Long start, Long end) {
        return queryCount("SELECT COUNT(*)" + REMINDERS, String.valueOf(start), String.valueOf(end));
    }

    // ---- lead config ----

    public long insertLeadConfigData(ArrayList<LeadConfigBean> config) {
        // lead_configid is the primary key, so a config already stored is replaced as a whole.
        return replaceBeans("lead_config", config, "lead_configid", "lead_config_type", "lead_default_type", "lead_config_weight",
                "lead_config_name", "lead_config_desc", "lead_config_created_on", "lead_config_updated_on", "lead_config_status");
    }

    public ArrayList<LeadConfigBean> getAllLeadsConfigData() {
        // Grouped by config type, then by weight, then by id.
        return queryBeans(LeadConfigBean.class, "SELECT * FROM lead_config ORDER BY lead_config_type, lead_config_weight, lead_configid");
    }

    // stage name -> config id
    public HashMap<String, Integer> getAllLeadsConfigDataByHash() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (LeadConfigBean config : getAllLeadsConfigData()) {
            // Names are the keys, so when two configs share a name, the one later in type, weight,
            // id order wins.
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
        // lead_config_type and lead_default_type are INTEGER columns, so the numeric tests match
        // values written as text. A NULL default type fails the <> 0 test and drops out.
        for (String id : queryStrings("SELECT lead_configid FROM lead_config WHERE lead_config_type=3 AND lead_default_type<>0")) {
            stages.add(Integer.parseInt(id));
        }
        return stages;
    }

    // ---- lead attribute fields ----

    // the option rows of the fields given replace those stored
    public long insertLeadAttributeFieldData(List<AccounProfileFieldBean> fields) {
        SQLiteDatabase db = getWritableDatabase();
        // All stored rows of each field id in the list are deleted before any insert, so several
        // option rows of one field in the list all survive. A field missing from the list keeps
        // its old rows.
        for (AccounProfileFieldBean field : fields) {
            db.delete("lead_attribute_fields", "profile_field_id=?", new String[]{field.getProfile_field_id()});
        }
        return insertBeans("lead_attribute_fields", fields, "profile_field_id", "profile_field_name", "profile_field_option", "profile_value",
                "profile_value_id", "profile_status", "profile_field_weight");
    }

    // "" = every option row, "0" = one row a field; active fields by weight
    public List<AccounProfileFieldBean> getAllLeadAttributeFieldData(String kind) {
        // Rows with profile_status "0" are left out and NULL ones are kept. With kind "0", GROUP
        // BY keeps one row per field.
        return queryBeans(AccounProfileFieldBean.class, "SELECT * FROM lead_attribute_fields WHERE (profile_status IS NULL OR profile_status<>'0')"
                + ("0".equals(kind) ? " GROUP BY profile_field_id" : "") + " ORDER BY CAST(profile_field_weight AS INTEGER), CAST(profile_field_id AS INTEGER), rowid");
    }

    // option text -> option id of a field
    public HashMap<String, String> getAllLeadsAttributeFieldOptionById(String fieldId) {
        // Read in storage order, so when two options share a text, the later id wins in the map.
        return queryPairs("SELECT profile_value, profile_value_id FROM lead_attribute_fields WHERE profile_field_id=? ORDER BY rowid", fieldId);
    }

    // one value a field and lead: a value stored for the same field and lead is replaced
    public long insertLeadAttributeFieldUserData(List<AccountProfileFieldDataBean> data) {
        SQLiteDatabase db = getWritableDatabase();
        // lead_attribute_data has no key to replace on, so deleting by (field_id, field_guid)
        // before inserting keeps one value per field and lead. A pair that appears twice in the
        // list leaves both rows.
        for (AccountProfileFieldDataBean value : data) {
            db.delete("lead_attribute_data", "field_id=? AND field_guid=?", new String[]{value.getField_id(), value.getField_guid()});
        }
        return insertBeans("lead_attribute_data", data, "account_id", "field_id", "field_value", "field_value_id", "field_guid", "field_status");
    }

    public List<AccountProfileFieldDataBean> getAllLeadAttributeFieldUserData(String leadGuid) {
        return queryBeans(AccountProfileFieldDataBean.class, "SELECT * FROM lead_attribute_data WHERE field_guid=?", leadGuid);
    }

    // ==== methods: accounts, pending uploads, pulse check, quiz, notifications, alerts, chat, leaderboard, rewards, taxonomy, codes ====

    // ---------------------------------------------------------------- accounts

    private static String cursorText(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks the column,
        // so every reader here needs SELECT * or the named columns. NULL comes back as null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static void putIfSet(ContentValues values, String column, String value) {
        // Leaving a null out matters for updates: the stored value stays, whereas putting null
        // would overwrite it with NULL.
        if (value != null) {
            values.put(column, value);
        }
    }

    /**
     * upload_status is not read, so a flagged account's bean looks like any other.
     */
    private AccountsDetailsBean readAccount(Cursor cursor) {
        AccountsDetailsBean bean = new AccountsDetailsBean();
        bean.setGuid(cursorText(cursor, "guid"));
        bean.setAccount_id(cursorText(cursor, "account_id"));
        bean.setAccount_name(cursorText(cursor, "account_name"));
        bean.setAccount_master_name(cursorText(cursor, "account_master_name"));
        bean.setAccount_address_one(cursorText(cursor, "account_address_one"));
        bean.setAccount_address_two(cursorText(cursor, "account_address_two"));
        bean.setAccount_latLng(cursorText(cursor, "account_latlng"));
        bean.setAccount_country(cursorText(cursor, "account_country"));
        bean.setAccount_state(cursorText(cursor, "account_state"));
        bean.setAccount_city(cursorText(cursor, "account_city"));
        bean.setAccount_email(cursorText(cursor, "account_email"));
        bean.setAccount_contact(cursorText(cursor, "account_contact"));
        bean.setAccount_cust_id(cursorText(cursor, "account_cust_id"));
        bean.setAccount_website(cursorText(cursor, "account_website"));
        bean.setAccount_logo_url(cursorText(cursor, "account_logo_url"));
        bean.setAccount_fb_url(cursorText(cursor, "account_fb_url"));
        bean.setAccount_linkedin_url(cursorText(cursor, "account_linkedin_url"));
        bean.setAccount_twitter_url(cursorText(cursor, "account_twitter_url"));
        bean.setAccount_address_id(cursorText(cursor, "account_address_id"));
        bean.setAccount_status(cursorText(cursor, "account_status"));
        return bean;
    }

    /**
     * Inserts new accounts and updates the ones already stored (by guid). A field the bean leaves
     * null keeps its stored value, so a local edit keeps the account id. Returns the rows written.
     */
    public long insertAccountsData(List accountsList, List<String> storedGuids) {
        SQLiteDatabase db = getWritableDatabase();
        long count = 0;
        db.beginTransaction();
        try {
            for (Object item : accountsList) {
                AccountsDetailsBean bean = (AccountsDetailsBean) item;
                ContentValues values = new ContentValues();
                putIfSet(values, "account_id", bean.getAccount_id());
                putIfSet(values, "account_name", bean.getAccount_name());
                putIfSet(values, "account_master_name", bean.getAccount_master_name());
                putIfSet(values, "account_address_one", bean.getAccount_address_one());
                putIfSet(values, "account_address_two", bean.getAccount_address_two());
                putIfSet(values, "account_latlng", bean.getAccount_latLng());
                putIfSet(values, "account_country", bean.getAccount_country());
                putIfSet(values, "account_state", bean.getAccount_state());
                putIfSet(values, "account_city", bean.getAccount_city());
                putIfSet(values, "account_email", bean.getAccount_email());
                putIfSet(values, "account_contact", bean.getAccount_contact());
                putIfSet(values, "account_cust_id", bean.getAccount_cust_id());
                putIfSet(values, "account_website", bean.getAccount_website());
                putIfSet(values, "account_logo_url", bean.getAccount_logo_url());
                putIfSet(values, "account_fb_url", bean.getAccount_fb_url());
                putIfSet(values, "account_linkedin_url", bean.getAccount_linkedin_url());
                putIfSet(values, "account_twitter_url", bean.getAccount_twitter_url());
                putIfSet(values, "account_address_id", bean.getAccount_address_id());
                putIfSet(values, "account_status", bean.getAccount_status());
                // The update runs first, and the insert only when no row has the guid.
                // upload_status is never written here, so an update keeps a local delete flag and
                // an insert gets the default "0".
                if (db.update("accounts", values, "guid = ?", new String[]{bean.getGuid()}) > 0) {
                    count++;
                } else {
                    values.put("guid", bean.getGuid());
                    if (db.insert("accounts", null, values) != -1) {
                        count++;
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** Deletes the accounts with these guids (those the server no longer lists). */
    public long deleteAccountByGuids(List<String> guids) {
        // Sums the rows deleted. Each delete commits on its own.
        SQLiteDatabase db = getWritableDatabase();
        long count = 0;
        for (String guid : guids) {
            count += db.delete("accounts", "guid = ?", new String[]{guid});
        }
        return count;
    }

    /**
     * "" = every account not flagged by a local delete (upload status "1"), by name; a guid = that
     * account.
     */
    public List<AccountsDetailsBean> getAllAccountsData(String guid) {
        List<AccountsDetailsBean> list = new ArrayList<AccountsDetailsBean>();
        Cursor cursor;
        // guid must not be null, since equals is called on it. A lookup by guid returns the
        // account even when it is flagged.
        if (guid.equals("")) {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM accounts WHERE upload_status != '1'"
                    + " ORDER BY account_name COLLATE NOCASE", null);
        } else {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM accounts WHERE guid = ?", new String[]{guid});
        }
        while (cursor.moveToNext()) {
            list.add(readAccount(cursor));
        }
        cursor.close();
        return list;
    }

    public int getAllAccountsDataCount() {
        // Counts the accounts not flagged with upload status "1".
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "accounts", "upload_status != '1'");
    }

    public List<String> getAllAccountsGuids() {
        List<String> list = new ArrayList<String>();
        // Every guid, flagged accounts included.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT guid FROM accounts", null);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    public LinkedHashMap<String, String> getAllAccountsGuidsNames() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Includes flagged accounts, unlike getAllAccountsNamesGuids.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT guid, account_name FROM accounts ORDER BY account_name COLLATE NOCASE", null);
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    /** Account id -> guid (pins of type "2" hold the account id). */
    public LinkedHashMap<String, String> getAllAccountsIDsGuids() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // An account_id shared by two rows keeps only one guid.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT account_id, guid FROM accounts", null);
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    /** Names of the accounts other than this one. */
    public ArrayList<String> getAllAccountsName(String guid) {
        ArrayList<String> list = new ArrayList<String>();
        // Flagged accounts are included, and only the given guid is left out.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT account_name FROM accounts WHERE guid != ?", new String[]{guid});
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /** Customer ids of the accounts other than this one (the name is not needed for that). */
    public List<String> getAllAccountsCustomerIds(String guid, String name) {
        List<String> list = new ArrayList<String>();
        // NULL and empty customer ids are dropped, so the list holds only set values.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT account_cust_id FROM accounts WHERE guid != ?"
                + " AND account_cust_id IS NOT NULL AND account_cust_id != ''", new String[]{guid});
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * The name of another account with the same name and customer id, or "" when there is none.
     */
    public String checkDuplicateAccount(String guid, String name, String custId) {
        String duplicate = "";
        // COLLATE NOCASE applies to the name comparison, and IFNULL makes a missing customer id
        // equal "". So "North Store" with no id matches "north store" with an empty id. All three
        // arguments must be non-null bind values.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT account_name FROM accounts WHERE guid != ?"
                + " AND account_name = ? COLLATE NOCASE AND IFNULL(account_cust_id, '') = ?", new String[]{guid, name, custId});
        if (cursor.moveToFirst()) {
            duplicate = cursor.getString(0);
        }
        cursor.close();
        return duplicate;
    }

    /** Account names for the lead's account spinner, "-Select-" first. */
    public ArrayList<String> getAllAccountsNames() {
        ArrayList<String> list = new ArrayList<String>();
        // The placeholder takes index 0, so list index n holds the n-th account in name order,
        // counting from 1.
        list.add("-Select-");
        Cursor cursor = getReadableDatabase().rawQuery("SELECT account_name FROM accounts WHERE upload_status != '1'"
                + " ORDER BY account_name COLLATE NOCASE", null);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /** Name -> guid. */
    public LinkedHashMap<String, String> getAllAccountsNamesGuids() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Two accounts with the same name keep only one guid in the map.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT account_name, guid FROM accounts WHERE upload_status != '1'"
                + " ORDER BY account_name COLLATE NOCASE", null);
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    public void updateAccountAddressId(String guid, String addressId) {
        ContentValues values = new ContentValues();
        values.put("account_address_id", addressId);
        getWritableDatabase().update("accounts", values, "guid = ?", new String[]{guid});
    }

    /** "1" flags the account (deleted here, or refused by the server), "0" clears the flag. */
    public void updateAccountUploadStatus(String guid, String status) {
        ContentValues values = new ContentValues();
        values.put("upload_status", status);
        getWritableDatabase().update("accounts", values, "guid = ?", new String[]{guid});
    }

    // ---------------------------------------------------------------- account pending uploads

    private void insertPendingAccount(String type, AccountPendingBean bean) {
        // All queue kinds share account_pending. pending_type tells them apart, and pending_id,
        // the autoincrement key, keeps their order.
        ContentValues values = new ContentValues();
        values.put("pending_type", type);
        values.put("id", bean.getId());
        values.put("acc_name", bean.getAcc_name());
        values.put("guid", bean.getGuid());
        values.put("json", bean.getJson());
        values.put("time", bean.getTime());
        values.put("upload_status", bean.getUpload_status());
        getWritableDatabase().insert("account_pending", null, values);
    }

    public void insertAccountPendingData(AccountPendingBean bean) {
        insertPendingAccount("account", bean);
    }

    public void insertAccountAddressPendingData(AccountPendingBean bean) {
        insertPendingAccount("address", bean);
    }

    public void insertAccountProfilePendingData(AccountPendingBean bean) {
        insertPendingAccount("profile", bean);
    }

    public void insertAccountDeletePendingData(AccountPendingBean bean) {
        insertPendingAccount("delete", bean);
    }

    public void deletePendingAccountData(String guid) {
        // Each delete matches its own pending_type, so clearing the account upload of a guid
        // leaves that guid's address and profile uploads queued.
        getWritableDatabase().delete("account_pending", "pending_type = 'account' AND guid = ?", new String[]{guid});
    }

    public void deletePendingAccountAddressData(String guid) {
        getWritableDatabase().delete("account_pending", "pending_type = 'address' AND guid = ?", new String[]{guid});
    }

    public void deletePendingAccountProfileData(String guid) {
        getWritableDatabase().delete("account_pending", "pending_type = 'profile' AND guid = ?", new String[]{guid});
    }

    public void deletePendingAccountDeleteData(String id) {
        // The delete queue is matched on the id column, not the guid as the other three kinds are.
        getWritableDatabase().delete("account_pending", "pending_type = 'delete' AND id = ?", new String[]{id});
    }

    /** Deletes the queued lead upload of this lead guid (action rows are queued with guid "0"). */
    public void deletePendingAccountDataByGuid(String guid) {
        getWritableDatabase().delete("lead_pending", "guid = ?", new String[]{guid});
    }

    /** Status of the queued account and address uploads of this account ("2" = duplicate). */
    public void updatePendingAccountUploadStatus(String guid, String status) {
        ContentValues values = new ContentValues();
        values.put("upload_status", status);
        // Changes the account and address uploads of the guid together. Profile and delete rows
        // keep their status.
        getWritableDatabase().update("account_pending", values, "pending_type IN ('account', 'address') AND guid = ?", new String[]{guid});
    }

    /** The queued account uploads of one kind (account, address, profile, delete), oldest first. */
    public List<AccountPendingBean> getAllPendingAccountByType(String pendingType) {
        List<AccountPendingBean> list = new ArrayList<AccountPendingBean>();
        // pending_type is not copied into the bean, so callers know the kind only from the type
        // they asked for.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM account_pending WHERE pending_type = ? ORDER BY pending_id",
                new String[]{pendingType});
        while (cursor.moveToNext()) {
            AccountPendingBean bean = new AccountPendingBean();
            bean.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            bean.setAcc_name(cursorText(cursor, "acc_name"));
            bean.setGuid(cursorText(cursor, "guid"));
            bean.setJson(cursorText(cursor, "json"));
            bean.setTime(cursorText(cursor, "time"));
            bean.setUpload_status(cursorText(cursor, "upload_status"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Every queued account upload (account, address, profile, delete), oldest first. */
    public List<AccountPendingBean> getAllPendingAccount() {
        List<AccountPendingBean> list = new ArrayList<AccountPendingBean>();
        // Reads the same fields as getAllPendingAccountByType across every kind. Because
        // pending_type is not copied, the beans do not show which kind they are.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM account_pending ORDER BY pending_id", null);
        while (cursor.moveToNext()) {
            AccountPendingBean bean = new AccountPendingBean();
            bean.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            bean.setAcc_name(cursorText(cursor, "acc_name"));
            bean.setGuid(cursorText(cursor, "guid"));
            bean.setJson(cursorText(cursor, "json"));
            bean.setTime(cursorText(cursor, "time"));
            bean.setUpload_status(cursorText(cursor, "upload_status"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    // ---------------------------------------------------------------- account profile fields

    public List<Integer> getAllAccountsProfileFieldsIds() {
        List<Integer> list = new ArrayList<Integer>();
        // getInt converts the TEXT id to a number, so a non-numeric id reads as 0.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT profile_field_id FROM account_profile_fields", null);
        while (cursor.moveToNext()) {
            list.add(cursor.getInt(0));
        }
        cursor.close();
        return list;
    }

    /**
     * Stores the fields (one row per option); a field already stored is replaced by its new rows.
     * Returns the rows written.
     */
    public long insertAccountProfileFieldData(List<AccounProfileFieldBean> fields, List<Integer> storedIds) {
        SQLiteDatabase db = getWritableDatabase();
        long count = 0;
        db.beginTransaction();
        try {
            HashSet<String> replaced = new HashSet<String>();
            for (AccounProfileFieldBean bean : fields) {
                // replaced.add is true only for the first bean of a field id in this call. The
                // stored rows of a field are therefore deleted once, and its later option rows in
                // the same call are not wiped: field "7" with options A then B deletes the old
                // rows, inserts A, then only inserts B. Integer.valueOf parses the id, so it must
                // be numeric text.
                if (storedIds.contains(Integer.valueOf(bean.getProfile_field_id())) && replaced.add(bean.getProfile_field_id())) {
                    db.delete("account_profile_fields", "profile_field_id = ?", new String[]{bean.getProfile_field_id()});
                }
                ContentValues values = new ContentValues();
                values.put("profile_field_id", bean.getProfile_field_id());
                values.put("profile_field_name", bean.getProfile_field_name());
                values.put("profile_field_option", bean.getProfile_field_option());
                values.put("profile_value", bean.getProfile_value());
                values.put("profile_value_id", bean.getProfile_value_id());
                values.put("profile_status", bean.getProfile_status());
                values.put("profile_field_weight", bean.getProfile_field_weight());
                if (db.insert("account_profile_fields", null, values) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** "" = every row (one per option); "0" = one row per field, to build the form. By weight. */
    public List<AccounProfileFieldBean> getAllAccountProfileFieldData(String filter) {
        List<AccounProfileFieldBean> list = new ArrayList<AccounProfileFieldBean>();
        // filter must not be null. With "0", GROUP BY folds a field's option rows into one row.
        String sql = "SELECT * FROM account_profile_fields"
                + (filter.equals("0") ? " GROUP BY profile_field_id" : "")
                + " ORDER BY CAST(profile_field_weight AS INTEGER), CAST(profile_field_id AS INTEGER), rowid";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            AccounProfileFieldBean bean = new AccounProfileFieldBean();
            bean.setProfile_field_id(cursorText(cursor, "profile_field_id"));
            bean.setProfile_field_name(cursorText(cursor, "profile_field_name"));
            bean.setProfile_field_option(cursorText(cursor, "profile_field_option"));
            bean.setProfile_value(cursorText(cursor, "profile_value"));
            bean.setProfile_value_id(cursorText(cursor, "profile_value_id"));
            bean.setProfile_status(cursorText(cursor, "profile_status"));
            bean.setProfile_field_weight(cursorText(cursor, "profile_field_weight"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Option text -> option id of one field. */
    public HashMap<String, String> getAllAccountProfileFieldOptionById(String fieldId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Unordered. A text shared by two options keeps one of their ids.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT profile_value, profile_value_id FROM account_profile_fields"
                + " WHERE profile_field_id = ?", new String[]{fieldId});
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    /** Stores field values, one per field and account guid (a new value replaces the old one). */
    public long insertAccountProfileFieldUserData(List<AccountProfileFieldDataBean> data) {
        SQLiteDatabase db = getWritableDatabase();
        long count = 0;
        db.beginTransaction();
        try {
            for (AccountProfileFieldDataBean bean : data) {
                ContentValues values = new ContentValues();
                values.put("field_id", bean.getField_id());
                values.put("field_guid", bean.getField_guid());
                values.put("account_id", bean.getAccount_id());
                values.put("field_value", bean.getField_value());
                values.put("field_value_id", bean.getField_value_id());
                values.put("field_status", bean.getField_status());
                // (field_id, field_guid) is the primary key, so CONFLICT_REPLACE swaps in the new
                // value for that field and account.
                if (db.insertWithOnConflict("account_profile_field_data", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** The field values of one account. */
    public List<AccountProfileFieldDataBean> getAllAccountProfileFieldUserData(String guid) {
        List<AccountProfileFieldDataBean> list = new ArrayList<AccountProfileFieldDataBean>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM account_profile_field_data WHERE field_guid = ?", new String[]{guid});
        while (cursor.moveToNext()) {
            AccountProfileFieldDataBean bean = new AccountProfileFieldDataBean();
            bean.setField_id(cursorText(cursor, "field_id"));
            bean.setField_guid(cursorText(cursor, "field_guid"));
            bean.setAccount_id(cursorText(cursor, "account_id"));
            bean.setField_value(cursorText(cursor, "field_value"));
            bean.setField_value_id(cursorText(cursor, "field_value_id"));
            bean.setField_status(cursorText(cursor, "field_status"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    // ---------------------------------------------------------------- content pending JSON uploads

    /** Queues a JSON upload (type "2" view metrics, "3" quiz result); returns its row id. */
    public long insertContentPendingJson(String entityId, String type, String json) {
        ContentValues values = new ContentValues();
        values.put("entity_id", entityId);
        values.put("type", type);
        values.put("json", json);
        // Each call queues a new row, even for an entity already queued. The row id returned is
        // what deleteContentPendingJson and updateContentPendingJson take. The time comes from
        // InfogeonUtil.getUnixTime().
        values.put("time", InfogeonUtil.getUnixTime());
        return getWritableDatabase().insert("content_pending", null, values);
    }

    /** Deletes one queued content upload by its row id, once the server has it. */
    public void deleteContentPendingJson(String id) {
        getWritableDatabase().delete("content_pending", "id = ?", new String[]{id});
    }

    public void updateContentPendingJson(String id, String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        // Rewrites only the body of the queued row and leaves its type, entity and time.
        getWritableDatabase().update("content_pending", values, "id = ?", new String[]{id});
    }

    /** Queued uploads of one type ("" = of every entity, else of that entity id): id, entity_id, type, json. */
    public ArrayList<HashMap<String, String>> getAllContentJsonByType(String type, String entityId) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Cursor cursor;
        // entityId must not be null. The INTEGER id comes back as its decimal text, ready for
        // deleteContentPendingJson; time is not copied.
        if (entityId.equals("")) {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM content_pending WHERE type = ? ORDER BY id", new String[]{type});
        } else {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM content_pending WHERE type = ? AND entity_id = ? ORDER BY id",
                    new String[]{type, entityId});
        }
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("id", cursorText(cursor, "id"));
            row.put("entity_id", cursorText(cursor, "entity_id"));
            row.put("type", cursorText(cursor, "type"));
            row.put("json", cursorText(cursor, "json"));
            list.add(row);
        }
        cursor.close();
        return list;
    }

    // ---------------------------------------------------------------- pulse check

    private List<String> guidList(String table) {
        List<String> list = new ArrayList<String>();
        // The table name is concatenated into the SQL; the two callers below pass fixed names.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT guid FROM " + table, null);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    public List<String> getPulseCheckQuestionGuids() {
        return guidList("pulse_check_questions");
    }

    public List<String> getPulseCheckAssignedQuestionGuids() {
        return guidList("pulse_check_assigned_questions");
    }

    /** Inserts new created questions and updates the stored ones (by guid). */
    public void insertPulseCheckQuestionData(List<PulseCheckCreatedQuestionBean> questions, List<?> storedGuids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (PulseCheckCreatedQuestionBean bean : questions) {
                ContentValues values = new ContentValues();
                values.put("guid", bean.getGuid());
                values.put("question_title", bean.getQuestionTitle());
                values.put("question_type", bean.getQuestionType());
                values.put("assigned_group", bean.getAssignedGroup());
                values.put("created_date", bean.getCreatedDate());
                values.put("is_uploaded", bean.getIsUploaded());
                // CONFLICT_REPLACE on guid also writes the bean's is_uploaded, so a sync sets the
                // uploaded flag of a stored question to whatever the bean holds.
                db.insertWithOnConflict("pulse_check_questions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** "all" = every created question, newest last; otherwise the question with that guid. */
    public List<PulseCheckCreatedQuestionBean> getPulseCheckQuestion(String filter) {
        List<PulseCheckCreatedQuestionBean> list = new ArrayList<PulseCheckCreatedQuestionBean>();
        Cursor cursor;
        // filter must not be null. "all" sorts by created_date as a number, with stored order
        // breaking ties.
        if (filter.equals("all")) {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM pulse_check_questions ORDER BY CAST(created_date AS INTEGER), rowid", null);
        } else {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM pulse_check_questions WHERE guid = ?", new String[]{filter});
        }
        while (cursor.moveToNext()) {
            PulseCheckCreatedQuestionBean bean = new PulseCheckCreatedQuestionBean();
            bean.setGuid(cursorText(cursor, "guid"));
            bean.setQuestionTitle(cursorText(cursor, "question_title"));
            bean.setQuestionType(cursor.getInt(cursor.getColumnIndexOrThrow("question_type")));
            bean.setAssignedGroup(cursorText(cursor, "assigned_group"));
            bean.setCreatedDate(cursorText(cursor, "created_date"));
            bean.setIsUploaded(cursor.getInt(cursor.getColumnIndexOrThrow("is_uploaded")));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Marks the created question as uploaded. */
    public void updatePulseCheckQuestionData(String guid) {
        ContentValues values = new ContentValues();
        values.put("is_uploaded", 1);
        getWritableDatabase().update("pulse_check_questions", values, "guid = ?", new String[]{guid});
    }

    /** Deletes the created questions assigned to these groups (groups the user has left). */
    public void deletePulseCheckQuestions(TreeSet<Integer> groupIds) {
        SQLiteDatabase db = getWritableDatabase();
        for (Integer gid : groupIds) {
            // assigned_group is TEXT, so each gid is bound as its decimal text and must match that
            // text exactly.
            db.delete("pulse_check_questions", "assigned_group = ?", new String[]{String.valueOf(gid)});
        }
    }

    /** Inserts new assigned questions and updates the stored ones (by guid), keeping their status. */
    public void insertPulseCheckAssignedQuestions(List<PulseCheckAssignedQuestionBean> questions, List<String> storedGuids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (PulseCheckAssignedQuestionBean bean : questions) {
                ContentValues values = new ContentValues();
                values.put("question", bean.getQuestion());
                values.put("created_user_name", bean.getCreatedUserName());
                values.put("created_user_pic", bean.getCreatedUserPic());
                values.put("create_time", bean.getCreateTime());
                values.put("question_type", bean.getQuestionType());
                // question_status is not in the values, so an insert starts at the default "0".
                if (db.update("pulse_check_assigned_questions", values, "guid = ?", new String[]{bean.getGuid()}) == 0) {
                    values.put("guid", bean.getGuid());
                    db.insert("pulse_check_assigned_questions", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<PulseCheckAssignedQuestionBean> readAssignedQuestions(Cursor cursor) {
        List<PulseCheckAssignedQuestionBean> list = new ArrayList<PulseCheckAssignedQuestionBean>();
        while (cursor.moveToNext()) {
            PulseCheckAssignedQuestionBean bean = new PulseCheckAssignedQuestionBean();
            bean.setGuid(cursorText(cursor, "guid"));
            bean.setQuestion(cursorText(cursor, "question"));
            bean.setCreatedUserName(cursorText(cursor, "created_user_name"));
            bean.setCreatedUserPic(cursorText(cursor, "created_user_pic"));
            bean.setCreateTime(cursorText(cursor, "create_time"));
            bean.setQuestionType(cursorText(cursor, "question_type"));
            // pulseCount is not stored in this table and is set to "" in every bean. The cursor is
            // closed here, so each caller passes a fresh one.
            bean.setPulseCount("");
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** "" = one row per creator (their latest question); a creator name = all their questions, oldest first. */
    public List<PulseCheckAssignedQuestionBean> getPulseCheckAllQuestionList(String createdUserName) {
        if (createdUserName.equals("")) {
            // With a single MAX aggregate, SQLite takes the other columns of each group from the
            // row holding the maximum, so each creator's row is their latest question. The groups
            // then sort newest first.
            return readAssignedQuestions(getReadableDatabase().rawQuery("SELECT *, MAX(CAST(create_time AS INTEGER))"
                    + " FROM pulse_check_assigned_questions GROUP BY created_user_name"
                    + " ORDER BY CAST(create_time AS INTEGER) DESC", null));
        }
        return readAssignedQuestions(getReadableDatabase().rawQuery("SELECT * FROM pulse_check_assigned_questions"
                + " WHERE created_user_name = ? ORDER BY CAST(create_time AS INTEGER), rowid", new String[]{createdUserName}));
    }

    /** The creator's questions still to be answered, oldest first. */
    public List<PulseCheckAssignedQuestionBean> getPulseCheckAssignedQuestionList(String createdUserName) {
        return readAssignedQuestions(getReadableDatabase().rawQuery("SELECT * FROM pulse_check_assigned_questions"
                + " WHERE created_user_name = ? AND question_status = '0' ORDER BY CAST(create_time AS INTEGER), rowid",
                new String[]{createdUserName}));
    }

    /** Sets an assigned question's question_status ("0" = still to be answered, "1" = answered). */
    public void updatePulseCheckAssignedQuestionStatus(String guid, String status) {
        ContentValues values = new ContentValues();
        values.put("question_status", status);
        getWritableDatabase().update("pulse_check_assigned_questions", values, "guid = ?", new String[]{guid});
    }

    /** Stores users' responses (PulseCheckResponseViewBean rows), one per user and question. */
    public void insertPulseCheckResponseList(List<?> responses) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object item : responses) {
                // Each element is cast to PulseCheckResponseViewBean, so any other type throws
                // ClassCastException and rolls the whole batch back. (guid, user_name) is the key,
                // so a user's newer response replaces the old one.
                PulseCheckResponseViewBean bean = (PulseCheckResponseViewBean) item;
                ContentValues values = new ContentValues();
                values.put("guid", bean.getGuid());
                values.put("user_name", bean.getUserName());
                values.put("user_response", bean.getUserResponse());
                db.insertWithOnConflict("pulse_check_responses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertPulseCheckResponseOverView(List<PulseCheckOverviewResponseBean> overview) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (PulseCheckOverviewResponseBean bean : overview) {
                ContentValues values = new ContentValues();
                values.put("guid", bean.getGuid());
                values.put("total_users", bean.getTotalUsers());
                values.put("responded_users", bean.getRespondedUsers());
                // One overview row per question guid; a new one replaces the old.
                db.insertWithOnConflict("pulse_check_overview", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<PulseCheckResponseViewBean> readResponses(Cursor cursor) {
        List<PulseCheckResponseViewBean> list = new ArrayList<PulseCheckResponseViewBean>();
        while (cursor.moveToNext()) {
            PulseCheckResponseViewBean bean = new PulseCheckResponseViewBean();
            bean.setGuid(cursorText(cursor, "guid"));
            bean.setUserName(cursorText(cursor, "user_name"));
            bean.setUserResponse(cursorText(cursor, "user_response"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    public List<PulseCheckResponseViewBean> getPulseCheckResponseList(String guid) {
        return readResponses(getReadableDatabase().rawQuery("SELECT * FROM pulse_check_responses WHERE guid = ? ORDER BY rowid",
                new String[]{guid}));
    }

    /** The responses of one yes/no question with this answer ("1" yes, "0" no). */
    public List<PulseCheckResponseViewBean> getPulseCheckResponseYesNoList(String guid, String answer) {
        return readResponses(getReadableDatabase().rawQuery("SELECT * FROM pulse_check_responses WHERE guid = ?"
                + " AND user_response = ? ORDER BY rowid", new String[]{guid, answer}));
    }

    public List<PulseCheckOverviewResponseBean> getPulseCheckOverviewResponseList(String guid) {
        List<PulseCheckOverviewResponseBean> list = new ArrayList<PulseCheckOverviewResponseBean>();
        // At most one row, since guid is the key. An empty list means no overview is stored.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM pulse_check_overview WHERE guid = ?", new String[]{guid});
        while (cursor.moveToNext()) {
            PulseCheckOverviewResponseBean bean = new PulseCheckOverviewResponseBean();
            bean.setGuid(cursorText(cursor, "guid"));
            bean.setTotalUsers(cursor.getInt(cursor.getColumnIndexOrThrow("total_users")));
            bean.setRespondedUsers(cursor.getInt(cursor.getColumnIndexOrThrow("responded_users")));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Question guid -> number of responses stored. */
    public HashMap<String, Integer> getPulseCheckResponseHashMap() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        // Questions without responses are absent, not 0.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT guid, COUNT(*) FROM pulse_check_responses GROUP BY guid", null);
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        return map;
    }

    /** Question guid -> number of users it went to. */
    public HashMap<String, Integer> getPulseCheckOverviewResponseTotalList() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT guid, total_users FROM pulse_check_overview", null);
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        return map;
    }

    // ---------------------------------------------------------------- quiz and HTML training points

    /** Stores score rows; returns the row id of the last one. */
    public long insertHTMLTrainingPoints(ArrayList<HTMLScoreInfoDataBean> scores) {
        // No transaction, so each row commits alone. Returns 0 for an empty list and -1 when the
        // last insert fails, whatever happened to the earlier rows.
        SQLiteDatabase db = getWritableDatabase();
        long rowId = 0;
        for (HTMLScoreInfoDataBean bean : scores) {
            ContentValues values = new ContentValues();
            values.put("docid", bean.getDocid());
            values.put("mid", bean.getMid());
            values.put("score", bean.getScore());
            values.put("taken_date", bean.getTaken_date());
            values.put("doc_type", bean.getDocType());
            values.put("doc_status", bean.getDocStatus());
            values.put("html_percent", bean.getHtmlPercent());
            values.put("doc_score_data", bean.getDocScoreData());
            rowId = db.insert("html_training_points", null, values);
        }
        return rowId;
    }

    /** Quiz id -> attempts made, for the quizzes of one module. */
    public HashMap<String, Integer> getQuizTotalCountInfo(String mid) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        // Quiz attempts are the rows with doc_type "1", whose docid holds the quiz id.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT docid, COUNT(*) FROM html_training_points"
                + " WHERE mid = ? AND doc_type = '1' GROUP BY docid", new String[]{mid});
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        return map;
    }

    /** The answers ("{question=option, ...}") of the latest attempt, or "" when none. */
    public String getQuizLastResultInfo(String mid, String quizId) {
        String result = "";
        // The latest attempt is the highest autoincrement id, not the latest taken_date. A NULL
        // result reads as "".
        Cursor cursor = getReadableDatabase().rawQuery("SELECT doc_score_data FROM html_training_points"
                + " WHERE mid = ? AND docid = ? AND doc_type = '1' ORDER BY id DESC LIMIT 1", new String[]{mid, quizId});
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /** Quiz id -> best percentage, for the quizzes of one module. */
    public HashMap<String, Float> getQuizMaxAvgValueInfo(String mid) {
        HashMap<String, Float> map = new HashMap<String, Float>();
        // html_percent is TEXT, so it is cast to REAL before MAX; compared as text, "9" would beat
        // "80".
        Cursor cursor = getReadableDatabase().rawQuery("SELECT docid, MAX(CAST(html_percent AS REAL)) FROM html_training_points"
                + " WHERE mid = ? AND doc_type = '1' GROUP BY docid", new String[]{mid});
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getFloat(1));
        }
        cursor.close();
        return map;
    }

    /** The quiz header, or null when it is not stored. */
    public QuizHeaderListBean getQuizDetailsById(String quizId, String mid) {
        // (quiz_id, quiz_mid) is the key, so at most one row matches.
        QuizHeaderListBean bean = null;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM quiz_header WHERE quiz_id = ? AND quiz_mid = ?",
                new String[]{quizId, mid});
        if (cursor.moveToFirst()) {
            bean = new QuizHeaderListBean();
            bean.setQuiz_id(cursorText(cursor, "quiz_id"));
            bean.setQuiz_mid(cursorText(cursor, "quiz_mid"));
            bean.setQuiz_title(cursorText(cursor, "quiz_title"));
            bean.setQuiz_desc(cursorText(cursor, "quiz_desc"));
            bean.setQuiz_date(cursorText(cursor, "quiz_date"));
            bean.setQuiz_status(cursorText(cursor, "quiz_status"));
            bean.setQuiz_enddate(cursorText(cursor, "quiz_enddate"));
            bean.setQuiz_limit(cursorText(cursor, "quiz_limit"));
            bean.setQuiz_pass_perc(cursorText(cursor, "quiz_pass_perc"));
            bean.setQuiz_feedback(cursorText(cursor, "quiz_feedback"));
            bean.setShuffle_ques(cursorText(cursor, "shuffle_ques"));
            bean.setShuffle_ans(cursorText(cursor, "shuffle_ans"));
            bean.setQuiz_restrictions(cursorText(cursor, "quiz_restrictions"));
            bean.setQuiz_attempts(cursorText(cursor, "quiz_attempts"));
        }
        cursor.close();
        return bean;
    }

    private LinkedHashMap<String, String> quizCounts(String sql) {
        // Takes fixed SQL without bind values. Both columns come back as text.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    /** Quiz id -> number of questions, "Message" entries left out. */
    public LinkedHashMap<String, String> getQuizQuestionsCount() {
        return quizCounts("SELECT quiz_id, COUNT(*) FROM quiz_questions WHERE ques_type != 'Message' GROUP BY quiz_id");
    }

    /** Quiz id -> number of entries, "Message" entries included. */
    public LinkedHashMap<String, String> getQuizQuestionsMessagesCount() {
        return quizCounts("SELECT quiz_id, COUNT(*) FROM quiz_questions GROUP BY quiz_id");
    }

    /** Quiz id -> points to be had: the sum over its questions of the best option score. */
    public LinkedHashMap<String, String> getQuizPointsCount() {
        // The inner query keeps each question's highest option score, and the outer SUM adds them
        // per quiz: scores 0 and 5 on one question and 2 and 3 on another give 8. The sum is REAL,
        // so the text comes back as "8.0", not "8".
        return quizCounts("SELECT op_quiz_id, SUM(best) FROM (SELECT op_quiz_id, op_ques_id,"
                + " MAX(CAST(op_ans_score AS REAL)) AS best FROM quiz_options GROUP BY op_quiz_id, op_ques_id) GROUP BY op_quiz_id");
    }

    private ArrayList<QuizQuestionListBean> readQuizQuestions(Cursor cursor) {
        ArrayList<QuizQuestionListBean> list = new ArrayList<QuizQuestionListBean>();
        while (cursor.moveToNext()) {
            QuizQuestionListBean bean = new QuizQuestionListBean();
            bean.setQues_id(cursorText(cursor, "ques_id"));
            bean.setQuiz_id(cursorText(cursor, "quiz_id"));
            bean.setQues_type(cursorText(cursor, "ques_type"));
            bean.setQues_text(cursorText(cursor, "ques_text"));
            bean.setQues_image(cursorText(cursor, "ques_image"));
            bean.setQues_weight(cursorText(cursor, "ques_weight"));
            bean.setQues_tags(cursorText(cursor, "ques_tags"));
            bean.setQues_date(cursorText(cursor, "ques_date"));
            bean.setQues_status(cursorText(cursor, "ques_status"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    public ArrayList<QuizQuestionListBean> getQuizQuestionsById(String quizId) {
        // Questions by numeric weight, with ties in stored order. "Message" entries stay in.
        return readQuizQuestions(getReadableDatabase().rawQuery("SELECT * FROM quiz_questions WHERE quiz_id = ?"
                + " ORDER BY CAST(ques_weight AS INTEGER), rowid", new String[]{quizId}));
    }

    public ArrayList<QuizQuestionListBean> getQuizQuestionsWithoutMessageById(String quizId) {
        return readQuizQuestions(getReadableDatabase().rawQuery("SELECT * FROM quiz_questions WHERE quiz_id = ?"
                + " AND ques_type != 'Message' ORDER BY CAST(ques_weight AS INTEGER), rowid", new String[]{quizId}));
    }

    public ArrayList<QuizOptionListBean> getQuizOptionsById(String quizId, String quesId) {
        ArrayList<QuizOptionListBean> list = new ArrayList<QuizOptionListBean>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM quiz_options WHERE op_quiz_id = ? AND op_ques_id = ?"
                + " ORDER BY rowid", new String[]{quizId, quesId});
        while (cursor.moveToNext()) {
            QuizOptionListBean bean = new QuizOptionListBean();
            bean.setOption_id(cursorText(cursor, "option_id"));
            bean.setOp_ques_id(cursorText(cursor, "op_ques_id"));
            bean.setOp_quiz_id(cursorText(cursor, "op_quiz_id"));
            bean.setOp_text(cursorText(cursor, "op_text"));
            bean.setOp_answer(cursorText(cursor, "op_answer"));
            bean.setOp_ans_score(cursorText(cursor, "op_ans_score"));
            bean.setOp_ans_desc(cursorText(cursor, "op_ans_desc"));
            bean.setOp_date(cursorText(cursor, "op_date"));
            bean.setOp_status(cursorText(cursor, "op_status"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Question id -> id of its right option (op_answer "1"), for one quiz. */
    public HashMap<String, String> getQuizAllAnswerPointsOptionsById(String quizId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A question with more than one right option keeps only one of them in the map.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT op_ques_id, option_id FROM quiz_options WHERE op_quiz_id = ?"
                + " AND op_answer = '1'", new String[]{quizId});
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    /** Option id -> its score, for one question. */
    public HashMap<String, String> getQuizAllAnswerPointsOptionsById(String quizId, String quesId) {
        HashMap<String, String> map = new HashMap<String, String>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT option_id, op_ans_score FROM quiz_options WHERE op_quiz_id = ?"
                + " AND op_ques_id = ?", new String[]{quizId, quesId});
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    /** Stores quiz headers, questions and options, a stored one (same ids) being replaced. Returns the rows written. */
    public long insertQuizData(ArrayList<QuizHeaderListBean> headers, ArrayList<QuizQuestionListBean> questions,
                               ArrayList<QuizOptionListBean> options) {
        // Headers, then questions, then options, all in one transaction, each replacing a stored
        // row with the same key. The count adds the three kinds together: 1 header, 4 questions
        // and 12 options give 17.
        SQLiteDatabase db = getWritableDatabase();
        long count = 0;
        db.beginTransaction();
        try {
            for (QuizHeaderListBean bean : headers) {
                ContentValues values = new ContentValues();
                values.put("quiz_id", bean.getQuiz_id());
                values.put("quiz_mid", bean.getQuiz_mid());
                values.put("quiz_title", bean.getQuiz_title());
                values.put("quiz_desc", bean.getQuiz_desc());
                values.put("quiz_date", bean.getQuiz_date());
                values.put("quiz_status", bean.getQuiz_status());
                values.put("quiz_enddate", bean.getQuiz_enddate());
                values.put("quiz_limit", bean.getQuiz_limit());
                values.put("quiz_pass_perc", bean.getQuiz_pass_perc());
                values.put("quiz_feedback", bean.getQuiz_feedback());
                values.put("shuffle_ques", bean.getShuffle_ques());
                values.put("shuffle_ans", bean.getShuffle_ans());
                values.put("quiz_restrictions", bean.getQuiz_restrictions());
                values.put("quiz_attempts", bean.getQuiz_attempts());
                if (db.insertWithOnConflict("quiz_header", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            for (QuizQuestionListBean bean : questions) {
                ContentValues values = new ContentValues();
                values.put("ques_id", bean.getQues_id());
                values.put("quiz_id", bean.getQuiz_id());
                values.put("ques_type", bean.getQues_type());
                values.put("ques_text", bean.getQues_text());
                values.put("ques_image", bean.getQues_image());
                values.put("ques_weight", bean.getQues_weight());
                values.put("ques_tags", bean.getQues_tags());
                values.put("ques_date", bean.getQues_date());
                values.put("ques_status", bean.getQues_status());
                if (db.insertWithOnConflict("quiz_questions", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            for (QuizOptionListBean bean : options) {
                ContentValues values = new ContentValues();
                values.put("option_id", bean.getOption_id());
                values.put("op_ques_id", bean.getOp_ques_id());
                values.put("op_quiz_id", bean.getOp_quiz_id());
                values.put("op_text", bean.getOp_text());
                values.put("op_answer", bean.getOp_answer());
                values.put("op_ans_score", bean.getOp_ans_score());
                values.put("op_ans_desc", bean.getOp_ans_desc());
                values.put("op_date", bean.getOp_date());
                values.put("op_status", bean.getOp_status());
                if (db.insertWithOnConflict("quiz_options", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    // ---------------------------------------------------------------- notifications

    private ArrayList<NotificationDataBean> readNotifications(Cursor cursor) {
        // Closes the cursor it reads, so each query passes a fresh one.
        ArrayList<NotificationDataBean> list = new ArrayList<NotificationDataBean>();
        while (cursor.moveToNext()) {
            NotificationDataBean bean = new NotificationDataBean();
            bean.setNid(cursorText(cursor, "nid"));
            bean.setEntity_id(cursorText(cursor, "entity_id"));
            bean.setEntity_type(cursorText(cursor, "entity_type"));
            bean.setMessage(cursorText(cursor, "message"));
            bean.setCreated_date(cursorText(cursor, "created_date"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Stores one notification (a received push message). */
    public void insertNotificationData(NotificationDataBean bean) {
        ContentValues values = new ContentValues();
        values.put("nid", bean.getNid());
        values.put("entity_id", bean.getEntity_id());
        values.put("entity_type", bean.getEntity_type());
        values.put("message", bean.getMessage());
        values.put("created_date", bean.getCreated_date());
        // A plain insert with no key, so a push stored twice appears twice.
        getWritableDatabase().insert("notifications", null, values);
    }

    /** "" = every notification, else those of that entity type; newest first. */
    public ArrayList<NotificationDataBean> getAllNotificationByType(String type) {
        // type must not be null.
        if (type.equals("")) {
            return readNotifications(getReadableDatabase().rawQuery("SELECT * FROM notifications"
                    + " ORDER BY CAST(created_date AS INTEGER) DESC", null));
        }
        return readNotifications(getReadableDatabase().rawQuery("SELECT * FROM notifications WHERE entity_type = ?"
                + " ORDER BY CAST(created_date AS INTEGER) DESC", new String[]{type}));
    }

    /** Notifications created after this time (unix seconds). */
    public ArrayList<NotificationDataBean> getAllNotificationByTimestamp(long timestamp) {
        // Only notifications strictly later than timestamp, newest first.
        return readNotifications(getReadableDatabase().rawQuery("SELECT * FROM notifications"
                + " WHERE CAST(created_date AS INTEGER) > ? ORDER BY CAST(created_date AS INTEGER) DESC",
                new String[]{String.valueOf(timestamp)}));
    }

    public void deleteNotificationData(String entityId, String entityType) {
        // Removes every notification of the entity, whatever its nid.
        getWritableDatabase().delete("notifications", "entity_id = ? AND entity_type = ?", new String[]{entityId, entityType});
    }

    // ---------------------------------------------------------------- instant alerts

    /** Inserts new alerts and updates stored ones (by alert id), keeping their mute status. Returns rows written. */
    public long insertAllInstantAlerts(ArrayList<InstantAlertBean> alerts) {
        SQLiteDatabase db = getWritableDatabase();
        long count = 0;
        db.beginTransaction();
        try {
            for (InstantAlertBean bean : alerts) {
                ContentValues values = new ContentValues();
                values.put("aid", bean.getAid());
                values.put("nid", bean.getNid());
                values.put("discussion_token", bean.getDiscussion_token());
                values.put("status", bean.getStatus());
                values.put("title", bean.getTitle());
                putIfSet(values, "mute_status", bean.getMuteStatus());
                putIfSet(values, "exception_time", bean.getException_time());
                // Updates by alert_id first and inserts when nothing matched. mute_status and
                // exception_time are left out when the bean holds null, so an update keeps the
                // stored values and an insert gets mute_status "0".
                if (db.update("instant_alerts", values, "alert_id = ?", new String[]{bean.getAlertId()}) > 0) {
                    count++;
                } else {
                    values.put("alert_id", bean.getAlertId());
                    if (db.insert("instant_alerts", null, values) != -1) {
                        count++;
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** "" = every alert, else the alert with that id. */
    public List<InstantAlertBean> getAllInstantAlerts(String alertId) {
        List<InstantAlertBean> list = new ArrayList<InstantAlertBean>();
        Cursor cursor;
        if (alertId.equals("")) {
            // alertId must not be null. The full list comes in stored order.
            cursor = getReadableDatabase().rawQuery("SELECT * FROM instant_alerts ORDER BY rowid", null);
        } else {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM instant_alerts WHERE alert_id = ?", new String[]{alertId});
        }
        while (cursor.moveToNext()) {
            InstantAlertBean bean = new InstantAlertBean();
            bean.setAlertId(cursorText(cursor, "alert_id"));
            bean.setAid(cursorText(cursor, "aid"));
            bean.setNid(cursorText(cursor, "nid"));
            bean.setDiscussion_token(cursorText(cursor, "discussion_token"));
            bean.setStatus(cursorText(cursor, "status"));
            bean.setTitle(cursorText(cursor, "title"));
            bean.setMuteStatus(cursorText(cursor, "mute_status"));
            bean.setException_time(cursorText(cursor, "exception_time"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    public void toggleMuteStatus(String alertId, String muteStatus) {
        ContentValues values = new ContentValues();
        values.put("mute_status", muteStatus);
        getWritableDatabase().update("instant_alerts", values, "alert_id = ?", new String[]{alertId});
    }

    /** Stores alert messages (by chat id and discussion); a stored viewed time is kept unless a new one is given. */
    public void insertAllInstantAlertData(ArrayList<InstantAlertDataBean> messages) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (InstantAlertDataBean bean : messages) {
                ContentValues values = new ContentValues();
                values.put("message", bean.getMessage());
                values.put("time", bean.getTime());
                values.put("type", bean.getType());
                putIfSet(values, "uid", bean.getUid());
                putIfSet(values, "viewed_time", bean.getViewedTime());
                // The key is (chat_id, firebase_id): update first, insert when no row matched. uid
                // and viewed_time go in only when set, so a resync without them keeps the stored
                // ones.
                if (db.update("instant_alert_data", values, "chat_id = ? AND firebase_id = ?",
                        new String[]{bean.getChatId(), bean.getFirebaseId()}) == 0) {
                    values.put("chat_id", bean.getChatId());
                    values.put("firebase_id", bean.getFirebaseId());
                    db.insert("instant_alert_data", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The messages of one discussion, oldest first (the second argument is not needed). */
    public ArrayList<InstantAlertDataBean> getAllInstantAlertData(String firebaseId, String unused) {
        ArrayList<InstantAlertDataBean> list = new ArrayList<InstantAlertDataBean>();
        // Oldest first by numeric time, with stored order breaking ties.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM instant_alert_data WHERE firebase_id = ?"
                + " ORDER BY CAST(time AS INTEGER), rowid", new String[]{firebaseId});
        while (cursor.moveToNext()) {
            InstantAlertDataBean bean = new InstantAlertDataBean();
            bean.setChatId(cursorText(cursor, "chat_id"));
            bean.setFirebaseId(cursorText(cursor, "firebase_id"));
            bean.setMessage(cursorText(cursor, "message"));
            bean.setTime(cursorText(cursor, "time"));
            bean.setType(cursorText(cursor, "type"));
            bean.setUid(cursorText(cursor, "uid"));
            bean.setViewedTime(cursorText(cursor, "viewed_time"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Responses (not the "exceptions" lists) received today in this discussion. */
    public int getResponseCount(String discussionToken) {
        // Counts the discussion's messages from InfogeonUtil.startOfDayTimeStamp() onward. A NULL
        // type counts as a response through IFNULL.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "instant_alert_data",
                "firebase_id = ? AND IFNULL(type, '') != 'exceptions' AND CAST(time AS INTEGER) >= ?",
                new String[]{discussionToken, InfogeonUtil.startOfDayTimeStamp()});
    }

    /** Messages of this discussion not yet viewed. */
    public int getUnreadAlertCount(String discussionToken) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "instant_alert_data",
                "firebase_id = ? AND IFNULL(viewed_time, '') IN ('', '0')", new String[]{discussionToken});
    }

    public void deleteFirebaseLocalChat(String chatId, String firebaseId) {
        getWritableDatabase().delete("instant_alert_data", "chat_id = ? AND firebase_id = ?", new String[]{chatId, firebaseId});
    }

    // ---------------------------------------------------------------- module chat

    /** Stores chat messages; a message written here (status "1") counts as read. */
    public void insertModuleChatData(List<ModuleChatDataBean> messages) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ModuleChatDataBean bean : messages) {
                ContentValues values = new ContentValues();
                values.put("key_id", bean.getKeyId());
                values.put("timestamp", bean.getTimestamp());
                values.put("text", bean.getText());
                values.put("photo_url", bean.getPhotoURL());
                values.put("sender_name", bean.getSenderName());
                values.put("sender_id", bean.getSenderId());
                values.put("firebase_id", bean.getFirebaseId());
                values.put("status", bean.getStatus());
                values.put("is_like", bean.getIsLike());
                values.put("is_reply", bean.getIsReply());
                values.put("message_id", bean.getMessageId());
                // Plain inserts with no key, so a message stored twice appears twice. viewed
                // depends on status alone, so every message with a status other than "1" starts
                // unread.
                values.put("viewed", "1".equals(bean.getStatus()) ? "1" : "0");
                db.insert("module_chat", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Once on Firebase: the local row takes the pushed key and the image URL, status "0". */
    public void updateModuleChatData(String oldKey, String newKey, String photoUrl) {
        ContentValues values = new ContentValues();
        values.put("key_id", newKey);
        // photoUrl must not be null, and an empty one keeps the stored image URL. The row is
        // matched by the old key and gets the new one, so later lookups must use the new key.
        if (!photoUrl.isEmpty()) {
            values.put("photo_url", photoUrl);
        }
        values.put("status", "0");
        getWritableDatabase().update("module_chat", values, "key_id = ?", new String[]{oldKey});
    }

    /** Message key -> number of likes (kind 1) or replies (kind 2) in one chat. */
    public HashMap<String, Integer> getModuleChatCount(String firebaseId, int kind) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        // Any kind other than 1 counts replies.
        String column = kind == 1 ? "is_like" : "is_reply";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT message_id, COUNT(*) FROM module_chat WHERE firebase_id = ?"
                + " AND " + column + " = '1' AND message_id IS NOT NULL GROUP BY message_id", new String[]{firebaseId});
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        return map;
    }

    /** The replies (isReply = the given flag) to one message, oldest first. */
    public ArrayList<ModuleChatDataBean> getAllChatReplyListByMessageId(String firebaseId, String messageId, int isReply) {
        ArrayList<ModuleChatDataBean> list = new ArrayList<ModuleChatDataBean>();
        // isReply is bound as its decimal text and compared with the TEXT column, so 1 matches "1"
        // only.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM module_chat WHERE firebase_id = ? AND message_id = ?"
                + " AND is_reply = ? ORDER BY CAST(timestamp AS INTEGER), rowid",
                new String[]{firebaseId, messageId, String.valueOf(isReply)});
        while (cursor.moveToNext()) {
            ModuleChatDataBean bean = new ModuleChatDataBean();
            bean.setKeyId(cursorText(cursor, "key_id"));
            bean.setTimestamp(cursorText(cursor, "timestamp"));
            bean.setText(cursorText(cursor, "text"));
            bean.setPhotoURL(cursorText(cursor, "photo_url"));
            bean.setSenderName(cursorText(cursor, "sender_name"));
            bean.setSenderId(cursorText(cursor, "sender_id"));
            bean.setFirebaseId(cursorText(cursor, "firebase_id"));
            bean.setStatus(cursorText(cursor, "status"));
            bean.setIsLike(cursorText(cursor, "is_like"));
            bean.setIsReply(cursorText(cursor, "is_reply"));
            bean.setMessageId(cursorText(cursor, "message_id"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Chat id -> unread messages ("" = every chat, else that chat id). */
    public HashMap<String, Integer> getModuleChatUnreadCount(String firebaseId) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        Cursor cursor;
        // firebaseId must not be null. Chats with no unread message are absent from the map.
        if (firebaseId.equals("")) {
            cursor = getReadableDatabase().rawQuery("SELECT firebase_id, COUNT(*) FROM module_chat WHERE viewed = '0'"
                    + " GROUP BY firebase_id", null);
        } else {
            cursor = getReadableDatabase().rawQuery("SELECT firebase_id, COUNT(*) FROM module_chat WHERE viewed = '0'"
                    + " AND firebase_id = ? GROUP BY firebase_id", new String[]{firebaseId});
        }
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        return map;
    }

    public int getModuleChatUnreadOverallCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "module_chat", "viewed = '0'");
    }

    /** Number of modules that have a chat. */
    public int getCountChatModulesListByChid() {
        // chatStatus "1" selects the modules with a chat, across all channels.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "modules", "chatStatus = '1'");
    }

    // ---------------------------------------------------------------- leaderboard (per group)

    public void insertLeaderboardData(String gid, String json) {
        ContentValues values = new ContentValues();
        values.put("gid", gid);
        values.put("json", json);
        // gid is the key, so each group keeps only its latest JSON.
        getWritableDatabase().insertWithOnConflict("leaderboard", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored leaderboard JSON of one group, or "" when none. */
    public String getLeaderboardData(String gid) {
        // A stored NULL json comes back as null, not "".
        String json = "";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM leaderboard WHERE gid = ?", new String[]{gid});
        if (cursor.moveToFirst()) {
            json = cursor.getString(0);
        }
        cursor.close();
        return json;
    }

    // ---------------------------------------------------------------- rewards

    /** Inserts new rewards and updates the stored ones (by rwdid), keeping their viewed_time. */
    public void insertRewardsData(List<RewardsDataBean> rewards) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (RewardsDataBean bean : rewards) {
                ContentValues values = new ContentValues();
                values.put("title", bean.getTitle());
                values.put("description", bean.getDescription());
                values.put("from_name", bean.getFrom_name());
                values.put("amount", bean.getAmount());
                values.put("currency_option", bean.getCurrency_option());
                values.put("created_on", bean.getCreated_on());
                values.put("reward_checked", bean.getReward_checked());
                // viewed_time is not in the values, so an insert starts at the default "0".
                if (db.update("rewards", values, "rwdid = ?", new String[]{bean.getRwdid()}) == 0) {
                    values.put("rwdid", bean.getRwdid());
                    db.insert("rewards", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** "" = every reward, else the reward with that id; newest first. */
    public ArrayList<RewardsDataBean> getRewardsDataList(String rwdid) {
        ArrayList<RewardsDataBean> list = new ArrayList<RewardsDataBean>();
        Cursor cursor;
        // rwdid must not be null.
        if (rwdid.equals("")) {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM rewards ORDER BY CAST(created_on AS INTEGER) DESC", null);
        } else {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM rewards WHERE rwdid = ?", new String[]{rwdid});
        }
        while (cursor.moveToNext()) {
            RewardsDataBean bean = new RewardsDataBean();
            bean.setRwdid(cursorText(cursor, "rwdid"));
            bean.setTitle(cursorText(cursor, "title"));
            bean.setDescription(cursorText(cursor, "description"));
            bean.setFrom_name(cursorText(cursor, "from_name"));
            bean.setAmount(cursorText(cursor, "amount"));
            bean.setCurrency_option(cursorText(cursor, "currency_option"));
            bean.setCreated_on(cursorText(cursor, "created_on"));
            bean.setReward_checked(cursorText(cursor, "reward_checked"));
            bean.setViewed_time(cursorText(cursor, "viewed_time"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Marks the reward as opened now. */
    public void updateRewardsViewedTime(String rwdid) {
        ContentValues values = new ContentValues();
        // Replaces the stored viewed_time, "0" for a reward never opened, with the value from
        // InfogeonUtil.getUnixTime().
        values.put("viewed_time", InfogeonUtil.getUnixTime());
        getWritableDatabase().update("rewards", values, "rwdid = ?", new String[]{rwdid});
    }

    // ---------------------------------------------------------------- taxonomy

    /** Stores terms, a term already stored (by tid) being replaced. Returns the rows written. */
    public long insertTaxonomyTerm(List<TaxonomyTermBean> terms) {
        SQLiteDatabase db = getWritableDatabase();
        long count = 0;
        db.beginTransaction();
        try {
            for (TaxonomyTermBean bean : terms) {
                ContentValues values = new ContentValues();
                values.put("tid", bean.getTid());
                values.put("pid", bean.getPid());
                values.put("vid", bean.getVid());
                values.put("taxo_name", bean.getTaxo_name());
                values.put("voc_name", bean.getVoc_name());
                // Whole-row replace keyed by tid, so a term moved to another parent or vocabulary
                // keeps one row.
                if (db.insertWithOnConflict("taxonomy_terms", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** The terms of one vocabulary under this parent ("0" = top level), by name. */
    public List<TaxonomyTermBean> getAllTaxonomyByPid(String pid, String vocName) {
        List<TaxonomyTermBean> list = new ArrayList<TaxonomyTermBean>();
        // Both pid and vocName must match exactly. Names sort ignoring case.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM taxonomy_terms WHERE pid = ? AND voc_name = ?"
                + " ORDER BY taxo_name COLLATE NOCASE", new String[]{pid, vocName});
        while (cursor.moveToNext()) {
            TaxonomyTermBean bean = new TaxonomyTermBean();
            bean.setTid(cursorText(cursor, "tid"));
            bean.setPid(cursorText(cursor, "pid"));
            bean.setVid(cursorText(cursor, "vid"));
            bean.setTaxo_name(cursorText(cursor, "taxo_name"));
            bean.setVoc_name(cursorText(cursor, "voc_name"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /** Tid -> term name, for one vocabulary. */
    public HashMap<Integer, String> getAllTaxonomyTermInHashMapByTid(String vocName) {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        // tid is TEXT and read with getInt, so a non-numeric tid becomes 0, and such terms
        // collapse onto one key.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT tid, taxo_name FROM taxonomy_terms WHERE voc_name = ?", new String[]{vocName});
        while (cursor.moveToNext()) {
            map.put(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    // ---------------------------------------------------------------- code search

    /** Header key -> label; a new key is added after the stored ones. Returns the rows written. */
    public long insertCodeSearchHeaderData(LinkedHashMap<String, String> header) {
        SQLiteDatabase db = getWritableDatabase();
        long count = 0;
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("header_label", entry.getValue());
                if (db.update("code_header", values, "header_key = ?", new String[]{entry.getKey()}) > 0) {
                    count++;
                } else {
                    values.put("header_key", entry.getKey());
                    // A new key's position is the row count before its insert, so keys take 0, 1,
                    // 2 in arrival order. With a(0) and b(1) stored, {b, c} relabels b in place
                    // and adds c at 2. Existing keys keep their position.
                    values.put("position", DatabaseUtils.queryNumEntries(db, "code_header"));
                    if (db.insert("code_header", null, values) != -1) {
                        count++;
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Stores code rows (header key -> value). A row whose id (the value under key "1") is stored
     * already replaces it in place. Returns the rows written.
     */
    public long insertCodeSearchValues(ArrayList<LinkedHashMap<String, String>> rows) {
        SQLiteDatabase db = getWritableDatabase();
        long count = 0;
        db.beginTransaction();
        try {
            for (LinkedHashMap<String, String> row : rows) {
                // Each row is stored as a JSON array of [key, value] pairs, so the map's key order
                // survives: {"1": "X1", "2": "Red"} becomes [["1","X1"],["2","Red"]]. A null value
                // is written as JSON null.
                JSONArray pairs = new JSONArray();
                for (Map.Entry<String, String> entry : row.entrySet()) {
                    JSONArray pair = new JSONArray();
                    pair.put(entry.getKey());
                    pair.put(entry.getValue());
                    pairs.put(pair);
                }
                // The code id is the value under key "1", or else the row's first value. An empty
                // row has neither and is inserted with a NULL code_id.
                String codeId = row.get("1");
                if (codeId == null && !row.isEmpty()) {
                    codeId = row.values().iterator().next();
                }
                ContentValues values = new ContentValues();
                values.put("code_id", codeId);
                values.put("code_row", pairs.toString());
                // Updating in place keeps the row's id, so a refreshed code keeps its position in
                // the id order that both readers use.
                if (codeId != null && db.update("code_values", values, "code_id = ?", new String[]{codeId}) > 0) {
                    count++;
                } else if (db.insert("code_values", null, values) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** Row index (0..n-1) -> that code's header key -> value map. */
    public LinkedHashMap<Integer, LinkedHashMap<String, String>> getAllCodeSkuWithValuesDB() {
        LinkedHashMap<Integer, LinkedHashMap<String, String>> rows = new LinkedHashMap<Integer, LinkedHashMap<String, String>>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT code_row FROM code_values ORDER BY id", null);
        while (cursor.moveToNext()) {
            LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
            try {
                JSONArray pairs = new JSONArray(cursor.getString(0));
                for (int i = 0; i < pairs.length(); i++) {
                    JSONArray pair = pairs.getJSONArray(i);
                    row.put(pair.getString(0), pair.isNull(1) ? null : pair.getString(1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // rows.size() before the put is the next index, so keys run 0..n-1 in id order. A row
            // whose JSON failed to parse is still added, partial or empty, which keeps indexes
            // aligned with getAllCodeNameValues.
            rows.put(rows.size(), row);
        }
        cursor.close();
        return rows;
    }

    /** Header key -> label, in column order. */
    public LinkedHashMap<String, String> getAllCodeHeaderPairValues() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // position is set by insertCodeSearchHeaderData, so the keys come back in the order they
        // first arrived.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT header_key, header_label FROM code_header ORDER BY position", null);
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return map;
    }

    /** One entry per code row (its id), in the same order as getAllCodeSkuWithValuesDB. */
    public ArrayList<String> getAllCodeNameValues() {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT code_id FROM code_values ORDER BY id", null);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }
}
