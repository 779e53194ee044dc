/*
 * Carries one assigned question with its guid, creator name and picture, creation time, question
 * text, a pulse count and a question type code. All of these are Strings set and read without
 * checks.
 */
package garmevo.infogeonlib.POJO;

/**
 * One pulse check question assigned to the user.
 */
public class PulseCheckAssignedQuestionBean {

    private String guid;
    private String createdUserName;
    private String createdUserPic;
    private String createTime;
    private String question;
    /**
     * pulseCount is text, so counting or sorting by it needs parsing first.
     */
    private String pulseCount;
    /** "1" text, "2" number, "3" yes/no, as the question was created. */
    private String questionType;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCreatedUserName() {
        return createdUserName;
    }

    public void setCreatedUserName(String createdUserName) {
        this.createdUserName = createdUserName;
    }

    public String getCreatedUserPic() {
        return createdUserPic;
    }

    public void setCreatedUserPic(String createdUserPic) {
        this.createdUserPic = createdUserPic;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getPulseCount() {
        return pulseCount;
    }

    public void setPulseCount(String pulseCount) {
        this.pulseCount = pulseCount;
    }


    /**
     * Returns the stored code as it is; nothing maps it to an enum, so an unexpected code passes
     * through unchanged and is null if never set.
     */
    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
