/*
 * Shows a time picker whose minute column steps by a fixed interval, such as every 15 minutes, and
 * reports real minutes to the listener. The constructors hand the superclass an interval index
 * instead of a minute. onCreate reaches the platform's internal minute spinner by reflection and
 * relabels it, and onClick and onTimeChanged multiply the index back by the interval. If
 * reflection fails, isStandard turns false, the picker is reset to the real minute and onClick
 * passes its value through unchanged. onCreate must run before a positive click can use
 * mTimePicker.
 */
package com.sellelor.uc.base.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.sellelor.uc.base.log.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class IntervalTimePickDialog extends TimePickerDialog
{
    private final static String TAG = IntervalTimePickDialog.class.getSimpleName();

    private final OnTimeSetListener mCallback;
    /**
     * Minutes per spinner step. It must be non-zero, since both constructors divide the starting
     * minute by it.
     */
    private final int increment;
    private NumberPicker mMinuteSpinner;
    private TimePicker mTimePicker;

    /**
     * True while the minute spinner holds interval indexes. False once the reflective setup has
     * failed and the picker holds plain minutes.
     */
    private boolean isStandard = true;

    private final int mInitHour;
    private final int mInitMinute;

    public IntervalTimePickDialog(Context context, int themeResId, OnTimeSetListener callBack, int hourOfDay,
            int minute, boolean is24HourView, int incMinuteInterval)
    {
        // The superclass gets an index, not minutes: minute 30 with interval 15 starts the spinner
        // at index 2.
        super(context, themeResId, callBack, hourOfDay, minute / incMinuteInterval, is24HourView);
        this.mCallback = callBack;
        this.increment = incMinuteInterval;
        this.mInitHour = hourOfDay;
        this.mInitMinute = minute;
    }

    public IntervalTimePickDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
            boolean is24HourView, int incMinuteInterval)
    {
        super(context, callBack, hourOfDay, minute / incMinuteInterval, is24HourView);
        this.mCallback = callBack;
        this.increment = incMinuteInterval;
        this.mInitHour = hourOfDay;
        this.mInitMinute = minute;
    }

    /**
     * 更新确定后回调
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Cancel and other buttons, or a click before onCreate has found the picker, fall back to
        // the superclass handling.
        if (which != DialogInterface.BUTTON_POSITIVE || mTimePicker == null)
        {
            super.onClick(dialog, which);
        }
        else if (mCallback != null)
        {
            mTimePicker.clearFocus();
            // With a null callback a positive click does nothing at all here.
            if (isStandard)
            {
                // The picker's minute is an index here: index 3 with interval 15 reports minute
                // 45.
                mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute()
                        * increment);
            }
            else
            {
                mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
            }
        }
    }

    /**
     * 初始化时修改
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Field timePicker = idClass.getField("timePicker");
            mTimePicker = (TimePicker) findViewById(timePicker.getInt(null));
            Field fMinspinner = idClass.getField("minute");
            mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(fMinspinner.getInt(null));
            mMinuteSpinner.setMinValue(0);
            // With interval 15 the range is 0..3, and the loop below builds the matching labels
            // 00, 15, 30, 45.
            mMinuteSpinner.setMaxValue((60 / increment) - 1);

            List<String> minByInterval = new ArrayList<String>();
            for (int minIdx = 0; minIdx < 60; minIdx += increment)
            {
                minByInterval.add(String.format("%02d", minIdx));
            }
            String displayMins[] = minByInterval.toArray(new String[0]);
            mMinuteSpinner.setDisplayedValues(displayMins);
        }
        catch (Exception e)
        {
            // The spinner still holds the divided minute from the constructor, so the original
            // minute is restored and later reads are used as they are.
            isStandard = false;
            updateTime(mInitHour, mInitMinute);
            LogUtil.e(TAG, "Create interval timerPickDialog exception:" + e);
        }
    }

    @Override
    protected void onStop()
    {
        // Intentionally skips the default onStop behavior
    }

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour)
    {
        super.updateTime(hourOfDay, minuteOfHour);
    }

    /**
     * Index 2 with interval 15 reaches the superclass as minute 30.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
    {
        // the spinner reports an interval index, convert it back to minutes
        super.onTimeChanged(view, hourOfDay, minute * increment);
    }
}
