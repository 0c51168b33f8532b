/*
 * Generates monthly-by-date recurrences: each batch holds one start time per listed day of the
 * month, in the conference's time zone, at the clock time of the conference start. The first batch
 * uses the month of the start itself. Each next batch moves the earliest time of the previous
 * batch forward interval months and rebuilds the listed days in that month. Times are epoch
 * seconds and are scaled to milliseconds for Calendar.
 */
package com.sellelor.uc.biz.conf.recurrent;

import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class ParseMonthlyByDateRecurrent implements IParseRecurrent {
	private static String TAG = "ParseMonthlyByDateRecurrent";
	private static volatile ParseMonthlyByDateRecurrent instance;
	
	private ParseMonthlyByDateRecurrent(){
		
	}
	
	public static synchronized ParseMonthlyByDateRecurrent getInstance(){
    	if(instance == null){
    		synchronized (TAG) {
                if (instance == null) {
                	instance = new ParseMonthlyByDateRecurrent();
                }
            }
    		
    	}
    	
    	return instance;
    }

	@Override
	public List<Long> getFirstRecurrentConfStartTime(Conference conference) {
	    // An unknown timezone ID makes TimeZone.getTimeZone return GMT, so the days would then be
	    // computed in GMT.
	    TimeZone tz = TimeZone.getTimeZone(conference.timezone);
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(conference.startTime * 1000);
        System.out.println(cal.getTimeZone().getID()+",month = "+(cal.get(Calendar.MONTH)+1));
		return getValidDateInCurrentMonth(cal, conference.recurrentprop.monthDayList,tz);
	}

	@Override
	public List<Long> getNextDate(List<Long> startTime,
			RecurrentConfProperty rp,TimeZone tz) {
		
		// The batch is sorted, so index 0 is its earliest day. Calendar.add clamps a 31st to the
		// last day of a shorter month (Jan 31 plus one month gives Feb 28 or 29). The listed days
		// are set again below, though, so Feb 28 plus one month becomes Mar 28 and then Mar 31,
		// and the clamp never carries forward.
		long anchorStart = startTime.get(0);
		
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(anchorStart * 1000);
		cal.add(Calendar.MONTH, rp.interval);
		System.out.println(cal.getTimeZone().getID()+",month = "+(cal.get(Calendar.MONTH)+1));
		return getValidDateInCurrentMonth(cal, rp.monthDayList,tz);
	}

	private List<Long> getValidDateInCurrentMonth(Calendar cal,List<Integer> monthDayList,TimeZone tz){
		List<Long> nextStart = new ArrayList<Long>();
		// Returns null, not an empty list, when no days are configured; getCandidates then returns
		// null.
		if(VerifyUtil.isNullOrEmpty(monthDayList)){
			return null;
		}
		
		int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH); //获取月份中的最大天数
		for(int date:monthDayList){
			// Days past the end of the month are clamped: 31 in a 30-day month becomes 30. A list
			// holding both 30 and 31 then yields one entry because of the contains check below.
			if(date > maxDate){
				date = maxDate;
			}
			
			Calendar tempCal = Calendar.getInstance(tz);
	        tempCal.setTimeInMillis(cal.getTimeInMillis());
			tempCal.set(Calendar.DAY_OF_MONTH, date);
			System.out.println(tempCal.getTimeZone().getID()+",month = "+(tempCal.get(Calendar.MONTH)+1));
			long nextStartTime = tempCal.getTimeInMillis() / 1000;
			if(!nextStart.contains(nextStartTime)){
				nextStart.add(nextStartTime);
			}
    	}
		 
		Collections.sort(nextStart);
		return nextStart;
	}
	

}
