/*
 * Reacts to calendar-sharing messages from other users. A share-create message refreshes the share
 * list from the server, records the sender as a sharing user and broadcasts that. Cancel,
 * grantor-leave and grantor-disable messages delete the sender from the share users and broadcast
 * a cancel. A message sent by the current user changes no local state. Afterwards, the sender and
 * recipient contacts are looked up, missing ones are fetched, and the message is returned.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfShareMessageId;

/**
 * 日历共享的消息处理
 */
public class ConferenceShareMsgProcessor extends AbsMessageProcessor {

    private static final String TAG = "ConferenceShareMsgProcessor";

    /**
     * Holder idiom: the singleton is built when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        private static final ConferenceShareMsgProcessor instance = new ConferenceShareMsgProcessor();
    }

    public static ConferenceShareMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected Message handleMessage(Message msg) {
        LogUtil.d(TAG, "Start to process msg");
        int userId = MyApplication.getInstance().getAppUserId();

        if (msg.protocolid == (ConfShareMessageId.ConfShareCreate.getValue())) {
            /*
             * 收到开始共享会议日历消息,更改本地共享用户的共享状态为 "共享"
             */
            if (msg.from.userID != userId) {

                ConfCalendarMgr.getInstance().requestShareListFromServer();
                AppFactory.getConferenceDAO().saveShareUser(msg.from.userID);

                BroadcastUtil.sendConfShareCreateBroadcast(msg.from.userID);
            }
        } else if (msg.protocolid == (ConfShareMessageId.ConfShareCancel.getValue())) {
            /*
             * 取消会议日历共享
             */
            if (msg.from.userID != userId) {

                AppFactory.getConferenceDAO().delShareUser(msg.from.userID);

                BroadcastUtil.sendConfSharCancelBroadcast(msg.from.userID);
            }
        } else {
            // Unlike the create and cancel branches, a self-sent message of any other protocol
            // returns null here, skipping the contact lookups below instead of returning the
            // message.
            if (msg.from.userID == userId) {
                return null;
            }

            if (msg.protocolid == (ConfShareMessageId.ConfShareGrantorLeave.getValue())) {

                AppFactory.getConferenceDAO().delShareUser(msg.from.userID);
                BroadcastUtil.sendConfSharCancelBroadcast(msg.from.userID);

            } else if (msg.protocolid == (ConfShareMessageId.ConfShareGrantorDisable.getValue())) {

                AppFactory.getConferenceDAO().delShareUser(msg.from.userID);
                BroadcastUtil.sendConfSharCancelBroadcast(msg.from.userID);
            }
        }

        // 异步获联系人信息
        Contacter mIfrom = ContacterMgr.getInstance().getContacter(msg.from.userID);
        Contacter mIto = ContacterMgr.getInstance().getContacter(msg.to.userID);

        // A null contact triggers getContacterCard for that user id; its result is not used, and
        // msg is returned whether or not either contact was found.
        if(mIfrom == null) {
            ContacterMgr.getInstance().getContacterCard(msg.from.userID);
        }

        if(mIto == null) {
            ContacterMgr.getInstance().getContacterCard(msg.to.userID);
        }

        return msg;
    }
}
