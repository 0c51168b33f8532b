/*
 * Listens to one P2P file transfer. Its final state is written to the file-transfer table, keyed
 * by the receive task ID and the current user, and every report is then passed to an optional
 * listener. An optional task can be attached, and it is handed once to TimerUtil.execute on a
 * report.
 */
package com.sellelor.uc.base.file;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.util.TimerUtil;

public class DefaultP2PCallBack implements FileTransportP2P.P2PTransportCallBack
{
    private long taskId;
    private long localKey; // the global unique id of the local data, the primary key.
    private transient int percent;
    private boolean firstCallBack = true;// the object's first calling back.
    private Runnable firstCallTask;// the task which will be run once first calling back.
    private FileTransportP2P.P2PTransportCallBack listener;

    /**
     * 构造函数
     * @param taskId
     * @param listener
     */
    public DefaultP2PCallBack(long taskId, long localKey, FileTransportP2P.P2PTransportCallBack listener){
        this.taskId = taskId;
        this.localKey = localKey;
        this.listener = listener;
    }

    @Override
    public void callBack(long taskId, short state, int percent, int value, String localPath) {
        this.percent = percent;
        // firstCallBack is cleared only when a task actually runs. A task set after earlier
        // reports therefore still runs on the next report, and never more than once.
        if(firstCallBack && firstCallTask != null){
            TimerUtil.execute(firstCallTask);// run firstCallTask only on the first callBack operation.
            firstCallBack = false;
        }
        // State 1 below 100 percent writes nothing; any state other than 1 is stored as failed,
        // whatever the percent.
        if(state == 1){
            if(percent>=100){
                //更新数据库状态为完成
                AppFactory.getFTDAO().updateFTStateByReceiveTaskId(taskId, MyApplication.getInstance().getAppUserId(), 2, localPath);

            }
        }else {
            //更新数据库状态为收取失败
            AppFactory.getFTDAO().updateFTStateByReceiveTaskId(taskId, MyApplication.getInstance().getAppUserId(), 5, localPath);
        }
        // The listener is called after the database write, so it runs once the stored state is
        // updated.
        if(listener != null) {
            listener.callBack(taskId, state, percent, value, localPath);
        }
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getLocalKey()
    {
        return localKey;
    }

    public int getPercent()
    {
        return percent;
    }

    public void setFirstCallTask(Runnable firstCallTask) {
        this.firstCallTask = firstCallTask;
    }

    public FileTransportP2P.P2PTransportCallBack getListener() {
        return listener;
    }

    public void setListener(FileTransportP2P.P2PTransportCallBack listener) {
        this.listener = listener;
    }
}
