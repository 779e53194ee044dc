/*
 * Holds one taxonomy entry as five Strings: three ids, the term name and the vocabulary name.
 */
package garmevo.infogeonlib.POJO;

/**
 * One taxonomy term (country, state, city ...).
 */
public class TaxonomyTermBean {

    /**
     * tid, pid and vid are all text ids, so comparing them numerically needs parsing.
     */
    private String tid;
    private String pid;
    private String vid;
    /**
     * taxo_name and voc_name are separate values, and setting one leaves the other untouched.
     */
    private String taxo_name;
    private String voc_name;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getTaxo_name() {
        return taxo_name;
    }

    public void setTaxo_name(String taxo_name) {
        this.taxo_name = taxo_name;
    }

    public String getVoc_name() {
        return voc_name;
    }

    public void setVoc_name(String voc_name) {
        this.voc_name = voc_name;
    }

}
