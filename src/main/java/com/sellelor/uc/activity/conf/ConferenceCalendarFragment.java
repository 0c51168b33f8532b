/*
 * Shows a user's conference calendar as a vertically paged month grid above a pull-to-refresh list
 * of conferences, and keeps the two in step. Every load runs through ConfCalendarTask, an
 * AsyncTask chosen by an EVENT_* type. EVENT_LOAD_IDS fetches the days of the visible month that
 * hold events, so the grid can mark them, and is usually chained to EVENT_INIT_CONF_LIST, which
 * fills the list from a chosen day. Pull gestures page further back or forward. Date taps, month
 * swipes, the today button and conference broadcasts all lead into these tasks, while shareUserId
 * selects whose calendar is shown. Collapsing the layout turns the grid into a floating week row
 * whose selected day follows the list's pinned date header.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.sellelor.uc.activity.BaseFragment;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is itself the listener for button clicks, touches on the calendar headers, pinned
 * list headers, swipe menu items and the collapsing layout's scroll, so all of those callbacks
 * work on the same fields.
 */
public class ConferenceCalendarFragment extends BaseFragment implements
        View.OnClickListener,
    View.OnTouchListener,
    PinnedSectionSwipListView.OnPinnedSectionCreatedListener,
    SwipeMenuListView.OnMenuItemClickListener1,
    ScrollLinearLayout.OnScrollListener {
  private String TAG = ConferenceCalendarFragment.class.getSimpleName();
  /**
   * The task types also serve as keys of currentTaskMap; EVENT_LOAD_IDS loads the days of the
   * shown month that carry events, for the grid markers.
   */
  private static final int EVENT_LOAD_IDS = 1;
  private static final int EVENT_INIT_CONF_LIST = 2;//进入页面或滑动到选择的月份
  private static final int EVENT_PULL_UP = 3;//上拉加载,未来的
  private static final int EVENT_PULL_DOWN = 4;//下拉加载,历史的
  private static final int EVENT_CLICK_SHARE_LIST = 5;//点击共享列表
  private static final int EVENT_REFRESH_SHARE_LIST = 6;//接收到之心更新列表后刷新列表的会议
  private static final int EVENT_CANCEL_CONF = 7;//取消或删除会议
  private static final int EVENT_REJECT_CONF = 8;//拒绝会议
  private static final int EVENT_INIT_SHARE_LIST = 9;

  /**
   * Shared instance handed out by getInstance; it is created lazily and never cleared in this
   * class.
   */
  private static ConferenceCalendarFragment mConferenceCalendarFragment = null;

  private View view;

  /** 日程重要事件提醒ListView */
  private PullToRefreshListView pullToRefreshListView;
  //日程列表数据适配器
  private ConfCalendarListAdapter confCalendarListAdapter;

  // topGridView上面显示的日期
  private GridView topGridView;
  private CalendarViewPagerAdapter calendarViewPagerAdapter;

  private RelativeLayout titleRLayout;
  private RelativeLayout titleActionBar;

  private TextView year_month; //当前年月

  private ImageView todayIV; //跳转到今天的按钮

  private PinnedSectionSwipListView swipeMenuConfListView;

  private TextView moreConfTV; //我的会议

  /** 上下滑动的父容器*/
  private ScrollLinearLayout scrollLinearLayout;
  private VerticalViewPager viewPager; //可以上下滑动的viewpager

  private ViewGroup nonConfLayout;
  private View emptyLy; // emptyView

  private LinearLayout shareListLayout;

  private PopupWindow pWin;
  private ListView popLV;

  private Calendar startDate;

  private ImageView backIV;

  private ImageView addConferenceBtn;

  private ImageButton mShareIv;

  /** 是否点了今天 */
  private boolean clickTodayFlag;

  private List<Contacter> mShareUserList;
  private ConfShareAdapter confShareAdapter;

  /**
   * 0 means the logged-in user's own calendar; a positive value is the id of a user whose calendar
   * is shared, and it is passed to every load, cancel and reject call.
   */
  private int shareUserId = 0; //共享用户ID
  
  private boolean hasMeasureHeight; //是否已经计算过高度
  
  /**
   * Set whenever a task is actually launched; the login-success broadcast reads it to start the
   * first load only if none ran before.
   */
  private boolean hasInit;
  /** 日历每行的高度 */
  private int itemHeight;
  /**
   * Captured on ACTION_DOWN, so the whole gesture is judged by the collapse state at its start.
   */
  boolean scrolledToTop;
  private Context mInstance;
  /**
   * Set when a page switch is requested, so the next onPageSelected loads the conference list as
   * well as the event days.
   */
  private boolean needInitConfList;
  /** 点击的日期的凌晨0点时间戳 */
  private long curClickDateTime = 0;

  /**
   * Month shown by the pager, in Calendar.YEAR and 0-based Calendar.MONTH values, updated in
   * onPageSelected.
   */
  private int curYear;
  private int curMonth;
  /**
   * Time range in seconds covered by the visible month grid, used as the bounds for
   * EVENT_LOAD_IDS.
   */
  private long curCalendarStartTime = 0;
  private long curCalendarEndTime = 0;
  /**
   * Holds at most one task per type; only plain EVENT_LOAD_IDS runs are put here (see
   * onPreExecute), so only those can be cancelled by a newer request.
   */
  private Map<Integer, ConfCalendarTask> currentTaskMap = new HashMap<Integer, ConfCalendarTask>();
  private Dialog mDialog;
  /**
   * Seconds; startSyncCalendar drops any trigger that comes less than 10 seconds after this one.
   */
  private long preSyncTriggerTime = 0; //记录上一次触发同步的时间，隔一段时间才触发一次
  private long preSyncStartTime = 0; //记录上一次触发同步的首次查询时间
  /**
   * Kept across the confirm dialog and the background cancel or reject, so onPostExecute knows
   * which conference to mark and remove.
   */
  private Conference mDeleteConf; //待删除的会议对象

  private BroadcastReceiver mReceiver;

  private LinearLayout top_ll;

  /**
   * Returns the same fragment on every call once it has been created.
   */
  public static ConferenceCalendarFragment getInstance() {
    if (mConferenceCalendarFragment == null) {
      mConferenceCalendarFragment = new ConferenceCalendarFragment();
    }
    return mConferenceCalendarFragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    // Order matters: initView creates the views and adapters that initListener wires up and
    // initData reads, and the receiver is registered last, once those fields exist.
    view = inflater.inflate(R.layout.conf_calendar, container, false);
    mInstance = getActivity();
    initView(view, inflater);
    initListener();
    initData();
    registerConfReceiver();
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  private void initData() {
    // Opens the shared user's calendar when extra_share_id is passed, else the own calendar (0);
    // forceRefresh makes the load run even though shareUserId already equals 0.
    int sId = 0;
    if (getArguments() != null) {
      sId = getArguments().getInt("extra_share_id", 0);
    }
    initConfListAndEventIDs(sId, true);
  }

  private void initView(View v, LayoutInflater inflater) {
    backIV = (ImageView) v.findViewById(R.id.common_back_btn);
    backIV.setVisibility(View.GONE);
    backIV.setOnClickListener(this);
    // initPage must run before setEmptyView below, because pullToRefreshListView is looked up
    // there.
    initPage(v);
    moreConfTV = (TextView) v.findViewById(R.id.more_conf_list);
    moreConfTV.setText(getString(R.string.my_conferences));

    addConferenceBtn = (ImageView) v.findViewById(R.id.add_conference_btn);

    // Hides the add button when the login user's config forbids conferences; with no user or no
    // config the button stays visible.
    UserInfo user = MyApplication.getInstance().getLoginUser();
    if (user != null && user.config != null) {
      if (!user.config.canUseConf()) {
        addConferenceBtn.setVisibility(View.GONE);
      }
    }

    mShareIv = (ImageButton) v.findViewById(R.id.share_conf_iv);
    titleRLayout = (RelativeLayout) v.findViewById(R.id.more_conf_rl);

    // The empty view is inflated without a parent and handed to the list, which shows it when it
    // has no rows.
    nonConfLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.conf_list_non, null);
    emptyLy = nonConfLayout.findViewById(R.id.empty_ly);
    pullToRefreshListView.setEmptyView(nonConfLayout);
  }

  private void initListener() {
    addConferenceBtn.setOnClickListener(this);
    moreConfTV.setOnClickListener(this);
    mShareIv.setOnClickListener(this);

    //监听下拉上拉（其实都在屏幕下方）
    pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pulling down asks for older conferences, anchored at the first loaded conference's start
        // time and event id; with an empty list it falls back to the clicked day and id 0.
        Conference firstConf = confCalendarListAdapter.getFirstConf();
        long timeStamp = curClickDateTime;
        long eventId = 0L;
        if (firstConf != null) {
          timeStamp = firstConf.startTime;
          eventId = firstConf.eventID;
          
        } 
        doConfCalendarTask(EVENT_PULL_DOWN, timeStamp, eventId);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pulling up mirrors this with the last loaded conference and asks for later conferences.
        Conference lastConf = confCalendarListAdapter.getLastConf();
        long timeStamp = curClickDateTime;
        long eventId = 0L;
        if (lastConf != null) {
          timeStamp = lastConf.startTime;
          eventId = lastConf.eventID;
        } 
        doConfCalendarTask(EVENT_PULL_UP, timeStamp, eventId);
      }
    });

    swipeMenuConfListView.setOnMenuItemClickListener(this);
    //加载点击事件
    swipeMenuConfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        // Header rows shift ListView positions, so the adapter index is the position minus the
        // header count; date header items are not Conference objects and are ignored.
        int realPosition = position - swipeMenuConfListView.getHeaderViewsCount();
        Object data = confCalendarListAdapter.getItem(realPosition);
        if (data instanceof Conference) {
          Conference item = (Conference) data;
          //周期性会议需传递此实例的开始时间
          long specConfTime = item.isRecurrent ? item.startTime : 0L;
          ConferenceMgrImpl.getInstance().showConfMsg(mInstance, shareUserId, specConfTime, item.eventID);
        }
      }
    });

  }

  private void unRegisterReceiver() {
    if (mReceiver != null) {
      BroadcastUtil.unregisterReceiver(mReceiver);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unRegisterReceiver();
    LogUtil.i(TAG, "onDestroy");
  }

  private void initPage(View view) {
    scrollLinearLayout = (ScrollLinearLayout) view.findViewById(R.id.scrollLinearLayout);
    scrollLinearLayout.setOnScrollListener(this);

    titleActionBar = (RelativeLayout) view.findViewById(R.id.conf_title_bar);

    year_month = (TextView) view.findViewById(R.id.year_month);
    topGridView = (GridView) view.findViewById(R.id.grid_view);
    topGridView.setOnTouchListener(this);
    // Items of the floating week grid are day start times in milliseconds. The selection is
    // redrawn at once, and if that day has events the list reloads from it in seconds, e.g.
    // 86,400,000 ms becomes 86,400 s. Clearing change keeps onPinnedCreate from moving the
    // calendar while the list jumps to the tapped day.
    topGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点日期后上方列表需要滑动到事件位置
        change = false;

        long startTime = (Long) parent.getAdapter().getItem(position);
        //刷新UI即时响应，并取出缓存事件
        calendarViewPagerAdapter.refreshSelectedDateUI(startTime);
        LogUtil.i(TAG, " topGridView.setOnItemClickListener.startTime = %d", startTime);

        //如果是空白日期，点击无响应
        if (calendarViewPagerAdapter.existEvents(startTime)) {
          curClickDateTime = startTime / 1000;
    
          doConfCalendarTask(EVENT_INIT_CONF_LIST, curClickDateTime, 0L);
        } else {
          PromptUtil.alertMessage(titleRLayout, getString(R.string.no_conference_3));
          LogUtil.w(TAG, " topGridView.setOnItemClickListener.no_conference");
        }
      }
    });

    top_ll = (LinearLayout) view.findViewById(R.id.top_ll);
    top_ll.setClickable(true);
    top_ll.setOnTouchListener(this);

    todayIV = (ImageView) view.findViewById(R.id.conf_calendar_today);
    todayIV.setOnClickListener(this);

    //上下滑动的日历总视图
    viewPager = (VerticalViewPager) view.findViewById(R.id.view_pager);
    // The layout needs the pager to decide how far it may collapse; the adapter gets the floating
    // grid so it can mirror the selected week there.
    scrollLinearLayout.view = viewPager;
    calendarViewPagerAdapter = new CalendarViewPagerAdapter(mInstance);
    calendarViewPagerAdapter.setFloatView(topGridView);//顶部窗体日历
    startDate = calendarViewPagerAdapter.getStartTimeCalendar();//初始头部窗体日历
    // Day cells of the month pages report millisecond start times; days without events only show a
    // prompt.
    calendarViewPagerAdapter.setOnCalendarClickListener(new CalendarViewPagerAdapter.OnCalendarClickListener() {

      @Override
      public void onClick(View v, long startTime) {
        //点日期后上方列表需要滑动到事件位置
        change = false;
        LogUtil.i(TAG, " calendarViewPagerAdapter.setOnCalendarClickListener.onclick.startTime = %d", startTime);

        //如果是空白日期，点击无响应
        if (calendarViewPagerAdapter.existEvents(startTime)) {
          doConfCalendarTask(EVENT_INIT_CONF_LIST, startTime / 1000, 0L);
        } else {
          PromptUtil.alertMessage(titleRLayout, getString(R.string.no_conference_3));
          LogUtil.w(TAG, " calendarViewPagerAdapter.setOnCalendarClickListener.onclick.no_conference");
        }
      }
    });

    viewPager.setAdapter(calendarViewPagerAdapter);
    // The adapter keeps a back reference to the pager it is set on.
    calendarViewPagerAdapter.verticalViewPager = viewPager;
    //下面是列表的显示，事件日期 事件列表
    pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView);

    // 每个item的高度
    itemHeight = viewPager.getSpeciaHeight() / 6;
    //列表的适配器
    confCalendarListAdapter = new ConfCalendarListAdapter(mInstance, R.layout.conf_calendar_listview_content_item);
    pullToRefreshListView.setAdapter(confCalendarListAdapter);

    viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
      // selectedPage is the last page chosen; settledPage is the page that was selected at the
      // latest non-idle scroll state.
      int selectedPage, settledPage;
      SimpleDateFormat format = new SimpleDateFormat("yyyy/MM", Locale.getDefault());

      @Override
      public void onPageSelected(int position) {
        // Each selected page updates the yyyy/MM title, tells the list adapter the month and
        // recomputes the grid's range in seconds, whose end is pushed to the last second of the
        // final grid day.
        selectedPage = position;
        Calendar calendar = calendarViewPagerAdapter.getCurrentTime(position);
        year_month.setText(format.format(calendar.getTime()));

        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);
        confCalendarListAdapter.curYear = curYear;
        confCalendarListAdapter.curMonth = curMonth;
        //直接定位点
        long[] dates = DateUtil.getCalendarStartEndDates(curYear, curMonth);
        // The dates come in milliseconds and become seconds; e.g. an end of 86,400,000 ms becomes
        // 86,400 s, and if addDays adds one day of seconds, that gives 172,800 − 1 = 172,799 s.
        curCalendarStartTime = dates[0] / 1000;
        curCalendarEndTime = dates[1] / 1000;
        //加载该月事件日期，便于月视图的组件下标出来
        curCalendarEndTime = DateUtil.addDays(curCalendarEndTime, 1) - 1;//当月最后一天时间往前加1天，取最后一天星期中的23:59:59
        LogUtil.i(TAG, " setOnPageChangeListener.onPageSelected.EVENT_LOAD_IDS");
        // Only the selection that follows a page change requested by initConfListAndEventIDs also
        // loads the list; ordinary swipes refresh only the event markers.
        if (needInitConfList) {
          //月份滚动，加载日历事件ID，加载完后自动回调加载会议列表
          needInitConfList = false;
          doConfCalendarTask(EVENT_LOAD_IDS, new OnTaskFinishListener<ReturnMessage>() {

            @Override
            public void onFinish(ReturnMessage returnMessage) {
              //加载会议列表
              doConfCalendarTask(EVENT_INIT_CONF_LIST, curClickDateTime, 0L);
            }
          }, curCalendarStartTime, curCalendarEndTime); 
        } else {
          //只加载日历事件ID
          doConfCalendarTask(EVENT_LOAD_IDS, curCalendarStartTime, curCalendarEndTime);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        //防止快速滑动，因为只有和当前选择页相同才刷新；0为静止状态
        if (state != 0) {
          // During a swipe, days outside the month are hidden; at rest they come back only if no
          // other page was chosen after the last moving state, so a fast fling does not show the
          // days of a page that was passed.
          calendarViewPagerAdapter.hideNotCurMonthDate();
          //当然是当前页
          settledPage = selectedPage;
        } else if (selectedPage == settledPage) {
          calendarViewPagerAdapter.showNotCurMonthDate();
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
    });
    // The pull-to-refresh wrapper's inner list is the pinned-section swipe list; menus and
    // pinned-header callbacks are attached to it, not to the wrapper.
    swipeMenuConfListView = (PinnedSectionSwipListView) pullToRefreshListView.getRefreshableView();
    //成为PIN时的监听，粘性时间的算法
    swipeMenuConfListView.setOnPinnedSectionCreatedListener(this);

    ListViewSwipeMenuCreate swipeMenuCreate = new ListViewSwipeMenuCreate(mInstance);
    swipeMenuConfListView.setMenuCreator(swipeMenuCreate);
    //控制上下滑动
    swipeMenuConfListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // Any list scroll turns header-driven calendar updates in onPinnedCreate back on.
        change = true;
      }
    });
  }

  /**
   * Sizes the list so that, with the calendar collapsed by maxUpScrollDis, it fills the rest of
   * the screen; it runs once, from the first EVENT_INIT_CONF_LIST result.
   */
  private void measureHeight() {
    // 高度计算 必须要测量一下
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.findViewById(R.id.content).measure(widthMeasureSpec, heightMeasureSpec);
    top_ll.measure(widthMeasureSpec, heightMeasureSpec);
    titleActionBar.measure(widthMeasureSpec, heightMeasureSpec);
    // itemHeight is one sixth of the grid height; the layout may collapse by the grid minus two
    // rows, so two rows stay visible. E.g. a 600 px grid has 100 px rows and may collapse by 400
    // px.
    int upH = viewPager.getSpeciaHeight() - itemHeight * 2; //提前两个呼吸格子结束
    scrollLinearLayout.setMaxUpScrollDis(upH);

    int boundaryHeight = top_ll.getMeasuredHeight() + viewPager.getSpeciaHeight() + titleActionBar.getMeasuredHeight();//光呼吸到最大处之后结束的高度
    scrollLinearLayout.setBoundary(boundaryHeight);
    // List height = screen height − (top bar + full grid + title bar) + collapse distance − 20 dp;
    // e.g. 1920 − 1000 + 400 − 60 = 1320 px when 20 dp is 60 px.
    int scrollViewHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() - boundaryHeight + scrollLinearLayout.getMaxUpScrollDis() - DimenUtil.dp2px(20);
    pullToRefreshListView.getLayoutParams().height = scrollViewHeight;
    // When the activity is hosted inside a parent activity, another 49 dp is taken off the list.
    if (getActivity().getParent() != null) {
      pullToRefreshListView.getLayoutParams().height -= DimenUtil.dp2px(49);
      backIV.setVisibility(View.GONE);
    }
    // Setting the same params object again makes the list lay out with the changed height.
    pullToRefreshListView.setLayoutParams(pullToRefreshListView.getLayoutParams());
  }

  /**
   * True after a list scroll, false after a date tap; it gates the calendar updates that come from
   * pinned headers.
   */
  private boolean change;

  /**
   * Date header rows hold Long start times in milliseconds; when one becomes pinned it moves the
   * calendar's selected day, but only while change is set. Positions among the header views are
   * ignored.
   */
  @Override
  public void onPinnedCreate(int position) {
    int realPosition = position - swipeMenuConfListView.getHeaderViewsCount();
    if (realPosition < 0) {
      return;
    }
    Object obj = confCalendarListAdapter.getItem(realPosition);
    //当head变化时，顶部日历组件的刷新周变换
    if (obj instanceof Long && change) {
      refreshWeekUI((Long) obj);
    }
  }

  /**
   * Nothing happens while the floating week row is hidden. A day in the current month is selected,
   * using the boolean form when the week grid does not hold it; a day in another month first moves
   * the pager by the month difference, e.g. shown month 3 and target month 5 of the same year move
   * two pages forward.
   */
  private void refreshWeekUI(long startTime) {
    if (topGridView.getVisibility() == View.GONE) {
      return;
    }
    CalendarViewPagerAdapter.MyCalendar.CalendarAdapter adapter =
        (CalendarViewPagerAdapter.MyCalendar.CalendarAdapter) topGridView.getAdapter();

    if (calendarViewPagerAdapter.containsAtCurMonth(startTime)) {
      if (adapter.contains(startTime)) {
        calendarViewPagerAdapter.refreshSelectedDateUI(startTime);
      } else {

        calendarViewPagerAdapter.refreshSelectedDateUI(startTime,true);
      }
    } else {

      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(startTime);

      int currentItem = viewPager.getCurrentItem();
      int count = DateUtil.diffMonths(curYear, curMonth, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
      viewPager.setCurrentItem(currentItem + count);

      calendarViewPagerAdapter.refreshSelectedDateUI(startTime,true);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.conf_calendar_today: {
        // Today reloads the month and the list at today's midnight; the flag makes the next
        // EVENT_LOAD_IDS result warn when today has no events.
        clickTodayFlag = true;
        long todayTime00 = DateUtil.getToday00Time();//当天00:00:00的时间戳
        LogUtil.i(TAG, " onClick-> click today.reloadSomeDayConf.secondTimeStamp=%d", todayTime00);
        reloadSomeDayConf(todayTime00, 0);
      }
        break;
      // The new conference is created for the calendar currently shown, passed as extra_share_id.
      case R.id.add_conference_btn: {

        Intent intent = new Intent();
        intent.putExtra("extra_share_id", shareUserId);
        intent.setClass(mInstance, AddConferenceActivity.class);
        startActivity(intent);
      }
        break;
      case R.id.common_back_btn:
        break;
      // Both the share icon and the title open the shared-calendar list, which is first reread in
      // the background.
      case R.id.share_conf_iv:
      case R.id.more_conf_list:
        showPopUpWindow();
        break;
    }
  }


  /**
   * Jumps the pager to the month of secondTimeStamp (seconds), restores month view, selects the
   * day, then reloads the markers and afterwards the list from that day with eventId as the second
   * query value. A timestamp of 0 or less keeps the start page.
   */
  private void reloadSomeDayConf(long secondTimeStamp, long eventId) {
    //定位顶部日历的焦点同月快速定位
    Calendar calendar = Calendar.getInstance();
    calendar.set(curYear, curMonth, 1);
    // The page offset is the month difference from the adapter's start month, e.g. a start in
    // March and a target in June give start position + 3.
    int currentItem = secondTimeStamp > 0 ?
        DateUtil.diffMonths(calendarViewPagerAdapter.getStartTimeCalendar().getTimeInMillis(),
            secondTimeStamp * 1000) : 0;
    viewPager.setCurrentItem(calendarViewPagerAdapter.getStartPosition() + currentItem);
    // Runs 100 ms after the page change, so the outer days are shown once the pager has moved.
    viewPager.postDelayed(new Runnable() {
      @Override
      public void run() {
        //显示非当前月的日期
        calendarViewPagerAdapter.showNotCurMonthDate();
      }
    }, 100);
    scrollLinearLayout.scrollOrigin();//滑动到原点才刷新同月指定日的月历

    // 0: 月视图
    calendarViewPagerAdapter.setViewType(0);
    calendarViewPagerAdapter.refreshSelectedDateUI(secondTimeStamp * 1000);

    curClickDateTime = secondTimeStamp;

    //加载日历事件,加载完后自动回调加载刷新会议列表
    LogUtil.i(TAG, " reloadSomeDayConf.EVENT_LOAD_IDS");
    // This call resolves to the listener overload, whose task is never registered, so later loads
    // cannot cancel it before the list load is chained.
    doConfCalendarTask(EVENT_LOAD_IDS, new OnTaskFinishListener<ReturnMessage>() {
      @Override
      public void onFinish(ReturnMessage returnMessage) {
        doConfCalendarTask(EVENT_INIT_CONF_LIST, secondTimeStamp, eventId); 
      }
    }, curCalendarStartTime, curCalendarEndTime);

  }

  private void showPopUpWindow() {

    // The popup opens only after EVENT_CLICK_SHARE_LIST has read the share users from local
    // storage and found some.
    doConfCalendarTask(EVENT_CLICK_SHARE_LIST);
  }

  /**
   * Proceeds only when getLoginUser is non-null. It always cancels any registered task of the same
   * type first. Time and id arguments must be boxed Longs (note 0L), because doInBackground casts
   * them with (Long).
   */
  private void doConfCalendarTask(int eventType, Object... datas) {
    if (MyApplication.getInstance().getLoginUser() != null) {
      hasInit = true;
      cancelCurTask(eventType);
      ConfCalendarTask task = new ConfCalendarTask(mInstance, eventType);
      task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, datas);
    }
  }

  /**
   * Unlike the other overload, this one checks isLogin and skips cancelling when a listener is
   * given; the listener is called from onPostExecute on the UI thread.
   */
  private void doConfCalendarTask(int eventType, OnTaskFinishListener<ReturnMessage> onTaskFinishListener, Object... datas) {
    if (MyApplication.getInstance().isLogin()) {
      hasInit = true;
      if (onTaskFinishListener == null) {
        cancelCurTask(eventType);
      }
      ConfCalendarTask task = new ConfCalendarTask(mInstance, eventType, onTaskFinishListener);
      task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, datas);
    }
  }

  /**
   * cancel(true) interrupts the running background call and keeps onPostExecute from running, so
   * the replaced load's result never reaches the calendar.
   */
  private void cancelCurTask(int eventType) {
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

  private void putCurTask(int eventType, ConfCalendarTask task) {
    currentTaskMap.put(eventType, task);
  }

  /**
   * Called when an EVENT_LOAD_IDS task finishes; it drops whatever task is registered for that
   * type.
   */
  private void removeCurTask(int eventType) {
    if (!VerifyUtil.isNullOrEmpty(currentTaskMap)) {
      if (currentTaskMap.containsKey(eventType)) {
        currentTaskMap.remove(eventType);
      }
    }
  }

  /**
   * Start point of the current gesture on the calendar headers, and whether this gesture has
   * already restored the layout.
   */
  int touchDownX, touchDownY;
  boolean dragTriggered;


  /**
   * ACTION_DOWN falls through into ACTION_MOVE, so both reach the drag test, and other actions
   * return early. A drag counts when the layout was collapsed at touch-down and the finger moved
   * down more than touch slop and sideways less; it fires once per gesture. Returning false leaves
   * the event to the view, so grid taps still work.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        scrolledToTop = scrollLinearLayout.hasScrollToTop();
        touchDownX = (int) event.getX();
        touchDownY = (int) event.getY();
        dragTriggered = false;
      }

      case MotionEvent.ACTION_MOVE: {
      }
      break;
      default:
        return false;
    }

    //处理下拉
    if (scrolledToTop
        && !dragTriggered
        && Math.abs(event.getX() - touchDownX) < scrollLinearLayout.mTouchSlop
        && event.getY() - touchDownY > scrollLinearLayout.mTouchSlop) {
      dragTriggered = true;
      factToTopAndRefreshWeekUI();
    }

    return false;
  }

  /**立即恢复到顶部，并刷新顶部周日历*/
  private void factToTopAndRefreshWeekUI() {
    // The adapter is switched to month view and flagged to refresh itself before the layout
    // returns to origin.
    calendarViewPagerAdapter.setViewType(0);
    calendarViewPagerAdapter.needAutoRefrshUI();
    scrollLinearLayout.scrollOrigin();
  }

  /**
   * Offset at which week view was last entered, so staying at full collapse switches only once;
   * reset to 0 when the floating row hides.
   */
  int lastScrollOffset;

  /**
   * The floating week row stays hidden until the collapse passes the adapter's floating rows, e.g.
   * with 3 rows of 100 px it hides below 300 px. At full collapse the view switches to week mode
   * and the row follows the selected date.
   */
  @Override
  public void onScrollChanged(int curScrollX, int curScrollY, int lastScrollX, int lastScrollY) {
    //控制顶部日历出现和隐藏，总高度fh
    if (curScrollY == 0 || curScrollY < calendarViewPagerAdapter.getFloatingLayerRow() * itemHeight) {
      topGridView.setVisibility(View.GONE);
      calendarViewPagerAdapter.setViewType(0);
      lastScrollOffset = 0;
    } else {
      topGridView.setVisibility(View.VISIBLE);
    }

    if (curScrollY == scrollLinearLayout.getMaxUpScrollDis() && lastScrollOffset != curScrollY) {
      //滚动到了最底部，切换为周视图(1)
      calendarViewPagerAdapter.setViewType(1);
      lastScrollOffset = curScrollY;

      refreshWeekUI(calendarViewPagerAdapter.getSelectedDate());
    }
  }

  /**
   * The share id when another user's calendar is shown, otherwise the logged-in user's id; used
   * for ownership and state checks and for the event-day query.
   */
  private int getRealUserId() {
    return shareUserId > 0 ? shareUserId : MyApplication.getInstance().getAppUserId();
  }

  /**
   * Unregisters any earlier receiver first, so calling it again leaves a single receiver. Share
   * create and cancel reload the share list, reconnect fetches server changes, login success
   * starts the first load if none has run, and the conference actions registered through
   * BroadcastUtil go to dealConfMsgReceiver.
   */
  private void registerConfReceiver() {
    unRegisterReceiver();
    mReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i(TAG, "onReceive -> receive conf broadcast msg.action = %s", action);
        if ("com.sellelor.uc.action.confshare.create".equals(action)) {
          doConfCalendarTask(EVENT_REFRESH_SHARE_LIST);//刷新共享列表
        } else if ("com.sellelor.uc.action.confshare.cancel".equals(action)) {
          doConfCalendarTask(EVENT_REFRESH_SHARE_LIST);//刷新共享列表
        } else if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(action)) {
          refreshForReconnect();
        } else if ("com.sellelor.uc.action.sdk.login.success".equals(intent.getAction())) {
          if (!hasInit) {
            // hasInit is set before the task is started, so a repeated login broadcast does not
            // start a second load.
            hasInit = true;
            doConfCalendarTask(EVENT_LOAD_IDS, new OnTaskFinishListener<ReturnMessage>() {
              @Override
              public void onFinish(ReturnMessage result) {
                //加载会议列表
                doConfCalendarTask(EVENT_INIT_CONF_LIST, curClickDateTime, 0L);
              }
            }, curCalendarStartTime, curCalendarEndTime);
          }
        } else {
          dealConfMsgReceiver(intent);
        }
      }
    };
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
   * Fetches the conferences changed on the server and reads the share list from the server again;
   * the list reloads only if changes came back.
   */
  private void refreshForReconnect() {
    //重连后立即拉取变更会议，然后重新加载会议列表
    requestChangedConf();
    doConfCalendarTask(EVENT_INIT_SHARE_LIST);
  }

  /**
   * 服务器变更的会议
   *
   */
  private void requestChangedConf() {
    // The body is the list of changed conferences; a failed, null or empty answer leaves the view
    // as it is, otherwise the list reloads around its first visible conference.
    RequestChangedConfTask task = new RequestChangedConfTask(new OnTaskFinishListener<ReturnMessage>() {

      @Override
      public void onFinish(ReturnMessage result) {
        if (result == null || !result.isSuccessFul() || result.body == null) {
          return;
        }
        if (VerifyUtil.isNullOrEmpty((List<?>) result.body)) {
          return;
        }

        reloadConfByFirstVisiblePosition();
        LogUtil.i(TAG, " RequestChangedConfTask.onFinish.reloadConfByFirstVisiblePosition");
      }
    }, shareUserId);
    task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
  }

  /**
   * Broadcasts without extra_conference are ignored. An invite with eventSource 0 that the shown
   * user hosts jumps to that conference's day; other invites, accepts, updates and forwards reload
   * around the first visible row; rejects and cancels remove the row.
   */
  private void dealConfMsgReceiver(Intent intent) {
    Conference conference = (Conference) intent.getSerializableExtra("extra_conference");
    if (conference == null) {
      return;
    }
    String action = intent.getAction();

    if ("com.sellelor.uc.action.confInvite".equals(action)) {
      if (conference.eventSource == 0 && conference.hosterID == getRealUserId()) {
        LogUtil.i(TAG, " dealConfMsgReceiver-> receive host-conf,reloadSomeDayConf.secondTimeStamp=%d,confName=%s", conference.startTime, conference.confName);
        // eventID − 1 is passed as the id value, the same way reloadConfByFirstVisiblePosition
        // passes it.
        reloadSomeDayConf(conference.startTime, conference.eventID - 1);
      } else {
        reloadConfByFirstVisiblePosition();
      }
    } else if ("com.sellelor.uc.action.confAccept".equals(action)
        || "com.sellelor.uc.action.confUpdate".equals(action)
        || "com.sellelor.uc.action.confForward".equals(action)) {
      reloadConfByFirstVisiblePosition();
    } else if ("com.sellelor.uc.action.confReject".equals(action)
        || "com.sellelor.uc.action.confCancel".equals(action)) {
      // A positive extra_ori_start_time marks a single occurrence (cancelType 1); a missing or
      // zero value means the whole conference (0).
      long oriStartTime = intent.getLongExtra("extra_ori_start_time", 0l);
      int cancelType = oriStartTime <= 0 ? 0 : 1;
      dealDelConf(conference, cancelType);
    }
  }

  /**
   * Reloads from the conference the adapter gives for the first visible position, passing its id
   * minus one; with none, or with a start time of 0 or less, it uses today's midnight and id 0.
   */
  private void reloadConfByFirstVisiblePosition() {
    long selectedTime = 0;
    long eventId = 0;
    int firstPos = swipeMenuConfListView.getFirstVisiblePosition();
    Conference firstVisibleConf = confCalendarListAdapter.getFirstConfItem(firstPos);
    if (firstVisibleConf != null) {
      selectedTime = firstVisibleConf.startTime;
      eventId = firstVisibleConf.eventID - 1;
    }
    if (selectedTime <= 0) {
      selectedTime = DateUtil.getToday00Time();//当天00:00:00的时间戳
    }
    reloadSomeDayConf(selectedTime, eventId);
  }

  /**处理删除会议及移除会议列表对应每一项
   * @param conference
   * @param cancelType 0-取消所有的；1-取消本次的
   */
  private void dealDelConf(Conference conference, int cancelType) {
    // Acts only if the conference is now cancelled for the shown user or its invite state is 2; it
    // then refreshes the month's event days and removes the matching rows according to cancelType.
    if (conference.isCanceled(getRealUserId()) || conference.getPartInviteState(getRealUserId()) == 2) {
      //更新日历事件ID，为了日历点阵
      doConfCalendarTask(EVENT_LOAD_IDS, curCalendarStartTime, curCalendarEndTime);
      confCalendarListAdapter.removeConf(conference, cancelType);
    }
  }

  /**加载IDS和初次首页加载会议列表，forceRefresh时无需判重
   */
  private void initConfListAndEventIDs(int shareUserId, boolean forceRefresh) {
    // Switching to the same user does nothing unless forced. The title reads "my conferences" when
    // the owner name resolves to the mine string, and names the owner otherwise.
    if (this.shareUserId == shareUserId && !forceRefresh) {
      return;
    }
    this.shareUserId = shareUserId;

    //对应共享ID显示对应用户名字
    String nickName = MessageHelper.getConfOwnerNameById(getRealUserId());
    
    String moreConf = null;
    if (nickName.equals(MyApplication.getInstance().getString(R.string.mine))) {
      moreConf = mInstance.getString(R.string.my_conferences);
    } else {
      moreConf = mInstance.getString(R.string.whos_conferences, nickName);
    }
    moreConfTV.setText(moreConf);

    //进入页面默认当前时间
    Calendar calendar = calendarViewPagerAdapter.getStartTimeCalendar();//初始头部窗体日历
    long startTime = calendar.getTimeInMillis();

    // Returns the layout to origin and resets the selected day and the list anchor to the
    // adapter's start day, kept in seconds for the list.
    scrollLinearLayout.scrollOrigin();
    curClickDateTime = startTime / 1000;  //初始化当前列表时间
    calendarViewPagerAdapter.setSelectedDate(startTime);  //当前选择重置
    // If the pager already sits on the start page, no onPageSelected will follow, so the month
    // range is computed and loaded here; otherwise moving the pager fires onPageSelected, which
    // sees needInitConfList and loads both.
    if (viewPager.getCurrentItem() == calendarViewPagerAdapter.getStartPosition()) {
      long[] dates = DateUtil.getCalendarStartEndDates(curYear, curMonth);
      curCalendarStartTime = dates[0] / 1000;
      curCalendarEndTime = dates[1] / 1000;
      //加载该月事件日期，便于月视图的组件下标出来

      curCalendarEndTime = DateUtil.addDays(curCalendarEndTime, 1) - 1;//当月最后一天时间往前加1天，取最后一天星期中的23:59:59
      LogUtil.i(TAG, " initConfListAndEventIDs.onPageSelected.EVENT_LOAD_IDS");
      //加载IDS，加载完后加载会议列表
      doConfCalendarTask(EVENT_LOAD_IDS, new OnTaskFinishListener<ReturnMessage>() {
        @Override
        public void onFinish(ReturnMessage returnMessage) {
          doConfCalendarTask(EVENT_INIT_CONF_LIST, curClickDateTime, 0L);
        }
      }, curCalendarStartTime, curCalendarEndTime);
      
    } else {
      //切换页后在onPageSelected中加载会议列表
      needInitConfList = true;
      viewPager.setCurrentItem(calendarViewPagerAdapter.getStartPosition());

      viewPager.postDelayed(new Runnable() {
        @Override
        public void run() {
          //显示非当前月的日期
          calendarViewPagerAdapter.showNotCurMonthDate();
        }
      }, 100);
    }

  }

  /**
   * 通知共享用户无效
   */
  private void notifyInvalidShareUser() {
    // Tells the user the shared calendar is no longer granted and, once confirmed, switches back
    // to the own calendar (id 0).
    Contacter user = ContacterMgr.getInstance().getContacter(shareUserId);
    LogUtil.i(TAG, " notifyInvalidShareUser-> shareUserId=%d ", shareUserId);
    PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
        getString(R.string.conf_grant_relation_not_exist, user.realName), mInstance, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            initConfListAndEventIDs(0, false);
          }
        }, null, false);
  }

  /**
   * Swipe menu index 0 starts deleting the swiped conference; date items fail the type check and
   * are skipped.
   */
  @Override
  public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
    if (index == 0) {
      Object data = confCalendarListAdapter.getItem(position);
      if (data instanceof Conference) {
        //删除本条消息
        deleteConfAtDB((Conference) data);
      }
    }
    return false;
  }

  /**
   * 删除会议
   * @param conference
   */
  private void deleteConfAtDB(Conference conference) {
    if (conference == null) {
      return;
    }
    LogUtil.i(TAG, " deleteConfAtDB-> eventID:" + conference.eventID + ",startTime:" + conference.startTime + ",confName:" + conference.confName);
    // The owner of the shown calendar cancels: a recurring conference, or an occurrence with a
    // parent, offers this one (1), all (0) or dismiss; a single conference asks for confirmation
    // and cancels it whole. Anyone else is asked to confirm a reject. mDeleteConf carries the
    // conference into the dialog callbacks.
    mDeleteConf = conference;
    if (conference.isOwenConf(getRealUserId())) {
      if (conference.isRecurrent || conference.parentEventId > 0) {
        //周期性会议展开后的多个会议都支持
        List<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(R.string.conf_period_cancel_this);
        menuItems.add(R.string.conf_period_cancel_all);
        menuItems.add(R.string.msg_cancel_menu_title);
        PromptUtil.showMsgMenu(mInstance.getString(R.string.conf_period_cancel_title), menuItems,
            mInstance, new OnMenuClickListener() {
              @Override
              public void onClick(Dialog dialog, int menuItem) {
                // The menu callback receives the chosen string resource id, which picks
                // cancelType; every choice closes the dialog.
                int cancelType = 0;
                if (menuItem == R.string.conf_period_cancel_this) {
                  cancelType = 1;
                  startCancel(mDeleteConf, cancelType);
                } else if (menuItem == R.string.conf_period_cancel_all) {
                  cancelType = 0;
                  startCancel(mDeleteConf, cancelType);
                } else if (menuItem == R.string.msg_cancel_menu_title) {
                  //取消
                }
                if (dialog != null) {
                  dialog.dismiss();
                }
              }
            }, true);
      } else {
        PromptUtil.showAlertMessage(null, mInstance.getString(R.string.conf_cancel_common_msg), mInstance, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                startCancel(mDeleteConf, 0);
              }
            }, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                //取消
              }
            }, true);
      }
    } else {
      PromptUtil.showAlertMessage(null, conference.isRecurrent ? getString(R.string.msg_recurrent_conf_reject_confirm) : getString(R.string.msg_conf_reject_confirm),
          mInstance, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              startReject(mDeleteConf);
            }
          }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              //取消
            }
          }, true);
    }

  }

  /**
   * Shows a progress dialog that onPostExecute closes when the task ends.
   */
  private void startCancel(Conference conference, int cancelType) {
    if (conference == null) {
      return;
    }
    mDialog = PromptUtil.showProgressMessage(mInstance.getString(R.string.conf_canceling_msg), mInstance, null);
    doConfCalendarTask(EVENT_CANCEL_CONF, conference, cancelType);
  }

  private void startReject(Conference conference) {
    if (conference == null) {
      return;
    }
    mDialog = PromptUtil.showProgressMessage(mInstance.getString(R.string.conf_rejecting_msg), mInstance, null);
    doConfCalendarTask(EVENT_REJECT_CONF, conference);
  }

  /**
   * @param conference
   * @return true 如果在当前列表中
   */
  private boolean betweenConfList(Conference conference) {
    // Wraps one conference so the range check below applies to it.
    List<Conference> confList = new ArrayList<Conference>();
    confList.add(conference);
    return betweenConfList(confList);
  }

  /**
   * Tells whether the given conferences' start-time span overlaps the loaded list's span, which
   * starts at the earlier of its first start and curClickDateTime. With an empty list the answer
   * is whether the last given start is not before curClickDateTime; with fewer than 12 loaded rows
   * the span has no end. E.g. list 1000–2000, click 900, given 1950–2100: 1950 lies in 900–2000,
   * so true.
   */
  private boolean betweenConfList(List<Conference> confList) {
    if (VerifyUtil.isNullOrEmpty(confList)) {
      return false;
    }
    Conference first0 = confList.get(0);
    Conference last0 = confList.get(confList.size() - 1);
    if (VerifyUtil.isNullOrEmpty(confCalendarListAdapter.getConfList())) {
      return last0.startTime >= curClickDateTime;
    }
    Conference first1 = confCalendarListAdapter.getFirstConf();
    Conference last1 = confCalendarListAdapter.getLastConf();
    long start1 = first1.startTime;
    long end1 = last1.startTime;
    long start0 = first0.startTime;
    long end0 = last0.startTime;
    if (curClickDateTime < start1) {
      start1 = curClickDateTime;
    }
    if (confCalendarListAdapter.getConfList().size() < 12) {
      end1 = Long.MAX_VALUE;//列表未铺满，即最底端，假定最后一项在此
    }
    return start0 >= start1 && start0 <= end1 ? true :
        (end0 >= start1 && end0 <= end1 ? true :
            (start0 <= start1 && end0 >= end1 ? true : false));
  }

  /**
   * Handles a change of day while the screen was away: if the calendar's start day is no longer
   * today, the start moves to now and the list and current month are redrawn so the today marker
   * moves.
   */
  @Override
  public void onResume() {
    super.onResume();

    //跨天更新日期
    if (calendarViewPagerAdapter != null) {
      Calendar nowCalendar = calendarViewPagerAdapter.getStartTimeCalendar();
      long mTime = DateUtil.getNowTimestamp();
      if (!DateUtil.isSameDayOfMillis(nowCalendar.getTimeInMillis(), mTime)) {
        calendarViewPagerAdapter.setStartTime(DateUtil.getNowTimestamp());
        if (confCalendarListAdapter != null) {
          confCalendarListAdapter.notifyDataSetChanged();
        }
        calendarViewPagerAdapter.notifyDataSetChangedAtCurMonth(curMonth);
      }
    }
  }

  /**
   * Only the own calendar is synced. Triggers less than 10 s apart are dropped, e.g. after a sync
   * at 100 s a call at 105 s is skipped and one at 110 s runs. The sync task uses AsyncTask's
   * default executor, not the common pool.
   */
  private void startSyncCalendar(long currSyncStartTime) {
    LogUtil.i(TAG, "startSyncCalendar-> start.currSyncStartTime=%d", currSyncStartTime);
    if (shareUserId > 0) {
      LogUtil.i(TAG, "startSyncCalendar-> return.shareUserId=%d", shareUserId);
      return;
    }

    long currSyncTriggerTime = DateUtil.getCurrentTimeSeconds();
    if (currSyncTriggerTime - preSyncTriggerTime < 10) {
      LogUtil.i(TAG, "startSyncCalendar-> less than 10s.cancel sync-task.currSyncTriggerTime=%d,preSyncTriggerTime=%d",
          currSyncTriggerTime, preSyncTriggerTime);

      return;
    }
    preSyncTriggerTime = currSyncTriggerTime;
    preSyncStartTime = currSyncStartTime;

    CalendarSyncTask syncTask = new CalendarSyncTask(currSyncStartTime, true);
    syncTask.execute(CalendarSyncTask.TRIGGER_GNET_CONF_SYNC);
  }

  /**
   * One class serves every event type: doInBackground returns a ReturnMessage for the type and
   * onPostExecute applies it on the UI thread; fields such as the query start and cancel type
   * carry per-run values from one to the other.
   */
  class ConfCalendarTask extends AsyncTask<Object, ReturnMessage, ReturnMessage> {
    private long startQueryTime; //本次数据的查询开始时间
    private int cancelType = 0;
    private Context context;
    private int eventType;
    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;

    /**
     *
     * @param context
     * @param eventType
     */
    public ConfCalendarTask(Context context, int eventType) {
      this.eventType = eventType;
      this.context = context;
    }

    /**
     *
     * @param context
     * @param eventType
     * @param onTaskFinishListener
     */
    public ConfCalendarTask(Context context, int eventType, OnTaskFinishListener<ReturnMessage> onTaskFinishListener) {
      this.eventType = eventType;
      this.context = context;
      this.onTaskFinishListener = onTaskFinishListener;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Registers only plain EVENT_LOAD_IDS runs, so a later plain run can cancel them; chained
      // runs stay out of the map.
      if (eventType == EVENT_LOAD_IDS && onTaskFinishListener == null) {
        putCurTask(eventType, this);
      }
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
      LogUtil.i(TAG, " doInBackground-> eventType = %d", eventType);
      // params are the start and end of the month range, both in seconds.
      if (eventType == EVENT_LOAD_IDS) {
        //加载该月事件日期，便于月视图的组件下标出来
        long startTime = (Long) params[0];
        long endQueryTime = (Long) params[1];
        return loadEventIds(startTime, endQueryTime);
      }

      // INIT_CONF_LIST and PULL_UP both query forward through pullUpUpdateConfList with the anchor
      // time and the second value; PULL_DOWN uses the history query.
      if (eventType == EVENT_INIT_CONF_LIST) {
        //选日或滚动日期
        //获取天的会议列表
        startQueryTime = (Long) params[0];
        long secondTimeStamp = (Long) params[1];
        return pullUpUpdateConfList(startQueryTime, secondTimeStamp);
      }

      if (eventType == EVENT_PULL_UP) {
        //上拉更新列表
        startQueryTime = (Long) params[0];
        long eventId = (Long) params[1];
        return pullUpUpdateConfList(startQueryTime, eventId);
      }

      if (eventType == EVENT_PULL_DOWN) {
        //下拉更新列表
        startQueryTime = (Long) params[0];
        long eventId = (Long) params[1];
        return pullDownHistoryConfList(startQueryTime, eventId);
      }

      // Share users are read locally here, or from the server for EVENT_INIT_SHARE_LIST, and the
      // recurring conferences of those users are loaded before returning.
      if (eventType == EVENT_CLICK_SHARE_LIST || eventType == EVENT_REFRESH_SHARE_LIST) {
        //点击共享列表刷新列表
        ReturnMessage result = ConferenceMgrImpl.getInstance().getShareUserListFromLocal();
        if (result != null && result.isSuccessFul() && result.body != null) {
          ConfCalendarMgr.getInstance().loadAllRecurrenceConf((List<Contacter>) result.body);
        }
        return result;
      }

      if (eventType == EVENT_CANCEL_CONF) {
        //取消会议
        Conference conference = (Conference) params[0];
        cancelType = (Integer) params[1];
        return requestCancelConf(conference, cancelType);
      }

      if (eventType == EVENT_REJECT_CONF) {
        //拒绝会议
        Conference conference = (Conference) params[0];
        return requestRejectConf(conference);
      }

      if (eventType == EVENT_INIT_SHARE_LIST) {
        ReturnMessage result = ConfCalendarMgr.getInstance().requestShareListFromServer();
        if (result != null && result.isSuccessFul() && result.body != null) {
          ConfCalendarMgr.getInstance().loadAllRecurrenceConf((List<Contacter>) result.body);
        }
        
        return result;
      }

      // Unknown types return code -1, and no branch of onPostExecute handles them.
      return new ReturnMessage(-1);
    }

    /**
     * Receives the database result published by loadEventIds, so markers appear before the server
     * answer; a failed result draws an empty list.
     */
    @Override
    protected void onProgressUpdate(ReturnMessage... result) {
      super.onProgressUpdate(result);
      if (eventType == EVENT_LOAD_IDS) {
        ReturnMessage message = result[0];
        List<String> eventDates = new ArrayList<String>();
        if (message != null && message.isSuccessFul() && message.body != null) {
          eventDates = (List<String>) message.body;
        }
        calendarViewPagerAdapter.setEventDates(eventDates);
        calendarViewPagerAdapter.notifyDataSetChangedAtCurMonth(curMonth);
      }
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
      super.onPostExecute(result);
      // A pending progress dialog is closed first, whatever the task type.
      if (mDialog != null && mDialog.isShowing() && !getActivity().isFinishing()) {
        mDialog.dismiss();
        mDialog = null;
      }
      LogUtil.i(TAG, " onPostExecute-> eventType = %d", eventType);
      // Any exception while applying a result, such as a body of an unexpected type, is logged
      // here instead of being thrown on the UI thread.
      try {
        if (eventType == EVENT_LOAD_IDS) {
          //加载该月事件日期，便于月视图的组件下标出来
          List<String> eventDates = new ArrayList<String>();
          if (result != null && result.isSuccessFul() && result.body != null) {
            eventDates = (List<String>) result.body;
          }
          // The server result replaces the markers drawn from the database during progress.
          calendarViewPagerAdapter.setEventDates(eventDates);
          calendarViewPagerAdapter.notifyDataSetChangedAtCurMonth(curMonth);

          if (clickTodayFlag) {
            clickTodayFlag = false;
            boolean existConf = calendarViewPagerAdapter.existEvents(DateUtil.getToday00Time() * 1000);
            if (!existConf) {
              PromptUtil.alertMessage(titleRLayout, getString(R.string.no_conference_3));
            }
          }

          // The chained step runs before the type is unregistered.
          if (onTaskFinishListener != null) {
           
            onTaskFinishListener.onFinish(result);
          } 
          removeCurTask(eventType);
          
        } else if (eventType == EVENT_INIT_CONF_LIST) {
          // Heights are measured once, on the first list result, and hasMeasureHeight records
          // that.
          if (!hasMeasureHeight) {
            hasMeasureHeight = true;
            measureHeight();
          }
          //选日或滚动日期
          //获取天的会议列表
          List<Conference> confList = new ArrayList<Conference>();
          Conference nextConf = null;
          // The body is {list, next conference} built by addLatestNextConfReturn; on failure the
          // list is emptied and the previous next conference kept.
          if (result != null && result.isSuccessFul() && result.body != null) {
            Object[] con = (Object[]) result.body;
            confList = (List<Conference>) con[0];
            nextConf = (Conference) con[1];
          }
          if (nextConf != null) {
            confCalendarListAdapter.latestNextConf = nextConf;
          }
          confCalendarListAdapter.setConfList(confList, startQueryTime);
          //始终重置到条0
          pullToRefreshListView.getRefreshableView().setSelection(0);

          // Each list load also triggers a throttled calendar sync starting at the query time.
          startSyncCalendar(startQueryTime);

        } else if (eventType == EVENT_PULL_UP) {
          //上拉更新列表,未来的往后面追加
          pullToRefreshComplete();

          // The refresh indicator is stopped before the result check, so a failed load does not
          // leave it spinning.
          if (result == null || !result.isSuccessFul() || result.body == null) {
            LogUtil.w(TAG, " onPostExecute-> returnMessage  is null or failed,eventType = %d", eventType);
            return;
          }
          Object[] con = (Object[]) result.body;
          List<Conference> confList = (List<Conference>) con[0];
          Conference nextConf = (Conference) con[1];
          // A non-empty page is added to the adapter; an empty one still goes through the adapter
          // with the next conference and shows a no-more toast.
          if (!VerifyUtil.isNullOrEmpty(confList)) {
            confCalendarListAdapter.latestNextConf = nextConf;
            confCalendarListAdapter.addConfList(confList, startQueryTime);
          } else {
            //提示用户没有更多会议了
            confCalendarListAdapter.setLatestNextConf(nextConf);
            confCalendarListAdapter.addConfList(confList, startQueryTime);
            PromptUtil.showToastMessage(getString(R.string.conf_nodata_canload_msg), mInstance, false);
          }
          startSyncCalendar(startQueryTime);
        } else if (eventType == EVENT_PULL_DOWN) {
          //下拉更新列表,历史的往前面追加，需定位,但是不定位之前的位置
          pullToRefreshComplete();

          if (result == null || !result.isSuccessFul() || result.body == null) {
            LogUtil.w(TAG, " onPostExecute-> returnMessage  is null or failed,eventType = %d", eventType);
            return;
          }

          Object[] con = (Object[]) result.body;
          List<Conference> confList = (List<Conference>) con[0];
          Conference nextConf = (Conference) con[1];
          if (!VerifyUtil.isNullOrEmpty(confList)) {
            // Keeps the old first row in view after older rows are added, e.g. 10 rows become 15,
            // so selecting index 5 shows the row that was on top.
            int countBefore = confCalendarListAdapter.getCount();
            confCalendarListAdapter.addConfList(confList, startQueryTime);
            int countAfter = confCalendarListAdapter.getCount();
            //当隐藏时，未添加进去，滚到原来的位置，会显示不上来
            pullToRefreshListView.getRefreshableView().setSelection(countAfter - countBefore);
          } else {
            confCalendarListAdapter.setLatestNextConf(nextConf);
            confCalendarListAdapter.addConfList(confList, startQueryTime);
            PromptUtil.showToastMessage(getString(R.string.conf_nodata_canload_msg), mInstance, false);
          }
          startSyncCalendar(startQueryTime);
        } else if (eventType == EVENT_CLICK_SHARE_LIST) {
          //点击共享列表刷新列表
          if (result == null || !result.isSuccessFul() || result.body == null) {
            LogUtil.w(TAG, " onPostExecute-> returnMessage  is null or failed,eventType = %d", eventType);
            return;
          }
          // Opens the popup only when the local share list has entries.
          if (result.isSuccessFul()) {
            mShareUserList = (List<Contacter>) result.body;
            if (!VerifyUtil.isNullOrEmpty(mShareUserList)) {
              showPopUpWindow(0, 0);
            }
          }
        } else if (eventType == EVENT_REFRESH_SHARE_LIST || eventType == EVENT_INIT_SHARE_LIST) {
          //刷新共享列表
          if (result == null || !result.isSuccessFul()) {
            LogUtil.w(TAG, " onPostExecute-> returnMessage  is null or failed,eventType = %d", eventType);
            return;
          }
          if (result.isSuccessFul()) {
            // A successful empty answer means no shares remain: the list is cleared so the popup
            // and the check see no users; the shown share user is validated afterwards.
            if (result.body == null && mShareUserList != null) {
              LogUtil.w(TAG, " onPostExecute-> returnMessage.body is null");
              //联系人全部退出，界面显示我的会议，重置列表
              mShareUserList.clear();
            } else {
              mShareUserList = (List<Contacter>) result.body;
            }
            checkCurrentShareUserId();
          }
        } else if (eventType == EVENT_REJECT_CONF || eventType == EVENT_CANCEL_CONF) {
          if (result == null || !result.isSuccessFul()) {
            LogUtil.e(TAG, " onPostExecute-> failed.eventType=%d", eventType);
            PromptUtil.showToastMessage(context.getString(R.string.conf_do_fail), context, true);
            return;
          }
          // 5: 会议已删除
          mDeleteConf.confState = 5;
          // Uses the task's cancelType field, which still holds the user's choice because
          // requestCancelConf only changes its own parameter.
          dealDelConf(mDeleteConf, cancelType);
          mDeleteConf = null;
        }

      } catch (Exception e) {
        e.printStackTrace();
        LogUtil.e(TAG, " onPostExcute Exception ,%s", e.toString());
      }
    }

    private ReturnMessage requestRejectConf(Conference conference) {
      int userId = MyApplication.getInstance().getAppUserId();
      return ConferenceMgrImpl.getInstance().rejectConf(userId, shareUserId, conference);
    }

    /**
     * A recurring series or a conference without parent is cancelled as asked. For an expanded
     * occurrence (not recurring, parentEventId > 0), cancel all looks up the parent in the
     * database, else on the server, and cancels that parent with type 0, setting error code -1
     * when it cannot be found; cancel this one cancels the occurrence itself with type 0.
     */
    private ReturnMessage requestCancelConf(Conference conference, int cancelType) {

      if (conference.isRecurrent || conference.parentEventId <= 0) {
        //直接按cancelType取消
      } else {
        if (cancelType == 0) {
          //取消全部
          //周期性会议的下拉列表只包含下一次未召开的会议，为了取消全部，必须用一次会议ID查询它的围起信息
          int userId = MyApplication.getInstance().getAppUserId();
          Conference targetConf = null;
          ReturnMessage rt = AppFactory.getConferenceDAO().queryConference(conference.parentEventId, 0);
          if (rt != null && rt.isSuccessFul() && rt.body != null) {
            //本地有，取出来，否则通过接口去取
            targetConf = (Conference) rt.body;
          } else {
            rt = ConfCalendarMgr.getInstance().requestConferenceInfoById(shareUserId, 0, 0, conference.parentEventId);
            if (rt.isSuccessFul()) {
              List<Conference> confList = (List<Conference>) rt.body;
              if (confList == null || confList.size() <= 0) {
                //取不到，无法取消，提示失败
                rt.errorCode = -1;
                return rt;
              }

              targetConf = confList.get(0);
            }
          }
          if (targetConf != null) {
            rt = ConferenceMgrImpl.getInstance().cancelConf(userId, shareUserId, targetConf, 0);
          } else {
            rt.errorCode = -1;
          }
          return rt;
        } else {
          cancelType = 0;
        }
      }

      int userId = MyApplication.getInstance().getAppUserId();
      return ConferenceMgrImpl.getInstance().cancelConf(userId, shareUserId, conference, cancelType);
    }

    /**
     * The probe Contacter carries only userID, so whether contains finds the user depends on how
     * Contacter compares; if not found, the dialog offers to switch back.
     */
    private void checkCurrentShareUserId() {
      //主页面无共享情况
      if (shareUserId <= 0) {
        return;
      }
      Contacter contacter = new Contacter();
      contacter.userID = shareUserId;
      if (mShareUserList == null || !mShareUserList.contains(contacter)) {
        LogUtil.w(TAG, "checkCurrentShareUserId->mShareUserList not contains %d ", shareUserId);
        notifyInvalidShareUser();
      }
    }

    private void pullToRefreshComplete() {
      pullToRefreshListView.onRefreshComplete();
    }

    /**
     * The share adapter is created once and updated afterwards; the row whose userID equals
     * shareUserId is then marked selected.
     */
    private void showPopUpWindow(int xOff, int yOff) {

      if (VerifyUtil.isNullOrEmpty(mShareUserList)) {
        return;
      }

      if (confShareAdapter == null) {
        confShareAdapter = new ConfShareAdapter(mInstance, R.layout.conf_share_item, mShareUserList);
        confShareAdapter.updateSelected(0);
      } else {
        confShareAdapter.update(mShareUserList);
      }

      for (int i = 0; i < mShareUserList.size(); i++) {
        if (shareUserId == mShareUserList.get(i).userID) {
          confShareAdapter.updateSelected(i);
        }
      }

      // A new PopupWindow is built on every call, after the one still showing is dismissed.
      if (pWin != null && pWin.isShowing()) {
        pWin.dismiss();
      }

      shareListLayout = (LinearLayout) LayoutInflater.from(mInstance).inflate(R.layout.conf_share_list, null);
      popLV = (ListView) shareListLayout.findViewById(R.id.lv_dialog);
      AnimationUtil.startCommonSettingAnimation(mInstance , mShareIv ,  R.anim.share_iv_up);
      pWin = new PopupWindow(shareListLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      pWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          AnimationUtil.startCommonSettingAnimation(mInstance , mShareIv ,  R.anim.share_iv_down);
        }
      });
      // A background drawable together with setOutsideTouchable lets a touch outside dismiss the
      // popup.
      pWin.setBackgroundDrawable(new BitmapDrawable());
      pWin.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());

      // Three or more entries get a fixed 181.5 dp height; fewer entries wrap their content.
      if (!VerifyUtil.isNullOrEmpty(mShareUserList) && mShareUserList.size() >= 3) {
        pWin.setHeight((int) DeviceUtil.convertDipToPx(181.5f));
      }
      pWin.setOutsideTouchable(true);
      pWin.setFocusable(true);
      pWin.setContentView(shareListLayout);
      final int size = mShareUserList.size();
      final String[] users = new String[size];
      for (int i = 0; i < size; i++) {
        if (i == 0) {
          users[i] = mInstance.getString(R.string.my_conferences);
        } else {
          users[i] = String.format(mInstance.getString(R.string.whos_conferences),mShareUserList.get(i).realName);
        }
      }

      popLV.setAdapter(confShareAdapter);
      popLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Row 0 is the own calendar and maps to id 0; other rows map to that contact's id, and
          // the calendar reloads only if the id changed.
          int sharedId = 0;
          if (position > 0) {
            sharedId = mShareUserList.get(position).userID;
          }
          confShareAdapter.updateSelected(position);
          initConfListAndEventIDs(sharedId, false);
          pWin.dismiss();
        }
      });
      pWin.showAsDropDown(titleRLayout, xOff, yOff);
    }

    /**
     * Replaces the body with an Object[2] of {original body, next upcoming conference}; the next
     * conference is queried only on success and stays null otherwise.
     */
    private ReturnMessage addLatestNextConfReturn(ReturnMessage result) {
      Object[] con = new Object[2];
      con[0] = result.body;
      if (result != null && result.isSuccessFul()) {
        Conference nextConf = ConfCalendarMgr.getInstance().queryLatestNextConf(shareUserId);
        con[1] = nextConf;
      }
      result.body = con;
      return result;
    }

    private ReturnMessage pullDownHistoryConfList(long param,
        long secondTimeStamp) {
      ReturnMessage result = ConfCalendarMgr.getInstance().pullDownHistoryConfList(param, shareUserId, secondTimeStamp);
      return addLatestNextConfReturn(result);
    }

    private ReturnMessage pullUpUpdateConfList(long param,
        long secondTimeStamp) {
      ReturnMessage result = ConfCalendarMgr.getInstance().pullUpUpdateConfList(param, shareUserId, secondTimeStamp);
      return addLatestNextConfReturn(result);
    }

    /**
     * Two steps: dates found in the local database for the real user id are published at once,
     * then the value of ConfCalendarMgr.loadEventIds for shareUserId becomes the result applied in
     * onPostExecute.
     */
    private ReturnMessage loadEventIds(long startQueryTime, long endQueryTime) {
      LogUtil.i(TAG, " loadEventIds-> startTime=%d,endTime=%d,", startQueryTime, endQueryTime);
      int userId = getRealUserId();
      //从数据库加载日历事件使其先显示出来
      ReturnMessage result = ConfCalendarMgr.getInstance().queryExistConfDates(userId, startQueryTime, endQueryTime);
      if (result != null && result.isSuccessFul() && result.body != null) {
        LogUtil.i(TAG, " loadEventIds-> exsit conf in db.publishProgress");
        publishProgress(result);
      }

      return ConfCalendarMgr.getInstance().loadEventIds(startQueryTime, endQueryTime, shareUserId);
    }
  }

}
