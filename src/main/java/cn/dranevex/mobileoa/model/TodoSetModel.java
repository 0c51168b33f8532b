/*
 * Describes one to-do menu type: its code, name, pending count and icon URL, all set by the
 * constructor and replaceable through setters. batchApprovalFlag has a getter only, and nothing in
 * this class assigns it, so objects built here report null for it.
 */
package cn.dranevex.mobileoa.model;

public class TodoSetModel {
    /**
     * 代办菜单类型编号
     */
    private String todoTypeCode;
    /**
     * 代办菜单类型名称
     */
    private String todoTypeName;
    /**
     * 代办菜单待办数量
     */
    private long todoNum;
    /**
     * 图标URL
     */
    private String iconUrl;

    private String batchApprovalFlag;


    public TodoSetModel(String todoTypeCode, String todoTypeName, long todoNum, String iconUrl) {
        this.todoTypeCode = todoTypeCode;
        this.todoTypeName = todoTypeName;
        this.todoNum = todoNum;
        this.iconUrl = iconUrl;

    }

    public String getTodoTypeCode() {
        return todoTypeCode;
    }

    public void setTodoTypeCode(String todoTypeCode) {
        this.todoTypeCode = todoTypeCode;
    }

    public String getTodoTypeName() {
        return todoTypeName;
    }

    public void setTodoTypeName(String todoTypeName) {
        this.todoTypeName = todoTypeName;
    }

    /**
     * The count is a long, so values beyond the int range are kept as given.
     */
    public long getTodoNum() {
        return todoNum;
    }

    public void setTodoNum(long todoNum) {
        this.todoNum = todoNum;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBatchApprovalFlag() {
        return batchApprovalFlag;
    }

    /**
     * Leaves batchApprovalFlag out of the printed text.
     */
    @Override
    public String toString() {
        return "TodoSetModel{" +
                "todoTypeCode='" + todoTypeCode + '\'' +
                ", todoTypeName='" + todoTypeName + '\'' +
                ", todoNum=" + todoNum +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }

}
