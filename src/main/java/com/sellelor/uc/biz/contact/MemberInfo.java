/*
 * Holds one discussion member's profile and group-relation fields and compares by userID. It can
 * be passed by Java serialization or as an Android Parcelable, and the Parcelable form carries
 * only some of the fields.
 */
package com.sellelor.uc.biz.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 讨论组成员实体类，包含userId与讨论组的关系属性
 */
public class MemberInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = -5922799353925884921L;
    public int userID;
    public String personal_sign; // 联系人签名
    public String position; // 职位
    public String deptName; // 部门
    public String realName; // 真实姓名(或昵称，中文名)
    public String realNameEn; // 真实姓名(或昵称，英文名)
    public String avatarUrl; // 联系人头像的url地址
    public String avatarLocalPath; // 联系人头像在本地上的存储路径
    public int joinTime;// 用户加入群组的时间
    public int display_scope;
    public int role; // 讨论组的成员角色类型
    public int member_status; // 讨论组成员状态
    public int isRemind; // 讨论组消息提醒标志
    public int remindtime; // 讨论组免打扰时间
    public int rule; // 讨论组免打扰设置
    public int isDisturb; // 讨论组消息免打扰
    public int joinState;// 讨论组成员关系状态
    public int isTop; //讨论组置顶状态
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + userID;
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a MemberInfo even
        // when the userID matches.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MemberInfo other = (MemberInfo) obj;
        if (userID != other.userID) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only eight fields are written, and the CREATOR must read them back in this exact order;
        // every other field, such as role or joinTime, comes back at its default after
        // unparcelling.
        dest.writeInt(userID);
        dest.writeString(realName);
        dest.writeString(avatarUrl);
        dest.writeString(position);
        dest.writeString(deptName);
        dest.writeString(personal_sign);
        dest.writeInt(member_status);
        dest.writeInt(joinState);
    }
    
    public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            // Reads in the same order that writeToParcel wrote; changing one side without the
            // other shifts every later value.
            MemberInfo contacter = new MemberInfo();
            contacter.userID = source.readInt();
            contacter.realName = source.readString();
            contacter.avatarUrl = source.readString();
            contacter.position = source.readString();
            contacter.deptName = source.readString();
            contacter.personal_sign = source.readString();
            contacter.member_status = source.readInt();
            contacter.joinState = source.readInt();
            return contacter;
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
