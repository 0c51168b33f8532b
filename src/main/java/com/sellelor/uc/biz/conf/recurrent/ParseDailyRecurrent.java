/*
 * Generates daily recurrences as single-element batches. The first batch is the conference start
 * time, and each next batch adds interval days to it. It is a lazily created singleton and never
 * reads the time-zone argument.
 */
package com.sellelor.uc.biz.conf.recurrent;

import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class ParseDailyRecurrent implements IParseRecurrent{
	private static String TAG = "ParseDailyRecurrent";
	private static volatile ParseDailyRecurrent instance;
	
	private ParseDailyRecurrent(){
		
	}
	
	public static synchronized ParseDailyRecurrent getInstance(){
    	if(instance == null){
    		synchronized (TAG) {
                if (instance == null) {
                	instance = new ParseDailyRecurrent();
                }
            }
    		
    	}
    	
    	return instance;
    }

	@Override
	public List<Long> getFirstRecurrentConfStartTime(Conference conference) {
		// Not shifted or filtered here; createRecurrentTime applies exclusions and the repeat end.
		List<Long> startTimeList = new ArrayList<Long>();
		startTimeList.add(conference.startTime);
		return startTimeList;
	}

	@Override
	public List<Long> getNextDate(List<Long> startTime,
			RecurrentConfProperty rp,TimeZone tz) {
		List<Long> nextStart = new ArrayList<Long>();
		for(long l:startTime){
			// For example, interval 2 starting on day 1 gives batches on days 1, 3, 5 and so on.
			long time = DateUtil.addDays(l, rp.interval);
			nextStart.add(time);
		}
		
		Collections.sort(nextStart);
		return nextStart;
	}



}
