package com.sellelor.uc.activity.conf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog that prompts the user for a duration using a {@link DurationPicker}.
 * 
 */
public class DurationPickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        DurationPicker.OnDurationChangedListener {

    /**
     * Bundle keys for the picked values. The values saved are parsed labels, not spinner indices.
     */
    private static final String MINUTE = "minute";
    private static final String HOUR = "hour";

    /**
     * The callback interface used to indicate the user is done filling in
     * the time (i.e. he clicked on the 'OK' button).
     */
    public interface OnDurationSetListener {

        /**
         * @param view The view associated with this listener.
         * @param currentHour The hour that was set.
         * @param minute The minute that was set.
         */
        void onDurationSet(DurationPicker view, int currentHour, int minute);
    }

    private DurationPicker mDurationPicker;
    private OnDurationSetListener mCallBack;
    /**
     * These are reapplied whenever a data set is replaced. They stay 0 unless assigned elsewhere.
     */
    int currentHour;
    int currentMinute;

    /**
     * @param hourOfDay The initial hour.
     * @param minuteOfHour The initial minute.
     */
    public void upDateDuration(int hourOfDay, int minuteOfHour) {
        mDurationPicker.setCurrentHour(hourOfDay);
        mDurationPicker.setCurrentMinute(minuteOfHour);
    }

    public void onClick(DialogInterface dialog, int which) {
        if (mCallBack != null) {
            // Clearing focus first commits a value still being typed in a spinner before it is
            // read.
            mDurationPicker.clearFocus();
            mCallBack.onDurationSet(mDurationPicker, mDurationPicker.getCurrentHour(),
                    mDurationPicker.getCurrentMinute());
        }
    }

    public void onDurationChanged(DurationPicker view, int hourOfDay, int minute) {
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, mDurationPicker.getCurrentHour());
        state.putInt(MINUTE, mDurationPicker.getCurrentMinute());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        int hour = state.getInt(HOUR);
        int minute = state.getInt(MINUTE);
        // The saved label values are mapped back to indices by the picker's setters. A value
        // missing from the labels selects index 0.
        mDurationPicker.setCurrentHour(hour);
        mDurationPicker.setCurrentMinute(minute);
    }

    public void setMinutesDataSet(int minIndex, int maxIndex, String[] minuteStrings) {
        if (mDurationPicker != null) {
            mDurationPicker.setMinutesDataSet(minIndex, maxIndex, minuteStrings);
            // After the labels change, the selection is restored by value, because the old index
            // may point to a different label.
            mDurationPicker.setCurrentMinute(currentMinute);
        }

    }

    public void setHoursDataSet(int minIndex, int maxIndex, String[] hourStrings) {
        if (mDurationPicker != null) {
            mDurationPicker.setHoursDataSet(minIndex, maxIndex, hourStrings);
            mDurationPicker.setCurrentHour(currentHour);
        }

    }

    protected DurationPickerDialog() {
        super(null);
    }
}
