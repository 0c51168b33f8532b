package com.ZalneTia.LogUploader;

/**
 * 日志上传结果回调：0 成功，其它为失败码
 */
public interface IQsLogUploaderListener {
    void onLogUploadDone(int result, String info);
}
