/*
 * Holds a saved web form draft: an int pid, a String nid, the title, the whole form as one JSON
 * string, a date, an int form type, due date values and the linked account's guid and name.
 * Everything is plain getters and setters with no parsing.
 */
package garmevo.infogeonlib.POJO;

public class WebformDraftFormBean {

    /**
     * pid is an int while nid is a String here, unlike ReportListBean, where nid is an int.
     * Comparing the two needs a conversion.
     */
    private int pid;
    private String nid;
    private String title;
    /**
     * fullJson keeps the whole form as one string, and nothing here parses or checks it.
     */
    private String fullJson;
    private String date;
    private int form_type;
    private String due_date;
    /**
     * due_date and dueDateText are separate fields; setting one leaves the other unchanged.
     */
    private String dueDateText;
    private String account_guid;

    public String getAccount_guid() {
        return account_guid;
    }

    public void setAccount_guid(String account_guid) {
        this.account_guid = account_guid;
    }

    public String getDueDateText() {
        return dueDateText;
    }

    public void setDueDateText(String dueDateText) {
        this.dueDateText = dueDateText;
    }


    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }



    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    /**
     * account_name is declared after its accessors, which Java allows; it stays null until set.
     */
    private String account_name;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFullJson() {
        return fullJson;
    }

    public void setFullJson(String fullJson) {
        this.fullJson = fullJson;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getForm_type() {
        return form_type;
    }

    public void setForm_type(int form_type) {
        this.form_type = form_type;
    }
}
