/*
 * Holds one discussion message as seven Strings: ids, text, a type, a sender uid and two time
 * values. It has no logic beyond getters and setters.
 */
package garmevo.infogeonlib.POJO;

/**
 * One message of an instant alert discussion.
 */
public class InstantAlertDataBean {

    private String chatId;
    private String firebaseId;
    private String message;
    /**
     * time and viewedTime are separate Strings, and this class neither orders messages nor marks
     * them as viewed.
     */
    private String time;
    /**
     * type is free text, and no set of allowed values is enforced.
     */
    private String type;
    private String uid;
    private String viewedTime;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getViewedTime() {
        return viewedTime;
    }

    public void setViewedTime(String viewedTime) {
        this.viewedTime = viewedTime;
    }

}
