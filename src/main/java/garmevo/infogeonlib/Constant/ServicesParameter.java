/*
 * Names the HTTP headers, media types and charset used for web service calls, the request
 * parameter names sent with them, and the png, mp3 and mp4 file extensions.
 */
package garmevo.infogeonlib.Constant;

/**
 * Constants for the webService parameters.
 */
public interface ServicesParameter {
    /**
     * X-CSRF-Token and Cookie are request header names; HEADER_CONTENT_TYPE is spelled
     * Content-type, which HTTP still matches to Content-Type since header names are
     * case-insensitive.
     */
    String WEB_SERVICES_TOKEN_HEADER = "X-CSRF-Token";
    String WEB_SERVICES_COOKIE = "Cookie";
    String HEADER_ACCEPT = "Accept";
    String HEADER_CONTENT_TYPE = "Content-type";
    String ENCODING = "UTF-8";

    String APPLICATION_JSON = "application/json";
    String APPLICATION_FORM_URLENCODED = "application/x-www-form-urlencoded";

    String LOCATION = "location";
    String NAME = "name";
    String TYPE = "type";
    String FILE_NAME = "fileName";
    String FILE_EXTENSION = "file_ext";
    String CREATED_TIME = "created_time";
    String FILE = "file";
    String GUID = "guid";
    String DATA = "data";
    String DUE_DATE = "due_date";
    String COUNTRY_LIST = "Country_List";

    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";

    // Notification
    String PUSH_NOTIFICATION = "push_notifications";
    String PUSH_TOKEN = "token";

    // Code
    String CODE_DUP = "code_dup";
    /**
     * Sends code_data, unlike ResponseParameter.CODE_JSON, which is code_json.
     */
    String CODE_JSON = "code_data";

    // Form submission
    String QUESTION = "question";
    String QUESTION_TYPE = "question_type";
    String CUST_GUID = "cust_guid";
    String RESPOND_VALUE = "answer";

    String PASSWORD = "password";
    String USERNAME = "username";

    String IMAGE_FILE_EXTENSION = "png";
    String VOICE_FILE_EXTENSION = "mp3";
    String VIDEO_FILE_EXTENSION = "mp4";
    String FILE_PATH = "file_path";

    String NID = "nid";
    String SID = "sid";
    String NEW_LINE = "\n";

    // POINTS
    String POINTS_JSON = "points_data";
    /**
     * Same text as ResponseParameter.IS_USER_GROUP_ADMIN; ZERO is the digit 0 as a string.
     */
    String CONST_ROLE_GROUP_ADMIN = "Group Admin";
    String ZERO = "0";

    String ASSIGNED_GROUP = "assigned_group";
}
