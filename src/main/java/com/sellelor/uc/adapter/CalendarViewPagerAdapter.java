/*
 * Drives a paged month calendar in which each of 200000 virtual pages is one month, offset from a
 * start date by its distance from the middle page. Each page is drawn by a MyCalendar that binds a
 * 6x7 grid of day cells. Event days are kept in a map keyed by year and month. Both the grid and a
 * floating two-row list (a CalendarAdapter built on DateAdapter) read that map to show event dots
 * and to highlight the selected day and the start day. When the pager makes a page primary,
 * setPrimaryItem wires in that page's grid and floating adapter as the current month and applies
 * any queued selected date. Cell clicks come back through onClick, which updates the selection,
 * turns the pager when the day belongs to a neighbouring month, and notifies the registered
 * OnCalendarClickListener.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.view.PagerAdapter;
import com.sellelor.uc.view.VerticalViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;


/**
 * Serves as the pager adapter and as the click listener set on every day cell of every page it
 * builds.
 */
public class CalendarViewPagerAdapter extends PagerAdapter implements View.OnClickListener
{
    public static final String TAG = "CalendarViewPagerAdapter";

    /**
     * Year, month and day of the start time, cached by setStartTime; MyCalendar.isToday compares
     * against these, so the cell styled as today is the start date's day.
     */
    private int startDay;
    private int startMonth;
    private int startYear;

    private Calendar startTimeCalendar = Calendar.getInstance();
    /**
     * Index of the page showing the start month; always getCount()/2 = 100000, leaving 100000
     * pages back and 99999 forward.
     */
    private int startPosition;
    /**
     * Date whose cell is highlighted; read by refreshUI, refreshSelectedUI and
     * DateAdapter.getView, written by the setters and by the click path.
     */
    private Calendar selectedDate = Calendar.getInstance();

    /**
     * Grid index (0..41) of the selected cell on the current page, or -1 for none;
     * getFloatingLayerRow derives the floating rows from it.
     */
    private int selectPosition = -1;

    /**
     * Last position handled by setPrimaryItem; starting at -1 means the first call is never
     * skipped as a repeat.
     */
    private int curPosition = -1;
    /**
     * Root view of the current primary page; its tag is that page's MyCalendar, which is how the
     * public methods reach the current grid. Null until the first setPrimaryItem.
     */
    private LinearLayout monthViewParent;
    /**
     * The 42 cell dates of the current page, sliced by getFloatingLayerDates.
     */
    private long[] curMonthDate;
    /**
     * Adapter feeding floatView; swapped to the primary page's outAdapter on each page change.
     */
    private MyCalendar.CalendarAdapter curFloatAdapter;
    private AdapterView floatView;
    /**
     * Event days grouped by a key made of the year and month strings concatenated ("yyyy"+"MM"),
     * each list holding day-of-month numbers; adders never check for duplicates.
     */
    private HashMap<String, List<Integer>> eventDate = new HashMap<String, List<Integer>>();
    private OnCalendarClickListener onCalendarClickListener;
    private Context context;
    private LayoutInflater layoutInflater;
    private int lightGrayColor;

    private int normalColor;

    private int yellowColor;

    /**
     * Becomes startPosition once the start page has been built; until then instantiateItem builds
     * no other position.
     */
    private int firstTodayPosition;

    /**
     * Date queued by setSelectedDateOnPagerSelected and applied at the next page change; 0 means
     * none, which clears selectPosition there.
     */
    private long tempSelectedDate;

    public VerticalViewPager verticalViewPager;

    public int viewType = 0; //0 month view  1 week view
    /**
     * Splits a cell's date into year, month and day strings matched against eventDate; its
     * zero-padded month and day fix the shape keys must have to be found.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * startTime is in milliseconds and sets both the month shown at the middle page and the day
     * styled as today; colors are read once here.
     */
    public CalendarViewPagerAdapter(Context context, long startTime)
    {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        setStartTime(startTime);

        this.lightGrayColor = context.getResources().getColor(R.color.base_text_hint_grey_color);
        this.normalColor = context.getResources().getColor(R.color.action_bar_bg);
        this.yellowColor = context.getResources().getColor(R.color.main_tab_text_pressed);
    }

    public CalendarViewPagerAdapter(Context context)
    {
        // The getToday00Time value is multiplied by 1000L to give the milliseconds setStartTime
        // needs, and the long literal keeps the product in long arithmetic.
        this(context, DateUtil.getToday00Time() * 1000L);
    }

    @Override
    public int getCount()
    {
        // A fixed large count lets the pager scroll far both ways from the middle page, where
        // setStartTime places the start month.
        return 200000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Page keys are the page root views themselves, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object)
    {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Until the start page has been built, every other position gets null and no view, so the
        // first real page is the start month; afterwards any position is built. destroyItem and
        // setPrimaryItem accept those null items.
        if (this.firstTodayPosition != getStartPosition())
        {
            if (position != getStartPosition())
            {
                return null;
            }
            else
            {
                this.firstTodayPosition = position;
            }
        }
        // Cloning leaves startTimeCalendar untouched; adding the offset in months gives the page
        // month, e.g. position 100003 is three months after the start. Calendar.add may clamp the
        // day (31st to 30th), but MyCalendar reads only year and month.
        Calendar calendar = (Calendar) startTimeCalendar.clone();
        calendar.add(Calendar.MONTH, position - startPosition);
        MyCalendar mycalendar = new MyCalendar(this.context, calendar);
        container.addView(mycalendar.parent);
        return mycalendar.parent;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if (object != null)
            container.removeView((View) object);
    }

    /**
     * Same month-offset arithmetic as instantiateItem, giving the month of any position without
     * building a page.
     */
    public Calendar getCurrentTime(int position)
    {
        Calendar calendar = (Calendar) startTimeCalendar.clone();
        calendar.add(Calendar.MONTH, position - startPosition);
        return calendar;
    }

    /**
     * Row of the selected cell, capped at 4 so two full rows fit in the six-row grid. Example:
     * index 38 gives 38/7 = 5, capped to 4 (rows 4 and 5); index -1 gives -1/7 = 0 under Java's
     * truncating division, so no selection yields the first two rows.
     */
    public int getFloatingLayerRow()
    {
        int row = this.selectPosition / 7;
        if (row > 4)
            row = 4;
        return row;
    }

    /**
     * Fourteen dates, cells row*7 up to but excluding (row+2)*7, e.g. row 4 gives indices 28 to
     * 41; needs curMonthDate, which setPrimaryItem sets.
     */
    private long[] getFloatingLayerDates()
    {
        int row = getFloatingLayerRow();
        return Arrays.copyOfRange(this.curMonthDate, row * 7, (row + 2) * 7);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);

        // The pager calls this again and again for the same page; only a change of position with a
        // built page rewires the shared state.
        if ((curPosition == position) || (object == null))
        {
            return;
        }

        this.curPosition = position;
        LinearLayout parent = (LinearLayout) object;
        this.monthViewParent = parent;
        // The page root's tag holds its MyCalendar, set in initViews.
        MyCalendar manager = (MyCalendar) parent.getTag();
        this.curFloatAdapter = manager.outAdapter;
        this.curMonthDate = manager.getDates();
        // floatView must have been given through setFloatView before the first page becomes
        // primary, as it is used here without a check.
        this.floatView.setAdapter(this.curFloatAdapter);
        // Applies the date queued by setSelectedDateOnPagerSelected; with none queued (0) the
        // selection index becomes -1. Clearing it afterwards limits it to this page change.
        setSelectedDate(manager, this.tempSelectedDate);
        this.tempSelectedDate = 0;
        // Redraws dots and highlights for the new page and makes its neighbouring-month cells
        // visible.
        manager.needAutoRefrshUI();
    }

    @Override
    public void onClick(View v)
    {
        // The clicked cell's index tag is resolved against the MyCalendar of the current primary
        // page.
        if (this.monthViewParent != null)
            setSelectedDate((MyCalendar) this.monthViewParent.getTag(), v);
        else
            LogUtil.w(TAG, "onClick->cur state is error");
    }

    public void setSelectedDateOnPagerSelected(long selectedDate)
    {
        // Queues the date to select once the next page becomes primary.
        this.tempSelectedDate = selectedDate;
    }

    public void setSelectedDateOnPagerStatic(long selectedDate)
    {
        // Selects the date on the page already primary; does nothing before any page is primary.
        if (this.monthViewParent != null)
            setSelectedDate((MyCalendar) this.monthViewParent.getTag(), selectedDate);
    }

    public void setSelectedDate(long selectedDate)
    {
        // Stores the date only; nothing is redrawn until a refresh.
        this.selectedDate.setTimeInMillis(selectedDate);
    }

    public void refreshSelectedDateUI(final long selectedDate)
    {
        // Stores the date and moves the highlight through refreshSelectedUI without re-slicing the
        // floating rows.
        this.selectedDate.setTimeInMillis(selectedDate);
        notifyDataSetChangedAtCurMonth(true, false);
    }

    public void refreshSelectedDateUI(long selectedDate, boolean needUpdateFloating)
    {
        this.selectedDate.setTimeInMillis(selectedDate);
        notifyDataSetChangedAtCurMonth(true, needUpdateFloating);
    }

    /**
     * onlyUpdateSelectPosition chooses a highlight-only refresh over a full refreshUI;
     * needUpdateFloating re-slices the floating rows from the current selectPosition. The floating
     * list, when present, is notified either way.
     */
    private void notifyDataSetChangedAtCurMonth(boolean onlyUpdateSelectPosition, boolean needUpdateFloating)
    {
        if (this.monthViewParent != null)
        {
            if (!onlyUpdateSelectPosition)
                ((MyCalendar) this.monthViewParent.getTag()).refreshUI();
            else
                ((MyCalendar) this.monthViewParent.getTag()).refreshSelectedUI();
        }
        if (this.curFloatAdapter != null)
        {
            if (needUpdateFloating)
                this.curFloatAdapter.setDate(getFloatingLayerDates());
            this.curFloatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * curMonth is a 0-based Calendar.MONTH value; when the primary page shows another month
     * nothing is refreshed, the floating list included.
     */
    public void notifyDataSetChangedAtCurMonth(int curMonth)
    {
        if (this.monthViewParent != null)
        {
            MyCalendar manager = (MyCalendar) this.monthViewParent.getTag();
            if (manager.getCurMonth() != curMonth)
                return;
            manager.refreshUI();
        }
        if (this.curFloatAdapter != null)
        {
            this.curFloatAdapter.setDate(getFloatingLayerDates());
            this.curFloatAdapter.notifyDataSetChanged();
        }
    }

    public void addEventDate(long startTime)
    {
        // The timestamp is formatted and split on '-' into year, month and day; anything not
        // giving three pieces is ignored.
        String[] eventDates = DateUtil.formatDate(DateUtil.convertTimestampToDate(Long.valueOf(startTime)), 2).split("-");
        if (eventDates.length != 3)
        {
            return;
        }
        String key = eventDates[0] + eventDates[1];
        List<Integer> dates = this.eventDate.get(key);
        if (dates == null)
        {
            dates = new ArrayList<Integer>(10);
            this.eventDate.put(key, dates);
        }
        // Days are stored as numbers, so "05" becomes 5; the full redraw that follows does not
        // re-slice the floating rows.
        dates.add(Integer.valueOf(eventDates[2]));

        notifyDataSetChangedAtCurMonth(false, false);
    }

    /**
     * Replaces all events with year-month-day strings split on '-'; entries without three parts
     * are skipped, and a non-numeric day throws NumberFormatException from Integer.valueOf. Months
     * must be two digits to match keys built from the yyyy-MM-dd format, since a month written as
     * 3 gives a key no cell looks up. Nothing is redrawn here.
     */
    public void setEventDates(List<String> dates)
    {
        // Clearing comes before the empty check, so null or empty input removes every event.
        this.eventDate.clear();
        if (VerifyUtil.isNullOrEmpty(dates))
            return;
        for (String date : dates)
        {
            String[] eventDates = date.split("-");
            if (eventDates.length != 3)
            {
                continue;
            }
            String key = eventDates[0] + eventDates[1];
            List<Integer> list = this.eventDate.get(key);
            if (list == null)
            {
                list = new ArrayList<Integer>(10);
                this.eventDate.put(key, list);
            }
            list.add(Integer.valueOf(eventDates[2]));
        }
    }

    /**
     * Returns false when there are no events, no entry for the month of startTime, or an empty
     * list; otherwise checks the day number. The key built from DateUtil format 7 without '-' must
     * equal the setter keys to find anything.
     */
    public boolean existEvents(long startTime)
    {
        if (VerifyUtil.isNullOrEmpty(this.eventDate))
            return false;

        String key = DateUtil.formatDate(DateUtil.convertTimestampToDate(Long.valueOf(startTime)), 7).replace("-", "");
        String eventDates = DateUtil.getDayOfMonthString(startTime);

        if (!this.eventDate.containsKey(key))
            return false;
        List<Integer> dates = this.eventDate.get(key);
        if (VerifyUtil.isNullOrEmpty(dates))
        {
            return false;
        }
        else
        {
            if (dates.contains(Integer.valueOf(eventDates)))
                return true;
        }
        return false;
    }

    /**
     * List.remove(Object) drops one occurrence, so a day added twice keeps its dot after one
     * removal; no redraw follows, and a null or malformed date does nothing.
     */
    public void removeEventDate(String date)
    {
        if (date == null)
            return;
        String[] eventDates = date.split("-");
        if (eventDates.length != 3)
        {
            return;
        }
        String key = eventDates[0] + eventDates[1];
        List<Integer> dates = this.eventDate.get(key);
        if (dates != null)
            dates.remove(Integer.valueOf(eventDates[2]));
    }

    /**
     * Finds the grid cell whose year, month and day match millis, whatever the time of day, and
     * passes it to the view overload. A non-positive millis, or a date outside the page's 42
     * cells, only resets selectPosition and leaves the drawn highlight as it is.
     */
    private void setSelectedDate(MyCalendar manager, long millis)
    {
        if (millis <= 0)
        {
            handleErrSelectedDate(manager);
            return;
        }
        // temp is reused for each cell, and fields are compared because cell dates may differ from
        // millis in time of day.
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(millis);
        int year = temp.get(Calendar.YEAR);
        int month = temp.get(Calendar.MONTH);
        int day = temp.get(Calendar.DATE);

        int index = -1;
        long[] dates = manager.getDates();
        for (int i = 0; i < dates.length; i++)
        {
            temp.setTimeInMillis(dates[i]);
            if ((year != temp.get(Calendar.YEAR)) || (month != temp.get(Calendar.MONTH))
                || (day != temp.get(Calendar.DATE)))
                continue;
            index = i;
            break;
        }
        if (index < 0)
        {
            LogUtil.e(TAG, "the selectedDate is not in the current date range :" + year + '/' + month
                + '/' + day);
            handleErrSelectedDate(manager);
            return;
        }
        // Going through the view overload means a day without an event dot is reported to the
        // listener rather than selected.
        setSelectedDate(manager, manager.children[index]);
    }

    private void handleErrSelectedDate(MyCalendar manager)
    {
        this.selectPosition = -1;
    }

    /**
     * Only cells showing an event dot take the selection; a click on any other cell reports that
     * cell's date to the listener and keeps the current selection.
     */
    private void setSelectedDate(MyCalendar manager, View view)
    {
        // The tag is the 0..41 index set in initUI; child 1 of the cell is the event dot.
        int position = ((Integer) view.getTag()).intValue();
        ViewGroup layout = (ViewGroup) view;
        View point = layout.getChildAt(1);
        if (point.getVisibility() != View.VISIBLE)
        {
            if (this.getOnCalendarClickListener() != null)
            {
                this.getOnCalendarClickListener().onClick(view, manager.getDates()[position]);
            }
            return;
        }

        this.selectPosition = position;
        // The floating rows are re-sliced before the grid highlight moves, so they already show
        // the new row.
        this.curFloatAdapter.setDate(getFloatingLayerDates());
        this.curFloatAdapter.notifyDataSetChanged();
        if (this.selectPosition < 0)
        {
            this.selectedDate.setTimeInMillis(startTimeCalendar.getTimeInMillis());
            manager.refreshSelectedUI();
            return;
        }
        this.selectedDate.setTimeInMillis(manager.getDates()[position]);
        manager.refreshSelectedUI();

        // A differing month means a neighbouring-month cell was picked, so the pager turns one
        // page toward it. Across a year boundary the year sign decides: a December page and a
        // January cell give monthDelta 0-11 = -11 but yearDelta +1, so the pager moves +1.
        int monthDelta = this.selectedDate.get(Calendar.MONTH) - manager.getCurMonth();
        if ((monthDelta != 0) && this.verticalViewPager != null)
        {
            int yearDelta = this.selectedDate.get(Calendar.YEAR) - manager.getCurYear();

            this.verticalViewPager.setCurrentItem(this.verticalViewPager.getCurrentItem()
                + ((yearDelta > 0) ? 1 : ((yearDelta < 0) ? -1 : monthDelta)));
            // showNotCurMonthDate runs 100 ms later and acts on whichever page is primary then.
            this.verticalViewPager.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showNotCurMonthDate();
                }
            }, 100);
        }

        // The listener receives the selected date in milliseconds as stored from the cell's date.
        if (this.getOnCalendarClickListener() != null)
        {
            this.getOnCalendarClickListener().onClick(view, selectedDate.getTimeInMillis());
        }
    }

    /**
     * These forwarders act on the primary page's MyCalendar and do nothing before any page is
     * primary.
     */
    public void hideNotCurMonthDate()
    {
        if (monthViewParent != null)
            ((MyCalendar) monthViewParent.getTag()).hideNotCurMonthDate();
    }

    public void showNotCurMonthDate()
    {
        if (this.monthViewParent != null)
            ((MyCalendar) this.monthViewParent.getTag()).showNotCurMonthDate();
    }

    public void needAutoRefrshUI()
    {
        if (this.monthViewParent != null)
            ((MyCalendar) this.monthViewParent.getTag()).needAutoRefrshUI();
    }

    /**
     * True when millis lies from the first in-month cell (startIndex) up to but excluding the cell
     * at endIndex, the first cell after the month; false before any page is primary.
     */
    public boolean containsAtCurMonth(long millis)
    {
        if (this.monthViewParent != null)
        {
            MyCalendar manager = (MyCalendar) this.monthViewParent.getTag();
            return (millis >= manager.getDates()[manager.startIndex])
                && (millis < manager.getDates()[manager.endIndex]);
        }
        return false;
    }

    public void setStartTime(long startTime)
    {
        // Only the reference month and day change; startPosition is always getCount()/2, and pages
        // already built keep their month.
        this.startTimeCalendar.setTimeInMillis(startTime);
        this.startPosition = getCount() / 2;
        this.startYear = this.startTimeCalendar.get(Calendar.YEAR);
        this.startMonth = this.startTimeCalendar.get(Calendar.MONTH);
        this.startDay = this.startTimeCalendar.get(Calendar.DATE);
    }

    public long getSelectedDate()
    {
        return this.selectedDate.getTimeInMillis();
    }

    public Calendar getStartTimeCalendar()
    {
        // Hands out the adapter's own Calendar, so changes made by the caller move the start month
        // for pages built later.
        return this.startTimeCalendar;
    }

    public int getStartPosition()
    {
        return this.startPosition;
    }

    public CalendarViewPagerAdapter.OnCalendarClickListener getOnCalendarClickListener()
    {
        return this.onCalendarClickListener;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener)
    {
        this.onCalendarClickListener = onCalendarClickListener;
    }

    public void setFloatView(AdapterView floatView)
    {
        // Must be called before the first setPrimaryItem, which uses this view without a check.
        this.floatView = floatView;
    }

    public int getViewType()
    {
        return viewType;
    }

    public void setViewType(int viewType)
    {
        this.viewType = viewType;
    }

    /**
     * Shared renderer for list date cells: subclasses supply the dates, the page's month and year,
     * and the today test. getView styles each cell from selectedDate and eventDate with the same
     * rules refreshUI uses for the grid.
     */
    public abstract class DateAdapter extends BaseAdapter
    {
        protected Context context;
        protected Calendar dateCalendar = Calendar.getInstance();

        public DateAdapter(Context context)
        {
            super();
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ViewHolder holder;
            View itemView;
            // A cell is inflated only when no recycled view is given; the holder kept in the tag
            // saves the view lookups on reuse.
            if (convertView == null)
            {
                holder = new ViewHolder();
                itemView = CalendarViewPagerAdapter.this.layoutInflater.inflate(R.layout.calendar_gridview_item, null);
                holder.dateText = (TextView) itemView.findViewById(R.id.grid_item_tv);
                holder.eventPoint = itemView.findViewById(R.id.point);
                itemView.setTag(holder);
            }
            else
            {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }
            // dateCalendar is one object per adapter, so each getView call overwrites it before
            // reading it.
            this.dateCalendar.setTimeInMillis(getDates()[position]);
            int dayOfMonth = this.dateCalendar.get(Calendar.DAY_OF_MONTH);
            holder.dateText.setText(String.valueOf(dayOfMonth));

            // Formats to yyyy-MM-dd and splits, giving the "yyyy"+"MM" key and the day string
            // looked up in eventDate.
            String[] temp = CalendarViewPagerAdapter.this.format.format(this.dateCalendar.getTime()).split("-");

            List<Integer> dates = CalendarViewPagerAdapter.this.eventDate.get(temp[0] + temp[1]);
            if (dates != null && dates.contains(Integer.valueOf(temp[2])))
                holder.eventPoint.setVisibility(View.VISIBLE);
            else
                holder.eventPoint.setVisibility(View.INVISIBLE);

            // 是否是当前月
            if (isCurMonth(this.dateCalendar.get(Calendar.MONTH)))
            {
                holder.dateText.setTextColor(0xFF000000);

                // isToday compares only the day number with the page's month, so it holds only
                // inside this current-month branch.
                if (isToday(this.dateCalendar.get(Calendar.DAY_OF_MONTH)))
                {
                    // Today and selected gets a filled yellow circle with normal text color; today
                    // alone gets bold yellow text.
                    if ((CalendarViewPagerAdapter.this.selectedDate.get(Calendar.DATE) == dayOfMonth)
                        && (CalendarViewPagerAdapter.this.selectedDate.get(Calendar.MONTH) == getCurMonth())
                        && (CalendarViewPagerAdapter.this.selectedDate.get(Calendar.YEAR) == getCurYear()))
                    {
                        holder.dateText.setBackgroundResource(R.drawable.cirle_yellow_bg);
                        holder.dateText.setTextColor(CalendarViewPagerAdapter.this.normalColor);

                        holder.dateText.getPaint().setFakeBoldText(false);
                    }
                    else
                    {
                        holder.dateText.setBackgroundResource(R.drawable.conference_calendar_item_selector);
                        holder.dateText.setTextColor(CalendarViewPagerAdapter.this.yellowColor);

                        holder.dateText.getPaint().setFakeBoldText(true);
                    }
                }
                else
                {
                    // Any other selected day gets the gray circle only when it shows an event dot,
                    // matching the rule that only event days are selected.
                    if ((CalendarViewPagerAdapter.this.selectedDate.get(Calendar.DATE) == dayOfMonth)
                        && (CalendarViewPagerAdapter.this.selectedDate.get(Calendar.MONTH) == getCurMonth())
                        && (CalendarViewPagerAdapter.this.selectedDate.get(Calendar.YEAR) == getCurYear())
                        && (holder.eventPoint.getVisibility() == View.VISIBLE))
                        holder.dateText.setBackgroundResource(R.drawable.cirle_gray_bg);
                    else
                        holder.dateText.setBackgroundResource(R.drawable.conference_calendar_item_selector);

                    holder.dateText.getPaint().setFakeBoldText(false);
                }
            }
            else
            {
                // 不是当前月的部分显示
                holder.dateText.setTextColor(CalendarViewPagerAdapter.this.lightGrayColor);

                holder.dateText.setBackgroundResource(R.drawable.conference_calendar_item_selector);

                holder.dateText.getPaint().setFakeBoldText(false);
            }

            return itemView;
        }

        public abstract long[] getDates();

        public abstract int getCurMonth();

        public abstract int getCurYear();

        public abstract boolean isToday(int day);

        private boolean isCurMonth(int month)
        {
            return getCurMonth() == month;
        }
    }

    /**
     * One month page: binds the year and month, computes the 42 cell dates and the in-month index
     * range, owns the inflated grid of cells, and keeps an outAdapter for the floating rows. The
     * page root's tag points back to this object.
     */
    public class MyCalendar
    {
        /**
         * Floating-row adapter whose dates are pushed in through setDate, while month, year and
         * the today test come from the enclosing MyCalendar.
         */
        public class CalendarAdapter extends DateAdapter
        {

            /**
             * Null until setDate is called; getCount then reports 0.
             */
            long[] dates;

            public CalendarAdapter(Context context)
            {
                super(context);
            }

            @Override
            public int getCount()
            {
                return (this.dates != null) ? this.dates.length : 0;
            }

            @Override
            public Object getItem(int position)
            {
                return (getDates() != null) ? Long.valueOf(getDates()[position]) : null;
            }

            @Override
            public long getItemId(int position)
            {
                // Every item reports id 0.
                return 0;
            }

            public void setDate(long[] date)
            {
                this.dates = date;
            }

            @Override
            public long[] getDates()
            {
                return this.dates;
            }

            public boolean contains(long longTime)
            {
                // Inclusive range check against the first and last dates set; false before
                // setDate.
                return (this.dates != null) ? ((longTime >= this.dates[0]) && (longTime <= this.dates[(this.dates.length - 1)]))
                    : false;
            }

            @Override
            public boolean isToday(int day)
            {
                return MyCalendar.this.isToday(day);
            }

            @Override
            public int getCurMonth()
            {
                return MyCalendar.this.getCurMonth();
            }

            @Override
            public int getCurYear()
            {
                return MyCalendar.this.getCurYear();
            }

        }

        /**
         * The 42 cell dates in grid order, from bindCalendar.
         */
        private long[] dates;
        private Context context;
        private CalendarAdapter outAdapter;
        private Calendar calendar;
        /**
         * TextView currently drawn as selected. Its tag is a Boolean saying whether it is the
         * today cell, which refreshSelectedUI needs to restore its plain style.
         */
        private TextView selectedView;
        public LinearLayout parent;
        private RelativeLayout[] children;
        /**
         * Cells from startIndex up to but excluding endIndex hold this month's days, and the cells
         * before and after belong to neighbouring months. endIndex is startIndex plus the month
         * length, e.g. startIndex 3 and 30 days give 33.
         */
        private int startIndex;
        private int endIndex;

        private int year = 0;
        private int month = 0;
        protected Calendar dateCalendar = Calendar.getInstance();

        public MyCalendar(Context context, Calendar calendar)
        {
            super();
            this.context = context;
            this.calendar = calendar;
            // bindCalendar must run first because initUI reads dates, startIndex and endIndex.
            bindCalendar();
            initViews();
            this.outAdapter = new CalendarAdapter(context);
        }

        private void initViews()
        {
            // The layout's first six children are rows of seven cells; each cell holds a date
            // TextView at child 0 and an event dot at child 1.
            this.parent = (LinearLayout) layoutInflater.inflate(R.layout.calendar_view_pager_item, null);
            this.parent.setTag(this);

            // six rows of seven days
            this.children = new RelativeLayout[42];

            initUI();
        }

        /**
         * Sets the cell numbers once. Leading cells count up from the day of dates[0], in-month
         * cells count from 1, and trailing cells count from 1 again. Cells outside the month start
         * hidden and gray, and each cell gets the shared click listener and its index tag.
         */
        private void initUI()
        {
            this.dateCalendar.setTimeInMillis(dates[0]);
            int day = this.dateCalendar.get(Calendar.DAY_OF_MONTH);
            int min = 1;
            int max = 1;
            int c = 0;
            for (int r = 0; r < 6; r++)
            {
                LinearLayout row = (LinearLayout) this.parent.getChildAt(r);
                for (int i = 0; i < 7; i++)
                {
                    this.children[c] = (RelativeLayout) row.getChildAt(i);

                    this.children[c].setOnClickListener(CalendarViewPagerAdapter.this);
                    this.children[c].setTag(Integer.valueOf(c));

                    TextView dateTextView = (TextView) this.children[c].getChildAt(0);

                    if (c < this.startIndex)
                    {
                        this.children[c].setVisibility(View.INVISIBLE);
                        dateTextView.setTextColor(lightGrayColor);
                        dateTextView.setText(String.valueOf(day++));
                    }
                    else if (c >= this.endIndex)
                    {
                        this.children[c].setVisibility(View.INVISIBLE);
                        dateTextView.setTextColor(lightGrayColor);
                        dateTextView.setText(String.valueOf(max++));
                    }
                    else
                    {
                        dateTextView.setText(String.valueOf(min++));
                    }
                    c++;
                }
            }
        }

        /**
         * Full redraw of dots and highlights over all 42 cells, skipped in week view; also sets
         * selectPosition and selectedView when the selected date is drawn on this page.
         */
        private void refreshUI()
        {
            if (viewType == WEEK_VIEW_TYPE)
            {
                return;
            }

            int selectedYear = selectedDate.get(Calendar.YEAR);
            int selectedMonth = selectedDate.get(Calendar.MONTH);
            int selectedDay = selectedDate.get(Calendar.DATE);

            for (int i = 0; i < this.children.length; i++)
            {
                TextView dateText = (TextView) this.children[i].getChildAt(0);
                View eventPoint = this.children[i].getChildAt(1);

                // Every cell is checked against eventDate, but only in-month cells can get today
                // or selection styling; the others get the plain selector background.
                this.dateCalendar.setTimeInMillis(this.dates[i]);

                String[] temp = format.format(this.dateCalendar.getTime()).split("-");
                List<Integer> temps = eventDate.get(temp[0] + temp[1]);
                if (temps != null && temps.contains(Integer.valueOf(temp[2])))
                    eventPoint.setVisibility(View.VISIBLE);
                else
                    eventPoint.setVisibility(View.INVISIBLE);

                if (isCurMonth(this.dateCalendar.get(Calendar.MONTH)))
                {
                    if (isToday(this.dateCalendar.get(Calendar.DATE)))
                    {
                        if (selectedDay == this.dateCalendar.get(Calendar.DATE) && selectedMonth == getCurMonth()
                            && selectedYear == getCurYear())
                        {
                            dateText.setBackgroundResource(R.drawable.cirle_yellow_bg);
                            dateText.setTextColor(normalColor);
                            dateText.getPaint().setFakeBoldText(false);
                            // Remembers the highlighted cell so refreshSelectedUI can undo it; tag
                            // true marks it as the today cell.
                            selectPosition = i;
                            this.selectedView = dateText;
                            this.selectedView.setTag(true);
                        }
                        else
                        {
                            dateText.setBackgroundResource(R.drawable.conference_calendar_item_selector);
                            dateText.setTextColor(yellowColor);
                            dateText.getPaint().setFakeBoldText(true);
                        }
                    }
                    else if (selectedDay == this.dateCalendar.get(Calendar.DATE) && selectedMonth == getCurMonth()
                        && selectedYear == getCurYear() && (eventPoint.getVisibility() == View.VISIBLE))
                    {
                        dateText.setBackgroundResource(R.drawable.cirle_gray_bg);
                        selectPosition = i;
                        this.selectedView = dateText;
                        this.selectedView.setTag(false);
                    }
                    else
                    {
                        dateText.setBackgroundResource(R.drawable.conference_calendar_item_selector);
                    }
                }
                else
                {
                    dateText.setBackgroundResource(R.drawable.conference_calendar_item_selector);
                }
            }
        }

        public void needAutoRefrshUI()
        {
            // Full redraw first, then the neighbouring-month cells of this page are revealed.
            refreshUI();
            showNotCurMonthDate();
        }

        /**
         * Moves the highlight without a full redraw. It first restores the previous selectedView
         * (today styling when its tag is true, plain selector otherwise), then finds the cell
         * matching selectedDate and highlights it only when its dot is visible. In week view only
         * selectPosition is updated.
         */
        public void refreshSelectedUI()
        {
            if (this.selectedView != null && getViewType() == MONTH_VIEW_TYPE)
            {
                if (((Boolean) this.selectedView.getTag()).booleanValue())
                {
                    this.selectedView.setBackgroundResource(R.drawable.conference_calendar_item_selector);
                    this.selectedView.setTextColor(yellowColor);
                    this.selectedView.getPaint().setFakeBoldText(true);
                }
                else
                {
                    this.selectedView.setBackgroundResource(R.drawable.conference_calendar_item_selector);
                }
                this.selectedView = null;
            }
            else
            {
                LogUtil.w(TAG, "selectedView is null ");
            }

            int selectedYear = selectedDate.get(Calendar.YEAR);
            int selectedMonth = selectedDate.get(Calendar.MONTH);
            int selectedDay = selectedDate.get(Calendar.DATE);

            // The match includes the cell's own month, so a selected day in a leading or trailing
            // cell is found too; a date outside the 42 cells leaves selectPosition unchanged.
            for (int i = 0; i < this.dates.length; i++)
            {
                this.dateCalendar.setTimeInMillis(this.dates[i]);
                if ((selectedDay == this.dateCalendar.get(Calendar.DATE))
                    && (selectedMonth == this.dateCalendar.get(Calendar.MONTH))
                    && (selectedYear == this.dateCalendar.get(Calendar.YEAR)))
                {
                    selectPosition = i;

                    if (getViewType() != MONTH_VIEW_TYPE)
                        break;

                    RelativeLayout rl = this.children[i];
                    if (rl.getChildAt(1).getVisibility() == View.VISIBLE)
                    {
                        this.selectedView = ((TextView) rl.getChildAt(0));
                        if (isToday(selectedDay))
                        {
                            this.selectedView.setBackgroundResource(R.drawable.cirle_yellow_bg);
                            this.selectedView.setTextColor(normalColor);
                            this.selectedView.getPaint().setFakeBoldText(false);
                            this.selectedView.setTag(true);
                        }
                        else
                        {
                            this.selectedView.setBackgroundResource(R.drawable.cirle_gray_bg);
                            this.selectedView.setTag(false);
                        }
                    }
                    break;
                }
            }
        }

        public void hideNotCurMonthDate()
        {
            // Returns early when the cells are already hidden, testing the first cell when there
            // are leading cells and the last cell otherwise; then hides every cell outside the
            // month range.
            if (this.startIndex > 0)
            {
                if (this.children[0].getVisibility() == View.INVISIBLE)
                    return;
            }
            else
            {
                if (this.children[(this.children.length - 1)].getVisibility() == View.INVISIBLE)
                    return;
            }
            int i;
            for (i = 0; i < this.startIndex; i++)
            {
                this.children[i].setVisibility(View.INVISIBLE);
            }
            for (i = this.endIndex; i < this.children.length; i++)
            {
                this.children[i].setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Makes the neighbouring-month cells visible again so they can be seen and clicked.
         */
        private void showNotCurMonthDate()
        {
            for (int i = 0; i < this.startIndex; i++)
            {
                this.children[i].setVisibility(View.VISIBLE);
            }
            for (int i = this.endIndex; i < this.children.length; i++)
            {
                this.children[i].setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds from the first day of the page's month. DateUtil supplies the number of leading
         * cells and the cell dates, which are both stored in dates and returned.
         */
        private long[] bindCalendar()
        {
            this.year = this.calendar.get(Calendar.YEAR);
            this.month = this.calendar.get(Calendar.MONTH);
            Calendar temp = new GregorianCalendar(this.year, this.month, 1);
            this.startIndex = DateUtil.advanceIndex(temp);
            this.endIndex = (this.startIndex + temp.getActualMaximum(Calendar.DAY_OF_MONTH));
            this.dates = DateUtil.getCalendarDates(temp, this.startIndex);
            return this.dates;
        }

        public long[] getDates()
        {
            return this.dates;
        }

        /**
         * Compares against the adapter's start date only, so "today" here means the start day; the
         * day number passed in must already be known to lie in this month.
         */
        public boolean isToday(int day)
        {
            return (day == CalendarViewPagerAdapter.this.startDay) && (this.month == CalendarViewPagerAdapter.this.startMonth)
                && (this.year == CalendarViewPagerAdapter.this.startYear);
        }

        public int getCurMonth()
        {
            return this.month;
        }

        public int getCurYear()
        {
            return this.year;
        }

        private boolean isCurMonth(int month)
        {
            return getCurMonth() == month;
        }

    }

    /**
     * Values for viewType; refreshUI and refreshSelectedUI style cells only in MONTH_VIEW_TYPE.
     */
    public static final int MONTH_VIEW_TYPE = 0;
    public static final int WEEK_VIEW_TYPE = 1;

    /**
     * Holds the looked-up views of a recycled floating-row item.
     */
    class ViewHolder
    {
        TextView dateText;
        View eventPoint;

    }

    /**
     * Called with the clicked cell view and a date in milliseconds: the cell's own date when it
     * has no event dot, or else the newly selected date.
     */
    public interface OnCalendarClickListener
    {
        void onClick(View view, long selectDate);
    }

}
