package com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent;

import java.util.HashMap;

/**
 * 统计事件：事件名、参数和时长
 */
public interface IUMengBaseEvent {
	String getmEventName();

	HashMap<String, String> getmParam();

	long getmDuration();
}
