/*
 * Holds a pulse-check overview as three plain values set through setters: a guid, a total user
 * count and a responded user count. The two counts are not checked against each other, so
 * respondedUsers can be larger than totalUsers.
 */
package garmevo.infogeonlib.POJO;

public class PulseCheckOverviewResponseBean {

    private String guid;
    /**
     * Both counts start at 0 until set. A fresh bean therefore reads as zero of zero users, not as
     * unknown.
     */
    private int totalUsers;
    private int respondedUsers;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public int getRespondedUsers() {
        return respondedUsers;
    }

    public void setRespondedUsers(int respondedUsers) {
        this.respondedUsers = respondedUsers;
    }
}
