/*
 * Request model for a paged list of to-do or done items. It adds an item type, a status, a page
 * index and an optional query string to the token fields of ProtTokenModel. The constructor fills
 * these fields, and the setters let a caller change any of them, such as pageIndex, afterwards.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;
import android.text.TextUtils;

public class ProtTodoAndDoneListModel extends ProtTokenModel {

    private String todoType;
    private String todoStatus;
    private int pageIndex;
    private String queryParam;

    public String getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(String queryParam) {
        this.queryParam = queryParam;
    }

    public ProtTodoAndDoneListModel(Context context, String todoType, String todoStatus, int pageIndex, String queryParam) {

        super(context);
        this.todoType = todoType;
        this.todoStatus = todoStatus;
        this.pageIndex = pageIndex;
        // A null or empty queryParam is skipped and the field stays null, so the constructor never
        // stores an empty string; setQueryParam has no such check.
        if (!TextUtils.isEmpty(queryParam)) {
            this.queryParam = queryParam;
        }

    }

    public String getTodoType() {

        return todoType;
    }

    public void setTodoType(String todoType) {

        this.todoType = todoType;
    }

    public String getTodoStatus() {

        return todoStatus;
    }

    public void setTodoStatus(String todoStatus) {

        this.todoStatus = todoStatus;
    }

    @Override
    public String toString() {

        // The printed text leaves out queryParam and the inherited fields.
        return "ProtDoneListModel{" +
                "todoType='" + todoType + '\'' +
                ", todoStatus='" + todoStatus + '\'' +
                ", pageIndex=" + pageIndex +
                '}';
    }

    public int getPageIndex() {

        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {

        this.pageIndex = pageIndex;
    }
}
