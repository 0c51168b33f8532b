package com.sellelor.uc.activity;

/**
 * <p>
 * 异步任务完成监听器接口
 * </p>
 * 
 */
public interface OnAsyncTaskFinishListener<T> 
{
    /**
     * 完成工作
     * @param t 完成后返回结果
     */
	void onFinish(T t, Object obj);
}
