/*
 * Backs a list view of discussions kept in its own list, sorted by their natural order, with
 * pinned entries (alert_switch 1) at the head carrying the project_team_need_follow string as
 * their catalog. update and setData load the list. refreshView applies one incoming group message
 * by protocol id, often re-reading a group through the discussion DAO, and setTop, resetTop,
 * refreshItem and deleteItem edit single entries. update, setData, refreshView, setTop, resetTop
 * and deleteItem each end by notifying the view. getView then draws each row, showing a catalog
 * header only where the row's first letter differs from the row above, and getPositionForSection
 * maps a section character to the first row with that letter.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupTopContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscussionListAdapter extends ArrayAdapter<Discussion> implements SectionIndexer {

    private Context mContext;

    /**
     * The list behind every count and row, read by getCount, getItem and getView instead of the
     * ArrayAdapter's own storage. After update it is the caller's own list object, so later edits
     * here change that list too.
     */
    private List<Discussion> discussions;

    /**
     * Row layout inflated in getView; the same id is also handed to the super constructor.
     */
    private int mTextViewResourceID = 0;

    public DiscussionListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
        mTextViewResourceID = textViewResourceId;
        discussions = new ArrayList<Discussion>();
    }

    /**
     * Afterwards the list is null and getCount is 0. Only update or setData bring
     * a list back.
     */
    public void clear() {
        if (discussions != null) {
            discussions.clear();
            discussions = null;
        }

        // System.gc only requests a collection, and the runtime may ignore it.
        System.gc();
    }

    @Override
    public int getCount() {
        return discussions != null ? discussions.size() : 0;
    }

    public void update(List<Discussion> list) {
        // When the caller passes the list already held, it must not be cleared, or the new data
        // would be wiped with it. Any other old list is emptied before it is dropped.
        if (this.discussions != null && this.discussions != list) {
            this.discussions.clear();
        }

        // The sort runs on the caller's list itself, so the caller sees it reordered. A null
        // argument becomes an empty list, so getCount is then 0.
        Collections.sort(list == null ? (new ArrayList<Discussion>(0)) : list);
        this.discussions = list == null ? (new ArrayList<Discussion>(0)) : list;
        this.notifyDataSetChanged();
    }

    public void refreshView(Message msg) {
        LogUtil.d("Discussion adapter", "is refreshing");
        // One branch runs per message, chosen by protocolid. Each branch casts content to the type
        // that id carries. An unknown id changes nothing but still notifies.
        if (msg.protocolid == GroupMessageId.DiscussionCreate.getValue()) {
            GroupCreateContent content = (GroupCreateContent) msg.content;

            // The new group's full record is read through the DAO; if the read fails, the list is
            // left as it was.
            ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDisgrpInfo(content.groupid);
            if (returnMessage.isSuccessFul()) {
                discussions.add((Discussion) returnMessage.body);
                Collections.sort(discussions);
            }
        }
        else if (msg.protocolid == GroupMessageId.DisMemberAdd.getValue()) {
            GroupMemberAddContent content = (GroupMemberAddContent) msg.content;

            ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDisgrpInfo(content.groupid);

            if (returnMessage.isSuccessFul()) {
                // contains and indexOf rely on Discussion's equals. A found entry is replaced at
                // the same index, any other is appended, and a sort follows either way.
                if (discussions.contains((Discussion) returnMessage.body)) {
                    int index = discussions.indexOf((Discussion) returnMessage.body);
                    discussions.remove(index);
                    discussions.add(index, (Discussion) returnMessage.body);
                }
                else {
                    discussions.add((Discussion) returnMessage.body);
                }
            }

            Collections.sort(discussions);
        }
        else if (msg.protocolid == GroupMessageId.DisNameUpdate.getValue()) {
            GroupNameUpdateContent content = (GroupNameUpdateContent) msg.content;

            for (Discussion grp : discussions) {
                if (grp.ID == content.groupid) {
                    grp.name = content.group_name;
                    grp.namePinyin = content.name_pinyin;
                    // Pinned entries keep their pinned catalog. Others take the upper-cased first
                    // letter of the new pinyin, so a pinyin starting with 'x' gives 'X'.
                    if (grp.alert_switch != 1) {
                        grp.realPinyin = grp.namePinyin.substring(0, 1).toUpperCase();
                    }
                    break;
                }
            }

            Collections.sort(discussions);
        }
        else if (msg.protocolid == GroupMessageId.DisMemberDel.getValue()) {
            GroupMemberDelContent content = (GroupMemberDelContent) msg.content;

            // Each removal inside this for-each is followed at once by break, so the iterator is
            // never advanced after the list changes. If the current user is the deleted member,
            // the group is dropped; otherwise its record is reloaded.
            for (Discussion grp : discussions) {
                if (grp.ID == content.groupid) {
                    if (content.memberId == MyApplication.getInstance().getAppUserId()) {
                        discussions.remove(grp);
                    }
                    else {
                        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDisgrpInfo(
                                content.groupid);
                        if (returnMessage.isSuccessFul()) {
                            discussions.remove(grp);
                            discussions.add((Discussion) returnMessage.body);
                        }
                    }

                    break;
                }
            }

            Collections.sort(discussions);
        }
        else if (msg.protocolid == GroupMessageId.DiscussionTop.getValue()) {
            // Pin changes go through resetTop and setTop, which place the entry themselves, so
            // this branch does no sort of its own.
            GroupTopContent content = (GroupTopContent) msg.content;
            if (content.isTop == 0) {// 取消置顶
                resetTop(content.groupid);
            }
            else {
                setTop(content.groupid);
            }
        }
        else if (msg.protocolid == GroupMessageId.DiscussionClose.getValue()) {
            // The closed group's id comes from the message recipient rather than from content.
            int groupId = msg.to.userID;
            for (Discussion grp : discussions) {
                if (groupId == grp.ID) {
                    discussions.remove(grp);
                    break;
                }
            }

            Collections.sort(discussions);
        }
        else if (msg.protocolid == GroupMessageId.DisMemberKick.getValue()) {
            GroupMemberKickContent content = (GroupMemberKickContent) msg.content;

            int appUserId = MyApplication.getInstance().getAppUserId();
            // count is read once before the loop. Every path that removes or replaces an entry
            // breaks straight away, so the old bound is never used again. Replacements use set at
            // the same index, and no sort follows.
            for (int i = 0, count = getCount(); i < count; i++) {
                if (discussions.get(i).ID == content.groupid) {
                    // If the current user is among the kicked members, the group leaves the list.
                    // Otherwise its record is reloaded, and if that read fails the entry is kept
                    // as it was.
                    if (content.memberList.contains(appUserId)) {
                        discussions.remove(i);
                        break;
                    }
                    else {
                        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDisgrpInfo(
                                content.groupid);
                        if (returnMessage.isSuccessFul()) {
                            discussions.set(i, (Discussion) returnMessage.body);
                        }

                        break;
                    }
                }
            }
        }
        else if (msg.protocolid == GroupMessageId.DisAvatarUpdate.getValue()) {
            GroupAvatarUpdateContent content = (GroupAvatarUpdateContent) msg.content;

            // There is no break here, so every entry with that id gets the new avatar. The order
            // is untouched because only avatarUrl changes.
            for (Discussion grp : discussions) {
                if (grp.ID == content.groupid) {
                    grp.avatarUrl = content.avatar;
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setData(List<Discussion> data) {
        // Unlike update, this appends: existing entries stay, and only the incoming data is sorted
        // before it is copied in. The combined list is not re-sorted as a whole.
        if (discussions == null) {
            discussions = new ArrayList<Discussion>();
        }

        // The caller's list is sorted in place before its elements are copied.
        Collections.sort(data != null ? data : new ArrayList<Discussion>(0));
        discussions.addAll(data != null ? data : new ArrayList<Discussion>(0));
        notifyDataSetChanged();
    }

    /**
     * The entry is moved to the head without sorting, so pinned entries stay above the sorted
     * rest. This needs the list, so it must not run after clear.
     */
    public void setTop(int groupId) {
        Discussion grp = null;
        for (int i = 0, count = discussions.size(); i < count; i++) {
            if (discussions.get(i).ID == groupId) {
                grp = discussions.get(i);

                // Removing the entry and re-adding it at index 0 shifts the others down by one.
                // The loop stops right after, so the cached count is not used again.
                discussions.remove(i);

                // realPinyin then holds the whole project_team_need_follow string rather than a
                // letter. getView and getPositionForSection check for that string to treat the row
                // as pinned.
                grp.realPinyin = mContext.getString(R.string.project_team_need_follow);
                grp.alert_switch = 1;
                discussions.add(0, grp);

                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Unpins one entry: its catalog goes back to a letter from its pinyin, and the entry is sorted
     * back in among the rest.
     */
    public void resetTop(int groupId) {
        Discussion grp = null;
        for (int i = 0, count = discussions.size(); i < count; i++) {
            if (discussions.get(i).ID == groupId) {
                grp = discussions.get(i);
                discussions.remove(i);

                // The catalog becomes an upper-case A to Z letter when the pinyin starts with one,
                // and '#' otherwise. For example, 'zhang' gives 'Z', while a pinyin starting with
                // a digit gives '#'.
                if (grp.namePinyin != null && !grp.namePinyin.equals("")
                        && grp.namePinyin.substring(0, 1).toUpperCase().matches("[A-Z]")) {
                    grp.realPinyin = grp.namePinyin.substring(0, 1).toUpperCase();
                }
                else {
                    grp.realPinyin = "#";
                }
                grp.alert_switch = 0;
                // The entry is appended and then sorted, so its final position comes from the
                // sort.
                discussions.add(grp);

                Collections.sort(discussions);

                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Reloads one group from the DAO and swaps it in only when its name differs from the entry
     * held. Only in that case is the list re-sorted and the view notified. A failed read or a
     * missing record returns early.
     */
    public void refreshItem(int listId) {
        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDisgrpInfo(listId);
        Discussion grp = null;
        if (returnMessage.isSuccessFul()) {
            grp = (Discussion) returnMessage.body;
        }
        if (grp == null) {
            return;
        }

        for (int i = 0, count = discussions.size(); i < count; i++) {
            if (discussions.get(i).ID == listId) {
                if (!(discussions.get(i).name.equals(grp.name))) {
                    discussions.remove(i);
                    discussions.add(grp);
                    Collections.sort(discussions);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    /**
     * An id that is not in the list leaves the list as it is, but the sort and notify still run.
     */
    public void deleteItem(int listId) {
        for (Discussion grp : discussions) {
            if (grp.ID == listId) {
                discussions.remove(grp);
                break;
            }
        }

        Collections.sort(discussions);
        notifyDataSetChanged();
    }

    /**
     * Counts the pinned entries, those with alert_switch 1, by a full pass over the list.
     */
    public int getTopCount() {
        int count = 0;
        for (Discussion grp : discussions) {
            if (grp.alert_switch == 1) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Discussion getItem(int position) {
        // An out-of-range position gives null, as does any position while the list is null.
        // getView then binds no data to the row.
        if (position >= 0 && position < this.getCount()) {
            return discussions.get(position);
        }
        else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever rows are added, removed or
        // re-sorted.
        return position;
    }

    /**
     * Holds the child views of one row. It is stored on the row under R.id.tag_group, so
     * findViewById runs only when the row is first inflated.
     */
    public static class GroupViewHolder {
        public TextView catalogTV;

        public RelativeLayout catalogArea;

        public View projectAvatarArea;

        public ImageView projectAvatarIV;

        public View multiAvatarArea;

        public ImageView ownerAvatarIV;

        public ImageView firstMemAvatarIV;

        public TextView groupNameTV;

        public TextView groupCountTV;

        public Button delBtn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // The row is inflated with a null parent, so the layout params on the XML root are not
            // resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
            holder = new GroupViewHolder();
            holder.catalogTV = (TextView) convertView.findViewById(R.id.swipe_item_head_tv);
            holder.catalogArea = (RelativeLayout) convertView.findViewById(R.id.swipe_item_head);
            holder.projectAvatarArea = convertView.findViewById(R.id.common_avatar_area);
            holder.projectAvatarIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            holder.multiAvatarArea = convertView.findViewById(R.id.common_group_avatar);
            holder.ownerAvatarIV = (ImageView) convertView.findViewById(R.id.group_owner_avatar);
            holder.firstMemAvatarIV = (ImageView) convertView
                    .findViewById(R.id.group_first_member_avatar);
            holder.groupNameTV = (TextView) convertView.findViewById(R.id.contact_group_item_tv);
            holder.groupCountTV = (TextView) convertView
                    .findViewById(R.id.contact_group_item_count_tv);
            holder.delBtn = (Button) convertView.findViewById(R.id.delBtn);

            convertView.setTag(R.id.tag_group, holder);
        }
        else {
            holder = (GroupViewHolder) convertView.getTag(R.id.tag_group);

            // A recycled row is reset: the name is blanked and its width goes back to
            // WRAP_CONTENT. setLayoutParams is called again so the new width takes effect.
            holder.groupNameTV.setText("");
            holder.groupNameTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.groupNameTV.setLayoutParams(holder.groupNameTV.getLayoutParams());
        }

        Discussion group = getItem(position);

        // catalog is the header text: the upper-cased first letter of realPinyin, or the whole
        // project_team_need_follow string for a pinned row. For example, realPinyin 'w' gives 'W'.
        String catalog = "";
        if (group != null) {
            if (group.realPinyin != null && group.realPinyin.length() > 0) {
                catalog = group.realPinyin.substring(0, 1).toUpperCase();
            }

            if (mContext.getString(R.string.project_team_need_follow).equals(group.realPinyin)) {
                catalog = group.realPinyin;
            }

            // The first row always shows its header. Later rows show one only when their catalog
            // differs from the row above.
            if (position == 0) {
                holder.catalogArea.setVisibility(View.VISIBLE);
                holder.catalogTV.setVisibility(View.VISIBLE);
                holder.catalogTV.setText(catalog);
            }
            else {
                Discussion preGrp = getItem(position - 1);
                String preCatalog = "";
                if (preGrp.realPinyin != null && preGrp.realPinyin.length() > 0) {
                    preCatalog = preGrp.realPinyin.substring(0, 1).toUpperCase();
                }

                // A pinned row is compared with its own realPinyin, which always matches, so every
                // pinned row after position 0 hides its header and the pinned rows share one
                // header. Other rows are compared with the previous row's first letter. For
                // example, rows 'A', 'A', 'B' show headers at positions 0 and 2 only.
                if (catalog
                        .equals(mContext.getString(R.string.project_team_need_follow).equals(
                                group.realPinyin) ? group.realPinyin : preCatalog)) {
                    holder.catalogArea.setVisibility(View.GONE);
                    holder.catalogTV.setVisibility(View.GONE);
                }
                else {
                    holder.catalogArea.setVisibility(View.VISIBLE);
                    holder.catalogTV.setVisibility(View.VISIBLE);
                    holder.catalogTV.setText(catalog);
                }
            }

            // A project group shows the single avatar image. Other groups choose by avatarUrl: a
            // comma-separated value uses the two-image area, a single value uses the one-image
            // area, and null uses the two-image area after it is cleared.
            if (group.isProjectGroup()) {
                holder.projectAvatarArea.setVisibility(View.VISIBLE);
                holder.multiAvatarArea.setVisibility(View.GONE);

                AvatarUtil.setProjectAvatar(holder.projectAvatarIV, group.avatarUrl);
            }
            else {
                if (group.avatarUrl != null) {
                    if (group.avatarUrl.contains(",")) {
                        holder.projectAvatarArea.setVisibility(View.GONE);
                        holder.multiAvatarArea.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.projectAvatarArea.setVisibility(View.VISIBLE);
                        holder.multiAvatarArea.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.projectAvatarArea.setVisibility(View.GONE);
                    holder.multiAvatarArea.setVisibility(View.VISIBLE);
                    AvatarUtil.setMultiChatAvatar(holder.ownerAvatarIV, holder.firstMemAvatarIV, null);
                }

                // setMultiChatAvatar is then called for every non-project group with all three
                // image views, including when avatarUrl is null.
                AvatarUtil.setMultiChatAvatar(holder.ownerAvatarIV, holder.firstMemAvatarIV,
                        holder.projectAvatarIV, group.avatarUrl, group.ID);
            }

            holder.groupNameTV.setText(group.name);
            holder.groupCountTV.setText("(" + group.count + ")");
            // The row button's label follows the pin state: the untop text for pinned rows and the
            // top text for the rest.
            if (group.alert_switch == 1) {
                holder.delBtn.setText(R.string.discussion_untop);
            }
            else {
                holder.delBtn.setText(R.string.discussion_top);
            }
        }

        return convertView;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is compared as a character code. Each row maps to '↑' if pinned, otherwise
        // to the upper-cased first character of realPinyin, or '#' when that is null or empty, and
        // the first match wins. For example, sectionIndex 66 ('B') returns the first row whose
        // realPinyin starts with 'b' or 'B'; no match returns -1.
        int position;

        int count = discussions != null ? discussions.size() : 0;
        for (int i = 0; i < count; i++) {
            // 获取到联系人的首字母大写
            String catalog = discussions.get(i).realPinyin;
            if (MyApplication.getInstance().getString(R.string.project_team_need_follow)
                    .equals(catalog)) {
                catalog = "↑";
            }
            else {
                catalog = (catalog != null && !"".equals(catalog)) ? catalog.substring(0, 1) : "#";
            }

            // 获取到联系人目录名字的拼音进行检索直接返回检索的位置
            position = catalog.toUpperCase().charAt(0);
            if (position == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    /*
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public int getSectionForPosition(int position) {
        // This always returns 0, and getSections returns null, so no section array is offered to
        // the list.
        return 0;
    }

    /*
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list that some rows may be disabled, so it asks isEnabled for
        // each row. BaseAdapter's default isEnabled answers true for each row.
        return false;
    }
}
