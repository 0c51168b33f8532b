package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * <获取代办详情>
 */
public class ProTodoModel extends ProtTokenModel {
    private String todoId;
    private String flag;

    /**
     * flag is passed through as a plain string. No allowed values are checked here.
     */
    public ProTodoModel(Context context, String todoId, String flag) {
        super(context);
        this.todoId = todoId;
        this.flag = flag;
    }

    public String getTodoId() {
        return todoId;
    }

    public void setTodoId(String todoId) {
        this.todoId = todoId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "ProTodoModel{" +
                "todoId='" + todoId + '\'' +
                ", flag='" + flag + '\'' +
                '}';
    }
}
