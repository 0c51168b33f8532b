/*
 * Fetches an app's info from the server on a worker thread, stores it in AppInfoMgr, and on the UI
 * thread hands it to a listener and loads its logo into an optional ImageView. onPreExecute shows
 * a placeholder icon, doInBackground calls loadAppInfo, and onPostExecute calls onAppInfoLoaded.
 * The view is tagged with the app id at construction, so a view retagged for another app in the
 * meantime is left alone.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;
import com.sellelor.uc.rest.UCClient;

public class AppLogoTask extends
        AsyncTask<Object, Integer, AppInfo>
{
    private static final String TAG = "AppLogoTask";
    private int appId;
    private OnTaskFinishListener<AppInfo> listener;
    private ImageView avatarIV;
    
    public AppLogoTask(int appId, OnTaskFinishListener<AppInfo> listener){
        this.appId = appId;
        this.listener = listener;
    }
    
    public AppLogoTask(ImageView avatarIV, int appId, OnTaskFinishListener<AppInfo> listener){
        this.avatarIV = avatarIV;
        this.appId = appId;
        this.listener = listener;
        // The tag lets onAppInfoLoaded check that the view still belongs to this request, for
        // example a list row reused for a different app before the request finishes.
        if(this.avatarIV != null){
            this.avatarIV.setTag(appId);
        }
    }
    
    protected AppInfo loadAppInfo(Object... params) {
    	AppInfo appInfo = null;
        
        LogUtil.w(TAG, "doInBackground->get app info from local failed, appId = %s", appId);
        // Runs on the worker thread and makes a server request on every call.
        ReturnMessage result = UCClient.getInstance().requestAppInfo(appId);
        if (result.isSuccessFul() && result.body != null)
        {
        	appInfo = (AppInfo)result.body;
        	// The BBS app gets a localized name before caching, so the cached copy carries that
        	// name too.
        	if (BBSUtil.isBBSAPPID(appId)) {
                appInfo.name = MyApplication.getInstance().getString(R.string.uc_session_bbs_title);
            }
        	// Cached under the id from the response, not under the requested appId.
        	AppInfoMgr.getInstance().putAppInfo(appInfo.appId, appInfo); 
        }
        
        return appInfo;
    }
    
    protected void onAppInfoLoaded(AppInfo app) {
        // A null app or a null logoUrl is only logged: the listener is not called and the
        // placeholder stays.
        if(app == null || app.logoUrl == null){
            LogUtil.w(TAG, "doInBackground->not found app logo url from local and server");
        }else{
            if(listener != null){
                listener.onFinish(app);
            }
            // An empty logoUrl still reaches the listener but keeps the placeholder. The boxed app
            // id must equal the view's current tag (tag 7 matches app 7 only if not retagged). BBS
            // apps keep the bbs_icon set in onPreExecute.
            if(avatarIV != null 
                    && !TextUtils.isEmpty(app.logoUrl)
                    && Integer.valueOf(app.appId).equals(avatarIV.getTag())
                    && !(BBSUtil.isBBSAPPID(appId))){
                AvatarUtil.setAppAvatar(avatarIV, app.logoUrl);
            }
        }
    }
    
    @Override
    protected void onPreExecute()
    {
        if (avatarIV != null)
        {
            avatarIV.setVisibility(View.VISIBLE);
            // BBS apps get their fixed icon and every other app gets the generic placeholder until
            // the logo loads.
            if (BBSUtil.isBBSAPPID(appId)) {
                avatarIV.setImageResource(R.drawable.bbs_icon);
            } else {
                avatarIV.setImageResource(R.drawable.msg_apply);
            }
        } 
    }

	@Override
	protected AppInfo doInBackground(Object... params) {
		return loadAppInfo(params);
	}

	@Override
	protected void onPostExecute(AppInfo result) {
		onAppInfoLoaded(result);
	}
}
