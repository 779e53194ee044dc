/*
 * Holds one submitted report field as five Strings: value, type, points, submitted date and name.
 */
package garmevo.infogeonlib.POJO;

public class PeriodicDoneReportDetailsBean {

    private String fieldValue;
    private String fieldType;
    /**
     * points is a String here, unlike the float points in FormFieldPointsBean, and must be parsed
     * before any arithmetic.
     */
    private String points;
    /**
     * The submitted date is stored as text without parsing.
     */
    private String submittedDate;
    private String fieldName;

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

}
