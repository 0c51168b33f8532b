/*
 * Carries one user's task and reward statistics decoded from JSON: counts of assigned, completed
 * and on-time tasks plus the reward counts, with unknown JSON keys ignored. goldRecordList is not
 * read from JSON and must be set separately; toString prints every field, the list included.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskStatData {

	@JsonProperty("total_task_count")
	public int totalTaskCount; // 已分配任务总数
	@JsonProperty("complete_task_count")
	public int cmplTaskCount; // 已完成任务数
	@JsonProperty("complete_ontime_count")
	public int cmplOnTimeTaskCount; // 已按时完成任务数
	@JsonProperty("to_donate_count")
	public int toDonateGoldCount; // 可赠豆数
	@JsonProperty("acquired_count")
	public int acquiredGoldCount; // 已收达邦
	@JsonProperty("sent_count")
	public int sentGoldCount; // 已送达邦
	@JsonProperty("exchanged_count")
	public int exchangedGoldCount; // 已兑换达邦

	/**
	 * Stays null after decoding until some code assigns it, so readers must handle null as well as
	 * an empty list.
	 */
	@JsonIgnore
	public List<GoldRecord> goldRecordList; // 达邦获取情况

	@Override
	public String toString() {
		return "TaskStatData{" +
			"totalTaskCount=" + totalTaskCount +
			", cmplTaskCount=" + cmplTaskCount +
			", cmplOnTimeTaskCount=" + cmplOnTimeTaskCount +
			", toDonateGoldCount=" + toDonateGoldCount +
			", acquiredGoldCount=" + acquiredGoldCount +
			", sentGoldCount=" + sentGoldCount +
			", exchangedGoldCount=" + exchangedGoldCount +
			", goldRecordList=" + goldRecordList +
			'}';
	}
}
