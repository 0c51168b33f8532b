/*
 * Names a main tab and lists its attributes, each a type, key and value. The list starts empty.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailBPMMainTabModel {
    public String tabName;
    public List<TodoDetailBPMAttributeTabModel> attributes = new ArrayList<>();
}
