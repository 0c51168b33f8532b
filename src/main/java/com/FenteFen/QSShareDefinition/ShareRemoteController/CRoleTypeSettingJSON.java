package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

/**
 * 设置参会人角色的命令数据，角色值见CConfUserInfo.Role
 */
public class CRoleTypeSettingJSON
{
	@SerializedName("UserID")
	protected long userID = 0;
	
	@SerializedName("RoleType")
	protected long roleType = CConfUserInfo.Role.ROLE_COMMON;
	
	public CRoleTypeSettingJSON(long userID, long roleType)
	{
		this.userID = userID;
		this.roleType = roleType;
	}
	
	public long getUserID()
	{
		return userID;
	}
	
	public long getRoleType()
	{
		return roleType;
	}
}
