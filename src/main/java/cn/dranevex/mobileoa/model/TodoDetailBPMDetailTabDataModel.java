/*
 * One detail record, with attribute entries in data and header strings in title. Both lists start
 * empty.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailBPMDetailTabDataModel {
    public List<TodoDetailBPMAttributeTabModel> data = new ArrayList<>();
    public List<String> title = new ArrayList<>();
}
