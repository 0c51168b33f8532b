/*
 * Shows and edits the cloud files attached to a forum sub-task (subTask), using mode flags
 * inherited from BBSBaseActivity to decide what is listed and what may change. Either the saved
 * subTask.docList or the backup redoList fills the adapter, depending on feedbackMode.
 * finishWithResult decides whether anything must be sent. packParam then turns either the item at
 * delPosition or the whole adapter list into a JSON array, which a DataLoadTask submits.
 * onDataSaved rebuilds subTask.docList from the server's "data" array and hands the task on
 * through BBSTaskHelper. Deleting an already-saved file takes the same path at once by switching
 * to delete mode.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.adapter.BBSFileAdapter;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSFileTaskActivity extends BBSBaseActivity implements AdapterView.OnItemClickListener, BBSFileAdapter.OnMoreMenuClickListener
{
    private MyListView listView;
    private View emptyView;
    private TextView tvFileNum;
    private BBSFileAdapter adapter;
    /**
     * Adapter index of the item whose menu was opened, set in onMenuClick. deleteFile and
     * packParam read it when not in update mode.
     */
    private int delPosition;
    // 填写模式下备份的列表数据
    private List<DocumentInfo> redoList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_file_task);
        logTag = BBSFileTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");
        initViews();
        bindClickListeners();
        initData();
        // onModeChanged comes last because it needs the adapter from initViews and subTask from
        // initData.
        onModeChanged();
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        emptyView = findViewById(R.id.rl_empty);
        tvFileNum = (TextView)findViewById(R.id.tv_file_num);
        listView = (MyListView)findViewById(R.id.listView);
        adapter = new BBSFileAdapter(activityContext);
        listView.setAdapter(adapter);
        listView.setHeaderDividersEnabled(false);
    }

    @Override
    protected void bindClickListeners()
    {
        super.bindClickListeners();
        emptyView.setOnClickListener(this);
        adapter.setOnMoreMenuClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData()
    {
        super.initData();
        redoList = new ArrayList<>();
        // A maximum of zero or less hides the count hint, and setMaxNum is not called.
        if (subTask.maxFileNum <= 0)
        {
            tvFileNum.setVisibility(View.GONE);
        }
        else
        {
            adapter.setMaxNum(subTask.maxFileNum);
            tvFileNum.setVisibility(View.VISIBLE);
            tvFileNum.setText(getString(R.string.bbs_file_task_num_tip, subTask.maxFileNum));
        }
    }

    /**
     * 编辑模式改变
     */
    @Override
    protected void onModeChanged()
    {
        super.onModeChanged();
        pending = false;
        emptyView.setVisibility(View.VISIBLE);
        adapter.clear();
        // Feedback mode, or a task with no saved files, shows the backup list; otherwise the saved
        // files are shown.
        if (feedbackMode || VerifyUtil.isNullOrEmpty(subTask.docList))
        {
            adapter.clear();
            adapter.addAll(redoList);
        }
        else
        {
            adapter.clear();
            adapter.addAll(subTask.docList);
        }
        // Read-only case, neither editable nor in feedback mode: adding through the empty view is
        // disabled and the per-item menu icon is hidden.
        if (!editable && !feedbackMode)
        {
            emptyView.setEnabled(false);
            adapter.setShowMoreIcon(false);
        }
        else
        {
            emptyView.setEnabled(true);
            adapter.setShowMoreIcon(true);
        }
    }

    /**
     * 备份当前列表数据
     */
    @Override
    protected void enterApprovalRecordMode()
    {
        // The snapshot is taken before the parent switches modes, so onModeChanged can restore
        // these items from redoList.
        redoList.clear();
        redoList.addAll(adapter.getData());
        super.enterApprovalRecordMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理完成结果，完成任务提交或更新任务
     *
     * @param resultCode int
     */
    @Override
    protected void finishWithResult(int resultCode)
    {
        // While loading, nothing is submitted; the screen only switches to update mode.
        if (loading)
        {
            setUpdateMode();
            return;
        }
        // Since && binds tighter than || and ?: binds loosest, this reads feedbackMode ?
        // listNotEmpty : (editable && pending) || (editable && !isUpdateMode()). For example,
        // outside feedback mode, editable, not pending and already in update mode gives false, so
        // the task is handed over unchanged.
        boolean flag = feedbackMode ? !adapter.getData().isEmpty() : editable && pending || (editable && !isUpdateMode());
        if (flag)
        {
            JSONArray jsonArray = packParam();
            // Update mode is set only after packParam, because packParam reads isUpdateMode to
            // choose between the single item and the whole list.
            setUpdateMode();
            if (jsonArray == null)
            {
                // Nothing to upload, so the task is handed over without a request.
                BBSTaskHelper.getInstance().handleIntent(activityContext, resultCode, subTask);
            }
            else
            {
                new DataLoadTask(resultCode).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, jsonArray);
            }
            return;
        }
        BBSTaskHelper.getInstance().handleIntent(activityContext, resultCode, subTask);
        setUpdateMode();
    }

    /**
     * 构造提交任务反馈或更新反馈的参数
     *
     * @return JSONArray
     */
    @Nullable
    private JSONArray packParam()
    {
        ArrayList<DocumentInfo> uploadDocList = new ArrayList<>();
        if (!isUpdateMode())
        {
            // Outside update mode (as after setDeleteMode) only the item at delPosition is sent;
            // getItem can return null, and then the list stays empty.
            DocumentInfo documentInfo = adapter.getItem(delPosition);
            if (documentInfo != null)
            {
                uploadDocList.add(documentInfo);
            }
        }
        else
        {
            // In update mode the adapter's own list is sent; the cast requires getData to return
            // an ArrayList.
            uploadDocList = (ArrayList<DocumentInfo>)adapter.getData();
        }
        if (VerifyUtil.isNullOrEmpty(uploadDocList))
        {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        // 上传的反馈项
        for (DocumentInfo doc : uploadDocList)
        {
            JSONObject object = new JSONObject();
            try
            {
                if (!TextUtils.isEmpty(doc.uid))
                {
                    object.put("id", doc.uid);
                }
                // Each new item carries the current editMode value as its action.
                object.put("action", editMode);
                object.put("file_name", doc.title);
                object.put("src", doc.detailContent);
                object.put("size", doc.size);
                object.put("type", "cloud");
                jsonArray.put(object);
            }
            catch (JSONException e)
            {
                // An item that fails to serialise is skipped; the rest are still sent.
                e.printStackTrace();
            }
        }
        if (feedbackMode && !VerifyUtil.isNullOrEmpty(subTask.docList))
        {// 原始已存在的反馈项，反馈模式下直接删除
            for (DocumentInfo doc : subTask.docList)
            {
                JSONObject object = new JSONObject();
                try
                {
                    if(!TextUtils.isEmpty(doc.uid)) {
                        object.put("id", doc.uid);
                    }
                    object.put("action", "delete");
                    object.put("file_name", doc.title);
                    object.put("src", doc.detailContent);
                    object.put("size", doc.size);
                    object.put("type", "cloud");
                    jsonArray.put(object);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    @Override
    protected void onDataSaved(ReturnMessage rm, int resultCode)
    {
        if (rm.isSuccessFul())
        {
            BBSTaskHelper.getInstance().notifyRefreshWebView();
            // The list is cleared before parsing, so it mirrors the response alone; a response
            // without "data" leaves it empty.
            subTask.docList.clear();
            JSONObject jsonObject = (JSONObject)rm.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", jsonObject.toString());
            // 解析服务器返回的反馈上传列表
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject object = array.optJSONObject(i);
                    DocumentInfo doc = new DocumentInfo();
                    doc.uid = object.optString("id");
                    doc.title = object.optString("file_name");
                    doc.size = object.optLong("size", 0);
                    doc.detailContent = object.optString("src");
                    subTask.docList.add(doc);
                }
            }
            // Marks that a save happened; while editable, a later finishWithResult then counts as
            // having changes.
            pending = true;
            adapter.clear();
            adapter.addAll(subTask.docList);
            BBSTaskHelper.getInstance().handleIntent(activityContext, resultCode, subTask);
            LogUtil.i(logTag, "handleResult -> submit task success");
        }
        else
        {
            LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", rm.errorCode);
            ErrorHandler.handleBBSTaskErrorCode(activityContext, rm.errorCode, null);
            // A failed save closes the screen only for result code 0; deleteFile passes -1, so a
            // failed delete keeps the screen open.
            if (resultCode == 0)
            {
                finish();
            }
        }
    }

    /**
     * 删除对话框
     *
     * @param position int
     */
    @Override
    public void onMenuClick(int position)
    {
        delPosition = position;
        // The delete menu opens only when the task is editable or in feedback mode.
        if (editable || feedbackMode)
        {
            showMenuDialog();
        }
    }

    /**
     * 列表视图上下文菜单
     */
    private void showMenuDialog()
    {
        // Two entries: delete, and cancel, which only dismisses the dialog.
        List<Integer> menuList = new ArrayList<>(2);
        menuList.add(R.string.bbs_file_task_delete_file);
        menuList.add(R.string.msg_cancel_menu_title);
        PromptUtil.showMsgMenu(null, menuList, activityContext, new OnMenuClickListener()
        {
            @Override
            public void onClick(Dialog dialog, int menuId)
            {
                // 删除文件
                if (menuId == R.string.bbs_file_task_delete_file)
                {
                    deleteFile();
                }
                if (null != dialog)
                {
                    dialog.dismiss();
                }
            }
        }, false);
    }

    /**
     * 删除文件
     */
    private void deleteFile()
    {
        // Outside feedback mode with saved files, an item without a uid exists only locally and is
        // just removed. An item with a uid is deleted on the server at once through delete mode
        // and finishWithResult(-1). In every other case the removal is local until the next
        // submit.
        if (!feedbackMode && !VerifyUtil.isNullOrEmpty(subTask.docList))
        {
            DocumentInfo documentInfo = adapter.getItem(delPosition);
            if (documentInfo == null)
            {
                return;
            }
            // 非反馈模式下删除原始已有反馈项
            if (TextUtils.isEmpty(documentInfo.uid))
            {
                adapter.remove(delPosition);
            }
            else
            {
                setDeleteMode();
                finishWithResult(-1);
            }
        }
        else
        {
            adapter.remove(delPosition);
        }
    }

    @Override
    public void showEmptyView(boolean shouldShow)
    {
        if (shouldShow)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }
        // A task that cannot be edited hides the empty view outside feedback mode, whatever
        // shouldShow says. Without modify rights, or in preview, it stays visible but disabled.
        if (!subTask.canEdit() && !feedbackMode)
        {
            emptyView.setVisibility(View.GONE);
        }
        if (!subTask.canModify || previewMode)
        {
            emptyView.setEnabled(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // List positions count header rows, so the header count is subtracted; a negative result
        // means a header was tapped.
        int pos = position - listView.getHeaderViewsCount();
        if (pos < 0)
        {
            return;
        }
        DocumentInfo documentInfo = adapter.getItem(pos);
        if(documentInfo == null) {
            return;
        }
        // Opens the file by the source stored in detailContent.
        previewCloudFile(documentInfo.detailContent);
    }
}
