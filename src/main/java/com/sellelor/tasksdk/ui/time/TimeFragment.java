/*
 * Lets the user pick a time range on a vertically paged calendar and then open the task list for
 * that range. onAttach keeps the context, and onCreateView then runs initView, initListener and
 * initData in that order, because listeners and data need the views and the calendar adapter that
 * initView creates. Calendar taps arrive in onClick(View, long) and set startTime and endTime in
 * turn, and refreshTimeText shows both bounds in tvTime. The task button sends the range through
 * checkSelectTime and on to TaskTimeListActivity, while the history button opens a dialog.
 */
package com.sellelor.tasksdk.ui.time;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.calendar.CalendarViewPagerAdapter;
import com.sellelor.calendar.VerticalViewPager;
import com.sellelor.tasksdk.R;

import java.util.Arrays;

public class TimeFragment extends Fragment implements View.OnClickListener, CalendarViewPagerAdapter.OnCalendarClickListener, VerticalViewPager.OnPageChangeListener {
    private static final String TAG = "TimeFragment";

    /**
     * Set in onAttach and cleared in onDetach. The intent and dialog builders read it, so they
     * only work while the fragment is attached.
     */
    private Context context;
    private TextView year_month; // 年月份
    private TextView tvTime;    // 时间范围
    private LinearLayout llHistory; // 历史按钮
    private LinearLayout llContainer;
    private Button btnTask;

    private CalendarViewPagerAdapter pageAdapter;
    private VerticalViewPager viewPager;

    /**
     * Chooses which bound the next calendar tap sets. It flips after each tap, so taps go start,
     * end, start and so on.
     */
    private boolean isStartTimeFocus = true;
    /**
     * Epoch milliseconds, filled with the current month's bounds by initData. checkSelectTime
     * treats zero or below as not chosen.
     */
    private long startTime;
    private long endTime;
    private String datePattern;
    /**
     * Starts true for each new instance, so the guide toast in onHiddenChanged appears once per
     * instance.
     */
    private boolean isFirstShow = true;

    public static TimeFragment newInstance() {
        return new TimeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.i(TAG, "onAttach");
        this.context = activity;
        registerEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ts_fragment_time, container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        llHistory = (LinearLayout) view.findViewById(R.id.ll_history);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        btnTask = (Button) view.findViewById(R.id.btn_task);
        viewPager = (VerticalViewPager) view.findViewById(R.id.base_cal_view_pager);
        // The adapter is only created here. initData attaches it to the pager after initListener
        // has registered its click listener.
        pageAdapter = new CalendarViewPagerAdapter(getContext());
    }

    private void initListener() {
        llHistory.setOnClickListener(this);
        btnTask.setOnClickListener(this);

        setBtnTaskEnable(true);

        pageAdapter.setOnCalendarClickListener(this);
        viewPager.setOnPageChangeListener(this);
        // Touches on the container are handed to the pager, so swipes there also page the
        // calendar. The pager's return value decides whether the event is consumed.
        llContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    private void initData() {
        pageAdapter.setFloatView(new GridView(getContext()));
        pageAdapter.setMonthTitleVisible(true);
        pageAdapter.setMonthTitlePattern(getString(R.string.ts_time_month_title_pattern));

        // Keeps three pages built on each side of the current one, so nearby months are ready when
        // paging.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pageAdapter);
        pageAdapter.setViewPager(viewPager);
        // The adapter gets the current time as its anchor, and the pager then jumps to the
        // position the adapter reports. Without setCurrentItem the pager would open at position 0.
        pageAdapter.setStartTime(System.currentTimeMillis());
        viewPager.setCurrentItem(pageAdapter.getStartPosition());

        // The default range comes from DateUtil's current-month start and last date, so the task
        // button works before any tap. datePattern must be loaded before refreshTimeText formats
        // these values.
        startTime = DateUtil.getNowMonth().getTime();
        endTime = DateUtil.getNowMonthLastDate().getTime();
        datePattern = getString(R.string.ts_time_date_select_pattern);
        refreshTimeText();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_task) {
            // Stops at the first failed check, which has already shown its toast.
            if (!checkSelectTime()) {
                return;
            }
            showTaskInTime(startTime, endTime);
        } else if (id == R.id.ll_history) {
            showNoHistoryDialog();
        }
    }

    /**
     * Checks in this order: start unset, end unset, then start not before end, showing a toast
     * only for the first failure. Equal bounds also fail: start and end both at 1000 give the
     * start-end-invalid toast.
     */
    private boolean checkSelectTime() {
        if (startTime <= 0) {
            Toast.makeText(getContext(), getString(R.string.ts_time_start_time_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (endTime <= 0) {
            Toast.makeText(getContext(), getString(R.string.ts_time_end_time_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (startTime >= endTime) {
            Toast.makeText(getContext(), getString(R.string.ts_time_start_end_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view, long time) {
        LogUtil.d(TAG, "calendar click  time: %d", time);
        boolean setSuccess = false;
        if (isStartTimeFocus) {
            startTime = time;
            setSuccess = true;
            Toast.makeText(getContext(), getString(R.string.ts_time_after_start_selected), Toast.LENGTH_SHORT).show();
        } else {
            endTime = time;
            setSuccess = true;
        }
        if (setSuccess) {
            // The next tap goes to the other bound, and refreshTimeText shows the new range.
            isStartTimeFocus = !isStartTimeFocus;
            refreshTimeText();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtil.v(TAG, "position: %d, positionOffset: %f, positionOffsetPixels: %d", position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.d(TAG, "position: %d", position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.v(TAG, "state: %d", state);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG, "onHiddenChanged->hidden: %b", hidden);
        if (!hidden) {
            if (isFirstShow) {
                Toast.makeText(getActivity(), getString(R.string.ts_time_first_use_guide), Toast.LENGTH_LONG).show();
                isFirstShow = false;
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.i(TAG, "onDetach");
        // After this, the context-based dialogs and showTaskInTime have no context to use.
        context = null;
        unregisterEvent();
    }

    /**
     * Formats both bounds with datePattern and places them into the start-end string resource as
     * its two arguments.
     */
    private void refreshTimeText() {
        String start = DateUtil.formatDate(startTime, datePattern);
        String end = DateUtil.formatDate(endTime, datePattern);
        String text = getString(R.string.ts_time_start_end_text, start, end);
        tvTime.setText(text);
        LogUtil.d(TAG, "refresh time text: %s", text);
    }

    private void registerEvent() {

    }

    private void unregisterEvent() {

    }

    /**
     * The parameters shadow the fields. The activity receives the range in milliseconds under the
     * start and end extras, plus a from-type of 1.
     */
    private void showTaskInTime(long startTime, long endTime) {
        Intent intent = new Intent(context, TaskTimeListActivity.class);
        intent.putExtra("extra_time_from_type", 1);
        intent.putExtra("extra_start_time", startTime);
        intent.putExtra("extra_end_time", endTime);
        startActivity(intent);
    }

    /**
     * A disabled button is drawn at half opacity and an enabled one fully opaque.
     */
    private void setBtnTaskEnable(boolean enable) {
        float alpha = 1.0F;
        if (!enable) {
            alpha = 0.5F;
        }
        btnTask.setAlpha(alpha);
        btnTask.setEnabled(enable);
    }

    private void showClearHistoryDialog() {
        // A confirm alert with an empty title and the clear-history hint as its message. The two
        // colour resources follow the same order as the clear and cancel labels.
        DialogUtil.showAlertMessage("", getString(R.string.ts_time_clear_history_hint), getString(R.string.ts_common_clear), getString(R.string.ts_common_cancel)
                , R.color.red, R.color.base_text_color_greyish, context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, true);
    }

    private void showNoHistoryDialog() {
        // Inflated with no parent, since the dialog window becomes its parent once the view is set
        // as content.
        final View view = LayoutInflater.from(context).inflate(R.layout.ts_time_no_history_dialog, null);
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before the content view is set, or Android
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(view);
        dialog.show();
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showHistoryDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.ts_time_see_history_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(view);
        dialog.show();

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismisses this dialog before opening the clear confirmation, so only one of the two
        // dialogs is up at a time.
        view.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showClearHistoryDialog();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.lv_history);
        HistoryAdapter adapter = new HistoryAdapter(context);
        // The list gets fifteen empty strings as its data set.
        adapter.setDataSet(Arrays.asList("", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Opens the task list without the time extras that showTaskInTime adds.
                Intent intent = new Intent(context, TaskTimeListActivity.class);
                startActivity(intent);
            }
        });
    }
}
