/*
 * Builds the "rsp_to_control" event: stores the result and duration as string parameters and keeps
 * the numeric duration too.
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

public class UMengRspToControlEvent extends UMengBaseEvent {
	public UMengRspToControlEvent(String result, long duration) {
		super();
		super.eventName = "rsp_to_control";
		this.param.put("result", result);
		this. param.put("duration", ""+duration);
		this.duration = duration;
	}
}
