/*
 * Handles the user's actions on messages in an app-message list screen: taps, long-press menus,
 * resend, cancel-send, delete, copy and forward. A long press builds a list of string resource
 * ids, and those same ids serve as the menu item ids. ChatMenuClickListener maps the chosen id
 * back to delMessage, copyMessageContent, forwardMessage, a resend through the transceiver, or an
 * earphone setting change. All handlers share the activity, adapter and transceiver given to the
 * constructor. Viewing an image goes through showImageView, which puts the adapter's message set
 * into the application cache before it starts the viewer.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.MsgEventListener;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.adapter.AppMsgListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.ArrayList;
import java.util.List;

public class AppMsgOperation implements MsgEventListener {
    private static final String TAG = "AppMsgOperation";
    /**
     * Serves as the Context for dialogs, strings and intents, and its needDataRefresh field is
     * written on image taps.
     */
    private AppMsgListActivity instance;
    private ChatRoomSession chatSession;
    private AppMsgListAdapter adapter;
    private AppMsgTransceiver chatTran;
    /**
     * Stays null until setSessionTitle is called, and is passed as-is to the app message detail
     * screen.
     */
    private String sessionTitle;

    public AppMsgOperation(AppMsgListActivity instance, ChatRoomSession chatSession, AppMsgTransceiver chatTran, AppMsgListAdapter adapter) {
        this.instance = instance;
        this.chatSession = chatSession;
        this.chatTran = chatTran;
        this.adapter = adapter;
    }

    @Override
    public void onResendClick(final Message msg) {
        // Only image media is checked for a local file before a resend; every other content type
        // goes straight to the confirmation dialog.
        if (msg.content instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) msg.content;

            if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue() && !FileUtil.fileExistsDICM(mediaContent.media_down_url)) {
                LogUtil.w(TAG, " onResendClick -> mediaContent.media_down_url= %s ", mediaContent.media_down_url);
                PromptUtil.showToastMessage(instance.getString(R.string.chat_image_resend_notexist_msg), instance, true);
                return;
            }
        }
        // The message is resent only on the positive button; the negative listener is empty, so
        // that button just closes the dialog.
        PromptUtil.showAlertMessage(instance.getString(R.string.chat_resendmsg_dialog_title), instance.getString(R.string.chat_resendmsg_dialog_msg), instance, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                chatTran.sendMsg(msg);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, true);
    }

    @Override
    public void onMsgLongClick(Message msg) {
        // Each entry is a string resource id, and ChatMenuClickListener receives the same id as
        // itemId. The capacity of 5 is only a starting size, so the list can grow to six entries.
        List<Integer> menuLst = new ArrayList<Integer>(5);

        if (msg.getChatContent() instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) msg.getChatContent();
            int type = mediaContent.media_type.getValue();

            if (type == ChatMediaType.MediaTypeImage.getValue() || type == ChatMediaType.MediaTypeVideo.getValue()) {
                menuLst.add(R.string.msg_copy_menu_title);
                menuLst.add(R.string.msg_forward_menu_title);
            } else if (type == ChatMediaType.MediaTypeAudio.getValue()) {
                // Offers the mode that is not currently active: earphone when
                // CHATVOICE_EARPHONE_SWITCH is false, loudspeaker when it is true.
                if (!Constants.CHATVOICE_EARPHONE_SWITCH) {
                    menuLst.add(R.string.msg_earphone_menu_title);
                } else {
                    menuLst.add(R.string.msg_loudspeaker_menu_title);
                }
            }
        } else if (msg.getChatContent() instanceof TextContent) {
            menuLst.add(R.string.msg_copy_menu_title);
            menuLst.add(R.string.msg_forward_menu_title);
        } else if (msg.getChatContent() instanceof APIFileContent) {
            // Only FSType files get a forward entry; files of other detail types get only delete
            // and cancel, plus resend when it applies.
            if (((APIFileContent) msg.content).detailType == APIFileDetailType.FSType.getValue()) {
                menuLst.add(R.string.msg_forward_menu_title);
            }
        } else if (msg.getChatContent() instanceof APIImageContent) {
            if (((APIImageContent) msg.content).detailType == APIFileDetailType.FSType.getValue()) {
                menuLst.add(R.string.msg_copy_menu_title);
                menuLst.add(R.string.msg_forward_menu_title);
            }
        }
        // Resend is offered only when state is 0 and the message is not being sent. For example, a
        // text message with state 0 that is not sending gets copy, forward, resend, delete and
        // cancel.
        if (msg.state == 0) {
            if (!msg.isSending()) { // if the message not sending, add resend menu item
                menuLst.add(R.string.msg_resend_menu_title);
            }
        }
        // Delete and cancel are always added last, so every menu has at least these two items.
        menuLst.add(R.string.msg_del_menu_title);
        menuLst.add(R.string.msg_cancel_menu_title);
        PromptUtil.showMsgMenu(null, menuLst, null, instance, new ChatMenuClickListener(msg), false);
    }

    @Override
    public void onMsgClick(View view, Message msg) {
        if (msg.getChatContent() instanceof APIImageContent) {
            // A tag stored on the view under chat_msg_content_area decides the refresh flag. A
            // missing or non-Boolean tag resets the flag to false, so an earlier tap's value does
            // not carry over.
            Object needDataRefresh = view.getTag(R.id.chat_msg_content_area);

            if (needDataRefresh instanceof Boolean) {
                instance.needDataRefresh = (Boolean) needDataRefresh;
            } else {
                instance.needDataRefresh = false;
            }
            showImageView(msg, 0, false);
        } else if (msg.getChatContent() instanceof APITextContent) {
            // The detail screen opens only for received API text; taps on the user's own messages
            // do nothing.
            if(!msg.isFromMe()) {
                IntentUtil.showAppMsgDetailUI(instance,msg,sessionTitle);
            }
        } else if (msg.getChatContent() instanceof APIFileContent) {
            IntentUtil.showFileReceiveUI(instance, msg);
        }
    }

    @Override
    public void onCancelSendClick(Message msg) {
        LogUtil.d(TAG, "onCancelSendClick->msg = %s", String.valueOf(msg));
        // Cancelling touches three places, all keyed by the message's local key: the file upload,
        // a handler message with what 4 and the key boxed as a Long, and the MessageSender task.
        FileTransportManager.instance().cancelFSUpload(msg.getLocalKey()); // 取消文件传输任务
        chatTran.getSendHandler().obtainMessage(4, Long.valueOf(msg.getLocalKey())).sendToTarget(); // 取消发送任务
        MessageSender.removeSendTask(msg.getLocalKey());
    }

    @Override
    public void onUnreadClick(Message msg) {}

    /**
     * A null message is logged and ignored. The message is deleted from the store first; if that
     * fails, a toast is shown and the list and files stay untouched.
     */
    public void delMessage(final Message msg) {
        if(msg == null){
            LogUtil.e(TAG, "delMessage->msg null: %s", msg);
            return;
        }
        ReturnMessage ret = SessionMgr.getInstance().delMsg(msg);
        if (!ret.isSuccessFul()) {
            LogUtil.w(TAG, "delMessage->msg: %s", msg);
            PromptUtil.showToastMessage(instance.getString(R.string.msg_delete_failure_msg), instance, false);
            return;
        }
        if(msg != null) {
            // The adapter entry is removed only after the store deletion succeeds, so the list
            // never drops a message the store still holds.
            adapter.remove(msg);
        }

        MessageSender.removeSendTask(msg.getLocalKey()); // 如果该消息是发送中或排队中状态需取消发送
        // The local media file is chosen by media type: voice, image or video. Other media types
        // keep their files.
        if (msg.getChatContent() instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) msg.getChatContent();
            if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
                VoiceUtil.delVoiceFile(mediaContent.media_down_url);
            } else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                ImageUtil.delImgFile(mediaContent.media_down_url);
            } else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                VideoUtil.delVideoFile(mediaContent.media_down_url);
            }
        }
    }

    /**
     * Text and media contents are forwarded as they are, and FSType API images and files by their
     * looked-up URL. If the URL lookup fails, or the content is any other type, sendContent stays
     * null and nothing is sent, with no prompt.
     */
    void forwardMessage(Message msg) {
        Object sendContent = null;
        if (msg.getChatContent() instanceof TextContent || msg.getChatContent() instanceof MediaContent) {
            sendContent = msg.getChatContent();
        } else if (msg.content instanceof APIImageContent) {
            String imageUrl = null;
            APIImageContent imageContent = (APIImageContent) msg.content;
            if(imageContent.detailType == APIFileDetailType.FSType.getValue()){ //如果是文件系统的文件则需要获取URL
                ReturnMessage fsResp = FileTransportManager.instance().fsGetUrlByFid(imageContent.mediaId);
                if(fsResp.isSuccessFul()){
                    imageUrl = (String)fsResp.body;
                }
            }
            if(imageUrl != null) {
                // The resolved URL becomes a new image MediaContent that carries over the original
                // thumbnail.
                sendContent = new MediaContent(0, ChatMediaType.MediaTypeImage, imageUrl);
                ((MediaContent) sendContent).media_thumb = imageContent.mediaThumb;
            }
        }else if (msg.content instanceof APIFileContent) {
            String fileUrl = null;
            APIFileContent fileContent = (APIFileContent) msg.content;
            if(fileContent.detailType == APIFileDetailType.FSType.getValue()){ // 获取文件URL
                ReturnMessage fsResp = FileTransportManager.instance().fsGetUrlByFid(fileContent.mediaId);
                if(fsResp.isSuccessFul()){
                    fileUrl = (String)fsResp.body;
                }
            }
            if(fileUrl != null) {
                // The forwarded document takes the original file name and the resolved URL, and
                // the long file size is cast to int.
                sendContent = new DocumentContent(0, fileContent.fileName, fileUrl);
                ((DocumentContent) sendContent).setSize((int)fileContent.fileSize);
            }
        }
        if (sendContent != null) {
            ForwardMsgHelper.sendForwardMsg(instance, sendContent);
        }
    }

    void copyMessageContent(Message msg) {
        // Plain text is HTML-filtered before it is copied; other text content types are copied
        // raw.
        if (msg.getChatContent() instanceof TextContent) {
            TextContent textContent = (TextContent) msg.getChatContent();
            String copyContent = textContent.text;
            if (textContent.type == TextContentType.PlainText.getValue()) { // 如果是纯文本需要过滤HTML标签
                copyContent = MessageHelper.filterHtmlTags(copyContent);
            }
            DeviceUtil.copyTextToClipboard(copyContent);
        } else if (msg.content instanceof APITextContent) {
            APITextContent textContent = (APITextContent)msg.content;
            // Title and content are joined with no separator before the HTML filter, so "Hi" and
            // "there" copy as "Hithere".
            String copyContent = textContent.title + textContent.content;
            DeviceUtil.copyTextToClipboard(MessageHelper.filterHtmlTags(copyContent));
        } else if (msg.getChatContent() instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) msg.getChatContent();
            // A URL starting with "/" is treated as a local path. It is copied if the file exists;
            // otherwise an alert is shown and nothing is copied.
            if (mediaContent.media_down_url.startsWith("/")) {
                if (FileUtil.fileExists(mediaContent.media_down_url)) {
                    DeviceUtil.copyTextToClipboard(mediaContent.media_down_url);
                } else {
                    PromptUtil.showAlertMessage(instance.getString(R.string.common_prompt_dialog_title), instance.getString(R.string.chat_file_notexist_msg), instance);
                }
            } else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                String localPath = ImageUtil.getImageLocalPath(mediaContent.media_down_url);
                if (FileUtil.fileExists(localPath)) {
                    DeviceUtil.copyTextToClipboard(localPath);
                } else {
                    // When the image is not cached, the viewer opens with the clip flag set
                    // instead of a path being copied.
                    showImageView(msg, 0, true);
                }
            }
        } else if (msg.content instanceof APIImageContent) {
            APIImageContent imageContent = (APIImageContent)msg.content;
            if (imageContent.mediaId.startsWith("/")) {
                if (FileUtil.fileExists(imageContent.mediaId)) {
                    DeviceUtil.copyTextToClipboard(imageContent.mediaId);
                } else {
                    PromptUtil.showAlertMessage(instance.getString(R.string.common_prompt_dialog_title), instance.getString(R.string.chat_file_notexist_msg), instance);
                }
            } else {
                // mediaId is used as the URL unless it is FSType and the lookup succeeds. After a
                // failed lookup, the raw mediaId is passed to getImageLocalPath.
                String imageUrl = imageContent.mediaId;
                if(imageContent.detailType == APIFileDetailType.FSType.getValue()){ //如果是文件系统的文件则需要获取URL
                    ReturnMessage fsResp = FileTransportManager.instance().fsGetUrlByFid(imageContent.mediaId);
                    if(fsResp.isSuccessFul()){
                        imageUrl = (String)fsResp.body;
                    }
                }
                String localPath = ImageUtil.getImageLocalPath(imageUrl);
                if (FileUtil.fileExists(localPath)) {
                    DeviceUtil.copyTextToClipboard(localPath);
                } else {
                    showImageView(msg, 0, true);
                }
            }
        }
    }

    /**
     * Puts the message, index and clip flag into the intent. The adapter's current message set
     * goes into the application cache under extra_view_medialist before the activity starts, so
     * the cache holds the list by the time the viewer launches. Every call shown passes index 0.
     */
    private void showImageView(Message message, int customIndex, boolean isClipMsgFlag) {
        Intent myIntent = new Intent(instance, ViewImageActivity.class);
        myIntent.putExtra("extra_message", message);
        myIntent.putExtra("extra_custom_index", customIndex);
        myIntent.putExtra("extra_clip_Msg_Flag", isClipMsgFlag);
        MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getMessageDataSet());
        instance.startActivity(myIntent);
    }

    /**
     * Nulls every reference held by this object. Any later callback that reaches instance, adapter
     * or chatTran would throw NullPointerException.
     */
    public void clear() {
        LogUtil.d(TAG, "clear");
        chatSession = null;
        adapter = null;
        chatTran = null;
        instance = null;
        sessionTitle = null;
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    /**
     * Avatar taps and long presses are accepted from the listener interface but do nothing here.
     */
    @Override
    public void onAvatarClick(int position) {

    }

    @Override
    public void onAvatarLongClick(int position) {

    }

    /**
     * Binds one long-pressed message to the menu dialog, so the chosen action runs on that
     * message.
     */
    class ChatMenuClickListener implements OnMenuClickListener {
        private Message msg;

        private ChatMenuClickListener(Message msg) {
            this.msg = msg;
        }

        @Override
        public void onClick(Dialog dialog, int itemId) {
            LogUtil.d(TAG, "msgLongClick->menuId = %d", itemId);
            // itemId is compared against the same string resource ids used to build the menu in
            // onMsgLongClick; an id with no match runs no action.
            if (itemId == R.string.msg_del_menu_title) {
                delMessage(msg);
            } else if (itemId == R.string.msg_copy_menu_title) {
                copyMessageContent(msg);
            } else if (itemId == R.string.msg_forward_menu_title) {
                forwardMessage(msg);
            } else if (itemId == R.string.msg_resend_menu_title) {
                // A resend from the menu goes straight to the transceiver, with neither the
                // confirmation dialog nor the image check that onResendClick applies.
                chatTran.sendMsg(msg);
            } else if (itemId == R.string.msg_earphone_menu_title) {
                // Earphone sets the stored earphone state to true and loudspeaker sets it to
                // false, which changes the next menu's voice option through
                // CHATVOICE_EARPHONE_SWITCH only if that constant follows the setting.
                AppFactory.getSettingsMgr().updateEarphoneState(true);
            } else if (itemId == R.string.msg_loudspeaker_menu_title) {
                AppFactory.getSettingsMgr().updateEarphoneState(false);
            } else if (itemId == R.string.msg_cancel_menu_title) { // not any operation by user cancel menu
                LogUtil.d(TAG, "longClickMenu->user cancel menu");
            }
            // The dialog is dismissed after every item, including cancel and unknown ids; a null
            // dialog is skipped.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
