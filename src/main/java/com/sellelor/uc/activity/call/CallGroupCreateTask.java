/*
 * Turns a call into a group call. On a background thread it creates a discussion from the peer,
 * the logged-in user and the added contacts, then asks the server to move the temporary conference
 * onto that group. Back on the main thread it sends an audio invite to each added contact and to
 * the peer, gives the group entity to the listener and switches the call SDK to the group. On
 * failure it shows a toast for two specific error codes or passes the code to the shared error
 * handler.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.JID;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.activitys.CallFragment;
import com.tang.gnettangsdkui.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class CallGroupCreateTask extends AsyncTask {
    private static String TAG = "CallGroupCreateTask";

    private OnTaskFinishListener<Object> listener;

    private Discussion newDiscussion;
    private int groupType;
    private List<Contacter> addUserList;
    private int confId;
    private ChatRoomSession chatRoomSession;

    /**
     * Filled only by createGroup, which runs once per task.
     */
    private List<Contacter> memberList = new ArrayList<>();
    private Context context;
    private CallFragment callFragment;
    private Contacter peerUser;
    private String groupName;

    private ArrayList<UserEntity> groupEntities;

    public CallGroupCreateTask(Context context, ChatRoomSession chatRoomSession, int groupType, OnTaskFinishListener<Object> listener) {
        this.context = context;
        this.groupType = groupType;
        this.chatRoomSession = chatRoomSession;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return createGroup(objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onGroupCreated((ReturnMessage) o);
    }


    /**
     * Expects, in order, the added contacts, the call fragment, the user entity list, the
     * conference ID and the peer user ID; a wrong type or order fails at these casts.
     */
    protected ReturnMessage createGroup(Object... params) {
        this.addUserList = (List<Contacter>) params[0];
        this.callFragment = (CallFragment) params[1];
        this.groupEntities = (ArrayList<UserEntity>) params[2];
        this.confId = (int) params[3];
        int peerUserID = (int) params[4];
        peerUser = ContacterMgr.getInstance().getContacter(peerUserID);

        // Members are listed peer first, then the logged-in user, then the added contacts, and the
        // group name is built from this list in that order.
        memberList.add(peerUser);
        memberList.add(MyApplication.getInstance().getLoginUser());
        for (int i = 0; i < addUserList.size(); i++) {
            memberList.add(addUserList.get(i));
        }
        groupName = ContacterMgr.getContacterNameStr(memberList);

        ReturnMessage rm = DiscussionMgr.getInstance().createDiscussion(memberList, groupName, 0, groupType, null, 0, false);
        // The call-type change is requested only if the discussion was created, its reply is not
        // checked, and rm is returned either way.
        if (rm.isSuccessFul()) {
            newDiscussion = (Discussion) rm.body;

            AudioCallConference audioCallConference = new AudioCallConference();
            audioCallConference.userId = MyApplication.getInstance().getAppUserId();
            audioCallConference.sessionId = MyApplication.getInstance().getLoginUser().loginSessionID;
            audioCallConference.tempConferenceId = confId;
            audioCallConference.groupId = newDiscussion.ID;
            UCClient.getInstance().requestChangeCallType(audioCallConference);
        }
        return rm;
    }

    protected void onGroupCreated(ReturnMessage result) {
        super.onPostExecute(result);
        Log.i(TAG, "CallGroupCreateTask onPostExecute: " + result);

        if (result.isSuccessFul()) {
            newDiscussion = (Discussion) result.body;
            LogUtil.d(TAG, "newDiscussion: " + newDiscussion);

            // Appending the peer to the caller's list makes the invite loop below also invite the
            // peer.
            addUserList.add(peerUser);
            // 发送语音邀请消息
            JID roomJID = new JID(newDiscussion.ID, MyApplication.getInstance().getCurSiteId(), 0);
            for (int i = 0; i < addUserList.size(); i++) {
                // Each invite carries the conference ID as text and the current session's sender
                // user ID.
                AudioInviteContent audioInviteContent = new AudioInviteContent(confId + "", chatRoomSession.fromJID.userID, "");
                JID toJID = new JID(addUserList.get(i).userID, addUserList.get(i).siteID, 0);
                // is_display 2 selects club chat and 1 selects group chat; any other value leaves
                // the session's type as it was.
                if (newDiscussion.is_display == 2) {
                    chatRoomSession.conversationType = Constants.SESSION_TYPE_CLUCHAT;
                } else if (newDiscussion.is_display == 1) {
                    chatRoomSession.conversationType = Constants.SESSION_TYPE_GRPCHAT;
                }
                chatRoomSession.conversation = 0; // reset
                MessageSender.sendAudioInviteMsg(chatRoomSession, audioInviteContent, Constants.SESSION_TYPE_CLUCHAT, roomJID, toJID);
            }
            if (listener != null) {
                // The listener receives the group entity before the SDK switches to it, and each
                // receives its own createGroupEntity result.
                listener.onFinish(newDiscussion.createGroupEntity(null, groupEntities));
            }
            TangSDKInstance.getInstance().switchToGroup(newDiscussion.createGroupEntity(null, groupEntities));
        } else {
            // Codes 10369 and 10363 each get their own limit message; every other code goes to
            // ErrorHandler.
            switch (result.errorCode) {
                case 10369:
                    PromptUtil.showToastMessage(context.getString(R.string.multi_chat_count_reach_limit), context, false);
                    break;

                case 10363:
                    PromptUtil.showToastMessage(context.getString(R.string.project_team_count_reach_limit), context, false);
                    break;

                default:
                    ErrorHandler.handleErrorCode(context, result.errorCode, null);
                    break;
            }
        }
    }

}
