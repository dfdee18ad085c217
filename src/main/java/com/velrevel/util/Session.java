package com.velrevel.util;

import com.velrevel.transport.usercenter.dto.User;

/**
 * The signed-in user of this process. The login screen stores the user with setUserInfo; the
 * user id is also kept under the preference "userId", which the statistics header reports.
 */
public class Session {

    private static final Session mInstance = new Session();

    private User user;

    private Session() {
    }

    public static Session getInstance() {
        return mInstance;
    }

    public boolean isLogined() {
        return user != null;
    }

    public User getUserInfo() {
        return user;
    }

    /**
     * Stores the signed-in user; null signs out.
     */
    public void setUserInfo(User user) {
        this.user = user;
        if (user == null) {
            SKSharePerfance.getInstance().remove("userId");
        } else {
            SKSharePerfance.getInstance().putString("userId", user.getId());
        }
    }
}
