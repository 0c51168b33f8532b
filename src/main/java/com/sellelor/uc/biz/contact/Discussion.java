/*
 * Models a group chat with its members, type, flags and settings, and maps it to a chat session ID
 * and to a GroupEntity. The is_display code selects the group type, which getChatSessionID turns
 * into a session type. state is a bit set read by isEnd, isInCall and isBigGroup. Equality and
 * hash use ID alone with an exact class match, while compareTo sorts by realPinyin: empty names
 * last, "#" after real names, and the localized project-follow entry first.
 */
package com.sellelor.uc.biz.contact;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Discussion implements Serializable, Comparable<Discussion>
{
    private static final long serialVersionUID = -8298886757844542358L;

    public int ID;
    public String name; // 显示名
    public byte nameFlag;// 名称标记,0:用户未改过名称
    public String namePinyin;
    public String realPinyin;
    public int count;
    public int[] memberIds; // 成员编号
    public List<MemberInfo> memberList;
    public long createTime; // 创建时间
    public int ownerId; // 群主id
    public String avatarUrl;
    public boolean joinState; // true:已加入群,false:未加入群
    public int siteID;

    public boolean isOwnerQuit;//群主已退群(对我来说就是群已解散)
    public String statusInfo;
	public String tag_info;
    /**
     * 状态<p/>
     * 0-bit：已结束<br/>
     * 1-bit：正在通话<br/>
     * 2-bit：大群
     */
    public int state;
    public int mountId;
    public int is_display;//1:是项目群0:隐藏群,2:是多人群,3:是云盘群
    public int isTop;//是否置顶
    public int eventId;//群相关事件ID

    public int msgNotDisturb ;//消息免受打扰
    public int updateVersion ;
    public int alert_switch;//1开启 0关闭
    public int remindTime; // 群消息提醒周期
    public int onlyAdminInvite; // 仅管理员邀请
    public int external_type;//外部群的标识
    public int rule;
    public int watermark;//水印
    public int reachCountLimit;//是否达到人数限制
    public int inviteStatus; // 外部群邀请状态
    @Override
    public int compareTo(Discussion another) {
        if (another == null) {
            return -1;
        }
        
        if (TextUtils.isEmpty(this.realPinyin)) {
            return TextUtils.isEmpty(another.realPinyin) ? 0 : 1;
        }
        
        if (TextUtils.isEmpty(another.realPinyin)) {
            return -1;
        }
        
        if (this.realPinyin.equals(another.realPinyin)) {
            return 0;
        }
        
        if (this.realPinyin.equals("#")) {
            return 1;
        }
        
        if (another.realPinyin.equals("#")) {
            return -1;
        }

        //需关注的项目群排在最前面
        String sysProjectGroup = MyApplication.getInstance().getString(R.string.project_team_need_follow);
        // The resource string is fetched on every comparison; it sorts before every other
        // non-empty pinyin, e.g. against "abc" it gives -1, and against "#" the earlier "#" rules
        // already place it first.
        if (this.realPinyin.equals(sysProjectGroup)) {
            return -1;
        } else if (another.realPinyin.equals(sysProjectGroup)) {
            return 1;
        }

        // Case is ignored, so "abc" and "ABC" tie at 0.
        return this.realPinyin.compareToIgnoreCase(another.realPinyin);
    }
    
    /**
     * {@inheritDoc}
     */
    
    public String toString() {
        StringBuilder builder = new StringBuilder();
        
        builder.append("ID=" + ID);
        builder.append(",name =" + name);
        builder.append(",count =" + count);
        builder.append(",namePinyin = " + namePinyin);
        builder.append(",createTime =" + createTime);
        builder.append(",avatarUrl = " + avatarUrl);
        builder.append(",joinState =" + joinState);
        builder.append(",siteId = " + siteID);
        
        return builder.toString();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ID;
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class and an equal ID; every other field is ignored.
        return obj != null && !(this.getClass() != obj.getClass()) && ID == (((Discussion) obj).ID);
    }

    /**
     * 是否大群
     *  state--- 0x1:结束 , 0X02:通话 , 0x04:大群
     * @return true/false
     */
    public boolean isBigGroup() {
        // Tests bit 0x4; e.g. state 6 (0x2 plus 0x4) is a big group that is in a call and not
        // ended.
        return ((this.state & 4) == 4);
    }

    /**
     * 是否为隐藏群
     * @return true/false
     */
    public boolean isHiddenGroup() {
        return is_display == 0;
    }

    /**
     * 是否为项目群
     * @return true/false
     */
    public boolean isProjectGroup() {
        return is_display == 1;
    }
    /**
     * 是否为云盘群
     * @return true/false
     */
    public boolean isCloudFileGroup() {
        return is_display == 3;
    }

    /**
     * 是否为多人群
     * @return true/false
     */
    public boolean isMultiChatGroup() {
        return is_display == 2;
    }
    /**
     * 是否临时多人群
     * @return true/false
     */
    public boolean isTempName() {
        // Only a multi-person group whose nameFlag is 0 counts; other group types return false
        // whatever their nameFlag.
        return isMultiChatGroup()&&( nameFlag == 0 );
    }

    public boolean isAlertSwitchOpen () {
        return this.alert_switch == 1;
    }
    
    public long getChatSessionID() {
        // Hidden groups build their session from eventId instead of ID, so they return early; the
        // other types fall through to the ID-based call below.
        int sessionType = 0;
        if (isMultiChatGroup()) {
            sessionType = Constants.SESSION_TYPE_CLUCHAT;
        } else if (isProjectGroup()){
            sessionType = Constants.SESSION_TYPE_GRPCHAT;
        } else if(isCloudFileGroup()){
            sessionType = Constants.SESSION_TYPE_CLOUDCHAT;
        } else if (isHiddenGroup()) {
            sessionType = Constants.SESSION_TYPE_CONFERENCE;
            return Message.getChatSessionID(sessionType, eventId);
        }else {
            // Any is_display outside 0 to 3 logs a warning and yields 0 as the session ID.
            LogUtil.w(Discussion.class.getSimpleName(), "getChatSessionID->Invalid type [%d] of gId[%d]", this.is_display, this.ID);
            return 0L;
        }
        
        return Message.getChatSessionID(sessionType, this.ID);
    }
    
    /**
     * 会议是否结束
     * @return true/false
     */
    public boolean isEnd() {
        // Tests bit 0x1; e.g. state 5 is ended and a big group, but not in a call.
        return ((this.state & 1) == 1);
    }

    /**
     * 会议进行中
     * @return true/false
     */
    public boolean isInCall() {
        return ((this.state & 2) == 2);
    }

    public static String getValueFromStatusInfo(String jsonString, String key) {
        String value = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            // optString gives an empty string for a missing key, while invalid JSON is logged and
            // the method returns null.
            value = jsonObj.optString(key);
        } catch (JSONException e) {
            LogUtil.e(Discussion.class.getSimpleName(), "getValueFromStatusInfo->json exception: %s", e.getMessage());
        }
        return value;
    }

    public GroupEntity createGroupEntity(Bitmap icon, ArrayList<UserEntity> userEntities) {
        // Uses the group ID as decimal text, the current name and the given user list.
        return new GroupEntity(Long.toString(ID), name, null, userEntities);
    }
}
