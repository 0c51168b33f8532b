/*
 * Holds the login flag, user id and permission array exposed to SDK callers; the setters are
 * protected, so only classes in this package or subclasses change them, while the getters are
 * public.
 */
package com.sellelor.uc.sdk;

/**
 * UC登录状态，使用该类判断是否为登录状态 <br>
 */
public class UCClientUserStatus {
    private String[] permissions; // 用户权限集合
    private boolean isLogin; // 标示当前的登录状态
    private String uid; // 当前登录的用户标识

    public boolean hasLoggedIn() {
        return isLogin;
    }

    public String[] getPermissions() {
        return permissions;
    }

    protected void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    protected void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    protected void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
