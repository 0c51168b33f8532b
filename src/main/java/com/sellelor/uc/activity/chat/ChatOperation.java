/*
 * Handles user interaction with chat messages: taps, long-press menus, resend, cancel-send, avatar
 * and unread-count taps. Long-press builds a list of string resource ids that serve both as the
 * menu labels and as the ids ChatMenuClickListener dispatches on. Actions go to the chat
 * transceiver for sending, to SessionMgr for deletion, to AsyncTasks on
 * ThreadPool.COMMON_THREAD_POOL for revocation, earphone settings and file-existence checks, and
 * to other activities through intents. One voice player, one revocation popup and task, and the
 * clickable and history-mode flags are shared across these handlers; clear() releases the player,
 * popup and listeners.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.task.AddExpressionTask;
import com.sellelor.uc.activity.chat.task.RevocationMsgTask;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.conf.ConferenceCalendarActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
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
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.event.impl.GetUnreadUsersID;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.CalendarMessageType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfShareMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the MsgEventListener callbacks from the chat list and turns each into a dialog, menu,
 * background task or activity launch, using the activity, session, transceiver and adapter passed
 * in at construction.
 */
public class ChatOperation implements MsgEventListener {
    private final static String TAG = "ChatOperation";
    /**
     * Activity used for strings, dialogs, toasts and every startActivity call; casts to
     * ChatRoomActivity are guarded by instanceof.
     */
    private Activity instance;
    private ChatRoomSession chatSession;
    private ChatTransceiver chatTran;
    private ChatRoomAdapter adapter;
    private VoicePlayer vPlayer;
    /**
     * When false, resend, click, long-click, avatar click, unread click and cancel-send all return
     * at once; avatar long-click is not gated by it.
     */
    private boolean clickable = true;
    private OnAvatarLongClickListener avatarLongClickListener;
    /**
     * Passed to each RevocationMsgTask when it is created; clear() nulls it and detaches it from
     * the last task.
     */
    private OnAsyncTaskFinishListener<ReturnMessage> revocationFinishListener;
    /**
     * Progress popup for the latest revocation, kept so clear() can dismiss it if still showing.
     */
    private PopupWindow pop;
    /**
     * Last revocation task started, kept only so clear() can detach its listener.
     */
    private RevocationMsgTask task;
    private EarphoneModeController earModeController;
    final int mode = 0;
    /**
     * Anchor view for the revocation progress popup; while null, revocation runs without a popup.
     */
    private View parent;
    /**
     * In history mode, long-press offers only copy entries, and documents and cloud files open
     * with IM features turned off.
     */
    private boolean chatHistoryMode;

    /**
     * Only stores the collaborators; nothing is started until a callback arrives.
     */
    public ChatOperation(Activity instance, ChatRoomSession chatSession, ChatTransceiver chatTran,
                         ChatRoomAdapter adapter, EarphoneModeController earModeController) {
        this.instance = instance;
        this.chatSession = chatSession;
        this.chatTran = chatTran;
        this.adapter = adapter;
        this.earModeController = earModeController;
    }

    /**
     * Asks for confirmation and then hands the same Message back to the transceiver; an image
     * whose URL is a local path that FileUtil.fileExistsDICM reports missing is refused with a
     * toast, since there is nothing to upload again.
     */
    @Override
    public void onResendClick(final Message msg) {
        if (!clickable) {
            return;
        }

        if (msg.content instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) msg.content;
            if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()
                    && FileUtil.isLocalPath(mediaContent.media_down_url)
                    && !FileUtil.fileExistsDICM(mediaContent.media_down_url)) {
                LogUtil.w(TAG, " onResendClick -> mediaContent.media_down_url= %s ", mediaContent.media_down_url);
                PromptUtil.showToastMessage(instance.getString(R.string.chat_image_resend_notexist_msg), instance, true);
                return;
            }
        }

        // The positive button resends; the negative button has an empty handler, so cancelling
        // just closes the dialog.
        PromptUtil.showAlertMessage(instance.getString(R.string.chat_resendmsg_dialog_title),
                instance.getString(R.string.chat_resendmsg_dialog_msg), instance, new DialogInterface.OnClickListener() {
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

    /**
     * Builds the menu from the message kind, the login user's permissions and the message state,
     * then shows it titled with the session title or, for meeting recordings, with the decoded
     * recording name.
     */
    @Override
    public void onMsgLongClick(final Message msg) {
        if (!clickable) {
            return;
        }

        // Holds string resource ids, not text; the same ids come back as menuId in
        // ChatMenuClickListener.onClick, so the two must stay in step.
        List<Integer> menu_titles = new ArrayList<Integer>(5);
        Object content = msg.getChatContent();

        boolean forward = false;
        boolean del = true;
        boolean tudou = true;
        String title = null;
        // With no logged-in user, forward stays false and tudou becomes false, so no forward or
        // create-task entries appear.
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        if (userInfo != null && userInfo.config.canChat()) {
            forward = true;
        }
        if (userInfo != null && userInfo.config.canUseCalendar()) {

        }

        if (userInfo != null && userInfo.config.canUseTudou()) {
            tudou = true;
        } else {
            tudou = false;
        }

        // Normal mode builds the full menu; the else branch at the end is the reduced history-mode
        // menu.
        if (!chatHistoryMode) {
            if (msg.isMediaMsg()) {
                // isMediaMsg() is trusted here to mean the content is a MediaContent; the cast
                // throws otherwise.
                MediaContent mediaContent = (MediaContent) content;
                if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()
                        || mediaContent.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                    if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                        menu_titles.add(R.string.msg_copy_menu_title);
                        menu_titles.add(R.string.msg_save_emoji_menu_title);
                    }
                    if (forward) {
                        menu_titles.add(R.string.msg_forward_menu_title);
                    }
                } else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
                    // Offers the opposite of the current global voice mode: earphone while the
                    // switch is off, loudspeaker while it is on.
                    if (!Constants.CHATVOICE_EARPHONE_SWITCH) {
                        menu_titles.add(R.string.msg_earphone_menu_title);
                    } else {
                        menu_titles.add(R.string.msg_loudspeaker_menu_title);
                    }
                } else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeMeetingRecord.getValue()) {
                    menu_titles.add(R.string.msg_play_menu_title);
                    if (forward) {
                        menu_titles.add(R.string.msg_forward_contacter_menu_title);
                    }
                    // Meeting recordings get no delete entry, and their decoded file name becomes
                    // the menu title, which also sets the last argument of showMsgMenu to true.
                    del = false;
                    title = MeetingRecordHolder.decodedName(mediaContent.media_filename);
                }
            } else if (msg.isTextMsg()) {
                // Hybrid text is a JSON list of parts, so copy and create-task are offered only
                // for the other text types.
                if (((TextContent) msg.getChatContent()).getType() != TextContentType.HybridText.getValue()) {
                    menu_titles.add(R.string.msg_copy_menu_title);
                }
                if (forward) {
                    menu_titles.add(R.string.msg_forward_menu_title);
                }
                if (((TextContent) msg.getChatContent()).getType() != TextContentType.HybridText.getValue() && tudou) {
                    menu_titles.add(R.string.msg_text_menu_create_task);
                }
            } else if (msg.isLinkShareMsg() || msg.isReportMsg()) {
                if (forward) {
                    menu_titles.add(R.string.msg_forward_menu_title);
                }
            } else if (msg.isEmojiMsg()) {
                if (forward) {
                    menu_titles.add(R.string.msg_forward_menu_title);
                }
            } else if(msg.isDocumentMsg()){
                if(forward){
                    menu_titles.add(R.string.msg_forward_menu_title);
                }
            }else if(msg.isCodeMsg()){
                if(forward){
                    menu_titles.add(R.string.msg_forward_menu_title);
                }
            }

            if (msg.isMessageForwardMsg()) {
                if (forward) {
                    menu_titles.add(R.string.msg_forward_menu_title);
                }
            }

            // A message with state 0 that is not currently sending is offered resend; because of
            // the else-if, such a message is never offered revocation as well.
            if (msg.state == 0 && !msg.isSending()) {
                menu_titles.add(R.string.msg_resend_menu_title);
            } else if (msg.isFromMe() && (chatSession.isGroupChat() || chatSession.isSingleChat() || chatSession.isConfChat()) &&
                    (msg.isEmojiMsg() || msg.isTextMsg() || msg.isLinkShareMsg() || msg.isVoiceMsg()
                            || msg.isImageMsg() || msg.isVideoMsg() || msg.isMessageForwardMsg()
                            || msg.isDocumentMsg() && !chatSession.isCloudChat())) {
                // A server timestamp of -1 skips the time check and always offers revocation.
                long serverCurrentTimeStamp = MyApplication.getInstance().getServerTimeStamp();
                if(serverCurrentTimeStamp != -1){
                    // The difference is compared with 120*1000 in the same units as the two
                    // values: server 1,000,000 and seq 900,000 give 100,000, which is within the
                    // limit, while seq 850,000 gives 150,000 and drops the entry.
                    long diffSeconds = serverCurrentTimeStamp - msg.seq;
                    if(diffSeconds <= 120*1000) {
                        menu_titles.add(R.string.msg_revocation_title);
                    }
                }else {
                    menu_titles.add(R.string.msg_revocation_title);
                }
            }
            if (del) {
                menu_titles.add(R.string.msg_del_menu_title);
            }
            // Multi-select is always offered in normal mode, so the normal-mode menu is never
            // empty.
            menu_titles.add(R.string.msg_multiselect_title);
        } else {
            // History mode offers only copy, and only for non-hybrid text or images; other
            // messages get no menu at all.
            if (msg.isTextMsg()) {
                if (((TextContent) msg.getChatContent()).getType() != TextContentType.HybridText.getValue()) {
                    menu_titles.add(R.string.msg_copy_menu_title);
                }
            } else if (msg.isMediaMsg()) {
                MediaContent mediaContent = (MediaContent) msg.getChatContent();
                if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                    menu_titles.add(R.string.msg_copy_menu_title);
                }
            }
        }


        // Cancel is appended last, and only when at least one real entry exists; with none,
        // long-press does nothing.
        if (menu_titles.size() > 0) {
            menu_titles.add(R.string.msg_cancel_menu_title);
            int size = menu_titles.size();
            String[] menus = new String[size];
            for (int k = 0; k < size; k++) {
                menus[k] = instance.getString(menu_titles.get(k));
            }
            // A non-null title means a meeting recording, and that fact is passed on as the last
            // flag.
            PromptUtil.showMsgMenu(
                    (title == null ? chatSession.sessionTitle : title),
                    menu_titles, instance, new ChatMenuClickListener(msg), title != null);
        }
    }

    /**
     * Carries the long-pressed message into the menu callback and dispatches on the chosen
     * resource id; the dialog is dismissed after any branch.
     */
    class ChatMenuClickListener implements OnMenuClickListener {

        private Message msg;

        private ChatMenuClickListener(Message msg) {
            this.msg = msg;
        }

        @Override
        public void onClick(Dialog dialog, int menuId) {
            if (menuId == R.string.msg_del_menu_title) {
                delMessage(msg);
            } else if (menuId == R.string.msg_copy_menu_title) {
                copyMessageContent(msg);
            } else if (menuId == R.string.msg_forward_menu_title || menuId == R.string.msg_forward_contacter_menu_title) {
                Object content = msg.getChatContent();
                if (content instanceof DocumentContent) {
                    checkFileExist(menuId, msg, ((DocumentContent) content).contentId);
                } else if (content instanceof SummaryCreateContent) {
                    checkFileExist(menuId, msg, ((SummaryCreateContent) content).contentId);
                } else if (content instanceof ConfUploadContent) {
                    checkConfFileExist(menuId, msg, ((ConfUploadContent) content).contentId);
                } else if (msg.isCloudFileMsg()) {
                    if (msg.isConfChatMsg()) {
                        checkConfFileExist(menuId, msg, ((CloudFileContent) content).contentId);
                    } else {
                        checkFileExist(menuId, msg, ((CloudFileContent) content).contentId);
                    }
                } else {
                    ForwardMsgHelper.sendForwardMsg(instance, msg);
                }
            } else if (menuId == R.string.msg_text_change_to_conf) {
                // The instanceof check already excludes null, so the null test below never fires.
                if (msg.getChatContent() instanceof TextContent) {
                    TextContent chatContent = (TextContent) msg.getChatContent();
                    if (chatContent == null) {
                        return;
                    }
                    String mText = chatContent.getText();

                    StringBuilder sb = new StringBuilder();
                    // For hybrid text the type-0 parts are Base64-decoded and joined; if parsing
                    // fails partway, mText keeps the raw JSON text because it is reassigned only
                    // after the loop.
                    if (chatContent.getType() == TextContentType.HybridText.getValue()) {
                        try {
                            JSONArray jsonAry = new JSONArray(chatContent.getText());
                            for (int i = 0; i < jsonAry.length(); i++) {
                                JSONObject object = jsonAry.getJSONObject(i);
                                // Only plain text parts are collected
                                if (object.getInt("type") == 0) {
                                    sb.append(new String(Base64.decode(object.getString("value"), Base64.DEFAULT)));
                                }
                            }
                            mText = sb.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Opens conference creation with the extracted text as the question and
                    // from-type 2.
                    Intent intent = new Intent(instance, AddConferenceActivity.class);
                    intent.putExtra("extra_conf_add_from_type", 2);
                    intent.putExtra("extra_conf_cloud_question", mText);
                    instance.startActivity(intent);
                }
            } else if (menuId == R.string.msg_resend_menu_title) {
                chatTran.sendMsg(msg);
            } else if (menuId == R.string.msg_earphone_menu_title) {
                updateEarphoneMode(true);
            } else if (menuId == R.string.msg_loudspeaker_menu_title) {
                updateEarphoneMode(false);
            } else if (menuId == R.string.msg_savetocloud_menu_title) {
                Object content = msg.getChatContent();
                if (content instanceof DocumentContent) {
                    checkFileExist(menuId, msg, ((DocumentContent) content).contentId);
                } else if (content instanceof SummaryCreateContent) {
                    checkFileExist(menuId, msg, ((SummaryCreateContent) content).contentId);
                } else if (content instanceof ConfUploadContent) {
                    checkConfFileExist(menuId, msg, ((ConfUploadContent) content).contentId);
                } else if (msg.isCloudFileMsg()) {
                    if (msg.isConfChatMsg()) {
                        checkConfFileExist(menuId, msg, ((CloudFileContent) content).contentId);
                    } else {
                        checkFileExist(menuId, msg, ((CloudFileContent) content).contentId);
                    }
                }
            } else if (menuId == R.string.msg_play_menu_title) {
                playVideo(msg);
            } else if (menuId == R.string.msg_revocation_title) {
                if (parent != null) {
                    pop = PromptUtil.showProgressMsg(instance, parent, instance.getString(R.string.msg_revocation));
                }
                // The last argument is 1 for every chat type except single chat, which gives 0.
                task = new RevocationMsgTask(instance, msg, !chatSession.isSingleChat() ? 1 : 0);
                task.setPop(pop);
                task.setListener(getRevocationFinishListener());
                task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
            } else if (menuId == R.string.msg_save_emoji_menu_title) {
                if (msg.isMediaMsg()) {
                    MediaContent mediaContent = (MediaContent) msg.getChatContent();
                    if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                        // Adds the image as a custom emoji using its file name, download URL and
                        // thumbnail; on success the chat room's smiley panel reloads its custom
                        // emoji before the toast.
                        AddExpressionTask task = new AddExpressionTask(instance, mediaContent.media_filename, null, mediaContent.media_down_url, mediaContent.media_thumb, 0, new OnTaskFinishListener<ReturnMessage>() {

                            @Override
                            public void onFinish(ReturnMessage result) {
                                if (result.isSuccessFul()) {
                                    if (instance instanceof ChatRoomActivity) {
                                        ((ChatRoomActivity) instance).smileyPanel.reloadCustomEmoji(true);
                                    }
                                    PromptUtil.showToastMessage(instance.getString(R.string.common_contact_adding_success_msg), false);
                                } else {
                                    PromptUtil.showToastMessage(instance.getString(R.string.common_contact_adding_fail_msg), false);
                                }
                            }

                        });
                        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
                    }
                } else if (msg.isEmojiMsg()) {

                }
            } else if (menuId == R.string.msg_multiselect_title) {
                // Switches the chat room into multi-select mode; other activities ignore this
                // entry.
                if (instance instanceof ChatRoomActivity) {
                    ((ChatRoomActivity) instance).showChooseMode(true);
                }
            } else if (menuId == R.string.msg_cancel_menu_title) {
                LogUtil.d(TAG, "longClickMenu->user cancel menu");
            } else if (menuId == R.string.msg_text_menu_create_task) {
                LogUtil.d(TAG, "longClickMenu->user create tudou task");
                // Hands the raw text field, the message identity and the conversation type to
                // TudouManager; this entry is offered only for non-hybrid text.
                String text = ((TextContent) msg.getChatContent()).text;
                TudouManager.getInstance().createChatTask(instance, msg.getIdentify(), chatSession.conversationType, text);
            }

            // Runs after every branch, so the menu closes even when the chosen action starts an
            // async task.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Routes a tap by content type, checked in a fixed order; the calendar and meeting branch is
     * reached only when the content matches none of the earlier types.
     */
    @Override
    public void onMsgClick(View v, Message msg) {
        if (!clickable) {
            return;
        }

        Object content = msg.getChatContent();
        if (content instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) content;
            // Any tap on a voice message while a player is playing goes to playOrPauseMessage,
            // which receives the tapped message; only when nothing is playing is a new player
            // built on the first child of the tapped view group.
            if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
                if (vPlayer != null && vPlayer.isPlaying()) {
                    vPlayer.playOrPauseMessage(msg);
                } else {
                    playVoice(msg, ((ViewGroup) v).getChildAt(0));
                }
            } else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                showImageView(msg, 0, false);
            } else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                showVideoView(msg);
            } else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeMeetingRecord.getValue()) {
                playVideo(msg);
            }
        } else if (content instanceof TextContent) {

            TextContent textContent = (TextContent) content;
            // Inline images in MIME text carry their position in a view tag, so the viewer opens
            // at that image; without the tag it opens at index 0.
            if (textContent.type == TextContentType.MimeText.getValue()) {
                if (v instanceof ImageView) {
                    Integer customIndex = (Integer) v.getTag(R.id.common_custom_view_index);
                    if (customIndex != null) {
                        showImageView(msg, customIndex.intValue(), false);
                    } else {
                        showImageView(msg, 0, false);
                    }
                }
            } else if (textContent.type == TextContentType.HybridText.getValue()) {
                MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getDataSet());
            }
        } else if (content instanceof LinkShareContent) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(((LinkShareContent) content).getLinkUrl()));
                instance.startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        } else if (content instanceof ReportContent) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(((ReportContent) content).getReportUrl()));
                instance.startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        } else if (content instanceof FileTransmissionInviteContent) {
            IntentUtil.showFileReceiveUI(instance, msg);
        } else if (content instanceof SummaryCreateContent || content instanceof DocumentContent) {
            if (msg.isGroupMsg()) {
                DocumentInfo docInfo = DocumentInfo.fromMessage(msg);
                IntentUtil.showDocReviewUI(instance, docInfo, msg.to.userID, chatSession.conversationType, !chatHistoryMode, 0L, chatHistoryMode);
            } else if (msg.isSingleChatMsg()) {
                DocumentInfo docInfo = DocumentInfo.fromMessage(msg);
                IntentUtil.showDocReviewUI(instance, docInfo, 0, chatSession.conversationType, false, 0L, true, chatHistoryMode);
            } else {
                IntentUtil.showFileReceiveUI(instance, msg);
            }
        }else if(content instanceof  CodeCreateContent){
            if (msg.isGroupMsg()) {
                DocumentInfo documentInfo = DocumentInfo.fromMessage(msg);
                IntentUtil.showDocReviewUI(instance, documentInfo, msg.to.userID, chatSession.conversationType);
            }else {
                DocumentInfo documentInfo = DocumentInfo.fromMessage(msg);
                IntentUtil.showFileWebViewUI(instance, documentInfo);
            }
        }else if (content instanceof CloudFileContent) {
            onCloudFileClick(msg);
        } else if (content instanceof CommentCreateContent) {
            CommentCreateContent comment = (CommentCreateContent) msg.content;
            IntentUtil.showDocReviewUI(instance, comment.contentId, msg.to.userID, chatSession.conversationType, !chatHistoryMode);
        } else if (content instanceof ConfSummaryContent) {
            LogUtil.i(TAG, "onMsgClick->view conf summary: %s", msg.toString());
            IntentUtil.showConfSummaryUI(instance, ConfSummary.fromMsg((ConfSummaryContent) msg.content));
        } else if (content instanceof MessageForwardContent) {
            Intent intent = new Intent(instance, ChatMultiMessageActivity.class);
            intent.putExtra("extra_data", chatSession);
            intent.putExtra("extra_msg_content", msg);
            instance.startActivity(intent);
        } else if (msg.appid == AppId.AppCalendar.getValue() || msg.appid == AppId.AppMeeting.getValue()) {
            if (msg.protocoltype == CalendarMessageType.CalendarShareType.getValue()) {
                if (!msg.isFromMe()) {
                    if (msg.protocolid == ConfShareMessageId.ConfShareCreate.getValue()) {
                        if (ConferenceMgrImpl.getInstance().isShareConfUser(msg.from.userID)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_share_id", msg.from.userID);
                            Intent intent = new Intent(instance, ConferenceCalendarActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(bundle);
                            instance.startActivity(intent);
                        } else {
                            String fromUserName = MessageHelper.getContacterNameById(msg.from.userID);
                            PromptUtil.showToastMessage(instance.getString(R.string.conf_grant_relation_not_exist, fromUserName), instance, true);
                        }
                    }
                }
            } else if (msg.protocoltype == ConfMessageType.ConfUploadMsg.getValue()) {
                IntentUtil.showFileReceiveUI(instance, msg);
            }
        }
    }

    /**
     * Deletion order matters: the store delete runs first, and only when it succeeds is the
     * message removed from the adapter, its pending send task dropped and its local media file
     * deleted, so a failed delete leaves the list unchanged.
     */
    public void delMessage(Message msg) {
        if (msg == null) {
            LogUtil.e(TAG, "delMessage->msg null: %s", msg);
            return;
        }
        ReturnMessage retMsg = SessionMgr.getInstance().delMsg(msg);
        if (!retMsg.isSuccessFul()) {
            LogUtil.w(TAG, "delMessage->msg: %s", msg);
            PromptUtil.showToastMessage(instance.getString(R.string.msg_delete_failure_msg), instance, false);
            return;
        }
        adapter.remove(msg);

        // Drops any queued send for this local key so a deleted message is not sent later.
        MessageSender.removeSendTask(msg.getLocalKey());

        // Only voice, image and video messages own a local file to remove; other kinds are left as
        // they are.
        Object content = msg.getChatContent();
        if (content instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) content;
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
     * Builds a ConfVideoInfo from the media fields; meeting messages also carry event id,
     * conference id and start time. Messages from any other app id play nothing.
     */
    private void playVideo(Message message) {
        MediaContent mediaContent = null;
        ConfChatContent chatContent = null;
        // For chat messages the content is the media itself; for meeting messages getChatContent()
        // returns the media while content is the wrapping ConfChatContent.
        if (message.appid == AppId.AppChat.getValue()) {
            mediaContent = (MediaContent) message.content;
        } else if (message.appid == AppId.AppMeeting.getValue()) {
            mediaContent = (MediaContent) message.getChatContent();
            chatContent = (ConfChatContent) message.content;
        }

        if (mediaContent != null) {
            ConfVideoInfo confVideoInfo = new ConfVideoInfo();
            confVideoInfo.videoURL = mediaContent.getMedia_down_url();
            confVideoInfo.title = MeetingRecordHolder.decodedName(mediaContent.getMedia_filename());
            confVideoInfo.thumb = mediaContent.getMedia_thumb_url();
            confVideoInfo.videoLength = mediaContent.getMedia_duration();

            if (chatContent != null) {
                confVideoInfo.eventId = chatContent.eventId;
                confVideoInfo.conferenceId = chatContent.confId;
                confVideoInfo.startTime = chatContent.startTime;
            }
            IntentUtil.showConfVideoUI(instance, confVideoInfo, message);
        }
    }

    /**
     * Copies text, or the local file path of an image or video, to the clipboard.
     */
    void copyMessageContent(Message msg) {
        if (msg.getChatContent() instanceof TextContent) {
            TextContent textContent = (TextContent) msg.getChatContent();
            String msgContent = textContent.text;
            // Only plain text has HTML tags filtered out; other text types are copied as stored.
            if (textContent.type == TextContentType.PlainText.getValue()) {
                msgContent = MessageHelper.filterHtmlTags(msgContent);
            }
            DeviceUtil.copyTextToClipboard(msgContent);
        } else if (msg.getChatContent() instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) msg.getChatContent();
            // For a local path, the path is copied if the file exists; otherwise an alert says the
            // file is missing.
            if (mediaContent.media_down_url.startsWith("/")) { // Local file path.
                if (FileUtil.fileExists(mediaContent.media_down_url)) {
                    DeviceUtil.copyTextToClipboard(mediaContent.media_down_url);
                } else {
                    PromptUtil.showAlertMessage(instance.getString(R.string.common_prompt_dialog_title),
                            instance.getString(R.string.chat_file_notexist_msg), instance);
                }
            } else {
                // A remote image whose cached copy is missing opens the viewer with the clip flag
                // set instead of copying; a remote video does the same through the video player
                // without a flag.
                if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                    String filePath = ImageUtil.getImageLocalPath(mediaContent.media_down_url);
                    if (FileUtil.fileExists(filePath)) {
                        DeviceUtil.copyTextToClipboard(filePath);
                    } else {
                        showImageView(msg, 0, true);
                    }
                } else if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                    String filePath = VideoUtil.getVideoLocalPath(mediaContent.media_down_url);
                    if (FileUtil.fileExists(filePath)) {
                        DeviceUtil.copyTextToClipboard(filePath);
                    } else {
                        showVideoView(msg);
                    }
                }
            }
        }
    }

    /**
     * Stops and releases any earlier player before replacing it. onMsgClick calls this only when
     * no player is playing.
     */
    private void playVoice(Message voiceMsg, View playView) {
        releaseVPlayer();
        vPlayer = new VoicePlayer(instance, adapter, voiceMsg, playView);
        // The player starts in the global earphone mode, not in any mode changed since it was
        // built.
        vPlayer.setEarphoneMode(earModeController.getEarphoneBar(), Constants.CHATVOICE_EARPHONE_SWITCH);
        vPlayer.start();
    }

    /**
     * Stops and releases the player and drops the reference, so the next voice tap builds a fresh
     * one.
     */
    public void releaseVPlayer() {
        if (vPlayer != null) {
            vPlayer.stop();
            vPlayer.release(null);
            vPlayer = null;
        }
    }

    private void showVideoView(Message videoMsg) {
        Intent intent = new Intent(instance, VideoPlayActivity.class);
        intent.putExtra("extra_message", videoMsg);
        instance.startActivity(intent);
    }

    /**
     * The adapter's whole data set is cached before launch so the viewer can page through the
     * other media; index picks the inline image and clipMsg marks a copy request.
     */
    private void showImageView(Message imgMsg, int index, boolean clipMsg) {
        Intent intent = new Intent(instance, ViewImageActivity.class);
        intent.putExtra("extra_message", imgMsg);
        intent.putExtra("extra_custom_index", index);
        intent.putExtra("extra_clip_Msg_Flag", clipMsg);
        MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getDataSet());
        instance.startActivity(intent);
    }

    /**
     * Saves the earphone setting in the background and switches any live player at once, without
     * waiting for the save.
     */
    private void updateEarphoneMode(boolean isEarPhoneMode) {
        AsyncTask task = new AsyncTask<Boolean, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Boolean... params) {
                ReturnMessage result = AppFactory.getSettingsMgr().updateEarphoneState(params[0]);
                // Retry once on failure
                if (!result.isSuccessFul()) {
                    result = AppFactory.getSettingsMgr().updateEarphoneState(params[0]);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                // The title bar is updated only after a successful save; a failure after the retry
                // is only logged.
                onEarphoneUpdated(result);
                super.onPostExecute(result);
            }

            protected void onEarphoneUpdated(ReturnMessage result) {
                if (result.isSuccessFul()) {
                    if (earModeController != null) {
                        earModeController.updateTitleBarEarphone(true);
                    }
                } else {
                    LogUtil.w(TAG, "updateEarphoneMode->Invalid errorCode = %d", result.errorCode);
                }
            }
        };
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Boolean[]{isEarPhoneMode});

        // Applied right after the task is queued, on the calling thread, so playback switches even
        // if the save later fails.
        if (vPlayer != null) {
            vPlayer.setEarphoneMode(earModeController.getEarphoneBar(), isEarPhoneMode);
        }
    }

    /**
     * Tears down state tied to the activity: releases the player, drops the popup anchor,
     * dismisses a visible revocation popup and cuts the revocation listener so a late task result
     * does not reach it.
     */
    public void clear() {
        LogUtil.d(TAG, "clear");
        if (vPlayer != null) {
            // The player is released but the field keeps its reference.
            vPlayer.release(null);
        }
        // With the parent cleared, any later revocation runs without a progress popup.
        setParent(null);
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        if (task != null) {
            task.setListener(null);
        }
        revocationFinishListener = null;
    }

    /**
     * Checks on a worker thread that a shared file still exists before acting on menuId, with a
     * progress popup shown from onPreExecute to onPostExecute on the UI thread.
     */
    private void checkFileExist(final int menuId, final Message msg, final long contentId) {
        AsyncTask task = new AsyncTask<Void, Void, ReturnMessage>() {
            PopupWindow progressPopup;

            @Override
            protected void onPreExecute() {
                progressPopup = PromptUtil.showProgressMsg(instance, instance.getString(R.string.conf_video_room_checking));
            }

            @Override
            protected ReturnMessage doInBackground(Void... params) {
                ReturnMessage result;
                if (msg.isSingleChatMsg()) {
                    result = UCClient.getInstance().queryDocumentInfoP2P(contentId);
                } else {
                    result = DiscussionMgr.getInstance().getFileInfo(contentId);
                }
                return result;
            }

            // The parameter named msg here is the ReturnMessage and shadows the chat message;
            // onFileInfoResult names its parameter result, so msg inside it refers to the chat
            // message again.
            @Override
            protected void onPostExecute(final ReturnMessage msg) {
                onFileInfoResult(msg);
            }

            protected void onFileInfoResult(final ReturnMessage result) {
                if (progressPopup != null && progressPopup.isShowing()) {
                    progressPopup.dismiss();
                }

                // Error code reported when the file has been deleted
                int errorCode = msg.isSingleChatMsg() ? 10470 : 10902;
                // Only the one code chosen for the chat kind shows the deleted alert; any other
                // code, success or not, lets forward menu ids continue to forwarding.
                if (result.errorCode == errorCode) {
                    PromptUtil.showAlertMessage(instance.getString(R.string.common_prompt_dialog_title),
                            instance.getString(R.string.document_deleted_msg), instance, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, null, false);
                } else {
                    if (menuId == R.string.msg_forward_menu_title || menuId == R.string.msg_forward_contacter_menu_title) {
                        ForwardMsgHelper.sendForwardMsg(instance, msg);
                    }
                }
            }
        };
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * Same flow as checkFileExist but asks the conference summary service, and adds menuId 0 for
     * the conference-chat cloud file tap.
     */
    private void checkConfFileExist(final int menuId, final Message msg, final long contentId) {
        AsyncTask task = new AsyncTask<Void, Void, ReturnMessage>() {
            PopupWindow progressPopup;

            @Override
            protected void onPreExecute() {
                progressPopup = PromptUtil.showProgressMsg(instance, instance.getString(R.string.conf_video_room_checking));
            }

            @Override
            protected ReturnMessage doInBackground(Void... params) {
                return UCConfClient.getInstance().requestConfSummaryInfo(contentId);
            }

            @Override
            protected void onPostExecute(final ReturnMessage msg) {
                onConfFileInfoResult(msg);
            }

            protected void onConfFileInfoResult(final ReturnMessage result) {
                if (progressPopup != null && progressPopup.isShowing()) {
                    progressPopup.dismiss();
                }

                // Only this exact code shows the deleted alert; any other code continues to the
                // menu action.
                if (result.errorCode == 4002) {
                    PromptUtil.showAlertMessage(instance.getString(R.string.common_prompt_dialog_title),
                            instance.getString(R.string.document_deleted_msg), instance, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, null, false);
                } else {
                    if (menuId == R.string.msg_forward_menu_title || menuId == R.string.msg_forward_contacter_menu_title) {
                        ForwardMsgHelper.sendForwardMsg(instance, msg);
                    } else if (menuId == 0) {
                        showCloudFile(msg, !chatHistoryMode);
                    }
                }
            }
        };
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    public VoicePlayer getVoicePlayer() {
        return vPlayer;
    }

    /**
     * Opens a tapped cloud file by chat kind, after two early exits: taps inside a cloud-file
     * group are ignored, and so are taps when the user's config denies cloud use.
     */
    public void onCloudFileClick(Message msg) {
        Discussion discus = chatSession.getChatToDiscussion();
        if (discus != null && discus.isCloudFileGroup()) {
            return; //云文件讨论组界面云文件点击事件不处理
        }
        // A null user or null config does not block the tap; only an explicit denial returns.
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        if (userInfo != null && userInfo.config != null && !userInfo.config.canUseCloud()) {
            return;
        }
        // Single-chat files open with group id 0 and IM disabled; multi-chat and project-team
        // files open directly; cloud-chat files open only for create and update messages;
        // conference-chat files are first checked for deletion.
        if (msg.isSingleChatMsg()) {
            DocumentInfo docInfo = DocumentInfo.fromMessage(msg);
            docInfo.groupId = 0;
            IntentUtil.showDocReviewUI(instance, docInfo, 0, chatSession.conversationType, false, 0L, true);
        } else if (msg.isMultiChatMsg()) {
            boolean IMAvailable = !chatHistoryMode;
            showCloudFile(msg, IMAvailable);
        } else if (msg.isProjectTeamMsg()) {
            boolean IMAvailable = !chatHistoryMode;
            showCloudFile(msg, IMAvailable);
        } else if (msg.isCloudChatMsg()) {
            boolean IMAvailable = !chatHistoryMode;
            if (msg.protocolid == CloudFileMessageId.CloudFileCreate.getValue()) {
                showCloudFile(msg, IMAvailable);
            } else if (msg.protocolid == CloudFileMessageId.CloudFileUpdate.getValue()) {
                showCloudFile(msg, IMAvailable);
            } else {
                LogUtil.d(TAG, "onCloudFileClick->no need to handle click event of [protocolId: %d]", msg.protocolid);
            }
        } else if (msg.isConfChatMsg()) {
            checkConfFileExist(0, msg, ((CloudFileContent) msg.getChatContent()).contentId);
        }
    }

    /**
     * Review opens only for a file that is not a directory while IM is available; chatHistoryMode
     * turns IM off.
     */
    private void showCloudFile(Message msg, boolean IMAvailable) {
        DocumentInfo docInfo = DocumentInfo.fromMessage(msg);
        if (!docInfo.isDir() && IMAvailable) {
            IntentUtil.showDocReviewUI(instance, docInfo, msg.to.userID, chatSession.conversationType, IMAvailable, 0L);
        } else {
            CloudFileContent cloudFileContent = (CloudFileContent) msg.getChatContent();
        }
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setAvatarLongClickListener(OnAvatarLongClickListener listener) {
        this.avatarLongClickListener = listener;
    }

    @Override
    public void onAvatarClick(int uid) {
        if (!clickable) {
            return;
        }

        Intent intent = new Intent(instance, ContacterCardActivity.class);
        intent.putExtra("extra_contacter_id", uid);
        instance.startActivity(intent);
    }

    /**
     * Long-press on your own avatar is ignored; others are passed to the registered listener, if
     * any, even while clicks are disabled.
     */
    @Override
    public void onAvatarLongClick(int uid) {
        if (MyApplication.getInstance().getAppUserId() == uid) {
            return;
        }

        if (avatarLongClickListener != null) {
            avatarLongClickListener.onAvatarLongClick(uid);
        }
    }

    /**
     * The unread-user list fetches its ids through the GetUnreadUsersID callback built from this
     * message.
     */
    @Override
    public void onUnreadClick(Message msg) {
        if (!clickable) {
            return;
        }

        Intent intent = new Intent(instance, UserListActivity.class);
        intent.putExtra("extra_title", instance.getString(R.string.msg_unread_title));
        intent.putExtra("extra_getuserids_callback", new GetUnreadUsersID(msg));
        instance.startActivity(intent);
    }

    public interface OnAvatarLongClickListener {
        public void onAvatarLongClick(int uid);
    }

    /**
     * The same listener is handed to each new RevocationMsgTask, so it must be set before a
     * revocation starts.
     */
    public OnAsyncTaskFinishListener<ReturnMessage> getRevocationFinishListener() {
        return revocationFinishListener;
    }

    public void setRevocationFinishListener(OnAsyncTaskFinishListener<ReturnMessage> revocationFinishListener) {
        this.revocationFinishListener = revocationFinishListener;
    }

    /**
     * Cancels the upload by local key, posts code 4 with that key to the transceiver's send
     * handler, then drops the queued send task.
     */
    @Override
    public void onCancelSendClick(Message msg) {
        if (!clickable) {
            return;
        }

        LogUtil.d(TAG, "onCancelSendClick->msg = %s", String.valueOf(msg));
        FileTransportManager.instance().cancelFSUpload(msg.getLocalKey());
        chatTran.getSendHandler().obtainMessage(4, Long.valueOf(msg.getLocalKey())).sendToTarget();
        MessageSender.removeSendTask(msg.getLocalKey());
    }

    public View getParent() {
        return parent;
    }

    /**
     * Also called by clear() with null; the view is read only when a revocation starts.
     */
    public void setParent(View parent) {
        this.parent = parent;
    }

    public boolean isChatHistoryMode() {
        return chatHistoryMode;
    }

    /**
     * Read when menus are built and when documents or cloud files are opened, so changing it
     * affects later taps, not screens already open.
     */
    public void setChatHistoryMode(boolean chatHistoryMode) {
        this.chatHistoryMode = chatHistoryMode;
    }

}
