/*
 * Holds one answer to a question: the question guid, when it was submitted, the answered value as
 * text, and an int upload marker. All are set through plain setters.
 */
package garmevo.infogeonlib.POJO;

public class RespondQuestionBean {

    private String guid;
    private String submittedTime;
    private String answeredValue;
    /**
     * isUploaded is an int marker that starts at 0 on a new bean. The values it takes are set by
     * callers, not here.
     */
    private int isUploaded;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }

    public String getAnsweredValue() {
        return answeredValue;
    }

    public void setAnsweredValue(String answeredValue) {
        this.answeredValue = answeredValue;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
