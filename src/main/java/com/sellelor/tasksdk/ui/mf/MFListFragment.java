/*
 * Shows the user's manifests in a drag-sortable expandable list of smart manifests, manifests and
 * folders, with archived manifests in a second list that toggles open below it. Data arrives
 * asynchronously: loadMainList and loadNumStat start service calls whose ids are stored in fields,
 * and the registered event callbacks copy the results into mAdapter and archiveAdapter, with
 * several handlers discarding results whose call id does not match the stored one. Drag, drop and
 * combine gestures on the main list become order or folder updates sent to the services, and the
 * rows move when the matching result event arrives. Listeners are registered in onAttach and
 * removed in onDetach, while views and adapters are built in onCreateView, which also starts the
 * first load. A header bar tracks login progress and can retry a failed login.
 */
package com.sellelor.tasksdk.ui.mf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TimerUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.event.AttentionEvent;
import com.sellelor.tasksdk.core.event.FolderEvent;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.core.event.UserEvent;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskSmartListActivity;
import com.sellelor.tasksdk.ui.user.InboxRuleSettingActivity;
import com.sellelor.tasksdk.ui.user.SettingActivity;
import com.sellelor.tasksdk.ui.view.LoadingClickBar;
import com.sellelor.tasksdk.ui.view.MainListBottomCreateDialog;
import com.sellelor.tasksdk.ui.view.UserConfirmDialog;
import com.sellelor.tasksdk.ui.view.UserFirstUseDialog;
import com.sellelor.tasksdk.util.UserUtil;
import com.yydcdut.sdlv.expand.DragExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the callback interface of each source it subscribes to in registerEventListener, so
 * this one instance receives manifest, sync, task list, folder, task, user, login and attention
 * events, plus the adapter's menu button callback and the drag list's drag callbacks.
 */
public class MFListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, TaskListenerAPI.ILoginListener,
        AttentionEvent.IAttentionUpdateEvent, FolderEvent.IFolderCreateEvent, FolderEvent.IFolderDeleteEvent, FolderEvent.IFolderUpdateEvent, FolderEvent.ISingleFolderQueryEvent,
        ManifestEvent.IFolderManifestOrderUpdateEvent, ManifestEvent.IMFPersonalPropertyEvent, ManifestEvent.IMainListLoadEvent, ManifestEvent.IManifestCreateEvent,
        ManifestEvent.IManifestDeleteEvent, ManifestEvent.IManifestListLoadEvent, ManifestEvent.IManifestMemEvent, ManifestEvent.IManifestUpdateEvent, SyncEvent.ISyncDownEvent,
        TaskEvent.ITaskArchiveEvent, TaskEvent.ITaskBatchOperateEvent, TaskEvent.ITaskCopyOperateEvent, TaskEvent.ITaskCreateEvent, TaskEvent.ITaskUpdateEvent,
        TaskListEvent.ITaskNumStatEvent, UserEvent.IUpdateSettingEvent, MFListAdapter.OnMenuBtnClickListener, DragExpandableListView.OnDragListener {
    private static final String TAG = "MFListFragment";

    /**
     * group positions of the smart manifests in the main list.
     */
    private static final int SMARTMF_EXECUTOR_ME_POS = 0;
    private static final int SMARTMF_ATTENTION_ME_POS = 1;
    /**
     * Min count for folder manifest need to set filter guide. like inbox.
     */
    private static final int FOLDER_NEED_FILTER_GUIDE_MF_NUM = 5;

    //activity interaction listener
    private OnFragmentInteractionListener mListener;

    /**
     * host context of this fragment
     */
    private Context instance;

    /**
     * Outer scroll container; showArchiveList and onMfListLoad scroll it down by 60 dp so the
     * newly shown archive rows come into view.
     */
    private ScrollView mScrollView;

    /**
     * Id of the last loadMainList call, written by loadMainList and logged by initData and
     * refreshData; onMainListLoad does not compare against it.
     */
    private int mainLoadCallId;

    /**
     * Set by loadArchiveList; onMfListLoad drops any manifest list result with a different call
     * id, so only the latest archive query fills archiveAdapter.
     */
    private int archiveListCallId;

    /**
     * Replaced by loadNumStat on every reload; onNumStatLoad ignores results with another id, so
     * once reloads with ids 5 and 6 have both been issued, a late result for call 5 is dropped and
     * only the counts from call 6 reach the adapters.
     */
    private int numStatCallId;

    /**
     * Tappable area that opens MainListBottomCreateDialog through onClick.
     */
    private RelativeLayout mfCreateBar;

    /**
     * button to show/hide archive list.
     */
    private RelativeLayout archiveShowBtn;
    /**
     * Arrow icon inside archiveShowBtn; its image switches together with the button background in
     * showArchiveList, hideArchiveList and updateArchiveShowing.
     */
    private ImageView archiveShowIV;

    /**
     * Main drag-sortable list backed by mAdapter; loadingBar is attached to it as a header view
     * while the user is not logged in.
     */
    private DragExpandableListView mListView;

    /**
     * adapter for manifest list;
     */
    private MFListAdapter mAdapter;

    /**
     * Archived manifests, backed by archiveAdapter; hidden until archiveShowBtn is tapped and not
     * drag-sortable.
     */
    private DragExpandableListView archiveListView;

    /**
     * Receives the archived part of the main list load, plus manifests moved in or out by archive,
     * unarchive, update and delete events.
     */
    private MFListAdapter archiveAdapter;

    /**
     * True while archiveListView is visible; onClick reads it to choose between showing and
     * hiding, and updateArchiveShowing reads it to pick the button colour and icon.
     */
    private boolean isArchiveShowing;

    /**
     * Created in onCreateView but attached only through updateLoadingBarShowing; its reload button
     * calls UserUtil.retryLogin.
     */
    private LoadingClickBar loadingBar;

    public MFListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment MFListFragment.
     */
    public static MFListFragment newInstance() {
        // The arguments bundle is empty, and no code in this class reads arguments.
        MFListFragment fragment = new MFListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host activity from getActivity(); onAttach, which runs earlier, stores the same host,
        // and onDetach sets it back to null.
        instance = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.ts_mf_list, container, false);
        mScrollView = (ScrollView) view.findViewById(R.id.ts_task_detail_scrollView);
        mListView = (DragExpandableListView) view.findViewById(R.id.ts_common_list_view);
        archiveListView = (DragExpandableListView) view.findViewById(R.id.ts_mf_archived_list_view);
        archiveShowBtn = (RelativeLayout) view.findViewById(R.id.ts_common_load_more_btn);
        archiveShowIV = (ImageView) view.findViewById(R.id.ts_common_item_show_btn);
        // The adapters are built here, before initData starts the loads whose results are written
        // into them.
        initMfListView();
        initArchiveListView();
        archiveShowBtn.setOnClickListener(this);

        // Only constructed here; onResume and the login callbacks decide whether it is added as a
        // header of mListView.
        loadingBar = new LoadingClickBar(getContext());
        loadingBar.setReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i(TAG, "reload btn clicked, start retry login...");
                UserUtil.retryLogin();
            }
        });

        mfCreateBar = (RelativeLayout) view.findViewById(R.id.ts_common_create_area);
        mfCreateBar.setOnClickListener(this);

        // Starts the main list and count loads each time the view is created; results come back
        // through onMainListLoad and onNumStatLoad.
        initData();

        LogUtil.i(TAG, "onCreateView");
        return view;
    }

    /**
     * Wires the main list: this fragment handles group, child and long clicks and drag events, and
     * the same MFListAdapter is given to both setAdapter and setRawAdapter of
     * DragExpandableListView. With the group indicator removed, rows show expansion through their
     * own show button image, which onGroupShowBtnClick and onExpandItem update.
     */
    private void initMfListView() {
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setCanWrapContent(true);
        mAdapter = new MFListAdapter(instance);
        mAdapter.setSupportDrag(true);
        mAdapter.setMenuBtnClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setRawAdapter(mAdapter);
        mListView.setOnDragListener(this);
    }

    /**
     * Sets up the archive list with dragging off; only group clicks are handled, and a group that
     * is a Manifest opens its task list.
     */
    private void initArchiveListView() {
        archiveListView.setGroupIndicator(null);
        archiveListView.setCanWrapContent(true);
        archiveListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View groupView, int groupPosition, long id) {
                Object item = archiveAdapter.getGroup(groupPosition);
                if (item instanceof Manifest) {
                    onManifestItemClick((Manifest) item);
                }
                // Returning true for every group click consumes it, so archive groups are not
                // expanded by the list's default click handling.
                return true;
            }
        });
        archiveAdapter = new MFListAdapter(instance);
        archiveAdapter.setSupportDrag(false);
        archiveListView.setAdapter(archiveAdapter);
        archiveListView.setRawAdapter(archiveAdapter);
    }

    /**
     * Shows or removes the login status header. With shown true the header is added once and
     * displays the loading message when isLoading is true, otherwise the failure message with a
     * null argument; with shown false it is removed. Example: onLoginResult with error code 3
     * calls this with (true, false), giving the failure state.
     */
    private void updateLoadingBarShowing(boolean shown, boolean isLoading) {
        if (shown) {
            // Treats any existing header as the loading bar, so repeated calls do not add it
            // twice; this relies on loadingBar being the only header added to mListView.
            if (mListView.getHeaderViewsCount() <= 0) {
                mListView.addHeaderView(loadingBar);
            }
            if (isLoading) {
                loadingBar.showLoadingMsg();
            } else {
                loadingBar.showLoadFailMsg(null);
            }
        } else {
            mListView.removeHeaderView(loadingBar);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity instance) {
        super.onAttach(instance);
        this.instance = instance;
        registerEventListener();
        try {
            mListener = (OnFragmentInteractionListener) instance;
        } catch (ClassCastException e) {
            throw new ClassCastException(instance.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Handles the archive toggle and the create bar; clicks from any other view id do nothing.
     */
    @Override
    public void onClick(View view) {
        LogUtil.d(TAG, "view.uid = %d", view.getId());
        int uid = view.getId();
        if (uid == R.id.ts_common_load_more_btn) {
            if (!isArchiveShowing) {
                showArchiveList();
            } else {
                hideArchiveList();
            }
        } else if (uid == R.id.ts_common_create_area) {
            // The first listener opens the empty folder name dialog, the second starts
            // MFCreateActivity with extra_action_after_create set to 2.
            MainListBottomCreateDialog dialog = new MainListBottomCreateDialog(instance, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFolderCreateEmptyDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(instance, MFCreateActivity.class);
                    intent.putExtra("extra_action_after_create", 2);
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    /**
     * Init main list data.
     */
    private void initData() {
        // Starts both loads and records their call ids; initData and refreshData do the same work
        // and differ only in the log text.
        this.loadMainList();
        this.loadNumStat();
        LogUtil.i(TAG, "initData->mainloadCallId = %d, numStatCallId", mainLoadCallId, numStatCallId);
    }

    /**
     * Full reload used after sync, manifest creation, member changes, folder order changes and
     * general manifest updates.
     */
    private void refreshData() {
        this.loadMainList();
        this.loadNumStat();
        LogUtil.i(TAG, "refreshData->mainloadCallId = %d, numStatCallId", mainLoadCallId, numStatCallId);
    }

    /**
     * Returns at once with the call id; the list itself arrives later in onMainListLoad.
     */
    private int loadMainList() {
        mainLoadCallId = ServiceFactory.instance().getManifestService().loadMainList();
        return mainLoadCallId;
    }

    /**
     * Each call replaces numStatCallId, which makes older pending count results stale for
     * onNumStatLoad.
     */
    private int loadNumStat() {
        numStatCallId = ServiceFactory.instance().getTaskListService().queryNumStat();
        return numStatCallId;
    }

    /**
     * Syncs the archive toggle with archiveAdapter: with one or more archived groups the button is
     * shown and styled by isArchiveShowing; with none the button is hidden and hideArchiveList
     * also closes the list and resets the flag.
     */
    private void updateArchiveShowing() {
        if (archiveAdapter.getGroupCount() > 0) {
            archiveShowBtn.setVisibility(View.VISIBLE);
            if (isArchiveShowing) {
                archiveShowBtn.setBackgroundColor(getResources().getColor(R.color.ts_mf_item_expand_bg));
                archiveShowIV.setImageResource(R.mipmap.ts_common_hide_btn);
            } else {
                archiveShowBtn.setBackgroundColor(getResources().getColor(R.color.white));
                archiveShowIV.setImageResource(R.mipmap.ts_common_show_btn);
            }
        } else {
            archiveShowBtn.setVisibility(View.GONE);
            hideArchiveList();
        }
    }

    /**
     * Keeps the call id so onMfListLoad can tell this query's result apart from other manifest
     * list results.
     */
    private void loadArchiveList() {
        archiveListCallId = ServiceFactory.instance().getManifestService().queryMfList();
    }

    /**
     * Opens the archive list, marks the button as expanded and then nudges the outer scroll view.
     */
    private void showArchiveList() {
        isArchiveShowing = true;
        archiveShowBtn.setBackgroundColor(getResources().getColor(R.color.ts_mf_item_expand_bg));
        archiveShowIV.setImageResource(R.mipmap.ts_common_hide_btn);
        archiveListView.setVisibility(View.VISIBLE);
        // The scroll runs 100 ms later on the UI thread through TimerUtil, after the visibility
        // change above, and moves the outer ScrollView down by 60 dp converted with
        // DimenUtil.dip2px.
        TimerUtil.executeOnUI(new Runnable() {
            @Override
            public void run() {
                int px = DimenUtil.dip2px(getContext(), 60);
                mScrollView.scrollBy(0, px);
            }
        }, 100);
    }

    /**
     * Reverses the state and styling of showArchiveList without scrolling back.
     */
    private void hideArchiveList() {
        isArchiveShowing = false;
        archiveShowBtn.setBackgroundColor(getResources().getColor(R.color.white));
        archiveShowIV.setImageResource(R.mipmap.ts_common_show_btn);
        archiveListView.setVisibility(View.GONE);
    }

    /**
     * Subscribes to eight sources: seven listeners from ServiceFactory and the login listener of
     * TaskListenerAPI; unregisterEventListener removes the same eight.
     */
    private void registerEventListener() {
        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getSyncListener().registerEvent(this);
        ServiceFactory.instance().getTaskListListener().registerEvent(this);
        ServiceFactory.instance().getFolderListener().registerEvent(this);
        ServiceFactory.instance().getTaskListener().registerEvent(this);
        ServiceFactory.instance().getUserListener().registerEvent(this);
        TaskListenerAPI.instance().registerListener(this);
        ServiceFactory.instance().getAttenListener().registerEvent(this);
    }

    /**
     * Mirror of registerEventListener, called from onDetach.
     */
    private void unregisterEventListener() {
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
        ServiceFactory.instance().getSyncListener().unregisterEvent(this);
        ServiceFactory.instance().getTaskListListener().unregisterEvent(this);
        ServiceFactory.instance().getFolderListener().unregisterEvent(this);
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
        ServiceFactory.instance().getUserListener().unregisterEvent(this);
        TaskListenerAPI.instance().unregisterListener(this);
        ServiceFactory.instance().getAttenListener().unregisterEvent(this);
    }

    @Override
    public void onResume() {
        // Recomputes the header on every resume from the user service: not logged in shows the
        // bar, with isLogining choosing the loading or failure text, and logged in removes it.
        updateLoadingBarShowing(!ServiceFactory.instance().getUserService().isLogined(), ServiceFactory.instance().getUserService().isLogining());
        super.onResume();
    }

    @Override
    public void onDetach() {
        LogUtil.i(TAG, "onDetach");
        super.onDetach();
        // After this point instance and mListener are null, so code that uses instance must not
        // run once the fragment is detached.
        unregisterEventListener();
        instance = null;
        mListener = null;
    }

    /**
     * Replaces both datasets from one result: getData() fills mAdapter and getData(1) fills
     * archiveAdapter. No call id check is made, so any successful main list result received
     * replaces the lists; a failed one leaves them unchanged.
     */
    @Override
    public void onMainListLoad(int callId, ReturnData<List<ILocal>> rs) {
        LogUtil.i(TAG, "onMainListLoad->callId = %d, result = %s", callId, rs);
        if (!rs.isOK()) {
            LogUtil.e(TAG, "onMainListLoad->invalid load result.code : %d", rs.getCode());
            return;
        }
        mAdapter.setDataSet(rs.getData());

        // Made visible first; updateArchiveShowing right after hides it again when the archived
        // set is empty.
        archiveShowBtn.setVisibility(View.VISIBLE);
        archiveAdapter.setDataSet(rs.getData(1));
        updateArchiveShowing();
    }

    @Override
    public void onSyncDown(int callId, ReturnData<Integer> rs) {
        LogUtil.i(TAG, "onSyncDown->callId = %d, result: %s", callId, rs);
        // Reloads only when the sync succeeded with a positive count; a result of 0 leaves the
        // lists as they are.
        if (rs.isOK() && rs.getData() > 0) {
            refreshData();
        }
    }

    /**
     * Applies a changed sort order to one smart manifest: setting key 6 targets the group at
     * SMARTMF_EXECUTOR_ME_POS, key 7 the group at SMARTMF_ATTENTION_ME_POS, and keyValue becomes
     * its orderByType.
     */
    @Override
    public void onUpdateSettingReturn(int callId, ReturnData<UserSetting> rs) {
        LogUtil.i(TAG, "onSyncDown->callId = %d, result: %s", callId, rs);
        if (!rs.isOK()) {
            return;
        }
        UserSetting returnSet = rs.getData();
        if (returnSet == null) {
            return;
        }
        // keyName and keyValue are parsed with Integer.valueOf, so non-numeric text throws
        // NumberFormatException here.
        int key = Integer.valueOf(returnSet.keyName);
        int value = Integer.valueOf(returnSet.keyValue);
        Object item = null;
        switch (key) {
        case 6:
            item = mAdapter.getGroup(SMARTMF_EXECUTOR_ME_POS);
            break;
        case 7:
            item = mAdapter.getGroup(SMARTMF_ATTENTION_ME_POS);
            break;
        default:
            break;
        }
        // Covers other keys, where item is still null, and a group at that position that is not a
        // SmartManifest; either ends without change.
        if (item == null || !(item instanceof SmartManifest)) {
            LogUtil.i(TAG, "invalid item type: %s", item);
            return;
        }
        ((SmartManifest) item).orderByType = value;
        mAdapter.notifyDataSetChanged(true);
    }

    @Override
    public void onNumStatLoad(int callId, ReturnData<Map<String, Integer>> rs) {
        LogUtil.i(TAG, "callId = %d, rs.code = %d", callId, rs.getCode());
        if (callId != numStatCallId) {
            return;
        }
        if (!rs.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, rs.getCode());
            return;
        }
        // The same pair of maps, getData(0) and getData(1), is given to both adapters.
        Map<String, Integer> map = rs.getData(0);
        Map<String, Integer> arMap = rs.getData(1);
        mAdapter.setNumMapData(map, arMap);
        archiveAdapter.setNumMapData(map, arMap);
    }

    @Override
    public void onLoginStart() {
        // Login started: show the header in its loading state.
        updateLoadingBarShowing(true, true);
    }

    @Override
    public void onLoginResult(int errorCode, boolean isNewUser) {
        LogUtil.i(TAG, "onLoginResult->resultCode: %d", errorCode);
        // Error code 0 removes the header; any other code shows the failure state, whose reload
        // listener calls UserUtil.retryLogin.
        if (errorCode == 0) {
            updateLoadingBarShowing(false, false);
        } else {
            updateLoadingBarShowing(true, false);
        }
    }

    /**
     * Fills archiveAdapter from the query started by loadArchiveList and, when it has rows,
     * scrolls the outer view by 60 dp after 100 ms, the same way showArchiveList does.
     */
    @Override
    public void onMfListLoad(int callId, ReturnData<List<ILocal>> rs) {
        if (callId != archiveListCallId) {
            return;
        }
        if (!rs.isOK()) {
            return;
        }
        LogUtil.d(TAG, "on archive list load: %d", rs.getData().size());
        archiveAdapter.setDataSet(rs.getData());
        if (archiveAdapter.getGroupCount() > 0) {
            TimerUtil.executeOnUI(new Runnable() {
                @Override
                public void run() {
                    int px = DimenUtil.dip2px(getContext(), 60);
                    mScrollView.scrollBy(0, px);
                }
            }, 100);
        }
    }

    /**
     * Opens a manifest tapped inside an expanded folder. A click that ViewUtil.isFastClick(1000)
     * flags returns false, reporting it as not handled; any other child, including unknown types
     * that are only logged, is reported as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View childView, int groupPosition, int childPosition, long id) {
        LogUtil.d(TAG, "onChildClick->groupPosition: %d, uid = %d", groupPosition, id);
        if (ViewUtil.isFastClick(1000)) {
            LogUtil.i(TAG, "onChildClick->click too fast!!!, childPosition: %d", childPosition);
            return false;
        }
        Object item = mAdapter.getChild(groupPosition, childPosition);
        if (item instanceof Manifest) {
            onManifestItemClick((Manifest) item);
        } else {
            LogUtil.w(TAG, "onChildClick->unknown item: %s", item);
        }
        return true;
    }

    /**
     * Dispatches by group type: Manifest opens TaskListActivity, SmartManifest opens
     * TaskSmartListActivity and Folder toggles open or closed. Returning true in every case,
     * throttled clicks included, stops the list's own expand handling, so in this class folder
     * expansion is done by onGroupShowBtnClick and onExpandItem.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View groupView, int groupPosition, long id) {
        LogUtil.d(TAG, "onGroupClick->groupPosition: %d, uid = %d", groupPosition, id);
        if (ViewUtil.isFastClick(1000)) {
            LogUtil.i(TAG, "onGroupClick->click too fast!!!, groupPosition: %d", groupPosition);
            return true;
        }

        Object item = mAdapter.getGroup(groupPosition);
        if (item instanceof Manifest) {
            onManifestItemClick((Manifest) item);
        } else if (item instanceof SmartManifest) {
            onSmartManifestItemClick((SmartManifest) item);
        } else if (item instanceof Folder) {
            onGroupShowBtnClick(groupView, groupPosition, (Folder) item);
        } else {
            LogUtil.w(TAG, "onGroupClick->unknown item: %s", item);
        }
        return true;
    }

    /**
     * handle manifest item click event
     *
     * @param mf
     */
    private void onManifestItemClick(Manifest mf) {
        // Passes the whole Manifest as the extra_manifest intent extra and starts the activity
        // from the host.
        Intent intent = new Intent(getActivity(), TaskListActivity.class);
        intent.putExtra("extra_manifest", mf);
        getActivity().startActivity(intent);
    }

    /**
     * handle smart manifest item click event
     *
     * @param item
     */
    private void onSmartManifestItemClick(SmartManifest item) {
        // Same pattern, with the SmartManifest under extra_smart_manifest.
        Intent intent = new Intent(getActivity(), TaskSmartListActivity.class);
        intent.putExtra("extra_smart_manifest", item);
        getActivity().startActivity(intent);
    }

    /**
     * handle group show btn click event, to expand folder item
     *
     * @param groupView
     * @param groupPosition
     * @param item
     */
    private void onGroupShowBtnClick(View groupView, int groupPosition, Folder item) {
        // Toggles by the list's current state and restyles the row: a collapsed row gets the
        // common background and show icon, an expanded row the expand background and hide icon.
        boolean isExpanded = mListView.isGroupExpanded(groupPosition);
        ImageView showBtn = (ImageView) groupView.findViewById(R.id.ts_common_item_show_btn);
        if (isExpanded) {
            mListView.collapseGroup(groupPosition);
            groupView.setBackgroundColor(instance.getResources().getColor(R.color.ts_common_bg_color));
            showBtn.setImageResource(R.mipmap.ts_common_show_btn);
        } else {
            //show filter guide msg dialog when folder item expand
            if (item.folderType == Constants.FOLDER_TYPE_INBOX && item.getChildCount() > FOLDER_NEED_FILTER_GUIDE_MF_NUM) {
                // The guide applies to an inbox folder with more than
                // FOLDER_NEED_FILTER_GUIDE_MF_NUM children, so 6 children qualify while 5 do not,
                // and only while the u_key_already_guide_inbox preference is not set.
                boolean isNotAlreadyGuide = !CacheManager.instance().getUserPref().getBoolean("u_key_already_guide_inbox");
                if (isNotAlreadyGuide) {
                    UserFirstUseDialog dialog = new UserFirstUseDialog(getContext(), R.mipmap.ts_firstuse_inbox_more_than_five_bg,
                            getString(R.string.ts_inbox_firstuse_title), getString(R.string.ts_inbox_firstuse_msg),
                            getString(R.string.ts_common_got_it), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    dialog.show();
                    // The flag is written right after show(), so later expansions skip the guide
                    // however this dialog is closed.
                    CacheManager.instance().getUserPref().setBoolean("u_key_already_guide_inbox", true);
                }
            }
            // Expansion happens whether or not the guide was shown.
            mListView.expandGroup(groupPosition);
            groupView.setBackgroundColor(instance.getResources().getColor(R.color.ts_mf_item_expand_bg));
            showBtn.setImageResource(R.mipmap.ts_common_hide_btn);
        }
    }

    @Override
    public void onGroupMenuBtnClick(View view, int groupPosition) {
        // Menu button handler called by MFListAdapter; only folder groups have a menu here.
        LogUtil.d(TAG, "groupPosition: %d", groupPosition);
        Object item = mAdapter.getGroup(groupPosition);
        // Groups other than folders are logged and ignored.
        if (!(item instanceof Folder)) {
            LogUtil.e(TAG, "invalid item type: %s", item);
            return;
        }
        Folder folder = (Folder) item;
        int viewId = view.getId();
        // Only the more button opens the menu; other button ids do nothing.
        if (viewId == R.id.ts_common_item_more_btn) {
            showFolderMenuDialog(folder);
        }
    }

    /**
     * Starts a drag from a long press. The pressed view's x and y give a flat list position, which
     * is turned into a packed position and split into group and child indexes, the child index
     * being -1 for a group row as in ExpandableListView. The press is consumed even when the
     * adapter refuses to drag that item.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int flatPosition = mListView.pointToPosition((int) view.getX(), (int) view.getY());
        long packedPosition = mListView.getExpandableListPosition(flatPosition);
        int[] positions = {DragExpandableListView.getPackedPositionGroup(packedPosition),
                DragExpandableListView.getPackedPositionChild(packedPosition)
        };
        // Both the list and the adapter record the start position; onDragViewDown reads it back
        // from the adapter.
        if (mAdapter.isSupportDragSort(positions)) {
            mListView.setDragPosition(positions, true);
            mAdapter.setDragPosition(positions);

            LogUtil.i(TAG, "start drag position: %s", StrUtil.parseIntArrayToStr(positions));
        }
        return true;
    }

    /**
     * Stores the start position and hides the row being dragged.
     */
    @Override
    public void onDragViewStart(int[] startPosition) {
        LogUtil.d(TAG, "onDragViewStart: %s", StrUtil.parseIntArrayToStr(startPosition));
        mAdapter.setDragPosition(startPosition);
        //hide drag start item
        int flatPosition = mListView.getFlatPosition(startPosition);
        // getChildAt indexes only rows on screen, so the flat position is shifted by the first
        // visible position; flat position 12 with first visible 9 gives child 3, and an off-screen
        // row gives null.
        View startItem = mListView.getChildAt(flatPosition - mListView.getFirstVisiblePosition());
        if (startItem != null) {
            mAdapter.hideItem(startItem);
        } else {
            LogUtil.w(TAG, "not found item view by drag position: %s", StrUtil.parseIntArrayToStr(startPosition));
        }
    }

    @Override
    public void onDragViewMoving(int[] startPosition, int moveDirection) {
        LogUtil.d(TAG, "onDragViewMoving: %s", StrUtil.parseIntArrayToStr(startPosition));
        // Keeps the adapter's drag position in step with the list while the item moves.
        mAdapter.setDragPosition(startPosition);
    }

    /**
     * Saves a drop. The start position is read from the adapter and cleared, calculateOrderNum
     * gives the new order number at the drop position, and a value of 0 or less falls back to the
     * item's current orderNum. A Folder sends updateFolderOrder, any item other than Folder and
     * SmartManifest is handled as a Manifest and sends updateMfOrderNum, and for a manifest the
     * folder it sits in before and after the drop is then compared.
     */
    @Override
    public void onDragViewDown(int[] dropPosition, int velocity) {
        LogUtil.d(TAG, "onDragViewDown: %s", StrUtil.parseIntArrayToStr(dropPosition));
        // Must be read before the next line clears it.
        int[] start = mAdapter.getDragPosition();
        mAdapter.setDragPosition(null);
        ILocal startItem = mAdapter.get(start);
        if (startItem == null) {
            LogUtil.w(TAG, "not found item by dragPosition: %s", StrUtil.parseIntArrayToStr(start));
            return;
        }
        // Example: if calculateOrderNum returns 0 for a folder whose orderNum is 300, the folder
        // is saved with 300 again.
        long orderNum = mAdapter.calculateOrderNum(dropPosition);
        LogUtil.i(TAG, "onDragViewDown, orderNum: %s item: %s", orderNum, startItem);

        //need handle order save event
        if (startItem instanceof Folder) {
            if (orderNum <= 0) {
                orderNum = ((Folder) startItem).orderNum;
            }
            ServiceFactory.instance().getFolderService().updateFolderOrder(startItem.getLocalID(), orderNum);
        } else if (startItem instanceof SmartManifest) {
            if (orderNum <= 0) {
                orderNum = ((SmartManifest) startItem).orderNum;
            }
        } else {
            if (orderNum <= 0) {
                orderNum = ((Manifest) startItem).orderNum;
            }
            ServiceFactory.instance().getManifestService().updateMfOrderNum(startItem.getLocalID(), orderNum);
            Manifest drag = (Manifest) startItem;
            Folder parent = null, oldParent = null;
            Object groupItem = null;
            // A drop with child index 0 or more lands inside a group, and only a Folder group
            // counts as the new parent; a drop at group level, child -1, leaves parent null.
            if (dropPosition[1] >= 0 && (groupItem = mAdapter.getGroup(dropPosition[0])) instanceof Folder) {
                parent = (Folder) groupItem;
            }
            // The old parent is found through the manifest's folderUid; an empty folderUid, or one
            // that is not a Folder group in mAdapter, leaves oldParent null.
            if (!TextUtils.isEmpty(drag.folderUid) && (groupItem = mAdapter.getGroupItemById(drag.folderUid)) instanceof Folder) {
                oldParent = (Folder) groupItem;
            }

            //process mf drag folder update
            LogUtil.i(TAG, "old parent: %s, new parent: %s", oldParent, parent);
            // Cases: no folder before or after does nothing; gaining a folder assigns it; losing
            // one clears the new flag if set and the folderUid; a different folder replaces the
            // uid; the same folder does nothing. The equals check is reached only when both are
            // non-null, and rows move later in onMfUpdateFolder.
            if (oldParent == null && parent == null) {
                // do nothing
            } else if (oldParent == null && parent != null) {
                //set new folder uid
                mfFolderUpdateCallId = ServiceFactory.instance().getManifestService().updateMfFolder(drag.uid, parent.uid);
                LogUtil.i(TAG, "update mf folder, mfUid = %s, folderUid: %s", drag.uid, parent.uid);
            } else if (parent == null && oldParent != null) {
                //mark mf status as old
                if (drag.isNewFlag) {
                    // Leaving a folder also clears the manifest's new flag through the service
                    // when it was set.
                    ServiceFactory.instance().getManifestService().updateMfNewFlag(drag.uid, false);
                }
                //unset folder uid
                mfFolderUpdateCallId = ServiceFactory.instance().getManifestService().updateMfFolder(drag.uid, null);
                oldParent.getChildCount();
                LogUtil.i(TAG, "clear mf folder, mfUid = %s", drag.uid);
            } else if (oldParent.equals(parent)) {
                // do nothing
            } else {
                //set new folder uid
                mfFolderUpdateCallId = ServiceFactory.instance().getManifestService().updateMfFolder(drag.uid, parent.uid);
                LogUtil.i(TAG, "update mf folder, mfUid = %s, folderUid: %s", drag.uid, parent.uid);
                oldParent.getChildCount();
            }
        }
    }

    @Override
    public void onDragViewEnd(int[] previousPosition, int groupCount) {
        // Clears the adapter's drag position, as onDragViewDown and onItemsCombine also do.
        LogUtil.d(TAG, "onDragViewEnd: %s", StrUtil.parseIntArrayToStr(previousPosition));
        mAdapter.setDragPosition(null);
    }

    @Override
    public void onItemsCombine(int[] dragPosition, int[] dropPosition) {
        // Handles dropping one item onto another. Only a dragged Manifest is accepted: dropped
        // onto another Manifest it asks for a name and creates a folder holding both, dropped onto
        // a Folder it moves into that folder; any other target does nothing.
        LogUtil.d(TAG, "onItemsCombine->from: %s, target: %s", StrUtil.parseIntArrayToStr(dragPosition), StrUtil.parseIntArrayToStr(dropPosition));
        mAdapter.setDragPosition(null);
        ILocal from = mAdapter.get(dragPosition);
        ILocal to = mAdapter.get(dropPosition);
        if (!(from instanceof Manifest)) {
            LogUtil.w(TAG, "invalid object from adapter, one:%s, two: %s", from, to);
            return;
        }

        //combine Manifest and Manifest will create folder, just show dialog to input folder name
        if (to instanceof Manifest) {
            Manifest fromMf = (Manifest) from;
            Manifest toMf = (Manifest) to;
            if (!TextUtils.isEmpty(fromMf.folderUid)) {
                ILocal source;
                source = mAdapter.getGroupItemById(fromMf.folderUid);
                if (source instanceof Folder) {
                    ((Folder) source).getChildCount();
                }
            }
            // The folder is created only after the user enters a name; onFolderCreate then moves
            // the manifests listed in the result into it.
            showFolderCreateDialog(fromMf, toMf);
        } else if (to instanceof Folder) {
            // The move is requested at once, without a dialog; the row moves when onMfUpdateFolder
            // receives the result.
            Manifest fromMf = (Manifest) from;
            Folder toFolder = (Folder)to;
            //set new folder uid
            mfFolderUpdateCallId = ServiceFactory.instance().getManifestService().updateMfFolder(fromMf.uid, toFolder.uid);
            LogUtil.i(TAG, "update mf folder, mfUid = %s, folderUid: %s", fromMf.uid, toFolder.uid);
        }
    }

    /**
     * Expands a group given as a position array and restyles its row. Returns early when the
     * position is null or shorter than two entries, when the group is already expanded, or when
     * its row is off-screen, because the row view is needed for the styling.
     */
    @Override
    public void onExpandItem(int[] position) {
        LogUtil.i(TAG, "onExpandItem: %s, groupCount: %d", StrUtil.parseIntArrayToStr(position), mAdapter.getGroupCount());
        if (position == null || position.length < 2) {
            return;
        }

        int flatPosition = mListView.getFlatPosition(position);
        // Same visible-row arithmetic as onDragViewStart; a group scrolled out of view yields null
        // and is left collapsed.
        View groupView = mListView.getChildAt(flatPosition - mListView.getFirstVisiblePosition());

        if (mListView.isGroupExpanded(position[0])) {
            return;
        }
        if (groupView == null) {
            LogUtil.w(TAG, "not found item by flatPosition:%d, firstVisiblePos: %d", flatPosition, mListView.getFirstVisiblePosition());
            return;
        }

        mListView.expandGroup(position[0]);
        groupView.setBackgroundColor(instance.getResources().getColor(R.color.ts_mf_item_expand_bg));
        ImageView showBtn = (ImageView)groupView.findViewById(R.id.ts_common_item_show_btn);
        if (showBtn != null) {
            showBtn.setImageResource(R.mipmap.ts_common_hide_btn);
        } else {
            LogUtil.w(TAG, "unexpected showBtn null at position:%s", StrUtil.parseIntArrayToStr(position));
        }

        LogUtil.i(TAG, "expand group position: %d", position[0]);
    }

    /**
     * mf update folder result event.
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onMfUpdateFolder(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOK()) {
            return;
        }
        LogUtil.i(TAG, "callId = %d, returnVal = %s", callId, rs.getData());
        // value.uid is the manifest and value.value the new folder uid, empty when the manifest
        // leaves its folder.
        UpdateReturnValue returnVal = rs.getData();
        ILocal one = mAdapter.getItemById(returnVal.uid);
        if (one == null) {
            LogUtil.w(TAG, "not found manifest by uid: %s", returnVal.uid);
            return;
        }
        Manifest mf = (Manifest) one;
        // String.valueOf turns a null folderUid into "null", so a manifest with no folder and a
        // new value "f1" is not treated as unchanged; when the uids match, nothing is moved.
        if (String.valueOf(mf.folderUid).equals(returnVal.value)) {
            LogUtil.i(TAG, "from.folderUid(%s) is same toFolder.uid:%s", mf.folderUid, returnVal.value);
            return;
        }
        //mf set no folder
        if (TextUtils.isEmpty((CharSequence) returnVal.value)) {
            //handle no folder update event;
            mAdapter.moveItem(returnVal.uid, (String) returnVal.value);
        } else {
            //handle indirect folder set event
            ILocal target = mAdapter.getGroupItemById((String) returnVal.value);
            // If the target folder is already a group of mAdapter the row moves now; otherwise the
            // folder is fetched and the move finishes in onSingleFolderQuery.
            if (target != null) {
                //direct update
                mAdapter.moveItem(returnVal.uid, (String) returnVal.value);
            } else {
                // Remembered for onSingleFolderQuery; another move that needs a fetch before this
                // query returns replaces both this uid and folderQueryCallId.
                toMoveMfUid = returnVal.uid;
                folderQueryCallId = ServiceFactory.instance().getFolderService().queryFolder((String) returnVal.value);
            }
        }
    }

    /**
     * mf update order result event
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onMfUpdateOrder(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOK()) {
            return;
        }
        // value.value must hold a Long here; any other type makes the cast throw.
        UpdateReturnValue value = rs.getData();
        // Only manifests in mAdapter are updated; anything else is logged and the list is not
        // redrawn.
        ILocal item = mAdapter.getItemById(value.uid);
        if (item instanceof Manifest) {
            ((Manifest) item).orderNum = (Long) value.value;
        } else {
            LogUtil.i(TAG, "invalid item type: %s", item);
            return;
        }
        mAdapter.notifyDataSetChanged(true);
    }

    /**
     * mf update disturb event
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onMfUpdateDisturb(int callId, ReturnData<UpdateReturnValue> rs) {
    }

    /**
     * mf update personal property result event
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onMfPropUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOK()) {
            return;
        }
        // Dispatches on action: name and manager changes patch the Manifest in mAdapter, archive
        // flag changes move it between the two adapters, and a general update reloads everything
        // when the uid is a manifest in mAdapter. Other actions do nothing.
        UpdateReturnValue value = rs.getData();
        if (value.action == Constants.DATA_ACTION_UP_NAME) {
            ILocal item = mAdapter.getItemById(value.uid);
            if (item instanceof Manifest) {
                ((Manifest) item).mfName = (String) value.value;
            } else {
                LogUtil.i(TAG, "invalid item type: %s", item);
                return;
            }
            mAdapter.notifyDataSetChanged();
            LogUtil.i(TAG, "update mf name, mfUid: %s, mfName: %s", value.uid, value.value);
        } else if (value.action == Constants.DATA_ACTION_UP_ARCHIVED) {
            // value.value is a Boolean; true archives the manifest and false restores it.
            if ((Boolean) value.value) {
                onMfArchived(value.uid);
            } else {
                onMfUnArchived(value.uid);
            }
            LogUtil.i(TAG, "update mf archived, mfUid: %s, archived: %s", value.uid, value.value);
        } else if (value.action == Constants.DATA_ACTION_UP_MANAGER) {
            ILocal item = mAdapter.getItemById(value.uid);
            if (item instanceof Manifest) {
                ((Manifest) item).managerId = (Long) value.value;
            } else {
                LogUtil.i(TAG, "invalid item type: %s", item);
                return;
            }
            mAdapter.notifyDataSetChanged();
            LogUtil.i(TAG, "update mf manager, mfUid: %s, managerId: %s", value.uid, value.value);
        } else if (value.action == Constants.DATA_ACTION_UPDATE) {
            ILocal item = mAdapter.getItemById(value.uid);
            if (item instanceof Manifest) {
                // The reload is triggered only when the uid belongs to a manifest in the main
                // list; archiveAdapter is not searched here.
                refreshData();
            } else {
                LogUtil.i(TAG, "invalid item type: %s", item);
            }
        }
    }

    @Override
    public void onFolderManifestOrderUpdate(int callId, ReturnData<List<Manifest>> rs) {
        if (!rs.isOK()) {
            return;
        }
        // A folder's manifest order change is applied by reloading the whole list instead of
        // patching rows.
        refreshData();
        LogUtil.i(TAG, "on folder manifest order num update->folder: %s", rs.getData());
    }

    /**
     * Moves a manifest from the main list to the archive list: removed from mAdapter, marked
     * archived, detached from its folder, added to archiveAdapter, and the toggle button
     * refreshed. When the uid is not a manifest in mAdapter nothing else happens.
     */
    private void onMfArchived(String mfUid) {
        ILocal item = mAdapter.remove(mfUid);
        if (!(item instanceof Manifest)) {
            LogUtil.i(TAG, "remove unknown item type[%s] by mfUid: %s", item, mfUid);
            return;
        }
        Manifest manifest = (Manifest) item;
        manifest.isArchived = true;
        String oldFolderUid = manifest.folderUid;
        manifest.folderUid = null;
        archiveAdapter.add(manifest);
        updateArchiveShowing();
        // A manifest that had no folder ends here; otherwise its old folder group is looked up in
        // mAdapter.
        if (TxtUtil.isEmpty(oldFolderUid)) {
            return;
        }
        Object groupItem = mAdapter.getGroupItemById(oldFolderUid);
        if (!(groupItem instanceof Folder)) {
            return;
        }
        ((Folder) groupItem).isChildEmpty();
    }

    /**
     * Reverse of onMfArchived: the manifest is taken from archiveAdapter, marked not archived,
     * added to mAdapter, and the toggle is refreshed, which hides it once the archive is empty.
     */
    private void onMfUnArchived(String mfUid) {
        ILocal item = archiveAdapter.remove(mfUid);
        if (!(item instanceof Manifest)) {
            LogUtil.i(TAG, "remove unknown item type[%s] by mfUid: %s", item, mfUid);
            return;
        }
        Manifest manifest = (Manifest) item;
        manifest.isArchived = false;
        mAdapter.add(manifest);
        updateArchiveShowing();
    }

    /**
     * mf update main result event
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onMfUpdate(int callId, ReturnData<Manifest> rs) {
        if (!rs.isOK()) {
            return;
        }
        // processMfUpdate routes the returned manifest by its archived flag; a null manifest is
        // logged and ignored.
        processMfUpdate(rs.getData());
        LogUtil.i(TAG, "on manifest update-> manifest: %s", rs.getData());
    }

    @Override
    public void onManifestCreate(int callId, ReturnData<Manifest> rs) {
        if (!rs.isOK()) {
            return;
        }
        // A new manifest is shown through a full reload rather than by adding the returned object.
        refreshData();
        LogUtil.i(TAG, "on manifest create->manifest: %s", rs.getData());
    }

    /**
     * Adds the manifest to archiveAdapter when isArchived is true and to mAdapter otherwise.
     */
    private void processMfUpdate(Manifest manifest) {
        if (manifest == null) {
            LogUtil.w(TAG, "unexpected param of mf null");
            return;
        }
        if (manifest.isArchived) {
            archiveAdapter.add(manifest);
        } else {
            mAdapter.add(manifest);
        }
    }

    @Override
    public void onManifestDelete(int callId, ReturnData<String> rs) {
        LogUtil.i(TAG, "callId = %d, result: %s", callId, rs);
        if (!rs.isOK()) {
            return;
        }

        // A deleted manifest may be in either list, so the main list is tried first and the
        // archive list only when nothing was removed there.
        ILocal local = mAdapter.remove(rs.getData());
        if (local != null) {
            LogUtil.i(TAG, "remove mf from mf list by uid = %s success", rs.getData());
            return;
        }
        local = archiveAdapter.remove(rs.getData());
        if (local != null) {
            LogUtil.i(TAG, "remove mf from archivelist by uid = %s success", rs.getData());
            return;
        }
        LogUtil.w(TAG, "not found mf by uid = %s", rs.getData());
    }

    /**
     * mf add member result event.
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> rs) {
        if (!rs.isOK()) {
            return;
        }
        // Member changes are shown by reloading both the lists and the counts.
        refreshData();
    }

    /**
     * mf delete member result event
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onMfMemDel(int callId, ReturnData<MfMemRelation> rs) {
        if (!rs.isOK()) {
            return;
        }
        refreshData();
    }

    @Override
    public void onMfMemQuit(int callId, ReturnData<MfMemRelation> rs) {
        LogUtil.d(TAG, "callId = %d, errorCode: %d", callId, rs.getCode());
        if (!rs.isOK()) {
            return;
        }
        MfMemRelation memRe = rs.getData();
        // Only a quit by the current user, compared with CacheManager's user id, removes the
        // manifest; quits by other members leave the lists unchanged.
        if (memRe.memberId != CacheManager.instance().getUserId()) {
            return;
        }
        // Same two-step removal as onManifestDelete: main list first, then the archive list.
        ILocal local = mAdapter.remove(memRe.mfUid);
        if (local != null) {
            LogUtil.i(TAG, "remove mf from mf list by uid = %s success", memRe.mfUid);
            return;
        }
        local = archiveAdapter.remove(memRe.mfUid);
        if (local != null) {
            LogUtil.i(TAG, "remove mf from archivelist by uid = %s success", memRe.mfUid);
            return;
        }
        LogUtil.w(TAG, "not found mf by uid = %s", rs.getData());
    }

    @Override
    public void onTaskBatchOperate(int callId, ReturnData<BatchReturnValue> rs) {
        LogUtil.i(TAG, "callId = %d, rs: %s", callId, rs);
        if (!rs.isOK()) {
            return;
        }
        // Task changes can alter per-manifest counts, so only the count query is repeated, not the
        // list.
        loadNumStat();
    }

    @Override
    public void onTaskCopyOperate(int callId, ReturnData<CopyOperateReturnValue> rs) {
        LogUtil.i(TAG, "callId = %d, rs: %s", callId, rs);
        if (!rs.isOK()) {
            return;
        }
        loadNumStat();
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> rs) {
        // Unlike the batch and copy handlers, this and the update, undo-complete and create
        // handlers below reload counts without checking rs.isOK().
        loadNumStat();
    }

    @Override
    public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        loadNumStat();
    }

    @Override
    public void onTaskUndoArchive(int callId, ReturnData<Task> rs) {
    }

    @Override
    public void onTaskUndoComplete(int callId, ReturnData<Task> rs) {
        loadNumStat();
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> rs) {
        loadNumStat();
    }


    /**
     * update unread num map event.
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onAttenMemUpdateEvent(int callId, ReturnData rs) {
        if (!rs.isOK()) {
            return;
        }
        //atten mf read status all changed.
        loadNumStat();
    }

    @Override
    public void onFolderDelete(int callId, ReturnData<String> rs) {
        if (!rs.isOK()) {
            return;
        }
        String folderUid = rs.getData();
        // Removes the deleted folder group from the main list; a uid not found there is only
        // logged.
        ILocal folderLocal = mAdapter.remove(folderUid);
        LogUtil.i(TAG, "remove folder by uid[%s] result: %b", folderUid, (folderLocal != null));
    }

    /**
     * folder edit folder result event.
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onFolderNameUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOK()) {
            return;
        }
        UpdateReturnValue value = rs.getData();
        // Only name updates are handled; other actions arriving through this callback are ignored.
        if (value.action == Constants.DATA_ACTION_UP_NAME) {
            ILocal item = mAdapter.getItemById(value.uid);
            if (!(item instanceof Folder)) {
                LogUtil.i(TAG, "invalid item type: %s", item);
                return;
            }
            ((Folder) item).folderName = (String) value.value;
            mAdapter.notifyDataSetChanged();
            LogUtil.i(TAG, "update folder name, fUid: %s, fName: %s", value.uid, value.value);
        }
    }

    @Override
    public void onFolderOrderUpdate(int callId, ReturnData<UpdateReturnValue> rs) {
        if (!rs.isOK()) {
            return;
        }
        UpdateReturnValue value = rs.getData();
        // value.value must be a Long holding the new order number; items that are not folders are
        // logged and skipped.
        ILocal item = mAdapter.getItemById(value.uid);
        if (!(item instanceof Folder)) {
            LogUtil.i(TAG, "invalid item type: %s", item);
            return;
        }
        ((Folder) item).orderNum = (Long) value.value;
        mAdapter.notifyDataSetChanged(true);
    }

    /**
     * Completes a move deferred by onMfUpdateFolder: the fetched folder is added as a group, then
     * the waiting manifest toMoveMfUid is moved into it.
     */
    @Override
    public void onSingleFolderQuery(int callId, ReturnData<Folder> rs) {
        // Results of other folder queries are ignored.
        if (callId != folderQueryCallId) {
            return;
        }
        if (!rs.isOK()) {
            LogUtil.w(TAG, "query folder failed, callId = %d, errCode = %d", callId, rs.getCode());
            return;
        }

        mAdapter.add(rs.getData());
        mAdapter.moveItem(toMoveMfUid, rs.getData().uid);
    }

    /**
     * Manifest uid waiting for its target folder to be fetched; set in onMfUpdateFolder and read
     * in onSingleFolderQuery.
     */
    private String toMoveMfUid;
    /**
     * Call id of that fetch; onSingleFolderQuery ignores any other id.
     */
    private int folderQueryCallId;

    /**
     * folder create event.
     *
     * @param callId
     * @param rs
     */
    @Override
    public void onFolderCreate(int callId, ReturnData<Object> rs) {
        // Only the result of the latest createFolder call from this fragment is handled.
        if (callId != folderCreateCallId) {
            return;
        }
        if (!rs.isOK()) {
            LogUtil.w(TAG, "create folder failed, callId = %d, errCode = %d", callId, rs.getCode());
            return;
        }

        // The result carries the new folder at index 0 and the uids of manifests to place in it at
        // index 1; a missing folder stops here.
        Folder folder = (Folder) rs.getData(0);
        String[] mfUids = (String[]) rs.getData(1);
        if (folder == null) {
            LogUtil.w(TAG, "invalid return result, folder = %s", folder);
            return;
        }
        mAdapter.add(folder);
        // A folder made from the create bar has an empty uid array, so it is added without moving
        // rows or expanding; one made by combining two manifests moves both and expands the new
        // group.
        if (mfUids != null && mfUids.length > 0) {
            //set mf folderUid
            for (String mfUid : mfUids) {
                mAdapter.moveItem(mfUid, folder.uid);
            }
            // onExpandItem works on positions, so the folder's group position is looked up; a null
            // position stops before expanding.
            int[] position = mAdapter.getPosition(folder);
            if (position == null) {
                LogUtil.w(TAG, "not found position for folder: %s", folder);
                return;
            }
            onExpandItem(position);
        }
    }

    private int folderUpdateCallId;
    /**
     * Matched in onFolderCreate against incoming results.
     */
    private int folderCreateCallId;
    private int folderDeleteCallId;
    private int mfFolderUpdateCallId;

    /**
     * Builds the menu by folder type: an inbox folder gets the two rule entries, a folder that is
     * neither inbox nor calendar gets delete, edit and create manifest, and a calendar folder gets
     * none of these. Every folder gets the two sort entries last, so a calendar folder shows just
     * those two.
     */
    private void showFolderMenuDialog(final Folder folder) {
        final List<Integer> menuItems = new ArrayList<>(2);
        if (folder.folderType == Constants.FOLDER_TYPE_INBOX) {
            menuItems.add(R.string.ts_folder_menu_create_rule);
            menuItems.add(R.string.ts_folder_menu_show_rule);
        } else if (folder.folderType != Constants.FOLDER_TYPE_CALENDAR) {
            menuItems.add(R.string.ts_folder_menu_delete_title);
            menuItems.add(R.string.ts_folder_menu_edit_title);
            menuItems.add(R.string.ts_mf_create_btn_title);
        }

        menuItems.add(R.string.ts_folder_menu_sort_by_manager);
        menuItems.add(R.string.ts_folder_menu_by_mf_create_time);

        // Menu ids are the string resource ids themselves, so the click handler compares menuId
        // with the same R.string values.
        DialogUtil.showMenuDialog(null, menuItems, instance, new DialogMenuAdapter.OnMenuClickListener() {
            @Override
            public void onClick(Dialog dialog, int menuId) {
                if (menuId == R.string.ts_folder_menu_create_rule) {
                    Intent intent = new Intent(instance, InboxRuleSettingActivity.class);
                    startActivity(intent);
                } else if (menuId == R.string.ts_folder_menu_show_rule) {
                    Intent intent = new Intent(instance, SettingActivity.class);
                    startActivity(intent);
                } else if (menuId == R.string.ts_folder_menu_edit_title) {
                    showFolderEditDialog(folder);
                } else if (menuId == R.string.ts_folder_menu_delete_title) {
                    showFolderDeleteConfirmDialog(folder);
                } else if (menuId == R.string.ts_mf_create_btn_title) {
                    Intent intent = new Intent(instance, MFCreateActivity.class);
                    intent.putExtra("extra_action_after_create", 2);
                    intent.putExtra("extra_folder", folder);
                    startActivity(intent);
                } else if (menuId == R.string.ts_folder_menu_sort_by_manager) {
                    // Sorting by manager sends sort type 1 and sorting by creation time sends 2.
                    sortMf(folder, 1);
                } else if (menuId == R.string.ts_folder_menu_by_mf_create_time) {
                    sortMf(folder, 2);
                }
                // Every choice, matched or not, dismisses the dialog after acting.
                dialog.dismiss();
            }
        });
    }

    /**
     * Prefills the current name; the confirmed input is passed through TxtUtil.subStringChinese
     * with 40 before updateFolderName, and the new name reaches the row through
     * onFolderNameUpdate.
     */
    private void showFolderEditDialog(final Folder folder) {
        String errorMsg = instance.getString(R.string.ts_folder_name_too_long_error, 20);
        DialogUtil.showInputDialog(instance, getString(R.string.ts_folder_name_label), folder.folderName, getString(R.string.ts_folder_name_notnull_msg),
                false, 40, errorMsg, new DialogUtil.OnInputOverListener() {
            @Override
            public void onInputOver(String input) {
                String folderName = TxtUtil.subStringChinese(input, 40);
                folderUpdateCallId = ServiceFactory.instance().getFolderService().updateFolderName(folder.uid, folderName);
            }
        });
    }

    /**
     * A folder that is the target of its own inbox rule needs confirmation and is deleted together
     * with that rule; any other folder is deleted at once without a dialog. The row is removed in
     * onFolderDelete.
     */
    private void showFolderDeleteConfirmDialog(final Folder folder) {
        InboxRule rule = folder.inboxRule;
        if (rule != null && rule.targetFolderUid.equals(folder.uid)) {
            UserConfirmDialog dialog = new UserConfirmDialog(instance, getString(R.string.ts_folder_inbox_rule_delete_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs only from the confirm button; the cancel listener does nothing.
                    folderDeleteCallId = ServiceFactory.instance().getFolderService().deleteFolder(folder.uid, folder.inboxRule);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            dialog.show();
            return;
        }
        folderDeleteCallId = ServiceFactory.instance().getFolderService().deleteFolder(folder.uid);
    }

    /**
     * Both manifest uids are captured before the dialog, so the folder created from the entered
     * name is asked to receive those two manifests.
     */
    private void showFolderCreateDialog(final Manifest one, final Manifest two) {
        final String[] mfUids = new String[]{one.uid, two.uid};
        String errorMsg = instance.getString(R.string.ts_folder_name_too_long_error, 20);
        DialogUtil.showInputDialog(instance, getString(R.string.ts_folder_name_label), "", getString(R.string.ts_folder_name_notnull_msg),
                false, 40, errorMsg, new DialogUtil.OnInputOverListener() {
            @Override
            public void onInputOver(String input) {
                String folderName = TxtUtil.subStringChinese(input, 40);
                Folder folder = new Folder();
                folder.folderName = folderName;

                // The new Folder carries only its name; onFolderCreate adds it when the result
                // with this call id arrives.
                folderCreateCallId = ServiceFactory.instance().getFolderService().createFolder(folder, mfUids);
            }
        });
    }

    /**
     * Same input flow as showFolderCreateDialog with an empty manifest uid array, used from the
     * bottom create dialog.
     */
    private void showFolderCreateEmptyDialog() {
        final String[] mfUids = new String[]{};
        String errorMsg = instance.getString(R.string.ts_folder_name_too_long_error, 20);
        DialogUtil.showInputDialog(instance, getString(R.string.ts_folder_name_label), "", getString(R.string.ts_folder_name_notnull_msg),
                false, 40, errorMsg, new DialogUtil.OnInputOverListener() {
            @Override
            public void onInputOver(String input) {
                String folderName = TxtUtil.subStringChinese(input, 40);
                Folder folder = new Folder();
                folder.folderName = folderName;

                folderCreateCallId = ServiceFactory.instance().getFolderService().createFolder(folder, mfUids);
            }
        });
    }

    /**
     * Asks the manifest service to reorder a folder's manifests by sortType, 1 or 2 from the
     * folder menu; the result arrives in onFolderManifestOrderUpdate, which reloads the list.
     */
    private void sortMf(Folder folder, int sortType) {
        folderDeleteCallId = ServiceFactory.instance().getManifestService().updateFolderMfOrderNum(folder.uid, sortType);
    }

    /**
     * The host activity must implement this; onAttach casts the host to it and throws when it does
     * not.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    public void setEmptyText(CharSequence text) {
        View emptyView = mListView.getEmptyView();
        // Takes effect only when the list has a TextView empty view; with no empty view or another
        // view type the text is not shown.
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(text);
        }
    }
}
