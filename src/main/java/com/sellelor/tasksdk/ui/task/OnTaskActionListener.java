package com.sellelor.tasksdk.ui.task;

/**
 * Description: 查看任务相关回调接口
 */

public interface OnTaskActionListener
{

    /**
     * 隐藏查看任务页面回调
     */
    public void onTaskDetailHide();

    /**
     * 删除数据回调
     */
    public void onTaskCheckDelete();

}
