/*
 * Describes one module as seen by a user: module and channel identity, text details, completion
 * and pass results, points, rating, reminders, chat and sub-channel details. Every value is a
 * String held as given, each with a getter and setter pair and no validation or conversion.
 * module_feedback is reached through two accessor pairs, getModule_feedback/setModule_feedback and
 * getModuleFeedback/setModuleFeedback, which read and write the same field.
 */
package garmevo.infogeonlib.POJO;

public class ModulesDataBean {

    /**
     * All of these start as null. Numeric-looking values such as user_points, module_weight,
     * rating and quiz_avg_pass_percent are text, so arithmetic or numeric ordering needs parsing
     * first; as strings, "100" sorts before "20".
     */
    private String mid, chid, module_name, module_desc, module_tags,
            module_image, modules_status, created_by, created_date, module_enddate,
            module_m_status, completed_date, user_points, module_weight,
            pass_status, quiz_avg_pass_percent, all_docs_viewed_points, pass_all_docs_viewed,module_feedback,
            mgr_consum_status,rating,certification,chatStatus,chatName,firebaseId,channelName,
            sub_channel_id,sub_channel_name,sub_channel_chid;

    /**
     * The three sub-channel fields are independent of chid and channelName, so setting one does
     * not update the others.
     */
    public String getSub_channel_id() {
        return sub_channel_id;
    }

    public void setSub_channel_id(String sub_channel_id) {
        this.sub_channel_id = sub_channel_id;
    }

    public String getSub_channel_name() {
        return sub_channel_name;
    }

    public void setSub_channel_name(String sub_channel_name) {
        this.sub_channel_name = sub_channel_name;
    }

    public String getSub_channel_chid() {
        return sub_channel_chid;
    }

    public void setSub_channel_chid(String sub_channel_chid) {
        this.sub_channel_chid = sub_channel_chid;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(String chatStatus) {
        this.chatStatus = chatStatus;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }


    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * mgr_consum_status is a separate field from consum_status, which is declared further down,
     * and each has its own accessors.
     */
    public String getMgr_consum_status() {
        return mgr_consum_status;
    }

    public void setMgr_consum_status(String mgr_consum_status) {
        this.mgr_consum_status = mgr_consum_status;
    }

    public String getModule_feedback() {
        return module_feedback;
    }

    public void setModule_feedback(String module_feedback) {
        this.module_feedback = module_feedback;
    }

    /**
     * Points and the pass flag are stored separately, and nothing here awards points when the flag
     * changes.
     */
    public String getPass_all_docs_viewed() {
        return pass_all_docs_viewed;
    }

    public void setPass_all_docs_viewed(String pass_all_docs_viewed) {
        this.pass_all_docs_viewed = pass_all_docs_viewed;
    }

    public String getAll_docs_viewed_points() {
        return all_docs_viewed_points;
    }

    public void setAll_docs_viewed_points(String all_docs_viewed_points) {
        this.all_docs_viewed_points = all_docs_viewed_points;
    }

    public String getQuiz_avg_pass_percent() {
        return quiz_avg_pass_percent;
    }

    public void setQuiz_avg_pass_percent(String quiz_avg_pass_percent) {
        this.quiz_avg_pass_percent = quiz_avg_pass_percent;
    }

    public String getPass_status() {
        return pass_status;
    }

    public void setPass_status(String pass_status) {
        this.pass_status = pass_status;
    }

    public String getUser_points() {
        return user_points;
    }

    public void setUser_points(String user_points) {
        this.user_points = user_points;
    }

    /**
     * completed_date and created_date are unparsed text, so no ordering between them is enforced.
     */
    public String getCompleted_date() {
        return completed_date;
    }

    public void setCompleted_date(String completed_date) {
        this.completed_date = completed_date;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getModule_desc() {
        return module_desc;
    }

    public void setModule_desc(String module_desc) {
        this.module_desc = module_desc;
    }

    public String getModule_tags() {
        return module_tags;
    }

    public void setModule_tags(String module_tags) {
        this.module_tags = module_tags;
    }

    public String getModule_image() {
        return module_image;
    }

    public void setModule_image(String module_image) {
        this.module_image = module_image;
    }

    public String getModules_status() {
        return modules_status;
    }

    public void setModules_status(String modules_status) {
        this.modules_status = modules_status;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getModule_m_status() {
        return module_m_status;
    }

    public void setModule_m_status(String module_m_status) {
        this.module_m_status = module_m_status;
    }

    public String getModule_weight() {
        return module_weight;
    }

    public void setModule_weight(String module_weight) {
        this.module_weight = module_weight;
    }

    public String getModule_enddate() {
        return module_enddate;
    }

    public void setModule_enddate(String module_enddate) {
        this.module_enddate = module_enddate;
    }

    /**
     * new_doc, user_remin, admin_remin and consum_status are declared after their accessors but
     * behave the same way and start as null.
     */
    public String getNew_doc() {
        return new_doc;
    }

    public void setNew_doc(String new_doc) {
        this.new_doc = new_doc;
    }

    private String new_doc;

    public String getUser_remin() {
        return user_remin;
    }

    public void setUser_remin(String user_remin) {
        this.user_remin = user_remin;
    }

    private String user_remin;
    public String getAdmin_remin() {
        return admin_remin;
    }

    public void setAdmin_remin(String admin_remin) {
        this.admin_remin = admin_remin;
    }

    private String admin_remin;

    public String getConsum_status() {
        return consum_status;
    }

    public void setConsum_status(String consum_status) {
        this.consum_status = consum_status;
    }

    private String consum_status;



    /**
     * This pair is an alias for getModule_feedback and setModule_feedback. Both touch
     * module_feedback, so a value set through setModuleFeedback is returned by getModule_feedback
     * and the reverse. Pointing either pair at a different field would make the two disagree.
     */
    public String getModuleFeedback() {
        return module_feedback;
    }

    public void setModuleFeedback(String moduleFeedback) {
        this.module_feedback = moduleFeedback;
    }
}
