/*
 * Backs a member picker list that works in single-select or multi-select mode. The full member
 * list is kept in data, sorted with MFMemComparator. While a search filter is active, getCount,
 * getItem and getView read a filtered copy in tempData instead. Selection is kept apart from the
 * rows, as selectedItem or as a list of user ids, so it survives filtering and re-sorting.
 * Checkbox changes are only forwarded to a listener with the row position, and the caller updates
 * the selection through addMultiSelectItem or delMultiSelectItem.
 */
package com.sellelor.tasksdk.ui.mf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.AvatarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MFMemSelectAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "MFMemSelectAdapter";
    private List<Member> data = new ArrayList<Member>();
    /**
     * Rebuilt from data only when setFilter is called; remove keeps it in step, but addAll does
     * not.
     */
    private List<Member> tempData = new ArrayList<Member>(0);  //保存搜索过滤后的数据
    /**
     * Placeholder row meaning no executor; its userId of 0 makes MFMemComparator sort it to the
     * top.
     */
    private Member noAssignMember;
    private Context context;
    private int itemResourceId;
    private Member selectedItem;
    /**
     * Selected user ids in multi-select mode; ids need not match any row in data.
     */
    private List<Long> selectedData = new ArrayList<Long>(0);
    private int backgroundColor;
    private OnCkbCheckedChangedListener checkListener;
    private boolean isFilter;
    private boolean isMultiSelect;
    private boolean showNoAssignItem;
    private boolean readOnlyMode;
    private MFMemComparator comparator;
    private Manifest mf;
    /**
     * Members listed here are drawn with a reduced alpha and the unchangeName label, have their
     * checkbox disabled, and show a toast when their row is clicked.
     */
    private long[] unchangeIds;
    private String unchangeName;
    /**
     * The default of 1 means unchanged members are not dimmed until setUnchangeBgAlpha is called.
     */
    private float unChangedBgAlpha = 1;   //未更改人员的背景透明度

    public MFMemSelectAdapter(Context ctx, int layoutId) {
        context = ctx;
        itemResourceId = layoutId;
        noAssignMember = createNoAssignMember(ctx);
        data = new ArrayList<Member>();
        tempData = new ArrayList<Member>();
        // Built with no manifest, so its manager-first step is skipped when this adapter sorts.
        comparator = new MFMemComparator(null);
    }

    public void setShowNoAssignItem(boolean showNoAssignItem) {
        this.showNoAssignItem = showNoAssignItem;
    }

    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    public void setUnchangeIds(long[] unchangeIds) {
        this.unchangeIds = unchangeIds;
    }

    public void setUnchangeName(String unchangeName) {
        this.unchangeName = unchangeName;
    }

    public void setUnchangeBgAlpha(float unChangedBgAlpha) {
        this.unChangedBgAlpha = unChangedBgAlpha;
    }
    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setCheckListener(OnCkbCheckedChangedListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setManifest(Manifest mf) {
        this.mf = mf;
    }

    @Override
    public int getCount() {
        if (isFilter) {
            return tempData.size();
        }
        return data.size();
    }

    @Override
    public Member getItem(int position) {
        // Out-of-range positions return null rather than throwing; the range is checked against
        // whichever list is currently shown.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return isFilter ? tempData.get(position) : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MemberViewHolder holder;

        // backgroundColor and the checkbox visibility are applied only when a row view is first
        // inflated, so setting them later does not change recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, null, false);
            holder = new MemberViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ts_mf_mem_select_item_view);
            holder.itemLayout.setBackgroundColor(backgroundColor);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.ts_common_item_avatar_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.ts_common_item_title_tv);
            holder.selectIv = (ImageView) convertView.findViewById(R.id.ts_common_item_select_iv);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.ts_common_item_select_box);
            holder.executorTv = (TextView) convertView.findViewById(R.id.ts_member_item_executor);
            holder.deptTv = (TextView) convertView.findViewById(R.id.ts_member_item_dept_tv);
            holder.positionTv = (TextView) convertView.findViewById(R.id.ts_member_item_position_tv);
            holder.subArea = convertView.findViewById(R.id.ts_common_item_sub_area);
            holder.selectBox.setVisibility(isMultiSelect?View.VISIBLE:View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        Member item = getItem(position);
        String titleName = item.userName;
        // The current user's row uses the formatted "me" string that wraps the user name.
        if (CacheManager.instance().getUserId() == item.userId) {
            titleName = context.getString(R.string.ts_search_member_me, item.userName);
        }
        holder.titleTv.setText(titleName);
        holder.deptTv.setText(item.deptName);
        holder.positionTv.setText(item.position);
        
        // The reduced alpha is applied only to members in unchangeIds; other rows are opaque.
        float rowAlpha = isInUnchangeIds(item.userId) ? unChangedBgAlpha : 1f;
        holder.titleTv.setAlpha(rowAlpha);
        holder.deptTv.setAlpha(rowAlpha);
        holder.positionTv.setAlpha(rowAlpha);
        
        boolean isExtraInfoEmpty = TxtUtil.isEmpty(item.deptName) && TxtUtil.isEmpty(item.position);
        holder.subArea.setVisibility(isExtraInfoEmpty ? View.GONE : View.VISIBLE);
        if(isNoAssignMember(item)) {
            holder.avatarIv.setImageResource(R.mipmap.ts_task_item_executor_default);
        } else {
            AvatarUtil.setAvatar(holder.avatarIv, item.avatarUrl, R.mipmap.ts_bitmap_default_avatar);
        }
        holder.avatarIv.setAlpha(rowAlpha);
        // When unchangeName is null the label keeps whatever text the view already had, including
        // text left over from a recycled row.
        if (unchangeName != null) {
        	holder.executorTv.setText(unchangeName);
        }
        holder.executorTv.setVisibility(isInUnchangeIds(item.userId)?View.VISIBLE:View.GONE);
        if (isMultiSelect) {
            holder.selectIv.setVisibility(View.GONE);
            holder.selectBox.setVisibility(readOnlyMode?View.GONE:View.VISIBLE);

            boolean isChecked = isInMultiSelectedData(item.userId);
            // The box is disabled for unchangeable members, and in read-only mode also for members
            // already checked; for example, a checked member in read-only mode cannot be
            // unchecked.
            boolean isEnabledUpdate = !isInUnchangeIds(item.userId) && !(isChecked && readOnlyMode);

            // The position is stored on the view so onCheckedChanged and onClick can find the row;
            // it indexes the list currently shown, which is the filtered one while filtering.
            holder.selectBox.setTag(R.id.ts_item_position_tag, position);
            holder.selectBox.setEnabled(isEnabledUpdate);
            holder.selectBox.setChecked(isChecked);
            holder.selectBox.setOnCheckedChangeListener(this);

            holder.itemLayout.setTag(R.id.ts_item_position_tag, position);
            holder.itemLayout.setOnClickListener(this);
        } else {
            // In single-select mode the tick marks the selected member, or the no-assign row when
            // nothing is selected.
            boolean visible = selectedItem != null ? selectedItem.userId == item.userId : isNoAssignMember(item);
            holder.selectIv.setVisibility(visible?View.VISIBLE:View.GONE);
            holder.selectBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void remove(Member item) {
        if (null == item) {
            return;
        }

        // Removal is by Member.equals, applied to both lists so the filtered view does not keep
        // showing the removed member.
        if (data.contains(item)) {
            data.remove(item);
        }
        if (isFilter && tempData.contains(item)) {
            tempData.remove(item);
        }

        notifyDataSetChanged();
    }

    public List<Member> getData() {
        // Returns the live list, so a caller changing it must call notifyDataSetChanged itself.
        return data;
    }

    public void setDataSet(List<Member> newData) {
        // Empty or null input is ignored and the old list stays. showNoAssignItem must already be
        // set, because the placeholder is only added here.
        if (TxtUtil.isEmpty(newData)) {
            return;
        }

        data.clear();
        data.addAll(newData);
        if (showNoAssignItem) {
            // Inserted before sorting; the comparator moves it to the top anyway because of its
            // userId of 0.
            data.add(0, noAssignMember);
        }
        Collections.sort(data, comparator);
        notifyDataSetChanged();
    }

    public void addAll(List<Member> newData) {
        if (TxtUtil.isEmpty(newData)) {
            return;
        }

        for (Member item : newData) {
            // Skips members already present by equals. The no-assign row is not added here, and
            // tempData is not refreshed.
            if (data.contains(item)) {
                continue;
            }

            data.add(item);
        }
        Collections.sort(data, comparator);
        notifyDataSetChanged();
    }

    public void setFilter(CharSequence prefix) {
        // An empty prefix turns filtering off, and tempData is left as it was.
        if (TextUtils.isEmpty(prefix)) {
            isFilter = false;
        } else {
            isFilter = true;
            tempData.clear();
            for (Member item : data) {
                if (TextUtils.isEmpty(item.userName)) {
                    continue;
                }

                // The name match is case-sensitive, while the pinyin match ignores case; for
                // example, the prefix "zh" matches the pinyin "ZHANGSAN" but not the name "Zhang".
                // Members with an empty userName never match.
                if (item.userName.contains(prefix) || (item.namePinyin != null
                        && item.namePinyin.toUpperCase().contains(prefix.toString().toUpperCase()))) {
                    tempData.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Views without the position tag are ignored.
        Integer position = (Integer) buttonView.getTag(R.id.ts_item_position_tag);
        if (position == null) {
            return;
        }
        if (checkListener != null) {
            // Only the position and the new state are reported; selectedData is not changed here.
            checkListener.onCheckedChange(buttonView, isChecked, position);
        }
    }

    @Override
    public void onClick(View v) {
        //判断是否点击未更改成员
        Integer position = (Integer) v.getTag(R.id.ts_item_position_tag);
        if (position == null) {
            return;
        }

        Member m = getItem(position);
        // Clicks on other rows do nothing here.
        if (isInUnchangeIds(m.userId)) {
            ToastUtil.showResultToast(context, context.getString(R.string.ts_mem_select_executor_not_change), false);
        }
    }

    public Member getSelectedItem() {
        return selectedItem;
    }

    /**
     * 设置选中的成员
     *
     * @param item 成员对象
     */
    public void setSelectedItem(Member item) {
        // Passing null, or any member whose userId equals the placeholder's, clears the selection,
        // which puts the tick back on the no-assign row.
        if (item != null && item.userId != noAssignMember.userId) {
            selectedItem = item;
        } else {
            selectedItem = null;
        }

        notifyDataSetChanged();
    }

    /**
     * 设置多选模式下默认被选中的成员
     *
     * @param defaultSelectData 被选中的成员id
     */
    public void setMultiSelectedData(long[] defaultSelectData) {
        // With null input the previous selection is kept and only a warning is logged.
        if (defaultSelectData == null) {
            LogUtil.w(TAG, "invalid param of defaultSelectData null");
            return;
        }

        selectedData.clear();
        for (long item : defaultSelectData) {
            selectedData.add(item);
        }

        notifyDataSetChanged();
    }

    /**
     * 添加多选成员选中列表
     *
     * @param selectedId 被选中的成员id
     */
    public void addMultiSelectItem(long selectedId) {
        if (selectedData.contains(selectedId)) {
            return;
        }

        selectedData.add(selectedId);
        notifyDataSetChanged();
    }

    /**
     * 添加多选成员选中列表
     *
     * @param selectedIds 被选中的成员id数组
     */
    public void addMultiSelectItems(long[] selectedIds) {
        // Duplicates, whether already selected or repeated in the array, are added once, and the
        // list redraws only when at least one new id was added.
        if (NumberUtil.isEmpty(selectedIds)) {
            return;
        }

        int count = 0;
        for (long item : selectedIds) {
            if (!selectedData.contains(item)) {
                selectedData.add(item);
                count += 1;
            }
        }
        if (count > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 删除多选成员选中列表
     *
     * @param selectedId 被选中的成员id
     */
    public void delMultiSelectItem(long selectedId) {
        if (!selectedData.contains(selectedId)) {
            return;
        }

        // Long.valueOf makes this call remove(Object) rather than remove(int index), which a
        // primitive long argument cannot select.
        selectedData.remove(Long.valueOf(selectedId));
        notifyDataSetChanged();
    }

    public boolean isInMultiSelectedData(long userId) {
        return selectedData.contains(userId);
    }
    /**
     * A null unchangeIds means no member is locked.
     */
    public boolean isInUnchangeIds(long userId) {
        if (unchangeIds == null) {
            return false;
        }
        return NumberUtil.contains(unchangeIds, userId);
    }

    /**
     * 获取多选模式下被选中的成员列表
     *
     * @return 返回成员列表
     */
    public List<Member> getMultiSelectedData() {
        // The result follows the sorted order of data, not the filtered list or the order of
        // selection. Selected ids with no member in data are left out.
        List<Member> selectedList = new ArrayList<Member>(selectedData.size());
        if (TxtUtil.isEmpty(selectedData)) {
            return selectedList;
        }

        for (Member item : data) {
            if (selectedData.contains(item.userId)) {
                selectedList.add(item);
            }
        }

        return selectedList;
    }

    public Member getItemById(long userId) {
        // Only the full list is searched, so filtering does not affect the lookup.
        if (TxtUtil.isEmpty(data)) {
            return null;
        }

        for (Member item: data) {
            if (item.userId == userId) {
                return item;
            }
        }
        return null;
    }

    private boolean isNoAssignMember(Member item) {
        // Any member with userId 0 counts as the placeholder, not only the instance created below.
        return item.userId == noAssignMember.userId;
    }

    private static Member createNoAssignMember(Context ctx) {
        Member member = new Member();
        member.userId = 0;
        member.userName = ctx.getString(R.string.ts_task_executor_empty_title);
        // Gives the placeholder a non-null pinyin so the filter and the pinyin comparison can
        // handle it.
        member.namePinyin = "AAA";
        member.userAccount = "";

        return member;
    }

    /**
     * Cached views of one row, attached to the row view as its tag so recycled rows skip
     * findViewById.
     */
    public static class MemberViewHolder {
        LinearLayout itemLayout;
        ImageView avatarIv;
        TextView titleTv;
        ImageView selectIv;
        CheckBox selectBox;
        TextView deptTv;
        TextView executorTv;  // 固定执行人
        TextView positionTv;
        View subArea;         //包含副标题区域
    }

    public interface OnCkbCheckedChangedListener {
        /**
         * position indexes the list currently shown, so while a filter is active it must be
         * resolved through getItem, not getData.
         */
        void onCheckedChange(CompoundButton buttonView, boolean isChecked, int position);
    }

}
