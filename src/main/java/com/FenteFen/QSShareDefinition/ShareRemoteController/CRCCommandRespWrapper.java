package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

/**
 * 盒子对命令的应答：命令ID、结果码（0为成功）和应答数据
 */
public class CRCCommandRespWrapper<DataType> extends CRCCommandWrapper<DataType>
{
	@SerializedName("Result")
	protected long result = 0;
	
	public CRCCommandRespWrapper()
	{
		
	}
	
	public CRCCommandRespWrapper(int commandID, long result, DataType commandData)
	{
		super(commandID, commandData);
		this.result = result;
	}
	
	public long getResult()
	{
		return result;
	}
}
