/*
 * Plain mutable holder of seven String properties, each with a getter and setter, with no logic
 * and no checks.
 */
package garmevo.infogeonlib.POJO;

/**
 * One account profile field (also used for lead attribute fields).
 */
public class AccounProfileFieldBean {

    /**
     * Every property is text, the ids and the weight included, and each starts null until set.
     */
    private String profile_field_id;
    private String profile_field_name;
    /**
     * Held as given; nothing here splits or parses the option text.
     */
    private String profile_field_option;
    /**
     * The value and its id are set separately, so nothing keeps them in step.
     */
    private String profile_value;
    private String profile_value_id;
    /**
     * Status is a free String; no set of allowed values is enforced here.
     */
    private String profile_status;
    /**
     * Weight stays text; nothing here converts or compares it.
     */
    private String profile_field_weight;

    public String getProfile_field_id() {
        return profile_field_id;
    }

    public void setProfile_field_id(String profile_field_id) {
        this.profile_field_id = profile_field_id;
    }

    public String getProfile_field_name() {
        return profile_field_name;
    }

    public void setProfile_field_name(String profile_field_name) {
        this.profile_field_name = profile_field_name;
    }

    public String getProfile_field_option() {
        return profile_field_option;
    }

    public void setProfile_field_option(String profile_field_option) {
        this.profile_field_option = profile_field_option;
    }

    public String getProfile_value() {
        return profile_value;
    }

    public void setProfile_value(String profile_value) {
        this.profile_value = profile_value;
    }

    public String getProfile_value_id() {
        return profile_value_id;
    }

    public void setProfile_value_id(String profile_value_id) {
        this.profile_value_id = profile_value_id;
    }

    public String getProfile_status() {
        return profile_status;
    }

    public void setProfile_status(String profile_status) {
        this.profile_status = profile_status;
    }

    public String getProfile_field_weight() {
        return profile_field_weight;
    }

    public void setProfile_field_weight(String profile_field_weight) {
        this.profile_field_weight = profile_field_weight;
    }

}
