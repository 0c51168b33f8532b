package com.sellelor.uc.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PatternMatcher;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.chat.task.QueryMsgNumTask;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.receiver.PhoneStateReceiver;
import com.sellelor.uc.thrift.SessionTopContent;
import com.sellelor.uc.thrift.SyncMessageId;

import java.io.Serializable;

/**
 * Every send and register here, except registerPhoneStateBroadcast, goes through
 * LocalBroadcastManager bound to the application instance, so these broadcasts stay inside this
 * process. A receiver registered here must be
 * removed with unregisterReceiver below, not with Context.unregisterReceiver.
 */
public class BroadcastUtil {

    private static final String TAG = "BroadcastUtil";

    public static void sendChatMsgBroadcast(Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.newmsg");
        intent.putExtra("extra_message", msg);
        // msg must be non-null, because getConversationType and getIdentify are called on it
        // before anything is sent.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + (msg.getConversationType()) + "/" + msg.getIdentify()));
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * Same payload and URI layout as sendChatMsgBroadcast, but the action comes from the caller,
     * so the receiver's filter must list that exact string.
     */
    public static void sendBBSCustomMsgBroadcast(String action, Message msg) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + (msg.getConversationType()) + "/" + msg.getIdentify()));
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * The action comes from the caller. registerConferenceReceiver only accepts confInvite,
     * confUpdate and confForward, so any other action reaches only filters that name it directly.
     */
    public static void sendConferenceBroadcast(Message msg, Conference conf, int userId, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_message", msg);
        intent.putExtra("extra_conference", conf);
        intent.putExtra("extra_user_id", userId);
        // conf must be non-null because startTime and eventID are read from it. extra_user_id is
        // stored as an int, so receivers must read it with getIntExtra; getLongExtra would return
        // the default instead.
        intent.putExtra("extra_conference_start_time", conf.startTime);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/conf/" + conf.eventID));
        //@see registerConferenceReceiver()的IntentFilter对应设置
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * data is only the trailing id, not a full URI: "500" becomes the path rule
     * /recconf/exclude/500.
     */
    public static void registerRecConfExcludeReceiver(BroadcastReceiver receiver, String data) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.recConfExclude");
        // With null data the filter keeps no URI rules. Under IntentFilter matching it then
        // accepts only intents that carry no data URI.
        if (data != null) {
            Uri uri = Uri.parse("gnet://com.sellelor.uc/recconf/exclude/" + data);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            // PATTERN_PREFIX accepts any path that starts with this one, and the id is not
            // delimited, so a rule for /recconf/exclude/50 also accepts /recconf/exclude/500.
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * extra_user_id is an int and the other three ids are longs. The action comes from the caller,
     * while registerRecConfExcludeReceiver's filter lists only recConfExclude.
     */
    public static void sendRecConfExcludeBroadcast(Message msg, long parentEventId, long oriStartTime, long eventId, int userId, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_message", msg);
        intent.putExtra("extra_parent_event_id", parentEventId);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_ori_start_time", oriStartTime);
        intent.putExtra("extra_event_id", eventId);
        // The URI is keyed by parentEventId, not eventId, so a listener registered with the parent
        // id receives every broadcast sent for that parent.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/recconf/exclude/" + parentEventId));
        //@see registerRecConfExcludeReceiver()的IntentFilter对应设置
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * No data URI and no extras. It reaches registerShareRecConfBroadcast's listener only when the
     * action passed in is shareRecConfExclude.
     */
    public static void sendShareRecConfBroadcast(String action) {
        Intent intent = new Intent(action);
        BroadcastUtil.sendBroadcast(intent);
    }

    public static void registerShareRecConfBroadcast(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.shareRecConfExclude");
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * Sets no data URI, so it reaches any filter that lists this action with no data rules, for
     * example one built by registerReceiver(receiver, action).
     */
    public static void sendOaMsgBroadcast(Message msg) {
        // OA广播
        Intent intent = new Intent("com.sellelor.uc.action.oastate.newmsg");
        intent.putExtra("extra_message", msg);
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * Same shape as sendOaMsgBroadcast: a single extra_message extra and no data URI.
     */
    public static void sendApiEventNumberMsgBroadcast(Message msg) {
        // APP send事件通知消息
        Intent intent = new Intent("com.sellelor.uc.action.app.eventnumber");
        intent.putExtra("extra_message", msg);
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * Same shape as the two senders above, under its own action string.
     */
    public static void sendApiAppChangeMsgBroadcast(Message msg) {
        // APP 数据修改事件消息
        Intent intent = new Intent("com.sellelor.uc.action.app.change.event");
        intent.putExtra("extra_message", msg);
        BroadcastUtil.sendBroadcast(intent);
    }


    /**
     * extra_conversation holds the session type as an int, not a conversation object.
     * extra_session_id is a long, so receivers read the two with getIntExtra and getLongExtra.
     */
    public static void refreshConversationBroadcast(long sessionId, int session_type) {
        Intent intent = new Intent("com.sellelor.uc.action.refreshConversation");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_conversation", session_type);
        sendBroadcast(intent);
    }

    // 该session为新创建的session
    public static void sendSessionBroadcast(SessionInfo session) {
        // The broadcast is queued before QueryMsgNumTask is started. LocalBroadcastManager
        // delivers later on the main thread, so the receivers may run after the task has already
        // been started.
        Intent intent = new Intent("com.sellelor.uc.action.newSession");
        intent.putExtra("extra_session_info", session);
        sendBroadcast(intent);
        new QueryMsgNumTask().execute();
    }

    /**
     * Only a long session id and no URI, so every delMsg listener sees every deletion and has to
     * compare the id itself.
     */
    public static void sendMsgDelBroadcast(long session_id) {
        Intent intent = new Intent("com.sellelor.uc.action.delMsg");
        intent.putExtra("extra_session_id", session_id);
        sendBroadcast(intent);
    }

    /**
     * The sequence goes under the bare key "seq", unlike the extra_ keys used elsewhere, and is a
     * long.
     */
    public static void sendMsgRevocationBroadcast(long session_id, long seq) {
        Intent intent = new Intent("com.sellelor.uc.action.revocation");
        intent.putExtra("seq", seq);
        intent.putExtra("extra_session_id", session_id);
        sendBroadcast(intent);
    }

    /**
     * confId is a long and the three flags are booleans. uid may be null, in which case
     * getStringExtra returns null.
     */
    public static void sendConfMfUpdateBroadcast(long confId, boolean allowCall, boolean isMember, String uid, boolean isLocal){
        Intent intent = new Intent("com.sellelor.uc.action.updateTudouConfMf");
        intent.putExtra("extra_conf_id", confId);
        intent.putExtra("mf_is_allow", allowCall);
        intent.putExtra("mf_is_member", isMember);
        intent.putExtra("mf_uid", uid);
        intent.putExtra("mf_is_local", isLocal);
        sendBroadcast(intent);
    }

    /**
     * Action only, with no extras and no data URI.
     */
    public static void sendConfMfRefreshBroadcast(){
        Intent intent = new Intent("com.sellelor.uc.action.refreshTudouConfMf");
        sendBroadcast(intent);
    }

    /**
     * msgTotal uses extra_newmsg_num, the same key sendNewTotalMsg uses. A receiver that handles
     * both actions must check the action before reading it.
     */
    public static void sendMsgNumUpdateBroadcast(long sessionId, int msgTotal){
        Intent intent = new Intent("com.sellelor.uc.action.updateMsgNum");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_newmsg_num", msgTotal);
        sendBroadcast(intent);
    }

    /**
     * Session id as a long and the flag under is_archived, with no URI, so filtering by session
     * happens in the receiver.
     */
    public static void sendTudouMfArchivedBroadcast(long sessionId, boolean isArchived){
        Intent intent = new Intent("com.sellelor.uc.action.updateTudouMfArchived");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("is_archived", isArchived);
        sendBroadcast(intent);
    }

    /**
     * Same layout as the archived sender, but the flag goes under is_deleted.
     */
    public static void sendTudouMfDeletedBroadcast(long sessionId, boolean isDeleted){
        Intent intent = new Intent("com.sellelor.uc.action.updateTudouMfDeleted");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("is_deleted", isDeleted);
        sendBroadcast(intent);
    }

    /**
     * extra_at_flag is a boolean. Receivers must pass a default to getBooleanExtra, and that
     * default is used when the key is missing.
     */
    public static void sendAtFlagUpdateBroadcast(long sessionId, boolean atFlag) {
        Intent intent = new Intent("com.sellelor.uc.action.updateAtFlag");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_at_flag", atFlag);
        sendBroadcast(intent);
    }

    /**
     * The item is stored as a Serializable, so receivers read it with getSerializableExtra and
     * cast it.
     */
    public static void sendSelectedItemDelBroadcast(Serializable item){
        Intent intent = new Intent("com.sellelor.uc.action.selectedItemDelete");
        intent.putExtra("extra_deleted_item", item);
        sendBroadcast(intent);
    }

    /**
     * session_id packs the conversation type in the high 32 bits and the id in the low 32.
     * Example: (3L<<32)|1001 = 12884902889 gives type 3, id 1001 and the path /message/3/1001.
     */
    public static void sendMsgClearBroadcast(long session_id) {
        int conversationType = (int) (session_id >> 32);
        // The int cast keeps only the low 32 bits, so an id of 2^31 or more appears as a negative
        // number in the path.
        int conversationId = (int) session_id;
        String uri_host = "gnet://com.sellelor.uc/message/"+conversationType+"/"+conversationId;
        Intent intent = new Intent("com.sellelor.uc.action.clearMsg");
        // registerClearMsgReceiver filters whose URI is a prefix of this one accept it, and so
        // does a filter on the full conversation URI.
        intent.setData(Uri.parse(uri_host));
        intent.putExtra("extra_session_id", session_id);
        sendBroadcast(intent);
    }

    /**
     * Same /message/<type>/<identify> URI as sendChatMsgBroadcast, under the fileStateMsg action.
     */
    public static void sendFTMsgBroadcast(Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.fileStateMsg");
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + (msg.getConversationType()) + "/" + msg.getIdentify()));
        BroadcastUtil.sendBroadcast(intent);

    }

    /**
     * 消息回执状态更新，fromId决定消息的session key
     * @param fromId
     * @param msg
     */
    public static void sendAckBroadcast(long fromId, Message msg) {
        Intent intent_ack = new Intent("com.sellelor.uc.action.ack");
        intent_ack.putExtra("extra_message", msg);
        // Decoded like sendMsgClearBroadcast. Example: fromId (2L<<32)|7 = 8589934599 gives type
        // 2, id 7 and the path /message/2/7.
        int sessType = (int)(fromId>>32);
        int tId = (int)fromId;
        String uri = "gnet://com.sellelor.uc/message/" + sessType + "/" + tId;
        intent_ack.setData(Uri.parse(uri));
        BroadcastUtil.sendBroadcast(intent_ack);
    }

    /**
     * registerConfCancelReceiver's /confcancel/<id> prefix rule matches this URI. userId goes
     * under extra_contacter_id as an int.
     */
    public static void sendConfCancelBroadcast(long eventId, long oriStartTime, Conference conf, int userId) {
        Intent intent = new Intent("com.sellelor.uc.action.confCancel");
        intent.putExtra("extra_event_id", eventId);
        intent.putExtra("extra_conference", conf);
        intent.putExtra("extra_ori_start_time", oriStartTime);
        intent.putExtra("extra_contacter_id", userId);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confcancel/" + eventId));
        sendBroadcast(intent);
    }

    /**
     * Uses the bare keys "id" and "content" with no URI, so receivers get every top-session
     * change.
     */
    public static void sendTopSessionBroadcast(SyncMessageId info, SessionTopContent content) {
        Intent intent = new Intent("com.sellelor.uc.action.topsession");
        intent.putExtra("id", info);
        intent.putExtra("content", content);
        sendBroadcast(intent);
    }

    /**
     * extra_group_id is an int and no URI is set, so each nodisturb listener has to check the
     * group itself.
     */
    public static void sendGroupChatNoDisturbBroadcast(boolean nodisturb, int groupId) {
        Intent intent = new Intent("com.sellelor.uc.action.nodisturb");
        intent.putExtra("extra_no_disturb", nodisturb);
        intent.putExtra("extra_group_id", groupId);
        sendBroadcast(intent);
    }

    /**
     * putSerializable boxes the long into a Long. Because the stored object is a Long,
     * getLongExtra can read it as well as getSerializableExtra.
     */
    public static void sendAtMsgReadedBroadcast(long sessionId, long atMessageIdentify) {
        Intent intent = new Intent("com.sellelor.uc.action.atMsgReaded");
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_at_message", atMessageIdentify);
        intent.putExtras(bundle);
        // The session id is split into type and id the same way as in sendMsgClearBroadcast.
        int conversationType = (int) (sessionId >> 32);
        int conversationId = (int) sessionId;
        String uri_host = "gnet://com.sellelor.uc/message/"+conversationType+"/"+conversationId;
        intent.setData(Uri.parse(uri_host));
        sendBroadcast(intent);
    }

    /**
     * The path is /confreject/<eventId>, which registerConfRejectReceiver's prefix rule tests.
     * userId goes under extra_contacter_id as an int.
     */
    public static void sendConfRejectedBroadcast(long eventId, long oriStartTime, Conference conf, int userId) {
        Intent intent = new Intent("com.sellelor.uc.action.confReject");
        intent.putExtra("extra_conference", conf);
        intent.putExtra("extra_event_id", eventId);
        intent.putExtra("extra_ori_start_time", oriStartTime);
        intent.putExtra("extra_contacter_id", userId);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confreject/" + eventId));
        sendBroadcast(intent);
    }

    /**
     * The message uses its own key, extra_conference_call_out_state_msg, not extra_message, and no
     * URI is set. registerConfCallOutStateReceiver's filter matches it.
     */
    public static void sendConfCallOutState(Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.calloutstate");
        intent.putExtra("extra_conference_call_out_state_msg", msg);
        sendBroadcast(intent);

    }
    /**
     * The path is /confaccept/<eventId>, which registerConfAcceptReceiver's prefix rule tests.
     */
    public static void sendConfAcceptBroadcast(long eventId, long oriStartTime, Conference conf, int userId) {
        Intent intent = new Intent("com.sellelor.uc.action.confAccept");
        intent.putExtra("extra_conference", conf);
        intent.putExtra("extra_event_id", eventId);
        intent.putExtra("extra_ori_start_time", oriStartTime);
        intent.putExtra("extra_contacter_id", userId);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confaccept/" + eventId));
        //@see registerConfAcceptReceiver()的IntentFilter对应设置
        sendBroadcast(intent);
    }

    /**
     * msg.to must be non-null because its userID forms the /group/update/<userID> path.
     */
    public static void sendGroupUpdBroadcast(Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.groupUpdate");
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/group/update/" + msg.to.userID));
        //@see registerGroupUpdReceiver()的IntentFilter对应设置
        sendBroadcast(intent);
    }

    /**
     * The URI is keyed by comment.fileId under /document/. sendDocumentDelBroadcast uses the same
     * layout, so a /document/<id> rule matches both and the action tells them apart.
     */
    public static void sendCommentCreateBroadcast(long session_id, FileComments comment) {
        Intent intent = new Intent("com.sellelor.uc.action.newComment");
        intent.putExtra("extra_comment", comment);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/document/" + comment.fileId));
        sendBroadcast(intent);
    }

    public static void sendNewConfSummaryBroadcast(ConfSummary summary) {
        // A null summary returns without sending anything.
        if (null == summary) {
            return;
        }
        Intent intent = new Intent("com.sellelor.uc.action.summaryCreate");
        intent.putExtra("extra_conference_summary", summary);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confsummary/" + summary.eventId));
        sendBroadcast(intent);
    }

    public static void sendUpdateConfSummaryBroadcast(ConfSummary summary) {
        Intent intent = new Intent("com.sellelor.uc.action.summaryUpdate");
        intent.putExtra("extra_conference_summary", summary);
        // The path is /confsummary/<eventId>/<summaryId>, so a prefix rule on
        // /confsummary/<eventId> also accepts the create broadcast's shorter path.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confsummary/" + summary.eventId + "/" + summary.summaryId));
        sendBroadcast(intent);
    }

    /**
     * file_id is sent both as a long extra and as the last path segment.
     */
    public static void sendDocumentDelBroadcast(long file_id, Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.docDel");
        intent.putExtra("extra_file_id", file_id);
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/document/" + file_id));
        sendBroadcast(intent);
    }

    public static void sendCardUpdateBroadcast(Contacter contacter) {
        Intent intent = new Intent("com.sellelor.uc.action.cardUpdate");
        intent.setData(Uri.parse("gnet://com.sellelor.uc/contacter/" + contacter.userID));
        // The cast selects the Parcelable overload of putExtra. contacter must be non-null because
        // userID was read above.
        intent.putExtra("extra_contacter", (Parcelable) contacter);
        sendBroadcast(intent);
    }

    /**
     * Title and avatar may be null. The session id is decoded into /message/<type>/<id> like the
     * other message URIs.
     */
    public static void sendSTitleUpdateBroadcast(long session_id, String updateTitle, String avatar) {
        Intent intent = new Intent("com.sellelor.uc.action.titleUpdate");
        intent.putExtra("extra_session_title", updateTitle);
        intent.putExtra("extra_session_id", session_id);
        intent.putExtra("extra_session_avatar", avatar);
        int conversationType = (int) (session_id >> 32);
        int conversationId = (int) session_id;
        String uri_host = "gnet://com.sellelor.uc/message/"+conversationType+"/"+conversationId;
        intent.setData(Uri.parse(uri_host));
        sendBroadcast(intent);
    }

    public static void sendDeptUpdateBroadcast(int dept_id) {
        Intent intent = new Intent("com.sellelor.uc.action.deptUpdate");
        intent.setData(Uri.parse("gnet://com.sellelor.uc/department/" + dept_id));
        sendBroadcast(intent);
    }

    /**
     * data here is a complete URI string, unlike the conference registers, which append only an
     * id. With null data the filter accepts only intents that have no data URI.
     */
    public static void registerNewMsgReceiver(Context context, BroadcastReceiver newMsgReceiver, String action, String data) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        if (data != null) {
            Uri uri = Uri.parse(data);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        BroadcastUtil.registerReceiver(newMsgReceiver, filter);
    }

    public static void registerGroupUpdReceiver(Context context, BroadcastReceiver groupUpdReceiver, String data) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.groupUpdate");
        // Uri.parse throws NullPointerException on null, so data is required here, unlike
        // registerNewMsgReceiver.
        Uri uri = Uri.parse(data);
        filter.addDataAuthority(uri.getHost(), null);
        filter.addDataScheme(uri.getScheme());
        filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        BroadcastUtil.registerReceiver(groupUpdReceiver, filter);
    }

    public static void registerClearMsgReceiver(Context context, BroadcastReceiver clearMsgReceiver, String data) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.clearMsg");
        // data must be a full non-null URI, for example the /message/<type>/<id> string
        // sendMsgClearBroadcast builds.
        Uri uri = Uri.parse(data);
        filter.addDataAuthority(uri.getHost(), null);
        filter.addDataScheme(uri.getScheme());
        filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        BroadcastUtil.registerReceiver(clearMsgReceiver, filter);
    }

    public static void registerCardUpdateReceiver(Context context, BroadcastReceiver cardUpdateReceiver, String data) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.cardUpdate");
        // Null data is allowed here. The filter then has no URI rules and accepts only cardUpdate
        // intents without data.
        if (data != null) {
            Uri uri = Uri.parse(data);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        BroadcastUtil.registerReceiver(cardUpdateReceiver, filter);
    }

    public static void registerDeptUpdateReceiver(Context context, BroadcastReceiver deptUpdateReceiver, String data) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.deptUpdate");
        // data must be a full, non-null department URI, or Uri.parse throws.
        Uri uri = Uri.parse(data);
        filter.addDataAuthority(uri.getHost(), null);
        filter.addDataScheme(uri.getScheme());
        filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        BroadcastUtil.registerReceiver(deptUpdateReceiver, filter);
    }

    public static void registerTabRefreshReceiver(Context context, BroadcastReceiver refreshReceiver, String data) {
        // Passing the action to the constructor has the same effect as addAction. data is required
        // and must be a full URI.
        IntentFilter filter = new IntentFilter("com.sellelor.uc.action.tabRefresh");
        Uri uri = Uri.parse(data);
        filter.addDataAuthority(uri.getHost(), null);
        filter.addDataScheme(uri.getScheme());
        filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        BroadcastUtil.registerReceiver(refreshReceiver, filter);
    }

    /**
     * One receiver gets three filters. A single unregisterReceiver call removes all of them,
     * because LocalBroadcastManager tracks filters per receiver. confCancel is not among them; use
     * registerConfCancelReceiver for that.
     */
    public static void registerConfChangedReceiver(BroadcastReceiver confReceiver, String data) {
        registerConfRejectReceiver(confReceiver, data);
        registerConfAcceptReceiver(confReceiver, data);
        registerConferenceReceiver(confReceiver, data);
    }

    public static void registerConfCancelReceiver(BroadcastReceiver confReceiver, String data) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confCancel");
        if (data != null) {
            // data is only the event id, appended to /confcancel/.
            Uri uri = Uri.parse("gnet://com.sellelor.uc/confcancel/" + data);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        BroadcastUtil.registerReceiver(confReceiver, filter);
    }

    public static void registerConfRejectReceiver(BroadcastReceiver confReceiver, String data) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confReject");
        if (data != null) {
            // Same id-only convention, with the /confreject/ prefix.
            Uri uri = Uri.parse("gnet://com.sellelor.uc/confreject/" + data);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        BroadcastUtil.registerReceiver(confReceiver, filter);
    }
    public static void registerConfAcceptReceiver(BroadcastReceiver confReceiver, String data) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confAccept");
        if (data != null) {
            // Same id-only convention, with the /confaccept/ prefix.
            Uri uri = Uri.parse("gnet://com.sellelor.uc/confaccept/" + data);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        BroadcastUtil.registerReceiver(confReceiver, filter);
    }

    public static void registerConferenceReceiver(BroadcastReceiver confReceiver, String data) {
        IntentFilter filter = new IntentFilter();
        // The three actions share one filter and one /conf/<data> prefix rule, so any of them for
        // a matching event is delivered.
        filter.addAction("com.sellelor.uc.action.confInvite");
        filter.addAction("com.sellelor.uc.action.confUpdate");
        filter.addAction("com.sellelor.uc.action.confForward");
        if (data != null) {
            Uri uri = Uri.parse("gnet://com.sellelor.uc/conf/" + data);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        BroadcastUtil.registerReceiver(confReceiver, filter);
    }

    public static void sendConfVideoBroadcast(long eventId){
        // Any filter for this must copy the action and the /confvedio/ path exactly as spelled
        // here.
        Intent intent = new Intent("com.sellelor.uc.action.confvedio");
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confvedio/" + eventId));
        sendBroadcast(intent);
    }

    public static void sendConfDelCocBroadcast(ConfSummary summary){
        Intent intent = new Intent("com.sellelor.uc.action.confdeldoc");
        intent.putExtra("extra_conference_summary", summary);
        // summary must be non-null because its eventId forms the path.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confdeldoc/" + summary.eventId));
        sendBroadcast(intent);
    }

    public static void sendConfShareCreateBroadcast(int fileId){
        Intent intent = new Intent("com.sellelor.uc.action.confshare.create");
        // fileId is an int under extra_share_id, with no URI, so every listener sees every share.
        intent.putExtra("extra_share_id", fileId);
        sendBroadcast(intent);
    }

    public static void sendConfSharCancelBroadcast(int fileId){
        Intent intent = new Intent("com.sellelor.uc.action.confshare.cancel");
        // Same extra key and type as the create sender, under the cancel action.
        intent.putExtra("extra_share_id", fileId);
        sendBroadcast(intent);
    }

    public static void sendIncomingPhoneBroadcast(String phone){
        Intent intent = new Intent("com.sellelor.uc.action.phonestate.incoming");
        // This is an in-app event sent through the local manager, separate from the system
        // phone-state broadcast that registerPhoneStateBroadcast listens to.
        intent.putExtra("extra_phone_number", phone);
        sendBroadcast(intent);
    }

    public static void sendAcceptPhoneBroadcast(String msg){
        Intent intent = new Intent("com.sellelor.uc.action.phonestate.acceptcall");
        // The accepted-call value is stored under extra_phone_number too.
        intent.putExtra("extra_phone_number", msg);
        sendBroadcast(intent);
    }

    public static void sendOutGoingPhoneBroadcast(String phone){
        Intent intent = new Intent("com.sellelor.uc.action.phonestate.outgoing");
        intent.putExtra("extra_phone_number", phone);
        sendBroadcast(intent);
    }

    public static void registerIncomingPhoneBroadcast(BroadcastReceiver receiver){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.phonestate.incoming");
        // Action-only filter, so only phonestate.incoming intents without a data URI match.
        registerReceiver(receiver, filter);
    }

    public static void registerOutGoingPhoneBroadcast(BroadcastReceiver receiver){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.phonestate.outgoing");
        // Action-only filter for phonestate.outgoing intents.
        registerReceiver(receiver, filter);
    }

    public static void registerAcceptPhoneBroadcast(BroadcastReceiver receiver){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.phonestate.acceptcall");
        // Action-only filter for phonestate.acceptcall intents.
        registerReceiver(receiver, filter);
    }

    /**
     * This registers on the application context, so the system phone state broadcast reaches it.
     * Intents sent through LocalBroadcastManager are not delivered to it.
     */
    public static void registerPhoneStateBroadcast(PhoneStateReceiver receiver){
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The application context keeps the receiver until unregisterReceiver below removes it,
        // and that method removes it there only when it is a PhoneStateReceiver.
        MyApplication.getInstance().registerReceiver(receiver, filter);
    }

    public static void sendSessionChangeBroadcast(int sessionType) {
        Intent intent = new Intent("com.sellelor.uc.action.session.changed");
        // The session type is an int with no URI, so receivers filter by type themselves.
        intent.putExtra("extra_session_type", sessionType);
        sendBroadcast(intent);
    }

    public static void registerSessionChangeBroadcast(BroadcastReceiver receiver){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.session.changed");
        // Action-only filter that pairs with sendSessionChangeBroadcast.
        registerReceiver(receiver, filter);
    }

    public static void registerConfCallOutStateReceiver(Context context, BroadcastReceiver confCallOutStateReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.calloutstate");
        // Matches only calloutstate intents without data, which is what sendConfCallOutState
        // sends.
        BroadcastUtil.registerReceiver(confCallOutStateReceiver, filter);

    }

    public static void sendNewTotalMsg(int totalNum){
        Intent intent = new Intent("com.sellelor.uc.action.newmsgnumber");
        // Same extra_newmsg_num key as sendMsgNumUpdateBroadcast, but holding the overall count
        // and without a session id.
        intent.putExtra("extra_newmsg_num", totalNum);
        BroadcastUtil.sendBroadcast(intent);
    }

    public static void registerReceiver(BroadcastReceiver broadcastReceiver, String action) {
        IntentFilter filter = new IntentFilter();
        // Builds an action-only filter, so intents that carry a data URI will not match it.
        filter.addAction(action);
        registerReceiver(broadcastReceiver, filter);
    }

    public static void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance());
        // The manager holds the receiver until it is unregistered. Registering the same receiver
        // again adds another filter instead of replacing the first.
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance());
        // Removes every filter for this receiver; for a receiver the manager does not know, this
        // does nothing.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        // Only registerPhoneStateBroadcast registers on the application context, so a
        // PhoneStateReceiver must also be removed there. Context.unregisterReceiver throws
        // IllegalArgumentException when it was never registered.
        if (broadcastReceiver instanceof PhoneStateReceiver) {
            try {
                MyApplication.getInstance().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException ignored) {
                // not registered on the application context
            }
        }
    }

    public static void sendBroadcast(Intent intent) {
        // Delivery is asynchronous: the intent is queued and receivers run later on the main
        // thread, not inside this call. The boolean that tells whether any filter matched is not
        // returned.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
    }

}
