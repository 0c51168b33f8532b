/*
 * Handles the receiving side of a peer-to-peer file transfer offered in chat: accepting,
 * cancelling, rejecting, and opening a finished file. onP2pReceiveClick starts the transfer
 * through FileTransportManager, records an FTInfo row through the FT DAO, replies to the sender
 * with a receive or stop message, and posts a status message to sendHandler. Later progress
 * arrives through the callback built by getDefaultP2PCallBack. Handler codes are 0 for started, 3
 * for progress, 2 for finished and 4 for stopped or failed, with obj being the message local key
 * alone or the local key joined by "_" to a percent or transState. transState is 1 while
 * transferring, 2 when done, 3 when cancelled or rejected and 5 when failed.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.ContentValues;
import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultP2PCallBack;
import com.sellelor.uc.base.file.FTInfo;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.file.FileTransportP2P;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;

public class FTMessageHelper {
    private static final String TAG = "FTMessageHelper";

    public static void onP2pReceiveClick(final Message message, JobHandler sendHandler, ChatSession chatSession) {
        FileTransmissionInviteContent content = (FileTransmissionInviteContent) message.content;
        //setp: 创建本地存储文件名
        String path = Configuration.getDownloadDirectoryPath() + UniqueKeyUtil.generateRandomUUID();
        if (content.fileName != null && content.fileName.contains(".")) {
            path += content.fileName.substring(content.fileName.lastIndexOf("."));
        } else {
            LogUtil.w(TAG, "unknown file name suffix: %s", content.fileName);
        }

        //setp: 发起P2P Receive请求
        long p2pLocalKey = message.getLocalKey();
        // The callback is built before p2pReceive so that the transfer can report through it. It
        // carries the chat message's local key so that handler updates reach the right bubble.
        FileTransportP2P.P2PTransportCallBack p2pCallBack = getDefaultP2PCallBack(chatSession, sendHandler, p2pLocalKey);
        String realForwardServerIp = NetworkUtil.getLocalIP();
        // This device's own IP and the fixed port 3001 are passed as the forward server; the
        // backup servers come from Constants.
        short realForwardServerPort = (short) 3001;
        String forwardBakServer = Constants.getP2PForwardServerUrls(MyApplication.getInstance());
        ReturnMessage retMsg = FileTransportManager.instance().p2pReceive(message.from.userID, content.taskId,
                path, content.fileMD5, content.fileSize, content.blockSize, content.nZip, realForwardServerIp, realForwardServerPort,
                forwardBakServer, p2pLocalKey, p2pCallBack);
        // Every case below except default unboxes these wrappers, so those cases depend on
        // p2pReceive filling each key in the ContentValues body.
        ContentValues cv = (ContentValues) retMsg.body;
        Long rTaskId = cv.getAsLong("task_id");
        Long transPoint = cv.getAsLong("trans_point");
        Short serverPort = cv.getAsShort("server_port");
        Byte transType = cv.getAsByte("transport_type");
        int appUserId = MyApplication.getInstance().getAppUserId();

        LogUtil.i(TAG, "onP2pReceiveClick->errorCode = %d, rTaskId = %d, transPoint = %d, serverPort = %d, transType = %d", retMsg.errorCode,
                rTaskId, transPoint, serverPort, transType);

        //setp: 保存p2p传输记录到数据库
        switch (retMsg.errorCode) {
            // Codes 0 and 3 are handled alike: the record is saved as state 1, a
            // DefaultP2PCallBack is registered under the receive task id, and the receive message
            // is sent at once.
            case 0:
            case 3: //下载中
                FTInfo ftInfo0 = getFTInfoFromFTMsg(message, rTaskId.longValue(), appUserId, 1);
                AppFactory.getFTDAO().saveOrUpdateFTInfo(ftInfo0);

                //setp: 设置p2pCallBack,并增加p2p传输任务到下载管理
                DefaultP2PCallBack realP2pCallBack = new DefaultP2PCallBack(rTaskId, p2pLocalKey, p2pCallBack);
                FileTransportManager.instance().put(rTaskId.longValue(), realP2pCallBack);

                //用户开始接收文件发送消息
                FileTransmissionReceiveContent receiveContent = new FileTransmissionReceiveContent(content.taskId, rTaskId.longValue(), realForwardServerIp, serverPort.shortValue(), forwardBakServer, transType.byteValue(), transPoint.longValue());
                MessageSender.sendP2PReceiveMsg(chatSession, receiveContent);

                //说明已经下载中（下载UI并不立即刷新，在callBack中回调刷新）
                sendHandler.obtainMessage(0, Long.valueOf(p2pLocalKey)).sendToTarget();
                break;

            // The file is already on disk. It is recorded as state 2 with the stored history path,
            // so onP2PMsgClick can open it later. The receive message is still sent to the sender,
            // and the UI is told the transfer finished.
            case 1: //已经传过了
                FTInfo ftInfo = getFTInfoFromFTMsg(message, rTaskId.longValue(), appUserId, 2);
                ftInfo.localSavePath = cv.getAsString("hist_file");
                LogUtil.i(TAG, "onP2pReceiveClick->already transmited, path = %s", ftInfo.localSavePath);
                AppFactory.getFTDAO().saveOrUpdateFTInfo(ftInfo);

                //用户开始接收文件发送消息
                FileTransmissionReceiveContent receiveContent3 = new FileTransmissionReceiveContent(content.taskId, rTaskId.longValue(), realForwardServerIp, serverPort.shortValue(), forwardBakServer, transType.byteValue(), transPoint.longValue());
                MessageSender.sendP2PReceiveMsg(chatSession, receiveContent3);

                //说明已经下载完成
                sendHandler.obtainMessage(2, p2pLocalKey + "_" + ftInfo.transState).sendToTarget();
                break;

            // The receive message is built now, while the reply values are at hand, and is
            // delivered later by firstCall. firstCall is attached to the callback before that
            // callback is registered with the manager.
            case 2: //接收命令在首次回调时再发送
                FTInfo ftInfo1 = getFTInfoFromFTMsg(message, rTaskId.longValue(), appUserId, 1);
                AppFactory.getFTDAO().saveOrUpdateFTInfo(ftInfo1);

                //setp: 设置p2pCallBack,并增加p2p传输任务到下载管理
                DefaultP2PCallBack firstCallBack = new DefaultP2PCallBack(rTaskId, p2pLocalKey, p2pCallBack);

                //setp: 首次调用firstCallBack任务等待p2pReceive命令发送后才开始执行
                Message msg1 = MessageSender.buildP2PReceiveMsg(chatSession,
                        new FileTransmissionReceiveContent(content.taskId, rTaskId.longValue(), realForwardServerIp, serverPort.shortValue(), forwardBakServer, transType.byteValue(), transPoint.longValue()));
                Runnable firstCall = new Runnable() {
                    @Override
                    public void run() {
                        //发送p2p接收命令
                        MessageDeliver.sendChatMessage(msg1);
                    }
                };

                firstCallBack.setFirstCallTask(firstCall);
                FileTransportManager.instance().put(rTaskId.longValue(), firstCallBack);

                //说明已经下载中
                sendHandler.obtainMessage(0, Long.valueOf(p2pLocalKey)).sendToTarget();
                break;

            // Any other code is a failure. The record is saved with receive task and user 0 and
            // state 5, and the stop message therefore carries receive task id 0.
            default: //下载失败
                FTInfo ftInfo3 = getFTInfoFromFTMsg(message, 0, 0, 5);
                AppFactory.getFTDAO().saveOrUpdateFTInfo(ftInfo3);
                FileTransmissionStopContent content1 = new FileTransmissionStopContent(content.taskId, ftInfo3.receiveTaskId, content.fileName, content.fileSize, (byte) 1);
                MessageSender.sendP2PStopMsg(chatSession, content1);

                sendHandler.obtainMessage(4, p2pLocalKey + "_" + ftInfo3.transState).sendToTarget();
                break;
        }
    }

    /**
     * An errorCode of 1 means the transfer is running or done. Below 100 percent the handler gets
     * code 3 with the percent; at 100 it gets code 2 with state 2 and the download task is
     * removed. Any other code posts code 4 with state 5, removes the task, and looks up the record
     * by receive task id and the current user to send a stop message back to the sender. Each
     * handler post is skipped and logged when sendHandler is null.
     */
    public static FileTransportP2P.P2PTransportCallBack getDefaultP2PCallBack(final ChatSession chatSession, final JobHandler sendHandler, final long p2pLocalKey) {
        return new FileTransportP2P.P2PTransportCallBack() {
            @Override
            public void callBack(long taskId, short errorCode, int percent, int transType, String localSavePath) {
                LogUtil.i(TAG, "p2pCallBack->taskid = %d, status = %d, percent = %d, localSavePath = %s",
                        taskId, errorCode, percent, localSavePath);

                if (errorCode == 1) {
                    if (percent < 100) { //下载中
                        if (sendHandler != null) {
                            sendHandler.obtainMessage(3, p2pLocalKey + "_" + percent).sendToTarget();
                        } else {
                            LogUtil.w(TAG, "p2pCallBack->succeed: sendHandler is null");
                        }
                    } else { //下载完成
                        if (sendHandler != null) {
                            sendHandler.obtainMessage(2, p2pLocalKey + "_2").sendToTarget();
                        } else {
                            LogUtil.w(TAG, "p2pCallBack->succeed: sendHandler is null");
                        }
                        FileTransportManager.instance().removeP2pDownloadTask(p2pLocalKey);
                    }
                } else {
                    LogUtil.w(TAG, "p2pCallBack->failed: taskid = %d, status = %d, p2pLocalKey = %d, localSavePath = %s",
                            taskId, errorCode, p2pLocalKey, localSavePath);

                    if (sendHandler != null) {
                        sendHandler.obtainMessage(4, p2pLocalKey + "_5").sendToTarget();
                    } else {
                        LogUtil.w(TAG, "p2pCallBack->failed: sendHandler is null");
                    }

                    int appUserId = MyApplication.getInstance().getAppUserId();
                    FileTransportManager.instance().removeP2pDownloadTask(p2pLocalKey);
                    ReturnMessage retMsg = AppFactory.getFTDAO().queryFTInfoByReceive(taskId, appUserId);
                    if (retMsg.isSuccessFul()) {
                        FTInfo ftInfo = (FTInfo) retMsg.body;
                        FileTransmissionStopContent stopContent = new FileTransmissionStopContent(ftInfo.sendTaskId, ftInfo.receiveTaskId, ftInfo.fileName, ftInfo.fileSize, (byte) 1);
                        MessageSender.sendP2PStopMsg(chatSession, stopContent);
                    } else {
                        LogUtil.w(TAG, "p2pCallBack->not found ftInfo by rTaskId = %d, rUserId = %d", taskId, appUserId);
                    }
                }
            }
        };
    }

    /**
     * The local receive is cancelled first. The stored record, keyed by the sender's task and
     * user, is set to state 3. If no record is found, the stop message goes out with receive task
     * id 0.
     */
    public static void onP2PCancelClick(Message message, JobHandler sendHandler, ChatSession chatSession) {
        FileTransportManager.instance().cancelP2PReceive(message.getLocalKey());
        FileTransmissionInviteContent content = (FileTransmissionInviteContent) message.content;

        long rTaskId = 0;
        ReturnMessage retMsg = AppFactory.getFTDAO().queryFTInfo(content.taskId, message.from.userID);
        if (retMsg.isSuccessFul()) {
            FTInfo ftInfo = (FTInfo) retMsg.body;
            ftInfo.transState = 3;
            rTaskId = ftInfo.receiveTaskId;
            AppFactory.getFTDAO().updateFTState(ftInfo.sendTaskId, ftInfo.sendUserId, ftInfo.transState);
        } else {
            LogUtil.w(TAG, "onP2PCancelClick->not found ftInfo by sTaskId = %d, sUserId = %d", content.taskId, message.from.userID);
        }

        FileTransmissionStopContent content1 = new FileTransmissionStopContent(content.taskId, rTaskId, content.fileName, content.fileSize, (byte) 1);
        MessageSender.sendP2PStopMsg(chatSession, content1);

        sendHandler.obtainMessage(4, message.getLocalKey() + "_3").sendToTarget();
    }

    /**
     * No transfer was started, so a fresh record with zero receive ids is saved as state 3 before
     * the sender is told of the rejection.
     */
    public static void onP2PRejectClick(Message message, JobHandler sendHandler, ChatRoomSession chatRoomSession) {
        FileTransmissionInviteContent content = (FileTransmissionInviteContent) message.content;
        FTInfo ftInfo = FTMessageHelper.getFTInfoFromFTMsg(message);
        ftInfo.transState = 3;

        AppFactory.getFTDAO().saveOrUpdateFTInfo(ftInfo);

        FileTransmissionRejectContent content1 = new FileTransmissionRejectContent(content.taskId, content.fileName, content.fileSize);
        MessageSender.sendP2PRejectMsg(chatRoomSession, content1);

        sendHandler.obtainMessage(4, message.getLocalKey() + "_" + ftInfo.transState).sendToTarget();
    }

    /**
     * Opens the file only when the stored record is complete (state 2) and the file still exists.
     * A missing file shows a toast, any other state is only logged, and no record at all does
     * nothing.
     */
    public static void onP2PMsgClick(Context context, Message message) {
        FileTransmissionInviteContent inviteContent = (FileTransmissionInviteContent) message.content;
        ReturnMessage retMsg = AppFactory.getFTDAO().queryFTInfo(inviteContent.taskId, message.from.userID);
        if (retMsg.isSuccessFul()) {
            FTInfo ftInfo = (FTInfo) retMsg.body;
            if (ftInfo.transState == 2) {
                if (FileUtil.fileExists(ftInfo.localSavePath)) {
                    String mimeType = FileUtil.getMimeType(FileUtil.getFileFormat(ftInfo.localSavePath));
                    FileUtil.showFileViewIntent(context, ftInfo.localSavePath, mimeType);
                } else {
                    PromptUtil.showToastMessage(context.getString(R.string.chat_file_notexist_msg), context, true);
                }
            } else {
                LogUtil.w(TAG, "onFTInviteMsg->file not download, fcontent = %s", inviteContent);
            }
        }
    }

    /**
     * Builds a record with receive task and user 0 and state 0; the caller sets the state it
     * needs.
     */
    public static FTInfo getFTInfoFromFTMsg(Message message) {
        if (message == null || message.content == null || !(message.content instanceof FileTransmissionInviteContent)) {
            LogUtil.w(TAG, "getFTInfo->invalid msg: %s", message);
            return null;
        }

        return getFTInfoFromFTMsg(message, 0, 0, 0);
    }

    /**
     * Returns null for a null message or for content that is not an invite. isZip is true only
     * when nZip equals 1, and msgLocalKey links the record back to its chat message.
     */
    public static FTInfo getFTInfoFromFTMsg(Message message, long rTaskId, int rUserId, int transState) {
        if (message == null || message.content == null || !(message.content instanceof FileTransmissionInviteContent)) {
            LogUtil.w(TAG, "getFTInfo->invalid msg: %s", message);
            return null;
        }

        FileTransmissionInviteContent content = (FileTransmissionInviteContent) message.content;
        FTInfo ftInfo = new FTInfo();
        ftInfo.msgLocalKey = message.getLocalKey();
        ftInfo.sendTaskId = content.taskId;
        ftInfo.sendUserId = message.from.userID;
        ftInfo.receiveUserId = rUserId;
        ftInfo.receiveTaskId = rTaskId;
        ftInfo.fileName = content.fileName;
        ftInfo.fileMD5 = content.fileMD5;
        ftInfo.fileSize = content.fileSize;
        ftInfo.isZip = content.nZip == 1;
        ftInfo.transState = transState;

        return ftInfo;
    }

}
