/*
 * Backs a list of task members that holds no duplicates, is sorted by MemberListComparator, and
 * supports an optional name filter and an optional cap on visible rows. Members enter through
 * setData, addAll or insert, and each of these re-sorts the full list data.
 * setFilter(CharSequence) copies matching members from data into tempData and switches getCount,
 * getItem, getView and removeItem over to that copy. The cap from setShowCount applies to
 * whichever list is active. Only setFilter(CharSequence) rebuilds tempData, so members added while
 * a filter is on show up in it only after the next filter call.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.comparator.MemberListComparator;
import com.sellelor.tasksdk.util.AvatarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MemberListAdapter extends BaseAdapter
{
    private Context context;
    private Manifest mf;
    private List<Member> data;
    /**
     * Filtered copy of data, read instead of data while isFilter is true.
     */
    private List<Member> tempData;
    /**
     * Row cap, where -1 means no cap; for example, with showCount 3 and 10 members, getCount
     * returns 3.
     */
    private int showCount = -1;
    private boolean isFilter;
    private MemberListComparator comparator;

    public MemberListAdapter(Context context, Manifest mf) {
        this.context = context;
        this.mf = mf;
        this.data = new ArrayList<Member>();
        this.tempData = new ArrayList<Member>();
        // managerId falls back to 0 without a manifest; the comparator receives both this id and
        // the current user's id.
        long managerId = mf != null ? mf.getManagerId() : 0;
        long userId = CacheManager.instance().getUserId();
        this.comparator = new MemberListComparator(managerId, userId);
    }

    /**
     * Clears the list, then merges the new members. On a null or empty list, addAll returns early,
     * so the clear is followed by its own notifyDataSetChanged.
     */
    public void setData(List<Member> userList) {
        data.clear();
        addAll(userList);
        notifyDataSetChanged();
    }

    public void addAll(List<Member> userList) {
        if (TxtUtil.isEmpty(userList)) {
            return;
        }

        // Duplicates are judged by Member equality through contains, so a member already held is
        // skipped and not replaced by the newer object.
        for (Member mem : userList) {
            if (data.contains(mem)) {
                continue;
            }

            data.add(mem);
        }

        // Sorting the whole list after merging keeps data ordered, whatever order the input came
        // in.
        Collections.sort(data, comparator);
        notifyDataSetChanged();
    }

    public void insert(Member member) {
        if (member == null) {
            return;
        }

        if (data.contains(member)) {
            return;
        }

        data.add(member);
        Collections.sort(data, comparator);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: with showCount 5 and the filter on, a tempData of 2 gives 2; with no filter, a
        // data list of 30 gives 5.
        if (!isFilter) {
            if (getShowCount() != -1 && data.size() > getShowCount()) {
                return getShowCount();
            }
            return data.size();
        } else {
            if (getShowCount() != -1 && tempData.size() > getShowCount()) {
                return getShowCount();
            }
            return tempData.size();
        }
    }

    @Override
    public Member getItem(int position) {
        // Bounds come from getCount, so under a cap any position at or past the cap yields null
        // even when the list holds more.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        if (isFilter) {
            return tempData.get(position);
        }

        return data.get(position);
    }

    public Member removeItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }

        Member item;
        if (isFilter) {
            // the position refers to the filtered list, so remove the same member from the full list
            item = tempData.remove(position);
            data.remove(item);
        } else {
            item = data.remove(position);
        }
        notifyDataSetChanged();
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are removed or re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ts_task_list_member_item, null);
            holder.avatar = convertView.findViewById(R.id.ts_common_item_avatar_iv);
            holder.title = convertView.findViewById(R.id.ts_common_item_title_tv);
            holder.creator = convertView.findViewById(R.id.ts_task_list_member_item_creater);
            holder.dept = convertView.findViewById(R.id.ts_member_item_dept_tv);
            holder.position = convertView.findViewById(R.id.ts_member_item_position_tv);
            holder.subArea = convertView.findViewById(R.id.ts_common_item_sub_area);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Member item;
        // Indexes the active list directly, without getItem's bounds check; the list view asks
        // only for positions below getCount.
        if (isFilter) {
            item = tempData.get(position);
        } else {
            item = data.get(position);
        }

        String titleName = item.userName;
        // The current user's row shows a formatted string built around their name.
        if (CacheManager.instance().getUserId() == item.userId) {
            titleName = context.getString(R.string.ts_search_member_me, item.userName);
        }

        holder.title.setText(titleName);
        holder.avatar.setTag(item.avatarUrl);
        holder.dept.setText(item.deptName);
        holder.position.setText(item.position);

        if (item.avatarUrl == null || holder.avatar.getTag().equals(item.avatarUrl)) {
            AvatarUtil.setMemberAvatar(holder.avatar, item);
        }

        // The department/position line is hidden only when both values are empty.
        int subAreaVisibility = TxtUtil.isEmpty(item.deptName) && TxtUtil.isEmpty(item.position) ? View.GONE : View.VISIBLE;
        holder.subArea.setVisibility(subAreaVisibility);

        // Marks the manifest's manager. Without a manifest, no row is marked.
        holder.creator.setVisibility(mf != null && item.userId == mf.getManagerId() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public List<Member> getData() {
        return data;
    }

    public List<Member> getTempData() {
        return tempData;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public Member getMemberById(int userId) {
        // Searches only the full list and ignores any active filter.
        for (Member member : data) {
            if (member.userId == userId) {
                return member;
            }
        }
        return null;
    }

    public void removeMemberById(long userId) {
        // Removes the first match from data and, while a filter is on, also from tempData,
        // notifying after each removal.
        Iterator<Member> iterator = data.iterator();
        while (iterator.hasNext()) {
            Member member = iterator.next();
            if (userId == member.userId) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
        if (isFilter) {
            iterator = tempData.iterator();
            while (iterator.hasNext()) {
                Member member = iterator.next();
                if (userId == member.userId) {
                    iterator.remove();
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        // Does not notify, so the new cap takes effect on the next redraw.
        this.showCount = showCount;
    }

    public void setFilter(CharSequence filterStr) {
        // An empty query turns filtering off and leaves tempData as it was. Otherwise a member
        // matches when userName contains the query as typed, or namePinyin contains it ignoring
        // case; for example, "zh" matches pinyin "Zhang" because "ZHANG" contains "ZH". Members
        // with an empty userName never match.
        if (TextUtils.isEmpty(filterStr)) {
            isFilter = false;
        } else {
            isFilter = true;
            tempData.clear();
            for (Member member : data) {
                if (!TextUtils.isEmpty(member.userName)) {
                    if (member.userName.contains(filterStr) || member.namePinyin.toUpperCase().contains(filterStr.toString().toUpperCase())) {
                        tempData.add(member);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setFilter(boolean isFilter) {
        // Flips the mode without rebuilding tempData or notifying.
        this.isFilter = isFilter;
    }

    /**
     * Caches a row's child views in the row's tag, so reused rows skip findViewById.
     */
    public static class ViewHolder
    {
        CircleImageView avatar;
        TextView title;
        TextView creator;
        TextView dept;
        TextView position;
        View subArea;
    }
}
