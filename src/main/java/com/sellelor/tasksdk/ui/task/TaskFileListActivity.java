/*
 * Shows a task's attachments in a pull-to-refresh list with swipe menus, and lets the user add
 * files from the gallery, the camera or cloud storage, upload them, and delete their own. Queries,
 * creates, updates and deletes go through the attach service and return asynchronously on the
 * IAttachEvent callbacks; for queries and deletes, the stored call ids decide which results this
 * screen acts on. A local file goes from onActivityResult to createAttach, then onAttachCreate,
 * then FileTransportManager callbacks keyed by the attach uid, then a notify built by
 * createFileMsg; the notify's send result marks the item done and writes it back with
 * updateAttach. Cloud files skip the upload step. The two relation maps carry the attach uid
 * across the notify callbacks, and the listener registrations made in onCreate are removed in
 * onDestroy.
 */
package com.sellelor.tasksdk.ui.task;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.LocalFileHelper;
import com.sellelor.base.local.MediaType;
import com.sellelor.base.local.PermissionUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.ui.BaseSlideActivity;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.external.swipe.listview.SwipeMenuView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.event.AttachEvent;
import com.sellelor.tasksdk.core.event.NotifyEvent;
import com.sellelor.tasksdk.util.MediaUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces for list clicks, upload progress and results, per-row
 * swipe-menu updates, attach and notify service events, and the adapter's per-row stop and upload
 * buttons, so all of these callbacks arrive on this one object.
 */
public class TaskFileListActivity extends BaseSlideActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        UploadCallBack,
        SwipeMenuListView.UpdateMenu,
        AttachEvent.IAttachEvent,
        NotifyEvent.INotifySendEvent,
        TaskFileListAdapter.OnFileItemBtnClickListener {
    private final String TAG = TaskFileListActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and used as the Context for the adapter, intents, toasts and
     * dialogs; it is null until onCreate runs.
     */
    private Context instance;
    //视图元素
    private ImageView backBtn;
    private TextView titleTV;
    private View globalAddBtn;
    /**
     * The pull-to-refresh wrapper; list setup goes to the inner fileListLV, while refresh
     * completion is reported to this wrapper.
     */
    private PullToRefreshListView pullToRefreshListView;
    private SwipeMenuListView fileListLV;
    /**
     * Inflated without a parent and attached as the list's empty view only when a query result
     * arrives, so the placeholder cannot appear before the first load answers.
     */
    private ViewGroup noneList;
    RelativeLayout loadingArea;
    AnimationDrawable loadingAnimation;
    //适配器
    private TaskFileListAdapter adapter;
    //传递参数
    private final String EXTRA_PAGE = "page";
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState for the task id, the
     * current page and the loaded rows.
     */
    private final String EXTRA_DATA_LIST = "data_list";
    private final String EXTRA_TASK_ID = "task_id";

    //数据加载类型
    private final int DATALOAD_INIT = 1;
    private final int DATALOAD_PULL_DOWN = 2;
    private final int DATALOAD_PULL_UP = 3;

    private String taskUid;
    private int fileCreateCallId;//创建文件请求id
    /**
     * Id of the most recent list query; onAttachQuery drops any result with a different id, so an
     * older query that answers after a newer one is ignored.
     */
    private int fileQueryCallId;//查询文件请求id
    /**
     * Id of the most recent delete request; onAttachDelete acts only on the result with this id.
     */
    private int fileDeleteCallId; //删除文件id
    private int fileUpdateCallId; //更新文件id
    /**
     * Written together with fileQueryCallId whenever a query starts, and read when that query's
     * result arrives.
     */
    private int loadType;//数据加载方式
    /**
     * Target path of the camera photo, chosen just before the capture intent is sent and checked
     * for existence in onActivityResult.
     */
    private String captureImagePath; //拍摄图片路径
    /**
     * Maps a notify id to the attach uid it announces; filled in onNotifyCreate and read in
     * onNotifySend.
     */
    private Map<String, String> attachNotifyRelation;

    /**
     * Maps the call id of a createNotify request to the attach uid; filled in createFileMsg and
     * read in onNotifyCreate to link the new notify to its file.
     */
    private Map<Integer, String> attachNotifyCallIdRelation;

    /**
     * When true, the add button is hidden and the swipe menu never shows delete.
     */
    private boolean readOnlyMode;
    private boolean canUseCloud;   // 是否使用云库权限
    private boolean canSendFile;  // 发送文件

    /**
     * Last page loaded successfully; a pull-up asks for curPage + 1 and increments this only when
     * rows come back.
     */
    private int curPage;
    private int pageCount;

    /**
     * Creates the maps and paging defaults before onCreate, so every callback finds them non-null;
     * both permission flags stay false until initData reads the cached user.
     */
    public TaskFileListActivity() {
        attachNotifyRelation = new HashMap<>();
        attachNotifyCallIdRelation = new HashMap<>();
        // 初始化分页参数
        curPage = 1;
        pageCount = 10;
        canUseCloud = false;
        canSendFile = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_file_list);
        instance = this;
        // findView must run before initData, which uses globalAddBtn and fileListLV; initData must
        // run before initListener, which passes readOnlyMode to the swipe menu creator.
        findView();
        initData();
        initListener();
        registerEvent();

        LogUtil.i(TAG, "onCreate");
    }

    private void findView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(getString(R.string.ts_task_filelist_title));
        globalAddBtn = findViewById(R.id.ts_common_global_add_btn);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ts_common_list_view);
        // The refreshable view inside the wrapper is cast to SwipeMenuListView, so the layout must
        // hold that list type.
        fileListLV = (SwipeMenuListView) pullToRefreshListView.getRefreshableView();
        noneList = (ViewGroup) getLayoutInflater().inflate(R.layout.ts_filelist_empty, null);
        loadingArea = (RelativeLayout) findViewById(R.id.common_loading_area);
        ImageView progressBar = (ImageView) loadingArea.findViewById(R.id.common_progress_bar);
        // The progress image's background is cast to AnimationDrawable, so the layout must give it
        // an animation-list background.
        loadingAnimation = (AnimationDrawable) progressBar.getBackground();
        backBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after onCreate, so the adapter already exists; restored rows are appended with addAll,
     * and a later non-empty initial query result replaces them through adapter.update.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 恢复任务id
        if (savedInstanceState.containsKey(EXTRA_TASK_ID)) {
            taskUid = savedInstanceState.getString(EXTRA_TASK_ID);
        }
        // 恢复分页信息
        if (savedInstanceState.containsKey(EXTRA_PAGE)) {
            curPage = savedInstanceState.getInt(EXTRA_PAGE);
        }
        if (savedInstanceState.containsKey(EXTRA_DATA_LIST)) {
            ArrayList<Attach> dataList = savedInstanceState.getParcelableArrayList(EXTRA_DATA_LIST);
            if (dataList != null) {
                adapter.addAll(dataList);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initData() {
        // 获取任务id
        taskUid = getIntent().getStringExtra("extra_task_uid");
        // readOnlyMode starts from the intent extra, defaulting to false, and is forced to true
        // below when the cached user has neither the send-file nor the cloud permission.
        readOnlyMode = getIntent().getBooleanExtra("extra_read_only", false);

        User curUser = CacheManager.instance().getUser();
        if (curUser != null && !curUser.hasSendFilePermission() && !curUser.hasYunkuPermission()) {
            readOnlyMode = true;
        }

        if (readOnlyMode) {
            globalAddBtn.setVisibility(View.GONE); // 隐藏浮动按钮
        }
        adapter = new TaskFileListAdapter(instance, R.layout.ts_task_file_item, false);
        adapter.setItemBtnListener(this);
        fileListLV.setAdapter(adapter);

        // The permission flags are read again here; when there is no cached user they stay false,
        // and showChsAttachDialog then offers no upload option.
        User curUser2 = CacheManager.instance().getUser();
        if (curUser2 != null) {
            canUseCloud = curUser2.hasYunkuPermission();
            canSendFile = curUser2.hasSendFilePermission();
        }
        adapter.setHasCloudPermit(canUseCloud);

        // 加载任务文件列表
        curPage = 1;
        loadType = DATALOAD_INIT;
        // First query for page 1 in DATALOAD_INIT mode; its result comes back in onAttachQuery.
        fileQueryCallId = ServiceFactory.instance().getAttachService().queryAttachList(taskUid, curPage, pageCount);
    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        fileListLV.setOnItemClickListener(this);
        fileListLV.setOnItemLongClickListener(this);
        globalAddBtn.setOnClickListener(this);
        /*
         * 下拉刷新,上拉加载
         */
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 and replaces the whole list when its result
                // arrives.
                curPage = 1;
                loadType = DATALOAD_PULL_DOWN;
                fileQueryCallId = ServiceFactory.instance().getAttachService()
                        .queryAttachList(taskUid, curPage, pageCount);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the page after curPage without changing curPage yet; for
                // example, with curPage 1 it requests page 2, and curPage becomes 2 only if that
                // page comes back non-empty.
                loadType = DATALOAD_PULL_UP;
                fileQueryCallId = ServiceFactory.instance().getAttachService()
                        .queryAttachList(taskUid, curPage + 1, pageCount);
            }
        });

        //设置滑动删除菜单
        FileListSwipeMenuCreator creator = new FileListSwipeMenuCreator(CacheManager.instance().getUserId());
        creator.setReadOnlyMode(readOnlyMode);
        fileListLV.setMenuCreator(creator);
        // updateMenu is called per row so the delete entry can be hidden for rows the user may not
        // delete.
        fileListLV.setUpdateMenu(this);
        fileListLV.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener1() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swipe-menu position is passed to the adapter as is, without the header
                // offset used in onItemClick.
                Attach item = adapter.getItem(position);
                if (item == null) {
                    LogUtil.w(TAG, "onMenuItemClick->not found attach at position: %d", position);
                    return false;
                }
                // Index 0 is the delete entry, the same child that updateMenu shows or hides
                // through isSupportDelete.
                switch (index) {
                    case 0:
                        // Deletes by local id; the result returns in onAttachDelete, which matches
                        // this call id and removes the row by the uid in the result.
                        fileDeleteCallId = ServiceFactory.instance().getAttachService().deleteAttach(item.getLocalID());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void registerEvent() {
        // Both listeners hold this activity until unregisterEvent runs in onDestroy.
        ServiceFactory.instance().getAttachListener().registerEvent(this);
        ServiceFactory.instance().getNotifyListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getAttachListener().unregisterEvent(this);
        ServiceFactory.instance().getNotifyListener().unregisterEvent(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, "onSavedInstanceState");
        // The rows are saved only when there is at least one, so onRestoreInstanceState finds
        // EXTRA_DATA_LIST only in that case.
        outState.putString(EXTRA_TASK_ID, taskUid);
        outState.putInt(EXTRA_PAGE, curPage);
        List<Attach> dataList = adapter.getDataList();
        if (dataList != null && dataList.size() > 0) {
            outState.putParcelableArrayList(EXTRA_DATA_LIST, (ArrayList<? extends Parcelable>) dataList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // ListView positions count header views, so the header count is subtracted to get the
        // adapter index.
        Attach item = adapter.getItem(position - fileListLV.getHeaderViewsCount());
        // Cloud files open in the cloud previewer, image files in the image viewer, and other
        // files in FileReceiveActivity.
        if (item.isCloudFile()) {
            showCloudFile(item);
        } else {
            if (MediaType.isImageFileType(item.fileName)) {
                showImageFile(item);
            } else {
                showFsFile(item);
            }
        }
    }

    private void showCloudFile(Attach item) {
        // Without cloud permission, a tap on a cloud file is only logged.
        if (canUseCloud) {
            UCExtAPI.instance().previewCloudFile(this, item.fileUrl);
        } else {
            LogUtil.w(TAG, "show cloud file permission error, item: %s", item);
        }
    }

    private void showFsFile(Attach item) {
        Intent intent = new Intent(instance, FileReceiveActivity.class);
        intent.putExtra("extra_attach", item);
        instance.startActivity(intent);
    }

    private void showImageFile(Attach item) {
        // The viewer receives only the image attachments and an index into that filtered list; for
        // example, with rows [doc, imgA, imgB], tapping imgB sends position 1.
        List<Attach> imgList = MediaUtil.getFsImgList(adapter.getDataList());
        if (TxtUtil.isEmpty(imgList)) {
            LogUtil.w(TAG, "unexpected imgList empty in dataList: %s", adapter.getDataList());
            return;
        }
        // indexOf relies on Attach equality; if the tapped item is not found in the filtered list,
        // nothing opens.
        int position = imgList.indexOf(item);
        if (position < 0) {
            LogUtil.w(TAG, "not found position of imgList: %s", imgList);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra_task_attach_position", position);
        bundle.putParcelableArrayList("extra_task_attach_list", (ArrayList<? extends Parcelable>) imgList);
        Intent intent = new Intent(instance, ViewImageActivity.class);
        intent.putExtras(bundle);
        instance.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        unregisterEvent();
        super.onDestroy();
    }

    @Override
    public void onAttachCreate(int callId, ReturnData<Attach> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);

        // There is no call-id check here, so every successful create reported to the listener is
        // added to this list.
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        Attach item = result.getData();
        // Cloud attachments need no upload, so the file message is created at once.
        if (item.fileType == Constants.FILE_TYPE_YUNPAN) {
            adapter.add(item);
            fileListLV.setSelection(0);

            // 云文件发文件消息
            createFileMsg(item);
            return;
        }

        // State 1 is set whenever an upload starts; the upload is keyed by the attach uid, which
        // the progress and result callbacks use to find the row again.
        item.state = 1;
        adapter.add(item);
        fileListLV.setSelection(0);
        /* 开始上传文件 */
        FileTransportManager.instance().fsUpload(item.fileUrl, item.uid, this);
    }

    private void createFileMsg(Attach attach) {
        FileContent content = MediaUtil.parseContentFromAttach(attach);
        // The returned call id links the upcoming onNotifyCreate result back to this attachment.
        int notifyCallId = ServiceFactory.instance().getNotifyService().createNotify(taskUid, content);
        attachNotifyCallIdRelation.put(notifyCallId, attach.uid);
    }

    @Override
    public void onAttachDelete(int callId, ReturnData<String> result) {
        if (callId != fileDeleteCallId) {
            return;
        }
        if (!result.isOK()) {
            return;
        }
        //删除本地数据，并刷新UI
        Attach item = adapter.getItemById(result.getData());
        if (item == null) {
            LogUtil.w(TAG, "not found attach for uid: %s", result.getData());
            return;
        }
        adapter.remove(item);
    }

    @Override
    public void onAttachQuery(int callId, ReturnData<List<Attach>> result) {
        if (callId != fileQueryCallId) {
            return;
        }
        //设置无相关文件时的显示
        fileListLV.setEmptyView(noneList);
        if (result.isOK()) {
            handleSuccessResult(result, loadType);
        } else {
            // Failures complete the refresh here; on success, handleSuccessResult completes it.
            pullToRefreshListView.onRefreshComplete();
            handleQueryFailed(result);
        }
    }

    @Override
    public void onAttachUndoDelete(int callId, ReturnData<Attach> result) {

    }

    @Override
    public void onAttachUpdate(int callId, ReturnData<Attach> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);

        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        Attach target = result.getData();

        // Only an attach already in the adapter is passed to add; an update for an unlisted uid
        // changes nothing.
        Attach attach = adapter.getItemById(target.uid);
        if (attach != null) {
            adapter.add(attach);
        }
    }

    @Override
    public void onNotifyCreate(int callId, ReturnData<Notify> rs) {
        LogUtil.d(TAG, "onNotifyCreate->rs: %s", rs);
        if (!rs.isOK()) {
            LogUtil.e(TAG, "invalid create comment result: %d, callId = %d", rs.getCode(), callId);
            return;
        }
        // Notifies not created through createFileMsg have no mapping and are ignored.
        String attachUid = attachNotifyCallIdRelation.get(callId);
        if (TxtUtil.isEmpty(attachUid)) {
            return;
        }
        String notifyId = rs.getData().uid;
        // Queues the notify for sending; the outcome arrives in onNotifySend, which finds the
        // attachment through the notify id recorded next.
        ServiceFactory.instance().getMsgQueue().deliverMessage(notifyId);
        attachNotifyRelation.put(notifyId, attachUid);
    }

    @Override
    public void onNotifySend(int callId, ReturnData<Notify> rs) {
        Notify notify = rs.getData();
        // The lookup uses the notify's local id from the send result.
        String attachUid = attachNotifyRelation.get(notify.getLocalID());
        if (TxtUtil.isEmpty(attachUid)) {
            return;
        }
        Attach attach = adapter.getItemById(attachUid);
        if (null == attach) {
            return;
        }
        // A failed send sets state 2, the same value used for a failed or cancelled upload; a
        // data-deleted code also shows the dialog that closes the screen.
        if (!rs.isOK()) {
            LogUtil.w(TAG, "invalid notify send code: %d", rs.getCode());
            attach.state = 2;
            adapter.notifyDataSetChanged();
            // 任务删除提示
            if (ErrHandler.isDataDeleted(rs.getCode())) {
                showTaskDeletedDialog();
            }
            return;
        }
        // On success, state 0 marks the item done, the server file id from the notify content is
        // copied into internalId when the attach is an AttachInternal, and updateAttach stores the
        // change, answering in onAttachUpdate.
        FileContent content = (FileContent) rs.getData().getContent();
        attach.state = 0;
        if (attach instanceof AttachInternal) {
            // 设置服务器id
            ((AttachInternal) attach).internalId = content.fileId;
        }
        adapter.notifyDataSetChanged();
        ServiceFactory.instance().getAttachService().updateAttach(attach);
    }

    @Override
    public void onResultCallBack(Object localKey, String fileName, int resultCode, String msg, String fileThumb, String fileUrl) {
        LogUtil.d(TAG, "onResultCallBack -> " + localKey + "," + fileName + "," + resultCode + "," + msg + "," + fileThumb + "," + fileUrl);
        // localKey is the attach uid passed to fsUpload.
        Attach item = adapter.getItemById((String) localKey);
        if (item == null) {
            LogUtil.w(TAG, "not found item by localKey: %s", localKey);
            return;
        }
        // Any non-zero result code counts as a failed upload: the row gets state 2, and
        // onUploadBtnClick can restart it.
        if (resultCode != 0) {
            item.state = 2;
            adapter.notifyDataSetChanged();
            LogUtil.d(TAG, "onResultCallBack -> error, result code = " + resultCode);
            return;
        }
        //上传成功的信息保存在文件中
        item.progress = 100;
        item.fileUrl = fileUrl;
        item.fileType = Constants.FILE_TYPE_FS_FID;
        item.fileThumb = fileThumb;
        item.fileThumbType = 0;
        item.isTemp = false;
        createFileMsg(item);
    }

    @Override
    public void onPercentCallBack(Object localKey, int percent) {
        LogUtil.d(TAG, "onPercentCallBack -> percent = %d", percent);
        Attach item = adapter.getItemById((String) localKey);
        if (item == null) {
            LogUtil.w(TAG, "not found item by localKey: %s", localKey);
            return;
        }
        // The progress value is stored on the row and the list is redrawn on each callback.
        item.progress = percent;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {      //title的后退按钮
            onBackPressed();
        } else if (id == R.id.ts_common_global_add_btn) {
            showChsAttachDialog(v.getContext());
        }
    }

    @Override
    public void onStopBtnClick(View v, int pos) {
        Attach item = adapter.getItem(pos);
        if (item == null) {
            LogUtil.w(TAG, "not found item at pos: %d", pos);
            return;
        }
        // Cancels by uid and sets state 2, so the row can be restarted with onUploadBtnClick.
        FileTransportManager.instance().cancelFSUpload(item.uid);
        item.state = 2;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUploadBtnClick(View v, int pos) {
        Attach item = adapter.getItem(pos);
        if (item == null) {
            LogUtil.w(TAG, "not found item at pos: %d", pos);
            return;
        }
        // Restarts from fileUrl, which still holds the local path because it is replaced only
        // after a successful upload.
        item.state = 1;
        adapter.notifyDataSetChanged();
        FileTransportManager.instance().fsUpload(item.fileUrl, item.uid, this);
    }

    /*
     * 处理成功请求后的信息
     */
    private void handleSuccessResult(ReturnData<List<Attach>> result, int dataType) {
        // The refresh is completed before any early return, so the pull indicator always stops.
        pullToRefreshListView.onRefreshComplete();
        List<Attach> list = result.getData();
        switch (dataType) {
            case DATALOAD_INIT:
                // An empty initial result leaves the current rows untouched, for example rows
                // restored from saved state.
                if (TxtUtil.isEmpty(list)) {
                    return;
                }
                adapter.update(list);
                break;
            case DATALOAD_PULL_DOWN:
                // An empty pull-down result clears the list, since page 1 being empty means the
                // task has no files.
                if (TxtUtil.isEmpty(list)) {
                    adapter.update(new ArrayList<Attach>());
                    return;
                }
                adapter.update(list);
                ToastUtil.showToast(instance, getString(R.string.pull_to_refresh_success), false);
                break;
            case DATALOAD_PULL_UP:
                // An empty pull-up result leaves curPage unchanged, so the next pull-up asks for
                // the same page again.
                if (TxtUtil.isEmpty(list)) {
                    ToastUtil.showToast(instance, getString(R.string.common_load_empty_msg), false);
                    return;
                }
                adapter.addAll(list);
                ToastUtil.showToast(instance, getString(R.string.pull_to_refresh_pull_up_success), false);
                //页码加1
                curPage++;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so a long press is not consumed.
        return false;
    }

    private void handleQueryFailed(ReturnData result) {
        int errorCode = result.getCode();
        // Missing-data and deleted-data codes mean the task itself is gone, so the screen offers
        // only to close; other codes go to the shared error handler.
        if (errorCode == ErrCode.CODE_DATA_NOT_EXIST_ERROR || errorCode == ErrCode.CODE_DATA_DELETE_ERROR) {
            showTaskDeletedDialog();
        } else {
            ErrHandler.handleErrorCode(instance, result.getCode());
        }
    }

    private void showTaskDeletedDialog() {
        DialogUtil.showAlertMessage(null,
                instance.getString(R.string.ts_task_detail_task_deleted_hint),
                instance.getString(R.string.ts_common_got_it),
                null,
                R.color.ts_color_accent,
                0,
                instance,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog leaves this screen through onBackPressed.
                        onBackPressed();
                    }
                }, null, false);
    }

    // 显示上传类型对话框
    private void showChsAttachDialog(final Context context) {
        // The menu entries are string resource ids, and the click handler compares the chosen id
        // in which against those same ids.
        List<Integer> imgList = new ArrayList<>();

        // The send-file permission enables the gallery and camera entries; the cloud permission
        // enables the cloud entry.
        if (canSendFile) {
            imgList.add(R.string.ts_common_gallery);
            imgList.add(R.string.ts_common_camera);
        }
        if (canUseCloud) {
            imgList.add(R.string.ts_common_cloud);
        }
        //没有可用的上传方式时提示权限错误
        if (imgList.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.ts_file_send_permission_error), true);
            return;
        }

        DialogUtil.showMenuDialog("", imgList, instance, new DialogMenuAdapter.OnMenuClickListener() {
            @Override
            public void onClick(final Dialog dialog, int which) {
                dialog.dismiss();
                if (which == R.string.ts_common_gallery) {
                    // Picks an image from external media; the result is handled under
                    // REQUEST_CHOOSE_PIC in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, ExtraConstants.REQUEST_CHOOSE_PIC);
                } else if (which == R.string.ts_common_camera) {
                    // When hasSDCard reports false, this requests the write-storage permission and
                    // returns without opening the camera, so the user must choose Camera again; a
                    // grant is only logged.
                    if (!DeviceUtil.hasSDCard(context)) {
                        if (context instanceof Activity) {
                            RxPermissions rxPermissions = new RxPermissions(((Activity) context));
                            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(new Consumer<Permission>() {
                                        @Override
                                        public void accept(Permission permission) throws Exception {
                                            if (permission.granted) {
                                                // `permission.name` is granted !
                                                Log.d(TAG, permission.name + " is granted.");
                                            } else if (permission.shouldShowRequestPermissionRationale) {
                                                // Denied permission without ask never again
                                                Log.d(TAG, permission.name + " is denied. More info should be provided.");
                                                DialogUtil.showAlertMessage(null, context.getString(R.string.common_camera_open_permission_error), context);
                                            } else {
                                                // Denied permission with ask never again
                                                // Need to go to the settings
                                                Log.d(TAG, permission.name + " is denied.");
                                                DialogUtil.showAlertMessage(null, context.getString(R.string.common_camera_open_permission_error), context);
                                            }
                                        }
                                    });
                        }

                        LogUtil.w(TAG, "hasSdcard->sdcard not found");
                        return;
                    }

                    // The camera permission is handled the same way: the request is made and the
                    // method returns, and a denial shows an alert.
                    if (!PermissionUtil.checkCameraPermission(context)) {
                        if (context instanceof Activity) {
                            RxPermissions rxPermissions = new RxPermissions(((Activity) context));
                            rxPermissions.requestEach(Manifest.permission.CAMERA)
                                    .subscribe(new Consumer<Permission>() {
                                        @Override
                                        public void accept(Permission permission) throws Exception {
                                            if (permission.granted) {
                                                // `permission.name` is granted !
                                                Log.d(TAG, permission.name + " is granted.");
                                            } else if (permission.shouldShowRequestPermissionRationale) {
                                                // Denied permission without ask never again
                                                Log.d(TAG, permission.name + " is denied. More info should be provided.");
                                                DialogUtil.showAlertMessage(context.getString(R.string.common_camera_shoot_dialog_title), context.getString(R.string.common_camera_open_permission_error), context);
                                            } else {
                                                // Denied permission with ask never again
                                                // Need to go to the settings
                                                Log.d(TAG, permission.name + " is denied.");
                                                DialogUtil.showAlertMessage(context.getString(R.string.common_camera_shoot_dialog_title), context.getString(R.string.common_camera_open_permission_error), context);
                                            }
                                        }
                                    });
                        }
                        LogUtil.w(TAG, "checkCameraPermission->not have camera permission");
                        return;
                    }

                    /* 调用拍照，并存于出事设定的路径 */
                    StrictMode.VmPolicy.Builder newbuilder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(newbuilder.build());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The path is kept in a field because the camera result does not return it;
                    // onActivityResult reads it back.
                    captureImagePath = LocalFileHelper.getDownloadFilePathWithSuffix(".jpg");
                    Uri uri = Uri.fromFile(new File(captureImagePath));
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, ExtraConstants.REQUEST_CHOOSE_CAM);
                } else if (which == R.string.ts_common_cloud) {
                    // The cloud picker's answer arrives in onActivityResult under
                    // REQUEST_CHOOSE_CLOUD.
                    UCExtAPI.instance().selectCloudFile(TaskFileListActivity.this, ExtraConstants.REQUEST_CHOOSE_CLOUD);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, is ignored for every request.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ExtraConstants.REQUEST_CHOOSE_PIC) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            // Asks the media provider for the DATA column to turn the picked content Uri into a
            // filesystem path; a null cursor or an empty result stops here.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null) {
                return;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            int column_index = cursor.getColumnIndex(proj[0]);
            String photoPath = cursor.getString(column_index);
            cursor.close();
            createFsAttach(photoPath);
        } else if (requestCode == ExtraConstants.REQUEST_CHOOSE_CAM) {
            // The camera can return OK without writing a file, so the path is checked before an
            // attachment is created.
            if (!FileUtil.fileExists(captureImagePath)) {
                LogUtil.w(TAG, "invalid capture image path not exists: %s", captureImagePath);
                return;
            }
            createFsAttach(captureImagePath);
        } else if (requestCode == ExtraConstants.REQUEST_CHOOSE_CLOUD) {
            // The whole JSON string from the cloud picker is passed on; createCloudAttach parses
            // it.
            String fileJson = data.getStringExtra("file_data_jsonstring");
            LogUtil.i(TAG, "fileJson: %s", fileJson);
            createCloudAttach(fileJson);
        }
    }

    private void createFsAttach(String fileUrl) {
        // An empty path creates nothing; otherwise the attach is marked temporary with type
        // FILE_TYPE_FS_URL, and the service's answer arrives in onAttachCreate, which starts the
        // upload.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        Attach attach = new Attach();
        attach.fileName = FileUtil.getFullFileName(fileUrl);
        attach.fileUrl = fileUrl;
        attach.fileSize = FileUtil.getFileSize(fileUrl);
        attach.taskUid = taskUid;
        attach.fileSuffix = FileUtil.getFileSuffix(attach.fileName);
        attach.isTemp = true;
        attach.fileType = Constants.FILE_TYPE_FS_URL;
        ServiceFactory.instance().getAttachService().createAttach(attach);
    }

    private void createCloudAttach(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        try {
            // fileUrl holds the whole JSON text, which is stored as the attach URL; optString and
            // optLong give an empty name and size 0 when a key is missing.
            JSONObject json = new JSONObject(fileUrl);
            Attach attach = new Attach();
            attach.fileName = json.optString("filename");
            attach.fileUrl = fileUrl;
            attach.fileSize = json.optLong("filesize");
            attach.taskUid = taskUid;
            attach.fileSuffix = FileUtil.getFileSuffix(attach.fileName);
            attach.isTemp = false;
            attach.fileType = Constants.FILE_TYPE_YUNPAN;
            ServiceFactory.instance().getAttachService().createAttach(attach);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete is offered only for an existing row, outside read-only mode, and when the file's
     * owner equals the current user id.
     */
    private boolean isSupportDelete(int pos) {
        Attach attach = adapter.getItem(pos);
        if (attach == null) {
            LogUtil.w(TAG, "not found item at position: %d", pos);
            return false;
        }
        if (readOnlyMode) {
            return false;
        }
        return attach.fileOwner == CacheManager.instance().getUserId();
    }

    @Override
    public void updateMenu(SwipeMenuView swipeMenuView, int pos) {
        if (isSupportDelete(pos)) {
            // Child 0 is the delete entry that onMenuItemClick handles as index 0; it is shown or
            // hidden per row on every menu update.
            swipeMenuView.getChildAt(0).setVisibility(View.VISIBLE);
        } else {
            swipeMenuView.getChildAt(0).setVisibility(View.GONE);
        }
    }
}
