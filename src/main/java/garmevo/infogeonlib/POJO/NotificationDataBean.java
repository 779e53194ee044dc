/*
 * Holds one notification as five Strings: an entity id and type, a message, a creation date and
 * nid.
 */
package garmevo.infogeonlib.POJO;

/**
 * One notification.
 */
public class NotificationDataBean {

    /**
     * entity_id and entity_type are stored as a pair, but nothing here checks that they match.
     */
    private String entity_id;
    private String entity_type;
    private String message;
    /**
     * The creation date is text with no parsing.
     */
    private String created_date;
    private String nid;

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

}
