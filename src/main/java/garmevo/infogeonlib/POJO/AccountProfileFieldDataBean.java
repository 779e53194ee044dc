/*
 * Plain mutable holder tying one field value to an account, with six String properties, each with
 * a getter and setter and no checks.
 */
package garmevo.infogeonlib.POJO;

/**
 * One value of a profile field for one account (or lead).
 */
public class AccountProfileFieldDataBean {

    /**
     * account_id and field_id together place this value; nothing here checks that either is set or
     * exists.
     */
    private String account_id;
    private String field_id;
    /**
     * The value and its id have separate setters, so the two can drift apart if only one is
     * updated.
     */
    private String field_value;
    private String field_value_id;
    private String field_guid;
    /**
     * Status is free text, and every property starts null.
     */
    private String field_status;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public String getField_value() {
        return field_value;
    }

    public void setField_value(String field_value) {
        this.field_value = field_value;
    }

    public String getField_value_id() {
        return field_value_id;
    }

    public void setField_value_id(String field_value_id) {
        this.field_value_id = field_value_id;
    }

    public String getField_guid() {
        return field_guid;
    }

    public void setField_guid(String field_guid) {
        this.field_guid = field_guid;
    }

    public String getField_status() {
        return field_status;
    }

    public void setField_status(String field_status) {
        this.field_status = field_status;
    }

}
