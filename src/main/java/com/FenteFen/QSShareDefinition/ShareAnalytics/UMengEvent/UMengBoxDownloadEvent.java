/*
 * Builds the "box_download" event: stores the result and duration as string parameters and keeps
 * the numeric duration too.
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

public class UMengBoxDownloadEvent extends UMengBaseEvent{
	public UMengBoxDownloadEvent(String result, long duration) {
		super();
		super.eventName = "box_download";
		this.param.put("result", result);
		this. param.put("duration", ""+duration);
		this.duration = duration;
	}
}
