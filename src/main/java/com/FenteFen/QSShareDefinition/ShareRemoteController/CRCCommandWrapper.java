package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

/**
 * 遥控器与盒子之间的命令/通知：命令ID加命令数据
 */
public class CRCCommandWrapper<DataType>
{
	@SerializedName("CommandID")
	protected int commandID = 0;
	
	@SerializedName("CommandData")
	protected DataType commandData = null;
	
	public CRCCommandWrapper()
	{
		
	}
	
	public CRCCommandWrapper(int commandID, DataType commandData)
	{
		this.commandID = commandID;
		this.commandData = commandData;
	}
	
	public int getCommandID()
	{
		return commandID;
	}
	
	public DataType getCommandData()
	{
		return commandData;
	}
}
