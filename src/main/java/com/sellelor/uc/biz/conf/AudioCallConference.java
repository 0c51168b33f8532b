package com.sellelor.uc.biz.conf;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A temporary conference behind a VoIP audio call (1:1 or group): what the client sends to the
 * /uniform/rs/call/* requests and what it keeps from their answers (temporary conference and
 * user ids, reserve code, join token).
 */
public class AudioCallConference {

    public enum AudioCallRequestType {
        CREATE, JOIN, QUIT
    }

    /**
     * Receives the answers of create and join requests (quit answers are not passed on).
     */
    public interface IAudioCallRequestResult {
        void onCreateResult(ReturnMessage retMsg);

        void onJoinResult(ReturnMessage retMsg);
    }

    /**
     * The calling user as the conference sees it.
     */
    public static class UserInfo {
        public int clientType;
        public String userName = "";
        public boolean isOwner;

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("clientType", clientType);
            json.put("userName", userName);
            json.put("isOwner", isOwner ? 1 : 0);
            return json;
        }
    }

    public int userId;
    public String sessionId;
    public int resId;
    public int groupId;
    public int tempConferenceId;
    public int tempUserId;
    public String reserveCode = "";
    public String token = "";
    public UserInfo userInfo = new UserInfo();

    /**
     * A conference for the current login user.
     */
    public static AudioCallConference buildConference() {
        AudioCallConference conf = new AudioCallConference();
        MyApplication app = MyApplication.getInstance();
        conf.userId = app.getAppUserId();
        conf.sessionId = app.getLoginSessionID();
        conf.resId = app.getLoginUser().resourceId;
        conf.userInfo.userName = "" + conf.userId;
        return conf;
    }

    private JSONObject baseJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("sessionId", sessionId == null ? "" : sessionId);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public JSONObject getCreateConfJson() {
        JSONObject json = baseJson();
        try {
            json.put("resId", resId);
            json.put("groupId", groupId);
            json.put("userInfo", userInfo.toJson());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public JSONObject getJoinConfJson() {
        JSONObject json = baseJson();
        try {
            json.put("resId", resId);
            json.put("tempConferenceId", tempConferenceId);
            json.put("groupId", groupId);
            json.put("userInfo", userInfo.toJson());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public JSONObject getQuitConfJson() {
        JSONObject json = baseJson();
        try {
            json.put("tempConferenceId", tempConferenceId);
            json.put("tempUserId", tempUserId);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public JSONObject changeCallTypeJson() {
        JSONObject json = baseJson();
        try {
            json.put("tempConferenceId", tempConferenceId);
            json.put("groupId", groupId);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public JSONObject queryUserCallStatusJson(int[] users) {
        JSONObject json = baseJson();
        try {
            JSONArray ids = new JSONArray();
            if (users != null) {
                for (int id : users) {
                    ids.put(id);
                }
            }
            json.put("userIds", ids);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public JSONObject checkConferenceIDJson(int conferenceId) {
        JSONObject json = baseJson();
        try {
            json.put("tempConferenceId", conferenceId);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    @Override
    public String toString() {
        return "AudioCallConference{userId=" + userId + ", groupId=" + groupId + ", tempConferenceId="
                + tempConferenceId + ", tempUserId=" + tempUserId + "}";
    }
}
