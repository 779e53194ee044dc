/*
 * Holds one submitted web form report: the sid, nid, rid and rdid ids, the customer guid, gid,
 * submitted and due times, report name, periodic type, gps value and a report count. Unlike
 * ReportListBean it has no equals or hashCode, so collections compare instances by reference.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportBean {

    private int sid;
    private int nid;
    private int rid;
    private int rdid;
    private String cust_guid;
    private String gid;//Gid is a string
    private String submittedTime;
    /**
     * dueTime backs two accessor pairs, getDueTime/setDueTime and getDueDateTime/setDueDateTime.
     * Writing through either one changes what both getters return.
     */
    private String dueTime;
    private String reportName;
    private String periodicType;
    private int gps;

    public int getNoReports() {
        return noReports;
    }

    public void setNoReports(int noReports) {
        this.noReports = noReports;
    }

    /**
     * noReports is declared after its accessors and starts at 0.
     */
    private int noReports;

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public String getCust_guid() {
        return cust_guid;
    }

    public void setCust_guid(String cust_guid) {
        this.cust_guid = cust_guid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getDueTime() {
        return dueTime;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getRdid() {
        return rdid;
    }

    public void setRdid(int rdid) {
        this.rdid = rdid;
    }


    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }


    /**
     * Returns the same dueTime field as getDueTime.
     */
    public String getDueDateTime() {
        return dueTime;
    }

    /**
     * Overwrites the same dueTime field as setDueTime; a later call to either setter replaces the
     * earlier value.
     */
    public void setDueDateTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }
    public String getPeriodicType() {
        return periodicType;
    }

    public void setPeriodicType(String periodicType) {
        this.periodicType = periodicType;
    }
}
