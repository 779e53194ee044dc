/*
 * Pairs a question guid with a user name and that user's response text.
 */
package garmevo.infogeonlib.POJO;

/**
 * One user's response to a pulse check question.
 */
public class PulseCheckResponseViewBean {

    private String guid;
    private String userName;
    /**
     * The response is one String whatever the question's type, so callers convert it as needed.
     */
    private String userResponse;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserResponse() {
        return userResponse;
    }

    public void setUserResponse(String userResponse) {
        this.userResponse = userResponse;
    }

}
