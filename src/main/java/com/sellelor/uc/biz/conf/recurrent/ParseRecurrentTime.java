/*
 * Expands a recurring conference into concrete occurrences. getCandidates chooses a daily, weekly
 * or monthly-by-date IParseRecurrent from the conference's RecurrentConfProperty, takes its first
 * batch of start times and keeps asking for the next batch. createRecurrentTime turns each batch
 * into RecurrentConfTime entries, dropping excluded days, days before the conference's start day
 * and days past the repeat end. getRecurrentConfEffectiveTime walks the same batches only to find
 * the first valid occurrence. Times are epoch seconds, and the expansion is bounded by the maximum
 * displayable time 2145887999 and a cap of 300 occurrences.
 */
package com.sellelor.uc.biz.conf.recurrent;

import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class ParseRecurrentTime {
	private static String TAG = "ParseRecurrentTime";
	private static volatile ParseRecurrentTime instance;
	
	private ParseRecurrentTime(){
		
	}
	
	public static ParseRecurrentTime getInstance(){
    	if(instance == null){
    		synchronized (TAG) {
                if (instance == null) {
                	instance = new ParseRecurrentTime();
                }
            }
    	}
    	
    	return instance;
    }
	
	/**
	 * @param dataTime: 当时间大于0时，取到大于等于该时间的这一天的所有重复日期！
	 */
	public List<RecurrentConfTime> getCandidates(Conference conference,long dataTime){
		// Returns null for a missing conference or rule, a non-recurring conference, an
		// unsupported rule type or an empty first batch; otherwise it returns a list that may be
		// empty.
		if(conference == null || conference.recurrentprop == null){
			return null;
		}

		if(!conference.isRecurrent){
		    return null;
		}
		
		RecurrentConfProperty rp = conference.recurrentprop;
		List<Long> startTimeList; //第一个最小的，最后一个最大的
		List<RecurrentConfExclude> needRemoveTime;
		
        IParseRecurrent parse = getParseRecurrentInstance(conference.recurrentprop);
        if(parse == null){
        		return null;
        }
        
        startTimeList = parse.getFirstRecurrentConfStartTime(conference);   
	    if(VerifyUtil.isNullOrEmpty(startTimeList)){
	    	return null;
	    }
	    
	    List<RecurrentConfTime> allRecurrentTimeList = new ArrayList<RecurrentConfTime>();
     
	    if(VerifyUtil.isNullOrEmpty(conference.reConfExcludeList)){
		    needRemoveTime = null;
		}else{
		    // Works on a shallow copy because isExcludeDate removes each matched exclusion. Each
		    // exclusion thus suppresses one occurrence without touching the conference's own list.
		    // The cast requires reConfExcludeList to be an ArrayList.
		    needRemoveTime = (List<RecurrentConfExclude>)((ArrayList) conference.reConfExcludeList).clone();
		}
	    
	    //2145887999 为最大可显示时间，300 为最大显示个数
	    while(startTimeList.get(startTimeList.size() -1) <= 2145887999L){
	    	//是否已经超过最大可显示时间范围  
	    	
	    	if(dataTime > 0){
	    		// The loop runs while the latest time in the batch is within the maximum
	    		// displayable time. With dataTime set, it stops once 300 occurrences are collected
	    		// and the batch has reached dataTime; without it, it stops at 300. The check comes
	    		// before adding, so the result can exceed 300 by less than one batch: 294 plus a
	    		// batch of seven gives 301.
	    		if(startTimeList.get(startTimeList.size() -1) >= dataTime
	    				&& allRecurrentTimeList.size() >= 300){
	    			//在具备最小时间的条件下，如果已经显示了有效的N个，则退出
	    			break;
	    		}
	      	}else if(allRecurrentTimeList.size() >= 300){
				//未设置最小时间 ，但是已经超过最大显示数，退出
				break;
			}
	    	
		    ReturnRecurrentTimeBean returnb = createRecurrentTime(startTimeList, needRemoveTime,conference);
		    List<RecurrentConfTime> rct = returnb.recurrentTimeList;
			if(!VerifyUtil.isNullOrEmpty(rct)){
				allRecurrentTimeList.addAll(rct);	
			}
		    // Stops once any time in this batch falls past the repeat end; the batch's earlier
		    // entries have already been added.
		    if(returnb.isToRepeatEndTime){
		    	break;
		    }
			// The zone is looked up again on each pass; of the three parsers, only the monthly one
			// uses it.
			startTimeList = parse.getNextDate(startTimeList, rp,TimeZone.getTimeZone(conference.timezone));
		}

		return allRecurrentTimeList;
	
	}

	/**
	 * 某重复时间是否是被排除的
	 * @param excludes
	 * @param recurrentStartTime
	 * @return
	 */
	public boolean isExcludeDate(List<RecurrentConfExclude> excludes,long recurrentStartTime){
		// Compares calendar days through DateUtil.getSomeDay00Time, so an exclusion at any time of
		// day removes the occurrence on that day. A match is removed from the passed list, so
		// repeated calls consume exclusions and change the caller's list.
		if(VerifyUtil.isNullOrEmpty(excludes)){
			return false;
		}

		Iterator<RecurrentConfExclude> it = excludes.iterator();
		while(it.hasNext()){
			RecurrentConfExclude ex = it.next();
			//判断是否同一天,
			if(DateUtil.getSomeDay00Time(ex.excludeDate) == DateUtil.getSomeDay00Time(recurrentStartTime)){
				it.remove();
				return true;
			}
		}
		
		return false;
	}

	/**
	 * createRecurrentTime:根据创建一周期会议 <br/>
	 *
	 * @param startTimeList
	 * @param excludes
	 * @return
	 */
	private ReturnRecurrentTimeBean createRecurrentTime(List<Long> startTimeList,List<RecurrentConfExclude> excludes,Conference conference){
    	
    	List<RecurrentConfTime> recurrentTimeList = new ArrayList<RecurrentConfTime>();
		
		// Every occurrence keeps the original length: a conference from 10:00 to 11:00 yields
		// occurrences that end one hour after each start.
		long duration = conference.endTime - conference.startTime;
		
		//带TODAY ZERO时间
		long repeatEnd_zero_time = 0;
		if(conference.recurrentprop.repeatEndTime > 0) {
			// The cutoff is one second before the midnight that follows the day of repeatEndTime,
			// so an occurrence anywhere on the end day is still kept. A value of 0 means there is
			// no end.
			repeatEnd_zero_time = DateUtil.getSomeDay00Time(DateUtil.addDays(conference.recurrentprop.repeatEndTime, 1)) -1;
		}

		boolean hasRepeatAgain = false;
		for(long l:startTimeList){
			// Exclusion is checked first, so a matching exclusion is consumed even when the time
			// would also be dropped for another reason.
			if(isExcludeDate(excludes,l)){
				continue;
			}

			// Times past the cutoff are skipped, and they flag the batch so that getCandidates
			// stops.
			if(repeatEnd_zero_time > 0 && l > repeatEnd_zero_time){
				hasRepeatAgain = true;
				continue;
			}
			
			//如果小于conference开始日。不用显示
			if(l < DateUtil.getSomeDay00Time(conference.startTime)){
				// Skips times before midnight of the start day, such as weekdays earlier in the
				// first week or month days before the start date; a time later on the start day
				// itself is kept.
				continue;
			}
			
			RecurrentConfTime rm = new RecurrentConfTime();
			rm.eventID = conference.eventID;
			rm.startTime = l;
			rm.endTime = rm.startTime + duration;

			recurrentTimeList.add(rm);
		}
		
		System.out.println("=================");

		ReturnRecurrentTimeBean returnb = new ReturnRecurrentTimeBean();
		returnb.isToRepeatEndTime = hasRepeatAgain;
		returnb.recurrentTimeList = recurrentTimeList;
		
		return returnb;
    }
	
	/**
	 * 获取周期会议实例的生效时间！
	 * @param conference
	 * @return
	 */
	public long getRecurrentConfEffectiveTime(Conference conference){
		// Returns the first generated start on or after midnight of the conference's start day. It
		// returns 0 when the rule type is unsupported, when the start is beyond the maximum
		// displayable time, or when a time past the repeat end or that maximum comes before a
		// valid one. Exclusions are not applied. recurrentprop is read before any check, so it
		// must be non-null.
		IParseRecurrent parse = getParseRecurrentInstance(conference.recurrentprop);
		
		//带TODAY ZERO时间
		long repeatEnd_zero_time = 0;
		if(conference.recurrentprop.repeatEndTime > 0) {
			repeatEnd_zero_time = DateUtil.getSomeDay00Time(DateUtil.addDays(conference.recurrentprop.repeatEndTime, 1))-1;
		}

		if(conference.startTime > 2145887999L){
			return 0;
		}
		
		if(parse == null){
			return 0;
		}
		
		List<Long> startTimeList = parse.getFirstRecurrentConfStartTime(conference);
		long rt = 0;
		for(long l:startTimeList){
			if(repeatEnd_zero_time > 0 && l > repeatEnd_zero_time){
				return 0;
			}
			
			if(l > 2145887999L){
				return 0;
			}
			
			//周期会议的生效时间要大于原始会议的开始时间，但是显示的会议要在原始会议当天零点以后，那么原始会议有可能在一天的任何时间点
			if(l >= DateUtil.getSomeDay00Time(conference.startTime)){
				rt = l;
				break;
			}
		}
		
		if(rt > 0){
			return rt;
		}
		
		boolean hasRepeatAgain = false;
		// Requests batches until one holds a valid time; each batch is sorted, so the earliest
		// qualifying time wins.
		while(!hasRepeatAgain){
			startTimeList = parse.getNextDate(startTimeList, conference.recurrentprop,TimeZone.getTimeZone(conference.timezone));
			for(long l:startTimeList){
				if(repeatEnd_zero_time > 0 && l > repeatEnd_zero_time){
					return 0;
				}
				if(l > 2145887999L){
					return 0;
				}
				
				if(l >= DateUtil.getSomeDay00Time(conference.startTime)){
					rt = l;
					hasRepeatAgain = true;
					break;
				}
			}
		}
		
		return rt;
	}

	public IParseRecurrent getParseRecurrentInstance(RecurrentConfProperty rp){
		// Only daily, weekly and monthly-by-date rules get a parser. Any other rule returns null,
		// which getCandidates turns into null and getRecurrentConfEffectiveTime into 0.
		IParseRecurrent parse = null;
        if(rp.isDaily()){
        	parse = ParseDailyRecurrent.getInstance();
        }else if(rp.isWeekly()){
        	parse = ParseWeeklyRecurrent.getInstance();
        }else if(rp.isByMonthly()){
        	parse = ParseMonthlyByDateRecurrent.getInstance();
        }
        
        return parse;
   }
	
	/**
	 * Builds a conference starting at epoch second 1456797600 in America/Adak, with a rule from
	 * RecurrentConfProperty.create(2, 0), interval 2 and monthDayList [31]. It then runs
	 * getCandidates with no minimum time and prints the elapsed milliseconds.
	 */
	public static void main(String [] args){
		ParseRecurrentTime test = new ParseRecurrentTime();
		Conference conference = new Conference();
		conference.startTime = 1456797600;

		conference.eventID = 100;
		conference.isRecurrent = true;
        conference.timezone = "America/Adak";
        System.out.println("timezone = "+conference.timezone);
		RecurrentConfProperty rp;
		
		rp = RecurrentConfProperty.create(2,0 );
		rp.interval = 2;
		if(rp.monthDayList == null){
			rp.monthDayList = new ArrayList<Integer>();
		}
		rp.monthDayList.clear();
		rp.monthDayList.add(31);
        conference.recurrentprop = rp;
        
	
		long st = System.currentTimeMillis();
		test.getCandidates(conference,0);

		long et = System.currentTimeMillis();
		System.out.println("diff="+(et-st));
		
	}
	

	/**
	 * Builds ten exclusions for the given event id from fixed epoch-second timestamps.
	 */
	private static List<RecurrentConfExclude> createExcludeByDaily(
			long id) {
		List<RecurrentConfExclude> ll  = new ArrayList<RecurrentConfExclude>();
		
		RecurrentConfExclude rr = null;
		
		rr = new RecurrentConfExclude(id,1466249400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1464521400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1708169400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1694345400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1689161400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1686569400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1683113400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1677065400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1669289400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1656329400);
		ll.add(rr);
		
		return ll;
	}
	
	private static List<RecurrentConfExclude> createExcludeByWeekly(
			long id) {
		List<RecurrentConfExclude> ll  = new ArrayList<RecurrentConfExclude>();
		
		RecurrentConfExclude rr = null;
		
		rr = new RecurrentConfExclude(id,1464607800);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1464521400);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1466163000);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1463743800);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1467372600);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1469532600);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1470742200);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1471951800);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1471951800);
		ll.add(rr);
		rr = new RecurrentConfExclude(id,1473161400);
		ll.add(rr);
		
		return ll;
	}
	
	

}
