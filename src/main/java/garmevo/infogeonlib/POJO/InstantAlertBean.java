/*
 * Carries one alert's identifiers, discussion token, title and two status values as eight
 * independent Strings. It has no behaviour beyond storing and returning them.
 */
package garmevo.infogeonlib.POJO;

/**
 * One instant alert.
 */
public class InstantAlertBean {

    /**
     * alertId and aid are separate fields, and neither is derived from the other.
     */
    private String alertId;
    private String aid;
    private String nid;
    private String discussion_token;
    private String status;
    private String title;
    /**
     * muteStatus is set independently of status; changing one leaves the other untouched.
     */
    private String muteStatus;
    /**
     * This value is stored as given, with no time parsing or time-zone handling.
     */
    private String exception_time;

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getDiscussion_token() {
        return discussion_token;
    }

    public void setDiscussion_token(String discussion_token) {
        this.discussion_token = discussion_token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMuteStatus() {
        return muteStatus;
    }

    public void setMuteStatus(String muteStatus) {
        this.muteStatus = muteStatus;
    }

    public String getException_time() {
        return exception_time;
    }

    public void setException_time(String exception_time) {
        this.exception_time = exception_time;
    }

}
