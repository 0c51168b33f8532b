package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * 获取当前待办的附件列表   当前显示都为1个    为的是协议可扩展
 */
public class ProTodoFjModel extends ProtTokenModel {
    private String todoId;
    private String fileUrl;

    /**
     * Both values are stored as given, and null is not rejected. Both appear in toString.
     */
    public ProTodoFjModel(Context context, String todoId, String fileUrl) {
        super(context);
        this.todoId = todoId;
        this.fileUrl = fileUrl;
    }

    public String getTodoId() {
        return todoId;
    }

    public void setTodoId(String todoId) {
        this.todoId = todoId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public String toString() {
        return "ProTodoFjModel{" +
                "todoId='" + todoId + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                '}';
    }
}
