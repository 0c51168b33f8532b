/*
 * Backs a ListView that mixes category header rows and task rows in one flat list, where each
 * category row is followed by its tasks. Two lists are kept: dataList holds every row, and
 * tempData holds the "only mine" subset used while the filter is on. Every add method updates
 * dataList and, in filter mode, also inserts the filtered items into tempData; getCount, getItem
 * and the lookups read whichever list isFilter selects. getView chooses among three view types and
 * binds through view holders. It tags the star and complete checkboxes and the smart-add button
 * with the row position, so shared listeners can report which row changed to the task or category
 * listener. A drag position hides one row.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务列表项Adapter
 */
public class BaseTaskListAdapter extends BaseAdapter {

    public static final String TAG = BaseTaskListAdapter.class.getSimpleName();

    /** 分类条目 */
    public static final int VIEW_TYPE_CATEGORY = 0;
    /** 未完成任务条目 */
    public static final int VIEW_TYPE_UNCOMPLETE_TASK = 1;
    /** 已完成任务条目 */
    public static final int VIEW_TYPE_COMPLETE_TASK = 2;

    /** 分类/任务数据列表 */
    private List<Object> dataList;
    /**
     * Kept current only while isFilter is true. setFilterOnlyMe rebuilds it from dataList each
     * time the filter is turned on.
     */
    private List<Object> tempData = new ArrayList<Object>(0);

    /** 数据列表中已选项 */
    public List<Integer> selectPosition = new ArrayList<Integer>(5);

    /** 分类条目资源ID */
    public int groupResourceId;
    /** 任务条目资源ID */
    public int itemResourceId;
    /** 任务列表分类类型 */
    public int groupByType;
    /** 上下文环境 */
    public Context context;
    /** 是否编辑模式：在编辑模式下，完成复选框用作选择框 */
    public boolean isEdit;
    /** 是否显示用户头像 */
    private boolean showAvatar;
    /** 是否显示分类分割线 */
    private boolean showCategoryLine;
    /** 是否显示任务执行人所在MF */
    private boolean showMfName;
    /** 任务条目背景色 */
    private int itemBgColor;
    /** 是否过滤只看我的 */
    private boolean isFilter;
    /** 是否只读模式 */
    private boolean isReadOnlyMode;

    /** 拖动位置 */
    private int dragPosition = -1;

    /** 任务条目监听 */
    public TaskItemListener.OnTaskItemClickListener taskListener;
    /** 分类条目监听 */
    public TaskItemListener.OnCategoryItemClickListener categoryListener;

    /** "星标"复选框选中监听：当任务页面点击"星标"时更新状态 */
    private CompoundButton.OnCheckedChangeListener starCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from the tag getTaskView sets on each bind, so a recycled
            // checkbox reports the row it shows now; untagged views are ignored.
            Integer position = (Integer)buttonView.getTag(R.id.ts_item_position_tag);
            if (position == null) {
                LogUtil.w(TAG, "onStarCheck->invalid tag of position null");
                return;
            }
            if (null != taskListener) {
                taskListener.onStarCheckedChanged(buttonView, isChecked, position);
            }
        }

    };

    /** "完成"复选框选中监听：当任务页面点击"完成"时更新状态 */
    private CompoundButton.OnCheckedChangeListener completeCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer position = (Integer)buttonView.getTag(R.id.ts_item_position_tag);
            if (position == null) {
                LogUtil.w(TAG, "onCompleteCheck->invalid tag of position null");
                return;
            }
            if (null != taskListener) {
                taskListener.onCompleteCheckedChanged(buttonView, isChecked, position);
            }
        }
    };

    /** 智能任务单击监听 */
    private View.OnClickListener smartBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getCategoryView clears this tag to null when a category hides its button, so clicks
            // on such a view are dropped here.
            Integer position = (Integer)v.getTag(R.id.ts_item_position_tag);
            if (position == null) {
                LogUtil.w(TAG, "onCompleteCheck->invalid tag of position null");
                return;
            }
            if (null != categoryListener) {
                categoryListener.onSmartAddBtnClick(v, position);
            }
        }
    };

    /**
     * <p>构造</p>
     * 
     * @param context 上下文环境
     * @param itemResourceId 任务条目资源ID
     * @param groupByType 任务列表分类类型
     * @param groupResourceId 分类条目资源ID
     */
    public BaseTaskListAdapter(Context context, int itemResourceId, int groupByType, int groupResourceId) {
        this.context = context;
        this.itemResourceId = itemResourceId;
        this.groupResourceId = groupResourceId;
        this.groupByType = groupByType;
        dataList = new ArrayList<Object>();
        // Avatars are shown and the task row background is white until changed.
        showAvatar = true;
        itemBgColor = context.getResources().getColor(R.color.white);
    }

    public BaseTaskListAdapter(Context context, int itemResourceId, int groupByType) {
        // Falls back to the default category row layout.
        this(context, itemResourceId, groupByType, R.layout.ts_task_group_item);
    }

    /**
     * 添加节点
     * 
     * @param node 一条项目信息
     */
    public void add(Object node) {
        if (node == null) {
            return;
        }
        // The full list always receives the node. In filter mode tempData gets it as well, unless
        // it is an uncompleted task of another executor.
        if (isFilter) {
            // Wrapping the node lets a single item pass through the same onlyMine rule as bulk
            // adds.
            tempData.addAll(onlyMine(Collections.singletonList(node)));
        }
        dataList.add(node);
        notifyDataSetChanged();
    }

    /**
     * 添加所有节点
     * 
     * @param items 大量项目信息集
     */
    public void addAll(Collection<?> items) {
        if (TxtUtil.isEmpty(items)) {
            return;
        }
        if (isFilter) {
            tempData.addAll(onlyMine(items));
        }
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 添加分组任务(用于任务列表展示)
     * 
     * @param items 任务列表，以{@link Category}为Key
     */
    public void add(Map<Category, List<Task>> items) {
        if (items == null) {
            return;
        }
        // Sorting by Category's natural order fixes the order in which new categories are
        // appended. A category already in the list keeps its place.
        List<Category> categoryList = new ArrayList<Category>(items.keySet());
        Collections.sort(categoryList);

        for (int i = 0; i < categoryList.size(); i++) {
            Category key = categoryList.get(i);
            // In filter mode tempData gets only the incoming tasks the "only mine" view keeps.
            if (isFilter) {
                // Categories are matched by equals. For a category already present, its incoming
                // tasks go right after its header, ahead of the tasks it already has.
                if (tempData.contains(key)) {
                    int pos = tempData.indexOf(key);
                    tempData.addAll(pos + 1, onlyMine(items.get(key)));
                } else {
                    tempData.add(key);
                    tempData.addAll(onlyMine(items.get(key)));
                }
            }
            // Example: dataList [C1, t1] plus {C1: [t2], C2: [t3]} becomes [C1, t2, t1, C2, t3].
            if (dataList.contains(key)) {
                int pos = dataList.indexOf(key);
                dataList.addAll(pos + 1, items.get(key));
            } else {
                dataList.add(key);
                dataList.addAll(items.get(key));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Works like add(Map) but keeps the map's own key order. In dataList, tasks for a category
     * already present are appended at the very end of the list, not after its header; tempData
     * still inserts them after the header. Example: dataList [C1, t1, C2, t2] plus {C1: [t3]}
     * becomes [C1, t1, C2, t2, t3].
     */
    public void addNoSort(Map<Category, List<Task>> items) {
        if (items == null) {
            return;
        }
        List<Category> categoryList = new ArrayList<Category>(items.keySet());
        for (int i = 0; i < categoryList.size(); i++) {
            Category key = categoryList.get(i);
            if (isFilter) {
                if (tempData.contains(key)) {
                    int pos = tempData.indexOf(key);
                    tempData.addAll(pos + 1, onlyMine(items.get(key)));
                } else {
                    tempData.add(key);
                    tempData.addAll(onlyMine(items.get(key)));
                }
            }
            if (dataList.contains(key)) {
                int pos = dataList.size();
                dataList.addAll(pos, items.get(key));
            } else {
                dataList.add(key);
                dataList.addAll(items.get(key));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 添加任务到已存在的分组下
     * 
     * @param categroy 任务所属分组
     * @param task 任务项
     */
    public void add(Category categroy, Task task) {
        // A task for a known category goes right after its header. For a new category, the header
        // and the task are appended at the end.
        if (isFilter) {
            if (tempData.contains(categroy)) {
                int pos = tempData.indexOf(categroy);
                tempData.addAll(pos + 1, onlyMine(Collections.singletonList(task)));
            } else {
                tempData.add(categroy);
                tempData.addAll(onlyMine(Collections.singletonList(task)));
            }
        }
        if (dataList.contains(categroy)) {
            int pos = dataList.indexOf(categroy);
            // Inserting at pos + 1 makes the new task the first row of its group.
            dataList.add(pos + 1, task);
        } else {
            dataList.add(categroy);
            dataList.add(task);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        // The full list is always cleared. In filter mode tempData is cleared as well.
        if (isFilter) {
            tempData.clear();
        }
        dataList.clear();
        notifyDataSetChanged();
        LogUtil.i(TAG, "clear");
    }

    @Override
    public int getCount() {
        // While filtered, ListView positions are indices into tempData, not dataList.
        if (isFilter) {
            return tempData.size();
        }
        else {
            return dataList.size();
        }
    }

    public List<Object> getData() {
        if (isFilter) {
            return tempData;
        }
        else {
            return dataList;
        }
    }

    /**
     * Replaces only the list now in effect; the other list is left as is. The caller's list object
     * itself becomes the backing list. A null argument keeps the current list but still refreshes.
     */
    public void setData(List<Object> list) {
        if (list != null) {
            if (isFilter) {
                tempData = list;
            }
            else {
                dataList = list;
            }
        }
        notifyDataSetChanged();
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setShowMfName(boolean showMfName) {
        this.showMfName = showMfName;
    }

    public void setReadOnlyMode(boolean readOnly) {
        this.isReadOnlyMode = readOnly;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which isEnabled treats as disabled and getItemViewType
        // treats as a category row.
        if (position < 0 || position >= getCount()) {
            LogUtil.w(TAG, "getItem->invalid param of position: %d, current size: %d", position, getCount());
            return null;
        }
        if (isFilter) {
            return tempData.get(position);
        } else {
            return dataList.get(position);
        }
    }

    /**
     * Linear scan of the active list for the first category with this catId. Returns null for a
     * null id or no match.
     */
    public Category getCategoryByUid(String catId) {
        if (catId != null) {
            if (isFilter) {
                for (Object data : tempData) {
                    if (data instanceof Category && catId.equals(((Category)data).catId)) {
                        return (Category)data;
                    }
                }
            } else {
                for (Object data : dataList) {
                    if (data instanceof Category && catId.equals(((Category)data).catId)) {
                        return (Category)data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据唯一码查找相应的任务项
     * 
     * @param taskId 任务UID
     * @return 返回查找到的任务
     */
    public Task getTaskByUid(String taskId) {
        // Same scan over task rows by uid; in filter mode a task hidden by the filter is not
        // found.
        if (taskId != null) {
            if (isFilter) {
                for (Object data : tempData) {
                    if (data instanceof Task && taskId.equals(((Task)data).uid)) {
                        return (Task)data;
                    }
                }
            } else {
                for (Object data : dataList) {
                    if (data instanceof Task && taskId.equals(((Task)data).uid)) {
                        return (Task)data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据唯一码查找对应的数组索引下表值
     * 
     * @param taskId 任务UID
     * @return 如果查找到，返回相应的索引值，否则为-1
     */
    public int getIndexByUid(String taskId) {
        // The index is into the active list, so it matches the ListView position; -1 for a null id
        // or no match.
        if (taskId != null) {
            if (isFilter) {
                for (int i = 0; i < tempData.size(); i++) {
                    if (tempData.get(i) instanceof Task && taskId.equals(((Task)tempData.get(i)).uid)) {
                        return i;
                    }
                }
            } else {
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i) instanceof Task && taskId.equals(((Task)dataList.get(i)).uid)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 根据唯一码删除相应的任务项
     * 
     * @param taskId 任务UID
     * @return 返回删除的任务
     */
    public Task removeTask(String taskId) {
        // In filter mode, every task with this uid is removed from dataList, but only the first
        // from tempData. The returned task and the refresh depend only on the tempData match, so a
        // task hidden by the filter is removed from dataList while null is returned.
        if (taskId == null) {
            return null;
        }
        Task task = null;
        if (isFilter) {
            for (Iterator<Object> iterator = dataList.iterator(); iterator.hasNext();) {
                Object data = iterator.next();
                if (data instanceof Task && taskId.equals(((Task)data).uid)) {
                    iterator.remove();
                }
            }
            for (Iterator<Object> iterator = tempData.iterator(); iterator.hasNext();) {
                Object data = iterator.next();
                if (data instanceof Task && taskId.equals(((Task)data).uid)) {
                    task = (Task)data;
                    iterator.remove();
                    break;
                }
            }
        } else {
            // Without the filter, only the first matching task is removed.
            for (Iterator<Object> iterator = dataList.iterator(); iterator.hasNext();) {
                Object data = iterator.next();
                if (data instanceof Task && taskId.equals(((Task)data).uid)) {
                    task = (Task)data;
                    iterator.remove();
                    break;
                }
            }
        }
        if (task != null) {
            notifyDataSetChanged();
        }
        return task;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids carry no meaning here.
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, which lets header rows be
        // non-clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object data = getItem(position);
        if (data instanceof Task) {
            return true;
        } else if (data instanceof Category) {
            // A category row is enabled only when its isClickable flag is set; other objects are
            // disabled.
            return ((Category)data).isClickable;
        } else {
            return false;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three VIEW_TYPE constants, 0 to 2, which getItemViewType returns.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getItem(position);
        if (data instanceof Task) {
            // Completed and uncompleted tasks get separate types, so a recycled row from one state
            // is never handed to the other, even though both bind through getTaskView.
            return ((Task)data).isComplete ? VIEW_TYPE_COMPLETE_TASK : VIEW_TYPE_UNCOMPLETE_TASK;
        }
        else if (data instanceof Category) {
            return VIEW_TYPE_CATEGORY;
        }
        else {
            LogUtil.w(TAG, "getItemViewType->unknown item: %s", data);
            // Unknown objects fall back to the category type, and getCategoryView then casts them
            // to Category; so the lists may hold only Category and Task objects.
            return VIEW_TYPE_CATEGORY;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        switch (viewType) {
            case VIEW_TYPE_CATEGORY:
                view = getCategoryView(position, view, parent);
                break;
            case VIEW_TYPE_UNCOMPLETE_TASK:
            case VIEW_TYPE_COMPLETE_TASK:
                view = getTaskView(position, view, parent);
                break;
            default:
                break;
        }
        return view;
    }

    private View getCategoryView(int position, View convertView, ViewGroup parent) {
        View itemView;
        CategoryViewHolder holder;
        // A recycled view must carry its CategoryViewHolder as its tag.
        if (convertView == null) {
            // 条目对象未存在时，初始化对象
            holder = new CategoryViewHolder(groupByType);
            itemView = holder.createTtemView(context, groupResourceId);
        } else {
            itemView = convertView;
            holder = (CategoryViewHolder)itemView.getTag();
        }

        Category category = (Category)getItem(position);
        //绑定
        holder.setItemValue(category, isShowCategoryLine());
        // 设置智能任务按钮
        if (category.isRightBtnVisible) {
            holder.smartAddBtn.setOnClickListener(smartBtnClickListener);
            // The position tag lets smartBtnClickListener report the row. It is cleared when the
            // button is hidden, so a recycled header keeps no stale position.
            holder.smartAddBtn.setTag(R.id.ts_item_position_tag, position);
        } else {
            holder.smartAddBtn.setOnClickListener(null);
            holder.smartAddBtn.setTag(R.id.ts_item_position_tag, null);
        }
        // The layout params are changed in place, so each bind removes one rule (addRule with 0)
        // and sets the other. Completed-task headers are centred and others aligned left; a
        // recycled header may carry the opposite alignment.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.titleTV.getLayoutParams();
        if (category.isCompleteCategory()) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        return itemView;
    }

    private View getTaskView(int position, View convertView, ViewGroup parent) {
        View itemView;
        TaskViewHolder holder;
        if (convertView == null) {
            // 条目对象未存在时，初始化对象
            holder = new TaskViewHolder(context, groupByType, showAvatar);
            itemView = holder.createItemView(context, itemResourceId);
        } else {
            itemView = convertView;
            holder = (TaskViewHolder)itemView.getTag();
        }

        Task task = (Task)getItem(position);

        // Listeners and position tags are reset on every bind because recycled views move between
        // positions.
        holder.starBox.setOnCheckedChangeListener(starCheckListener);
        holder.completeBox.setOnCheckedChangeListener(completeCheckListener);
        // 每次刷新列表时，都更新选中框的位置标签
        holder.starBox.setTag(R.id.ts_item_position_tag, position);
        holder.completeBox.setTag(R.id.ts_item_position_tag, position);

        // 绑定
        if (isEdit) {
            holder.completeBox.setButtonDrawable(R.drawable.ts_common_edit_check_box);  // 此时完成复选框将改变，仅用作选择
            // In edit mode the row's selected state comes from selectPosition.
            holder.setItemValue(task, isEdit, selectPosition.contains(position), showMfName);
        } else {
            holder.completeBox.setButtonDrawable(R.drawable.ts_complete_check_box);
            holder.setItemValue(task, showMfName);
        }

        // Read-only mode disables both boxes. Otherwise the star is disabled for completed tasks,
        // while completion can still be toggled either way.
        holder.starBox.setEnabled(isReadOnlyMode ? false : !task.isComplete);
        holder.completeBox.setEnabled(isReadOnlyMode ? false : true);

        // The row at the drag position is made invisible but keeps its space. Every other row is
        // shown, since a recycled view may have been hidden before.
        if (isDragPosition(position)) {
            hideItem(itemView);  // 隐藏当前view
        } else {
            showItem(itemView);  // 显示当前view
        }

        return itemView;
    }

    /**
     * 刷新阅读信息
     * 
     * @param unreadNumMap <key:taskId, val:unreadNum>
     */
    public void updateUnreadNum(Map<String, Integer> unreadNumMap) {
        // For each task id with a count, finds the task in the active list, sets its unread number
        // and writes it back at its index. Ids not in the active list are skipped.
        Iterator<String> iterator = unreadNumMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Task task = getTaskByUid(key);
            if (task != null) {
                task.setUnread(unreadNumMap.get(key));
                int index = getIndexByUid(key);
                if (isFilter) {
                    tempData.set(index, task);
                } else {
                    dataList.set(index, task);
                }
                LogUtil.v(TAG, "index = %d, task = %s", index, task.toString());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Turning the filter on rebuilds tempData from dataList, keeping categories and completed
     * tasks, and uncompleted tasks only when their executor equals the current user id. Turning it
     * off only switches reads back to dataList; tempData is left as it was and is not updated
     * until the filter is turned on again.
     */
    public void setFilterOnlyMe(boolean isFilter) {
        if (!isFilter) {
            this.isFilter = false;
        }
        else {
            this.isFilter = true;
            tempData.clear();
            for (Object o : dataList) {
                if (o instanceof Task) {
                    Task task = (Task)o;
                    if (!task.isComplete) {
                        if (task.executorId == CacheManager.instance().getUserId()) {
                            tempData.add(o);
                        }
                    } else {
                        tempData.add(o);
                    }
                } else {
                    tempData.add(o);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The items the "only mine" view keeps, in order: all but the uncompleted tasks whose executor
     * is not the current user, as setFilterOnlyMe keeps them.
     */
    private List<Object> onlyMine(Collection<?> items) {
        // Applies the setFilterOnlyMe rule in input order. Categories always pass, so a header can
        // remain with none of its tasks beneath it.
        List<Object> kept = new ArrayList<Object>(items.size());
        for (Object o : items) {
            if (!(o instanceof Task) || ((Task)o).isComplete
                    || ((Task)o).executorId == CacheManager.instance().getUserId()) {
                kept.add(o);
            }
        }
        return kept;
    }

    public boolean isDragPosition(int position) {
        return position == dragPosition;
    }

    public int getDragPosition() {
        return dragPosition;
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged for the hidden row to
     * change.
     */
    public void setDragPosition(int dragPosition) {
        this.dragPosition = dragPosition;
    }

    public void hideItem(View itemView) {
        itemView.setVisibility(View.INVISIBLE);
        itemView.setDrawingCacheEnabled(true);
    }

    public void showItem(View itemView) {
        // Rows already visible are left alone, so the background colour is applied only when a row
        // comes back from hidden.
        if (itemView.getVisibility() == View.VISIBLE) {
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        itemView.setBackgroundColor(itemBgColor);
    }

    @Override
    public boolean isEmpty() {
        // Follows the active list, so it agrees with getCount.
        if (isFilter) {
            return tempData.isEmpty();
        }
        else {
            return dataList.isEmpty();
        }
    }

    public TaskItemListener.OnTaskItemClickListener getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(TaskItemListener.OnTaskItemClickListener listener) {
        this.taskListener = listener;
    }

    public TaskItemListener.OnCategoryItemClickListener getCategoryListener() {
        return categoryListener;
    }

    public void setCategoryListener(TaskItemListener.OnCategoryItemClickListener listener) {
        this.categoryListener = listener;
    }

    public boolean isShowCategoryLine() {
        return showCategoryLine;
    }

    public void setShowCategoryLine(boolean showLine) {
        this.showCategoryLine = showLine;
    }
}
