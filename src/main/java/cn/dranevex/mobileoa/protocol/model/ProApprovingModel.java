package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * BPM审批
 */
public class ProApprovingModel extends ProtTokenModel {
    private String todoId;

    public ProApprovingModel(Context context, String todoId, ProApprovingBPMModel
            submitParam) {
        super(context);
        this.todoId = todoId;
        this.submitParam = submitParam;
    }

    /**
     * Use this form when no parameters go with the request; submitParam then stays null until
     * setSubmitParam is called.
     */
    public ProApprovingModel(Context context, String todoId) {
        super(context);
        this.todoId = todoId;
    }

    public String getTodoId() {
        return todoId;
    }

    public void setTodoId(String todoId) {
        this.todoId = todoId;
    }

    @Override
    public String toString() {
        return "ProApprovingModel{" +
                "todoId='" + todoId + '\'' +
                '}';
    }

    private ProApprovingBPMModel submitParam;

    public ProApprovingBPMModel getSubmitParam() {
        return submitParam;
    }

    public void setSubmitParam(ProApprovingBPMModel submitParam) {
        this.submitParam = submitParam;
    }
}
