/*
 * Holds one application entry as shown to the user, with its server-supplied fields and, for
 * built-in apps, local image and text resource ids. getPermission turns status and access into a
 * three-level PermissionType. valueEqual and copyFromOther cover the same server-supplied fields
 * and ignore isLocal, imgId and txtId. AppInfoMgr relies on valueEqual to decide whether a cached
 * entry changed.
 */
package com.sellelor.uc.biz.settings;

import java.io.Serializable;

/**
 * the bean of app info.
 */
public class AppInfo implements Serializable{
    
    private static final long serialVersionUID = 8124064277491370382L;

    public int appId;
    public String name;
    public String desc;
    public String logoUrl;
    public String androidUrl;
    public String status;
    public boolean enableSendMessage = false;
    /**
     * -1 means no count was supplied; AppInfoMgr.putAppInfo treats -1 this way and carries the
     * previously cached count and displayCount forward.
     */
    public int eventCount = -1;
    public boolean displayCount;
    public String checkEventURL;
    public int access;  //0:该应用对该用户仅提供部分功能 1:该应用对该用户提供完整的功能
    public boolean isLocal;//是否是内置应用
    public int imgId;
    public int txtId;

    public AppInfo() {

    }

    /**
     * Built-in app constructor: the count starts at 0 instead of -1, so putAppInfo never replaces
     * it with a cached count, and status is set to "-1".
     */
    public AppInfo(int imgId, int txtId) {
        this.txtId = txtId;
        this.imgId = imgId;
        this.eventCount = 0; //仅本地app使用
        this.status = "-1"; //仅本地app使用
        this.isLocal = true; //是否是内部应用
    }
    
    @Override
    public String toString() {
        return "AppInfo{" + "appId=" + appId + ", name='" + name + '\''
                + ", desc='" + desc + '\'' + ", logoUrl='" + logoUrl + '\''
                + ", androidUrl='" + androidUrl + '\'' + ", status='" + status + '\''
                + ", enableSendMessage=" + enableSendMessage + ", eventCount=" + eventCount
                + ", displayCount=" + displayCount + ", checkEventURL='" + checkEventURL + '\''
                + ", access=" + access + ", isLocal=" + isLocal + ", imgId=" + imgId
                + ", txtId=" + txtId + '}';
    }

    /**
     * 获取App单个权限
     * @return
     */
    public PermissionType getPermission () {
        // status "0" is checked before access, so it always wins: status "0" with access 1 gives
        // NONE, status "1" with access 0 gives RESTRICT, and a null status falls through to the
        // access check.
        if ("0".equals(status)){ //说明就是没有权限
           return PermissionType.NONE;
        }

        if(access == 0){//说明就是部分功能
            return PermissionType.RESTRICT;
        }

        //否则全部支持
        return PermissionType.ALL;
    }

    /**
     * 权限类型
     */
    public enum PermissionType{
        NONE(0),
        RESTRICT(1),//全可见，进入限制
        ALL(2);

        int value;
        PermissionType(int value){
            this.value = value;
        }

        /**
         * Inverse of intVal for 0, 1 and 2; any other value yields null, so callers must handle a
         * null result.
         */
        public static PermissionType build(int value) {
            switch (value) {
                case 0:
                    return NONE;
                case 1:
                    return RESTRICT;
                case 2:
                    return ALL;

                default:
                    return null;
            }
        }

        public int intVal (){
            return value;
        }
    }


    /**
     * Compares the server-supplied fields with null-safe string checks; isLocal, imgId and txtId
     * are not compared, so two entries differing only there are equal. The argument must not be
     * null.
     */
    public boolean valueEqual(AppInfo appInfo) {
        return this.appId == appInfo.appId 
                && stringEqual(this.name, appInfo.name)
                && stringEqual(this.desc, appInfo.desc)
                && stringEqual(this.logoUrl, appInfo.logoUrl)
                && stringEqual(this.androidUrl, appInfo.androidUrl)
                && stringEqual(this.status, appInfo.status)
                && this.enableSendMessage == appInfo.enableSendMessage 
                && this.eventCount == appInfo.eventCount
                && this.displayCount == appInfo.displayCount
                && stringEqual(this.checkEventURL, appInfo.checkEventURL)
                && access == appInfo.access;
    }

    /**
     * Two nulls count as equal; a null against a non-null string does not.
     */
    private boolean stringEqual(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equals(s2);
        }
    }
    
    /**
     * Copies exactly the fields valueEqual compares and leaves isLocal, imgId and txtId of this
     * object unchanged; String references are shared with src.
     */
    public void copyFromOther(AppInfo src) {
        this.appId = src.appId;
        this.name = src.name;
        this.desc = src.desc;
        this.logoUrl = src.logoUrl;
        this.androidUrl = src.androidUrl;
        this.status = src.status;
        this.enableSendMessage = src.enableSendMessage;
        this.eventCount = src.eventCount;
        this.displayCount = src.displayCount;
        this.checkEventURL = src.checkEventURL;
        this.access = src.access;
    }
    
}
