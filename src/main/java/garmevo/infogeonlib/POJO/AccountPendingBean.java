/*
 * Plain mutable holder of one queue entry's six properties, each with a getter and setter and no
 * checks.
 */
package garmevo.infogeonlib.POJO;

/**
 * One queued upload (account, account address/profile/delete, lead) waiting for the network.
 */
public class AccountPendingBean {

    /**
     * The only numeric property; it is 0 until set.
     */
    private int id;
    private String acc_name;
    private String guid;
    /**
     * Kept as one String exactly as given; nothing here builds or parses it.
     */
    private String json;
    /**
     * Time and upload status are plain Strings, with no format or allowed values enforced here.
     */
    private String time;
    private String upload_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAcc_name() {
        return acc_name;
    }

    public void setAcc_name(String acc_name) {
        this.acc_name = acc_name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }

}
