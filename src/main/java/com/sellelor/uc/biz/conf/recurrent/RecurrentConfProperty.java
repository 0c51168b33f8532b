package com.sellelor.uc.biz.conf.recurrent;

import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The repeat rule of a recurrent conference (an iCalendar RRULE in the fields the app keeps):
 * recurrentType 0 daily, 1 weekly (weekDayList holds "MO".."SU"), 2 monthly by day of month
 * (monthDayList holds 1..31), 3 monthly by week day at position setPos; interval is the step in
 * days, weeks or months; the series ends after repeatCount occurrences or at repeatEndTime
 * (seconds). A row of the recurrent_conf_property table.
 */
public class RecurrentConfProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_DAILY = 0;
    public static final int TYPE_WEEKLY = 1;
    public static final int TYPE_MONTHLY_BY_DATE = 2;
    public static final int TYPE_MONTHLY_BY_WEEK = 3;

    public long eventID;
    public int recurrentType = TYPE_DAILY;
    public int interval = 1;
    public String frequency = "daily";
    public int setPos;
    public List<String> weekDayList;
    public List<Integer> monthDayList;
    public int month;
    public int repeatCount;
    public long repeatStartTime;
    public long repeatEndTime;

    /**
     * A rule of the given type that repeats every time unit, with its frequency name set.
     */
    public static RecurrentConfProperty create(int recurrentType, int setPos) {
        RecurrentConfProperty property = new RecurrentConfProperty();
        property.recurrentType = recurrentType;
        property.setPos = setPos;
        switch (recurrentType) {
            case TYPE_WEEKLY:
                property.frequency = "weekly";
                break;
            case TYPE_MONTHLY_BY_DATE:
            case TYPE_MONTHLY_BY_WEEK:
                property.frequency = "monthly";
                break;
            default:
                property.frequency = "daily";
                break;
        }
        return property;
    }

    public boolean isDaily() {
        return recurrentType == TYPE_DAILY;
    }

    public boolean isWeekly() {
        return recurrentType == TYPE_WEEKLY;
    }

    public boolean isByMonthly() {
        return recurrentType == TYPE_MONTHLY_BY_DATE;
    }

    /**
     * Every day.
     */
    public boolean isDefaultDaily() {
        return isDaily() && interval <= 1;
    }

    /**
     * Every week on the start's week day only.
     */
    public boolean isDefaultWeekly(Calendar start) {
        return isWeekly() && interval <= 1 && start != null && weekDayList != null && weekDayList.size() == 1
                && weekDayList.get(0).equals(weekDayOf(start));
    }

    /**
     * Every month on the start's day of month only.
     */
    public boolean isDefaultMonthly(Calendar start) {
        return isByMonthly() && interval <= 1 && start != null && monthDayList != null && monthDayList.size() == 1
                && monthDayList.get(0) == start.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The week day of a date as "MO".."SU".
     */
    public static String weekDayOf(Calendar date) {
        String[] days = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
        return days[date.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /**
     * The BYDAY days of an iCalendar rule as "MO".."SU".
     */
    public List<String> toWeekDayList(WeekDayList days) {
        List<String> list = new ArrayList<String>();
        if (days == null) {
            return list;
        }
        for (Object day : days) {
            list.add(((WeekDay) day).getDay());
        }
        return list;
    }

    /**
     * The BYMONTHDAY days of an iCalendar rule.
     */
    public List<Integer> toMonthDayList(NumberList days) {
        List<Integer> list = new ArrayList<Integer>();
        if (days == null) {
            return list;
        }
        for (Object day : days) {
            list.add(((Number) day).intValue());
        }
        return list;
    }

    /**
     * weekDayList joined by commas, e.g. "MO,WE"; empty when there are none.
     */
    public String toWeekDayString() {
        return join(weekDayList);
    }

    /**
     * monthDayList joined by commas, e.g. "1,15"; empty when there are none.
     */
    public String toMonthDayString() {
        return join(monthDayList);
    }

    private static String join(List<?> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Object item : list) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Same pattern: type, frequency, interval, days, month, position and count (the end time is
     * compared by the callers that need it).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecurrentConfProperty)) {
            return false;
        }
        RecurrentConfProperty other = (RecurrentConfProperty) o;
        return recurrentType == other.recurrentType && interval == other.interval && setPos == other.setPos
                && month == other.month && repeatCount == other.repeatCount
                && same(frequency, other.frequency) && same(weekDayList, other.weekDayList)
                && same(monthDayList, other.monthDayList);
    }

    private static boolean same(Object a, Object b) {
        boolean aEmpty = a == null || (a instanceof List && ((List<?>) a).isEmpty());
        boolean bEmpty = b == null || (b instanceof List && ((List<?>) b).isEmpty());
        if (aEmpty || bEmpty) {
            return aEmpty == bEmpty;
        }
        return a.equals(b);
    }

    @Override
    public int hashCode() {
        return recurrentType * 31 + interval;
    }

    @Override
    public String toString() {
        return "RecurrentConfProperty{eventID=" + eventID + ", recurrentType=" + recurrentType + ", interval="
                + interval + ", frequency=" + frequency + ", setPos=" + setPos + ", weekDayList=" + weekDayList
                + ", monthDayList=" + monthDayList + ", month=" + month + ", repeatCount=" + repeatCount
                + ", repeatStartTime=" + repeatStartTime + ", repeatEndTime=" + repeatEndTime + "}";
    }
}
