package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * 时间选择：小时、分钟两个滚轮，12 小时制时再加上午/下午。
 */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnTimeChangedListener {
        /**
         * @param hourOfDay 0-23
         * @param amOrPm 12 小时制时为上午/下午的文字，24 小时制时为 null
         */
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, String amOrPm);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker amPmPicker;
    private final String[] amPmStrings;
    private boolean is24HourView;
    private OnTimeChangedListener onTimeChangedListener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        amPmStrings = new DateFormatSymbols(Locale.getDefault()).getAmPmStrings();
        hourPicker = addPicker(context);
        minutePicker = addPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        amPmPicker = addPicker(context);
        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(1);
        amPmPicker.setDisplayedValues(amPmStrings);
        setIs24HourView(false);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setIs24HourView(boolean is24HourView) {
        int hour = getCurrentHour();
        this.is24HourView = is24HourView;
        hourPicker.setMinValue(is24HourView ? 0 : 1);
        hourPicker.setMaxValue(is24HourView ? 23 : 12);
        amPmPicker.setVisibility(is24HourView ? GONE : VISIBLE);
        setCurrentTime(hour, minutePicker.getValue());
    }

    public void setCurrentTime(int hourOfDay, int minute) {
        if (is24HourView) {
            hourPicker.setValue(hourOfDay);
        } else {
            int hour = hourOfDay % 12;
            hourPicker.setValue(hour == 0 ? 12 : hour);
            amPmPicker.setValue(hourOfDay < 12 ? 0 : 1);
        }
        minutePicker.setValue(minute);
    }

    public int getCurrentHour() {
        if (hourPicker == null || amPmPicker == null) {
            return 0;
        }
        if (is24HourView) {
            return hourPicker.getValue();
        }
        return hourPicker.getValue() % 12 + (amPmPicker.getValue() == 1 ? 12 : 0);
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.onTimeChangedListener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute(),
                    is24HourView ? null : amPmStrings[amPmPicker.getValue()]);
        }
    }
}
