/*
 * Shows an attachment passed as the intent extra "extra_attach". `onCreate` builds the toolbar and
 * views, then `initData` either opens a file that already exists, reports a missing local file, or
 * starts a download. Downloads go through `showDownloadDialog`, which asks for confirmation when
 * not on Wi-Fi, then `downloadFile`. Its callbacks switch the screen from the loading panel
 * (progress, loaded and total size) to the preview panel, or to an error icon that restarts the
 * download when tapped. `attach` and `localSavePath` are set in `initData` and read by the click
 * handler, the download and `onDestroy`, which cancels the transfer by the attachment uid.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.file.DownloadCallBack;
import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.util.MediaUtil;
import com.sellelor.uc.ykwidget.progress.CircleProgressView;

/**
 * Description:文件接收预览activity
 */

public class FileReceiveActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FileReceiveActivity.class.getSimpleName();
    /**
     * Same object as `this`. It is nulled in `onDestroy`.
     */
    private Context context;
    private Toolbar toolbar;
    private TextView tvTitle;
    private Button btnOpen;
    private ImageView ivDownload, ivError;
    private TextView tvLoad, tvTotal;
    private LinearLayout llLoading, llPreview;
    private CircleProgressView progressView;
    private String localSavePath;//附件下载路径
    private Attach attach;//附件.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_file_receive);
        LogUtil.i(TAG, "onCreate");
        context = this;
        initToolBar();
        // `initView` must run before `initData`, because `initData` writes into `tvTitle`,
        // `tvLoad`, `tvTotal` and the panels.
        initView();
        initData();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        // The navigation icon simply closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.ts_common_title_tv);
        // Middle ellipsis keeps both the start and the end of a long file name visible.
        tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        btnOpen = (Button) findViewById(R.id.btn_open);
        llLoading = (LinearLayout) findViewById(R.id.ll_loading);
        ivDownload = (ImageView) findViewById(R.id.iv_download);
        ivError = (ImageView) findViewById(R.id.iv_error);
        progressView = (CircleProgressView) findViewById(R.id.progress_view);
        tvLoad = (TextView) findViewById(R.id.tv_load);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        llPreview = (LinearLayout) findViewById(R.id.ll_preview);
        //初始设置文件下载框显示，预览框隐藏;
        llLoading.setVisibility(View.VISIBLE);
        llPreview.setVisibility(View.GONE);

        // Both listeners route to `onClick` below, which tells them apart by view id.
        btnOpen.setOnClickListener(this);
        ivError.setOnClickListener(this);
    }

    private void initData() {
        attach = (Attach) this.getIntent().getParcelableExtra("extra_attach");
        // `finish()` does not stop `onCreate`; the `return` keeps the code below from
        // dereferencing a null attachment.
        if (attach == null) {
            LogUtil.w(TAG, "param attach is null, activity is finished.");
            finish();
            return;
        }
        tvTitle.setText(attach.fileName);
        tvLoad.setText("");//未进行下载时，前一个设置为空
        // Before any download, `tvLoad` is empty and `tvTotal` alone shows the size from
        // `TxtUtil.getFileLength`.
        tvTotal.setText(TxtUtil.getFileLength(attach.fileSize, 2));
        String attachUrl = attach.getDownUrl();
        // Set true only when the download URL is already a local path. It then decides that a
        // missing file gets a not-found dialog instead of a download.
        boolean needDeleteFile = false;
        if (FileUtil.isLocalPath(attachUrl)) {//本地路径时localSavePath为fileurl
            localSavePath = attachUrl;
            needDeleteFile = true;
        } else {
            // For a remote URL, the save path is derived from the file name and the URL by
            // `UrlPathHelper`.
            localSavePath = UrlPathHelper.getUrlPath(attach.fileName, attach.getDownUrl());
        }
        if (FileUtil.fileExists(localSavePath)) {
            // A file already at the path is opened at once and the preview panel replaces the
            // loading panel, with no download.
            FileUtil.show(context, localSavePath);
            llLoading.setVisibility(View.GONE);
            llPreview.setVisibility(View.VISIBLE);
        } else {//本地路径的文件不存在时先提示文件不存在;
            if (needDeleteFile) {
                // The dialog's button closes the screen, since a missing local file cannot be
                // fetched.
                MediaUtil.showFileNotExistDialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else {
                showDownloadDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // `btnOpen` reopens the saved file. `ivError`, shown after a failed download, retries.
        if (id == R.id.btn_open) {
            FileUtil.show(context, localSavePath);
        } else if (id == R.id.iv_error) {
            showDownloadDialog();
        }
    }

    private void showDownloadDialog() {
        if (!NetworkUtil.isWifi(context)) {//当前网络非wifi时
            // Off Wi-Fi the user must confirm: "continue" starts `downloadFile`, and "cancel"
            // closes the screen.
            DialogUtil.showAlertMessage(getString(R.string.ts_common_tip), getString(R.string.ts_common_alert_no_wifi),
                    getString(R.string.ts_common_continue), getString(R.string.ts_common_cancel),
                    R.color.base_text_color_ok_blue, R.color.base_text_color_greyish, context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadFile();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, false);
        } else {
            downloadFile();
        }
    }

    private void downloadFile() {
        // The transfer is keyed by `attach.uid`, the same key that `onDestroy` uses to cancel it.
        FileTransportManager.instance().fsDownload(attach.getDownUrl(), null, localSavePath, attach.uid, new DownloadCallBack() {
            @Override
            public void onResultCallBack(Object lockKey, String downUrl, String localSavePath, int result) {
                LogUtil.i(TAG, "onResultCallback, locakKey = %s, downUrl = %s, localSavePath = %s, result = %d", lockKey, downUrl, localSavePath, result);
                // Only 0 counts as success. Any other code takes the failure branch.
                if (result == 0) {//下载成功;
                    progressView.setProgress(100);
                    llLoading.setVisibility(View.GONE);
                    llPreview.setVisibility(View.VISIBLE);
                    // On success `tvLoad` shows the full size.
                    tvLoad.setText(TxtUtil.getFileLength(attach.fileSize, 2));
                } else {//下载失败
                    // On failure, progress and download icons are hidden and the tappable error
                    // icon is shown, which leads back to `showDownloadDialog`.
                    progressView.setVisibility(View.INVISIBLE);
                    ivDownload.setVisibility(View.INVISIBLE);
                    ivError.setVisibility(View.VISIBLE);
                    tvLoad.setText("");
                    tvTotal.setText(R.string.ts_common_download_failed);
                }
            }

            @Override
            public void onPercentCallBack(Object lockKey, int percent) {
                LogUtil.d(TAG, "onResultCallback, locakKey = %s, percent = %d", lockKey, percent);
                // Loaded bytes are estimated from the percent, e.g. 2,000,000 bytes at 35 gives
                // 700,000. The cast below drops any fraction.
                double loadLength = attach.fileSize * percent * 0.01;
                progressView.setProgress(percent);
                // Each progress callback restores the progress and download icons and hides the
                // error icon, undoing a previous failure's state during a retry.
                progressView.setVisibility(View.VISIBLE);
                ivError.setVisibility(View.INVISIBLE);
                ivDownload.setVisibility(View.VISIBLE);
                tvLoad.setText(TxtUtil.getFileLength((long)loadLength, 2));
                // The "/" prefix makes `tvLoad` and `tvTotal` read together as loaded/total.
                tvTotal.setText("/" + TxtUtil.getFileLength(attach.fileSize, 2));
            }
        });
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        //取消下载，避免更新无效ui;
        if (attach != null) {
            // `attach` is null when `initData` finished early, and then there is no transfer to
            // cancel.
            FileTransportManager.instance().cancelFSDownload(attach.uid);
        }
        // After this, `context` is null for any code that still reads it.
        context = null;
        super.onDestroy();
    }
}
