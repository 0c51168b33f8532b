/*
 * Shows a vertically paging month calendar with a month title, a today button and a clear button,
 * and reports a picked or cleared date to one OnDateSelectListener. The constructor inflates the
 * layout, initView builds the CalendarViewPagerAdapter and links it with the VerticalViewPager,
 * and initListener wires clicks, page changes and touch forwarding. initData must then be called
 * to position the pager and mark the selection. Page changes rewrite the month title from the
 * adapter's time for that page, and a day tap is marked in the adapter before onDateSelect is
 * called.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.calendar.CalendarViewPagerAdapter;
import com.sellelor.calendar.VerticalViewPager;
import com.sellelor.tasksdk.R;

import java.util.Calendar;

public class DateSelectView extends LinearLayout implements View.OnClickListener,
        CalendarViewPagerAdapter.OnCalendarClickListener, VerticalViewPager.OnPageChangeListener {
    private static final String TAG = DateSelectView.class.getSimpleName();
    private TextView todayBtn;
    private TextView clearBtn;
    private OnDateSelectListener selectListener;
    private CalendarViewPagerAdapter mAdapter;
    private VerticalViewPager viewPager;
    /**
     * Month title format read from resources in initView; initData and onPageSelected both format
     * the title with it.
     */
    private String monthPatten;
    private TextView currentMonthTV;
    private ViewGroup viewContainer;

    public DateSelectView(Context context) {
        this(context, null);
    }

    public DateSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.ts_cal_date_select_view, this, true);
        initView();
        initListener();
    }

    private void initView() {
        currentMonthTV = (TextView) findViewById(R.id.ts_date_select_curdate_tv);
        todayBtn = (TextView) findViewById(R.id.ts_date_select_today_tv);
        clearBtn = (TextView) findViewById(R.id.ts_common_clear_btn);
        viewContainer = (ViewGroup) findViewById(R.id.ts_date_select_container);

        viewPager = (VerticalViewPager) findViewById(R.id.ts_cal_view_pager);
        mAdapter = new CalendarViewPagerAdapter(getContext());
        // The adapter gets a new GridView as its float view, and its own month titles are hidden
        // because currentMonthTV shows the month.
        GridView floatView = new GridView(getContext());
        mAdapter.setFloatView(floatView);
        mAdapter.setMonthTitleVisible(false);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(mAdapter);
        // The adapter is given the pager after setAdapter, so the two refer to each other.
        mAdapter.setViewPager(viewPager);

        monthPatten = getContext().getString(R.string.ts_time_month_title_pattern);
    }

    private void initListener() {
        mAdapter.setOnCalendarClickListener(this);
        viewPager.setOnPageChangeListener(this);
        todayBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);

        // 将容器上的touch事件转交给viewPager处理
        viewContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the pager's result makes the container consume the event only when the
                // pager handled it.
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    public void setSelectListener(OnDateSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Moves the pager to the month of selectTime and marks that day. A selectTime of zero or less
     * means no selection: the current time is used for paging and also becomes the adapter's start
     * time, which the today button scrolls to. The raw selectTime, not curTime, goes to
     * refreshSelectedDateUI, so with 0 the adapter receives 0 rather than today's time.
     */
    public void initData(long selectTime) {
        Calendar calendar = Calendar.getInstance();
        long curTime;
        if (selectTime <= 0) {
            curTime = System.currentTimeMillis();
            mAdapter.setStartTime(curTime);
        } else {
            curTime = selectTime;
        }
        calendar.setTimeInMillis(curTime);
        int position = mAdapter.getItemPosition(calendar);
        viewPager.setCurrentItem(position);
        currentMonthTV.setText(DateUtil.formatDate(curTime, monthPatten));
        mAdapter.refreshSelectedDateUI(selectTime, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtil.v(TAG, "position: %d, positionOffset: %f, positionOffsetPixels: %d", position, positionOffset, positionOffsetPixels);

    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.d(TAG, "position: %d", position);
        // The title follows the page the pager settled on, using the adapter's time for that
        // position.
        Calendar calendar = mAdapter.getCurrentTime(position);
        currentMonthTV.setText(DateUtil.formatDate(calendar.getTime(), monthPatten));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.v(TAG, "state: %d", state);
    }

    @Override
    public void onClick(View v) {
        // Clear passes 0 to the adapter, the same value initData passes when there is no
        // selection, then tells the listener.
        if (v.getId() == R.id.ts_common_clear_btn) {
            mAdapter.refreshSelectedDateUI(0L);
            if (selectListener != null) {
                selectListener.onDateClear();
            }
        }
        else if (v.getId() == R.id.ts_date_select_today_tv) {
            // Only moves the page to the adapter's start position; the selected day is left as it
            // is.
            viewPager.setCurrentItem(mAdapter.getStartPosition());
        }
    }

    @Override
    public void onClick(View view, long selectTime) {
        LogUtil.d(TAG, "calendar click  time: %d", selectTime);
        // The adapter marks the day before the listener hears of it; with no listener the tap is
        // only logged.
        mAdapter.refreshSelectedDateUI(selectTime);
        if (selectListener != null) {
            selectListener.onDateSelect(selectTime);
        } else {
            LogUtil.w(TAG, "unexpected select listener null");
        }
    }

    /**
     * Receives the time in milliseconds of a tapped day, or a clear from the clear button.
     */
    public interface OnDateSelectListener {
        void onDateSelect(long time);

        void onDateClear();
    }
}
