/*
 * Holds the context, the subtask adapter and the slide-and-drag list view for a task's subtasks,
 * along with a settable listener for the delete menu; it only stores these references.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;

import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

public class TaskDetailListViewStore
{
    private Context context;
    private SubTaskAdapter subTaskAdapter;
    private SlideAndDragListView lvSubTask;
    private Menu menu;
    private OnMenuClickListener onMenuClickListener;

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener)
    {
        this.onMenuClickListener = onMenuClickListener;
    }

    public TaskDetailListViewStore(Context context, SubTaskAdapter adapter,
            SlideAndDragListView lvSubTask)
    {
        this.context = context;
        subTaskAdapter = adapter;
        this.lvSubTask = lvSubTask;
    }

    /**
     * Called with the list position whose delete menu item was tapped.
     */
    public interface OnMenuClickListener
    {
        void onDelSubTaskClick(int position);
    }
}
