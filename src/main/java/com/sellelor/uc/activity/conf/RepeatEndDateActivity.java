/*
 * Lets the user choose when a repeating conference stops repeating, or choose no end at all, and
 * hands the choice back to the screen that opened it. The end date is kept in repeatEndDate as
 * seconds since the epoch, where 0 means no end date. onCreate finds the views, then reads the
 * incoming value from the intent extra, and setChooseImage redraws the checkmarks and the date
 * text from that field. Tapping the no-end row clears the field, while tapping the end-date row
 * opens a date picker that writes the field. Leaving through the back arrow or the system back key
 * returns the current value.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.util.DateUtil;

import java.util.Calendar;

public class RepeatEndDateActivity extends BaseActivity implements View.OnClickListener
{
    private TextView titleTV;
    private ImageView backIV;
    private ImageView noRepeatEndDateIV;
    private ImageView repeatEndDateIV;
    private TextView repeatEndDateTV;
    private RelativeLayout notRepeatEndDateLy;
    private RelativeLayout repeatEndDateLy;

    private Context context;

    /**
     * Seconds, not milliseconds; only a value above 0 counts as a chosen date, so 0 and negatives
     * both show the no-end state.
     */
    private long repeatEndDate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat_end_date);
        context = this;

        initView();

        // Must follow initView, because setChooseImage touches views that are null until initView
        // has found them.
        processExtraData();
    }

    private void initView()
    {
        backIV = (ImageView)findViewById(R.id.common_back_btn);
        titleTV = (TextView)findViewById(R.id.common_title_tv);

        backIV.setVisibility(View.VISIBLE);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(context.getString(R.string.add_conference_peroid_property_end_date));

        noRepeatEndDateIV = (ImageView)findViewById(R.id.no_repeate_end_date_checked_iv);
        repeatEndDateIV = (ImageView)findViewById(R.id.repeate_end_date_checked_iv);
        repeatEndDateTV = (TextView)findViewById(R.id.repeat_end_time_tv);

        notRepeatEndDateLy = (RelativeLayout)findViewById(R.id.not_repeate_end_date_ly);
        repeatEndDateLy = (RelativeLayout)findViewById(R.id.repeate_end_date_ly);

        notRepeatEndDateLy.setOnClickListener(this);
        repeatEndDateLy.setOnClickListener(this);

        backIV.setOnClickListener(this);
    }

    private void processExtraData()
    {
        Intent intent = getIntent();
        // A missing extra falls back to 0, so the screen opens in the no-end state.
        repeatEndDate = intent.getLongExtra("extra_repeat_end_time", 0);

        setChooseImage();
    }

    private void setChooseImage()
    {
        if (repeatEndDate > 0)
        {
            noRepeatEndDateIV.setVisibility(View.GONE);
            repeatEndDateIV.setVisibility(View.VISIBLE);
            repeatEndDateTV.setVisibility(View.VISIBLE);
            // Converts seconds to milliseconds for formatting, e.g. 1700000000 becomes
            // 1700000000000 ms.
            String date = DateUtil.formatDate(repeatEndDate * 1000L, 2);
            repeatEndDateTV.setText(date);
        }
        else
        {
            noRepeatEndDateIV.setVisibility(View.VISIBLE);
            repeatEndDateIV.setVisibility(View.GONE);
            repeatEndDateTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.not_repeate_end_date_ly:
                // Only updates the screen; the cleared value reaches the caller when the user
                // leaves through back.
                repeatEndDate = 0;
                setChooseImage();
                break;
            case R.id.repeate_end_date_ly:
                showDatePickerDialog();
                break;
            case R.id.common_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The result always carries whatever the field holds now under the same key used for
        // input, so the caller gets its old value back if nothing changed.
        Intent data = new Intent();
        data.putExtra("extra_repeat_end_time", repeatEndDate);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public void showDatePickerDialog()
    {
        // Opens the picker on the stored end date, or on today when no end date is set.
        Long beginTime = repeatEndDate > 0 ? repeatEndDate * 1000L : System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        if (beginTime == null || beginTime == 0)
        {
            beginTime = System.currentTimeMillis();
            calendar.setTimeInMillis(beginTime);
        }
        else
        {
            calendar.setTimeInMillis(beginTime);
        }

        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
        // adjustment is needed.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // the repeat ends at the last second of the chosen day
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                // Calendar.set leaves the current milliseconds in place, and the integer division
                // drops them, storing whole seconds in the default time zone.
                repeatEndDate = calendar.getTimeInMillis() / 1000;
                setChooseImage();
            }
        }
                , year, month, day);

        if (dialog.isShowing())
        {
            dialog.dismiss();
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
            }
        });

        dialog.show();
        // Runs after show because the dialog builds its title view only when it is shown, and
        // before that the lookup would find nothing.
        hackDialogTitle(dialog);
    }

    private void hackDialogTitle(Dialog dialog)
    {
        if (dialog == null)
        {
            return;
        }
        // dividerId holds the id of the platform alert title, found by name; if no such id exists
        // the lookup yields no view and the null check below skips the recolouring.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView dgTitle = (TextView)dialog.findViewById(dividerId);
        if (dgTitle != null)
        {
            dgTitle.setTextColor(dialog.getContext().getResources().getColor(R.color.holo_blue_light));
        }
    }
}
