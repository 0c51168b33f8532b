/*
 * A custom view for picking a duration from an hour NumberPicker and a minute NumberPicker
 * inflated from a layout. By default hours are plain values 0 to 23, and minutes show eight labels
 * (0, 15, 30, 45 twice) over indices 0 to 7. setHoursDataSet and setMinutesDataSet replace the
 * range and labels. When labels are present, the getters parse the label at the selected position
 * and the setters look the value up among the labels. The change listener receives the raw spinner
 * values.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

/**
 * A view for selecting a duration in hours and minutes
 * 
 */
public class DurationPicker extends FrameLayout {

    private static final String TAG = "DurationPicker";

    private OnDurationChangedListener mCallBack;
    private NumberPicker mHourSpinner;
    private EditText mHourSpinnerInput;
    private NumberPicker mMinuteSpinner;
    private EditText mMinuteSpinnerInput;
    private String[] mHourStrings;
    private String[] mMinuteStrings;

    /**
     * The callback interface used to indicate the user is adjusting the
     * value.
     */
    public interface OnDurationChangedListener {
        void onDurationChanged(DurationPicker view, int currentHour, int minute);
    }

    public DurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.duration_picker, this, true);

        mMinuteStrings = new String[] {"0", "15", "30", "45", "0", "15", "30", "45"};
        mHourSpinner = (NumberPicker) findViewById(R.id.duration_picker_hour);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setMaxValue(23);

        // The NumberPicker's text field is found among its children, keeping the last EditText
        // found, so its IME action can be set to next.
        for (int i = 0; i < mHourSpinner.getChildCount(); i++) {
            View child = mHourSpinner.getChildAt(i);
            if (child instanceof EditText) {
                mHourSpinnerInput = (EditText) child;
            }
        }
        mHourSpinnerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        mMinuteSpinner = (NumberPicker) findViewById(R.id.duration_picker_minute);
        for (int i = 0; i < mMinuteSpinner.getChildCount(); i++) {
            View child = mMinuteSpinner.getChildAt(i);
            if (child instanceof EditText) {
                mMinuteSpinnerInput = (EditText) child;
            }
        }
        mMinuteSpinnerInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        mMinuteSpinner.setDisplayedValues(mMinuteStrings);
        mMinuteSpinner.setMinValue(0);
        mMinuteSpinner.setMaxValue(mMinuteStrings.length - 1);

        // NO_OP_CHANGE_LISTENER is a field initializer, which runs before this constructor body.
        // It is therefore already set here, and the setters can call the listener without a prior
        // set.
        setOnDurationChangedListener(NO_OP_CHANGE_LISTENER);
    }

    public void setMinutesDataSet(int minIndex, int maxIndex, String[] values) {
        LogUtil.i(TAG, "setMinutesDataSet, minIndex = %d, maxIndex = %d, values = %s", minIndex, maxIndex, values);

        mMinuteStrings = values;
        // Labels are cleared before min and max change so the old array is not shown against the
        // new range. values must hold at least maxIndex - minIndex + 1 entries.
        mMinuteSpinner.setDisplayedValues(null);
        mMinuteSpinner.setMinValue(minIndex);
        mMinuteSpinner.setMaxValue(maxIndex);
        mMinuteSpinner.setDisplayedValues(mMinuteStrings);
    }

    public void setHoursDataSet(int minIndex, int maxIndex, String[] values) {
        LogUtil.i(TAG, "setHoursDataSet, minIndex = %d, maxIndex = %d, values = %s", minIndex, maxIndex, values);

        mHourStrings = values;
        mHourSpinner.setDisplayedValues(null);
        mHourSpinner.setMinValue(minIndex);
        mHourSpinner.setMaxValue(maxIndex);
        mHourSpinner.setDisplayedValues(mHourStrings);
    }

    public void setOnDurationChangedListener(OnDurationChangedListener callback) {
        mCallBack = callback;
    }

    public int getCurrentHour() {
        if (mHourStrings != null) {
            // The position in the labels is value minus minValue. For example, labels
            // {"1","2","3"} with min 5 and value 6 give index 1, so 2 is returned. Labels must be
            // numeric or parseInt throws.
            return Integer.parseInt(mHourStrings[mHourSpinner.getValue() - mHourSpinner.getMinValue()]);
        }
        return mHourSpinner.getValue();
    }

    public int getCurrentMinute() {
        if (mMinuteStrings != null) {
            return Integer.parseInt(mMinuteStrings[mMinuteSpinner.getValue() - mMinuteSpinner.getMinValue()]);
        }
        return mMinuteSpinner.getValue();
    }

    public void setCurrentHour(int currentHour) {
        if (mHourStrings != null) {
            // The hour is mapped to its label index, and an unknown hour falls back to the first
            // label. minValue is then added back to get the spinner value.
            currentHour = indexOfHoursString(String.valueOf(currentHour));

            if (currentHour < 0) {
                currentHour = 0;
            }
            currentHour += mHourSpinner.getMinValue();
        }

        mHourSpinner.setValue(currentHour);

        if (null != mCallBack) {
            // Passes spinner values, which with labels are positions, not the parsed hours and
            // minutes.
            mCallBack.onDurationChanged(this, mHourSpinner.getValue(), mMinuteSpinner.getValue());
        }
    }

    public void setCurrentMinute(int currentMinute) {
        if (mMinuteStrings != null) {
            currentMinute = indexOfMinutesString(String.valueOf(currentMinute));

            if (currentMinute < 0) {
                currentMinute = 0;
            }
            currentMinute += mMinuteSpinner.getMinValue();
        }

        mMinuteSpinner.setValue(currentMinute);

        if (null != mCallBack) {
            mCallBack.onDurationChanged(this, mHourSpinner.getValue(), mMinuteSpinner.getValue());
        }
    }

    public int indexOfMinutesString(String value) {
        if (value == null) {
            return -1;
        }

        if (mMinuteStrings == null) {
            return -1;
        }

        final int count = mMinuteStrings.length;
        String valueText = null;
        // A one-digit value is also tried zero-padded, so 5 matches "5" or "05"; hours only match
        // exactly.
        if (value.length() == 1) {
            valueText = "0" + value;
        }

        for (int i = 0; i < count; i++) {
            if (value.equals(mMinuteStrings[i]) || (valueText != null && valueText.equals(mMinuteStrings[i]))) {
                return i;
            }
        }

        return -1;
    }

    public int indexOfHoursString(String value) {
        if (value == null) {
            return -1;
        }

        if (mHourStrings == null) {
            return -1;
        }

        final int count = mHourStrings.length;
        for (int i = 0; i < count; i++) {
            if (value.equals(mHourStrings[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Replaces the labels used by the getters and lookups without changing what the spinner shows
     * or its range.
     */
    public void setMinuteString(String[] strings) {
        mMinuteStrings = strings;
    }

    private OnDurationChangedListener NO_OP_CHANGE_LISTENER = new OnDurationChangedListener() {
        public void onDurationChanged(DurationPicker view, int currentHour, int minute) {
        }
    };
}
