/*
 * Pairs a task uid with a member id; only memberId is bound to JSON, as member_id, while taskUid
 * is set locally through the two-argument constructor.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TaskAttention {
	@JsonIgnore
	public String taskUid;
	@JsonProperty("member_id")
	public long memberId;

	public TaskAttention() {
	}

	public TaskAttention(String taskUid, long memberId) {
		this.taskUid = taskUid;
		this.memberId = memberId;
	}

	@Override
	public String toString() {
		return "TaskAttention{" +
			"taskUid=" + taskUid +
			", memberId=" + memberId +
			'}';
	}
}
