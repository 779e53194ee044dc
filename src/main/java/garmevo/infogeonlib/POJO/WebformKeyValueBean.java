/*
 * Holds one key/value pair tied to a node id and a field id.
 */
package garmevo.infogeonlib.POJO;

public class WebformKeyValueBean {

    /**
     * nid is a boxed Integer and stays null until set, while fieldId defaults to 0.
     */
    private Integer nid;
    private int fieldId;
    private String key;
    private String value;

    public Integer getNid() {
        return nid;
    }

    public void setNid(Integer nid) {
        this.nid = nid;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
