/*
 * Four public string fields, times included, with no parsing or logic.
 */
package cn.dranevex.mobileoa.model;

public class TodoApprovingItemModel {
	public String description;
	public String status;
	public String initiator_name;
	public String init_time;
}
