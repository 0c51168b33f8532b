/*
 * Runs the message, broadcast-assistant, session-pinning, presence and cloud FAQ calls over HTTP,
 * each through the shared connection of a single lazily created client. Every call follows the
 * same path: build form parameters (often via the request packer), wrap them in a request with a
 * server path and GET or POST, send it, and copy the response's code into a ReturnMessage. A null
 * response yields error code 173, and a missing code or JSON failure yields 174; parsed bodies
 * come from the response parser. The calls share no mutable state beyond the fields set once in
 * the constructor.
 */
package com.sellelor.uc.rest.message;

import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.CloudFaqBean;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.rest.UCConnection;
import com.sellelor.uc.rest.UCFormRequest;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message http client
 */
public class UCMessageClient extends UCClient {
    private static final String TAG = "UCMessageClient";
    private UCConnection httpMgr;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built client to
     * other threads.
     */
    private static volatile UCMessageClient instance;
    private MessageResponseParser respParser;
    private MessageRequestPacker reqPacker;

    /**
     * Private so instances come only from getInstance; the connection, parser and packer are
     * created once and reused by every call.
     */
    private UCMessageClient() {
        httpMgr = UCConnection.getInstance();
        respParser = new MessageResponseParser();
        reqPacker = new MessageRequestPacker();
    }

    public static UCMessageClient getInstance() {
        // The unsynchronized check skips the lock once the instance exists; the second check
        // inside the lock keeps two threads that both passed the first check from each
        // constructing one.
        if (instance == null) {
            synchronized (UCMessageClient.class) {
                if (instance == null)
                    instance = new UCMessageClient();
            }
        }
        return instance;
    }

    /**
     * Fetches one page of @-message markers for a session; the result's body is a List<AtMessage>
     * when there are any.
     */
    public ReturnMessage requestAtMsglist(int userId, int sessionType, int page, int pageCount) {
        List<NameValuePair> reqParams = reqPacker.parseAtMsgListParam(userId, sessionType,
                page, pageCount);
        UCFormRequest ucReq = new UCFormRequest(
                Constants.getUccServerUrl("/message/atmsglist", true), reqParams, "GET");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        ReturnMessage msg = new ReturnMessage();
        if (jsonobj == null) {
            LogUtil.e(TAG, "requestAtMsglist->response of jsonObj is null!");
            msg.errorCode = 173;
            return msg;
        }
        try {
            msg.errorCode = jsonobj.getInt("code");
            // A non-success code is mapped through ErrorHandler.mergeNetError; on success the
            // parser builds a new ReturnMessage, so the code read here is not carried into what is
            // returned.
            if (!msg.isSuccessFul()) {
                msg.errorCode = ErrorHandler.mergeNetError(msg.errorCode);
            } else {
                // userId is passed as the session id that fills each marker's toId.
                return respParser.parseAtMsgResponse(userId, jsonobj);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the parser, ends up as 174 here.
            LogUtil.e(TAG, " requestAtMsglist-> json parse exception!");
            msg.errorCode = 174;
        }
        return msg;
    }

    public ReturnMessage delAtMsg(int userId, int sessionType, List<Long> seqList) {
        ReturnMessage msg = new ReturnMessage();
        // A null or empty list returns -1 at once and sends no request.
        if (VerifyUtil.isNullOrEmpty(seqList)) {
            msg.errorCode = -1;
            return msg;
        }
        UCFormRequest ucReq = new UCFormRequest(
                Constants.getUccServerUrl("/message/atmsgdel", true), reqPacker.parseMsgDelParam(
                        userId, sessionType, seqList), "POST");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        if (jsonobj == null) {
            LogUtil.e(TAG, "requestAtMsglist->response of jsonObj is null!");
            msg.errorCode = 173;
            return msg;
        }
        try {
            msg.errorCode = jsonobj.getInt("code");
            return msg;
        } catch (Exception e) {
            LogUtil.e(TAG, " requestAtMsglist-> json parse exception!");
            msg.errorCode = 174;
            return msg;
        }
    }

    /**
     * Asks the server to revoke the message with the given sequence number in that session; only
     * the response code is returned.
     */
    public ReturnMessage revocationMsg(int userId, int sessionType, long seq) {
        ReturnMessage msg = new ReturnMessage();
        UCFormRequest ucReq = new UCFormRequest(
                Constants.getUccServerUrl("/message/revocation", true),
                reqPacker.parseMsgRevocationParam(userId, sessionType, seq), "POST");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        if (jsonobj == null) {
            LogUtil.e(TAG, "revocationMsg->response of jsonObj is null!");
            msg.errorCode = 173;
            return msg;
        }
        try {
            msg.errorCode = jsonobj.getInt("code");
            return msg;
        } catch (Exception e) {
            LogUtil.e(TAG, " revocationMsg-> json parse exception!");
            msg.errorCode = 174;
            return msg;
        }
    }

    /**
     * localId is sent as a decimal string and message as given.
     */
    public ReturnMessage sendGroupMsg(int localId, int[] touinddes, String message) {
        ReturnMessage msg = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(3);
        reqParams.add(new NameValuePair("local_id", "" + localId));

        // Recipients go as a JSON object, e.g. ids {3, 9} become to = {"toprivate_ids":[3,9]}.
        JSONArray toprivate_ids = new JSONArray();
        for (int userId : touinddes) {
            toprivate_ids.put(userId);
        }
        JSONObject to = new JSONObject();
        try {
            to.put("toprivate_ids", toprivate_ids);
        } catch (JSONException e) {
            e.printStackTrace();
            msg.errorCode = 173;
            return msg;
        }
        reqParams.add(new NameValuePair("to", to.toString()));
        reqParams.add(new NameValuePair("message", message));

        UCFormRequest ucReq = new UCFormRequest(
                Constants.getUccServerUrl("/message/bcassistant/send", true), reqParams, "POST");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        if (jsonobj == null) {
            LogUtil.e(TAG, "sendGroupMsg->response of jsonObj is null!");
            msg.errorCode = 173;
            return msg;
        }
        try {
            msg.errorCode = jsonobj.getInt("code");
            return msg;
        } catch (Exception e) {
            LogUtil.e(TAG, " sendGroupMsg-> json parse exception!");
            msg.errorCode = 174;
            return msg;
        }
    }

    /**
     * startTime and endTime are passed through as decimal strings with no check of their order;
     * count is sent as given.
     */
    public ReturnMessage queryGroupMsgList(int count, long startTime, long endTime) {
        ReturnMessage msg = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(3);
        reqParams.add(new NameValuePair("count", "" + count));
        reqParams.add(new NameValuePair("start_time", "" + startTime));
        reqParams.add(new NameValuePair("end_time", "" + endTime));

        UCFormRequest ucReq = new UCFormRequest(
                Constants.getUccServerUrl("/message/bcassistant/content", true), reqParams, "GET");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        if (jsonobj == null) {
            LogUtil.e(TAG, "queryGroupMsgList->response of jsonObj is null!");
            msg.errorCode = 173;
            return msg;
        }
        try {
            msg.errorCode = jsonobj.getInt("code");
            // Only a success code triggers list parsing; a parse failure then replaces the code
            // with 174 and leaves no body.
            if (msg.isSuccessFul()) {
                List<Message> msgList = respParser.parseMessageList(jsonobj);
                msg.body = msgList;
            }
            return msg;
        } catch (Exception e) {
            LogUtil.e(TAG, " queryGroupMsgList-> json parse exception!");
            msg.errorCode = 174;
            return msg;
        }
    }

    public ReturnMessage deleteGroupMsg(long[] array) {
        ReturnMessage msg = new ReturnMessage();
        JSONArray seqArray = new JSONArray();
        // A null array is sent as the empty list "[]" instead of being rejected.
        if (array != null) for (long seq : array) {
            seqArray.put(seq);
        }

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(1);
        reqParams.add(new NameValuePair("seq_list", seqArray.toString()));

        UCFormRequest ucReq = new UCFormRequest(
                Constants.getUccServerUrl("/message/bcassistant/clear", true), reqParams, "POST");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        if (jsonobj == null) {
            LogUtil.e(TAG, "queryGroupMsgList->response of jsonObj is null!");
            msg.errorCode = 173;
            return msg;
        }
        try {
            msg.errorCode = jsonobj.getInt("code");
            return msg;
        } catch (Exception e) {
            LogUtil.e(TAG, " queryGroupMsgList-> json parse exception!");
            msg.errorCode = 174;
            return msg;
        }
    }

    /**
     * topSession and unTopSession send identical parameters and differ only in the endpoint path.
     */
    public ReturnMessage topSession(int userId, int sessionType, long appId) {
        ReturnMessage msg = new ReturnMessage();
        UCFormRequest ucReq = new UCFormRequest(
                Constants.getUccServerUrl("/message/sessiontop", true),
                reqPacker.parseSessionTopParam(userId, sessionType, appId), "POST");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        if (jsonobj == null) {
            LogUtil.e(TAG, "topSession->response of jsonObj is null!");
            msg.errorCode = 173;
            return msg;
        }
        try {
            msg.errorCode = jsonobj.getInt("code");
            return msg;
        } catch (Exception e) {
            LogUtil.e(TAG, " topSession-> json parse exception!");
            msg.errorCode = 174;
            return msg;
        }
    }

    /**
     * Uses the same packer as topSession, so an appId of 0 also drops app_id here.
     */
    public ReturnMessage unTopSession(int userId, int sessionType, long appId) {
        ReturnMessage msg = new ReturnMessage();
        UCFormRequest ucReq = new UCFormRequest(
                Constants.getUccServerUrl("/message/sessionuntop", true),
                reqPacker.parseSessionTopParam(userId, sessionType, appId), "POST");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        if (jsonobj == null) {
            LogUtil.e(TAG, "topSession->response of jsonObj is null!");
            msg.errorCode = 173;
            return msg;
        }
        try {
            msg.errorCode = jsonobj.getInt("code");
            return msg;
        } catch (Exception e) {
            LogUtil.e(TAG, " topSession-> json parse exception!");
            msg.errorCode = 174;
            return msg;
        }
    }

    /**
     * set user status
     */
    public ReturnMessage setStatus(PresenceType status) {
        ReturnMessage msg = new ReturnMessage();
        // Unlike the other calls, this one goes to the presence server URL; the status is sent as
        // its numeric value.
        UCFormRequest ucReq = new UCFormRequest(
                Constants.getPresenceServerUrl("/presence/set"),
                reqPacker.parseStatusSet(status.getValue()), "POST");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        if (jsonobj == null) {
            LogUtil.e(TAG, "setStatus->response of jsonObj is null!");
            msg.errorCode = 173;
            return msg;
        }
        try {
            msg.errorCode = jsonobj.getInt("code");
            return msg;
        } catch (Exception e) {
            LogUtil.e(TAG, " setStatus-> json parse exception!" + e.getMessage());
            msg.errorCode = 174;
            return msg;
        }
    }

    /**
     * Asks the cloud FAQ endpoint about the question and turns its data entries into CloudFaqBean
     * objects.
     */
    public ReturnMessage getCloudQMsgToConference(String question) {
        ReturnMessage msg = new ReturnMessage();
        UCFormRequest ucReq = new UCFormRequest(
                Constants.getUccServerUrl("/cloud/faq", true),
                reqPacker.parseCloudQParams(question), "POST");
        JSONObject jsonobj = httpMgr.sendCommonRequest(ucReq);
        if (null == jsonobj) {
            LogUtil.e(TAG, "getCloudQMsgToConference->response json is null");
            msg.errorCode = 173;
            return msg;
        }

        try {
            msg.errorCode = jsonobj.getInt("code");
            // data is optional: when it is absent, the loop runs zero times and only the code is
            // returned.
            JSONArray jsonarr = jsonobj.optJSONArray("data");
            for (int i = 0; jsonarr != null && i < jsonarr.length(); i++) {
                // Each element must be a string of JSON text; any other type throws, the outer
                // catch sets 174, and the remaining entries are skipped.
                String str = (String) jsonarr.get(i);
                JSONObject json = new JSONObject(str);
                try {
                    // Missing fields fall back to the opt* defaults (0 or empty string) instead of
                    // failing the entry.
                    CloudFaqBean cloudFaq = new CloudFaqBean();
                    cloudFaq.duration = json.optInt("duration");
                    cloudFaq.location = json.optString("locale");
                    cloudFaq.startTime = json.optLong("start_time");
                    cloudFaq.subject = json.optString("subject");
                    // The regex splits on commas, brackets and whitespace, e.g. "[32,54]" gives
                    // "", "32", "54"; the empty pieces are skipped below.
                    String[] personageStr = json.optString("personage").split(",|\\[|\\]|\\s+"); // "[32,54]"
                    for (int j = 0; j < personageStr.length; j++) {
                        String att = personageStr[j];
                        if (!StringUtil.isEmpty(att)) {
                            // A piece that isn't a number throws here, so that entry's inner catch
                            // sets 174 and the loop goes on with the next entry.
                            cloudFaq.attenedList.add(Integer.valueOf(att));
                        }
                    }
                    // A later entry that parses resets the code from the response and replaces
                    // body, so after the loop body holds the last entry that parsed.
                    msg.errorCode = jsonobj.getInt("code");
                    msg.body = cloudFaq;
                } catch (Exception e) {
                    LogUtil.e(TAG, "getCloudQMsgToConference jsonParse err: " + e.getMessage());
                    msg.errorCode = 174;
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "getCloudQMsgToConference jsonParse err2: " + e.getMessage());
            msg.errorCode = 174;
        }
        return msg;
    }
}
