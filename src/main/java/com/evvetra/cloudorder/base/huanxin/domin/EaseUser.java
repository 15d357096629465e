/*
 * Holds a single username string set in the constructor and exposed through a getter.
 */
package com.evvetra.cloudorder.base.huanxin.domin;

/**
 * 环信联系人（用户名）
 */
public class EaseUser {
    protected String username;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
