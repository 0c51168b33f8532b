/*
 * Names a menu tab and holds its actions, an empty list until it is filled.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailBPMMenuModel {
    public String tabName;
    public List<TodoDetailBPMActionModel> actions = new ArrayList<>();
}
