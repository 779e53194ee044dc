/*
 * Describes one document inside a module together with the section it belongs to: document and
 * section identity, descriptive text, file locations, per-user progress values and the switches
 * for likes, views, comments and downloads. Each value is stored and returned unchanged through
 * its own getter and setter, with no checking and no derived fields. Most values are kept as text,
 * including ids, statuses and percentages. The like, view and completion counters and the allow
 * switches are ints, so callers parse the text values themselves and must treat 0 as both the
 * default and a real value.
 */
package garmevo.infogeonlib.POJO;

public class ModuleDocumentsDataBean {

    /**
     * Every String field in this declaration starts as null, and a getter returns null until its
     * setter has been called, so callers that compare or parse these values must check for null
     * first.
     */
    private String docid, doc_name, doc_type, doc_image, doc_desc,
            doc_tags, doc_link, doc_file, filename, uri, created_on,
            secid, section_name, section_image, section_desc, section_tags,
            is_completed, status, customer_share_doc,html_s3_url,
            doc_firebase_id,allow_download_flag;

    public int getDoc_liked() {
        return doc_liked;
    }

    public void setDoc_liked(int doc_liked) {
        this.doc_liked = doc_liked;
    }

    /**
     * doc_liked, doc_viewed and doc_completed are int values held alongside the text is_completed
     * and status fields, and nothing here keeps them consistent with each other.
     */
    private  int doc_liked;

    public String getDoc_firebase_id() {
        return doc_firebase_id;
    }

    public void setDoc_firebase_id(String doc_firebase_id) {
        this.doc_firebase_id= doc_firebase_id;
    }

    public int getAllow_likes() {
        return allow_likes;
    }

    public void setAllow_likes(int allow_likes) {
        this.allow_likes = allow_likes;
    }

    public int getAllow_views() {
        return allow_views;
    }

    public void setAllow_views(int allow_views) {
        this.allow_views = allow_views;
    }

    public int getAllow_comments() {
        return allow_comments;
    }

    public void setAllow_comments(int allow_comments) {
        this.allow_comments = allow_comments;
    }

    /**
     * These three switches are ints, whereas the download switch is the String
     * allow_download_flag, so the two kinds are tested differently.
     */
    private  int allow_likes;
    private  int allow_views;
    private  int allow_comments;

    public String getHtml_s3_url() {
        return html_s3_url;
    }

    public String getAllow_download_flag() {
        return allow_download_flag;
    }

    public void setAllow_download_flag(String allow_download_flag) {
        this.allow_download_flag = allow_download_flag;
    }

    public void setHtml_s3_url(String html_s3_url) {
        this.html_s3_url = html_s3_url;
    }

    public String getCustomer_share_doc() {
        return customer_share_doc;
    }

    public void setCustomer_share_doc(String customer_share_doc) {
        this.customer_share_doc = customer_share_doc;
    }

    public int getDoc_completed() {
        return doc_completed;
    }

    public void setDoc_completed(int doc_completed) {
        this.doc_completed = doc_completed;
    }

    private  int doc_completed;

    public String getMin_doc_time() {
        return min_doc_time;
    }

    public void setMin_doc_time(String min_doc_time) {
        this.min_doc_time = min_doc_time;
    }

    public String getHtml_is_pass() {
        return html_is_pass;
    }

    public void setHtml_is_pass(String html_is_pass) {
        this.html_is_pass = html_is_pass;
    }

    public String getHtml_pass_perc() {
        return html_pass_perc;
    }

    public void setHtml_pass_perc(String html_pass_perc) {
        this.html_pass_perc = html_pass_perc;
    }

    /**
     * Time and pass percentage are text, so turning an html_pass_perc such as "75" into a number
     * is left to the caller, and a null or non-numeric value makes that parse fail.
     */
    private String min_doc_time,html_is_pass, html_pass_perc;

    public int getDoc_viewed() {
        return doc_viewed;
    }

    public void setDoc_viewed(int doc_viewed) {
        this.doc_viewed = doc_viewed;
    }

    private  int doc_viewed;


    public String getDoc_status() {
        return doc_status;
    }

    public void setDoc_status(String doc_status) {
        this.doc_status = doc_status;
    }

    private  String doc_status;

    public String getSec_status() {
        return sec_status;
    }

    public void setSec_status(String sec_status) {
        this.sec_status = sec_status;
    }

    private String sec_status;

    /**
     * mdid, mid, entity_type, entity_id and md_weight are separate from the document and section
     * ids declared above, and each is set on its own.
     */
    public String getMdid() {
        return mdid;
    }

    public void setMdid(String mdid) {
        this.mdid = mdid;
    }

    private String mdid;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    private String mid;

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    private String entity_type;

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    private String entity_id;
    public String getMd_weight() {
        return md_weight;
    }

    public void setMd_weight(String md_weight) {
        this.md_weight = md_weight;
    }

    /**
     * The weight is text, so sorting by it as strings puts "10" before "9".
     */
    private String md_weight;
    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public String getDoc_image() {
        return doc_image;
    }

    public void setDoc_image(String doc_image) {
        this.doc_image = doc_image;
    }

    public String getDoc_desc() {
        return doc_desc;
    }

    public void setDoc_desc(String doc_desc) {
        this.doc_desc = doc_desc;
    }

    public String getDoc_tags() {
        return doc_tags;
    }

    public void setDoc_tags(String doc_tags) {
        this.doc_tags = doc_tags;
    }

    public String getDoc_link() {
        return doc_link;
    }

    public void setDoc_link(String doc_link) {
        this.doc_link = doc_link;
    }

    public String getDoc_file() {
        return doc_file;
    }

    public void setDoc_file(String doc_file) {
        this.doc_file = doc_file;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getSecid() {
        return secid;
    }

    public void setSecid(String secid) {
        this.secid = secid;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getSection_image() {
        return section_image;
    }

    public void setSection_image(String section_image) {
        this.section_image = section_image;
    }

    public String getSection_desc() {
        return section_desc;
    }

    public void setSection_desc(String section_desc) {
        this.section_desc = section_desc;
    }

    public String getSection_tags() {
        return section_tags;
    }

    public void setSection_tags(String section_tags) {
        this.section_tags = section_tags;
    }

    /**
     * is_completed and status are free text, and no fixed set of values is enforced here.
     */
    public String getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(String is_completed) {
        this.is_completed = is_completed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
