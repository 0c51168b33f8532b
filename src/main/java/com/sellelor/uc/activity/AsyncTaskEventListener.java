package com.sellelor.uc.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface fields are implicitly static and final, so this one list would be shared by every
 * implementer. BaseActivity and BaseFragment each hide it with a list of their own, so
 * cancelAllTasks cancels only the implementer's own tasks.
 */
public interface AsyncTaskEventListener
{
    public List<AsyncTask> taskList = new ArrayList<AsyncTask>(5);

    /**
     * <p>
     * 添加异步任务到列表
     * </p>
     * 
     * @param asyncTask 异步任务
     */
    void addTask(AsyncTask asyncTask);
    
    /**
     * <p>
     * 移除指定任务
     * </p>
     * 
     * @param asyncTask 异步任务
     */
    void removeTask(AsyncTask asyncTask);
    
    /**
     * <p>
     * 取消所有异步任务
     * </p>
     */
    void cancelAllTasks();

}
