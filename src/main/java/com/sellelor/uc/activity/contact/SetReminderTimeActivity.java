/*
 * Lets the user pick a time of day and one weekday for a reminder, then returns them to the caller
 * on leaving. The incoming extras set the starting time and the checked weekday. The time picker
 * callback and list taps then update mHour, mMinutes and checedIndex, and onBackPressed turns
 * those fields into a rule and a next alert time. A result is set only when the time or weekday
 * differs from what was passed in. The sliding-finish gesture runs through the same onBackPressed,
 * so swiping away also reports changes.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.widget.SildingFinishLayout;
import com.sellelor.uc.base.widget.TimePicker;
import com.sellelor.uc.thrift.AlertRuleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * this class lets the user pick a reminder time and a weekday
 */
public class SetReminderTimeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TimePicker.OnTimeChangedListener {

    public static final String TAG = "SetReminderTimeActivity";

    public static final String PREFERENCES = "AlarmClock";
    private ImageView backBtn;
    private TextView titleTV;

    /**
     * Holds the selected weekday id, a value from the alert_rule_id array rather than a list
     * position; the adapter compares each row's weekId with it to place the check mark.
     */
    private int checedIndex;
    private WeekAdapter adapter;
    private ListView weekLV;
    private TimePicker timePicker;

    /**
     * Parallel to the week_arrs names: weekIds[i] is the id of list row i, so a row position
     * converts straight to an id.
     */
    private int[] weekIds;
    private int mHour, mMinutes;
    public Context instance;

    /**
     * Starting weekday id and starting time in seconds from midnight, kept so onBackPressed can
     * tell whether anything changed.
     */
    private int rule;
    private int remimdtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_group_notice_time);

        instance = this;
        initView();
        initData();

        processExtraData();
    }

    /**
     * function name:initView
     * descirption: this is initView method, and load this class all views, such as function button or text
     */
    public void initView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        weekLV = (ListView) findViewById(R.id.week_list);
        timePicker = (TimePicker) findViewById(R.id.reminder_time_picker);
        timePicker.setIs24HourView(true);

        backBtn.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.project_team_set_reminder_time);

        backBtn.setOnClickListener(this);
        weekLV.setOnItemClickListener(this);

    }

    public void initData() {
    }

    public void processExtraData() {
        // The incoming remindtime is read as seconds from midnight. For example, 30600 gives mHour
        // 30600 / 3600 = 8 and mMinutes 510 - 480 = 30, which is 08:30; a missing extra gives
        // 00:00.
        remimdtime = getIntent().getIntExtra("remindtime", 0);
        mHour = remimdtime / 3600;
        mMinutes = remimdtime / 60 - mHour * 60;
        timePicker.setCurrentTime(mHour, mMinutes);
        timePicker.setOnTimeChangedListener(this);

        String[] weeks = instance.getResources().getStringArray(R.array.week_arrs);
        weekIds = instance.getResources().getIntArray(R.array.alert_rule_id);
        List<Week> list = new ArrayList<Week>();
        // Each name in week_arrs is paired with the id at the same index in alert_rule_id, so the
        // id array must be at least as long as the name array or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0, len = weeks.length; i < len; i++) {
            Week w = new Week();
            w.weekId = weekIds[i];
            w.weekName = weeks[i];
            list.add(w);
        }

        // Without an "extra_voice" extra the first id is checked; rule keeps the starting id for
        // the change test in onBackPressed.
        checedIndex = getIntent().getIntExtra("extra_voice", weekIds[0]);
        rule = checedIndex;
        adapter = new WeekAdapter(list);
        weekLV.setAdapter(adapter);
    }

    /**
     * function name:onClick
     * descirption: this method function is the view click callback.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows were built in the same order as weekIds, so the tapped position maps straight to
        // its id, and redrawing moves the single check mark to that row.
        checedIndex = weekIds[position];
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute, String amOrPm) {
        mHour = hourOfDay;
        mMinutes = minute;
    }

    /**
     * Draws one row per Week with a check mark only on the row whose weekId equals checedIndex,
     * unless checkBtnHidden hides every mark.
     */
    public class WeekAdapter extends BaseAdapter {

        public class WeekItem {
            TextView nameText;
            ImageView checkBtn;

        }

        private List<Week> list;
        private boolean checkBtnHidden = false;

        public WeekAdapter(List<Week> l) {
            list = l;
            checkBtnHidden = false;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public void setCheckBtnHidden(boolean hidden) {
            this.checkBtnHidden = hidden;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View mView, ViewGroup parent) {
            LogUtil.d(TAG, "getView->position = %d", position);
            LinearLayout requstLayout = (LinearLayout) mView;
            WeekItem item = null;
            // Recycles rows: a new row is inflated and its two child views are cached in a
            // WeekItem tag, while a reused row reads them back from that tag.
            if (requstLayout == null) {
                item = new WeekItem();
                requstLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.setting_notice_message_prompt, null);
                item.nameText = (TextView) requstLayout.findViewById(R.id.settings_sound_name_tv);
                item.checkBtn = (ImageView) requstLayout.findViewById(R.id.settings_sound_check_btn);
                requstLayout.setTag(item);

            } else {
                item = (WeekItem) requstLayout.getTag();

            }

            Week week = list.get(position);
            item.nameText.setText(week.weekName);

            // Visibility is set both ways on every bind, because a recycled row may still show the
            // mark from its previous position.
            if (checkBtnHidden) {
                item.checkBtn.setVisibility(View.GONE);
            } else {

                if (checedIndex == week.weekId) {
                    item.checkBtn.setVisibility(View.VISIBLE);

                } else {
                    item.checkBtn.setVisibility(View.GONE);
                }

            }

            return requstLayout;
        }

    }

    public class Week implements Serializable {

        private static final long serialVersionUID = 1L;
        public int weekId;
        public String weekName;

    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return true;
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {

    }

    @Override
    public void onBackPressed() {

        // Converts the checked id into a rule value, then computes the next alert time from the
        // hour, the minute and that rule.
        int Rule = getRule(checedIndex);
        int time = DateUtil.parseNextAlertTime(mHour, mMinutes, Rule);

        boolean timechanged = false;
        // A change means either the picked time in seconds differs from the incoming remindtime or
        // the checked id differs from the starting id. With no change no result is set, so the
        // caller gets the default RESULT_CANCELED.
        timechanged = (mHour * 3600 + mMinutes * 60 != remimdtime);
        timechanged = timechanged || this.rule != checedIndex;

        if (timechanged) {
            Intent intent = new Intent();
            intent.putExtra("rule", Rule);
            intent.putExtra("remindtime", time);
            setResult(RESULT_OK, intent);
        }

        // setResult has to run before super.onBackPressed finishes the activity, or the caller
        // would not receive the data.
        super.onBackPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isEnableSildingFinishLayout()) {
            return;
        }

        // Swiping the sliding-finish layout calls onBackPressed rather than finishing directly, so
        // a swipe also reports a changed time or weekday.
        getSildingFinishLayout().setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                onBackPressed();
            }
        });
    }

    /**
     * Maps the checked id to an AlertRuleType value. The switch reads the checedIndex field, and
     * its cases are the single-bit values 1, 2, 4, 8, 16, 32 and 64, labelled Monday to Sunday;
     * any other id yields 0.
     */
    private int getRule(int weekid) {
        int alarmWeek = 0;

        switch (checedIndex) {
            case 1:// Monday
                alarmWeek = AlertRuleType.Monday.getValue();
                break;
            case 2:// Tuesday
                alarmWeek = AlertRuleType.Tuesday.getValue();
                break;
            case 4:// Wednesday
                alarmWeek = AlertRuleType.Wednesday.getValue();
                break;
            case 8:// Thursday
                alarmWeek = AlertRuleType.Thursday.getValue();
                break;
            case 16:// Friday
                alarmWeek = AlertRuleType.Friday.getValue();
                break;
            case 32:// Saturday
                alarmWeek = AlertRuleType.Saturday.getValue();
                break;
            case 64:// Sunday
                alarmWeek = AlertRuleType.Sunday.getValue();
                break;
            default:
                break;
        }

        return alarmWeek;
    }
}
