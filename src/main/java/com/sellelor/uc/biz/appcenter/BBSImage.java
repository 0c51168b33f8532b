/*
 * Describes an image attachment: two path and URL pairs, a description, download and upload state,
 * location, annotation dots and review status. The constructor sets action to update, status to
 * the default 9, an empty dots list and an empty opinion. equals and hashCode use the same five
 * fields, which are uid, fileUrl, fileUrl2, fileDesc and createTime. Progress, paths, position and
 * status therefore never affect equality.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;
import java.util.ArrayList;

public class BBSImage implements Serializable, Cloneable {

    public String uid;

    public String filePath = "";

    public String filePath2 = "";

    public String fileUrl = "";

    public String fileUrl2 = "";

    public String fileDesc = "";

    public long createTime;

    // 控制图片添加按钮，只判断本地添加的，服务器获取的可以默认不显示该按钮
    public boolean isTemp;

    // 判断图片下载情况
    public int progress;

    // 文件附件的状态的判定,供下载使用
    public int state;

    // 添加图片的状态，上传成功之后把状态改为已经上传，避免再次重新上传
    public int state2;

    public String address = "";

    public double latitude;

    public double longitude;

    // 增加判断图片的类型，是图片还是Icon
    public int fileType = 1;

    // 针对本地文件引入判定上传成功與否的状态
    public boolean canDel1 = false;

    /**
     * canDel1 and canDel2 are left out of equals, hashCode and toString.
     */
    public boolean canDel2 = false;

    // 增加用于传入向服务器提交的数据字段
    public String action;

    // 保存了涂鸦信息的集合
    public ArrayList<PostilDot> postilDots;

    // 判断当前图片的位置
    public int position;


    /**
     * 前台的状态，有当前被拒绝的状态
     */
    public int status;

    /**
     * 审核意见: status为2, 也就是被拒绝的时候，提供给文本编辑使用
     */
    public String auditOpinion;

    public BBSImage() {
        action = BBSConstants.BBS_ATTACH_ACTION_UPDATE;
        postilDots = new ArrayList<PostilDot>();
        // Sets 9, which is BBS_SUB_STATUS_DEFAULT.
        status = BBSConstants.BBS_SUB_STATUS_DEFAULT;
        auditOpinion = "";
        fileUrl2 = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BBSImage)) {
            return false;
        }

        BBSImage bbsImage = (BBSImage)o;

        if (createTime != bbsImage.createTime) {
            return false;
        }
        // The comparison is null-safe, so two null uids count as equal.
        if (uid != null ? !uid.equals(bbsImage.uid) : bbsImage.uid != null) {
            return false;
        }
        if (fileUrl != null ? !fileUrl.equals(bbsImage.fileUrl) : bbsImage.fileUrl != null) {
            return false;
        }
        if (fileUrl2 != null ? !fileUrl2.equals(bbsImage.fileUrl2) : bbsImage.fileUrl2 != null) {
            return false;
        }
        return fileDesc != null ? fileDesc.equals(bbsImage.fileDesc) : bbsImage.fileDesc == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares, in the usual 31-multiplier pattern. Equal
        // images therefore hash alike.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (fileUrl != null ? fileUrl.hashCode() : 0);
        result = 31 * result + (fileUrl2 != null ? fileUrl2.hashCode() : 0);
        result = 31 * result + (fileDesc != null ? fileDesc.hashCode() : 0);
        result = 31 * result + (int)(createTime ^ (createTime >>> 32));
        return result;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares the postilDots list with the
     * original. Assign a new list to the copy before changing its dots separately. The catch wraps
     * the checked exception, which Object.clone does not throw here because the class implements
     * Cloneable.
     */
    @Override
    public BBSImage clone() {
        try {
            return (BBSImage)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Prints every field except canDel1 and canDel2; status is shown in quotes even though it
        // is an int.
        return "BBSImage{" +
            "uid='" + uid + '\'' +
            ", filePath='" + filePath + '\'' +
            ", filePath2='" + filePath2 + '\'' +
            ", fileUrl='" + fileUrl + '\'' +
            ", fileDesc='" + fileDesc + '\'' +
            ", createTime=" + createTime +
            ", isTemp=" + isTemp +
            ", progress=" + progress +
            ", state=" + state +
            ", state2=" + state2 +
            ", address='" + address + '\'' +
            ", latitude=" + latitude +
            ", longitude=" + longitude +
            ", fileType=" + fileType +
            ", action='" + action + '\'' +
            ", postilDots=" + postilDots +
            ", position=" + position +
            ", fileUrl2='" + fileUrl2 + '\'' +
            ", status='" + status + '\'' +
            ", auditOpinion='" + auditOpinion + '\'' +
            '}';
    }
}
