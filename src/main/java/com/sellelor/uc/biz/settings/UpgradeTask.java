/*
 * Runs an app upgrade off the UI thread. doUpgrade gets version info (from the server when none
 * was passed in), asks UCClient for the package path, downloads a zip into the download directory
 * and unzips it into the temp directory. Download progress goes from UCClient through the listener
 * built in init to publishProgress and then to updateProgress, which writes a percentage into the
 * progress dialog opened in onPreExecute. handleResult installs the unpacked package or, on a
 * failed result, offers a browser download page. handleResult and onCancelled both release vInfo,
 * pDialog and context, so each instance serves one run.
 */
package com.sellelor.uc.biz.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.UmengUtil;
import com.sellelor.uc.base.util.ZipUtil;
import com.sellelor.uc.rest.UCClient;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

/**
 * app升级任务
 */
public class UpgradeTask extends AsyncTask<Void, Float, ReturnMessage> {
    private static final String TAG = "UpgradeTask";

    /**
     * Passed to downloadFile; each Float it receives goes to publishProgress, so it reaches
     * updateProgress on the UI thread.
     */
    private OnTaskFinishListener<Float> listener;
    private TextView progress;
    private Dialog pDialog;
    private String msg;
    private Context context;
    private VersionInfo vInfo;
    /**
     * Highest percentage shown so far; updateProgress never lowers it.
     */
    private int curProgress;
    /**
     * Set in onPreExecute; handleResult subtracts it from the finish time to get the upgrade's
     * duration in milliseconds.
     */
    long startTime;

    public UpgradeTask() {
        init();
    }

    /**
     * context must be set through one of these constructors before execute, because onPreExecute,
     * doUpgrade and handleResult all read it.
     */
    public UpgradeTask(Context context) {
        this();
        this.context = context;
    }

    /**
     * When vInfo is given here, doUpgrade skips the server lookup for version info.
     */
    public UpgradeTask(Context context, VersionInfo vInfo) {
        this();
        this.context = context;
        this.vInfo = vInfo;
    }

    private void init() {
        listener = new OnTaskFinishListener<Float>() {
            public void onFinish(Float object) {
                publishProgress(object);
            }
        };
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return doUpgrade(params);
    }

    /**
     * Returns ReturnMessage(-1) when no version info can be obtained, and errorCode 173 when the
     * server answers with an empty path or unzipping throws. A failed request returns UCClient's
     * own message unchanged. After a successful unzip, the body is the path handed to
     * installation.
     */
    protected ReturnMessage doUpgrade(Void... params) {
        if (vInfo == null) {
            vInfo = SystemInit.getVersionInfoFromServer();
            if (vInfo == null) {
                return new ReturnMessage(-1);
            }
        }
        // The answer body is cast to String and turned into the full download URL by Constants, so
        // requestUpgrade must put a String there.
        ReturnMessage rm = UCClient.getInstance().requestUpgrade(vInfo.url, vInfo.versionName);
        if (rm.isSuccessFul()) {
            String path = (String) rm.body;
            if (!TextUtils.isEmpty(path)) {
                String downUrl = Constants.getUpgradeDownloadPath(path, false);
                // Example: download directory "/sdcard/dl/", app name N and versionName 2.1 give
                // "/sdcard/dl/N_2.1.zip". No separator is inserted, so the directory path must end
                // with one.
                String zipFilePath = Configuration.getDownloadDirectoryPath()
                                + context.getString(R.string.app_name) + "_" + vInfo.versionName
                                + ".zip";
                File zipFile = new File(zipFilePath);
                // A leftover file from an earlier attempt is removed and the parent directory is
                // created before downloading to the same path.
                FileUtil.deleteFile(zipFile.getAbsolutePath());
                FileUtil.mkdirs(zipFile.getParent());
                rm = UCClient.getInstance().downloadFile(downUrl, zipFile.getAbsolutePath(), listener);
                // The unzip runs only when the message reports success and the file is on disk;
                // otherwise the download message is returned as it is.
                if (rm.isSuccessFul() && zipFile.exists()) { // 下载成功
                    try {
                        LogUtil.i(TAG, "unzipFile->zipPath = %s, zipSize = %d", zipFilePath, zipFile.length());
                        // The body becomes the string returned by unZipFile with vInfo.url
                        // appended, and handleResult installs from that path. The zip is deleted
                        // only after a successful unzip.
                        rm.body = ZipUtil.unZipFile(zipFile, Configuration.getTempDirectoryPath()) + vInfo.url;
                        zipFile.delete();
                    } catch (ZipException e) {
                        LogUtil.w(TAG, "unzipFile-> zip exception: %s", e.getMessage());
                        rm.errorCode = 173;
                    } catch (IOException e) {
                        LogUtil.w(TAG, "unzipFile-> io exception: %s", e.getMessage());
                        rm.errorCode = 173;
                    }
                }
                return rm;
            } else {
                rm.errorCode = 173;
                return rm;
            }
        }
        return rm;
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        this.msg = context.getString(R.string.common_waiting_msg);
        // Cancelling the progress dialog does not stop the task by itself; it opens a
        // confirmation. Yes cancels the task with interruption. No shows the progress dialog again
        // if it is hidden.
        pDialog = PromptUtil.showProgressMessage(msg, context, new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                PromptUtil.showCustomAlertMessage(null, context.getString(R.string.cancle_updategrade),
                                context.getString(R.string.common_yes_btn_title),
                                context.getString(R.string.common_no_btn_title), context,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        UpgradeTask.this.cancel(true);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (pDialog != null && !pDialog.isShowing()) {
                                            pDialog.show();
                                        }
                                    }
                                }, false);
            }
        });
        // The percentage label lives inside the progress dialog's layout; if it is absent,
        // updateProgress shows nothing.
        progress = (TextView) pDialog.findViewById(R.id.common_progress_msg);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        updateProgress(values);
    }

    protected void updateProgress(Float... values) {
        // Fractions become whole percentages by truncation, so 0.357 gives 35. A later, lower
        // value such as 0.30 leaves curProgress at 35. Nothing is drawn while curProgress is still
        // 0.
        int value = (int) (values[0] * 100);
        if (value > curProgress) {
            curProgress = value;
        }
        if (curProgress > 0 && progress != null) {
            progress.setText(msg + curProgress + "%");
        }
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleResult(result);
    }

    protected void handleResult(ReturnMessage rm) {
        super.onPostExecute(rm);
        if (pDialog != null) {
            pDialog.dismiss();
        }
        if (rm.isSuccessFul()) {
            // 记录新版本信息
            DeviceUtil.addVersionInfo(vInfo);
            // The body is the path built in doUpgrade from the unzip result; vInfo was recorded
            // just above, before it is cleared below.
            String filePath = (String) rm.body;
            LogUtil.i(TAG, "onPostExecute->apkPath = %s, apkSize = %d", filePath,
                            FileUtil.getFileSize(filePath));
            DeviceUtil.installUpgrade(filePath);
            // Elapsed milliseconds since onPreExecute, narrowed to int, are recorded under the
            // "update" event.
            int costTime = (int) (System.currentTimeMillis() - startTime);
            UmengUtil.record(context, "update", costTime);
        } else {
            // 处理异常
            showDownloadDialog(context);
        }
        // These are cleared only after both branches above have used context and vInfo.
        this.vInfo = null;
        pDialog = null;
        context = null;
    }

    /**
     * Runs instead of onPostExecute after cancel, so it repeats the dialog dismissal and clean-up
     * that handleResult does.
     */
    protected void onCancelled() {
        LogUtil.i(TAG, "onCancelled->user has cancelled the upgrade task");
        if (pDialog != null) {
            pDialog.dismiss();
        }
        this.vInfo = null;
        pDialog = null;
        context = null;
        super.onCancelled();
    }

    /**
     * 手机升级失败后，弹出对话框，提示手动打开连接进行下载(选择<code>确定</code>跳转到下载页面<code>取消</code>取消下载任务)
     */
    private void showDownloadDialog(Context ctx) {
        // One listener serves both buttons and tells them apart by which; only the positive button
        // opens the fixed download page. It takes the dialog's own context, not the field, because
        // handleResult clears the field right after showing this dialog, before any click can
        // arrive.
        android.content.DialogInterface.OnClickListener listener =
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    String downUrl =
                                                    Constants.getUpgradeDownloadPath(
                                                                    "/bee/client/download-html/download.php",
                                                                    false);
                                    DeviceUtil.openLinkByBrowser(Uri.parse(downUrl),
                                                    ((Dialog) dialog).getContext());
                                    LogUtil.i(TAG, "showDownloadDialog->user manual open downUrl: %s", downUrl);
                                } else {
                                    LogUtil.i(TAG, "showDownloadDialog->user cancel manual download");
                                }
                            }

                        };
        PromptUtil.showCustomAlertMessage(
                        ctx.getString(R.string.common_prompt_dialog_title),
                        ctx.getString(R.string.launch_manual_upgrade_dialog_message),
                        ctx.getString(R.string.common_confirm_btn_title),
                        ctx.getString(R.string.common_cancel_btn_title), ctx, listener, listener,
                        false);
    }
}
