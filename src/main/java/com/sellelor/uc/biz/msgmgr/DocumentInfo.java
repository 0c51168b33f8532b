/*
 * Models one shared file item carried in chat messages (a summary, a document, a code snippet or a
 * cloud file) as a single flat record, and converts it to and from the wire content objects.
 * fromMessage passes the message content to fromMsgContent, which picks one of four from*
 * factories by the content's runtime type; fromMessage then stamps the message time and target
 * group onto the result. toMsgContent goes the other way, choosing the wire type from the pair
 * cloudType and contentType. Equality and hashing rest on id alone, sorting rests on the later of
 * the creation and update times, and the two update methods merge fresh data from a cloud or FS
 * source into an existing record.
 */
package com.sellelor.uc.biz.msgmgr;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileDetailType;
import com.sellelor.uc.thrift.CloudType;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.FSDetailType;
import com.sellelor.uc.thrift.SummaryCreateContent;

import java.io.Serializable;

/***
 * Title: DocumentInfo.java
 * Description: code / summary / document / cloud file
 */
public class DocumentInfo implements Serializable , Comparable<DocumentInfo> {

    private static final String TAG = "DocumentInfo";
    private static final long serialVersionUID = -4509222093201610824L;
    public long id; /* document id */
    public String title; /* document title */
    public String format; //文档的格式
    public String url; // 下载链接
    public int state; /* document state */
    public int groupId; /* group id */
    /**
     * Cached by getDocType. A value of zero or less means it has not been computed yet, so it is
     * never set directly from the wire content.
     */
    private int doctype; /* document type, derived from format */
    public long size; /* document size in bytes */
    public long createTime; /* timestamp creation date/time */
    public long updateTime; /* timestamp last update date/time */
    public int uploadUserId; /* user who upload */
    public String uploadUserName; /* user who upload */
    public int lines; /* number of lines */
    public int contentType; /* content type */
    /* for multi comment */
    public String desciption; /* document description */
    public String contentThumb; /* content thumbnail */
    public int commentsCount;

    /**
     * Starts at 1 for single items. Only fromCloudMsg overwrites it, with the content's
     * fileCounts, and only the GoKuai branch of toMsgContent sends it out.
     */
    public int fileCount = 1; //文件个数

    public int cloudType;  //cloud 类型（fs or gokuai）
	public String detailContent;
	/**
	 * Raw flag copied from CloudFileContent. isDir() treats only the value 1 as a directory, so
	 * any other value reads as a plain file.
	 */
	public byte isDir; 			//是否是目录
	public int mountId;

    public String hash;
    public String uid; /* id of the file as a BBS task feedback item */

    /**
     * 和另一个Document比较先后顺序
     */
    @Override
    public int compareTo(DocumentInfo another) {
        // Sorts newest first, and a null argument sorts after every real item. Each side uses the
        // later of its creation and update times. Example: A (create 100, update 250) against B
        // (create 200, update 0) compares 250 with 200 and returns -1, so A comes before B.
        if (another == null) {
            return -1;
        }
        long createTime1 = Math.max(createTime, updateTime);
        long createTime2 = Math.max(another.createTime, another.updateTime);
        if (createTime1 > createTime2) {
            return -1;
        } else if (createTime1 < createTime2) {
            return 1;
        } else {
            return 0;
        }
    }

 /* code|sur|document转document */
    public static DocumentInfo fromSummaryMsg(SummaryCreateContent content) {
        DocumentInfo doc = new DocumentInfo();
        doc.uploadUserId = content.operatorid;
        doc.title = content.summary_name;
        doc.url = content.down_url;
        doc.size = content.size;
        doc.id = content.contentId;
        // 0 is the contentType that toMsgContent maps back to DocumentContent when cloudType is
        // the FS value.
        doc.contentType = 0;
        // format is still null at this point, so getFormatUpperCase derives it from the title
        // through FileUtil.getFileFormat and upper-cases it, or gives "" when the title yields no
        // format.
        doc.format = doc.getFormatUpperCase();
        // The uploader's display name is resolved from the operator id through MessageHelper
        // rather than read from the content.
        doc.uploadUserName = MessageHelper.getContacterNameById(doc.uploadUserId);

        return doc;
    }

    public static DocumentInfo fromDocumentMsg(DocumentContent content) {
        DocumentInfo doc = new DocumentInfo();
        doc.uploadUserId = content.operatorid;
        doc.title = content.doc_name;
        doc.url = content.down_url;
        doc.size = content.size;
        doc.id = content.contentId;
        doc.contentType = 0;
        // Same fallback as fromSummaryMsg: format comes from the title's format as upper-case, or
        // "" when none is found.
        doc.format = doc.getFormatUpperCase();
        doc.uploadUserName = MessageHelper.getContacterNameById(doc.uploadUserId);

        return doc;
    }

    public static DocumentInfo fromCodeMsg(CodeCreateContent content) {
        DocumentInfo doc = new DocumentInfo();
        doc.uploadUserId = content.operatorid;
        doc.title = content.title;
        doc.url = content.downUrl;
        doc.size = content.size;
        doc.id = content.contentId;
        // 1 marks code, which toMsgContent maps back to CodeCreateContent. format holds the
        // language type as sent, not a file extension, so the title-based fallback is not used
        // here.
        doc.contentType = 1;
        doc.format = content.langType;
        doc.desciption = content.desc;
        doc.contentThumb = content.contentHead;
        doc.createTime = content.createTime;
        doc.lines = content.totalLines;
        doc.uploadUserName = content.operatorName;

        return doc;
    }

    public static DocumentInfo fromCloudMsg(CloudFileContent content) {
        DocumentInfo doc = new DocumentInfo();
        doc.uploadUserId = content.operatorId;
        doc.title = content.fileName;
        doc.size = content.size;
        doc.id = content.contentId;
        // contentType and cloudType take the GoKuai enum values, which are exactly the pair that
        // isCloudFileType and the GoKuai branch of toMsgContent test for.
        doc.contentType = CloudFileDetailType.GoKuaiCreate.getValue();
        doc.format = doc.getFormatUpperCase();
        doc.createTime = content.createTime;
        doc.uploadUserName = content.operatorName;

        doc.cloudType = CloudType.GoKuai.getValue();
        doc.detailContent = content.detailContent;
        doc.isDir = content.isDir;
        doc.fileCount = content.fileCounts;
        return doc;
    }

    public static DocumentInfo fromMessage(Message msg) {
        DocumentInfo document = fromMsgContent(msg.getChatContent());
        if (document != null) {
            // Replaces any createTime set by the chosen factory. Example: a timestamp of
            // 1500000000123 ms becomes 1500000000 s, with integer division dropping the remainder.
            document.createTime = msg.timestamp / 1000; /* convert millisecond to second */
            document.groupId = msg.to.userID;
        }

        return document;
    }

    /**
     * Returns null for any other type, including null content, since instanceof is false for null.
     * In that case fromMessage skips its stamping step.
     */
    public static DocumentInfo fromMsgContent(Object content) {
        DocumentInfo document = null;

        if (content instanceof SummaryCreateContent) {
            document = fromSummaryMsg((SummaryCreateContent) content);
        } else if (content instanceof DocumentContent) {
            document = fromDocumentMsg((DocumentContent) content);
        } else if (content instanceof CodeCreateContent) {
            document = fromCodeMsg((CodeCreateContent) content);
        } else if (content instanceof CloudFileContent) {
            document = fromCloudMsg((CloudFileContent) content);
        } else {
            LogUtil.w(TAG, "fromMessage->Unknown content: %s", content);
        }

        return document;
    }

    /**
     * Returns null whenever the cloudType and contentType pair matches no branch; each such case
     * is logged. FS items split on contentType 0 (DocumentContent) or 1 (CodeCreateContent), while
     * GoKuai items need the GoKuaiCreate detail type.
     */
    public Serializable toMsgContent() {
        Serializable msgContent = null;
        if(cloudType == CloudType.FS.getValue()){
            if (contentType == 0) {
                DocumentContent msgDocument = new DocumentContent();
                msgDocument.setContentId(id);
                msgDocument.setDoc_name(title);
                msgDocument.setDown_url(url);
                msgDocument.setOperatorid(uploadUserId);
                msgDocument.setSize((int) size);
                msgContent = msgDocument;
            }else if (contentType == 1) {
                CodeCreateContent msgCode = new CodeCreateContent();
                msgCode.setContentId(id);
                msgCode.setTitle(title);
                msgCode.setSize((int) size);
                msgCode.setDownUrl(url);
                msgCode.setDesc(desciption);
                // A null thumbnail is sent as "" instead.
                msgCode.setContentHead(contentThumb == null ? "" : contentThumb);
                msgCode.setCreateTime(createTime);
                msgCode.setLangType(format); /* 语言模式 */
                msgCode.setOperatorid(uploadUserId);
                msgCode.setOperatorName(uploadUserName);
                msgCode.setTotalLines(lines);
                msgContent = msgCode;
            }else{
                LogUtil.i(TAG, "toMsgContent->unknown fs content type: %d", contentType);
            }
        } else if(cloudType == CloudType.GoKuai.getValue()){
            if(contentType == CloudFileDetailType.GoKuaiCreate.getValue()){
                CloudFileContent msgGokuai = new CloudFileContent();
                msgGokuai.setContentId(id);
                msgGokuai.setFileName(title);
                msgGokuai.setSize(size);
                msgGokuai.setCreateTime(createTime);
                msgGokuai.setOperatorId(uploadUserId);
                // Falls back to a ContacterMgr lookup by uploader id when no name is stored. If
                // that lookup is also empty, the operator name stays unset and an error is logged.
                if(!TextUtils.isEmpty(uploadUserName)){
                    msgGokuai.setOperatorName(uploadUserName);
                }else{
                    String name = ContacterMgr.getInstance().getName(uploadUserId);
                    if(!TextUtils.isEmpty(name)){
                        msgGokuai.setOperatorName(name);
                    }else{
                        LogUtil.e(TAG, "toMsgContent-> no name for id：" + uploadUserId);
                    }
                }
                msgGokuai.setCloudType((short) (byte) cloudType);
                msgGokuai.setDetailType((byte)contentType);
                msgGokuai.setDetailContent(detailContent);
                msgGokuai.setIsDir(isDir);
                msgGokuai.setFileCounts(fileCount);
                msgContent = msgGokuai;
            }else {
                LogUtil.i(TAG, "toMsgContent->unknown gokuai content type: %d", contentType);
            }
        } else {
            LogUtil.i(TAG, "toMsgContent->unknown cloud type: %d", cloudType);
        }
        return msgContent;
    }

    public int getDocType() {
        // Computed lazily from format and cached. If FileUtil returns zero or less, the lookup is
        // repeated on every call. A later change to format does not refresh a positive cached
        // value.
        if (doctype <= 0) {
            doctype = FileUtil.getDocType(format);
        }

        return doctype;
    }

    public String getMimeType() {
        return FileUtil.getMimeType(format);
    }

    /**
     * 是否更新过
     */
    public boolean isUpdated() {
        return (updateTime > createTime);
    }

    public boolean isMyDoc() {
        return (uploadUserId == MyApplication.getInstance().getAppUserId());
    }

    public String getFormatLowerCase() {
        // Does not store anything. An empty format falls back to the title's format, and "" is
        // returned when none can be derived.
        if (TextUtils.isEmpty(format)) {
            String format = FileUtil.getFileFormat(title);
            return format == null ? "" : format.toLowerCase();
        } else {
            return format.toLowerCase();
        }
    }

    public String getFormatUpperCase() {
        // Same fallback as getFormatLowerCase; the factories and updateFromCloudFile assign this
        // result back to format.
        if (TextUtils.isEmpty(format)) {
            String format = FileUtil.getFileFormat(title);
            return format == null ? "" : format.toUpperCase();
        } else {
            return format.toUpperCase();
        }
    }

    /**
     * 是否代码类型
     */
    public boolean isCodeType() {
        return cloudType == CloudType.FS.getValue() && contentType == FSDetailType.Code.getValue();
    }

    /**
     * 是否文档类型
     */
    public boolean isDocType() {
        return cloudType == CloudType.FS.getValue() && contentType == FSDetailType.Document.getValue();
    }

    /**
     * 是否是云文件类型
     */
    public boolean isCloudFileType() {
        return cloudType == CloudType.GoKuai.getValue() && contentType == CloudFileDetailType.GoKuaiCreate.getValue();
    }

    public boolean isDir() {
        return (isDir == 1);
    }

    @Override
    public String toString() {
        return "DocumentInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", format='" + format + '\'' +
                ", url='" + url + '\'' +
                ", state=" + state +
                ", groupId=" + groupId +
                ", doctype=" + doctype +
                ", size=" + size +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uploadUserId=" + uploadUserId +
                ", uploadUserName='" + uploadUserName + '\'' +
                ", lines=" + lines +
                ", contentType=" + contentType +
                ", desciption='" + desciption + '\'' +
                ", contentThumb='" + contentThumb + '\'' +
                ", commentsCount=" + commentsCount +
                ", cloudType=" + cloudType +
                ", detailContent='" + detailContent + '\'' +
                ", isDir=" + isDir +
                ", mountId=" + mountId +
                ", hash='" + hash + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        boolean responese = false;
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Two distinct objects are equal only when both ids are positive and the ids match, so two
        // records with id 0 are never equal unless they are the same reference. This keeps equal
        // objects consistent with hashCode, which also uses only id.
        if (obj.getClass() == getClass()) {
            DocumentInfo oc = (DocumentInfo) obj;
            if (id > 0) {
                if (oc.id > 0) {
                    if (oc.id == id) {
                        responese = true;
                    }
                }
            }
        }
        return responese;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Copies the fields that the cloud side may change and keeps this record's id. format is
     * re-derived from the new title only when it is currently empty; a non-empty format is kept,
     * upper-cased.
     */
    public void updateFromCloudFile(DocumentInfo info) {
        if(info == null) return;
        //更新的都从云文件那边来，可以直接更新的，现有的情况如下
        title = info.title;
        size = info.size;
        isDir = info.isDir;
        uploadUserId = info.uploadUserId;
        uploadUserName = info.uploadUserName;
        createTime = info.createTime;
        format = getFormatUpperCase();
        //id 不更新，保持原有的值
    }

    /**
     * id and groupId are always taken from the FS record. The uploader id and name and the
     * creation time are filled in only when missing locally (id or time at most 0, name empty), so
     * existing local values win.
     */
    public void updateFromFSFile(DocumentInfo info) {
        if(info == null) return;
        //更新的都从fs那边来，可以直接更新的，现有的情况如下
        id = info.id;
        groupId = info.groupId;

        if(uploadUserId <= 0) {
            uploadUserId = info.uploadUserId;
        }
        if(TextUtils.isEmpty(uploadUserName)){
            uploadUserName = info.uploadUserName;
        }
        if(createTime <= 0){
            createTime = info.createTime;
        }
    }
}
