/*
 * Holds a group's int id, its name and an int admin value.
 */
package garmevo.infogeonlib.POJO;

public class UserGroupBean {

    private int gid;
    private String groupName;
    /**
     * groupAdmin is an int that defaults to 0 when never set.
     */
    private int groupAdmin;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupAdmin() {
        return groupAdmin;
    }

    public void setGroupAdmin(int groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

}
