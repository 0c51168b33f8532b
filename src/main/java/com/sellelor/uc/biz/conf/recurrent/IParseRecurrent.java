/*
 * Strategy for one recurrence type: it produces the first batch of occurrence start times, then
 * each following batch from the previous one.
 */
package com.sellelor.uc.biz.conf.recurrent;

import com.sellelor.uc.biz.conf.Conference;

import java.util.List;
import java.util.TimeZone;

public interface IParseRecurrent {
	public List<Long> getFirstRecurrentConfStartTime(Conference conference);
	public List<Long> getNextDate(List<Long> startTime,RecurrentConfProperty rp,TimeZone tz);
}
