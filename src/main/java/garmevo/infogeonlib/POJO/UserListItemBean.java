package garmevo.infogeonlib.POJO;

import java.io.Serializable;

public class UserListItemBean implements Serializable {

}
