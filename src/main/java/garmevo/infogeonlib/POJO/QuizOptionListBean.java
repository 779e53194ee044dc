/*
 * Carries one answer option of a quiz question: its id, text, the question and quiz ids it links
 * to, the answer value, score, description, date and status. Every field is a String with a plain
 * getter and setter.
 */
package garmevo.infogeonlib.POJO;

public class QuizOptionListBean {

    /**
     * op_ques_id and op_quiz_id hold the linking ids as text. Matching an option to a
     * QuizQuestionListBean means comparing Strings, where "7" and "07" are different values.
     */
    private String option_id;
    private String op_text;
    private String op_ques_id;

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getOp_text() {
        return op_text;
    }

    public void setOp_text(String op_text) {
        this.op_text = op_text;
    }

    public String getOp_ques_id() {
        return op_ques_id;
    }

    public void setOp_ques_id(String op_ques_id) {
        this.op_ques_id = op_ques_id;
    }

    public String getOp_quiz_id() {
        return op_quiz_id;
    }

    public void setOp_quiz_id(String op_quiz_id) {
        this.op_quiz_id = op_quiz_id;
    }
    public String getOp_answer() {
        return op_answer;
    }

    public void setOp_answer(String op_answer) {
        this.op_answer = op_answer;
    }
    public String getOp_ans_score() {
        return op_ans_score;
    }

    public void setOp_ans_score(String op_ans_score) {
        this.op_ans_score = op_ans_score;
    }

    public String getOp_ans_desc() {
        return op_ans_desc;
    }

    public void setOp_ans_desc(String op_ans_desc) {
        this.op_ans_desc = op_ans_desc;
    }

    public String getOp_date() {
        return op_date;
    }

    public void setOp_date(String op_date) {
        this.op_date = op_date;
    }

    public String getOp_status() {
        return op_status;
    }

    public void setOp_status(String op_status) {
        this.op_status = op_status;
    }

    /**
     * These fields are declared after their accessors, which Java allows. op_ans_score stays a
     * String, so summing scores needs parsing by the caller.
     */
    private String op_quiz_id;
    private String op_answer;
    private String op_ans_score;
    private String op_ans_desc;
    private String op_date;
    private String op_status;
}
