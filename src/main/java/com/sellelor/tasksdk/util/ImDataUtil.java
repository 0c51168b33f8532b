/*
 * Turns stored Notify records into IM-library BaseData view models and helps with uploads and
 * attachments. IM-type notifies go through a msgType switch: each branch deserializes dataContent
 * with JacksonUtil and copies the fields into the matching data class. Other notifies become
 * NoticeData whose text comes from NotifyUtil. Shared fields are filled in one place afterwards. A
 * null from any parser makes parseUIDataList skip that notify. The needUpload helpers treat a URL
 * that starts with "/" as a local file still to upload.
 */
package com.sellelor.tasksdk.util;

import android.text.TextUtils;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.NoticeData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.constants.MsgConstants;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.ImageContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.entity.content.VideoContent;
import com.sellelor.tasksdk.core.entity.content.VoiceContent;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImDataUtil {
    private static final String TAG = "ImDataUtil";

    public static List<BaseData> parseUIDataList(Collection<Notify> notifyList) {
        // Failed notifies are logged and dropped, so the result can be shorter than the input and
        // its indexes need not match the input's iteration order.
        List<BaseData> ret = new ArrayList<>(notifyList.size());
        for (Notify oldMsg : notifyList) {
            BaseData data = parseUIData(oldMsg);
            if (data == null) {
                LogUtil.w(TAG, "parse ui data from notify failed: %s", oldMsg);
                continue;
            }
            ret.add(data);
        }
        return ret;
    }

    public static BaseData parseUIData(Notify notify) {
        BaseData dataMsg;
        // Any dataSubType other than DATA_TYPE_IM, including unknown values, is parsed as a
        // notice.
        if (notify.dataSubType == Constants.DATA_TYPE_IM) {
            dataMsg = parseUiDataFromImMsg(notify);
        } else {
            dataMsg = parseUIDataFromNoticeMsg(notify);
        }
        if (dataMsg == null) {
            return null;
        }

        // These fields are written only after a type-specific parser succeeded, so every returned
        // object carries the notify's seq, local uid, sender, state and time. sessionType is
        // always 2 here.
        dataMsg.seq = notify.getSeq();
        dataMsg.localId = notify.uid;
        dataMsg.fromUserId = notify.operateUserId;
        dataMsg.fromName = notify.operateUserName;
        dataMsg.isFromMe = notify.isFromMe();
        dataMsg.sessionType = 2;
        dataMsg.msgState = notify.msgState;
        dataMsg.timestamp = notify.createTime;
        dataMsg.unreadNum = notify.unreadCount;

        return dataMsg;
    }

    private static BaseData parseUiDataFromImMsg(Notify notify) {
        BaseData dataMsg;
        switch (notify.msgType) {
            case MsgConstants.MSG_TYPE_TEXT:
                // 文本消息
                dataMsg = parseUIDataFromTextNotify(notify);
                break;

            case MsgConstants.MSG_TYPE_IMAGE:
                // 图片消息
                dataMsg = parseUIDataFromImageNotify(notify);
                break;

            case MsgConstants.MSG_TYPE_VOICE:
                // 语音消息
                dataMsg = parseUIDataFromVoiceNotify(notify);
                break;

            case MsgConstants.MSG_TYPE_VIDEO:
                dataMsg = parseUIDataFromVideoNotify(notify);
                break;
            case MsgConstants.MSG_TYPE_FILE:
                dataMsg = parseUIDataFromFileNotify(notify);
                break;

            // A notice msgType inside an IM notify reuses the same notice parser as non-IM
            // notifies.
            case MsgConstants.MSG_TYPE_NOTICE:
                dataMsg = parseUIDataFromNoticeMsg(notify);
                break;

            default:
                // An unknown type yields null, which parseUIData passes on and parseUIDataList
                // skips.
                LogUtil.w(TAG, "unknown msgtype: %d for notify: %s", notify.msgType, notify);
                dataMsg = null;
                break;
        }

        return dataMsg;
    }

    private static BaseData parseUIDataFromTextNotify(Notify notify) {
        BaseData dataMsg = null;
        TextContent textContent = JacksonUtil.deserialize(notify.dataContent, TextContent.class);
        if (textContent == null) {
            return null;
        }
        // Plain text becomes TextData directly. Hybrid text is parsed by setMsgContent; if that
        // throws, dataMsg stays null and the message is dropped instead of being shown half-built.
        // Any other text type also gives null.
        switch (textContent.type) {
            case MsgConstants.TEXT_TYPE_PLAIN: {
                TextData tdm = new TextData();
                dataMsg = tdm;

                tdm.atUsers = textContent.atUserIds;
                tdm.msgContent = textContent.text;
                break;
            }

            case MsgConstants.TEXT_TYPE_HYBRID: {
                final HybirdTextData hm = new HybirdTextData();

                hm.atUsers = textContent.atUserIds;
                // 解析混合式消息
                try {
                    hm.setMsgContent(textContent.text);
                    dataMsg = hm;
                } catch (Exception e) {
                    LogUtil.e(TAG, "invalid hybird text: %s, error: %s", textContent.text, e.getMessage());
                }
                break;
            }
            default:
                LogUtil.w(TAG, "unknown content type of text: %s", textContent);
                break;
        }

        return dataMsg;
    }

    private static BaseData parseUIDataFromVoiceNotify(Notify notify) {
        VoiceContent voiceContent = JacksonUtil.deserialize(notify.dataContent, VoiceContent.class);
        if (voiceContent == null) {
            return null;
        }
        VoiceData vm = new VoiceData();

        vm.mediaFileName = voiceContent.fileName;
        // The download URL is not stored in the content; MediaUtil.getDownUrl builds it from the
        // content's fileType and fileInfo.
        vm.mediaDownUrl = MediaUtil.getDownUrl(voiceContent.fileType, voiceContent.fileInfo);
        vm.mediaSize = voiceContent.fileSize;
        vm.mediaDuration = voiceContent.fileDuration;

        return vm;
    }

    private static BaseData parseUIDataFromImageNotify(Notify notify) {
        ImageContent imageContent = JacksonUtil.deserialize(notify.dataContent, ImageContent.class);
        if (imageContent == null) {
            return null;
        }
        ImageData im = new ImageData();

        im.mediaFileName = imageContent.fileName;
        im.mediaDownUrl = MediaUtil.getDownUrl(imageContent.fileType, imageContent.fileInfo);
        im.mediaThumbType = imageContent.fileThumbType;
        im.mediaSize = imageContent.fileSize;
        if (im.isBase64Thumb()) {
            im.mediaThumb = imageContent.fileThumb;
        } else {
            im.mediaThumb = imageContent.fileThumb;
        }

        return im;
    }

    private static BaseData parseUIDataFromVideoNotify(Notify notify) {
        VideoContent videoContent = JacksonUtil.deserialize(notify.dataContent, VideoContent.class);
        if (videoContent == null) {
            return null;
        }
        VideoData vm = new VideoData();

        vm.mediaFileName = videoContent.fileName;
        vm.mediaDownUrl = MediaUtil.getDownUrl(videoContent.fileType, videoContent.fileInfo);
        vm.mediaThumbType = videoContent.fileThumbType;
        vm.mediaSize = videoContent.fileSize;
        vm.mediaDuration = videoContent.fileDuration;
        // A base64 thumbnail is URL-decoded before it is stored; any other thumbnail is kept as
        // received.
        if (vm.isBase64Thumb()) {
            vm.mediaThumb = StrUtil.urlDecode(videoContent.fileThumb);
        } else {
            vm.mediaThumb = videoContent.fileThumb;
        }

        return vm;
    }

    private static BaseData parseUIDataFromFileNotify(Notify notify) {
        BaseData dataMsg = null;

        FileContent fileContent = JacksonUtil.deserialize(notify.dataContent, FileContent.class);
        if (fileContent == null) {
            return null;
        }

        // Files of type FILE_TYPE_FS_URL or FILE_TYPE_FS_FID become FileData with a URL from
        // MediaUtil. FILE_TYPE_YUNPAN files become CloudFileData whose fileUrl is the raw
        // fileInfo. Any other fileType returns null.
        if (fileContent.fileType == Constants.FILE_TYPE_FS_URL || fileContent.fileType == Constants.FILE_TYPE_FS_FID) {
            FileData fm = new FileData();
            dataMsg = fm;

            fm.fileName = fileContent.fileName;
            fm.fileSize = fileContent.fileSize;
            fm.fileUrl = MediaUtil.getDownUrl(fileContent.fileType, fileContent.fileInfo);
            fm.fileThumb = fileContent.fileThumb;
            fm.fileThumbType = fileContent.fileThumbType;
            fm.fileSuffix = fileContent.fileSuffix;
            // extraField2 carries the file id; parseAttachFromFileData copies it back as
            // internalId only when it is a Long.
            fm.extraField2 = fileContent.fileId;
        } else if (fileContent.fileType == Constants.FILE_TYPE_YUNPAN) {
            CloudFileData cm = new CloudFileData();
            dataMsg = cm;

            cm.fileName = fileContent.fileName;
            cm.fileSize = fileContent.fileSize;
            cm.fileUrl = fileContent.fileInfo;
            cm.fileThumb = fileContent.fileThumb;
            cm.fileThumbType = fileContent.fileThumbType;
            cm.fileSuffix = fileContent.fileSuffix;
            cm.extraField2 = fileContent.fileId;
        } else {
            LogUtil.w(TAG, "unknown fileType for content: %s", fileContent);
        }

        return dataMsg;
    }


    private static BaseData parseUIDataFromNoticeMsg(Notify notify) {
        NoticeData noticeData = new NoticeData();
        // The text is rendered with the application context from ContextHolder, so no caller
        // context is needed, and this parser never returns null.
        noticeData.msgContent = NotifyUtil.parseNotifyDesc(ContextHolder.getContext(), notify);
        noticeData.isNotice = true;

        return noticeData;
    }

    /**
     * Only voice, image, video and FileData messages are checked, each by its media or file URL.
     * Every other type returns false.
     */
    public static boolean needUpload(BaseData dataMsg) {
        if (dataMsg instanceof VoiceData) {
            return needUpload(((VoiceData) dataMsg).mediaDownUrl);
        } else if (dataMsg instanceof ImageData) {
            return needUpload(((ImageData) dataMsg).mediaDownUrl);
        } else if (dataMsg instanceof VideoData) {
            return needUpload(((VideoData) dataMsg).mediaDownUrl);
        } else if (dataMsg instanceof FileData) {
            return needUpload(((FileData) dataMsg).fileUrl);
        } else {
            return false;
        }
    }

    public static boolean needUpload(IContent content) {
        // TextContent不具备Url
        String url = content.getContentUrl();
        if (content instanceof TextContent) {
            return false;
        }

        if (TxtUtil.isEmpty(url)) {
            return false;
        }

        return needUpload(url);
    }

    /**
     * For example, /sdcard/a.jpg returns true, while a remote URL, a relative name or null returns
     * false.
     */
    public static boolean needUpload(String contentUrl) {
        if (contentUrl == null) {
            return false;
        }

        if (contentUrl.startsWith("/")) {
            return true;
        }

        return false;
    }

    /**
     * Builds a task attachment from a chat FileData. The local key becomes uid and the sender
     * becomes owner. fileType is set to FILE_TYPE_FS_URL whatever the source type was, duration is
     * 0, and taskUid is left null.
     */
    public static Attach parseAttachFromFileData(FileData fileData) {
        AttachInternal fileAttach = new AttachInternal();
        // getLocalKey must return a String here, or the cast throws ClassCastException.
        fileAttach.uid = (String) fileData.getLocalKey();
        if (fileData.extraField2 instanceof Long) {
            fileAttach.internalId = (Long) fileData.extraField2;
        }
        fileAttach.fileName = fileData.fileName;
        fileAttach.fileThumb = fileData.fileThumb;
        fileAttach.fileUrl = fileData.fileUrl;
        fileAttach.contentType = 0;
        fileAttach.fileSize = fileData.fileSize;
        fileAttach.fileType = Constants.FILE_TYPE_FS_URL;
        fileAttach.fileSuffix = fileData.fileSuffix;
        fileAttach.fileOwner = fileData.fromUserId;
        fileAttach.fileOwnerName = fileData.fromName;
        // The cast to byte keeps only the low 8 bits, so values outside -128..127 wrap around.
        fileAttach.fileThumbType = (byte) fileData.fileThumbType;
        fileAttach.fileDuration = 0;
        fileAttach.taskUid = null;
        fileAttach.createTime = fileData.timestamp;

        return fileAttach;
    }

    /**
     * Reads filesize and filename; with org.json's optInt and optString, missing keys give 0 and
     * an empty string. The suffix is taken from the name, and the whole JSON string is kept as
     * fileUrl. Empty input or invalid JSON returns null.
     */
    public static CloudFileData getCloudDataFromFileJson(String json) {
        if (TextUtils.isEmpty(json)) {
            LogUtil.i(TAG, "getCloudDataFromFileJson->invalid param null");
            return null;
        }
        try {
            CloudFileData fileData = new CloudFileData();
            JSONObject fileJson = new JSONObject(json);
            fileData.fileSize = fileJson.optInt("filesize");
            fileData.fileName = fileJson.optString("filename");
            fileData.fileSuffix = FileUtil.getFileSuffix(fileData.fileName);
            fileData.fileUrl = json;
            return fileData;
        } catch (JSONException e) {
            LogUtil.e(TAG, "getCloudDataFromFileJson->exception: %s", e.getMessage());
            return null;
        }
    }
}
