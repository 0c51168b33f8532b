/*
 * Builds the "login" event: stores the result and duration as string parameters and keeps the
 * numeric duration as well.
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

public class UMengLoginResultEvent extends UMengBaseEvent  {
	public UMengLoginResultEvent(String result, long duration) {
		super();
		super.eventName = "login";
		this.param.put("result", result);
		this. param.put("duration", ""+duration);
		this.duration = duration;
	}
}
