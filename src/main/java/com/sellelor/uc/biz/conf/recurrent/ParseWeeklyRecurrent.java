/*
 * Generates weekly recurrences. The first batch places one start time on each selected weekday of
 * the week containing the conference start, and each next batch shifts every time by interval
 * weeks. Batches stay sorted, so callers can treat the first element as the earliest and the last
 * as the latest.
 */
package com.sellelor.uc.biz.conf.recurrent;

import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class ParseWeeklyRecurrent implements IParseRecurrent {
	private static String TAG = "ParseWeeklyRecurrent";
	private static volatile ParseWeeklyRecurrent instance;
	
	private ParseWeeklyRecurrent(){
		
	}
	
	public static ParseWeeklyRecurrent getInstance(){
    	if(instance == null){
    		synchronized (TAG) {
                if (instance == null) {
                	instance = new ParseWeeklyRecurrent();
                }
            }
    		
    	}
    	
    	return instance;
    }

	@Override
	public List<Long> getFirstRecurrentConfStartTime(Conference conference) {
	    TimeZone tz = TimeZone.getTimeZone(conference.timezone);

	    Calendar cal = Calendar.getInstance(tz);
        cal.setTimeInMillis(conference.startTime  * 1000);
        // Maps Calendar.DAY_OF_WEEK to a Monday-based index: Monday (2) becomes 0, Saturday (7)
        // becomes 5, and Sunday (1) becomes -1, which is corrected to 6 below.
        int weekday = cal.get(Calendar.DAY_OF_WEEK) -2;
        if(weekday < 0){
            weekday = 7+weekday;
        }
		List<Integer> weekList = RecurrentHelper.getWeekPositionListByWeekDay(conference.recurrentprop.weekDayList);
		List<Long> startTimeList = new ArrayList<Long>();
		for(int w:weekList){
			// For example, with a start on Wednesday (index 2), position 0 moves it back two days;
			// createRecurrentTime later drops such days before the start.
			long time = DateUtil.addDays(conference.startTime, w-weekday);
			startTimeList.add(time);
		}
		Collections.sort(startTimeList);
				
		return startTimeList;
	}

	@Override
	public List<Long> getNextDate(List<Long> startTime,
			RecurrentConfProperty rp,TimeZone tz) {
		List<Long> nextStart = new ArrayList<Long>();
		for(long l:startTime){
			// interval counts weeks, so interval 2 adds 14 days to every time in the batch.
			long time = DateUtil.addDays(l, rp.interval*7);
			nextStart.add(time);
		}
		
		Collections.sort(nextStart);
		return nextStart;
	}

}
