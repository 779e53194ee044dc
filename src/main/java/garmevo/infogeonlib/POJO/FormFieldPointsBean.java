/*
 * Holds one form field's points rule as plain mutable fields. It carries five int identifiers, a
 * form type, rule operator and info text, a from/to range and a float points value, with no
 * validation in any getter or setter.
 */
package garmevo.infogeonlib.POJO;

public class FormFieldPointsBean {

    /**
     * Every int field here defaults to 0 when its setter is never called, so a stored 0 looks the
     * same as an id that was never set.
     */
    private int pid;
    private int rid;
    private int nid;
    private int cid;
    private String form_type;
    private int option_id;
    private int rules_id;
    private String rules_operator;
    private String rules_info;
    /**
     * range_from and range_to are Strings, so a caller must parse them before comparing numbers;
     * both stay null until set.
     */
    private String range_from;
    private String range_to;
    /**
     * This is a float with a default of 0.0f, while PeriodicDoneReportDetailsBean keeps its points
     * as a String.
     */
    private float points;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getForm_type() {
        return form_type;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }

    public int getRules_id() {
        return rules_id;
    }

    public void setRules_id(int rules_id) {
        this.rules_id = rules_id;
    }

    public String getRules_operator() {
        return rules_operator;
    }

    public void setRules_operator(String rules_operator) {
        this.rules_operator = rules_operator;
    }

    public String getRules_info() {
        return rules_info;
    }

    public void setRules_info(String rules_info) {
        this.rules_info = rules_info;
    }

    public String getRange_from() {
        return range_from;
    }

    public void setRange_from(String range_from) {
        this.range_from = range_from;
    }

    public String getRange_to() {
        return range_to;
    }

    public void setRange_to(String range_to) {
        this.range_to = range_to;
    }

    public float getPoints() {
        return points;
    }

    public void setPoints(float points) {
        this.points = points;
    }

}
