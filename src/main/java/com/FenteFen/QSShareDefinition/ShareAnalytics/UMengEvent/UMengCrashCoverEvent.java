/*
 * Builds the "box_crashcover" event: stores the result and duration as string parameters and keeps
 * the numeric duration too.
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

public class UMengCrashCoverEvent extends UMengBaseEvent {
	public UMengCrashCoverEvent(String result, long duration) {
		super();
		super.eventName = "box_crashcover";
		this.param.put("result", result);
		this. param.put("duration", ""+duration);
		this.duration = duration;
	}
}
