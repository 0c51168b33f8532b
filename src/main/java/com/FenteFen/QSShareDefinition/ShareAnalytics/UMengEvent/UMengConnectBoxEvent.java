/*
 * Builds the "connect_box" event: the result and the duration become string parameters, for
 * example 1500 becomes "1500".
 */
package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

public class UMengConnectBoxEvent extends UMengBaseEvent {
	public UMengConnectBoxEvent(String result, long duration) {
		super();
		super.eventName = "connect_box";
		this.param.put("result", result);
		this. param.put("duration", ""+duration);
		this.duration = duration;
	}

}
