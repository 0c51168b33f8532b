/*
 * Writes deadline, completion and archive information into TextViews and picks the text color or
 * background that marks a date as overdue. Every overdue test compares against DateUtil's start of
 * today. The Task and SubTask overloads share setDeadlineInternal, which also takes completion
 * into account. The completion and archive notes look up the acting user's display name through
 * CacheManager.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.widget.TextView;

import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;

/**
 * 时间设置工具类
 *
 */
public class TimeUtil {
    private static final String TAG = "TimeUtil";

    public static void setDeadlineTime(Context context, TextView dateView, long deadline) {
        // A deadline of 0 clears the text but leaves whatever color the view had before.
        if (deadline == 0) {
            dateView.setText("");
            return;
        }

        String deadlineStr = DateUtil.formatDeadline(context, deadline);
        dateView.setText(deadlineStr);
        long todayTime = DateUtil.getToday00TimeMillis();
        // The raw deadline is compared with today's midnight, so a time earlier today does not
        // count as overdue.
        if (deadline < todayTime) {
            dateView.setTextColor(context.getResources().getColor(R.color.ts_item_expire_time_color));
        } else {
            dateView.setTextColor(context.getResources().getColor(R.color.ts_item_subtitle_color));
        }
    }

    public static void setDeadlineTime(Context context, TextView dateView, Task task) {
        if (task == null) {
            return;
        }

        setDeadlineInternal(context, dateView, task.isComplete, task.deadline, task.completeTime);
    }

    public static void setDeadlineTime(Context context, TextView dateView, SubTask subTask) {
        if (subTask == null) {
            return;
        }

        setDeadlineInternal(context, dateView, subTask.isComplete, subTask.deadline, subTask.completeTime);
    }

    private static void setDeadlineInternal(Context context, TextView dateView, boolean isComplete, long deadline,
                    long completeTime) {
        if (deadline == 0) {
            dateView.setText("");
            return;
        }

        String deadlineStr = DateUtil.formatDeadline(context, deadline);
        dateView.setText(deadlineStr);
        // Both timestamps are reduced to their day's midnight, so only calendar days matter.
        long deadlineTime = DateUtil.getSomeDay00TimeMillis(deadline);
        long compDeadlineTime = DateUtil.getSomeDay00TimeMillis(completeTime);
        // A completed item is overdue only if it was completed on a later day than its deadline.
        // For example, due Monday 18:00 and completed Tuesday 09:00 shows red, while completed
        // Monday 23:00 does not. An open item is overdue once its deadline day is before today.
        if (isComplete) {
            if (deadlineTime < compDeadlineTime) {
                dateView.setTextColor(context.getResources().getColor(R.color.ts_item_expire_time_color));
            } else {
                dateView.setTextColor(context.getResources().getColor(R.color.ts_item_subtitle_color));
            }
        } else {
            if (deadlineTime < DateUtil.getToday00TimeMillis()) {
                dateView.setTextColor(context.getResources().getColor(R.color.ts_item_expire_time_color));
            } else {
                dateView.setTextColor(context.getResources().getColor(R.color.ts_item_subtitle_color));
            }
        }
    }

    /**
     * This uses the same overdue test as the long overload of setDeadlineTime, but shows it by
     * switching the background drawable instead of the text color.
     */
    public static void setDeadlineCategory(Context context, TextView dateView, long deadline) {
        if (deadline == 0) {
            dateView.setText("");
            return;
        }

        String deadlineStr = DateUtil.formatDeadline(context, deadline);
        dateView.setText(deadlineStr);
        if (deadline < DateUtil.getToday00TimeMillis()) {
            dateView.setBackgroundResource(R.drawable.ts_task_category_red_title_bg);
        } else {
            dateView.setBackgroundResource(R.drawable.ts_task_category_title_bg);
        }
    }

    public static void setCompleteTime(Context context, TextView dateText, long completeTime, long completeId) {
        String date = DateUtil.formatMonthDay(context, completeTime);
        String completeName;
        long myUserId = CacheManager.instance().getUserId();
        // For the current user's own id, the localized "me" string is used with its first letter
        // lower-cased so it reads inside the sentence; any other id uses the cached member name.
        // The format resource receives the date first, then the name.
        if (completeId == myUserId) {
            String me = context.getString(R.string.ts_common_me);
            completeName = StrUtil.uncapitalize(me);
        } else {
            completeName = CacheManager.instance().getMemberName(completeId);
        }

        String completeNote = context.getString(R.string.ts_task_complete_date_desc, date, completeName);
        dateText.setTextColor(context.getResources().getColor(R.color.ts_task_item_complete_subtitle_color));
        dateText.setText(completeNote);
    }

    /**
     * This mirrors setCompleteTime, using the archive format string and a warm grey text color.
     */
    public static void setArchiveTime(Context context, TextView dateText, long archiveTime, long archiveId) {
        String date = DateUtil.formatMonthDay(context, archiveTime);
        String archiveName;
        long myUserId = CacheManager.instance().getUserId();
        if (archiveId == myUserId) {
            String me = context.getString(R.string.ts_common_me);
            archiveName = StrUtil.uncapitalize(me);
        } else {
            archiveName = CacheManager.instance().getMemberName(archiveId);
        }

        String archiveNote = context.getString(R.string.ts_task_archive_date_desc, date, archiveName);
        dateText.setTextColor(context.getResources().getColor(R.color.ts_common_warm_grey));
        dateText.setText(archiveNote);
    }
}
