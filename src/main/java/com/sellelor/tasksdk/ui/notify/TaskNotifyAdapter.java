package com.sellelor.tasksdk.ui.notify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.TaskNotify;
import com.sellelor.tasksdk.ui.tasklist.TaskItemListener;
import com.sellelor.tasksdk.ui.view.TagTextView;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.TaskUtil;
import com.sellelor.tasksdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for task notification rows. The list is kept newest-first by createTime because every
 * change made through this adapter ends in notifyDataSetChanged, which re-sorts it.
 */
public class TaskNotifyAdapter extends BaseAdapter {
    private static final String TAG = TaskNotifyAdapter.class.getSimpleName();
    private Context context = null;
    private List<TaskNotify> list = null;
    private boolean readOnlyMode;
    public TaskItemListener.OnTaskItemClickListener taskListener;

    /**
     * Forwards complete-box toggles with the row position that getView stored as a view tag. A box
     * without that tag is logged and ignored.
     */
    private CompoundButton.OnCheckedChangeListener completeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer tag = (Integer) buttonView.getTag(R.id.ts_item_position_tag);
            if (tag == null) {
                LogUtil.w(TAG, "onCompleteCheck->invalid tag of position null");
                return;
            }
            if (taskListener != null) {
                taskListener.onCompleteCheckedChanged(buttonView, isChecked, tag);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener starCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer tag = (Integer) buttonView.getTag(R.id.ts_item_position_tag);
            if (tag == null) {
                LogUtil.w(TAG, "onStarCheck->invalid tag of position null");
                return;
            }
            if (taskListener != null) {
                taskListener.onStarCheckedChanged(buttonView, isChecked, tag);
            }
        }
    };

    public TaskNotifyAdapter(Context context) {
        this.context = context;
        list = new ArrayList<TaskNotify>();
    }

    public void setReadOnlyMode(boolean isReadOnly) {
        this.readOnlyMode = isReadOnly;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TaskNotify getItem(int position) {
        // Positions outside [0, count) return null instead of throwing.
        return position < 0 || position >= getCount() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sorting happens on every refresh, so no insertion order survives. Collections.sort is
     * stable, so rows with equal createTime keep their relative order.
     */
    @Override
    public void notifyDataSetChanged() {
        Collections.sort(list, new Comparator<TaskNotify>() {
            @Override
            public int compare(TaskNotify v1, TaskNotify v2) {
                // Uses comparisons rather than subtraction, so large createTime gaps cannot
                // overflow into a wrong sign.
                if (v1.createTime > v2.createTime) {
                    return -1;
                } else if (v1.createTime < v2.createTime) {
                    return 1;
                }
                return 0;
            }
        });
        super.notifyDataSetChanged();
    }

    public void add(TaskNotify object) {
        // Appends, but the re-sort in notifyDataSetChanged decides the final position.
        insert(object, getCount());
    }

    public void insert(TaskNotify object, int index) {
        if (object == null) {
            return;
        }
        // Clamps the index into [0, size], so List.add never throws. For example, -3 becomes 0 and
        // size+5 becomes size. The index is only temporary, because the list is re-sorted right
        // after.
        if (index < 0) {
            index = 0;
        } else if (index > list.size()) {
            index = list.size();
        }
        list.add(index, object);
        notifyDataSetChanged();
    }

    public void remove(TaskNotify object) {
        if (object == null) {
            return;
        }
        // Removes the first entry equal to the argument. The refresh runs even when nothing was
        // removed.
        if (list.contains(object)) {
            list.remove(object);
        }
        notifyDataSetChanged();
    }

    public void update(TaskNotify object) {
        if (object == null) {
            return;
        }
        // Matching uses TaskNotify.equals. With no match the object is appended; otherwise it
        // replaces the match in place.
        int index = list.indexOf(object);
        if (index == -1) {
            list.add(object);
        } else {
            list.set(index, object);
        }
        notifyDataSetChanged();
    }

    public TaskNotify queryByUid(String taskUid) {
        for (TaskNotify notify : list) {
            // taskUid must not be null. Because the list is sorted, the first match is the newest
            // notification for that task.
            if (taskUid.equals(notify.taskUid)) {
                return notify;
            }
        }
        return null;
    }

    public void deleteByUid(String uid) {
        // Removes only the first match, which is the newest. The refresh runs only when something
        // was removed. Removing through the iterator keeps the loop valid.
        for (Iterator<TaskNotify> iterator = list.iterator(); iterator.hasNext(); ) {
            TaskNotify notify = iterator.next();
            if (uid.equals(notify.taskUid)) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 批量添加任务通知
     */
    public void addDataSet(List<TaskNotify> c) {
        if (c == null) {
            LogUtil.e(TAG, "addDataSet->Invalid dataSet null");
            return;
        }
        // Entries equal to one already in the list are skipped. This includes repeats within c,
        // since each added entry is seen by the next contains check. The log prints c.size(), not
        // the number actually added.
        for (TaskNotify notify : c) {
            if (list.contains(notify)) {
                continue;
            }
            list.add(notify);
        }
        LogUtil.i(TAG, "addDataSet->size: %d", c.size());
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list. Changes made through it are not sorted or shown until the
     * next notifyDataSetChanged.
     */
    public List<TaskNotify> getDataSet() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = View.inflate(context, R.layout.ts_common_task_item, null);
            holder = new ViewHolder();
            holder.rootView = view.findViewById(R.id.ts_common_item_root);
            holder.backgroundView = view.findViewById(R.id.ts_common_item_bg_view);
            holder.completeBox = (CheckBox) view.findViewById(R.id.ts_task_item_complete_box);
            holder.titleView = (TagTextView) view.findViewById(R.id.ts_common_item_title_tv);
            holder.subArea = view.findViewById(R.id.ts_common_item_sub_area);
            holder.subtitleView = (TextView) view.findViewById(R.id.ts_common_item_subtitle_tv);
            holder.relevanceIcon = (ImageView) view.findViewById(R.id.ts_task_item_relevance_icon);
            holder.unreadView = (TextView) view.findViewById(R.id.ts_common_item_unread_tv);
            holder.progressArea = view.findViewById(R.id.ts_common_item_progress_area);
            holder.avatarView = (CircleImageView) view.findViewById(R.id.ts_common_item_avatar_iv);
            holder.starBox = (CheckBox) view.findViewById(R.id.ts_task_item_star_box);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Reads the list directly, so position must be within [0, count).
        final TaskNotify item = list.get(position);

        setTitle(holder.titleView, item);
        setCompleteBox(holder.completeBox, item, position);
        // The position tag is set in setCompleteBox first, so the listener reports this row's
        // position.
        holder.completeBox.setOnCheckedChangeListener(completeCheckListener);

        updateUnreadNum(holder.unreadView, item.unreadCount);

        if (item.isTaskComplete()) {
            holder.backgroundView.setBackgroundResource(R.drawable.ts_task_item_complete_bg_selector);
        } else {
            holder.backgroundView.setBackgroundResource(R.drawable.ts_task_item_bg_selector);
        }

        if (item.task.executorId > 0) {
            holder.avatarView.setVisibility(View.VISIBLE);
            AvatarUtil.setMemberAvatar(holder.avatarView, item.task.executorId);
        } else {
            holder.avatarView.setVisibility(View.GONE);
        }

        // The position tag is written before setChecked, so any callback carries the current row's
        // position.
        holder.starBox.setTag(R.id.ts_item_position_tag, position);
        holder.starBox.setChecked(item.task.isStar);
        // The star box is locked in read-only mode and for completed tasks. The complete box
        // depends on deletion state instead.
        holder.starBox.setEnabled(!readOnlyMode && !item.task.isComplete);
        holder.starBox.setOnCheckedChangeListener(starCheckListener);

        LogUtil.d(TAG, "item.task.taskName " + item.task.taskName + "item.task.isRelevance " + item.task.isRelevance);
        // Shows the sub area only when there is something to show. The subtitle priority is
        // deleted/archived text, then completion time, then deadline.
        if (item.task.isArchived || item.task.isDeleted || item.task.isComplete || item.task.deadline > 0 || item.task.isRelevance) {
            holder.subArea.setVisibility(View.VISIBLE);
            if (item.task.isArchived || item.task.isDeleted) {
                holder.subtitleView.setText(R.string.ts_mf_deleted);
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.base_bg_red));
                holder.relevanceIcon.setVisibility(View.GONE);
            } else {
                if (item.task.isRelevance) {
                    holder.relevanceIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.relevanceIcon.setVisibility(View.GONE);
                }
                if (item.task.isComplete) {
                    TimeUtil.setCompleteTime(context, holder.subtitleView, item.task.completeTime, item.task.completeUserId);
                } else if (item.task.deadline > 0) {
                    TimeUtil.setDeadlineTime(context, holder.subtitleView, item.task);
                }
            }
        } else {
            holder.subArea.setVisibility(View.GONE);
        }
        // Relevance forces the sub area and icon visible, even for archived or deleted tasks where
        // the branch above hid the icon.
        if (item.task.isRelevance) {
            holder.subArea.setVisibility(View.VISIBLE);
            holder.relevanceIcon.setVisibility(View.VISIBLE);
        }

        // Completed tasks always show progress 0, whatever completePercent holds.
        int progress = item.task == null || item.task.isComplete ? 0 : item.task.completePercent;
        TaskUtil.setTaskProgress(context, holder.progressArea, progress, item.unreadCount);

        return view;
    }

    /**
     * 0 hides the badge. 1–99 shows the number. Above 99 shows "99+" on the wider background, so
     * 150 becomes "99+". Negative values are shown as plain digits.
     */
    public void updateUnreadNum(TextView unreadView, int unreadNum) {
        if (unreadNum == 0) {
            unreadView.setVisibility(View.GONE);
        } else if (unreadNum > 99) {
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText("99+");
            unreadView.setBackgroundResource(R.mipmap.ts_tasklist_unread_xxx_icon);
        } else {
            String unreadText = String.valueOf(unreadNum);
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText(unreadText);
            unreadView.setBackgroundResource(R.mipmap.ts_tasklist_unread_xx_icon);
        }
    }

    private void setTitle(TextView titleView, TaskNotify item) {
        String title = item.getDataTitle();
        titleView.setText(title);
        TxtUtil.setDesaltVisible(titleView, item.isTaskComplete());
    }

    private void setCompleteBox(CheckBox completeBox, final TaskNotify item, int position) {
        completeBox.setTag(R.id.ts_item_position_tag, position);
        completeBox.setChecked(item.isTaskComplete());
        completeBox.setEnabled(!item.isTaskDeleted() && !readOnlyMode);
    }

    /**
     * IM-type notifications are prefixed with the operator's name, or the "me" string when the
     * operator is the current user.
     */
    private void setContent(TextView contentView, final TaskNotify item) {
        CharSequence notifyDesc;
        if (item.isImType()) {
            final String operateUser = CacheManager.instance().getUserId() == item.operateUserId ? context
                    .getString(R.string.ts_common_me) : CacheManager.instance().getMemberName(item.operateUserId);
            notifyDesc = operateUser + ": " + NotifyUtil.parseNotifyDesc(context, item);
        } else {
            notifyDesc = NotifyUtil.parseNotifyDesc(context, item);
        }
        contentView.setText(notifyDesc);
    }

    public TaskItemListener.OnTaskItemClickListener getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(TaskItemListener.OnTaskItemClickListener taskListener) {
        this.taskListener = taskListener;
    }

    public static class ViewHolder {
        View rootView;
        View backgroundView;
        CheckBox completeBox;
        TagTextView titleView;
        View subArea;
        TextView subtitleView;
        ImageView relevanceIcon;
        TextView unreadView;
        View progressArea;
        CircleImageView avatarView;
        CheckBox starBox;
    }

}
