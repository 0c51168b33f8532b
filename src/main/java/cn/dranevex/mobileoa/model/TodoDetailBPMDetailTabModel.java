/*
 * Names a detail tab and holds its records in attributes, an empty list until it is filled.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailBPMDetailTabModel {
    public String tabName;
    public List<TodoDetailBPMDetailTabDataModel> attributes = new ArrayList<>(); //对于 detail 会出现多个记录情况
}
