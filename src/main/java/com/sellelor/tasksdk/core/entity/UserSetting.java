/*
 * One key-value user setting grouped by category and bound field by field from JSON; it has no
 * ignoreUnknown annotation, so unknown keys follow the mapper's own setting.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserSetting {

	@JsonProperty("user_id")
	public long userId;
	@JsonProperty("category")
	public String category;
	@JsonProperty("key_name")
	public String keyName;
	@JsonProperty("key_value")
	public String keyValue;

	@Override public String toString() {
		return "UserSetting{" +
			", userId=" + userId +
			", category='" + category + '\'' +
			", keyName='" + keyName + '\'' +
			", keyValue='" + keyValue + '\'' +
			'}';
	}
}
