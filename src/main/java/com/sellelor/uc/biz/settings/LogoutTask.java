/*
 * Logs the user out on a background thread and reports the resulting error code to an
 * OnTaskFinishListener. With showDialog set, a progress dialog is shown before the call and a
 * success prompt replaces it afterwards. In that case the listener fires only when the prompt is
 * dismissed; without showDialog it fires as soon as the result arrives.
 */
package com.sellelor.uc.biz.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;

/**
 * 登出任务
 * 
 */
public class LogoutTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "LogoutTask";
    
    private Context context;
    private Dialog dialog;
    // 登出结果回调接口
    private OnTaskFinishListener<Integer> listener;
    
    /**
     * When true, a non-null Context is needed in both onPreExecute and onPostExecute to build the
     * dialogs.
     */
    boolean showDialog;
    
    public LogoutTask(Context context, OnTaskFinishListener<Integer> listener, boolean showDialog) {
        super();
        this.context = context;
        this.listener = listener;
        this.showDialog = showDialog;
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        return logoutInBackground(params);
    }
    
    protected Integer logoutInBackground(Void... params) {
        ReturnMessage rm = AppFactory.getUserMgr().logout();
        // A null result from logout is reported to the listener as error code 171.
        return rm != null ? rm.errorCode : 171;
    }
    
    @Override
    protected void onPostExecute(final Integer result) {
        onLogoutResult(result);
    }
    
    protected void onLogoutResult(final Integer result) {
        LogUtil.d(TAG, "onPostExecute->result = %d", result);
        super.onPostExecute(result);
        if (showDialog) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            
            // 登出结果对话框消失后执行登出刷新页面
            PromptUtil.showProgressResult(context, context.getString(R.string.setting_logout_success), 0,
                    new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtil.d(TAG, "onPostExecute->onDismiss");
                            // The listener is cleared after firing, so a repeated dismiss callback
                            // cannot report the result twice.
                            if (listener != null) {
                                listener.onFinish(result);
                                listener = null;
                            }
                        }
                    });
        } else {
            if (listener != null) {
                listener.onFinish(result);
            }
            listener = null;
        }
        // Context is released once the result is handled; the dismiss callback above does not use
        // it.
        context = null;
    }
    
    @Override
    protected void onPreExecute() {
        // 登出等待对话框
        if (showDialog) {
            dialog = PromptUtil.showProgressMessage(context.getString(R.string.setting_logout_msg), context, null);
        }
        super.onPreExecute();
    }
    
}
