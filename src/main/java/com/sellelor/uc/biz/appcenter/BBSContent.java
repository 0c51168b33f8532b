/*
 * Carries a post summary across Android components as a Parcelable. The summary holds the author,
 * board, site, title, category, flags and link. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them. Booleans travel as single bytes, and CREATOR is the hook the
 * platform uses to rebuild instances.
 */
package com.sellelor.uc.biz.appcenter;

import android.os.Parcel;
import android.os.Parcelable;

public class BBSContent implements Parcelable {

    public int userId;

    public int bbsId;

    public String title;

    public String boardName;

    public int boardId;

    public int siteId;

    public String category;

    public String avatar;

    public long created;

    public boolean isDeleted;

    public boolean commentEnabled;

    /**
     * Starts as true only with the no-arg constructor; the parcel constructor overwrites it with
     * the value read from the parcel.
     */
    public boolean isAuth = true;

    public boolean isBrowser;

    public String link;

    public BBSContent() {
    }

    /**
     * Must read in the same order and with the same types as writeToParcel. A field added in one
     * place but not the other shifts every later value.
     */
    protected BBSContent(Parcel in) {
        userId = in.readInt();
        bbsId = in.readInt();
        title = in.readString();
        boardName = in.readString();
        boardId = in.readInt();
        siteId = in.readInt();
        category = in.readString();
        avatar = in.readString();
        created = in.readLong();
        // Any nonzero byte reads back as true.
        isDeleted = in.readByte() != 0;
        commentEnabled = in.readByte() != 0;
        isAuth = in.readByte() != 0;
        isBrowser = in.readByte() != 0;
        link = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(bbsId);
        dest.writeString(title);
        dest.writeString(boardName);
        dest.writeInt(boardId);
        dest.writeInt(siteId);
        dest.writeString(category);
        dest.writeString(avatar);
        dest.writeLong(created);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (commentEnabled ? 1 : 0));
        dest.writeByte((byte) (isAuth ? 1 : 0));
        dest.writeByte((byte) (isBrowser ? 1 : 0));
        dest.writeString(link);
    }

    public static final Creator<BBSContent> CREATOR = new Creator<BBSContent>() {
        @Override
        public BBSContent createFromParcel(Parcel in) {
            return new BBSContent(in);
        }

        @Override
        public BBSContent[] newArray(int size) {
            // Returns an array of the requested size filled with nulls.
            return new BBSContent[size];
        }
    };

    @Override
    public String toString() {
        return "BBSContent{" +
                "userId=" + userId +
                ", bbsId=" + bbsId +
                ", title='" + title + '\'' +
                ", boardName='" + boardName + '\'' +
                ", boardId=" + boardId +
                ", siteId=" + siteId +
                ", category='" + category + '\'' +
                ", avatar='" + avatar + '\'' +
                ", created=" + created +
                ", isDeleted=" + isDeleted +
                ", commentEnabled=" + commentEnabled +
                ", isAuth=" + isAuth +
                ", isBrowser=" + isBrowser +
                ", link='" + link + '\'' +
                '}';
    }
}
