/*
 * Handles server sync notifications. Each Message is sent to a private handler by its protocolid,
 * except session-top content, which is matched by its content type. Handlers mostly write the
 * change to a DAO, a cache or a manager, then send a local broadcast carrying the new data. Most
 * handlers cast msg.content straight to the type that belongs to their protocolid, so each
 * protocolid must arrive with that content type. handleMessage returns null in every case. The
 * single instance is created on the first getInstance call.
 */
package com.sellelor.uc.mq.msgprocessor;

import android.content.ContentValues;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.TripRemindInfo;
import com.sellelor.uc.biz.conf.TripRemindMgr;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.AtMessageMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.AtMessageReadedContent;
import com.sellelor.uc.thrift.ContactsRelationNotifyContent;
import com.sellelor.uc.thrift.DnPushPCOnlineSettingNotifyContent;
import com.sellelor.uc.thrift.GroupPropertiesContent;
import com.sellelor.uc.thrift.GroupScopeNotifyContent;
import com.sellelor.uc.thrift.GroupTagInfoUpdateContent;
import com.sellelor.uc.thrift.GroupWatermarkNotifyContent;
import com.sellelor.uc.thrift.MeetingAlertSettingNotifyContent;
import com.sellelor.uc.thrift.PCStatusNotifyContent;
import com.sellelor.uc.thrift.SessionTopContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SyncMessageId;
import com.sellelor.uc.thrift.TripRemindContent;

import java.util.List;

public class SyncMsgProcessor extends AbsMessageProcessor
{
    private static final String TAG = "SyncMsgProcessor";

    private SyncMsgProcessor()
    {
    }

    /**
     * Null until the first getInstance call, which creates it and keeps it for all later calls.
     */
    private static SyncMsgProcessor instance;
    
    public static SyncMsgProcessor getInstance()
    {
        if (instance == null)
        {
            instance = new SyncMsgProcessor();
        }
        return instance;
    }
    
    @Override
    protected Message handleMessage(Message msg)
    {
        // This check goes by content type rather than protocolid, so it runs before any protocolid
        // match and takes every protocolid that carries SessionTopContent; processSessionTopNotify
        // then puts that protocolid into its broadcast.
        if (msg.content instanceof SessionTopContent)
        {
            processSessionTopNotify(msg);
        }
        else if (msg.protocolid == SyncMessageId.AtMessageReaded.getValue())
        {
            processAtMessageReaded(msg);
        }
        else if (msg.protocolid == SyncMessageId.UserLoginNotify.getValue())
        {
            processLoginNotify(msg.seq);
        }
        else if (msg.protocolid == SyncMessageId.GroupScopeNotify.getValue())
        {
            processGroupNotifyScope((GroupScopeNotifyContent)msg.content);
        }
        else if (msg.protocolid == SyncMessageId.ContactsRelationNotify.getValue())
        {
            processContactsRelationNotify(msg);
        }
        else if (msg.protocolid == SyncMessageId.MeetingAlertSettingNotify.getValue())
        {
            processMeetingAlertSettingNofity(msg);
        }
        else if (msg.protocolid == SyncMessageId.TripRemindNotify.getValue())
        {
            processTripRemindMsg(msg);
        }
        else if (msg.protocolid == SyncMessageId.GroupTagInfoUpdateNotify.getValue())
        {
            processGroupTagInfoUpdateNotify(msg);
        }else if (msg.protocolid == SyncMessageId.GroupPropertiesNotify.getValue())
        {
        	processGroupPropertiesNotify(msg);
        }else if(msg.protocolid == SyncMessageId.BroadcastInfoNotify.getValue())
        {
        	// Nothing from this notification's content is read; it only clears SessionMgr's sync
        	// flag.
        	SessionMgr.getInstance().clearSyncFlag();
        }
        else if (msg.protocolid == SyncMessageId.PCStatusNotify.getValue())
        {
        	processPcStatusNotify(msg);
        }
        else if (msg.protocolid == SyncMessageId.DnPushPCOnlineSettingNotify.getValue())
        {
            processPcOnlineSettingNotify(msg);
        }
        else if (msg.protocolid == SyncMessageId.GroupWatermarkNotify.getValue())
        {
            processGroupWatermarkNotify(msg);
        }
        // Every branch, and any protocolid with no branch, ends here with null.
        return null;
    }
    
    private void processSessionTopNotify(Message msg)
    {
    	// findByValue gives null for an id that SyncMessageId does not define, and then no
    	// broadcast is sent.
    	SyncMessageId messageId = SyncMessageId.findByValue(msg.protocolid);
    	if(messageId != null)
    	{
    		BroadcastUtil.sendTopSessionBroadcast(messageId, (SessionTopContent)msg.content);
    	}
    }
    
    /**
     * 保存入会提醒时间间隔
     * 
     * @param message
     */
    private void processMeetingAlertSettingNofity(Message message)
    {
        MeetingAlertSettingNotifyContent meetingAlertSettingNotifyContent = (MeetingAlertSettingNotifyContent)message.content;
        ContentValues alertTimeCV = new ContentValues();
        // The interval is stored under alert_interval_time before the broadcast, which also
        // carries the same value in extra_data.
        alertTimeCV.put("alert_interval_time", Integer.valueOf(meetingAlertSettingNotifyContent.alertTime));
        AppFactory.getSettingDAO().setValue(alertTimeCV);
        Intent intent = new Intent("com.sellelor.uc.action.confAlertTime");
        intent.putExtra("extra_data", meetingAlertSettingNotifyContent.alertTime);
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * 讨论组tag信息跟新通知
     * 
     * @param message
     */
    private void processGroupTagInfoUpdateNotify(Message message)
    {
        GroupTagInfoUpdateContent groupTagInfoUpdateContent = (GroupTagInfoUpdateContent)message.content;
        // The DAO is updated first, then the whole content object goes into extra_data, so
        // receivers get both groupid and tagInfo.
        AppFactory.getDiscussionDAO().updateGroupTag(groupTagInfoUpdateContent.groupid, groupTagInfoUpdateContent.tagInfo);
        Intent intent = new Intent("com.sellelor.uc.action.groupTagUpdate");
        intent.putExtra("extra_data", groupTagInfoUpdateContent);
        BroadcastUtil.sendBroadcast(intent);
    }
    
    /**
     * 讨论组属性变更通知
     * 
     * @param message
     */
    private void processGroupPropertiesNotify(Message message)
    {
    	GroupPropertiesContent groupPropertiesContent = (GroupPropertiesContent)message.content;
    	// Both properties are written for the same group id before the whole content is broadcast.
    	AppFactory.getDiscussionDAO().updateGroupReachCountLimt(groupPropertiesContent.getGroupid(), groupPropertiesContent.reachCountLimit);
    	AppFactory.getDiscussionDAO().updateGroupInviteStatus(groupPropertiesContent.getGroupid(), groupPropertiesContent.onlyAdmininvite);
        Intent intent = new Intent("com.sellelor.uc.action.groupproperties_notify");
        intent.putExtra("extra_data", groupPropertiesContent);
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * 
     * 同步@消息已读条数处理
     * 
     * @param message
     */
    private void processAtMessageReaded(Message message)
    {
        AtMessageReadedContent readedContent = (AtMessageReadedContent)message.content;
        // A null or empty seq list ends processing here, with no At-list request and no broadcast.
        List<Long> seqList = readedContent.getSeqList();
        if (VerifyUtil.isNullOrEmpty(seqList))
        {
            return;
        }
        int resId = readedContent.to.userID;
        long sessionId = 0;
        // scope is the session type's int value and picks one of three ways to derive sessionId,
        // which stays 0 when no branch sets it.
        int scope = SessionType.findByValue(readedContent.getSessionType()).getValue();
        if (scope == SessionType.ConferenceType.getValue())
        {
            // For conferences the to-userID is looked up as a conference, and the chat session id
            // is built from the stored Conference's eventID rather than from resId; if the query
            // fails, sessionId stays 0.
            ReturnMessage returnMessage = AppFactory.getConferenceDAO().queryConference(resId);
            if (returnMessage != null && returnMessage.isSuccessFul() && returnMessage != null)
            {
                sessionId = Message.getChatSessionID(
                    Message.getConversationTypeBySessionType(SessionType.findByValue(readedContent.getSessionType())),
                    (int)((Conference)returnMessage.body).eventID);
            }
        }
        else if(scope == SessionType.ThirdpartyType.getValue())
        {
        	int type = Message.getConversationTypeBySessionType(SessionType.ThirdpartyType, message.serviceId);
        	if(type == Constants.SESSION_TYPE_TODO_TASK)
        	{
        		TudouManager.getInstance().processAtMsgRead(readedContent.getFullId(), message.from.userID, readedContent.getSeqList());
        		return;
        	}
        }
        else
        {
            sessionId = Message.getChatSessionID(Message.getConversationTypeBySessionType(SessionType.findByValue(readedContent.getSessionType())), resId);
        }
        AtMessageMgr.getInstance().requestAtMsgList(sessionId, resId, 1);
        
        if (sessionId > 0)
        {
            // One broadcast is sent per read seq. For example, seqs [10, 11] in session 5 give two
            // broadcasts, (5, 10) and (5, 11).
            for (long seq : seqList)
            {
                BroadcastUtil.sendAtMsgReadedBroadcast(sessionId, seq);
            }
        }
    }

    /**
     * 处理其他终端登录通知
     * 
     * @param seq
     */
    private void processLoginNotify(long seq)
    {
        Intent intent = new Intent("com.sellelor.uc.action.loginnotify");
        // Only the notification's sequence number is forwarded, in extra_data.
        intent.putExtra("extra_data", seq);
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * 处理讨论组显示范围变更Notify
     * 
     * @param groupScopeNotifyContent
     */
    private void processGroupNotifyScope(GroupScopeNotifyContent groupScopeNotifyContent)
    {
        // The scope is stored against the logged-in user's id, then broadcast with the group id
        // and the scope as separate extras.
        AppFactory.getDiscussionDAO().updateDisplayScope(groupScopeNotifyContent.groupid,
            MyApplication.getInstance().getAppUserId(),
            groupScopeNotifyContent.displayScope);
        Intent intent = new Intent("com.sellelor.uc.action.groupscope");
        intent.putExtra("group", groupScopeNotifyContent.groupid);
        intent.putExtra("display_scope", groupScopeNotifyContent.displayScope);
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * 好友关系列表变更Notify
     * 
     * @param msg
     */
    private void processContactsRelationNotify(Message msg)
    {
        ContactsRelationNotifyContent content = (ContactsRelationNotifyContent)msg.content;
        // The contact is looked up once, before the branch, so both operations share it. A null
        // result stops the whole add path, but only the database step of the delete path.
        Contacter contacter = ContacterMgr.getInstance().getContacter(content.contacts);
        // Operations other than 1 and 2 do nothing.
        if (content.operation == 1)// 添加联系人名单
        {
            if (contacter != null)
            {
                // The flag is set and the cache refreshed before the broadcast, and the database
                // write comes after the broadcast.
                contacter.isMyContacter = true;
                ContacterMgr.getInstance().cacheContacterByUserId(contacter.userID, contacter);
                Intent addContacter = new Intent("com.sellelor.uc.action.newContacter");
                addContacter.putExtra("extra_data", content);
                BroadcastUtil.sendBroadcast(addContacter);
                AppFactory.getContacterDAO().saveOrUpdateContacter(contacter);
            }
            else
            {
                LogUtil.i(TAG,"add info is null");
            }
        }
        else if (content.operation == 2)// 从联系人名单中删除
        {
            // The cache removal and the broadcast happen even when no Contacter was found; only
            // the database update needs one.
            ContacterMgr.getInstance().removeMyContacterCache(content.contacts);
            Intent delContacter = new Intent("com.sellelor.uc.action.newContacter");
            delContacter.putExtra("extra_data", content);
            BroadcastUtil.sendBroadcast(delContacter);
            if (contacter != null)
            {
                contacter.isMyContacter = false;
                AppFactory.getContacterDAO().saveOrUpdateContacter(contacter);
            }
            else
            {
                LogUtil.i(TAG, "del info is null");
            }
        }
    }

    /**
     * 处理行程提醒通知消息
     * 
     * @param msg
     */
    private void processTripRemindMsg(Message msg)
    {
        TripRemindContent content = (TripRemindContent)msg.content;
        long eventId = content.getEventId();
        // Event ids of zero or below are dropped before the type is looked at.
        if (eventId <= 0)
        {
            return;
        }

        // Types 1 and 2 store a new TripRemindInfo built from origin, destination and duration.
        // Type 3 clears the stored entry by pushing null. Types 1 to 3 all broadcast
        // tripRemindChanged with the event id. Type 4 only sends an alert broadcast and leaves the
        // stored entry alone. Any other type is ignored.
        switch (content.type)
        {
            case 1:
            case 2:
            {
                TripRemindInfo tripRemindInfo = new TripRemindInfo();
                // origin and dest are dereferenced with no null check, so types 1 and 2 need both
                // present in the content.
                tripRemindInfo.originDesc = content.origin.getDesc();
                tripRemindInfo.originLat = content.origin.getLat();
                tripRemindInfo.originLng = content.origin.getLng();
                tripRemindInfo.destDesc = content.dest.getDesc();
                tripRemindInfo.destLat = content.dest.getLat();
                tripRemindInfo.destLng = content.dest.getLng();
                tripRemindInfo.duration = content.getDuration();
                TripRemindMgr.getInstance().pushRemindInfo(eventId, tripRemindInfo);
                
                Intent newTripRemind = new Intent("com.sellelor.uc.action.tripRemindChanged");
                newTripRemind.putExtra("extra_event_id", eventId);
                BroadcastUtil.sendBroadcast(newTripRemind);
                break;
            }
            case 3:
            {
                TripRemindMgr.getInstance().pushRemindInfo(eventId, null);
                Intent delTripRemind = new Intent("com.sellelor.uc.action.tripRemindChanged");
                delTripRemind.putExtra("extra_event_id", eventId);
                BroadcastUtil.sendBroadcast(delTripRemind);
                break;
            }
            case 4:
            {
                Intent remindAlert = new Intent("com.sellelor.uc.action.tripRemindNotify");
                remindAlert.putExtra("extra_event_id", eventId);
                remindAlert.putExtra("extra_current_datetime", content.getCurrentTime());
                // extra_datetime is filled from getDuration, the same value that types 1 and 2
                // store as duration.
                remindAlert.putExtra("extra_datetime", content.getDuration());
                remindAlert.putExtra("extra_eventname", content.getEventName());
                BroadcastUtil.sendBroadcast(remindAlert);
                break;
            }
            default:
            {
                break;
            }
        }
    }
    /**
     * pc端状态变更Notify
     * 
     * @param msg
     */
    private void processPcStatusNotify(Message msg)
    {
        PCStatusNotifyContent content = (PCStatusNotifyContent)msg.content;
        // client_type is cached for every status notification. The status itself is cached only
        // for clientType 3, under pc_status, or 7, under mac_status. Any other client type updates
        // client_type alone before the broadcast.
        MyApplication.getInstance().pushToCache("client_type", (int)content.clientType);
        if (content.clientType == 3)
        {
            MyApplication.getInstance().pushToCache("pc_status", (int)content.status);
        }
        else if (content.clientType == 7)
        {
            MyApplication.getInstance().pushToCache("mac_status", (int)content.status);
        }
        
        Intent intent = new Intent("com.sellelor.uc.action.pc_status_notify");
        intent.putExtra("extra_data", content);
        BroadcastUtil.sendBroadcast(intent);
    }
    
    private void processPcOnlineSettingNotify(Message msg)
    {
        DnPushPCOnlineSettingNotifyContent content = (DnPushPCOnlineSettingNotifyContent)msg.content;
        // The flag is cached under dnpush_pconline before the broadcast, which also carries the
        // whole content.
        MyApplication.getInstance().pushToCache("dnpush_pconline", content.dnPushFlag);
        
        Intent intent = new Intent("com.sellelor.uc.action.dn_push_pc_online_notify");
        intent.putExtra("extra_data", content);
        BroadcastUtil.sendBroadcast(intent);
    }
    
    private void processGroupWatermarkNotify(Message msg)
    {
        GroupWatermarkNotifyContent content = (GroupWatermarkNotifyContent)msg.content;
        // The watermark is stored for the group before the broadcast carries the whole content.
        AppFactory.getDiscussionDAO().updateWatermark(content.groupid, content.watermark);
        
        Intent intent = new Intent("com.sellelor.uc.action.group_watermark_notify");
        intent.putExtra("extra_data", content);
        BroadcastUtil.sendBroadcast(intent);
    }

}
