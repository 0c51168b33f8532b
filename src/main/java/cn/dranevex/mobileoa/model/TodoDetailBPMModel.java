/*
 * Top-level detail record. It combines status and errmsg, the main and detail tabs, a menu of
 * actions, the ids and names of the task and process, and a file list. Every list starts empty,
 * while myMenu stays null until assigned.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailBPMModel {
    public String status;
    public String errmsg;
    public List<TodoDetailBPMMainTabModel> mainTab = new ArrayList<>();
    public List<TodoDetailBPMDetailTabModel> detailTabs = new ArrayList<>(); // 是个 arr，因为 detail 数量不一定
    public TodoDetailBPMMenuModel myMenu;
    public String taskId;
    public String processId;

    public String taskName;
    public String taskStatus;
    public String processName;

    // 表示是否只能在 PC 查看
    public String onlyPc;
    public String onlyPcMsg;

    public List<TodoDetailBPMFJModel> fileList = new ArrayList<>();
}
