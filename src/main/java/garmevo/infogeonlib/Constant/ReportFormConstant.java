/*
 * Gives the string codes for report-form settings: occurrence type, periodic frequency, and
 * weekday numbered from Monday as 1 through Sunday as 7.
 */
package garmevo.infogeonlib.Constant;

public interface ReportFormConstant {

    String ON_DEMAND = "0";
    String PERIODIC = "1";

    String DAILY = "0";
    String WEEKLY = "1";
    String MONTHLY = "2";

    String MONDAY = "1";
    String TUESDAY = "2";
    String WEDNESDAY = "3";
    String THURSDAY = "4";
    String FRIDAY = "5";
    String SATURDAY = "6";
    String SUNDAY = "7";
}
