package cn.dranevex.mobileoa.model;

/**
 * 流程审批详情返回的数据模型
 */
public class TodoDetailModel {
	/**
	 * Null until it is assigned.
	 */
	public TodoDetailInfoModel detailInfo;
}
