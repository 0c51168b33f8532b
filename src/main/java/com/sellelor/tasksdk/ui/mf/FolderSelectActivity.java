/*
 * Shows the user's folders for picking one, and returns the picked or newly created folder to the
 * caller as a RESULT_OK intent with the folder under "extra_folder". onCreate builds the toolbar
 * and list, registers this activity for folder events, then sends an asynchronous folder-list
 * query, and onFolderQuery fills the adapter when the reply with the matching call id arrives.
 * Tapping a row, or a successful create started from this screen's dialog, sets the result and
 * finishes. Call ids for the query and the create are kept so replies for other callers can be
 * told apart, and the listener is removed in onDestroy.
 */
package com.sellelor.tasksdk.ui.mf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.event.FolderEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FolderSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        FolderEvent.IFolderCreateEvent, FolderEvent.IFolderQueryEvent {
    private Context instance;
    private ListView mListView;
    private FolderSelectAdapter mAdapter;
    private RelativeLayout createRL;

    /**
     * Call id returned by queryFolderList; onFolderQuery drops replies carrying any other id.
     */
    private int mCallId;
    /**
     * Call id of the create started from this screen's dialog; onFolderCreate uses it to split its
     * own reply (return and finish) from other creates (append to the list).
     */
    private int folderCreateCallId;
    private boolean isSupportCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_folder_select);
        LogUtil.i(simpleClassName, "onCreate");

        instance = this;

        // Order matters: initView must run before initData, which uses createRL and mAdapter, and
        // the listener is registered before the query is sent so it is in place when the reply
        // comes.
        initToolBar();
        initView();
        registerListener();
        initData();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        titleView.setText(R.string.ts_folder_select_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.ts_common_list_view);
        createRL = (RelativeLayout) findViewById(R.id.ts_inbox_rule_setting_folder_select_create_folder_area);
        createRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderCreateDialog();
            }
        });
        mAdapter = new FolderSelectAdapter(instance, R.layout.ts_folder_select_item);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        // The create area is shown unless the caller passes false; a missing extra counts as true.
        isSupportCreate = getIntent().getBooleanExtra("extra_select_support_create", true);
        if (isSupportCreate) {
            createRL.setVisibility(View.VISIBLE);
        } else {
            createRL.setVisibility(View.GONE);
        }
        // Optional preselected folder; it only sets the tick, while the rows themselves come from
        // the query below.
        Folder folder = getIntent().getParcelableExtra("extra_folder");
        if (folder != null) {
            mAdapter.setSelectedItem(folder);
            String pattern = "default select folder: %s";
            LogUtil.i(simpleClassName, pattern, folder);
        }
        mCallId = ServiceFactory.instance().getFolderService().queryFolderList();
    }

    private void registerListener() {
        ServiceFactory.instance().getFolderListener().registerEvent(this);
    }

    private void unregisterListener() {
        ServiceFactory.instance().getFolderListener().unregisterEvent(this);
    }

    @Override
    public void onFolderQuery(int callId, ReturnData<List<Folder>> result) {
        if (mCallId != callId)
            return;
        // The returned list is sorted in place and then filtered in place, so the list the service
        // hands over must be mutable; a failed query only logs and leaves the current rows as they
        // were.
        if (result.isOK()) {
            Collections.sort(result.getData(), new MFListComparator());
            mAdapter.setDataSet(filterFolder(result.getData()));
        } else {
            String pattern = "callId = %d, result: %s";
            LogUtil.i(simpleClassName, pattern, callId, result);
        }
    }

    /**
     * Removes through the iterator, so the given list itself is changed and returned, not a copy;
     * if every folder is removed, setDataSet ignores the empty list and the adapter keeps its old
     * rows.
     */
    private List<Folder> filterFolder(List<Folder> folderList) {
        Iterator<Folder> iterator = folderList.iterator();
        while (iterator.hasNext()) {
            Folder folder = iterator.next();
            // 过滤掉类型为 1 和 2 的文件夹
            if (folder.folderType == Constants.FOLDER_TYPE_INBOX || folder.folderType == Constants.FOLDER_TYPE_CALENDAR)
                iterator.remove();
        }
        return folderList;
    }

    @Override
    public void onFolderCreate(int callId, ReturnData<Object> result) {
        String pattern = "onFolderCreate->callId = %d, result: %s";
        LogUtil.i(simpleClassName, pattern, callId, result);
        // A create reply not from this screen's dialog just appends the new folder; the adapter
        // has auto-notify off, so the row appears on the next notifyDataSetChanged.
        if (callId != folderCreateCallId) {
            if (result.isOK()) {
                Folder newFolder = (Folder) result.getData();
                mAdapter.add(newFolder);
            }
            return;
        }
        // Own create: success hands the new folder back exactly like a row tap, failure shows a
        // timeout toast and keeps the screen open.
        if (result.isOK()) {
            Folder folder = (Folder) result.getData();
            setFolderResult(folder);
            finish();
        } else {
            ErrHandler.toastTimeout(instance);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String pattern = "position: %d, id = %d";
        LogUtil.i(simpleClassName, pattern, position, id);
        // Adapter positions exclude list header views, so the click position is shifted by the
        // header count; with no headers the two are equal.
        int realPosition = position - mListView.getHeaderViewsCount();
        Folder folder = mAdapter.getItem(realPosition);
        if (folder == null) {
            pattern = "not found item at realPosition: %d";
            LogUtil.w(simpleClassName, pattern, realPosition);
            return;
        }
        setFolderResult(folder);
        finish();
    }

    /**
     * 点击"新建文件夹"选项
     */
    private void showFolderCreateDialog() {
        final String msgFormat = instance.getString(R.string.ts_folder_name_too_long_error,
                20);
        DialogUtil.showInputDialog(instance, getString(R.string.ts_folder_name_label), "",
                getString(R.string.ts_folder_name_notnull_msg), false, 40, msgFormat,
                new DialogUtil.OnInputOverListener() {

                    @Override
                    public void onInputOver(String newValue) {
                        // The name is cut to 40 with TxtUtil.subStringChinese, the same limit
                        // given to the dialog, and only the name is set on the new Folder before
                        // createFolder.
                        String folderName = TxtUtil.subStringChinese(newValue, 40);
                        Folder folder = new Folder();
                        folder.folderName = folderName;
                        // Stored so onFolderCreate can recognise this request's reply; a second
                        // create sent before the first replies overwrites it.
                        folderCreateCallId = ServiceFactory.instance().getFolderService().createFolder(folder, null);
                        String pattern = "create folder callId = %d, folderName = %s";
                        LogUtil.i(simpleClassName, pattern, folderCreateCallId, folderName);
                    }
                });
    }

    /**
     * Uses the same "extra_folder" key that initData reads for the preselected folder.
     */
    private void setFolderResult(Folder folder) {
        Intent data = new Intent();
        data.putExtra("extra_folder", folder);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so a back press leaves whatever result was set before, or
        // RESULT_CANCELED if none was.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");
        // Unregistering stops folder events from reaching this destroyed activity; the adapter is
        // then emptied and the context field dropped.
        unregisterListener();

        mAdapter.clear();
        instance = null;

        super.onDestroy();
    }

}
