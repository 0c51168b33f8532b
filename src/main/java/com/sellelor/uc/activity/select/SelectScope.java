/*
 * Immutable set of six flags that say which contact sources a selector may draw from. The
 * constructor sets them in a fixed order, and each getter returns one flag. The five int constants
 * number the sources 1 to 5; department has no constant.
 */
package com.sellelor.uc.activity.select;

import java.io.Serializable;

public class SelectScope implements Serializable
{
    public static final int SELECT_PROJECT = 1;          // 项目联系人
    public static final int SELECT_MULTICHAT = 2;        // 多人会话
    public static final int SELECT_ORG = 3;              // 组织架构
    public static final int SELECT_MYDEPT = 4;           // 我的部门
    public static final int SELECT_EXTERNAL_CONTACTS = 5;// 外部联系人
    private static final long serialVersionUID = -4503029082101831736L;
    /** 用于确定是否可以选择 项目   */
    private boolean canSelectProject;
    /** 用于确定是否可以选择 多人会话     */
    private boolean canSelectMultichat;
    /** 用于确定是否可以选择 组织架构       */
    private boolean canSelectOrg;
    /** 用于确定是否可以选择 我的部门       */
    private boolean canSelectMydept;
    /** 用于确定是否可以选择 外部联系人  */
    private boolean canSelectExternalContacts;
    /** 用于确定是否可以选择 部门  */
    private boolean canSelectDepartment;

    /**
     * Arguments are all booleans, so swapping two of them still compiles and silently enables the
     * wrong source.
     */
    public SelectScope(boolean canSelectProject, boolean canSelectMultichat, boolean canSelectOrg, boolean canSelectMydept, boolean canSelectExternalContacts, boolean canSelectDepartment) {
        this.canSelectProject = canSelectProject;
        this.canSelectMultichat = canSelectMultichat;
        this.canSelectOrg = canSelectOrg;
        this.canSelectMydept = canSelectMydept;
        this.canSelectExternalContacts = canSelectExternalContacts;
        this.canSelectDepartment = canSelectDepartment;
    }

    public boolean canSelectProject() {
        return canSelectProject;
    }

    /**
     * The getter name uses MultiChat while the field is canSelectMultichat; callers use the
     * getter's spelling.
     */
    public boolean canSelectMultiChat() {
        return canSelectMultichat;
    }

    public boolean canSelectOrg() {
        return canSelectOrg;
    }

    public boolean canSelectMyDept() {
        return canSelectMydept;
    }

    public boolean canSelectDepartment() {
        return canSelectDepartment;
    }

    public boolean canSelectExternalContacts() {
        return canSelectExternalContacts;
    }
}
