/*
 * Names the JSON keys of the web service responses, grouped by area: accounts, taxonomy, points,
 * quizzes, modules with their documents and sections, leads, leaderboard, profiles, report forms
 * and channels, plus a few literal values and on-screen strings. Fields of an interface are
 * implicitly public static final, and these String constants are compile-time constants copied
 * into the code that uses them, so a changed value reaches a caller only when that caller is
 * recompiled. Many names share one value, so either name reads the same key.
 */
package garmevo.infogeonlib.Constant;

/**
 * Constants for the webService response parameters.
 */
public interface ResponseParameter {
    /**
     * NULL, TRUE and FALSE are the words as text, so comparing against them tests a string's
     * content, not a JSON null or boolean.
     */
    String NULL = "null";
    String TRUE = "true";
    String FALSE = "false";
    String EMPTY_STRING = "";

    String ACCOUNT_CUST_ID = "customer_id";
    String ACCOUNT_NAME = "account_name";
    String ACCOUNT_CONTACT = "contact_no";
    /**
     * Same value as EMAIL, so both names read one key; LEAD_EMAIL_ID and EMAIL_ID are separate
     * keys.
     */
    String ACCOUNT_EMAIL = "email";
    String ACCOUNT_STREET = "street";
    String ACCOUNT_LOCALITY = "locality";
    String ACCOUNT_CITY = "city";
    String ACCOUNT_STATE = "state";
    String ACCOUNT_COUNTRY = "country";
    String ACCOUNT_WEBSITE = "website";
    String ACCOUNT_FB = "account_fburl";
    String ACCOUNT_TWITTER = "account_twitterurl";
    String ACCOUNT_LINKEDIN = "account_linkedurl";
    String ACCOUNT_LOGO = "account_logo";
    String ACCOUNT_ADDRESS_ID = "aid";
    String ACCOUNT_LAT_LNG = "lat_lng";

    String NAME = "name";
    String PHOTO = "photo";
    String PICTURE = "picture";

    String COMPONENTS = "components";

    String TITLE = "title";
    String ROLE = "role";
    String DETAILS = "details";
    String ITEMS = "items";
    String DUE_DATE_TYPE = "duedate_type";
    String DUE_DATE = "duedate";
    String DUE_DATE_DETAILS = "duedate_details";
    String OCCURRENCE_TYPE = "occurrence_type";
    String PERIODIC_TYPE = "periodic_type";
    /**
     * The key status is shared by STATUS, QUIZ_STATUS, QUIZ_QUESTION_STATUS, QUIZ_OPTIONS_STATUS,
     * MODULE_STATUS, MDOC_STATUS, USER_STATUS and CHANNEL_STATUS, while document and section
     * status use doc_status and sec_status.
     */
    String STATUS = "status";
    String IS_CUSTOMER_FORM = "is_customer_form";
    String START_DATE = "start_date";

    /**
     * JSON keys match exactly, casing included, so isResetPass must keep its capitals; maxScore
     * and OTP below also carry letters that are not lower-case.
     */
    String IS_RESET_PASS = "isResetPass";
    String FEATURE_REPORTING = "reporting";
    String FEATURE_CONTENT = "content";
    String FEATURE_LEADS = "leads";

    // Taxonomy
    String TAXO_VID = "vid";
    String TAXO_TID = "tid";
    String TAXO_PID = "pid";
    String TAXO_ITEM_NAME = "item_name";
    String TAXO_VOC_NAME = "voc_name";
    String GARMEVO_INSIGHTS = "garmevo_insights";
    String AUTH_EMAIL = "authenticate_email";
    String ATTRIBUTE_NAME = "attribute_name";
    /**
     * Same key as PROFILE_DATA_FIELD_VALUE; FEATURE_VALUES and ACCOUNT_PROFILE_VALUES likewise
     * share values.
     */
    String ATTRIBUTE_VALUE = "attribute_value";
    String ATTRIBUTE_OPTION = "attribute_option";
    String FEATURE_VALUES = "values";
    String MODULE = "module";
    /**
     * NID and SID carry the same values as ServicesParameter.NID and SID, and POINTS_NID below
     * repeats nid.
     */
    String NID = "nid";
    String SID = "sid";
    String FID = "fid";

    String USER = "user";
    String USERS = "users";
    /**
     * POINTS_NID and POINTS_RID carry the same keys as NID and RID, and POINTS_PID is ptsid,
     * distinct from the taxonomy pid.
     */
    String POINTS_NID = "nid";
    String POINTS_RID = "rid";
    String POINTS_CID = "cid";
    String POINTS_RULES_OP = "rules_operator";
    String POINTS_RANGE_TO = "range_to";
    String POINTS_RANGE_FROM = "range_from";
    String POINTS_PID = "ptsid";
    String POINTS_VALUE = "points";
    String POINTS_OPTION_ID = "option_id";
    String POINTS_RULES_INFO = "rules_info";
    String POINTS_RULES_ID = "rules_id";

    String ANSWER = "answer";
    String RESULT = "result";
    String VOICE = "voice";
    String VIDEO = "video";
    String VOLUME = "volume";
    String CHANNEL = "channel";
    String MODULE_CONSUM_STATUS = "consumption_status";
    String MODULE_M_STATUS = "m_status";
    String MODULE_MGR_CONSUM_STATUS = "mgr_consumption_status";
    String MDOC_DOC_COMPLETED = "viewed";
    /**
     * The key mid is shared by MODULE_ID, QUIZ_MID, MODULE_DOCID and MDOC_MID, so all four read
     * the same field.
     */
    String MODULE_ID = "mid";
    String MODULE_CHAT_NAME = "chat_name";
    String MODULE_CHAT_STATUS = "chat_status";
    String MODULE_TAKEN_DATE = "taken_date";
    String MODULE_FIREBASE_ID = "firebase_id";
    // QUIZ
    String QUIZ_MID = "mid";
    /**
     * QUIZ_ID, QUIZ_QUESTION_QID and QUIZ_OPTIONS_QID all hold grp_id, while GID is the separate
     * key gid.
     */
    String QUIZ_ID = "grp_id";
    String QUIZ_DESC = "grp_desc";
    String GID = "gid";
    String QUIZ_NAME = "grp_name";
    /**
     * These two keys are the same as MDOC_DOC_MIN_TIME_MIN and MDOC_DOC_MIN_TIME_SEC;
     * MDOC_DOC_MIN_TIME is the separate key min_time.
     */
    String QUIZ_TIME_LIMIT = "time_limit_min";
    String QUIZ_TIME_SEC_LIMIT = "time_limit_sec";
    String QUIZ_ATTEMPTS = "number_of_attempt";
    String QUIZ_FEEDBACK = "feedback_option";
    String QUIZ_PASS_PERC = "passing_score";
    /**
     * created_date is shared by QUIZ_CREATED_DATE, QUIZ_QUESTION_CREATED, QUIZ_OPTIONS_DATE and
     * CREATED_DATE, whereas MODULE_CREATED_DATE, MDOC_CREATED_ON and CHANNEL_CREATED_DATE use
     * created_on.
     */
    String QUIZ_CREATED_DATE = "created_date";
    String QUIZ_SHUFFLE_QUESTIONS = "shuffle_question";
    String QUIZ_SHUFFLE_ANSWERS = "shuffle_answer";
    String QUIZ_RESTRICTIONS = "quiz_restrictions";
    String QUIZ_ENDDATE = "end_date";

    String QUIZ_QUESTION_TEXT = "qz_question";
    String QUIZ_QUESTION_IMAGE = "qa_image_path";
    String QUIZ_QUESTION_ID = "qz_id";
    String QUIZ_QUESTION_QID = "grp_id";

    String QUIZ_QUESTION_CREATED = "created_date";
    String QUIZ_QUESTION_TYPE = "qz_type";
    String QUIZ_QUESTION_WEIGHT = "qz_weight";
    String QUIZ_QUESTION_STATUS = "status";
    String QUIZ_QUESTION_TAGS = "qz_tags";
    String QUIZ_STATUS = "status";

    String QUIZ_OPTIONS_ID = "opt_id";
    String QUIZ_OPTIONS_TEXT = "qz_options";
    String QUIZ_OPTIONS_ANSWER = "qz_answer";
    String QUIZ_OPTIONS_SCORE = "qz_answer_score";
    String QUIZ_OPTIONS_DESC = "qz_answer_score_dec";
    String QUIZ_OPTIONS_STATUS = "status";
    String QUIZ_OPTIONS_QUESID = "qz_question_id";
    String QUIZ_OPTIONS_QID = "grp_id";
    String QUIZ_OPTIONS_DATE = "created_date";

    String USER_ID = "uid";
    String USER_LOGIN = "login";
    String FIREBASE_TOKEN = "firebase_token";
    String USER_TIMEZONE = "timezone";
    /**
     * Upper-case, unlike the other keys; a lookup with otp would miss it.
     */
    String OTP = "OTP";

    // MODULES
    String MODULE_RATING = "rating";
    String MODULE_ADMIN_REMIN = "admin_reminder";
    String MODULE_CERTIFICATION = "certification";
    String MODULE_NAME = "module_name";
    /**
     * weight is shared with ACCOUNT_PROFILE_WEIGHT and WEIGHT; MDOC_WEIGHT, CHANNEL_WEIGHT,
     * LEAD_CONFIG_WEIGHT and QUIZ_QUESTION_WEIGHT each use their own key.
     */
    String MODULE_WEIGHT = "weight";
    String MODULE_IMAGE = "module_image";
    String MODULE_DESC = "module_desc";
    String MODULE_CREATED_DATE = "created_on";
    /**
     * created_by is shared with CHANNEL_CREATED_BY and LEAD_MANAGER; LEAD_CREATED_BY is
     * lead_c_created_by.
     */
    String MODULE_CREATED_BY = "created_by";
    String MODULE_TAGS = "module_tags";
    String MODULE_FEEDBACK = "module_feedback";
    String MODULE_DOCS = "module_docs";
    String MODULE_STATUS = "status";
    String MODULE_USER_REMIN = "user_reminder";
    String MODULE_POINTS = "all_docs_viewed_points";
    String MODULE_DOC_VIEWS_FLAG = "allow_views";
    String MODULE_DOC_LIKES_FLAG = "allow_likes";
    String MODULE_DOC_DOWNLOAD_FLAG = "allow_download";
    String MODULE_DOC_COMMENTS_FLAG = "allow_comments";
    String MODULE_DOC_LIKED = "liked";
    String EMAIL_ID = "email_id";
    String DRAFT_ID = "draft_id";
    /**
     * Same end_date key as QUIZ_ENDDATE.
     */
    String MODULE_ENDDATE = "end_date";
    String MODULE_USER_POINTS = "user_points";
    String MODULE_PASS_STATUS = "pass_status";
    String MODULE_COMPLETED = "completed_date";

    // MODULE DOCS
    String MODULE_DOCID = "mid";
    /**
     * Same chid key as CHANNEL_ID.
     */
    String MODULE_CHANNEL_ID = "chid";
    String MODULE_DOC_FIREBASE_ID = "doc_firebase_id";
    String MDOC_DOC_STATUS = "doc_status";
    String MDOC_ENTITY_TYPE = "entity_type";
    /**
     * Same entity_id key as PROFILE_DATA_ENTITY_ID, whereas ENTITY_ID below is ntid.
     */
    String MDOC_ENTITY_ID = "entity_id";

    // MODULE DOCS DETAILS
    String MDOC_ID = "mdid";
    String MDOC_DOCID = "docid";
    String MDOC_MID = "mid";
    String MDOC_WEIGHT = "md_weight";
    String MDOC_TYPE = "doc_type";
    String MDOC_NAME = "doc_name";
    String MDOC_DESC = "doc_desc";
    String MDOC_TAGS = "doc_tags";
    String MDOC_LINK = "doc_link";
    String MDOC_FILENAME = "filename";
    String MDOC_STATUS = "status";
    /**
     * Same uri key as CREATED_USER_PIC.
     */
    String MDOC_URi = "uri";
    String MDOC_IMAGE = "doc_image";
    String MDOC_HTML_PASS = "is_pass";
    String MDOC_HTML_PASS_PERC = "min_pass_score";
    String MDOC_HTML_S3_URL = "html5_s3_url";
    String MDOC_CUST_SHARE = "customer_docs";
    String MDOC_DOC_MIN_TIME = "min_time";
    String MDOC_CREATED_ON = "created_on";
    String MDOC_DOC_MIN_TIME_MIN = "time_limit_min";
    String MDOC_DOC_MIN_TIME_SEC = "time_limit_sec";

    // DOCS SECTION
    String MDOC_SEC_ID = "secid";
    String MDOC_SEC_NAME = "section_name";
    String MDOC_SEC_DESC = "section_desc";
    String MDOC_SEC_TAGS = "section_tags";
    String MDOC_SEC_IS_COMPLETED = "is_completed";
    String MDOC_SEC_IMAGE = "section_image";
    String MDOC_SEC_STATUS = "sec_status";
    String MDOC_FILE = "doc_file";

    // MAIN LEAD
    String LEAD_MID = "lead_mid";
    String LEAD_CID = "lead_cid";
    /**
     * LEAD_GUID and LEAD_PROFILE_GUID both hold lead_m_guid; LEAD_ACT_GUID is lead_guid and GUID
     * is plain guid.
     */
    String LEAD_GUID = "lead_m_guid";
    String LEAD_PROFILE_GUID = "lead_m_guid";

    // LEAD QUIZ ANSWER RESPONSE
    String ANSWER_ID = "pcaid";

    // CHILD LEAD
    String LEAD_NAME = "lead_c_name";
    String LEAD_PROGRAM = "lead_c_program";
    String LEAD_ASSIGN_TYPE = "lead_c_assigned_type";
    String LEAD_ASSIGN_ACCOUNT = "lead_c_assigned_account";
    String LEAD_STATUS = "lead_c_status";
    String LEAD_EMAIL_ID = "lead_c_email_id";
    String LEAD_CLOSURE = "lead_c_closure";
    String LEAD_SATGE = "lead_c_stage";
    String LEAD_SOURCE = "lead_c_source";
    String LEAD_MOBILE = "lead_c_mobile";
    String LEAD_CLOSED = "lead_c_closed";
    String LEAD_CREATED_BY = "lead_c_created_by";
    String LEAD_LAT = "lead_c_lat";
    String LEAD_LNG = "lead_c_lng";
    String LEAD_CREATED = "lead_c_created_on";
    String LEAD_UPDATED = "lead_c_updated_on";
    String LEAD_CITY = "lead_c_city";
    String LEAD_PIN = "lead_c_pin";
    String LEAD_NOTES = "lead_c_notes";
    String LEAD_PRODUCT = "lead_c_product";

    // LEAD CONFIG
    String LEAD_CONFIG_ID = "lead_configid";
    String LEAD_CONFIG_NAME = "lead_config_name";
    String LEAD_CONFIG_DESC = "lead_config_desc";
    String LEAD_CONFIG_TYPE = "lead_config_type";
    String LEAD_CONFIG_DEFAULT_TYPE = "lead_default_type";
    String LEAD_CONFIG_WEIGHT = "lead_config_weight";
    String LEAD_CONFIG_STATUS = "lead_config_status";
    String LEAD_CONFIG_CREATED = "lead_config_created_on";
    String LEAD_CONFIG_UPDATED = "lead_config_updated_on";
    /**
     * Lead activity keys start with lead_act_ except LEAD_ACT_GUID, which is lead_guid.
     */
    String LEAD_ACT_CREATED = "lead_act_created";
    String LEAD_ACT_GUID = "lead_guid";
    String LEAD_ACT_TYPE = "lead_act_type";
    String LEAD_ACT_NAME = "lead_act_name";
    String LEAD_ACT_DESC = "lead_act_text";
    String LEAD_ACT_VALUE = "lead_act_setvalue";

    // LEADERBOARD
    String USER_PIC = "user_pic";
    String USER_PHONE = "user_phone";
    String USER_COMPANY = "cm_name";
    String MODULE_PASS_ALL_DOCS = "pass_all_docs_viewed";
    String CHANNEL_MANAGER = "channel_manager";
    /**
     * CHANNEL_MANAGER and CHANNEL_MANAGERS differ only by the final s, like USER and USERS, so
     * each pair names two distinct keys.
     */
    String CHANNEL_MANAGERS = "channel_managers";
    String MODULE_QUIZ_AVG = "quiz_avg_pass_percent";
    String MODULE_SUB_CHANNEL_NAME = "sub_channel_name";
    String MODULE_SUB_CHANNEL_ID = "sub_channel_id";
    String MODULE_SUB_CHANNEL_CHID = "sub_channel_chid";

    /**
     * Account profile attribute keys; ACCOUNT_PROFILE_ID is the bare id, and
     * ACCOUNT_PROFILE_VALUES and ACCOUNT_PROFILE_WEIGHT reuse values and weight.
     */
    String ACCOUNT_PROFILE_ID = "id";
    String ACCOUNT_PROFILE_ATT_NAME = "att_name";
    String ACCOUNT_PROFILE_WEIGHT = "weight";
    String ACCOUNT_PROFILE_VALUES = "values";
    String ACCOUNT_PROFILE_IS_OPTION = "is_options";
    String ACCOUNT_PROFILE_OP_ID = "op_id";
    String ACCOUNT_PROFILE_OP_VALUE = "op_value";

    // PROFILE FIELDS
    String PROFILE_DATA_FIELD_ID = "eaid";
    String PROFILE_DATA_FIELD_VALUE = "attribute_value";
    String PROFILE_DATA_VALUE_ID = "eaoid";
    String PROFILE_DATA_ENTITY_ID = "entity_id";

    // QUIZ
    String QUESTION = "question";
    String QUESTION_TYPE = "question_type";
    String SUBMISSION_ID = "submission_id";
    String SUBMITTED_TIME = "submitted_time";

    // GET REPORTS FORMS
    String RDID = "rdid";
    /**
     * rid is also POINTS_RID, and USER_STATUS is plain status, not the user_status held by
     * USER_STATUS_.
     */
    String RID = "rid";
    String CMID = "cmid";
    String USER_STATUS = "status";
    String NUMBER = "number";
    String CHECKBOX = "checkbox";
    String TEXTAREA = "textarea";
    String TEXTFIELD = "textfield";
    String SELECT = "select";
    String DATE = "date";
    String TIME = "time";
    String MULTIPLE = "multiple";
    /**
     * LOADING through COMPANY_ADMIN, and NO_MATCH_FOUND below, hold readable text with spaces and
     * capitals rather than snake_case keys.
     */
    String LOADING = "Loading...";
    String SELECT_GROUP = "- Select group -";
    /**
     * Same text as ServicesParameter.CONST_ROLE_GROUP_ADMIN; GROUP_ADMIN below is the lower-case
     * key group_admin, which does not equal it.
     */
    String IS_USER_GROUP_ADMIN = "Group Admin";
    String COMPANY_ADMIN = "Company Admin";
    String GROUP_ADMIN = "group_admin";

    /**
     * Holds code_json, which differs from ServicesParameter.CODE_JSON (code_data), so the two
     * same-spelled names are not interchangeable.
     */
    String CODE_JSON = "code_json";
    String CODE = "code";
    String WEBFORM = "webform";
    String FROM_DATE = "from_date";
    String AS_LIST = "aslist";
    String REQUIRED = "required";
    String MANDATORY = "mandatory";
    String SESSION_NAME = "session_name";
    String VALUE = "value";
    String EXTRA = "extra";
    String NO_MATCH_FOUND = "No match found.";
    String MARKUP = "markup";
    String SESSION_ID = "sessid";
    String USER_ATTRIBUTES = "user_attributes";
    String TYPE = "type";

    // COMMENT
    String COMMENT = "comment";
    /**
     * Each of comment, gps, revenue and discount has a companion key with the _mandatory suffix.
     */
    String COMMENT_MANDATORY = "comment_mandatory";
    String GPS = "gps";
    String GPS_MANDATORY = "gps_mandatory";
    String REVENUE = "revenue";
    String REVENUE_MANDATORY = "revenue_mandatory";
    String DISCOUNT = "discount";
    String DISCOUNT_MANDATORY = "discount_mandatory";

    String USER_GROUPS = "user_groups";
    String ASSIGNED_GROUP = "assigned_group";
    String CREATED_QUESTION = "created_question";
    String ASSIGNED_QUESTION = "assigned_question";
    String CREATED_DATE = "created_date";
    String CREATE_USER_NAME = "created_by_name";
    /**
     * Holds uri, the same key as MDOC_URi.
     */
    String CREATED_USER_PIC = "uri";
    String GROUP_NAME = "group_name";

    String HOME_IMAGE = "home_image";
    String HOME_IMAGES = "home_images";
    String PHONE_EXISTS = "phone_exists";
    String BARCODE = "barcode";
    /**
     * Same type key as TYPE and ServicesParameter.TYPE.
     */
    String POINTS_TYPE = "type";
    String IS_POINTS = "is_points";
    /**
     * Holds ntid, which differs from the entity_id used by MDOC_ENTITY_ID and
     * PROFILE_DATA_ENTITY_ID.
     */
    String ENTITY_ID = "ntid";
    String MASTER_ACCOUNT = "master_account_name";
    String EMAIL = "email";
    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String ROLES = "roles";
    /**
     * Cookie is the HTTP request header name, and ServicesParameter.WEB_SERVICES_COOKIE holds the
     * same text.
     */
    String COOKIE = "Cookie";
    String GUID = "guid";
    String TOKEN = "token";
    String RULES = "rules";
    String WEIGHT = "weight";
    /**
     * Holds user_status; USER_STATUS without the underscore holds status.
     */
    String USER_STATUS_ = "user_status";
    // CHANNEL
    String CHANNEL_ID = "chid";
    String CHANNEL_IMAGE = "channel_image";
    String CHANNEL_NAME = "channel_name";
    String CHANNEL_DESC = "channel_desc";
    String CHANNEL_WEIGHT = "channel_weight";
    String CHANNEL_STATUS = "status";
    String CHANNEL_CREATED_BY = "created_by";
    String CHANNEL_CREATED_DATE = "created_on";
    String CHANNEL_TAGS = "channel_tags";

    String CHAT_PROFILE = "chat_profile";
    String INFO_STATUS = "info_status";

    /**
     * Holds created_by, the same key as MODULE_CREATED_BY and CHANNEL_CREATED_BY.
     */
    String LEAD_MANAGER = "created_by";
    String TOTAL_RESPONDED = "total_response";
    String TOTAL_USERS = "total_users";
    String MODULE_HTML_PERCENT = "percent";

    String INSIGHTS_URL = "garmevo_insights_url";
    String USER_ACCESS = "access";
    String MODULE_HTML_DOCID = "docid";
    String MODULE_HTML_SCORE = "score";
    /**
     * maxScore is camelCase, and with exact key matching any other casing misses it.
     */
    String MODULE_HTML_MAX_SCORE = "maxScore";

    String MODULE_NEW_DOC = "new_doc";
}
