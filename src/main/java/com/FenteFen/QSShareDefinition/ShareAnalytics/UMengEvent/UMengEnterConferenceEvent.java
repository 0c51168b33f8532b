/*
 * Builds the "enter_conf" event: the result and the duration go into the parameter map as strings,
 * and the duration is also stored numerically.
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

public class UMengEnterConferenceEvent extends UMengBaseEvent {
	public UMengEnterConferenceEvent(String result, long duration) {
		super();
		super.eventName = "enter_conf";
		this.param.put("result", result);
		this. param.put("duration", ""+duration);
		this.duration = duration;
	}
}
