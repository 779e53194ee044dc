/*
 * Passes one attempt's score record between code as eight String fields, each with a getter and
 * setter. Nothing is parsed, checked or derived, so every value comes back exactly as it was
 * stored.
 */
package garmevo.infogeonlib.POJO;

/**
 * Score of one HTML5 training / quiz attempt.
 */
public class HTMLScoreInfoDataBean {

    private String docid;
    private String mid;
    /**
     * The score is text; parse it before doing arithmetic, and expect null if setScore was never
     * called.
     */
    private String score;
    private String taken_date;
    private String docType;
    private String docStatus;
    /**
     * htmlPercent is stored apart from score and is never computed from it here, so the two values
     * can disagree.
     */
    private String htmlPercent;
    /**
     * Kept as one String; this class gives it no structure.
     */
    private String docScoreData;

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTaken_date() {
        return taken_date;
    }

    public void setTaken_date(String taken_date) {
        this.taken_date = taken_date;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public String getHtmlPercent() {
        return htmlPercent;
    }

    public void setHtmlPercent(String htmlPercent) {
        this.htmlPercent = htmlPercent;
    }

    public String getDocScoreData() {
        return docScoreData;
    }

    public void setDocScoreData(String docScoreData) {
        this.docScoreData = docScoreData;
    }

}
