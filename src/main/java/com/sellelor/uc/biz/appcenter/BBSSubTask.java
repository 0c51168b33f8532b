/*
 * Holds one sub-task of a task, including its type, its audit state, its limits and whatever the
 * user has filled in (images, options, documents, video, location, text, audio). It is
 * Java-serializable. The transient JSONArray options is written and read by hand as its JSON text,
 * after the default fields. Equality and hashing use only id. canEdit decides from type and status
 * whether the content may still be changed.
 */
package com.sellelor.uc.biz.appcenter;

import com.sellelor.uc.biz.msgmgr.DocumentInfo;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

// 子任务
public class BBSSubTask implements Serializable {
    public long    id;// 子任务唯一标识
    public String  attachId;
    public long    taskId;
    public long    replyId;
    public long    subTaskReplyId;
    public String  title        = "";// 附件标题
    public String  description  = "";// 提示语
    public boolean isAudit      = true;// 是否让审批人审批
    public boolean isDesc       = false;
    public boolean canModify    = true;// 是否客户可以修改
    public boolean isRequired   = true;// 是否必填
    public String  type         = "";// 子任务类型，如 image
    public int     status       = 9;// 0:待审批，1:审批通过，2:审批不通过，9：待填写
    public int     auditUserId;// 审核人ID
    public long    auditAt;// 审核时间
    public String  auditOpinion = "";// 审核意见
    public ArrayList<BBSImage> attaches   = new ArrayList<BBSImage>();
    public ArrayList<BBSOption> optionList = new ArrayList<BBSOption>();// 选项列表
    public ArrayList<DocumentInfo> docList = new ArrayList<DocumentInfo>();// 文件列表
    public BBSVideo video;
    public BBSGeo   geo;
    public String content = "";// 文本内容
    public String audioUrl = ""; //录音url
    public int audioDuration;    //录音时长
    public int value;        // 进度条填写的数值
    public int imgNum;        // 可选数量
    public int maxSize;
    public int maxFileNum;
    public int maxScore;
    public int iconStyle;

    public int textType;
    public String unit;
    /**
     * Left out of default serialization; writeObject and readObject carry it as a JSON string
     * instead, so it survives a serialize/deserialize round trip.
     */
    public transient JSONArray options;

    /**
     * The JSON text, or null, is written after all default fields; a null options round-trips as
     * null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(options == null ? null : options.toString());
    }

    /**
     * Must read in exactly the order writeObject wrote: default fields first, then the single
     * string object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            options = json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            // A malformed JSON string is reported as an InvalidObjectException, so deserialization
            // fails with a stream error instead of a JSONException.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * Two sub-tasks count as equal when their ids match, even if every other field differs, so
     * collections treat an edited copy as the same element.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BBSSubTask)) {
            return false;
        }
        BBSSubTask other = (BBSSubTask) obj;
        return this.id == other.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int so that it agrees with equals; for example, id
        // 0x100000001 gives 0x100000001 ^ 0x1 = 0x100000000, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }


    /**
     * 判断当前任务是否可以填写
     * 0:待审批, 1:审批通过, 2:审批不通过, 9：待填写
     *
     * @return 返回true表示当前状态可以继续填写内容，返回false则不允许继续操作
     */
    public boolean canEdit() {
        // With status 2, an "image" sub-task returns true while any other type returns false;
        // status 9 returns true for every type, and statuses 0 and 1 return false for every type.
        if ("image".equals(this.type)) {// 照片在审批不通过(2)时仍可填写
            return this.status != 0
                    && this.status != 1;
        } else {// 其他格式的通用处理
            return this.status != 0
                    && this.status != 1
                    && this.status != 2;
        }
    }

    /**
     * True only for status 2; status 9 or 0 is not treated as not passed.
     */
    public boolean isNotPassed() {
        return this.status == 2;
    }

    @Override
    public String toString() {
        // Prints options through JSONArray.toString and unit as "null" when it is unset; the other
        // string fields default to empty.
        return "BBSSubTask{" +
                "taskId=" + taskId +
                ", id=" + id +
                ", attachId='" + attachId + '\'' +
                ", replyId=" + replyId +
                ", subTaskReplyId=" + subTaskReplyId +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", status=" + status +
                ", auditOpinion='" + auditOpinion + '\'' +
                ", auditUserId=" + auditUserId +
                ", auditAt=" + auditAt +
                ", isAudit=" + isAudit +
                ", canModify=" + canModify +
                ", isRequired=" + isRequired +
                ", attaches=" + attaches +
                ", optionList=" + optionList +
                ", docList=" + docList +
                ", video=" + video +
                ", geo=" + geo +
                ", content='" + content + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", audioDuration=" + audioDuration +
                ", value=" + value +
                ", imgNum=" + imgNum +
                ", maxSize=" + maxSize +
                ", isDesc=" + isDesc +
                ", maxFileNum=" + maxFileNum +
                ", maxScore=" + maxScore +
                ", iconStyle=" + iconStyle +
                ", textType=" + textType +
                ", unit='" + unit + '\'' +
                ", options=" + options +
                '}';
    }
}
