/*
 * Represents a folder of Manifest items. Its plain fields map to JSON through Jackson and to an
 * Android Parcel, while the child list is held in memory and reached through the IParent methods.
 * setChildList and insert(Manifest) keep that list sorted with the shared MFListComparator,
 * whereas insert(Manifest, int) places an item at a chosen index without sorting. Position lookups
 * and removals return null or false instead of throwing. Equality and hashing use uid, which must
 * be set first.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.ui.mf.MFListComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Folder implements Parcelable, ILocal, IParent<Manifest> {
    private final static String TAG = "Folder";

    /**
     * One comparator instance is shared by all folders and is used only for sorting the child
     * list.
     */
    private final static transient MFListComparator comparator = new MFListComparator();

    /**
     * uid is the local ID exposed through ILocal and is kept out of JSON.
     */
    @JsonIgnore
    public String uid;

    @JsonProperty("folder_name")
    public String folderName;

    @JsonProperty("folder_type")
    public long folderType;

    @JsonProperty("creator_id")
    public long creatorId;

    @JsonProperty("order_num")
    public long orderNum;

    @JsonProperty("create_time")
    public long createTime;

    /**
     * Holds the caller's own list object rather than a copy, so sorting here also reorders the
     * caller's list. It stays null until setChildList or an insert creates it.
     */
    private transient List<Manifest> mfList;

    @JsonIgnore
    public InboxRule inboxRule;

    public Folder() {}

    protected Folder(Parcel in) {
        uid = in.readString();
        folderName = in.readString();
        folderType = in.readLong();
        creatorId = in.readLong();
        orderNum = in.readLong();
        createTime = in.readLong();
        inboxRule = in.readParcelable(InboxRule.class.getClassLoader());
    }

    @Override
    public List<Manifest> getChildList() {
        return mfList;
    }

    /**
     * Sorts the passed list in place with the shared comparator. The list must be non-null and
     * mutable, or Collections.sort throws.
     */
    @Override
    public void setChildList(List<Manifest> mfList) {
        this.mfList = mfList;
        Collections.sort(this.mfList, comparator);
    }

    @Override
    public boolean isChildEmpty() {
        return (mfList == null || mfList.isEmpty());
    }

    @Override
    public Manifest getChild(int position) {
        if(position < 0 || position >= getChildCount()) {
            return null;
        }
        return mfList.get(position);
    }

    @Override
    public int getChildCount() {
        return mfList == null ? 0 : mfList.size();
    }

    /**
     * An out-of-range position is logged and gives null, and so does any position when there are
     * no children.
     */
    @Override
    public Manifest remove(int position) {
        if(position < 0 || position >= getChildCount()) {
            LogUtil.w(TAG, "remove child failed, invalid position:%d", position);
            return null;
        }
        return mfList.remove(position);
    }

    /**
     * Matches through List.remove(Object), so which item is dropped follows Manifest.equals.
     * Returns false when there are no children.
     */
    @Override
    public boolean remove(Manifest mf) {
        if(getChildCount() <= 0) {
            return false;
        }

        return mfList.remove(mf);
    }

    /**
     * Scans in order for the first child whose uid equals the argument. Returns null when there
     * are no children or the uid is empty.
     */
    @Override
    public Manifest getChildById(String uid) {
        if(getChildCount() <= 0) {
            return null;
        }

        if(TextUtils.isEmpty(uid)) {
            return null;
        }

        for(Manifest manifest : mfList) {
            if(uid.equals(manifest.uid)) {
                return manifest;
            }
        }

        return null;
    }


    /**
     * Clamps toPosition to [0, count] and removes any existing equal entry. It then clamps again,
     * because the removal shrinks the list. Example: with three items, mf at index 0 and
     * toPosition 3, the first clamp keeps 3, removal leaves two items, and min(3, 2) puts mf at
     * the end. No sort runs here, so this order holds until the next sorted insert or
     * setChildList.
     */
    public void insert(Manifest mf, int toPosition) {
        if(mfList == null) {
            mfList = new ArrayList<Manifest>(1);
        }

        int count = getChildCount();
        if (toPosition < 0) toPosition = 0;
        if (toPosition > count) toPosition = count;

        int oldPosition = mfList.indexOf(mf);
        if (oldPosition >= 0) {
            mfList.remove(oldPosition);
        }
        mfList.add(Math.min(toPosition, mfList.size()), mf);
    }

    /**
     * An existing equal entry is replaced in its slot rather than duplicated. The whole list is
     * then re-sorted, so the item may end up at a different index.
     */
    @Override
    public void insert(Manifest mf) {
        if(mfList == null) {
            mfList = new ArrayList<Manifest>(1);
        }

        int oldPosition = mfList.indexOf(mf);
        if(oldPosition >= 0) {
            mfList.set(oldPosition, mf);
        }else {
            mfList.add(mf);
        }
        Collections.sort(this.mfList, comparator);
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String localID) {
        uid = localID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(folderName);
        dest.writeLong(folderType);
        dest.writeLong(creatorId);
        dest.writeLong(orderNum);
        dest.writeLong(createTime);
        // inboxRule is written as a nested Parcelable, and the constructor reads it back with
        // InboxRule's class loader.
        dest.writeParcelable(inboxRule, flags);
    }

    public static final Parcelable.Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel parcel)
        {
            return new Folder(parcel);
        }

        @Override
        public Folder[] newArray(int size)
        {
            return new Folder[size];
        }
    };

    /**
     * Two folders are equal when their uid strings match. A null uid on this object makes both
     * equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Folder)) return false;

        Folder folder = (Folder) o;

        if(!uid.equals(folder.uid)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return "Folder{" +
                "uid='" + uid + '\'' +
                ", folderName='" + folderName + '\'' +
                ", folderType=" + folderType +
                ", creatorId=" + creatorId +
                ", orderNum=" + orderNum +
                ", createTime=" + createTime +
                ", inboxRule=" + inboxRule +
                '}';
    }
}
