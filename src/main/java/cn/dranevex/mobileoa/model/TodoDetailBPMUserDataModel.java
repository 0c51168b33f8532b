/*
 * One user entry with a department, ids and a name. selected defaults to false.
 */
package cn.dranevex.mobileoa.model;

public class TodoDetailBPMUserDataModel {
    public String departmentName;
    public String id;
    public String userId;
    public String userName;
    public boolean selected;    //流程审批中用于判断是否是当前选中的
}
