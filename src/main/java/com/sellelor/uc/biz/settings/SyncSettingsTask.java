/*
 * Background task that refreshes server-held switch settings through SettingsMgr.syncSettingInfo
 * and then requests login misc data; it produces no result and defines no post-execute step.
 */
package com.sellelor.uc.biz.settings;

import android.os.AsyncTask;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.rest.UCClient;

/**
 * 从服务器同步开关状态任务
 * 
 */
public class SyncSettingsTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SyncSettingsTask";
    
    @Override
    protected Void doInBackground(Void... params) {
        return syncInBackground(params);
    }
    
    protected Void syncInBackground(Void... params) {
        LogUtil.i(TAG, "SyncSettingsTask executed.");
        
        AppFactory.getSettingsMgr().syncSettingInfo();
        
        // This is the same call LoginInitTask uses to sync PC status.
        UCClient.getInstance().getLoginMiscData(); // 同步PC状态
        
        return null;
    }
}
