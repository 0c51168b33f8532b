/*
 * Shows a clickable deadline control that opens a DatePickerDialog and reports the chosen or
 * cleared date to an OnDeadlineChangeListener. A tap anywhere on the view opens the picker on the
 * stored deadline, or on the current date when none is set. Picking a date, pressing the clear
 * button or calling setDeadlineTime first writes deadlineTime, then updates the label, the icon
 * and the listener through onDeadlineSelected or onDeadlineCleaned. A deadlineTime of 0 means no
 * deadline.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.R;

import java.util.Calendar;

public class TaskDeadlineBtn extends FrameLayout implements DatePickerDialog.OnDateSetListener {
    private final static String TAG = TaskDeadlineBtn.class.getSimpleName();
    private TextView deadlineTV;
    private ImageView deadlineImage;
    /**
     * Milliseconds of the current deadline, or 0 for none; getDeadlineTime returns it unchanged.
     */
    private long deadlineTime;
    private OnDeadlineChangeListener changeListener;

    public TaskDeadlineBtn(Context context) {
        this(context, null);
    }

    public TaskDeadlineBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskDeadlineBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaches the layout to this view, so init can find the icon and label with findViewById.
        LayoutInflater.from(context).inflate(R.layout.ts_task_deadline_btn, this, true);
        init();
    }

    private void init() {
        deadlineImage = (ImageView) findViewById(R.id.ts_task_deadline_iv);
        deadlineTV = (TextView) findViewById(R.id.ts_task_deadline_tv);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
    }

    /**
     * Does not write deadlineTime itself, so callers store the value first; the listener receives
     * false with the given time.
     */
    private void onDeadlineSelected(long time) {
        setDeadlineText(time);
        setDeadlineImage(R.mipmap.ts_task_deadline_selected);
        if (changeListener != null) {
            changeListener.onDeadlineChange(false, time);
        }
    }

    public void setDeadlineImage(int resId) {
        deadlineImage.setImageResource(resId);
    }

    /**
     * Resets the icon and empties the label, then tells the listener true with a time of 0.
     */
    private void onDeadlineCleaned() {
        setDeadlineImage(R.mipmap.ts_task_deadline_normal);
        deadlineTV.setText("");
        if (changeListener != null) {
            changeListener.onDeadlineChange(true, 0l);
        }
    }

    private void showDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        // With no deadline the calendar keeps the current date, so the picker opens on today.
        if(deadlineTime != 0){
            calendar.setTimeInMillis(deadlineTime);
        }
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), this, year, monthOfYear, dayOfMonth);
        // The dialog is its own positive listener, which makes DatePickerDialog deliver the picked
        // date to onDateSet on this view.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ts_task_deadline_picker_btn_set_title), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.ts_task_deadline_picker_btn_clear_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Zeroed before onDeadlineCleaned, so getDeadlineTime already returns 0 while the
                // listener runs.
                deadlineTime = 0l;
                onDeadlineCleaned();
            }
        });
        dialog.show();
    }

    public long getDeadlineTime() {
        return deadlineTime;
    }

    /**
     * Values of 0 or below clear the deadline and are stored as 0. A positive value is stored as
     * given, without the DateUtil step that onDateSet applies.
     */
    public void setDeadlineTime(long timeMills) {
        this.deadlineTime = timeMills > 0 ? timeMills : 0l;
        // A programmatic set notifies the listener just as a choice made in the picker does.
        if (timeMills > 0) {
            onDeadlineSelected(timeMills);
        } else {
            onDeadlineCleaned();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Only year, month and day are replaced, so the time of day is that of the moment the date
        // was picked; month is zero-based, so 0 is January.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        LogUtil.i(TAG, "year: %d, month: %d, day: %d", year, month, day);
        long time = calendar.getTimeInMillis();
        // A result at or before the epoch is treated as clearing the deadline.
        if (time <= 0) {
            deadlineTime = 0l;
            onDeadlineCleaned();
        } else {
            deadlineTime = DateUtil.getSomeDay00TimeMillis(time);
            onDeadlineSelected(deadlineTime);
        }
    }

    private void setDeadlineText(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Only the day of the month is shown, padded to two digits: day 7 gives "07" and day 15
        // gives "15".
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayFormat = day < 10 ? ("0" + day) : String.valueOf(day);
        String deadlineText = dayFormat;
        this.deadlineTV.setText(deadlineText);
    }

    public OnDeadlineChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(OnDeadlineChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnDeadlineChangeListener {
        /**
         * isCleaned is true with selectedTime 0 when the deadline is removed, and false with the
         * new time otherwise.
         */
        void onDeadlineChange(boolean isCleaned, long selectedTime);
    }

}
