package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * <一.审批>
 */
public class ProtApprovalModel extends ProtTokenModel {

    /**
     * Values for the action field; the field is a plain int, so nothing here rejects a number
     * outside 1 to 3.
     */
    public static final int AGREE = 1;      //同意
    public static final int REJECT = 2;     //驳回
    public static final int CANCEL = 3;     //撤办

    private int todoId;
    private String description;
    private int action;

    public ProtApprovalModel(Context context, int todoId, String description, int action) {
        super(context);
        this.todoId = todoId;
        this.description = description;
        this.action = action;
    }

    public int getTodoId() {
        return todoId;
    }

    public void setTodoId(int todoId) {
        this.todoId = todoId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "ProtApprovalModel{" +
                "todoId=" + todoId +
                ", description='" + description + '\'' +
                ", action=" + action +
                '}';
    }

    /**
     * Passes a null Context to the parent and then sets userToken, ssoToken, devUUID and version
     * "1.0" through the inherited setters. Any change to which fields ProtTokenModel needs must be
     * made here too, and in the matching test methods of the other models.
     */
    public static ProtApprovalModel test(int todoId, String description, int action) {
        ProtApprovalModel protApprovalModel = new ProtApprovalModel(null, todoId, description,
                action);
        protApprovalModel.setUserToken("USER_TOKEN_PLACEHOLDER");
        protApprovalModel.setSsoToken("SSO_TOKEN_PLACEHOLDER");
        protApprovalModel.setDevUUID("DEV_UUID_PLACEHOLDER");
        protApprovalModel.setVersion("1.0");
        return protApprovalModel;

    }
}
