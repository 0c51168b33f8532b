package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

import java.util.HashMap;

/**
 * <一.BPM审批>
 */
public class ProApprovalModel extends ProtTokenModel {
    private String todoId;
    private HashMap<String, String> submitParam;

    public ProApprovalModel(Context context) {
        super(context);
    }
}
