/*
 * A serializable user record holding id, bound phone number and its type, user type, display name,
 * avatar bitmap and status. The constructors chain into one another. The no-argument form
 * delegates to the seven-argument one with empty strings, PhoneNumber, Recipient, a null avatar
 * and NotJoined. The five-argument form delegates to the six-argument one, which leaves
 * phoneNumberType null. UserListItemData wraps one of these per list row and reads its status for
 * sorting.
 */
package com.tang.gnettangsdkui.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 用户实体
 *
 * @see         com.tang.gnettangsdkui.entity.UserListItemData
 */
public class UserEntity implements Serializable {

    /**
     * Fixed serialization id. Keep it unchanged so that previously serialized instances still
     * deserialize after the fields change.
     */
    private static final long serialVersionUID = -1375776612551531975L;

    // 用户ID
    private String userId;
    // 绑定的手机号
    private String bindPhoneNumber;
    // 手机号类型
    private PhoneNumberType phoneNumberType;
    // 用户类型
    private UserType userType;
    // 用户昵称
    private String userName;
    // 头像
    private Bitmap avatar;
    // 用户状态
    private UserStatus userStatus;

    /**
     * Defaults give a recipient who has not joined, with empty id, phone and name. This status
     * makes UserListItemData rank the row behind others unless it is the local user.
     */
    public UserEntity() {
        this("", "", PhoneNumberType.PhoneNumber, UserType.Recipient, "", null, UserStatus.UserStatus_NotJoined);
    }

    /**
     * Delegates with an empty bindPhoneNumber. Because it goes through the six-argument
     * constructor, phoneNumberType stays null.
     */
    public UserEntity(String userId, UserType userType, String userName, Bitmap avatar, UserStatus userStatus) {
        this(userId, "", userType, userName, avatar, userStatus);
    }

    /**
     * Sets every field except phoneNumberType, so getPhoneNumberType returns null for entities
     * built here or through the five-argument constructor.
     */
    public UserEntity(String userId, String bindPhoneNumber, UserType userType, String userName, Bitmap avatar, UserStatus userStatus) {
        this.userId = userId;
        this.bindPhoneNumber = bindPhoneNumber;
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
    }

    /**
     * The only constructor that sets phoneNumberType; the no-argument constructor routes through
     * it.
     */
    public UserEntity(String userId, String bindPhoneNumber, PhoneNumberType phoneNumberType, UserType userType, String userName, Bitmap avatar, UserStatus userStatus) {
        this.userId = userId;
        this.bindPhoneNumber = bindPhoneNumber;
        this.phoneNumberType = phoneNumberType;
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBindPhoneNumber() {
        return bindPhoneNumber;
    }

    public void setBindPhoneNumber(String bindPhoneNumber) {
        this.bindPhoneNumber = bindPhoneNumber;
    }

    public PhoneNumberType getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(PhoneNumberType phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

    @Override
    public String toString() {
        // Leaves out phoneNumberType. The avatar appears through Bitmap's own toString, or as
        // "null".
        return "UserEntity{" +
                "userId=" + userId +
                ", bindPhoneNumber=" + bindPhoneNumber +
                ", userType=" + userType +
                ", userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", userStatus='" + userStatus + '\'' +
                '}';
    }

}
