/*
 * Loads the participants of a call from a chat session on a background thread, then starts the
 * call on the UI thread. For a single chat, doInBackground fetches the peer's card and returns it
 * as a one-element list. For a group chat, it stores the discussion in a field and returns the
 * member list with the current user moved to the front. onPostExecute checks the session type
 * again: a single call starts at once with the first list entry and fills the shared call record,
 * while a group call opens the contact selector with the members. A null result from a failed
 * lookup, or from a session that is neither kind, ends with a failure toast.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartGroupCall;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.mq.msgprocessor.AudioMsgProcessor;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;
import java.util.List;

public class StartCallTask extends AsyncTask<Void, Void, Object> {
    private static String TAG = "StartCallTask";
    private ChatRoomSession chatSession;
    /**
     * Set only by the group branch of doInBackground and read in onPostExecute, which runs after
     * it on the UI thread.
     */
    private Discussion discussion;
    private Context context;


    public StartCallTask(Context ctx, ChatRoomSession chatSession) {
        this.chatSession = chatSession;
        this.context = ctx;
    }

    @Override
    protected Object doInBackground(Void... params) {
        LogUtil.i(TAG, "doInBackground->");
        Object result = null;
        if (chatSession.isSingleChat()) {
            // start private call
            ReturnMessage cResult = ContacterMgr.getInstance().getContacterCard(chatSession.getToId());
            // If the card lookup fails, result stays null and onPostExecute shows a failure toast.
            if (cResult.isSuccessFul()) {
                Contacter contacter = (Contacter) cResult.body;
                List<Contacter> memberList = new ArrayList<Contacter>(1);
                memberList.add(contacter);
                result = memberList;
            }
        } else if (chatSession.isGroupChat()) {
            // start group call
            ReturnMessage groupRes = DiscussionMgr.getInstance().getDiscussionGroup(chatSession.getToId());
            // All three checks must pass before the body is cast; any failure ends the task with a
            // null result.
            if (groupRes != null && groupRes.body != null && groupRes.isSuccessFul()) {
                discussion = (Discussion) groupRes.body;
                ReturnMessage memberListRes = DiscussionMgr.getInstance().getDiscussionContacterList(chatSession.getToId());
                if (memberListRes == null || memberListRes.body == null || !memberListRes.isSuccessFul()) {
                    LogUtil.e(TAG, "getDiscussionContacterList failed, groupId: " + chatSession.getToId());
                    return null;
                }
                // The body is cast to a list of Contacter; null entries in it are skipped below.
                List<Contacter> backList = (ArrayList<Contacter>) memberListRes.body;
                List<Contacter> memberList = new ArrayList<Contacter>();
                for (int i = 0; i < backList.size(); i++) {
                    Contacter contacter = backList.get(i);
                    if (null != contacter) {
                        // The current user goes to index 0 and everyone else is appended in the
                        // returned order, so members [B, me, C] become [me, B, C].
                        if (contacter.userID == MyApplication.getInstance().getAppUserId()) {
                            LogUtil.i(TAG, "id: " + contacter.userID + ", my realName: " + contacter.realName);
                            if (!StringUtil.isEmpty(contacter.realNameEn)) {
                                // Only for the current user, realPinyin becomes the upper-cased
                                // first letter of realNameEn ("abc" gives "A"); an empty
                                // realNameEn leaves it unchanged.
                                contacter.realPinyin = contacter.realNameEn.substring(0, 1).toUpperCase();
                            }
                            memberList.add(0, contacter);
                        } else {
                            memberList.add(contacter);
                        }
                    }
                }

                result = memberList;
            } else {
                LogUtil.e(TAG, "getDiscussionGroup failed, groupId: " + chatSession.getToId());
                return null;
            }
        }
        // If the session is neither a single nor a group chat, result is still null here.
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (null == result) {
            LogUtil.e(TAG, "onPostExecute->result is null");
            PromptUtil.showToastMessage(context.getString(R.string.common_operate_failure_msg), context, false);
            return;
        }

        // Looks up the current user's contacter on the UI thread; its entity is the originator of
        // a single call.
        Contacter currentMe = ContacterMgr.getInstance().getContacter(MyApplication.getInstance().getAppUserId());
        Contacter selectedContacter;
        LogUtil.i(TAG, "conversation type: " + chatSession.conversationType);
        // Any session that is not a single chat falls to the group branch, but only a group
        // session can get here with a non-null result.
        if (chatSession.isSingleChat()) {    // private chat
            // The single-chat list built in doInBackground holds exactly one entry, the peer.
            selectedContacter = ((List<Contacter>) result).get(0);
            ChatSessionHelper.startSingleAudioChat(context, currentMe.createUserEntity(UserType.Originator),
                    selectedContacter.createUserEntity(UserType.Recipient), chatSession.chatSessionID, chatSession.conversation, null);

            LogUtil.i(TAG, "StartCallTask write call log");
            // The call record is a shared object owned by the audio message processor; this fills
            // it with callType 1 and the peer's id for the call log noted above.
            CallRecord callRecord = AudioMsgProcessor.getInstance().getCallRecord();
            callRecord.callType = 1;
            callRecord.userId = selectedContacter.userID;
        } else {            // group chat
            // The cast to ArrayList holds because doInBackground built the group list as an
            // ArrayList, which putParcelableArrayList needs.
            ArrayList<Contacter> memberList = (ArrayList<Contacter>) result;
            Intent intent = new Intent(context, SelectContacterActivity.class);
            SelectFromStartGroupCall from = new SelectFromStartGroupCall(chatSession, discussion, memberList);
            // The selector gets the SelectFromStartGroupCall source as one extra and the member
            // list as a parcelable list in the bundle.
            intent.putExtra("extra_select_from", from);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("extra_group_member_list", memberList);
            intent.putExtras(bundle);
            // NEW_TASK lets the activity start from a Context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        super.onPostExecute(result);
    }

}
