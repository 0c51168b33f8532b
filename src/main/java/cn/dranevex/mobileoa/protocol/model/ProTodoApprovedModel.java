package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

import java.util.HashMap;

/**
 * <二.审批 主要包括BPM工作流及不知名的很多表单审批的提交>
 */
public class ProTodoApprovedModel extends ProtTokenModel {
    private String todoId;
    private HashMap<String, String> submitParam;

    private Object paramMsg;


    /**
     * submitParam arrives as a raw HashMap. Callers must put only String keys and values, since
     * the field is typed HashMap<String, String>. paramMsg is left out of toString.
     */
    public ProTodoApprovedModel(Context context, String todoId, HashMap submitParam, Object
            paramMsg) {
        super(context);
        this.todoId = todoId;
        this.submitParam = submitParam;
        this.paramMsg = paramMsg;
    }

    @Override
    public String toString() {
        return "ProTodoApprovedModel{" +
                "todoId='" + todoId + '\'' +
                ", submitParam=" + submitParam +
                '}';
    }
}
