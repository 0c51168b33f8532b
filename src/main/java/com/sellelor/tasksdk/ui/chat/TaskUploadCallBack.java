package com.sellelor.tasksdk.ui.chat;

import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.ui.ChatSendHandler;
import com.sellelor.tasksdk.core.ServiceFactory;

/**
 * 聊天文件上传回调：报告进度；上传成功后把消息内容换成服务器地址（之后由消息服务发出），失败时标记发送失败
 */
public class TaskUploadCallBack implements UploadCallBack {
    private static final String TAG = "TaskUploadCallBack";
    private final ChatSendHandler sendHandler;

    public TaskUploadCallBack(ChatSendHandler sendHandler) {
        this.sendHandler = sendHandler;
    }

    @Override
    public void onPercentCallBack(Object uploadKey, int percent) {
        sendHandler.sendProgressMsg(uploadKey, percent);
    }

    @Override
    public void onResultCallBack(Object uploadKey, String localPath, int result, String downUrl, String thumbUrl,
                                 String signInfo) {
        LogUtil.i(TAG, "upload result: %d, key: %s, url: %s", result, uploadKey, downUrl);
        if (result != 0) {
            sendHandler.sendFailedMsg(uploadKey);
            return;
        }
        ServiceFactory.instance().getNotifyService().updateContentUrl((String) uploadKey, localPath, downUrl);
    }
}
