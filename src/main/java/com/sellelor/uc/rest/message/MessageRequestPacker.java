/*
 * Turns typed call arguments into ordered lists of form name/value pairs for the message
 * endpoints, converting every number to its decimal string. Each method builds a fresh list and
 * returns it; nothing is shared between calls, so the methods can be called in any order.
 */
package com.sellelor.uc.rest.message;

import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;

/**
 * Built RequestParameters from Java Object required by this client
 */
public class MessageRequestPacker {

    /**
     * Sends userId under to_user_id and sessionType under type; page and count are passed through
     * unchanged, with no range checks.
     */
    public List<NameValuePair> parseAtMsgListParam(int userId, int sessionType, int page, int count) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(4);
        reqParams.add(new NameValuePair("to_user_id", String.valueOf(userId)));
        reqParams.add(new NameValuePair("count", String.valueOf(count)));
        reqParams.add(new NameValuePair("page", String.valueOf(page)));
        reqParams.add(new NameValuePair("type", String.valueOf(sessionType)));
        return reqParams;
    }

    public List<NameValuePair> parseMsgDelParam(int userId, int sessionType, List<Long> seqList) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(3);
        reqParams.add(new NameValuePair("to_user_id", String.valueOf(userId)));
        reqParams.add(new NameValuePair("type", String.valueOf(sessionType)));
        // Sequence numbers are sent as one JSON array text in the data field, e.g. seqList [5, 7]
        // becomes "[5,7]".
        JSONArray seqArray = new JSONArray();
        for (int i = 0; i < seqList.size(); i++) {
            seqArray.put(seqList.get(i).longValue());
        }
        reqParams.add(new NameValuePair("data", seqArray.toString()));
        return reqParams;
    }

    public List<NameValuePair> parseMsgRevocationParam(int userId, int sessionType, long seq) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(3);
        reqParams.add(new NameValuePair("to_user_id", String.valueOf(userId)));
        reqParams.add(new NameValuePair("type", String.valueOf(sessionType)));
        reqParams.add(new NameValuePair("seq", String.valueOf(seq)));
        return reqParams;
    }

    public List<NameValuePair> parseSessionTopParam(int userId, int sessionType, long appId) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(2);
        reqParams.add(new NameValuePair("to_user_id", String.valueOf(userId)));
        reqParams.add(new NameValuePair("type", String.valueOf(sessionType)));
        // An appId of 0 means no app_id field at all, so the request then has only two pairs.
        if (appId != 0L)
            reqParams.add(new NameValuePair("app_id", String.valueOf(appId)));
        return reqParams;
    }

    public List<NameValuePair> parseStatusSet(int status) {
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(1);
        reqParams.add(new NameValuePair("status", String.valueOf(status)));
        return reqParams;
    }

    public List<NameValuePair> parseCloudQParams(String code) {

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(1);
        // The question text is sent as given, with no trimming or null check.
        reqParams.add(new NameValuePair("question", code));
        return reqParams;
    }
}
