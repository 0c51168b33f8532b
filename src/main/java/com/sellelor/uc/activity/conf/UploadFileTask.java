package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.CloudFileContent;

import org.json.JSONObject;

/**
 * Uploads one cloud file entry for a target, showing a progress dialog while the request runs and
 * a toast if it fails. onPreExecute opens the dialog on the UI thread, and doInBackground turns
 * the CloudFileContent into a DocumentInfo, packs its fields into a JSON object and sends it
 * through UCConfClient with targetId and uploadType. onPostExecute passes the result to
 * handleResult, which closes the dialog and reports failure. The dialog reference is the only
 * state shared across these threads.
 */
public class UploadFileTask extends AsyncTask<Void, Void, ReturnMessage>
{
    Context context;
    long targetId;
    int uploadType;
    CloudFileContent fileContent;
    Dialog progressDialog;

    public UploadFileTask(Context context, long targetId, int uploadType, CloudFileContent fileContent)
    {
        this.context = context;
        this.targetId = targetId;
        this.uploadType = uploadType;
        this.fileContent = fileContent;
    }

    @Override
    protected void onPreExecute()
    {
        // Stored in a field so handleResult can close it after the background work ends.
        progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_sending_msg), context, null);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        // Runs on a worker thread, so the blocking upload call below does not stall the UI.
        DocumentInfo document = DocumentInfo.fromMsgContent(fileContent);
        //设置参数
        JSONObject data = new JSONObject();
        // Any exception from building the JSON or from the upload call lands in the catch and
        // becomes a null result.
        try
        {
            data.put("user_id", document.uploadUserId);
            data.put("user_name", document.uploadUserName);
            data.put("file_url", document.url);
            data.put("title", document.title);
            data.put("format", document.format);
            data.put("total_lines", document.lines);
            data.put("thumbnail", document.contentThumb);
            data.put("description", document.desciption);
            data.put("size", document.size);
            data.put("cloud_type", document.cloudType);
            data.put("detail_type", document.contentType);
            data.put("detail_content", document.detailContent);
            data.put("is_dir", document.isDir);

            return UCConfClient.getInstance().uploadFile(targetId, data, uploadType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A null result tells handleResult that the request failed.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        // Runs on the UI thread, where dismissing the dialog and showing a toast are allowed.
        handleResult(result);
    }

    /**
     * 处理返回结果
     */
    protected void handleResult(ReturnMessage ret)
    {
        // Checking for null and for isShowing means that a dialog that was never created or was
        // already closed is not dismissed again.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        // The failure toast appears when no result came back or the result reports failure. Success
        // shows nothing.
        if (ret == null || !ret.isSuccessFul())
        {
            // 请求失败
            String content = context.getString(R.string.common_operate_failure_msg);
            PromptUtil.showToastMessage(content, false);
        }
    }

}
