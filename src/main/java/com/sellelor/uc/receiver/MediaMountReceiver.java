/*
 * Reacts to storage mount changes. Both mount and unmount make Configuration recompute its
 * directory paths. A mount also starts a thread-pool task that moves internal data to the external
 * path.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;

public class MediaMountReceiver extends BroadcastReceiver {

    //日志标记
    private static final String TAG = "MediaMountReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "onReceive->action = %s", intent.getAction());
        
        if(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
        	// Paths are recomputed before the move is queued, so the task sees the newly mounted
        	// external directory.
        	Configuration.initDirectoryPath();
        	ThreadPool.executeAsyncTask(new Runnable(){
				@Override
				public void run() {
					LogUtil.i(TAG, "run->begin transfer internal data to external path");
					// The move runs on the thread pool, off the broadcast thread.
					Configuration.cutInternalDataToExternal();
				}		
			});
        }else if(Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
        	Configuration.initDirectoryPath();
        }
    }
}
