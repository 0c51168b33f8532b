/*
 * Builds the "pstn_self" event: stores the result and duration as string parameters and keeps the
 * numeric duration as well.
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

public class UMengPstnSelfEvent extends UMengBaseEvent {
	public UMengPstnSelfEvent(String result, long duration) {
		super();
		super.eventName = "pstn_self";
		this.param.put("result", result);
		this. param.put("duration", ""+duration);
		this.duration = duration;
	}
}
