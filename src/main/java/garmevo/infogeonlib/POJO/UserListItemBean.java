package garmevo.infogeonlib.POJO;

import java.io.Serializable;

/** One row of the admin's user list (UserSearchActivity), passed on to InviteUserActivity and back. */
public class UserListItemBean implements Serializable {

    private String uid, firstName, lastName, email, mobileNo, role, status;

    public UserListItemBean(String uid, String firstName, String lastName, String email, String mobileNo, String role, String status) {
        this.uid = uid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.mobileNo = mobileNo;
        this.role = role;
        this.status = status;
    }

    public String getUid() { return uid; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getEmail() { return email; }
    public String getMobileNo() { return mobileNo; }
    public String getRole() { return role; }
    public String getStatus() { return status; }
}
