package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * <二、审批流程查询>
 */
public class ProtApprovalStatusModel extends ProtTokenModel {

    private int todoId;

    public ProtApprovalStatusModel(Context context, int todoId) {
        super(context);
        this.todoId = todoId;
    }

    public int getTodoId() {
        return todoId;
    }

    public void setTodoId(int todoId) {
        this.todoId = todoId;
    }

    @Override
    public String toString() {
        return "ProtApprovalStatusModel{" +
                "todoId=" + todoId +
                '}';
    }

    /**
     * Builds the request with a null Context, then sets the token, SSO token, device id and
     * version "1.0" by hand, the same way ProtApprovalModel.test does.
     */
    public static ProtApprovalStatusModel test(int todoId) {
        ProtApprovalStatusModel protApprovalStatusModel = new ProtApprovalStatusModel(null,
                todoId);

        protApprovalStatusModel.setUserToken("USER_TOKEN_PLACEHOLDER");
        protApprovalStatusModel.setSsoToken("SSO_TOKEN_PLACEHOLDER");
        protApprovalStatusModel.setDevUUID("DEV_UUID_PLACEHOLDER");
        protApprovalStatusModel.setVersion("1.0");
        return protApprovalStatusModel;
    }
}
