/*
 * Shows a month calendar in a vertical pager above a pull-to-refresh, swipeable list of
 * conferences, for either the logged-in user (shareUserId 0) or a user who shared their calendar
 * with them. Every load goes through ConfCalendarTask, an AsyncTask run on
 * ThreadPool.COMMON_THREAD_POOL. Its event-type constant picks the background call to the
 * conference managers and the UI update in onPostExecute. The usual order is EVENT_LOAD_IDS, which
 * fills the day markers for the displayed month range, and then, from its finish listener,
 * EVENT_INIT_CONF_LIST for the selected day. Conference, share, reconnect and login broadcasts
 * re-run these loads. Day values are milliseconds in the calendar adapter and seconds in the tasks
 * and curClickDateTime, so they are converted by 1000 at each boundary.
 */
package com.sellelor.uc.activity.conf;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.common.PinnedSectionSwipListView;
import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.adapter.CalendarViewPagerAdapter;
import com.sellelor.uc.adapter.ConfCalendarListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.ListViewSwipeMenuCreate;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.RequestChangedConfTask;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.settings.CalendarSyncTask;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.view.ScrollLinearLayout;
import com.sellelor.uc.view.VerticalViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 会议日历
 *
 */
public class ConferenceCalendarActivity extends BaseActivity implements
    View.OnClickListener,
    View.OnTouchListener,
    PinnedSectionSwipListView.OnPinnedSectionCreatedListener,
    SwipeMenuListView.OnMenuItemClickListener1,
    ScrollLinearLayout.OnScrollListener {

    private PullToRefreshListView pullToRefreshListView;// 会议列表
    /**
     * List view inside the share popup; it is inflated again each time the popup is rebuilt.
     */
    private ListView popLV;

    private ImageView backIV; // 返回按钮
    private ImageView addConferenceBtn; // 创建会议按钮
    private TextView moreConfTV;// 共享用户姓名,会议列表标题
    private RelativeLayout titleActionBar; // 顶部actionbar

    private ImageButton mShareIv; // 共享按钮

    private RelativeLayout titleRLayout;
    private ViewGroup nonConfLayout;// 没有会议的页面
    private ConfCalendarListAdapter confCalendarListAdapter;
    private ConfShareAdapter confShareAdapter; // 共享重组用户列表Adapter
    private boolean needInitConfList;// 从今天以外的时间点切换到今天时刷新会议列表

    /**
     * Share-user popup; any showing instance is dismissed before a new one is built.
     */
    private PopupWindow pWin;

    /**
     * The activity itself, kept so anonymous listeners and the inner task can pass it as a
     * Context.
     */
    private Context mInstance;
    /**
     * Created only in registerConfReceiver, which runs after the permission callback, so it can
     * still be null when onDestroy unregisters.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Progress dialog from startCancel or startReject; the next task to reach onPostExecute
     * dismisses and clears it, whatever its event type.
     */
    private Dialog mDialog;

    /**
     * Event types pick the branch in doInBackground and onPostExecute and are the keys of
     * currentTaskMap; they only need to be distinct.
     */
    private static final int EVENT_LOAD_IDS = 1;
    private static final int EVENT_INIT_CONF_LIST = 2;
    private static final int EVENT_PULL_DOWN = 4; // 下拉加载历史会议
    private static final int EVENT_PULL_UP = 3; // 上拉加载后续会议
    private static final int EVENT_CLICK_SHARE_LIST = 5; // 加载重组用户列表
    private static final int EVENT_REFRESH_SHARE_LIST = 6; // 刷新重组用户列表
    private static final int EVENT_CANCEL_CONF = 7;
    private static final int EVENT_REJECT_CONF = 8;
    private static final int EVENT_INIT_SHARE_LIST = 9;

    private String TAG = ConferenceCalendarActivity.class.getSimpleName();

    /**
     * Index 0 is treated as the viewer's own entry: the popup labels it as their conferences and a
     * click on position 0 selects user id 0.
     */
    private List<Contacter> mShareUserList;
    /**
     * 0 means the logged-in user's own calendar; a positive value is the id of the user whose
     * shared calendar is shown (see getRealUserId).
     */
    private int shareUserId = 0; // 默认0
    private LinearLayout shareListLayout;
    /**
     * The list inside pullToRefreshListView; its positions include header views, so callers
     * subtract getHeaderViewsCount before indexing the adapter.
     */
    private PinnedSectionSwipListView swipeMenuConfListView; // listview for swipe

    // for calendar
    private VerticalViewPager viewPager;
    private TextView year_month;
    private GridView topGridView;
    private LinearLayout top_ll;
    private CalendarViewPagerAdapter calendarViewPagerAdapter;
    private ScrollLinearLayout scrollLinearLayout;
    private ImageView todayIV;
    private View emptyLy;
    private Calendar startDate;

    /**
     * Set true by every list scroll and false by a date click, so onPinnedCreate moves the week
     * highlight only for scrolls, not for the jump that follows a click.
     */
    private boolean change;  //for view visible scroll
    /**
     * Set by the today button and consumed by the next EVENT_LOAD_IDS result, which then warns
     * when today has no conference.
     */
    private boolean clickTodayFlag;
    /**
     * Set whenever a task is started for a logged-in user; the login-success broadcast starts a
     * first load only while this is still false.
     */
    private boolean hasInit;
    /**
     * Guards measureHeight so it runs once, on the first EVENT_INIT_CONF_LIST result, when the
     * header views can be measured.
     */
    private boolean hasMeasureHeight;

    /**
     * Selected day, in seconds; it is the start point for list loads and for pulls when the list
     * is empty.
     */
    private long curClickDateTime = 0;
    /**
     * Query range of the displayed month in seconds, set in onPageSelected and
     * initConfListAndEventIDs: from the first displayed day's start to the last second of the last
     * displayed day.
     */
    private long curCalendarStartTime = 0;
    private long curCalendarEndTime = 0;

    private long preSyncTriggerTime = 0; // 上一次月历同步时间(秒)
    private long preSyncStartTime = 0; // 上一次同步月历的起始时间戳(秒)
    /**
     * Year and month of the page last selected in the pager; they are copied into the list adapter
     * as well.
     */
    private int curYear;
    private int curMonth;  // start from 0
    /**
     * Height of one calendar row, one sixth of the pager's height, used for scroll limits and for
     * the week-strip threshold.
     */
    private int itemHeight;

    /**
     * Only EVENT_LOAD_IDS tasks started without a finish listener are stored here (see
     * onPreExecute). A newer load of the same type cancels the stored one, so an older month's
     * dates cannot overwrite a newer one. It is read and written on the UI thread only.
     */
    private Map<Integer, ConfCalendarTask> currentTaskMap = new HashMap<Integer, ConfCalendarTask>();// 加载会议列表的现有任务

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener, because the listeners are attached to views that
        // initView and initPage look up.
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        setContentView(R.layout.conf_calendar);
        mInstance = this;

        initView();
        initListener();
        RxPermissions rxPermissions = new RxPermissions(this);
        // Data loading and receiver registration wait for the calendar permission request to emit;
        // the consumer ignores the Boolean, so the list loads whether or not the permissions were
        // granted.
        rxPermissions.request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                initData();
                registerConfReceiver();
            }
        });
    }

    private void initData() {
        // The caller may open a shared calendar through "extra_share_id"; 0 means the user's own.
        // force is true so the load runs even though shareUserId already starts at 0.
        int shareId = getIntent().getIntExtra("extra_share_id", 0);
        initConfListAndEventIDs(shareId, true);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 头部标题栏
        backIV = (ImageView) findViewById(R.id.common_back_btn);
        backIV.setOnClickListener(this);

        // 初始化
        initPage();
        moreConfTV = (TextView) findViewById(R.id.more_conf_list);
        moreConfTV.setText(getString(R.string.my_conferences));

        addConferenceBtn = (ImageView) findViewById(R.id.add_conference_btn);
        UserInfo user = MyApplication.getInstance().getLoginUser();
        // The create button is hidden only when a user and its config exist and the config refuses
        // conference use; a null user or config leaves it visible.
        if (user != null && user.config != null && !user.config.canUseConf()) {
            addConferenceBtn.setVisibility(View.GONE);
        }

        mShareIv = (ImageButton) findViewById(R.id.share_conf_iv);

        // 会议列表
        titleRLayout = (RelativeLayout) findViewById(R.id.more_conf_rl);

        // 无会议图标
        nonConfLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.conf_list_non, null);
        emptyLy = nonConfLayout.findViewById(R.id.empty_ly);
        // pullToRefreshListView is assigned inside initPage, so this must come after that call.
        pullToRefreshListView.setEmptyView(nonConfLayout);
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        addConferenceBtn.setOnClickListener(this);
        moreConfTV.setOnClickListener(this);
        mShareIv.setOnClickListener(this);

        // Pull-down asks for history before the first listed conference and pull-up for
        // conferences after the last one. The conference's start time and eventID act as the
        // cursor. With an empty list both start from the selected day with eventID 0.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                Conference firstConf = confCalendarListAdapter.getFirstConf();
                long startQueryTime = curClickDateTime;
                long eventID = 0;
                if (firstConf != null) {
                    startQueryTime = firstConf.startTime;
                    eventID = firstConf.eventID;
                }
                doConfCalendarTask(EVENT_PULL_DOWN, startQueryTime, eventID);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                Conference lastConf = confCalendarListAdapter.getLastConf();
                long startQueryTime = curClickDateTime;
                long eventID = 0;
                if (lastConf != null) {
                    startQueryTime = lastConf.startTime;
                    eventID = lastConf.eventID;
                }
                doConfCalendarTask(EVENT_PULL_UP, startQueryTime, eventID);
            }
        });

        swipeMenuConfListView.setOnMenuItemClickListener(this);
        swipeMenuConfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header views, so the adapter index is position minus
                // headers; only Conference rows react, and section rows are skipped.
                int headerSize = swipeMenuConfListView.getHeaderViewsCount();
                int realPosition = position - headerSize;
                Object item = confCalendarListAdapter.getItem(realPosition);
                if (item instanceof Conference) {
                    Conference conference = (Conference) item;
                    // For a recurring conference its own start time identifies the occurrence to
                    // show; a single conference passes 0.
                    long oriStartTime = conference.isRecurrent ? conference.startTime : 0L;
                    ConferenceMgrImpl.getInstance().showConfMsg(mInstance, shareUserId, oriStartTime, conference.eventID);
                }
            }
        });
    }

    /**
     * 注销广播接受器
     */
    private void unRegisterReceiver() {
        // Null when the permission callback never ran, in which case nothing was registered.
        if (mReceiver != null) {
            BroadcastUtil.unregisterReceiver(mReceiver);
        }
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        LogUtil.i(TAG, "onDestroy");
    }

    /**
     * 初始化会议主页面
     */
    private void initPage() {
        // The scroll layout moves the calendar header up over the list and reports offsets to
        // onScrollChanged.
        scrollLinearLayout = (ScrollLinearLayout) findViewById(R.id.scrollLinearLayout);
        scrollLinearLayout.setOnScrollListener(this);
        titleActionBar = (RelativeLayout) findViewById(R.id.conf_title_bar);
        // 月份
        year_month = (TextView) findViewById(R.id.year_month);
        topGridView = (GridView) findViewById(R.id.grid_view);
        // The floating week strip shares the pull-down gesture of onTouch with top_ll.
        topGridView.setOnTouchListener(this);
        topGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                change = false;
                // Items of the week strip's adapter are day start times in milliseconds.
                long currStartTime = (Long) parent.getAdapter().getItem(position);
                calendarViewPagerAdapter.refreshSelectedDateUI(currStartTime);
                LogUtil.i(TAG, " topGridView.setOnItemClickListener.startTime = %d", currStartTime);
                // The list is reloaded only for days marked as having events; other days just show
                // a prompt, so the list keeps its current content.
                if (!calendarViewPagerAdapter.existEvents(currStartTime)) {
                    PromptUtil.alertMessage(titleRLayout, getString(R.string.no_conference_3));
                    LogUtil.w(TAG, " topGridView.setOnItemClickListener.no_conference");
                } else {
                    // Milliseconds from the adapter are turned into the seconds the tasks expect.
                    curClickDateTime = currStartTime / 1000;
                    doConfCalendarTask(EVENT_INIT_CONF_LIST, curClickDateTime, (long) 0);
                }
            }
        });
        top_ll = (LinearLayout) findViewById(R.id.top_ll);
        top_ll.setClickable(true);
        top_ll.setOnTouchListener(this);
        todayIV = (ImageView) findViewById(R.id.conf_calendar_today);
        todayIV.setOnClickListener(this);

        // 翻页控件
        viewPager = (VerticalViewPager) findViewById(R.id.view_pager);
        // Gives the scroll layout the pager it moves.
        scrollLinearLayout.view = viewPager;

        // 适配器初始化
        calendarViewPagerAdapter = new CalendarViewPagerAdapter(this);
        // The adapter drives the floating week strip that replaces the month grid when the header
        // is scrolled up.
        calendarViewPagerAdapter.setFloatView(topGridView);
        // 选择默认时间
        startDate = calendarViewPagerAdapter.getStartTimeCalendar();

        calendarViewPagerAdapter.setOnCalendarClickListener(new CalendarViewPagerAdapter.OnCalendarClickListener() {
            @Override
            public void onClick(View v, long startTime) {
                change = false;
                LogUtil.i(TAG, " calendarViewPagerAdapter.setOnCalendarClickListener.onclick.startTime = %d", startTime);
                if (!calendarViewPagerAdapter.existEvents(startTime)) {
                    PromptUtil.alertMessage(titleRLayout, getString(R.string.no_conference_3));
                    LogUtil.w(TAG, " calendarViewPagerAdapter.setOnCalendarClickListener.onclick.no_conference");
                } else {
                    // Same rule as the week strip: milliseconds become seconds, and days without
                    // events only prompt.
                    curClickDateTime = startTime / 1000;
                    doConfCalendarTask(EVENT_INIT_CONF_LIST, curClickDateTime, (long) 0);
                }
            }

        });

        viewPager.setAdapter(calendarViewPagerAdapter);
        // The adapter keeps a reference to the pager it fills.
        calendarViewPagerAdapter.verticalViewPager = viewPager;
        // for listView
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        // Six rows per month page, e.g. a 600 px pager gives itemHeight 100.
        itemHeight = viewPager.getSpeciaHeight() / 6;
        confCalendarListAdapter = new ConfCalendarListAdapter(this, R.layout.conf_calendar_listview_content_item);
        pullToRefreshListView.setAdapter(confCalendarListAdapter);

        viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            // currentPosition follows onPageSelected; settledPosition records it at each non-idle
            // state change.
            int settledPosition;
            int currentPosition;
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy/MM", Locale.getDefault());

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dates outside the current month are hidden while the pager moves. On idle they
                // come back only if the page equals the one recorded at the last non-idle state
                // change.
                if (state != 0) { // 0: 空闲状态
                    calendarViewPagerAdapter.hideNotCurMonthDate();
                    settledPosition = currentPosition;
                } else {
                    if (currentPosition == settledPosition) {
                        calendarViewPagerAdapter.showNotCurMonthDate();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A new page sets the month fields, copies them into the list adapter and reloads
                // the day markers for that month's range.
                currentPosition = position;
                Calendar currCal = calendarViewPagerAdapter.getCurrentTime(position);
                year_month.setText(sFormat.format(currCal.getTime()));
                curYear = currCal.get(Calendar.YEAR);
                curMonth = currCal.get(Calendar.MONTH);
                confCalendarListAdapter.curYear = curYear;
                confCalendarListAdapter.curMonth = curMonth;
                // The helper returns the first and last displayed days in milliseconds. The end
                // becomes one day after the last day's start minus one second, e.g. a start of
                // 1000000 s gives an end of 1086399 s when a day is 86400 s.
                long[] queryTime = DateUtil.getCalendarStartEndDates(curYear, curMonth);
                curCalendarStartTime = queryTime[0] / 1000;
                curCalendarEndTime = DateUtil.addDays(queryTime[1] / 1000, 1) - 1;
                LogUtil.i(TAG, " setOnPageChangeListener.onPageSelected.EVENT_LOAD_IDS");
                // needInitConfList is set when initConfListAndEventIDs moves the pager back to the
                // start page. The list is then reloaded after the markers; otherwise only the
                // markers change.
                if (needInitConfList) {
                    needInitConfList = false;
                    // This overload starts an untracked task whose listener chains the list load;
                    // wrapping the range in Object[] passes it as the varargs array itself.
                    doConfCalendarTask(EVENT_LOAD_IDS, new OnTaskFinishListener<ReturnMessage>() {
                        public void onFinish(ReturnMessage returnMessage) {
                            doConfCalendarTask(EVENT_INIT_CONF_LIST, curClickDateTime, (long) 0);
                        }
                    }, new Object[]{curCalendarStartTime, curCalendarEndTime});

                } else {
                    doConfCalendarTask(EVENT_LOAD_IDS, curCalendarStartTime, curCalendarEndTime);
                }

            }
        });

        // The pull-to-refresh wrapper holds the actual list; all swipe menus, pinned sections and
        // selection calls go to this inner view.
        swipeMenuConfListView = (PinnedSectionSwipListView) pullToRefreshListView.getRefreshableView();
        swipeMenuConfListView.setOnPinnedSectionCreatedListener(this);

        // create menu
        ListViewSwipeMenuCreate menuCreator = new ListViewSwipeMenuCreate(this);
        swipeMenuConfListView.setMenuCreator(menuCreator);
        // Any list scroll sets change, which lets pinned date headers move the week highlight.
        swipeMenuConfListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                change = true;
            }
        });
    }

    private void measureHeight() {
        // UNSPECIFIED specs with size 0 measure each view at its natural size before it has been
        // laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
        findViewById(R.id.parent).measure(w, h);
        top_ll.measure(w, h);
        titleActionBar.measure(w, h);
        // The header can scroll up by its full height minus two calendar rows, e.g. 600 - 2 × 100
        // = 400 px.
        scrollLinearLayout.setMaxUpScrollDis(viewPager.getSpeciaHeight() - itemHeight * 2);
        // Header height is pager plus the top row plus the title bar.
        int headerHeight = viewPager.getSpeciaHeight() + top_ll.getMeasuredHeight() + titleActionBar.getMeasuredHeight();
        scrollLinearLayout.setBoundary(headerHeight);
        // The list is sized to fill the screen once the header has scrolled up by its maximum,
        // less 20 dp. For example 1920 - 850 + 400 - 60 = 1410 px at a density where 20 dp is 60
        // px.
        pullToRefreshListView.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight() - headerHeight
            + scrollLinearLayout.getMaxUpScrollDis()
            - DimenUtil.dp2px(20);
        // When hosted inside a parent activity, the 49 dp bottom navigation is taken off the
        // height and the back button is hidden.
        if (this.getParent() != null) {
            pullToRefreshListView.getLayoutParams().height -= DimenUtil.dp2px(49); //减掉底nav的高度
            backIV.setVisibility(View.GONE);
        }
        // Setting the same LayoutParams again applies the changed height.
        pullToRefreshListView.setLayoutParams(pullToRefreshListView.getLayoutParams());
    }

    @Override
    public void onPinnedCreate(int pinnedPosition) {
        // Pinned positions include header views; a negative adapter index means a header is pinned
        // and is ignored.
        int headerSize = swipeMenuConfListView.getHeaderViewsCount();
        int realPosition = pinnedPosition - headerSize;
        if (realPosition < 0) {
            return;
        }
        Object item = confCalendarListAdapter.getItem(realPosition);
        // Long items are section rows holding a day time in milliseconds, which refreshWeekUI
        // expects.
        if (item instanceof Long) {
            if (change) {
                refreshWeekUI((Long) item);
            }
        }
    }

    private void refreshWeekUI(long targetTime) {

        // With the week strip hidden there is no week to update.
        if (topGridView.getVisibility() == View.GONE) {
            return;
        }
        CalendarViewPagerAdapter.MyCalendar.CalendarAdapter adapter = (CalendarViewPagerAdapter.MyCalendar.CalendarAdapter) topGridView.getAdapter();
        // A target in the displayed month is highlighted in place, with the extra flag when it
        // lies outside the strip's current week. A target in another month first moves the pager
        // by the month difference that DateUtil.diffMonths gives.
        if (calendarViewPagerAdapter.containsAtCurMonth(targetTime)) {
            if (adapter.contains(targetTime)) {
                calendarViewPagerAdapter.refreshSelectedDateUI(targetTime);
            } else {
                calendarViewPagerAdapter.refreshSelectedDateUI(targetTime, true);
            }
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(targetTime);
            int offset = DateUtil.diffMonths(curYear, curMonth, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            viewPager.setCurrentItem(viewPager.getCurrentItem() + offset);
            calendarViewPagerAdapter.refreshSelectedDateUI(targetTime, true);
        }
    }

    /**
     * 会议界面的共享、回退、添加按钮的点击动作
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The today button reloads today's page and list; clickTodayFlag makes the marker load
        // warn when today is empty.
        if (id == R.id.conf_calendar_today) {
            clickTodayFlag = true;
            long secondTimeStamp = DateUtil.getToday00Time();
            LogUtil.i(TAG, " onClick-> click today.reloadSomeDayConf.secondTimeStamp=%d", secondTimeStamp);
            reloadSomeDayConf(secondTimeStamp, 0);
        } else if (id == R.id.add_conference_btn) {
            // The create screen gets the id of the calendar now shown.
            Intent intent = new Intent();
            intent.putExtra("extra_share_id", shareUserId);
            intent.setClass(mInstance, AddConferenceActivity.class);
            startActivity(intent);
        } else if (id == R.id.share_conf_iv || id == R.id.more_conf_list) {
            showPopUpWindow();
        } else if (id == R.id.common_back_btn) {
            onBackPressed();
        }

    }

    private void reloadSomeDayConf(long secondTimeStamp, long eventId) {
        Calendar curCal = Calendar.getInstance();
        curCal.set(curYear, curMonth, 1);
        int offset = 0;
        // The month offset is counted from the adapter's start date to the target. A time of 0 or
        // less keeps the start page.
        if (secondTimeStamp > 0) {
            offset = DateUtil.diffMonths(calendarViewPagerAdapter.getStartTimeCalendar().getTimeInMillis(), secondTimeStamp * 1000);
        }

        // The start position is the page of the start date, so adding the offset lands on the
        // target's month.
        viewPager.setCurrentItem(calendarViewPagerAdapter.getStartPosition() + offset);
        // Dates outside the month are shown again 100 ms after the jump, once the page change has
        // been handled.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                calendarViewPagerAdapter.showNotCurMonthDate();
            }
        }, 100);
        // The header returns to its resting position in month view (view type 0) before the day is
        // selected.
        scrollLinearLayout.scrollOrigin();
        calendarViewPagerAdapter.setViewType(0);
        calendarViewPagerAdapter.refreshSelectedDateUI(1000 * secondTimeStamp);
        // The target day, in seconds, becomes the selected day.
        curClickDateTime = secondTimeStamp;
        LogUtil.i(TAG, " reloadSomeDayConf.EVENT_LOAD_IDS");
        // The range passed is whatever curCalendarStartTime and curCalendarEndTime hold at this
        // point; onPageSelected is what sets them for a newly selected month. The list load for
        // the given time and event id waits until the markers are done.
        doConfCalendarTask(EVENT_LOAD_IDS, new OnTaskFinishListener<ReturnMessage>() {
            public void onFinish(ReturnMessage returnMessage) {
                doConfCalendarTask(EVENT_INIT_CONF_LIST, secondTimeStamp, eventId);
            }
        }, new Object[]{curCalendarStartTime, curCalendarEndTime});

    }


    /**
     * 显示会议共享用户列表弹出框
     */
    private void showPopUpWindow() {
        // Loading runs first; the popup itself is opened by the task's result handler.
        doConfCalendarTask(EVENT_CLICK_SHARE_LIST);
    }

    /**
     * 加载会议的异步任务（设置ownerId）
     *
     * @param eventType
     * @param params
     */
    private void doConfCalendarTask(int eventType, Object... params) {
        // Needs a logged-in user, else nothing starts. Any tracked task of the same type is
        // cancelled first. Only untracked-listener EVENT_LOAD_IDS tasks are ever tracked, so for
        // other types this cancels nothing.
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            hasInit = true;
            cancelCurTask(eventType);
            ConfCalendarTask task = new ConfCalendarTask(mInstance, eventType);
            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
        }

    }

    /**
     * Login is checked with isLogin here. Tasks with a listener neither cancel nor get cancelled,
     * so a chained list load cannot be dropped by a later marker refresh.
     */
    private void doConfCalendarTask(int eventType, OnTaskFinishListener<ReturnMessage> listener, Object... params) {
        if (MyApplication.getInstance().isLogin()) {
            hasInit = true;
            ConfCalendarTask task = new ConfCalendarTask(mInstance, eventType, listener);
            if (listener == null) {
                cancelCurTask(eventType);
            }
            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
        }
    }

    private void cancelCurTask(int eventType) {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale month's
        // result never reaches the adapters. cancel(true) may also interrupt its thread.
        if (!VerifyUtil.isNullOrEmpty(currentTaskMap)) {
            if (currentTaskMap.containsKey(eventType)) {
                ConfCalendarTask task = currentTaskMap.remove(eventType);
                if (task != null) {
                    task.cancel(true);
                    LogUtil.i(TAG, " cancelCurTask->eventType = %d", eventType);
                }
            }
        }
    }

    private void putCurTask(int eventType, ConfCalendarTask confCalendarTask) {
        currentTaskMap.put(eventType, confCalendarTask);
    }

    /**
     * Called when a marker load finishes so the map does not keep finished tasks.
     */
    private void removeCurTask(int eventType) {
        if (!VerifyUtil.isNullOrEmpty(currentTaskMap)) {
            if (currentTaskMap.containsKey(eventType)) {
                currentTaskMap.remove(eventType);
            }
        }
    }

    /**
     * One task per request: the constructor fixes the event type and optional finish listener, and
     * execute passes the type-specific parameters.
     */
    class ConfCalendarTask extends AsyncTask<Object, ReturnMessage, ReturnMessage> {
        private int eventType;
        /**
         * Cancel scope for EVENT_CANCEL_CONF (0 whole conference or series, 1 one occurrence),
         * read again in onPostExecute; it stays 0 for rejections.
         */
        private int cancelType = 0;
        /**
         * Query start of a list load, kept so onPostExecute can pass it to the adapter and to
         * calendar sync.
         */
        private long startQueryTime;
        private Context context;
        private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;

        public ConfCalendarTask(Context context, int eventType) {
            this.eventType = eventType;
            this.context = context;
        }

        public ConfCalendarTask(Context context, int eventType, OnTaskFinishListener<ReturnMessage> onTaskFinishListener) {
            this.eventType = eventType;
            this.context = context;
            this.onTaskFinishListener = onTaskFinishListener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Registration happens here, on the UI thread, so currentTaskMap is only touched from
            // that thread.
            if (eventType == EVENT_LOAD_IDS && onTaskFinishListener == null) {
                putCurTask(eventType, this);
            }
        }

        protected ReturnMessage doInBackground(Object... params) {

            LogUtil.i(TAG, " doInBackground-> eventType = %d", eventType);
            // Parameters by type: EVENT_LOAD_IDS gets start and end seconds; the list types get a
            // start time and an event id, all as Long. EVENT_CANCEL_CONF gets a Conference and an
            // Integer scope, and EVENT_REJECT_CONF a Conference.
            if (eventType == EVENT_LOAD_IDS) {

                long startDayBegin = (Long) params[0];
                long endDayBegin = (Long) params[1];

                return loadEventIds(startDayBegin, endDayBegin);

            } else if (eventType == EVENT_INIT_CONF_LIST) {

                // The Long casts need boxed Long arguments, which is why callers write (long) 0
                // rather than 0.
                this.startQueryTime = (Long) params[0];
                long eventId = (Long) params[1];
                return pullUpUpdateConfList(this.startQueryTime, eventId);

            } else if (eventType == EVENT_PULL_UP) {

                this.startQueryTime = (Long) params[0];
                long eventId = (Long) params[1];
                return pullUpUpdateConfList(this.startQueryTime, eventId);

            } else if (eventType == EVENT_PULL_DOWN) {

                this.startQueryTime = (Long) params[0];
                long eventId = (Long) params[1];
                return pullDownHistoryConfList(this.startQueryTime, eventId);

            } else if (eventType == EVENT_CLICK_SHARE_LIST || eventType == EVENT_REFRESH_SHARE_LIST) {
                ReturnMessage message = ConferenceMgrImpl.getInstance().getShareUserListFromLocal();
                if (message != null && message.isSuccessFul() && message.body != null) {
                    ConfCalendarMgr.getInstance().loadAllRecurrenceConf((List<Contacter>) message.body);
                }
                return message;
            } else if (eventType == EVENT_CANCEL_CONF) {
                Conference cancelConf = (Conference) params[0];
                // The Integer from startCancel is unboxed by this cast.
                cancelType = (int) params[1];
                return requestCancelConf(cancelConf, cancelType);
            } else if (eventType == EVENT_REJECT_CONF) {
                Conference rejectConf = (Conference) params[0];
                return requestRejectConf(rejectConf);
            } else if (eventType == EVENT_INIT_SHARE_LIST) {
                ReturnMessage message = ConfCalendarMgr.getInstance().requestShareListFromServer();
                if (message != null && message.isSuccessFul() && message.body != null) {
                    ConfCalendarMgr.getInstance().loadAllRecurrenceConf((List<Contacter>) message.body);
                }
                return message;
            }
            // Unknown event types yield a failed message with code -1.
            return new ReturnMessage(-1);
        }

        protected void onProgressUpdate(ReturnMessage... result) {
            super.onProgressUpdate(result);
            // Marker dates already stored locally are shown first, so the calendar fills in before
            // the final result arrives in onPostExecute.
            if (eventType == EVENT_LOAD_IDS) {
                ReturnMessage returnMessage = result[0];
                List<String> dataList = new ArrayList<String>();
                if (returnMessage == null || !returnMessage.isSuccessFul() || returnMessage.body == null) {
                    dataList = new ArrayList<String>();
                } else {
                    dataList = (List<String>) returnMessage.body;
                }
                calendarViewPagerAdapter.setEventDates(dataList);
                calendarViewPagerAdapter.notifyDataSetChangedAtCurMonth(curMonth);
            }
        }

        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);

            // Any finishing task dismisses the cancel or reject progress dialog, unless the
            // activity is finishing.
            if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
                mDialog.dismiss();
                mDialog = null;
            }

            LogUtil.i(TAG, " onPostExecute-> eventType = %d", eventType);
            try {
                // The final marker set replaces the local one; a failed or empty result gives an
                // empty list, clearing the month's markers.
                if (eventType == EVENT_LOAD_IDS) {

                    List<String> dataList = new ArrayList<String>();
                    if (result == null || !result.isSuccessFul() || result.body == null) {
                        dataList = new ArrayList<String>();
                    } else {
                        dataList = (List<String>) result.body;
                    }
                    calendarViewPagerAdapter.setEventDates(dataList);
                    calendarViewPagerAdapter.notifyDataSetChangedAtCurMonth(curMonth);
                    if (clickTodayFlag) {
                        clickTodayFlag = false;
                        long toDay00Time = DateUtil.getToday00Time();
                        // getToday00Time is in seconds, and existEvents takes milliseconds.
                        if (!calendarViewPagerAdapter.existEvents(toDay00Time * 1000)) {
                            PromptUtil.alertMessage(titleRLayout, getString(R.string.no_conference_3));
                        }
                    }
                    // The listener usually starts the list load for the selected day, after the
                    // markers are in place.
                    if (onTaskFinishListener != null) {
                        onTaskFinishListener.onFinish(result);
                    }
                    removeCurTask(eventType);
                } else if (eventType == EVENT_INIT_CONF_LIST) {
                    // Measuring is deferred to the first list result so the header views already
                    // exist.
                    if (!hasMeasureHeight) {
                        hasMeasureHeight = true;
                        measureHeight();
                    }
                    Conference latestNextConf = null;
                    List<Conference> confList = new ArrayList<Conference>();
                    // For list loads the body is an Object[] from addLatestNextConfReturn: the
                    // conference list and the latest next conference. A failure shows an empty
                    // list.
                    if (result == null || !result.isSuccessFul() || result.body == null) {
                        confList = new ArrayList<Conference>();
                    } else {
                        Object[] objects = (Object[]) result.body;
                        confList = (List<Conference>) objects[0];
                        latestNextConf = (Conference) objects[1];
                    }
                    // A null latest-next conference leaves the adapter's previous value unchanged.
                    if (latestNextConf != null) {
                        confCalendarListAdapter.latestNextConf = latestNextConf;
                    }
                    // A fresh list replaces the old one and scrolls to the top; calendar sync then
                    // starts from the same query time.
                    confCalendarListAdapter.setConfList(confList, startQueryTime);
                    swipeMenuConfListView.setSelection(0);
                    startSyncCalendar(startQueryTime);
                } else if (eventType == EVENT_PULL_UP) {
                    // The refresh spinner is stopped first so it also stops when the result is a
                    // failure.
                    pullToRefreshComplete();
                    if (result == null || !result.isSuccessFul() || result.body == null) {
                        LogUtil.w(TAG, " onPostExecute-> returnMessage  is null or failed,eventType = %d", eventType);
                        return;
                    }
                    Object[] objects = (Object[]) result.body;
                    List<Conference> confList = (List<Conference>) objects[0];
                    Conference latestNextConf = (Conference) objects[1];

                    // New conferences are appended and the latest-next value replaced; with none,
                    // the adapter still gets the empty list and the latest-next value, and the
                    // user is told nothing more can be loaded.
                    if (!VerifyUtil.isNullOrEmpty(confList)) {
                        confCalendarListAdapter.latestNextConf = latestNextConf;
                        confCalendarListAdapter.addConfList(confList, startQueryTime);
                    } else {
                        confCalendarListAdapter.setLatestNextConf(latestNextConf);
                        confCalendarListAdapter.addConfList(confList, startQueryTime);
                        PromptUtil.showToastMessage(getString(R.string.conf_nodata_canload_msg), mInstance, false);
                    }
                    startSyncCalendar(startQueryTime);


                } else if (eventType == EVENT_PULL_DOWN) {
                    pullToRefreshComplete();

                    if (result == null || !result.isSuccessFul() || result.body == null) {
                        LogUtil.w(TAG, " onPostExecute-> returnMessage  is null or failed,eventType = %d", eventType);
                        return;
                    }
                    Object[] objects = (Object[]) result.body;
                    List<Conference> confList = (List<Conference>) objects[0];
                    Conference latestNextConf = (Conference) objects[1];

                    if (!VerifyUtil.isNullOrEmpty(confList)) {
                        // The selected index is the number of rows the load added, e.g. 10 rows
                        // growing to 15 selects index 5.
                        int prePosition = confCalendarListAdapter.getCount();
                        confCalendarListAdapter.addConfList(confList, startQueryTime);
                        int currPosition = confCalendarListAdapter.getCount();
                        swipeMenuConfListView.setSelection(currPosition - prePosition);
                    } else {
                        confCalendarListAdapter.setLatestNextConf(latestNextConf);
                        confCalendarListAdapter.addConfList(confList, startQueryTime);
                        PromptUtil.showToastMessage(getString(R.string.conf_nodata_canload_msg), mInstance, false);
                    }
                    startSyncCalendar(startQueryTime);

                } else if (eventType == EVENT_CLICK_SHARE_LIST) {
                    // The popup opens only when the share list has at least one entry.
                    if (result == null || !result.isSuccessFul() || result.body == null) {
                        LogUtil.w(TAG, " onPostExecute-> returnMessage  is null or failed,eventType = %d", eventType);
                        return;
                    }

                    if (result.isSuccessFul()) {
                        mShareUserList = (List<Contacter>) result.body;
                        if (!VerifyUtil.isNullOrEmpty(mShareUserList)) {
                            showPopUpWindow(0, 0);
                        }
                    }
                } else if (eventType == EVENT_REFRESH_SHARE_LIST || eventType == EVENT_INIT_SHARE_LIST) {

                    // Used after share grants change and after reconnect.
                    if (result == null || !result.isSuccessFul()) {
                        LogUtil.w(TAG, " onPostExecute-> returnMessage  is null or failed,eventType = %d", eventType);
                        return;
                    }
                    if (result.isSuccessFul()) {
                        // A null body with an existing list clears it; a null body with no list
                        // keeps it null. Afterwards the currently shown share user is checked
                        // against the new list.
                        if (result.body != null || mShareUserList == null) {
                            mShareUserList = (List<Contacter>) result.body;
                        } else {
                            LogUtil.w(TAG, " onPostExecute-> returnMessage.body is null");
                            mShareUserList.clear();
                        }
                        checkCurrentShareUserId();
                    }

                } else if (eventType == EVENT_REJECT_CONF || eventType == EVENT_CANCEL_CONF) {
                    // On success the conference pending deletion gets state 5 and dealDelConf
                    // removes it when it counts as cancelled or rejected; on failure a toast is
                    // shown and the list is left as it was.
                    if (result != null && result.isSuccessFul()) {
                        mDeleteConf.confState = 5;
                        dealDelConf(mDeleteConf, cancelType);
                        mDeleteConf = null;
                    } else {
                        LogUtil.e(TAG, " onPostExecute-> failed.eventType=%d", eventType);
                        PromptUtil.showToastMessage(context.getString(R.string.conf_do_fail), context, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, " onPostExcute Exception ,%s", e.toString());
            }
        }

        private ReturnMessage requestRejectConf(Conference rejectConf) {
            int currentUserId = MyApplication.getInstance().getAppUserId();

            // The reject is sent as the logged-in user on the calendar of shareUserId.
            return ConferenceMgrImpl.getInstance().rejectConf(currentUserId, shareUserId, rejectConf);
        }

        private ReturnMessage requestCancelConf(Conference cancelConf, int type) {
            ConferenceMgrImpl conferenceMgr = ConferenceMgrImpl.getInstance();
            // A non-recurring conference with a parent id is one occurrence of a series. Scope 0
            // cancels the whole series through the parent, looked up in the local database first
            // and then on the server. Any other scope cancels just this occurrence as a whole,
            // with scope 0.
            if (!cancelConf.isRecurrent && cancelConf.parentEventId > 0) { // 周期会议中的非第一次
                if (type == 0) { //删除整个周期会议
                    int currentUserId = MyApplication.getInstance().getAppUserId();
                    Conference pConf = null;
                    ReturnMessage ret = AppFactory.getConferenceDAO().queryConference(cancelConf.parentEventId, 0L);
                    if (ret != null && ret.isSuccessFul() && ret.body != null) {
                        pConf = (Conference) ret.body;
                    } else {
                        ret = ConfCalendarMgr.getInstance().requestConferenceInfoById(shareUserId, 0L, 0L, cancelConf.parentEventId);
                        // A server answer with an empty list fails with -1; a failed answer leaves
                        // pConf null, which also ends with -1 below.
                        if (ret.isSuccessFul()) {
                            List<Conference> confList = (List<Conference>) ret.body;
                            if (confList == null || confList.size() <= 0) {
                                ret.errorCode = -1;
                                return ret;
                            }
                            pConf = confList.get(0);
                        }
                    }
                    if (pConf != null) {
                        ret = conferenceMgr.cancelConf(currentUserId, shareUserId, pConf, 0);
                    } else {
                        ret.errorCode = -1;
                    }
                    return ret;
                } else {
                    type = 0;
                }
            }
            // Ordinary conferences and recurring parents are cancelled with the scope chosen in
            // the menu.
            int currentUserId = MyApplication.getInstance().getAppUserId();
            return conferenceMgr.cancelConf(currentUserId, shareUserId, cancelConf, type);
        }

        private void checkCurrentShareUserId() {
            // The own calendar (0) is always valid.
            if (shareUserId <= 0) {
                return;
            }
            // The probe has only userID set, so the lookup depends on how Contacter defines
            // equality.
            Contacter compareTarget = new Contacter();
            compareTarget.userID = shareUserId;
            if (mShareUserList == null || !mShareUserList.contains(compareTarget)) {
                LogUtil.w(TAG, "checkCurrentShareUserId->mShareUserList not contains %d ", shareUserId);
                notifyInvalidShareUser();
            }
        }

        private void pullToRefreshComplete() {
            pullToRefreshListView.onRefreshComplete();
        }

        /**
         * @param offsetX 弹出框位置相对titleRLayout为标准的水平偏移量
         * @param offsetY 弹出框位置相对titleRLayout为标准的垂直偏移量
         */
        private void showPopUpWindow(int offsetX, int offsetY) {
            // Nothing is shown for an empty share list.
            if (VerifyUtil.isNullOrEmpty(mShareUserList)) {
                return;
            }

            // The adapter is created once with row 0 selected and later only given the new list.
            if (confShareAdapter == null) {
                confShareAdapter = new ConfShareAdapter(mInstance, R.layout.conf_share_item, mShareUserList);
                confShareAdapter.updateSelected(0);
            } else {
                confShareAdapter.update(mShareUserList);
            }

            // The row whose user id matches shareUserId is marked; with no match the previous
            // selection stays.
            for (int i = 0; i < mShareUserList.size(); i++) {
                if (shareUserId == mShareUserList.get(i).userID) {
                    confShareAdapter.updateSelected(i);
                }
            }

            if (pWin != null && pWin.isShowing()) {
                pWin.dismiss();
            }

            LayoutInflater inflater = LayoutInflater.from(mInstance);
            shareListLayout = (LinearLayout) inflater.inflate(R.layout.conf_share_list, null);
            popLV = (ListView) shareListLayout.findViewById(R.id.lv_dialog);

            // The share icon animates up on open and back down in the dismiss listener.
            AnimationUtil.startCommonSettingAnimation(mInstance, mShareIv, R.anim.share_iv_up);

            pWin = new PopupWindow(shareListLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pWin.setOnDismissListener(new PopupWindow.OnDismissListener() {  //popupwindow响应消失事件

                @Override
                public void onDismiss() {
                    AnimationUtil.startCommonSettingAnimation(mInstance, mShareIv, R.anim.share_iv_down);
                }
            });

            // PopupWindow needs a background drawable for outside touches to dismiss it on older
            // Android versions.
            pWin.setBackgroundDrawable(new BitmapDrawable());
            // The popup spans the full display width.
            pWin.setWidth(getWindowManager().getDefaultDisplay().getWidth());

            // Three or more users cap the height at 181.5 dp so the list scrolls; fewer users wrap
            // their content.
            if (!VerifyUtil.isNullOrEmpty(mShareUserList) && mShareUserList.size() >= 3) {
                int height = (int) DeviceUtil.convertDipToPx(181.5f);
                pWin.setHeight(height);
            }

            pWin.setOutsideTouchable(true);
            pWin.setFocusable(true);
            pWin.setContentView(shareListLayout);

            String[] items = new String[mShareUserList.size()];

            for (int i = 0; i < items.length; i++) {
                items[i] = i == 0 ? mInstance.getString(R.string.my_conferences) : String.format(mInstance.getString(R.string.whos_conferences), mShareUserList.get(i).realName);
            }

            popLV.setAdapter(confShareAdapter);
            popLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 maps to user id 0, the own calendar; other rows use that
                    // contact's id.
                    int userId = 0;
                    if (position > 0) {
                        userId = mShareUserList.get(position).userID;
                    }
                    confShareAdapter.updateSelected(position);
                    // force is false, so picking the calendar already shown reloads nothing.
                    initConfListAndEventIDs(userId, false);
                    pWin.dismiss();
                }
            });
            // The popup opens just below the title layout.
            pWin.showAsDropDown(titleRLayout, offsetX, offsetY);
        }

        /**
         * 在查询结果后附加最近的下一个会议
         */
        private ReturnMessage addLatestNextConfReturn(ReturnMessage returnMessage) {
            // Wraps the body as {conference list, latest next conference}; the second slot stays
            // null when the query failed.
            Object[] objects = new Object[2];
            objects[0] = returnMessage.body;
            if (returnMessage != null && returnMessage.isSuccessFul()) {
                objects[1] = ConfCalendarMgr.getInstance().queryLatestNextConf(shareUserId);
            }
            returnMessage.body = objects;
            return returnMessage;
        }

        private ReturnMessage pullDownHistoryConfList(long pullDownStartTime, long eventId) {
            ReturnMessage returnMessage = ConfCalendarMgr.getInstance().pullDownHistoryConfList(pullDownStartTime, shareUserId, eventId);
            return addLatestNextConfReturn(returnMessage);
        }

        private ReturnMessage pullUpUpdateConfList(long queryStartTime, long eventId) {
            ReturnMessage returnMessage = ConfCalendarMgr.getInstance().pullUpUpdateConfList(queryStartTime, shareUserId, eventId);
            return addLatestNextConfReturn(returnMessage);
        }

        /**
         * Markers are read from the local database for the real user and published to the UI. The
         * returned result comes from the manager's load for shareUserId and becomes the final
         * marker set.
         */
        private ReturnMessage loadEventIds(long startDayTimeStamp, long endDayTimeStamp) {
            LogUtil.i(TAG, " loadEventIds-> startTime=%d,endTime=%d,", startDayTimeStamp, endDayTimeStamp);
            int userId = getRealUserId();
            ReturnMessage ret = ConfCalendarMgr.getInstance().queryExistConfDates(userId, startDayTimeStamp, endDayTimeStamp);
            if (ret != null && ret.isSuccessFul() && ret.body != null) {
                LogUtil.i(TAG, " loadEventIds-> exsit conf in db.publishProgress");
                publishProgress(ret);
            }

            return ConfCalendarMgr.getInstance().loadEventIds(startDayTimeStamp, endDayTimeStamp, shareUserId);
        }
    }

    private int getRealUserId() {
        // Maps the own-calendar value 0 to the logged-in user's id, so lookups always get a real
        // id.
        return shareUserId > 0 ? shareUserId : MyApplication.getInstance().getAppUserId();
    }

    /**
     * 注册会议广播接收器
     */
    private void registerConfReceiver() {
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.i(TAG, "onReceive -> receive conf broadcast msg.action = %s", action);
                // Creating or cancelling a calendar share reloads the local share list, which may
                // show the invalid-user dialog.
                if ("com.sellelor.uc.action.confshare.create".equals(action)) {
                    doConfCalendarTask(EVENT_REFRESH_SHARE_LIST);
                } else if ("com.sellelor.uc.action.confshare.cancel".equals(action)) {
                    doConfCalendarTask(EVENT_REFRESH_SHARE_LIST);
                } else if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(action)) {
                    refreshForReconnect();
                } else if ("com.sellelor.uc.action.sdk.login.success".equals(intent.getAction())) {
                    // After login, the first load runs only if nothing has been started since the
                    // activity opened.
                    if (!hasInit) {
                        hasInit = true;
                        doConfCalendarTask(EVENT_LOAD_IDS, new OnTaskFinishListener<ReturnMessage>() {
                            public void onFinish(ReturnMessage returnMessage) {
                                doConfCalendarTask(EVENT_INIT_CONF_LIST, curClickDateTime, (long) 0);
                            }
                        }, new Object[]{curCalendarStartTime, curCalendarEndTime});
                    }
                } else {
                    // Anything else is a conference change carrying "extra_conference".
                    dealConfMsgReceiver(intent);
                }
            }
        };
        // The four helper registrations add the conference broadcasts handled in
        // dealConfMsgReceiver; the next four add the share, login and reconnect actions.
        BroadcastUtil.registerConferenceReceiver(mReceiver, "");
        BroadcastUtil.registerConfCancelReceiver(mReceiver, "");
        BroadcastUtil.registerConfRejectReceiver(mReceiver, "");
        BroadcastUtil.registerConfAcceptReceiver(mReceiver, "");
        BroadcastUtil.registerReceiver(mReceiver, "com.sellelor.uc.action.confshare.create");
        BroadcastUtil.registerReceiver(mReceiver, "com.sellelor.uc.action.confshare.cancel");
        BroadcastUtil.registerReceiver(mReceiver, "com.sellelor.uc.action.sdk.login.success");
        BroadcastUtil.registerReceiver(mReceiver, "com.sellelor.uc.action.ucasReconnect");
    }

    /**
     * After reconnecting, changed conferences and the share list are both fetched from the server.
     */
    private void refreshForReconnect() {
        // 加载变更的会议、共享用户列表
        requestChangedConf();
        doConfCalendarTask(EVENT_INIT_SHARE_LIST);
    }


    private void requestChangedConf() {
        RequestChangedConfTask task = new RequestChangedConfTask(new OnTaskFinishListener<ReturnMessage>() {
            public void onFinish(ReturnMessage returnMessage) {
                // The list is reloaded only when the server reports at least one changed
                // conference.
                if (returnMessage == null || !returnMessage.isSuccessFul() || returnMessage.body == null) {
                    return;
                }
                List<Conference> updateList = (List<Conference>) returnMessage.body;
                if (VerifyUtil.isNullOrEmpty(updateList)) {
                    return;
                }
                reloadConfByFirstVisiblePosition();
                LogUtil.i(TAG, " RequestChangedConfTask.onFinish.reloadConfByFirstVisiblePosition");
            }
        }, shareUserId);
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void dealConfMsgReceiver(Intent intent) {
        // Broadcasts without a conference are ignored.
        Conference conference = (Conference) intent.getSerializableExtra("extra_conference");
        if (conference == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.sellelor.uc.action.confInvite".equals(action)) {
            // A conference with eventSource 0 hosted by the viewed user jumps the calendar to its
            // day and month. Other invites reload around what is visible.
            if (conference.eventSource == 0 && conference.hosterID == getRealUserId()) {
                LogUtil.i(TAG, " dealConfMsgReceiver-> receive host-conf,reloadSomeDayConf.secondTimeStamp=%d,confName=%s", conference.startTime, conference.confName);
                reloadSomeDayConf(conference.startTime, conference.eventID - 1);
            } else {
                reloadConfByFirstVisiblePosition();
            }
        } else if ("com.sellelor.uc.action.confAccept".equals(action) || "com.sellelor.uc.action.confUpdate".equals(action) || "com.sellelor.uc.action.confForward".equals(action)) {
            reloadConfByFirstVisiblePosition();
        } else if ("com.sellelor.uc.action.confReject".equals(action) || "com.sellelor.uc.action.confCancel".equals(action)) {
            // An original start time above 0 marks one occurrence (scope 1); otherwise the whole
            // conference is removed (scope 0).
            int type = intent.getLongExtra("extra_ori_start_time", 0) <= 0 ? 0 : 1;
            dealDelConf(conference, type);
        }

    }

    private void reloadConfByFirstVisiblePosition() {
        // The adapter gives the conference at or near the first visible row, so the reload keeps
        // the user's place.
        int firstVisiblePosition = swipeMenuConfListView.getFirstVisiblePosition();
        Conference visibleConf = confCalendarListAdapter.getFirstConfItem(firstVisiblePosition);
        long reloadTimeStamp = 0;
        long reloadEventId = 0;
        if (visibleConf != null) {
            reloadTimeStamp = visibleConf.startTime;
            reloadEventId = visibleConf.eventID - 1;
        }
        // An empty list, or a conference without a start time, falls back to today.
        if (reloadTimeStamp <= 0) {
            reloadTimeStamp = DateUtil.getToday00Time();
        }
        reloadSomeDayConf(reloadTimeStamp, reloadEventId);
    }

    private void dealDelConf(Conference conference, int type) {
        // Removal happens only when the conference counts as cancelled for the viewed user, or
        // their invite state is 2. The day markers are reloaded for the month as well.
        if (conference.isCanceled(getRealUserId()) || conference.getPartInviteState(getRealUserId()) == 2) {
            doConfCalendarTask(EVENT_LOAD_IDS, curCalendarStartTime, curCalendarEndTime);
            confCalendarListAdapter.removeConf(conference, type);
        }
    }

    private void initConfListAndEventIDs(int id, boolean force) {
        // Switching to the same user does nothing unless forced.
        if (shareUserId != id || force) {
            shareUserId = id;
            String userName = MessageHelper.getConfOwnerNameById(getRealUserId());
            // The owner name is compared with the "mine" string to choose between the own-calendar
            // title and the named one.
            String title = userName.equals(MyApplication.getInstance().getString(R.string.mine)) ? mInstance.getString(R.string.my_conferences) : mInstance.getString(R.string.whos_conferences, userName);
            moreConfTV.setText(title);
            // Switching calendars resets the selection to the adapter's start date and the header
            // to its resting position.
            Calendar calendar = calendarViewPagerAdapter.getStartTimeCalendar();
            long nowDateTime = calendar.getTimeInMillis();
            scrollLinearLayout.scrollOrigin();
            curClickDateTime = nowDateTime / 1000;
            calendarViewPagerAdapter.setSelectedDate(nowDateTime);
            // If the pager already shows the start page, onPageSelected will not fire. So the
            // month range is computed here and the markers and list are loaded directly. Otherwise
            // needInitConfList makes onPageSelected do it after the pager moves.
            if (viewPager.getCurrentItem() == calendarViewPagerAdapter.getStartPosition()) {
                long[] queryTime = DateUtil.getCalendarStartEndDates(curYear, curMonth);
                curCalendarStartTime = queryTime[0] / 1000;
                curCalendarEndTime = DateUtil.addDays(queryTime[1] / 1000, 1) - 1;
                LogUtil.i(TAG, " initConfListAndEventIDs.onPageSelected.EVENT_LOAD_IDS");
                doConfCalendarTask(EVENT_LOAD_IDS, new OnTaskFinishListener<ReturnMessage>() {
                    public void onFinish(ReturnMessage returnMessage) {
                        doConfCalendarTask(EVENT_INIT_CONF_LIST, curClickDateTime, (long) 0);
                    }
                }, new Object[]{curCalendarStartTime, curCalendarEndTime});
            } else {
                needInitConfList = true;
                viewPager.setCurrentItem(calendarViewPagerAdapter.getStartPosition());
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        calendarViewPagerAdapter.showNotCurMonthDate();
                    }
                }, 100);
            }
        }
    }

    /**
     * 提示共享用户无效
     */
    private void notifyInvalidShareUser() {
        // Confirming the alert switches back to the own calendar.
        final Contacter contacter = ContacterMgr.getInstance().getContacter(shareUserId);
        LogUtil.i(TAG, " notifyInvalidShareUser-> shareUserId=%d ", shareUserId);
        PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
            getString(R.string.conf_grant_relation_not_exist, contacter.realName),
            mInstance,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initConfListAndEventIDs(0, false);
                }
            }, null, false);
    }

    /**
     * Conference侧滑菜单项点击事件响应接口
     *
     * @param position
     * @param menu
     * @param index
     * @return
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

        // Only menu item 0 (cancel or reject) is handled; false is returned for every item.
        if (index == 0) {// 取消
            Object item = confCalendarListAdapter.getItem(position);
            if (item instanceof Conference) {
                Conference selCont = (Conference) item;
                deleteConfAtDB(selCont);
            }
        }

        return false;
    }

    /**
     * Conference waiting for a cancel or reject; set when the menu is used, read by the dialog
     * callbacks and by onPostExecute, and cleared on success.
     */
    private Conference mDeleteConf;

    private void deleteConfAtDB(Conference conference) {
        if (conference == null) {
            return;
        }
        LogUtil.i(TAG, " deleteConfAtDB-> eventID:" + conference.eventID + ",startTime:" + conference.startTime + ",confName:" + conference.confName);
        mDeleteConf = conference;
        // Conferences owned by the viewed user are cancelled and others are rejected. A single
        // conference gets a plain confirm dialog. A series or an occurrence gets a menu: this
        // occurrence (scope 1), all (scope 0), or nothing.
        if (conference.isOwenConf(getRealUserId())) {
            if (!conference.isRecurrent && conference.parentEventId <= 0) {
                PromptUtil.showAlertMessage(null, mInstance.getString(R.string.conf_cancel_common_msg), mInstance, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCancel(mDeleteConf, 0);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);
            } else {
                List<Integer> items = new ArrayList<Integer>();
                items.add(R.string.conf_period_cancel_this);
                items.add(R.string.conf_period_cancel_all);
                items.add(R.string.msg_cancel_menu_title);
                PromptUtil.showMsgMenu(mInstance.getString(R.string.conf_period_cancel_title), items, mInstance, new OnMenuClickListener() {

                    @Override
                    public void onClick(Dialog dialog, int resId) {
                        if (resId == R.string.conf_period_cancel_this) {
                            startCancel(mDeleteConf, 1);
                        } else if (resId == R.string.conf_period_cancel_all) {
                            startCancel(mDeleteConf, 0);
                        } else if (resId == R.string.msg_cancel_menu_title) {

                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, true);
            }

        } else {
            PromptUtil.showAlertMessage(null,
                mDeleteConf.isRecurrent ? getString(R.string.msg_recurrent_conf_reject_confirm) : getString(R.string.msg_conf_reject_confirm),
                mInstance,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startReject(mDeleteConf);

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);
        }
    }

    private void startCancel(Conference cancelConf, int type) {
        if (cancelConf == null) {
            return;
        }
        // The progress dialog stays until the task's onPostExecute dismisses it; the scope is
        // boxed to the Integer that doInBackground unboxes.
        mDialog = PromptUtil.showProgressMessage(mInstance.getString(R.string.conf_canceling_msg), mInstance, null);
        doConfCalendarTask(EVENT_CANCEL_CONF, cancelConf, type);
    }

    private void startReject(Conference rejectConf) {
        if (rejectConf == null) {
            return;
        }
        mDialog = PromptUtil.showProgressMessage(mInstance.getString(R.string.conf_rejecting_msg), mInstance, null);
        doConfCalendarTask(EVENT_REJECT_CONF, rejectConf);
    }

    /**
     * Wraps one conference in a list so the range check below can be reused.
     */
    private boolean betweenConfList(Conference conf) {
        List<Conference> list = new ArrayList<Conference>();
        list.add(conf);
        return betweenConfList(list);
    }

    /**
     * Checks whether the given conferences' start-time span overlaps the loaded window. The window
     * runs from the earlier of the selected day and the first conference to the last conference,
     * or is open-ended when fewer than 12 are loaded. For a window of 100..500, a span of 50..600
     * matches through the last clause. An empty list matches when the span ends on or after the
     * selected day.
     */
    private boolean betweenConfList(List<Conference> selConfList) {
        if (VerifyUtil.isNullOrEmpty(selConfList)) {
            return false;
        }
        Conference firstConf = selConfList.get(0);
        Conference lastConf = selConfList.get(selConfList.size() - 1);
        if (VerifyUtil.isNullOrEmpty(confCalendarListAdapter.getConfList())) {
            return lastConf.startTime >= curClickDateTime;
        } else {
            long sT = confCalendarListAdapter.getFirstConf().startTime;
            long eT = confCalendarListAdapter.getLastConf().startTime;
            long sT2 = firstConf.startTime;
            long eT2 = lastConf.startTime;
            sT = curClickDateTime < sT ? curClickDateTime : sT;
            eT = confCalendarListAdapter.getConfList().size() < 12 ? Long.MAX_VALUE : eT;
            return (sT2 >= sT && sT2 <= eT)
                || (eT2 >= sT && eT2 <= eT)
                || (sT2 <= sT && eT2 >= eT);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app comes back on a later day, the calendar's start moves to now and both
        // adapters redraw, so the today marker follows the real date.
        if (calendarViewPagerAdapter != null) {
            Calendar startCal = calendarViewPagerAdapter.getStartTimeCalendar();
            long todayTime = DateUtil.getNowTimestamp();
            if (!DateUtil.isSameDayOfMillis(startCal.getTimeInMillis(), todayTime)) {
                // 切换到下一天
                calendarViewPagerAdapter.setStartTime(DateUtil.getNowTimestamp());
                if (confCalendarListAdapter != null) {
                    confCalendarListAdapter.notifyDataSetChanged();
                }
                calendarViewPagerAdapter.notifyDataSetChangedAtCurMonth(curMonth);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Inside a parent activity, the parent handles back.
        if (this.getParent() != null) {
            this.getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN has no break, so it records the gesture start and then falls into the
            // ACTION_MOVE check; other actions return false at once.
            case MotionEvent.ACTION_DOWN:
                atScrollTop = scrollLinearLayout.hasScrollToTop();
                touchStartX = (int) event.getX();
                touchStartY = (int) event.getY();
                scrollTriggered = false;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return false;
        }

        // Once per gesture, if the header was at the top when the touch began, a drag that stays
        // within the touch slop sideways but goes down beyond it restores month view and scrolls
        // the header back. With a slop of 24 px, a move of dx 5, dy 30 triggers.
        if (atScrollTop && !scrollTriggered && Math.abs(event.getX() - touchStartX) < scrollLinearLayout.mTouchSlop) {
            if (event.getY() - touchStartY > scrollLinearLayout.mTouchSlop) {
                scrollTriggered = true;
                calendarViewPagerAdapter.setViewType(0);
                calendarViewPagerAdapter.needAutoRefrshUI();
                scrollLinearLayout.scrollOrigin();
            }
        }
        // false lets the grid and the layout still handle the touch.
        return false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The week strip stays hidden until the header has scrolled past the floating-layer row,
        // e.g. row 3 × 100 px keeps it hidden below t = 300. It is hidden at t = 0 as well.
        if (t == 0 || t < (calendarViewPagerAdapter.getFloatingLayerRow() * itemHeight)) {
            topGridView.setVisibility(View.GONE);
            calendarViewPagerAdapter.setViewType(0);
            lastScrollPosition = 0;
        } else {
            topGridView.setVisibility(View.VISIBLE);
        }
        // On reaching the maximum scroll, the calendar switches to week view once;
        // lastScrollPosition stops repeat calls until the header scrolls back below the threshold.
        if (t == scrollLinearLayout.getMaxUpScrollDis() && lastScrollPosition != t) {
            calendarViewPagerAdapter.setViewType(1);
            lastScrollPosition = t;
            refreshWeekUI(calendarViewPagerAdapter.getSelectedDate());
        }
    }

    /**
     * Gesture state kept between onTouch calls of one touch sequence.
     */
    boolean scrollTriggered;
    boolean atScrollTop;
    int touchStartX;
    int touchStartY;
    /**
     * Last offset at which week view was entered; 0 while the header is low enough to hide the
     * strip.
     */
    int lastScrollPosition;

    /**
     * 可以滑动一定距离结束界面
     */
    @Override
    public boolean isEnableSildingFinishLayout() {
        return true;
    }

    /**
     * 仅左边距可以滑动
     */
    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    /**
     * 开启日历同步
     */
    private void startSyncCalendar(long startQueryTime) {
        LogUtil.i(TAG, "startSyncCalendar-> start.currSyncStartTime=%d", startQueryTime);
        // Only the own calendar is synced; shared calendars return at once.
        if (shareUserId > 0) {
            LogUtil.i(TAG, "startSyncCalendar-> return.shareUserId=%d", shareUserId);
            return;
        }
        long currSyncTriggerTime = DateUtil.getCurrentTimeSeconds();
        // At most one sync per 10 seconds, e.g. a previous trigger at 1000 s skips a call at 1005
        // s but runs one at 1012 s and records it.
        if ((currSyncTriggerTime - preSyncTriggerTime) < 10) {//限制10s内只允许进行一次同步
            LogUtil.i(TAG, "startSyncCalendar-> less than 10s.cancel sync-task.currSyncTriggerTime=%d,preSyncTriggerTime=%d", currSyncTriggerTime, preSyncTriggerTime);
            return;
        }
        preSyncTriggerTime = currSyncTriggerTime;
        preSyncStartTime = startQueryTime;
        CalendarSyncTask calendarSync = new CalendarSyncTask(startQueryTime, true);
        calendarSync.execute(CalendarSyncTask.TRIGGER_GNET_CONF_SYNC);
    }


}
