/*
 * Fetches app info for the given ids from the server for the logged-in user. It then asks
 * AppInfoMgr whether the app status needs updating and passes that answer to the listener.
 * doInBackground does the fetch, and onPostExecute hands the list to handleAppInfos on the main
 * thread. A null list ends the task without calling the listener; it comes from having no
 * logged-in user, a failed response or an empty body.
 */
package com.sellelor.uc.activity.appcenter;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;

import java.util.List;

/**
 * AppInfo task, used to get the latest information from the server
 * and report whether the app status needs updating.
 * 
 */

public class AppInfoTask extends AsyncTask
{
    private static final String TAG = "AppInfoTask";
    private int[] appIds;
    private OnTaskFinishListener<Boolean> listener;
    
    public AppInfoTask(int[] appIds, OnTaskFinishListener<Boolean> listener)
    {
        this.appIds = appIds;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected List<AppInfo> doInBackground(Object... params)
    {
        return fetchAppInfos(params);
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        List<AppInfo> appInfos = (List<AppInfo>) result;
        
        handleAppInfos(appInfos);
    }

    /**
     * Fetch the latest AppInfos from server.
     * @param params
     * @return
     */
    protected List<AppInfo> fetchAppInfos(Object... params)
    {
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        if(userInfo == null)
        {
            // With no logged-in user no request is made, and handleAppInfos later returns early on
            // the null.
            return null;
        }
        List<AppInfo> appInfos = null;
        ReturnMessage response = UCClient.getInstance().requestAppsInfo(userInfo.userID, userInfo.loginSessionID, appIds);
        // Only a successful response with a non-null body yields a list; any other response leaves
        // the result null.
        if (response.isSuccessFul()&& response.body!=null)
        {
            appInfos = (List<AppInfo>) response.body;
        }
        return appInfos;
    }
    
    protected void handleAppInfos(List<AppInfo> appInfos)
    {
        LogUtil.d(TAG, "onPostExecute");
        if (appInfos == null)
        {
            return;
        }

        // Runs on the main thread, since handleAppInfos is called from onPostExecute.
        boolean needRefresh = AppInfoMgr.getInstance().needUpdataStatus(appInfos);
        if(listener != null)
        {
            listener.onFinish(needRefresh);
        }
        // Clearing the listener after its single callback releases the reference, so a later call
        // to handleAppInfos cannot reach it again.
        listener = null;
        super.onPostExecute(null);
    }
}
