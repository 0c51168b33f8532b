package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

import java.util.List;

/**
 * <批量审批主协议>
 */
public class ProBatchApproveModel extends ProtTokenModel {

    private List<BatchApproveModel> todoIdList;
    private String todoTypeCode;
    private String action;

    public ProBatchApproveModel(Context context, List<BatchApproveModel> todoIdList, String
            todoTypeCode, String action) {
        super(context);
        // The caller's list is kept by reference, so changes the caller makes later also show up
        // in this request.
        this.todoIdList = todoIdList;
        this.todoTypeCode = todoTypeCode;
        this.action = action;
    }

    @Override
    public String toString() {
        return "ProBatchApproveModel{" +
                "todoIdList=" + todoIdList +
                ", todoTypeCode='" + todoTypeCode + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
