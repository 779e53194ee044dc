/*
 * Holds one submitted value: an int submission id, an int field id, a field type and the value
 * text.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportDataBean {

    private int sid;
    private int fieldId;
    private String fieldType;
    /**
     * The value is text whatever fieldType says, so callers convert it based on the type.
     */
    private String fieldValue;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

}
