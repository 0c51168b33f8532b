package com.sellelor.uc.biz.conf;

import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.thrift.ConfDelDocContent;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfUploadContent;

import java.io.Serializable;

/**
 * An item of a conference's summary list: a written summary, a recording, a conference document
 * or a shared cloud file (by type). Times in seconds. Two items are the same when their summary id
 * (for documents the document's content id) matches.
 */
public class ConfSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_SUMMARY = "summary";
    public static final String TYPE_RECORD = "record";
    public static final String TYPE_DOC = "doc";
    public static final String TYPE_CLOUD_FILE = "cloudfile";

    public long eventId;
    public int conferenceId;
    public long summaryId;
    public int groupId;
    public long createTime;
    public long updateTime;
    public long startTime;
    public int creator;
    public String type = TYPE_SUMMARY;
    public String confTitle;
    public ConfVideoInfo confVideoInfo;
    public DocumentInfo documentInfo;

    /**
     * A summary that was written or changed, from its conference message.
     */
    public static ConfSummary fromMsg(ConfSummaryContent content) {
        ConfSummary summary = new ConfSummary();
        summary.type = TYPE_SUMMARY;
        summary.eventId = content.eventId;
        summary.summaryId = content.summaryId;
        summary.startTime = content.startTime;
        summary.creator = content.operatorid;
        summary.confTitle = content.confName;
        return summary;
    }

    /**
     * A document uploaded to a conference, from its conference message.
     */
    public static ConfSummary fromMsg(ConfUploadContent content) {
        ConfSummary summary = new ConfSummary();
        summary.type = TYPE_DOC;
        summary.eventId = content.eventId;
        summary.summaryId = content.contentId;
        summary.startTime = content.startTime;
        summary.creator = content.operatorid;
        DocumentInfo document = new DocumentInfo();
        document.id = content.contentId;
        document.title = content.doc_name;
        document.url = content.down_url;
        document.size = content.size;
        document.uploadUserId = content.operatorid;
        summary.documentInfo = document;
        return summary;
    }

    /**
     * A document deleted from a conference, from its conference message.
     */
    public static ConfSummary fromMsg(ConfDelDocContent content) {
        ConfSummary summary = new ConfSummary();
        summary.type = TYPE_DOC;
        summary.eventId = content.eventId;
        summary.summaryId = content.contentId;
        summary.startTime = content.startTime;
        summary.creator = content.operatorid;
        return summary;
    }

    public boolean isConfSummaryType() {
        return TYPE_SUMMARY.equals(type);
    }

    public boolean isConfRecordType() {
        return TYPE_RECORD.equals(type);
    }

    public boolean isConfDocType() {
        return TYPE_DOC.equals(type);
    }

    public boolean isCloudFileType() {
        return TYPE_CLOUD_FILE.equals(type);
    }

    /**
     * An item that was changed after it was created.
     */
    public boolean isUpdated() {
        return updateTime > createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConfSummary)) {
            return false;
        }
        ConfSummary other = (ConfSummary) o;
        return summaryId == other.summaryId;
    }

    @Override
    public int hashCode() {
        return (int) (summaryId ^ (summaryId >>> 32));
    }

    @Override
    public String toString() {
        return "ConfSummary{eventId=" + eventId + ", summaryId=" + summaryId + ", type=" + type + ", createTime="
                + createTime + "}";
    }
}
