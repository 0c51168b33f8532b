/*
 * Builds a GroupEntity for a discussion group on a background thread. It loads the group,
 * downloads its avatar with a default fallback, and turns each member Contacter into a UserEntity,
 * marking the owner Originator and the rest Recipient. The entity is kept in a field and passed to
 * the listener on the main thread only when the member-list message succeeded. A failed step
 * returns null and is logged.
 */
package com.sellelor.uc.activity.call;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;

public class GroupEntityTask extends AsyncTask<Object, Integer, ReturnMessage> {
	private static String TAG = "GroupEntityTask";
	private long groupId;
	private GroupEntity groupEntity;
	private OnTaskFinishListener listener;
	
	@Override
	protected ReturnMessage doInBackground(Object... params) {
		return buildGroupEntity(params);
	}
	
	@Override
	protected void onPostExecute(ReturnMessage returnMessage) {
		handleGroupEntityResult(returnMessage);
	}
	
	public GroupEntityTask(long groupId, OnTaskFinishListener listener) {
		this.groupId = groupId;
		this.listener = listener;
	}
	
	protected ReturnMessage buildGroupEntity(Object... params) {
		groupEntity = new GroupEntity();
		// groupId is narrowed to int before use here and in both lookups, so ids past int range
		// wrap: 2147483648 becomes -2147483648.
		groupEntity.setGroupId(Long.toString((int)groupId));
		
		ReturnMessage rm = DiscussionMgr.getInstance().getDiscussionGroup((int)groupId);
		Discussion group = null;
		// Both a body and a success flag are required, otherwise the task ends with null.
		if(rm.body != null && rm.isSuccessFul() == true) {
			group = (Discussion)rm.body;
		} else {
			LogUtil.e(TAG, "getDiscussionGroup return null");
			return null;
		}
		
		// A failed download yields null and falls back to the default project bitmap.
		Bitmap avatarBitmap = ImageUtil.downloadBitmap(group.avatarUrl);
		if(avatarBitmap == null) {
			avatarBitmap = AvatarUtil.getDefaultProjectBitmap();
		}
		groupEntity.setGroupAvatar(avatarBitmap);
		groupEntity.setGroupName(group.name);
		ReturnMessage listRm = DiscussionMgr.getInstance().getDiscussionContacterList((int)groupId);
		if(listRm.body != null && listRm.isSuccessFul() == true) {
			@SuppressWarnings("unchecked")
			ArrayList<Contacter> memberUserRef = (ArrayList<Contacter>)listRm.body;
			final ArrayList<UserEntity> participants = new ArrayList<UserEntity>();
			for(int i =0; i < memberUserRef.size(); i++) {
				Contacter recipient = memberUserRef.get(i);
				if(recipient == null) {
					LogUtil.e(TAG, "memberUser is null");
					continue;
				}
				UserEntity recipientEntity = null;
				// Index i is used for both the member list and memberIds, so their orders must
				// match. Null members are skipped but still use up an index, which keeps the two
				// aligned.
				if (group.memberIds[i] == group.ownerId) {
					recipientEntity = recipient.createUserEntity(UserType.Originator);
				} else {
					recipientEntity = recipient.createUserEntity(UserType.Recipient);
				}
				participants.add(recipientEntity);
			}

			groupEntity.setParticipants(participants);
		}else {
			LogUtil.e(TAG, "getDiscussionContacterList return null, groupid: " + groupId);
			return null;
		}
		// Returns listRm for its success flag. The listener receives the groupEntity field, not
		// this body.
		return listRm;
	}

	protected void handleGroupEntityResult(ReturnMessage returnMessage) {
		super.onPostExecute(returnMessage);

		// Null results from the failure paths end up here, are logged, and the listener is not
		// called.
		if (returnMessage != null && returnMessage.body != null && returnMessage.isSuccessFul() == true) {
			if (listener != null) {
				listener.onFinish(groupEntity);
			}
		} else {
			LogUtil.e(TAG, "GroupEntityTask return failed");
		}
	}
}
