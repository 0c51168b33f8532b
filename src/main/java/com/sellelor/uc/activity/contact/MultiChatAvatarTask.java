/*
 * Builds a discussion's avatar off the UI thread. Up to two member ids are taken from a
 * comma-separated avatar string, either passed in or read from the discussion fetched by id.
 * Contacts are looked up locally first, and the missing ones are fetched in one batch. On the UI
 * thread the avatar is then shown either as one group image or as a two-image multi-chat avatar,
 * and a loaded discussion is handed to the listener. A tag on ownerIV is checked so that a view
 * reused for another discussion before the task ends is not overwritten.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

public class MultiChatAvatarTask extends AsyncTask<Object, Void, List<Contacter>> {
	private static final String TAG = MultiChatAvatarTask.class.getSimpleName();

	private String avatarUrl;
	private ImageView ownerIV;
	private ImageView firMemIV;
	private ImageView singleIV;
	private View groupAvatarArea;

	private Discussion discussion;
	private int discussionID;
	/**
	 * Tag on ownerIV when the task was created; showAvatar compares it with the current tag.
	 */
	private Integer avatarTag;
	private OnTaskFinishListener<Discussion> listener;

	public MultiChatAvatarTask(ImageView ownerIV, ImageView firMemIV, String avatarUrl) {
		this.ownerIV = ownerIV;
		this.firMemIV = firMemIV;
		this.avatarUrl = avatarUrl;
		this.avatarTag = (Integer) ownerIV.getTag(R.id.multichat_avatar_tag);
	}

	public MultiChatAvatarTask(ImageView ownerIV, ImageView firMemIV, ImageView singleIV, int groupID, OnTaskFinishListener<Discussion> listener) {
		this.ownerIV = ownerIV;
		this.firMemIV = firMemIV;
		this.discussionID = groupID;
		this.listener = listener;
		this.singleIV = singleIV;
	}

	public MultiChatAvatarTask(View groupAvatarArea, ImageView ownerIV, ImageView firMemIV, ImageView singleIV, int groupID, OnTaskFinishListener<Discussion> listener) {
		this.ownerIV = ownerIV;
		this.firMemIV = firMemIV;
		this.discussionID = groupID;
		this.listener = listener;
		this.singleIV = singleIV;
		this.groupAvatarArea = groupAvatarArea;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<Contacter> doInBackground(Object... params) {
		return loadAvatarContacters(params);
	}

	@Override
	protected void onPostExecute(List<Contacter> result) {
		showAvatar(result);
	}

	/**
	 * 得到讨论组成员的联系人列表
	 *
	 * @param params 未使用
	 * @return 头像对应的联系人列表，头像为空时返回null
	 */
	protected List<Contacter> loadAvatarContacters(Object... params) {
		LogUtil.d(TAG, "doInBackground, avatarUrl = %s", avatarUrl);
		// Only the id-based constructors set discussionID. For a multi-chat group, the
		// discussion's avatar string replaces avatarUrl. An empty name is built from the ids,
		// falling back to the login user's name.
		if (discussionID > 0) {
			ReturnMessage result = DiscussionMgr.getInstance().getDiscussionGroup(discussionID);
			if (result.isSuccessFul() && result.body != null) {
				discussion = (Discussion) result.body;
				if (discussion.isMultiChatGroup()) { // 如果是多人会话（非会议）
					avatarUrl = discussion.avatarUrl;
				}
				if (TextUtils.isEmpty(discussion.name)) {
					discussion.name = DiscussionMgr.getNameStrByIds(discussion.avatarUrl);
					if (TextUtils.isEmpty(discussion.name)) {
						discussion.name = MyApplication.getInstance().getLoginUser().realName;
					}
				}
			}
		}
		if (TextUtils.isEmpty(avatarUrl)) {
			LogUtil.w(TAG, "doInBackGround->invalid group avatar: %s", avatarUrl);
			return null;
		}

		String[] ids = avatarUrl.split(",");
		// At most two ids are used. Example: "3,8,12" uses 3 and 8.
		int len = (ids.length > 2) ? 2 : ids.length;
		Object[] contactList = new Object[len];
		int objIndex = 0;
		// Maps a missing user id to its slot, so batch results land in the same order as the ids.
		// Empty id strings take no slot, which leaves trailing slots null.
		SparseArray<Integer> unloadIds = new SparseArray<Integer>(len);
		for (int i = 0; i < len; i++) {
			if (!TextUtils.isEmpty(ids[i])) {
				int userId = StringUtil.parseStringToInt(ids[i], 0);
				Contacter contacter = ContacterMgr.getInstance().getContacter(userId);
				// 该联系人已经加载到本地，则直接设置
				if (contacter != null) {
					contactList[objIndex++] = contacter;
				} else { // 该联系人还未加载到本地,则先记录下索引，后面再去加载数据后再设置
					unloadIds.put(userId, objIndex++);
				}
			}
		}

		if (unloadIds.size() > 0) {
			int[] keys = StringUtil.getKeysFromSparseArray(unloadIds);
			ReturnMessage result = ContacterMgr.getInstance().getContacterList(keys);
			// On failure, the unloaded slots stay null; showAvatar turns them into empty avatar
			// URLs.
			if (result.isSuccessFul()) {
				@SuppressWarnings("unchecked")
				List<Contacter> contacters = (List<Contacter>) result.body;
				for (Contacter contacter : contacters) {
					Integer index = unloadIds.get(contacter.userID);
					if (index != null) {
						contactList[index] = contacter;
					}
				}
			}
		}
		return Arrays.asList(contactList);
	}

	protected void showAvatar(List<Contacter> result) {
		// With no comma, the single group image is drawn from avatarUrl and result is ignored;
		// without singleIV, nothing is drawn on this path.
		if ((avatarUrl != null) && !avatarUrl.contains(",")) { // 讨论组的联系人只有一个
			if (singleIV != null) {
				singleIV.setVisibility(View.VISIBLE);
				ownerIV.setVisibility(View.GONE);
				firMemIV.setVisibility(View.GONE);
				if (groupAvatarArea != null) {
					groupAvatarArea.setVisibility(View.GONE);
				}
				AvatarUtil.setGroupAvatar(singleIV, avatarUrl);
			}
		} else { // 讨论组的联系人有多个一起头像显示
			if ((result != null) && (result.size() > 0)) {
				List<String> avatarList = new ArrayList<String>(result.size());
				for (Contacter contacter : result) {
					if (contacter != null) {
						avatarList.add(contacter.avatarUrl);
					} else {
						avatarList.add("");
					}
				}
				Integer tagID = (Integer) ownerIV.getTag(R.id.multichat_avatar_tag);
				// 如果异步任务执行完之前，该ImageView的Tag已经被修改，则不设置头像，否则会有头像错乱风险
				if ((discussionID > 0) ? ((tagID != null) && (discussionID == tagID))
						: ((avatarTag == null) || avatarTag.equals(tagID))) {
					if (singleIV != null) {
						singleIV.setVisibility(View.GONE);
					}
					AvatarUtil.setMultiChatAvatar(ownerIV, firMemIV, avatarList);
				}
			} else
				AvatarUtil.setMultiChatAvatar(ownerIV, firMemIV, null);
		}

		// Runs even when the drawing was skipped, but only if the discussion was loaded.
		if ((discussion != null) && (listener != null)) {
			listener.onFinish(discussion);
		}
	}
}
