/*
 * A dialog anchored to the bottom of the screen that pages through month calendars vertically for
 * picking a day. onCreate sizes the window, then calls initView, initListener and initData in that
 * order; initData needs the adapter and the month pattern that initView sets. Paging updates the
 * month title. Tapping a day reports it to OnDateSelectListener and moves the highlight, Clear
 * reports onDateClear, and Today scrolls to the current month. mSelectedDate is set only by the
 * constructor, and none of the taps change it.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.calendar.CalendarViewPagerAdapter;
import com.sellelor.calendar.VerticalViewPager;
import com.sellelor.tasksdk.R;

import java.util.Calendar;

/**
 * 日期选择对话框，竖划选择日期
 */
public class DateSelectDialog extends Dialog implements View.OnClickListener, CalendarViewPagerAdapter.OnCalendarClickListener, VerticalViewPager.OnPageChangeListener {
	private static final String TAG = DateSelectView.class.getSimpleName();
	/**
	 * Initial selection in milliseconds. A value of 0 or less means none, and the dialog then
	 * opens on the current time.
	 */
	private long mSelectedDate;
	private TextView mTodayBTN;
	private TextView mClearBTN;
	private TextView mMonthTV;

	private VerticalViewPager mDateViewPager;
	private CalendarViewPagerAdapter mDateAdapter;
	private ViewGroup mDateContainer;

	private String monthPatten;
	private OnDateSelectListener onListener;
	Context context;
	
	public DateSelectDialog(Context context, long defaultDate, OnDateSelectListener listener){
		super(context, R.style.DateSelectDialog);
		this.context = context;
		this.mSelectedDate = defaultDate;
		this.onListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow(); 
        WindowManager.LayoutParams lp = window.getAttributes(); 
        // Full width, content height, bottom gravity and zero decor padding make the dialog span
        // the screen edge to edge at the bottom.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
        window.setAttributes(lp); 
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
		setContentView(R.layout.ts_cal_date_select_view);
	    initView();
	    initListener();
	    initData();
	}
	
	  /** 界面资源初始化 */
    private void initView() {
        mMonthTV = (TextView) findViewById(R.id.ts_date_select_curdate_tv);
        mTodayBTN = (TextView) findViewById(R.id.ts_date_select_today_tv);
        mClearBTN = (TextView) findViewById(R.id.ts_common_clear_btn);
        mDateContainer = (ViewGroup) findViewById(R.id.ts_date_select_container);

        mDateViewPager = (VerticalViewPager) findViewById(R.id.ts_cal_view_pager);
        mDateAdapter = new CalendarViewPagerAdapter(context);
        // Keeps three pages on each side of the current one alive, so nearby months are ready
        // while swiping.
        mDateViewPager.setOffscreenPageLimit(3);
        mDateViewPager.setAdapter(mDateAdapter);
        mDateAdapter.setViewPager(mDateViewPager);
        monthPatten = getContext().getString(R.string.ts_time_month_title_pattern);
    }

    /** 界面事件监听初始化 */
    private void initListener() {
        mDateAdapter.setOnCalendarClickListener(this);
        mDateViewPager.setOnPageChangeListener(this);
        mTodayBTN.setOnClickListener(this);
        mClearBTN.setOnClickListener(this);
        // Touches anywhere in the container are forwarded to the pager, so swipes outside the
        // pager area still page months.
        mDateContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDateViewPager.dispatchTouchEvent(event);
            }
        });
    }

    /** 界面数据初始化 */
    private void initData() {
        long selectedDate = this.mSelectedDate;
        // Only when there is no date does the adapter get a start time, namely now. A given date
        // leaves the adapter's start time as it is.
        if (selectedDate <= 0) {
            selectedDate = System.currentTimeMillis();
            mDateAdapter.setStartTime(selectedDate);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDate);
        // The adapter maps the calendar to a page index, and the pager jumps there so the chosen
        // month is visible when the dialog opens.
        int pos = mDateAdapter.getItemPosition(calendar);
        mDateViewPager.setCurrentItem(pos);

        // The title uses the effective date, so a missing selection shows the current month.
        mMonthTV.setText(DateUtil.formatDate(selectedDate, monthPatten));

        // 刷新选择日期UI
        mDateAdapter.refreshSelectedDateUI(mSelectedDate, false);
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LogUtil.v(TAG, "position: %d, positionOffset: %f, positionOffsetPixels: %d", position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		LogUtil.d(TAG, "position: %d", position);

        // Reads the calendar for the newly selected page so the title follows the swipe.
        Calendar calendar = mDateAdapter.getCurrentTime(position);
        mMonthTV.setText(DateUtil.formatDate(calendar.getTime(), monthPatten));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtil.v(TAG, "state: %d", state);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ts_common_clear_btn) { // 清除
			// Because mSelectedDate is never updated, the date refreshed as old is always the one
			// given to the constructor, even after later taps.
			mDateAdapter.refreshSelectedDateUI(mSelectedDate); // 更新旧日期
			mDateAdapter.refreshSelectedDateUI(0L); // 更新当前日期
			if (this.onListener != null) {
				onListener.onDateClear();
			}
		} else if (v.getId() == R.id.ts_date_select_today_tv) { // 今天
			Calendar calendar = Calendar.getInstance();
	        // getToday00Time is multiplied by 1000L to give milliseconds; the long literal keeps
	        // the product from overflowing int.
	        calendar.setTimeInMillis(DateUtil.getToday00Time() * 1000L);
	        int toPos = mDateAdapter.getItemPosition(calendar);
	        mDateViewPager.setCurrentItem(toPos);
		}
	}

	@Override
	public void onClick(View v, long time) {
		LogUtil.d(TAG, "calendar click  time: %d", time);
		if (this.onListener != null) {
			onListener.onDateSelect(time);
		}
		mDateAdapter.refreshSelectedDateUI(time);
	}
	
	/**
	 * DateSelectDialog 选择回调接口
	 */
	public interface OnDateSelectListener{
		public void onDateSelect(long date);
		public void onDateClear();
	}

}
