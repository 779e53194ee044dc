/*
 * Holds one pinned item for a list of pins: channel id, name, description and image, pin and
 * document type, completion percent and creation time, plus form and lead contact fields. All
 * values are Strings passed through plain getters and setters without checks, and a field that was
 * never set stays null.
 */
package garmevo.infogeonlib.POJO;

public class MyPinsDataBean {

    /**
     * percent_completed is text, so a value like "40" must be parsed before it can be compared
     * with a number.
     */
    private String chid, channel_name, channel_desc,pin_type,channel_image,doc_type,
            percent_completed,mod_created_on;

    public String getLead_edc() {
        return lead_edc;
    }

    public void setLead_edc(String lead_edc) {
        this.lead_edc = lead_edc;
    }

    /**
     * lead_edc, leadMobile, leadEmail, leadManager and leadCreatedBy are values held in this bean
     * only. No LeadsBean is referenced, so a change to one does not reach the other.
     */
    private String lead_edc;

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

    private String leadMobile, leadEmail;

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    /**
     * isCustomerForm is a String rather than a boolean, so it can be null and any text value is
     * accepted.
     */
    private String form_guid,isCustomerForm;

    public String getIsCustomerForm() {
        return isCustomerForm;
    }

    public void setIsCustomerForm(String isCustomerForm) {
        this.isCustomerForm = isCustomerForm;
    }

    public String getForm_guid() {
        return form_guid;
    }

    public void setForm_guid(String form_guid) {
        this.form_guid = form_guid;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_desc() {
        return channel_desc;
    }

    public void setChannel_desc(String channel_desc) {
        this.channel_desc = channel_desc;
    }

    public String getPin_type() {
        return pin_type;
    }

    public void setPin_type(String pin_type) {
        this.pin_type = pin_type;
    }

    public String getPercent_completed() {
        return percent_completed;
    }

    public void setPercent_completed(String percent_completed) {
        this.percent_completed = percent_completed;
    }

    public String getMod_created_on() {
        return mod_created_on;
    }

    public void setMod_created_on(String mod_created_on) {
        this.mod_created_on = mod_created_on;
    }

    public String getLeadManager() {
        return leadManager;
    }

    public void setLeadManager(String leadManager) {
        this.leadManager = leadManager;
    }

    private String leadManager;

    public String getLeadCreatedBy() {
        return leadCreatedBy;
    }

    public void setLeadCreatedBy(String leadCreatedBy) {
        this.leadCreatedBy = leadCreatedBy;
    }

    private  String leadCreatedBy;
}
