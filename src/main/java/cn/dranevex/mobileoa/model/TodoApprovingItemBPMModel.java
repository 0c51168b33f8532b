/*
 * Holds a status, an errmsg and a task title, plus two lists, data and approverList. Both lists
 * start empty, so they are not null until reassigned.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class TodoApprovingItemBPMModel {
    public String status;
    public String errmsg;
    public List<TodoApprovingItemBPMDataModel> data = new ArrayList<>();
    public String taskTitle;
    public List<TodoDetailBPMActionModel> approverList = new ArrayList<>();
}
