package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Asks for a page of the todos the user started, of one todo type, optionally filtered by a
 * search text.
 */
public class MineTodoListModel extends ProtTokenModel {

    private int pageIndex;
    private int pageSize;
    private String todoType;
    private String userName;
    private String queryParam;

    public MineTodoListModel(Context context) {
        super(context);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTodoType(String todoType) {
        this.todoType = todoType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setQueryParam(String queryParam) {
        this.queryParam = queryParam;
    }
}
