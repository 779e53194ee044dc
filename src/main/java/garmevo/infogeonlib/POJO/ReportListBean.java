/*
 * Holds one report definition with its schedule, due-date text, status, GPS and mandatory-field
 * flags, points settings, and captured values such as discount, volume, revenue, comment, barcode
 * and code. Identity rests only on the three ints rid, rdid and nid through equals and hashCode,
 * so hash-based sets and maps treat rows with the same triple as one report whatever their other
 * fields hold.
 */
package garmevo.infogeonlib.POJO;

public class ReportListBean {

    /**
     * rid, rdid and nid are the identity triple that equals and hashCode read. Changing any of
     * them while the bean is inside a HashSet or used as a HashMap key leaves it in the wrong
     * bucket, so it can no longer be found.
     */
    private int rid;
    private int rdid;
    private int nid;
    private String gid;
    private int gps;
    private String title;
    private String occurrenceType;
    private String details;
    private String periodicType;
    private String startDate;
    private String dueDate;
    private String dueDateDetails;
    private int status;
    private String is_customer_form;

    /**
     * noReports is not set by the long constructor and stays 0 until setNoReports is called.
     */
    private int noReports;

    /**
     * Leaves every int at 0 and every String at null. With all ids 0, any two such beans count as
     * equal.
     */
    public ReportListBean() {
    }

    /**
     * Sets the thirteen core fields only. is_customer_form, noReports, dueDateType, the four
     * mandatory flags, submission_lifetime, rules, the points fields and the captured values keep
     * their defaults of 0 or null.
     */
    public ReportListBean(int rid, int rdid, int nid, String gid, int gps, String title, String occurrenceType,
            String details, String periodicType, String startDate, String dueDate, String dueDateDetails, int status) {
        this.rid = rid;
        this.rdid = rdid;
        this.nid = nid;
        this.gid = gid;
        this.gps = gps;
        this.title = title;
        this.occurrenceType = occurrenceType;
        this.details = details;
        this.periodicType = periodicType;
        this.startDate = startDate;
        this.dueDate = dueDate;
        this.dueDateDetails = dueDateDetails;
        this.status = status;
    }

    public String getDueDateType() {
        return dueDateType;
    }

    public void setDueDateType(String dueDateType) {
        this.dueDateType = dueDateType;
    }

    /**
     * dueDateType is a separate String from dueDate and dueDateDetails; the three are stored and
     * read independently.
     */
    private String dueDateType;

    public int getGpsMandatory() {
        return gpsMandatory;
    }

    public void setGpsMandatory(int gpsMandatory) {
        this.gpsMandatory = gpsMandatory;
    }

    public int getSubmission_lifetime() {
        return submission_lifetime;
    }

    public void setSubmission_lifetime(int submission_lifetime) {
        this.submission_lifetime = submission_lifetime;
    }

    public int getRevenueMandatory() {
        return revenueMandatory;
    }

    public void setRevenueMandatory(int revenueMandatory) {
        this.revenueMandatory = revenueMandatory;
    }

    public int getDiscountMandatory() {
        return discountMandatory;
    }

    public void setDiscountMandatory(int discountMandatory) {
        this.discountMandatory = discountMandatory;
    }

    public int getCommentMandatory() {
        return commentMandatory;
    }

    public void setCommentMandatory(int commentMandatory) {
        this.commentMandatory = commentMandatory;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    /**
     * The mandatory flags are ints, not booleans; their meaning for each value is left to callers.
     * They start at 0.
     */
    private int gpsMandatory;
    private int revenueMandatory;
    private int discountMandatory;
    private int commentMandatory;

    /**
     * submission_lifetime is an int with no unit fixed here, and it starts at 0.
     */
    private int submission_lifetime;
    private String rules;

    public int getPoints_leaderboard() {
        return points_leaderboard;
    }

    public void setPoints_leaderboard(int points_leaderboard) {
        this.points_leaderboard = points_leaderboard;
    }

    /**
     * points_leaderboard is an int while points_form is a String, so the two points settings need
     * different handling.
     */
    private int points_leaderboard;

    public String getPoints_form() {
        return points_form;
    }

    public void setPoints_form(String points_form) {
        this.points_form = points_form;
    }

    private String points_form;

    /**
     * The captured values discount, volume, revenue and comment are all Strings. Numeric ones such
     * as revenue must be parsed before any arithmetic.
     */
    private String discount;
    private String volume;
    private String revenue;
    private String comment;

    private String barcode;
    private String code;

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // Two reports are the same when rid, rdid and nid match
    @Override
    public boolean equals(Object o) {
        // A reference to itself is equal at once, with no field reads.
        if (this == o) {
            return true;
        }
        // A null or any non-ReportListBean is unequal. Because instanceof is used, a subclass
        // instance with the same triple also compares equal.
        if (!(o instanceof ReportListBean)) {
            return false;
        }
        ReportListBean bean = (ReportListBean) o;
        // Only the three ints are compared. Two beans with rid 1, rdid 2 and nid 3 are equal even
        // if their titles or status differ, so a HashSet keeps only the first one added.
        return nid == bean.nid && rdid == bean.rdid && rid == bean.rid;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal beans always share a hash.
        // For example, rid 2, rdid 5 and nid 7 give (2*31+5)*31+7 = 67*31+7 = 2084. Large ids wrap
        // around in int arithmetic without error.
        return (rid * 31 + rdid) * 31 + nid;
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

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOccurrenceType() {
        return occurrenceType;
    }

    public void setOccurrenceType(String occurrenceType) {
        this.occurrenceType = occurrenceType;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPeriodicType() {
        return periodicType;
    }

    public void setPeriodicType(String periodicType) {
        this.periodicType = periodicType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDueDateDetails() {
        return dueDateDetails;
    }

    public void setDueDateDetails(String dueDateDetails) {
        this.dueDateDetails = dueDateDetails;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIs_customer_form() {
        return is_customer_form;
    }

    public void setIs_customer_form(String is_customer_form) {
        this.is_customer_form = is_customer_form;
    }

    public int getNoReports() {
        return noReports;
    }

    public void setNoReports(int noReports) {
        this.noReports = noReports;
    }
}
