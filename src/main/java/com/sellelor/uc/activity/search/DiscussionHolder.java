/*
 * Fills one row of a search result list for a discussion group. createItemView inflates the row
 * and caches its child views in fields, so it must run before setItemValue. setItemValue then
 * picks an avatar layout by group kind, highlights the keyword in the name and shows a member
 * count. The keyword it highlights is whatever setKeyword stored last.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.biz.contact.Discussion;

/**
 * 讨论组搜索结果Holder
 * <p>
 */
public class DiscussionHolder implements SearchHolder<Discussion> {

	public boolean isSearchFromMsg;

	public View projectAvatarArea;
	public ImageView projectAvatarIV;

	public View multiAvatarArea;
	public ImageView ownerAvatarIV, firstMemAvatarIV;

	public TextView groupNameTV;
	public TextView groupCountTV;

	private String keyword;

	public DiscussionHolder(boolean isSearchFromMsg) {
		this.isSearchFromMsg = isSearchFromMsg;
	}

	@Override public View createItemView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.addressbook_search_discussion_item, null);
		projectAvatarArea = view.findViewById(R.id.common_avatar_area);
		projectAvatarIV = (ImageView) view.findViewById(R.id.common_portrait_iv);

		multiAvatarArea = view.findViewById(R.id.common_group_avatar);
		ownerAvatarIV = (ImageView) view.findViewById(R.id.group_owner_avatar);
		firstMemAvatarIV = (ImageView) view.findViewById(R.id.group_first_member_avatar);

		groupNameTV = (TextView) view.findViewById(R.id.contact_group_item_tv);
		groupCountTV = (TextView) view.findViewById(R.id.contact_group_item_count_tv);

		// Stores the holder as the row view's tag so the cached child views can be recovered from
		// the view itself.
		view.setTag(this);
		return view;
	}

	@Override public void setItemValue(Context context, Discussion discussion) {
		// Project and cloud-file groups always use the single-image area; only multi-chat groups
		// can switch to the two-image area.
		if (discussion.isProjectGroup()) {
			projectAvatarArea.setVisibility(View.VISIBLE);
			multiAvatarArea.setVisibility(View.GONE);
			AvatarUtil.setProjectAvatar(projectAvatarIV, discussion.avatarUrl);
		} else if (discussion.isMultiChatGroup()) {
			if (discussion.avatarUrl != null) {
				// An avatarUrl containing a comma switches to the two-image area, and one without
				// a comma uses the single image. Both branches hand all three image views to
				// AvatarUtil.
				if (discussion.avatarUrl.contains(",")) {
					projectAvatarArea.setVisibility(View.GONE);
					multiAvatarArea.setVisibility(View.VISIBLE);
				} else {
					projectAvatarArea.setVisibility(View.VISIBLE);
					multiAvatarArea.setVisibility(View.GONE);
				}
				AvatarUtil.setMultiChatAvatar(ownerAvatarIV, firstMemAvatarIV, projectAvatarIV, discussion.avatarUrl,
					discussion.ID);
			} else {
				// With no avatar URL the single area shows the bundled default group icon.
				projectAvatarArea.setVisibility(View.VISIBLE);
				multiAvatarArea.setVisibility(View.GONE);
				projectAvatarIV.setVisibility(View.VISIBLE);
				projectAvatarIV.setImageResource(R.drawable.group_default_icon);
			}
		} else if (discussion.isCloudFileGroup()) {
			projectAvatarArea.setVisibility(View.VISIBLE);
			multiAvatarArea.setVisibility(View.GONE);
			AvatarUtil.setCloudGroupAvatar(projectAvatarIV, discussion.avatarUrl);
		}

		TextUtil.setHighlightText(groupNameTV, discussion.name, keyword);

		// The member list stored locally takes priority. A count of 0 or less, from an empty list
		// or a failed query, falls back to the group's own count field. For example, 0 stored
		// members and count 12 shows 12.
		int memberCount = getMemberCount(discussion.ID);
		String countText =
				(memberCount <= 0) ? String.format(context.getString(R.string.contact_count_2), discussion.count)
						: String.format(context.getString(R.string.contact_count_2), memberCount);
		groupCountTV.setText(countText);
	}

	@Override public void setItemListener(Discussion data) {

	}

	/**
	 * Queries the local discussion DAO and uses the length of the int array in a successful result
	 * as the count. A failed query returns 0, which setItemValue reads as no count available.
	 */
	private static int getMemberCount(int groupId) {
		ReturnMessage res = AppFactory.getDiscussionDAO().queryDiscussionMembers(groupId);
		if (res.isSuccessFul()) {
			int[] members = (int[]) res.body;
			return members.length;
		}
		return 0;
	}

	@Override public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
