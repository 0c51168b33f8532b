/*
 * Paged user list: status and errmsg, int paging counters that default to 0, and the users in
 * data, an empty list until it is filled.
 */
package cn.dranevex.mobileoa.model;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailBPMUserModel {

    public String status;
    public String errmsg;
    public int size;
    public int total;
    public int page;
    public int pageCnt;
    public int start;
    public List<TodoDetailBPMUserDataModel> data = new ArrayList<>();
}
