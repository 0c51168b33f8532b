package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.chat.FileReceiveActivity;
import com.sellelor.uc.activity.chat.FileWebviewActivity;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfSummaryInfoActivity;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.conf.TangClientInstallActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.msgmgr.DocReviewActivity;
import com.sellelor.uc.activity.msgmgr.MeetingRecordActivity;
import com.sellelor.uc.activity.search.SearchActivity;
import com.sellelor.uc.activity.search.SearchFrom;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.widget.CommonAlertDialog;
import com.sellelor.uc.base.widget.CommonAlertFrom;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.JoinConfUtil;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.APITextContent;

import java.io.Serializable;

/**
 * 打开各个界面（搜索、名片、文档、会议、应用消息详情、主界面等），统一组织Intent的参数
 */
public class IntentUtil {
    /** DocReviewActivity：以文档信息打开 */
    private static final int DOC_FROM_DOCUMENT = 1;
    /** DocReviewActivity：以文件id打开 */
    private static final int DOC_FROM_FILE_ID = 3;

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- chat session

    /**
     * 把source中的会话参数复制到intent
     */
    public static void setIntentSession(Intent intent, Intent source) {
        if (source != null) {
            setIntentSession(intent, source.getExtras());
        }
    }

    /**
     * 把source（会话界面传来的extras）中的会话参数复制到intent
     */
    public static void setIntentSession(Intent intent, Bundle source) {
        if (source == null) {
            return;
        }
        intent.putExtra("extra_session_id", source.getLong("extra_session_id", 0));
        intent.putExtra("extra_session_title", source.getString("extra_session_title"));
        intent.putExtra("extra_conversation", source.getInt("extra_conversation", 0));
        intent.putExtra("extra_chat_tojid", source.getSerializable("extra_chat_tojid"));
        intent.putExtra("no_send_msg", source.getBoolean("no_send_msg", false));
        intent.putExtra("extra_conf_id", source.getInt("extra_conf_id", 0));
    }

    /**
     * 把会话写入intent，newMsgCount为回到会话时显示的新消息数
     */
    public static void setIntentSession(Intent intent, ChatSession session, int newMsgCount) {
        if (session == null) {
            return;
        }
        intent.putExtra("extra_session_id", session.chatSessionID);
        intent.putExtra("extra_session_title", session.sessionTitle);
        intent.putExtra("extra_conversation", session.conversation);
        intent.putExtra("extra_chat_tojid", session.toJID);
        intent.putExtra("no_send_msg", session.noSendMsg);
        intent.putExtra("extra_conf_id", session.confId);
        intent.putExtra("extra_chat_new_msg_count", newMsgCount);
    }

    // ---------------------------------------------------------------- main, search, contacts

    /**
     * 回到主界面并切到tabId对应的页签；notify为true且data非空时通知该页签刷新
     */
    public static void showMainUI(Context context, int tabId, boolean notify, Bundle data) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_target_tab", tabId);
        intent.putExtra("extra_tabswitch_notify", notify);
        if (data != null) {
            intent.putExtra("extra_data", data);
        }
        start(context, intent);
    }

    public static void showSearchUI(Context context, SearchFrom from) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("extra_search_from", from);
        start(context, intent);
    }

    public static void showSearchUIForResult(Activity activity, SearchFrom from, int requestCode) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("extra_search_from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showContacterCard(Context context, int userId, long cardVersion) {
        Intent intent = new Intent(context, ContacterCardActivity.class);
        intent.putExtra("extra_contacter_id", userId);
        intent.putExtra("extra_cardversion", cardVersion);
        start(context, intent);
    }

    public static void showCommonDialog(Context context, CommonAlertFrom from) {
        Intent intent = new Intent(context, CommonAlertDialog.class);
        intent.putExtra("extra_alert_from", from);
        start(context, intent);
    }

    // ---------------------------------------------------------------- documents

    public static void showFileReceiveUI(Context context, Serializable data) {
        Intent intent = new Intent(context, FileReceiveActivity.class);
        intent.putExtra("extra_data", data);
        start(context, intent);
    }

    public static void showFileWebViewUI(Context context, DocumentInfo doc) {
        Intent intent = new Intent(context, FileWebviewActivity.class);
        intent.putExtra("extra_document", doc);
        start(context, intent);
    }

    public static void showDocReviewUI(Context context, DocumentInfo doc, int groupId, int sessionType) {
        showDocReviewUI(context, doc, groupId, sessionType, true, 0L, false, false);
    }

    public static void showDocReviewUI(Context context, DocumentInfo doc, int groupId, int sessionType, boolean commentAble,
            long fileId) {
        showDocReviewUI(context, doc, groupId, sessionType, commentAble, fileId, false, false);
    }

    public static void showDocReviewUI(Context context, DocumentInfo doc, int groupId, int sessionType, boolean commentAble,
            long fileId, boolean singleChat) {
        showDocReviewUI(context, doc, groupId, sessionType, commentAble, fileId, singleChat, false);
    }

    /**
     * @param fileId 会议会话中为纪要id
     * @param singleChat 单聊中的文档
     * @param isHistory 从聊天记录打开
     */
    public static void showDocReviewUI(Context context, DocumentInfo doc, int groupId, int sessionType, boolean commentAble,
            long fileId, boolean singleChat, boolean isHistory) {
        Intent intent = new Intent(context, DocReviewActivity.class);
        intent.putExtra("extra_comment_file_type", DOC_FROM_DOCUMENT);
        intent.putExtra("extra_document", doc);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("extra_session_type", sessionType);
        intent.putExtra("extra_comment", commentAble);
        intent.putExtra("extra_file_id", fileId);
        intent.putExtra("extra_single_chat_msg", singleChat);
        intent.putExtra("extra_is_history", isHistory);
        start(context, intent);
    }

    /**
     * 以文件id打开文档（例如从评论消息）
     */
    public static void showDocReviewUI(Context context, long fileId, int groupId, int sessionType, boolean commentAble) {
        Intent intent = new Intent(context, DocReviewActivity.class);
        intent.putExtra("extra_comment_file_type", DOC_FROM_FILE_ID);
        intent.putExtra("extra_file_id", fileId);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("extra_session_type", sessionType);
        intent.putExtra("extra_comment", commentAble);
        start(context, intent);
    }

    // ---------------------------------------------------------------- conferences

    public static void showConfMsgUI(Context context, long eventId, long startTime, int shareId, String icalendar,
            Conference conference) {
        Intent intent = new Intent(context, ConferenceMsgActivity.class);
        intent.putExtra("extra_event_id", eventId);
        intent.putExtra("extra_conference_start_time", startTime);
        intent.putExtra("extra_share_id", shareId);
        intent.putExtra("extra_conference_icanlender", icalendar);
        if (conference != null) {
            intent.putExtra("extra_conference", conference);
        }
        start(context, intent);
    }

    public static void showConfSummaryUI(Context context, ConfSummary summary) {
        Intent intent = new Intent(context, ConfSummaryInfoActivity.class);
        intent.putExtra("extra_conference_summary", summary);
        start(context, intent);
    }

    public static void showConfVideoUI(Context context, ConfVideoInfo info, Message message) {
        Intent intent = new Intent(context, MeetingRecordActivity.class);
        intent.putExtra("extra_conf_video_info", info);
        intent.putExtra("extra_message", message);
        start(context, intent);
    }

    public static void showTangClientInstallUI(Context context, Conference conference) {
        Intent intent = new Intent(context, TangClientInstallActivity.class);
        intent.putExtra("extra_conference", conference);
        start(context, intent);
    }

    public static void joinConference(Context context, Conference conference, OnTaskFinishListener<ReturnMessage> listener) {
        JoinConfUtil.joinTangConference(context, conference, listener);
    }

    // ---------------------------------------------------------------- app messages (web pages)

    /**
     * 应用消息的详情：文本类消息的详情内容或网址在网页界面中打开
     */
    public static void showAppMsgDetailUI(Context context, Message msg, String sessionTitle) {
        APITextContent content = (APITextContent) msg.getChatContent();
        showAppMsgDetailUI(context, content.title, content.detailType, content.detailContent, content.detailAuth,
                msg.from.userID, sessionTitle);
    }

    public static void showAppMsgDetailUI(Context context, String title, byte detailType, String detail, byte detailAuth,
            int appId, String appName) {
        showAppMsgDetailUI(context, title, detailType, detail, detailAuth, appId, appName, null, 0, true);
    }

    public static void showAppMsgDetailUI(Context context, String title, byte detailType, String detail, byte detailAuth,
            int appId, String appName, String category, int groupId) {
        showAppMsgDetailUI(context, title, detailType, detail, detailAuth, appId, appName, category, groupId, true);
    }

    public static void showAppMsgDetailUI(Context context, String title, byte detailType, String detail, byte detailAuth,
            int appId, String appName, String category, int groupId, boolean isAuth) {
        Intent intent = webIntent(context, title, detailType, detail, detailAuth, appId, appName, category, groupId);
        intent.putExtra("extra_is_auth", isAuth);
        start(context, intent);
    }

    /**
     * 工作圈详情，preview为true时为预览
     */
    public static void showBBSDetailUI(Context context, String title, byte detailType, String detail, byte detailAuth,
            int appId, String appName, String category, int groupId, boolean preview) {
        Intent intent = webIntent(context, title, detailType, detail, detailAuth, appId, appName, category, groupId);
        intent.putExtra("extra_bbs_is_preview", preview);
        start(context, intent);
    }

    private static Intent webIntent(Context context, String title, byte detailType, String detail, byte detailAuth,
            int appId, String appName, String category, int groupId) {
        Intent intent = new Intent(context, WebViewUi.class);
        intent.putExtra("extra_start_from", true);
        intent.putExtra("extra_detail_title", title);
        intent.putExtra("extra_detail_type", detailType);
        intent.putExtra("extra_detail_content", detail);
        intent.putExtra("extra_detail_auth", detailAuth);
        intent.putExtra("extra_app_id", appId);
        intent.putExtra("extra_app_name", appName);
        intent.putExtra("extra_category", category);
        intent.putExtra("group_id", groupId);
        return intent;
    }
}
