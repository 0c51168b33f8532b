/*
 * Converts JSON responses from the message endpoints into client objects: either a list of
 * @-message markers, or full Message records whose Base64 content is decoded and handed to the
 * message deserializer. parseMessageList walks the data array and hands each element to
 * parseMessageFromJson, so one malformed element makes the whole call throw JSONException, which
 * callers turn into an error code. Neither method keeps state between calls.
 */
package com.sellelor.uc.rest.message;

import android.util.Base64;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.AtMessage;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgparser.ContentParserProxy;
import com.sellelor.uc.mq.msgparser.MessageDeserializer;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse response from server as required Java Object
 */
public class MessageResponseParser {

    /**
     * JSON data:
     * 
     * <pre>
     * seq # 消息序列号
     * sender # 消息发送方
     * </pre>
     */
    ReturnMessage parseAtMsgResponse(int session, JSONObject jsonobj) throws JSONException {
        // getJSONArray throws if data is missing, so only an absent array fails; an empty array
        // takes the early return below with errorCode 0 and no body.
        JSONArray atMsgListJSON = jsonobj.getJSONArray("data");
        List<AtMessage> atMsgList = new ArrayList<AtMessage>();
        ReturnMessage msg = new ReturnMessage();
        if (VerifyUtil.isNullOrEmpty(atMsgListJSON)) {
            msg.errorCode = 0;
            return msg;
        }
        for (int i = 0; i < atMsgListJSON.length(); i++) {
            JSONObject atMsgJson = atMsgListJSON.getJSONObject(i);
            AtMessage atMsg = new AtMessage();
            // The session id passed in becomes the target of every marker; only sender and seq
            // come from the JSON.
            atMsg.toId = session;
            atMsg.fromId = atMsgJson.getInt("sender");
            atMsg.msgSeq = atMsgJson.getLong("seq");
            atMsgList.add(atMsg);
        }
        msg.body = atMsgList;
        return msg;
    }

    List<Message> parseMessageList(final JSONObject result) throws JSONException {
        JSONArray messageListJSON = result.getJSONArray("data");
        List<Message> msgList = new ArrayList<Message>(messageListJSON.length());
        for (int i = 0; i < messageListJSON.length(); i++) {
            JSONObject jsonObject = messageListJSON.getJSONObject(i);
            Message message = parseMessageFromJson(jsonObject);
            msgList.add(message);
        }
        return msgList;
    }

    private Message parseMessageFromJson(final JSONObject jsonObject) throws JSONException {
        Message message = new Message();

        message.id = jsonObject.getInt("id");
        message.seq = jsonObject.getLong("seq");// seq
        message.from = new JID();
        message.to = new JID();

        message.from.userID = jsonObject.getInt("from_user_id"); // fromuserid;
        message.from.siteID = jsonObject.getInt("from_site_id");
        message.from.resID = jsonObject.getInt("from_res_id");
        message.to.userID = jsonObject.getInt("to_user_id");// touserid;
        message.to.siteID = jsonObject.getInt("to_site_id");
        message.to.resID = jsonObject.getInt("to_res_id");

        message.appid = (short) jsonObject.getInt("app_id"); // appid;
        message.conversation = jsonObject.getInt("conversation"); // conversationtype
        message.protocolid = (short) jsonObject.getInt("protocol_id");
        message.protocoltype = (byte) jsonObject.getInt("protocol_type");

        message.topindex = jsonObject.optString("topindex");
        message.serviceId = jsonObject.optLong("service_id");
        if (jsonObject.has("pri")) {
            message.pri = (byte) jsonObject.optInt("pri");
        } else {
            // Without a pri field, is_group fills the high four bits and content_type the low
            // ones, e.g. is_group 1 and content_type 2 give 0x12 (18); the int is then cast to a
            // byte.
            message.pri = (byte) ((jsonObject.optInt("is_group", 0) << 4)
                    | jsonObject.optInt("content_type", PriType.thrift_type.getValue())); // 合并成一个pri
        }
        message.controlPri = (byte) jsonObject.optInt("controlPri");
        message.channelPri = (short) jsonObject.optInt("channelPri");
        message.timestamp = jsonObject.getLong("timestamp");
        // broadcast_users is a string holding JSON array text, so it is parsed a second time; each
        // entry becomes a JID with site and resource set to 0.
        String atUsersStr = jsonObject.getString("broadcast_users");
        JSONArray atUsersJson = new JSONArray(atUsersStr);
        List<JID> atJIDS = new ArrayList<JID>(atUsersJson.length());
        for (int i = 0; i < atUsersJson.length(); i++) {
            JID jid = new JID();
            jid.setUserID(atUsersJson.getInt(i));
            jid.setSiteID(0);
            jid.setResID(0);
            atJIDS.add(jid);
        }
        message.groupAtUsers = atJIDS;

        byte[] decData = Base64.decode(jsonObject.getString("content"), Base64.DEFAULT);

        UcMessageBody messageBody = new UcMessageBody();
        // If the decoded bytes don't deserialize, content parsing is skipped and the message is
        // marked as not to be saved.
        if (MessageDeserializer.deserialize(messageBody, decData)) {
            ContentParserProxy.parseContent(message, messageBody, decData);
        } else {
            message.canSave = false;
        }
        // A missing is_read reads as 0, so the message then gets state 3.
        if (0 == jsonObject.optInt("is_read")) {
            message.state = 3;
        } else {
            message.setMsgReadState();
        }
        // The -1 default means an absent unread_user_count leaves the Message's own value
        // untouched.
        int unReadCount = jsonObject.optInt("unread_user_count", -1);
        if (unReadCount >= 0) {
            message.unReadCount = unReadCount;
        }
        return message;
    }
}
