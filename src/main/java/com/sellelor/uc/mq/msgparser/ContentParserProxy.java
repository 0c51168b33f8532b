/*
 * Routes a message to the parser for its appid, so callers can decode and encode bodies without
 * knowing which application sent them. getContentParser maps appid to a singleton parser, and
 * parseContent and packContent delegate to that parser. When no parser matches, parseContent marks
 * the message as not to save and packContent returns null. That null is the same one a parser
 * returns for a type it cannot pack.
 */
package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.UcMessageBody;

public class ContentParserProxy {
    private static final String TAG = ContentParserProxy.class.getSimpleName();

    /**
     * Routing and parsing happen in one call. With no parser, content is left unset and the
     * message is not saved.
     */
    public static void parseContent(Message message, UcMessageBody body, byte[] content) {
        IContentParser parser = getContentParser(message);
        if (parser != null) {
            parser.parseContent(message, body, content);
        } else {
            LogUtil.w(TAG, "parseContent->Unknown msg type %s", message);
            message.canSave = false;
        }
    }

    /**
     * Returns null both for an unrouted appid and when the chosen parser declines the type, so
     * callers cannot tell the two cases apart.
     */
    public static UcMessageBody packContent(Message message) {
        IContentParser parser = getContentParser(message);
        if (parser != null) {
            return parser.packContent(message);
        }
        return null;
    }

    /**
     * A plain chain of appid comparisons with no default, so any appid not listed yields null.
     * Chat and broadcast-assist share the chat parser. Because appid is read afresh on each call,
     * a handler that rewrites it, as the conference share handler does, changes which parser later
     * calls pick.
     */
    public static IContentParser getContentParser(Message message) {
        IContentParser parser = null;
        if (message.appid == AppId.AppChat.getValue() || message.appid == AppId.AppBroadcastAssist.getValue()) {
            parser = ChatContentParser.getInstance();
        } else if (message.appid == AppId.AppMeeting.getValue()) {
            parser = ConfContentParser.getInstance();
        } else if (message.appid == AppId.AppCalendar.getValue()) {
            parser = CalendarContentParser.getInstance();
        } else if (message.appid == AppId.AppNotify.getValue()) {
            parser = SystemContentParser.getInstance();
        } else if (message.appid == AppId.AppOrganization.getValue()) {
            parser = OrganizationContentParser.getInstance();
        } else if (message.appid == AppId.AppAudio.getValue()) {
            parser = AudioChatContentParser.getInstance();
        } else if (message.appid == AppId.AppPresence.getValue()) {
            parser = PresenceContentParser.getInstance();
        } else if (message.appid == AppId.AppHeartbeat.getValue()) {
            parser = HeartBeatContentParser.getInstance();
        } else if (message.appid == AppId.AppAck.getValue()) {
            parser = AckContentParser.getInstance();
        } else if (message.appid == AppId.AppAddressBook.getValue()) {
            parser = AddressBookContentParser.getInstance();
        } else if (message.appid == AppId.AppFiletransfer.getValue()) {
            parser = FileTransportContentParser.getInstance();
        } else if (message.appid == AppId.AppTimeNews.getValue()) {
            parser = TimeNewsContentParser.getInstance();
        } else if (message.appid == AppId.AppAPI.getValue()) {
            parser = AppContentParser.getInstance();
        } else if (message.appid == AppId.AppSync.getValue()) {
            parser = SyncContentParser.getInstance();
        } else if (message.appid == AppId.AppTodoTask.getValue()) {
            parser = TodoContentParser.getInstance();
        } else if (message.appid == AppId.AppThirdparty.getValue()) {
            parser = ThirdPartyContentParser.getInstance();
        } else if(message.appid == AppId.AppRoomManagement.getValue()){
            parser = RoomManagerParser.getInstance();
        }

        return parser;
    }
}
