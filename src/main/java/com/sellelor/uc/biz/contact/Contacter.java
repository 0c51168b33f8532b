/*
 * Represents one contact with profile fields, an online status and an optional detail record, and
 * carries it between components through Android Parcel and Java serialization. Identity in equals
 * and hashCode rests only on userID. Sorting through compareTo rests only on realPinyin, so
 * contact lists order alphabetically by pinyin, with "#" entries and empty ones last.
 * writeToParcel and CREATOR handle the same fields in the same order, and contacterStatus, detail,
 * department_path and isDelete are not parcelled. createUserEntity turns a contact into a
 * UserEntity, taking the phone number and its type from the logged-in user's forwarding config.
 */
package com.sellelor.uc.biz.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.settings.UserInfo;
import com.tang.gnettangsdkui.entity.PhoneNumberType;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.entity.UserType;

import java.io.Serializable;

public class Contacter extends com.sellelor.uc.base.util.Tag implements Parcelable, Serializable, Comparable<Contacter>
{
    private static final long serialVersionUID = 4912498133213482949L;

    public int userID = 0;
    public String userAccount;
    public String realName; // 用户真名 用于显示
    public String realNameEn; // 用户英文名  用于显示
    public String realPinyin; // 汉字拼音 用于拼音查询
    public int deptID;
    public String deptName;
    public String position;
    public String personal_sign; // 个人签名
    public String description; // 用户描述
    public String avatarLocalPath; // 用户头像路径
    public String avatarUrl; // 用户头像URL
    public boolean isMyContacter; // 是否是我的联系人
    public int siteID;
    /**
     * 添加时间
     */
    public long addTime;
    public long cardVersion;
    /**
     * Created with every instance so status checks never meet null; the constructor then marks it
     * offline.
     */
    public ContacterStatus contacterStatus = new ContacterStatus();
    public ContacterDetail detail;
    public String[] department_path;
    public int isDelete;

    public boolean isOrgMember; // 是不是企业成员
    public int isAdmin;//管理员标识
    public boolean onlyId;//搜索到的用户是否仅显示ID

    /**
     * Pairs a status code with a device code for a contact; Serializable so it travels with the
     * contact under Java serialization.
     */
    public static class ContacterStatus implements Serializable
    {
        private static final long serialVersionUID = 3990977345618272117L;
        
        public ContacterStatus() {
        }
        
        public ContacterStatus(int status, int device)
        {
            this.status = status;
            this.device = device;
        }
        
        public int status;
        public int device;
    }

    public Contacter() {
        // New contacts start offline, including ones rebuilt from a Parcel, because the status is
        // not parcelled.
        contacterStatus.status = Constants.CONTACTER_STATE_OFFLINE;
    }
    
    /**
     * Returns a fresh offline contact when cPart is null; otherwise the fresh instance is
     * discarded and the card body the manager holds for cPart.userID is cast to Contacter and
     * returned.
     */
    public static Contacter getContacter(ConferencePart cPart) {
        Contacter contacter = new Contacter();
        if (cPart != null) {
            contacter = (Contacter) ContacterMgr.getInstance().getContacterCard(cPart.userID).body;
        }
        
        return contacter;
    }
    
    public boolean isOffline() {
        return contacterStatus.status == Constants.CONTACTER_STATE_OFFLINE;
    }

    @Override
    public String toString() {
        // Prints only the user ID, e.g. userID 1024 gives "1024".
        return String.valueOf(this.userID);
    }
    
    /**
     * {@inheritDoc}
     */
    
    public int describeContents()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    
    public void writeToParcel(Parcel out, int flag)
    {
        // The field order here must match createFromParcel exactly, or every later field reads the
        // wrong value; booleans are written as the ints 1 or 0.
        out.writeInt(userID);
        out.writeString(userAccount);
        out.writeString(realName);
        out.writeString(realNameEn);
        out.writeInt(deptID);
        out.writeString(deptName);
        out.writeString(position);
        out.writeLong(cardVersion);
        out.writeString(personal_sign);
        out.writeString(description);
        out.writeString(avatarLocalPath);
        out.writeString(avatarUrl);
        out.writeInt(isMyContacter ? 1 : 0);
        out.writeInt(siteID);
        out.writeLong(addTime);
        out.writeString(realPinyin);
        out.writeInt(isOrgMember ? 1 : 0);
        out.writeInt(isAdmin);
        out.writeInt(onlyId ? 1 : 0);
    }
    
    /**
     * {@inheritDoc}
     */
    
    public int compareTo(Contacter contacter)
    {
        // A null argument sorts after this contact.
        if (contacter == null) {
            return -1;
        }
        
        // Empty or null pinyin sorts last: two empties tie at 0, and an empty against a non-empty
        // gives 1.
        if (TextUtils.isEmpty(this.realPinyin)) {
            return TextUtils.isEmpty(contacter.realPinyin) ? 0 : 1;
        }
        
        if (TextUtils.isEmpty(contacter.realPinyin)) {
            return -1;
        }
        
        if (this.realPinyin.equals(contacter.realPinyin)) {
            return 0;
        }
        
        // A pinyin of exactly "#" sorts after every other non-empty pinyin, e.g. "#" against
        // "zhang" gives 1.
        if (this.realPinyin.equals("#")) {
            return 1;
        }
        
        if (contacter.realPinyin.equals("#")) {
            return -1;
        }
        
        // Case is ignored here, e.g. "wang" sorts before "Zhang", and "Li" against "li" gives 0
        // although the equals check above failed.
        return this.realPinyin.compareToIgnoreCase(contacter.realPinyin);
    }
    
    /**
     * {@inheritDoc}
     */
    
    public int hashCode()
    {
        // The hash uses only userID, matching equals, so contacts differing in any other field
        // share a bucket.
        final int prime = 31;
        int result = 1;
        result = prime * result + userID;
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
        if (obj == null) {
            return false;
        }
        
        // The instanceof test lets a subclass instance equal a Contacter when the userIDs match.
        if (!(obj instanceof Contacter)) {
            return false;
        }
        
        Contacter tmp = (Contacter)obj;
        return this.userID == tmp.userID;
    }

    public boolean isGNetAccount() {
        // True only for a non-null account ending in the fixed suffix.
        return userAccount != null && userAccount.endsWith("corp.example");
    }

    public UserEntity createUserEntity(UserType userType) {
        // The number stays empty unless the logged-in user may forward to a conference or to the
        // call center and a detail record exists.
        String phoneNumber = "";
        PhoneNumberType mType = PhoneNumberType.PhoneNumber;
        boolean confForward = false;
        boolean callCenterForward = false;
        UserInfo userInfo = MyApplication.getInstance().getCurLoginUser();
        if (userInfo != null) {
            confForward = userInfo.getConfig().canConfForward();
            callCenterForward = userInfo.getConfig().canPbxForward();
        }
        if ((confForward || callCenterForward) && detail != null) {
            phoneNumber = detail.mobile;
        }
        // Call-center permission decides the type: PBX whenever it is allowed, else PhoneNumber;
        // e.g. conference forwarding on and PBX off gives the mobile number as PhoneNumber.
        if (callCenterForward) {
            mType = PhoneNumberType.PBX;
        }
        // The ID is passed as decimal text, and every new entity starts as not joined.
        return new UserEntity(Long.toString(userID), phoneNumber, mType, userType, realName, null, UserStatus.UserStatus_NotJoined);
    }

    public static final Parcelable.Creator<Contacter> CREATOR = new Parcelable.Creator<Contacter>() {
        /**
         * {@inheritDoc}
         */
        public Contacter createFromParcel(Parcel in) {
            // The constructor sets the status to offline; fields that writeToParcel skips keep
            // their defaults, so detail stays null.
            Contacter contacter = new Contacter();
            contacter.userID = in.readInt();
            contacter.userAccount = in.readString();
            contacter.realName = in.readString();
            contacter.realNameEn = in.readString();
            contacter.deptID = in.readInt();
            contacter.deptName = in.readString();
            contacter.position = in.readString();
            contacter.cardVersion = in.readLong();
            contacter.personal_sign = in.readString();
            contacter.description = in.readString();
            contacter.avatarLocalPath = in.readString();
            contacter.avatarUrl = in.readString();
            // Any int other than 1 reads as false.
            contacter.isMyContacter = (in.readInt() == 1);
            contacter.siteID = in.readInt();
            contacter.addTime = in.readLong();
            contacter.realPinyin = in.readString();
            contacter.isOrgMember = (in.readInt() == 1);
            contacter.isAdmin = in.readInt();
            contacter.onlyId = in.readInt() == 1;
            return contacter;
        }
        
        public Contacter[] newArray(int size) {
            return new Contacter[size];
        }
    };

}
