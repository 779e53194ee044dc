/*
 * Builds a user row from seven Strings in one constructor call and exposes four of them through
 * getters.
 */
package garmevo.infogeonlib.POJO;

import java.io.Serializable;

/**
 * Every field is a String, so Java serialization can write an instance whole.
 */
public class UserListItemBean implements Serializable {

    private String uid;
    private String firstName;
    private String lastName;
    private String email;
    private String mobileNo;
    private String role;
    private String status;

    /**
     * The constructor is the only place the fields are assigned; the class has no setters.
     */
    public UserListItemBean(String uid, String firstName, String lastName, String email, String mobileNo, String role, String status) {
        this.uid = uid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.mobileNo = mobileNo;
        this.role = role;
        this.status = status;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
