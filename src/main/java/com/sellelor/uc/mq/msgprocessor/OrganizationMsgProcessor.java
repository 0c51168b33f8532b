/*
 * Handles organization messages, acting only on employee-rights-change content and returning any
 * other message unchanged. For a rights change it reads the current user's detail and then the
 * detail of that user's superior, and keeps that record's own superior id and name. When both are
 * set, it passes them with the changed user's id to updateContacterLeader. It then saves the
 * changed user's name and department and broadcasts a department update.
 */
package com.sellelor.uc.mq.msgprocessor;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.EmployeeRightsChangeContent;

public class OrganizationMsgProcessor extends AbsMessageProcessor {

    private static final String TAG = "OrganizationMsgProcessor";

    private static class InstanceHolder {
        private static final OrganizationMsgProcessor instance = new OrganizationMsgProcessor();
    }

    private OrganizationMsgProcessor() {
    }

    public static OrganizationMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected Message handleMessage(Message msg) {
        if (msg == null) {
            LogUtil.e(TAG, "Message is null");
            return null;
        }

        if (msg.content instanceof EmployeeRightsChangeContent) {
            return processEmployeeRightsChangedMsg(msg);
        }

        return msg;
    }

    /***
     * 处理部门信息发生变更的消息
     */
    private Message processEmployeeRightsChangedMsg(Message msg) {
        EmployeeRightsChangeContent deptUpdate = (EmployeeRightsChangeContent) msg.content;

        ContacterDAO dao = AppFactory.getContacterDAO();
        // These stay 0 and null if either query fails, which skips the leader update below.
        int oldSuperId = 0;
        String oldSuperName = null;
        ReturnMessage ret = dao.queryContacterDetail(MyApplication.getInstance().getAppUserId());
        if (ret.isSuccessFul()) {
            ContacterDetail self = (ContacterDetail) ret.body;

            // Querying self.superiorID means the values kept are the superior's own superior, two
            // levels above the current user.
            ret = dao.queryContacterDetail(self.superiorID);
            if (ret.isSuccessFul()) {
                ContacterDetail oldSuper = (ContacterDetail) ret.body;
                oldSuperId = oldSuper.superiorID;
                oldSuperName = oldSuper.superiorName;
            }
        }

        // 有上级的情况，才更新之。被设置为主管员工时，没有原直属主管用于更新。
        if (oldSuperId != 0 && !TextUtils.isEmpty(oldSuperName)) {
            dao.updateContacterLeader(oldSuperId, oldSuperName, deptUpdate.user_id);
        }

        // Runs whether or not the leader update happened, so the changed user's name and
        // department are always saved before the broadcast.
        dao.saveOrUpdateContacter(deptUpdate.user_id, deptUpdate.user_name, deptUpdate.dept_id);

        BroadcastUtil.sendDeptUpdateBroadcast(deptUpdate.user_id);
        return msg;
    }
}
