/*
 * Carries one quiz question: its id, type, text, owning quiz id, image, weight, tags, date and
 * status. Every field is a String with a plain getter and setter.
 */
package garmevo.infogeonlib.POJO;

public class QuizQuestionListBean {
    /**
     * ques_type is text here, while QuestionTypeBean keys types by int. Joining the two needs a
     * conversion on the caller's side.
     */
    private String ques_id;
    private String ques_type;
    private String ques_text;
    /**
     * quiz_id is the text link back to a QuizHeaderListBean with the same quiz_id.
     */
    private String quiz_id;
    private String ques_image;
    /**
     * ques_weight is kept as text, so any weighted scoring must parse it first.
     */
    private String ques_weight;
    private String ques_tags;
    private String ques_date;
    private String ques_status;

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public String getQues_type() {
        return ques_type;
    }

    public void setQues_type(String ques_type) {
        this.ques_type = ques_type;
    }

    public String getQues_text() {
        return ques_text;
    }

    public void setQues_text(String ques_text) {
        this.ques_text = ques_text;
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQues_image() {
        return ques_image;
    }

    public void setQues_image(String ques_image) {
        this.ques_image = ques_image;
    }

    public String getQues_weight() {
        return ques_weight;
    }

    public void setQues_weight(String ques_weight) {
        this.ques_weight = ques_weight;
    }

    public String getQues_tags() {
        return ques_tags;
    }

    public void setQues_tags(String ques_tags) {
        this.ques_tags = ques_tags;
    }

    public String getQues_date() {
        return ques_date;
    }

    public void setQues_date(String ques_date) {
        this.ques_date = ques_date;
    }

    public String getQues_status() {
        return ques_status;
    }

    public void setQues_status(String ques_status) {
        this.ques_status = ques_status;
    }


}
