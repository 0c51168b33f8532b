/*
 * Adds selected contacts to an existing group. doneSelect first fetches the group's Discussion
 * with GetDiscussionInfoTask and makes every decision in its callback. If the discussion is in a
 * call, the 9-person limit is checked against existIds and the user is asked to confirm.
 * Confirming adds the members, sends call invitations and finishes with RESULT_OK. If there is no
 * call, a tag parameter in SelectedDataStore plus the current user being ownerId leads to
 * GroupTagUpdateTask; otherwise GroupAddMemberTask runs. Both paths then open the group chat with
 * the resulting Discussion.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.GetDiscussionInfoTask;
import com.sellelor.uc.activity.msgmgr.GroupAddMemberTask;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.JID;

import java.util.ArrayList;

/**
 * 群增添成员逻辑封装
 * 
 */
public class SelectFromGrpAddMember extends SelectFromWhere
{
	/**
	 * 
	 */
	private static final long serialVersionUID = -7547834717485329717L;

	@SuppressWarnings("unused")

	private static final String TAG = "SelectFromGrpAddMember";

	/**
	 * Group id used to fetch the discussion, add members and address invitations. It is 0 when the
	 * no-argument constructor is used.
	 */
	private int grpId;
	/**
	 * Ids of the current members. They are read only on the in-call path, where the count is
	 * compared with the limit of 9.
	 */
	private int[] existIds;
	/**
	 * Set true once the in-call confirmation dialog is shown. The rest of the callback then stops,
	 * and adding waits for the dialog.
	 */
	private boolean bNeedInvite = false;
	/**
	 * The selection cast to Contacter, kept so the dialog listener and sendInvitationToMember can
	 * use it after doneSelect returns.
	 */
	private ArrayList<Contacter> contacterArrayList;

	/**
	 * No constructor sets this, so it defaults to 0. The tag update path runs only when it equals
	 * the app user id.
	 */
	public int ownerId;

	public SelectFromGrpAddMember()
	{
		super(4, new SelectScope(false, true, true, true, false, true));
	}

	public SelectFromGrpAddMember(int grpId, int[] existIds)
	{
		super(4, new SelectScope(false, true, true, true, false, true));
		this.grpId = grpId;
		this.existIds = existIds;
	}

	@Override
	public boolean isShowGroup()
	{
		return false;
	}

	@Override
	public <T> void doneSelect(final Context context, final ArrayList<T> list)
	{
		// A null list ends here, but an empty list still goes on to the discussion lookup.
		if (list == null)
		{
			return;
		}

		GetDiscussionInfoTask task = new GetDiscussionInfoTask(new OnAsyncTaskFinishListener<Discussion>()
		{
			@Override
			public void onFinish(Discussion discussion, Object result)
			{
				contacterArrayList = (ArrayList<Contacter>) list;
				bNeedInvite = false;
				// An empty selection is still accepted when a tag parameter is present, because
				// the tag path can update the group without new contacts.
				if (VerifyUtil.isNullOrEmpty(contacterArrayList) && TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam()))
				{
					PromptUtil.showToastMessage(MyApplication.getInstance().getString(R.string.choose_dept_staff_already_exist), true);
					return;
				}

				// 若群组讨论处于通话状态
				if (discussion.isInCall())
				{
					// 通话人数已达上限
					if (existIds.length >= 9)
					{
						PromptUtil.showAlertMessage(context.getString(R.string.call_prompt_title_text), context
								.getString(R.string.call_group_setting_max_limited), context);
						return;
					}

					// Example: 6 existing members plus 4 selected is 10 and is refused; 6 plus 3
					// is exactly 9 and is allowed.
					if ((existIds.length + contacterArrayList.size()) > 9)
					{
						PromptUtil.showAlertMessage(context.getString(R.string.call_prompt_title_text), context
								.getString(R.string.call_group_call_person_add_member_error), context);
						return;
					}

					// Set before the dialog is shown, so the check below returns at once. Members
					// are added only from the dialog's click listener.
					bNeedInvite = true;
					PromptUtil.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text),
							context.getString(R.string.call_group_setting_add_member_call),
							context.getString(R.string.common_cancel_btn_title),
							context.getString(R.string.call_group_setting_add_member), context, null,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// This path adds the members, sends each one a call
									// invitation, and finishes with RESULT_OK and an empty Intent
									// instead of opening the chat.
									GroupAddMemberTask groupAddMemberTask = new GroupAddMemberTask(context, grpId,
											contacterArrayList, new OnTaskFinishListener<Object>()
											{

												@Override
												public void onFinish(Object result)
												{
													// 发送邀请人的消息
													sendInvitationToMember(context, discussion);

													if (context instanceof Activity)
													{
														Activity activity = (Activity) context;
														activity.setResult(Activity.RESULT_OK, new Intent());
														activity.finish();
													}
												}
											});
									groupAddMemberTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
								}
							}, true);
				}

				if (bNeedInvite)
				{
					LogUtil.i(TAG, "group is in call, can't add member");
					return;
				}

				// Tags are applied only when the store holds a tag parameter and the current user
				// is ownerId. Otherwise a plain member add runs and the tag parameter is not used.
				if(!TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
						&& MyApplication.getInstance().getAppUserId() == ownerId){
					GroupTagUpdateTask task = new GroupTagUpdateTask(context, grpId, 
							SelectedDataStore.getIntance().getTagJsonParam(), contacterArrayList,
							new OnTaskFinishListener<Discussion>()
							{
								@Override
								public void onFinish(Discussion result)
								{
									ChatSessionHelper.startGroupChat(context, result, null);
								}
					});
					task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
				} else {
					GroupAddMemberTask groupAddMemberTask = new GroupAddMemberTask(context, grpId, contacterArrayList,
							new OnTaskFinishListener<Object>()
							{
								@Override
								public void onFinish(Object result)
								{
									// The add task's result is cast to Discussion so the chat can
									// be opened on it.
									Discussion g = (Discussion) result;
									ChatSessionHelper.startGroupChat(context, g, null);
								}
							});
					groupAddMemberTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
				}
			}
		});
		// grpId and 0 are passed as the task's execution arguments. Everything above runs later,
		// in its callback.
		task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, grpId, 0);
	}

	/**
	 * 发送邀请人的消息
	 */
    private void sendInvitationToMember(Context context, Discussion discussion)
    {
        // The conference id is read once from the discussion's status info under tempConferenceId
        // and shared by every invitation.
        String strConfId = Discussion.getValueFromStatusInfo(discussion.statusInfo, "tempConferenceId");
        int count = contacterArrayList.size();
        for (int i = 0; i < count; i++)
        {
            AudioInviteContent audioInviteContent = new AudioInviteContent(strConfId + "", MyApplication.getInstance()
                    .getAppUserId(), "");
            // A new session is built for each contact only to carry the sender JID and
            // conversation type into MessageSender.
            ChatRoomSession session = new ChatRoomSession(context, new Intent());
            session.fromJID = new JID(MyApplication.getInstance().getAppUserId(), MyApplication.getInstance()
                    .getCurSiteId(), 0);

            // An is_display of 2 gives the discussion session type and 1 gives the group session
            // type. Any other value leaves conversationType as the session set it.
            if (discussion.is_display == 2)
            {// 讨论组
                session.conversationType = Constants.SESSION_TYPE_CLUCHAT;
            }
            else if (discussion.is_display == 1)
            {// 群讨论
                session.conversationType = Constants.SESSION_TYPE_GRPCHAT;
            }
            // Each invitation is addressed to the group's JID on the current site and names the
            // contact's own JID, built from its userID and siteID.
            JID touid = new JID(grpId, MyApplication.getInstance().getCurSiteId(), 0);
            JID toUserJid = new JID(contacterArrayList.get(i).userID, contacterArrayList.get(i).siteID, 0);
            MessageSender
                    .sendAudioInviteMsg(session, audioInviteContent, session.conversationType, touid, toUserJid);
        }
    }
}
