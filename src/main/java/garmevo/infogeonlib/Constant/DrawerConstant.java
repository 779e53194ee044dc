/*
 * Holds the display labels for drawer entries, plus labels for document, lead and account forms
 * and for periodic and on-demand reports.
 */
package garmevo.infogeonlib.Constant;

/**
 * Constants for the drawer.
 */
public interface DrawerConstant {
    String HOME = "Home";
    String CHANNEL = "Channels";
    String MODULE = "Module";
    String REPORTS = "Forms";
    String LEADS_MGMT = "Leads";
    String MY_ACCOUNTS = "Accounts";
    String USER_MGMT = "Users";
    String USER_LEADERBOARD = "Leaderboard";
    String QUICK_PULSE = "Pulse Check";
    String CODE_SEARCH = "Codes";
    String ACCOUNT = "Account";
    String OUTBOX = "Outbox";
    String DRAFT = "Drafts";
    String LOGOUT = "Logout";
    String DOC_MANAGER = "Download Manager";

    String DOCUMENT = "Document";
    String LEAD = "Lead";
    String ACCOUNT_FORM = "Account Form";

    String PERIODIC_REPORT = "Periodic Reports";
    String ON_DEMAND_REPORTS = "On-Demand Reports";
    String ON_DEMAND_REPORTS_SUBMISSION_LIST = "On-Demand Reports Submission";

    /**
     * Not the same values as ReportFormConstant.ON_DEMAND and PERIODIC, which are the codes 0 and
     * 1.
     */
    String ON_DEMAND = "On Demand";
    String PERIODIC = "Periodic";
    /**
     * Unlike the labels above, this value is lower-case snake_case with no spaces.
     */
    String UNINQUE_DEVICE_ID = "unique_device_id";
}
