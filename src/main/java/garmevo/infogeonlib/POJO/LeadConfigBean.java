/*
 * Holds one lead configuration record as plain fields read and written through getter and setter
 * pairs, with no validation, defaults or logic between them. Five int fields start at 0 and four
 * String fields start at null until they are set.
 */
package garmevo.infogeonlib.POJO;

public class LeadConfigBean {

    public int getLead_configid() {
        return lead_configid;
    }

    public void setLead_configid(int lead_configid) {
        this.lead_configid = lead_configid;
    }

    /**
     * Being a primitive int, the id cannot be null, so a bean whose id was never set reads back 0,
     * which looks the same as a stored id of 0.
     */
    private int lead_configid;
    private int lead_default_type;

    public int getLead_default_type() {
        return lead_default_type;
    }

    public void setLead_default_type(int lead_default_type) {
        this.lead_default_type = lead_default_type;
    }

    public int getLead_config_weight() {
        return lead_config_weight;
    }

    public void setLead_config_weight(int lead_config_weight) {
        this.lead_config_weight = lead_config_weight;
    }

    /**
     * The weight is stored as given; nothing here sorts by it or rejects negative values.
     */
    private int lead_config_weight;

    private int lead_config_type;

    private int lead_config_status;

    public int getLead_config_type() {
        return lead_config_type;
    }

    public void setLead_config_type(int lead_config_type) {
        this.lead_config_type = lead_config_type;
    }

    public int getLead_config_status() {
        return lead_config_status;
    }

    public void setLead_config_status(int lead_config_status) {
        this.lead_config_status = lead_config_status;
    }

    public String getLead_config_name() {
        return lead_config_name;
    }

    public void setLead_config_name(String lead_config_name) {
        this.lead_config_name = lead_config_name;
    }

    private String lead_config_name;

    public String getLead_config_desc() {
        return lead_config_desc;
    }

    public void setLead_config_desc(String lead_config_desc) {
        this.lead_config_desc = lead_config_desc;
    }

    private String lead_config_desc;

    /**
     * Timestamps are plain text and no format is parsed or checked, so comparing two of them is a
     * string comparison unless the caller converts them first.
     */
    public String getLead_config_created_on() {
        return lead_config_created_on;
    }

    public void setLead_config_created_on(String lead_config_created_on) {
        this.lead_config_created_on = lead_config_created_on;
    }

    private String lead_config_created_on;

    public String getLead_config_updated_on() {
        return lead_config_updated_on;
    }

    public void setLead_config_updated_on(String lead_config_updated_on) {
        this.lead_config_updated_on = lead_config_updated_on;
    }

    private String lead_config_updated_on;
}
