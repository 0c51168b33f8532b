/*
 * Represents a user as received in JSON and passed through Parcels, with identity by userId and a
 * natural order by pinyin name. equals and hashCode both depend only on userId, while compareTo
 * sorts by namePinyin ignoring case and places members with no pinyin last. sortLetter and isTop
 * are ignored by JSON but still travel in the Parcel, so these locally set values survive an
 * Android hand-off.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"unused"})
public class Member implements Parcelable, Comparable<Member>
{
    @JsonProperty("user_id") public long userId;
    @JsonProperty("user_avatar") public String avatarUrl;
    @JsonProperty("user_account") public String userAccount;
    @JsonProperty("display_name") public String userName;
    @JsonProperty("name_pinyin") public String namePinyin;
    @JsonIgnore public String sortLetter;
    @JsonProperty("email") public String email;
    @JsonProperty("mobile") public String mobile;
    @JsonProperty("site_id") public int siteId;
    @JsonProperty("custom_code") public String customCode;
    @JsonProperty("dept_name") public String deptName;
    @JsonProperty("position") public String position;

    // Excluded from JSON; it is set locally and kept across Parcels.
    @JsonIgnore public boolean isTop;

    public Member()
    {
    }

    // Reads thirteen values in the same order writeToParcel writes them; isTop is one byte, where
    // non-zero means true.
    protected Member(Parcel in)
    {
        userId = in.readLong();
        avatarUrl = in.readString();
        userAccount = in.readString();
        userName = in.readString();
        namePinyin = in.readString();
        sortLetter = in.readString();
        email = in.readString();
        mobile = in.readString();
        siteId = in.readInt();
        customCode = in.readString();
        deptName = in.readString();
        position = in.readString();
        isTop = in.readByte() != 0;
    }

    public static final Creator<Member> CREATOR = new Creator<Member>()
    {
        @Override public Member createFromParcel(Parcel in)
        {
            return new Member(in);
        }

        @Override public Member[] newArray(int size)
        {
            return new Member[size];
        }
    };

    // Adds 31 to userId and keeps the low 32 bits of the long, so userId 100 hashes to 131. Equal
    // userIds always give equal hashes, which matches equals.
    @Override public int hashCode()
    {
        return (int) (userId + 31);
    }

    @Override public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (o == null)
            return false;
        if (o instanceof Member)
            return ((Member) o).userId == this.userId;
        else
            return false;
    }

    @Override public int describeContents()
    {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(userId);
        dest.writeString(avatarUrl);
        dest.writeString(userAccount);
        dest.writeString(userName);
        dest.writeString(namePinyin);
        dest.writeString(sortLetter);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeInt(siteId);
        dest.writeString(customCode);
        dest.writeString(deptName);
        dest.writeString(position);
        dest.writeByte(this.isTop ? (byte) 1 : (byte) 0);
    }

    // A null argument sorts after this member. A null or empty namePinyin sorts after any
    // non-empty one, and two empty ones compare as 0. Otherwise the comparison ignores case, so
    // "li" comes before "Wang". Members with the same pinyin compare as 0 even when their userIds
    // differ.
    @Override public int compareTo(Member other)
    {
        if (other == null)
        {
            return -1;
        }
        if (TextUtils.isEmpty(namePinyin))
        {
            return TextUtils.isEmpty(other.namePinyin) ? 0 : 1;
        }
        if (TextUtils.isEmpty(other.namePinyin))
        {
            return -1;
        }
        return this.namePinyin.compareToIgnoreCase(other.namePinyin);
    }

    @Override
    public String toString() {
        return "Member{" +
                "userId=" + userId +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", userName='" + userName + '\'' +
                ", namePinyin='" + namePinyin + '\'' +
                ", sortLetter='" + sortLetter + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", siteId=" + siteId +
                ", customCode='" + customCode + '\'' +
                ", deptName='" + deptName + '\'' +
                ", position='" + position + '\'' +
                ", isTop=" + isTop +
                '}';
    }
}
