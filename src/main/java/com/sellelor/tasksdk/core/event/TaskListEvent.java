/*
 * Declares the task-list listeners, each reporting a requestId and a typed ReturnData. They cover
 * lists grouped by time, tag, contact or smart MF grouping, search results, archive lists, count
 * statistics and MF task lists. Grouped results arrive as a Map from Category to a List of Task,
 * and flat ones as a List. ITaskListEvent extends all ten interfaces.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;

import java.util.List;
import java.util.Map;

/**
 * TaskListEvent is declared as an interface, so its nested interfaces are implicitly public and
 * static.
 */
public interface TaskListEvent {
    /**
     * 按时间分组的事件监听接口
     */
    public interface ITaskListByTimeEvent {
        public void onTimeTaskListLoad(int requestId, ReturnData<Map<Category, List<Task>>> result);
    }

    /**
     * 按标签分组的事件监听接口
     */
    public interface ITaskListByTagEvent {
        public void onTagAllTaskListLoad(int requestId, ReturnData<Map<Category, List<Task>>> result);

        /**
         * The all-task and undone-task tag lists share the same Map payload, so only the method
         * called tells them apart.
         */
        public void onTagUndoneTaskListLoad(int requestId, ReturnData<Map<Category, List<Task>>> result);
    }

    /**
     * 搜索事件监听接口
     */
    public interface ISearchEvent {
        public void onSearchTaskLoad(int requestId, ReturnData<List<Task>> result);

        /**
         * Search returns tasks and members through separate callbacks on one interface.
         */
        public void onSearchMemberLoad(int requestId, ReturnData<List<Member>> result);
    }

    /**
     * 任务归档列表事件监听接口
     */
    public interface ITaskArchiveListEvent {
        public void onArchiveListLoad(int requestId, ReturnData<List<TaskAction>> result);

        /**
         * Archive load yields TaskAction entries rather than Task objects, and clean reports a
         * String.
         */
        public void onArchiveListClean(int requestId, ReturnData<String> result);
    }

    /**
     * 任务数统计接口
     */
    public interface ITaskNumStatEvent {
        /**
         * Overall counts are keyed by String, whereas contact counts in IContactNumStatEvent are
         * keyed by Long.
         */
        public void onNumStatLoad(int requestId, ReturnData<Map<String, Integer>> result);
    }

    /**
     * 联系人列表事件监听接口
     */
    public interface IContactListEvent {
        public void onContactTaskListLoad(int requestId, ReturnData<Map<Category, List<Task>>> result);

        public void onContactCompleteTaskListLoad(int requestId, ReturnData<Map<Category, List<Task>>> result);
    }

    /**
     * 联系人任务数统计事件监听接口
     */
    public interface IContactNumStatEvent {
        public void onContactNumStatLoad(int requestId, ReturnData<Map<Long, Integer>> result);
    }

    /**
     * 清单已完成任务列表事件监听接口
     */
    public interface IMFCompleteListEvent {
        public void onMFCompleteListLoad(int requestId, ReturnData<List<Task>> result);
    }

    /**
     * 清单智能分组任务列表事件监听接口
     */
    public interface ISmartMFTaskListEvent {
        public void onSmartMFTaskListLoad(int requestId, ReturnData<Map<Category, List<Task>>> result);
    }

    /**
     * 清单任务列表事件监听接口
     */
    public interface IMFTaskListEvent {
        public void onMFTaskListLoad(int requestId, ReturnData<List<Task>> result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface ITaskListEvent extends ITaskListByTimeEvent, ITaskListByTagEvent, ISearchEvent, ITaskNumStatEvent, ITaskArchiveListEvent,
            IContactListEvent, IContactNumStatEvent, IMFCompleteListEvent, ISmartMFTaskListEvent, IMFTaskListEvent {

    }
}
