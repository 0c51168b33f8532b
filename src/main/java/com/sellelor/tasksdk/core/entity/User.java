/*
 * Holds the signed-in user's profile as decoded from JSON, plus authorization info whose string
 * params act as feature switches. The per-user database and preference names come from LocalConfig
 * keyed by userId, so userId must be set before those calls. Permission checks read params through
 * getAuthParam and treat a missing value as allowed, while earphone mode treats a missing value as
 * off; putParam writes back only when authInfo exists. toMember copies profile fields into a
 * Member, and the parcel path carries a subset of fields in one shared order.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.config.LocalConfig;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {
	@JsonProperty("id")
	public long userId;
	@JsonProperty("iconUrl")
	public String avatarUrl;
	@JsonProperty("loginName")
	public String userAccount;
	@JsonProperty("displayName")
	public String userName;
	@JsonProperty("namePinyin")
	public String namePinyin;
	@JsonProperty("email")
	public String email;
	@JsonProperty("mobile")
	public String mobile;
	@JsonProperty("site_id")
	public int siteId;
	@JsonProperty("session_id")
	public String sessionId;
	@JsonProperty("customer_code")
	public String customCode;
	@JsonProperty("resource_id")
	public int resourceId;
	@JsonProperty("position")
	public String position;
	@JsonProperty("organization_name")
	public String deptName;
	@JsonProperty("f_server_url")
	public String fserverUrl;
	@JsonProperty("uc_todo_app_id")
	public long ucThirdAppId;
	@JsonProperty("uc_todo_app_name")
	public String ucThirdAppName;

	/**
	 * Has no JSON annotation, so Jackson maps it by its field name; authInfo below is never bound
	 * from JSON.
	 */
	public long lastLoginTime;
	@JsonIgnore
	public AuthorizeInfo authInfo;

	public User() {
	}

	public String getUserDBName() {
		return LocalConfig.getUserDBName(userId);
	}

	public String getUserPrefName() {
		return LocalConfig.getUserPrefName(userId);
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Only these ten fields cross the parcel; avatarUrl, position, deptName, fserverUrl, the two
	 * app fields, lastLoginTime and authInfo come back at default values on the receiving side.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.userId);
		dest.writeString(this.userAccount);
		dest.writeString(this.userName);
		dest.writeString(this.namePinyin);
		dest.writeString(this.email);
		dest.writeString(this.mobile);
		dest.writeInt(this.siteId);
		dest.writeString(this.customCode);
		dest.writeString(this.sessionId);
		dest.writeInt(this.resourceId);
	}

	protected User(Parcel in) {
		this.userId = in.readLong();
		this.userAccount = in.readString();
		this.userName = in.readString();
		this.namePinyin = in.readString();
		this.email = in.readString();
		this.mobile = in.readString();
		this.siteId = in.readInt();
		this.customCode = in.readString();
		this.sessionId = in.readString();
		this.resourceId = in.readInt();
	}

	@Override public String toString() {
		return "User{" +
			"userId=" + userId +
			", avatarUrl='" + avatarUrl + '\'' +
			", userAccount='" + userAccount + '\'' +
			", userName='" + userName + '\'' +
			", namePinyin='" + namePinyin + '\'' +
			", email='" + email + '\'' +
			", mobile='" + mobile + '\'' +
			", siteId=" + siteId +
			", sessionId='" + sessionId + '\'' +
			", customCode='" + customCode + '\'' +
			", resourceId=" + resourceId +
			'}';
	}

	/**
	 * Copies profile fields including avatar, position and dept name, but not session, resource or
	 * auth data.
	 */
	public Member toMember() {
		final Member member = new Member();
		member.userId = this.userId;
		member.userAccount = this.userAccount;
		member.userName = this.userName;
		member.avatarUrl = this.avatarUrl;
		member.email = this.email;
		member.mobile = this.mobile;
		member.namePinyin = this.namePinyin;
		member.siteId = this.siteId;
		member.customCode = this.customCode;
		member.deptName = this.deptName;
		member.position = this.position;
		return member;
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override public User[] newArray(int size) {
			return new User[size];
		}
	};

	public boolean hasYunkuPermission() {
		final String yunkuParam = getAuthParam("params_key_yunku_permission");
		// A missing or empty param counts as permission granted; otherwise the param must parse to
		// an int above zero, e.g. "0" denies and "3" allows.
		if (TextUtils.isEmpty(yunkuParam)) {
			return true;
		}

		final int hasYunkuPermission = StrUtil.stringToInt(yunkuParam);
		return hasYunkuPermission > 0;
	}

	public boolean hasSendFilePermission() {
		final String sendFileParam = getAuthParam("params_key_send_file_permission");
		if (TextUtils.isEmpty(sendFileParam)) {
			return true;
		}

		final int hasCropSendFilePermission = StrUtil.stringToInt(sendFileParam);
		return hasCropSendFilePermission > 0;
	}

	public boolean hasCalendarPermission() {
		final String calendarParam = getAuthParam("params_key_calendar_permission");
		if (TextUtils.isEmpty(calendarParam)) {
			return true;
		}

		final int hasCalPermission = StrUtil.stringToInt(calendarParam);
		return hasCalPermission > 0;
	}

	public boolean isEarphoneMode() {
		String param = getAuthParam("params_key_earphone_mode");
		if (TextUtils.isEmpty(param)) {
			return false;
		}

		// Only a parsed value of exactly 1 turns the mode on, so "2" reads as off, unlike the
		// permission checks, which accept any positive value.
		int mode = StrUtil.stringToInt(param);
		return mode == 1;
	}

	public void setEarphoneMode(boolean earphoneMode) {
		// Stored as "1" or "0"; with no authInfo the call is dropped, so isEarphoneMode still
		// returns false afterward.
		putParam("params_key_earphone_mode", String.valueOf(earphoneMode ? 1 : 0));
	}

	/**
	 * Returns null when authInfo or its params map is absent, which the callers above treat as an
	 * empty value.
	 */
	public String getAuthParam(String key) {
		if (null == authInfo) {
			return null;
		}
		if (null == authInfo.params) {
			return null;
		}
		final String value = authInfo.params.get(key);
		return value;
	}

	public void putParam(String key, String value) {
		if (null == authInfo) {
			return;
		}
		if (null == authInfo.params) {
			// Creates the map lazily so the first put succeeds; authInfo itself is never created
			// here.
			authInfo.params = new HashMap<String, String>(0);
		}
		authInfo.params.put(key, value);
	}
}
