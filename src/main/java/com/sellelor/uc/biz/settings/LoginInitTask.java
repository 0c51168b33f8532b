/*
 * Runs the post-login initialization sequence on a background thread, calling into the contact,
 * discussion, settings, user and conference managers one after another. The first group runs
 * immediately: contacts if never synced, the authorization token, the settings map, PC status,
 * global settings, the app list and account binding. After a five-second pause the discussion
 * list, conference changes and share list follow, and the share list feeds recurrence loading. The
 * intent flag read in the constructor only decides whether the upgrade check runs at the end.
 */
package com.sellelor.uc.biz.settings;

import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.rest.UCClient;

import java.util.List;

public class LoginInitTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = "LoginInitTask";
    
    /**
     * Set from the intent extra; true skips the upgrade check at the end of runLoginInit.
     */
    private boolean isSessionTimeoutAutoLogin;
    
    @Override
    protected Void doInBackground(Void... voids) {
        return runLoginInit(voids);
    }
    
    public LoginInitTask(Intent intent) {
        isSessionTimeoutAutoLogin = intent.getBooleanExtra("extra_session_timeout_autologin", false);
        LogUtil.i(TAG, "LoginInitTask->isSessionTimeoutAutoLogin: %b", isSessionTimeoutAutoLogin);
    }
    
    /**
     * 登录后执行的一些初始化动作
     * 
     * @param params
     */
    protected Void runLoginInit(Void... params) {
        
        // 如果未初始同步成功，则重新初始同步
        long lastContacterSyncTime = PreferenceMgr.getUserInstance().getLongConfigValue(
                "last_contactersync_time");
        // A stored sync time of zero or less is treated as contacts never having synced, and only
        // then is the full contact list fetched.
        if (lastContacterSyncTime <= 0) {
            syncContacterList(); // 同步联系人
        }
        
        initYunku(); // 初始化yunku
        AppFactory.getSettingsMgr().syncSettingInfo(); // 同步setting_kv的值
        syncPCStatus(); // 同步PC在线状态
        initSettings(); // 初始化一些全局配置
        syncAppList(); // 同步应用中心
        syncAccountBind(); // 同步账号绑定状态
        
        try {
            // Holds the background thread for five seconds before the second group of syncs; an
            // interrupt is ignored, and the remaining steps simply start early.
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {}
        
        syncDiscussionList(); // 同步讨论组列表
        syncConferenceList(); // 同步会议列表
        // May be null when the share-list request fails or has no body, and that null is passed on
        // to loadAllRecurrenceConf as is.
        List<Contacter> shareUserList = syncShareUserList(); // 同步会议共享列表
        ConfCalendarMgr.getInstance().loadAllRecurrenceConf(shareUserList);
        // 启动后台检查更新的任务，如果是session超时后自动重连，不执行版本更新
        if (!isSessionTimeoutAutoLogin) {
            SystemInit.checkUpgrade();
        }
        
        return null;
    }
    
    private void syncPCStatus() {
        UCClient.getInstance().getLoginMiscData();
    }
    
    /**
     * 同步联系人列表
     */
    private void syncContacterList() {
        // The state moves from 0 to 1 before the request and to 2 on success; failure puts it back
        // to 0. Only a state of 0 lets a later call try again, while 1 or 2 make this method a
        // no-op.
        if (ContacterMgr.getInstance().getContacterFirstSyncState() == 0) {
            ContacterMgr.getInstance().setContacterFirstSyncState(1);
            ReturnMessage rm = ContacterMgr.getInstance().getContactersFromServer();
            if (rm.isSuccessFul()) {
                ContacterMgr.getInstance().setContacterFirstSyncState(2);
            } else {
                LogUtil.w(TAG, "sync contacters errer, errorcode: %d", rm.errorCode);
                ContacterMgr.getInstance().setContacterFirstSyncState(0);
            }
        }
    }
    
    /**
     * 同步讨论组列表
     */
    private void syncDiscussionList() {
        // Uses the same 0/1/2 state scheme as the contact sync, and only a successful sync also
        // broadcasts the group-sync action.
        if (DiscussionMgr.getInstance().getDiscussionFirstSyncState() == 0) {
            DiscussionMgr.getInstance().setDiscussionFirstSyncState(1);
            ReturnMessage rm = DiscussionMgr.getInstance().syncDiscussionList();
            if (rm.isSuccessFul()) {
                LogUtil.i(TAG, "sync discussion success");
                DiscussionMgr.getInstance().setDiscussionFirstSyncState(2);
                BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.groupSync"));
            } else {
                LogUtil.e(TAG, "sync discussion errer, errorcode: %d", rm.errorCode);
                DiscussionMgr.getInstance().setDiscussionFirstSyncState(0);
            }
        }
    }
    
    /**
     * 同步会议列表
     */
    private void syncConferenceList() {
        ConfCalendarMgr.getInstance().getChangedConfInfoList(0, 0L);
    }
    
    /**
     * 同步分享列表
     */
    private List<Contacter> syncShareUserList() {
        ReturnMessage returnMessage = ConfCalendarMgr.getInstance().requestShareListFromServer();
        if (returnMessage != null && returnMessage.isSuccessFul() && returnMessage.body != null) {
            return (List<Contacter>) returnMessage.body;
        }
        return null;
    }
    
    /**
     * 同步应用列表
     */
    private void syncAppList() {
        AppFactory.getSettingsMgr().getAppListFromServer();
    }
    
    /**
     * 同步绑定信息
     */
    private void syncAccountBind() {
        AppFactory.getSettingsMgr().getAccountBindInfo();
    }
    
    /** 优云库信息 */
    private void initYunku() {
        LogUtil.i(TAG, "initYunku->start init yunku");
        AppFactory.getUserMgr().initAuthorizeToken();
        LogUtil.i(TAG, "initYunku->end init yunku");
    }
    
    private void initSettings() {
        try {
            // A P2P init failure is logged and swallowed, so the static settings below are still
            // initialized.
            SystemInit.initP2PFT(); // 初始化p2p
        } catch (Exception e) {
            LogUtil.e("UserLoginReceiver", "login->exception", e);
        }
        Constants.initStaticSettingsInfo(MyApplication.getInstance());
    }
}
