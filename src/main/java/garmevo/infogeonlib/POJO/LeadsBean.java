/*
 * Carries the data of one lead: identity and contact text, location, numeric codes for program,
 * product, deal stage, source, status and assignment, plus audit and note strings. It can be built
 * empty and filled through setters, or seeded through a constructor with either the four contact
 * fields or ten core fields. Anything not passed stays at 0 or null. Fields have package access,
 * so classes in the same package can read or change them directly without going through the
 * accessors.
 */
package garmevo.infogeonlib.POJO;

public class LeadsBean {


    public String getLeadEndDate() {
        return leadEndDate;
    }

    public void setLeadEndDate(String leadEndDate) {
        this.leadEndDate = leadEndDate;
    }

    /**
     * Dates such as this end date are held as unparsed text.
     */
    String leadEndDate;

    /**
     * An explicit empty constructor is needed here because declaring the other constructors
     * removes the implicit no-argument one, and code that creates the bean blank and fills it with
     * setters relies on it.
     */
    public LeadsBean() {

    }

    /**
     * Sets only id, name, mobile and email; city, pincode, the int codes and every other field
     * keep their defaults of null or 0.
     */
    public LeadsBean(int leadId, String leadName, String leadMobile, String leadEmail) {

        this.leadId = leadId;
        this.leadName = leadName;
        this.leadMobile = leadMobile;
        this.leadEmail = leadEmail;
    }

    /**
     * Argument order matters. After email come city and pincode as text, then program, product and
     * deal stage as ints, then edc as text, so swapping two of the int arguments compiles without
     * error. Source, manager, status and the audit fields are not covered and must be set
     * afterwards.
     */
    public LeadsBean(int leadId, String leadName, String leadMobile,
                     String leadEmail, String leadCity, String leadPincode, int leadProgram, int leadProduct, int leadDealStage, String leadEdc) {
        this.leadId = leadId;
        this.leadName = leadName;
        this.leadMobile = leadMobile;
        this.leadEmail = leadEmail;
        this.leadCity = leadCity;
        this.leadPincode = leadPincode;
        this.leadProgram = leadProgram;
        this.leadProduct = leadProduct;
        this.leadDealStage = leadDealStage;
        this.leadEdc = leadEdc;
    }

    public String getLeadManager() {
        return leadManager;
    }

    public void setLeadManager(String leadManager) {
        this.leadManager = leadManager;
    }

    String leadManager;

    public String getLeadClosed() {
        return leadClosed;
    }

    public void setLeadClosed(String leadClosed) {
        this.leadClosed = leadClosed;
    }

    String leadClosed;

    public int getLeadSource() {
        return leadSource;
    }

    public void setLeadSource(int leadSource) {
        this.leadSource = leadSource;
    }

    /**
     * Source is a numeric code, and 0 is both the default and a possible stored value.
     */
    int leadSource;

    public String getLeadCreatedBy() {
        return leadCreatedBy;
    }

    public void setLeadCreatedBy(String leadCreatedBy) {
        this.leadCreatedBy = leadCreatedBy;
    }

    public String getLeadLat() {
        return leadLat;
    }

    public void setLeadLat(String leadLat) {
        this.leadLat = leadLat;
    }

    public String getLeadLng() {
        return leadLng;
    }

    public void setLeadLng(String leadLng) {
        this.leadLng = leadLng;
    }

    /**
     * Latitude and longitude are kept as strings, so any arithmetic on them needs parsing by the
     * caller.
     */
    String leadCreatedBy, leadLat, leadLng;


    public String getLead_notes() {
        return lead_notes;
    }

    public void setLead_notes(String lead_notes) {
        this.lead_notes = lead_notes;
    }

    String lead_notes;

    public String getLead_created() {
        return lead_created;
    }

    public void setLead_created(String lead_created) {
        this.lead_created = lead_created;
    }

    String lead_created;

    public String getLead_updated() {
        return lead_updated;
    }

    public void setLead_updated(String lead_updated) {
        this.lead_updated = lead_updated;
    }

    String lead_updated;

    public String getLead_guid() {
        return lead_guid;
    }

    public void setLead_guid(String lead_guid) {
        this.lead_guid = lead_guid;
    }

    String lead_guid;

    public String getLead_account() {
        return lead_account;
    }

    public void setLead_account(String lead_account) {
        this.lead_account = lead_account;
    }

    String lead_account;

    public int getLeadMid() {
        return leadMid;
    }

    public void setLeadMid(int leadMid) {
        this.leadMid = leadMid;
    }

    /**
     * leadMid is an int here, while the mid values in the module beans are strings.
     */
    int leadMid;

    public int getLead_status() {
        return lead_status;
    }

    public void setLead_status(int lead_status) {
        this.lead_status = lead_status;
    }

    int lead_status;

    int lead_assign_type;

    public int getLead_assign_type() {
        return lead_assign_type;
    }

    public void setLead_assign_type(int lead_assign_type) {

        this.lead_assign_type = lead_assign_type;
    }

    /**
     * The lead id is set by both constructors and by setLeadId, and the last write wins.
     */
    int leadId;

    public int getLeadId() {
        return leadId;
    }

    public void setLeadId(int leadId) {
        this.leadId = leadId;
    }

    public String getLeadName() {
        return leadName;
    }

    public void setLeadName(String leadName) {
        this.leadName = leadName;
    }

    public String getLeadMobile() {
        return leadMobile;
    }

    public void setLeadMobile(String leadMobile) {
        this.leadMobile = leadMobile;
    }

    public String getLeadEmail() {
        return leadEmail;
    }

    public void setLeadEmail(String leadEmail) {
        this.leadEmail = leadEmail;
    }

    public String getLeadCity() {
        return leadCity;
    }

    public void setLeadCity(String leadCity) {
        this.leadCity = leadCity;
    }

    public String getLeadPincode() {
        return leadPincode;
    }

    public void setLeadPincode(String leadPincode) {
        this.leadPincode = leadPincode;
    }

    public int getLeadProgram() {
        return leadProgram;
    }

    public void setLeadProgram(int leadProgram) {
        this.leadProgram = leadProgram;
    }

    public int getLeadProduct() {
        return leadProduct;
    }

    public void setLeadProduct(int leadProduct) {
        this.leadProduct = leadProduct;
    }

    public int getLeadDealStage() {
        return leadDealStage;
    }

    public void setLeadDealStage(int leadDealStage) {
        this.leadDealStage = leadDealStage;
    }

    public String getLeadEdc() {
        return leadEdc;
    }

    public void setLeadEdc(String leadEdc) {
        this.leadEdc = leadEdc;
    }

    /**
     * Pincode is a String, so a value such as "0401" keeps the leading zero that an int would
     * drop.
     */
    String leadName, leadMobile, leadEmail, leadCity, leadPincode;
    int leadProgram, leadProduct, leadDealStage;
    String leadEdc;
}
