/*
 * Holds an analytics event's name, string parameters and duration; subclass constructors fill
 * these package-private fields, and the getters return them, with the map returned uncopied.
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

import java.util.HashMap;

public class UMengBaseEvent implements IUMengBaseEvent {
	String eventName;
	HashMap<String, String> param = new HashMap<String, String>();
	long duration = 0;
	
	@Override
	public String getmEventName() {
		return eventName;
	}
	@Override
	public HashMap<String, String> getmParam() {
		return param;
	}
	@Override
	public long getmDuration() {
		return duration;
	}
	
}
