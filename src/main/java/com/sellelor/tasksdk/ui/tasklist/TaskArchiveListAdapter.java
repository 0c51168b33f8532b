/*
 * Holds archived task actions for TaskArchiveListActivity in its own dataList and not in
 * ArrayAdapter's storage. The super constructor gets no list, so add, insert, addAll, clear,
 * getCount, getItem, getPosition and remove are all overridden to use dataList. The manager flag
 * sets every row's view type, which the swipe list uses to choose its menu. Rows are built by
 * createItemView, which hides unused widgets once, and filled by setItemValue with name,
 * completion and archive time.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.ui.view.TagTextView;
import com.sellelor.tasksdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TaskArchiveListAdapter extends ArrayAdapter<TaskAction>
{
    private static final String TAG = TaskArchiveListActivity.class.getSimpleName();

    /**
     * These values double as the swipe menu ids set up in the activity.
     */
    public static final int ITEM_MENU_TYPE_COMMON = 0;
    public static final int ITEM_MENU_TYPE_MANAGER = 1;

    private boolean isManager;
    private Context context;
    private List<TaskAction> dataList;

    public TaskArchiveListAdapter(Context context) {
        super(context, 0);
        this.context = context;
        dataList = new ArrayList<TaskAction>(0);
    }

    public void setManager(boolean isManager) {
        this.isManager = isManager;
    }

    public boolean isManager() {
        return isManager;
    }

    @Override
    public void add(TaskAction item) {
        // add puts the item at the front, not the end.
        insert(item, 0);
    }

    @Override
    public void insert(TaskAction item, int position) {
        if (item == null) {
            return;
        }

        // Items already held, judged by equality, are ignored.
        if (dataList.contains(item)) {
            return;
        }

        // The position is clamped: -3 becomes 0, and 10 with 4 items becomes 4, which appends.
        if (position < 0) {
            position = 0;
        } else if (position >= getCount()) {
            position = getCount();
        }

        dataList.add(position, item);
        notifyDataSetChanged();
    }

    public void setDataSet(Collection<? extends TaskAction> items) {
        // A null collection is logged and leaves the current list in place; an empty one clears
        // it.
        if (items == null) {
            LogUtil.w(TAG, "invalid params of collectoin null");
            return;
        }

        dataList.clear();
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends TaskAction> collection) {
        // Unlike insert, this does no duplicate check, so items already held are added again.
        if (TxtUtil.isEmpty(collection)) {
            return;
        }

        dataList.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public TaskAction getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return dataList.get(position);
    }

    @Override
    public int getPosition(TaskAction item) {
        if (item == null) {
            return -1;
        }

        return dataList.indexOf(item);
    }

    @Override
    public void remove(TaskAction taskAction) {
        if (taskAction == null) {
            return;
        }

        if (dataList.remove(taskAction)) {
            notifyDataSetChanged();
        }
    }

    public TaskAction removeByUid(String taskUid) {
        if (TxtUtil.isEmpty(taskUid)) {
            return null;
        }

        Iterator<TaskAction> it = dataList.iterator();
        while (it.hasNext()) {
            TaskAction item = it.next();
            // Comparing uid as text lets the String from a service result match whatever type uid
            // has. Only the first match is removed; null is returned for an empty uid or when
            // nothing matches.
            if (String.valueOf(item.uid).equals(taskUid)) {
                it.remove();
                notifyDataSetChanged();
                return item;
            }
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, but every row reports the same one at any moment; changing
        // isManager switches all rows together.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isManager ? ITEM_MENU_TYPE_MANAGER : ITEM_MENU_TYPE_COMMON;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView(context, R.layout.ts_common_task_item);
        }

        // The tag is set in createItemView, so reused views already carry it.
        TaskActionHolder holder = (TaskActionHolder) convertView.getTag();
        setItemValue(holder, position);

        return convertView;
    }

    public View createItemView(Context context, int layoutResId) {
        TaskActionHolder holder = new TaskActionHolder();
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null, false);

        holder.completeBox = (CheckBox) convertView.findViewById(R.id.ts_task_item_complete_box);
        holder.starBox = (CheckBox) convertView.findViewById(R.id.ts_task_item_star_box);
        holder.titleTV = (TagTextView) convertView.findViewById(R.id.ts_common_item_title_tv);
        holder.subArea = convertView.findViewById(R.id.ts_common_item_sub_area);
        holder.subTitleTV = (TextView) convertView.findViewById(R.id.ts_common_item_subtitle_tv);
        holder.mfNameTv = (TextView) convertView.findViewById(R.id.tv_mf_name);
        holder.commentIcon = (ImageView) convertView.findViewById(R.id.ts_task_item_comment_icon);
        holder.attachIcon = (ImageView) convertView.findViewById(R.id.ts_task_item_attach_icon);
        holder.avatarIV = (CircleImageView) convertView.findViewById(R.id.ts_common_item_avatar_iv);
        holder.progressArea = convertView.findViewById(R.id.ts_common_item_progress_area);
        holder.unreadTV = (TextView) convertView.findViewById(R.id.ts_common_item_unread_tv);

        // Visibility is set only here, and setItemValue never changes it, so reused rows keep this
        // layout.
        holder.subTitleTV.setVisibility(View.VISIBLE);
        holder.subArea.setVisibility(View.VISIBLE);
        holder.starBox.setVisibility(View.GONE);
        holder.attachIcon.setVisibility(View.GONE);
        holder.commentIcon.setVisibility(View.GONE);
        holder.mfNameTv.setVisibility(View.GONE);
        holder.avatarIV.setVisibility(View.GONE);
        holder.unreadTV.setVisibility(View.GONE);

        convertView.setTag(holder);

        return convertView;
    }

    public void setItemValue(TaskActionHolder holder, int position) {
        TaskAction taskAction = getItem(position);

        holder.titleTV.setText(taskAction.taskName);
        holder.completeBox.setChecked(taskAction.isComplete);
        // The checkbox only displays completion; being disabled, it does not toggle on tap.
        holder.completeBox.setEnabled(false);

        TimeUtil.setArchiveTime(context, holder.subTitleTV, taskAction.actionTime, taskAction.actionUserId);
    }

    /**
     * Stored as the row's tag to skip repeated view lookups.
     */
    private class TaskActionHolder {
        public TagTextView titleTV;
        public TextView mfNameTv;
        public TextView subTitleTV;
        public CheckBox completeBox;
        public CheckBox starBox;
        public ImageView attachIcon;
        public ImageView commentIcon;
        public CircleImageView avatarIV;
        public TextView unreadTV;
        public View subArea;
        public View progressArea;
    }
}
