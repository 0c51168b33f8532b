/*
 * Wraps FileTransportManager uploads and downloads for two kinds of caller: JS bridge pages, which
 * get JSON strings through a BeeJSApi.CallBackHolder, and native code, which gets an int code and
 * a server id through FileTransferCallBack. Each transfer starts with a random task number and
 * shows one shared, cancelable wait dialog. The last percent a task reports is stored in
 * progressList, so getProgressPercent can be polled while the task runs. Transport callbacks
 * choose the outcome from errorCode and percent: 0 with percent 100 or more is success, 1 with
 * exactly 33 is a network error, and anything else is a general failure.
 */
package com.sellelor.uc.base.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.LongSparseArray;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.BeeJSApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.jsbridge.ApiErrorCode;

import it.sauronsoftware.base64.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance always returns the one instance, so every caller shares pDialog and progressList.
 */
public class FileTransferUtil
{
    private static final String TAG = FileTransferUtil.class.getSimpleName();
    /**
     * uploadCommonFile sends three codes: 0 on success with the serverId, 1 on any failure with an
     * empty id, and 2 when the user cancels the wait dialog.
     */
    public interface FileTransferCallBack {
        void onResult(int resultCode, String serverId);
    }

    /**
     * The instance is built when getInstance first touches this holder class, and JVM class
     * initialisation makes that happen once even if the first calls are concurrent.
     */
    private static class SingletonHolder {
        private static FileTransferUtil instance = new FileTransferUtil();
    }

    /**
     * The wait dialog currently on screen. Each transfer that starts overwrites it, and
     * dismissWaitDlg clears it, so only the latest transfer's dialog is reachable from here.
     */
    private Dialog pDialog;
    /**
     * Maps a task id to the last percent reported with errorCode 0. Failure callbacks do not write
     * to it, so a failed task keeps its last good percent.
     */
    private LongSparseArray<Integer> progressList = new LongSparseArray<>();

    private FileTransferUtil() {}

    public static FileTransferUtil getInstance()
    {
        return SingletonHolder.instance;
    }

    /**
     * create a file transport task
     * @param localPath local file
     * @param context context
     * @param holder call back holder
     * @param fsCallBack call back function
     */
    private void fsUpload_Ex(final String localPath, final Context context, final BeeJSApi.CallBackHolder holder, final FileTransportFS.FSUploadCallBack_Ex fsCallBack)
    {
        // The second argument is a random task number from 0 to 1000, since Math.round rounds the
        // scaled value (0.4567 * 1000 = 456.7 becomes 457). On success, body holds the task id as
        // a Long.
        ReturnMessage returnMessage = FileTransportManager.instance().fsUpload_Ex(localPath, Math.round(Math.random() * 1000), 8, fsCallBack);
        LogUtil.d(TAG, "do fsupload job task");
        if (returnMessage.isSuccessFul()) {
            final long taskId = (Long) returnMessage.body;
            // Seeding 0 makes getProgressPercent return 0 rather than -1 before the first progress
            // callback arrives.
            progressList.put(taskId, 0);
            LogUtil.d(TAG, "do fsupload succ");
            // The dialog is shown only after the task has been accepted. Cancelling it stops the
            // upload by its task id, shows a toast and calls holder.cancel with an empty string.
            pDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.i(TAG, "[FS] cancel this fsupload task");
                    FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                    PromptUtil.showToastMessage(context.getString(R.string.uc_upload_task_cancel), context, false);
                    holder.cancel.onCallBack("");
                }

            });
        } else {
            // The task never started, so no dialog exists. The result is shown with percent -1 and
            // the page gets an UNKNOWN error.
            PromptUtil.showProgressResult(context, context.getString(R.string.uc_upload_file_failed), -1, null);
            holder.fail.onCallBack(BeeJSApi.errorString(ApiErrorCode.UNKNOWN.getValue()));
        }
    }

    /**
     * On the UI thread: closes the wait dialog, shows the failure with this percent and fails the
     * page's callback with code.
     */
    private void postFailure(final Context context, final BeeJSApi.CallBackHolder holder, final int msgId, final int percent,
                             final ApiErrorCode code) {
        TimerUtil.execute(new Runnable() {
            @Override
            public void run() {
                dismissWaitDlg();
                PromptUtil.showProgressResult(context, context.getString(msgId), percent, null);
                holder.fail.onCallBack(BeeJSApi.errorString(code.getValue()));
            }
        });
    }

    /**
     * upload a general file
     * @param filePath local file path
     * @param context context
     * @param holder callback holder
     */
    public  void uploadJsApiFile(final String filePath, final Context context, final BeeJSApi.CallBackHolder holder) {
        // Of the two callback overloads, only the one that also receives serverId does any work.
        fsUpload_Ex(filePath, context, holder, new FileTransportFS.FSUploadCallBack_Ex() {

            // Left empty; every result for this upload is handled by the overload below.
            @Override
            public void callBack(long taskId, String localPath, String destPath, int errorCode, int percent, String downloadURL, String fid) {

            }

            @Override
            public void callBack(final long taskId, String localPath, String destPath, int errorCode, int percent, final String downloadURL, String fid, final String serverId) {
                // Progress below 100 only updates progressList and keeps the dialog open. Only a
                // report of 100 or more finishes the task.
                if (errorCode == 0) {
                    progressList.put(taskId, percent);
                    if (percent >= 100) {
                        LogUtil.d(TAG, "callBack->downURL = %s", downloadURL);
                        // Here the dialog is dismissed on the transport's callback thread before
                        // the success runnable is queued. postFailure instead dismisses inside its
                        // runnable.
                        dismissWaitDlg();

                        TimerUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The page receives {"serverId":...,"url":...}. A JSONException is
                                // only printed, and whatever fields were already put are still
                                // sent.
                                JSONObject response = new JSONObject();
                                try {
                                    response.put("serverId", serverId);
                                    response.put("url", downloadURL);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                holder.success.onCallBack(response.toString());
                            }
                        });
                    }
                } else if (errorCode == 1 && percent == 33) {
                    postFailure(context, holder, R.string.common_network_error_msg, 33, ApiErrorCode.NETWORK_ERROR);
                } else {
                    // Covers every other nonzero code. The prompt shows percent -1 and the page
                    // gets UNKNOWN.
                    postFailure(context, holder, R.string.uc_upload_file_failed, -1, ApiErrorCode.UNKNOWN);
                }

            }
        });
    }

    /**
     * upload voice file
     * @param filePath local file path
     * @param context context
     * @param holder callbackholder
     * @param duration voice duration
     */
    public  void uploadVoiceApiFile(final String filePath, final Context context, final BeeJSApi.CallBackHolder holder, final int duration) {
        // On success the JS side gets {"url":...,"duration":...,"name":...}. As in
        // uploadJsApiFile, error codes other than 0 and the 1/33 pair report a failure.
        LogUtil.d(TAG, "localPath: " + filePath);
        // Flow is the same as uploadJsApiFile, but the success reply carries the duration given by
        // the caller and a name taken from filePath.
        fsUpload_Ex(filePath, context, holder, new FileTransportFS.FSUploadCallBack_Ex() {

            @Override
            public void callBack(long taskId, String localPath, String destPath, int errorCode, int percent,
                                 String downloadURL, String fid) {

            }

            @Override
            public void callBack(final long taskId, String localPath, String destPath, int errorCode, int percent,
                                 final String downloadURL, String fid, final String serverId) {
                LogUtil.d(TAG, "upload voice callback execute.....");
                if (errorCode == 0) {
                    progressList.put(taskId, percent);
                    if (percent >= 100) {
                        dismissWaitDlg();
                        LogUtil.i(TAG, "callBack->downURL = " + downloadURL + ", localPath: " + filePath);
                        // Takes the text between the last "/" and the first ".amr". For
                        // "/sdcard/rec/abc.amr", lastIndexOf gives 11 and indexOf gives 15, so the
                        // name is "abc". If filePath has no ".amr" after its last slash, substring
                        // throws.
                        final String name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.indexOf(".amr"));
                        TimerUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject response = new JSONObject();
                                try {
                                    response.put("url", downloadURL);
                                    response.put("duration", duration);
                                    response.put("name", name);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LogUtil.d(TAG, "voice record obj: " + response.toString());
                                holder.success.onCallBack(response.toString());
                            }
                        });
                    }
                } else if (errorCode == 1 && percent == 33) {
                    // postFailure dismisses again, but that second call finds pDialog null and
                    // does nothing.
                    dismissWaitDlg();

                    postFailure(context, holder, R.string.common_network_error_msg, 33, ApiErrorCode.NETWORK_ERROR);
                } else {
                    postFailure(context, holder, R.string.uc_upload_file_failed, -1, ApiErrorCode.UNKNOWN);
                }

            }

        });
    }

    /**
     * The null and isShowing checks make repeat calls harmless. Nulling the field keeps later
     * calls from touching a dismissed dialog. A dialog that is not showing keeps its reference.
     */
    private void dismissWaitDlg() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * get download file task
     * @param fid remote file fid
     * @param context context
     * @param holder callback  holder
     */
    public  void downloadJsApiFile(final String fid, final Context context, final BeeJSApi.CallBackHolder holder) {
        LogUtil.d(TAG, "serverId: " + fid);
        // Resolves the fid to a download URL. If that fails, the page gets ERROR_FILE_ID and
        // nothing else happens: no dialog, no download.
        ReturnMessage result = FileTransportManager.instance().fsGetUrlByFid(fid);
        if (result.isSuccessFul()) {
            final String downURL = (String) result.body;
            // The local path comes from the URL plus an extension chosen by getImageType from the
            // name decoded out of the fid. That extension is ".png" or ".jpg", or null when the
            // name is missing.
            final String imagePath = ImageUtil.getImageLocalPath(downURL, getImageType(parseFileNameByFid(fid)));
            if (FileUtil.fileExists(imagePath)) {
                // A file already at that path is returned at once as {"localPath":...}, with no
                // download and no dialog.
                holder.success.onCallBack("{\"localPath\":\"" + imagePath + "\"}");
            } else {
                FileTransportFS.FSDownloadCallBack downCallBack = new FileTransportFS.FSDownloadCallBack() {

                    @Override
                    public void callBack(final long taskId, final String url, final String localPath, int errorCode, int percent) {
                        if (errorCode == 0) {
                            // Uses the same rules as the uploads: percents below 100 only update
                            // progress, 100 or more finishes, and errorCode 1 with percent 33 is a
                            // network error.
                            progressList.put(taskId, percent);
                            if (percent >= 100) {
                                LogUtil.d(TAG, "callBack->downURL = %s", url);
                                dismissWaitDlg();

                                TimerUtil.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Returns the localPath reported by the transport
                                        // callback. The space before the colon still leaves valid
                                        // JSON.
                                        holder.success.onCallBack("{\"localPath\" :\"" + localPath + "\"}");
                                    }
                                });
                            }
                        } else if (errorCode == 1 && percent == 33) {

                            postFailure(context, holder, R.string.common_network_error_msg, 33, ApiErrorCode.NETWORK_ERROR);

                        } else {
                            postFailure(context, holder, R.string.uc_download_file_failed, -1, ApiErrorCode.UNKNOWN);

                        }

                    }

                };

                // Here the random task number is truncated by the cast, giving 0 to 9999; for
                // example, 0.12345 * 10000 = 1234.5 becomes 1234.
                ReturnMessage rm = FileTransportManager.instance().fsDownload(downURL, null, imagePath, (long) (Math.random() * 10000), downCallBack);
                if (rm.isSuccessFul()) {
                    final long taskId = (Long) rm.body;
                    progressList.put(taskId, 0);
                    // Shown only once the download is accepted. Cancel stops it by its task id,
                    // shows a toast and calls holder.cancel with an empty string.
                    pDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LogUtil.i(TAG, "[FS] cancel this fsDownload  task");
                            FileTransportManager.instance().cancelFSDownloadByTaskId(taskId);
                            PromptUtil.showToastMessage(context.getString(R.string.app_cancel_download_image_task), context, false);
                            holder.cancel.onCallBack("");
                        }

                    });
                } else {
                    // The download did not start. The page gets UNKNOWN and no dialog is created.
                    PromptUtil.showProgressResult(context, context.getString(R.string.uc_download_file_failed), -1, null);
                    holder.fail.onCallBack(BeeJSApi.errorString(ApiErrorCode.UNKNOWN.getValue()));
                }
            }
        } else {
            holder.fail.onCallBack(BeeJSApi.errorString(ApiErrorCode.ERROR_FILE_ID.getValue()));
        }
    }

    /**
     * create a general file return task id
     * @param filePath local file path
     * @param context context
     * @param fileTransferCallBack callback
     */
    public void uploadCommonFile(final String filePath, final Context context, final FileTransferCallBack fileTransferCallBack) {
        // This callback is built before the upload starts so it can be passed to fsUpload_Ex. It
        // reports int codes to fileTransferCallBack instead of JSON.
        final FileTransportFS.FSUploadCallBack_Ex uploadCallBack = new FileTransportFS.FSUploadCallBack_Ex() {

            @Override
            public void callBack(long taskId, String localPath, String destPath, int errorCode, int percent, String downloadURL, String fid) {

            }

            @Override
            public void callBack(final long taskId, String localPath, String destPath, int errorCode, int percent, final String url, String fid, final String serverId) {
                if (errorCode == 0) {
                    progressList.put(taskId, percent);
                    if (percent >= 100) {
                        LogUtil.d(TAG, "callBack->downURL = %s", url);
                        dismissWaitDlg();
                        TimerUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Code 0 carries the serverId from the transport.
                                fileTransferCallBack.onResult(0, serverId);
                            }
                        });
                    }
                } else if (errorCode == 1 && percent == 33) {

                    // This is done inline rather than through postFailure because postFailure
                    // needs a CallBackHolder. The dialog is dismissed before the int code is
                    // delivered.
                    TimerUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitDlg();
                            PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg), 33, null);
                            fileTransferCallBack.onResult(1, "");
                        }
                    });

                } else {
                    TimerUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitDlg();
                            PromptUtil.showProgressResult(context, context.getString(R.string.uc_upload_file_failed), -1, null);
                            fileTransferCallBack.onResult(1, "");
                        }
                    });

                }
            }

        };

        // Same start as fsUpload_Ex: a random task number from 0 to 1000 and the same fixed
        // argument, with the task id returned in body on success.
        ReturnMessage result = FileTransportManager.instance().fsUpload_Ex(filePath, Math.round(Math.random() * 1000), 8, uploadCallBack);
        if (result.isSuccessFul()) {
            final long taskId = (Long) result.body;
            progressList.put(taskId, 0);
            pDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.i(TAG, "[FS] cancel this fsupload task");
                    FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                    PromptUtil.showToastMessage(context.getString(R.string.app_cancel_upload_image_task), context, false);
                    // Cancelling the dialog stops the upload and reports code 2 with an empty id.
                    fileTransferCallBack.onResult(2, "");
                }

            });
        } else {
            PromptUtil.showProgressResult(context, context.getString(R.string.uc_upload_file_failed), -1, null);
            // The upload was not started, so code 1 is reported right away, with no dialog.
            fileTransferCallBack.onResult(1, "");
        }
    }

    /**
     * Decodes the fid as Base64 text in UTF-8 and returns the part between the last "/" and the
     * first "^^^". For a decoded "a/b/pic.png^^^x", startIndex is 3 and endIndex is 11, giving
     * "pic.png". Returns null for a null or empty fid. If there is no "^^^", or it comes before
     * the last "/", substring throws.
     */
    public String parseFileNameByFid(String fid) {
        if (fid == null || fid.isEmpty()) {
            LogUtil.e(TAG, "fid is null");
            return null;
        }
        String str = Base64.decode(fid, "UTF-8");
        LogUtil.d(TAG, "original String: " + str);
        int startIndex = str.lastIndexOf("/");
        int endIndex = str.indexOf("^^^");
        return str.substring(startIndex + 1, endIndex);
    }

    /**
     * ".jpg" is tested first, so "a.png.jpg" gives ".jpg". "x.png" gives ".png", any other
     * non-empty name such as "x.gif" falls back to ".jpg", and null or empty gives null.
     */
    public String getImageType(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        if (fileName.contains(".jpg")) {
            return ".jpg";
        }
        if (fileName.contains(".png")) {
            return ".png";
        }
        return ".jpg";
    }

    /**
     * get IM file transfer percent
     * @param taskId
     * @return the percent of single task
     */
    public int getProgressPercent(Long taskId) {
        // The key is checked first because get returns null for a missing key, and unboxing that
        // null to int would throw. -1 means the task id was never recorded.
        if (progressList.indexOfKey(taskId) >= 0) {
            return progressList.get(taskId);
        } else {
            return -1;
        }
    }
}
