/*
 * Carries one chat entry as eleven String fields covering ids, timestamp, text, photo URL, sender,
 * status and like/reply markers. Any pairing of an entry with another message has to be read from
 * these fields by callers.
 */
package garmevo.infogeonlib.POJO;

/**
 * One module chat message (or like/reply).
 */
public class ModuleChatDataBean {

    /**
     * keyId, firebaseId and messageId are three independent String ids, and none is derived from
     * another here.
     */
    private String keyId;
    private String timestamp;
    private String text;
    /**
     * The URL is kept as text only; it is not validated or loaded here.
     */
    private String photoURL;
    private String senderName;
    private String senderId;
    private String firebaseId;
    private String status;
    /**
     * isLike and isReply are Strings, not booleans, so callers compare text values; both are null
     * until they are set.
     */
    private String isLike;
    private String isReply;
    private String messageId;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsReply() {
        return isReply;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

}
