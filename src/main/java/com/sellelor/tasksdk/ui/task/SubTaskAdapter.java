/*
 * Backs a sliding, draggable list of sub-tasks from an in-memory list. Each row shows a completion
 * checkbox, the name, and an optional area with executor, deadline and relevance icon. Callers
 * change the data through setDataSet, add and deleteByUid, and each change calls
 * notifyDataSetChanged so the list rebinds rows through getView. getView writes the row position
 * into the checkbox tag and attaches one shared checkbox listener, which passes user toggles to
 * OnCompleteBoxChangeListener by position. Taps on the relevance icon are passed on with the
 * sub-task uid, and read-only mode disables the checkboxes the next time rows are bound.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.TimeUtil;
import com.sellelor.tasksdk.util.UserUtil;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 子任务条目列表Adapter
 */
public class SubTaskAdapter extends BaseAdapter {
    private final static String TAG = SubTaskAdapter.class.getSimpleName();
    /**
     * 子任务完成状态改变事件
     */
    private OnCompleteBoxChangeListener checkListener;

    /**
     * 关联应用点击回调接口
     */
    private OnRelevanceClickListener relevanceClickListener;
    /**
     * 组件持有的Activity上下文
     */
    private Context context;
    /**
     * 列表控件对象
     */
    private SlideAndDragListView listView;
    /**
     * 子任务列表
     */
    private List<SubTask> list;
    /**
     * 子任务是否处于只读模式
     */
    private boolean readOnlyMode;
    /**
     * 复选框状态改变监听
     */
    private CompoundButton.OnCheckedChangeListener completeCheckListener = new CompoundButton.OnCheckedChangeListener() {

        // One listener object serves every row's checkbox, including recycled ones, because the
        // row is read from the tag rather than from the listener.
        @Override
        public void onCheckedChanged(CompoundButton box, boolean isChecked) {
            // The tag carries the row's position, written in getView. A box with no tag yet is
            // ignored.
            Integer position = (Integer) box.getTag(R.id.ts_item_position_tag);
            if (position == null) {
                LogUtil.w(TAG, "onCompleteCheck->invalid tag of position null");
                return;
            }

            // The adapter never writes isComplete itself, so the next getView sets the box back to
            // whatever the SubTask holds unless the callback updates it.
            if (SubTaskAdapter.this.checkListener != null) {
                checkListener.onCompleteChange(box, position, isChecked);
            }
        }
    };

    /**
     * 构造方法
     * @param context 页面上下文
     * @param listView 列表视图控件
     */
    public SubTaskAdapter(Context context, SlideAndDragListView listView) {
        this.context = context;
        this.listView = listView;
        // The adapter owns this list, and setDataSet copies entries into it, so later changes to
        // the caller's list are not seen here.
        this.list = new ArrayList<>();
    }

    public OnCompleteBoxChangeListener getCheckListener() {
        return checkListener;
    }

    /**
     * 设置子任务复选框选中改变监听事件
     * @param checkListener 选中改变监听器
     */
    public void setCheckListener(OnCompleteBoxChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * 设置关联应用点击回调事件
     * @param relevanceClickListener 关联应用点击回调接口
     */
    public void setOnRelevanceClickListener(OnRelevanceClickListener relevanceClickListener) {
        this.relevanceClickListener = relevanceClickListener;
    }

    /**
     * 设置适配器是否处于只读状态
     * @param isInReadOnlyMode 只读状态标记
     */
    public void setReadOnlyMode(boolean isInReadOnlyMode) {
        // This only takes effect when rows are next bound in getView, because nothing is refreshed
        // here.
        this.readOnlyMode = isInReadOnlyMode;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move whenever items are added or removed.
        return position;
    }

    @Override
    public SubTask getItem(int position) {
        // Positions out of range, negative ones included, return null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return list.get(position);
        }
        return null;
    }

    /**
     * 添加子任务节点
     * @param subTask 子任务节点
     */
    public void add(SubTask subTask) {
        // Appends at the end without checking the uid, so with duplicates queryByUid and
        // deleteByUid act only on the first match.
        list.add(subTask);
        // 通知列表控件更新
        notifyDataSetChanged();
    }

    /**
     * 根据UID查询子任务节点
     * @param uid 子任务标识
     */
    public SubTask queryByUid(String uid) {
        // Scans in order and returns the first sub-task whose uid matches, or null if none does.
        // uid must be non-null, since equals is called on it.
        SubTask subTask = null;
        for (SubTask one : list) {
            if (uid.equals(one.uid)) {
                subTask = one;
                break;
            }
        }
        return subTask;
    }

    /**
     * 根据UID删除子任务节点
     * @param uid 子任务标识
     */
    public void deleteByUid(String uid) {
        // Removing through the iterator lets the list change during the loop. Only the first match
        // is removed, and the list refreshes only when something was removed.
        for (Iterator<SubTask> iter = list.iterator(); iter.hasNext();) {
            SubTask subTask = iter.next();
            if (uid.equals(subTask.uid)) {
                iter.remove();
                // 通知列表控件更新
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 设置列表数据源并刷新列表条目
     * @param dataSet 设置的子任务列表数据
     */
    public void setDataSet(List<SubTask> dataSet) {
        // A null argument leaves the current rows as they are, while an empty list clears them.
        if (null == dataSet) {
            LogUtil.e(TAG, "setDataSet->Invalid dataSet null");
            return;
        }

        this.list.clear();
        this.list.addAll(dataSet);
        LogUtil.i(TAG, "setDataSet->size: %d", dataSet.size());

        // 通知列表控件更新
        notifyDataSetChanged();
    }

    /**
     * 获取当前列表数据源
     * @return 当前子任务列表数据集合
     */
    public List<SubTask> getDataSet() {
        // Returns the live backing list, so edits made through it are not shown until some call
        // triggers notifyDataSetChanged.
        return this.list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SubTask subTask;
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is given. Its ViewHolder is stored in the
        // view tag so later binds skip the findViewById lookups.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.ts_task_detail_child_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ts_subtask_item_complete_box);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.extraArea = (LinearLayout) convertView.findViewById(R.id.ts_subtask_extra_area);
            viewHolder.executorAvatar = (CircleImageView) convertView.findViewById(R.id.ts_subtask_execute_avatar);
            viewHolder.executorName = (TextView) convertView.findViewById(R.id.ts_subtask_execute_name);
            viewHolder.deadlineText = (TextView) convertView.findViewById(R.id.ts_subtask_deadline);
            viewHolder.relevanceIcon = (ImageView) convertView.findViewById(R.id.ts_subtask_relevance_icon);

            // 复选框改变事件
            viewHolder.checkBox.setOnCheckedChangeListener(completeCheckListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Relies on position lying within 0..getCount()-1 and does not use getItem's range check.
        subTask = list.get(position);

        // This must come before setChecked. The listener is detached while setChecked runs, so
        // binding a recycled view does not report a change; only user taps reach it.
        viewHolder.checkBox.setTag(R.id.ts_item_position_tag, position);
        viewHolder.checkBox.setEnabled(!readOnlyMode);
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(subTask.isComplete);
        viewHolder.checkBox.setOnCheckedChangeListener(completeCheckListener);
        viewHolder.nameText.setText(subTask.subtaskName);
        // Completed sub-tasks use the hint colour, and the colour is set in both branches so a
        // recycled row does not keep the previous item's colour.
        if (subTask.isComplete) {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.ts_common_hint_color));
        } else {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.ts_item_title_color));
        }

        // 如果没有其它信息，直接隐藏extraArea
        if (subTask.executorId <= 0 && subTask.deadline <= 0 && !subTask.isRelevance) {
            viewHolder.extraArea.setVisibility(View.GONE);
        } else {
            viewHolder.extraArea.setVisibility(View.VISIBLE);
            // 显示执行人信息
            if (subTask.executorId > 0) {
                viewHolder.executorAvatar.setVisibility(View.VISIBLE);
                viewHolder.executorName.setVisibility(View.VISIBLE);
                // 加载执行人图像
                AvatarUtil.setMemberAvatar(viewHolder.executorAvatar, subTask.executorId);
                // 加载执行人名字
                UserUtil.setMemberName(viewHolder.executorName, subTask.executorId, false);
            } else {
                viewHolder.executorAvatar.setVisibility(View.GONE);
                viewHolder.executorName.setVisibility(View.GONE);
            }

            // 显示截止时间信息
            if (subTask.deadline > 0) {
                viewHolder.deadlineText.setVisibility(View.VISIBLE);
                TimeUtil.setDeadlineTime(context, viewHolder.deadlineText, subTask);
            } else {
                viewHolder.deadlineText.setVisibility(View.GONE);
            }

            // 显示是否关联信息
            if (subTask.isRelevance) {
                viewHolder.relevanceIcon.setVisibility(View.VISIBLE);
                viewHolder.relevanceIcon.setImageResource(R.mipmap.ts_subtask_relevance_enable_icon);
                // A new listener is attached on each bind so it captures this row's subTask, and
                // the uid rather than the position is reported.
                viewHolder.relevanceIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        relevanceClickListener.onRelevanceClick(view, subTask.uid);
                    }
                });
            } else {
                viewHolder.relevanceIcon.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }

    /**
     * 列表条目视图持有者
     */
    public static class ViewHolder {
        /**
         * 完成状态复选框
         */
        CheckBox checkBox;
        /**
         * 子任务名称文本控件
         */
        TextView nameText;
        /**
         * 额外信息区域布局
         */
        LinearLayout extraArea;
        /**
         * 执行者头像
         */
        CircleImageView executorAvatar;
        /**
         * 执行者姓名
         */
        TextView executorName;
        /**
         * 截止时间文本控件
         */
        TextView deadlineText;
        /**
         * 关联应用标志
         */
        ImageView relevanceIcon;
    }

    /**
     * Called with the position taken from the checkbox tag, only for changes that did not come
     * from binding.
     */
    public interface OnCompleteBoxChangeListener {
        /**
         * 完成状态复选框改变事件
         * @param checkBox 完成状态CheckBox对象
         * @param position 条目位置索引
         * @param isChecked 选中标志
         */
        void onCompleteChange(CompoundButton checkBox, int position, boolean isChecked);
    }

    /**
     * Receives the uid of the sub-task whose relevance icon was tapped.
     */
    public interface OnRelevanceClickListener {
        /**
         * 关联应用标志点击事件
         * @param view 视图源对象
         * @param subTaskUid 点击条目UID
         */
        void onRelevanceClick(View view, String subTaskUid);
    }
}
