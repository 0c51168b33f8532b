/*
 * Starts a group voice or media call after participants are picked from an existing discussion.
 * The selection must not exceed nine people, and then the picker activity is closed. If every
 * existing member other than the current user is still selected, the call starts in the existing
 * discussion and chat session. Otherwise CreateGroupTask creates a new discussion in the
 * background and starts the call there. The invite list of Recipient entities built in doneSelect
 * is passed to whichever discussion hosts the call.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;

public class SelectFromStartGroupCall extends SelectFromWhere {

    private static String TAG = "SelectFromStartGroupCall";
	private static final long serialVersionUID = 6363836086376509994L;
    /**
     * The existing discussion's members; when this is null or empty, doneSelect returns after
     * closing the picker, without starting a call.
     */
    private ArrayList<Contacter> memberList;
    private Discussion primaryGroup;
    private ChatRoomSession chatSession;


    public SelectFromStartGroupCall(ChatRoomSession chatSession, Discussion group, ArrayList<Contacter> contacters) {
        super(0, new SelectScope(false, false, false, false, false, false));
        this.chatSession = chatSession;
        this.primaryGroup = group;
        this.memberList = contacters;
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectList) {
        // More than nine selected shows a toast and keeps the picker open; exactly nine passes.
        if(selectList.size()>9){
            PromptUtil.showToastMessage(context.getString(R.string.call_group_call_limit_person_tip), false);
            return;
        }
        // Closes the picker before the decision below, so the call or group creation proceeds
        // after it is gone.
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }

        if(VerifyUtil.isNullOrEmpty(memberList)){
            return;
        }

        // true when every existing member besides the current user is still selected
        boolean flag = true;
        // Skips the current user by userID; any other member missing from the selection clears the
        // flag. For example, members {A, B, me} with selection [A] leaves B out, so a new group is
        // created; selection [A, B, C] keeps the flag set.
        for(Contacter contacter : memberList){
            if((contacter != null && contacter.userID==MyApplication.getInstance().getAppUserId()) || selectList.contains(contacter)){
                continue;
            }else{
                flag = false;
                break;
            }
        }
        ArrayList<UserEntity> inviteList = new ArrayList<UserEntity>();
        ArrayList<Contacter> contacterList = new ArrayList<Contacter>();
        // Each selected item is cast to Contacter and becomes both a Recipient invitee and a
        // member of the possible new group.
        for(int i=0; i < selectList.size(); i++){
            Contacter contacter1 = (Contacter)selectList.get(i);
            contacterList.add(contacter1);
            inviteList.add(contacter1.createUserEntity(UserType.Recipient));
        }
        // The current user joins the new group's member list but not the invite list.
        contacterList.add(MyApplication.getInstance().getLoginUser());

        if(flag){
            // The originator is looked up by the login user ID; the session ID comes from the
            // current chat, and the invite and owner flags come from the existing discussion.
            Contacter contacter = ContacterMgr.getInstance().getContacter(MyApplication.getInstance().getLoginUser().userID);
            ChatSessionHelper.startGroupMediaCallChat(context, contacter.createUserEntity(UserType.Originator), primaryGroup.createGroupEntity(null, inviteList), chatSession.chatSessionID, null, (primaryGroup.inviteStatus==1)?true:false, (primaryGroup.ownerId==contacter.userID)?true:false);
        }else{
            new CreateGroupTask(context).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, contacterList, inviteList);
        }
    }

    @Override
    public boolean isShowGroup() {
        return false;
    }

    /**
     * A raw AsyncTask whose parameters must arrive in order: params[0] is the member list and
     * params[1] is the invite list.
     */
    class CreateGroupTask extends AsyncTask{
        private Context context;
        private ArrayList<Contacter> memberList;
        private ArrayList<UserEntity> groupEntities;

        private CreateGroupTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Creates the discussion on the background thread so the creation call stays off the
            // main thread.
            return createGroup(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread with the ReturnMessage produced by createGroup.
            handleResult((ReturnMessage)result);
        }

        protected ReturnMessage createGroup(Object[] params) {
            ReturnMessage returnMsg;

            memberList = (ArrayList<Contacter>)params[0];
            groupEntities = (ArrayList<UserEntity>)params[1];
            LogUtil.d(TAG, "memberList: "+memberList.toString());
            // The new discussion's name is built from its members' names.
            String name = ContacterMgr.getContacterNameStr(memberList);
            returnMsg = DiscussionMgr.getInstance().createDiscussion(memberList, name, 0, 2, null, 0, false);

            return returnMsg;
        }

        protected void handleResult(ReturnMessage resultMsg) {
            super.onPostExecute(resultMsg);
            // On failure the task only logs; no call starts and no prompt is shown, and the picker
            // is already closed.
            if (!resultMsg.isSuccessFul()) {
                LogUtil.e(TAG, "CreateGroupTask FAILED");
                return ;
            }

            // On success, the body holds the newly created Discussion.
            Discussion newDiscussion = (Discussion) resultMsg.body;
            Contacter contacter = ContacterMgr.getInstance().getContacter(MyApplication.getInstance().getLoginUser().userID);
            // The new discussion supplies the session ID and group entity. The invite and owner
            // flags are also taken from the new discussion.
            ChatSessionHelper.startGroupMediaCallChat(context, contacter.createUserEntity(UserType.Originator), newDiscussion.createGroupEntity(null, groupEntities), Message.getChatSessionID(Constants.SESSION_TYPE_CLUCHAT, newDiscussion.ID), null, (newDiscussion.inviteStatus==1)?true:false, (newDiscussion.ownerId==contacter.userID)?true:false);
            // Tells the user the call runs in a newly created group rather than the original one.
            PromptUtil.showToastMessage(context.getString(R.string.call_create_newgroup_call_tip), context, false);
        }
    }
}
