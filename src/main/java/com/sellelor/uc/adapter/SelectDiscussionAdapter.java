/*
 * Backs a discussion picker list in either single-select or multi-select mode, with the mode fixed
 * at construction. setData appends and sorts the discussions, then rebuilds checkedList, a
 * parallel list of per-row states: 0 unchecked, 1 checked, 2 default-checked from the IDs given to
 * the constructor. CheckItem and unCheckItem change those states through getPosition, and getView
 * reads them to draw the checkbox. getView also shows a letter header when a row's initial differs
 * from the previous row's, and getPositionForSection maps an index-bar character to the first
 * matching row. clear drops the list, the states and the context, and setData restores them.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DiscussionDAO;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectDiscussionAdapter extends ArrayAdapter<Discussion> implements SectionIndexer {

    private Context mContext;
    /**
     * Null until the first setData and again after clear; getCount, getPosition and
     * getPositionForSection treat null as empty.
     */
    private List<Discussion> discussions;
    private Discussion selectedDiscussion;// 单选时选择的群组
    /**
     * Indexed like discussions, so entry i is the state of row i; it is only valid while it has
     * been rebuilt after the latest sort.
     */
    private List<Integer> checkedList = new ArrayList<>();
    private DiscussionDAO discussionDAO;
    private boolean isMultiSelectMode; // 是否是多选模式
    /**
     * IDs whose rows start in state 2; may be null, which means none.
     */
    private int[] selDefaultGroupIDs;//原始的默认选中的群id

    /**
     * textViewResourceId only reaches ArrayAdapter, whose own storage goes unused because getCount
     * and getItem read discussions; getView inflates its own layouts chosen by multiFlag.
     */
    public SelectDiscussionAdapter(Context context, int textViewResourceId, boolean multiFlag, int[] selDefaultGroupIDs) {
        super(context, textViewResourceId);
        mContext = context;
        discussionDAO = AppFactory.getDiscussionDAO();
        isMultiSelectMode = multiFlag;
        this.selDefaultGroupIDs = selDefaultGroupIDs;
    }

    public List<Discussion> getData() {
        return discussions;
    }

    public Discussion getSelectedDiscussion() {
        return selectedDiscussion;
    }

    public List<Integer> getCheckedArray() {
        return checkedList;
    }

    public void setSelectedDiscussion(Discussion discus) {
        selectedDiscussion = discus;
    }

    public void setData(List<Discussion> list) {
        // Recreates the list after clear has set it to null.
        if (discussions == null) {
            this.discussions = new ArrayList<>();
        }
        // Re-read because clear nulls mContext, which getView needs for inflating and string
        // lookups.
        mContext = getContext();
        List<Discussion> tmp = (list == null ? new ArrayList<Discussion>(0) : list);
        // Appends rather than replaces, so passing the same items twice lists them twice; a null
        // list adds nothing but still re-sorts and rebuilds.
        discussions.addAll(tmp);
        Collections.sort(discussions);
        // Rebuilding resets every user check (1) back to 0 or 2, because positions change after
        // sorting.
        initCheckedArray();
        notifyDataSetChanged();
    }

    /**
     * 初始化选择数组
     */
    public void initCheckedArray() {
        // Example: default IDs {7} and sorted discussions with IDs [3, 7] produce states [0, 2].
        if (discussions != null) {
            int count = discussions.size();
            checkedList = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int discId = discussions.get(i).ID;
                if (isDefaultChecked(discId)) {
                    checkedList.add(i, 2);// 2默认选中
                } else {
                    checkedList.add(i, 0);// 0未选中1选中
                }
            }
        }
    }

    /**
     * 判断是否默认选中
     */
    public boolean isDefaultChecked(int discID) {
        boolean flag = false;
        // Linear scan over the default IDs; a null array gives a count of 0, so nothing is
        // default-checked.
        int count = selDefaultGroupIDs != null ? selDefaultGroupIDs.length : 0;
        for (int i = 0; i < count; i++) {
            if (discID == selDefaultGroupIDs[i]) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void clear() {
        // After this, getCount returns 0 and getPosition returns -1, so CheckItem and unCheckItem
        // make no change until setData runs again.
        if (discussions != null) {
            discussions.clear();
            discussions = null;
        }
        checkedList = null;
        mContext = null;
        System.gc();
    }

    public void unCheckItem(Discussion disc) {
        // Matches by equals through getPosition; -1 (absent or null) leaves the states untouched.
        // It also overwrites a default state 2, and the caller must call notifyDataSetChanged to
        // redraw.
        int index = getPosition(disc);
        if (index >= 0) {
            checkedList.set(index, 0); // 0:不选中item
        }
    }

    public void CheckItem(Discussion disc) {
        // Same lookup as unCheckItem but stores 1, replacing a default state 2 as well.
        int index = getPosition(disc);
        if (index >= 0) {
            checkedList.set(index, 1); // 1:选中item
        }
    }

    @Override
    public int getCount() {
        return discussions != null ? discussions.size() : 0;
    }

    public int getMemberCount(int discuss_id) {
        // Runs a DAO query on every call; on success the body is cast to an int[] of member IDs
        // and its length is returned, otherwise 0.
        ReturnMessage ms = discussionDAO.queryDiscussionMembers(discuss_id);
        if (ms.isSuccessFul()) {
            return ((int[]) ms.body).length;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across re-sorts.
        return position;
    }

    @Override
    public Discussion getItem(int position) {
        // Out-of-range positions give null, which getView checks before binding.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return discussions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        DiscussionHolder holder;
        Discussion discussion = getItem(position);

        // Recycled rows always match the current layout because the mode never changes after
        // construction.
        if (v == null) {
            holder = new DiscussionHolder();

            // multi-select layout has a checkbox, the single-select layout has none
            if (isMultiSelectMode) {
                v = LayoutInflater.from(mContext).inflate(R.layout.project_team_multi_select_items, null);
                // Only the multi-select layout sets checkBox; it stays null otherwise, which is
                // why the state switch below runs only in multi-select mode.
                holder.checkBox = (CheckBox) v.findViewById(R.id.check_ck);
            } else {
                v = LayoutInflater.from(mContext).inflate(R.layout.addressbook_discussion_items, null);
            }

            holder.catalogTV = (TextView) v.findViewById(R.id.swipe_item_head_tv);
            holder.catalogArea = (RelativeLayout) v.findViewById(R.id.swipe_item_head);

            holder.projectAvatarArea = v.findViewById(R.id.common_avatar_area);
            holder.projectAvatarIV = (ImageView) v.findViewById(R.id.common_portrait_iv);

            holder.multiAvatarArea = v.findViewById(R.id.common_group_avatar);
            holder.ownerAvatarIV = (ImageView) v.findViewById(R.id.group_owner_avatar);
            holder.firstMemAvatarIV = (ImageView) v.findViewById(R.id.group_first_member_avatar);

            holder.groupNameTV = (TextView) v.findViewById(R.id.contact_group_item_tv);
            holder.groupCountTV = (TextView) v.findViewById(R.id.contact_group_item_count_tv);
            v.setTag(R.id.tag_group, holder);
        } else {
            // The holder is stored under the R.id.tag_group key, and the name width is reset to
            // WRAP_CONTENT before rebinding.
            holder = (DiscussionHolder) v.getTag(R.id.tag_group);
            holder.groupNameTV.setText("");
            holder.groupNameTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.groupNameTV.setLayoutParams(holder.groupNameTV.getLayoutParams());
        }

        if (discussion != null) {
            // The header is the upper-cased first character of realPinyin, or empty when the
            // pinyin is null or empty.
            String catalog = "";
            if (discussion.realPinyin != null && discussion.realPinyin.length() > 0) {
                catalog = discussion.realPinyin.substring(0, 1).toUpperCase();
            }

            // following the project group
            if (mContext.getString(R.string.project_team_need_follow).equals(discussion.realPinyin)) {
                // The special follow-group pinyin is used whole as its header instead of its first
                // letter.
                catalog = discussion.realPinyin;
            }

            // header
            if (position == 0) {
                // The first row always shows its header.
                holder.catalogArea.setVisibility(View.VISIBLE);
                holder.catalogTV.setVisibility(View.VISIBLE);
                holder.catalogTV.setText(catalog);
            } else {
                // Example: "apple" followed by "bob" gives A then B, so B's header shows; "apple"
                // followed by "avocado" gives A and A, so the second header is hidden.
                Discussion preDisc = getItem(position - 1);
                String prevCatalog = "";
                if (preDisc.realPinyin != null && preDisc.realPinyin.length() > 0) {
                    prevCatalog = preDisc.realPinyin.substring(0, 1).toUpperCase();
                }
                // When the current row is the special group, preCatalog takes the current value,
                // so that row's header appears only at position 0.
                String preCatalog = mContext.getString(R.string.project_team_need_follow).equals(discussion.realPinyin)
                        ? discussion.realPinyin : prevCatalog;

                if (catalog.equals(preCatalog)) {
                    holder.catalogArea.setVisibility(View.GONE);
                    holder.catalogTV.setVisibility(View.GONE);
                } else {
                    holder.catalogArea.setVisibility(View.VISIBLE);
                    holder.catalogTV.setVisibility(View.VISIBLE);
                    holder.catalogTV.setText(catalog);
                }
            }

            // 普通项目组: 独有一个头像；群聊/讨论组: 多个头像
            if (discussion.isProjectGroup()) {
                holder.projectAvatarArea.setVisibility(View.VISIBLE);
                holder.multiAvatarArea.setVisibility(View.GONE);
                AvatarUtil.setProjectAvatar(holder.projectAvatarIV, discussion.avatarUrl);
            } else {
                // A comma in avatarUrl means several URLs, which selects the multi-avatar area;
                // one URL selects the single area; null selects the multi area with empty images.
                if (discussion.avatarUrl != null) {
                    if (discussion.avatarUrl.contains(",")) {
                        holder.projectAvatarArea.setVisibility(View.GONE);
                        holder.multiAvatarArea.setVisibility(View.VISIBLE);
                    } else {
                        holder.projectAvatarArea.setVisibility(View.VISIBLE);
                        holder.multiAvatarArea.setVisibility(View.GONE);
                    }
                } else {
                    holder.projectAvatarArea.setVisibility(View.GONE);
                    holder.multiAvatarArea.setVisibility(View.VISIBLE);
                    AvatarUtil.setMultiChatAvatar(holder.ownerAvatarIV, holder.firstMemAvatarIV, null);
                }
                // Runs for every non-project row and receives both the multi and single image
                // views, whichever area is visible.
                AvatarUtil.setMultiChatAvatar(holder.ownerAvatarIV, holder.firstMemAvatarIV, holder.projectAvatarIV,
                        discussion.avatarUrl, discussion.ID);
            }

            holder.groupNameTV.setText(discussion.name);
            // Example: a count of 5 is shown as "(5)".
            holder.groupCountTV.setText("(" + discussion.count + ")");

            if (isMultiSelectMode) {
                // checked
                switch (checkedList.get(position)) {
                    case 0:// unchecked icon
                        holder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                        holder.checkBox.setChecked(false);
                        break;
                    case 1:// checked icon
                        holder.checkBox.setBackgroundResource(R.drawable.app_radio_checked);
                        holder.checkBox.setChecked(true);
                        break;
                    case 2:// default checked icon
                        holder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                        holder.checkBox.setChecked(true);
                        break;
                }
            }
        }
        return v;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With false, ListView asks isEnabled for each position instead of assuming that every row
        // is enabled.
        return false;
    }

    @Override
    public int getPosition(Discussion disc) {
        // Searches this adapter's own list rather than ArrayAdapter's storage; a null item or a
        // null list gives -1.
        int index = -1;
        if (disc != null) {
            index = (discussions != null) ? discussions.indexOf(disc) : -1;
        }
        return index;
    }

    public boolean isAlreadyChecked(int disID) {
        // Reads the shared selection store, not checkedList; entries that are not Discussion are
        // skipped and matching is by ID.
        List checkedList = SelectedDataStore.getIntance().getCheckedUIData();
        if (VerifyUtil.isNullOrEmpty(checkedList)) {
            return false;
        }

        for (Object obj : checkedList) {
            if (obj instanceof Discussion) {
                if (((Discussion) obj).ID == disID) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; only getPositionForSection does real work.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // The section int is compared as a character. Example: 'B' (66) returns the first row
        // whose pinyin starts with b or B; the follow group maps to '↑' and null or empty pinyin
        // maps to '#'. Returns -1 when no row matches.
        int count = discussions != null ? discussions.size() : 0;

        for (int i = 0; i < count; i++) {
            String pinyin = discussions.get(i).realPinyin;
            String sortStr = "#";
            // Uses the application context, so this still works after clear has nulled mContext.
            if (MyApplication.getInstance().getString(R.string.project_team_need_follow).equals(pinyin)) {
                sortStr = "\u2191";
            } else if (pinyin != null && !"".equals(pinyin)) {
                sortStr = pinyin.substring(0, 1);
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Caches the row's views; in single-select mode checkBox stays null.
     */
    public static class DiscussionHolder {
        public RelativeLayout catalogArea;
        public TextView catalogTV;

        // project group avatar only one: common_avatar_area
        public View projectAvatarArea;
        public ImageView projectAvatarIV;

        // multi chat group avatar: common_group_avatar
        public View multiAvatarArea;
        public ImageView ownerAvatarIV;
        public ImageView firstMemAvatarIV;

        public TextView groupNameTV;
        public TextView groupCountTV;
        public CheckBox checkBox;
    }

}
