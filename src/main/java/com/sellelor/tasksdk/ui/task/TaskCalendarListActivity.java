/*
 * Shows a task's calendar events in two lists: events not yet started, and past events loaded page
 * by page. Results come back asynchronously through onCalendarQueryEvent. Each response is routed
 * by comparing its call id with queryCallId or historyCallId, which are overwritten on every new
 * query. The not-started list holds the full result in dataList but is folded to five rows behind
 * a toggle footer. The history list grows by appending filtered pages behind a load-more footer.
 * Opening an event's detail sets a flag so the next onResume reloads both lists.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.EventBean;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.event.CalendarEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.LoadMoreBar;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskCalendarListActivity extends BaseActivity implements View.OnClickListener, CalendarEvent.ICalendarQueryEvent, SlideAndDragListView.OnListItemClickListener {
    private static final String TAG = TaskCalendarListActivity.class.getSimpleName();
    private Task task;
    /**
     * Passed unchanged to the add-event screen together with the task.
     */
    private long[] attenMemberIdArr;

    private CalendarEventAdapter mAdapter;
    private CalendarEventAdapter historyAdapter;
    /**
     * Full not-started result; while folded, the adapter holds only a five-item subList view
     * backed by this list.
     */
    private List<EventBean> dataList = new ArrayList<EventBean>(0);
    private SlideAndDragListView historyListView;
    private SlideAndDragListView calListView;
    private TextView historyLabel;
    private TextView notStartLabel;
    private FloatingActionButton globalAddBtn;
    private LoadMoreBar moreNotStartBtn;
    private LoadMoreBar moreEndedBtn;
    private RelativeLayout emptyAreaRL;
    private ScrollView rootScrollView;
    private boolean readOnlyMode;
    /**
     * True while every not-started item is shown; each new not-started result resets it to false.
     */
    private boolean isStartListOpening;
    /**
     * The not-started count label is refreshed only while this is 0, and loadData sets it to 0.
     */
    private int loadType;
    /**
     * Pages of history loaded so far: 1 after a first-page result, plus one for each appended
     * page; it also scales the load-more bar's bottom margin.
     */
    private int historyPage;
    private int historyPageCount;
    /**
     * Replaced on each query, so a late response carrying an older id matches neither field and is
     * only logged.
     */
    private int queryCallId;
    private int historyCallId;
    /**
     * Timestamp in seconds taken by loadData; both first queries and every later history page
     * query reuse it, so all pages stay relative to the same moment.
     */
    private long firstPageTime;
    /**
     * 0 means the next history result replaces the list, 2 means it is filtered and appended.
     */
    private int historyLoadType;
    private int historyTotalCount;
    private int notStartTotalCount;
    private View historyLoadingView;

    /**
     * Set just before the detail screen opens, and consumed by onResume to trigger one reload.
     */
    private boolean isShowingDetail;

    private PopupWindow popupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ts_task_calendar_list);

        // Views must be bound before initData touches them, and the listener is registered before
        // initData starts loadData, so it is in place for every response.
        initView();

        regsiterEvent();

        initData();
    }


    private void initToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        TextView titleTV = (TextView) findViewById(R.id.ts_common_title_tv);
        titleTV.setText(R.string.ts_task_cal_list_title);
        this.setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskCalendarListActivity.this.onBackPressed();
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        initToolBar();

        rootScrollView = (ScrollView) findViewById(R.id.ts_task_detail_scrollView);

        calListView = (SlideAndDragListView) findViewById(R.id.ts_common_list_view);
        emptyAreaRL = (RelativeLayout) findViewById(R.id.ts_common_empty_list_area);

        historyListView = (SlideAndDragListView) findViewById(R.id.ts_calendar_history_list);
        notStartLabel = (TextView) findViewById(R.id.ts_calendar_notstart_label);
        historyLabel = (TextView) findViewById(R.id.ts_calendar_ended_label);
        globalAddBtn = (FloatingActionButton) findViewById(R.id.ts_common_global_add_btn);
        historyListView.setCanWrapContent(true);
        calListView.setCanWrapContent(true);

        Menu menu = new Menu(true, false, 0);
        calListView.setMenu(menu);
        historyListView.setMenu(menu);

        initMoreBtn();

        calListView.setOnListItemClickListener(this);
        globalAddBtn.setOnClickListener(this);
        historyLabel.setOnClickListener(this);


        setItemListenerForHistoryView();
    }

    private void initMoreBtn() {
        moreNotStartBtn = new LoadMoreBar(this);
        moreNotStartBtn.setTitle(getString(R.string.ts_task_cal_open_btn_title));
        moreNotStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchNotStartList();
            }
        });
        // Added hidden; foldNotStartList later removes or re-adds it depending on how many items
        // there are.
        moreNotStartBtn.setVisibility(View.GONE);
        calListView.addFooterView(moreNotStartBtn);

        moreEndedBtn = new LoadMoreBar(this);
        moreEndedBtn.setTitle(getString(R.string.ts_common_load_more_label));
        moreEndedBtn.setTitleColor(Color.GRAY);
        moreEndedBtn.setTitleSize(getResources().getDimension(R.dimen.SmallTextSize));
        moreEndedBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
        moreEndedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreEndList();
            }
        });
        moreEndedBtn.setVisibility(View.GONE);
        // Stays attached as a footer; processHistoryQueryResult only toggles its visibility,
        // clickability and margin.
        historyListView.addFooterView(moreEndedBtn);
    }

    private void switchNotStartList() {
        // The flag is flipped before the view update, so the next tap does the opposite.
        if (isStartListOpening) {
            isStartListOpening = false;
            foldNotStartList();
        } else {
            isStartListOpening = true;
            openNotStartList();
        }
    }


    /**
     * 历史列表项点击监听
     */
    private void setItemListenerForHistoryView() {
        historyListView.setOnListItemClickListener(new SlideAndDragListView.OnListItemClickListener() {
            @Override
            public void onListItemClick(View v, int position) {
                // The click position counts header views, so they are subtracted to get the
                // adapter index; a null item is logged and ignored.
                EventBean eventBean = historyAdapter.getItem(position - historyListView.getHeaderViewsCount());

                if (eventBean == null) {
                    LogUtil.w(TAG, "not found event item at position: %d, headerCount: %d", position, historyListView.getHeaderViewsCount());
                    return;
                }
                showEventDetail(eventBean);
            }
        });
    }

    /**
     * 注册事件监听
     */
    private void regsiterEvent() {
        ServiceFactory.instance().getCalendarListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getCalendarListener().unregisterEvent(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The task is required, because loadData and onActivityResult read task.uid.
        task = getIntent().getParcelableExtra("extra_task");
        attenMemberIdArr = getIntent().getLongArrayExtra("extra_member_ids");
        readOnlyMode = getIntent().getBooleanExtra("extra_read_only", false);

        updateReadOnlyState(readOnlyMode);

        // Page size for history queries, and also the threshold that decides whether the load-more
        // bar stays visible.
        historyPageCount = 10;

        mAdapter = new CalendarEventAdapter(this, R.layout.ts_cal_event_item);
        historyAdapter = new CalendarEventAdapter(this, R.layout.ts_cal_event_item);

        calListView.setAdapter(mAdapter);
        historyListView.setAdapter(historyAdapter);

        loadData();

        // Deferred through post so the popup is created after onCreate has returned. The first
        // query callback of either kind dismisses it.
        rootScrollView.post(new Runnable() {
            @Override
            public void run() {
                popupWindow = DialogUtil.showProgressMsg(TaskCalendarListActivity.this, calListView, getString(R.string.ts_common_loading));
            }
        });
    }

    private void loadData() {
        // Both lists go back to first-page mode, and both queries share one firstPageTime so they
        // are taken at the same instant.
        historyLoadType = 0;
        loadType = 0;
        firstPageTime = DateUtil.getCurrentTimeSeconds();
        queryCallId = ServiceFactory.instance().getCalService().queryEventList(task.uid, firstPageTime, 0, 200, 0, true, false, 0, false);
        historyCallId = ServiceFactory.instance().getCalService().queryEventList(task.uid, 0, firstPageTime, historyPageCount, 0, false, true, firstPageTime, true);
    }

    private void updateReadOnlyState(boolean readOnly) {
        globalAddBtn.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ts_common_global_add_btn) {
            // A tap within 1000 ms of the previous one is ignored, so the add screen cannot open
            // twice.
            if (ViewUtil.isFastClick(1000))
                return;
            // The outcome returns through onActivityResult with REQUEST_ADD_CALENDAR.
            UCExtAPI.instance().addCalendarEvent(this, task, attenMemberIdArr, ExtraConstants.REQUEST_ADD_CALENDAR);
        }
    }

    @Override
    public void onListItemClick(View v, int position) {
        EventBean eventBean = mAdapter.getItem(position - calListView.getHeaderViewsCount());

        if (eventBean == null) {
            LogUtil.w(TAG, "not found event item at position: %d, headerCount: %d", position, calListView.getHeaderViewsCount());
            return;
        }
        showEventDetail(eventBean);
    }

    @Override
    protected void onResume() {
        // Refetches both lists only on the first resume after showEventDetail opened the detail
        // screen; clearing the flag keeps ordinary resumes from reloading.
        if (isShowingDetail) {
            loadData();
            isShowingDetail = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        unregisterEvent();
        // Closes the progress popup if no query answered before the activity is destroyed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ExtraConstants.REQUEST_ADD_CALENDAR) {
            if (resultCode == RESULT_OK) {
                // Only the not-started list is requeried, with the current time; firstPageTime and
                // the history list are left as they are.
                queryCallId = ServiceFactory.instance().getCalService().queryEventList(task.uid, DateUtil.getCurrentTimeSeconds(), 0, 200, 0, true, false, 0, false);
            } else {
                LogUtil.i(TAG, "user cancel the calendar add opertion, resultCode: %d", resultCode);
            }
        }
    }

    @Override
    public void onCalendarQueryEvent(int callId, ReturnData data) {
        // Any callback, even one with an unknown id, closes the loading popup.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        if (callId == queryCallId) {
            processEventQueryResult(data);
        } else if (callId == historyCallId) {
            processHistoryQueryResult(data);
        } else {
            LogUtil.w(TAG, "unknown calendar query callId: %d", callId);
        }
    }

    private void processEventQueryResult(ReturnData data) {
        if (!data.isOK()) {
            LogUtil.e(TAG, "query calendar event failed, callId: %d, code: %d", queryCallId, data.getCode());
            return;
        }

        // The whole list is replaced. Element 1 of the result is a total count, which is shown in
        // the label and can differ from the list size.
        dataList.clear();
        dataList.addAll((List<EventBean>) data.getData());
        if (loadType == 0) {
            notStartTotalCount = (Integer) data.getData(1);
            notStartLabel.setText(getString(R.string.ts_task_cal_notstart_label) + " (" + notStartTotalCount + ")");
        }

        // Every fresh result starts in the folded state.
        isStartListOpening = false;
        foldNotStartList();

        checkListEmpty();

        LogUtil.i(TAG, "load not start item count: %d", dataList.size());
    }

    private void openNotStartList() {
        // The full list replaces the five-item view, and the footer title switches to the fold
        // text.
        mAdapter.update(dataList);
        moreNotStartBtn.setTitle(getString(R.string.ts_task_cal_fold_btn_title));
        LogUtil.i(TAG, "show all no-start event list.count: %d", dataList.size());
    }

    private void foldNotStartList() {
        List<EventBean> data;
        // With 3 items, all three are shown and the toggle footer is removed. With 8 items, the
        // first 5 are shown and the footer is re-added when calListView has no footer.
        if (dataList.size() <= 5) {
            data = dataList;
            calListView.removeFooterView(moreNotStartBtn);
        } else {
            data = dataList.subList(0, 5);
            moreNotStartBtn.setVisibility(View.VISIBLE);
            moreNotStartBtn.setTitle(getString(R.string.ts_task_cal_open_btn_title));
            if (calListView.getFooterViewsCount() <= 0) {
                calListView.addFooterView(moreNotStartBtn);
            }
        }
        mAdapter.update(data);
    }

    /**
     * The button is made unclickable so a second tap cannot start another request. It becomes
     * clickable again when a full page arrives or the query fails; otherwise it is hidden.
     */
    private void loadMoreEndList() {
        // The index passed below is that of the last loaded history row, which serves as the
        // anchor for the next page.
        moreEndedBtn.setClickable(false);
        moreEndedBtn.setTitle(getString(R.string.ts_common_loading));
        loadMoreHistoryEvent(historyAdapter.getCount() - 1);
    }

    private void processHistoryQueryResult(ReturnData data) {
        if (!data.isOK()) {
            LogUtil.e(TAG, "query history event failed, callId: %d, code: %d", historyCallId, data.getCode());
            moreEndedBtn.setClickable(true);
            moreEndedBtn.setTitle(getString(R.string.ts_common_load_more_label));
            return;
        }

        // This local list shadows the field of the same name and holds only this history response.
        List<EventBean> dataList = (List<EventBean>) data.getData();
        if (historyLoadType == 0) {
            historyPage = 1;
            historyAdapter.update(dataList);
            historyTotalCount = (Integer) data.getData(1);
            historyLabel.setText(getString(R.string.ts_task_cal_history_label) + " (" + historyTotalCount + ")");
        } else {
            historyPage++;
            // Rows already in either adapter are dropped before appending. For example, a page of
            // 10 with 2 duplicates appends 8, and 8 < 10 hides the load-more bar.
            dataList = filterHistoryList(dataList);
            historyAdapter.addAll(dataList);
        }

        // A page at least as large as historyPageCount suggests more may exist; a shorter page
        // hides the bar for good until the next reload.
        if (dataList.size() >= historyPageCount) {
            moreEndedBtn.setVisibility(View.VISIBLE);
            moreEndedBtn.setClickable(true);
            moreEndedBtn.setTitle(getString(R.string.ts_common_load_more_label));
            // The bottom margin grows 10 dp per loaded page, so after page 3 it is 30 dp,
            // converted to pixels.
            moreEndedBtn.setMargin(0, 0, 0, DimenUtil.dip2px(this, historyPage * 10));
        } else {
            moreEndedBtn.setMargin(0, 0, 0, 0);
            moreEndedBtn.setVisibility(View.GONE);
        }
        checkListEmpty();

        LogUtil.i(TAG, "load history event item count: %d, historyLoadType: %d", dataList.size(), historyLoadType);
    }

    private void checkListEmpty() {
        // The empty area replaces the scroll view only when both adapters are empty at the same
        // moment.
        if (mAdapter.getCount() == 0 && historyAdapter.getCount() == 0) {
            emptyAreaRL.setVisibility(View.VISIBLE);
            rootScrollView.setVisibility(View.GONE);
        } else {
            emptyAreaRL.setVisibility(View.GONE);
            rootScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 过滤出历史数据
     */
    private List<EventBean> filterHistoryList(List<EventBean> historyDataList) {
        // Returned as is when TxtUtil.isEmpty reports it empty.
        if (TxtUtil.isEmpty(historyDataList)) {
            return historyDataList;
        }

        Iterator<EventBean> itr = historyDataList.iterator();

        while (itr.hasNext()) {
            EventBean tmpItem = itr.next();
            // An item counts as a duplicate when either adapter's getPosition finds it. The check
            // uses only what the not-started adapter currently holds, and removal goes through the
            // iterator so the caller's list is modified in place.
            if (mAdapter.getPosition(tmpItem) >= 0) {
                itr.remove();
            } else if (historyAdapter.getPosition(tmpItem) >= 0) {
                itr.remove();
            }
        }

        return historyDataList;
    }

    /**
     * 查询更多历史会议
     */
    private void loadMoreHistoryEvent(int lastPosition) {
        // The anchor's startTime and eventId are passed to the next page query, along with the
        // original firstPageTime.
        EventBean tmpEvent = historyAdapter.getItem(lastPosition);
        if (tmpEvent == null) {
            LogUtil.w(TAG, "not found history events at position: %d", lastPosition);
            return;
        }
        // Set before the query so the response is appended rather than replacing the list.
        historyLoadType = 2;
        historyCallId = ServiceFactory.instance().getCalService().queryEventList(task.uid, 0, tmpEvent.startTime, historyPageCount, tmpEvent.eventId, false, false, firstPageTime, false);
    }

    private void showNotAttendeeDialog() {
        DialogUtil.showAlertMessage(
                null,
                getString(R.string.ts_task_cal_not_attendee_msg),
                getString(R.string.ts_common_got_it),
                null,
                R.color.ts_color_accent,
                0,
                this,
                null,
                null,
                false);
    }

    /**
     * 查看日历详情
     */
    private void showEventDetail(EventBean eventBean) {
        // Only attendees, matched by the cached user id, may open the detail screen; everyone else
        // gets an informational dialog.
        if (!eventBean.isAttendee(CacheManager.instance().getUserId())) {
            showNotAttendeeDialog();
            LogUtil.i(TAG, "user not attendee for event: %s", eventBean);
            return;
        }
        // Set before launching, so the reload happens when this screen resumes.
        isShowingDetail = true;
        UCExtAPI.instance().showCalendarDetail(this, eventBean.eventId, eventBean.startTime);
    }
}
