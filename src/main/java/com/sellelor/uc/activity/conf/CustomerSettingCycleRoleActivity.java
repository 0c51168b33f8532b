/*
 * Edits a conference recurrence rule as daily, weekly or monthly, with an interval and, for weekly
 * or monthly, the chosen weekdays or days of the month. onCreate builds the views and grid
 * adapters, wires the listeners and then loads any earlier rule from the intent; this order
 * matters because loading calls changeSelectCycle, which needs the views. changeSelectCycle is the
 * central step: it highlights the chosen tab, sets the picker's range and unit, shows the matching
 * grid, fixes frequency and interval and seeds default selections. Grid taps and picker changes
 * update the state fields and redraw the summary text. Saving packs the state into a
 * RecurrentConfProperty returned as the activity result, and leaving by back asks first whether to
 * save.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ConferenceConstants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.CycleNumberPicker;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制循环周期
 *
 */
public class CustomerSettingCycleRoleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CycleNumberPicker.OnCycleNumberChangeListener
{

    /**
     * log TAG
     */
    private String TAG = CustomerSettingCycleRoleActivity.class.getSimpleName();

    /**
     * Set to this in onCreate before initView, which reads strings through it.
     */
    private Context context;

    /**
     * 返回
     */
    private ImageView backIV = null;

    /**
     * 标题
     */
    private TextView titleTV = null;

    /**
     * 保存
     */
    private TextView optionTV = null;

    /**
     * 周期说明
     */
    private TextView cycleRoleTV = null;

    /**
     * 每日
     */
    private TextView selectCycleDailyTV = null;

    /**
     * 周循环
     */
    private TextView selectCycleWeeklyTV = null;

    /**
     * 按月循环
     */
    private TextView selectCycleMonthlyTV = null;

    /**
     * 循环间隔
     */
    private CycleNumberPicker cycleNumberPicker = null;

    /**
     * 按周循环周日期
     */
    private GridView selectWeekGV = null;

    /**
     * 按月循环-每月多少号
     */
    private GridView selectDayOfMonthGV = null;

    /**
     * 按周循环布局
     */
    private LinearLayout selectWeekLy = null;

    /**
     * 每月多少号布局
     */
    private LinearLayout selectDayOfMonthLy = null;

    /**
     * 显示"一、二、..."
     */
    private String[] weekDisplayValueArray;

    /**
     * Days 1 to 31 shown in the month grid, filled by createDayOfMonthData.
     */
    private Integer[] dayOfMonthDisplayValueArray;

    /**
     * "一、二、..."对应的星期编号
     */
    private String[] weekKeyArray;

    /**
     * Holds the same 1 to 31 values as the display array, position for position.
     */
    private Integer[] dayOfMonthDisplayKeyArray;

    /**
     * 每月多少号GridView Adapter
     */
    private GridDayOfMonthAdapter gridDayOfMonthAdapter;

    /**
     * 星期GridView Adapter
     */
    private GridWeekAdapter gridWeekAdapter;

    /**
     * The rule passed in by the caller, or null on first entry; changeSelectCycle reads its
     * interval and frequency, and saving creates it when it is still null.
     */
    private RecurrentConfProperty recurrentConfProperty = null;

    // 0-每日重复；1-按周重复；2-按月重复
    private int recurrentType = 0;

    // 循环间隔
    private int interval = -1;

    /** 按周循环时选中的星期List */
    private List<String> weekDayList;

    /**
     * 每月多少号List
     */
    private List<Integer> monthDayList;

    /**
     * 按周循环时选中的星期名称List
     */
    private List<String> weekNameList;

    /**
     * 日期类型: daily、weekly、monthly
     */
    private String frequency;

    /**
     * 重复开始时间
     */
    private long repeatStartTime = 0;

    /**
     * When true, the picker's unit label gets an "s" for intervals above 1.
     */
    private boolean isEn;

    /**
     * initView must run before initData, because initData ends in changeSelectCycle, which uses
     * the tabs, picker and adapters built there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_setting_cycle_role_activity);
        context = this;
        initView();
        initListener();
        initData();
    }

    private void initView()
    {
        backIV = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        optionTV = (TextView) findViewById(R.id.common_option_tv);
        titleTV.setText(context.getString(R.string.conf_customer_cycle_role_title));
        optionTV.setText(context.getString(R.string.conf_customer_cycle_role_save));

        backIV.setVisibility(View.VISIBLE);
        titleTV.setVisibility(View.VISIBLE);
        optionTV.setVisibility(View.VISIBLE);

        cycleRoleTV = (TextView) findViewById(R.id.cycle_role_tv);
        cycleRoleTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        selectCycleDailyTV = (TextView) findViewById(R.id.select_cycle_daily_tv);
        selectCycleWeeklyTV = (TextView) findViewById(R.id.select_cycle_weekly_tv);
        selectCycleMonthlyTV = (TextView) findViewById(R.id.select_cycle_monthly_tv);
        cycleNumberPicker = (CycleNumberPicker) findViewById(R.id.cycle_number_picker);
        // Starting range and unit; changeSelectCycle replaces them as soon as initData runs.
        cycleNumberPicker.setPickerData(1, 99, getResources().getString(R.string.day));
        selectWeekGV = (GridView) findViewById(R.id.select_week_gv);
        // Fills weekDisplayValueArray, which the adapter on the next line needs, so it must run
        // first.
        createWeekData();
        gridWeekAdapter = new GridWeekAdapter(context, weekDisplayValueArray, true, null);
        selectWeekGV.setAdapter(gridWeekAdapter);
        selectDayOfMonthGV = (GridView) findViewById(R.id.select_day_of_month_gv);
        createDayOfMonthData();
        gridDayOfMonthAdapter = new GridDayOfMonthAdapter(context, dayOfMonthDisplayValueArray, true, null);
        selectDayOfMonthGV.setAdapter(gridDayOfMonthAdapter);
        selectWeekLy = (LinearLayout) findViewById(R.id.select_week_ly);
        selectDayOfMonthLy = (LinearLayout) findViewById(R.id.select_day_of_month_ly);
    }

    /**
     * 每月重复时每月多少号里面添加元素
     */
    private void setMonthDayList(int monthDay)
    {
        // Replaces the month-day selection with the single given day.
        List<Integer> value = new ArrayList<Integer>();
        value.add(monthDay);
        setDaynoList(value);
    }

    /**
     * Null or empty input is ignored and leaves the current list as it is; otherwise the list is
     * created if needed and its contents are replaced.
     */
    private void setDaynoList(List<Integer> value)
    {
        if (VerifyUtil.isNullOrEmpty(value))
            return;
        if (monthDayList == null)
        {
            monthDayList = new ArrayList<Integer>();
        }
        monthDayList.clear();
        monthDayList.addAll(value);
    }

    /**
     * Same rule as setDaynoList: empty input keeps the old weekday selection.
     */
    private void setWeekDayList(List<String> value)
    {
        if (VerifyUtil.isNullOrEmpty(value))
            return;
        if (weekDayList == null)
        {
            weekDayList = new ArrayList<String>();
        }
        weekDayList.clear();
        weekDayList.addAll(value);
    }

    private void setWeeknoList(String value)
    {
        List<String> weeknoList = new ArrayList<String>();
        weeknoList.add(value);
        setWeekDayList(weeknoList);
    }

    /**
     * Unlike the other setters, this one always replaces the names with the one value, with no
     * empty check.
     */
    private void setWeekNameList(String value)
    {
        if (weekNameList == null)
        {
            weekNameList = new ArrayList<String>();
        }
        weekNameList.clear();
        weekNameList.add(value);
    }

    private void initData()
    {
        isEn = DeviceUtil.isEn(this);
        // Both extras use fixed keys, and saveCustomerSetting returns its result under the same
        // property key.
        recurrentConfProperty = (RecurrentConfProperty) getIntent().getSerializableExtra("extra_recurrent_conf_property");
        repeatStartTime = getIntent().getLongExtra("extra_repeat_start_time", 0);
        // Without a saved rule the screen starts daily with interval 1; with one, the saved type
        // and the list that type uses are restored before the tabs are drawn.
        if (recurrentConfProperty == null)
        {// 第一次进来初始化
            recurrentType = 0;// 默认按日
            interval = 1;// 默认间隔为1
            frequency = "daily";// 默认按日
            changeSelectCycle(recurrentType);
        }
        else
        {// 不是第一次进来
            LogUtil.i(TAG, "recurrentConfProperty = %s", recurrentConfProperty.toString());
            recurrentType = recurrentConfProperty.recurrentType;
            interval = recurrentConfProperty.interval;
            if (recurrentType == 0)
            {// 日
                monthDayList = recurrentConfProperty.monthDayList;
            }
            else if (recurrentType == 1)
            {// 周
                weekDayList = recurrentConfProperty.weekDayList;
                // Weekday names are rebuilt from the saved weekday keys, since only the keys come
                // with the property.
                weekNameList = RecurrentHelper.getWeekNameListByWeekno(weekDayList);
            }
            else if (recurrentType == 2)
            {// 月
                monthDayList = recurrentConfProperty.monthDayList;
            }
            // The interval restored above is worked out again inside changeSelectCycle from the
            // same property.
            changeSelectCycle(recurrentType);
        }
    }

    private void initListener()
    {
        selectCycleDailyTV.setOnClickListener(this);
        selectCycleWeeklyTV.setOnClickListener(this);
        selectCycleMonthlyTV.setOnClickListener(this);
        selectDayOfMonthGV.setOnItemClickListener(this);
        selectWeekGV.setOnItemClickListener(this);
        cycleNumberPicker.setOnCycleNumberChangeListener(this);
        backIV.setOnClickListener(this);
        optionTV.setOnClickListener(this);
    }

    /**
     * Position i holds day i + 1, so position 0 is the 1st and position 30 the 31st.
     */
    private void createDayOfMonthData()
    {
        dayOfMonthDisplayValueArray = new Integer[31];
        dayOfMonthDisplayKeyArray = new Integer[31];
        for (int i = 0; i < 31; i++)
        {
            dayOfMonthDisplayValueArray[i] = i + 1;
            dayOfMonthDisplayKeyArray[i] = i + 1;
        }
    }

    private void createWeekData()
    {
        weekDisplayValueArray = getResources().getStringArray(R.array.week);
        // Indexes line up with weekDisplayValueArray; index 0 of both is the default weekly choice
        // in changeSelectCycle.
        weekKeyArray = ConferenceConstants.WEEK_NO;
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id: save, back and the three cycle tabs.
        int id = v.getId();
        if (id == R.id.common_option_tv)
        {// 保存
            saveCustomerSetting();
        }
        else if (id == R.id.common_back_btn)
        {// 返回
            backToPreView();
        }
        else if (id == R.id.select_cycle_daily_tv)
        {// 每日
            changeSelectCycle(0);
        }
        else if (id == R.id.select_cycle_weekly_tv)
        {// 每周
            changeSelectCycle(1);
        }
        else if (id == R.id.select_cycle_monthly_tv)
        {// 每月
            changeSelectCycle(2);
        }
    }

    /**
     * 保存设置
     */
    private void saveCustomerSetting()
    {
        // Writes frequency, type and interval, then keeps only the list that matches frequency and
        // sets the other to null. Daily clears both lists, even though a daily rule loaded in
        // initData restores monthDayList.
        if (recurrentConfProperty == null)
        {
            recurrentConfProperty = new RecurrentConfProperty();
        }
        recurrentConfProperty.frequency = frequency;
        recurrentConfProperty.recurrentType = recurrentType;
        recurrentConfProperty.interval = interval;
        // frequency is one of "daily", "weekly" or "monthly", set by changeSelectCycle.
        if (frequency.equals("daily"))
        {// 每日
            recurrentConfProperty.weekDayList = null;
            recurrentConfProperty.monthDayList = null;
        }
        else if (frequency.equals("weekly"))
        {// 每周
            recurrentConfProperty.weekDayList = weekDayList;
            recurrentConfProperty.monthDayList = null;
        }
        else if (frequency.equals("monthly"))
        {// 每月
            recurrentConfProperty.monthDayList = monthDayList;
            recurrentConfProperty.weekDayList = null;
        }
        // The possibly updated property goes back to the caller with RESULT_OK, and the screen
        // closes.
        Intent intent = new Intent();
        intent.putExtra("extra_recurrent_conf_property", recurrentConfProperty);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The positive button saves and returns the result; the negative one finishes without setting
     * a result.
     */
    private void backToPreView()
    {
        PromptUtil.showCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title), context
                        .getString(R.string.conf_customer_cycle_role_back_press_msg),
                context.getString(R.string.conf_customer_cycle_role_save), context.getString(R.string.common_continue_back_btn_title), context,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 保存
                        saveCustomerSetting();
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }, false);
    }

    /**
     * The system back key goes through the same confirm dialog instead of leaving at once.
     */
    @Override
    public void onBackPressed()
    {
        backToPreView();
    }

    /**
     * 改变循环周期
     * @param recurrentType 0表示每日；1表示每周；2表示每月
     */
    private void changeSelectCycle(int recurrentType)
    {
        // The type is stored first; values outside 0 to 2 change nothing else, so the tabs, picker
        // and frequency keep their old state.
        this.recurrentType = recurrentType;

        if (recurrentType == 0)
        {// 每日
            changeSelectCycle(true, false, false);
        }
        else if (recurrentType == 1)
        {// 每周
            changeSelectCycle(false, true, false);
        }
        else if (recurrentType == 2)
        {// 每月
            changeSelectCycle(false, false, true);
        }
    }

    /**
     * 改变循环周期
     * @param isDaily
     * @param isWeekly
     * @param isMonthly
     */
    private void changeSelectCycle(boolean isDaily, boolean isWeekly, boolean isMonthly)
    {
        // All three tabs are reset to the unselected colours before the chosen one is highlighted
        // below.
        selectCycleDailyTV.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
        selectCycleWeeklyTV.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
        selectCycleMonthlyTV.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
        selectCycleDailyTV.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        selectCycleWeeklyTV.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        selectCycleMonthlyTV.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));

        // The interval is taken again from the saved property, not from the current picker value.
        // It falls back to 1 when it is above the new type's limit (99 days, 52 weeks, 12 months)
        // or when the saved rule has another frequency. For example, a saved weekly rule with
        // interval 3 shows 1 on the monthly tab and 3 again on returning to weekly.
        if (recurrentConfProperty != null && recurrentConfProperty.interval > 0)
        {
            this.interval = recurrentConfProperty.interval;
            // 间隔超出当前周期类型的上限时重置为1
            if (isDaily && interval > 99)
            {
                interval = 1;
            }
            else if (isWeekly && interval > 52)
            {
                interval = 1;
            }
            else if (isMonthly && interval > 12)
            {
                interval = 1;
            }

            if (isDaily && !recurrentConfProperty.isDaily())
            {
                interval = 1;
            }
            else if (isWeekly && !recurrentConfProperty.isWeekly())
            {
                interval = 1;
            }
            else if (isMonthly && !recurrentConfProperty.isByMonthly())
            {
                interval = 1;
            }
        }
        else
        {
            this.interval = 1;
        }

        if (isDaily)
        {// 每日
            selectCycleDailyTV.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
            selectCycleDailyTV.setTextColor(getResources().getColor(R.color.base_bg_white));
            // The unit label is chosen from the interval worked out above, so an English interval
            // of 5 shows "days".
            cycleNumberPicker.setPickerData(1, 99, getString(R.string.day) + (isEn && interval > 1 ? "s" : ""));
            selectDayOfMonthLy.setVisibility(View.GONE);
            selectWeekLy.setVisibility(View.GONE);

            frequency = "daily";
            // The value is set after setPickerData so it falls inside the new range.
            cycleNumberPicker.setValue(interval);

        }
        else if (isWeekly)
        {// 每周

            selectCycleWeeklyTV.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
            selectCycleWeeklyTV.setTextColor(getResources().getColor(R.color.base_bg_white));
            cycleNumberPicker.setPickerData(1, 52, getString(R.string.week_desc) + (isEn && interval > 1 ? "s" : ""));
            selectDayOfMonthLy.setVisibility(View.GONE);
            selectWeekLy.setVisibility(View.VISIBLE);

            frequency = "weekly";
            cycleNumberPicker.setValue(interval);

            // 设置星期
            if (VerifyUtil.isNullOrEmpty(weekDayList))
            {
                setWeeknoList(weekKeyArray[0]);
                setWeekNameList(weekDisplayValueArray[0]);
                List<Integer> selectedPositionList = new ArrayList<Integer>();
                selectedPositionList.add(0);// 每周默认选中第一项
                gridWeekAdapter.setSelectedPosition(selectedPositionList);
            }
            else
            {
                gridWeekAdapter.setSelectedPosition(RecurrentHelper.getWeekPositionListByWeekDay(weekDayList));
            }

        }
        else if (isMonthly)
        {// 每月

            selectCycleMonthlyTV.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
            selectCycleMonthlyTV.setTextColor(getResources().getColor(R.color.base_bg_white));
            cycleNumberPicker.setPickerData(1, 12, getString(R.string.month) + (isEn && interval > 1 ? "s" : ""));
            selectDayOfMonthLy.setVisibility(View.VISIBLE);
            selectWeekLy.setVisibility(View.GONE);

            frequency = "monthly";
            cycleNumberPicker.setValue(interval);
            // 设置每月多少号
            if (VerifyUtil.isNullOrEmpty(monthDayList))
            {// 默认选中每月1号，选中按月并且monthDayList为空指定1号
                setMonthDayList(1);
            }
            gridDayOfMonthAdapter.setSelectedPosition(RecurrentHelper.getPositionListByMonthDay(monthDayList));

        }

        // Runs on every path, so the summary matches whatever state was just set.
        updateCycleRoleShowText();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tapped grid is identified by its adapter type, and the selection lists are rebuilt
        // from the adapter's positions after refreshPosition updates them.
        if (parent.getAdapter() instanceof GridDayOfMonthAdapter)
        {
            gridDayOfMonthAdapter.refreshPosition(position);
            monthDayList = RecurrentHelper.getByMonthDayListByPosition(gridDayOfMonthAdapter.getSelectedPosition());
        }
        else if (parent.getAdapter() instanceof GridWeekAdapter)
        {
            gridWeekAdapter.refreshPosition(position);
            weekDayList = RecurrentHelper.getWeekDayListByPosition(gridWeekAdapter.getSelectedPosition());
            weekNameList = RecurrentHelper.getWeekNameListByPosition(gridWeekAdapter.getSelectedPosition());
        }
        updateCycleRoleShowText();
    }

    /**
     * Stores the new interval. In English the unit label is reset to plural or singular with the
     * range used by the current type; other languages keep the label.
     */
    @Override
    public void OnCycleNumberChange(NumberPicker picker, int oldVal, int newVal)
    {
        interval = newVal;
        if (isEn)
        {
            if (interval > 1)
            {
                if (recurrentType == 0)
                {
                    cycleNumberPicker.setPickerData(1, 99, getString(R.string.day) + "s");
                }
                else if (recurrentType == 1)
                {
                    cycleNumberPicker.setPickerData(1, 52, getString(R.string.week_desc) + "s");
                }
                else if (recurrentType == 2)
                {
                    cycleNumberPicker.setPickerData(1, 12, getString(R.string.month) + "s");
                }
            }
            else
            {
                if (recurrentType == 0)
                {
                    cycleNumberPicker.setPickerData(1, 99, getString(R.string.day));
                }
                else if (recurrentType == 1)
                {
                    cycleNumberPicker.setPickerData(1, 52, getString(R.string.week_desc));
                }
                else if (recurrentType == 2)
                {
                    cycleNumberPicker.setPickerData(1, 12, getString(R.string.month));
                }
            }
        }

        updateCycleRoleShowText();
    }

    private void updateCycleRoleShowText()
    {
        // The summary is built from type, interval and both selection lists.
        cycleRoleTV.setText(RecurrentHelper.getRecurrentDescSpannableString(context, recurrentType, interval, monthDayList, weekDayList, 0, 0, isEn));
    }

}
