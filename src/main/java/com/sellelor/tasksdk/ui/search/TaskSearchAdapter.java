/*
 * Backs a task search result list that callers fill with clear and addDataSet. Each row shows the
 * mfName label, the executor avatar, the title, and a subtitle with either the completion time or
 * the deadline. It also shows star and complete checkboxes and a relevance icon, while comment,
 * attachment and unread markers stay hidden. Checkbox changes go through two internal listeners.
 * These read the row position from the box's tag and forward it to one outer
 * onCkbCheckedChangedListener, which must act on the task itself.
 */
package com.sellelor.tasksdk.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.view.TagTextView;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskSearchAdapter extends BaseAdapter {
  private List<Task> list;
  private Context context;

  public TaskSearchAdapter(Context context) {
    this.context = context;
    this.list = new ArrayList<Task>();
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Task getItem(int position) {
    if (position < 0 || position >= getCount())
      return null;

    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.ts_common_task_item, null);
      holder.completeBox = (CheckBox) convertView.findViewById(R.id.ts_task_item_complete_box);
      holder.titleView = (TagTextView) convertView.findViewById(R.id.ts_common_item_title_tv);
      holder.mfNameView = (TextView) convertView.findViewById(R.id.tv_mf_name);
      holder.subtitleView = (TextView) convertView.findViewById(R.id.ts_common_item_subtitle_tv);
      holder.avatarView = (CircleImageView) convertView.findViewById(R.id.ts_common_item_avatar_iv);
      holder.starBox = (CheckBox) convertView.findViewById(R.id.ts_task_item_star_box);
      holder.commentIcon = (ImageView) convertView.findViewById(R.id.ts_task_item_comment_icon);
      holder.attachIcon = (ImageView) convertView.findViewById(R.id.ts_task_item_attach_icon);
      holder.subArea = convertView.findViewById(R.id.ts_common_item_sub_area);
      holder.unreadView = (TextView) convertView.findViewById(R.id.ts_common_item_unread_tv);
      holder.relevanceIcon = (ImageView) convertView.findViewById(R.id.ts_task_item_relevance_icon);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Task task = list.get(position);
    // A task counts as dismissed when it or its mf is archived; this disables both checkboxes
    // below.
    boolean isDismiss = task.isArchived || task.mfIsArchived;

    holder.subArea.setVisibility(View.VISIBLE);
    holder.mfNameView.setVisibility(View.VISIBLE);
    holder.mfNameView.setText(task.mfName);
    // Only a positive executorId shows an avatar; zero or a negative id hides it.
    if(task.executorId > 0){
      holder.avatarView.setVisibility(View.VISIBLE);
      AvatarUtil.setMemberAvatar(holder.avatarView, task.executorId);
    }else{
      holder.avatarView.setVisibility(View.GONE);
    }
    
    holder.titleView.setText(task.taskName);
    TxtUtil.setDesaltVisible(holder.titleView, task.isComplete);
    // Completed tasks show the completion time and the user who completed them; open tasks show
    // the deadline.
    if(task.isComplete)
      TimeUtil.setCompleteTime(context, holder.subtitleView, task.completeTime, task.completeUserId);
    else
      TimeUtil.setDeadlineTime(context, holder.subtitleView, task.deadline);
    
    // Starring is allowed only on tasks that are neither dismissed nor complete.
    holder.starBox.setEnabled(!isDismiss && !task.isComplete);
    // The position tag is set before setChecked, so any callback fired here reads this row's
    // position and not the previous one. The listener is already attached, so binding a recycled
    // row whose box is in the other state fires onCheckedChanged with this task's stored value.
    holder.starBox.setOnCheckedChangeListener(starOnCheckedChangeListener);
    holder.starBox.setTag(R.id.ts_item_position_tag, position);
    holder.starBox.setChecked(task.isStar);
    
    // Completion can be toggled on any task that is not dismissed, including tasks already
    // complete.
    holder.completeBox.setEnabled(!isDismiss);
    holder.completeBox.setOnCheckedChangeListener(completeOnCheckedChangeListener);
    holder.completeBox.setTag(R.id.ts_item_position_tag, position);
    holder.completeBox.setChecked(task.isComplete);
    
    // The relevance icon shows only when isRelevance is true.
    holder.relevanceIcon.setVisibility(task.isRelevance? View.VISIBLE:View.GONE);
    
    // 评论、附件、未读，搜索结果中不显示
    holder.commentIcon.setVisibility(View.GONE);
    // These are set to GONE on every bind, so recycled rows cannot show them either.
    holder.attachIcon.setVisibility(View.GONE);
    holder.unreadView.setVisibility(View.GONE);

    return convertView;
  }
  

  /**
   * Linear scan that returns the first task whose uid matches, or null. uid must not be null.
   */
  public Task queryByUid(String uid) {
    for (Task task : list) {
      if (uid.equals(task.uid))
        return task;
    }
    return null;
  }
  

  public void clear() {
    list.clear();
    notifyDataSetChanged();
  }

  /**
   * Appends to the current results and refreshes; a null list is ignored.
   */
  public void addDataSet(List<Task> list) {
    if (list == null)
      return;

    this.list.addAll(list);
    notifyDataSetChanged();
  }

  /**
   * 完成选择框状态变化事件
   */
  private CompoundButton.OnCheckedChangeListener completeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // The tag is null on a box that was never bound, and such events are dropped.
      Integer index = (Integer) buttonView.getTag(R.id.ts_item_position_tag);
      if (index == null)
        return;

      // With no outer listener the box still changes, but nothing updates the task.
      if (onCkbCheckedChangedListener != null)
        onCkbCheckedChangedListener.completeCkbCheckedListener(buttonView, isChecked, index);
    }
  };

  /**
   * 收藏选择框状态变化事件
   */
  private CompoundButton.OnCheckedChangeListener starOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Same position lookup as the complete box, using the same tag key.
      Integer index = (Integer) buttonView.getTag(R.id.ts_item_position_tag);
      if (index == null)
        return;

      if (onCkbCheckedChangedListener != null)
        onCkbCheckedChangedListener.starCkbCheckedListener(buttonView, isChecked, index);
    }
  };


  public void setOnCkbCheckedChangedListener(onCkbCheckedChangedListener listener) {
    this.onCkbCheckedChangedListener = listener;
  }

  /**
   * Holds one outer listener; setOnCkbCheckedChangedListener replaces it, and null turns
   * forwarding off.
   */
  private onCkbCheckedChangedListener onCkbCheckedChangedListener;

  /**
   * index is the adapter position that was tagged on the box when its row was last bound.
   */
  public static interface onCkbCheckedChangedListener {
    /**
     * 完成选择框状态监听
     * 
     * @param buttonView
     * @param isChecked
     * @param index
     */
    public void completeCkbCheckedListener(CompoundButton buttonView, boolean isChecked, int index);

    /**
     * 收藏选择框状态监听
     * 
     * @param buttonView
     * @param isChecked
     * @param index
     */
    public void starCkbCheckedListener(CompoundButton buttonView, boolean isChecked, int index);
  }

  public static class ViewHolder {
    TextView titleView, subtitleView, unreadView, mfNameView;
    CheckBox completeBox, starBox;
    CircleImageView avatarView;
    ImageView commentIcon, attachIcon, relevanceIcon;
    View subArea;
  }
}
