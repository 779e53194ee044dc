/*
 * Records one question created for a pulse check: its guid, title, numeric type, assigned group,
 * creation date and an upload marker. It can be built blank or with all six values at once, and
 * setters may overwrite any of them afterwards.
 */
package garmevo.infogeonlib.POJO;

public class PulseCheckCreatedQuestionBean {

    /**
     * The guid is text that is neither generated nor checked here, and it is null until set.
     */
    private String guid;
    private String questionTitle;
    private int questionType;
    private String assignedGroup;
    private String createdDate;
    /**
     * isUploaded is an int, so a bean that was never set reports 0.
     */
    private int isUploaded;

    public PulseCheckCreatedQuestionBean() {
    }

    /**
     * Arguments map one-to-one onto the fields in declaration order. questionType and isUploaded
     * are the only ints, so passing them the wrong way round compiles without error.
     */
    public PulseCheckCreatedQuestionBean(String guid, String questionTitle, int questionType,
                                         String assignedGroup, String createdDate, int isUploaded) {

        this.guid = guid;
        this.questionTitle = questionTitle;
        this.questionType = questionType;
        this.assignedGroup = assignedGroup;
        this.createdDate = createdDate;
        this.isUploaded = isUploaded;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getAssignedGroup() {
        return assignedGroup;
    }

    public void setAssignedGroup(String assignedGroup) {
        this.assignedGroup = assignedGroup;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
