/*
 * Carries one quiz header row: id, title, description, dates, status, time limit, pass percentage,
 * feedback, shuffle settings, restrictions, attempts and a mid value. Every field is a String with
 * a plain getter and setter. Any numeric, date or flag meaning must be parsed by the caller.
 */
package garmevo.infogeonlib.POJO;

public class QuizHeaderListBean {

    /**
     * All twelve fields here hold text even where the name suggests a number, date or flag, such
     * as quiz_limit, quiz_pass_perc and shuffle_ques. A value like "80" for the pass percentage
     * must be turned into a number by whoever reads it, and each field stays null until its setter
     * runs.
     */
    private String quiz_id;
    private String quiz_title;
    private String quiz_desc;
    private String quiz_date;
    private String quiz_status;
    private String quiz_enddate;
    private String quiz_limit;
    private String quiz_pass_perc;
    private String quiz_feedback;
    private String shuffle_ques;
    private String shuffle_ans;
    private String quiz_restrictions;

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQuiz_title() {
        return quiz_title;
    }

    public void setQuiz_title(String quiz_title) {
        this.quiz_title = quiz_title;
    }

    public String getQuiz_desc() {
        return quiz_desc;
    }

    public void setQuiz_desc(String quiz_desc) {
        this.quiz_desc = quiz_desc;
    }

    public String getQuiz_date() {
        return quiz_date;
    }

    public void setQuiz_date(String quiz_date) {
        this.quiz_date = quiz_date;
    }

    public String getQuiz_status() {
        return quiz_status;
    }

    public void setQuiz_status(String quiz_status) {
        this.quiz_status = quiz_status;
    }

    public String getQuiz_enddate() {
        return quiz_enddate;
    }

    public void setQuiz_enddate(String quiz_enddate) {
        this.quiz_enddate = quiz_enddate;
    }

    public String getQuiz_limit() {
        return quiz_limit;
    }

    public void setQuiz_limit(String quiz_limit) {
        this.quiz_limit = quiz_limit;
    }

    public String getQuiz_pass_perc() {
        return quiz_pass_perc;
    }

    public void setQuiz_pass_perc(String quiz_pass_perc) {
        this.quiz_pass_perc = quiz_pass_perc;
    }

    public String getQuiz_feedback() {
        return quiz_feedback;
    }

    public void setQuiz_feedback(String quiz_feedback) {
        this.quiz_feedback = quiz_feedback;
    }

    public String getShuffle_ques() {
        return shuffle_ques;
    }

    public void setShuffle_ques(String shuffle_ques) {
        this.shuffle_ques = shuffle_ques;
    }

    public String getShuffle_ans() {
        return shuffle_ans;
    }

    public void setShuffle_ans(String shuffle_ans) {
        this.shuffle_ans = shuffle_ans;
    }

    public String getQuiz_restrictions() {
        return quiz_restrictions;
    }

    public void setQuiz_restrictions(String quiz_restrictions) {
        this.quiz_restrictions = quiz_restrictions;
    }

    /**
     * The quiz_attempts and quiz_mid accessors come before their fields, which are declared at the
     * end of the class. Java allows this because field order inside a class does not affect method
     * access.
     */
    public String getQuiz_attempts() {
        return quiz_attempts;
    }

    public String getQuiz_mid() {
        return quiz_mid;
    }

    public void setQuiz_mid(String quiz_mid) {
        this.quiz_mid = quiz_mid;
    }

    public void setQuiz_attempts(String quiz_attempts) {
        this.quiz_attempts = quiz_attempts;
    }

    /**
     * These two fields, like the others, are Strings that start as null; getQuiz_attempts returns
     * null until setQuiz_attempts is called.
     */
    private String quiz_attempts;
    private String quiz_mid;

}
