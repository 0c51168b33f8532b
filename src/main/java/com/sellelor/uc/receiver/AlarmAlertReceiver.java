/*
 * Handles the group reminder alarm broadcast and ignores every other action after logging it. Both
 * the group id and the id of the user the alarm belongs to are read from the intent's data URI.
 * The alarm is dropped unless the logged-in user still belongs to that group and is that same
 * user. A thread-pool task then builds a group remind message and hands it to
 * SessionMgr.processPushMsg.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.AlertRuleType;

import java.util.ArrayList;
import java.util.List;

public class AlarmAlertReceiver extends BroadcastReceiver {

	private static final String TAG = "AlarmAlertReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(TAG, "onReceive->action = %s", intent.getAction());

		if ("com.sellelor.uc.action.remind".equalsIgnoreCase(intent.getAction())) {

			int appUserId = MyApplication.getInstance().getAppUserId();

			// get group id from uri
			final int groupId = (int) ContentUris.parseId(intent.getData());

			// Stops when the DAO reports that the group is not joined, so reminders for groups the
			// user has left are dropped.
			if (!AppFactory.getDiscussionDAO().getDiscussionJoinState(groupId)) {
				LogUtil.w(TAG, "current login user not in the group(id = %s) ! ", groupId);
				return;
			}

			String dataString = intent.getDataString();
			int idx = dataString.lastIndexOf("/");

			int preIdx = dataString.lastIndexOf("gnet://com.sellelor.uc/remind/");

			int length = "gnet://com.sellelor.uc/remind/".length();

			String ID_Remind = dataString.substring(preIdx + length, idx);

			// 如果该条闹钟数据记录不属于该应用的当前登录用户
			if (appUserId != Integer.valueOf(ID_Remind)) {
				LogUtil.w(TAG, "the notify from (%s) isn't belong to current login user", ID_Remind);
				return;
			}

			// The reminder work queries stored messages, so it runs on the thread pool rather than
			// on the broadcast thread.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					startGroupAlert(groupId);
				}
			};
			ThreadPool.executeAsyncTask(runnable);
		}
	}

	/**
	 * 群聊天成员闹钟事件提醒
	 * @param groupId
	 */
	private void startGroupAlert(int groupId) {
		// The conversation id comes from the group's latest stored message; if that query fails, 0
		// is passed on instead.
		long sessionId = Message.getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, groupId);
		ReturnMessage returnMessage = AppFactory.getMessageDAO().queryLastMsg(sessionId);
		int conversationId = 0;
		if (returnMessage.isSuccessFul()) {
			Message msg = (Message) returnMessage.body;
			conversationId = msg.conversation;
		}
		// The list passed as mentioned users holds the group id itself, not user ids.
		List<Integer> atUsers = new ArrayList<Integer>(1);
		atUsers.add(groupId);
		Message remindMsg = MessageSender.buildGroupRemindMessage(conversationId, atUsers);
		SessionMgr.getInstance().processPushMsg(remindMsg);
	}

	/**
	 * Maps 1 through 7 to Sunday through Saturday, the numbering of Calendar.DAY_OF_WEEK; any
	 * other value gives NoDay.
	 */
	private int fomateToOurRule(int day) {
		int result = 0;
		switch (day) {
			case 1:
				result = AlertRuleType.Sunday.getValue();
				break;

			case 2:
				result = AlertRuleType.Monday.getValue();
				break;

			case 3:
				result = AlertRuleType.Tuesday.getValue();
				break;

			case 4:
				result = AlertRuleType.Wednesday.getValue();
				break;

			case 5:
				result = AlertRuleType.Thursday.getValue();
				break;

			case 6:
				result = AlertRuleType.Friday.getValue();
				break;

			case 7:
				result = AlertRuleType.Saturday.getValue();
				break;

			default:
				result = AlertRuleType.NoDay.getValue();
				break;
		}
		return result;
	}
}
