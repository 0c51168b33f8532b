/*
 * Checks in the background whether an attached file can still be fetched before the caller goes
 * on. execute expects a Long and a task uid String. The uid is mapped to an internal id through
 * the task DAO, and both values go to AttachRestAPI.requestFileInfo. A progress popup appears in
 * onPreExecute. handleResult closes it, passes a successful result to the listener, and shows a
 * not-exist dialog for UCC_FILE_NOT_EXIST_ERROR. It then drops the activity and listener
 * references, as onCancelled also does.
 */
package com.sellelor.tasksdk.ui.chat;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.library.im.listener.OnTaskFinishListener;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.conn.AttachRestAPI;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.util.MediaUtil;

/**
 * @class_name FileExistCheckTask
 * @desc 文件是否存在判断 后台线程执行
 */
public class FileExistCheckTask extends AsyncTask {

    private static final String TAG = FileExistCheckTask.class.getSimpleName();

    private Activity instance;

    private OnTaskFinishListener<ReturnData> listener;

    private PopupWindow pop;

    @Override
    protected Object doInBackground(Object[] objects) {
        // Runs on the AsyncTask worker thread; the result reaches onPostExecute on the main
        // thread.
        return fetchFileInfo(objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((ReturnData) result);
    }

    /**
     * @param listener2 根据结果返回上层处理
     */
    public FileExistCheckTask(Activity context, OnTaskFinishListener<ReturnData> listener2) {
        this.instance = context;
        this.listener = listener2;
    }

    @Override
    protected void onPreExecute() {
        //正在获取文件信息..
        pop = DialogUtil.showProgressMsg(instance, instance.getString(R.string.ts_common_checking_hint));
    }

    protected void handleResult(ReturnData rs) {
        // 关闭加载提示
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }

        // Any other error code only closes the popup; the listener is not called and nothing is
        // shown.
        if (rs.isOK()) {
            if (listener != null) {
                listener.onFinish(rs);
            }
        } else {
            // 文件不存在
            if (rs.getCode() == ErrCode.UCC_FILE_NOT_EXIST_ERROR) {
                MediaUtil.showFileNotExistDialog(instance, null);
            }
        }

        // Clearing the references keeps the finished task from holding the activity or listener.
        instance = null;
        listener = null;
        super.onPostExecute(rs);
    }

    @Override
    protected void onCancelled() {
        // 关闭加载提示
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        instance = null;
        listener = null;
        super.onCancelled();
    }

    protected ReturnData fetchFileInfo(Object... prams) {
        // Fewer than two arguments returns CODE_PARAM_ERROR. That result is not OK, so
        // handleResult never calls the listener for it.
        if (prams == null || prams.length < 2) {
            LogUtil.w(TAG, "invalid param of prams: %s", prams);
            return new ReturnData(ErrCode.CODE_PARAM_ERROR);
        }

        if ((prams[0] instanceof Long) && (prams[1] instanceof String)) {
            ReturnData<Long> rs = DBManager.instance().getTaskDAO().queryInternalIdByUid((String) prams[1]);
            if (!rs.isOK()) {
                LogUtil.w(TAG, "query mf internalId failed, errCode = %d", rs.getCode());
                // A DAO failure is returned unchanged, so its own error code reaches handleResult.
                return rs;
            }
            return AttachRestAPI.instance().requestFileInfo((Long) prams[0], rs.getData());
        }

        // Reached when the two arguments are not a Long followed by a String.
        LogUtil.w(TAG, "invalid param of prams[0]: %s, params[1]: %s", prams[0], prams[1]);
        return new ReturnData(ErrCode.CODE_PARAM_ERROR);
    }
}
