/*
 * Coordinates log uploads through one shared instance: start stores the context and builds the
 * upload task, uploadLog runs that task on a new thread while lastResult tracks its progress, and
 * onLogUploadDone records the outcome and notifies the caller's listener. A flag kept in shared
 * preferences marks that an upload is owed. autoUploadLogUpdate sets the flag and arms a delayed
 * timer, checkAutoUploadLog retries while the flag is still set, and only a successful result
 * clears it. start must run before the other instance methods, because they read the stored
 * context and task.
 */
package com.ZalneTia.LogUploader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 日志上传类
 */
public class QsLogUploaderManager {
    private static final String TAG = "LogUploaderManager";
    private static volatile QsLogUploaderManager instance;
    private static boolean supportAutoUploadLog=true;//是否支持快照自动回传，true:支持
    private Context _context = null;
    private LogUploadTask logUploadTask;
    /**
     * Shared upload status: 3 while an upload thread is running, 8 after start or
     * initUploadStatus, otherwise the last code passed to onLogUploadDone.
     */
    private static int lastResult;
    public static String ISAUTOUPLOADLOG="ISAUTOUPLOADLOG";
    public static String SHAREDATA="SHAREDATA";
    private long autoUploadLogBeginTime=0;//第一次快照时间--ms
    private long autoUploadLogPassedTime=0;//距第一次快照经过的时间--ms
    private static int AUTOUPLOADLOGMAXWAITTIME=50;//autoUploadLogUpdate最大等待时间，超过后不再重新计时。单位min
    private static int AUTOUPLOADLOGWAITTIME=10;//快照后延迟多长时间再自动回传快照。单位min
    /**
     * 用来启动TIMER的
     */
    private Timer timer;

    private QsLogUploaderManager() {

    }

    private IQsLogUploaderListener _listener = null;
    
    /**
     * Double-checked locking on the volatile field ensures that only one instance is built when
     * several threads call this at once.
     */
    public static QsLogUploaderManager getInstance() {
        if(instance == null) {
            synchronized(QsLogUploaderManager.class) {
                if(instance == null) {
                    instance = new QsLogUploaderManager();
                }
            }
        }
        return instance;
    }
    
    public void start(Context context) {
        // 避免重复初始化
        if(logUploadTask != null && logUploadTask.isInit()) {
            return;
        }
        
        _context = context;
        lastResult = 8;
        logUploadTask = new LogUploadTask();
        logUploadTask.init(_context, this);
    }


    /**
     * 检查是否需要自动回传快照。
     * 通过保存本地的SharedPreferences来实现，仅用一个变量来保存是否需要自动回传快照。
     * 在onLogUploadDone中检查回传快照成功后，改该变量为不自动回传。
     */
    public void checkAutoUploadLog(String accessKey, String accessSecret, String url, IQsLogUploaderListener listener){
        if(!supportAutoUploadLog) return;
        // The flag is read from storage on each call, so an upload armed before the process
        // restarted is retried here.
        if(_context.getSharedPreferences(SHAREDATA, Context.MODE_PRIVATE).getBoolean(ISAUTOUPLOADLOG, false)){
            Log.e(TAG,"AutoUploadLogTask:checkAutoUploadLog");
            uploadLog(accessKey,  accessSecret, url,  listener);
        }
        else{
            Log.e(TAG,"AutoUploadLogTask:checkAutoUploadLog n");
        }
    }
    

    /**
     * 更新快照自动回传功能的函数。
     * 第一次调用时启动延迟AUTOUPLOADLOGWAITTIME后自动回传的定时器；
     * 之后如果距第一次快照的时间autoUploadLogPassedTime小于AUTOUPLOADLOGMAXWAITTIME，就重新开始计时。
     */
    public void autoUploadLogUpdate(String accessKey, String accessSecret, String url, boolean ishttp, int uploadLogType, String roomId, IQsLogUploaderListener listener){
        if(!supportAutoUploadLog) return;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.e(TAG,"AutoUploadLogTask:autoUploadLogUpdate:"+formatter.format(new Date()));
        SharedPreferences.Editor mode = _context.getSharedPreferences(SHAREDATA, Context.MODE_PRIVATE).edit();
        mode.putBoolean(ISAUTOUPLOADLOG,true);//记录下来，表示需要自动回传
        mode.commit();
        
        long now = System.currentTimeMillis();
        // Example: with the 10 minute wait the delay is 10*60*1000 = 600000 ms, so a first call at
        // 12:00 schedules an upload for 12:10.
        if(autoUploadLogBeginTime==0){//第一次设置快照
            this.autoUploadLogBeginTime = now;
            Log.e(TAG,"AutoUploadLogTask:autoUploadLogBeginTime:"+autoUploadLogBeginTime);
            timer = new Timer();
            timer.schedule(new AutoUploadLogTask(accessKey, accessSecret,url,listener), AUTOUPLOADLOGWAITTIME*60*1000);
        }
        else{//已经设置过快照
            autoUploadLogPassedTime = now-autoUploadLogBeginTime;
            Log.e(TAG,"AutoUploadLogTask:autoUploadLogPassedTime:"+autoUploadLogPassedTime);
            // The cap is 50*60*1000 = 3000000 ms. A call at 12:20 cancels the pending timer and
            // reschedules for 12:30. A call at 12:55 is past the cap, so the timer already
            // scheduled keeps running and the upload is not postponed further.
            if(autoUploadLogPassedTime<AUTOUPLOADLOGMAXWAITTIME*60*1000){//未超过最大等待时间，重新计时
                Log.e(TAG,"AutoUploadLogTask:autoUploadLogPassedTime<:restart");
                // A cancelled Timer accepts no new tasks, so each reschedule creates a new Timer.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new AutoUploadLogTask(accessKey, accessSecret,url,listener), AUTOUPLOADLOGWAITTIME*60*1000);
            }
        }
    }
    
    /**
     * Synchronized because the timer task calls this from its own thread as well as from callers.
     * Returns 3 with no action while an upload runs, 1 when setBaseInfo rejects the inputs, and 0
     * after starting the thread. The listener is stored before the busy check, so the latest
     * caller's listener gets the completion.
     */
    public synchronized int uploadLog(String accessKey, String accessSecret, String url, final IQsLogUploaderListener listener) {
        _listener = listener;
        if(lastResult == 3) {
            return 3;
        }
        
        if(!logUploadTask.setBaseInfo("https://upload.example/log/formhandle.php?yhy_p=c",accessKey, accessSecret, url)) {
            Log.e(TAG, "uploadLog: the input parameters are invalid");
            return 1;
        }
        
        // The status is set to busy before the thread starts, so a second call arriving meanwhile
        // gets 3.
        lastResult = 3;
        Thread logUploader = new Thread(logUploadTask, "log_upload_task");
        logUploader.start();
        return 0;
    }
    
    /**
     * 获取最后一次上传的结果
     * 
     */
    public static int lastUploadStatus() {
        return lastResult;
    }

    /**
     * 不在上传中时重置上传状态，并返回当前状态
     *
     */
    public  int initUploadStatus() {
        // A running upload keeps its 3, and any other result is reset to 8.
        if(lastResult != 3)
            lastResult = 8;
        Log.e(TAG,"initUploadStatus:"+lastResult);
        return lastResult;
    }
    
    public void onLogUploadDone(int result, String info) {
        lastResult = result;
        Log.d(TAG, "AutoUploadLogTask：onLogUploadDone: the result is " + result + " and desc is "+ info);
        // Whatever the result, the auto-upload window closes and any pending timer is cancelled.
        // The next autoUploadLogUpdate then starts a fresh window.
        if(supportAutoUploadLog&&autoUploadLogBeginTime!=0){//成功失败都归零
            autoUploadLogBeginTime=0;//回传完成，所有情况下都归零。
            autoUploadLogPassedTime=0;
            timer.cancel();
        }
        
        SharedPreferences.Editor mode = _context.getSharedPreferences(SHAREDATA, Context.MODE_PRIVATE).edit();
        // Only a result of 0 clears the persisted flag. On failure the flag stays set, so
        // checkAutoUploadLog retries later.
        if(result==0)
            mode.putBoolean(ISAUTOUPLOADLOG,false);
        mode.commit();

        if(_listener != null) {
            _listener.onLogUploadDone(result, info);
        }
    }


    /**
     * A timer job that holds the arguments of the autoUploadLogUpdate call and runs uploadLog on
     * the timer thread when the delay ends.
     */
    class AutoUploadLogTask extends TimerTask{

        String accessKey;
        String accessSecret;
        String url;
        IQsLogUploaderListener listener;

        public AutoUploadLogTask(String accessKey, String accessSecret, String url, IQsLogUploaderListener listener) {
            this.accessKey=accessKey;
            this.accessSecret=accessSecret;
            this.url=url;
            this.listener=listener;
        }
        @Override
        public void run() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.e(TAG,"AutoUploadLogTask:"+formatter.format(new Date()));
            uploadLog(accessKey,  accessSecret, url,  listener);
        }
    }


}
