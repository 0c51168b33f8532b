/*
 * Binds one Task to an inflated list row. createItemView inflates the layout, caches each child
 * view in the public fields and stores the holder as the root view's tag. After that, setItemValue
 * can be called again and again to refill the same row. The constructor's groupByType and
 * showAvatar decide how the subtitle and avatar are chosen; a holder from the no-argument
 * constructor keeps groupByType 0 and showAvatar false. One setItemValue pass sets title, star,
 * completion box, unread badge, subtitle, progress and background, and the task's completion flag
 * drives the colours, icon enabling and progress percent.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.view.TagTextView;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.TaskUtil;
import com.sellelor.tasksdk.util.TimeUtil;

public class TaskViewHolder {
  public View rootView;
  public View bgView;
  public CheckBox completeBox;
  public CheckBox starBox;
  public TagTextView titleTV;
  public CircleImageView avatarIV;
  public View subArea;
  public TextView subTitleTV;
  //显示项目列表时，子标题行，显示项目名称使用mfNameTv控件。
  public TextView mfNameTv;
  public TextView unreadTV;
  public ImageView relevanceIV;
  public ImageView commentIcon;
  public ImageView attachIcon;
  private View progressArea;
  
  private Context context;
  private int groupByType = 0;
  private boolean showAvatar;

  public TaskViewHolder() {}

  public TaskViewHolder(Context context, int groupByType, boolean showAvatar) {
    this.context = context;
    this.groupByType = groupByType;
    this.showAvatar = showAvatar;
  }

  /**
   * Must run before setItemValue, since every view field stays null until here. The view is
   * inflated without a parent, and tagging it with this holder lets an adapter get the holder back
   * from a recycled row.
   */
  public View createItemView(Context context, int layoutResId) {
    View view = LayoutInflater.from(context).inflate(layoutResId, null, false);

    rootView = view.findViewById(R.id.ts_common_item_root);
    bgView = view.findViewById(R.id.ts_common_item_bg_view);
    completeBox = (CheckBox) view.findViewById(R.id.ts_task_item_complete_box);
    starBox = (CheckBox) view.findViewById(R.id.ts_task_item_star_box);
    titleTV = (TagTextView) view.findViewById(R.id.ts_common_item_title_tv);
    subArea = view.findViewById(R.id.ts_common_item_sub_area);
    subTitleTV = (TextView) view.findViewById(R.id.ts_common_item_subtitle_tv);
    relevanceIV = (ImageView) view.findViewById(R.id.ts_task_item_relevance_icon);
    //项目名称，用于显示项目列表时，作为子标题展示。
    mfNameTv = (TextView) view.findViewById(R.id.tv_mf_name);
    unreadTV = (TextView) view.findViewById(R.id.ts_common_item_unread_tv);
    commentIcon = (ImageView) view.findViewById(R.id.ts_task_item_comment_icon);
    attachIcon = (ImageView) view.findViewById(R.id.ts_task_item_attach_icon);
    avatarIV = (CircleImageView) view.findViewById(R.id.ts_common_item_avatar_iv);
    progressArea = view.findViewById(R.id.ts_common_item_progress_area);

    view.setTag(this);

    return view;
  }

  /**
   * Shorthand with needSetCompleteBox false, so the checkbox shows t.isComplete.
   */
  public void setItemValue(Task t, boolean isShowMfNameText) {
    setItemValue(t, false, false, isShowMfNameText);
  }

  /**
   * When needSetCompleteBox is true, only the checkbox shows complete; title colour, icon
   * enabling, subtitle, progress and background still follow t.isComplete.
   */
  public void setItemValue(Task t, boolean needSetCompleteBox, boolean complete,
      boolean showMfNameInSubTitle) {
    // Resources come from the title view's own context, so this works even for a holder built with
    // the no-argument constructor.
    Context context = titleTV.getContext();

    titleTV.setText(t.taskName);
    starBox.setChecked(t.isStar);
    if (needSetCompleteBox) {
      completeBox.setChecked(complete);
    } else {
      completeBox.setChecked(t.isComplete);
    }
    commentIcon.setEnabled(!t.isComplete);
    attachIcon.setEnabled(!t.isComplete);
    titleTV.setTextColor(context.getResources().getColor(t.isComplete ?
        R.color.ts_task_item_complete_title_color : R.color.ts_item_title_color));
    // The avatar shows only when showAvatar is set and executorId is positive; an executorId of 0
    // hides it even with showAvatar true.
    if (showAvatar) {
      if (t.executorId > 0) {
        avatarIV.setVisibility(View.VISIBLE);
        AvatarUtil.setMemberAvatar(avatarIV, t.executorId);
      } else {
        avatarIV.setVisibility(View.GONE);
      }
    } else {
      avatarIV.setVisibility(View.GONE);
    }
    updateUnreadNum(t.unread);
    // Both icons are hidden on every bind, whatever the task's attach and comment flags are.
    commentIcon.setVisibility(View.GONE);
    attachIcon.setVisibility(View.GONE);
    // In this mode the project name goes in mfNameTv, the subtitle holds the completion or
    // deadline time, and the sub area is always shown.
    if (showMfNameInSubTitle) {
      mfNameTv.setVisibility(View.VISIBLE);
      //显示子标题行时，mfNameTv显示项目名称，subTitleTV显示日课程的截止时间或完成时间
      mfNameTv.setText(t.mfName);
      if (t.isComplete) {
        TimeUtil.setCompleteTime(context, subTitleTV, t.completeTime, t.completeUserId);
      } else {
        TimeUtil.setDeadlineTime(context, subTitleTV, t.deadline);
      }
      relevanceIV.setVisibility(t.isRelevance ? View.VISIBLE : View.GONE);
      {
        subArea.setVisibility(View.VISIBLE);
      }
    } else {
      mfNameTv.setVisibility(View.GONE);
      if (t.isComplete) {
        TimeUtil.setCompleteTime(context, subTitleTV, t.completeTime, t.completeUserId);
      } else {
        // Open tasks show the project name when groupByType is 2, and the deadline otherwise.
        if (groupByType == 2) {
          subTitleTV.setText(t.mfName);
          subTitleTV.setTextColor(context.getResources().getColor(R.color.ts_item_subtitle_color));
        } else {
          subTitleTV.setText("");
          TimeUtil.setDeadlineTime(context, subTitleTV, t.deadline);
        }
      }
      relevanceIV.setVisibility(t.isRelevance ? View.VISIBLE : View.GONE);
      // Outside project-name mode, the sub area follows isSubtitleVisible, so a task with nothing
      // to show collapses the row.
      boolean isShowSubtitle = isSubtitleVisible(t);
      if (isShowSubtitle) {
        subArea.setVisibility(View.VISIBLE);
      } else {
        subArea.setVisibility(View.GONE);
      }

    }

    // Applied after both branches, so empty subtitle text hides only the subtitle view while the
    // sub area may stay visible.
    if (TextUtils.isEmpty(subTitleTV.getText().toString())) {
      subTitleTV.setVisibility(View.GONE);
    } else {
      subTitleTV.setVisibility(View.VISIBLE);
    }

    {
      // Completed tasks always pass 0; for example, a completed task with completePercent 60 still
      // draws 0.
      int percent = t.isComplete ? 0 : t.completePercent;
      TaskUtil.setTaskProgress(context, progressArea, percent, 0);
    }
    {
      int resId = t.isComplete ? R.drawable.ts_task_item_complete_bg_selector
          : R.drawable.ts_task_item_bg_selector;
      bgView.setBackgroundResource(resId);
    }
  }

  /**
   * A count of 0 hides the badge, 1 to 99 shows the digits on the smaller background, and anything
   * above 99 shows "99+" on the wider one. A negative count falls into the last branch and shows
   * as digits, such as "-1".
   */
  public void updateUnreadNum(int unreadNum) {
    if (unreadNum == 0) {
      unreadTV.setVisibility(View.GONE);
    } else if(unreadNum > 99) {
      unreadTV.setVisibility(View.VISIBLE);
      unreadTV.setText("99+");
      unreadTV.setBackgroundResource(R.mipmap.ts_tasklist_unread_xxx_icon);
    } else {
      String num = String.valueOf(unreadNum);
      unreadTV.setVisibility(View.VISIBLE);
      unreadTV.setText(num);
      unreadTV.setBackgroundResource(R.mipmap.ts_tasklist_unread_xx_icon);
    }
  }

  /**
   * With groupByType 2 this is always true. Otherwise it is true if any one of these holds: a
   * positive deadline, an attachment, a non-empty description, a comment, completion or relevance.
   * A task with deadline 0, no flags and an empty description returns false.
   */
  private boolean isSubtitleVisible(Task t) {
    if (groupByType == 2) {
      return true;
    }
    if (t.deadline > 0
        || t.isExistAttach
        || !TxtUtil.isEmpty(t.taskDesc)
        || t.isExistComment
        || t.isComplete
        || t.isRelevance) {
      return true;
    }
    return false;
  }
}
