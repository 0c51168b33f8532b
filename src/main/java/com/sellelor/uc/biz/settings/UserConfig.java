/*
 * Holds per-user feature switches and limits. Most switches are ints where 0 turns a feature off
 * and any other value turns it on, and the canXxx methods read them. The limit getters and
 * getCalendarAlarmMinutes replace unset or invalid values with defaults. Being Serializable, it
 * travels with the UserInfo that holds it.
 */
package com.sellelor.uc.biz.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * app general settings
 * <ul>
 * <li>Description:
 * <p>
 * this class is used to define some configuration switches
 * </p>
 */
public class UserConfig implements Serializable {
    /**
     * With an explicit value, streams written by a class with different fields still deserialize.
     * Fields absent from such a stream come back as 0, false or null rather than the initializers
     * below, because deserialization does not run this class's field initializers.
     */
    private static final long serialVersionUID = 6762245245444534709L;
    public int cloudDiskType = 0; // 云盘类型
    public int todoTaskType = 0; // 任务类型
    /**
     * Most features start enabled (2) and some disabled (0); the checks in this class only
     * distinguish zero from non-zero.
     */
    public int imType = 2; // im类型
    public int calendarType = 2; // 日程类型
    public int confType = 2; // 会议类型
    public int callType = 2; // 呼叫类型
    public int appCenterType = 2; // 应用中心
    public int appMomentsType = 2;// 朋友圈
    public int appScanType = 2;// 扫一扫
    private int pbxType = 0; // 企业电话类型
    public int cloud_meeting = 2; // 网络会议
    public int meeting_room = 2; // 会议预约
    public int meeting_email_participant = 2; // 邀请邮件参与人
    /**
     * -1 marks unset; getCalendarAlarmMinutes then answers 3.
     */
    public int calendar_alarm_second = -1; // 日程提醒到s
    public int document = 2; // 文档
    public int bbs_task_receive = 2; // 接收任务bbs提醒
    public int conf_call_forward = 0; // 会议呼叫转移
    private int pbx_call_forward = 0; // 企业公网转发
    public int trip_remind = 0; // 行程提醒
    public int broadcast_station = 0; // 广播电台
    public int chat = 2; // 一人一号
    public int hardware_video = 0; // 硬终端视频
    public int hardware_box = 0; // 硬终端广播盒子
    public int join_conf_lync = 0; // lync在会议中
    public List<String> hardwareIPList = new ArrayList<String>(); // 硬件广播盒子的ip列表
    public String pbxToken;
    public String pbxDeveloperKey;

    public boolean isAllowChangePwd = true;
    // UC登录(使用账号登录)时，是否需要账号加上特殊后缀
    public boolean loginNameUseSuffix;
    public String loginNameSuffix;
    // 群组最多创建数目
    public int groupCountLimit = 500;
    // 群组成员上限（普通）
    public int groupMemberLimit = 1000;
    // 群组成员上限 （小群聊）
    public int smallMemberLimit = 200;

    /**
     * Each of the field-based checks returns true for any non-zero value, so 1 and 2 behave the
     * same here.
     */
    public boolean canUseIM() {
        return imType != 0;
    }

    public boolean canUseCalendar() {
        return calendarType != 0;
    }

    public boolean canUseConf() {
        return confType != 0;
    }

    public boolean canUseCall() {
        return callType != 0;
    }

    public boolean canUseAppCenter() {
        return appCenterType != 0;
    }

    public boolean canUseAppMoments() {
        return appMomentsType != 0;
    }

    public boolean canUseScan() {
        return appScanType != 0;
    }

    public boolean canUsePBX() {
        return false;
    }

    public boolean canUseCloudMeeting() {
        return cloud_meeting != 0;
    }

    public boolean canUseMeetingRoom() {
        return meeting_room != 0;
    }

    public boolean canInivitEmailParticipant() {
        return meeting_email_participant != 0;
    }

    public boolean canUseDocument() {
        return document != 0;
    }

    public boolean canUseTudou() {
        return todoTaskType != 0;
    }

    public boolean canReceiveTaskBBS() {
        return bbs_task_receive != 0;
    }

    public boolean canUserTripRemind() {
        return trip_remind != 0;
    }
    
    public boolean canConfForward() {
        return conf_call_forward != 0;
    }

    public boolean canPbxForward() {
        return false;
    }

    public boolean canBroadcastStation() {
        return broadcast_station != 0;
    }

    public boolean canChat() {
        return chat != 0;
    }
    
    public boolean canHardwareVideo() {
        return hardware_video != 0;
    }
    
    public boolean canHardwareBox() {
        return hardware_box != 0;
    }
    
    public boolean canAllowLync() {
        return join_conf_lync != 0;
    }
    
    public boolean canUseCloud() {
        return cloudDiskType != 0;
    }
    
    /**
     * Non-positive values, including the 0 that an older serialized form yields, fall back to
     * defaults: groupCountLimit 0 gives 500, groupMemberLimit 0 gives 1000 and smallMemberLimit 0
     * gives 200.
     */
    public int getGroupCountLimit() {
        return groupCountLimit > 0 ? groupCountLimit : 500;
    }
    
    public int getGroupMemberLimit() {
        return groupMemberLimit > 0 ? groupMemberLimit : 1000;
    }
     
    public int getSmallMemberLimit() {
        return smallMemberLimit > 0 ? smallMemberLimit : 200;
    }

    /**
     * Integer division truncates, so 90 seconds gives 1 minute and 59 gives 0; any negative value
     * gives 3.
     */
    public int getCalendarAlarmMinutes() {
        return calendar_alarm_second >= 0 ? (calendar_alarm_second / 60) : 3;
    }

    @Override
    public String toString() {
        return "UserConfig{" + "cloudDiskType=" + cloudDiskType + "todoTaskType=" + todoTaskType
                        + ", imType=" + imType + ", calendarType=" + calendarType + ", confType="
                        + confType + ", callType=" + callType + ", appCenterType=" + appCenterType
                        + ", appMomentsType=" + appMomentsType + ", appScanType=" + appScanType
                        + ", pbxType=" + pbxType + ", isAllowChangePwd=" + isAllowChangePwd
                        + ", loginNameUseSuffix=" + loginNameUseSuffix + ", loginNameSuffix='"
                        + loginNameSuffix + '\'' + ", groupCountLimit=" + groupCountLimit
                        + ", groupMemberLimit="+groupMemberLimit
                        + ", calendar_alarm_second = " + calendar_alarm_second
                        + '}';
    }

}
