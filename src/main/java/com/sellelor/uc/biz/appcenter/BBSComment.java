/*
 * Models one comment on a post as a serializable node that may own a list of replies, created only
 * on the first insert. The reply accessors treat a null list as empty and return null or false
 * instead of throwing. Equality and hashing use only id, so removal and lookup match replies by
 * id, and the natural order puts larger ids first.
 */
package com.sellelor.uc.biz.appcenter;

import com.sellelor.uc.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBSComment implements Serializable, Comparable<BBSComment> {
    public long id;

    public long bbsId;

    public long rootId;

    public long parentId;

    public int targetUId;

    public String content;

    public long createTime;

    public int userId;

    /**
     * 是否是管理员(非普通维度用户)发布/回复的
     */
    public boolean isEditor;

    /**
     * Null until insert is first called; getReplyCount reports 0 for that case.
     */
    public List<BBSComment> replyList;

    public int getReplyCount() {
        return replyList == null ? 0 : replyList.size();
    }

    /**
     * Out-of-range positions give null, e.g. position 2 when two replies exist.
     */
    public BBSComment getReply(int position) {
        if (position < 0 || position >= getReplyCount()) {
            return null;
        }
        return replyList.get(position);
    }

    public BBSComment remove(int position) {
        if (position < 0 || position >= getReplyCount()) {
            return null;
        }
        return replyList.remove(position);
    }

    /**
     * Because equals compares ids only, this removes the first reply with the same id even if its
     * other fields differ.
     */
    public boolean remove(BBSComment comment) {
        if (getReplyCount() <= 0) {
            return false;
        }
        return replyList.remove(comment);
    }

    public BBSComment getReplyById(long replyId) {
        if (getReplyCount() <= 0) {
            return null;
        }
        for (BBSComment comment : replyList) {
            if (comment.id == replyId) {
                return comment;
            }
        }
        return null;
    }

    /**
     * There is no duplicate check, so inserting the same id twice stores it twice.
     */
    public void insert(BBSComment comment) {
        if (replyList == null) {
            replyList = new ArrayList<BBSComment>(1);
        }
        replyList.add(comment);
    }

    /**
     * 编辑器：根评论
     */
    public boolean isEditorComment() {
        return isEditor && parentId <= 0;
    }

    /**
     * 编辑器：跟评论的回复
     */
    public boolean isEditorRespond() {
        return isEditor && parentId > 0;
    }

    public int getEditorInt() {
        return isEditor ? 1 : 0;
    }

    public void setEditorInt(int value) {
        // Any nonzero value counts as true, so 2 also sets the flag.
        isEditor = (value == 0 ? false : true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BBSComment)) {
            return false;
        }

        BBSComment comment = (BBSComment)o;

        if (this.id != comment.id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of id, which matches the id-only equals.
        return (int)(id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "BBSComment{" +
            "id=" + id +
            ", bbsId=" + bbsId +
            ", rootId=" + rootId +
            ", parentId=" + parentId +
            ", targetUId=" + targetUId +
            ", content='" + content + '\'' +
            ", createTime=" + createTime +
            ", userId=" + userId + ", isEditor=" + isEditor +
            '}';
    }

    @Override
    public int compareTo(BBSComment comment) {
        if (null == comment) {
            return -1;
        }
        // Reversed comparison: with this.id 5 and comment.id 9 it returns 1, so sorting places the
        // larger id first. A null argument makes this compare as smaller.
        return comment.id > this.id ? 1 : (comment.id < this.id ? -1 : 0);
    }

    public boolean isFromMe() {
        // Editor posts never count as the user's own, even when userId matches.
        return userId == MyApplication.getInstance().getAppUserId() && !isEditor;
    }

    public boolean isRootComment() {
        return rootId == 0;
    }

    /**
     * 是否为评论
     */
    public boolean isRespondComment() {
        // A reply whose parentId equals rootId, which is a direct answer to the root, returns
        // false here.
        return targetUId > 0 && parentId != rootId;
    }
}
