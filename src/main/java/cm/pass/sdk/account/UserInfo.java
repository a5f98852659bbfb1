package cm.pass.sdk.account;

import java.io.Serializable;

/**
 * A saved account: the number a login succeeded with.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String userName;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
