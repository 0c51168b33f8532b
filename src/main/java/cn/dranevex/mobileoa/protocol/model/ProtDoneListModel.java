package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;
import android.text.TextUtils;

/*
 * <一.已办列表 首页用来获取已办列表页　已办1条新闻也使用>
 */
public class ProtDoneListModel extends ProtTokenModel {

    /**
     * Returns null, not "", when the constructor got an empty or null condition and the setter was
     * never called.
     */
    public String getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(String queryParam) {
        this.queryParam = queryParam;
    }

    private String todoType;     //代办类型(填写多个类型时,用英文分号分隔),不能为空
    private String todoStatus;   //代办状态(填写多个状态时,用英文分号分隔),不能为空.
    private int lastTodoId;    //最后1条代办ID.为0时,则获取最新的代办
    private int limit;         //获取条数(一次最多获取条数)
    private String queryParam;     //查询条件

    //参数为空请传 空字符串""
    public ProtDoneListModel(Context context, String todoType, String todoStatus, int
            lastTodoId, int limit, String queryParam) {
        super(context);
        this.todoType = todoType;
        this.todoStatus = todoStatus;
        this.lastTodoId = lastTodoId;
        this.limit = limit;
        // Empty or null input leaves the field null. For example, passing "" as the existing
        // comment asks gives getQueryParam() == null.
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

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        return "ProtDoneListModel{" +
                "todoType='" + todoType + '\'' +
                ", todoStatus='" + todoStatus + '\'' +
                ", lastTodoId=" + lastTodoId +
                ", limit=" + limit +
                '}';
    }
}
