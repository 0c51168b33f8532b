/*
 * Holds one conference or event, as loaded from the server or local store, and answers questions
 * about it for the rest of the app. The participant list is the main shared data: each entry's
 * partType (1 user ID, 2 email, 3 phone) decides which lists, strings and JSON arrays it lands in.
 * Identity rests on eventID, which drives hashCode and equals, and also on startTime, which
 * separates occurrences of a recurrent conference. The structured address is parsed lazily from
 * extrasInfo into addressInfoEntity, so getConfAddrFromExtraInfo must run before canGotoBaiDuMap
 * or getExtrasInfoJson can see an address. Times are in seconds, and local state and cancellation
 * are worked out from them against the current clock.
 */
package com.sellelor.uc.biz.conf;

import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.recurrent.ParseRecurrentTime;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfTime;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conference Entity
 */
public class Conference implements Serializable, Cloneable, Comparable<Conference> {
    private static final long serialVersionUID = 4693981652476538833L;

    public static final String TAG = Conference.class.getSimpleName();

    public int confID; // 会议ID，新版无效

    public String externalId;//会议id，唯一标识一个会议

    public long eventID; // 活动ID

    public int  eventSource = 0; // 会议来源（0：云会议，默认值  1：非云会议）

    public boolean   isEffective   = true;  //是否有效

    public long oriStartTime;//原会议开始时间

    public long parentEventId;

    public String  confName; // 会议主题

    public int     speakerUserID    = 0; // 主会场发言人ID

    public int     categories;      // 活动分类(0:一般会议,1:重要会议)

    public boolean importance;      //重要活动

    public long confDate;         //会议日期

    public long startTime;       // 活动开始时间，自1970-01-01 UTC起的秒数值

    public long endTime;         // 活动结束时间，自1970-01-01 UTC起的秒数值

    public int hosterID;         // 创建者UserID

    public String   hosterName  ; //主持人名称

    public String hosterPwd; // 主持人验证码

    public String   confPwd  ; // 会议密码

    public String confAddress; // 会议地点

    public String confDesc; // 会议描述

    public String timezone; // 会议日期所在时区

    public String rooms;

    public String extrasInfo;//work会议地点结构

    /**
     * confState is the value that isCanceled and equalsByContent-style checks rely on; 5 here is
     * the cancel marker tested by isCanceled, while getConfState computes states 1 to 4 locally
     * from the times and does not read this field.
     */
    public int confState;//会议状态  1、代表未开始   2、代表准备中   3、代表进行中   4、代表已结束   5、代表已取消
    /**
     * 服务器取出的状态码(值同confState)，其中值5表示已取消
     * 不能直接用来判断会议是否已被取消
     */
    public int gnetState;

    public int relateDiscussionID = 0; // 关联讨论组ID

    public boolean isLocked = false; // 是否锁定

    public int language; //语言

    public boolean isRecurrent = false; // 是否周期会议(默认false)

    public boolean isGnetConf; // 新老会议标识

    public boolean isWholeDayConf; //是否全天会议
    public boolean isInstantConf; //是否即时会议

    public boolean isVirtual = false; // 是否为虚拟会议

    /**
     * Entries are dispatched on partType: 1 uses userID and realName, 2 uses email, 3 uses
     * phoneContacter; helpers below skip types they do not handle, and several treat a null or
     * empty list as "no data" and return null.
     */
    public List<ConferencePart> partList; //参会人列表

    public List<RecurrentConfTime> recurrentTimeList; //周期活动时间列表
    
    public List<RecurrentConfExclude> reConfExcludeList; //周期排除掉的列表
    
    public RecurrentConfProperty recurrentprop; //周期特性
    
    public int      userOption; //[非个人数据] 用户备注
    
    public long     lastUpdateTime; //记录更新时间
   
    public long lastSyncDate;  //外部会议的时间戳，用于增量同步

    /**
     * Bit value 4 marks a changed weekly repeat pattern and is read by isChangedCycleRole; other
     * bits are not interpreted in this class.
     */
    public int      updFlag; //标志位，用于标识哪些字段被重新修改了
    
    public int inviteState;    //新增与会者状态保存

    public boolean allow_ext_attend = true; // 是否允许外部人员参加
    
    public int billingCode; //账号（云会议组织方的账号）

    public String resInfos; //会议相关资源

    public long localUpdateTime; //保存最新更新时间

    public long thirdAppId;

    public long thirdSubId;

    public long thirdSubType;

    /**
     * Short one-line form for logs, limited to the identifying fields and the subject; it ends
     * with a newline.
     */
    public String printSimpleConfInfo () {
        StringBuilder str = new StringBuilder();
        str.append(" eventId=").append(eventID).append(" eventSource=").append(eventSource).append(",externalId=")
                .append(externalId).append(",confName=").append(confName).append("\n");
        return str.toString();
    }

    @Override
    public String toString () {
        StringBuilder str = new StringBuilder();
        str.append("Conference [confID=").append(confID).append(", parentEventID=").append(parentEventId)
                .append(", eventID=").append(eventID)
                .append(", externalId=").append(externalId)
                .append(", eventSource=").append(eventSource)
                .append(", lastSyncDate=").append(lastSyncDate)
                .append(", confName=").append(confName)
                .append(", confDate=").append(confDate).append(", startTime=").append(startTime)
                .append(", endTime=").append(endTime).append(", hosterID=").append(hosterID).append(", hosterName=")
                .append(hosterName).append(", hosterPwd=").append(hosterPwd)
                .append(", confPwd=").append(confPwd).append(", confAddress=")
                .append(confAddress).append(", confDesc=").append(confDesc)
                .append(", timezone=").append(timezone).append(", confState=")
                .append(confState).append(", relateDiscussionID=").append(relateDiscussionID)
                .append(", isGnetConf=").append(isGnetConf).append(", isAllowHardware=").append(isAllowHardware)
                .append(", isAllowBox=").append(isAllowBox).append(", isAllowLync=").append(isAllowLync)
                .append(", isWholeDayConf=").append(isWholeDayConf).append(", isRecurrent=")
                .append(isRecurrent).append(", isInstantConf=").append(isInstantConf).append(", isLocked=").append(isLocked)
                .append(", speakerUserID=").append(speakerUserID).append(", recurrentprop=").append(recurrentprop)
                .append(", billingCode=").append(billingCode).append(", localUpdateTime=").append(localUpdateTime)
                .append(", partList=").append(partList != null ? Arrays.toString(partList.toArray()) : null)
                .append(", reConfExcludeList=").append(reConfExcludeList != null ? Arrays.toString(reConfExcludeList.toArray()) : null)
                .append(", rooms=").append(rooms).append("]\n");
        return str.toString();
    }

    /**
     * 判断是否可以跳转到百度地图
     * @return true标识可以跳转并在百度地图上显示地点详细信息，反之不显示
     * @see ConfAddress#isOutsideType()
     */
    public boolean canGotoBaiDuMap() {
        // The extras string must exist before the parsed address is consulted, so a conference
        // with no extras never offers the map even if an address object was set elsewhere.
        if (TextUtils.isEmpty(extrasInfo)) {
            return false;
        }
        // addressInfoEntity is only filled by getConfAddrFromExtraInfo, so this is false until
        // that method has run successfully.
        if (addressInfoEntity == null) {
            return false;
        }
        if (addressInfoEntity.isOutsideType()) {
            return true;
        }
        return false;
    }

    /**
     * Cached parse result of extrasInfo; set to null when parsing fails and left unchanged when
     * extrasInfo is empty.
     */
    public ConfAddress addressInfoEntity;

    @Override
    public int compareTo(Conference another) {
        int flag = 0;
        if (another == null || this.startTime < another.startTime) {
            flag = -1;
        } else if(this.startTime > another.startTime) {
            flag = 1;
        } else {
            if (this.eventID < another.eventID) {
                flag = -1;
            } else if(this.eventID > another.eventID) {
                flag = 1;
            } else {
                flag = 0;
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // Built only from eventID, so two conferences that equals treats as the same (which always
        // share eventID) get the same hash; recurrent occurrences with different startTime share a
        // hash but stay unequal. Example: eventID 5 gives 31*(31+5)+0 = 1116.
        return 31 * (31 + (int) getIdentify()) + (int) (getIdentify() >> 32);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // The exact-class check means a subclass instance never equals a plain Conference, even
        // with the same IDs.
        if (this.getClass() != o.getClass()) {
            return false;
        }
        if (this == o) {
            return true;
        }

        Conference conf = (Conference) o;
        // A recurrent and a non-recurrent conference are never equal, whatever their IDs.
        if ((!conf.isRecurrent && this.isRecurrent) || (conf.isRecurrent && !this.isRecurrent)) {
            return false;
        }

        if (!conf.isRecurrent) {
            return conf.eventID == this.eventID;
        }
        // For recurrent conferences each occurrence shares eventID, so startTime is what tells two
        // occurrences apart.
        return conf.eventID == this.eventID && conf.startTime == this.startTime;
    }

    public String getConferencePartString() {
        // An empty or missing list yields the empty string rather than null.
        String result = "";
        if (partList != null && partList.size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (ConferencePart conferencePart : partList) {
                // 1: 用户ID参会人, 2: 自定义(邮箱)参会人
                switch (conferencePart.partType) {
                    case 1: {
                        builder.append(conferencePart.userID);
                        break;
                    }
                    case 2: {
                        builder.append(conferencePart.email);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The separator is added for every entry, including types that wrote nothing, so
                // such an entry leaves an empty field between separators.
                builder.append(";");
            }
            // Drops only the final separator; user 7 followed by email x gives "7;x".
            result = builder.substring(0, builder.length() - 1);
            LogUtil.i(TAG, String.format("ConferencePart : %s", result));
        } else {
            LogUtil.w(TAG, "getConferencePartString -> partList is empty !!!");
        }
        return result;
    }

    public JSONArray getConferencePart() {
        // Returns null, not an empty array, when there are no participants.
        if (null != partList && partList.size() > 0) {
            JSONArray partJA = new JSONArray();
            try {
                for (ConferencePart part : partList) {
                    JSONObject partJO = new JSONObject();
                    partJO.put("type", part.partType);
                    // For an email participant the address fills both user and name; any other
                    // type gets an object holding only its type.
                    if (part.partType == 1) {
                        partJO.put("user", String.valueOf(part.userID));
                        partJO.put("name", part.realName);
                    } else if (part.partType == 2) {
                        partJO.put("user", part.email);
                        partJO.put("name", part.email);
                    }

                    partJA.put(partJO);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "getConferencePart Json exception: " + e);
            }
            return partJA;
        } else {
            LogUtil.w(TAG, "getConferencePart->parts.len less than 0, parts = %s", partList);
        }
        return null;
    }

    public JSONArray getPhoneAttendeeArrayList() {
        // The array is created up front but only returned when the list is non-empty; a list with
        // no phone entries yields an empty array, while a null or empty list yields null.
        JSONArray attendeeJA = new JSONArray();
        if (null != partList && partList.size() > 0) {
            for (ConferencePart part : partList) {
                // 3: 电话参会人
                if (part.partType == 3) {
                    JSONObject attendeeJ = new JSONObject();
                    try {
                        // Phone entries without a contact object are skipped, so the result can be
                        // shorter than the number of type 3 parts.
                        if (null != part.phoneContacter) {
                            attendeeJ.put("phone", part.phoneContacter.getMeetingPhoneNum());
                            attendeeJ.put("name", part.phoneContacter.getDisplayName());
                            attendeeJ.put("email", part.phoneContacter.getEmail());
                            attendeeJA.put(attendeeJ);
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "getPhoneAttendeeArrayList json exception: " + e);
                    }
                }
            }
        } else {
            LogUtil.w(TAG, "getPhoneAttendeeArrayList->parts.len less than 0, parts = %s", partList);
            return null;
        }
        return attendeeJA;
    }

    /**
     * Builds fresh PhoneContacter objects holding only the phone number, display name and email,
     * so edits to the result do not touch the participants' own contact objects.
     */
    public List<PhoneContacter> getPhoneBookList() {
        List<PhoneContacter> contacterList = new ArrayList<>();
        if (null != partList && partList.size() > 0) {
            for (ConferencePart part : partList) {
                if (part.partType == 3) {
                    PhoneContacter contacter = new PhoneContacter();
                    if (null != part.phoneContacter) {
                        contacter.setMeetingPhoneNum(part.phoneContacter.getMeetingPhoneNum());
                        contacter.setDisplayName(part.phoneContacter.getDisplayName());
                        contacter.setEmail(part.phoneContacter.getEmail());
                        contacterList.add(contacter);
                    }
                }
            }
        } else {
            LogUtil.e(TAG, "partList is null");
            // Null signals a missing or empty list; a list with no phone entries still returns an
            // empty list.
            return null;
        }
        return contacterList;
    }

    /**
     * Collects email participants as external contacts; returns null when there are no
     * participants at all, but an empty list when none are email type.
     */
    public List<ExternalContact> getExternalContactList() {
        if (null != partList && partList.size() > 0) {
            List<ExternalContact> externalContactlist = new ArrayList<ExternalContact>();
            for (ConferencePart part : partList) {
                if (part.partType == 2) {
                    ExternalContact contacter = new ExternalContact((byte) 2, part.email);
                    externalContactlist.add(contacter);
                }
            }
            return externalContactlist;
        }
        return null;
    }

    /**
     * Never returns null: a missing or empty list gives an empty list. Each user-ID participant is
     * resolved through the ContacterMgr singleton, and whatever it returns for that ID is added as
     * is.
     */
    public List<Contacter> getConventionerList() {
        List<Contacter> conventionerList = new ArrayList<Contacter>();
        if (null == partList || partList.size() <= 0) {
            return conventionerList;
        }
        for (ConferencePart part : partList) {
            if (part.partType == 1) {
                conventionerList.add(ContacterMgr.getInstance().getContacter(part.userID));
            }
        }
        return conventionerList;
    }

    /**
     * Same email filter as getExternalContactList, but a missing or empty list gives an empty list
     * instead of null; the part's own type, always 2 here, is passed to the contact.
     */
    public List<ExternalContact> getCustomConventionerList() {
        List<ExternalContact> contactList = new ArrayList<>(0);
        if (null != partList && partList.size() > 0) {
            for (ConferencePart part:partList) {
                if (part.partType == 2) {
                    ExternalContact contact = new ExternalContact(part.partType, part.email);
                    contactList.add(contact);
                }
            }
        }
        return contactList;
    }

    /**
     * Same copy as getPhoneBookList, with the null-contact check folded into the filter; null is
     * returned only when the list itself is missing or empty.
     */
    public List<PhoneContacter> getCustomPhonePartList() {
        List<PhoneContacter> contacterList = new ArrayList<PhoneContacter>();
        if (null != partList && partList.size() > 0) {
            for (ConferencePart part : partList) {
                if (part.partType == 3 && null != part.phoneContacter) {
                    PhoneContacter contacter = new PhoneContacter();
                    contacter.setDisplayName(part.phoneContacter.getDisplayName());
                    contacter.setMeetingPhoneNum(part.phoneContacter.getMeetingPhoneNum());
                    contacter.setEmail(part.phoneContacter.getEmail());
                    contacterList.add(contacter);
                }
            }
        } else {
            return null;
        }
        return contacterList;
    }


    public void createConfDate(){
        // Rounds startTime down to the start of its UTC day; for example startTime 90000 gives
        // 90000 - 3600 = 86400.
        this.confDate = this.startTime - this.startTime % 86400;
    }

    /**
     * 是否是组织者本人
     *
     * @param userID 用户ID
     * @return true代表是，false代表不是
     */
    public boolean isOwenConf(int userID) {
        return userID == this.hosterID;
    }

    /**
     * 获取参会人员对会议的邀请状态
     * -1表示：未参加该会议（或者不在参会名单中而不能参加该会议）
     * 0表示：参与该会议
     * 1表示：拒绝该会议
     */
    public int getPartInviteState(int userID) {
        // Scans for the first participant whose userID matches; with no list or no match the
        // result stays -1.
        int state = -1;
        if(VerifyUtil.isNullOrEmpty(this.partList)) {
            LogUtil.w(TAG, " eventId :  " +this.eventID + " partList is null");
            return state;
        }
        for(ConferencePart conferencePart : partList){
            if(conferencePart.userID == userID){
                state = conferencePart.inviteState;
                break;
            }
        }
        return state;
    }

    /**
     * 是否在参会名单中
     * @return
     */
    public boolean containsPart(int userID) {
        // Any state of 0 or above counts, so a participant who declined (state 1) is still on the
        // list.
        return getPartInviteState(userID) >= 0 ? true : false;
    }

    /**
     * 获取会议是否取消
     * 会议状态为"已取消"或会议对"userID"取消时，此方法为true
     * @return
     */
    public boolean isCanceled(int userID) {
        // Order matters: a cancel state wins over everything, then the host is never treated as
        // canceled, then any listed participant is not; a user who is neither host nor listed sees
        // the conference as canceled.
        if (5 == confState) {
            return true;
        } else if (hosterID == userID) {
            return false;
        } else if (containsPart(userID)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取会议Identify，返回eventID
     * @return
     */
    public long getIdentify() {
        // eventID is the identity used by hashCode; startTime is not part of it.
        return eventID;
    }

    /**
     * 获取会议Key<br>
     */
    public long getConfKey() {
        // Puts eventID in the upper 32 bits and startTime in the lower bits; eventID 3 and
        // startTime 100 give 12884901888 + 100 = 12884901988.
        return eventID << 32 | startTime;
    }

    @Override
    public Object clone() {
        Object obj = null;
        try {
            // The class implements Cloneable, so Object.clone returns a shallow copy in which
            // lists and nested objects are shared with this instance.
            obj = super.clone();
        }
        catch (CloneNotSupportedException e) {
            LogUtil.w(TAG, "clone failed", e);
            // Fallback copy built field by field; lists and recurrence data are assigned by
            // reference, so they are shared just as in the shallow clone.
            Conference conf = new Conference();
            conf.categories = categories;
            conf.confAddress = confAddress;
            conf.confDate = confDate;
            conf.confDesc = confDesc;
            conf.confID = confID;
            conf.confName = confName;
            conf.confPwd = confPwd;
            conf.confState = confState;
            conf.endTime = endTime;
            conf.eventID = eventID;
            conf.hosterID = hosterID;
            conf.hosterName = hosterName;
            conf.hosterPwd = hosterPwd;
            conf.isGnetConf = isGnetConf;
            conf.isInstantConf = isInstantConf;
            conf.isLocked = isLocked;
            conf.isRecurrent = isRecurrent;
            conf.isWholeDayConf = isWholeDayConf;
            conf.language = language;
            conf.lastUpdateTime = lastUpdateTime;
            conf.partList = partList;
            conf.reConfExcludeList = reConfExcludeList;
            conf.recurrentprop = recurrentprop;
            conf.relateDiscussionID = relateDiscussionID;
            conf.speakerUserID = speakerUserID;
            conf.startTime = startTime;
            conf.timezone = timezone;
            conf.userOption = userOption;
            conf.localUpdateTime = localUpdateTime;
            conf.roomId = roomId;
            conf.importance = importance;
            conf.allow_ext_attend = allow_ext_attend;
            conf.rooms = rooms;
            conf.isAllowHardware = isAllowHardware;
            conf.isAllowBox = isAllowBox;
            conf.isAllowLync = isAllowLync;

            obj = conf;
        }
        return obj;
    }

    /**
     * 本地计算会议状态
     * @return 1:未开始, 2:准备中(距开始不超过15分钟), 3:进行中, 4:已结束
     */
    public int getConfState() {
        // Converted to seconds because startTime and endTime hold seconds since the epoch.
        long currentTime = System.currentTimeMillis() / 1000;
        LogUtil.i(TAG, "localCalculateConfstate->startTime:" + startTime + ", endTime: " + endTime);
        // Exactly at endTime the state is still 3, since only a time strictly after endTime counts
        // as ended.
        if (currentTime > endTime) {
            return 4;
        } else if (currentTime >= startTime) {
            return 3;
        } else {
            long distance = startTime - currentTime;
            // 900 seconds is the 15-minute preparation window: a start 600 seconds away gives 2, a
            // start 1000 seconds away gives 1.
            if (distance <= 900L) {
                return 2;
            } else if (distance > 900L) {
                return 1;
            }
        }
        return 3;
    }

    /**
     * 取周期性会议进行时加入提醒时间，不配置或无周期特件则为默认值1个月
     * @return
     */
    public long getRecurrentTimestamp() {
        // Values are seconds. The default 2592000 (30 days) is used with no recurrence data and
        // for types 0, 1 and any unknown type; types 2 and 3 use twelve times that, and types 4
        // and 5 use one hundred twenty times that.
        if (recurrentprop != null) {
            switch (recurrentprop.recurrentType) {
                case 0:
                    return 2592000L;
                case 1:
                    return 2592000L;
                case 2:
                case 3:
                    return 31104000L;
                case 4:
                case 5:
                    return 311040000L;
                default:
                    return 2592000L;
            }
        }
        return 2592000L;
    }

    /**
     * 获取参会人列表成员数
     * @return
     */
    public int getConfPartSize() {
        // Treats a missing list as zero participants, which lets equalsByContent compare sizes
        // without null checks.
        return partList != null ? partList.size() : 0;
    }

    /**
     * 比较数据库中的字段
     * 该方法不能作为判断两个Conference是否相等的方法，仅适用于比较服务器拉取的周期会议临近会议是否改变
     * @param other
     * @return ture:代表字段一致, false:仅代表所比较的字段不一致
     */
    public boolean equalsByContent(Conference other) {
        if (null == other) {
            return false;
        }
        // Each later comparison is skipped once an earlier one has failed; StringUtil.equal
        // handles the string fields.
        boolean bRet = StringUtil.equal(this.confAddress, other.confAddress);
        bRet = bRet && StringUtil.equal(this.confDesc, other.confDesc);
        bRet = bRet && StringUtil.equal(this.confName, other.confName);
        bRet = bRet && this.endTime == other.endTime;
        bRet = bRet && this.startTime == other.startTime;

        // check the conference part
        if (Math.abs(this.getConfPartSize() - other.getConfPartSize()) > 1) {
            return false;
        }
        return bRet;
    }

    public boolean isEmptyExternalId () {
        // The literal text "null", in any case, is treated as missing as well as a null or
        // empty-per-VerifyUtil value.
        if (VerifyUtil.isNull(externalId)) return true;
        if ("null".equalsIgnoreCase(externalId)) return true;

        return false;
    }
    /**
     * 从CONFERENCE的EXTRAS_INFO解析出地址结构实例
     */
    public ConfAddress getConfAddrFromExtraInfo() {
        // With empty extras nothing is parsed and the earlier cached value, possibly null, is
        // returned as is.
        if (!TextUtils.isEmpty(extrasInfo)) {
            addressInfoEntity = new ConfAddress();
            try {
                // extrasInfo is stored URL-encoded, so it is decoded before JSON parsing.
                String encodeStr = StringUtil.urlDecode(extrasInfo);
                JSONObject extraJO = new JSONObject(encodeStr);
                // If there is no "address" object this is null, the next line throws, and the
                // general catch below clears the cache.
                JSONObject addressJO = extraJO.optJSONObject("address");

                addressInfoEntity.type = addressJO.optInt("type");
                addressInfoEntity.name = addressJO.optString("name");
                addressInfoEntity.address = addressJO.optString("location");
                // Coordinates are only set when present, so absent ones keep ConfAddress's own
                // default.
                if(addressJO.has("latitude")){
                    addressInfoEntity.latitude = addressJO.optDouble("latitude");
                }
                if(addressJO.has("longitude")){
                    addressInfoEntity.longitude = addressJO.optDouble("longitude");
                }
            } catch (JSONException e) {
                LogUtil.w(TAG, " getConfAddrFromExtraInfo->JSONException.%s", e.toString());
                addressInfoEntity = null;
            } catch (Exception e) {
                LogUtil.w(TAG, " getConfAddrFromExtraInfo->Exception.%s", e.toString());
                addressInfoEntity = null;
            }
        }
        return addressInfoEntity;
    }

    /**
     * 保存地址信息到json的extra_info并返回
     * @return
     */
    public JSONObject getExtrasInfoJson() {
        // Writes the same shape that getConfAddrFromExtraInfo reads; addressInfoEntity must be
        // non-null before calling, since it is read without a check.
        JSONObject json = new JSONObject();
        try {
            JSONObject addressJson = new JSONObject();
            addressJson.put("type",addressInfoEntity.type);
            addressJson.put("name",addressInfoEntity.name);
            addressJson.put("location",addressInfoEntity.address);
            addressJson.put("location",addressInfoEntity.address);
            // Negative coordinates are left out of the JSON, so a reader sees them as absent.
            if(addressInfoEntity.latitude>=0.0){
                addressJson.put("latitude",addressInfoEntity.latitude);
            }
            if(addressInfoEntity.longitude>=0.0){
                addressJson.put("longitude",addressInfoEntity.longitude);
            }
            json.put("address",addressJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }


    /**
     * Read by isVideoRoomConf, where empty, "0" and "null" all mean there is no video room.
     */
    public String roomId; //视频会议房间号
    /**
     * 是否是视频会议
     * @return ：true - 是，false - 不是
     */
    public boolean isVideoRoomConf () {
        //0/null标识非视频会议
        return !TextUtils.isEmpty(roomId) && !"0".equals(roomId) && !"null".equalsIgnoreCase(roomId);
    }

    public long getValidFirstStartTime() {
        // Recurrent conferences ask the ParseRecurrentTime singleton for the effective start
        // computed from this conference; others return startTime as is.
        return !isRecurrent ? startTime : ParseRecurrentTime.getInstance().getRecurrentConfEffectiveTime(this);
    }


    /**
     * 判断周期性会议是否已被组织者修改周期周内的重复模式<br>
     * （例：每周周五，被修改为每周周三）
     * @return
     */
    public boolean isChangedCycleRole () {
        // The flag is ignored for non-recurrent conferences, so they always report no change.
        if ( ! isRecurrent) {
            return false;
        }

        // 4: 重复模式已修改标志位
        return (updFlag & 4) != 0;
    }

    /**
     * 判断两个周期性会议的周期周内的重复模式是否相同<br>
     * （例：每周周五，被修改为每周周三）
     * @param conf
     * @return ture表示相同，false相反
     */
    public boolean isSameCycleRole (Conference conf) {
        // Both sides must be recurrent; a null argument or any one-off conference gives false.
        if (conf == null || !this.isRecurrent || !conf.isRecurrent) {
            return false;
        }

        if (this.startTime != conf.startTime || this.endTime != conf.endTime) {
            return false;
        }

        // A missing timezone on either side counts as a mismatch, even if both are null.
        if (this.timezone == null || conf.timezone == null || !this.timezone.equals(conf.timezone)) {
            return false;
        }

        // repeatEndTime is compared explicitly on top of recurrentprop.equals, so two properties
        // must agree on both to count as the same rule.
        if (this.recurrentprop == null || conf.recurrentprop == null ||
                !this.recurrentprop.equals(conf.recurrentprop) ||
                this.recurrentprop.repeatEndTime != conf.recurrentprop.repeatEndTime) {
            return false;
        }

        return true;
    }
    //allow conference and meeting room link
    public boolean isAllowHardware;
    // allow conference and whiteboard link
    public boolean isAllowBox;
    // allow conference and screen sync
    public boolean isAllowLync;
}
