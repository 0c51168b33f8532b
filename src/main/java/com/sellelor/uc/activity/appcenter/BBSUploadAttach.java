/*
 * One file upload for a sub-task, passed through intent extras between callers, BBSUploadService
 * and the "action_bbs_upload" broadcast. The service updates resultCode and percent as the upload
 * progresses.
 */
package com.sellelor.uc.activity.appcenter;

import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.appcenter.BBSSubTask;

import java.io.Serializable;

public class BBSUploadAttach implements Serializable {

    public BBSSubTask subTask;
    public String uid;
    public int index;
    public int size;
    public int duration;
    public String thumb;
    public String localPath;
    public String downUrl;
    public String address;
    public double longitude;
    public double latitude;
    public String action;
    public String attachId;
    public long subTaskId;
    public int resultCode;
    public int percent;
    public String type;
    public String desc;
    public boolean isSync;

    public BBSUploadAttach() {
        // The uid is the object's identity. A deserialized copy keeps it, so equals still matches
        // the instance held in BBSUploadService's cache.
        this.uid = UniqueKeyUtil.generateRandomUUID();
        // Defaults to "update"; the service sends this as the "action" of a saved video.
        this.action = "update";
    }

    @Override
    public String toString() {
        return "BBSUploadAttach{" +
                "subTask=" + subTask +
                ", uid='" + uid + '\'' +
                ", index=" + index +
                ", size=" + size +
                ", duration=" + duration +
                ", thumb='" + thumb + '\'' +
                ", localPath='" + localPath + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", address='" + address + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", action='" + action + '\'' +
                ", attachId='" + attachId + '\'' +
                ", subTaskId=" + subTaskId +
                ", resultCode=" + resultCode +
                ", percent=" + percent +
                ", type='" + type + '\'' +
                ", desc='" + desc + '\'' +
                ", isSync=" + isSync +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BBSUploadAttach)) {
            return false;
        }
        BBSUploadAttach attach = (BBSUploadAttach) o;
        // Only uid is compared. Two attaches with the same uid are equal even if their progress or
        // paths differ.
        return uid.equals(attach.uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }
}
