/*
 * Pages a vertical calendar month by month: each pager position maps to a month counted from a
 * start time, and the start month sits at the middle of a 200000-page range. instantiateItem
 * builds a MyCalendar for that month. Its root LinearLayout carries a six-row, 42-cell grid and
 * holds the MyCalendar as its tag. setPrimaryItem makes a page current by recording its root, its
 * dates and its floating-layer adapter. Cell clicks, and selections by time that match a cell,
 * both end in setSelectedDate(MyCalendar, View), which updates the shared selectedDate and
 * selectPosition, reloads a two-row slice of dates into the floating adapter, may turn the pager
 * one page and reports the date to OnCalendarClickListener. Event markers live in a map from a
 * year-month key to day numbers, and both the grid and the floating adapter read it when they
 * draw.
 */
package com.sellelor.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.R;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.TxtUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Page objects handed to the pager are the page root views themselves, so isViewFromObject
 * compares by identity and destroyItem removes the object as a view.
 */
public class CalendarViewPagerAdapter extends PagerAdapter implements View.OnClickListener
{
    public static final String TAG = "CalendarViewPagerAdapter";
    private Context context;
    private int startYear;
    private int startMonth;
    private int startDay;
    /**
     * Anchor of the paging: the month shown at startPosition. setStartTime caches its year, month
     * and day, and those cached fields also decide which cell isToday marks.
     */
    private Calendar startTimeCalendar = Calendar.getInstance();
    /**
     * Selected day shared by every page and by the floating adapter; the grids compare only its
     * year, month and day, so its time of day never affects highlighting.
     */
    private Calendar selectedDate = Calendar.getInstance();

    /**
     * Pager position of the start month; setStartTime sets it to getCount() / 2 = 100000, which
     * leaves about 100000 months to scroll in either direction.
     */
    private int startPosition;
    /**
     * Index (0-41) of the selected cell in the current page's grid, or -1 when nothing is
     * selected; divided by 7 it picks the floating-layer row.
     */
    private int selectPosition = -1;
    private boolean isMonthTitleVisible;
    private String monthTitlePattern = "yyyy/MM";
    private int firstTodayPosition;
    private OnCalendarClickListener onCalendarClickListener;
    private AdapterView floatView;
    private MyCalendar.CalendarAdapter curFloatAdapter;
    /**
     * Event days keyed by year and zero-padded month joined together, for example "201503" for
     * March 2015, each holding day numbers such as 1 for "01"; a day added twice appears twice.
     */
    private HashMap<String, List<Integer>> eventDate = new HashMap<String, List<Integer>>();
    private VerticalViewPager verticalViewPager;
    private LinearLayout monthViewParent;
    private LayoutInflater layoutInflater;
    private int lightGrayColor;
    private int normalColor;
    private int todayColor;
    private int selectedColor;

    private int normalBgResId;
    private int todayBgResId;
    private int selectedBgResId;

    public CalendarViewPagerAdapter(Context context) {
        // DateUtil.getToday00Time() is scaled by 1000 before being used as milliseconds, so the
        // start month, and the day isToday marks, are those of today's midnight.
        this(context, DateUtil.getToday00Time() * 1000L);
    }

    public CalendarViewPagerAdapter(Context context, long startTime) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // setStartTime must run before any page is built, because instantiateItem and isToday
        // depend on startPosition and the cached start fields.
        setStartTime(startTime);
        lightGrayColor = context.getResources().getColor(R.color.base_text_hint_grey_color);
        normalColor = context.getResources().getColor(R.color.base_cal_normal_color);
        todayColor = context.getResources().getColor(R.color.base_cal_today_color);
        selectedColor = context.getResources().getColor(R.color.base_cal_selected_color);
        // Today and normal cells share one background selector; refreshUI and getView tell them
        // apart only by text color.
        todayBgResId = R.drawable.base_cal_item_selector;
        selectedBgResId = R.drawable.base_cal_rectangle_blue_bg;
        normalBgResId = R.drawable.base_cal_item_selector;
    }

    /**
     * Shared by refreshUI and DateAdapter.getView to split a cell's date into a map key and a day;
     * its zero-padded output matches the keys that addEventDate builds with the same pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * For a Calendar argument, returns the pager position of its month by counting whole months
     * from the start month and ignoring the day. With the start in March 2015 at 100000, January
     * 2016 gives 100000 + 12 + (0 - 2) = 100010. Any other object falls back to PagerAdapter's
     * default.
     */
    @Override
    public int getItemPosition(Object object) {
        if (!(object instanceof Calendar)) {
            return super.getItemPosition(object);
        }

        Calendar dateCalendar = (Calendar) object;
        int year = dateCalendar.get(Calendar.YEAR);
        int month = dateCalendar.get(Calendar.MONTH);
        return startPosition + (year - startYear) * 12 + (month - startMonth);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }

    @Override
    public int getCount() {
        return 200000;
    }

    /**
     * Row of the selected cell, clamped to 4 so that both this row and the row below it exist in
     * the six-row grid. selectPosition 37 gives row 5, which is clamped to 4; -1 gives 0 because
     * integer division truncates toward zero.
     */
    public int getFloatingLayerRow() {
        int row = selectPosition / 7;
        row = row > 4 ? 4 : row;
        return row;
    }

    /**
     * Copies the 14 dates of the floating row and the row below it from the current page, for
     * example indices 28 to 41 for row 4. curMonthDate comes from setPrimaryItem, so a primary
     * page must exist first.
     */
    private long[] getFloatingLayerDates() {
        int row = getFloatingLayerRow();
        return Arrays.copyOfRange(curMonthDate, row * 7, (row + 2) * 7);
    }

    /**
     * Builds the month for a position by adding position - startPosition months to a copy of the
     * start calendar, and Calendar carries the year over: three pages before a March start is
     * December of the previous year.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 判断首个today的位置
        if (firstTodayPosition != getStartPosition() && position == getStartPosition()) {
            // firstTodayPosition becomes startPosition the first time the start month's page is
            // built.
            firstTodayPosition = position;
        }
        // Cloning leaves startTimeCalendar unchanged; MyCalendar uses only the year and month of
        // the copy.
        Calendar dateCalendar = (Calendar) startTimeCalendar.clone();
        dateCalendar.add(Calendar.MONTH, position - startPosition);
        MyCalendar myCalendar = new MyCalendar(context, dateCalendar);
        container.addView(myCalendar.parent);
        return myCalendar.parent;
    }

    /**
     * Removes the page root that instantiateItem added; a null object is ignored.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    /**
     * Selection time waiting for the next page change; 0 means none, and in that case
     * setPrimaryItem clears selectPosition.
     */
    private long tempSelectedDate;
    private long[] curMonthDate;
    /**
     * Starts at -1 so that the first setPrimaryItem call, for any real position, counts as a page
     * change.
     */
    private int curPosition = -1;
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // 该方法会在ViewPager滑动过程中被反复调用，因此得判断一下当前是否切换了页面
        if ((curPosition != position) && (object != null)) {
            // These assignments must come before setSelectedDate, which reads curFloatAdapter and,
            // through getFloatingLayerDates, the new page's curMonthDate.
            curPosition = position;
            monthViewParent = (LinearLayout) object;
            MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
            curFloatAdapter = calendar.outAdapter;
            curMonthDate = calendar.getDates();
            // Applies the pending time to the new page, which may fire the click listener and turn
            // the pager again. Clearing it afterwards stops a later page change from applying it a
            // second time.
            setSelectedDate(calendar, tempSelectedDate);
            tempSelectedDate = 0;
            // Redraws markers, today and the selection from the shared selectedDate, then makes
            // the padding days of neighbouring months visible.
            calendar.needAutoRefrshUI();
        }
    }

    /**
     * Used to turn pages when a selected padding cell belongs to another month; without it the
     * selection stays on the current page.
     */
    public void setViewPager(VerticalViewPager verticalViewPager) {
        this.verticalViewPager = verticalViewPager;
    }

    /**
     * Every grid cell uses the adapter as its click listener, and each cell's Integer tag is its
     * grid index. Before any page has become primary there is no current calendar, so the click is
     * only logged.
     */
    @Override
    public void onClick(View v) {
        if (monthViewParent != null) {
            MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
            setSelectedDate(calendar, v);
        } else {
            LogUtil.w(TAG, "onClick->cur state is error");
        }
    }

    /**
     * Same month arithmetic as instantiateItem; returns a fresh copy whose day and time come from
     * the start calendar.
     */
    public Calendar getCurrentTime(int position) {
        Calendar dateCalendar = (Calendar) startTimeCalendar.clone();
        dateCalendar.add(Calendar.MONTH, position - startPosition);
        return dateCalendar;
    }

    /**
     * 设置当前选中的日期
     * 此方法保存选中时间，在页面切换为当前页时生效
     */
    public void setSelectedDateOnPagerSelected(long selectedTime) {
        // Only stored here: setPrimaryItem applies it when the pager lands on a different page, so
        // it has no effect while the pager stays on one page.
        tempSelectedDate = selectedTime;
    }

    /**
     * 此方法为静态滑动设置选中时间
     */
    public void setSelectedDateOnPagerStatic(long selectedTime) {
        // Applies the time at once to the current page; does nothing until some page has become
        // primary.
        if (monthViewParent != null) {
            MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
            setSelectedDate(calendar, selectedTime);
        }
    }

    public void setSelectedDate(long selectedTime) {
        // Updates the shared selected day without redrawing; it shows up on the next refreshUI,
        // refreshSelectedUI or getView.
        selectedDate.setTimeInMillis(selectedTime);
    }

    public void refreshSelectedDateUI(long selectedTime) {
        // Moves only the selection highlight on the current page, then redraws the floating layer
        // from the dates it already holds.
        selectedDate.setTimeInMillis(selectedTime);
        // 需要刷新被悬浮布局悬浮的日历
        notifyDataSetChangedAtCurMonth(true, false);
    }

    public void refreshSelectedDateUI(long selectedTime, boolean shouldRefreshFloatingLayer) {
        // true redraws the whole current page, markers and today included, while false moves only
        // the selection highlight. The floating layer is redrawn in both cases without reloading
        // its dates.
        selectedDate.setTimeInMillis(selectedTime);
        // 是否需要刷新被悬浮布局悬浮的日历
        notifyDataSetChangedAtCurMonth(!shouldRefreshFloatingLayer, false);
    }

    /**
     * isSelectedUIOnly chooses refreshSelectedUI over a full refreshUI; needRefreshFloatingDates
     * reloads the floating slice from selectPosition before its adapter is notified.
     */
    private void notifyDataSetChangedAtCurMonth(boolean isSelectedUIOnly, boolean needRefreshFloatingDates) {
        if (monthViewParent != null) {
            if (!isSelectedUIOnly) {
                MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
                calendar.refreshUI();
            } else {
                MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
                calendar.refreshSelectedUI();
            }
        }

        if (curFloatAdapter != null) {
            if (needRefreshFloatingDates) {
                long[] newFloatingDates = getFloatingLayerDates();
                curFloatAdapter.setDate(newFloatingDates);
            }
            curFloatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * event_dates_month is compared with the page's zero-based Calendar.MONTH, so March is 2, and
     * the year is not compared. When the month differs, the method returns before touching the
     * floating layer as well.
     */
    public void notifyDataSetChangedAtCurMonth(int event_dates_month) {
        if (monthViewParent != null) {
            MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
            // 不是当前显示的月份则不刷新
            if(calendar.getCurMonth() != event_dates_month) {
                return;
            }
            calendar.refreshUI();
        }

        if (curFloatAdapter != null) {
            long[] newFloatingDates = getFloatingLayerDates();
            curFloatAdapter.setDate(newFloatingDates);
            curFloatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 标注日期
     */
    public void addEventDate(long dateTime) {
        // A time on 2015-03-01 gives key "201503" and day 1. The day is appended even if it is
        // already present, and the whole current page is redrawn so its dot appears.
        String dateString = DateUtil.formatDate(dateTime, "yyyy-MM-dd");
        String[] dateArr = dateString.split("-");
        if (dateArr.length != 3) {
            return;
        }

        String key = dateArr[0] + dateArr[1];
        List<Integer> days = eventDate.get(key);
        if (days == null) {
            days = new ArrayList<Integer>(10);
            eventDate.put(key, days);
        }

        days.add(Integer.valueOf(dateArr[2]));

        notifyDataSetChangedAtCurMonth(false, false);
    }

    /**
     * 标注日期，限定格式为 2015-03-01
     */
    public void setEventDates(List<String> dateStringList) {
        // Replaces all events: the map is cleared first, so an empty list leaves no markers.
        // Months and days must be zero-padded, because "2015-3-1" gives key "20153", which the
        // "yyyy-MM" lookups never produce. A non-numeric day part makes Integer.valueOf throw.
        // Nothing is redrawn here.
        eventDate.clear();
        if (TxtUtil.isEmpty(dateStringList)) {
            return;
        }
        for (String dateString : dateStringList) {
            String[] dateArr = dateString.split("-");
            if (dateArr.length != 3) {
                continue;
            }

            String key = dateArr[0] + dateArr[1];
            List<Integer> days = eventDate.get(key);
            if (days == null) {
                days = new ArrayList<Integer>(10);
                eventDate.put(key, days);
            }

            days.add(Integer.valueOf(dateArr[2]));
        }
    }

    public boolean existEvents(long timestamp) {
        if (eventDate.isEmpty()) {
            return false;
        }

        // Builds the same "yyyyMM" key from the timestamp; the day string is parsed to an Integer
        // before lookup, so "05" and "5" both match day 5.
        String dateKey = DateUtil.formatDate(DateUtil.convertTimestampToDate(timestamp), "yyyy-MM");
        dateKey = dateKey.replace("-", "");
        String day = DateUtil.getDayOfMonthString(timestamp);
        if(!eventDate.containsKey(dateKey)) {
            return false;
        }
        List<Integer> days = eventDate.get(dateKey);
        if (TxtUtil.isEmpty(days)) {
            return false;
        }else if(days.contains(Integer.valueOf(day))) {
            return true;
        }

        return false;

    }

    public void removeEventDate(String date) {
        if (date == null) {
            return;
        }
        // Integer.valueOf yields an Integer, so List.remove(Object) drops the first matching day
        // instead of treating the number as an index. A day added twice needs two removals.
        // Nothing is redrawn.
        String[] dateArr = date.split("-");
        if (dateArr.length != 3) {
            return;

        }
        List<Integer> days = eventDate.get(dateArr[0] + dateArr[1]);
        if (days != null) {
            days.remove(Integer.valueOf(dateArr[2]));
        }
    }

    /**
     * Finds the grid cell whose year, month and day equal the given time, so the time of day is
     * ignored, then selects that cell exactly as a click would, listener call included.
     */
    private void setSelectedDate(MyCalendar calendar, long selectedTime) {
        // 在第一次启动时selectedTime=0，此时不做选中处理
        if(selectedTime <= 0) {
            // Only selectPosition is reset; selectedDate keeps its value, and the floating row
            // falls back to 0.
            handleErrSelectedDate(calendar);
            return;
        }

        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(selectedTime);
        int selectedYear = tempCalendar.get(Calendar.YEAR);
        int selectedMonth = tempCalendar.get(Calendar.MONTH);
        int selectedDay = tempCalendar.get(Calendar.DATE);
        long[] dates = calendar.getDates();
        int position = -1;
        // Scans all 42 cells, including the padding days of neighbouring months, so a date shown
        // in the padding is found on this page.
        for (int i = 0; i < dates.length; i++) {
            tempCalendar.setTimeInMillis(dates[i]);
            if (selectedYear == tempCalendar.get(Calendar.YEAR)
                    && selectedMonth == tempCalendar.get(Calendar.MONTH)
                    && selectedDay == tempCalendar.get(Calendar.DATE)) {
                position = i;
                break;
            }
        }

        // A date outside the 42 cells leaves the selection cleared; no page switch happens.
        if (position < 0) {
            LogUtil.e(TAG, "the selectedDate is not in the current date range :"
                    + selectedYear + "/" + selectedMonth + "/" + selectedDay);
            handleErrSelectedDate(calendar);
            return;
        }

        final RelativeLayout[] children = calendar.children;
        RelativeLayout child = children[position];
        setSelectedDate(calendar, child);
    }

    /**
     * Clears only the grid index; selectedDate and any highlight already drawn stay as they are.
     */
    private void handleErrSelectedDate(MyCalendar calendar) {
        selectPosition = -1;
    }

    /**
     * v is a grid cell whose Integer tag is its index and whose second child is the event dot.
     */
    private void setSelectedDate(MyCalendar calendar, View v) {
        int position = (Integer) v.getTag();
        ViewGroup layout = (ViewGroup) v;
        View itemChild = layout.getChildAt(1);
        // A cell whose dot is not visible does not change the selection: the listener gets that
        // cell's date and the method returns, so only dates with events become selected.
        if (itemChild.getVisibility() != View.VISIBLE) {
            if (getOnCalendarClickListener() != null) {
                getOnCalendarClickListener().onClick(v, calendar.getDates()[position]);
            }
            return;
        }
        selectPosition = position;

        // curFloatAdapter must already be set; setPrimaryItem sets it before any selection reaches
        // this point.
        long[] newFloatingDates = getFloatingLayerDates();
        curFloatAdapter.setDate(newFloatingDates);
        curFloatAdapter.notifyDataSetChanged();

        // With a negative index the selection falls back to the start time.
        if (selectPosition < 0) {
            selectedDate.setTimeInMillis(startTimeCalendar.getTimeInMillis());
            calendar.refreshSelectedUI();
            return;
        }

        selectedDate.setTimeInMillis(calendar.getDates()[position]);

        calendar.refreshSelectedUI();

        // 选中的日期不在当前月时，翻到对应的月份
        int monthDiff = selectedDate.get(Calendar.MONTH) - calendar.getCurMonth();
        // monthDiff compares zero-based months within a year, for example 3 - 2 = 1 for an April
        // padding cell on a March page.
        if (monthDiff != 0 && verticalViewPager != null) {
            // 跨年时只向前或向后翻一页
            int y = selectedDate.get(Calendar.YEAR)-calendar.getCurYear();
            // Across a year end the raw difference has the wrong size and sign: a January cell on
            // a December page gives 0 - 11 = -11, so y = 1 sets monthDiff to 1 and the pager moves
            // one page forward.
            if (y > 0){
                monthDiff = 1;
            }else if (y<0){
                monthDiff = -1;
            }
            verticalViewPager.setCurrentItem(
                    verticalViewPager.getCurrentItem() + monthDiff);
            // Runs 100 ms later, by which time setPrimaryItem may already have moved
            // monthViewParent to the new page, so the padding shown is that page's.
            verticalViewPager.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    showNotCurMonthDate();
                }
            }, 100);

        }

        // Fires even after a page turn, with the new selected date in millis.
        if (getOnCalendarClickListener() != null) {
            getOnCalendarClickListener().onClick(v, selectedDate.getTimeInMillis());
        }
    }

    /**
     * Hides the padding days of neighbouring months on the current page; showNotCurMonthDate
     * reverses this.
     */
    public void hideNotCurMonthDate() {
        if (monthViewParent != null) {
            MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
            calendar.hideNotCurMonthDate();
        }
    }

    public void showNotCurMonthDate() {
        if (monthViewParent != null) {
            MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
            calendar.showNotCurMonthDate();
        }
    }

    public void needAutoRefrshUI() {
        if (monthViewParent != null) {
            MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
            calendar.needAutoRefrshUI();
        }
    }

    public boolean containsAtCurMonth(long date) {
        if (monthViewParent != null) {
            MyCalendar calendar = (MyCalendar) monthViewParent.getTag();
            // True for times from the first day of the page's month up to, but not including,
            // dates[endIndex], the first padding day after the month; false when no page is
            // primary.
            return date >= calendar.getDates()[calendar.startIndex] && date < calendar.getDates()[calendar.endIndex];
        }
        return false;
    }

    /**
     * 设置开始时间
     */
    public void setStartTime(long startTime) {
        // Pages already built keep their month; the new anchor applies to pages built later and to
        // getCurrentTime. The cached day also moves the day that isToday marks.
        startTimeCalendar.setTimeInMillis(startTime);
        startPosition = getCount() / 2;
        startYear = startTimeCalendar.get(Calendar.YEAR);
        startMonth = startTimeCalendar.get(Calendar.MONTH);
        startDay = startTimeCalendar.get(Calendar.DATE);
    }

    public long getSelectedDate() {
        return selectedDate.getTimeInMillis();
    }

    /**
     * Returns the adapter's own instance rather than a copy; changing it shifts the months of
     * pages built later, but not the cached startYear, startMonth and startDay.
     */
    public Calendar getStartTimeCalendar() {
        return startTimeCalendar;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public OnCalendarClickListener getOnCalendarClickListener() {
        return onCalendarClickListener;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
    }

    public void setFloatView(AdapterView floatView) {
        this.floatView = floatView;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isMonthTitleVisible() {
        return isMonthTitleVisible;
    }

    /**
     * 月表头是否可见
     */
    public void setMonthTitleVisible(boolean monthTitleVisible) {
        // Read only by refreshMonthTitle while a page is being built, so pages that already exist
        // keep their title state.
        isMonthTitleVisible = monthTitleVisible;
    }

    /**
     * 设置月表头样式
     *
     * @param monthTitlePattern 此处需要设置正确的日期格式pattern，如：yyyy年MM月
     */
    public void setMonthTitlePattern(String monthTitlePattern) {
        // Like the visibility flag, the pattern only affects pages built after the call; a null or
        // empty pattern is ignored and the previous one is kept.
        if (!TextUtils.isEmpty(monthTitlePattern)) {
            this.monthTitlePattern = monthTitlePattern;
        } else {
            LogUtil.d(TAG, "invalid param of monthTitlePattern empty");
        }
    }

    /**
     * In WEEK_VIEW_TYPE, refreshUI returns at once and refreshSelectedUI updates selectPosition
     * without restyling cells.
     */
    public static final int MONTH_VIEW_TYPE = 0;
    public static final int WEEK_VIEW_TYPE = 1;
    private int viewType = MONTH_VIEW_TYPE;

    /**
     * One month page: a 42-cell grid, the dates behind its cells and a floating adapter tied to
     * this month. startIndex is the month's first cell and endIndex the first cell after the
     * month; cells outside that range show days of the neighbouring months.
     */
    public class MyCalendar {
        private int month = 0;
        private int year = 0;
        private int startIndex;
        private int endIndex;
        private View yearMonLayout;
        private TextView yearMonTV;
        /**
         * TextView of the highlighted cell; its tag is a Boolean telling whether that cell is
         * today.
         */
        private TextView selectedView;

        public LinearLayout parent;
        Context context;
        private Calendar calendar;
        private long dates[];
        private CalendarAdapter outAdapter;
        private RelativeLayout[] children;
        protected Calendar dateCalendar = Calendar.getInstance();

        public MyCalendar(Context context, Calendar calendar) {
            this.context = context;
            this.calendar = calendar;

            // bindCalendar must run before initViews, because initUI reads dates, startIndex and
            // endIndex.
            bindCalendar();

            initViews();

            // The floating adapter has no dates until setDate is called by a selection or a
            // refresh.
            outAdapter = new MyCalendar.CalendarAdapter(context);
        }

        private void initViews() {
            // Inflated with no parent, since instantiateItem adds it to the pager; the tag lets
            // the adapter get this MyCalendar back from the page view.
            parent = (LinearLayout) layoutInflater.inflate(R.layout.base_cal_view_pager_item, null);
            parent.setTag(this);

            children = new RelativeLayout[42];

            yearMonLayout = parent.findViewById(R.id.base_cal_title_lt);
            yearMonTV = (TextView) parent.findViewById(R.id.base_cal_year_month_tv);
            refreshMonthTitle();

            initUI();
        }

        private void initUI() {
            // Labels come from counters, not from each cell's date: leading cells count up from
            // the day of dates[0], month cells count from 1, and trailing cells count from 1
            // again. With dates[0] on the 28th, a previous month of 30 days and startIndex 3, the
            // first row reads 28, 29, 30, 1, 2, 3, 4.
            dateCalendar.setTimeInMillis(dates[0]);
            int firstDay = dateCalendar.get(Calendar.DATE);
            int endDay = 1;
            int monthDay = 1;
            int index = 0;
            LinearLayout itemLayout;

            // Rows are the parent's children 1 to 6; each holds seven cells whose child 0 is the
            // day text and child 1 the event dot.
            for (int line = 1; line < 7; line++) {
                // 获取每一行（一周）的布局
                itemLayout = (LinearLayout) parent.getChildAt(line);

                for (int i = 0; i < 7; i++, index++) {
                    children[index] = (RelativeLayout) itemLayout.getChildAt(i);
                    children[index].setOnClickListener(CalendarViewPagerAdapter.this);
                    children[index].setTag(index);

                    final TextView textView = (TextView) children[index].getChildAt(0);
                    // Padding cells start out invisible and gray; needAutoRefrshUI shows them once
                    // the page becomes primary.
                    if (index < startIndex) {
                        children[index].setVisibility(View.INVISIBLE);
                        textView.setTextColor(lightGrayColor);
                        textView.setText(String.valueOf(firstDay++));
                    } else if (index >= endIndex) {
                        children[index].setVisibility(View.INVISIBLE);
                        textView.setTextColor(lightGrayColor);
                        textView.setText(String.valueOf(endDay++));
                    } else {
                        textView.setText(String.valueOf(monthDay++));
                    }
                }
            }
        }


        /**
         * Restyles every cell from the event map and selectedDate. Only month cells get today or
         * selected styles, and a selection counts only when its year and month are this page's, so
         * a selected padding day is not highlighted here. Padding cells keep the gray text set by
         * initUI. A match sets selectPosition and selectedView.
         */
        private void refreshUI() {
            if (viewType == WEEK_VIEW_TYPE) {
                return;
            }

            final int selYear = selectedDate.get(Calendar.YEAR);
            final int selMonth = selectedDate.get(Calendar.MONTH);
            final int selDay = selectedDate.get(Calendar.DATE);

            for (int i = 0; i < children.length; i++) {
                TextView textView = (TextView) children[i].getChildAt(0);
                View dotView = children[i].getChildAt(1);
                dateCalendar.setTimeInMillis(dates[i]);

                // The event lookup uses the cell's own year and month, so padding days also show
                // the dots of their own months.
                String timeString = format.format(dateCalendar.getTime());
                String[] dateArr = timeString.split("-");
                List<Integer> days = eventDate.get(dateArr[0] + dateArr[1]);
                if (days != null && days.contains(Integer.valueOf(dateArr[2]))) {
                    dotView.setVisibility(View.VISIBLE);
                } else {
                    dotView.setVisibility(View.INVISIBLE);
                }

                final int dayOfMonth = dateCalendar.get(Calendar.DATE);
                if (isCurMonth(dateCalendar.get(Calendar.MONTH))) {
                    if (isToday(dateCalendar.get(Calendar.DATE))) {
                        if (selDay == dayOfMonth && selMonth == getCurMonth()
                                && selYear == getCurYear()) {
                            textView.setBackgroundResource(selectedBgResId);
                            textView.setTextColor(selectedColor);
                            textView.getPaint().setFakeBoldText(false);
                            selectPosition = i;
                            selectedView = textView;
                            // true marks the highlighted cell as today, for use by
                            // refreshSelectedUI.
                            selectedView.setTag(true);
                        } else {
                            textView.setBackgroundResource(todayBgResId);
                            textView.setTextColor(todayColor);
                            textView.getPaint().setFakeBoldText(false);
                        }
                    } else {
                        if (selDay == dayOfMonth && selMonth == getCurMonth()
                                && selYear == getCurYear()) {
                            textView.setBackgroundResource(selectedBgResId);
                            textView.setTextColor(selectedColor);
                            selectPosition = i;
                            selectedView = textView;
                            selectedView.setTag(false);
                        } else {
                            textView.setBackgroundResource(normalBgResId);
                            textView.setTextColor(normalColor);
                        }
                    }
                } else {
                    textView.setBackgroundResource(normalBgResId);
                }
            }
        }

        /**
         * Called on each page change: restyles the grid, then makes the padding days visible.
         */
        public void needAutoRefrshUI() {
            refreshUI();
            showNotCurMonthDate();
        }

        /**
         * Moves the highlight without restyling the other cells: the previous selectedView goes
         * back to normal style, then the cell matching selectedDate gets the selected style.
         * Unlike refreshUI, this matches each cell's own month, so a padding day can be selected;
         * selectPosition is updated even in week view.
         */
        public void refreshSelectedUI() {
            // 先清除上次的Selected状态
            if (selectedView != null && getViewType() == CalendarViewPagerAdapter.MONTH_VIEW_TYPE) {
                // The tag set when highlighting tells whether the cell was today; both branches
                // restore the normal style.
                if ((Boolean) selectedView.getTag()) {
                    selectedView.setBackgroundResource(normalBgResId);
                    selectedView.setTextColor(normalColor);
                    selectedView.getPaint().setFakeBoldText(false);
                } else {
                    selectedView.setBackgroundResource(normalBgResId);
                    selectedView.setTextColor(normalColor);
                    selectedView.getPaint().setFakeBoldText(false);
                }
                selectedView = null;
            } else {
                LogUtil.w(TAG, "selectedView is null ");
            }

            final int selYear = selectedDate.get(Calendar.YEAR);
            final int selMonth = selectedDate.get(Calendar.MONTH);
            final int selDay = selectedDate.get(Calendar.DATE);
            for (int i = 0; i < dates.length; i++) {
                dateCalendar.setTimeInMillis(dates[i]);
                if (selDay == dateCalendar.get(Calendar.DATE) && selMonth == dateCalendar.get(Calendar.MONTH)
                        && selYear == dateCalendar.get(Calendar.YEAR)) {
                    selectPosition = i;
                    if (getViewType() == CalendarViewPagerAdapter.MONTH_VIEW_TYPE) {
                        selectedView = (TextView) children[i].getChildAt(0);
                        if (isToday(selDay)) {
                            selectedView.setBackgroundResource(selectedBgResId);
                            selectedView.setTextColor(selectedColor);
                            selectedView.getPaint().setFakeBoldText(false);
                            selectedView.setTag(true);
                        } else {
                            selectedView.setBackgroundResource(selectedBgResId);
                            selectedView.setTextColor(selectedColor);
                            selectedView.setTag(false);
                        }
                    }
                    break;
                }
            }
        }

        /*
         * 隐藏非当前月的日期
         */
        public void hideNotCurMonthDate() {
            // startIndex为首个属于当月的日期索引

            // 首格不属于当月且已隐藏，则无需再次隐藏
            if (this.startIndex > 0) {
                // A month starting at cell 0 has no leading padding, and at most 31 days end by
                // cell 30, so cell 41 is then always padding and serves as the check.
                if (children[0].getVisibility() == View.INVISIBLE) {
                    return;
                }
            } else if (children[children.length - 1].getVisibility() == View.INVISIBLE) {
                // 末格已隐藏，则无需再次隐藏
                return;
            }

            for (int i = 0; i < this.startIndex; i++) {
                children[i].setVisibility(View.INVISIBLE);
            }
            for (int i = this.endIndex; i < children.length; i++) {
                children[i].setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Makes cells before startIndex and from endIndex onward visible, without touching their
         * styling.
         */
        private void showNotCurMonthDate() {
            // 显示非当前月的日期
            for (int i = 0; i < this.startIndex; i++) {
                children[i].setVisibility(View.VISIBLE);
            }
            for (int i = this.endIndex; i < children.length; i++) {
                children[i].setVisibility(View.VISIBLE);
            }
        }

        // 刷新表头
        private void refreshMonthTitle() {
            // Uses the page calendar from instantiateItem, so the title shows this page's month in
            // monthTitlePattern.
            if (isMonthTitleVisible()) {
                yearMonLayout.setVisibility(View.VISIBLE);
                yearMonTV.setText(DateUtil.formatDate(calendar.getTime(), monthTitlePattern));
            } else {
                yearMonLayout.setVisibility(View.GONE);
            }
        }

        private long[] bindCalendar() {
            this.year = this.calendar.get(Calendar.YEAR);
            this.month = this.calendar.get(Calendar.MONTH);

            // Works from the first day of the page month; the day and time of the page calendar
            // are ignored.
            GregorianCalendar gcal = new GregorianCalendar(this.year, this.month, 1);
            // 获取本月首个日期在日历中的索引
            startIndex = DateUtil.advanceIndex(gcal);
            // 本月最后一个日期之后的索引
            endIndex = startIndex + gcal.getActualMaximum(GregorianCalendar.DATE);

            // endIndex is startIndex plus the month length: startIndex 0 with February 2015's 28
            // days gives 28, leaving cells 28 to 41 for March.
            dates = DateUtil.getCalendarDates(gcal, startIndex);
            return dates;
        }

        public long[] getDates() {
            return dates;
        }

        /**
         * 日期是否是今天
         */
        public boolean isToday(int dayOfMonth) {
            // Compares with the cached start date, not the clock: with a start of 2015-03-10,
            // isToday(10) is true only on the March 2015 page. The day number is checked against
            // this page's month, whichever cell it came from.
            return dayOfMonth == startDay && month == startMonth && year == startYear;
        }

        public int getCurMonth() {
            return this.month;
        }

        public int getCurYear() {
            return this.year;
        }

        private boolean isCurMonth(int month) {
            return getCurMonth() == month;
        }

        /**
         * Floating-layer adapter holding a slice of this page's dates; DateAdapter's abstract
         * queries are answered by the enclosing MyCalendar, so styling uses this page's month and
         * year.
         */
        public class CalendarAdapter extends DateAdapter {
            long[] dates;

            public CalendarAdapter(Context context) {
                super(context);
            }

            @Override
            public int getCount() {
                // With no dates set yet, the list is empty.
                return dates != null ? dates.length : 0;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return getDates() != null ? getDates()[position] : null;
            }

            /**
             * 悬浮层日期源
             */
            public void setDate(long[] dates) {
                this.dates = dates;
            }

            @Override
            public long[] getDates() {
                return this.dates;
            }

            public boolean contains(long date) {
                // Inclusive at both ends, unlike containsAtCurMonth; false before setDate.
                return dates != null ? (date >= dates[0] && date <= dates[dates.length - 1]) : false;
            }

            @Override
            public boolean isToday(int day) {
                return MyCalendar.this.isToday(day);
            }

            @Override
            public int getCurMonth() {
                return MyCalendar.this.getCurMonth();
            }

            @Override
            public int getCurYear() {
                return MyCalendar.this.getCurYear();
            }
        }
    }

    /**
     * Receives the clicked cell and a date in millis: the cell's own date when it has no event
     * dot, otherwise the newly selected date.
     */
    public interface OnCalendarClickListener {
        public void onClick(View v, long date);
    }

    /**
     * Draws one day per list item for the floating layer, using the outer adapter's event map,
     * colors and selectedDate; subclasses supply the dates and the month they belong to.
     */
    public abstract class DateAdapter extends BaseAdapter {
        protected Context context;
        protected Calendar dateCalendar = Calendar.getInstance();

        public DateAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View currentView = convertView;
            ViewHolder holder;
            // A new item view is inflated only when the list offers no recycled one; otherwise the
            // holder stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                currentView = layoutInflater.inflate(R.layout.base_cal_gridview_item, null);
                holder.dateText = (TextView) currentView.findViewById(R.id.grid_item_tv);
                holder.eventPoint = currentView.findViewById(R.id.point);
                currentView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            dateCalendar.setTimeInMillis(getDates()[position]);
            final int dayOfMonth = dateCalendar.get(Calendar.DATE);
            holder.dateText.setText(String.valueOf(dayOfMonth));

            String timeString = format.format(dateCalendar.getTime());
            String[] dateArr = timeString.split("-");
            List<Integer> days = eventDate.get(dateArr[0] + dateArr[1]);
            if (days != null && days.contains(Integer.valueOf(dateArr[2]))) {
                holder.eventPoint.setVisibility(View.VISIBLE);
            } else {
                holder.eventPoint.setVisibility(View.INVISIBLE);
            }

            // Month days start black and are then restyled. Unlike refreshUI, today without a
            // selection is drawn bold, and days of other months are grayed here.
            if (isCurMonth(dateCalendar.get(Calendar.MONTH))) {
                holder.dateText.setTextColor(Color.BLACK);
                if (isToday(dateCalendar.get(Calendar.DATE))) {
                    if (selectedDate.get(Calendar.DATE) == dayOfMonth
                            && selectedDate.get(Calendar.MONTH) == getCurMonth()
                            && selectedDate.get(Calendar.YEAR) == getCurYear()) {
                        holder.dateText.setBackgroundResource(selectedBgResId);
                        holder.dateText.setTextColor(selectedColor);
                        holder.dateText.getPaint().setFakeBoldText(false);
                    } else {
                        holder.dateText.setBackgroundResource(todayBgResId);
                        holder.dateText.setTextColor(todayColor);
                        holder.dateText.getPaint().setFakeBoldText(true);
                    }
                } else {
                    if (selectedDate.get(Calendar.DATE) == dayOfMonth
                            && selectedDate.get(Calendar.MONTH) == getCurMonth()
                            && selectedDate.get(Calendar.YEAR) == getCurYear()) {
                        holder.dateText.setBackgroundResource(selectedBgResId);
                        holder.dateText.setTextColor(selectedColor);
                    } else {
                        holder.dateText.setBackgroundResource(normalBgResId);
                        holder.dateText.setTextColor(normalColor);
                        holder.dateText.getPaint().setFakeBoldText(false);
                    }
                }
            } else {
                holder.dateText.setTextColor(lightGrayColor);
                holder.dateText.setBackgroundResource(normalBgResId);
                holder.dateText.getPaint().setFakeBoldText(false);
            }
            return currentView;
        }

        private boolean isCurMonth(int month) {
            return getCurMonth() == month;
        }

        /**
         * 日期是否是今天
         */
        public abstract boolean isToday(int day);
        public abstract long[] getDates();
        public abstract int getCurMonth();
        public abstract int getCurYear();
    }

    /**
     * Caches the day text and event dot of one floating item.
     */
    class ViewHolder {
        TextView dateText;
        View eventPoint;
    }
}
