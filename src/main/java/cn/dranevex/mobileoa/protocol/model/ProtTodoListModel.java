/*
 * Request model for a to-do list that is paged by a lastTodoId value rather than by a page number.
 * It adds a type, a status and an optional query string to the token fields inherited from
 * ProtTokenModel.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;
import android.text.TextUtils;

public class ProtTodoListModel extends ProtTokenModel {

    private String todoType;
    private String todoStatus;
    private int lastTodoId;
    private String queryParam;

    public String getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(String queryParam) {
        this.queryParam = queryParam;
    }

    public ProtTodoListModel(Context context, String todoType, String todoStatus,
                             int lastTodoId, String queryParam) {

        super(context);
        this.todoType = todoType;
        this.todoStatus = todoStatus;
        // No range check is made here, so 0 or a negative id is stored as given.
        this.lastTodoId = lastTodoId;
        // Only a non-empty queryParam is kept; for null or "" the field stays null, while
        // setQueryParam stores any value, including an empty one.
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

    public int getLastTodoId() {
        return lastTodoId;
    }

    public void setLastTodoId(int lastTodoId) {
        this.lastTodoId = lastTodoId;
    }
}
