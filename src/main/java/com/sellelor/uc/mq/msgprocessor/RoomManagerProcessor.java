/*
 * Handles room-administration messages. Room-apply content, admin-appoint and admin-cancel each
 * broadcast an intent carrying the protocol id and return the message. Appoint sets the logged-in
 * user's manager role to 0 and cancel sets it to -1, but only when a login user with a manager
 * object exists. Anything else returns null.
 */
package com.sellelor.uc.mq.msgprocessor;

import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.RoomAdminMessageId;
import com.sellelor.uc.thrift.RoomApplyContent;

/**
 * @Description: 管理员权限管理
 */

public class RoomManagerProcessor extends AbsMessageProcessor {

	private static final String TAG = "SyncMsgProcessor";

	private static RoomManagerProcessor instance;

	private RoomManagerProcessor(){
	}

	/**
	 * Created lazily on first call rather than through a holder class like the other processors.
	 */
	public static RoomManagerProcessor getInstance(){
		if(instance == null){
			instance = new RoomManagerProcessor();
		}
		return instance;
	}

	@Override
	protected Message handleMessage(Message msg) {
		// Checked before the protocol id, so apply content is broadcast without touching the role
		// even if its id matches appoint or cancel.
		if (msg.content instanceof RoomApplyContent){
			sendBroadCast(msg);
			return msg;
		}

		if (msg.protocolid == RoomAdminMessageId.AdminAppoint.getValue()) {
			UserInfo createUser = MyApplication.getInstance().getLoginUser();
			if (createUser != null && createUser.manager != null) {
				createUser.manager.role = 0;
			}
			sendBroadCast(msg);
			return msg;
		} else if (msg.protocolid == RoomAdminMessageId.AdminCancel.getValue()) {
			UserInfo createUser = MyApplication.getInstance().getLoginUser();
			if (createUser != null && createUser.manager != null) {
				createUser.manager.role = -1;
			}
			sendBroadCast(msg);
			return msg;
		}

		return null;

	}

	private void sendBroadCast(Message message) {
		// The intent carries only the protocol id under extra_data, not the message content.
		Intent intent = new Intent("com.sellelor.uc.action.roommanager.msg");
		intent.putExtra("extra_data", message.protocolid);
		BroadcastUtil.sendBroadcast(intent);
	}
}
