/*
 * Shows one received or shared document, downloads it to local storage and opens it. onCreate asks
 * for storage permissions, and only when they are granted does initData read the intent, which
 * holds a JS-supplied URL, a chat Message or a DocumentInfo. Each source is copied into the
 * summary fields and a download URL. createFileRecv then works out a local save path off the UI
 * thread and either builds a FileRecv (FS or peer-to-peer) that reports through onProgressUpdate,
 * or, for API URL-type files, enqueues a DownloadManager request watched by a ContentObserver. The
 * loading, docLoaded and isCanceled flags decide what a tap on the progress area does, and a
 * broadcast receiver updates the transfer-state label for peer-to-peer files.
 */
package com.sellelor.uc.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.msgmgr.RequestSummaryDetailTask;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FSFileRecv;
import com.sellelor.uc.base.file.FileRecv;
import com.sellelor.uc.base.file.P2PFileRecv;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.APIMessageSender;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.FileLocalPathHelper;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.sdk.UCSDK;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.Serializable;

/**
 * Acts as its own click listener and as the progress listener that each FileRecv reports to, so
 * all download outcomes end in onProgressUpdate.
 */
public class FileReceiveActivity extends BaseActivity implements View.OnClickListener, FileRecv.OnProgressUpdateListener {
    private static final String TAG = "FileReceiveActivity";
    private ImageView fileIcon;
    private TextView fileNameTV;
    private TextView fileSizeTV;
    private FrameLayout downloadProgressBtn;
    private ImageView backBtn;
    private ImageView forwardBtn;
    private ImageView moreBtn;
    private TextView titleTV;
    private TextView ftStateTV;
    // 消息体，可能为空：如JS打开的附件就是空的
    private Message msg;
    // 单聊文件传输状态消息广播接收器
    private BroadcastReceiver receiver;
    private UserInfo info;
    /**
     * Set for FS and peer-to-peer downloads; stays null for API URL-type files, which go through
     * DownloadManager instead.
     */
    private FileRecv fileRecv;
    // circle view to show the progress of download file
    private CircleProgressView circleView;
    private TextView progressFileSize;

    /**
     * Points at this activity and is cleared in onDestroy; updateFileSizeArea returns early once
     * it is null.
     */
    private Context instance;
    private RelativeLayout commonTopBarLayout;
    private RelativeLayout translucentBgView;
    /**
     * Full local path of an API URL-type file: the document directory plus the last segment of the
     * URL.
     */
    private String urlLocalSavePath;
    /**
     * Set by registerReceiver, so onDestroy unregisters the broadcast receiver only when it was
     * actually registered.
     */
    private boolean isReceiverRegisted;
    private LinearLayout otherOpenLayout;
    private TextView popDocNameTV;
    private TextView popDocUpdateTimeTV;
    private TextView popDocSizeTV;
    private TextView popDocFromTV;
    private LinearLayout mPopview;
    private PopupWindow morePopWindow;
    /**
     * True only for API messages whose detail type is URLType; every later step picks
     * DownloadManager over FileRecv on this flag.
     */
    private boolean isUrlFile;
    /**
     * True while a download runs; together with docLoaded it decides whether a tap opens, starts
     * or cancels.
     */
    private boolean loading;
    private String downLoadUrl;
    private String fileName;
    /**
     * Set when the user cancels, so the failure callback that follows a stopped receive shows no
     * failure toast.
     */
    private boolean isCanceled;
    /**
     * True once the file is on disk, so a tap on the progress area opens it instead of downloading
     * again.
     */
    private boolean docLoaded;
    /**
     * Raw intent extra, handled only when it is a Message or a DocumentInfo.
     */
    private Serializable data;
    /**
     * Title, size, URL, uploader and time used by the popup menu, progress text and forwarding;
     * filled by copyToSummary or taken directly from a DocumentInfo.
     */
    private DocumentInfo summary;
    private DownloadManager manager;
    /**
     * Id of the latest DownloadManager request, used to query its progress and to remove it on
     * cancel.
     */
    private long downLoadId;
    /**
     * Progress observer for the DownloadManager request; unregistered at 100 percent, on cancel
     * and in onDestroy.
     */
    private ContentObserver ob;
    /**
     * Last DownloadManager percentage reported; onChange forwards a value only when it differs
     * from this one.
     */
    private int percent;

    /**
     * Turns off the base activity's sliding-finish layout for this screen.
     */
    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_receive_file);
        instance = this;
        initView();
        initListener();

        // Loading waits for both storage permissions because downloads are written to and read
        // from external storage; on denial only a toast appears and initData never runs, so the
        // views stay empty.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    initData();
                } else {
                    UCPermission.showDeniedToast(7);
                }
            }
        });
    }

    /**
     * Only looks up views; the forward and more buttons get their click listeners later, in
     * enableForwardFunction.
     */
    private void initView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setImageDrawable(getResources().getDrawable(R.drawable.head_cancel_black_btn));
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        forwardBtn = (ImageView) findViewById(R.id.common_share_btn);
        moreBtn = (ImageView) findViewById(R.id.common_more_btn);
        fileSizeTV = (TextView) findViewById(R.id.chat_file_size_tv);
        downloadProgressBtn = (FrameLayout) findViewById(R.id.download_progress_bar_ly);
        ftStateTV = (TextView) findViewById(R.id.file_state_tv);
        backBtn.setVisibility(View.VISIBLE);

        circleView = (CircleProgressView) findViewById(R.id.download_progress_bar);
        progressFileSize = (TextView) findViewById(R.id.chat_file_progress_size_tv);
        commonTopBarLayout = (RelativeLayout) findViewById(R.id.common_action_bar_ly);
        translucentBgView = (RelativeLayout) findViewById(R.id.translucent_bg_view);
        // The logged-in user is kept so enableForwardFunction can hide forwarding when that user's
        // config does not allow chat.
        info = MyApplication.getInstance().getLoginUser();
    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        downloadProgressBtn.setOnClickListener(this);

        // The receiver is only created here; registerReceiver registers it once a peer-to-peer
        // receive starts.
        createBroadcastReceiver();
    }

    private void enableForwardFunction() {
        // Forward is hidden only when a user exists and cannot chat, so a null user leaves it
        // visible; the more button is shown in every case.
        if (info != null && !info.config.canChat()) {
            forwardBtn.setVisibility(View.GONE);
        } else {
            forwardBtn.setVisibility(View.VISIBLE);
        }

        moreBtn.setVisibility(View.VISIBLE);
        forwardBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
    }

    /**
     * Only one source is used: the JS flag takes precedence over extra_data, and with neither the
     * screen closes.
     */
    private void initData() {
        data = getIntent().getSerializableExtra("extra_data");
        boolean fromJS = getIntent().getBooleanExtra("extra_from_js", false);
        if (fromJS) {
            String fileNameFromJS = getIntent().getStringExtra("extra_title");
            int fileSize = getIntent().getIntExtra("extra_file_size", 0);
            String url = getIntent().getStringExtra("extra_doc_download_url");
            // A JS attachment needs a non-empty URL and a size of zero or more; otherwise nothing
            // loads and the screen stays open with empty views.
            if (fileSize >= 0 && (url != null && !url.isEmpty())) {
                handleJSDoc(fileNameFromJS, fileSize, url);
            }
        } else if (data == null) {
            LogUtil.w(TAG, "initData->invalid param of msg and summary is null");
            finish();
        } else {
            handleExtraData();
        }
    }

    /**
     * The checks run in this order, so any message with the API app id is treated as
     * APIFileContent before its content type is looked at.
     */
    private void handleExtraData() {
        if (data instanceof Message) {
            msg = (Message) data;
            if (msg.appid == AppId.AppAPI.getValue()) {
                handleMsg((APIFileContent) msg.content);
            } else if (msg.getChatContent() instanceof SummaryCreateContent) {
                handleMsg((SummaryCreateContent) msg.content);
            } else if (msg.getChatContent() instanceof DocumentContent) {
                handleMsg((DocumentContent) msg.content);
            } else if (msg.appid == AppId.AppFiletransfer.getValue()) {
                handleMsg((FileTransmissionInviteContent) msg.content);
            } else if ((msg.appid == AppId.AppMeeting.getValue()) && (msg.content instanceof ConfUploadContent)) {
                // Meeting uploads need a server request: the summary detail task runs, and on
                // success the callback shows confSummary.documentInfo, returning quietly if that
                // is null.
                final ConfSummary confSummary = ConfSummary.fromMsg((ConfUploadContent) msg.content);
                RequestSummaryDetailTask task = new RequestSummaryDetailTask(confSummary.summaryId, new OnTaskFinishListener<ReturnMessage>() {

                    @Override
                    public void onFinish(ReturnMessage result) {
                        if ((result != null) && result.isSuccessFul()) {
                            summary = confSummary.documentInfo;
                            if (summary == null) {
                                return;
                            }
                            handleMsg(summary);
                        } else if (result != null) {
                            // For error code 4002 a dialog with the document-deleted text appears
                            // and its confirm button closes the screen; other codes go to the
                            // shared error handler, and a null result does nothing.
                            if (result.errorCode == 4002) {
                                PromptUtil.showAlertMessage(instance.getString(R.string.common_prompt_dialog_title), instance.getString(R.string.document_deleted_msg), instance, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }, null, false);
                            } else {
                                ErrorHandler.handleErrorCode(instance, result.errorCode, null);
                            }
                        }
                    }
                });
                // The task runs on the common thread pool rather than the AsyncTask default
                // executor.
                task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
            }
        } else if (data instanceof DocumentInfo) {
            summary = (DocumentInfo) data;
            if (summary == null) {
                return;
            }
            handleMsg(summary);
        }
    }

    /**
     * An already received file opens at once; otherwise receiving starts, after a confirm prompt
     * when not on Wi-Fi. Declining the prompt leaves loading false, so a later tap on the progress
     * area offers the download again.
     */
    private void startRecvTask() {
        if (fileRecv == null) {
            Log.w(TAG, "fileRecv is null");
            return;
        }

        if (fileRecv.isAlreadyReceived()) {
            showFile();
            docLoaded = true;
        } else {
            if (!NetworkUtil.isWifi(this)) {
                PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.uc_chat_receive_file_net_msg),
                        getString(R.string.common_confirm_btn_title), getString(R.string.common_cancel_btn_title), instance, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                loading = true;
                                docLoaded = false;
                                // Registering before startRecv lets transfer-state broadcasts for
                                // peer-to-peer files arrive from the start; for other sources
                                // registerReceiver does nothing.
                                registerReceiver();
                                fileRecv.startRecv();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                dlg.dismiss();
                            }
                        }, true);
            } else {
                loading = true;
                docLoaded = false;
                registerReceiver();
                fileRecv.startRecv();
            }
        }
    }

    /**
     * Creates the summary on first use and overwrites its fields, so the popup and progress text
     * work for every source, not only for DocumentInfo extras.
     */
    private void copyToSummary(long size, String title, String url, final String uploadUserName, final long createTime) {
        if (summary == null) {
            summary = new DocumentInfo();
        }

        summary.size = size;
        summary.url = url;
        summary.title = title;
        summary.uploadUserName = uploadUserName;
        summary.createTime = createTime;
    }

    private void handleJSDoc(String fileName, int fileSize, String url) {
        titleTV.setText(fileName);
        fileSizeTV.setText(StringUtil.getFileLength(fileSize, 2));
        // JS attachments carry no uploader or time, so an empty name and 0 are stored; a time of 0
        // keeps the update time out of the popup.
        copyToSummary(fileSize, fileName, url, "", 0);
        createFileRecv(fileName, url);
    }

    private void handleMsg(DocumentInfo summary) {
        titleTV.setText(summary.title);
        fileSizeTV.setText(StringUtil.getFileLength(summary.size, 2));
        // Forwarding and the more menu are enabled unless the caller set extra_from_bbs.
        boolean fromBBS = getIntent().getBooleanExtra("extra_from_bbs", false);
        if (!fromBBS) {
            enableForwardFunction();
        }

        createFileRecv(summary.title, summary.url);
    }

    private void handleMsg(SummaryCreateContent content) {
        if (content == null) {
            return;
        }

        titleTV.setText(content.summary_name);
        copyToSummary(content.size, content.summary_name, content.down_url, "", 0);
        updateFileSizeArea(0, content.size);
        enableForwardFunction();
        createFileRecv(content.summary_name, content.down_url);
    }

    private void handleMsg(DocumentContent content) {
        if (content == null) {
            return;
        }

        copyToSummary(content.size, content.doc_name, content.down_url, "", 0);
        titleTV.setText(content.doc_name);
        updateFileSizeArea(0, content.size);
        enableForwardFunction();
        createFileRecv(content.doc_name, content.down_url);
    }

    /**
     * Peer-to-peer files use a P2PFileRecv built from the whole message rather than a URL, so no
     * save-path lookup runs for them.
     */
    private void handleMsg(FileTransmissionInviteContent content) {
        if (content == null) {
            return;
        }

        copyToSummary(content.fileSize, content.fileName, null, "", 0);
        titleTV.setText(content.fileName);
        updateFileSizeArea(0, content.fileSize);
        fileRecv = new P2PFileRecv(msg);
        fileRecv.setListener(this);

        // 单聊文件接收状态前置检查
        final int ftState = (int) AppFactory.getFTDAO().queryFTState(content.taskId, msg.from.userID);
        // States 0, 1 and 2 allow receiving to start; any other stored state is only shown as a
        // label through setFTState and nothing is downloaded.
        if (ftState == 0 || ftState == 2 || ftState == 1) {
            startRecvTask();
        } else {
            setFTState(instance, ftStateTV, ftState);
            LogUtil.i(TAG, "initData->invalid ftState = %d", ftState);
        }
    }

    /**
     * The download URL is built from the media id and detail type; URL-type files leave the size
     * text blank.
     */
    private void handleMsg(APIFileContent content) {
        if (content == null) {
            return;
        }

        copyToSummary(content.fileSize, content.fileName, null, "", 0);

        titleTV.setText(content.fileName);
        isUrlFile = content.detailType == APIFileDetailType.URLType.getValue();
        if (!isUrlFile) {
            fileSizeTV.setText(StringUtil.getFileLength(content.fileSize, 2));
        } else {
            fileSizeTV.setText("");
        }

        String url = APIMessageSender.getUrlByFid(content.mediaId, (short) content.detailType);
        createFileRecv(content.fileName, url);
    }

    /**
     * Works out the local save path on the common thread pool, then on the UI thread either
     * creates and starts an FSFileRecv or handles a URL-type file through DownloadManager.
     */
    private void createFileRecv(String fileName, String downUrl) {
        new AsyncTask<String, Integer, ReturnMessage>() {

            // Filled in the background step and read in handleResult, so the UI thread uses the
            // rewritten URL, not the raw argument.
            String docUrl = "";
            String docName = "";

            @Override
            protected ReturnMessage doInBackground(String... params) {
                return buildResult(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                handleResult(result);
            }

            protected ReturnMessage buildResult(String... params) {
                ReturnMessage response = new ReturnMessage();
                // Both a name and a URL argument are required; with fewer than two the error code
                // is -1 and handleResult does nothing.
                if (params == null || params.length <= 1) {
                    response.errorCode = -1;
                    return response;
                }

                docName = params[0];
                docUrl = params[1];
                // The URL passes through the SDK's file-server rewrite before it is used for the
                // save path and the download.
                docUrl = UCSDK.replaceFsUrl(docUrl);
                String localSavePath = null;
                if (!isUrlFile) {
                    localSavePath = new FileLocalPathHelper().getLocalSavePath(docName, docUrl);
                } else {
                    // URL-type files are saved under the last path segment, e.g. a URL ending in
                    // /a/report.pdf gives report.pdf; a null URL leaves the path null, and
                    // handleResult then stops.
                    if (docUrl != null) {
                        String[] tmp = docUrl.split("/");
                        localSavePath = tmp[tmp.length - 1];
                    }
                }

                response.body = localSavePath;
                response.errorCode = 0;

                return response;
            }

            protected void handleResult(ReturnMessage result) {
                try {
                    // An error, a null body or an empty name ends here silently, leaving the
                    // screen with no FileRecv and no download.
                    if (result == null || result.errorCode != 0 || result.body == null) {
                        return;
                    }

                    String fileName = (String) result.body;
                    if (StringUtil.isEmpty(fileName)) {
                        return;
                    }

                    if (!isUrlFile) {
                        FileReceiveActivity.this.fileRecv = new FSFileRecv(docUrl, fileName);
                        FileReceiveActivity.this.fileRecv.setListener(FileReceiveActivity.this);
                        startRecvTask();
                    } else {
                        urlLocalSavePath = Configuration.getDocumentDirectoryPath() + fileName;
                        // A URL-type file already on disk is reported as 100 percent, which goes
                        // through onProgressUpdate into showFile and opens it.
                        if (FileUtil.fileExists(urlLocalSavePath)) {
                            docLoaded = true;
                            onProgressUpdate(0, 100);
                        } else {
                            docLoaded = false;
                            // URL and name are kept so a tap after cancelling can enqueue the same
                            // download again.
                            downLoadUrl = docUrl;
                            FileReceiveActivity.this.fileName = fileName;
                            downloadByManager(docUrl, fileName);
                        }
                    }

                    super.onPostExecute(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, "onPostExecute-> exception: " + e);
                }

            }

        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, fileName, downUrl);
    }

    /**
     * Enqueues a DownloadManager request with a hidden notification into a fixed folder under
     * public external storage, then watches the downloads provider for progress.
     */
    private void downloadByManager(String downloadUrl, String filePath) {
        downloadUrl = UCSDK.replaceFsUrl(downloadUrl);
        // 从系统服务中获得下载管理器
        if (manager == null) {
            manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        }

        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downloadUrl));
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        down.setDestinationInExternalPublicDir("G-Net/uc/docs/",  filePath);

        try {
            // If enqueue throws, a toast asks the user to enable the download manager and no
            // observer is registered.
            downLoadId = manager.enqueue(down);
            loading = true;
        } catch (Exception e) {
            e.printStackTrace();
            PromptUtil.showToastMessage("请打开下载管理", FileReceiveActivity.this, false);
            return;
        }

        // 监听下载进度
        ob = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // The observer's handler uses the main looper, so this query and the progress
                // update below run on the UI thread.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downLoadId);
                Cursor cursor = manager.query(query);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Percent is downloaded bytes over total bytes times 100, truncated: 512
                        // of 2048 bytes gives 25.
                        int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int downloadSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int pert = (int) (downloadSize / (float) totalSize * 100);
                        // Only changes are forwarded; at 100 the observer also unregisters itself
                        // after reporting, so the finished file opens once.
                        if (pert != percent) {
                            percent = pert;
                            if (percent < 100) {
                                onProgressUpdate(0, percent);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onProgressUpdate(0, percent);
                                        getContentResolver().unregisterContentObserver(ob);
                                    }
                                });
                            }
                        }
                    }
                    cursor.close();
                } else {
                    // A null cursor from the query shows a download-error toast.
                    Toast.makeText(FileReceiveActivity.this, "下载异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Notifications for the downloads URI and all its descendants are observed; each onChange
        // query filters down to downLoadId.
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, ob);
    }

    @Override
    protected void onStart() {
        LogUtil.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop();
    }

    /**
     * Releases the receiver and observer so neither calls back into a destroyed activity; clearing
     * instance makes updateFileSizeArea return early afterwards.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        if (isReceiverRegisted) {
            BroadcastUtil.unregisterReceiver(receiver);
        }

        if (ob != null) {
            getContentResolver().unregisterContentObserver(ob);
        }

        instance = null;
        fileRecv = null;
        msg = null;
        super.onDestroy();
    }

    /**
     * Maps the path's suffix to a document type code through FileUtil.
     */
    private int getDocType(String filePath) {
        String suffix = FileUtil.getFileFormat(filePath);
        return FileUtil.getDocType(suffix);
    }


    /**
     * While a FileRecv is receiving, leaving asks first: confirming stops the receive and
     * finishes, cancelling keeps the screen. DownloadManager downloads do not trigger this prompt.
     */
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        if ((fileRecv != null) && fileRecv.isReceiving()) {
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.project_team_document_download_now), instance, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fileRecv.stopRecv();
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.download_progress_bar_ly:
                // The progress area has three roles: open when loaded, start when idle, cancel
                // while loading.
                if (docLoaded) {
                    if (!isUrlFile) {
                        fileRecv.show(instance);
                    } else {
                        show(FileReceiveActivity.this, urlLocalSavePath);
                    }
                } else if (!loading) {
                    // Restarting a FileRecv clears isCanceled so a later failure shows its toast
                    // again; a missing FileRecv is only logged.
                    if (!isUrlFile) {
                        if (fileRecv != null) {
                            if (!NetworkUtil.isWifi(this)) {
                                PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.uc_chat_receive_file_net_msg),
                                        getString(R.string.common_confirm_btn_title), getString(R.string.common_cancel_btn_title), instance, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dlg, int which) {
                                                loading = true;
                                                isCanceled = false;
                                                fileRecv.startRecv();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dlg, int which) {
                                                dlg.dismiss();
                                            }
                                        }, true);
                            } else {
                                loading = true;
                                isCanceled = false;
                                fileRecv.startRecv();
                            }
                        } else {
                            LogUtil.w(TAG, "fileRecv is null");
                        }
                    } else {
                        // URL-type files re-enqueue with the URL and name kept by createFileRecv.
                        downloadByManager(downLoadUrl, fileName);
                    }

                } else {
                    // isCanceled is set before stopping so the failure callback stays quiet; for
                    // DownloadManager the request is removed and the observer dropped instead.
                    isCanceled = true;
                    loading = false;
                    if (!isUrlFile) {
                        fileRecv.stopRecv();
                    } else {
                        if (manager != null) {
                            manager.remove(downLoadId);
                        }
                        if (ob != null) {
                            getContentResolver().unregisterContentObserver(ob);
                        }
                    }
                }
                break;
            case R.id.common_share_btn:
                startForwardDocument();
                break;
            case R.id.common_more_btn:
                showMorePopupWindow(view);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh popup on each call, dismissing any one still showing, with name, time, size
     * and uploader from summary; translucentBgView dims the screen until the popup is dismissed.
     */
    private void showMorePopupWindow(View view) {
        if (summary == null) {
            return;
        }


        if (null != morePopWindow && morePopWindow.isShowing()) {
            morePopWindow.dismiss();
        }
        mPopview = (LinearLayout) getLayoutInflater().inflate(R.layout.doc_review_more_layout, null);
        otherOpenLayout = (LinearLayout) mPopview.findViewById(R.id.pop_doc_open_other_ly);
        popDocNameTV = (TextView) mPopview.findViewById(R.id.pop_doc_name_tv);
        popDocUpdateTimeTV = (TextView) mPopview.findViewById(R.id.pop_doc_update_time_tv);
        popDocSizeTV = (TextView) mPopview.findViewById(R.id.pop_doc_size_tv);
        popDocFromTV = (TextView) mPopview.findViewById(R.id.pop_doc_from_tv);
        morePopWindow = new PopupWindow(mPopview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        translucentBgView.setVisibility(View.VISIBLE);
        morePopWindow.setBackgroundDrawable(new BitmapDrawable());
        morePopWindow.setTouchable(true);
        morePopWindow.setOutsideTouchable(true);
        // 设置点击窗口外边窗口消失
        morePopWindow.setBackgroundDrawable(new ColorDrawable());

        // 使用系统应用打开
        otherOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopWindow.dismiss();
                translucentBgView.setVisibility(View.GONE);
                fileRecv.show(instance);
            }
        });

        morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                translucentBgView.setVisibility(View.GONE);
            }
        });

        // set view
        popDocNameTV.setText(summary.title);
        // Time is shown only when positive and is multiplied by 1000 before formatting; sources
        // that store 0 get no time text.
        if (summary.createTime > 0) {
            String date = DateUtil.formatSummaryUpdateTime(instance, summary.createTime * 1000);
            popDocUpdateTimeTV.setText(date + ",");
        }
        String size = StringUtil.getFileLength(summary.size, 2);
        popDocSizeTV.setText(size + ",");

        String from = instance.getString(R.string.doc_summary_upload_user_name, summary.uploadUserName);
        popDocFromTV.setText(from);

        // The popup's top offset is 1.5 times the top bar's bottom edge, e.g. a bar ending at 120
        // px gives 180.
        int offsetY = (commonTopBarLayout.getBottom() * 3) / 2;
        morePopWindow.showAtLocation(findViewById(R.id.file_receive), Gravity.LEFT | Gravity.TOP, 0, offsetY);
    }

    @Override
    public void onProgressUpdate(int desType, int progress) {
        try {
            // A non-zero desType counts as failure: loading ends and the transfer-state label is
            // refreshed; 22 shows the file-deleted toast, other values show the failure toast
            // unless the user cancelled.
            if (desType != 0) {
                loading = false;
                if (desType == 22) {
                    setFailResult();
                    PromptUtil.showToastMessage(getString(R.string.uc_download_file_is_delete), instance, false);
                } else {
                    if (!isCanceled) {
                        setFailResult();
                        LogUtil.w(TAG, "onProgressUpdate -> download file failed!");
                        PromptUtil.showToastMessage(getString(R.string.project_team_document_download_failed), instance, false);
                    }
                }
                return;
            } else {
                // At 100 or more the file opens and is marked loaded, skipping the size text
                // below; under 100 the circle advances.
                if (progress >= 100) {
                    showFile();
                    docLoaded = true;
                    return;
                } else {
                    circleView.setProgress(progress);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " onProgressUpdate-> exception!%s", e.toString());
            return;
        }

        // For progress above 0 the received size is estimated from the total, e.g. 40 percent of a
        // 2,000,000-byte summary passes 800,000 bytes to getFileLength.
        if (progress * 0.01 > 0) {
            try {
                String progressSize = instance.getResources().getString(R.string.doc_progress_file_size,
                        StringUtil.getFileLength((long) (summary.size * (progress * 0.01)), 2));
                progressFileSize.setText(progressSize);
            } catch (Exception e) {
                LogUtil.e(TAG, " onProgressUpdate-> exception!%s", e.toString());
            }
        }
    }

    /**
     * Empty override of the base activity hook; nothing runs after creation here.
     */
    @Override
    protected void onActivityPostCreate(Activity activity) {

    }

    private void registerReceiver() {
        // Only peer-to-peer messages get a receiver, registered for the file-state action with a
        // pattern built from the message's conversation type and identify.
        if (null != msg && (msg.appid == AppId.AppFiletransfer.getValue())) {
            String regex = "gnet://com.sellelor.uc" + "/message/" + msg.getConversationType() + "/" + msg.getIdentify();
            BroadcastUtil.registerNewMsgReceiver(instance, receiver, "com.sellelor.uc.action.fileStateMsg", regex);
            isReceiverRegisted = true;
        }
    }

    // 接收到传输状态的消息时，调用此方法
    public void onFTStateMsgReceive(Message message) {
        // The task id and user id to look up depend on the protocol: receive and reject use the
        // recipient, while stop uses the recipient when flag is 1 and the sender otherwise. Other
        // protocols leave both at 0.
        LogUtil.d(TAG, "onFTStateMsgReceive->ft:%s", message);
        long ftTaskId = 0;
        int userId = 0;
        if (message.protocolid == FileTransmissionMessageId.TransReceive.getValue()) {
            FileTransmissionReceiveContent content = (FileTransmissionReceiveContent) message.content;
            ftTaskId = content.sendTaskId;
            userId = message.to.userID;
        } else if (message.protocolid == FileTransmissionMessageId.TransReject.getValue()) {
            FileTransmissionRejectContent content = (FileTransmissionRejectContent) message.content;
            ftTaskId = content.taskId;
            userId = message.to.userID;
        } else if (message.protocolid == FileTransmissionMessageId.TransStop.getValue()) {
            FileTransmissionStopContent content = (FileTransmissionStopContent) message.content;
            ftTaskId = content.sendTaskId;
            if (content.flag == 1) {
                userId = message.to.userID;
            } else {
                userId = message.from.userID;
            }
        }

        // The label changes only when the state message refers to the same task as this activity's
        // invite.
        if (msg.content instanceof FileTransmissionInviteContent && (ftTaskId == ((FileTransmissionInviteContent) msg.content).taskId)) {
            final int ftState = (int) AppFactory.getFTDAO().queryFTState(ftTaskId, userId);
            setFTState(instance, ftStateTV, ftState);
        }
    }

    /**
     * After a failed peer-to-peer receive, the stored state for the task and sender is shown;
     * other sources leave the label unchanged.
     */
    private void setFailResult() {
        if ((null != msg) && (msg.appid == AppId.AppFiletransfer.getValue())) {
            final FileTransmissionInviteContent content = (FileTransmissionInviteContent) msg.content;
            final int ftState = (int) AppFactory.getFTDAO().queryFTState(content.taskId, msg.from.userID);
            setFTState(instance, ftStateTV, ftState);
        }
    }

    /**
     * States 3 to 6 each set a message and make the label visible; any other state is logged and
     * leaves the label as it was.
     */
    private void setFTState(Context instance, TextView ftStateTV, int ftState) {
        switch (ftState) {
            case 5:
                ftStateTV.setText(instance.getString(R.string.chat_file_download_fail_msg));
                break;
            case 6:
                ftStateTV.setText(instance.getString(R.string.chat_file_receiveby_other_msg));
                break;
            case 4:
                ftStateTV.setText(instance.getString(R.string.chat_file_other_cancel_msg));
                break;
            case 3:
                ftStateTV.setText(instance.getString(R.string.chat_file_already_cancel_msg));
                break;
            default:
                LogUtil.w(TAG, "onFTStateMsgReceive->invalid ftState： %d", ftState);
                return;
        }
        ftStateTV.setVisibility(View.VISIBLE);
    }

    /**
     * Only the file-state action is handled, passing the message from extra_message on to
     * onFTStateMsgReceive.
     */
    private void createBroadcastReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.d(TAG, "onReceive, action = %s", intent.getAction());

                if ("com.sellelor.uc.action.fileStateMsg".equals(intent.getAction())) {
                    Message message = (Message) intent.getSerializableExtra("extra_message");
                    onFTStateMsgReceive(message);
                }
            }
        };
    }

    /**
     * Fills the circle and writes the full size as both received and total, then opens the file
     * through FileRecv or, for URL-type files, through show.
     */
    private void showFile() {
        circleView.setProgress(100);
        if (null != summary) {
            updateFileSizeArea(summary.size, summary.size);
        }

        if (!isUrlFile) {
            fileRecv.show(instance);
        } else {
            show(FileReceiveActivity.this, urlLocalSavePath);
        }

    }

    /**
     * A positive current length shows the received-size text and zero clears it; the total size is
     * written only for non-URL files.
     */
    private void updateFileSizeArea(long curLength, long totalLength) {
        if (curLength > 0) {
            if (instance == null) {
                return;
            }

            String progressSize = instance.getResources().getString(R.string.doc_progress_file_size, StringUtil.getFileLength(curLength, 2));
            progressFileSize.setText(progressSize);
        } else {
            progressFileSize.setText("");
        }

        if (!isUrlFile) {
            fileSizeTV.setText(StringUtil.getFileLength(totalLength, 2));
        }
    }

    // 打开文件的公用方法
    public void show(Context context, String savePath) {
        // A missing file only gets a toast; apk files go to the installer, and other files open
        // through a view intent with the MIME type for their suffix.
        if (FileUtil.fileExists(savePath)) {
            String suffix = FileUtil.getFileFormat(savePath);
            if ("apk".equalsIgnoreCase(suffix)) { // 安装包直接安装
                DeviceUtil.installUpgrade(savePath);
            } else {
                String mimeType = FileUtil.getMimeType(suffix);
                FileUtil.showFileViewIntent(context, savePath, mimeType);
            }
        } else {
            String message = context.getString(R.string.chat_file_notexist_msg);
            PromptUtil.showToastMessage(message, context, true);
        }
    }

    // 开始转发文档的操作
    private void startForwardDocument() {
        // A message is forwarded as it is; without one the summary is sent as a document, which
        // covers JS and DocumentInfo sources.
        if (msg != null) {
            ForwardMsgHelper.sendForwardMsg(instance, msg);
        } else if (summary != null) {
            ForwardMsgHelper.sendForwardDocument(instance, summary);
        } else {
            LogUtil.w(TAG, "startForwardDocument->Unknown document type");
        }
    }
}
