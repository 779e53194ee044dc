/*
 * Describes one form field: its node, field id, name, type, default value, mandatory flag, weight,
 * multi-select and list flags, and a camera type. All of these are read and written through plain
 * accessors with no checks.
 */
package garmevo.infogeonlib.POJO;

public class WebformBean {

    /**
     * nodeId is a boxed Integer, so it is null until set, while the int fields default to 0;
     * auto-unboxing a null nodeId throws a NullPointerException.
     */
    private Integer nodeId;
    private int fieldId;
    private String fieldName;
    private String fieldType;
    private String defaultValue;
    /**
     * The mandatory flag is an int rather than a boolean, so callers compare its numeric value.
     */
    private int isMandatory;
    /**
     * weight is a plain int with no range enforced here.
     */
    private int weight;
    private boolean isMultipleSelect;
    private boolean asList;
    private int cameraType;

    public Integer getNodeId() {
        return nodeId;
    }

    public void setNodeId(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(int isMandatory) {
        this.isMandatory = isMandatory;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * This accessor uses the get prefix for a boolean, so tools that expect is-style boolean
     * getters may not find it.
     */
    public boolean getIsMultipleSelect() {
        return isMultipleSelect;
    }

    public void setIsMultipleSelect(boolean isMultipleSelect) {
        this.isMultipleSelect = isMultipleSelect;
    }

    public boolean getAsList() {
        return asList;
    }

    public void setAsList(boolean asList) {
        this.asList = asList;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

}
