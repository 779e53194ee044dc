/*
 * Holds one lead action: a name, a description, an int type, a value, a guid and a creation value.
 * Only the type is numeric, and the class has no logic beyond getters and setters.
 */
package garmevo.infogeonlib.POJO;

public class LeadActionBean {

    private String lead_action_name;
    private String lead_action_desc;
    /**
     * The int type defaults to 0 when never set, while the paired lead_action_value is text, so
     * interpreting the value for a given type is left to callers.
     */
    private int lead_action_type;
    private String lead_action_value;
    private String lead_action_guid;
    /**
     * The creation value is a String stored as given, with no date parsing.
     */
    private String lead_action_created;

    public String getLead_action_name() {
        return lead_action_name;
    }

    public void setLead_action_name(String lead_action_name) {
        this.lead_action_name = lead_action_name;
    }

    public String getLead_action_desc() {
        return lead_action_desc;
    }

    public void setLead_action_desc(String lead_action_desc) {
        this.lead_action_desc = lead_action_desc;
    }

    public int getLead_action_type() {
        return lead_action_type;
    }

    public void setLead_action_type(int lead_action_type) {
        this.lead_action_type = lead_action_type;
    }

    public String getLead_action_value() {
        return lead_action_value;
    }

    public void setLead_action_value(String lead_action_value) {
        this.lead_action_value = lead_action_value;
    }

    public String getLead_action_guid() {
        return lead_action_guid;
    }

    public void setLead_action_guid(String lead_action_guid) {
        this.lead_action_guid = lead_action_guid;
    }

    public String getLead_action_created() {
        return lead_action_created;
    }

    public void setLead_action_created(String lead_action_created) {
        this.lead_action_created = lead_action_created;
    }

}
