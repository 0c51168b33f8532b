package com.sellelor.uc.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface fields are implicitly static and final, so every implementer shares this one list. Any
 * implementer's cancelAllTasks cancels and clears tasks added by all the others.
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
