/*
 * Builds the "box_install" event, putting the result and the duration as text into the parameters
 * and also keeping the numeric duration.
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

public class UMengBoxInstallEvent extends UMengBaseEvent {
	public UMengBoxInstallEvent(String result, long duration) {
		super();
		super.eventName = "box_install";
		this.param.put("result", result);
		this. param.put("duration", ""+duration);
		this.duration = duration;
	}
}
