/*
 * Builds the "get_cmdline" event: stores the result and duration as string parameters and keeps
 * the numeric duration too.
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

public class UMengGetCmdLineEvent extends UMengBaseEvent {
	public UMengGetCmdLineEvent(String result, long duration) {
		super();
		super.eventName = "get_cmdline";
		this.param.put("result", result);
		this. param.put("duration", ""+duration);
		this.duration = duration;
	}
}
