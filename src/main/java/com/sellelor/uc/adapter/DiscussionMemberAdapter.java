/*
 * Backs a discussion-group member list that mixes four kinds of rows in one List<Object>:
 * MemberInfo rows for members, List rows holding HighLevelTag items for a tag summary, any String
 * for a thin divider and any Integer for a spacer. The caller passes group, owner and delete mode
 * to the constructor and the rows to setData. getItemViewType picks the row kind from each
 * element's runtime type, and getView inflates or reuses the matching layout. Member rows show
 * owner, quit and delete states worked out from ownerId, the login user and isDeleteMode, and
 * blank names are filled from ContacterMgr. Tag rows expand or collapse a panel of tag values
 * under one hasShowTag flag that every tag row shares.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.select.GroupTagUpdateTask;
import com.sellelor.uc.activity.select.HighLevelActivity;
import com.sellelor.uc.activity.select.TagClickableMovementMethod;
import com.sellelor.uc.activity.select.TagImageSpan;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.ShaderAnimLayout;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.MemberInfo;

import java.util.List;

import org.json.JSONArray;

/**
 * 讨论组成员列表项适配器
 * 
 */
public class DiscussionMemberAdapter extends ArrayAdapter<Object> {
    /**
     * setNotifyOnChange(false) turns off ArrayAdapter's own notifying on add, insert and remove,
     * because rows live in the separate data list and setMode and deleteItem notify by themselves.
     * The login user ID and both row colours are read once here, so later changes to them are not
     * seen by this adapter.
     */
    public DiscussionMemberAdapter(Context context, int resource, int grpID, boolean isDeleteMode, int ownerID) {
        super(context, resource);
        this.mContext = context;
        this.grpID = grpID;
        this.ownerId = ownerID;
        this.isDeleteMode = isDeleteMode;
        this.setNotifyOnChange(false);
        inflater = LayoutInflater.from(mContext);
        loginId = MyApplication.getInstance().getAppUserId();
        this.whiteColor = mContext.getResources().getColor(R.color.white);
        this.grayColor = mContext.getResources().getColor(R.color.base_bg_dark_grey);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the four TAG_* values 0 to 3, because ListView keeps a separate recycle pool
        // for each type and only hands a row a convertView of its own type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the element's type is checked: the text of a String row and the value of an Integer
        // row are never read. Any other element falls back to TAG_MEMBER.
        Object obj = data.get(position);
        if (obj instanceof MemberInfo) {
            return TAG_MEMBER;
        } else if (obj instanceof List) {
            return TAG_TAG;
        } else if (obj instanceof String) {
            return TAG_LINE;
        } else if (obj instanceof Integer) {
            return TAG_SPACE;
        }
        return TAG_MEMBER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells ListView that rows differ in whether they are enabled; the enabled state itself is
        // set on each row view in getView and setMemberContent.
        return false;
    }

    @Override
    public int getCount() {
        // A null list, before setData is called, shows as an empty list instead of throwing.
        return data != null ? data.size() : 0;
    }

    public void setData(List<Object> data) {
        // Keeps the caller's list by reference, so deleteItem edits that same list; nothing is
        // redrawn until notifyDataSetChanged is called.
        this.data = data;
    }

    public List<Object> getData() {
        return this.data;
    }

    public boolean getMode() {
        return isDeleteMode;
    }

    /**
     * Redraws every row so setMemberContent recomputes the delete icons, listeners and enabled
     * states for the new mode.
     */
    public void setMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first MemberInfo whose userID matches, skipping tag, divider and spacer
     * rows. It notifies even when no row matched.
     */
    public void deleteItem(int userID) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            if (item instanceof MemberInfo && ((MemberInfo) item).userID == userID) {
                data.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw mixed element, which callers must cast according to getItemViewType.
        return data.get(position);
    }

    public void setOnMemberDeleteListener(OnMemberDeleteListener onMemberDeleteListener) {
        this.onMemberDeleteListener = onMemberDeleteListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each type keeps its holder under its own key: member rows store a MemberHolder under
        // R.id.tag_member and tag rows use the plain tag, so a recycled view is read back the same
        // way it was stored.
        int type = getItemViewType(position);
        MemberHolder holder = null;
        switch (type) {
            case TAG_MEMBER:
                if (convertView == null) {
                    holder = new MemberHolder();
                    convertView = this.inflater.inflate(R.layout.chat_member_item, null);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.chat_member_avatar_iv);
                    holder.name = (TextView) convertView.findViewById(R.id.chat_member_name_tv);
                    holder.postion = (TextView) convertView.findViewById(R.id.chat_position_tv);
                    holder.depName = (TextView) convertView.findViewById(R.id.chat_dept_name_tv);
                    holder.deleteIV = (ImageView) convertView.findViewById(R.id.delete_iv);
                    holder.ownerTagIV = (ImageView) convertView.findViewById(R.id.chat_member_owner_tag_iv);
                    // The owner badge starts hidden and setMemberContent never shows it; the owner
                    // is marked through the status text instead.
                    holder.ownerTagIV.setVisibility(View.INVISIBLE);

                    holder.deleteLayout = (ShaderAnimLayout) convertView.findViewById(R.id.delLayout);
                    holder.memberInfoLayout = (FrameLayout) convertView.findViewById(R.id.member_info_area);
                    holder.avatarLayout = (FrameLayout) convertView.findViewById(R.id.avatar_ly);
                    // Looks up the same R.id.delete_iv as deleteIV, so both fields refer to one
                    // ImageView: visibility is set through deleteIV and the click listener through
                    // leftDelTv.
                    holder.leftDelTv = (ImageView) convertView.findViewById(R.id.delete_iv);
                    holder.status = (TextView) convertView.findViewById(R.id.status);
                    convertView.setTag(R.id.tag_member, holder);
                } else {
                    holder = (MemberHolder) convertView.getTag(R.id.tag_member);
                }

                // Every state is set again on each bind, because a recycled row still carries the
                // previous member's visibility, listener and background.
                setMemberContent(convertView, holder, (MemberInfo) getItem(position), position);
                break;
            case TAG_TAG:
                TagHolder holder1;
                if (convertView == null) {
                    holder1 = new TagHolder();
                    convertView = this.inflater.inflate(R.layout.member_list_high_level_item, null);
                    holder1.countTv = (TextView) convertView.findViewById(R.id.count);

                    holder1.seeTagTv = (TextView) convertView.findViewById(R.id.see_tag);
                    holder1.tagLayout = (LinearLayout) convertView.findViewById(R.id.tag_ll);
                    holder1.arrowIv = (ImageView) convertView.findViewById(R.id.arrow);
                    convertView.setTag(holder1);
                    // The tag row view is disabled; its taps are handled by the listeners on the
                    // see-tag text and on the arrow.
                    convertView.setEnabled(false);
                } else {
                    holder1 = (TagHolder) convertView.getTag();
                }
                // The count comes from setTagMembersCount, not from the tags list, and stays 0
                // until that method is called.
                holder1.countTv.setText(mContext.getString(R.string.uc_member_tag_members, tagMembersCount));
                final List<HighLevelTag> tags = (List<HighLevelTag>) getItem(position);
                // Both controls get a listener built around this row's holder and tag list, so a
                // tap on either one toggles the same panel.
                holder1.seeTagTv.setOnClickListener(seeTagClickListener(holder1, tags));
                holder1.arrowIv.setOnClickListener(seeTagClickListener(holder1, tags));
                // When the shared flag is already set, for example after the row scrolls away and
                // back, the panel is rebuilt because the recycled layout may be empty or may show
                // another row's tags.
                if (hasShowTag) {
                    showTagUI(holder1.tagLayout, tags);
                }
                break;
            case TAG_LINE:
                if (convertView == null) {
                    // Divider row: a plain view made in code, 0.5dp high. It uses
                    // AbsListView.LayoutParams because it is a direct list child, and it needs no
                    // holder since nothing is bound to it.
                    convertView = new View(mContext);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil
                            .dip2px(mContext, 0.5f)));
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.base_divider_bg_grey));
                }
                break;
            case TAG_SPACE:
                if (convertView == null) {
                    // Spacer rows reuse a fixed layout and bind no data.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.line, null);
                }
                break;
        }
        return convertView;
    }

    /**
     * Views of a tag-summary row, stored on the row with setTag.
     */
    class TagHolder {
        TextView seeTagTv;
        TextView countTv;
        LinearLayout tagLayout;
        ImageView arrowIv;
    }

    @NonNull
    private View.OnClickListener seeTagClickListener(final TagHolder holder, final List<HighLevelTag> tags) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty tag list only shows a toast; the panel and the arrow stay as
                // they are.
                if (tags == null || tags.isEmpty()) {
                    PromptUtil.showToastMessage(mContext.getString(R.string.uc_member_no_tag), false);
                    return;
                }
                // Collapsing clears the panel's views and resets the shared flag. Expanding calls
                // showTagUI, which sets the flag back to true.
                if (hasShowTag) {
                    holder.tagLayout.removeAllViews();
                    hasShowTag = false;
                    holder.arrowIv.setImageResource(R.drawable.uc_blue_arrow_down_icon);
                } else {
                    holder.arrowIv.setImageResource(R.drawable.uc_blue_arrow_up_icon);
                    showTagUI(holder.tagLayout, tags);
                }
            }
        };
    }

    /**
     * Clears the layout first so repeated calls don't stack lines, then sets hasShowTag so later
     * getView calls rebuild the panel. It adds one line per HighLevelTag: a "name:" title and a
     * value TextView holding each non-null value.
     */
    private void showTagUI(LinearLayout layout, final List<HighLevelTag> list) {
        layout.removeAllViews();
        hasShowTag = true;
        LinearLayout view;
        TextView tagTitleTv, tagValueTv;
        int loginId = this.loginId;
        int ownerId = this.ownerId;
        for (final HighLevelTag tag : list) {
            view = (LinearLayout) inflater.inflate(R.layout.selected_high_level_item_tag_item, null);
            tagTitleTv = (TextView) view.findViewById(R.id.tag_title_tv);
            String itemName = tag.name + ":";
            tagTitleTv.setText(itemName);
            // measure(0, 0) measures with unspecified specs, giving the title's natural width
            // before layout. That width plus 50dp is passed to TagImageSpan.getImageSpan for each
            // value.
            tagTitleTv.measure(0, 0);
            tagValueTv = (TextView) view.findViewById(R.id.tag_value_tv);
            // The custom movement method handles touches on the spans appended below.
            tagValueTv.setMovementMethod(new TagClickableMovementMethod());
            for (HighLevelTag.Value value : tag.valueList) {
                String itemValue = value.value;
                if (itemValue != null) {
                    TagImageSpan imageSpan = TagImageSpan.getImageSpan(mContext, itemValue, R.color.light_blue, false, null,
                            tagTitleTv.getMeasuredWidth() + DeviceUtil.dip2px(MyApplication.getInstance(), 50.0f));
                    // The span keeps its HighLevelTag.Value so a handler can tell which value was
                    // touched.
                    imageSpan.setObj(value);
                    SpannableString ss = new SpannableString(itemValue);
                    // The span covers the whole value string, so the image span draws the value.
                    // Appending places several values in one TextView.
                    ss.setSpan(imageSpan, 0, itemValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tagValueTv.append(ss);
                }
            }
            layout.addView(view);
        }
    }

    /**
     * Sets the row's delete control, status label, background and enabled state from three cases:
     * owner, no delete offered, or delete mode. For example, with isDeleteMode true, an active
     * member (member_status not 2) who is not the login user gets a visible delete icon bound to
     * OnLeftDeleteListener with its list position. The login user in the same mode gets an
     * INVISIBLE icon and no listener.
     */
    private void setMemberContent(View view, MemberHolder holder, final MemberInfo item, final int pos) {
        // The owner row is grey and disabled, shows the owner label and has no delete control,
        // whatever the mode.
        if (item.userID == ownerId) {
            holder.status.setText(mContext.getString(R.string.uc_group_owner_title));
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(mContext.getResources().getColor(R.color.base_comments_text_color));
            holder.status.setBackgroundColor(mContext.getResources().getColor(R.color.base_tab_bg_grey));
            holder.deleteIV.setVisibility(View.GONE);
            holder.leftDelTv.setOnClickListener(null);
            view.setEnabled(false);
            view.setBackgroundColor(grayColor);
        } else {
            // No delete control is offered outside delete mode or for a member with member_status
            // 2. Status-2 rows are greyed, and the "has quit" label appears only when joinState is
            // also 1.
            if (!isDeleteMode || item.member_status == 2) {
                holder.deleteIV.setVisibility(View.GONE);
                holder.leftDelTv.setOnClickListener(null);
                view.setEnabled(false);
                if (item.member_status == 2) {
                    view.setBackgroundColor(grayColor);
                    if (item.joinState == 1) {
                        holder.status.setText(mContext.getString(R.string.uc_group_has_quit));
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setTextColor(mContext.getResources().getColor(R.color.common_search_text_color));
                        holder.status.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                    } else {
                        holder.status.setVisibility(View.GONE);
                    }
                } else {
                    holder.status.setVisibility(View.GONE);
                    view.setBackgroundColor(whiteColor);
                }
            } else {
                holder.status.setVisibility(View.GONE);
                // The login user gets no delete action. Their icon is INVISIBLE rather than GONE,
                // so it still takes its space in the row.
                if (item.userID != loginId) {
                    holder.deleteIV.setVisibility(View.VISIBLE);
                    // A new listener is made on every bind with the current position and whatever
                    // listener setOnMemberDeleteListener set.
                    holder.leftDelTv.setOnClickListener(new OnLeftDeleteListener(pos, onMemberDeleteListener));
                    view.setEnabled(true);
                } else {
                    holder.deleteIV.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                    holder.leftDelTv.setOnClickListener(null);
                }
                view.setBackgroundColor(whiteColor);
            }
        }

        // Fills a blank name from the contact cache and writes realName, position, deptName and
        // avatarUrl back into the MemberInfo, so later binds skip the lookup. If no contact is
        // found the fields stay as they are.
        if (TextUtils.isEmpty(item.realName)) {
            Contacter contacter = ContacterMgr.getInstance().getContacter(item.userID);
            if (contacter != null) {
                item.realName = contacter.realName;
                item.position = contacter.position;
                item.deptName = contacter.deptName;
                item.avatarUrl = contacter.avatarUrl;
            }
        }
        holder.name.setText(item.realName);
        holder.postion.setText(item.position);
        holder.depName.setText(item.deptName);
        AvatarUtil.setContacterAvatar(holder.avatar, null, item.avatarUrl);
    }

    private void showConfirmDialog(String tagDescription, final List<HighLevelTag> tags,
            final HighLevelTag currentHighLevelTag, final HighLevelTag.Value value) {
        if (checkMultiChatQuit()) {
            return;
        }
        PromptUtil.showCustomAlertMessage(null, mContext.getString(R.string.uc_selected_tag_delete, tagDescription),
                mContext.getString(R.string.setting_base_status_confirm), null, mContext,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        for (HighLevelTag tag : tags) {
                            if (tag.equals(currentHighLevelTag)) {
                                tag.valueList.remove(value);
                            }
                        }
                        String tagJson = HighLevelActivity.getTagParams(tags);
                        if (tagJson == null) {
                            tagJson = new JSONArray().toString();
                        }
                        GroupTagUpdateTask task = new GroupTagUpdateTask(mContext, grpID, tagJson, null, listener);
                        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);

    }

    /**
     * Shows an alert and returns true when the group has ended or the login user is no longer in
     * it. The ended check runs first, so only one alert appears. False means the caller may go
     * ahead.
     */
    public boolean checkMultiChatQuit() {
        if (AppFactory.getDiscussionDAO().isDiscussionStateEnded(grpID)) {
            PromptUtil.showAlertMessage(mContext.getString(R.string.common_prompt_dialog_title),
                    mContext.getString(R.string.chat_multichat_already_end), mContext);
            return true;
        }
        if (!DiscussionMgr.getInstance().isDiscussionJoined(grpID)) {
            PromptUtil.showAlertMessage(mContext.getString(R.string.common_prompt_dialog_title),
                    mContext.getString(R.string.chatoption_multichat_quit_msg), mContext);
            return true;
        }
        return false;
    }

    public void setTagMembersCount(int tagMembersCount) {
        this.tagMembersCount = tagMembersCount;
    }

    public void setListener(OnTaskFinishListener listener) {
        this.listener = listener;
    }

    /**
     * One expand state for the whole adapter, not one per row. showTagUI sets it, a collapse tap
     * clears it, and getView reads it on every tag-row bind.
     */
    private boolean hasShowTag;
    private LayoutInflater inflater;
    private List<Object> data;
    private Context mContext;
    private boolean isDeleteMode;
    private int grpID;
    private OnMemberDeleteListener onMemberDeleteListener;
    private int tagMembersCount;
    private int whiteColor;
    private int grayColor;
    private int ownerId;
    private int loginId;
    private OnTaskFinishListener listener;

    /**
     * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1.
     */
    private final int TAG_MEMBER = 0;
    private final int TAG_TAG = 1;
    private final int TAG_LINE = 2;
    private final int TAG_SPACE = 3;

}
