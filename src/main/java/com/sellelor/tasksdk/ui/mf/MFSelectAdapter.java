/*
 * Feeds the manifest picker's ExpandableListView from one sorted list of top-level ILocal items. A
 * Manifest is a group with no children, while an IParent item such as a Folder supplies its own
 * children. setDataSet replaces and sorts the list, setSelectedItem stores the manifest to
 * highlight, and both trigger a redraw. A row is marked selected when its Manifest uid equals the
 * selected item's uid. Group and child ids are simply positions.
 */
package com.sellelor.tasksdk.ui.mf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellelor.base.log.CrashHandler;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.IParent;
import com.sellelor.tasksdk.core.entity.Manifest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * ExpandableList展示适配器
 */
public class MFSelectAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Never null; setDataSet refills it in place.
     */
    private List<ILocal> dataList;
    private MFListComparator comparator;
    /**
     * Matched by uid rather than by reference, so a manifest rebuilt from an intent extra still
     * highlights its row.
     */
    private Manifest selectedItem; // 用户选择项

    private static final int GROUP_TYPE_MANIFEST = 0;
    private static final int GROUP_TYPE_FOLDER = 1;


    public MFSelectAdapter(Context context) {
        this.context = context;
        this.comparator = new MFListComparator();
        this.dataList = new ArrayList<>(0);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift whenever setDataSet re-sorts, so they cannot be stable.
        return false;
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    /* 子节点相关方法 */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Only IParent groups report children. Manifests, and a null group from a bad position,
        // report 0 and so never expand.
        Object obj = getGroup(groupPosition);
        if (obj instanceof IParent) {
            return ((IParent<? extends ILocal>) obj).getChildCount();
        }
        else {
            return 0; // 相当于直接截断
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        MFViewHolder holder;
        if (convertView == null) {
            holder = new MFChildHolder();
            convertView = holder.createItemView(context);
        } else {
            // A recycled view supplies its holder from its tag instead of building a new one.
            holder = (MFViewHolder) convertView.getTag();
        }

        Object childItem = getChild(groupPosition, childPosition);
        // A null child leaves the recycled view with whatever it last showed.
        if (childItem == null) {
            LogUtil.e(CrashHandler.TAG,
                    "getChildView->invalid item null at gPos = %d, childPos = %d",
                    groupPosition, childPosition);
            return convertView;
        }

        // Only Manifest children get the boolean overload. For example, with selected uid "a", a
        // child whose uid is "a" binds true and others bind false; non-manifest children use the
        // three-argument overload.
        if (selectedItem != null) {
            if (childItem instanceof Manifest) {
                if (selectedItem.uid.equals(((Manifest) childItem).uid)) {
                    holder.setItemValue(childItem, true);
                }
                else {
                    holder.setItemValue(childItem, false);
                }
            }
            else {
                holder.setItemValue(childItem,0,0);
            }
        }
        else {
            holder.setItemValue(childItem,0,0);
        }
        // Children always get the expanded background, setting them apart from collapsed groups.
        convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_mf_item_expand_bg));
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object obj = getGroup(groupPosition);
        if (obj instanceof IParent) {
            return ((IParent<? extends ILocal>) obj).getChild(childPosition);
        }
        else {
            LogUtil.w(CrashHandler.TAG, "get child failed, unexpected group item:%s", obj);
            return null;
        }
    }

    /* 组节点相关方法 */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Guards the list index: with 3 items, position 3 or -1 returns null instead of throwing.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            LogUtil.w(CrashHandler.TAG, "get group failed, invalid position:%d", groupPosition);
            return null;
        }
        return dataList.get(groupPosition);
    }

    @Override
    public View getGroupView(int position, boolean isExpand, View convertView, ViewGroup parent) {
        MFViewHolder holder;
        if (convertView == null) {
            holder = new MFViewHolder();
            convertView = holder.createItemView(context);
        } else {
            holder = (MFViewHolder) convertView.getTag();
        }

        Object groupItem = getGroup(position);
        if (selectedItem != null) {
            if (groupItem instanceof Manifest) {
                if (selectedItem.uid.equals(((Manifest) groupItem).uid)) {
                    holder.setItemValue(groupItem, true);
                }
                else {
                    holder.setItemValue(groupItem, false);
                }
            }
            else {
                holder.setItemValue(groupItem,0,0);
            }
        }
        else {
            holder.setItemValue(groupItem,0,0);
        }

        // 展开状态改变颜色
        if (isExpand && groupItem instanceof IParent) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_common_split_color));

            holder.showBtn.setImageResource(R.mipmap.ts_common_hide_btn);
            if (groupItem instanceof Folder) {
                holder.menuBtn.setVisibility(View.GONE);
            }
            else {
                holder.menuBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.showBtn.setImageResource(R.mipmap.ts_common_show_btn);
            holder.menuBtn.setVisibility(View.GONE);

            convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_common_bg_color));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /* 自定义方法 */

    public void setDataSet(Collection<? extends ILocal> list) {
        // A null list keeps the current data and does not redraw.
        if (list == null) {
            LogUtil.e(CrashHandler.TAG, "setDataSet->Invalid dataSet null");
            return;
        }

        dataList.clear();
        dataList.addAll(list);
        // Group positions, and thus group ids, follow the comparator's order rather than the order
        // received.
        Collections.sort(dataList, comparator);

        LogUtil.i(CrashHandler.TAG, "setDataSet->size: %d", list.size());
        this.notifyDataSetChanged();
    }

    public Manifest getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Manifest item) {
        this.selectedItem = item;
        // Redraw so the highlight moves to the new selection's row.
        notifyDataSetChanged();
    }
}
