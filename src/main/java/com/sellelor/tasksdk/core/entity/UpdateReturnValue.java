/*
 * Generic change result holding the action byte, the affected record's uid and a value of type T,
 * all public and mutable.
 */
package com.sellelor.tasksdk.core.entity;

public class UpdateReturnValue<T> {
	public byte action; // 变更时触发的动作
	public String uid;
	public T value;

	public UpdateReturnValue() {}

	public UpdateReturnValue(byte action, String uid, T value) {
		this.action = action;
		this.uid = uid;
		this.value = value;
	}

	@Override
	public String toString() {
		return "UpdateReturnValue{" +
			"action=" + action +
			", uid='" + uid + '\'' +
			", value=" + value +
			'}';
	}
}
