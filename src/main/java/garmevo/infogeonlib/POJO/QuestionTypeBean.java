/*
 * Pairs an integer question-type key with a display name. It can be built either empty and filled
 * through setters, or filled at once through the two-argument constructor.
 */
package garmevo.infogeonlib.POJO;

public class QuestionTypeBean {

    private int questionTypeKey;
    private String questionTypeName;

    /**
     * Leaves questionTypeKey at 0 and questionTypeName null. Callers that build it this way must
     * set both before the bean means anything.
     */
    public QuestionTypeBean() {
    }

    /**
     * Stores both arguments as given, without validation; a null or empty name is kept as is.
     */
    public QuestionTypeBean(int questionTypeKey, String questionTypeName) {
        this.questionTypeKey = questionTypeKey;
        this.questionTypeName = questionTypeName;
    }

    public int getQuestionTypeKey() {
        return questionTypeKey;
    }

    public void setQuestionTypeKey(int questionTypeKey) {
        this.questionTypeKey = questionTypeKey;
    }

    public String getQuestionTypeName() {
        return questionTypeName;
    }

    public void setQuestionTypeName(String questionTypeName) {
        this.questionTypeName = questionTypeName;
    }
}
