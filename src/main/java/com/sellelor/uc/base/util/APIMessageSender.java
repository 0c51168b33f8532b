/*
 * Builds and sends app-API messages with text, image or file content from the current user to an
 * app id on the same site. Each public send method fixes the protocol id and the content field id,
 * then hands off to sendApiMsg, which fills the Message header. Messages that need an upload go
 * through uploadMedia, which uploads the local media and delivers the message only after the
 * upload finishes, carrying the returned media id; other messages go straight to
 * MessageSender.deliverMessage. Callers learn the outcome through the IMessageSendState callbacks
 * as well as the boolean return. getUrlByFid resolves a file-service id to a URL.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ContentType;
import com.sellelor.uc.thrift.GroupType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * <p>
 * Description: API消息发送工具类
 * <p>
 */
public class APIMessageSender {
    private static final String TAG = "APIMessageSender";
    
    private Context context;
    
    public APIMessageSender(Context context) {
        this.context = context;
    }
    
    /**
     * @Brief 发送api文本消息
     * @param msgText 文本消息
     */
    public boolean sendApiTextMsg(int appId, String msgText, IMessageSendState stateListener) {
        JID from = MessageParserUtil.getCurrentUserJID();
        // The target JID takes the app id as its user id and copies the sender's site id; the
        // third field is passed as 0.
        JID to = new JID(appId, from.siteID, 0);
        return sendApiMsg(from, to, new APITextContent(msgText), (short) APIMessageId.Text.getValue(),
                UcMessageBody._Fields.API_TEXT.getThriftFieldId(), stateListener);
    }
    
    /**
     * @Brief 发送api图片消息
     * @param content 图片消息
     */
    public boolean sendApiImageMsg(int appId, APIImageContent content, IMessageSendState stateListener) {
        JID from = MessageParserUtil.getCurrentUserJID();
        JID to = new JID(appId, from.siteID, 0);
        return sendApiMsg(from, to, content, (short) APIMessageId.Image.getValue(),
                UcMessageBody._Fields.API_IMAGE.getThriftFieldId(), stateListener);
    }
    
    /**
     * @Brief 发送api文件消息
     * @param content 文件消息
     */
    public boolean sendApiFileMsg(int appId, APIFileContent content, IMessageSendState stateListener) {
        JID from = MessageParserUtil.getCurrentUserJID();
        JID to = new JID(appId, from.siteID, 0);
        return sendApiMsg(from, to, content, (short) APIMessageId.File.getValue(),
                UcMessageBody._Fields.API_FILE.getThriftFieldId(), stateListener);
    }
    
    /**
     * protocolid selects the API message kind and contentFieldId selects the UcMessageBody thrift
     * field that holds msgContent; both must match the content object's type.
     */
    private boolean sendApiMsg(JID from, JID to, Object msgContent, short protocolid,
            short contentFieldId, IMessageSendState stateListener) {
        Message msg = new Message();
        msg.version = 0x100;
        msg.timestamp = System.currentTimeMillis();
        msg.appid = (short) AppId.AppAPI.getValue();
        msg.state = (byte) 0;
        msg.protocoltype = (byte) APIMessageType.AppMsg.getValue();
        msg.protocolid = protocolid;
        // pri is the bitwise OR of three flags: thrift content, direct delivery and
        // person-to-person grouping.
        msg.pri = (byte) (ContentType.thrift_type.getValue() | PriType.direct_type.getValue() | GroupType.to_person.getValue());
        msg.from = from;
        msg.to = to;
        msg.conversation = 0;
        msg.content = msgContent;
        msg.contentFieldId = contentFieldId;
        msg.id = DateUtil.getCurrentTimeSeconds();
        
        // When an upload is needed, the returned value only says whether the upload started;
        // otherwise it is deliverMessage's result.
        if (msg.needUpload()) {
            return uploadMedia(msg, stateListener);
        } else {
            LogUtil.d(TAG, "sendMsg->put sending msg to msg queue");
            return MessageSender.deliverMessage(msg, stateListener);
        }
    }
    
    /**
     * Only FSType ids are resolved through the file service; any other type, or a failed lookup,
     * returns the fid unchanged.
     */
    public static String getUrlByFid(String fid, short fsType) {
        if (fsType == APIFileDetailType.FSType.getValue()) {
            ReturnMessage rsp = FileTransportManager.instance().fsGetUrlByFid(fid);
            if (rsp.isSuccessFul()) {
                return (String) rsp.body;
            } else {
                LogUtil.e(TAG, "getUrlByFid fail-> fid =" + fid + " type =" + fsType);
            }
        }
        
        return fid;
    }
    
    // 上传文件
    private boolean uploadMedia(final Message msg, final IMessageSendState state) {
        // The content's mediaId is treated as the local path to upload; any other content type
        // leaves the path empty, which fails the check below.
        String filePath = "";
        Object content = msg.getChatContent();
        if (content instanceof APIImageContent) {
            filePath = ((APIImageContent) content).mediaId;
        } else if (content instanceof APIFileContent) {
            filePath = ((APIFileContent) content).mediaId;
        }
        final long localKey = msg.getLocalKey();
        // With no network, a toast is shown, onFail gets the local key, and no upload is
        // attempted.
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            PromptUtil.showToastMessage(
                    MyApplication.getInstance().getString(R.string.common_nonetwork_msg2),
                    MyApplication.getInstance(), false);
            state.onFail(localKey);
            return false;
        } else if (StringUtil.isEmpty(filePath) || (filePath.startsWith("/") && !FileUtil
                .fileExists(filePath))) {
            state.onFail(localKey);
            return false;
        }
        
        // 获取上传文件大小
        if (content instanceof APIFileContent) {
            long size = FileUtil.getFileSize(filePath);
            ((APIFileContent) content).setFileSize(size);
        }
        ReturnMessage result = FileTransportManager.instance().fsUpload_Ex(filePath, localKey, 8,
                new FileTransportFS.FSUploadCallBack_Ex() {
            
                    // This seven-argument overload is left empty; progress is handled only by the
                    // overload below, which also carries the media id.
                    @Override
                    public void callBack(long seq, String url, String localSavePath, int result, int percent,
                            String uuid, String name) {
                    }
                    
                    @Override
                    public void callBack(long seq, String url, String localSavePath,
                            int result, int percent, String uuid, String name,
                            String midiaId) {
                        // A result of 0 means the upload is in progress or done; any non-zero
                        // result is reported to onPercent, its task is removed, and onFail is
                        // called.
                        if (result == 0) {
                            if (percent >= 100) {
                                state.onPercent(result, percent);
                                // 移除上传任务
                                FileTransportManager.instance().removeFsUploadTask(seq);
                                
                                // A completed upload without a uuid is still treated as a failure,
                                // even though percent reached 100.
                                if (TextUtils.isEmpty(uuid)) {
                                    state.onFail(localKey);
                                } else {
                                    // On success, mediaId changes from the local path to the
                                    // uploaded media id and is marked FSType, then the same
                                    // Message object is delivered; the delivery result is dropped
                                    // because uploadMedia has already returned.
                                    Object content = msg.getChatContent();
                                    if (content instanceof APIImageContent) {
                                        APIImageContent imageContent = ((APIImageContent) content);
                                        imageContent.mediaId = midiaId;
                                        imageContent.detailType = (byte) APIFileDetailType.FSType
                                                .getValue();
                                    } else if (content instanceof APIFileContent) {
                                        APIFileContent fileContent = ((APIFileContent) content);
                                        fileContent.mediaId = midiaId;
                                        fileContent.detailType = (byte) APIFileDetailType.FSType
                                                .getValue();
                                    }
                                    MessageSender.deliverMessage(msg, state);
                                }
                            } else {
                                // Partial progress, for example percent 40, is only forwarded to
                                // onPercent.
                                state.onPercent(result, percent);
                            }
                        } else {
                            LogUtil.w(TAG,
                                    "callBack->taskId = %d, downUrl =%s, localSavePath = %s, result = %d, precent = %d",
                                    seq, uuid, localSavePath, result, percent);
                            state.onPercent(result, percent);
                            FileTransportManager.instance().removeFsUploadTask(seq);
                            state.onFail(localKey);
                        }
                    }
                });
        // true means only that the upload started, and the final outcome arrives through the
        // callbacks; if the start fails, onFail is called here.
        if (result.isSuccessFul()) {
            return true;
        } else {
            state.onFail(localKey);
            return false;
        }
    }
    
    /**
     * Callback contract for a send: keys are the message's local key, and onPercent reports the
     * raw upload result code and percent.
     */
    public interface IMessageSendState {
        
        // 消息发送回调接口
        void onStart(long key);
        
        void onFail(long key);
        
        void onSuccess(long key);
        
        public void onPercent(int result, int percent);
    }
}
