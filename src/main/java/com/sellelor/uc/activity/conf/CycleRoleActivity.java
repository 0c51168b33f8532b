package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 周期设置：不重复、每天、每周（开始日的星期）、每月（开始日的日期）或自定义（CustomerSettingCycleRoleActivity）。
 * Takes the current rule (extra_recurrent_conf_property, may be absent) and the conference start
 * (extra_repeat_start_time, a Calendar); returns the chosen rule under the same key, none for no
 * repetition.
 */
public class CycleRoleActivity extends BaseActivity implements View.OnClickListener
{
    private static final int REQUEST_CUSTOMER_CYCLE_ROLE = 1;

    private Context context;
    private RecurrentConfProperty recurrentConfProperty;
    private Calendar startCalendar;

    private ImageView noneIV;
    private ImageView dailyIV;
    private ImageView weeklyIV;
    private ImageView monthlyIV;
    private ImageView customIV;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_cycle_role_activity);
        context = this;

        recurrentConfProperty = (RecurrentConfProperty) getIntent().getSerializableExtra("extra_recurrent_conf_property");
        startCalendar = (Calendar) getIntent().getSerializableExtra("extra_repeat_start_time");
        if (startCalendar == null)
        {
            startCalendar = Calendar.getInstance();
        }

        initView();
        updateChecked();
    }

    private void initView()
    {
        ((TextView) findViewById(R.id.common_title_tv)).setText(R.string.conf_cycle_role_title);
        findViewById(R.id.common_back_btn).setOnClickListener(this);

        boolean isEn = DeviceUtil.isEn(this);
        ((TextView) findViewById(R.id.cycle_role_daily_tv)).setText(
                RecurrentHelper.getCycleRoleLabelDesc(context, buildDaily(), startCalendar, isEn));
        ((TextView) findViewById(R.id.cycle_role_weekly_tv)).setText(
                RecurrentHelper.getCycleRoleLabelDesc(context, buildWeekly(), startCalendar, isEn));
        ((TextView) findViewById(R.id.cycle_role_monthly_tv)).setText(
                RecurrentHelper.getCycleRoleLabelDesc(context, buildMonthly(), startCalendar, isEn));

        noneIV = (ImageView) findViewById(R.id.cycle_role_none_iv);
        dailyIV = (ImageView) findViewById(R.id.cycle_role_daily_iv);
        weeklyIV = (ImageView) findViewById(R.id.cycle_role_weekly_iv);
        monthlyIV = (ImageView) findViewById(R.id.cycle_role_monthly_iv);
        customIV = (ImageView) findViewById(R.id.cycle_role_custom_iv);

        findViewById(R.id.cycle_role_none_ly).setOnClickListener(this);
        findViewById(R.id.cycle_role_daily_ly).setOnClickListener(this);
        findViewById(R.id.cycle_role_weekly_ly).setOnClickListener(this);
        findViewById(R.id.cycle_role_monthly_ly).setOnClickListener(this);
        findViewById(R.id.cycle_role_custom_ly).setOnClickListener(this);
    }

    private void updateChecked()
    {
        RecurrentConfProperty p = recurrentConfProperty;
        noneIV.setVisibility(p == null ? View.VISIBLE : View.GONE);
        boolean daily = p != null && p.isDefaultDaily();
        boolean weekly = p != null && p.isDefaultWeekly(startCalendar);
        boolean monthly = p != null && p.isDefaultMonthly(startCalendar);
        dailyIV.setVisibility(daily ? View.VISIBLE : View.GONE);
        weeklyIV.setVisibility(weekly ? View.VISIBLE : View.GONE);
        monthlyIV.setVisibility(monthly ? View.VISIBLE : View.GONE);
        customIV.setVisibility(p != null && !daily && !weekly && !monthly ? View.VISIBLE : View.GONE);
    }

    /**
     * A preset keeps the end of the current rule (date or count).
     */
    private RecurrentConfProperty preset(int recurrentType)
    {
        RecurrentConfProperty property = RecurrentConfProperty.create(recurrentType, 0);
        if (recurrentConfProperty != null)
        {
            property.eventID = recurrentConfProperty.eventID;
            property.repeatEndTime = recurrentConfProperty.repeatEndTime;
            property.repeatCount = recurrentConfProperty.repeatCount;
        }
        return property;
    }

    private RecurrentConfProperty buildDaily()
    {
        return preset(RecurrentConfProperty.TYPE_DAILY);
    }

    private RecurrentConfProperty buildWeekly()
    {
        RecurrentConfProperty property = preset(RecurrentConfProperty.TYPE_WEEKLY);
        List<String> days = new ArrayList<String>();
        days.add(RecurrentConfProperty.weekDayOf(startCalendar));
        property.weekDayList = days;
        return property;
    }

    private RecurrentConfProperty buildMonthly()
    {
        RecurrentConfProperty property = preset(RecurrentConfProperty.TYPE_MONTHLY_BY_DATE);
        List<Integer> days = new ArrayList<Integer>();
        days.add(startCalendar.get(Calendar.DAY_OF_MONTH));
        property.monthDayList = days;
        return property;
    }

    private void finishWith(RecurrentConfProperty property)
    {
        Intent data = new Intent();
        if (property != null)
        {
            data.putExtra("extra_recurrent_conf_property", property);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.common_back_btn)
        {
            onBackPressed();
        }
        else if (id == R.id.cycle_role_none_ly)
        {
            finishWith(null);
        }
        else if (id == R.id.cycle_role_daily_ly)
        {
            finishWith(buildDaily());
        }
        else if (id == R.id.cycle_role_weekly_ly)
        {
            finishWith(buildWeekly());
        }
        else if (id == R.id.cycle_role_monthly_ly)
        {
            finishWith(buildMonthly());
        }
        else if (id == R.id.cycle_role_custom_ly)
        {
            Intent intent = new Intent(context, CustomerSettingCycleRoleActivity.class);
            if (recurrentConfProperty != null)
            {
                intent.putExtra("extra_recurrent_conf_property", recurrentConfProperty);
            }
            intent.putExtra("extra_repeat_start_time", startCalendar.getTimeInMillis());
            startActivityForResult(intent, REQUEST_CUSTOMER_CYCLE_ROLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CUSTOMER_CYCLE_ROLE && resultCode == Activity.RESULT_OK && data != null)
        {
            finishWith((RecurrentConfProperty) data.getSerializableExtra("extra_recurrent_conf_property"));
        }
    }

    /**
     * Back keeps the rule as it was.
     */
    @Override
    public void onBackPressed()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
