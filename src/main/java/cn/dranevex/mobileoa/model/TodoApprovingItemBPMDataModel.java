package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class TodoApprovingItemBPMDataModel {
    public String id;
    /**
     * Starts empty rather than null.
     */
    public List<TodoDetailBPMActionModel> value = new ArrayList<>();
}
